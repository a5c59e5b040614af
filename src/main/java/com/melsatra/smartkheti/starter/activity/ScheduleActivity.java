/*
 * Shows the current pump's schedules in a RecyclerView through ScheduleListAdapter. The list is
 * reloaded from the database on every resume and after every delete. The add button opens
 * CreateSchedule. sureToDelete asks for confirmation, then deletes the schedule whose pump id and
 * GivenId the adapter left in its static fields.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.adapter.ScheduleListAdapter;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.module.Schedule_Items;
import com.melsatra.smartkheti.starter.sweet_alert.SweetAlertDialog;
import com.melsatra.smartkheti.starter.util.Notification_Create;
import com.melsatra.smartkheti.starter.util.SetFonts;
import com.melsatra.smartkheti.starter.util.SharePref;

import java.util.ArrayList;

/** The current pump's schedules, with the way to create one and to delete one. */
public class ScheduleActivity extends AppCompatActivity {

    Activity context = ScheduleActivity.this;
    /**
     * Static, so it holds the view of the most recently created instance of this screen.
     */
    public static RecyclerView recycler_schedule_list;
    DataHelper dataHelper;
    ArrayList<Schedule_Items> arr_schedule_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        SetFonts.setFontToActivity(context);

        dataHelper = new DataHelper(context);
        recycler_schedule_list = (RecyclerView) findViewById(R.id.recycler_schedule_list);
        // A RecyclerView shows nothing without a layout manager, so one is set before any adapter.
        recycler_schedule_list.setLayoutManager(new LinearLayoutManager(context));

        findViewById(R.id.btn_add_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CreateSchedule.class));
            }
        });

        // A pump message refreshes this list through Notification_Create.
        new Notification_Create().Notification_Schle(this);
    }

    public void goBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means a schedule saved in CreateSchedule appears when the user comes
        // back.
        refreshSchedule();
    }

    public void refreshSchedule() {
        // Schedules are read for the pump id in SharePref and ordered by row id.
        arr_schedule_list = dataHelper.getScheduleList(SharePref.getPumpId(context));
        // A new adapter over the new list replaces the old one, so no change notifications are
        // needed.
        recycler_schedule_list.setAdapter(new ScheduleListAdapter(this, arr_schedule_list));
    }

    /**
     * Requires ScheduleListAdapter.pump_id and ScheduleListAdapter.givenid to be set before it
     * runs, because the confirm handler reads them when it is pressed.
     */
    public void sureToDelete() {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.alert)).setContentText(getString(R.string.sched_sure_delete)).setConfirmText(getString(R.string.sched_yes_delete)).setCancelText(getString(R.string.no_cancel)).showCancelButton(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The dialog is closed first, then the rows are deleted and the list is reloaded,
                // so the deleted schedule is gone from the screen.
                sweetAlertDialog.cancel();
                // The schedule that the adapter picked, with its sub-schedules.
                dataHelper.deleteSchedule("" + ScheduleListAdapter.pump_id, ScheduleListAdapter.givenid);
                refreshSchedule();
            }
        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Cancel only closes the dialog and leaves the database unchanged.
                sweetAlertDialog.cancel();
            }
        }).show();
    }
}
