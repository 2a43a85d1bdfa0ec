/*
 * Drives each general settings screen through Robolectric against the shared Terminal object. Each
 * test checks what a screen reads from the terminal into the default shared preferences, and what
 * Save writes back into terminal.settings, terminal.status, terminal.smsc or terminal.simPin.
 * setUp restarts and resets the terminal and puts the static Configuration and User flags into a
 * logged-in, connected, admin, SIM-ready state, so each test changes only the flag it needs. open,
 * save and waitFor turn the screens' asynchronous reads and writes into blocking steps by pumping
 * the main looper until a condition holds. The last tests pin down local-only preferences and the
 * SettingsValidation rules the screens rely on.
 */
package com.lanveza.settings.general;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanveza.R;
import com.lanveza.TestSteps;
import com.lanveza.data.User;
import com.lanveza.start.Host;
import com.lanveza.storage.contacts.DialPrefix;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.settings.SettingsValidation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import terminal.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** General settings: each screen read from the terminal stand-in and saved to it, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {
    /**
     * Robolectric's application, used for string resources and for the default preferences the
     * screens bind to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One Terminal instance shared by every screen; screens read its maps on open and write them
     * on Save, so assertions read the maps directly.
     */
    private final Terminal terminal = Terminal.get();
    /**
     * Set in setUp to the same default preferences the screens write, so a test can seed or
     * inspect a value without going through the UI.
     */
    private SharedPreferences prefs;

    /**
     * Configuration and User hold static state that outlives one test, so every flag a screen
     * checks on open is reset here; otherwise a test that drops admin rights, the connection or
     * SIM readiness would make later screens finish at once.
     */
    @Before
    public void setUp() throws Exception {
        Host.startTerminal();
        // Reset after start so values written by an earlier test's Save do not leak into this one.
        terminal.reset();
        Configuration.userName = "admin";
        Configuration.password = "admin123";
        Configuration.setIsMaxwellConnected(true);
        Configuration.isWIFION = true;
        Configuration.isUserLogIn = true;
        Configuration.isSOSSet = false;
        Configuration.isSimPin = "ready";
        User.setAdmin(true);
        // Clears toasts so that toast() returns only one raised during this test, or null if none
        // was.
        ShadowToast.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Polls up to 200 rounds; each sleeps 25 ms of real time for worker threads and advances the
     * main looper by 100 ms so posted and delayed callbacks run, giving about 5 s of wall time and
     * 20 s of looper time before giving up.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so a condition that never became true fails the test
        // here instead of letting it go on with stale state.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the screen and waits until its progress dialog is gone. */
    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // setup() runs create, start and resume and makes the window visible, which starts the
        // screen's read from the terminal and shows its progress dialog.
        T activity = Robolectric.buildActivity(screen).setup().get();
        // A screen that shows no dialog leaves the latest dialog null, and that also counts as
        // loaded.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** Back, then Save in the dialog it opens; waits until the screen closes. */
    private static void save(Activity screen) throws InterruptedException {
        // Back on an edited screen asks whether to save; a screen with no edits finishes without
        // asking, and the assert below would then fail, so this helper fits only screens that were
        // changed.
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after its write completes, so waiting for isFinishing also
        // waits for the terminal values the caller asserts next.
        waitFor(screen::isFinishing);
    }

    /**
     * Returns null when no toast was shown since setUp.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * String.valueOf turns a null summary into the text "null" instead of throwing; a key with no
     * preference still throws at getSummary.
     */
    private String summary(PreferenceActivity screen, String key) {
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    /**
     * TestSteps.edit sets a row value as a user would; the ringtone row stores its index and shows
     * the matching entry, so "2" shows entries[2]. It is checked only in local preferences, with
     * no Save step.
     */
    @Test
    public void hubRowsOpenEachScreenAndTheAppRingtoneIsLocal() throws Exception {
        User.setAdmin(true);
        GeneralSettings hub = open(GeneralSettings.class);
        assertEquals(CallSettings.class.getName(),
                hub.findPreference("pref_settings_call_screen").getIntent().getComponent().getClassName());
        assertEquals(SecuritySettings.class.getName(),
                hub.findPreference("pref_settings_security_screen").getIntent().getComponent().getClassName());
        TestSteps.edit(hub, "pref_theapp_audio_ringtone", "2");
        assertEquals(app.getResources().getStringArray(R.array.pref_audio_theapp_ringtone_entries)[2],
                summary(hub, "pref_theapp_audio_ringtone"));
        assertEquals("2", prefs.getString("pref_theapp_audio_ringtone", ""));
    }

    @Test
    public void aReusedRingtoneRowShowsAndSavesItsOwnEntry() throws Exception {
        GeneralSettings hub = open(GeneralSettings.class);
        ListPreference ringtone = (ListPreference) hub.findPreference("pref_theapp_audio_ringtone");
        // Finds the ringtone row's position in the root adapter and clicks it there, which opens
        // the list dialog the same way a tap does.
        for (int i = 0; i < hub.getPreferenceScreen().getRootAdapter().getCount(); i++) {
            if (hub.getPreferenceScreen().getRootAdapter().getItem(i) == ringtone) {
                hub.getPreferenceScreen().onItemClick(null, null, i, i);
            }
        }
        android.app.AlertDialog dialog = (android.app.AlertDialog) ringtone.getDialog();
        ListView list = dialog.getListView();
        // The row built for position 0 is passed back as convertView for position 3, so the assert
        // checks that a recycled row is rebound to entry 3 instead of keeping row 0's text.
        View row = list.getAdapter().getView(3, list.getAdapter().getView(0, null, list), list);
        assertEquals(ringtone.getEntries()[3], ((TextView) row.findViewById(R.id.custom_list_view_row_text_view)).getText());
        row.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted click handling so the chosen index "3" reaches preferences before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", prefs.getString("pref_theapp_audio_ringtone", ""));
    }

    /**
     * Screens check rights and connection during setup. A non-admin gets a finished screen and the
     * no-rights toast. Admin is restored before the connection flag is cleared, so the second
     * finish comes from the connection check alone.
     */
    @Test
    public void screensCloseForNonAdminsAndWhenDisconnected() throws Exception {
        User.setAdmin(false);
        assertTrue(Robolectric.buildActivity(CallSettings.class).setup().get().isFinishing());
        assertEquals(app.getString(R.string.string_no_admin_rights_to_setting), toast());
        User.setAdmin(true);
        Configuration.setIsMaxwellConnected(false);
        assertTrue(Robolectric.buildActivity(AudioSettings.class).setup().get().isFinishing());
        assertEquals(app.getString(R.string.string_no_connection_maxwell), toast());
    }

    /**
     * The summary starts from terminal key NI; "+" and an empty string are refused, so edit
     * returns false and nothing changes. After Save, NI is overwritten directly and a new screen
     * shows "5551234", so the value comes from the terminal on every open, not from preferences.
     */
    @Test
    public void voicemailNumberIsSavedAndComesBack() throws Exception {
        CallSettings call = open(CallSettings.class);
        assertEquals("+881662990000", summary(call, "pref_voicemail_number"));
        assertFalse(TestSteps.edit(call, "pref_voicemail_number", "+"));
        assertFalse(TestSteps.edit(call, "pref_voicemail_number", ""));
        assertTrue(TestSteps.edit(call, "pref_voicemail_number", "+881600000001"));
        save(call);
        assertEquals("+881600000001", terminal.settings.get("NI"));
        terminal.settings.put("NI", "5551234");
        assertEquals("5551234", summary(open(CallSettings.class), "pref_voicemail_number"));
    }

    @Test
    public void voicemailEditorHoldsTheNumberReadFromTheTerminal() throws Exception {
        // Seeds a different local value; the editor must still show the terminal's number, so the
        // read overwrites the editor text as well as the summary.
        prefs.edit().putString("pref_voicemail_number", "5550000").commit();
        CallSettings call = open(CallSettings.class);
        assertEquals("+881662990000", ((EditTextPreference) call.findPreference("pref_voicemail_number")).getText());
    }

    @Test
    public void cancelRestoresWhatWasRead() throws Exception {
        InternetCallSettings internet = open(InternetCallSettings.class);
        TestSteps.edit(internet, "pref_access_number", "0088160000999");
        // The negative button discards: the local preference goes back to the value read at open,
        // and ND on the terminal is left unchanged.
        internet.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(internet::isFinishing);
        assertEquals("008816000025", prefs.getString("pref_access_number", ""));
        assertEquals("008816000025", terminal.settings.get("ND"));
    }

    @Test
    public void accessNumberIsSaved() throws Exception {
        InternetCallSettings internet = open(InternetCallSettings.class);
        assertEquals("008816000025", summary(internet, "pref_access_number"));
        TestSteps.edit(internet, "pref_access_number", "0088160000999");
        save(internet);
        assertEquals("0088160000999", terminal.settings.get("ND"));
    }

    /**
     * The SMS centre is written to terminal.smsc, not to the settings map, and an empty value is
     * refused with its own toast. With Configuration.isSimPin anything but "ready", the row opens
     * disabled.
     */
    @Test
    public void smsCentreGoesThroughTask8OnlyWithTheSimReady() throws Exception {
        MessageSettings message = open(MessageSettings.class);
        assertEquals("+881662900005", summary(message, "pref_messaging_service_center"));
        assertFalse(TestSteps.edit(message, "pref_messaging_service_center", ""));
        assertEquals(app.getString(R.string.toast_message_service_number), toast());
        TestSteps.edit(message, "pref_messaging_service_center", "+881662900099");
        save(message);
        assertEquals("+881662900099", terminal.smsc);
        Configuration.isSimPin = "pin-required";
        assertFalse(open(MessageSettings.class).findPreference("pref_messaging_service_center").isEnabled());
    }

    @Test
    public void sosRecipientsActionAndLanguageAreSaved() throws Exception {
        SOSSettings sos = open(SOSSettings.class);
        // With no code entered the location service row reads as not used; "112" is the call
        // recipient the terminal holds after reset.
        assertEquals(app.getString(R.string.do_not_use_string), summary(sos, "geos_setting_screen"));
        assertEquals("112", summary(sos, "pref_sos_call_receoients"));
        assertFalse(TestSteps.edit(sos, "pref_ll1_message_recepint", "not valid"));
        TestSteps.edit(sos, "pref_ll1_message_recepint", "sos@example.com");
        TestSteps.edit(sos, "pref_sos_call_receoients", "+881631234567");
        // Index "1" is saved to LO as the language name "French".
        prefs.edit().putString("pref_sos_language", "1").commit(); // picked in SOSLanguageList
        save(sos);
        assertEquals("+881631234567", terminal.settings.get("LJ"));
        assertEquals("sos@example.com", terminal.settings.get("LL1"));
        assertEquals("French", terminal.settings.get("LO"));
        // LI is written as "2" even though the action row was not edited in this pass; the second
        // pass edits it to "1" and LI follows.
        assertEquals("2", terminal.settings.get("LI"));

        sos = open(SOSSettings.class);
        TestSteps.edit(sos, "pref_sos_action", "1");
        save(sos);
        assertEquals("1", terminal.settings.get("LI"));
    }

    /**
     * The entered code is judged against what the SOS screen's read left behind. "01401" shows the
     * incorrect layout and back leaves the row at not used; "01402" shows the correct layout and
     * back stores use.
     */
    @Test
    public void geosIsUsedOnlyWithTheCodeFromTheImei() throws Exception {
        open(SOSSettings.class).finish(); // reads the status (IMEI 300434061234560) once
        GEOSServicesActivity geos = Robolectric.buildActivity(GEOSServicesActivity.class).setup().get();
        geos.findViewById(R.id.use_radio).performClick();
        android.widget.EditText code = geos.findViewById(R.id.enter_edit_text);
        code.setText("01401");
        waitFor(() -> geos.findViewById(R.id.incorrect_layout).getVisibility() == android.view.View.VISIBLE);
        geos.onBackPressed();
        assertEquals(app.getString(R.string.do_not_use_string), prefs.getString("geos_setting_screen", ""));

        GEOSServicesActivity geos2 = Robolectric.buildActivity(GEOSServicesActivity.class).setup().get();
        geos2.findViewById(R.id.use_radio).performClick();
        ((android.widget.EditText) geos2.findViewById(R.id.enter_edit_text)).setText("01402");
        waitFor(() -> geos2.findViewById(R.id.correct_layout).getVisibility() == android.view.View.VISIBLE);
        geos2.onBackPressed();
        assertEquals(app.getString(R.string.use_string), prefs.getString("geos_setting_screen", ""));
    }

    @Test
    public void geosDoNotUsePickedAfterACorrectCodeIsKept() throws Exception {
        open(SOSSettings.class).finish(); // reads the status (IMEI 300434061234560) once
        GEOSServicesActivity geos = Robolectric.buildActivity(GEOSServicesActivity.class).setup().get();
        geos.findViewById(R.id.use_radio).performClick();
        ((android.widget.EditText) geos.findViewById(R.id.enter_edit_text)).setText("01402");
        waitFor(() -> ReflectionHelpers.getField(geos, "mCodeChecker") == null); // the code was checked
        // Choosing not used after a correct code must win over the check's result.
        geos.findViewById(R.id.do_not_use_radio).performClick();
        geos.onBackPressed();
        assertEquals(app.getString(R.string.do_not_use_string), prefs.getString("geos_setting_screen", ""));
    }

    /**
     * An empty LB must not make the screen fail or close: the frequency falls back to "0" while
     * other keys such as LD still load.
     */
    @Test
    public void trackingWithAnEmptyFrequencyStillOpens() throws Exception {
        terminal.settings.put("LB", "");
        terminal.settings.put("LD", "ops@example.com");
        TrackingSettings tracking = open(TrackingSettings.class);
        assertFalse(tracking.isFinishing());
        assertEquals("ops@example.com", prefs.getString("pref_tracking_recipients", ""));
        assertEquals("0", prefs.getString("pref_tracking_tracking_frequency", ""));
    }

    /**
     * A refused first recipient leaves GPS1 empty while GPS2 gets a number. Saving with no
     * tracking recipient shows a toast and keeps the screen open. Once one is set, Save writes
     * LP2, frequency index "5" as LB "60" and LC "true". On reopening, the GPS2 number appears in
     * the GPS1 row, so empty slots are packed forward, and "60" shows as "Every hour".
     */
    @Test
    public void trackingRecipientsAndFrequencyAreSavedAndPackedOnReading() throws Exception {
        TrackingSettings tracking = open(TrackingSettings.class);
        assertFalse(TestSteps.edit(tracking, "pref_gps1_recipients", "not an address"));
        TestSteps.edit(tracking, "pref_gps2_recipients", "+881631234567");
        TestSteps.edit(tracking, "pref_tracking_tracking_frequency", "5");
        tracking.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen does not finish here, so save() cannot be used; idling only delivers the
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.string_tracking_tracking_recipient_not_set), toast());
        TestSteps.edit(tracking, "pref_tracking_recipients", "ops@example.com");
        save(tracking);
        assertEquals("+881631234567", terminal.settings.get("LP2"));
        assertEquals("60", terminal.settings.get("LB"));
        assertEquals("true", terminal.settings.get("LC"));
        assertEquals("ops@example.com", terminal.settings.get("LD"));

        tracking = open(TrackingSettings.class);
        assertEquals("+881631234567", prefs.getString("pref_gps1_recipients", ""));
        assertEquals("Every hour", summary(tracking, "pref_tracking_tracking_frequency"));
        tracking.onBackPressed(); // nothing edited: no question
        assertTrue(tracking.isFinishing());
    }

    /**
     * With LB unmatched and the local preference removed, Save writes LB "0" and LC "false",
     * turning tracking off.
     */
    @Test
    public void trackingWithNothingStoredSendsOff() throws Exception {
        terminal.settings.put("LB", "15"); // not in the table: the frequency stays unset
        prefs.edit().remove("pref_tracking_tracking_frequency").commit();
        TrackingSettings tracking = open(TrackingSettings.class);
        TestSteps.edit(tracking, "pref_gps1_recipients", "gps@example.com");
        save(tracking);
        assertEquals("0", terminal.settings.get("LB"));
        assertEquals("false", terminal.settings.get("LC"));
    }

    /**
     * Volume "Medium" is the read value shown as its entry. Save writes the edited rows to DJ, DH
     * and DI, and also writes DL, which was not edited, as "false".
     */
    @Test
    public void audioSettingsAreSaved() throws Exception {
        AudioSettings audio = open(AudioSettings.class);
        assertEquals("Medium", summary(audio, "pref_audio_volume"));
        TestSteps.edit(audio, "pref_audio_maxwell_ringtone", "3");
        TestSteps.edit(audio, "pref_audio_volume", "5");
        TestSteps.edit(audio, "pref_audio_mute_audio", true);
        save(audio);
        assertEquals("3", terminal.settings.get("DJ"));
        assertEquals("5", terminal.settings.get("DH"));
        assertEquals("true", terminal.settings.get("DI"));
        assertEquals("false", terminal.settings.get("DL"));
    }

    /**
     * An empty DJ, and a read refused for a wrong password, both still give a screen that opens
     * and closes on back without a save question.
     */
    @Test
    public void audioWithAnEmptyValueOrARefusedReadStillOpensAndCloses() throws Exception {
        terminal.settings.put("DJ", "");
        AudioSettings audio = open(AudioSettings.class);
        audio.onBackPressed();
        assertTrue(audio.isFinishing());
        Configuration.password = "wrong";
        AudioSettings refused = open(AudioSettings.class);
        refused.onBackPressed();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void displayTimerAndLanguageConvert() throws Exception {
        // Each row is DA in seconds, DC as a language name, the expected timer index and the
        // expected language index; for example "120" and "french" read as "6" and "1".
        String[][] read = {{"0", "english", "0", "0"}, {"120", "french", "6", "1"}, {"7200", "russian", "15", "4"}};
        for (String[] r : read) {
            terminal.settings.put("DA", r[0]);
            terminal.settings.put("DC", r[1]);
            // Finishing right after open keeps only the values the read put into preferences.
            open(DisplaySettings.class).finish();
            assertEquals(r[2], prefs.getString("pref_display_on_timer", ""));
            assertEquals(r[3], prefs.getString("pref_display_language", ""));
        }
        DisplaySettings display = open(DisplaySettings.class);
        TestSteps.edit(display, "pref_display_on_timer", "10");
        TestSteps.edit(display, "pref_display_language", "3");
        save(display);
        // Writing converts back: timer index "10" becomes "600" seconds, and language index "3"
        // becomes "japanese".
        assertEquals("600", terminal.settings.get("DA"));
        assertEquals("japanese", terminal.settings.get("DC"));
    }

    @Test
    public void timeZoneAndClockConvert() throws Exception {
        // Each row is DD as read and the expected list index; r[0] is also the assert message, so
        // a failure names the offset that did not map.
        String[][] read = {{"-12.00", "0"}, {"0.0", "16"}, {"3.30", "20"}, {"14.00", "40"}};
        for (String[] r : read) {
            terminal.settings.put("DD", r[0]);
            open(TimeSettings.class).finish();
            assertEquals(r[0], r[1], prefs.getString("pref_time_time_zone", ""));
        }
        TimeSettings time = open(TimeSettings.class);
        TestSteps.edit(time, "pref_time_time_zone", "20");
        TestSteps.edit(time, "pref_time_24_hours", false);
        save(time);
        // Index "20" writes back as "3.30", the reverse of the read above; the 24-hour box goes to
        // DB.
        assertEquals("3.30", terminal.settings.get("DD"));
        assertEquals("false", terminal.settings.get("DB"));
    }

    @Test
    public void powerIsSaved() throws Exception {
        PowerSettings power = open(PowerSettings.class);
        // The box starts checked from the value read. Only BA is edited, so BB is written back as
        // "true".
        assertTrue(((CheckBoxPreference) power.findPreference("pref_power_gps")).isChecked());
        TestSteps.edit(power, "pref_power_gps", false);
        save(power);
        assertEquals("false", terminal.settings.get("BA"));
        assertEquals("true", terminal.settings.get("BB"));
    }

    @Test
    public void simLockIsEnabledAfterAWrongPinAndItsRowsFollowTheState() throws Exception {
        SecuritySettings security = open(SecuritySettings.class);
        // The lock rows are added only after the status read finishes, so the test waits for one
        // before checking which rows exist.
        waitFor(() -> security.findPreference("pref_security_sim_lock_status") != null);
        assertEquals("Disabled", summary(security, "pref_security_sim_lock_status"));
        assertTrue(security.findPreference("pref_security_enable_sim_pin") != null);
        assertTrue(security.findPreference("pref_security_change_sim_pin") == null);

        EnableSimPin enable = open(EnableSimPin.class);
        // "12" is refused at edit; "2222" passes the format check but does not match the
        // terminal's PIN.
        assertFalse(TestSteps.edit(enable, "pref_enable_sim_pin", "12"));
        TestSteps.edit(enable, "pref_enable_sim_pin", "2222");
        enable.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong PIN shows a toast and keeps the screen open with its single row, so the user can
        // retry in place.
        waitFor(() -> app.getString(R.string.setting_security_wrong_sim_pin).equals(toast()));
        assertFalse(enable.isFinishing());
        assertEquals(1, enable.getPreferenceScreen().getPreferenceCount());
        TestSteps.edit(enable, "pref_enable_sim_pin", "1111");
        save(enable);
        assertEquals("enabled", terminal.status.get("Iridium SIM Lock status"));

        SecuritySettings enabled = open(SecuritySettings.class);
        // With the lock enabled, the change row replaces the enable row.
        waitFor(() -> enabled.findPreference("pref_security_change_sim_pin") != null);
        assertTrue(enabled.findPreference("pref_security_enable_sim_pin") == null);
        assertFalse(TestSteps.edit(enabled, "pref_security_auto_sim_pin", "12"));
        TestSteps.edit(enabled, "pref_security_auto_sim_pin", "1111");
        save(enabled);
        // The automatic SIM PIN is stored in NE.
        assertEquals("1111", terminal.settings.get("NE"));
    }

    @Test
    public void simPinIsChangedAndTheLockDisabled() throws Exception {
        // Changing the PIN needs the lock status to read enabled first.
        terminal.status.put("Iridium SIM Lock status", "enabled");
        ChangeSimPin change = open(ChangeSimPin.class);
        TestSteps.edit(change, "pref_existing_sim_pin", "1111");
        TestSteps.edit(change, "pref_new_sim_pin", "3333");
        TestSteps.edit(change, "pref_verify_sim_pin", "3333");
        save(change);
        // The new PIN is entered twice and must match; the terminal PIN becomes "3333", which the
        // disable step then has to supply.
        assertEquals("3333", terminal.simPin);
        DisableSimLock disable = open(DisableSimLock.class);
        TestSteps.edit(disable, "pref_disable_sim_lock", "3333");
        save(disable);
        assertEquals("disabled", terminal.status.get("Iridium SIM Lock status"));
    }

    @Test
    public void lockedSimIsOpenedWithItsPinOrItsPuk() throws Exception {
        // With status "pin-required", a correct PIN sets both the static Configuration.isSimPin
        // and the terminal status to "ready".
        terminal.status.put("Iridium SIM PIN required", "pin-required");
        SimPinRequired pin = open(SimPinRequired.class);
        TestSteps.edit(pin, "pref_sim_pin_number", "1111");
        save(pin);
        assertEquals("ready", Configuration.isSimPin);
        assertEquals("ready", terminal.status.get("Iridium SIM PIN required"));

        // With "puk-required", "12" is refused, and an 8-digit PUK with new PIN "4444" sets the
        // terminal PIN and SIM readiness.
        terminal.status.put("Iridium SIM PIN required", "puk-required");
        PukCodeRequired puk = open(PukCodeRequired.class);
        assertFalse(TestSteps.edit(puk, "pref_puk_code", "12"));
        TestSteps.edit(puk, "pref_puk_code", "12345678");
        TestSteps.edit(puk, "pref_new_sim_pin", "4444");
        save(puk);
        assertEquals("4444", terminal.simPin);
        assertEquals("ready", Configuration.isSimPin);
    }

    @Test
    public void localPreferencesKeepTheirRules() throws Exception {
        // The dialog opened from the list is dismissed before any rows are edited.
        CaptainCrew crew = open(CaptainCrew.class);
        ((android.widget.ListView) crew.findViewById(android.R.id.list)).performItemClick(null, 2, 2); // PIN dialog, none stored
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        TestSteps.edit(crew, "pref_captain_crew_selection", "1");
        // Selection "1" refuses 6 digits and accepts 10. Switching to "0" keeps those 10 digits,
        // so back is blocked and the screen stays open.
        assertFalse(TestSteps.edit(crew, "pref_captain_crew_pin", "123456"));
        assertTrue(TestSteps.edit(crew, "pref_captain_crew_pin", "1234567890"));
        TestSteps.edit(crew, "pref_captain_crew_selection", "0");
        crew.onBackPressed(); // a crew PIN is too long for a captain
        assertFalse(crew.isFinishing());

        SettingsActivity_DialPrefix dial = open(SettingsActivity_DialPrefix.class);
        ((android.widget.ListView) dial.findViewById(android.R.id.list)).performItemClick(null, 0, 0); // its own dialog
        Dialog prefix = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) prefix.findViewById(R.id.etDialPrefixNumber)).setText("+44");
        ((android.app.AlertDialog) prefix).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("+44", prefs.getString("pref_dial_prefix_number", ""));
        TestSteps.edit(dial, "pref_dial_prefix_toggle", true);
        assertTrue(DialPrefix.isEnabled(prefs));
        // With the toggle on and "+44" stored, the leading 0 of "0201234567" is replaced by the
        // prefix, giving "+44201234567".
        assertEquals("+44201234567", DialPrefix.applyDialPrefix(prefs, "0201234567"));
        prefs.edit().putString("pref_dial_prefix_number", "").commit(); // no number: the prefix is off
        assertFalse(DialPrefix.isEnabled(prefs));

        TwitterSettings twitter = open(TwitterSettings.class);
        // The short code row refuses an empty value and accepts "40404".
        assertFalse(TestSteps.edit(twitter, "pref_twitter_short_code", ""));
        assertTrue(TestSteps.edit(twitter, "pref_twitter_short_code", "40404"));
    }

    @Test
    public void validationRules() {
        // The second argument is the selection. With 0, empty or up to 6 digits passes and 7
        // fails; with 1, empty or 10 digits passes and 9 fails.
        assertTrue(SettingsValidation.captianCrewPinCheck(app, "", 0));
        assertTrue(SettingsValidation.captianCrewPinCheck(app, "123456", 0));
        assertFalse(SettingsValidation.captianCrewPinCheck(app, "1234567", 0));
        assertTrue(SettingsValidation.captianCrewPinCheck(app, "", 1));
        assertFalse(SettingsValidation.captianCrewPinCheck(app, "123456789", 1));
        assertTrue(SettingsValidation.captianCrewPinCheck(app, "1234567890", 1));
        // A number with a leading plus and an address with dots and hyphens pass; a plus between
        // digits, or an address without a dotted domain, fails.
        assertTrue(SettingsValidation.emailAndPhoneValidator(app, "+881631234567"));
        assertTrue(SettingsValidation.emailAndPhoneValidator(app, "a.b-c@sea.example.com"));
        assertFalse(SettingsValidation.emailAndPhoneValidator(app, "1+2"));
        assertFalse(SettingsValidation.emailAndPhoneValidator(app, "a@b"));
        // numberCheck refuses empty and non-digit input; shortCodeCheck refuses a letter.
        assertFalse(SettingsValidation.numberCheck(app, ""));
        assertFalse(SettingsValidation.numberCheck(app, "12a"));
        assertTrue(SettingsValidation.shortCodeCheck(app, "40404"));
        assertFalse(SettingsValidation.shortCodeCheck(app, "4040a"));
        // The auto SIM PIN may be empty, but 3 or 9 digits fail. simPinCheck refuses empty and
        // accepts 8 digits. A 4-digit PUK passes and 3 digits fail.
        assertTrue(SettingsValidation.autoSimPinCheck(app, ""));
        assertFalse(SettingsValidation.autoSimPinCheck(app, "123"));
        assertFalse(SettingsValidation.autoSimPinCheck(app, "123456789"));
        assertFalse(SettingsValidation.simPinCheck(app, ""));
        assertTrue(SettingsValidation.simPinCheck(app, "12345678"));
        assertFalse(SettingsValidation.pukCodeCheck(app, "123"));
        assertTrue(SettingsValidation.pukCodeCheck(app, "1234"));
        // matchTwoString requires equal strings and also checks length: equal 3-digit strings
        // still fail.
        assertTrue(SettingsValidation.matchTwoString(app, "1234", "1234"));
        assertFalse(SettingsValidation.matchTwoString(app, "1234", "1235"));
        assertFalse(SettingsValidation.matchTwoString(app, "123", "123"));
        // validateDialPrefix returns "" for a valid prefix and a non-empty message otherwise; a
        // single digit, eight digits, or a plus after a digit all get a message.
        assertEquals("", SettingsValidation.validateDialPrefix(app, "+4412"));
        assertFalse(SettingsValidation.validateDialPrefix(app, "4").isEmpty());
        assertFalse(SettingsValidation.validateDialPrefix(app, "12345678").isEmpty());
        assertFalse(SettingsValidation.validateDialPrefix(app, "1+2").isEmpty());
    }
}
