/*
 * Shows the general settings screen and keeps one ringtone setting under watch while it is open.
 * onCreate puts a toolbar above the preference list and loads the XML screen. It then enables or
 * disables the sub-screen entries by User.isAdmin(), fills the ringtone summary and records the
 * ringtone value as it stood on entry. The shared-preference listener refreshes that summary after
 * every change. On back press, an empty stored ringtone value is replaced by the recorded one
 * before the activity closes.
 */
package com.lanveza.settings.general;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.data.User;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.L;

import java.util.HashMap;

/**
 * Suppresses deprecation warnings because the whole screen is built on the android.preference API.
 */
@SuppressWarnings("deprecation")
public class GeneralSettings extends AppsPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    //region Local Variable
    private final String PREF_CALL_SCREEN = "pref_settings_call_screen";
    /**
     * These keys must match the keys in pref_general_settings, because findPreference returns null
     * for an unknown key and the setEnabled calls in onCreate would then throw.
     */
    private final String PREF_MESSAGE_SCREEN = "pref_settings_message_screen";
    private final String PREF_SOS_SCREEN = "pref_settings_sos_screen";
    private final String PREF_TRACKING_SCREEN = "pref_settings_tracking_screen";
    private final String PREF_INTERNET_CALL_SCREEN = "pref_settings_internetcall_screen";
    private final String PREF_AUDIO_SCREEN = "pref_settings_audio_screen";
    private final String PREF_DISPLAY_SCREEN = "pref_settings_display_screen";
    private final String PREF_TIME_SCREEN = "pref_settings_time_screen";
    private final String PREF_SECURITY_SCREEN = "pref_settings_security_screen";
    private final String PREF_POWER_SCREEN = "pref_settings_power_screen";

    /**
     * Default shared preferences, the same store this activity listens to for changes.
     */
    private SharedPreferences settings;
    /**
     * Ringtone value recorded in onCreate so onBackPressed can restore it; revertCurrentChanges
     * sets this to null.
     */
    private HashMap<String, Object> mCurrentSettings;

    //App Ring Tone
    public static final String PREF_THEAPP_AUDIO_RINGTONE = "pref_theapp_audio_ringtone";
    /**
     * The stored value is parsed as an index into the ringtone entries array, so "0" selects the
     * first entry.
     */
    public static final String DEFAULT_THEAPP_AUDIO_RINGTONE = "0";
    /**
     * Null when the XML has no entry with this key; updateSummaries checks for that.
     */
    public Preference mRingToneScreen;

    //endregion

    //region Activity Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Walks three parents up from the list view to the LinearLayout that holds it; a different
        // layout nesting would make this cast throw ClassCastException.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        // Index 0 puts the toolbar above the list rather than below it.
        root.addView(bar, 0);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_general_settings);
        // Registered before any summary is set, so every later write to the store refreshes the
        // summary through onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        mCurrentSettings = new HashMap<>();


        // Looked up through the preference manager and kept in a field, because updateSummaries
        // needs it on every change.
        mRingToneScreen = (Preference) getPreferenceManager().findPreference(PREF_THEAPP_AUDIO_RINGTONE);

        Preference callScreen = (Preference) getPreferenceManager().findPreference(PREF_CALL_SCREEN);
        Preference messageScreen = (Preference) getPreferenceManager().findPreference(PREF_MESSAGE_SCREEN);
        Preference sosScreen = (Preference) getPreferenceManager().findPreference(PREF_SOS_SCREEN);
        Preference trackingScreen = (Preference) getPreferenceManager().findPreference(PREF_TRACKING_SCREEN);
        Preference internetCallScreen = (Preference) getPreferenceManager().findPreference(PREF_INTERNET_CALL_SCREEN);
        Preference audioScreen = (Preference) getPreferenceManager().findPreference(PREF_AUDIO_SCREEN);
        Preference displayScreen = (Preference) getPreferenceManager().findPreference(PREF_DISPLAY_SCREEN);
        Preference timeScreen = (Preference) getPreferenceManager().findPreference(PREF_TIME_SCREEN);
        Preference securityScreen = (Preference) getPreferenceManager().findPreference(PREF_SECURITY_SCREEN);
        Preference powerScreen = (Preference) getPreferenceManager().findPreference(PREF_POWER_SCREEN);

        // Non-admin users see all ten entries greyed out; admins get every one enabled.
        if (!User.isAdmin()) {
            callScreen.setEnabled(false);
            messageScreen.setEnabled(false);
            sosScreen.setEnabled(false);
            trackingScreen.setEnabled(false);
            internetCallScreen.setEnabled(false);
            audioScreen.setEnabled(false);
            displayScreen.setEnabled(false);
            timeScreen.setEnabled(false);
            securityScreen.setEnabled(false);
            powerScreen.setEnabled(false);
        } else {
            callScreen.setEnabled(true);
            messageScreen.setEnabled(true);
            sosScreen.setEnabled(true);
            trackingScreen.setEnabled(true);
            internetCallScreen.setEnabled(true);
            audioScreen.setEnabled(true);
            displayScreen.setEnabled(true);
            timeScreen.setEnabled(true);
            securityScreen.setEnabled(true);
            powerScreen.setEnabled(true);
        }


        updateSummaries();
        // Records the ringtone value as it stood when the screen opened; this is the value
        // revertCurrentChanges writes back.
        saveCurrentSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is set in onResume, so it is set again each time the screen returns to the
        // foreground.
        LinearLayout bannerCallLayout = findViewById(R.id.layoutSettingsTopStatusBar);
        String bannerText = getString(R.string.string_menu_settings);

        /* Pass banner view and text to base class*/
        setBannerLayout(bannerCallLayout, bannerText);
    }
    //endregion

    //region Override Preference Methods
    @Override
    public void onBackPressed() {
        // Only an empty stored value triggers the restore; any non-empty choice made on this
        // screen is kept.
        if (settings.getString(PREF_THEAPP_AUDIO_RINGTONE, DEFAULT_THEAPP_AUDIO_RINGTONE).equals("")) {
            revertCurrentChanges();
        }
        super.onBackPressed();
    }
    //endregion

    //region Private Methods
    private void revertCurrentChanges() {
        SharedPreferences.Editor editor = settings.edit();

        // Writes the value recorded in onCreate back under the same key, then drops the record.
        editor.putString(PREF_THEAPP_AUDIO_RINGTONE, (String) mCurrentSettings.get(PREF_THEAPP_AUDIO_RINGTONE));

        editor.apply();
        mCurrentSettings = null;
    }

    public void updateSummaries() {
        if (null != mRingToneScreen) {
            // The raw stored value is shown first, as a fallback when it is not a valid index.
            mRingToneScreen.setSummary(settings.getString(PREF_THEAPP_AUDIO_RINGTONE, DEFAULT_THEAPP_AUDIO_RINGTONE));

            int ringTone = Integer.parseInt(settings.getString(PREF_THEAPP_AUDIO_RINGTONE, DEFAULT_THEAPP_AUDIO_RINGTONE));
            L.print(1, PREF_THEAPP_AUDIO_RINGTONE, ringTone + "");
            String[] ringToneSummaries = getResources().getStringArray(R.array.pref_audio_theapp_ringtone_entries);
            // The value becomes the entry label only when it is below the array length. For
            // example, "2" with four entries shows entries[2], while "7" keeps the raw "7".
            if (ringToneSummaries.length > 0 && ringTone < ringToneSummaries.length) {
                mRingToneScreen.setSummary(ringToneSummaries[ringTone]);
            }

        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Ignores which key changed and refreshes the ringtone summary every time.
        updateSummaries();
    }

    private void saveCurrentSettings() {
        // Reads through the default, so "0" is recorded when nothing has been stored yet.
        mCurrentSettings.put(PREF_THEAPP_AUDIO_RINGTONE, settings.getString(PREF_THEAPP_AUDIO_RINGTONE, DEFAULT_THEAPP_AUDIO_RINGTONE));
    }


    //endregion

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The match ignores case, and only the call screen key opens CallSettings. Returning false
        // leaves the default click handling in place.
        if (preference.getKey().equalsIgnoreCase(PREF_CALL_SCREEN)) {
            startActivity(new Intent(this, CallSettings.class));
        }
        return false;
    }
}
