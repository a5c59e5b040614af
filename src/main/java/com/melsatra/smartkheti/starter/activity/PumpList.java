/*
 * Lists the pumps stored in the database as "farm (mobile) : status" rows. Tapping a row makes
 * that pump the current one in SharePref and opens PumpDetailActivity. The rows and arr_pumplist
 * are rebuilt together on every resume, so a tapped position always points to the matching pump.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.module.PumpList_Items;
import com.melsatra.smartkheti.starter.util.Notification_Create;
import com.melsatra.smartkheti.starter.util.SetFonts;
import com.melsatra.smartkheti.starter.util.SharePref;

import java.util.ArrayList;

/** The pumps stored on the phone; picking one makes it the current pump and opens its screen. */
public class PumpList extends AppCompatActivity {
    Activity context = this;
    ListView list_pumps;
    DataHelper dataHelper;
    /**
     * Must stay in the same order as the adapter's rows, because the click handler indexes it by
     * row position.
     */
    ArrayList<PumpList_Items> arr_pumplist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pump_list);
        SetFonts.setFontToActivity(context);
        dataHelper = new DataHelper(context);
        list_pumps = (ListView) findViewById(R.id.list_pumps);
        list_pumps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position p is the p-th pump from the last query, ordered by id, because rows and
                // this list come from the same loop.
                PumpList_Items pump = arr_pumplist.get(position);
                // The id and the pump's values are stored before the detail screen starts, because
                // that screen reads the current pump id from SharePref in onResume.
                SharePref.setPumpId(context, pump.Id);
                SharePref.setPumpMobile(context, pump.Mobile, pump.Phase, pump.FarmName, pump.Lps);
                SharePref.setRegisterType(context, pump.RegType);
                startActivity(new Intent(context, PumpDetailActivity.class));
            }
        });
        new Notification_Create().Notification_pl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows pumps or statuses changed while this screen was hidden.
        callfromNotification();
    }

    public void callfromNotification() {
        // The field is replaced before the adapter is set, so a click always sees the list that
        // matches the rows on screen.
        arr_pumplist = dataHelper.getPumpList();
        ArrayList<String> rows = new ArrayList<>();
        for (PumpList_Items pump : arr_pumplist) {
            rows.add(pump.FarmName + " (" + pump.Mobile + ") : " + pump.PumpStatus);
        }
        // Rows use the pump_list_item layout. An empty table gives an empty list.
        list_pumps.setAdapter(new ArrayAdapter<String>(context, R.layout.pump_list_item, rows));
    }

    public void goBack(View v) {
        onBackPressed();
    }
}
