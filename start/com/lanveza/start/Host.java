package com.lanveza.start;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import org.doubango.ngn.sip.SipWire;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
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
    /**
     * One controller per service class name, kept across starts, so a second start of a service
     * reaches the running instance's onStartCommand without a new onCreate, as on a phone.
     */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    /**
     * Compared by identity: a notification posted again as a new object is reported again, even
     * with the same text.
     */
    private static final Set<Notification> SHOWN = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Starts the terminal stand-in, and gives this run's application a stopped engine, as a new process has (the
     * engine and SipManager singletons outlive a test's application in one JVM).
     */
    public static void startTerminal() throws java.io.IOException {
        TerminalHttp.start();
        TerminalSip.install();
        // The phone's media player plays any sound the app names (a ringtone preview); Robolectric's knows none by itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Controllers of an earlier run hold that run's services; clearing makes the first start
        // in this run create them anew.
        SERVICES.clear();
        // Stopped before SipManager gets the new application, so this run starts from a stopped
        // engine although the singleton outlived the earlier application.
        Engine.getInstance().stop();
        SipManager.setContext(RuntimeEnvironment.getApplication());
        // Set up only when no provider answers the authority yet, so one that already answers,
        // with its rows, is kept.
        if (ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI) == null) { // the phone's contacts
            Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        }
    }

    /** Lets the main looper and the app's background threads run for about ms milliseconds, starting its services. */
    public static void run(long ms) throws InterruptedException {
        // Each round sleeps 25 ms of real time for the background threads and moves the looper 100
        // ms. run(1000) makes ten rounds, and a value that is not a multiple of 100 rounds up:
        // run(150) moves the looper 200 ms.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Services started by this round's messages run before the next round.
            startServices();
        }
    }

    public static void startServices() {
        Intent next;
        // Drains the queue, including starts made by the services run here.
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
            // Every start reaches onStartCommand with flags 0 and start id 1.
            SERVICES.get(name).withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            // A component naming a class not on the classpath fails the step.
            throw new IllegalStateException(e);
        }
    }

    /** A steps-file line beyond tap, type, back, wait, menu and swipe: the terminal's side (ring NUMBER, missed NUMBER, message NUMBER TEXT, sos on|off, satellite on|off, internet on|off, user NAME [NUMBER]: another phone logs in as NAME, in a call to NUMBER, priority NAME N: the user's call priority, terminal off|on: the terminal stops and starts answering), and the system's permission dialog (grant), notification shade (notification TEXT), contact picker (pick NAME), editor (the phone's contact editor's answer), wifi off|on (the phone's Wi-Fi). */
    public static void terminalStep(String verb, String arg) {
        // At most two parts: "message 555 see you" gives "555" and "see you", and an empty arg
        // gives one empty part. Steps that read a[1] without a check need the second part.
        String[] a = arg.split(" ", 2);
        switch (verb) {
            case "ring": TerminalSip.get().ringApp(a[0]); break;
            case "missed": TerminalSip.get().reportMissedCall(a[0]); break;
            case "message": TerminalSip.get().deliverMessage(a[0], a.length > 1 ? a[1] : ""); break;
            case "sos": TerminalSip.get().setSos("on".equals(a[0])); break;
            // pick, editor and notification take the whole argument, since names and texts hold
            // spaces.
            case "pick": pick(resumed(), arg); break;
            case "user": TerminalSip.get().connectOther(a[0], a.length > 1 ? a[1] : null); break;
            // Each change to the terminal's state is followed by update so its SIP side reports
            // it; an unknown NAME fails here.
            case "priority": Terminal.get().users.get(a[0]).priority = Integer.parseInt(a[1]); TerminalSip.get().update(); break;
            case "internet": Terminal.get().status.put("Internet connection", "on".equals(a[0]) ? "1" : "0"); TerminalSip.get().update(); break;
            case "satellite": Terminal.get().status.put("Network registration", "on".equals(a[0]) ? "1" : "0"); TerminalSip.get().update(); break;
            case "terminal": terminal("on".equals(a[0])); break;
            case "wifi": wifi("on".equals(a[0])); break;
            case "grant": grant(resumed()); break;
            case "editor": contactEditor(resumed(), arg); break;
            case "notification": notification(arg); break;
            default: throw new IllegalArgumentException("unknown step: " + verb + " " + arg);
        }
    }

    private static Activity resumed() {
        // The first resumed activity; with none resumed, next() throws NoSuchElementException.
        return ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
    }

    /** The user drags a finger across the view with that id, to the left or to the right ("swipe ID left|right"). */
    public static void swipe(Activity activity, String id, boolean toRight) {
        swipe(activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())), toRight);
    }

    public static void swipe(View view, boolean toRight) {
        // A width of 200 gives 10 to 199 to the right and 190 to 10 to the left, along the middle
        // row.
        float from = view.getWidth() * (toRight ? 0.05f : 0.95f);
        float to = toRight ? view.getWidth() - 1 : view.getWidth() * 0.05f;
        long t = SystemClock.uptimeMillis();
        // Twelve events 10 ms apart: DOWN at the start, ten MOVEs reaching the end point, then UP
        // there, since Math.min holds step 11 at 10.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, from + (to - from) * Math.min(i, 10) / 10, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(e);
            // The event goes back to the pool once dispatched, so it must not be kept.
            e.recycle();
        }
    }

    /**
     * The terminal is switched off: its web service and its SIP side stop answering, and it forgets the phones and
     * calls; or on again ("terminal off|on").
     */
    public static void terminal(boolean on) {
        try {
            if (on) {
                TerminalHttp.start();
            } else {
                TerminalHttp.stop();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the web service started or stopped without an IOException.
        TerminalSip.get().power(on);
    }

    /**
     * The phone's Wi-Fi, its only network (the terminal's), goes off or on ("wifi off|on"): the system's Wi-Fi and
     * connectivity state and broadcasts, and the SIP engine's network.
     */
    public static void wifi(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Mobile is always disconnected, so Wi-Fi is the only network the app sees.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // No active network while off, as the system reports with no connection.
        shadowOf(connectivity).setActiveNetworkInfo(on ? wifi : null);
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(on ? Terminal.get().settings.get("WB") : WifiManager.UNKNOWN_SSID);
        shadowOf(wifiManager).setConnectionInfo(info);
        shadowOf(wifiManager).setWifiState(on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        // Set before the broadcasts, so code reacting to them finds the SIP engine's network
        // already changed.
        SipWire.current = on ? TerminalSip.get() : null;
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        // The broadcast carries the same NetworkInfo the connectivity manager now returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    }

    /** The notifications posted since the last call, one "  notification: TITLE: TEXT [BUTTONS]" line each. */
    public static String newNotifications() {
        StringBuilder out = new StringBuilder();
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            // add is false for a notification already reported, so each one shows only once.
            if (SHOWN.add(n)) {
                out.append("  notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                        .append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
                for (Notification.Action a : n.actions == null ? new Notification.Action[0] : n.actions) {
                    out.append(" [").append(a.title).append(']');
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    /**
     * The user taps, in the notification shade, the newest notification's button named TEXT, or else the newest
     * notification whose title or text holds TEXT ("notification TEXT").
     */
    public static void notification(String text) {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        try {
            // Walks from the end of the list, so a later notification matching by title or text
            // wins over a button of an earlier one.
            for (int i = all.size() - 1; i >= 0; i--) {
                Notification n = all.get(i);
                for (Notification.Action a : n.actions == null ? new Notification.Action[0] : n.actions) {
                    // Buttons match the whole title, ignoring case; titles and texts match a part,
                    // with case.
                    if (text.equalsIgnoreCase(String.valueOf(a.title))) {
                        a.actionIntent.send();
                        return;
                    }
                }
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(text)
                        || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                    n.contentIntent.send();
                    return;
                }
            }
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        // Also reached when there are no notifications at all.
        throw new IllegalArgumentException("no notification '" + text + "'");
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The phone's contact editor, opened by the activity's latest request to an outside app (ACTION_INSERT or
     * ACTION_EDIT), answers it: "editor cancel", or "editor NUMBER-OR-EMAIL NAME" saved (with no argument, the values
     * the app filled in).
     */
    public static void contactEditor(Activity activity, String arg) {
        Intent request = null;
        // Requests passed over are taken off the queue for good.
        while (request == null) { // newest first
            Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Only a request without a component, one sent to an outside app, is the editor's.
            request = next.getComponent() == null ? next : null;
        }
        if ("cancel".equals(arg)) {
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
            return;
        }
        // a[0] is the number or e-mail and a[1] the name: "editor 555 Ann Lee" gives "555" and
        // "Ann Lee". Without the PHONE extra, the EMAIL extra is read.
        String[] a = arg.isEmpty() ? new String[]{request.getStringExtra(request.hasExtra(Insert.PHONE) ? Insert.PHONE : Insert.EMAIL),
                request.getStringExtra(Insert.NAME)} : arg.split(" ", 2);
        // Only an edit request passes its contact, so save changes that contact; an insert request
        // makes a new one.
        Uri contact = ContactsProviderStandIn.save(activity, Intent.ACTION_EDIT.equals(request.getAction()) ? request.getData() : null, a[1], a[0]);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(contact));
    }

    /** The phone's contact picker, opened by the activity's latest ACTION_PICK, answers it with the contact of that name ("pick NAME"). */
    public static void pick(Activity activity, String name) {
        Intent request = null;
        while (request == null) { // newest first
            Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Requests before it that are not ACTION_PICK are taken off the queue.
            request = Intent.ACTION_PICK.equals(next.getAction()) ? next : null;
        }
        try (android.database.Cursor c = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            // NAME must equal a display name exactly; with no match the cursor is empty and
            // reading it throws.
            c.moveToFirst();
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                    new Intent().setData(android.content.ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0))));
        }
    }

    /** The system's permission dialog answers the activity's last request with Allow ("grant"). */
    public static void grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granted in the application as well, so later permission checks pass.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission is
        // granted.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
