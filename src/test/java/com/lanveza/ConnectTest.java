/*
 * Robolectric tests of how the home screen connects to the terminal and logs in, driven the way a
 * user would drive them. Each test starts from the reset terminal and guest credentials that setUp
 * leaves. It builds MainActivity through home(), then lets Host run so that the connect, status
 * read and SIP registration finish before it asserts. TestSteps.logIn fills the login popup, and
 * the tests check the static Configuration fields and the default preferences.
 */
package com.lanveza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanveza.sips.SipManager;
import com.lanveza.start.Host;
import com.lanveza.utils.Configuration;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import terminal.Terminal;
import terminal.TerminalHttp;
import terminal.TerminalSip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Connecting to the terminal and logging in, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private SharedPreferences prefs;

    /**
     * Configuration fields are static and outlive a test, so they are set back here; an empty
     * transceiver lets a test prove that a status was read by checking its length.
     */
    @Before
    public void setUp() throws Exception {
        Host.startTerminal();
        Terminal.get().reset();
        Configuration.transceiver = "";
        Configuration.userName = Configuration.password = "guest";
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // tips_shown is stored as true because the tests take the latest dialog after launch to be
        // the login popup.
        prefs.edit().putBoolean("tips_shown", true).commit();
    }

    /**
     * Takes MainActivity through create, start and resume, then gives Host 3000 ms so the launch's
     * connect steps complete before any assert.
     */
    private MainActivity home() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(3000);
        return home;
    }

    /**
     * The tests tell the connection states apart by which of the two status bar views is visible.
     */
    private static boolean shown(MainActivity home, int bar) {
        return home.findViewById(bar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstStartAsksForTheLoginAndAKnownUserRegistersAsThatUser() throws Exception {
        MainActivity home = home();
        TestSteps.logIn("admin", "admin123");
        assertTrue(SipManager.getInstance(home).isRegistered());
        assertEquals("admin", Configuration.userName);
        assertEquals("admin", prefs.getString("username", ""));
        // setUp left transceiver empty, so two or more characters here means the status was read
        // during login.
        assertTrue("status fetched before registering", Configuration.transceiver.length() >= 2);
        assertTrue(shown(home, R.id.statusBarWithMaxwellAndIridium));

        home.findViewById(R.id.iconRegisterUser).performClick();
        Host.run(500);
        // The user popup is the newest window, so it is taken from the end of the window list; its
        // title shows the registered user.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View users = windows.get(windows.size() - 1);
        assertEquals("admin", ((TextView) users.findViewById(R.id.txtTitle)).getText().toString());

        // A connectivity broadcast carrying a disconnected Wi-Fi NetworkInfo makes home log out
        // and switch to the no-connection bar.
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.DISCONNECTED));
        home.sendBroadcast(lost);
        Host.run(500);
        assertFalse(Configuration.isUserLogIn);
        assertTrue(shown(home, R.id.statusBarWithNoMaxwell));

        home.onRestart(); // back on the home screen, it connects and logs in again
        Host.run(3000);
        assertTrue(Configuration.isUserLogIn);
        assertTrue(shown(home, R.id.statusBarWithMaxwellAndIridium));

        // Changing the stored password and calling update makes the terminal end the session, so
        // home shows the login popup, and a restart can no longer register.
        Terminal.get().users.get("admin").password = "admin456"; // the terminal ends the session: the user logs in anew
        TerminalSip.get().update();
        Host.run(500);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editLoginUsername) != null);
        home.onRestart();
        Host.run(3000);
        assertFalse(SipManager.getInstance(home).isRegistered());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editLoginUsername) != null);
    }

    @Test
    public void aStoredLoginReadsTheStatusAsThatUser() throws Exception {
        // With guest removed, only the stored admin login can read the status.
        Terminal.get().users.remove("guest");
        // The login is stored under both the resource key and the plain username and password keys
        // before launch.
        prefs.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_username), "admin")
                .putString("username", "admin").putString("password", "admin123").commit();
        home();
        assertTrue(Configuration.transceiver.length() >= 2);
    }

    @Test
    public void aWrongPasswordBringsTheAlertAndItsOkTheLoginAgain() throws Exception {
        home();
        TestSteps.logIn("admin", "wrong");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.string_invalid_username_and_password),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(500);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editLoginUsername) != null);
    }

    @Test
    public void anInvalidFieldIsRefusedBeforeAnythingIsSent() throws Exception {
        home();
        // A two-character user name fails the length check: a toast shows, nothing is stored and
        // the popup stays open.
        TestSteps.logIn("ad", "admin123");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_login_username_range), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains(RuntimeEnvironment.getApplication().getString(R.string.pref_key_username)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withTheTerminalDownHomeSaysThereIsNoConnection() throws Exception {
        // The HTTP side is stopped for this test only; finally starts it again so that later tests
        // find it running.
        TerminalHttp.stop();
        try {
            MainActivity home = home();
            assertEquals(home.getString(R.string.string_no_connection_maxwell), ShadowToast.getTextOfLatestToast());
            assertTrue(shown(home, R.id.statusBarWithNoMaxwell));
        } finally {
            TerminalHttp.start();
        }
    }
}
