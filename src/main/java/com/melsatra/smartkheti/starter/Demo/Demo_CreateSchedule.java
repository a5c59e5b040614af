/*
 * Collects a start time, stop time, duration and repeat days for a demo schedule. It checks the
 * new schedule against those already held in the list owned by Demo_ScheduleActivity, and on
 * success appends it there and closes. The time pickers write the shared 24-hour strings
 * startime24 and stoptime24 and refresh the duration field. The create button validates the input,
 * splits a schedule that runs past midnight into two halves, and runs pairs of
 * checkConflictSchedule calls before picking an id with getGivenId. The day tags in arr_daylist,
 * sch_name and the two time strings are the state that these steps share, and a bright-screen wake
 * lock is held while the form is open.
 */
package com.melsatra.smartkheti.starter.Demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melsatra.smartkheti.starter.Demo.module.Demo_Schedule_Items;
import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.adapter.RepeatingAdapter;
import com.melsatra.smartkheti.starter.module.Repeat_Items;
import com.melsatra.smartkheti.starter.receiver.SmsBroadcastReceiver;
import com.melsatra.smartkheti.starter.service.SMSSender;
import com.melsatra.smartkheti.starter.util.Alerts_sche;
import com.melsatra.smartkheti.starter.util.MyLog;
import com.melsatra.smartkheti.starter.util.SetFonts;
import com.melsatra.smartkheti.starter.util.SharePref;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Demo_CreateSchedule extends AppCompatActivity{
    ImageButton btn_create_schedule;
    TextInputLayout input_layout_duration;
    EditText et_duration;
    TextView et_start_time;
    TextView et_stop_time;
    TextView et_start_timeapmp;
    TextView et_stop_timeapmp;

    RecyclerView recycler_repeatedays;
    GridLayoutManager layoutManager;
    CheckBox checkbox_repeat;
    String[] arrday;
    /**
     * Seven entries with Sunday first. A tag of "green" means the day is selected and "white"
     * means it is not; getSelectedDays and getDecimalValue read these tags, and the create button
     * rewrites them for a moment during the overnight check.
     */
    ArrayList<Repeat_Items> arr_daylist = new ArrayList<>();
    LinearLayout line1;
    LinearLayout line2;
    Activity context = this;
    /**
     * Both hold "HH:mm" 24-hour text; getDifference, the pickers and the conflict checks split
     * them on ":" and read exactly two numeric fields.
     */
    String startime24 = "";
    String stoptime24 = "";
    SmsBroadcastReceiver smsReceiver = null;
    String duration = "0";
    String selected_days = "";
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set by checkConflictSchedule to the label of the schedule that clashed, or emptied when none
     * does; the alerts read it straight after a false result.
     */
    String sch_name = "";
    int entered_duration = 0;
    /**
     * Replaced in onCreate by the list object held in Demo_ScheduleActivity, so getGivenId and the
     * conflict checks see every schedule stored there.
     */
    ArrayList<Demo_Schedule_Items> arr_schedule_list = new ArrayList<>();

    /**
     * Closes the form through onBackPressed, which finishes the activity.
     */
    public void goBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_create_schedule_demo);
        SetFonts.setFontToActivity(context);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The same list object is shared, so schedules added later through
        // Demo_ScheduleActivity.arr_schedule_list are also seen through this field.
        arr_schedule_list = Demo_ScheduleActivity.arr_schedule_list;
        arr_daylist.clear();
        ArrayList<String> mStringList = new ArrayList<String>();
        mStringList.add(this.getResources().getString(R.string.sun)); // mStringList.get(0) -> Sunday
        mStringList.add(this.getResources().getString(R.string.mon)); // mStringList.get(1) -> Monday
        mStringList.add(this.getResources().getString(R.string.tue)); // mStringList.get(2) -> Tuesday
        mStringList.add(this.getResources().getString(R.string.wed)); // mStringList.get(3) -> Wednesday
        mStringList.add(this.getResources().getString(R.string.thu)); // mStringList.get(4) -> Thursday
        mStringList.add(this.getResources().getString(R.string.fri)); // mStringList.get(5) -> Friday
        mStringList.add(this.getResources().getString(R.string.sat)); // mStringList.get(6) -> Saturday
        this.arrday = new String[mStringList.size()];
        this.arrday = mStringList.toArray(this.arrday);
        // Every day starts tagged green, so all seven days are selected until the user changes
        // them in the grid.
        for (int i = 0; i < arrday.length; i++) {
            Repeat_Items repeat_items = new Repeat_Items();
            repeat_items.day = arrday[i];
            repeat_items.tag = "green";
            arr_daylist.add(repeat_items);
        }
        // Order matters: setUpDuration must run before setUPViews, because setHourMinute writes
        // into et_duration, and arr_daylist is filled above before setUpReapiting hands it to the
        // adapter.
        setUpDuration();
        setUPViews();
        setUpReapiting();
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The screen stays on and bright from here until onDestroy releases the lock.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
        mWakeLock.acquire();


    }

    public void setUPViews() {
        et_start_time = (TextView) findViewById(R.id.et_start_time);
        et_stop_time = (TextView) findViewById(R.id.et_stop_time);
        et_start_timeapmp = (TextView) findViewById(R.id.et_start_timeapmp);
        et_stop_timeapmp = (TextView) findViewById(R.id.et_stop_timeapmp);
        btn_create_schedule = (ImageButton) findViewById(R.id.btn_create_schedule);

        line1 = (LinearLayout) findViewById(R.id.line1);
        line2 = (LinearLayout) findViewById(R.id.line2);

        // The current hour and minute are passed on, but setHourMinute ends by setting fixed
        // defaults of 00:01 and 23:59 whatever these values are.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        setHourMinute(hour, minute);

        // The time label and its AM/PM label open the same picker, so tapping either edits the
        // same start or stop value.
        et_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStartTime();
            }
        });
        et_stop_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopTime();
            }
        });
        et_start_timeapmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStartTime();
            }
        });
        et_stop_timeapmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopTime();
            }
        });
        btn_create_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recomputed on each click from the current grid tags, for example "1,4," when
                // Sunday and Wednesday are green.
                selected_days = getSelectedDays();
                // convert Devanagari digits to ASCII digits
                startime24 = startime24.replace("१", "1").replace("२", "2").replace("३", "3").replace("४", "4").replace("५", "5").replace("६", "6").replace("७", "7").replace("८", "8").replace("९", "9").replace("०", "0");
                // DecimalFormat writes digits for the default locale, so both strings are
                // normalised here before the equality test, the splitting and the saving below.
                stoptime24 = stoptime24.replace("१", "1").replace("२", "2").replace("३", "3").replace("४", "4").replace("५", "5").replace("६", "6").replace("७", "7").replace("८", "8").replace("९", "9").replace("०", "0");


                Log.e("startime24", startime24);
                Log.e("stoptime24", stoptime24);
                // Equal times are refused first; because of that, the overnight test further down
                // only has to find a start later than the stop.
                if (!startime24.equalsIgnoreCase(stoptime24)) {
                    if (!selected_days.equalsIgnoreCase("")) {
                        // make sure the difference between start and stop time is at least 5 minutes

                        String[] splitstart24 = startime24.split(":");
                        String[] splitstop24 = stoptime24.split(":");

                        // Index 0 is the hour and index 1 the minute of the "HH:mm" text.
                        int starthour = Integer.parseInt(splitstart24[0]);
                        int startminute = Integer.parseInt(splitstart24[1]);

                        int stophour = Integer.parseInt(splitstop24[0]);
                        int stopminute = Integer.parseInt(splitstop24[1]);

                        int start_total = starthour * 60 + startminute;
                        int stop_total = stophour * 60 + stopminute;
                        int final_total = stop_total - start_total;
                        // Example: start 22:00 is 1320 and stop 01:30 is 90, so 90 - 1320 = -1230,
                        // which becomes 1440 - 1230 = 210 minutes across midnight. A negative
                        // result is spotted by its minus sign.
                        if (String.valueOf(final_total).contains("-")) {
                            final_total = Math.abs(final_total);
                            final_total = 1440 - final_total;

                        }
                        MyLog.e("final_total", ""+final_total);
                        if (final_total >= 5) {
                            // An empty duration or one under 5 puts an error on the layout and
                            // saves nothing; the field's text watcher clears that error on the
                            // next edit.
                            if (et_duration.getText().toString().trim().equalsIgnoreCase("") || Integer.parseInt(et_duration.getText().toString().trim()) < 5) {
                                //alert
                                input_layout_duration.setError(getString(R.string.enter_valid_duration));
                            } else {
                                duration = et_duration.getText().toString().trim();
                                // The duration must fit inside the window: a 210-minute window
                                // accepts 210 and refuses 240.
                                if (Integer.parseInt(duration) <=final_total) {
                                    // valid duration
                                    if (starthour >= stophour && (starthour != stophour || startminute >= stopminute)) {
                                        // schedule runs past midnight: first half is start to 23:59

                                        String first_days = getSelectedDays();
                                        // Taken before the tags are shifted below, so the day mask
                                        // encodes the days the user actually picked.
                                        int first_decimal = getDecimalValue();

                                        // First half on the picked days: probe the new start
                                        // against each saved range, and test whether a saved start
                                        // or end lies inside start..23:59.
                                        if (checkConflictSchedule(first_days, startime24, startime24, "23:59")) {
                                            // A second probe at 23:59 tests the last minute of the
                                            // first half, which catches a saved schedule that
                                            // begins earlier and runs to the end of the day.
                                            if (checkConflictSchedule(first_days, "23:59", startime24, "23:59")) {

                                                // Moves each selected day forward by one so the
                                                // after-midnight part is checked on the following
                                                // day. Example: selected_days "1,7," (Sunday, Saturday) marks
                                                // Monday and Sunday, so second_days becomes "1,2,".
                                                // Only single digits appear, so contains() cannot
                                                // mix days.
                                                for (int i = 0; i < arrday.length; i++) {
                                                    arr_daylist.get(i).tag = "white";
                                                }

                                                if (selected_days.contains("1")) {
                                                    arr_daylist.get(1).tag = "green";
                                                }
                                                if (selected_days.contains("2")) {
                                                    arr_daylist.get(2).tag = "green";
                                                }
                                                if (selected_days.contains("3")) {
                                                    arr_daylist.get(3).tag = "green";
                                                }
                                                if (selected_days.contains("4")) {
                                                    arr_daylist.get(4).tag = "green";
                                                }
                                                if (selected_days.contains("5")) {
                                                    arr_daylist.get(5).tag = "green";
                                                }
                                                if (selected_days.contains("6")) {
                                                    arr_daylist.get(6).tag = "green";
                                                }
                                                if (selected_days.contains("7")) {
                                                    arr_daylist.get(0).tag = "green";
                                                }


                                                //check for conflict schedule
                                                //second half 00:00 to stop on the following days
                                                String second_days = getSelectedDays();
                                                // the days go back to those picked, for a retry and for the grid
                                                for (int i = 0; i < arrday.length; i++) {
                                                    arr_daylist.get(i).tag = first_days.contains("" + (i + 1)) ? "green" : "white";
                                                }
                                                // Second half on the following days: probe 00:00 and
                                                // test saved starts and ends against 00:00..stop.
                                                if (checkConflictSchedule(second_days, "00:00", "00:00", stoptime24)) {
                                                    // Then probe the stop time itself against each saved
                                                    // range on the following days.
                                                    if (checkConflictSchedule(second_days, stoptime24, "00:00", stoptime24)) {
                                                        // The id is only chosen once all four checks have
                                                        // passed, so a refused schedule takes no id.
                                                        String final_given_id = getGivenId();
                                                        // Example: id 2, 22:00 to 01:30, duration 60, Sunday
                                                        // and Monday picked (binary 1100000) gives
                                                        // "SC=2|22_00|01_30|60|96#". Here it is only logged.
                                                        String Query = "SC=" + final_given_id + "|" + startime24.replace(":", "_") + "|" + stoptime24.replace(":", "_") + "|" + duration + "|" + first_decimal + "#";
                                                        MyLog.e("**Query = ", Query);

                                                        // The stored repeat days are the original selected_days with
                                                        // its trailing comma removed, not the shifted
                                                        // second_days.
                                                        Demo_Schedule_Items schedule_items=new Demo_Schedule_Items(1,1,startime24,stoptime24,selected_days.replaceAll(",$", ""),final_given_id,"Test",duration,"Yes");
                                                        // Adding to the shared list makes the schedule
                                                        // visible to Demo_ScheduleActivity and to later
                                                        // conflict checks; finish then returns to that
                                                        // screen.
                                                        Demo_ScheduleActivity.arr_schedule_list.add(schedule_items);

                                                        Toast.makeText(context, R.string.schedule_crate_success, Toast.LENGTH_SHORT).show();
                                                        finish();


                                                    } else {
                                                        // sch_name names the saved schedule that the failing
                                                        // check found.
                                                        Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.this_schedule_is_conflict_with) + " " + sch_name + ", " + getString(R.string.please_check_time_and_chnage_it));
                                                    }

                                                } else {
                                                    Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.this_schedule_is_conflict_with) + " " + sch_name + ", " + getString(R.string.please_check_time_and_chnage_it));
                                                }


                                            } else {
                                                Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.this_schedule_is_conflict_with) + " " + sch_name + ", " + getString(R.string.please_check_time_and_chnage_it));
                                            }

                                        } else {
                                            Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.this_schedule_is_conflict_with) + " " + sch_name + ", " + getString(R.string.please_check_time_and_chnage_it));
                                        }


                                    } else {
                                        // start and stop are on the same day

                                        //get conflict between selected days and schedule range for same days
                                        if (checkConflictSchedule(selected_days, startime24, startime24, stoptime24)) {
                                            // The start probe has passed, so this probes the stop
                                            // time against saved ranges on the same days.
                                            if (checkConflictSchedule(selected_days, stoptime24, startime24, stoptime24)) {
                                                String final_given_id = getGivenId();
                                                // Same message format as the overnight branch; in
                                                // this branch the mask comes from tags that were
                                                // never shifted.
                                                String Query = "SC=" + final_given_id + "|" + startime24.replace(":", "_") + "|" + stoptime24.replace(":", "_") + "|" + duration + "|" + getDecimalValue() + "#";
                                                MyLog.e("**Query = ", Query);
                                                MyLog.e("**saving data",SharePref.getPumpId(context)+"\n"+startime24+"\n"+stoptime24+"\n"+selected_days.replaceAll(",$", ""));
                                                // The trailing comma is trimmed, so "1,4," is stored
                                                // as "1,4", which checkConflictSchedule later splits
                                                // back into days.
                                                Demo_Schedule_Items schedule_items=new Demo_Schedule_Items(1,1,startime24,stoptime24,selected_days.replaceAll(",$", ""),final_given_id,"Test",duration,"Yes");
                                                Demo_ScheduleActivity.arr_schedule_list.add(schedule_items);


                                                Toast.makeText(context, R.string.schedule_crate_success, Toast.LENGTH_SHORT).show();
                                                finish();

                                            } else {
                                                Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.this_schedule_is_conflict_with) + " - " + sch_name + ", " + getString(R.string.please_check_time_and_chnage_it));
                                            }
                                        } else {
                                            Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.this_schedule_is_conflict_with) + " - " + sch_name + ", " + getString(R.string.please_check_time_and_chnage_it));
                                        }
                                    }


                                } else {

                                    // Reached when the typed duration is longer than the
                                    // start-to-stop window computed above.
                                    Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.duration_cant_be_greateer_than_from_and_two));

                                }

                            }
                        } else {
                            //validation failed
                            Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.min_difference_is_five_between_two_times));

                        }


                    } else {
                        // alert
                        Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.select_atleast_oneday));

                    }
                } else {
                    //alert
                    Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.start_and_stop_cannotbe_same));
                }
            }
        });
    }

    /**
     * Fills the time labels and the 24-hour fields with the default window shown as 12:01 AM to
     * 11:59 PM.
     */
    public void setHourMinute(int hours, int minute) {
        startime24 = new DecimalFormat("00").format(hours) + ":" + new DecimalFormat("00").format((minute));
        stoptime24 = new DecimalFormat("00").format(hours) + ":" + new DecimalFormat("00").format((minute));

        convertto12hour(hours + ":" + minute).split(" ");
        et_start_time.setText("12:01");
        et_start_timeapmp.setText("AM");
        et_stop_timeapmp.setText("PM");
        et_stop_time.setText("11:59");

        startime24="00:01";
        stoptime24 = "23:59";
        // getDifference on 00:01 to 23:59 gives 23 * 60 + 59 - 1 = 1438, which becomes the default
        // duration.
        et_duration.setText(""+getDifference());


    }

    public void setUpReapiting() {
        checkbox_repeat = (CheckBox) findViewById(R.id.checkbox_repeat);
        checkbox_repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        recycler_repeatedays = (RecyclerView) findViewById(R.id.recycler_repeatedays);
        // Seven columns put every day in one row; the adapter gets arr_daylist, the same list
        // whose tags getSelectedDays reads.
        layoutManager = new GridLayoutManager(context, 7);
        recycler_repeatedays.setLayoutManager(layoutManager);
        recycler_repeatedays.setHasFixedSize(true);
        recycler_repeatedays.setAdapter(new RepeatingAdapter(context, arr_daylist));
    }

    /**
     * Parses "H:m" text as 24-hour time and re-formats it as "hh:mm a", so "9:5" gives "09:05 AM"
     * with the marker in the default locale; callers split the result on the space into time and
     * marker. Parse failure returns null.
     */
    public String convertto12hour(String date) {
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");

        try {
            Date _24HourDt = _24HourSDF.parse(date);
            return _12HourSDF.format(_24HourDt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the picker at the current startime24 in 12-hour mode (the false argument). A chosen
     * time then updates the 24-hour field, both labels and the duration.
     */
    public void setStartTime() {
        String[] settoTimepicker = startime24.split(":");
        int hour = Integer.parseInt(settoTimepicker[0]);
        int minute = Integer.parseInt(settoTimepicker[1]);

        TimePickerDialog mTimePicker = new TimePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // For example, 7 and 5 become "07:05", keeping the two-field format that the split
                // calls expect.
                startime24 = new DecimalFormat("00").format(selectedHour) + ":" + new DecimalFormat("00").format((selectedMinute));

                String[] arrtime = convertto12hour(selectedHour + ":" + selectedMinute).split(" ");
                et_start_time.setText(arrtime[0]);
                et_start_timeapmp.setText(arrtime[1]);
                // The duration is reset to the whole new window each time the start changes,
                // replacing any typed value, and the cursor is moved to the end of the text.
                et_duration.setText("" + getDifference());
                et_duration.setSelection(et_duration.getText().toString().trim().length());

                MyLog.e("start called", "start called");

            }
        }, hour, minute, false);
        mTimePicker.setTitle(getString(R.string.set_from_time));
        mTimePicker.show();

    }

    /**
     * Mirrors setStartTime for the stop time, writing stoptime24 and the stop labels and then
     * refreshing the duration.
     */
    public void setStopTime() {
        String[] settoTimepicker = stoptime24.split(":");
        int hour = Integer.parseInt(settoTimepicker[0]);
        int minute = Integer.parseInt(settoTimepicker[1]);

        TimePickerDialog mTimePicker = new TimePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                stoptime24 = new DecimalFormat("00").format(selectedHour) + ":" + new DecimalFormat("00").format((selectedMinute));

                String[] arrtime = convertto12hour(selectedHour + ":" + selectedMinute).split(" ");
                et_stop_timeapmp.setText(arrtime[1]);
                et_stop_time.setText(arrtime[0]);
                // The window is recomputed with the new stop, so 22:00 to 01:30 puts 210 in the
                // field.
                et_duration.setText("" + getDifference());

                et_duration.setSelection(et_duration.getText().toString().trim().length());
                MyLog.e("stop called", "stop called");

            }
        }, hour, minute, false);
        mTimePicker.setTitle(getString(R.string.set_to_time));
        mTimePicker.show();
    }

    /**
     * Returns true as soon as any day token appears in both arrays: "1,4" against "4,6" is true,
     * and "1,2" against "3" is false. At most 7 by 7 comparisons are made.
     */
    public boolean checkequaldays(String[] first, String[] second) {


        for (int s = 0; s < second.length; s++) {
            for (int f = 0; f < first.length; f++) {
                if (first[f].equals(second[s])) {

                    return true;
                }
            }

        }
        return false;
    }


    /**
     * Finishes directly instead of calling the superclass method.
     */
    @Override
    public void onBackPressed() {
        MyLog.e("Method", "onBackPressed");

        this.finish();

    }

    /**
     * Stores "SC=OK" through SharePref before starting SMSSender with the message text and a
     * one-element receivers array.
     */
    private void startMessageServiceIntent(String send_smstext, String receiver_mobile, Context ctx)  {
        MyLog.e("Message text", send_smstext);
        MyLog.e("Message mobile", receiver_mobile);


        SharePref.setActionwhich(ctx, "SC=OK");

        // Create intent and set bundle extras
        Intent i = new Intent(ctx, SMSSender.class);
        i.putExtra("extra.message", send_smstext);
        i.putExtra("extra.receivers", new String[]{receiver_mobile});

        // Start Worker Service
        ctx.startService(i);
    }

    /**
     * Maps grid index i to day number i + 1, Sunday being 1 and Saturday 7, each followed by a
     * comma. It returns an empty string when no day is green, which the create button refuses.
     */
    public String getSelectedDays() {
        String selected_days = "";
        for (int i = 0; i < arrday.length; i++) {
            if (arr_daylist.get(i).tag.equalsIgnoreCase("green") && i == 0) {
                selected_days = selected_days + "1,";
            } else if (arr_daylist.get(i).tag.equalsIgnoreCase("green") && i == 1) {
                selected_days = selected_days + "2,";
            } else if (arr_daylist.get(i).tag.equalsIgnoreCase("green") && i == 2) {
                selected_days = selected_days + "3,";
            } else if (arr_daylist.get(i).tag.equalsIgnoreCase("green") && i == 3) {
                selected_days = selected_days + "4,";
            } else if (arr_daylist.get(i).tag.equalsIgnoreCase("green") && i == 4) {
                selected_days = selected_days + "5,";
            } else if (arr_daylist.get(i).tag.equalsIgnoreCase("green") && i == 5) {
                selected_days = selected_days + "6,";
            } else if (arr_daylist.get(i).tag.equalsIgnoreCase("green") && i == 6) {
                selected_days = selected_days + "7,";
            }

        }

        return selected_days;
    }

    /**
     * Builds a seven-character binary string with Sunday first, where white gives 0 and any other
     * tag gives 1, then parses it in base 2. Sunday alone is 1000000 = 64, Saturday alone is 1,
     * and all days give 127.
     */
    public int getDecimalValue() {
        String daydec = "";
        for (int s = 0; s < arr_daylist.size(); s++) {
            if (arr_daylist.get(s).tag.equalsIgnoreCase("white")) {
                daydec += "0";
            } else {
                daydec += "1";
            }
        }
        return Integer.parseInt(daydec, 2);
    }

    /**
     * Returns the lowest id from 1 to 5 not yet used; each GivenId is parsed as an int. With ids
     * 1, 2 and 4 saved it returns "3", and if 1 to 5 are all taken the default "1" is kept.
     */
    public String getGivenId() {
        String givenid = "1";

        ArrayList<Integer> arr_given_id = new ArrayList<>();
        arr_given_id.clear();
        for (int i = 0; i < arr_schedule_list.size(); i++) {
            arr_given_id.add(Integer.parseInt(arr_schedule_list.get(i).GivenId));
        }

        for (int k = 1; k <= 5; k++) {
            if (!arr_given_id.contains(k)) {
                givenid = "" + k;
                break;
            }
        }
        return givenid;
    }

    /**
     * Returns true when nothing clashes. It returns false at the first saved schedule that shares
     * a day and overlaps, after setting sch_name. Only saved schedules with a common day are
     * compared at all.
     */
    public boolean checkConflictSchedule(String local_days, String time, String start_check, String stop_check) {

        // Cleared on each call so a name from an earlier clash does not leak into a later alert.
        sch_name = "";
        for (int i = 0; i < arr_schedule_list.size(); i++) {
            Demo_Schedule_Items schedule_items = arr_schedule_list.get(i);
            // Saved RepeatDays have no trailing comma while local_days has one; split drops the
            // trailing empty string, so both sides hold only day numbers.
            boolean checkday = checkequaldays(local_days.split(","), schedule_items.RepeatDays.split(","));
            if (checkday == true) {

                try {
                    // A StartTime or EndTime that is not "HH:mm" throws ParseException here, and
                    // that entry is passed over without counting as a conflict.
                    Date time1 = new SimpleDateFormat("HH:mm").parse(schedule_items.StartTime);
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(time1);

                    Date time2 = new SimpleDateFormat("HH:mm").parse(schedule_items.EndTime);
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(time2);
                    calendar2.add(Calendar.DATE, 1);

                    Date d = new SimpleDateFormat("HH:mm").parse(time);
                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.setTime(d);
                    calendar3.add(Calendar.DATE, 1);


                    calendar3.getTime();

                    // A conflict is any of three cases: the probe time falls inside the saved
                    // range, the saved start falls inside start_check..stop_check, or the saved
                    // end does.
                    // A saved schedule that runs past midnight is checked on its own days up to 23:59.
                    String saved_end = schedule_items.StartTime.compareTo(schedule_items.EndTime) > 0 ? "23:59" : schedule_items.EndTime;
                    // Example: saved 06:00 to 08:00 and a new start of 07:30 makes ret_val true. A
                    // saved 22:00 to 02:00 is tested as 22:00 to 23:59.
                    boolean ret_val = checkIsConflict(schedule_items.StartTime, saved_end, time);
                    boolean saved_start = checkIsConflict(start_check, stop_check, schedule_items.StartTime);
                    boolean saved_stop = checkIsConflict(start_check, stop_check, saved_end);
                    if (ret_val || saved_start || saved_stop) {
                        // Builds the label shown in the alert, the schedule_no text followed by
                        // the saved GivenId.
                        sch_name = context.getString(R.string.schedule_no) + " " + arr_schedule_list.get(i).GivenId + "";
                        return false;
                    }


                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }


        }


        return true;
    }

    /**
     * Tells whether random1 lies in from1..to1, both ends included. Hours are compared first and
     * minutes only on a boundary hour. The callers always pass a range whose start is not later
     * than its end.
     */
    public boolean checkIsConflict(String from1, String to1, String random1) {
        String[] arr_from = from1.split(":");
        String[] arr_to = to1.split(":");
        String[] arr_random = random1.split(":");
        boolean isBetween = false;

        int from, to, random, from_min, to_min, random_min;

        from = Integer.parseInt(arr_from[0]);
        to = Integer.parseInt(arr_to[0]);
        random = Integer.parseInt(arr_random[0]);

        from_min = Integer.parseInt(arr_from[1]);
        to_min = Integer.parseInt(arr_to[1]);
        random_min = Integer.parseInt(arr_random[1]);
        // Example with 08:30..10:15: 09:00 lies between the hours and is true, 08:20 fails 20 >=
        // 30, and 10:15 passes 15 <= 15.
        if ((random != from && random != to)) {
            if (random > from && random < to)
                isBetween = true;
            else
                isBetween = false;
        } else if (random == from && random != to) {
            if (random_min >= from_min) {
                isBetween = true;
            } else {
                isBetween = false;
            }
        } else if (random == to && random != from) {
            if (random_min <= to_min) {
                isBetween = true;
            } else {
                isBetween = false;
            }
        } else if (random == from && random == to) {
            // When from and to share the same hour, the minute must lie inside both ends, so
            // 09:10..09:40 holds 09:25 but not 09:45.
            if (random_min >= from_min && random_min <= to_min) {
                isBetween = true;
            } else {
                isBetween = false;
            }
        } else {
            MyLog.e("conflict", "No Executed Conflict");
        }
        MyLog.e("res ", "" + isBetween);
        return isBetween;
    }


    /**
     * Looks up the duration field and its layout, then attaches a watcher whose only effect beyond
     * logging is to clear the layout's error.
     */
    public void setUpDuration() {
        et_duration = (EditText) findViewById(R.id.et_duration);
        input_layout_duration = (TextInputLayout) findViewById(R.id.input_layout_duration);

        et_duration.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                MyLog.e("onTextChanged", "afterTextChanged");

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                MyLog.e("onTextChanged", "beforeTextChanged");
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit removes the error set by the create button, so a corrected value no
                // longer shows the old message.
                input_layout_duration.setErrorEnabled(false);
                MyLog.e("onTextChanged", "onTextChanged");
                if (count == 0) MyLog.e("onTextChanged", "backspace");
            }
        });

    }

    /**
     * Same arithmetic as the create button: minutes from start to stop, wrapping across midnight,
     * so 23:00 to 00:15 gives 75 - 1380 = -1305, then 1440 - 1305 = 135. Equal times give 0.
     */
    public int getDifference() {

        String[] splitstart24 = startime24.split(":");
        String[] splitstop24 = stoptime24.split(":");

        int starthour = Integer.parseInt(splitstart24[0]);
        int startminute = Integer.parseInt(splitstart24[1]);

        int stophour = Integer.parseInt(splitstop24[0]);
        int stopminute = Integer.parseInt(splitstop24[1]);

        int start_total = starthour * 60 + startminute;
        int stop_total = stophour * 60 + stopminute;
        int final_total = stop_total - start_total;
        if (String.valueOf(final_total).contains("-")) {
            final_total = Math.abs(final_total);
            final_total = 1440 - final_total;

        }
        return final_total;

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the screen is let go when the form closes
        mWakeLock.release();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Logs each key code and then passes the event on unchanged.
        Log.i("key pressed", String.valueOf(event.getKeyCode()));

        return super.dispatchKeyEvent(event);
    }
}
