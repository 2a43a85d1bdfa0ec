package com.lanveza;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lanveza.start.Host;

import org.robolectric.shadows.ShadowDialog;

/** What a user does in several tests' set-ups. */
public class TestSteps {

    /** Fills the home screen's login popup, taps OK and lets the registration run. */
    public static void logIn(String user, String password) throws InterruptedException {
        // The login popup must be the latest dialog; any dialog opened after it breaks this step.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.editLoginUsername)).setText(user);
        ((EditText) login.findViewById(R.id.editLoginPassword)).setText(password);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Leaves time for the login and registration to finish before the caller checks them.
        Host.run(3000);
    }

    /** What the preference's dialog does on OK: the value is kept only if the screen's listener accepts it. */
    public static boolean edit(PreferenceActivity screen, String key, Object value) {
        Preference p = screen.findPreference(key);
        // A refusing listener leaves the stored value as it was, as the real dialog does.
        if (p.getOnPreferenceChangeListener() != null && !p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) {
            return false;
        }
        // Any other preference is taken as a checkbox; a value of the wrong type throws
        // ClassCastException and fails the test.
        if (p instanceof EditTextPreference) {
            ((EditTextPreference) p).setText((String) value);
        } else if (p instanceof ListPreference) {
            ((ListPreference) p).setValue((String) value);
        } else {
            ((CheckBoxPreference) p).setChecked((Boolean) value);
        }
        return true;
    }
}
