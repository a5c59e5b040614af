/*
 * The screen that leads to the rest of the app. One button opens PumpList, the pumps stored in the
 * database, and the other opens Demo_ScheduleActivity. Both use explicit intents, so this screen
 * stays on the back stack and shows again when the opened screen is closed.
 */
package com.melsatra.smartkheti.starter.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.activity.PumpList;
import com.melsatra.smartkheti.starter.util.SetFonts;

/** Where a login lands: the way on to the pumps and to the demo schedules. */
public class FirstScreen extends AppCompatActivity {

    /**
     * The activity itself, used both as the Context for intents and for font setup.
     */
    Activity context = FirstScreen.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen);
        SetFonts.setFontToActivity(context);

        findViewById(R.id.btn_my_pumps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PumpList.class));
            }
        });

        findViewById(R.id.btn_demo_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Demo_ScheduleActivity.class));
            }
        });
    }
}
