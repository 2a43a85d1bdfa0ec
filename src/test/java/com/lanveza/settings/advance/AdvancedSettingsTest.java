/*
 * Robolectric tests of the advanced settings screens (Wi-Fi, the firewall with its exceptions, and
 * user management) against the Terminal that the tests start and reset. The screens load from and
 * save to the terminal's settings, status and users maps, and the tests check those maps after
 * each save. Edits go through TestSteps.edit, and leaving a screen goes through Back and its
 * confirm dialog. waitFor covers the screens' background work by sleeping and idling the main
 * looper. setUp makes each test run as a connected admin.
 */
package com.lanveza.settings.advance;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lanveza.MainActivity;
import com.lanveza.R;
import com.lanveza.TestSteps;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import terminal.Terminal;
import terminal.TerminalHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Advanced settings (Wi-Fi and the restart, firewall and its exceptions, users) against the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Terminal terminal = Terminal.get();

    /**
     * The credentials, the connected flag and the admin flag are static, so each test sets them
     * again; resetting the toasts keeps toast() to this test's own toasts.
     */
    @Before
    public void setUp() throws Exception {
        Host.startTerminal();
        terminal.reset();
        Configuration.userName = "admin";
        Configuration.password = "admin123";
        Configuration.setIsMaxwellConnected(true);
        User.setAdmin(true);
        ShadowToast.reset();
    }

    /**
     * Polls up to 200 times. Each time it sleeps 25 ms of real time for background threads and
     * idles the main looper 100 ms so their posted results run. It fails if the condition is still
     * false after about 5 s of real time and 20 s of looper time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Presses Back and answers the dialog it opens with that button. */
    private static void backAndAnswer(Activity screen, int button) throws InterruptedException {
        screen.onBackPressed();
        // Waits for a showing AlertDialog instead of assuming that Back opens it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        answer(button);
    }

    /** Taps that button of the latest dialog. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the main looper work that the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the name and the password are set, the password being "pass" followed by the name; the
     * other fields stay as UserRecord creates them.
     */
    private void user(String name) {
        Terminal.UserRecord user = new Terminal.UserRecord();
        user.name = name;
        user.password = "pass" + name;
        terminal.users.put(name, user);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void wifiChangesAreSavedAndTheTerminalRestartsWhenAsked() throws Exception {
        // An enabled SIM lock makes the terminal report that a PIN is required after the restart,
        // which is checked below.
        terminal.status.put("Iridium SIM Lock status", "enabled");
        // The controller is kept so AdvanceSettings can be paused and resumed after the Wi-Fi
        // screen closes.
        ActivityController<AdvanceSettings> advance = Robolectric.buildActivity(AdvanceSettings.class).setup();
        WifiSettings wifi = Robolectric.buildActivity(WifiSettings.class).setup().get();
        // The Wi-Fi preferences exist only once the screen has loaded from the terminal.
        waitFor(() -> wifi.findPreference("pref_wifi_name") != null);
        assertEquals("Lanveza-Terminal", wifi.findPreference("pref_wifi_name").getSummary());
        assertEquals("WPA2 personal", wifi.findPreference("pref_wifi_security").getSummary());

        assertTrue(TestSteps.edit(wifi, "pref_wifi_name", "Harbour-Net"));
        assertTrue(TestSteps.edit(wifi, "pref_wifi_passphrase", "anchor-bay-7"));
        // Back and Yes save and then close the screen; WB takes the name and WA the passphrase,
        // while WC and WD are expected as "6" and "true".
        backAndAnswer(wifi, DialogInterface.BUTTON_POSITIVE);
        waitFor(wifi::isFinishing);
        assertEquals(Arrays.asList("Harbour-Net", "6", "true", "anchor-bay-7"), Arrays.asList(terminal.settings.get("WB"),
                terminal.settings.get("WC"), terminal.settings.get("WD"), terminal.settings.get("WA")));

        // Resuming AdvanceSettings after a Wi-Fi save shows the restart question; Yes runs
        // mRestartMaxwellLoader, which is cleared when it is done.
        advance.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> advance.get().mRestartMaxwellLoader == null);
        assertEquals("pin-required", terminal.status.get("Iridium SIM PIN required"));
        // A second resume shows no dialog, so the question comes only once after a save.
        advance.pause().resume();
        assertFalse("asked once", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wifiRefusesBadValuesAndCancelRestoresWhatWasLoaded() throws Exception {
        WifiSettings wifi = Robolectric.buildActivity(WifiSettings.class).setup().get();
        waitFor(() -> wifi.findPreference("pref_wifi_name") != null);
        // A blank name is refused with a toast.
        assertFalse(TestSteps.edit(wifi, "pref_wifi_name", ""));
        assertEquals(app.getString(R.string.toast_blank_wifi), toast());
        EditTextPreference name = (EditTextPreference) wifi.findPreference("pref_wifi_name");
        // The name field's filter rejects any input that contains a double quote, and it cuts 33
        // characters down to 32.
        name.getEditText().setText("a\"b");
        assertEquals("", name.getEditText().getText().toString());
        name.getEditText().setText("123456789012345678901234567890123");
        assertEquals(32, name.getEditText().getText().length());
        // A seven-character passphrase is refused and an eight-character one is accepted.
        assertFalse(TestSteps.edit(wifi, "pref_wifi_passphrase", "seven77"));
        assertEquals(app.getString(R.string.toast_invalid_passphrase), toast());
        assertTrue(TestSteps.edit(wifi, "pref_wifi_passphrase", "eight888"));

        // Security value "0" disables the passphrase field.
        assertTrue(TestSteps.edit(wifi, "pref_wifi_security", "0"));
        assertFalse(wifi.findPreference("pref_wifi_passphrase").isEnabled());
        // Back and No close the screen without saving: the preferences return to the loaded
        // security "1" and the loaded passphrase, and the terminal's WD and WA are unchanged.
        backAndAnswer(wifi, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(wifi.isFinishing());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_wifi_security", ""));
        assertEquals("satlink2024", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_wifi_passphrase", ""));
        assertEquals("true", terminal.settings.get("WD"));
        assertEquals("satlink2024", terminal.settings.get("WA"));
    }

    @Test
    public void screensNeedAConnectedAdmin() {
        // Each screen finishes during create and shows its toast, first for a non-admin, then for
        // an admin while not connected.
        java.util.List<Class<? extends Activity>> screens = Arrays.asList(WifiSettings.class, FirewallSettings.class,
                UserManageActivity.class);
        User.setAdmin(false);
        for (Class<? extends Activity> screen : screens) {
            assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
            assertEquals(app.getString(R.string.string_no_admin_rights), toast());
        }
        User.setAdmin(true);
        Configuration.setIsMaxwellConnected(false);
        for (Class<? extends Activity> screen : screens) {
            assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
            assertEquals(app.getString(R.string.string_no_connection_maxwell), toast());
        }
    }

    /** Fills AddException as the user would, answers Save, and returns its result. */
    private static Intent addException(String ipMode, String ip, String portMode, String port, String protocol)
            throws InterruptedException {
        // KEY_ACTION -1 opens the add case; the exceptions test checks that the result carries -1
        // back.
        AddException add = Robolectric.buildActivity(AddException.class,
                new Intent().putExtra(AddException.KEY_ACTION, -1)).setup().get();
        assertTrue(TestSteps.edit(add, "pref_exception_ipaddress_mode", ipMode));
        if (ip != null) {
            assertTrue(TestSteps.edit(add, "pref_exception_ipaddress", ip));
        }
        assertTrue(TestSteps.edit(add, "pref_exception_port_mode", portMode));
        if (port != null) {
            // A single port fills the single-port field; "start:end" is split on the colon into
            // the range start and range end fields.
            String[] ports = port.split(":");
            assertTrue(TestSteps.edit(add, ports.length == 1 ? "pref_exception_port" : "pref_exception_port_range_start", ports[0]));
            if (ports.length == 2) {
                assertTrue(TestSteps.edit(add, "pref_exception_port_range_end", ports[1]));
            }
        }
        assertTrue(TestSteps.edit(add, "pref_exception_port_protocol", protocol));
        backAndAnswer(add, DialogInterface.BUTTON_POSITIVE);
        waitFor(add::isFinishing);
        // Save must finish with RESULT_OK; the result intent is what FirewallSettings receives.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        return shadowOf(add).getResultIntent();
    }

    @Test
    public void firewallLoadsAddsAndDeletesExceptionsAndSavesTheThreeTags() throws Exception {
        terminal.settings.put("FA", "false");
        // FB holds exceptions separated by ';', with address, port and protocol separated by '-';
        // the "broken" entry has no such fields and is dropped, which leaves two.
        terminal.settings.put("FB", "192.168.1.10-80-tcp;broken;all-1000:2000-all");
        FirewallSettings firewall = Robolectric.buildActivity(FirewallSettings.class).setup().get();
        waitFor(() -> firewall.mIPList.size() == 2);
        assertEquals(Arrays.asList("80", "1000:2000"), firewall.mPortList);
        assertEquals(Arrays.asList("tcp", "all"), firewall.mProtocolList);
        // The outbound filter shows row 1 checked after FA was loaded as "false".
        assertEquals(1, ((ListView) firewall.findViewById(R.id.lstOutBoundFilter)).getCheckedItemPosition());
        assertEquals(0, ((ListView) firewall.findViewById(R.id.lstDNSForwarding)).getCheckedItemPosition());

        ListView exceptions = firewall.findViewById(R.id.lstException);
        exceptions.getAdapter().getView(0, null, exceptions).findViewById(R.id.button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        firewall.findViewById(R.id.btnAddException).performClick();
        // The add button starts AddException for a result; the test runs that screen itself and
        // hands its result back with receiveResult.
        Intent request = shadowOf(firewall).getNextStartedActivityForResult().intent;
        assertEquals(AddException.class.getName(), request.getComponent().getClassName());
        // The new exception uses an address, port range mode "1", the range 5000:6000 and protocol
        // "1".
        shadowOf(firewall).receiveResult(request, Activity.RESULT_OK, addException("0", "010.001.002.003", "1", "5000:6000", "1"));
        assertEquals(2, firewall.mIPList.size());

        backAndAnswer(firewall, DialogInterface.BUTTON_POSITIVE);
        waitFor(firewall::isFinishing);
        assertEquals("all-1000:2000-all;10.1.2.3-5000:6000-tcp", terminal.settings.get("FB"));
        assertEquals("false", terminal.settings.get("FA"));
        assertEquals("true", terminal.settings.get("FC"));
    }

    @Test
    public void firewallClosesWhenItsExceptionsCannotBeRead() throws Exception {
        // With HTTP stopped the exception list cannot load, and the screen must close by itself.
        TerminalHttp.stop();
        try {
            FirewallSettings firewall = Robolectric.buildActivity(FirewallSettings.class).setup().get();
            waitFor(firewall::isFinishing); // an empty list is no baseline for a save
        } finally {
            TerminalHttp.start();
        }
    }

    @Test
    public void exceptionsEncodeAllAndRefuseBadAddressesAndPorts() throws Exception {
        // IP mode "1", port mode "2" and protocol "2" each encode as "all", and the add action -1
        // comes back in the result.
        Intent all = addException("1", null, "2", null, "2");
        assertEquals(Arrays.asList("all", "all", "all"), Arrays.asList(all.getStringExtra("pref_exception_ipaddress"),
                all.getStringExtra("pref_exception_port"), all.getStringExtra("pref_exception_port_protocol")));
        assertEquals(-1, all.getIntExtra(AddException.KEY_ACTION, 0));
        // Protocol "0" is written as udp.
        assertEquals("udp", addException("0", "8.8.8.8", "0", "53", "0").getStringExtra("pref_exception_port_protocol"));

        AddException add = Robolectric.buildActivity(AddException.class,
                new Intent().putExtra(AddException.KEY_ACTION, -1)).setup().get();
        // An address with three octets is refused with the invalid address toast.
        assertFalse(TestSteps.edit(add, "pref_exception_ipaddress", "10.0.0"));
        assertEquals(app.getString(R.string.setting_firewall_invalid_ip_address), toast());
        EditTextPreference ip = (EditTextPreference) add.findPreference("pref_exception_ipaddress");
        // Typing is filtered as well: an octet over 255 empties the field, and so does port 65536
        // below.
        ip.getEditText().setText("10.256");
        assertEquals("", ip.getEditText().getText().toString());
        assertTrue(TestSteps.edit(add, "pref_exception_port_mode", "1"));
        assertTrue(TestSteps.edit(add, "pref_exception_port_range_start", "2000"));
        // A range whose end equals its start is refused.
        assertFalse(TestSteps.edit(add, "pref_exception_port_range_end", "2000"));
        assertEquals(app.getString(R.string.setting_firewall_invalid_ip_port_range), toast());
        EditTextPreference end = (EditTextPreference) add.findPreference("pref_exception_port_range_end");
        end.getEditText().setText("65536");
        assertEquals("", end.getEditText().getText().toString());
        // Saving with no address shows the blank address toast and keeps the screen open.
        backAndAnswer(add, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> app.getString(R.string.setting_firewall_blank_ip_address).equals(toast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void usersAreAddedEditedDeletedAndSavedAndTheNewUserCanLogIn() throws Exception {
        // With crew added, the list starts as admin, guest and crew.
        user("crew");
        UserManageActivity users = Robolectric.buildActivity(UserManageActivity.class).setup().get();
        waitFor(() -> users.mUserNameList.size() == 3);

        users.findViewById(R.id.btnAddUser).performClick();
        Intent request = shadowOf(users).getNextStartedActivityForResult().intent;
        ActivityController<AddUserSettings> adding = Robolectric.buildActivity(AddUserSettings.class, request).setup();
        AddUserSettings add = adding.get();
        // The new user is Mate, with priority list value "2" and calls turned off.
        assertTrue(TestSteps.edit(add, "pref_add_user_name", "Mate"));
        assertTrue(TestSteps.edit(add, "pref_add_user_password", "sea123"));
        assertTrue(TestSteps.edit(add, "pref_add_user_priority", "2"));
        assertTrue(TestSteps.edit(add, "pref_add_user_make_calls", false));
        backAndAnswer(add, DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        shadowOf(users).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // The add screen is torn down once its result has been delivered.
        adding.pause().stop().destroy();

        ListView list = users.findViewById(R.id.lstUser);
        // Position 3 is the added user; its edit screen locks the name, and the test turns message
        // receipt off.
        list.performItemClick(null, 3, 0);
        request = shadowOf(users).getNextStartedActivityForResult().intent;
        AddUserSettings edit = Robolectric.buildActivity(AddUserSettings.class, request).setup().get();
        assertFalse(edit.findPreference("pref_add_user_name").isEnabled());
        assertTrue(TestSteps.edit(edit, "pref_add_user_receive_message", false));
        backAndAnswer(edit, DialogInterface.BUTTON_POSITIVE);
        shadowOf(users).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        // Row 0 is admin, the logged-in user, so delete is refused; row 2, crew, is deleted after
        // Yes and removed from the terminal at once.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
        assertEquals(app.getString(R.string.toast_add_user_current_delete), toast());
        list.getAdapter().getView(2, null, list).findViewById(R.id.button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> users.mUserNameList.size() == 3);
        assertFalse(terminal.users.containsKey("crew"));
        // The name "Mate" was stored in lower case.
        assertEquals(Arrays.asList("admin", "guest", "mate"), users.mUserNameList);

        backAndAnswer(users, DialogInterface.BUTTON_POSITIVE);
        waitFor(users::isFinishing);
        // After the final save, priority value "2" is stored as 3; calls, message receipt and
        // admin are off, and the three flags this test never touched are on.
        Terminal.UserRecord mate = terminal.users.get("mate");
        assertEquals("sea123", mate.password);
        assertEquals(3, mate.priority);
        assertFalse(mate.outgoingCall || mate.receiveSms || mate.admin);
        assertTrue(mate.sendSms && mate.twitter && mate.tracking);

        // Logging in as mate on a new home screen proves that the saved user can register.
        Configuration.userName = Configuration.password = "guest";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tips_shown", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.run(3000);
        TestSteps.logIn("mate", "sea123");
        assertTrue(SipManager.getInstance(app).isRegistered());
        assertEquals("mate", Configuration.userName);
    }

    @Test
    public void userRulesNamesPasswordsOwnAdminRightsLimitAndLM() throws Exception {
        // Action -1 with a user_list of admin and guest opens a form for a new user.
        Intent request = new Intent().putExtra("Action", -1).putStringArrayListExtra("user_list",
                new java.util.ArrayList<>(Arrays.asList("admin", "guest")));
        AddUserSettings add = Robolectric.buildActivity(AddUserSettings.class, request).setup().get();
        // Each row holds a field, a refused value and the name of the toast string, which is
        // looked up by getIdentifier.
        String[][] refused = {{"pref_add_user_name", "", "toast_login_username_null"},
                {"pref_add_user_name", "ab", "toast_login_username_range"},
                {"pref_add_user_name", "ship mate", "toast_login_username_space"},
                {"pref_add_user_password", "pw", "toast_login_password_range"},
                {"pref_add_user_password", "sea 123", "toast_login_password_space"}};
        for (String[] r : refused) {
            assertFalse(r[1], TestSteps.edit(add, r[0], r[1]));
            assertEquals(app.getString(app.getResources().getIdentifier(r[2], "string", app.getPackageName())), toast());
        }
        // "Guest" passes edit but matches guest without regard to case, so the cannot-create toast
        // shows and the name is cleared.
        assertTrue(TestSteps.edit(add, "pref_add_user_name", "Guest"));
        assertEquals(app.getString(R.string.toast_cannot_create_user), toast());
        assertEquals("", ((EditTextPreference) add.findPreference("pref_add_user_name")).getText());

        assertTrue(TestSteps.edit(add, "pref_add_user_name", "admin2"));
        // With the form's name set as the logged-in user, the user may gain the admin right but
        // not drop it.
        Configuration.userName = "admin2";
        assertTrue(TestSteps.edit(add, "pref_add_user_administrator", true));
        assertFalse(TestSteps.edit(add, "pref_add_user_administrator", false));
        assertEquals(app.getString(R.string.toast_cannot_remove_admin_privilege), toast());
        Configuration.userName = "admin";

        // With LM set to "false", leaving the form of a non-admin closes it with a warning toast
        // and no result.
        terminal.settings.put("LM", "false");
        AddUserSettings noSos = Robolectric.buildActivity(AddUserSettings.class, request).setup().get();
        assertTrue(TestSteps.edit(noSos, "pref_add_user_name", "deckhand"));
        noSos.onBackPressed();
        waitFor(noSos::isFinishing);
        assertEquals(app.getString(R.string.toast_warning_nonadmin), toast());
        assertNull(shadowOf(noSos).getResultIntent());

        // 49 more users make 51 together with admin and guest; Add is then refused with the
        // 50-user toast and starts nothing.
        for (int i = 0; i < 49; i++) {
            user("crew" + i);
        }
        UserManageActivity users = Robolectric.buildActivity(UserManageActivity.class).setup().get();
        waitFor(() -> users.mUserNameList.size() == 51);
        users.findViewById(R.id.btnAddUser).performClick();
        assertEquals(app.getString(R.string.toast_more_than_50_user), toast());
        assertNull(shadowOf(users).getNextStartedActivityForResult());
    }
}
