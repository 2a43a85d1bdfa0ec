/*
 * Drives the home grid's Help, SOS, TwitterSettings and Track tiles, the About screen and the Tips
 * pager under Robolectric, and checks each tap by reading the queue of intents that the
 * application's shadow records. setUp resets the shared terminal and the static Configuration and
 * BannerValues state before every test, because those statics outlive a single test. The starting
 * state is a connected admin with no SOS set. waitFor, taken from SosTest, polls until About's
 * background-loaded values arrive.
 */
package com.lanveza.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanveza.MainActivity;
import com.lanveza.R;
import com.lanveza.data.BannerValues;
import com.lanveza.data.User;
import com.lanveza.settings.general.SecuritySettings;
import com.lanveza.settings.general.TwitterSettings;
import com.lanveza.start.Host;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.settings.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import terminal.Terminal;

import static com.lanveza.ui.SosTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Help, SOS, social-media and Track tiles, About and Tips. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reset after starting so that state left on the shared terminal by an earlier test cannot
        // leak into this one.
        Host.startTerminal();
        Terminal.get().reset();
        // Static settings persist across tests in one process, so each one a test relies on is set
        // explicitly here.
        Configuration.userName = "admin";
        Configuration.password = "admin123";
        Configuration.setIsMaxwellConnected(true);
        Configuration.isSOSSet = false;
        BannerValues.setSOSStatus(0);
    }

    /**
     * Pops the oldest unread started intent and returns its target class name; if nothing was
     * started, getNextStartedActivity gives null and the getComponent call throws, failing the
     * test.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void tilesOpenHelpsChoiceSosSocialMediaAndTracking() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tips_shown", true).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.gridHome);
        // Grid position 2 is the Help tile: dialog item 0 must open Tips carrying keyTipsFromHelp,
        // and item 1 must open About without it. The tile is tapped again on each pass and the
        // newest dialog is read.
        for (int item = 0; item < 2; item++) {
            grid.performItemClick(null, 2, 2);
            AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
            help.getListView().performItemClick(null, item, item);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(item == 0 ? TipsActivity.class.getName() : AboutActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(item == 0, opened.hasExtra("keyTipsFromHelp"));
        }
        // The SOS tile at position 4 routes by Configuration.isSOSSet: unset leads to
        // SetSOSActivity, set leads to SOSActivity.
        grid.performItemClick(null, 4, 4);
        assertEquals(SetSOSActivity.class.getName(), nextStarted());
        Configuration.isSOSSet = true;
        grid.performItemClick(null, 4, 4);
        assertEquals(SOSActivity.class.getName(), nextStarted());
        // Position 5 opens TwitterSettings and position 7 opens TrackActivity.
        grid.performItemClick(null, 5, 5);
        assertEquals(TwitterSettings.class.getName(), nextStarted());
        grid.performItemClick(null, 7, 7);
        assertEquals(TrackActivity.class.getName(), nextStarted());
    }

    @Test
    public void aboutShowsTheTerminalsDataAndMailsItOrAsksToUnlockTheSim() throws Exception {
        // With the SIM reported ready, the mail button sends directly instead of first raising the
        // unlock dialog.
        Configuration.isAboutDataGet = true;
        Configuration.isSimPin = "ready";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The six values load in the background, so wait until the first entry matches before
        // comparing the whole list.
        waitFor(() -> "LZ2G01234567".equals(about.mAboutItemValueList.get(0)));
        // Comparing the list's string form checks all six values and their order in one assertion.
        assertEquals("[LZ2G01234567, 300434061234560, 1.0, 3.0.2, TM17001, 8988169771000012345]", about.mAboutItemValueList.toString());
        assertEquals(6, ((ListView) about.findViewById(R.id.listAboutItem)).getAdapter().getCount());

        about.findViewById(R.id.btnEmailLogs).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The started intent is a chooser; the actual mail is the intent nested in its
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String value : about.mAboutItemValueList) {
            assertTrue(body, body.contains(value));
        }

        // A SIM that needs a PIN makes the button show a dialog first. Confirming it opens
        // SecuritySettings for an admin and shows a no-rights toast to anyone else.
        Configuration.isSimPin = "pin-required";
        for (boolean admin : new boolean[]{true, false}) {
            User.setAdmin(admin);
            about.findViewById(R.id.btnEmailLogs).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Run the work the dialog button posted before checking what it started.
            shadowOf(Looper.getMainLooper()).idle();
            if (admin) {
                assertEquals(SecuritySettings.class.getName(), nextStarted());
            } else {
                assertEquals(app.getString(R.string.toast_no_admin_rights), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** Taps the current page's body text at x (a touch that ends there). */
    private static void tapBody(TipsActivity tips, boolean right) {
        ViewPager pager = tips.findViewById(R.id.viewpager);
        View body = null;
        // Neighbouring pages stay alive inside the pager, so several fragments exist; matching
        // each step-type argument to the current index picks the visible one. If none matches,
        // body stays null and getWidth throws.
        for (Fragment page : tips.getSupportFragmentManager().getFragments()) {
            if (page.requireArguments().getInt(Step40Fragment.KEY_STEP_TYPE) == pager.getCurrentItem()) {
                body = page.requireView().findViewById(R.id.tvStepBody);
            }
        }
        long now = SystemClock.uptimeMillis();
        // Forward taps land 2 px inside the right edge and back taps 2 px from the left, at half
        // height; for a 300 px wide body a forward tap is at x 298.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right ? body.getWidth() - 2 : 2, body.getHeight() / 2f, 0);
        body.dispatchTouchEvent(up);
        // Lets any page change posted by the tap run before the caller reads the current item.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipsFromHelpStartOnTheFourthPageTheArrowsTurnPagesAndTheCheckCloses() {
        // Opening from Help starts at index 3 of the 12 pages, and opening also stores the
        // tips_shown flag.
        Intent fromHelp = new Intent(app, TipsActivity.class).putExtra("keyTipsFromHelp", true);
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, fromHelp).setup().get();
        ViewPager pager = tips.findViewById(R.id.viewpager);
        assertTrue(SharedPrefs.getPrefBoolean(tips, "tips_shown"));
        assertEquals(12, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        tapBody(tips, true);
        assertEquals(4, pager.getCurrentItem());
        tapBody(tips, true);
        assertEquals(5, pager.getCurrentItem());
        tapBody(tips, false);
        assertEquals(4, pager.getCurrentItem());
        tapBody(tips, false);
        assertEquals(3, pager.getCurrentItem());

        // Jump to the last page, index 11, without animation; a forward tap there finishes the
        // activity instead of turning the page.
        pager.setCurrentItem(11, false);
        shadowOf(Looper.getMainLooper()).idle();
        tapBody(tips, true);
        assertTrue(tips.isFinishing());
    }
}
