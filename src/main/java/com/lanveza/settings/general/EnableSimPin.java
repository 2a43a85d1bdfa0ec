/*
 * Lets the user enter a SIM PIN, keeps it in default shared preferences under pref_enable_sim_pin,
 * and sends it to the device with a "set state" task. The stored PIN is cleared on create, on
 * destroy, on Cancel and after most replies, so it lives only while this screen is open. Pressing
 * back with a non-empty PIN opens a Save/Cancel dialog, and Save runs SetEnableSimPinLoader. If
 * that reply carries code 2, GetStatusValueLoader re-reads the device status and either closes the
 * screen or warns of a wrong PIN. Both tasks share pDialog, and the mEnableSimPin and
 * mGetStatusValueLoader fields keep each task to one run at a time.
 */
package com.lanveza.settings.general;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.GetStatusResponse;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.TagOptions;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.webservices.GetStatus;
import com.lanveza.webservices.SecurityPerformTask;

import java.util.HashMap;

/**
 * Enable, allow users to enable SIM PIN.
 * This class provides the number field to enter SIM PIN
 * and commits the change with a "set state" task.
 */
public class EnableSimPin extends AppsPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Progress dialog
    public ProgressDialog pDialog;
    // Preference key
    private final String PREF_ENABLE_SIM_PIN = "pref_enable_sim_pin";

    /* Default settings */
    private final String DEFAULT_ENABLE_SIM_PIN = "";
    // Set state to enable SIM PIN
    private SetEnableSimPinLoader mEnableSimPin;
    // Get Status to check SIM PIN value
    public GetStatusValueLoader mGetStatusValueLoader;
    /**
     * Holds one length filter that caps the PIN field at 8 characters; it must be built before
     * addPreferenceForApiBelow11 attaches it.
     */
    private InputFilter[] pinFilter;
    private SharedPreferences settings;
    /**
     * The edit-text preference that shows the PIN as its summary; it is reassigned each time the
     * preference screen is rebuilt.
     */
    private Preference prefEnableSimLock;
    // Save current settings
    private HashMap<String, Object> mCurrentSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Walks three parents up from the preference list to the LinearLayout that holds it, so
        // the toolbar can be inserted above the list.
        LinearLayout linearLayout = (LinearLayout) findViewById(android.R.id.list).getParent()
                .getParent()
                .getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar,
                linearLayout,
                false);
        // Index 0 places the toolbar before every other child, at the top of the screen.
        linearLayout.addView(bar, 0);

        // Any preference change, including the clears done by revertCurrentChanges, refreshes the
        // summary through onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        mCurrentSettings = new HashMap<String, Object>();

        // Clear any previously entered PIN
        revertCurrentChanges();

        // The filter must exist before addPreferenceForApiBelow11 runs below, because that method
        // applies it to the edit field.
        pinFilter = new InputFilter[1];
        pinFilter[0] = new InputFilter.LengthFilter(8);

        addPreferenceForApiBelow11();
    }

    @Override
    protected void onDestroy() {
        // Clears the stored PIN so it does not stay in preferences after the screen closes without
        // a save.
        try {
            // Revert in case users tap on back key before save
            revertCurrentChanges();
            mCurrentSettings = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The banner is set in onResume, so it is rebuilt each time the screen comes back to
            // the foreground.
            setBannerLayout((LinearLayout) findViewById(R.id.layoutSettingsTopStatusBar),
                    getString(R.string.security_enable_sim_lock));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Asks to save when a PIN has been entered, otherwise closes the screen.
     */
    @Override
    public void onBackPressed() {
        // Any PIN other than the empty default counts as unsaved input; for example "1234" opens
        // the dialog, while an empty value closes the screen at once.
        if (!settings.getString(PREF_ENABLE_SIM_PIN, DEFAULT_ENABLE_SIM_PIN)
                     .equals(DEFAULT_ENABLE_SIM_PIN)) {
            showAlert(getString(R.string.save), getString(R.string.save_message)).show();
        } else {
            EnableSimPin.this.finish();
        }
    }

    /**
     * Copies the stored PIN, or the empty default, into the preference summary; the catch covers
     * calls made when the preference is not yet bound.
     */
    public void updateSummaries() {
        try {
            prefEnableSimLock.setSummary(settings.getString(PREF_ENABLE_SIM_PIN,
                    DEFAULT_ENABLE_SIM_PIN));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }

    /*
     * Show alert box when users press "Back" key
     */
    public AlertDialog showAlert(String title, String Message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(Message);
        // The dialog cannot be dismissed by back or by touching outside it, so the user must pick
        // Cancel or Save.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                (dialog, id) -> {
                    // Cancel drops the entered PIN before closing, so nothing is sent to the
                    // device.
                    dialog.cancel();
                    // Revert to original settings
                    revertCurrentChanges();
                    EnableSimPin.this.finish();
                });

        alertDialogBuilder.setPositiveButton(getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Starts the task only when connected and no earlier run is still pending;
                        // otherwise the dialog closes and the screen stays open with the PIN kept.
                        if (Configuration.isMaxwellConnected() && mEnableSimPin == null) {
                            mEnableSimPin = new SetEnableSimPinLoader();
                            mEnableSimPin.execute();
                        }

                    }
                });

        return alertDialogBuilder.create();
    }

    /*
     * Revert to original settings
     */
    private void revertCurrentChanges() {

        SharedPreferences.Editor edit = settings.edit();
        edit.putString(PREF_ENABLE_SIM_PIN, DEFAULT_ENABLE_SIM_PIN);
        edit.apply();
    }

    /*
     * Save current settings
     */
    private void saveCurrentSettings() {
        // Records only the empty default under the PIN key, never the typed PIN.
        mCurrentSettings.put(PREF_ENABLE_SIM_PIN, DEFAULT_ENABLE_SIM_PIN);
    }

    /*
     * Adds the SIM PIN preference and its input validation
     */
    public void addPreferenceForApiBelow11() {
        // Clearing the screen first keeps repeated calls from adding the preference twice.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.pref_enable_sim_pin);
        prefEnableSimLock = findPreference(PREF_ENABLE_SIM_PIN);
        ((EditTextPreference) prefEnableSimLock).getEditText()
                                                .setFilters(pinFilter);

        ((EditTextPreference) prefEnableSimLock).setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference iPref, Object newValue) {
                        // Returning false from the check rejects the new value, so it is not
                        // stored and the summary keeps its previous value.
                        return SettingsValidation.simPinCheck(getApplicationContext(),
                                newValue.toString());

                    }
                });
        saveCurrentSettings();

        updateSummaries();
    }

    /*
     * Set state to enable device SIM PIN
     */
    private class SetEnableSimPinLoader extends AsyncTask<Void, Void, PerformTaskResponse> {

        // Perform task response
        private PerformTaskResponse pResponse;

        /**
         * Before starting background thread Shows progress dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog left by another task is reused instead of being stacked.
            if (pDialog == null) {
                pDialog = new ProgressDialog(EnableSimPin.this);
                pDialog.setMessage(getString(R.string.dialog_please_wait));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                // Looks up the framework's own "message" view by name to resize the dialog text.
                TextView textView = pDialog.findViewById(Resources.getSystem()
                        .getIdentifier("message",
                                "id",
                                "android"));
                // The screen_type resource picks the text size: 22 for "7-inch-tablet", otherwise
                // 15.
                if (getString(R.string.screen_type).equals("7-inch-tablet")) {
                    textView.setTextSize(22.0F);
                } else {
                    textView.setTextSize(15.0F);
                }
            }
        }

        /**
         * Sends the "set state" task with the entered SIM PIN
         */
        @Override
        protected PerformTaskResponse doInBackground(final Void... Params) {
            try {
                // Starts as error -1 with a no-connection message, so being disconnected, or a
                // failure inside performTask, reaches onPostExecute as an error toast.
                pResponse = new PerformTaskResponse(-1);
                pResponse.setErrorMessage(getString(R.string.string_no_connection_maxwell));

                if (Configuration.isMaxwellConnected()) {
                    // The three arrays are parallel: index 0 sends "set state" as boolean "true",
                    // and index 1 sends "SIM PIN" as a string holding the stored PIN.
                    String[] argName       = new String[]{"set state", "SIM PIN"};
                    String[] argValue      = new String[]{"true", settings.getString(PREF_ENABLE_SIM_PIN,
                            DEFAULT_ENABLE_SIM_PIN)};
                    String[] argType       = new String[]{"boolean", "string"};
                    String taskConfig = "5";
                    SecurityPerformTask performTask = new SecurityPerformTask(
                            taskConfig,
                            argName,
                            argValue,
                            argType);

                    pResponse = performTask.performTask();

                }
                return pResponse;
            } catch (Exception e) {
                // Returns the last response that was assigned, which is the -1 default when the
                // task call itself threw.
                return pResponse;
            }

        }

        /**
         * After completing background task Update the UI
         */
        @Override
        protected void onPostExecute(PerformTaskResponse performTaskResponse) {
            try {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }

                if (performTaskResponse != null) {
                    // A non-zero error shows the response's message and clears the PIN, and the
                    // screen stays open for another try.
                    if (performTaskResponse.getError() != 0) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
                                getApplicationContext(),
                                performTaskResponse.getErrorMessage());

                        revertCurrentChanges();

                    } else {
                        // The task result code selects the branch: 2 re-reads the status, 1004
                        // reports an invalid request, and 1 closes the screen; any other code
                        // leaves the screen and PIN as they are.
                        if (performTaskResponse.getTaskResults()
                                               .getResponseCode() == 2) {

                            // Starting the status task runs its onPreExecute at once, so a fresh
                            // progress dialog is shown before the PIN is cleared.
                            if (Configuration.isMaxwellConnected()
                                    && mGetStatusValueLoader == null) {
                                mGetStatusValueLoader = new GetStatusValueLoader();
                                mGetStatusValueLoader.execute();

                                revertCurrentChanges();
                            } else {
                                // When disconnected or a status read is already pending, the
                                // screen closes without re-reading the status.
                                EnableSimPin.this.finish();
                            }
                        } else if (performTaskResponse.getTaskResults()
                                .getResponseCode() == 1004) {
                            /* # Invalid request */
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
                                    getApplicationContext(),
                                    getString(R.string.webservice_invalid_request));
                            revertCurrentChanges();

                        } else if (performTaskResponse.getTaskResults()
                                                      .getResponseCode() == 1) {
                            EnableSimPin.this.finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset outside the try, so Save can start a new run even after an exception above.
            mEnableSimPin = null;
        }
    }

    /*
     * Gets status from server to check required settings.
     */
    private class GetStatusValueLoader extends AsyncTask<Void, Void, Boolean> {

        // Create an object for GetStatus
        private GetStatus getStatus;
        private GetStatusResponse gResponse;

        /*
         * Display processing dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is always created here; SetEnableSimPinLoader has already dismissed and
            // nulled its own dialog before starting this task.
            pDialog = new ProgressDialog(EnableSimPin.this);
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            TextView textView = pDialog.findViewById(Resources.getSystem()
                                                                         .getIdentifier("message",
                                                                                 "id",
                                                                                 "android"));
            if (getString(R.string.screen_type).equals("7-inch-tablet")) {
                textView.setTextSize(22.0F);
            } else {
                textView.setTextSize(15.0F);
            }
        }

        /**
         * Get Status - getting device settings
         */
        @Override
        protected Boolean doInBackground(Void... Params) {
            try {
                // An exception leaves gResponse null and returns false, and onPostExecute then
                // skips all status handling.
                getStatus = new GetStatus();
                // Requests the status entries selected by the tag "lbt".
                TagOptions tagOptions = new TagOptions("lbt", "", "");
                gResponse = getStatus.getStatus(tagOptions);
            } catch (Exception e) {
                return false;
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }

                // Updating the information to the screen
                saveCurrentSettings();

                if (gResponse != null) {
                    // Each entry with the matching name overwrites Configuration.isSimPin, so the
                    // last match wins; with no match the previous value is kept.
                    for (com.lanveza.data.Status data : gResponse.getStatus()) {
                        if (data != null && data.getName()
                                                .equals("Iridium SIM PIN required")) {
                            Configuration.isSimPin = data.getValue();
                        }
                    }
                    String status = Configuration.isSimPin;
                    // The preference is rebuilt from XML, and the summary shows the PIN that was
                    // cleared when this task started.
                    addPreferenceForApiBelow11();

                    // "puk-required" closes the screen; any other status, including null, shows
                    // the wrong-PIN toast and keeps the screen open.
                    if (status != null && status.equals("puk-required")) {
                        EnableSimPin.this.finish();

                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
                                getApplicationContext(),
                                getString(R.string.setting_security_wrong_sim_pin));
                    }
                }
                // Cleared inside the try, so it is reset only when the steps above complete
                // without throwing.
                mGetStatusValueLoader = null;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
