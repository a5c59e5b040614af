/*
 * Tests creating, listing and deleting pump schedules. Real schedules are stored through
 * DataHelper and sent to the pump by SMS; demo schedules live only in the static
 * Demo_ScheduleActivity.arr_schedule_list. Each test starts with one current pump. create drives a
 * form through its time pickers, duration field and day cells, so the same checks a user meets are
 * exercised. Pump replies come in through Sms.deliver, and SMSSender is run by hand when a test
 * checks the sent text. Teardown unbinds the SMS listener, passes null to Notification_Schle and
 * empties the static demo list, which would otherwise carry over between tests.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.Demo.Demo_CreateSchedule;
import com.melsatra.smartkheti.starter.Demo.Demo_ScheduleActivity;
import com.melsatra.smartkheti.starter.Demo.FirstScreen;
import com.melsatra.smartkheti.starter.Pumps;
import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.Sms;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.module.Schedule_Items;
import com.melsatra.smartkheti.starter.receiver.SmsBroadcastReceiver;
import com.melsatra.smartkheti.starter.service.SMSSender;
import com.melsatra.smartkheti.starter.util.Notification_Create;
import com.melsatra.smartkheti.starter.util.SharePref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    static final String PUMP = "9876543210";
    Application app = RuntimeEnvironment.getApplication();
    DataHelper db = new DataHelper(app);
    int pump;

    @Before
    public void pump() {
        // Schedules and their SMS are tied to this pump's row id and mobile.
        pump = Pumps.insert("QR1", PUMP, "Farm", "10", "single", "A", "OFF");
        SharePref.setPumpId(app, pump);
        SharePref.setPumpMobile(app, PUMP, "single", "Farm", "10");
    }

    @After
    public void clear() {
        SmsBroadcastReceiver.bindListener(null);
        new Notification_Create().Notification_Schle(null);
        // The demo list is static and outlives the activities, so it must be emptied after each
        // test.
        Demo_ScheduleActivity.arr_schedule_list.clear();
    }

    /** Opens the form, picks the times in its pickers, types the duration, keeps only the given day cells, creates. */
    static <T extends Activity> T create(Class<T> c, int h1, int m1, int h2, int m2, String duration, Integer... days) {
        T a = Robolectric.buildActivity(c).setup().get();
        pick(a.findViewById(R.id.et_start_time), h1, m1);
        pick(a.findViewById(R.id.et_stop_time), h2, m2);
        ((EditText) a.findViewById(R.id.et_duration)).setText(duration);
        RecyclerView cells = (RecyclerView) a.findViewById(R.id.recycler_repeatedays);
        // Cells start selected, so every day not listed is clicked off. Day 0 is Sunday: keeping 0
        // and 2 stores 1,3 and lists as Sunday, Tuesday.
        for (int i = 0; i < 7; i++) {
            if (!Arrays.asList(days).contains(i)) {
                cells.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // No idle follows the click, so callers read alerts, stored rows and started services
        // straight away.
        a.findViewById(R.id.btn_create_schedule).performClick();
        return a;
    }

    static void pick(View field, int hour, int minute) {
        // Clicking the field opens a TimePickerDialog; the time is set and accepted with its
        // positive button, as a user would.
        field.performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the content text of the latest dialog, which the conflict, empty-day and reply alerts
     * share.
     */
    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString();
    }

    /**
     * Appends each view's text and a bar, for example 06:00|AM  -  |, so a whole row is checked in
     * one assertion.
     */
    static String text(View v, int... ids) {
        String s = "";
        for (int id : ids) {
            s += ((TextView) v.findViewById(id)).getText() + "|";
        }
        return s;
    }

    @Test
    public void createStoresSendsAndClosesOnPumpReply() {
        // 06:00 to 07:30 with a duration of 30, on Sunday and Tuesday.
        CreateSchedule a = create(CreateSchedule.class, 6, 0, 7, 30, "30", 0, 2);
        Schedule_Items s = db.getScheduleList(pump).get(0);
        // Days are stored one-based, the first GivenId is 1, and the schedule stays unverified
        // until the pump replies.
        assertEquals("06:00 07:30 1,3 1 30 No", s.StartTime + " " + s.EndTime + " " + s.RepeatDays + " " + s.GivenId + " " + s.Duration + " " + s.IsVerified);
        // A same-day schedule gives exactly one sub-schedule row.
        assertEquals(1, db.getSubScheduleList(pump).size());

        Robolectric.buildService(SMSSender.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(PUMP, sms.getDestinationAddress());
        // Colons in the times become underscores; the text is checked whole.
        assertEquals("SC=1|06_00|07_30|30|80#", sms.getText());

        // The pump's OK reply for number 1 marks it verified, posts a notification and closes the
        // form.
        Sms.deliver(PUMP, "SC=OK|1");
        assertEquals("Yes", db.getScheduleList(pump).get(0).IsVerified);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noReplyPromptsToWaitAndErrorReplyAlerts() {
        CreateSchedule a = create(CreateSchedule.class, 6, 0, 7, 30, "30", 1);
        // 29 s of looper time with no reply brings the wait prompt; confirming it returns to a
        // progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("No response from the device yet.", alert());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // An error reply shows an alert and leaves the schedule unverified and the form open.
        Sms.deliver(PUMP, "SC=ERROR");
        assertEquals("Error, Delete schedule this and create again.", alert());
        assertEquals("No", db.getScheduleList(pump).get(0).IsVerified);
        assertFalse(a.isFinishing());
    }

    @Test
    public void overnightIsSplitAndItsNextDayPartRefusesAConflict() {
        // Saturday 22:00 to 02:00 crosses midnight. Sub-schedules split it into Saturday (7) 22:00
        // to 23:59 and Sunday (1) 00:01 to 02:00, while the SMS keeps the whole span.
        create(CreateSchedule.class, 22, 0, 2, 0, "30", 6);
        ArrayList<Schedule_Items> sub = db.getSubScheduleList(pump);
        assertEquals(2, sub.size());
        assertEquals("22:00 23:59 7", sub.get(0).StartTime + " " + sub.get(0).EndTime + " " + sub.get(0).RepeatDays);
        assertEquals("00:01 02:00 1", sub.get(1).StartTime + " " + sub.get(1).EndTime + " " + sub.get(1).RepeatDays);
        assertEquals("SC=1|22_00|02_00|30|1#", shadowOf(app).getNextStartedService().getStringExtra("extra.message"));

        // Sunday 01:00 falls in the part after Saturday's midnight.
        create(CreateSchedule.class, 1, 0, 1, 30, "20", 0);
        assertTrue(alert(), alert().contains("conflicts with - Schedule No. 1,"));
        // A refused schedule stores nothing and starts no service.
        assertEquals(1, db.getScheduleList(pump).size());
        assertNull(shadowOf(app).getNextStartedService());

        // Friday 23:00 to 22:30: only the Saturday part conflicts, and Friday stays the picked day.
        CreateSchedule f = create(CreateSchedule.class, 23, 0, 22, 30, "30", 5);
        assertTrue(alert(), alert().contains("Schedule No. 1,"));
        // getSelectedDays reports the picked day one-based with a trailing comma, so Friday (5)
        // gives 6.
        assertEquals("6,", f.getSelectedDays());
    }

    @Test
    public void shortDurationAndNoDayAreRefused() {
        // A duration of 3 is refused with an error on the duration field.
        CreateSchedule a = create(CreateSchedule.class, 6, 0, 7, 30, "3", 0);
        assertEquals("Enter a valid duration", "" + ((TextInputLayout) a.findViewById(R.id.input_layout_duration)).getError());
        // With no day kept, the form alerts instead of saving.
        create(CreateSchedule.class, 6, 0, 7, 30, "30");
        assertEquals("Select at least one day", alert());
        assertTrue(db.getScheduleList(pump).isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void listShowsInfoDeletesAndRefreshesOnPumpMessage() {
        // Rows are inserted directly, and only the first gets a sub-schedule.
        db.insertSchedule(pump, "06:00", "07:30", "1,3", "1", "30");
        db.insertSubSchedule(pump, "06:00", "07:30", "1,3", "1", "30");
        db.insertSchedule(pump, "22:00", "02:00", "7", "2", "30");
        ScheduleActivity a = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        RecyclerView r = (RecyclerView) a.findViewById(R.id.recycler_schedule_list);
        int[] ids = {R.id.et_start_time, R.id.et_start_timeapmp, R.id.et_stop_time, R.id.et_stop_timeapmp, R.id.txt_repeating};
        View row = r.getChildAt(0);
        // Times show in 12-hour form with AM or PM and days by name, so 22:00 shows as 10:00 PM.
        assertEquals("06:00|AM  -  |07:30|AM|Sunday, Tuesday|", text(row, ids));
        assertEquals("10:00|PM  -  |02:00|AM|Saturday|", text(r.getChildAt(1), ids));

        row.findViewById(R.id.img_sch_info).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(ScheduleInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info screen shows the same schedule's 24-hour times and day names.
        Activity i = Robolectric.buildActivity(ScheduleInfoActivity.class, info).setup().get();
        assertEquals("06:00 - 07:30|Sunday, Tuesday|", text(i.getWindow().getDecorView(), R.id.txt_time, R.id.txt_days));

        // Confirming delete on the first row removes its schedule and its sub-schedule, leaving
        // schedule 2.
        row.findViewById(R.id.img_delete_sch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(1, r.getAdapter().getItemCount());
        assertEquals("2", db.getScheduleList(pump).get(0).GivenId);
        assertTrue(db.getSubScheduleList(pump).isEmpty());

        db.insertSchedule(pump, "10:00", "11:00", "2", "3", "30");
        // Any SMS from the pump makes the open list reload from the database, picking up the row
        // added directly.
        Sms.deliver(PUMP, "Pump ON");
        assertEquals(2, r.getAdapter().getItemCount());
    }

    @Test
    public void demoAddsOneFromFirstScreenAndRefusesAConflict() {
        FirstScreen f = Robolectric.buildActivity(FirstScreen.class).setup().get();
        // FirstScreen links to both the real pump list and the demo schedule list.
        f.findViewById(R.id.btn_my_pumps).performClick();
        assertEquals(PumpList.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        f.findViewById(R.id.btn_demo_schedule).performClick();
        ActivityController<Demo_ScheduleActivity> c = Robolectric.buildActivity(Demo_ScheduleActivity.class, shadowOf(f).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.btn_add_schedule).performClick();
        assertEquals(Demo_CreateSchedule.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());

        // A demo schedule is saved without any SMS, and the form closes at once.
        assertTrue(create(Demo_CreateSchedule.class, 6, 0, 7, 30, "30", 0, 2).isFinishing());
        // Pause and resume make the demo list reload from the static list.
        c.pause().resume();
        ListAdapter list = ((ListView) c.get().findViewById(R.id.list_demo_schedule)).getAdapter();
        assertEquals(1, list.getCount());
        assertTrue(list.getItem(0).toString().contains("06:00 - 07:30\nSunday, Tuesday"));

        // Tuesday 07:00 to 08:00 overlaps schedule 1 on Tuesday, so it is refused, nothing is
        // added and nothing is sent.
        create(Demo_CreateSchedule.class, 7, 0, 8, 0, "30", 2);
        assertTrue(alert(), alert().contains("Schedule No. 1,"));
        assertEquals(1, Demo_ScheduleActivity.arr_schedule_list.size());
        assertNull(shadowOf(app).getNextStartedService());

        // Saturday 22:00 to 02:00 is kept whole; Saturday 23:00 falls in it.
        assertTrue(create(Demo_CreateSchedule.class, 22, 0, 2, 0, "30", 6).isFinishing());
        // In the demo, an overnight schedule is checked whole, so Saturday 23:00 falls inside
        // schedule 2.
        create(Demo_CreateSchedule.class, 23, 0, 23, 30, "20", 6);
        assertTrue(alert(), alert().contains("Schedule No. 2,"));
        // Friday 23:00 to 22:30 reaches into Saturday and hits schedule 2, while the picked day
        // stays Friday.
        Demo_CreateSchedule d = create(Demo_CreateSchedule.class, 23, 0, 22, 30, "30", 5);
        assertTrue(alert(), alert().contains("Schedule No. 2,"));
        assertEquals("6,", d.getSelectedDays());
        // Only the two accepted demo schedules remain.
        assertEquals(2, Demo_ScheduleActivity.arr_schedule_list.size());
    }

    @Test
    public void formsLetTheScreenGoWhenClosed() {
        // Each form takes a wake lock when set up and must have released it by the time it is
        // paused, stopped and destroyed.
        for (Class<? extends Activity> c : Arrays.asList(CreateSchedule.class, Demo_CreateSchedule.class, SettingActivity.class)) {
            ActivityController<? extends Activity> a = Robolectric.buildActivity(c).setup();
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            a.pause().stop().destroy();
            assertFalse(c.getSimpleName(), ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }
}
