package com.lanveza.start;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.lanveza.sips.Engine;
import com.lanveza.sips.SipManager;

import contacts.ContactsProviderStandIn;
import terminal.Terminal;
import terminal.TerminalHttp;
import terminal.TerminalSip;

import static org.robolectric.Shadows.shadowOf;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host gives the app here: the terminal stand-in (its web service and its SIP side), started beside the
 * app by the start command and the tests, and the steps that play the terminal's other party.
 */
public class Host {
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    /**
     * Starts the terminal stand-in, and gives this run's application a stopped engine, as a new process has (the
     * engine and SipManager singletons outlive a test's application in one JVM).
     */
    public static void startTerminal() throws java.io.IOException {
        TerminalHttp.start();
        TerminalSip.install();
        SERVICES.clear();
        Engine.getInstance().stop();
        SipManager.setContext(RuntimeEnvironment.getApplication());
        if (ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI) == null) { // the phone's contacts
            Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        }
    }

    /** Lets the main looper and the app's background threads run for about ms milliseconds, starting its services. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startServices();
        }
    }

    public static void startServices() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(next);
        }
    }

    /** Runs a service that the app started, as the system would (Robolectric only records the start). */
    @SuppressWarnings("unchecked")
    public static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            if (!SERVICES.containsKey(name)) {
                SERVICES.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            }
            SERVICES.get(name).withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A steps-file line beyond tap, type, back and wait: the terminal's side (ring NUMBER, missed NUMBER, message NUMBER TEXT, sos on|off, satellite on|off), and the user's gestures that a tap cannot play (slide ID) and the system's permission dialog (grant), scroll (the screen's list to its end), editor (the phone's contact editor's answer). */
    public static void terminalStep(String verb, String arg) {
        String[] a = arg.split(" ", 2);
        switch (verb) {
            case "ring": TerminalSip.get().ringApp(a[0]); break;
            case "missed": TerminalSip.get().reportMissedCall(a[0]); break;
            case "message": TerminalSip.get().deliverMessage(a[0], a.length > 1 ? a[1] : ""); break;
            case "sos": TerminalSip.get().setSos("on".equals(a[0])); break;
            case "satellite": Terminal.get().status.put("Network registration", "on".equals(a[0]) ? "1" : "0"); TerminalSip.get().update(); break;
            case "slide": slide(resumed(), a[0]); break;
            case "grant": grant(resumed()); break;
            case "scroll": scroll(resumed()); break;
            case "editor": contactEditor(resumed(), arg); break;
            default: throw new IllegalArgumentException("unknown step: " + verb + " " + arg);
        }
    }

    private static Activity resumed() {
        return ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
    }

    /** The user drags the seek bar with that id from its start to its end ("slide ID"). */
    public static void slide(Activity activity, String id) {
        View bar = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {1, bar.getWidth(), bar.getWidth()};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 100, actions[i], xs[i], y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The user scrolls the screen's list (android.R.id.list) to its last row ("scroll"). */
    public static void scroll(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        list.setSelection(list.getCount() - 1);
    }

    /**
     * The phone's contact editor, opened by the activity's latest request to an outside app (ACTION_INSERT or
     * ACTION_EDIT), answers it: "editor cancel", or "editor NUMBER-OR-EMAIL NAME" saved (with no argument, the values
     * the app filled in).
     */
    public static void contactEditor(Activity activity, String arg) {
        Intent request = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            request = next.intent.getComponent() == null ? next.intent : request;
        }
        if ("cancel".equals(arg)) {
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
            return;
        }
        String[] a = arg.isEmpty() ? new String[]{request.getStringExtra(request.hasExtra(Insert.PHONE) ? Insert.PHONE : Insert.EMAIL),
                request.getStringExtra(Insert.NAME)} : arg.split(" ", 2);
        Uri contact = ContactsProviderStandIn.save(activity, Intent.ACTION_EDIT.equals(request.getAction()) ? request.getData() : null, a[1], a[0]);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(contact));
    }

    /** The system's permission dialog answers the activity's last request with Allow ("grant"). */
    public static void grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
