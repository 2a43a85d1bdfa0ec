/*
 * Loads two remote settings, tagged "DD" and "DB", through GetSettings, stores them in the default
 * SharedPreferences and shows them for editing in preferences inflated from R.xml.pref_time.
 * onCreate starts GetTimeSettingsValueLoader. Its onPostExecute converts the "DD" offset string
 * into a list index, writes both values, then calls addPreferenceForApiBelow11, which builds the
 * screen and snapshots the loaded values. On back, onBackPressed compares the stored preferences
 * with that snapshot and, if they differ, showAlert offers to revert them or to send them with
 * SetTimeSettingLoader. Both tasks share the progressDialog field, and every preference write
 * refreshes the time zone summary through the registered change listener.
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

/**
 * This class is Time Settings screen.
 */

public class TimeSettings extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created only once in onCreate; the null check there keeps a second load from starting while
     * this reference is set.
     */
    public GetTimeSettingsValueLoader mGetTimeSettingsValueLoader;
    /**
     * Created on each press of the save button in the unsaved-changes alert.
     */
    public SetTimeSettingLoader mSetTimeSettingLoader;
    /**
     * Shared by both tasks: each onPreExecute replaces it and each onPostExecute dismisses it and
     * sets it back to null.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds a list index as a string, from "0" to "40", not the remote offset string;
     * updateSummaries uses it as an index into pref_time_time_zone_entries.
     */
    private final String PREF_TIME_TIME_ZONE = "pref_time_time_zone";          //key for the time zone in shared preferences
    private final String PREF_TIME_24_HOURS = "pref_time_24_hours";

    /**
     * Index "0" is the first entry of both mapping tables, which pairs with the remote value
     * "-12.00".
     */
    private final String DEFAULT_TIME_TIME_ZONE = "0";
    private final boolean DEFAULT_TIME_24_HOURS = true;

    private Preference prefTimeZone;
    private SharedPreferences settings;

    /**
     * Remote offset string built from the stored index in SetTimeSettingLoader.doInBackground; an
     * index with no case leaves the last value, starting at "0".
     */
    private String timeZone = "0";
    /**
     * Index string of the loaded time zone, the baseline that onBackPressed compares against; it
     * stays "0" if the remote value matched no case.
     */
    private String timeZoneVal = "0";
    /**
     * Raw "DD" value as received; it is only read by the index mapping in the load task.
     */
    private String timeTimezone = "0";
    /**
     * Loaded "DB" value, and the baseline for the 24-hour preference in onBackPressed and the
     * rollback snapshot.
     */
    private boolean time24Hour = true;

    /**
     * Rollback snapshot keyed by the two preference keys; filled by saveCurrentSettings and
     * cleared to null by revertCurrentChanges.
     */
    private HashMap<String, Object> mCurrentSettings;

    /**
     * This method is used for initialization. This is the main entry point of Time Settings screen,
     * called when screen is loaded.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Climbs three parents up from the list view to reach the LinearLayout of the preference
        // layout, then inserts the toolbar at position 0 so it sits above the list. This depends
        // on that exact view nesting; a different layout would break the cast or place the toolbar
        // wrongly.
        final LinearLayout preferenceRoot = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        final Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, preferenceRoot, false);
        preferenceRoot.addView(bar, 0);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        mCurrentSettings = new HashMap<>();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered before any load, so the writes made by the load task and by
        // revertCurrentChanges refresh the summary. Until addPreferenceForApiBelow11 sets
        // prefTimeZone, updateSummaries does nothing.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        // The screen opens only when connected and no load task exists yet. If the user is not an
        // admin, or there is no connection, a toast is shown and the activity finishes without
        // loading.
        if (Configuration.isMaxwellConnected() && mGetTimeSettingsValueLoader == null)   // first checking if maxwell is connected
        {
            if (User.isAdmin()) {
                mGetTimeSettingsValueLoader = new GetTimeSettingsValueLoader();
                mGetTimeSettingsValueLoader.execute();
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
                finish();
            }
        } else {
            finish();
            // The toast uses the application context, so it still shows after finish has been
            // called just before it.
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout layout = findViewById(R.id.layoutSettingsTopStatusBar);
        // Refreshes the status banner on every resume with the track-time title.
        setBannerLayout(layout, getString(R.string.string_track_time));
    }

    @Override
    public void onBackPressed() {
        // Reads what is stored now, which includes the user's edits, and compares it with the
        // values the load task wrote. For example, loaded "16" and picked "17" differ, so the save
        // alert appears; unchanged values close the screen directly.
        String tempTimeZoneValue = settings.getString(PREF_TIME_TIME_ZONE, DEFAULT_TIME_TIME_ZONE);
        boolean temp24HoursValue = settings.getBoolean(PREF_TIME_24_HOURS, DEFAULT_TIME_24_HOURS);

        if (timeZoneVal.equals(tempTimeZoneValue) && time24Hour == temp24HoursValue)        //if user doesn't make any change the screen is closed, otherwise an alert asks to save changes
        {
            finish();
        } else {
            showAlert(getString(R.string.save), getString(R.string.save_message)).show();
        }
    }

    /**
     * This method is used to update summary according to change the data
     */
    public void updateSummaries() {
        if (prefTimeZone != null) {
            // Sets the raw index as the summary first, then replaces it with the readable entry
            // when the index is inside the array. For example, stored "24" shows entry 24 of
            // pref_time_time_zone_entries. A stored value that is not numeric makes parseInt throw
            // here.
            prefTimeZone.setSummary(settings.getString(PREF_TIME_TIME_ZONE, DEFAULT_TIME_TIME_ZONE));
            int timeZoneValue = Integer.parseInt(settings.getString(PREF_TIME_TIME_ZONE, DEFAULT_TIME_TIME_ZONE));
            String timeZoneString[] = getResources().getStringArray(R.array.pref_time_time_zone_entries);
            if (timeZoneString.length > 0 && timeZoneValue < timeZoneString.length) {
                prefTimeZone.setSummary(timeZoneString[timeZoneValue]);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts to any key, not only the time zone key, because the summary is rebuilt as a
        // whole.
        updateSummaries();
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot dismiss it; the user must
     * pick cancel or save.
     */
    public AlertDialog showAlert(String saveTitle, String saveMessage)            // Alert when user not save the change
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(saveTitle);
        alertDialog.setMessage(saveMessage);
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Writes the snapshot back into preferences before closing, so the stored values
                // again match what was loaded.
                revertCurrentChanges();                                                // Canceling and reverting back to old settings
                finish();
            }
        });
        alertDialog.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Save goes ahead only when Wi-Fi is on, the connection check passes, the user is
                // logged in and is an admin. Any failed check except the admin check only shows a
                // toast, which leaves the screen open with the edited, unsent preferences.
                if (Configuration.isWIFION)                                                  // first checking if wifi is on
                {
                    if (Configuration.isMaxwellConnected())                                      // checking if maxwell is connected
                    {
                        if (Configuration.isUserLogIn)                                               // checking if user is logged in
                        {
                            if (User.isAdmin()) {
                                // A new task each time, since an AsyncTask instance can be
                                // executed only once.
                                mSetTimeSettingLoader = new SetTimeSettingLoader();
                                mSetTimeSettingLoader.execute();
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
        return alertDialog.create();

    }

    /**
     * Needs saveCurrentSettings to have run, because the values are cast straight from the map.
     * The map is set to null afterwards, so this works once per snapshot. The apply writes also
     * trigger onSharedPreferenceChanged.
     */
    private void revertCurrentChanges()                                     // reverting back to original settings
    {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(PREF_TIME_TIME_ZONE, (String) mCurrentSettings.get(PREF_TIME_TIME_ZONE));
        editor.putBoolean(PREF_TIME_24_HOURS, (Boolean) mCurrentSettings.get(PREF_TIME_24_HOURS));
        editor.apply();
        mCurrentSettings = null;
    }

    private void saveCurrentSettings()                                      // Saving of current settings so that for rollback these can be kept
    {
        // Stores the loaded baseline fields, not the current preference values, so a revert
        // returns to what the remote side reported.
        mCurrentSettings.put(PREF_TIME_TIME_ZONE, timeZoneVal);
        mCurrentSettings.put(PREF_TIME_24_HOURS, time24Hour);
    }

    public void addPreferenceForApiBelow11()                         // populating time settings screen
    {
        // Clears any existing screen before inflating, so repeated calls do not stack duplicate
        // preferences.
        setPreferenceScreen(null);
        // Add 'Time' preferences, defined in the XML file
        addPreferencesFromResource(R.xml.pref_time);

        // Must be set before updateSummaries, which skips everything while this is null. It also
        // has to come after the load task's apply, so the inflated preferences show the loaded
        // values.
        prefTimeZone = findPreference(PREF_TIME_TIME_ZONE);
        saveCurrentSettings();

        updateSummaries();
    }

    /**
     * This Asynctask class is used for getting time Settings values for time zone and 24 hours format.
     * Creates a progress dialog when the task is executed.
     */

    private class GetTimeSettingsValueLoader extends AsyncTask<Void, Void, GetSettingsResponse> {
        /**
         * Stays null if the request throws, so doInBackground then returns null.
         */
        private GetSettingsResponse mGetSettingsResponse;
        private GetSettings mGetSettings;
        /**
         * Set only in the background thread and read in onPostExecute, which runs after
         * doInBackground completes.
         */
        private boolean mFetchFailed;

        /**
         * The dialog is shown before its message view is looked up, because that view is only
         * found once the dialog is showing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TimeSettings.this); //Create progress dialog...
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Looks up the platform's internal "message" TextView by name through the system
            // resources, since ProgressDialog offers no direct accessor for it.
            TextView messageText = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));

            // The screen_type resource string selects the text size: 22 for the "7-inch-tablet"
            // value, 15 for any other.
            if (getString(R.string.screen_type).equals("7-inch-tablet")) {
                messageText.setTextSize(22);
            } else {
                messageText.setTextSize(15);
            }
        }

        @Override
        protected GetSettingsResponse doInBackground(Void... params) {
            try {
                // Requests both tags in one call; the response's configurations are matched back
                // by tag in onPostExecute.
                mGetSettings = new GetSettings(new String[]{"DD", "DB"});
                mGetSettingsResponse = mGetSettings.getSettings();
            } catch (Exception e) {
                e.printStackTrace();
                mFetchFailed = true;
            }
            return mGetSettingsResponse;
        }

        @Override
        protected void onPostExecute(GetSettingsResponse getSettingsResponse) {
            try {
                // Dismissed before any branch, so the dialog is gone whether the load failed,
                // reported an error or succeeded.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A thrown request closes the screen without building any preferences, so the
                // rollback snapshot is never taken.
                if (mFetchFailed) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                    finish();
                    return;
                }
                if (getSettingsResponse != null) {
                    // Both -1 and 0 count as success; any other code shows the server's error
                    // message.
                    if (getSettingsResponse.getError() == -1 || getSettingsResponse.getError() == 0) {
                        for (Configurations itr : getSettingsResponse.getConfigurations())      //reading the returned configurations
                        {
                            if (itr.getTag().equals("DD")) {
                                timeTimezone = itr.getValue();
                            } else if (itr.getTag().equals("DB")) {
                                // An empty string or "false" gives false, and any other value
                                // gives true, for example "true" or "1".
                                time24Hour = !(itr.getValue().equals("") || itr.getValue().equals("false"));
                            }
                        }
                        // Rebinds to the same default preferences through the application context
                        // before editing them.
                        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                        SharedPreferences.Editor editor = settings.edit();

                        // Converts the remote offset string into the stored list index, in the
                        // same order as the table in SetTimeSettingLoader. For example, "-9.30"
                        // becomes "3" and "5.45" becomes "25". The strings must match exactly, so
                        // "0.0" matches but "0.00" does not.
                        switch (timeTimezone)                                                  // mapping time zone according to values
                        {
                            case "-12.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "0");
                                timeZoneVal = "0";
                                break;
                            case "-11.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "1");
                                timeZoneVal = "1";
                                break;
                            case "-10.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "2");
                                timeZoneVal = "2";
                                break;
                            case "-9.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "3");
                                timeZoneVal = "3";
                                break;
                            case "-9.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "4");
                                timeZoneVal = "4";
                                break;
                            case "-8.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "5");
                                timeZoneVal = "5";
                                break;
                            case "-7.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "6");
                                timeZoneVal = "6";
                                break;
                            case "-6.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "7");
                                timeZoneVal = "7";
                                break;
                            case "-5.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "8");
                                timeZoneVal = "8";
                                break;
                            case "-4.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "9");
                                timeZoneVal = "9";
                                break;
                            case "-4.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "10");
                                timeZoneVal = "10";
                                break;
                            case "-3.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "11");
                                timeZoneVal = "11";
                                break;
                            case "-3.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "12");
                                timeZoneVal = "12";
                                break;
                            case "-2.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "13");
                                timeZoneVal = "13";
                                break;
                            case "-2.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "14");
                                timeZoneVal = "14";
                                break;
                            case "-1.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "15");
                                timeZoneVal = "15";
                                break;
                            case "0.0":
                                editor.putString(PREF_TIME_TIME_ZONE, "16");
                                timeZoneVal = "16";
                                break;
                            case "1.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "17");
                                timeZoneVal = "17";
                                break;
                            case "2.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "18");
                                timeZoneVal = "18";
                                break;
                            case "3.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "19");
                                timeZoneVal = "19";
                                break;
                            case "3.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "20");
                                timeZoneVal = "20";
                                break;
                            case "4.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "21");
                                timeZoneVal = "21";
                                break;
                            case "4.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "22");
                                timeZoneVal = "22";
                                break;
                            case "5.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "23");
                                timeZoneVal = "23";
                                break;
                            case "5.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "24");
                                timeZoneVal = "24";
                                break;
                            case "5.45":
                                editor.putString(PREF_TIME_TIME_ZONE, "25");
                                timeZoneVal = "25";
                                break;
                            case "6.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "26");
                                timeZoneVal = "26";
                                break;
                            case "6.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "27");
                                timeZoneVal = "27";
                                break;
                            case "7.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "28");
                                timeZoneVal = "28";
                                break;
                            case "8.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "29");
                                timeZoneVal = "29";
                                break;
                            case "9.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "30");
                                timeZoneVal = "30";
                                break;
                            case "9.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "31");
                                timeZoneVal = "31";
                                break;
                            case "10.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "32");
                                timeZoneVal = "32";
                                break;
                            case "10.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "33");
                                timeZoneVal = "33";
                                break;
                            case "11.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "34");
                                timeZoneVal = "34";
                                break;
                            case "11.30":
                                editor.putString(PREF_TIME_TIME_ZONE, "35");
                                timeZoneVal = "35";
                                break;
                            case "12.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "36");
                                timeZoneVal = "36";
                                break;
                            case "12.45":
                                editor.putString(PREF_TIME_TIME_ZONE, "37");
                                timeZoneVal = "37";
                                break;
                            case "13.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "38");
                                timeZoneVal = "38";
                                break;
                            case "13.45":
                                editor.putString(PREF_TIME_TIME_ZONE, "39");
                                timeZoneVal = "39";
                                break;
                            case "14.00":
                                editor.putString(PREF_TIME_TIME_ZONE, "40");
                                timeZoneVal = "40";
                                break;

                            // An unmatched value writes no time zone, so the old stored index
                            // stays and timeZoneVal keeps its previous value, starting at "0".
                            default:
                                break;
                        }
                        // apply writes asynchronously, and the change listener then refreshes the
                        // summary.
                        editor.putBoolean(PREF_TIME_24_HOURS, time24Hour);
                        editor.apply();
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getSettingsResponse.getErrorMessage());
                    }
                }
                // Runs even when the response reports an error or is null without the request
                // having thrown. The screen is then
                // built from whatever is already stored in preferences, and the rollback snapshot
                // is taken from the fields' current values.
                addPreferenceForApiBelow11();                  //populating the settings screen with data obtained

            } catch (Exception ex) {
                // Any exception here, including one thrown by updateSummaries, is only printed,
                // and the activity stays open.
                ex.printStackTrace();
            }
        }
    }

    /**
     * This Asynctask class is used for setting time Settings values for time zone and 24 hours format.
     * Creates a progress dialog when the task is executed.
     */

    private class SetTimeSettingLoader extends AsyncTask<Void, Void, SetSettingsResponse> {
        /**
         * Set to an empty response at the start of doInBackground, so a non-null object is
         * returned when the connection check fails. It stays null only if that constructor throws.
         */
        SetSettingsResponse pResponse;
        /**
         * When set, onPostExecute returns before finish, so the screen stays open after a failed
         * save.
         */
        private boolean mSaveFailed;

        /**
         * The same dialog setup as the load task, replacing the shared progressDialog field.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TimeSettings.this); //Create progress dialog...
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            TextView messageText = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));

            if (getString(R.string.screen_type).equals("7-inch-tablet")) {
                messageText.setTextSize(22);
            } else {
                messageText.setTextSize(15);
            }
        }

        @Override
        protected SetSettingsResponse doInBackground(Void... params) {
            try {
                pResponse = new SetSettingsResponse();

                // When not connected, no request is sent and the empty response goes to
                // onPostExecute.
                if (Configuration.isMaxwellConnected()) {
                    // The reverse of the load task's table, from stored index to remote string.
                    // For example, "25" gives "5.45" and "16" gives "0.0".
                    switch (settings.getString(PREF_TIME_TIME_ZONE, DEFAULT_TIME_TIME_ZONE))   //first obtain time zone selected by user
                    {
                        case "0":
                            timeZone = "-12.00";
                            break;
                        case "1":
                            timeZone = "-11.00";
                            break;
                        case "2":
                            timeZone = "-10.00";
                            break;
                        case "3":
                            timeZone = "-9.30";
                            break;
                        case "4":
                            timeZone = "-9.00";
                            break;
                        case "5":
                            timeZone = "-8.00";
                            break;
                        case "6":
                            timeZone = "-7.00";
                            break;
                        case "7":
                            timeZone = "-6.00";
                            break;
                        case "8":
                            timeZone = "-5.00";
                            break;
                        case "9":
                            timeZone = "-4.30";
                            break;
                        case "10":
                            timeZone = "-4.00";
                            break;
                        case "11":
                            timeZone = "-3.30";
                            break;
                        case "12":
                            timeZone = "-3.00";
                            break;
                        case "13":
                            timeZone = "-2.30";
                            break;
                        case "14":
                            timeZone = "-2.00";
                            break;
                        case "15":
                            timeZone = "-1.00";
                            break;
                        case "16":
                            timeZone = "0.0";
                            break;
                        case "17":
                            timeZone = "1.00";
                            break;
                        case "18":
                            timeZone = "2.00";
                            break;
                        case "19":
                            timeZone = "3.00";
                            break;
                        case "20":
                            timeZone = "3.30";
                            break;
                        case "21":
                            timeZone = "4.00";
                            break;
                        case "22":
                            timeZone = "4.30";
                            break;
                        case "23":
                            timeZone = "5.00";
                            break;
                        case "24":
                            timeZone = "5.30";
                            break;
                        case "25":
                            timeZone = "5.45";
                            break;
                        case "26":
                            timeZone = "6.00";
                            break;
                        case "27":
                            timeZone = "6.30";
                            break;
                        case "28":
                            timeZone = "7.00";
                            break;
                        case "29":
                            timeZone = "8.00";
                            break;
                        case "30":
                            timeZone = "9.00";
                            break;
                        case "31":
                            timeZone = "9.30";
                            break;
                        case "32":
                            timeZone = "10.00";
                            break;
                        case "33":
                            timeZone = "10.30";
                            break;
                        case "34":
                            timeZone = "11.00";
                            break;
                        case "35":
                            timeZone = "11.30";
                            break;
                        case "36":
                            timeZone = "12.00";
                            break;
                        case "37":
                            timeZone = "12.45";
                            break;
                        case "38":
                            timeZone = "13.00";
                            break;
                        case "39":
                            timeZone = "13.45";
                            break;
                        case "40":
                            timeZone = "14.00";
                            break;

                        // An index with no case leaves timeZone unchanged from its previous value,
                        // which is "0" until a case has matched.
                        default:
                            break;
                    }
                    System.out.println("time" + settings.getString(PREF_TIME_TIME_ZONE, DEFAULT_TIME_TIME_ZONE));
                    System.out.println("time val" + String.valueOf(settings.getBoolean(PREF_TIME_24_HOURS, DEFAULT_TIME_24_HOURS)));

                    // Values are given in the same order as the tags: the offset string for "DD",
                    // then "true" or "false" for "DB". The load task reads either form back
                    // correctly.
                    SetSetting setSetting = new SetSetting(new String[]{"DD", "DB"},                //now setting the data on maxwell
                            new String[]{timeZone, String.valueOf(settings.getBoolean(PREF_TIME_24_HOURS, DEFAULT_TIME_24_HOURS))});

                    // Replaces the empty placeholder with the real response; if this throws, the
                    // placeholder is returned and mSaveFailed is set.
                    pResponse = setSetting.setSettings();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSaveFailed = true;
            }
            return pResponse;
        }

        @Override
        protected void onPostExecute(SetSettingsResponse setSettingsResponse) {

            try {
                // Dismissed before the result is checked, so the dialog never stays after a save
                // attempt.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // After a thrown request, the screen and the edited preferences stay, so the user
                // can try again from back.
                if (mSaveFailed) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                    return;
                }
                if (setSettingsResponse != null) {
                    // As in the load task, -1 and 0 count as success at the response level, but
                    // each tag is then checked for its own error.
                    if (setSettingsResponse.getError() == -1 || setSettingsResponse.getError() == 0) {
                        // Only results tagged "DD" or "DB" are inspected; each nonzero per-tag
                        // error shows that result's message as a toast.
                        for (SetResults itr : setSettingsResponse.getSetResults()) {
                            if (itr.getTag().equals("DD")) {
                                if (itr.getError() != 0) {
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), itr.getMessage());     //show error if any
                                }
                            } else if (itr.getTag().equals("DB")) {
                                if (itr.getError() != 0) {
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), itr.getMessage());     //show error if any
                                }
                            }
                        }
                    } else {
                        // A response-level error shows the server's message, and the screen still
                        // closes below.
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), setSettingsResponse.getErrorMessage());
                    }
                }
            } catch (Exception ex) {
                // Exceptions while reading the response are only printed; finish below still runs.
                ex.printStackTrace();
            }
            // The screen closes whatever the outcome, including errors, unless the save request threw.
            finish();                           // close the settings screen
        }
    }
}
