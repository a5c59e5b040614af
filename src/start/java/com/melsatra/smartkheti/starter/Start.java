package com.melsatra.smartkheti.starter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import farmerserver.FarmerServer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the farmer server stand-in (stubs/) on 127.0.0.1, points the app at it, launches the
 * manifest's MAIN/LAUNCHER activity under Robolectric (the app's host here) and prints what the screen holds.
 * Then it reads lines from standard input: "click TEXT" clicks the view showing TEXT, "type ID TEXT" types into
 * the field with that id name, "back" presses back, "quit" ends; each started screen is launched and printed.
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
        Activity current;

        @Test
        public void run() throws Exception {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            open(launcher);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] w = line.trim().split(" ", 3);
                if (w[0].equals("click") && w.length > 1) {
                    View v = find(current.getWindow().getDecorView(), line.trim().substring(6));
                    if (v == null) System.out.println("no view shows that text");
                    else v.performClick();
                } else if (w[0].equals("type") && w.length > 2) {
                    int id = current.getResources().getIdentifier(w[1], "id", current.getPackageName());
                    ((EditText) current.findViewById(id)).setText(w[2]);
                } else if (w[0].equals("back")) {
                    current.onBackPressed();
                }
                settle();
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null) open(next);
                else print();
            }
        }

        void open(Intent intent) throws Exception {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && current.isFinishing()) open(next);
            else print();
        }

        /** Lets the main looper and the server's answers run for a moment. */
        void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }

        void print() {
            System.out.println("== " + current.getClass().getName() + (current.isFinishing() ? " (finished)" : ""));
            texts(current.getWindow().getDecorView(), "  ");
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

        static View find(View v, String text) {
            if (v.getVisibility() != View.VISIBLE) return null;
            if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
            if (text.equalsIgnoreCase(String.valueOf(v.getContentDescription()))) return v;
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View f = find(((ViewGroup) v).getChildAt(i), text);
                    if (f != null) return f;
                }
            return null;
        }
    }
}
