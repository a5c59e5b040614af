package com.melsatra.smartkheti.starter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import farmerserver.FarmerServer;
import com.melsatra.smartkheti.starter.datahelper.SQLitHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the farmer server stand-in (stubs/) on 127.0.0.1, points the app at it, launches the
 * manifest's MAIN/LAUNCHER activity under Robolectric (the app's host here) and prints what the screen holds.
 * The phone holds one sample pump.
 * Then it reads lines from standard input: "click X" clicks the view with id name X, or else one whose text holds X;
 * "type ID TEXT" types into the field with that id name; "pick ID N" picks item N of that spinner; "back" presses
 * back; "quit" ends. Each screen that is started is launched and printed.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        FarmerServer.start(port);
        System.setProperty("farmer.server", "http://127.0.0.1:" + port + "/appadapter.asmx/");
        System.exit(JUnitCore.runClasses(Screen.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

        @Test
        public void run() throws Exception {
            // No screen of the app adds a pump to the phone: one sample pump lets the pump screens be followed.
            ContentValues pump = new ContentValues();
            pump.put("QrCode", "QR0001");
            pump.put("Mobile", "9000000001");
            pump.put("FarmName", "Sample farm");
            pump.put("Lps", "20");
            pump.put("Phase", "single");
            pump.put("RegType", "A");
            pump.put("PumpStatus", "Pump OFF");
            new SQLitHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(SQLitHelper.TblPump, null, pump);
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            open(launcher);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; !screens.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                Activity current = screens.peek().get();
                String[] w = line.trim().split(" ", 3);
                if (w[0].equals("click") && w.length > 1) {
                    String text = line.trim().substring(6);
                    View v = current.findViewById(id(current, text));
                    if (v == null) v = find(current.getWindow().getDecorView(), text, true);
                    if (v == null) v = find(current.getWindow().getDecorView(), text, false);
                    if (v == null) System.out.println("no view shows that text");
                    else click(v);
                } else if (w[0].equals("type") && w.length > 2) {
                    ((EditText) current.findViewById(id(current, w[1]))).setText(w[2]);
                } else if (w[0].equals("pick") && w.length > 2) {
                    ((AdapterView<?>) current.findViewById(id(current, w[1]))).setSelection(Integer.parseInt(w[2]));
                } else if (w[0].equals("back")) {
                    current.onBackPressed();
                }
                follow();
            }
        }

        static int id(Activity activity, String name) {
            return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        }

        /** Clicks the view, or the nearest one above it that listens, or the list row that holds it. */
        static void click(View v) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
                v = (View) v.getParent();
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
        }

        void open(Intent intent) throws Exception {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(Robolectric.buildActivity(cls, intent).setup());
            follow();
        }

        /** Opens the screen the current one started, or goes back to the one below when it finished. */
        void follow() throws Exception {
            settle();
            Activity current = screens.peek().get();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (current.isFinishing()) {
                screens.pop();
                if (next == null && !screens.isEmpty()) screens.peek().pause().resume();
            }
            if (next != null) open(next);
            else if (screens.isEmpty()) System.out.println("== the app has closed");
            else print(screens.peek().get());
        }

        /** Lets the main looper and the server's answers run for a moment. */
        void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }

        void print(Activity current) {
            System.out.println("== " + current.getClass().getName());
            View root = current.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            texts(root, "  ");
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                texts(dialog.getWindow().getDecorView(), "  ");
            }
        }

        static void texts(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
                if (text.length() > 0) System.out.println(indent + text);
            } else if (v.isClickable() && v.getContentDescription() != null) {
                System.out.println(indent + "(" + v.getContentDescription() + ")");
            }
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
        }

        /** The first view whose text or description holds TEXT (with listening, the first one that listens to clicks). */
        static View find(View v, String text, boolean listening) {
            if (v.getVisibility() != View.VISIBLE) return null;
            String shown = (v instanceof TextView ? ((TextView) v).getText() : "") + " " + v.getContentDescription();
            if (shown.toLowerCase().contains(text.toLowerCase()) && (!listening || v.hasOnClickListeners())) return v;
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View f = find(((ViewGroup) v).getChildAt(i), text, listening);
                    if (f != null) return f;
                }
            return null;
        }
    }
}
