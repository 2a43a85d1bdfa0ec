/*
 * Robolectric tests of voice calling for a logged-in admin. Before each test, logIn resets
 * Terminal and TerminalSip, clears recents, counters and preferences, then starts MainActivity and
 * logs in. Calls go out from the keypad tab of VoiceCallTab or through SipManager; callScreen and
 * dialled then walk the started activities to the ScreenAV intent, whose "id" extra selects the
 * NgnAVSession. Assertions read TerminalSip.log, Terminal status and users, RecentModel rows,
 * notifications, toasts and dialogs.
 */
package com.lanveza.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanveza.MainActivity;
import com.lanveza.R;
import com.lanveza.TestSteps;
import com.lanveza.model.RecentModel;
import com.lanveza.sips.SipManager;
import com.lanveza.start.Host;
import com.lanveza.storage.contacts.FavouriteContactActivity;
import com.lanveza.utils.Configuration;

import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import contacts.ContactsProviderStandIn;
import terminal.Terminal;
import terminal.TerminalSip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice calls from a logged-in admin: keypad, call screen, priority/emergency, incoming, missed, recents, tabs. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * The office number, and a number for calls to and from the boat; recent() gives the office
     * rows the name "Office".
     */
    private static final String OFFICE = "+4420799460000", BOAT = "+881631234567";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        Host.startTerminal();
        Terminal.get().reset();
        TerminalSip.get().reset();
        // Recents are deleted and the missed counter zeroed, so the badge and recent assertions
        // only count this test's calls.
        new RecentModel(app).deleteRecent();
        Configuration.missedCallCounter = 0;
        Configuration.isVoicemail = Configuration.isIncomingCall = false;
        // The preferences are cleared and "tips_shown" is set again, so ringtone, prefix and
        // country settings start unset.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putBoolean("tips_shown", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.run(3000);
        TestSteps.logIn("admin", "admin123");
        // Login screens are dropped from the started-activity queue, so callScreen and dialled
        // only see activities this test starts.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * The tabs are 0 keypad, 1 favourites, 2 recents and 3 voicemail.
     */
    private VoiceCallTab tabs(int tab) {
        VoiceCallTab tabs = Robolectric.buildActivity(VoiceCallTab.class).setup().get();
        tabs.getTabHost().setCurrentTab(tab);
        return tabs;
    }

    /** Types the number on the keypad tab and taps Call. */
    private VoiceCallActivity dial(String number) {
        VoiceCallActivity keypad = (VoiceCallActivity) tabs(0).getCurrentActivity();
        ((EditText) keypad.findViewById(R.id.edNumber)).setText(number);
        keypad.findViewById(R.id.btnCall).performClick();
        return keypad;
    }

    /** The call screen that the app started last. */
    private ScreenAV callScreen() {
        Intent next;
        // The empty loop body is intended: the condition takes started intents until it finds a
        // ScreenAV or the queue is empty.
        while ((next = shadowOf(app).getNextStartedActivity()) != null && !next.getComponent().getClassName().equals(ScreenAV.class.getName())) {
        }
        return Robolectric.buildActivity(ScreenAV.class, next).setup().get();
    }

    /** The URI that the call the app started next dials (without opening its screen). */
    private String dialled() {
        Intent next;
        // Like callScreen, but it only reads the session's remote URI and does not build the
        // screen.
        while (!(next = shadowOf(app).getNextStartedActivity()).getComponent().getClassName().equals(ScreenAV.class.getName())) {
        }
        return NgnAVSession.getSession(next.getLongExtra("id", 0)).getRemotePartyUri();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String remoteUri(ScreenAV screen) {
        return NgnAVSession.getSession(screen.getIntent().getLongExtra("id", 0)).getRemotePartyUri();
    }

    private Cursor recents(String number) {
        // The newest call for the number comes first (time DESC), and the cursor is already on it.
        Cursor c = new RecentModel(app).getAllRecent(null, "phone_number = ?", new String[]{number}, null, "time DESC");
        c.moveToFirst();
        return c;
    }

    private static int column(Cursor c, String name) {
        return c.getInt(c.getColumnIndex(name));
    }

    @Test
    public void keypadKeysEditTheNumberAndTheCountryPrefixesIt() {
        VoiceCallActivity keypad = (VoiceCallActivity) tabs(0).getCurrentActivity();
        EditText number = keypad.findViewById(R.id.edNumber);
        // A long press on delete clears the field, and a long press on 0 types "+".
        keypad.findViewById(R.id.btnDelete).performLongClick();
        assertEquals("", number.getText().toString());
        keypad.findViewById(R.id.btn0).performLongClick();
        for (int key : new int[]{R.id.btn4, R.id.btn4, R.id.btnStar, R.id.btnHash, R.id.btnDelete}) {
            keypad.findViewById(key).performClick();
        }
        // After "+", the keys 4, 4, *, # give "+44*#", and a delete then takes off the last
        // character.
        assertEquals("+44*", number.getText().toString());

        android.widget.Spinner country = keypad.findViewById(R.id.imgCountryCode);
        // The spinner position is the index of "44" in CountryAdapter.mCountryCode.
        int uk = java.util.Arrays.asList(com.lanveza.data.CountryAdapter.mCountryCode).indexOf("44");
        country.getOnItemSelectedListener().onItemSelected(country, null, uk, uk); // (the first may re-apply the stored one)
        country.getOnItemSelectedListener().onItemSelected(country, null, uk, uk);
        assertEquals("+44", number.getText().toString());
        // Choosing the country replaces the number with "+44" and stores the index under the
        // country-code preference, default 1.
        assertEquals(uk, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.pref_key_country_code), 1));
    }

    @Test
    public void keypadCallConnectsThenHangUpWritesTheRecentCall() throws Exception {
        dial(OFFICE);
        ScreenAV screen = callScreen();
        assertEquals(OFFICE, text(screen, R.id.view_call_incall_audio_textView_remote));
        assertEquals(screen.getString(R.string.string_call_outgoing), text(screen, R.id.view_call_incall_audio_textView_duration));
        // Outgoing calls dial "sip:<number>@lanveza.lan".
        assertEquals("sip:" + OFFICE + "@lanveza.lan", remoteUri(screen));

        Host.run(3000);
        assertTrue(text(screen, R.id.view_call_incall_audio_textView_duration).matches("00:00:0\\d"));
        // A real second passes before hang-up, so the recorded duration is at least 1 and under
        // 60.
        Thread.sleep(1100);
        screen.findViewById(R.id.view_call_incall_audio_imgbtn_hang).performClick();
        Host.run(1000);
        assertTrue(screen.isFinishing());
        Cursor row = recents(OFFICE);
        assertEquals(RecentModel.CATEGORY_OUTGOING, column(row, "category"));
        assertTrue(column(row, "duration") >= 1 && column(row, "duration") < 60);
        // With no contact for the number, the number itself is stored as first_name.
        assertEquals(OFFICE, row.getString(row.getColumnIndex("first_name")));
        assertEquals("admin", row.getString(row.getColumnIndex("user_name")));
    }

    @Test
    public void duringTheCallMuteSpeakerKeypadAndTransferReachTheCall() throws Exception {
        // A second user, guest, is connected so the transfer list has someone to pick.
        TerminalSip.get().connectOther("guest", null);
        Host.run(500);
        dial(OFFICE);
        ScreenAV screen = callScreen();
        Host.run(3000);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        screen.findViewById(R.id.view_call_incall_audio_imgbtn_Mute).performClick();
        assertTrue(audio.isMicrophoneMute());
        screen.findViewById(R.id.view_call_incall_audio_imgbtn_Speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        screen.findViewById(R.id.view_call_incall_audio_imgbtn_Dialpad).performClick();
        screen.findViewById(R.id.btn5).performClick();
        screen.findViewById(R.id.btnHash).performClick();
        // DTMF keys are shown in the order pressed and appear in the log before the transfer.
        assertEquals("5#", text(screen, R.id.view_call_incall_audio_textView_dtmf));

        screen.findViewById(R.id.view_call_incall_audio_imgbtn_TransferCall).performClick();
        ListView users = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        users.performItemClick(null, 1, 1); // 0 is this phone (admin), 1 the guest's
        Host.run(1000);
        assertEquals(java.util.Arrays.asList("DTMF 5", "DTMF #", "TRANSFER " + OFFICE + " to guest"), TerminalSip.get().log);
        // The transfer ends the call screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void priorityCallAsksThenSendsThePriorityMessageAndEmergencyCallEndsInternetFirst() throws Exception {
        // With guest at priority 3 and a number, dialing asks to send a higher-priority message
        // first.
        Terminal.get().users.get("guest").priority = 3;
        TerminalSip.get().connectOther("guest", "5559999");
        Host.run(500);
        dial(OFFICE);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_higher_priority_message), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(4000);
        // Confirming first sends the priority message and only later dials.
        assertEquals("MESSAGE CALLPRIORITYMESSAGE: 3", TerminalSip.get().log.get(0));
        Host.run(3000);
        assertEquals("sip:" + OFFICE + "@lanveza.lan", dialled());

        // Internet connection status is set to "1" before the emergency call.
        Terminal.get().status.put("Internet connection", "1");
        TerminalSip.get().update();
        Host.run(500);
        dial("112");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(8000);
        // The emergency call moves the status to "6" and sends the second logged message before
        // dialing 112.
        assertEquals("6", Terminal.get().status.get("Internet connection"));
        assertEquals("MESSAGE EMERGENCY_CALL: EMERGENCY|112", TerminalSip.get().log.get(1));
        assertEquals("sip:112@lanveza.lan", dialled());
    }

    @Test
    public void incomingCallRingsWithTheChosenToneAndIsAnsweredOrRejected() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Every data source given to a media player is recorded, so the test can tell which
        // ringtone was played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_theapp_audio_ringtone", "2").commit();
        TerminalSip.get().ringApp(BOAT);
        Host.run(1000);
        // Ringtone choice "2" plays R.raw.indahouse.
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.lanveza/" + R.raw.indahouse)), played.get(0));
        // The ringing notification is the one with a full-screen intent, and its text is the
        // caller's number.
        Notification ringing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> n.fullScreenIntent != null).findFirst().get();
        assertEquals(BOAT, ringing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Host.notification("Answer");
        ScreenAV screen = callScreen();
        Host.run(1000);
        NgnAVSession call = NgnAVSession.getSession(screen.getIntent().getLongExtra("id", 0));
        assertEquals(NgnInviteSession.InviteState.INCALL, call.getState());
        screen.findViewById(R.id.view_call_incall_audio_imgbtn_hang).performClick();
        Host.run(1000);
        // An answered and then hung-up call is recorded as incoming.
        assertEquals(RecentModel.CATEGORY_INGOING, column(recents(BOAT), "category"));

        TerminalSip.get().ringApp(OFFICE);
        Host.run(1000);
        // Rejecting from the notification ends the screen and records the call as missed.
        Host.notification("Hang up");
        screen = callScreen();
        Host.run(2000);
        assertTrue(screen.isFinishing());
        assertEquals(RecentModel.CATEGORY_MISSED, column(recents(OFFICE), "category"));
    }

    @Test
    public void missedCallIsRecordedNotifiedAndCountedUntilRecentIsOpened() throws Exception {
        TerminalSip.get().reportMissedCall(BOAT);
        Host.run(1000);
        assertEquals(RecentModel.CATEGORY_MISSED, column(recents(BOAT), "category"));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).equals("Missed calls " + BOAT)));
        // Each missed call raises the counter that the recents badge shows.
        assertEquals(1, Configuration.missedCallCounter);

        VoiceCallTab tabs = tabs(0);
        // The badge sits on tab 2, the recents tab.
        TextView badge = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.txtBadge);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        tabs.getTabHost().setCurrentTab(2);
        // Opening recents resets the counter to 0 and hides the badge.
        assertEquals(0, Configuration.missedCallCounter);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void missedCallFromAContactSavedWithTheLeading00IsRecordedUnderItsName() throws Exception {
        ContactsProviderStandIn.save(app, null, "Dan Evans", "00447700900555");
        TerminalSip.get().reportMissedCall("00447700900555");
        Host.run(1000);
        // The saved "00447700900555" and the caller "00447700900555" are stored and matched as
        // "+447700900555", so the row carries the contact's name.
        Cursor c = recents("+447700900555");
        assertEquals(RecentModel.CATEGORY_MISSED, column(c, "category"));
        assertEquals("Dan Evans", c.getString(c.getColumnIndex("first_name")));
    }

    private void recent(String number, int category, long time, long duration) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("phone_number", number);
        v.put("first_name", number.equals(OFFICE) ? "Office" : number);
        v.put("category", category);
        // time and date both take the same millis value.
        v.put("time", time);
        v.put("date", time);
        v.put("duration", duration);
        v.put("user_name", "admin");
        new RecentModel(app).insertRecent(v);
    }

    @Test
    public void recentsListTheLatestCallPerNumberOpenDetailsCallBackAndDelete() throws Exception {
        long now = System.currentTimeMillis();
        recent(OFFICE, RecentModel.CATEGORY_OUTGOING, now - 60000, 65);
        recent(BOAT, RecentModel.CATEGORY_MISSED, now - 30000, 0);
        recent(OFFICE, RecentModel.CATEGORY_INGOING, now - 10000, 5);
        RecentLogsList list = (RecentLogsList) tabs(2).getCurrentActivity();
        Host.run(1500);
        ListView rows = list.getListView();
        // Three rows for two numbers list as two, the newest first: Office at now minus 10 s
        // before Boat at now minus 30 s.
        assertEquals(2, rows.getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Office", text(first, R.id.line1));
        assertEquals(OFFICE, text(first, R.id.number));
        assertEquals(BOAT, text(rows.getAdapter().getView(1, null, rows), R.id.number));

        rows.performItemClick(first, 0, 0);
        Intent detailIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(OFFICE, detailIntent.getStringExtra("recentNumber"));
        RecentLogDetailActivity detail = Robolectric.buildActivity(RecentLogDetailActivity.class, detailIntent).setup().get();
        Host.run(1500);
        ListView calls = detail.getListView();
        assertEquals(2, calls.getCount());
        // Details list Office's calls newest first, showing 5 s as "0 min 5 sec" and 65 s as "1
        // min 5 sec".
        assertEquals("0 min 5 sec", text(calls.getAdapter().getView(0, null, calls), R.id.duration));
        assertEquals("1 min 5 sec", text(calls.getAdapter().getView(1, null, calls), R.id.duration));
        detail.findViewById(R.id.imgbtnRecentSentMessage).performClick();
        Intent compose = shadowOf(app).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(OFFICE, compose.getStringExtra("messNumber"));
        detail.findViewById(R.id.imgbtnRecentCall).performClick();
        ScreenAV call = callScreen();
        assertEquals("sip:" + OFFICE + "@lanveza.lan", remoteUri(call));
        call.findViewById(R.id.view_call_incall_audio_imgbtn_hang).performClick();
        Host.run(1000);

        // The list is laid out so child 0 exists and its call icon can be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        first = rows.getChildAt(0);
        first.findViewById(R.id.call_icon).performClick();
        ScreenAV back = callScreen();
        // The call icon passes the row's name to the call screen.
        assertEquals("Office", back.getIntent().getStringExtra("phone_contact_name"));

        rows.getOnItemLongClickListener().onItemLongClick(rows, first, 0, 0);
        // The delete entry is run through the popup's click listener, then confirmed in the
        // dialog.
        shadowOf(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menuRecentLogDelete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(1000);
        // Every recent row is counted, so this asserts the table is empty.
        assertEquals(0, new RecentModel(app).getAllRecent(null, null, null, null, null).getCount());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aPriorityCallFromTheRecentsDialsTheTappedRowThoughTheListIsReloadedAndScrolled() throws Exception {
        long now = System.currentTimeMillis();
        recent(BOAT, RecentModel.CATEGORY_MISSED, now - 30000, 0);
        recent(OFFICE, RecentModel.CATEGORY_OUTGOING, now - 10000, 5);
        Terminal.get().users.get("guest").priority = 3;
        TerminalSip.get().connectOther("guest", "5559999");
        Host.run(500);
        org.robolectric.android.controller.ActivityController<VoiceCallTab> screen = Robolectric.buildActivity(VoiceCallTab.class).setup();
        screen.get().getTabHost().setCurrentTab(2);
        Host.run(1500);
        ListView rows = ((RecentLogsList) screen.get().getCurrentActivity()).getListView();
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Child 0 is Office, the newest row.
        rows.getChildAt(0).findViewById(R.id.call_icon).performClick(); // the Office row
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pausing and resuming, and binding row 1 before and after the confirm, must not change
        // which number is dialed.
        screen.pause().resume(); // the screen goes off and on while the call is confirmed
        Host.run(1500);
        rows.getAdapter().getView(1, null, rows);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rows.getAdapter().getView(1, null, rows); // the list scrolls during the wait
        Host.run(7000);
        // The dialed URI must still be the tapped Office row.
        assertEquals("sip:" + OFFICE + "@lanveza.lan", dialled());
    }

    @Test
    public void theCallButtonOfACallsDetailsTappedBeforeTheyLoadWaitsForThem() throws Exception {
        recent(OFFICE, RecentModel.CATEGORY_OUTGOING, System.currentTimeMillis(), 5);
        RecentLogDetailActivity detail = Robolectric.buildActivity(RecentLogDetailActivity.class,
                new Intent(app, RecentLogDetailActivity.class).putExtra("recentNumber", OFFICE)).setup().get();
        // Cancelling the loading dialog lets the first tap on Call come before the details have
        // loaded.
        ShadowDialog.getLatestDialog().cancel(); // Back closes the loading dialog
        detail.findViewById(R.id.imgbtnRecentCall).performClick();
        Host.run(1500);
        detail.findViewById(R.id.imgbtnRecentCall).performClick();
        // The first call screen started must dial OFFICE.
        assertEquals("sip:" + OFFICE + "@lanveza.lan", dialled());
    }

    @Test
    public void favouritesTabHostsTheFavouritesAndVoicemailTabCallsTheVoicemailNumber() throws Exception {
        assertTrue(tabs(1).getCurrentActivity() instanceof FavouriteContactActivity);
        tabs(3);
        // Opening tab 3 sets the voicemail flag and calls Configuration.voiceNumber.
        assertTrue(Configuration.isVoicemail);
        assertEquals("sip:" + Configuration.voiceNumber + "@lanveza.lan", remoteUri(callScreen()));
    }

    @Test
    public void callIsRefusedWithTheReasonWhenNotAllowed() throws Exception {
        // Network registration "0" refuses the call with a toast.
        Terminal.get().status.put("Network registration", "0");
        TerminalSip.get().update();
        Host.run(500);
        dial(OFFICE);
        assertEquals(app.getString(R.string.string_no_satellite_registration), ShadowToast.getTextOfLatestToast());

        Terminal.get().status.put("Network registration", "1");
        // A user who is not allowed to make outgoing calls gets the not-allowed toast.
        Terminal.get().users.get("admin").outgoingCall = false;
        TerminalSip.get().update();
        Host.run(500);
        dial(OFFICE);
        assertEquals(app.getString(R.string.string_not_allowed_to_call), ShadowToast.getTextOfLatestToast());

        Terminal.get().users.get("admin").outgoingCall = true;
        Terminal.get().status.put("Iridium SIM PIN required", "absent");
        TerminalSip.get().update();
        Host.run(500);
        dial(OFFICE);
        assertEquals(app.getString(R.string.alert_sim_absent), message((AlertDialog) ShadowDialog.getLatestDialog()));
        // A missing SIM shows an alert and starts no call screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        Configuration.isUserLogIn = false;
        // When logged out, checkValidation returns the no-connection message string.
        assertEquals(app.getString(R.string.string_no_connection_maxwell), SipManager.getInstance(app).checkValidation(OFFICE, "prioritycallType"));
    }

    @Test
    public void dialPrefixAppliesToContactsOnlyAndCaptainCrewPrefixesReplaceTheInternationalPrefix() throws Exception {
        SipManager sip = SipManager.getInstance(app);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("pref_dial_prefix_toggle", true).putString("pref_dial_prefix_number", "9").commit();
        // The third argument controls the dial prefix: true gives "912345", false leaves "012345".
        sip.makeCall("012345", false, true, "");
        assertEquals("sip:912345@lanveza.lan", dialled());
        sip.makeCall("012345", false, false, "");
        assertEquals("sip:012345@lanveza.lan", dialled());

        prefs.edit().putBoolean("pref_captain_crew_enabled", true).putString("pref_captain_crew_selection", "0").commit();
        // With captain/crew selection "0", "+4420" is dialed as "6984420".
        sip.makeCall("+4420", false, false, "");
        assertEquals("sip:6984420@lanveza.lan", dialled());
        prefs.edit().putString("pref_captain_crew_selection", "1").commit();
        // Selection "1" turns "0044 20" into "28884420", dropping the space.
        sip.makeCall("0044 20", false, false, "");
        assertEquals("sip:28884420@lanveza.lan", dialled());
        // "112" passes through unchanged even with both settings on.
        sip.makeCall("112", false, true, "");
        assertEquals("sip:112@lanveza.lan", dialled());
    }
}
