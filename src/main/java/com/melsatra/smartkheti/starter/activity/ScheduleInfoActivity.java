/*
 * Fills one screen from a Schedule_Items passed in the intent: number, time span, repeat days,
 * duration and a verified line. The verified line uses schedule_verified when IsVerified equals
 * "Yes" ignoring case, and schedule_not_verified for any other value. The repeat days are worked
 * out with the same day-number test as the demo schedule list.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.module.Schedule_Items;
import com.melsatra.smartkheti.starter.util.SetFonts;

/** Shows the schedule passed as extra "schedule_items". */
public class ScheduleInfoActivity extends AppCompatActivity {

    Activity context = ScheduleInfoActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_info);
        SetFonts.setFontToActivity(context);

        // The caller must put a Schedule_Items under this key. Without it, items is null and the
        // first field read fails.
        Schedule_Items items = (Schedule_Items) getIntent().getSerializableExtra("schedule_items");

        // Index i stands for day number i + 1, so RepeatDays "1,7" gives Sunday and Saturday, in
        // week order.
        int[] days = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saterday};
        String repeat = "";
        for (int i = 0; i < days.length; i++) {
            if (items.RepeatDays.contains("" + (i + 1))) {
                repeat = repeat + getString(days[i]);
            }
        }

        ((TextView) findViewById(R.id.txt_sch_name)).setText(getString(R.string.schedule_no) + items.GivenId);
        ((TextView) findViewById(R.id.txt_time)).setText(items.StartTime + " - " + items.EndTime);
        ((TextView) findViewById(R.id.txt_days)).setText(repeat.replaceAll(",$", "").replace(",", ", "));
        ((TextView) findViewById(R.id.txt_duration)).setText(getString(R.string.duration) + " " + items.Duration + " " + getString(R.string.min));
        ((TextView) findViewById(R.id.txt_verified)).setText(items.IsVerified.equalsIgnoreCase("Yes") ? R.string.schedule_verified : R.string.schedule_not_verified);
    }

    public void goBack(View v) {
        onBackPressed();
    }
}
