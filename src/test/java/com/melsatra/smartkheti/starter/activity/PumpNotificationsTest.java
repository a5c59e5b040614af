/*
 * Covers the notifications screen and what a pump SMS sets off: a stored notification, a system
 * notification, a refreshed status on the open detail screen, and voice clips played through
 * shadow media players. Before and after each test, clear uses reflection to reset the private
 * static last_msg field of the three voice and notification classes and passes null to
 * Notification_pd. This keeps any static state one test leaves from carrying into the next.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.Pumps;
import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.Sms;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.module.NotificationItems;
import com.melsatra.smartkheti.starter.util.Demo_Voice_play;
import com.melsatra.smartkheti.starter.util.Notification_Create;
import com.melsatra.smartkheti.starter.util.SharePref;
import com.melsatra.smartkheti.starter.util.Voice_play;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PumpNotificationsTest {
    /**
     * The current pump's mobile; notifications are stored and listed per mobile.
     */
    static final String M = "9000000001";
    Application app = RuntimeEnvironment.getApplication();
    DataHelper db = new DataHelper(app);

    @Before
    @After
    public void clear() throws Exception {
        for (Class<?> c : new Class<?>[]{Voice_play.class, Notification_Create.class, Demo_Voice_play.class}) {
            // last_msg is private and static, so it is reached by reflection and set with a null
            // receiver.
            java.lang.reflect.Field f = c.getDeclaredField("last_msg");
            f.setAccessible(true);
            f.set(null, "");
        }
        new Notification_Create().Notification_pd(null);
    }

    /**
     * Looks up a view in the row bound at pos; it throws if that row is not laid out, because the
     * holder lookup then returns null.
     */
    TextView row(RecyclerView r, int pos, int id) {
        return (TextView) r.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    @Test
    public void listsNewestFirstAndDeletes() throws Exception {
        SharePref.setPumpMobile(app, M, "single", "North Farm", "20");
        // The OFF entry is added twice and one entry belongs to another mobile: the screen must
        // show three rows for M, not five.
        db.insertNotification("Pump ON", "2025/01/01 10:00 AM", M);
        db.insertNotification("Pump OFF", "2025/01/01 11:00 AM", M);
        db.insertNotification("Pump OFF", "2025/01/01 11:00 AM", M);
        db.insertNotification("Electricity Available", "2025/01/01 12:00 PM", M);
        db.insertNotification("Other pump", "2025/01/01 12:00 PM", "9000000002");
        NotificationsActivity a = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView r = a.recycler_notification;
        assertEquals(3, r.getAdapter().getItemCount());
        // Newest first: position 0 is the latest entry and position 2 the earliest.
        assertEquals("Electricity Available", row(r, 0, R.id.txt_message).getText().toString());
        assertEquals("Pump ON", row(r, 2, R.id.txt_message).getText().toString());
        // Opening the screen marks every notification for M as read.
        for (NotificationItems n : db.getNotificationList(M)) assertEquals("read", n.Status);

        assertEquals(View.GONE, a.btn_delete_notification.getVisibility());
        // A long press starts selection; back then cancels it rather than closing the screen.
        r.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.btn_delete_notification.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();

        // A second long press selects row 1 and shows the delete button; deleting reports the
        // count in a toast.
        r.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertEquals(View.VISIBLE, a.btn_delete_notification.getVisibility());
        a.btn_delete_notification.performClick();
        assertEquals("1 " + app.getString(R.string.notifica_deleted), ShadowToast.getTextOfLatestToast());
        // The database list comes oldest first, the reverse of the screen, and both OFF entries
        // are gone.
        ArrayList<NotificationItems> left = db.getNotificationList(M);
        assertEquals(2, left.size());
        assertEquals("Pump ON", left.get(0).Message);
        assertEquals("Electricity Available", left.get(1).Message);

        a.btn_select_all.performClick();
        // Select all opens a popup menu; its first item selects every row.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        // The selection is checked by polling for up to 5 s (500 waits of 10 ms) for the second
        // row's Check flag.
        for (int i = 0; i < 500 && a.arr_notification_list.get(1).Check == 0; i++) Thread.sleep(10);
        a.btn_delete_notification.performClick();
        assertTrue(db.getNotificationList(M).isEmpty());
        // Deleting everything removes only M's rows; the other mobile's notification stays.
        assertEquals(1, db.getNotificationList("9000000002").size());
        assertEquals(0, a.recycler_notification.getAdapter().getItemCount());
    }

    /**
     * Registers a 100 ms clip with no preparation delay for a raw resource URI, so
     * ShadowMediaPlayer can play it. The returned DataSource is what the test compares recorded
     * players against.
     */
    DataSource clip(int raw) {
        DataSource ds = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw);
        ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(100, 0));
        return ds;
    }

    @Test
    public void pumpMessageNotifiesRefreshesAndSpeaks() {
        // Voice on, English and a repeat of 2 mean the ON clip should play twice.
        int id = Pumps.insert("QR1", M, "North Farm", "20", "single", "A", "OFF");
        SharePref.setPumpId(app, id);
        SharePref.setPumpMobile(app, M, "single", "North Farm", "20");
        SharePref.setVoiceNotification(app, 1);
        SharePref.setLanguage(app, "en_US");
        SharePref.setVoiceRepeat(app, 2);
        final List<ShadowMediaPlayer> played = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded, one per playback.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> played.add(shadow));
        DataSource on = clip(R.raw.on_eng);
        PumpDetailActivity pd = Robolectric.buildActivity(PumpDetailActivity.class).setup().get();
        assertEquals("OFF", pd.txt_status.getText().toString());

        // One SMS from the pump's number stores the message, posts one system notification and
        // updates the open detail screen's status.
        Sms.deliver(M, "Pump ON");
        assertEquals("Pump ON", db.getNotificationList(M).get(0).Message);
        NotificationManager nm = (NotificationManager) app.getSystemService("notification");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("ON", pd.txt_status.getText().toString());
        // Three 200 ms steps give both 100 ms playbacks time to finish.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, played.size());
        for (ShadowMediaPlayer p : played) assertEquals(on, p.getDataSource());

        // An empty message is passed to setVoice and voice is turned off, so the next SMS adds no
        // player and the status stays ON.
        Voice_play.setVoice(app, "", M);
        SharePref.setVoiceNotification(app, 0);
        Sms.deliver(M, "Electricity Available");
        assertEquals(2, played.size());
        assertEquals("ON", pd.txt_status.getText().toString());
        // The OFF message still updates the status with voice off.
        Sms.deliver(M, "Pump OFF");
        assertEquals("OFF", pd.txt_status.getText().toString());

        // A second message while a clip plays: the first clip ends alone, the second is repeated.
        SharePref.setVoiceNotification(app, 1);
        played.clear();
        // Registered before setVoice runs, so the second clip can be played.
        DataSource off = clip(R.raw.off_eng);
        Voice_play.setVoice(app, "Pump ON", M);
        Voice_play.setVoice(app, "Pump OFF now", M);
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<DataSource> heard = new ArrayList<>();
        for (ShadowMediaPlayer p : played) heard.add(p.getDataSource());
        assertEquals(Arrays.asList(on, off, off), heard);
        // Every recorded player has reached END after playing.
        for (ShadowMediaPlayer p : played) assertEquals(ShadowMediaPlayer.State.END, p.getState());

        // Removes the listener so later tests don't add to this list.
        ShadowMediaPlayer.setCreateListener(null);
    }
}
