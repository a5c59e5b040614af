/*
 * Shows the farm name and status of the pump whose id SharePref holds. It has buttons for that
 * pump's schedules, settings and notifications. The views and DataHelper are set up in onCreate,
 * and the text is read from the database again on each onResume. The activity then hands itself to
 * Notification_Create.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.module.PumpList_Items;
import com.melsatra.smartkheti.starter.util.Notification_Create;
import com.melsatra.smartkheti.starter.util.SetFonts;
import com.melsatra.smartkheti.starter.util.SharePref;

/** The current pump: farm name and status, and the way to its schedules, settings and notifications. */
public class PumpDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The activity itself, passed as the Context for intents, fonts, DataHelper and SharePref.
     */
    Activity context = this;
    TextView txt_farmname, txt_status;
    DataHelper dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pump_detail);
        SetFonts.setFontToActivity(context);
        dataHelper = new DataHelper(context);
        txt_farmname = (TextView) findViewById(R.id.txt_farmname);
        txt_status = (TextView) findViewById(R.id.txt_status);
        findViewById(R.id.btn_schedules).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_notifications).setOnClickListener(this);
        new Notification_Create().Notification_pd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on each resume means a status written to the database while another screen
        // was in front shows up here.
        showPumpStatus();
    }

    public void showPumpStatus() {
        // Needs a pump row with the id stored in SharePref. PumpList stores that id just before it
        // opens this screen, and get(0) takes the only row the id can match.
        PumpList_Items pump = dataHelper.getPumpListWithId(SharePref.getPumpId(context)).get(0);
        txt_farmname.setText(pump.FarmName);
        txt_status.setText(pump.PumpStatus);
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener and are told apart by view id. Any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_schedules:
                startActivity(new Intent(context, ScheduleActivity.class));
                break;
            case R.id.btn_settings:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.btn_notifications:
                startActivity(new Intent(context, NotificationsActivity.class));
                break;
        }
    }

    public void goBack(View v) {
        onBackPressed();
    }
}
