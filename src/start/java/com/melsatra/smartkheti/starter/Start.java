/*
 * Drives the app by hand from a console. main starts the server on the chosen port, sets the
 * farmer.server system property to its URL and runs the Screen test through JUnitCore, turning its
 * result into the exit code. Screen.run keeps a stack of activity controllers whose top is the
 * current screen, reads one command per line, acts on that screen or on the dialog over it, and
 * calls follow after every command. follow first settles the app, running its clock, its started
 * services and the server's replies, then pushes a newly started screen, pops a finished one, or
 * prints the current one.
 */
package com.melsatra.smartkheti.starter;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import farmerserver.FarmerServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the farmer server stand-in (stubs/) on 127.0.0.1, points the app at it, launches the
 * manifest's MAIN/LAUNCHER activity under Robolectric (the app's host here) and prints what the screen holds.
 * The phone holds one sample pump.
 * Then it reads lines from standard input: "click X" clicks the view with id name X, or else one whose text holds X,
 * in the dialog showing over the screen first; "type ID TEXT" types into the field with that id name; "pick ID N"
 * picks item N of that spinner; "back" presses back; "sms FROM TEXT" delivers an incoming SMS; "wait N" lets N
 * seconds of the app's time pass; "quit" ends. Each screen that is started is launched and printed. As the phone
 * would, the services the app starts are run; each SMS sent and each notification posted is printed.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        // The first argument, when given, is the port; otherwise 8099 is used.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        FarmerServer.start(port);
        // Set before the tests run, so it is already present when the app starts inside the
        // Robolectric test.
        System.setProperty("farmer.server", "http://127.0.0.1:" + port + "/appadapter.asmx/");
        // Exit status 0 when the run test passed, 1 when it failed or threw.
        System.exit(JUnitCore.runClasses(Screen.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        /**
         * The top of the stack is the screen commands act on; open pushes and follow pops when
         * that screen finishes.
         */
        final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        /**
         * Compared by identity, so each notification object is printed once across all settle
         * calls even though the manager keeps returning every posted notification.
         */
        final Set<Notification> printed = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());

        @Test
        public void run() throws Exception {
            // No screen of the app adds a pump to the phone: one sample pump lets the pump screens be followed.
            Pumps.insert("QR0001", "9000000001", "Sample farm", "20", "single", "A", "OFF");
            // The launcher intent carries the explicit component that open needs to find the
            // activity class.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            open(launcher);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Stops when no screen is left, standard input ends or a line reads quit; nothing more
            // is read once the app has closed.
            for (String line; !screens.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                Activity current = screens.peek().get();
                // A limit of 3 keeps spaces in the last word: "sms 9000000001 Pump ON" gives w[2]
                // = "Pump ON", and "type remark two words" types "two words".
                String[] w = line.trim().split(" ", 3);
                if (w[0].equals("click") && w.length > 1) {
                    // substring(6) drops "click " and keeps the rest whole, spaces included, for
                    // the search.
                    String text = line.trim().substring(6);
                    // The dialog is searched first, since it covers the screen, and the screen
                    // only when the dialog has no match.
                    Dialog dialog = dialog(current);
                    View v = dialog == null ? null : lookup(dialog.getWindow().getDecorView(), text);
                    if (v == null) v = lookup(current.getWindow().getDecorView(), text);
                    if (v == null) System.out.println("no view shows that text");
                    else click(v);
                } else if (w[0].equals("type") && w.length > 2) {
                    ((EditText) current.findViewById(id(current, w[1]))).setText(w[2]);
                } else if (w[0].equals("pick") && w.length > 2) {
                    ((AdapterView<?>) current.findViewById(id(current, w[1]))).setSelection(Integer.parseInt(w[2]));
                } else if (w[0].equals("back")) {
                    // The press goes to the current screen; whether that finishes it is picked up
                    // by follow.
                    current.onBackPressed();
                } else if (w[0].equals("sms") && w.length > 2) {
                    Sms.deliver(w[1], w[2]);
                } else if (w[0].equals("wait") && w.length > 1) {
                    // Advances the app's clock one second at a time without real sleeping; follow
                    // then settles for two more seconds.
                    for (int i = 0; i < Integer.parseInt(w[1]); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
                // Runs after every line, even an unknown command, so each line ends with the
                // current screen printed or a new one opened.
                follow();
            }
        }

        /**
         * Resolves an id name from the app's resources; getIdentifier gives 0 when no such id
         * exists.
         */
        static int id(Context context, String name) {
            return context.getResources().getIdentifier(name, "id", context.getPackageName());
        }

        /** The view with id name TEXT under ROOT, or else the first that shows TEXT and listens, or else shows it. */
        static View lookup(View root, String text) {
            // For "save", a listening button whose text holds "Save" wins over a plain label
            // showing the same word, because the listening search runs first.
            View v = root.findViewById(id(root.getContext(), text));
            if (v == null) v = find(root, text, true);
            return v != null ? v : find(root, text, false);
        }

        /** The newest dialog showing over this screen. */
        static Dialog dialog(Activity screen) {
            // Shown dialogs are listed oldest first, so walking backwards finds the newest.
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                // A dialog's context is usually a wrapper around the activity, so wrappers are
                // unwrapped until an Activity or an unwrapped context is reached.
                Context c = shown.get(i).getContext();
                while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
                // The list may still hold dialogs already closed, hence the isShowing check.
                if (c == screen && shown.get(i).isShowing()) return shown.get(i);
            }
            return null;
        }

        /** Clicks the view, or the nearest one above it that listens, or the list row that holds it. */
        static void click(View v) {
            // Climbs parents until a view has a click listener, the root is reached, or the view
            // sits directly in an AdapterView; a text inside a list row climbs to the row, whose
            // parent is the list.
            while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
                v = (View) v.getParent();
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The row's position and id are read from the list, so the item listener receives
                // the values a real tap would give.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
        }

        void open(Intent intent) throws Exception {
            // Only explicit intents work here, since the class is taken from the intent's
            // component.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create and resume and makes the activity visible, as
            // a real launch would.
            screens.push(Robolectric.buildActivity(cls, intent).setup());
            follow();
        }

        /** Opens the screen the current one started, or goes back to the one below when it finished. */
        void follow() throws Exception {
            settle();
            Activity current = screens.peek().get();
            // getNextStartedActivity consumes the intent, so each started screen is opened once.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (current.isFinishing()) {
                screens.pop();
                // Returning to the screen below: pausing and resuming it runs its onResume as a
                // return would; skipped when the finishing screen also started a new one.
                if (next == null && !screens.isEmpty()) screens.peek().pause().resume();
            }
            // open calls follow again, so a chain of screens that start each other right away is
            // followed to its end.
            if (next != null) open(next);
            else if (screens.isEmpty()) System.out.println("== the app has closed");
            else print(screens.peek().get());
        }

        /**
         * Lets the app's clock, the main looper and the server's answers run for two seconds, runs the services the
         * app has started and prints the SMS they send and the notifications posted.
         */
        void settle() throws Exception {
            // 20 rounds of 100 ms, two seconds of app time in all.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // A real sleep, so the server and any background threads can answer while the main
                // looper waits.
                Thread.sleep(100);
                // Each started service is built, created and given one start command;
                // getNextStartedService consumes the intent, so each service runs once.
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                    Class<?> cls = Class.forName(started.getComponent().getClassName());
                    Robolectric.buildService(cls.asSubclass(Service.class), started).create().startCommand(0, 1);
                    // Cleared after each service so a message already printed is not printed again
                    // after the next one.
                    ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
                    if (sent != null) System.out.println("== sms to " + sent.getDestinationAddress() + ": " + sent.getText());
                    shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
                }
            }
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // EXTRA_TEXT is the notification's content text; one that has none prints as "null".
            for (Notification n : shadowOf(nm).getAllNotifications())
                if (printed.add(n)) System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        void print(Activity current) {
            System.out.println("== " + current.getClass().getName());
            View root = current.getWindow().getDecorView();
            // The window is measured and laid out at a fixed 1080 by 1920 pixels, so a layout pass
            // has run before its texts are read.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            texts(root, "  ");
            // Reset after printing, so the same toast is not printed again with the next screen.
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            Dialog dialog = dialog(current);
            if (dialog != null) {
                System.out.println("== dialog");
                texts(dialog.getWindow().getDecorView(), "  ");
            }
        }

        static void texts(View v, String indent) {
            // A hidden view hides its whole subtree, since its children are not visited.
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                // Shown text first, then the hint in brackets: an empty field with hint "Mobile"
                // prints "[Mobile]", and one with neither prints nothing.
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
            // Text and content description are joined, so a match on either counts, and the
            // comparison ignores case.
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
