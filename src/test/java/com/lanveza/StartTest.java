/*
 * Checks the app's start sequence under Robolectric with native graphics. StartActivity leads to
 * PopupScreenActivity while the first-run flags "pref_key_sos_screen" and "pref_key_eula_screen"
 * are unset, and to MainActivity once both are false. The popup screen's two dialogs write those
 * flags through their "don't show again" switches. The home grid and MainActivity.onNewIntent then
 * route to further screens. The helpers share the application's default preferences and its queue
 * of started activities.
 */
package com.lanveza;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.lanveza.storage.contacts.ContactsActivity;
import com.lanveza.ui.ConversationActivity;
import com.lanveza.ui.VoiceCallTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import vn.luongvo.widget.iosswitchview.SwitchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: splash, first-run popups, home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * The file the tests write the first-run flags and "tips_shown" into before launching the
     * activities that read them.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private Class<?> nextStarted() {
        // Advancing the main looper's clock by a second runs posts delayed up to that long, so an
        // activity started from a delayed post is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null both when nothing was started and when the intent is implicit (no component), so a
        // caller compares against a class without null checks.
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    /**
     * Expects a component to be set. A missing class becomes an AssertionError, so the test fails
     * without declaring a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void splashLeadsToPopupsOnFirstStartAndHomeOnceBothAreDismissed() {
        Robolectric.buildActivity(StartActivity.class).setup();
        // On a fresh install neither flag is stored, and the popups are chosen.
        assertEquals(PopupScreenActivity.class, nextStarted());

        // commit writes synchronously, so the second StartActivity reads both flags as false at
        // once.
        prefs().edit().putBoolean("pref_key_sos_screen", false).putBoolean("pref_key_eula_screen", false).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(MainActivity.class, nextStarted());
    }

    @Test
    public void checkedSwitchesStoreTheFlagsAndLeadHome() {
        Robolectric.buildActivity(PopupScreenActivity.class).setup();
        // Idling shows the first dialog, which carries the SOS flag; the EULA dialog only appears
        // after its OK.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sos = ShadowDialog.getLatestDialog();
        sos.findViewById(R.id.swDontShowAgain).performClick();
        sos.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default true makes the assertion fail if the key was never written.
        assertFalse(prefs().getBoolean("pref_key_sos_screen", true));

        Dialog eula = ShadowDialog.getLatestDialog();
        SwitchView eulaSwitch = eula.findViewById(R.id.swDontShowAgain);
        ListView terms = eula.findViewById(R.id.terms_list);
        eulaSwitch.performClick(); // not before the terms are scrolled
        assertFalse(eulaSwitch.isChecked());
        // Measuring and laying out the terms list at 480x4000 gives it rows to scroll; without a
        // layout, the scroll to position 1 has nothing to act on.
        terms.measure(0, 0);
        terms.layout(0, 0, 480, 4000);
        terms.smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the terms are scrolled is the switch enabled, so the second click checks it.
        assertTrue(eulaSwitch.isEnabled());
        eulaSwitch.performClick();
        eula.findViewById(R.id.btn_ok).performClick();
        assertFalse(prefs().getBoolean("pref_key_eula_screen", true));
        assertEquals(MainActivity.class, nextStarted());
    }

    @Test
    public void aPopupRebuiltWithItsScreenKeepsItsOkButtonWhichLeadsOn() {
        // recreate() rebuilds the activity as on a configuration change; the fragment manager
        // restores the DialogFragment, so the dialog is fetched from the first fragment.
        PopupScreenActivity popup = Robolectric.buildActivity(PopupScreenActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rebuilt = ((DialogFragment) popup.getSupportFragmentManager().getFragments().get(0)).getDialog();
        rebuilt.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt OK still advances: the next dialog holds the terms list, so it is the EULA.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.terms_list));
    }

    @Test
    public void homeShowsNineTilesThatOpenTheirScreensAndRoutesNotifications() {
        prefs().edit().putBoolean("tips_shown", true).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridHome);
        // Position 3 is the fourth of the nine tiles; passing a null view is enough for the grid's
        // click listener.
        assertEquals(9, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 3);
        assertEquals(ContactsActivity.class, classOf(shadowOf(home).getNextStartedActivity()));

        // With "action" 4 the home screen opens ConversationActivity, passing "recipientNumber" on
        // unchanged.
        home.onNewIntent(new Intent(home, MainActivity.class).putExtra("action", 4).putExtra("recipientNumber", "5551234"));
        Intent conversation = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class, classOf(conversation));
        assertEquals("5551234", conversation.getStringExtra("recipientNumber"));

        home.onNewIntent(new Intent(home, MainActivity.class).putExtra("action", 11));
        Intent recent = shadowOf(home).getNextStartedActivity();
        assertEquals(VoiceCallTab.class, classOf(recent));
        // getIntExtra's default 0 would hide a missing extra, so the expected 2 shows the extra
        // was set.
        assertEquals(2, recent.getIntExtra("recent_index", 0));
    }
}
