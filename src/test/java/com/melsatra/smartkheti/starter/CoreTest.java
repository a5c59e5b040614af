/*
 * Robolectric tests of the app's core paths: an incoming SMS through SmsBroadcastReceiver,
 * outgoing SMS through SMSSender, the schedule, pump and notification tables of DataHelper, the
 * day-name strings and the Hindi clips of Demo_Voice_play. Each test builds its own DataHelper
 * over that test's application, and the assertions count on starting with empty tables. Static
 * state is shared across tests, so the receiver's listener is unbound after each test and static
 * fields of the classes under test are set or read by reflection through field.
 */
package com.melsatra.smartkheti.starter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.SmsManager;

import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.module.NotificationItems;
import com.melsatra.smartkheti.starter.module.PumpList_Items;
import com.melsatra.smartkheti.starter.module.Schedule_Items;
import com.melsatra.smartkheti.starter.receiver.SmsBroadcastReceiver;
import com.melsatra.smartkheti.starter.service.SMSSender;
import com.melsatra.smartkheti.starter.util.Demo_Voice_play;
import com.melsatra.smartkheti.starter.util.Notification_Create;
import com.melsatra.smartkheti.starter.util.SharePref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Field initialisers run for each test instance, so ctx is that test's application.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    DataHelper db = new DataHelper(ctx);

    /**
     * The receiver's listener is static and would otherwise stay bound into the next test.
     */
    @After
    public void unbind() {
        SmsBroadcastReceiver.bindListener(null);
    }

    /**
     * Works on static fields only, passing null as the object; a non-null value is set first and
     * the current value is returned, so passing null just reads.
     */
    static Object field(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(null, value);
        return f.get(null);
    }

    @Test
    public void smsFromStoredPumpIsHeardStoredAndNotified() throws Exception {
        // A stored pump with mobile 9876543210, whose messages the test expects to be stored and
        // notified.
        Pumps.insert("QR1", "9876543210", "Farm", "0", "single", "A", "OFF");
        // Starts last_msg empty so whatever an earlier test left there cannot affect this one.
        field(Notification_Create.class, "last_msg", "");
        final List<String> heard = new ArrayList<>();
        SmsBroadcastReceiver.bindListener((mobile, text) -> heard.add(mobile + " " + text));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Expected: the listener hears mobile and text joined by a space, one notification row for
        // that mobile holds the text, and one system notification is posted.
        Sms.deliver("9876543210", "SC=OK|2");
        assertEquals(Arrays.asList("9876543210 SC=OK|2"), heard);
        ArrayList<NotificationItems> n = db.getNotificationList("9876543210");
        assertEquals(1, n.size());
        assertEquals("SC=OK|2", n.get(0).Message);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // An unknown number: the listener still hears it, but no row is stored for it and the
        // stored pump's rows stay at one.
        Sms.deliver("9123456789", "SC=OK|2");
        assertEquals("9123456789 SC=OK|2", heard.get(1));
        assertEquals(0, db.getNotificationList("9123456789").size());
        assertEquals(1, db.getNotificationList("9876543210").size());

        // The pump's number with the country code is the same pump.
        Sms.deliver("+919876543210", "Pump status 3");
        // The second row and second notification come from the +91 form being matched to the same
        // pump.
        assertEquals(2, db.getNotificationList("9876543210").size());
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    @Implements(SmsManager.class)
    public static class AllSms extends ShadowSmsManager {
        /**
         * Static so the test can read it; cleared at the start of the test that uses it.
         */
        static List<String> sent = new ArrayList<>();

        // The default SmsManager may already exist with the stock shadow; a fresh one takes this.
        @Implementation
        protected static SmsManager getDefault() {
            return ReflectionHelpers.callConstructor(SmsManager.class,
                    ClassParameter.from(Context.class, null), ClassParameter.from(int.class, 1));
        }

        /**
         * Records "to text" for each call instead of sending, so every send of one service call is
         * kept.
         */
        @Implementation
        protected void sendTextMessage(String to, String sc, String text, PendingIntent s, PendingIntent d) {
            sent.add(to + " " + text);
        }
    }

    @Test
    @Config(shadows = AllSms.class)
    public void smsSenderSendsToEveryNumberAndStops() {
        AllSms.sent.clear();
        Intent i = new Intent(ctx, SMSSender.class)
                .putExtra("extra.message", "SC=1|06_00|07_30|30|80#")
                .putExtra("extra.receivers", new String[]{"9876543210", "9123456789"});
        // Creates the service and gives it one start command with flags 0 and start id 1.
        ServiceController<SMSSender> c = Robolectric.buildService(SMSSender.class, i).create().startCommand(0, 1);
        // Both numbers must receive the same text, in array order.
        assertEquals(Arrays.asList("9876543210 SC=1|06_00|07_30|30|80#", "9123456789 SC=1|06_00|07_30|30|80#"), AllSms.sent);
        // The service must have stopped itself after sending.
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    /**
     * Pipe-joined fields of one schedule row; pump 1 from 06:00 to 07:30 on "1,3", given id 1,
     * duration 30, verified No gives "1|06:00|07:30|1,3|1|30|No".
     */
    static String row(Schedule_Items s) {
        return s.PumpId + "|" + s.StartTime + "|" + s.EndTime + "|" + s.RepeatDays + "|" + s.GivenId + "|" + s.Duration + "|" + s.IsVerified;
    }

    /**
     * Each row ends in ";", so an empty list gives "".
     */
    static String rows(List<Schedule_Items> l) {
        String r = "";
        for (Schedule_Items s : l) r += row(s) + ";";
        return r;
    }

    @Test
    public void schedulesComeBackAndChangeOnlyTheNamedRows() {
        db.insertSchedule(1, "06:00", "07:30", "1,3", "1", "30");
        db.insertSubSchedule(1, "06:00", "07:30", "1,3", "1", "30");
        // A schedule past midnight, 22:00 to 02:00, is inserted whole, and as two sub-schedules,
        // 22:00 to 23:59 and 00:01 to 02:00, under the same given id 2.
        db.insertSchedule(1, "22:00", "02:00", "2", "2", "15");
        db.insertSubSchedule(1, "22:00", "23:59", "2", "2", "15");
        db.insertSubSchedule(1, "00:01", "02:00", "3", "2", "15");
        db.insertSchedule(2, "06:00", "07:30", "1", "1", "10");
        db.insertSubSchedule(2, "06:00", "07:30", "1", "1", "10");
        // Schedules come back with IsVerified "No" and sub-schedules with it null, both in
        // insertion order.
        assertEquals("1|06:00|07:30|1,3|1|30|No;1|22:00|02:00|2|2|15|No;", rows(db.getScheduleList(1)));
        assertEquals("1|06:00|07:30|1,3|1|30|null;1|22:00|23:59|2|2|15|null;1|00:01|02:00|3|2|15|null;",
                rows(db.getSubScheduleList(1)));

        // Only pump 1's row with given id 2 turns "Yes"; its given id 1 row and pump 2's row stay
        // "No".
        db.updateVerifiedSchedule("1", "2", "Yes");
        assertEquals("1|06:00|07:30|1,3|1|30|No;1|22:00|02:00|2|2|15|Yes;", rows(db.getScheduleList(1)));
        assertEquals("2|06:00|07:30|1|1|10|No;", rows(db.getScheduleList(2)));

        // Deleting pump 1's given id 2 removes that schedule and both of its sub-schedules,
        // leaving given id 1 in each table.
        db.deleteSchedule("1", "2");
        assertEquals("1|06:00|07:30|1,3|1|30|No;", rows(db.getScheduleList(1)));
        assertEquals("1|06:00|07:30|1,3|1|30|null;", rows(db.getSubScheduleList(1)));

        // Removes pump 1 from both tables; pump 2 keeps its schedule and sub-schedule, one row
        // each.
        db.deletePumpSchedules("1");
        assertEquals(0, db.getScheduleList(1).size() + db.getSubScheduleList(1).size());
        assertEquals(2, db.getScheduleList(2).size() + db.getSubScheduleList(2).size());
        db.deleteScheduleTable();
        assertEquals(0, db.getScheduleList(2).size() + db.getSubScheduleList(2).size());
    }

    @Test
    public void pumpsAndNotificationsChangeOnlyTheNamedRows() {
        // insert returns the new row's Id, used to name the rows below.
        int a = Pumps.insert("QR1", "9876543210", "Farm A", "0", "single", "A", "OFF");
        int b = Pumps.insert("QR2", "9123456789", "Farm B", "1.5", "three", "B", "ON");
        // Changes QR, mobile, farm, Lps and phase of pump a only; RegType, PumpStatus and
        // IsVerified keep their values, as the next assertion shows.
        db.updatePumpRegistration(a, "QR9", "9000000000", "Farm Z", "2", "three");
        // Verification is keyed by mobile, so only pump b turns "Yes".
        db.updateVerified("9123456789", "Yes");
        // get(1) relies on the list coming back in insertion order, pump b second.
        PumpList_Items pa = db.getPumpListWithId(a).get(0), pb = db.getPumpList().get(1);
        assertEquals("QR9 9000000000 Farm Z 2 three A OFF No",
                pa.QrCode + " " + pa.Mobile + " " + pa.FarmName + " " + pa.Lps + " " + pa.Phase + " " + pa.RegType + " " + pa.PumpStatus + " " + pa.IsVerified);
        assertEquals(b + " QR2 9123456789 Farm B 1.5 three B ON Yes",
                pb.Id + " " + pb.QrCode + " " + pb.Mobile + " " + pb.FarmName + " " + pb.Lps + " " + pb.Phase + " " + pb.RegType + " " + pb.PumpStatus + " " + pb.IsVerified);
        db.deletePumpTable();
        assertEquals(0, db.getPumpList().size());

        db.insertNotification("Pump ON", "t1", "9876543210");
        db.insertNotification("Pump OFF", "t2", "9876543210");
        db.insertNotification("Pump ON", "t3", "9123456789");
        List<NotificationItems> n = db.getNotificationList("9876543210");
        // Marks one notification read by its Id, passed as text.
        db.updateNotification("" + n.get(0).Id);
        n = db.getNotificationList("9876543210");
        // The marked row has Status "read" with Check still 0, while the untouched row stays
        // "unread".
        assertEquals("Pump ON t1 read 0", n.get(0).Message + " " + n.get(0).Time + " " + n.get(0).Status + " " + n.get(0).Check);
        assertEquals("Pump OFF t2 unread", n.get(1).Message + " " + n.get(1).Time + " " + n.get(1).Status);
        db.deleteOneNotification("" + n.get(1).Id, "9876543210");
        assertEquals(1, db.getNotificationList("9876543210").size());
        // Deletes every notification of one mobile and leaves other mobiles' rows.
        db.deleteOneNotificationMobile("9876543210");
        assertEquals(0, db.getNotificationList("9876543210").size());
        assertEquals(1, db.getNotificationList("9123456789").size());
        db.deleteNotificationTable();
        assertEquals(0, db.getNotificationList("9123456789").size());
    }

    @Test
    public void dayNamesEndInAComma() {
        // Checked against the default configuration's string resources only.
        for (int id : new int[]{R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saterday}) {
            assertTrue(ctx.getString(id).endsWith(","));
        }
    }

    @Test
    public void demoVoicePlaysTheHindiOffClip() throws Exception {
        String base = "android.resource://" + ctx.getPackageName() + "/";
        for (int id : new int[]{R.raw.off_eng, R.raw.off_marathi, R.raw.off_hindi}) {
            // ShadowMediaPlayer needs media info for a data source before it can be prepared; each
            // clip lasts 100 ms and prepares with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + id), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        // Language "hi" with the text "Pump OFF" is expected to pick the off_hindi clip and start
        // it.
        SharePref.setLanguage(ctx, "hi");
        Demo_Voice_play.setVoice(ctx, "Pump OFF");
        // mPlayer is read by reflection to get the player Demo_Voice_play holds.
        MediaPlayer p = (MediaPlayer) field(Demo_Voice_play.class, "mPlayer", null);
        assertEquals(DataSource.toDataSource(base + R.raw.off_hindi), shadowOf(p).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(p).getState());

        // "Pump ON" while the OFF clip plays: the OFF player is released when it ends, the ON clip goes on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + R.raw.on_hindi), new ShadowMediaPlayer.MediaInfo(100, 0));
        SharePref.setVoiceRepeat(ctx, 2);
        Demo_Voice_play.setVoice(ctx, "Pump ON");
        MediaPlayer on = (MediaPlayer) field(Demo_Voice_play.class, "mPlayer", null);
        // Idling 100 ms, the registered length of the clips, lets playback complete and its
        // completion handlers run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(on).getState());
        // With repeat set to 2, a fresh player on the same ON clip is expected to be playing once
        // the first has ended.
        MediaPlayer again = (MediaPlayer) field(Demo_Voice_play.class, "mPlayer", null);
        assertEquals(DataSource.toDataSource(base + R.raw.on_hindi), shadowOf(again).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(again).getState());
    }
}
