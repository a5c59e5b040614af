/*
 * Drives the login and registration screens under Robolectric against an HTTP FarmerServer that is
 * started fresh for each test. Setup points the app's static Const URLs at that server. It also
 * captures System.out, where the OTP lines appear, so lastOtp can read the code the farmer would
 * receive. Teardown stops the server, restores the output and unbinds the SMS listener. Replies
 * arrive some time after a click, so tests type and click, then poll the main looper with waitFor
 * and idle instead of asserting straight away.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.Demo.FirstScreen;
import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.Sms;
import com.melsatra.smartkheti.starter.receiver.SmsBroadcastReceiver;
import com.melsatra.smartkheti.starter.util.Const;
import com.melsatra.smartkheti.starter.util.SharePref;
import com.sun.net.httpserver.HttpServer;

import farmerserver.FarmerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in and registration against the farmer server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    /**
     * The one mobile number used throughout; lastOtp also builds its pattern from it.
     */
    static final String MOBILE = "9876543210";
    HttpServer server;
    String base;
    /**
     * Kept so stopServer can put the real standard output back after each test.
     */
    PrintStream stdout = System.out;
    /**
     * Collects everything printed during a test; lastOtp scans it for the most recent OTP line.
     */
    ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        System.setOut(new PrintStream(printed, true));
        // The port is read back from the running server rather than fixed, so base always matches
        // where the server listens.
        server = FarmerServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/appadapter.asmx/";
        // These Const fields are static and assigned here, so every request the activities make in
        // this test goes to this server.
        Const.LOGIN = base + "FarmerLogin";
        Const.GETREGISTERDATA = base + "getAllMastersForFarmer";
        Const.REGISTRATION = base + "FarmerRegister";
        Const.UpdateFarmerContactForImei = base + "UpdateFarmerContactForImei";
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.setOut(stdout);
        // bindListener is static; clearing it stops a screen from this test receiving SMS
        // delivered in the next one.
        SmsBroadcastReceiver.bindListener(null);
    }

    // ---- register ----

    @Test
    public void registerShowsOtpCardChecksOtpAndOpensPumpList() {
        RegisterActivity a = fillRegisterForm("Ram");
        click(a, R.id.bttn_ragister);
        // The OTP card appears only after the server answers, hence the poll instead of a single
        // idle.
        waitFor(() -> a.findViewById(R.id.otp_dialog).getVisibility() == View.VISIBLE);
        assertEquals("OTP sent on " + MOBILE, text(a, R.id.txt_head));

        // The test relies on 0000 not being the issued code; lastOtp supplies the matching one
        // below.
        type(a, R.id.et_otp, "0000");
        click(a, R.id.btn_otp_next);
        assertEquals(a.getString(R.string.enter_valid_otp), error(a, R.id.input_layout_otp));
        // A wrong code must leave the user on the OTP card with no screen started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        type(a, R.id.et_otp, lastOtp());
        click(a, R.id.btn_otp_next);
        assertEquals(PumpList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // On a fresh server the first registered farmer's login id is stored as 1.
        assertEquals("1", SharePref.getLoginId(a));
    }

    @Test
    public void registerRefusesEmptyFirstNameAndKnownMobile() throws Exception {
        // With an empty first name and an address picked further down the masters, the name check
        // must fail before any dialog or request.
        RegisterActivity a = fillRegisterForm("");
        // India's third state comes after another country's state in the masters.
        pick(a, R.id.spin_state, "Gujarat");
        pick(a, R.id.spin_district, "Surat");
        pick(a, R.id.spin_taluka, "Bardoli");
        // Comparing the latest dialog before and after the click proves that no progress dialog
        // opened for the refused form.
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, R.id.bttn_ragister);
        idle(10);
        assertEquals(a.getString(R.string.enter_fname), error(a, R.id.input_layout_fname));
        assertSame(before, ShadowDialog.getLatestDialog());

        // Registers the number directly over HTTP, so the form's second submit meets a number that
        // is already registered.
        post("FarmerRegister", "MobileNumber=" + MOBILE + "&FirstName=Ram");
        type(a, R.id.et_fname, "Ram");
        click(a, R.id.bttn_ragister);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Mobile number " + MOBILE + " is already registered", ShadowToast.getTextOfLatestToast());
        // The refusal comes only as a toast; the OTP card stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.otp_dialog).getVisibility());
    }

    // ---- log in ----

    @Test
    public void loginWithTypedOtpOpensFirstScreenAndIsRemembered() throws Exception {
        post("FarmerRegister", "MobileNumber=" + MOBILE + "&FirstName=Ram");
        // A phone that may read its state but has no device id (a tablet).
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The number was registered just above, so the server answers and the OTP card opens.
        LoginActivity a = sendMobile(MOBILE);
        assertEquals("OTP sent on " + MOBILE, text(a, R.id.txt_head));

        type(a, R.id.et_otp, lastOtp());
        click(a, R.id.btn_otp_next);
        assertEquals(FirstScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Yes", SharePref.getIsLogin(a));

        // A fresh LoginActivity finds the saved login and forwards to FirstScreen, finishing
        // itself, without any input.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(FirstScreen.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginOtpBySmsIsFilledInAndAccepted() throws Exception {
        post("FarmerRegister", "MobileNumber=" + MOBILE + "&FirstName=Ram");
        LoginActivity a = sendMobile(MOBILE);
        // The code is read before the SMS, so the delivered body carries exactly what the server
        // issued.
        String otp = lastOtp();

        // The sender is not the farmer's number, yet the code is still picked out of the body and
        // typed into the OTP field.
        Sms.deliver("+919812345678", "Your OTP is " + otp);
        assertEquals(otp, text(a, R.id.et_otp));
        // No click follows: the screen submits the filled code itself within 1.5 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FirstScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("Yes", SharePref.getIsLogin(a));
    }

    @Test
    public void loginRefusesShortAndUnregisteredMobile() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        // Nine digits fail the local length check, so no dialog opens.
        type(a, R.id.et_mobile, "987654321");
        click(a, R.id.bttn_next);
        assertEquals(a.getString(R.string.enter_valid_mobile), error(a, R.id.input_layout_mobile));
        assertSame(before, ShadowDialog.getLatestDialog());

        // This number was never registered, so the server refuses it.
        type(a, R.id.et_mobile, "9123456789");
        click(a, R.id.bttn_next);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.otp_dialog).getVisibility());
        Intent next = shadowOf(a).getNextStartedActivity();
        // After the refusal the screen hands the typed number to RegisterActivity in the mobile
        // extra.
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9123456789", next.getStringExtra("mobile"));
    }

    @Test
    public void skipOpensPumpList() {
        // Skip works without a login and closes the login screen.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.txt_skip);
        assertEquals(PumpList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // ---- helpers ----

    RegisterActivity fillRegisterForm(String firstName) {
        // Opens registration with the mobile extra that LoginActivity passes. It waits until the
        // state spinner holds more than one entry, then fills every field and picks state,
        // district and taluka in that order, since pick waits for each list to be filled after the
        // previous choice.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("mobile", MOBILE);
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
        Spinner state = a.findViewById(R.id.spin_state);
        waitFor(() -> state.getAdapter() != null && state.getAdapter().getCount() > 1);
        type(a, R.id.et_fname, firstName);
        type(a, R.id.et_lname, "Patil");
        type(a, R.id.et_password, "secret1");
        pick(a, R.id.spin_state, "Maharashtra");
        pick(a, R.id.spin_district, "Pune");
        pick(a, R.id.spin_taluka, "Haveli");
        return a;
    }

    /**
     * Callers must register the number first; for an unknown number the card never appears and
     * waitFor fails.
     */
    LoginActivity sendMobile(String mobile) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_mobile, mobile);
        click(a, R.id.bttn_next);
        waitFor(() -> a.findViewById(R.id.otp_dialog).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Selects by label, not position, because the order comes from the server's masters. If
     * several items match, the last wins; if none match, the selection stays and the final
     * assertion fails. The three idles let selection callbacks run before the next spinner is
     * used.
     */
    void pick(Activity a, int id, String name) {
        Spinner s = a.findViewById(id);
        waitFor(() -> s.getAdapter() != null);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (name.equals(s.getAdapter().getItem(i))) s.setSelection(i);
        }
        idle(3);
        assertEquals(name, s.getSelectedItem());
    }

    /**
     * Keeps the last four-digit code printed for MOBILE, so a resent code replaces an earlier one;
     * fails if none was printed.
     */
    String lastOtp() {
        Matcher m = Pattern.compile("OTP for " + MOBILE + ": (\\d{4})").matcher(printed.toString());
        String otp = null;
        while (m.find()) otp = m.group(1);
        assertNotNull(otp);
        return otp;
    }

    /**
     * Sends the form as UTF-8 to the server directly, bypassing the app, and requires HTTP 200
     * before disconnecting.
     */
    void post(String call, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /**
     * Polls at most 250 times, each pass sleeping 20 ms, so about 5 s, then checks once more so a
     * timeout ends in an assertion failure.
     */
    static void waitFor(BooleanSupplier ok) {
        for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) idle(1);
        assertTrue(ok.getAsBoolean());
    }

    /**
     * Each pass runs queued main-looper work, then sleeps so replies that arrive later can post
     * their results before the next pass.
     */
    static void idle(int times) {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs whatever the click handler posted to the main looper before the test reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        // Returns null when no error is shown, so tests can compare the error text directly or
        // check that it is absent.
        return e == null ? null : e.toString();
    }
}
