/*
 * Shows the in-memory demo schedules as plain text rows and opens Demo_CreateSchedule from the add
 * button. onCreate only finds the list view and wires the button. onResume rebuilds every row from
 * the static list each time the screen returns, so a schedule added while another screen was in
 * front shows up here.
 */
package com.melsatra.smartkheti.starter.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melsatra.smartkheti.starter.Demo.module.Demo_Schedule_Items;
import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.util.SetFonts;

import java.util.ArrayList;

/** The demo schedules, kept in memory: shown as a plain list, with the way to add one. */
public class Demo_ScheduleActivity extends AppCompatActivity {

    /**
     * Static, so the list outlives any one instance of this screen and other classes can reach it;
     * it starts empty, which gives an empty list view.
     */
    public static ArrayList<Demo_Schedule_Items> arr_schedule_list = new ArrayList<>();
    Activity context = Demo_ScheduleActivity.this;
    ListView list_demo_schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_schedule);
        SetFonts.setFontToActivity(context);

        list_demo_schedule = (ListView) findViewById(R.id.list_demo_schedule);
        findViewById(R.id.btn_add_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Demo_CreateSchedule.class));
            }
        });
    }

    public void goBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Index i stands for day number i + 1, so Sunday is 1 and Saturday is 7.
        int[] days = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saterday};
        ArrayList<String> rows = new ArrayList<>();
        for (Demo_Schedule_Items items : arr_schedule_list) {
            String repeat = "";
            for (int i = 0; i < days.length; i++) {
                // A substring test: RepeatDays "2,4" holds "2" and "4", so Monday and Wednesday
                // are appended in week order, whatever order the digits come in.
                if (items.RepeatDays.contains("" + (i + 1))) {
                    repeat = repeat + getString(days[i]);
                }
            }
            // Each row has three lines: number and time span, the days, then the duration. A
            // trailing comma is dropped and every other comma gets a space, so a joined text
            // "A,B," shows as "A, B".
            rows.add(getString(R.string.schedule_no) + items.GivenId + "  " + items.StartTime + " - " + items.EndTime
                    + "\n" + repeat.replaceAll(",$", "").replace(",", ", ")
                    + "\n" + getString(R.string.duration) + " " + items.Duration + " " + getString(R.string.min));
        }
        // A new adapter is set on each resume, so nothing needs to track changes to the static
        // list.
        list_demo_schedule.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
    }
}
