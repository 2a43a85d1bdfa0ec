/*
 * Drives the SOS and tracking screens against the in-process terminal: Terminal holds settings and
 * status, and TerminalSip handles registration, notifications and a log of what outside parties
 * received. setUp resets that terminal and the static Configuration, BannerValues and User state
 * the screens read, so each test starts as admin with SOS off and tracking allowed. The app works
 * on real threads, so most checks go through waitFor, which alternates real sleeps with advancing
 * the main looper. Tests that need an exact order instead capture AsyncTask work in a list and run
 * it by hand.
 */
package com.lanveza.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanveza.MainActivity;
import com.lanveza.R;
import com.lanveza.data.BannerValues;
import com.lanveza.data.AboutAndTrackDtata;
import com.lanveza.data.User;
import com.lanveza.sips.SipManager;
import com.lanveza.start.Host;
import com.lanveza.utils.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.tankery.permission.PermissionRequestActivity;
import terminal.Terminal;
import terminal.TerminalSip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SOS (slide, countdown, SOS screen, destination modes) and tracking, against the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
    /**
     * Its shadow records the activities started by every screen in a test, which next() drains.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startTerminal();
        // Only TerminalSip's log is cleared; its registered phones and calls are left as they are.
        Terminal.get().reset();
        TerminalSip.get().log.clear();
        // The credentials the screens present to the terminal; the guest tracking test overrides
        // them.
        Configuration.userName = "admin";
        Configuration.password = "admin123";
        Configuration.setIsMaxwellConnected(true);
        Configuration.isSOSSet = false;
        BannerValues.setSOSStatus(0);
        Configuration.isSimPin = "ready";
        User.setTracking(true);
    }

    /** Lets the main looper and the app's threads run until done (at most about 15 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 50 ms real sleep plus 100 ms of looper time, about 15 s of wall
        // time and 30 s of looper clock. The sleep lets background threads progress, and idleFor
        // runs delayed main-looper posts: TerminalSip's 2000 ms connect or relay delay needs 20
        // rounds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Rechecks after the loop, so a condition that never held fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // A dialog without the standard message view yields "", so comparisons fail instead of
        // throwing.
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Intents for other classes are taken off the queue and dropped while waiting, so a later
     * check cannot see them.
     */
    private Intent next(Class<?> cls) throws InterruptedException {
        // One-element array, because the lambda can only capture effectively final variables.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void slidingToTheEndStartsTheCountdownWhichDropsTheInternetCallUntilCancelled() throws Exception {
        Terminal.get().settings.put("LL1", "+881631234567");
        SetSOSActivity set = Robolectric.buildActivity(SetSOSActivity.class).setup().get();
        // Setting up the screen asks for a permission through PermissionRequestActivity with
        // request code 9731.
        ShadowActivity.IntentForResult ask = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(PermissionRequestActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(9731, ask.requestCode);
        // The SOS number arrives asynchronously, so the test waits for it before reading the LL1
        // setting's text.
        waitFor(() -> "112".equals(text(set, R.id.txtSOSCallNumber)));
        assertEquals("+881631234567", text(set, R.id.txtSOSLL1));
        assertEquals(View.VISIBLE, set.findViewById(R.id.llRecordAudioPermissionRequired).getVisibility());
        // Returning RESULT_OK for that request hides the record-audio warning.
        shadowOf(set).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, set.findViewById(R.id.llRecordAudioPermissionRequired).getVisibility());

        Host.swipe(set, "slider", true);
        // Sliding to the end only starts the countdown; Robolectric records the start without
        // building the activity, so the test builds it itself.
        assertEquals(SOSCountdownActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        BannerValues.setInternetConnectionStatus(BannerValues.STATUS_INTERNET_CALL_CONNECTED);
        // The internet connection starts at "4" at the terminal; the countdown changing it to "6"
        // is what the test waits for.
        Terminal.get().status.put("Internet connection", "4");
        SOSCountdownActivity countdown = Robolectric.buildActivity(SOSCountdownActivity.class).setup().get();
        // Matches any count from 10 to 19 seconds, so the exact tick reached does not matter.
        waitFor(() -> text(countdown, R.id.txtMessage).matches(".*1[0-9] seconds.*"));
        waitFor(() -> "6".equals(Terminal.get().status.get("Internet connection")));
        countdown.findViewById(R.id.btnSOSCancel).performClick();
        assertTrue(countdown.isFinishing());
        // Real sleep plus two seconds of looper time give a pending SOS screen start the chance to
        // appear before the queue is drained.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent().getClassName().equals(SOSActivity.class.getName()));
        }
        assertEquals("false", Terminal.get().status.get("SOS active"));
    }

    @Test
    public void cancellingTheCountdownAtOnceKeepsTheInternetCall() {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the cancel click lands before any
        // background step.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        BannerValues.setInternetConnectionStatus(BannerValues.STATUS_INTERNET_CALL_CONNECTED);
        Terminal.get().status.put("Internet connection", "4");
        SOSCountdownActivity countdown = Robolectric.buildActivity(SOSCountdownActivity.class).setup().get();
        countdown.findViewById(R.id.btnSOSCancel).performClick();
        // Running the first queued task only after the cancel shows it leaves the internet
        // connection at "4".
        background.remove(0).run();
        assertEquals("4", Terminal.get().status.get("Internet connection"));
    }

    /**
     * Logs in as admin through the home screen, so the SIP side is registered and subscribed; the engine and its
     * service are started first (registration may come before the home screen's looper lets a service start).
     */
    private void login() throws InterruptedException {
        SipManager.getInstance(app).engineResume();
        Host.startServices();
        // Cleared so the wait below only ends on this login, not on a flag left from before.
        Configuration.isUserLogIn = false;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tips_shown", true)
                .putString("pref_key_username", "admin").putString("username", "admin").putString("password", "admin123").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> Configuration.isUserLogIn);
    }

    @Test
    public void sosScreenRaisesSosThenMessagesAndCallsRedialsAndCancelTurnsItOff() throws Exception {
        login();
        // SOS reported by the terminal: the SOS setting screen opens the SOS screen, whose bar is red until it ends
        Robolectric.buildActivity(SetSOSActivity.class).setup();
        // setSos pushes the new sos-state to the subscribed app, which leads the SOS setting
        // screen to start the SOS screen.
        TerminalSip.get().setSos(true);
        next(SOSActivity.class);
        SOSActivity reported = Robolectric.buildActivity(SOSActivity.class).setup().get();
        waitFor(() -> app.getString(R.string.desc_top_status_sos_active).equals(reported.findViewById(R.id.layoutTopStatusBar).getContentDescription()));
        // The terminal ending SOS closes the reported screen and clears isSOSSet.
        TerminalSip.get().setSos(false);
        waitFor(reported::isFinishing);
        assertFalse(Configuration.isSOSSet);

        // Opening the SOS screen directly raises SOS itself: it starts ScreenAV with 112, marks
        // SOS active and sends "SOS|112" to SOSCALL. TerminalSip logs SOSCALL messages at once,
        // without the relay delay.
        SOSActivity sos = Robolectric.buildActivity(SOSActivity.class).setup().get();
        Intent call = next(ScreenAV.class);
        assertEquals("112", call.getStringExtra("phone_no_without_prefix"));
        assertEquals("true", Terminal.get().status.get("SOS active"));
        assertTrue(Configuration.isSOSSet);
        assertTrue(TerminalSip.get().log.contains("MESSAGE SOSCALL: SOS|112"));
        waitFor(() -> BannerValues.getSOSStatus() == 1);

        // Cleared so the redial's own message is what gets checked.
        TerminalSip.get().log.clear();
        sos.findViewById(R.id.btnRedial).performClick();
        assertEquals("112", next(ScreenAV.class).getStringExtra("phone_no_without_prefix"));
        assertTrue(TerminalSip.get().log.contains("MESSAGE SOSCALL: SOS|112"));

        sos.findViewById(R.id.btnSOSCancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(sos::isFinishing);
        assertEquals("false", Terminal.get().status.get("SOS active"));
        assertFalse(Configuration.isSOSSet);
        waitFor(() -> BannerValues.getSOSStatus() == 0);

        // message-only mode: the terminal sends the messages, the app neither messages nor calls
        TerminalSip.get().log.clear();
        Terminal.get().settings.put("LI", "1");
        ActivityController<SOSActivity> messageOnly = Robolectric.buildActivity(SOSActivity.class).setup();
        waitFor(() -> Configuration.isSOSSet);
        // SOSCALL messages are logged synchronously, so after this wait no such entry shows the
        // app sent none.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(TerminalSip.get().log.stream().anyMatch(m -> m.startsWith("MESSAGE SOSCALL")));
        // Tears the message-only screen down before the terminal ends SOS, so it cannot act on the
        // next mode.
        messageOnly.pause().stop().destroy();
        TerminalSip.get().setSos(false);
        waitFor(() -> !Configuration.isSOSSet);

        // GEOS: the message names GEOS and the call goes to the GEOS number
        Terminal.get().settings.put("LI", "-1");
        Terminal.get().settings.put("LK", "true");
        Robolectric.buildActivity(SOSActivity.class).setup();
        // With LI at -1 and LK true, the call goes to 3722 rather than 112.
        assertEquals("3722", next(ScreenAV.class).getStringExtra("phone_no_without_prefix"));
        assertTrue(TerminalSip.get().log.contains("MESSAGE SOSCALL: SOS|GEOS"));
        TerminalSip.get().setSos(false);
        waitFor(() -> !Configuration.isSOSSet);

        // another number needs a ready SIM: without one the app says so and does not call
        Terminal.get().settings.put("LK", "false");
        Terminal.get().settings.put("LJ", "+881631234567");
        // "absent" is the second of TerminalSip's SIM states, reported in the sim-status package.
        Terminal.get().status.put("Iridium SIM PIN required", "absent");
        Robolectric.buildActivity(SOSActivity.class).setup();
        waitFor(() -> TerminalSip.get().log.contains("MESSAGE SOSCALL: SOS|+881631234567") && ShadowDialog.getLatestDialog().isShowing()
                && app.getString(R.string.alert_sim_absent).equals(message(ShadowDialog.getLatestDialog())));
        // Beyond the message and the dialog, no activity was started at all, so no call was
        // placed.
        assertNull(shadowOf(app).getNextStartedActivity());
        TerminalSip.get().setSos(false);
        waitFor(() -> !Configuration.isSOSSet);
    }

    @Test
    public void trackingStartsAtTheTerminalShowsItsRowsAndSendsQuickGps() throws Exception {
        ActivityController<TrackActivity> controller = Robolectric.buildActivity(TrackActivity.class).setup();
        TrackActivity track = controller.get();
        // The first row reading the fix status shows the terminal's answer arrived; by then GPS
        // has been powered on at the terminal.
        waitFor(() -> track.mTrackItemValueList.get(0).equals(app.getString(R.string.track_gps_status_fix)));
        assertEquals("true", Terminal.get().status.get("Is GPS powered on"));
        assertEquals("GPS", track.mTrackItemValueList.get(1));
        assertEquals("7", track.mTrackItemValueList.get(2));
        assertEquals("43.2965", track.mTrackItemValueList.get(3));
        assertEquals("5.3698", track.mTrackItemValueList.get(4));
        assertEquals("12m", track.mTrackItemValueList.get(5));
        assertTrue(track.mTrackItemValueList.get(7).matches("\\d\\d:\\d\\d:\\d\\d UTC"));
        // A null field shows the loading dialog was dropped once the rows were filled.
        assertNull(track.progressDialog);

        track.findViewById(R.id.btnQuickGPS).performClick();
        waitFor(() -> app.getString(R.string.ws_qucikgps_response_1).equals(ShadowToast.getTextOfLatestToast()));

        // the rows' conversions: epoch seconds (fraction dropped) to UTC date and time, source codes
        AboutAndTrackDtata.setGpsTime("1700000000.75");
        track.setInfo();
        assertEquals("14 Nov 2023", track.mTrackItemValueList.get(6));
        assertEquals("22:13:20 UTC", track.mTrackItemValueList.get(7));
        // Without a fix, the status reads acquiring, the coordinates show "-" and quick GPS is
        // disabled.
        track.isGPSFix = false;
        track.setInfo();
        assertEquals(app.getString(R.string.track_gps_status_acquiring), track.mTrackItemValueList.get(0));
        assertEquals("-", track.mTrackItemValueList.get(3));
        assertFalse(track.findViewById(R.id.btnQuickGPS).isEnabled());
        // Source "0" turns both the status and the source rows to their off and none strings.
        track.GPSSourceLocation = "0";
        track.setInfo();
        assertEquals(app.getString(R.string.track_gps_status_off), track.mTrackItemValueList.get(0));
        assertEquals(app.getString(R.string.track_gps_status_none), track.mTrackItemValueList.get(1));
        controller.pause().stop().destroy();
    }

    @Test
    public void trackingWithoutTheRightOrAnAnswerSaysSoAndClosesItsDialog() throws Exception {
        // As guest the terminal refuses tracking: a toast says so, the dialog is cleared and GPS
        // stays off.
        Configuration.userName = "guest";
        Configuration.password = "guest";
        ActivityController<TrackActivity> guest = Robolectric.buildActivity(TrackActivity.class).setup();
        waitFor(() -> app.getString(R.string.string_no_tracking_rights).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(guest.get().progressDialog);
        assertEquals("false", Terminal.get().status.get("Is GPS powered on"));
        guest.pause().stop().destroy();

        // With a wrong password no answer comes, yet the dialog still closes and the coordinates
        // stay "-".
        Configuration.password = "wrong";
        ActivityController<TrackActivity> refused = Robolectric.buildActivity(TrackActivity.class).setup();
        waitFor(() -> refused.get().progressDialog == null);
        assertEquals("-", refused.get().mTrackItemValueList.get(3));
        refused.pause().stop().destroy();
    }

    @Test
    public void trackingLeftWhileItLoadsClosesItsDialogAndStartsNoMoreRequests() {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<TrackActivity> controller = Robolectric.buildActivity(TrackActivity.class).setup();
        // The loading dialog is already showing when setup returns, before any background task has
        // run.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Leaving the screen dismisses the dialog even though its request is still queued.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        background.remove(0).run(); // the GPS is switched on at the terminal
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(background.isEmpty()); // no status read, so no polling either
    }
}
