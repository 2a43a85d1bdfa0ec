/*
 * Lets an administrator view and change two settings held on a connected device: how long its
 * display stays on and its display language. On creation the screen checks the connection and
 * admin rights, then GetDisplaySettingsValueLoader fetches tags DA and DC in the background, turns
 * the seconds value and language name into list indexes, writes them into the default shared
 * preferences and snapshots them. Edits made on the preference screen are stored as those index
 * strings, and every change refreshes both summaries. On back, if the stored indexes differ from
 * the fetched ones, a dialog either restores the snapshot or starts SetDisplaySettingLoader, which
 * maps the indexes back, sends them, reports per-tag errors and closes the screen.
 */
package com.lanveza.settings.general;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.Configurations;
import com.lanveza.data.GetSettingsResponse;
import com.lanveza.data.SetResults;
import com.lanveza.data.SetSettingsResponse;
import com.lanveza.data.User;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.webservices.GetSettings;
import com.lanveza.webservices.SetSetting;

import java.util.HashMap;

public class DisplaySettings extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Raw language name last read from the device response, or set from the stored index just
     * before sending.
     */
    private String displayLanguage;
    /**
     * Raw display-on time in seconds from the device response; it stays 0 until a DA tag is
     * parsed.
     */
    private int displayOnTimer;
    public GetDisplaySettingsValueLoader mGetDisplaySettingsValueLoader;

    /**
     * Both loaders share progressDialog: each creates and shows it in onPreExecute, then dismisses
     * and nulls it in onPostExecute.
     */
    public SetDisplaySettingLoader mSetDisplaySettingLoader;
    public ProgressDialog  progressDialog;
    /**
     * These keys must match the keys in the pref_display XML, or findPreference returns null and
     * the stored values are never read back.
     */
    private final String PREF_DISPLAY_ON_TIMER = "pref_display_on_timer";
    private final String PREF_DISPLAY_LANGUAGE = "pref_display_language";
    private SharedPreferences settings;
    private final String DEFAULT_DISPLAY_ON_TIMER = "90 Seconds";
    private final String DEFAULT_DISPLAY_LANGUAGE = "Engish";
    /**
     * Snapshot of the two stored index strings taken right after the device values are loaded, so
     * that Cancel can restore them.
     */
    private HashMap<String, Object> mCurrentSettings;

    private Preference prefDisplayOnTimer;
    private Preference prefDisplayLanguage;

    /**
     * Index strings written from the device response; onBackPressed compares the current stored
     * values against them to decide whether anything changed.
     */
    private String displayOnTimerVal;
    private String displayLanguageVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar is inserted at position 0 of the layout three levels above the preference
        // list, so it sits above the list rather than inside it.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        root.addView(bar, 0);

        mCurrentSettings = new HashMap<>();
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference screen must be loaded before any summaries are set, because
        // updateSummaries uses the Preference objects found here.
        addPreferenceForApiBelow11();

        // The listener is registered before the loader writes the device values, so those writes
        // also refresh the summaries.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // The null check keeps a second fetch from starting if a loader already exists. Without a
        // connection or admin rights the screen shows a toast and closes without loading anything.
        if (Configuration.isMaxwellConnected() && mGetDisplaySettingsValueLoader == null) {
            if (User.isAdmin()) {
                mGetDisplaySettingsValueLoader = new GetDisplaySettingsValueLoader();
                mGetDisplaySettingsValueLoader.execute();
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
                finish();
            }
        } else {
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBannerLayout((LinearLayout) findViewById(R.id.layoutSettingsTopStatusBar), getString(R.string.title_activity_displaysettings));
    }

    /**
     * Nothing is sent to the device on back when both stored indexes equal the fetched ones
     * ignoring case; any difference opens the save dialog. If a fetched value had no match, its
     * baseline is still null, equalsIgnoreCase(null) is false, and the dialog is shown.
     */
    @Override
    public void onBackPressed() {
        if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).
                equalsIgnoreCase(displayOnTimerVal) &&
                settings.getString(PREF_DISPLAY_LANGUAGE, DEFAULT_DISPLAY_LANGUAGE).
                equalsIgnoreCase(displayLanguageVal)) {
            finish();
        } else {
            showAlert(getString(R.string.save), getString(R.string.save_message)).show();
        }
    }

    /**
     * The raw stored value is set as a summary first and then replaced by the matching label from
     * the entries array. For example a stored timer value of "6" shows entries[6]. The guards only
     * skip the label when the array is empty or the index is larger than its length.
     */
    public void updateSummaries() {
        prefDisplayOnTimer.setSummary(settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER));
        prefDisplayLanguage.setSummary(settings.getString(PREF_DISPLAY_LANGUAGE, DEFAULT_DISPLAY_LANGUAGE));
        int displayOnTimerIndex = Integer.parseInt(settings.getString(PREF_DISPLAY_ON_TIMER, "0"));
        String[] displayOnTimerEntries = getResources().getStringArray(R.array.pref_display_on_timer_entries);

        if ((displayOnTimerEntries.length > 0) && (displayOnTimerIndex <= displayOnTimerEntries.length)) {
            prefDisplayOnTimer.setSummary(displayOnTimerEntries[displayOnTimerIndex]);
        }

        int displayLanguageIndex = Integer.parseInt(settings.getString(PREF_DISPLAY_LANGUAGE, "0"));
        String[] displayLanguageEntries = getResources().getStringArray(R.array.pref_display_language_entries);

        if ((displayLanguageEntries.length > 0) && (displayLanguageIndex <= displayLanguageEntries.length)) {
            prefDisplayLanguage.setSummary(displayLanguageEntries[displayLanguageIndex]);
        }
    }

    /**
     * Any key change refreshes both summaries, including the writes made by the loader and by
     * revertCurrentChanges.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }

    /**
     * The dialog is not cancelable, so the user must choose a button. Cancel restores the snapshot
     * and closes the screen. Save starts the upload only when Wi-Fi is on, the device is
     * connected, a user is logged in and that user is an admin; a non-admin gets a toast and the
     * screen closes. Any other failed check shows a toast and leaves the screen open, so the user
     * can press back again.
     */
    public AlertDialog showAlert(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                revertCurrentChanges();
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (Configuration.isWIFION) {
                    if (Configuration.isMaxwellConnected()) {
                        if (Configuration.isUserLogIn) {
                            if (User.isAdmin()) {
                                mSetDisplaySettingLoader = new SetDisplaySettingLoader();
                                mSetDisplaySettingLoader.execute();
                            } else {
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
                                finish();
                            }
                        } else {
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                        }
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                    }
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                }
            }
        });

        return builder.create();

    }

    /**
     * Writes the snapshot back, which fires the change listener, and then drops the map reference;
     * the only shown caller closes the activity right after.
     */
    private void revertCurrentChanges() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_DISPLAY_ON_TIMER, (String) (mCurrentSettings.get(PREF_DISPLAY_ON_TIMER)));
        editor.putString(PREF_DISPLAY_LANGUAGE, (String) (mCurrentSettings.get(PREF_DISPLAY_LANGUAGE)));
        editor.apply();

        mCurrentSettings = null;
    }

    /**
     * Values are read from preferences, so they are the indexes the loader has just written, or
     * the defaults when a key was never stored.
     */
    private void saveCurrentSettings() {
        mCurrentSettings.put(PREF_DISPLAY_ON_TIMER, settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER));
        mCurrentSettings.put(PREF_DISPLAY_LANGUAGE, settings.getString(PREF_DISPLAY_LANGUAGE, DEFAULT_DISPLAY_LANGUAGE));
    }

    /**
     * Clears any current screen before inflating pref_display, so the preferences are not added
     * twice, and then caches the two Preference objects used for summaries.
     */
    public void addPreferenceForApiBelow11() {
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.pref_display);

        prefDisplayOnTimer = findPreference(PREF_DISPLAY_ON_TIMER);
        prefDisplayLanguage = findPreference(PREF_DISPLAY_LANGUAGE);
    }

    /**
     * Fetches the DA and DC values on a background thread and, back on the main thread, turns them
     * into stored index strings and the baseline that onBackPressed compares against.
     */
    private class GetDisplaySettingsValueLoader extends AsyncTask<Void, Void, GetSettingsResponse> {
        private GetSettings mGetSettings;
        private GetSettingsResponse mGetSettingsResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DisplaySettings.this);
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The platform's message text view is looked up after show(), once the dialog's views
            // exist, and its text size is set to 22 on a 7-inch tablet and 15 otherwise.
            TextView msgView = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            boolean isSevenInch = getString(R.string.screen_type).equals("7-inch-tablet");
            float textSize = isSevenInch ? 22 : 15;
            msgView.setTextSize(textSize);
        }

        @Override
        protected GetSettingsResponse doInBackground(Void... voids) {
            // Any exception here leaves the response null. onPostExecute then reports it and
            // closes the screen.
            try {
                mGetSettings = new GetSettings(new String[]{"DA", "DC"});
                mGetSettingsResponse = mGetSettings.getSettings();
            } catch (Exception e) {
            }
            return mGetSettingsResponse;
        }

        @Override
        protected void onPostExecute(GetSettingsResponse getSettingsResponse) {
            // The whole result handling is wrapped so that a bad value, such as a non-numeric DA
            // or a missing DC, is only logged and does not crash the activity.
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (getSettingsResponse != null) {
                    // Error codes -1 and 0 are both treated as success; any other code shows the
                    // response's error message.
                    if ((getSettingsResponse.getError() == -1) || (getSettingsResponse.getError() == 0)) {
                        Configurations[] configurationses = getSettingsResponse.getConfigurations();
                        // Tags are matched ignoring case, and a tag that appears twice keeps its
                        // last value.
                        for (Configurations configurations : configurationses) {
                            if (configurations.getTag().equalsIgnoreCase("DA")) {
                                displayOnTimer = Integer.valueOf(configurations.getValue());
                            } else if (configurations.getTag().equalsIgnoreCase("DC")) {
                                displayLanguage = configurations.getValue();
                            }
                        }

                        // The application context yields the same default preference file as the
                        // one read in onCreate.
                        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = settings.edit();

                        // Device seconds map to list indexes: 0, 5, 10, 15, 30, 60, 120, 180, 240,
                        // 300, 600, 900, 1200, 1800, 3600 and 7200 become "0" through "15". For
                        // example 120 seconds is stored as "6". A value outside this table leaves
                        // the stored index and displayOnTimerVal unchanged.
                        if (displayOnTimer == 0) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "0");
                            displayOnTimerVal = "0";
                        } else if (displayOnTimer == 5) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "1");
                            displayOnTimerVal = "1";
                        } else if (displayOnTimer == 10) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "2");
                            displayOnTimerVal = "2";
                        } else if (displayOnTimer == 15) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "3");
                            displayOnTimerVal = "3";
                        } else if (displayOnTimer == 30) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "4");
                            displayOnTimerVal = "4";
                        } else if (displayOnTimer == 60) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "5");
                            displayOnTimerVal = "5";
                        } else if (displayOnTimer == 120) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "6");
                            displayOnTimerVal = "6";
                        } else if (displayOnTimer == 180) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "7");
                            displayOnTimerVal = "7";
                        } else if (displayOnTimer == 240) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "8");
                            displayOnTimerVal = "8";
                        } else if (displayOnTimer == 300) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "9");
                            displayOnTimerVal = "9";
                        } else if (displayOnTimer == 600) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "10");
                            displayOnTimerVal = "10";
                        } else if (displayOnTimer == 900) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "11");
                            displayOnTimerVal = "11";
                        } else if (displayOnTimer == 1200) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "12");
                            displayOnTimerVal = "12";
                        } else if (displayOnTimer == 1800) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "13");
                            displayOnTimerVal = "13";
                        } else if (displayOnTimer == 3600) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "14");
                            displayOnTimerVal = "14";
                        } else if (displayOnTimer == 7200) {
                            editor.putString(PREF_DISPLAY_ON_TIMER, "15");
                            displayOnTimerVal = "15";
                        }

                        // Language names map to indexes, matched ignoring case: english "0",
                        // french "1", spanish "2", japanese "3", russian "4". Any other name
                        // leaves both the stored index and displayLanguageVal unchanged.
                        if (displayLanguage.equalsIgnoreCase("english")) {
                            editor.putString(PREF_DISPLAY_LANGUAGE, "0");
                            displayLanguageVal = "0";
                        } else if (displayLanguage.equalsIgnoreCase("french")) {
                            editor.putString(PREF_DISPLAY_LANGUAGE, "1");
                            displayLanguageVal = "1";
                        } else if (displayLanguage.equalsIgnoreCase("spanish")) {
                            editor.putString(PREF_DISPLAY_LANGUAGE, "2");
                            displayLanguageVal = "2";
                        } else if (displayLanguage.equalsIgnoreCase("japanese")) {
                            editor.putString(PREF_DISPLAY_LANGUAGE, "3");
                            displayLanguageVal = "3";
                        } else if (displayLanguage.equalsIgnoreCase("russian")) {
                            editor.putString(PREF_DISPLAY_LANGUAGE, "4");
                            displayLanguageVal = "4";
                        }

                        // apply() writes the values in memory right away and to disk later, and it
                        // triggers onSharedPreferenceChanged for each changed key.
                        editor.apply();

                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getSettingsResponse.getErrorMessage());
                    }
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                    // finish() does not return early, so the snapshot and summary refresh below
                    // still run for a null response.
                    finish();
                }
                // Runs on success and on error, so the snapshot holds whatever the preferences
                // contain at this point.
                saveCurrentSettings();
                updateSummaries();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the stored indexes back into device values, sends them as tags DA and DC, shows any
     * errors and always closes the screen.
     */
    private class SetDisplaySettingLoader extends AsyncTask<Void, Void, SetSettingsResponse> {
        SetSettingsResponse setResponse;
        /**
         * An index with no match in the table below leaves this at its default of 0.
         */
        private int          displayTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DisplaySettings.this);
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            TextView msgView = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            boolean isSevenInch = getString(R.string.screen_type).equals("7-inch-tablet");
            float textSize = isSevenInch ? 22 : 15;
            msgView.setTextSize(textSize);

        }


        @Override
        protected SetSettingsResponse doInBackground(Void... voids) {
            try {
                // Starting with an empty response object means a lost connection at this point
                // returns that object rather than null.
                setResponse = new SetSettingsResponse();
                if (Configuration.isMaxwellConnected()) {
                    // This table is the reverse of the one in GetDisplaySettingsValueLoader: index
                    // "6" is sent as 120 seconds and "15" as 7200. The preference is read again
                    // for each comparison, which reads the same stored value every time.
                    if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("0")) {
                        displayTime = 0;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("1")) {
                        displayTime = 5;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("2")) {
                        displayTime = 10;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("3")) {
                        displayTime = 15;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("4")) {
                        displayTime = 30;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("5")) {
                        displayTime = 60;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("6")) {
                        displayTime = 120;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("7")) {
                        displayTime = 180;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("8")) {
                        displayTime = 240;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("9")) {
                        displayTime = 300;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("10")) {
                        displayTime = 600;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("11")) {
                        displayTime = 900;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("12")) {
                        displayTime = 1200;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("13")) {
                        displayTime = 1800;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("14")) {
                        displayTime = 3600;
                    } else if (settings.getString(PREF_DISPLAY_ON_TIMER, DEFAULT_DISPLAY_ON_TIMER).equalsIgnoreCase("15")) {
                        displayTime = 7200;
                    }

                    // Index "0" to "4" maps back to english, french, spanish, japanese and
                    // russian. This writes the outer displayLanguage field from the background
                    // thread, and an unmatched index keeps its previous value.
                    if (settings.getString(PREF_DISPLAY_LANGUAGE, DEFAULT_DISPLAY_LANGUAGE).equalsIgnoreCase("0")) {
                        displayLanguage = "english";
                    } else if (settings.getString(PREF_DISPLAY_LANGUAGE, DEFAULT_DISPLAY_LANGUAGE).equalsIgnoreCase("1")) {
                        displayLanguage = "french";
                    } else if (settings.getString(PREF_DISPLAY_LANGUAGE, DEFAULT_DISPLAY_LANGUAGE).equalsIgnoreCase("2")) {
                        displayLanguage = "spanish";
                    } else if (settings.getString(PREF_DISPLAY_LANGUAGE, DEFAULT_DISPLAY_LANGUAGE).equalsIgnoreCase("3")) {
                        displayLanguage = "japanese";
                    } else if (settings.getString(PREF_DISPLAY_LANGUAGE, DEFAULT_DISPLAY_LANGUAGE).equalsIgnoreCase("4")) {
                        displayLanguage = "russian";
                    }

                    // Tags and values are passed as parallel arrays, so DA must stay first with
                    // the seconds and DC second with the language.
                    SetSetting setSetting = new SetSetting(new String[]{"DA", "DC"}, new String[]{String.valueOf(displayTime), displayLanguage});
                    setResponse = setSetting.setSettings();
                }

            } catch (Exception e) {
                // Any exception leads to a null result, which onPostExecute reports as a lost
                // connection.
                setResponse = null;
            }
            return setResponse;
        }

        @Override
        protected void onPostExecute(SetSettingsResponse setResponse) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (setResponse != null) {
                    // On overall success each tag's own error code is checked, and every nonzero
                    // code shows that tag's message as a toast.
                    if ((setResponse.getError() == -1) || (setResponse.getError() == 0)) {
                        SetResults[] setResults = setResponse.getSetResults();
                        for (SetResults setResult : setResults) {
                            if (setResult.getTag().equalsIgnoreCase("DA")) {
                                if (setResult.getError() != 0)
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), setResult.getMessage());
                            } else if (setResult.getTag().equalsIgnoreCase("DC")) {
                                if (setResult.getError() != 0)
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), setResult.getMessage());
                            }
                        }
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), setResponse.getErrorMessage());
                    }
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The screen closes after any outcome, including errors, so the user does not stay on
            // it after a save attempt.
            finish();
        }

    }
}
