/*
 * Lets the user pick a daily start and stop time, a run duration in minutes and a set of weekdays.
 * It checks them against the pump's saved sub-schedules, stores the schedule and sends it by SMS
 * to the pump's number. onCreate builds the seven day items, wires the duration field, then the
 * views and the day grid, and holds a bright-screen wake lock until onDestroy. The create button
 * validates the input, picks a free id through getGivenId and runs checkConflictSchedule, which
 * fills sch_name for the alert. It then hands the command to SMSSender while showDialog waits up
 * to 30 seconds for a reply. The listener bound in onResume marks the schedule verified and closes
 * the screen when the pump answers.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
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

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.adapter.RepeatingAdapter;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.interfaces.SmsListener;
import com.melsatra.smartkheti.starter.module.Repeat_Items;
import com.melsatra.smartkheti.starter.module.Schedule_Items;
import com.melsatra.smartkheti.starter.receiver.SmsBroadcastReceiver;
import com.melsatra.smartkheti.starter.service.SMSSender;
import com.melsatra.smartkheti.starter.sweet_alert.SweetAlertDialog;
import com.melsatra.smartkheti.starter.util.Alerts_sche;
import com.melsatra.smartkheti.starter.util.MyLog;
import com.melsatra.smartkheti.starter.util.Notification_Create;
import com.melsatra.smartkheti.starter.util.SetFonts;
import com.melsatra.smartkheti.starter.util.SharePref;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CreateSchedule extends AppCompatActivity {

    /**
     * The activity itself, passed to dialogs, DataHelper, SharePref and the SMS service.
     */
    Activity context = CreateSchedule.this;
    TextView et_start_time, et_stop_time, et_start_timeapmp, et_stop_timeapmp;
    RecyclerView recycler_repeatedays;
    GridLayoutManager layoutManager;
    /**
     * Times are kept as zero-padded 24-hour "HH:mm" strings; every parser in this class splits
     * them on ':' and reads two integer parts, so they must keep that shape.
     */
    String startime24 = "", stoptime24 = "";
    CheckBox checkbox_repeat;
    ImageButton btn_create_schedule;
    /**
     * Localised day names, Sunday first; index i matches day digit i+1 in the day strings built by
     * getSelectedDays.
     */
    String[] arrday;

    /**
     * One item per weekday in the same order as arrday; tag "green" marks a selected day and
     * "white" one not selected, and the grid adapter is given this same list.
     */
    ArrayList<Repeat_Items> arr_daylist = new ArrayList<Repeat_Items>();
    DataHelper dataHelper;
    /**
     * Scratch list used by getGivenId and checkConflictSchedule, each of which replaces it with a
     * fresh list from DataHelper.
     */
    ArrayList<Schedule_Items> arr_schedule_list = new ArrayList<Schedule_Items>();
    SmsBroadcastReceiver  smsReceiver = null;
    /**
     * duration holds the minutes text accepted from et_duration; selected_days is a
     * comma-terminated list of day digits such as "1,4,7,".
     */
    String duration = "0",selected_days = "";
    ProgressDialog progressDialog;
    CountDownTimer countDownTimer;
    SweetAlertDialog sweetAlertDialog;
    /**
     * Set by checkConflictSchedule to the label of the first clashing schedule, or to empty, and
     * read by the alerts shown after a failed check.
     */
    String sch_name = "";
    private PowerManager.WakeLock mWakeLock;
    int entered_duration=0;
    EditText et_duration;
    TextInputLayout input_layout_duration;

    LinearLayout line1,line2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_schedule);
        SetFonts.setFontToActivity(context);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        dataHelper = new DataHelper(context);

        arr_daylist.clear();
        ArrayList<String> mStringList = new ArrayList<>();
        mStringList.add(getResources().getString(R.string.sun));
        mStringList.add(getResources().getString(R.string.mon));
        mStringList.add(getResources().getString(R.string.tue));
        mStringList.add(getResources().getString(R.string.wed));
        mStringList.add(getResources().getString(R.string.thu));
        mStringList.add(getResources().getString(R.string.fri));
        mStringList.add(getResources().getString(R.string.sat));

        arrday = new String[mStringList.size()];
        arrday = mStringList.toArray(arrday);

        // Every day starts selected (green), so a schedule covers the whole week until the user
        // deselects days.
        for (int i = 0; i < arrday.length; i++) {
            Repeat_Items items = new Repeat_Items();
            items.day = arrday[i];
            items.tag = "green";
            arr_daylist.add(items);
        }


        // setUpDuration must run before setUPViews, because setUPViews calls setHourMinute, which
        // writes into et_duration; in the other order that setText would run on a null field.
        setUpDuration();
        setUPViews();
        setUpReapiting();


        // A screen-bright wake lock keeps the display on while this form is open.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
        mWakeLock.acquire();


    }

    /**
     * Click handler that acts like the back key, which here just finishes the activity.
     */
    public void goBack(View v) {
        onBackPressed();
    }


    public void setUPViews() {
        et_start_time = (TextView) findViewById(R.id.et_start_time);
        et_stop_time = (TextView) findViewById(R.id.et_stop_time);
        et_start_timeapmp = (TextView) findViewById(R.id.et_start_timeapmp);
        et_stop_timeapmp = (TextView) findViewById(R.id.et_stop_timeapmp);
        btn_create_schedule = (ImageButton) findViewById(R.id.btn_create_schedule);
        line1 = (LinearLayout) findViewById(R.id.line1);
        line2 = (LinearLayout) findViewById(R.id.line2);

        // The current time is passed on, but setHourMinute replaces it with the fixed default
        // span.
        Calendar mcurrentTime = Calendar.getInstance();
        final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        final int minute = mcurrentTime.get(Calendar.MINUTE);
        setHourMinute(hour, minute);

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

        // The AM/PM labels open the same pickers as the time labels beside them.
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
            public void onClick(View v) {


                // Day digits are read from the tags at tap time, e.g. Sunday and Wednesday
                // selected gives "1,4,".
                selected_days = getSelectedDays();

                // convert Devanagari digits to ASCII digits
                startime24 = startime24.replace("१","1").replace("२","2").replace("३","3").replace("४","4").replace("५","5")
                        .replace("६","6").replace("७","7").replace("८","8").replace("९","9").replace("०","0");

                stoptime24 = stoptime24.replace("१","1").replace("२","2").replace("३","3").replace("४","4").replace("५","5")
                        .replace("६","6").replace("७","7").replace("८","8").replace("९","9").replace("०","0");


                Log.e("startime24",startime24);
                Log.e("stoptime24",stoptime24);

                // Identical times are refused before anything else; this also keeps the later
                // past-midnight test from ever seeing equal times.
                if (startime24.equalsIgnoreCase(stoptime24)) {
                    Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.start_and_stop_cannotbe_same));

                } else {

                    if (!selected_days.equalsIgnoreCase("")) {

                        // Both times are reduced to minutes after midnight; a negative difference
                        // means the span wraps past midnight and is taken modulo a day, e.g. 22:00
                        // (1320) to 02:00 (120) gives -1200, then 1440 - 1200 = 240.
                        String[] splitstart24 = startime24.split(":");
                        String[] splitstop24 = stoptime24.split(":");

                        int starthour = Integer.parseInt(splitstart24[0]);
                        int startminute = Integer.parseInt(splitstart24[1]);

                        int stophour = Integer.parseInt(splitstop24[0]);
                        int stopminute = Integer.parseInt(splitstop24[1]);

                        int start_total = (starthour * 60) + startminute;
                        int stop_total = (stophour * 60) + stopminute;
                        int final_total = (stop_total - start_total);

                        if (String.valueOf(final_total).contains("-")) {
                            final_total = Math.abs(final_total);
                            final_total = 1440 - final_total;
                        }


                        MyLog.e("final_total", final_total+"");
                        // The span between the two times must be at least 5 minutes.
                        if (final_total >= 5) {

                            // The duration must be a number of at least 5 and, by the next test,
                            // no more than the span; with the 240-minute example any value from 5
                            // to 240 passes.
                            if (!et_duration.getText().toString().trim().equalsIgnoreCase("") && (Integer.parseInt(et_duration.getText().toString().trim()) >= 5)) {

                                duration = et_duration.getText().toString().trim();
                                if (Integer.parseInt(duration) <= (final_total)) {


                                    // True exactly when the start lies later in the day than the
                                    // stop (equal times were refused above), e.g. start 22:00 and
                                    // stop 02:00.
                                    if (starthour >= stophour && (starthour != stophour || startminute >= stopminute)) {
                                        // schedule passes midnight: stored as one part until 23:59 and one from 00:01 on the following days

                                        String first_days = getSelectedDays();
                                        // The weekday bits are taken now, before the tags are
                                        // shifted, so the command carries the days on which the
                                        // schedule starts.
                                        int first_decimal = getDecimalValue();


                                        // The evening part is checked for its start time and for
                                        // its 23:59 end, each against stored sub-schedules on the
                                        // picked days.
                                        if (checkConflictSchedule(first_days, startime24, startime24, "23:59") && checkConflictSchedule(first_days, "23:59", startime24, "23:59")) {

                                            // shift every selected day to the next day
                                            for (int i = 0; i < arrday.length; i++) {
                                                arr_daylist.get(i).tag = "white";
                                            }
                                            // Each picked digit d marks the item at index d, which
                                            // is the following weekday; Saturday ("7") wraps to
                                            // Sunday at index 0, so picking Sunday and Saturday
                                            // gives "1,2," for the morning part.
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

                                            // Days for the part after midnight, read while the
                                            // shifted tags are in place.
                                            String second_days = getSelectedDays();
                                            // the days go back to those picked, for a retry and for the grid
                                            for (int i = 0; i < arrday.length; i++) {
                                                arr_daylist.get(i).tag = first_days.contains("" + (i + 1)) ? "green" : "white";
                                            }
                                            // The morning part, from 00:00 to the stop time, is
                                            // checked on the following days in the same two ways.
                                            if (checkConflictSchedule(second_days, "00:00", "00:00", stoptime24) && checkConflictSchedule(second_days, stoptime24, "00:00", stoptime24)) {


                                                String final_given_id = getGivenId();
                                                // Command format is "SC=" + id + "|" + start + "|" +
                                                // stop + "|" + duration + "|" + day bits + "#", with
                                                // colons turned into underscores, e.g. id 3, 22:00
                                                // to 02:00, 60 minutes, all days gives
                                                // "SC=3|22_00|02_00|60|127#".
                                                String Query = "SC=" + final_given_id + "|" + startime24.replace(":", "_") + "|" + stoptime24.replace(":", "_") + "|" + duration + "|" + first_decimal + "#";

                                                MyLog.e("**Query = ", Query);

                                                // The full schedule is stored once with its real
                                                // start and stop; the trailing comma is stripped
                                                // from the day list, e.g. "1,4," becomes "1,4".
                                                dataHelper.insertSchedule(SharePref.getPumpId(context),
                                                        startime24, stoptime24, first_days.replaceAll(",$", ""), final_given_id, duration);

                                                MyLog.e("**saving data", SharePref.getPumpId(context) + "\n" + startime24 + "\n23_59\n" + first_days.replaceAll(",$", ""));

                                                // Two sub-schedules are stored: start to 23:59 on
                                                // the picked days and 00:01 to stop on the following
                                                // days; these are what later conflict checks read.
                                                dataHelper.insertSubSchedule(SharePref.getPumpId(context), startime24,
                                                        "23:59", first_days.replaceAll(",$", ""), final_given_id, duration);

                                                // The waiting dialog opens before the SMS service
                                                // starts; the morning sub-schedule is stored after
                                                // both.
                                                showDialog();

                                                startMessageServiceIntent(Query, SharePref.getPumpMobile(context), context);


                                                MyLog.e("**saving data", SharePref.getPumpId(context) + "\n00_01\n" + stoptime24 + "\n" + second_days.replaceAll(",$", ""));

                                                dataHelper.insertSubSchedule(SharePref.getPumpId(context), "00:01",
                                                        stoptime24, second_days.replaceAll(",$", ""), final_given_id, duration);

                                            } else {
                                                Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.this_schedule_is_conflict_with) + " " + sch_name + ", " + getString(R.string.please_check_time_and_chnage_it));

                                            }

                                        } else {
                                            Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.this_schedule_is_conflict_with) + " " + sch_name + ", " + getString(R.string.please_check_time_and_chnage_it));
                                        }

                                    } else {


                                        // For a span within one day, the start and the stop are
                                        // each tested against stored sub-schedules on the selected
                                        // days, and the new range is tested for stored starts or
                                        // ends that fall inside it.
                                        if (checkConflictSchedule(selected_days, startime24, startime24, stoptime24) && checkConflictSchedule(selected_days, stoptime24, startime24, stoptime24)) {
                                            String final_given_id = getGivenId();
                                            String Query = "SC=" + final_given_id + "|" + startime24.replace(":", "_") + "|" + stoptime24.replace(":", "_") + "|" + duration + "|" + getDecimalValue() + "#";

                                            MyLog.e("**Query = ", Query);

                                            MyLog.e("**saving data", SharePref.getPumpId(context) + "\n" + startime24 + "\n" + stoptime24 + "\n" + selected_days.replaceAll(",$", ""));

                                            // A same-day schedule is stored both as a schedule and
                                            // as one matching sub-schedule, then sent.
                                            dataHelper.insertSchedule(SharePref.getPumpId(context),
                                                    startime24, stoptime24, selected_days.replaceAll(",$", ""), final_given_id, duration);

                                            dataHelper.insertSubSchedule(SharePref.getPumpId(context), startime24,
                                                    stoptime24, selected_days.replaceAll(",$", ""), final_given_id, duration);

                                            showDialog();

                                            startMessageServiceIntent(Query, SharePref.getPumpMobile(context), context);


                                        } else {

                                            Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.this_schedule_is_conflict_with) + " - " + sch_name + ", " + getString(R.string.please_check_time_and_chnage_it));

                                        }

                                    }
                                } else {
                                    Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.duration_cant_be_greateer_than_from_and_two));

                                }

                            } else {

                                // An empty or below-5 duration marks the field with an error; the
                                // text watcher clears it on the next edit.
                                input_layout_duration.setError(getString(R.string.enter_valid_duration));

                            }

                        } else {
                            Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.min_difference_is_five_between_two_times));

                        }


                    } else {
                        Alerts_sche.showAlert(context, getString(R.string.alert), getString(R.string.select_atleast_oneday));

                    }
                }
            }
        });
    }

    /**
     * Sets the form to its default span, 00:01 to 23:59, shown as 12:01 AM and 11:59 PM whatever
     * hour and minute are passed. It fills the duration with getDifference, which here is 1439 - 1
     * = 1438 minutes.
     */
    public void setHourMinute(int hour, int minute) {


        startime24 = (new DecimalFormat("00").format((hour)) + ":" + new DecimalFormat("00").format((minute)));
        stoptime24 = (new DecimalFormat("00").format((hour)) + ":" + new DecimalFormat("00").format((minute)));

        convertto12hour(hour+":"+minute).split(" ");

        et_start_time.setText("12:01");
        et_start_timeapmp.setText("AM");
        et_stop_timeapmp.setText("PM");
        et_stop_time.setText("11:59");

            startime24 = "00:01";
            stoptime24 = "23:59";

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

        // Seven columns put all days on one row; the adapter gets arr_daylist itself, so
        // getSelectedDays and getDecimalValue read the tags through that same list.
        layoutManager = new GridLayoutManager(context, 7);
        recycler_repeatedays.setLayoutManager(layoutManager);
        recycler_repeatedays.setHasFixedSize(true);
        recycler_repeatedays.setAdapter(new RepeatingAdapter(context, arr_daylist));

    }

    /**
     * Turns "H:m" 24-hour text into "hh:mm a" in the default locale, e.g. "7:5" becomes "07:05 AM"
     * in English; returns null when the text cannot be parsed.
     */
    public String convertto12hour(String date) {
        String convertedTime = null;
        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
            Date _24HourDt = _24HourSDF.parse(date);
             convertedTime=_12HourSDF.format(_24HourDt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertedTime;
    }



    /**
     * Opens a 12-hour picker preset to startime24. On confirm it stores the zero-padded time,
     * shows the clock and AM/PM parts separately, and resets the duration field to the full span
     * from getDifference with the cursor at its end.
     */
    public void setStartTime() {

        String[] settoTimepicker = startime24.split(":");

        int hour = Integer.parseInt(settoTimepicker[0]);
        int minute = Integer.parseInt(settoTimepicker[1]);

        TimePickerDialog mTimePicker = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                startime24 = new DecimalFormat("00").format((selectedHour)) + ":" + new DecimalFormat("00").format((selectedMinute));

                // The formatted time is split on its single space into clock text and day-period
                // marker.
                String[] arrtime=convertto12hour(selectedHour+":"+selectedMinute).split(" ");

                et_start_time.setText(arrtime[0]);
                et_start_timeapmp.setText(arrtime[1]);

                et_duration.setText(""+getDifference());
                et_duration.setSelection(et_duration.getText().toString().trim().length());

                MyLog.e("start called","start called");

            }
        }, hour, minute, false);
        mTimePicker.setTitle(getString(R.string.set_from_time));
        mTimePicker.show();


    }

    /**
     * Works like setStartTime but for the stop time. Changing either end recomputes the duration,
     * so a duration typed earlier is replaced.
     */
    public void setStopTime() {

        String[] settoTimepicker = stoptime24.split(":");

        int hour = Integer.parseInt(settoTimepicker[0]);
        int minute = Integer.parseInt(settoTimepicker[1]);

        TimePickerDialog mTimePicker = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                stoptime24 = new DecimalFormat("00").format((selectedHour)) + ":" + new DecimalFormat("00").format((selectedMinute));

                String[] arrtime=convertto12hour(selectedHour+":"+selectedMinute).split(" ");

                et_stop_timeapmp.setText(arrtime[1]);
                et_stop_time.setText(arrtime[0]);

                et_duration.setText(""+getDifference());
                et_duration.setSelection(et_duration.getText().toString().trim().length());

                MyLog.e("stop called","stop called");

            }
        }, hour, minute, false);
        mTimePicker.setTitle(getString(R.string.set_to_time));
        mTimePicker.show();


    }

    /**
     * Returns true as soon as one element appears in both arrays, e.g. ["1","4"] and ["4","6"]
     * share "4"; otherwise false. Day strings such as "1,4," split to ["1","4"] because
     * String.split drops trailing empty parts.
     */
    public boolean checkequaldays(String[] arr1, String[] arr2) {
        // loop through arr2 elements...
        for (int i = 0; i < arr2.length; i++) {
            // ...for each, loop through arr1 elements...
            for (int j = 0; j < arr1.length; j++) {
                // ...check for equality
                if (arr1[j].equals(arr2[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finishes at once; nothing is saved and no confirmation is asked.
     */
    @Override
    public void onBackPressed() {
        MyLog.e("Method", "onBackPressed");
        finish();

    }


    /**
     * Records "SC=OK" through SharePref.setActionwhich, then starts SMSSender with the command
     * text under "extra.message" and a one-element array of receiver numbers under
     * "extra.receivers".
     */
    private void startMessageServiceIntent(String send_smstext, String receiver_mobile, Context mContext) {
        MyLog.e("Message text", send_smstext);
        MyLog.e("Message mobile", receiver_mobile);

        SharePref.setActionwhich(mContext, "SC=OK");

        Intent i = new Intent(mContext, SMSSender.class);
        i.putExtra("extra.message", send_smstext);
        i.putExtra("extra.receivers", new String[]{receiver_mobile});

        mContext.startService(i);
    }


    /**
     * Walks the tags in Sunday-to-Saturday order and appends digit i+1 plus a comma for each green
     * item. The result is ascending and comma-terminated, e.g. "2,3,", or empty when no day is
     * green.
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
     * Builds a 7-character bit string in list order, '0' for a white tag and '1' for any other
     * tag, then reads it as binary, so Sunday is the highest bit. Only Sunday gives "1000000" =
     * 64, only Saturday gives 1, and all days give 127.
     */
    public int getDecimalValue() {
        String daydec = "";
        for (int s = 0; s < arr_daylist.size(); s++) {
            if (arr_daylist.get(s).tag.equalsIgnoreCase("white")) {
                daydec = daydec + "0";
            } else {
                daydec = daydec + "1";
            }
        }
        return Integer.parseInt(daydec, 2);
    }

    /**
     * Reloads the pump's schedules, collects their numeric ids and returns the smallest of 1 to 5
     * not in use, e.g. ids 1, 2 and 4 give "3". When all five are taken the loop finds nothing and
     * "1" is returned.
     */
    public String getGivenId() {

        arr_schedule_list.clear();
        arr_schedule_list = dataHelper.getScheduleList(SharePref.getPumpId(context));
        String givenid = "1";

        ArrayList<Integer> arr_given_id = new ArrayList<>();
        arr_given_id.clear();
        for (int i = 0; i < arr_schedule_list.size(); i++) {
            arr_given_id.add(Integer.parseInt(arr_schedule_list.get(i).GivenId));
        }

        for (int k = 1; k <= 5; k++) {
            if (arr_given_id.contains(k)) {
                // present
            } else {
                givenid = "" + k;
                break;
            }
        }
        return givenid;
    }


    /**
     * Returns false at the first stored sub-schedule of this pump that shares a day with
     * local_days and either contains time or has its start or end inside start_check..stop_check;
     * sch_name then names that schedule by its id. Returns true when none clash, including when
     * none are stored.
     */
    public boolean checkConflictSchedule(String local_days, String time, String start_check, String stop_check) {

        arr_schedule_list.clear();
        arr_schedule_list = dataHelper.getSubScheduleList(SharePref.getPumpId(context));

        sch_name = "";

        for (int i = 0; i < arr_schedule_list.size(); i++) {
            Schedule_Items itms = arr_schedule_list.get(i);

            // Entries on none of the given days are skipped.
            boolean checkday = checkequaldays(local_days.split(","), itms.RepeatDays.split(","));

            if (checkday) {
                // A stored time that fails to parse as "HH:mm" throws before the checks, so that
                // entry is skipped rather than counted as a clash.
                try {

                    Date time1 = new SimpleDateFormat("HH:mm").parse(itms.StartTime);
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(time1);

                    Date time2 = new SimpleDateFormat("HH:mm").parse(itms.EndTime);
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(time2);
                    calendar2.add(Calendar.DATE, 1);


                    Date d = new SimpleDateFormat("HH:mm").parse(time);
                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.setTime(d);
                    calendar3.add(Calendar.DATE, 1);


                    calendar3.getTime();


                    // ret_val means the tested time lies in the stored range; saved_start and
                    // saved_stop mean a stored end lies in the new range.
                    boolean ret_val =checkIsConflict(itms.StartTime,itms.EndTime,time);

                    boolean saved_start = checkIsConflict(start_check,stop_check,itms.StartTime);
                    boolean saved_stop = checkIsConflict(start_check,stop_check,itms.EndTime);

                    if (ret_val || saved_start || saved_stop) {
                        sch_name = (context.getString(R.string.schedule_no) + " " + arr_schedule_list.get(i).GivenId + "");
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
     * Tells whether random1 lies in from1..to1 inclusive, all as "H:mm"; an hour strictly between
     * the two counts, and on a boundary hour the minutes decide. With 06:30 to 08:15, the times
     * 06:45 and 07:00 are inside while 06:20 and 08:20 are not. When all three share an hour, both
     * minute bounds apply.
     */
    public boolean checkIsConflict(String from1,String to1,String random1) {

        String[] arr_from=from1.split(":");
        String[] arr_to=to1.split(":");
        String[] arr_random=random1.split(":");

        boolean isBetween=false;

        int from=Integer.parseInt(arr_from[0]);
        int to=Integer.parseInt(arr_to[0]);
        int random=Integer.parseInt(arr_random[0]);

        int from_min=Integer.parseInt(arr_from[1]);
        int to_min=Integer.parseInt(arr_to[1]);
        int random_min=Integer.parseInt(arr_random[1]);


        if ((random == from) || (random == to)) {
            if ((random == from) && (random != to)) {

                if (random_min >= from_min) {
                    isBetween = true;
                } else {
                    isBetween = false;
                }

            } else if ((random == to) && (random != from)) {

                if (random_min <= to_min) {
                    isBetween = true;
                } else {
                    isBetween = false;
                }

            } else if ((random == from) && (random == to)) {
                if (random_min >= from_min && random_min <= to_min) {
                    isBetween = true;
                } else {
                    isBetween = false;
                }
            } else {
                MyLog.e("conflict", "No Executed Conflict");
            }

        } else {


            if (random > from && random < to) {
                isBetween = true;
            } else {
                isBetween = false;
            }
        }


        MyLog.e("res ", isBetween + "");
        return isBetween;
    }


    /**
     * Binds the duration field and its layout; any text change clears the error set by the create
     * button.
     */
    public void setUpDuration() {
        et_duration = (EditText) findViewById(R.id.et_duration);
        input_layout_duration = (TextInputLayout) findViewById(R.id.input_layout_duration);

        et_duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                MyLog.e("onTextChanged", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                input_layout_duration.setErrorEnabled(false);

                MyLog.e("onTextChanged", "onTextChanged");
                if (count == 0) {
                    MyLog.e("onTextChanged", "backspace");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                MyLog.e("onTextChanged", "afterTextChanged");
            }
        });
    }

    /**
     * Same minutes arithmetic as the create button, on the current startime24 and stoptime24, e.g.
     * 23:00 to 01:30 gives 90 - 1380 = -1290, then 1440 - 1290 = 150; equal times give 0.
     */
    public int getDifference() {
        String[] splitstart24 = startime24.split(":");
        String[] splitstop24 = stoptime24.split(":");

        int starthour = Integer.parseInt(splitstart24[0]);
        int startminute = Integer.parseInt(splitstart24[1]);

        int stophour = Integer.parseInt(splitstop24[0]);
        int stopminute = Integer.parseInt(splitstop24[1]);

        int start_total = (starthour * 60) + startminute;
        int stop_total = (stophour * 60) + stopminute;
        int final_total = (stop_total - start_total);

        if (String.valueOf(final_total).contains("-")) {
            final_total = Math.abs(final_total);
            final_total = 1440 - final_total;
        }

        return final_total;
    }


    /**
     * The SMS listener is bound again each time the screen comes back, so replies reach this
     * instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setUpReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the screen is let go when the form closes
        mWakeLock.release();
    }

    /**
     * Logs each key code and leaves the handling to the default.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("key pressed", String.valueOf(event.getKeyCode()));
        return super.dispatchKeyEvent(event);
    }

    /**
     * Registers a callback with SmsBroadcastReceiver that handles the pump's reply to the schedule
     * command.
     */
    public void setUpReceiver() {

        SmsBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String mobile, String messageText) {
                Log.d("message", messageText);
                Log.d("mobile", mobile);

                // Messages from any number other than the pump's are ignored;
                // PhoneNumberUtils.compare matches numbers loosely, so differently formatted forms
                // of the same number still match.
                if (!PhoneNumberUtils.compare(mobile, SharePref.getPumpMobile(context))) {
                    return;
                }

                try {
                    // Any reply from the pump first stops the timer and closes the waiting and
                    // no-response dialogs.
                    hideAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The text before the first "=" must be "SC", else nothing more happens. A reply
                // with "ERROR" after it shows an alert and a notification and leaves the screen
                // open.
                String[] arr_register = messageText.split("=");

                if (arr_register[0].equalsIgnoreCase("SC")) {
                    if (arr_register[1].contains("ERROR")) {
                        Alerts_sche.showAlert(context, getString(R.string.alert), "Error, Delete schedule this and create again.");
                        Notification_Create.setNotificationAlarmsec(context, getString(R.string.smart_kheti), "Error, Delete schedule this and create again.", mobile);

                    } else {
                        // Otherwise the text after "=" is split on a literal "|" (escaped, since
                        // split takes a regex), and its second field is the schedule id to mark
                        // verified, e.g. "A|3" marks schedule 3; the screen then closes.
                        String[] givenid = arr_register[1].split("\\|");
                        dataHelper.updateVerifiedSchedule("" + SharePref.getPumpId(context), givenid[1], "Yes");

                        Toast.makeText(context, R.string.schedule_crate_success, Toast.LENGTH_SHORT).show();
                        Notification_Create.setNotificationAlarmsec(context, getString(R.string.smart_kheti), getString(R.string.schedule_crate_success), mobile);
                        finish();
                    }
                }
            }
        });

    }

    /**
     * Cancels the countdown and dismisses the progress dialog; either may still be null before the
     * first showDialog.
     */
    public void hideDialog() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        try {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also invokes the timer's onFinish, whose body is empty, and cancels the no-response dialog
     * if one was built.
     */
    public void hideAll() {

        try {
            hideDialog();

            if (countDownTimer != null) {
                countDownTimer.onFinish();
            }

            if (sweetAlertDialog != null) {
                sweetAlertDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a non-cancellable progress dialog and starts a 30-second timer that ticks each second;
     * the tick that arrives with 1 to 2 seconds left closes it and opens the no-response prompt.
     * Each call replaces progressDialog and countDownTimer, so hideDialog only reaches the latest
     * pair.
     */
    public void showDialog() {

        progressDialog = ProgressDialog.show(context, null, getString(R.string.waiting_for_response), false, false);
        progressDialog.setCancelable(false);

        countDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                MyLog.e("millisUntilFinished", millisUntilFinished + "");
                if (millisUntilFinished >= 1000 && millisUntilFinished <= 2000) {
                    hideDialog();

                    waitorcloseDialog();


                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * "Wait" closes the prompt and calls showDialog for another 30 seconds; "Close" only closes
     * the prompt, leaving the screen open and the SMS listener bound.
     */
    public void waitorcloseDialog() {

        try {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText(getString(R.string.no_response))
                    .setContentText(getString(R.string.no_response_from_device))
                    .setConfirmText(getString(R.string.wait))
                    .setCancelText(getString(R.string.close_dialog))
                    .showCancelButton(true)

                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                            showDialog();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
