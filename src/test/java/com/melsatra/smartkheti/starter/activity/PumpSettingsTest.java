/*
 * Tests the pump list, the settings screen that re-registers a pump by SMS, and the pump's reply.
 * Before each test two pumps are inserted with the first made current in SharePref. confirmUpdate
 * fills and confirms the settings form, runs the SMSSender service that the screen started, and
 * checks the text sent. The reply comes in through Sms.deliver, and its effects are read back from
 * DataHelper and SharePref. Teardown unbinds the SMS listener and passes null to Notification_pd
 * and Notification_pl.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.Pumps;
import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.Sms;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.module.PumpList_Items;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PumpSettingsTest {
    Application app = RuntimeEnvironment.getApplication();
    DataHelper db = new DataHelper(app);
    int id1, id2;

    @Before
    public void pumps() {
        // The second pump has a different mobile, farm, status and register type, so picking it
        // shows a visible change in every checked value.
        id1 = Pumps.insert("QR1", "9000000001", "North Farm", "20", "single", "A", "OFF");
        id2 = Pumps.insert("QR2", "9000000002", "South Farm", "15", "three", "B", "ON");
        // SettingActivity and the detail screen read the current pump from these preferences.
        SharePref.setPumpId(app, id1);
        SharePref.setPumpMobile(app, "9000000001", "single", "North Farm", "20");
        SharePref.setRegisterType(app, "A");
    }

    @After
    public void clear() {
        SmsBroadcastReceiver.bindListener(null);
        new Notification_Create().Notification_pd(null);
        new Notification_Create().Notification_pl(null);
    }

    @Test
    public void pumpListPicksPumpAndOpensItsScreen() {
        PumpList list = Robolectric.buildActivity(PumpList.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.list_pumps);
        assertEquals(2, lv.getAdapter().getCount());
        // Position 1 is the second pump; picking it makes that pump current in SharePref and
        // starts the detail screen.
        lv.performItemClick(null, 1, 1);
        assertEquals(id2, SharePref.getPumpId(app));
        assertEquals("9000000002", SharePref.getPumpMobile(app));
        assertEquals("B", SharePref.getRegisterType(app));
        Intent next = shadowOf(list).getNextStartedActivity();
        // The started intent is replayed into a real PumpDetailActivity to check that it shows the
        // newly picked pump.
        PumpDetailActivity pd = Robolectric.buildActivity(PumpDetailActivity.class, next).setup().get();
        assertEquals("South Farm", pd.txt_farmname.getText().toString());
        assertEquals("ON", pd.txt_status.getText().toString());
    }

    SettingActivity confirmUpdate(String farm) {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The form opens with the current pump's QR code as its serial.
        assertEquals("QR1", s.et_serial_number.getText().toString());
        s.et_pump_phonenumber.setText("9123456780");
        s.et_farmname.setText(farm);
        s.et_plotdischarge.setText("12");
        s.btn_update_register.performClick();
        // An empty farm name stops at a toast before any confirm dialog, so the caller checks the
        // toast itself.
        if (farm.isEmpty()) return s;
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The screen only starts SMSSender; Robolectric records started services without running
        // them, so the service is built and run here to send the text.
        Intent sms = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SMSSender.class, sms).create().startCommand(0, 1);
        ShadowSmsManager.TextSmsParams p = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9123456780", p.getDestinationAddress());
        // The whole text is checked; it carries the register type and the serial.
        assertEquals("A=QR1*0*1#", p.getText());
        return s;
    }

    @Test
    public void updateSendsRegistrationAndReplyUpdatesPump() {
        // Confirming an update clears that pump's schedules and notifications before any reply
        // arrives.
        db.insertSchedule(id1, "06:00", "07:00", "80", "1", "30");
        db.insertNotification("Pump ON", "t", "9000000001");
        SettingActivity s = confirmUpdate("New Farm");
        assertTrue(db.getScheduleList(id1).isEmpty());
        assertTrue(db.getNotificationList("9000000001").isEmpty());

        // The pump answers from its new number; the two values after it are stored as hwv and swv
        // in the drip preferences.
        Sms.deliver("9123456780", "A=9123456780|1.2|3.4");
        PumpList_Items pump = db.getPumpListWithId(id1).get(0);
        assertEquals("9123456780", pump.Mobile);
        assertEquals("New Farm", pump.FarmName);
        assertEquals("Yes", pump.IsVerified);
        assertEquals("9123456780", SharePref.getPumpMobile(app));
        // The discharge typed as 12 is saved both in the pump row and in SharePref.
        assertEquals("12 12", pump.Lps + " " + SharePref.getPlotDischarge(app));
        assertEquals("1.2", app.getSharedPreferences("drip", 0).getString("hwv", ""));
        assertEquals("3.4", app.getSharedPreferences("drip", 0).getString("swv", ""));
        // The success message is logged under the new mobile, not the old one.
        assertEquals(app.getString(R.string.pump_update_success), db.getNotificationList("9123456780").get(0).Message);
        assertFalse(shadowOf((android.app.NotificationManager) app.getSystemService("notification")).getAllNotifications().isEmpty());
        // The settings screen closes itself once the reply is applied.
        assertTrue(s.isFinishing());
    }

    @Test
    public void errorReplyAndEmptyFarmName() {
        confirmUpdate("");
        assertEquals(app.getString(R.string.enter_farm_name), ShadowToast.getTextOfLatestToast());
        // No service is started for an empty farm name, so nothing is sent.
        assertNull(shadowOf(app).getNextStartedService());

        confirmUpdate("New Farm");
        // An error reply opens an alert and leaves the stored mobile as it was.
        Sms.deliver("9123456780", "B=ERROR1");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.entered_barcode_wroong), ((TextView) alert.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals("9000000001", db.getPumpListWithId(id1).get(0).Mobile);
    }

    @Test
    public void dischargeCardAndScanEntry() {
        // Kept as a controller so the activity can be paused and resumed after the scan screen
        // finishes.
        org.robolectric.android.controller.ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity s = c.get();
        // No opens the second card, which works out the discharge from its four fields.
        s.btn_no.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, s.card2.getVisibility());
        // A lone dot is not a number: a toast is shown and the card stays open.
        s.et_pumphp.setText(".");
        s.et_depth.setText("100");
        s.et_diameter.setText("3");
        s.et_sourcedest.setText("50");
        s.btn_done.performClick();
        assertEquals(app.getString(R.string.enter_numbers_only), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, s.card2.getVisibility());
        s.et_pumphp.setText("5");
        s.btn_done.performClick();
        // With 5, 100, 3 and 50 the result is 4. It is written into the first card's discharge
        // field, and that card shows again.
        assertEquals("4", s.et_plotdischarge.getText().toString());
        assertEquals(View.VISIBLE, s.card1.getVisibility());
        assertEquals(View.GONE, s.card2.getVisibility());

        // Tapping the serial field opens EditScanActivity; its done button finishes it.
        s.et_scan_number.performClick();
        Intent scan = shadowOf(s).getNextStartedActivity();
        EditScanActivity e = Robolectric.buildActivity(EditScanActivity.class, scan).setup().get();
        e.et_scan_serial.setText("SN777");
        e.findViewById(R.id.btn_scan_done).performClick();
        assertTrue(e.isFinishing());
        // Pause and resume are enough for the settings screen to show the serial entered on the
        // scan screen.
        c.pause().resume();
        assertEquals("SN777", s.et_serial_number.getText().toString());
    }
}
