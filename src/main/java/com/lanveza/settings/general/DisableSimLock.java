/*
 * Lets the user type a SIM PIN into an edit-text preference and, on leaving, sends a request to
 * turn the SIM lock off. A back press with a non-empty stored PIN opens a Save/Cancel dialog. Save
 * runs SetDisableSimPinLoader, which calls SecurityPerformTask off the UI thread and then, by
 * response code, closes the screen, shows a toast or starts GetStatusValueLoader to reread the SIM
 * PIN status. Both loaders share pDialog and null their own field when done, so a new run starts
 * only after the last one ends.
 */
package com.lanveza.settings.general;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.lanveza.data.Status;
import com.lanveza.data.TagOptions;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.webservices.GetStatus;
import com.lanveza.webservices.SecurityPerformTask;

import java.util.HashMap;

/**
 * The activity listens to its own shared preferences, so any write to the PIN key, including the
 * clears done by revertCurrentChanges, refreshes the preference summary.
 */
public class DisableSimLock extends AppsPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default SharedPreferences; the EditTextPreference persists the typed PIN here under
     * PREF_DISABLE_SIM_LOCK, and the disable task reads it back from here.
     */
    private SharedPreferences settings;

    /**
     * saveCurrentSettings puts the PIN key mapped to the empty default here; no other code in this
     * class touches the map.
     */
    private HashMap<String,Object> mCurrentSettings;
    private InputFilter[] pinFilter;
    /**
     * Shared by both loaders: SetDisableSimPinLoader creates a dialog only when this is null, and
     * each onPostExecute dismisses it and sets it back to null.
     */
    public ProgressDialog pDialog;

    /**
     * Non-null only while a status refresh is in flight; the response-code-2 branch checks it so
     * it never starts a second refresh.
     */
    public GetStatusValueLoader mGetStatusValueLoader;
    /**
     * Non-null while a disable request runs, so repeated Save clicks cannot queue duplicate
     * requests; it is reset at the end of onPostExecute.
     */
    private SetDisableSimPinLoader mDisableSimPin;

    /**
     * findPreference looks the preference up by this key, so it must match the key used in the
     * pref_disable_sim_lock XML.
     */
    private final String PREF_DISABLE_SIM_LOCK = "pref_disable_sim_lock";
    private final String DEFAULT_DISABLE_SIM_LOCK = "";

    private String iridiumSimPinRequired;
    private Preference prefDisableSimLock;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar is found by climbing three parents up from the list view, so the cast holds
        // only for that layout nesting.
        super.onCreate(savedInstanceState);

        // Below code added for Action Bar Support
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent()
                .getParent();
        // attachToRoot is false so the next line can insert the bar at index 0, above the list.
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root,
                false);
        root.addView(bar, 0); // insert at top
        // Register a listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(
                this);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        mCurrentSettings = new HashMap<>();
        //Pin filter
        pinFilter = new InputFilter[1];            
        // LengthFilter caps the PIN field at eight characters; longer typed or pasted text is cut
        // to eight.
        pinFilter[0] = new InputFilter.LengthFilter(8);  
        
        addPreferenceForApiBelow11();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout linearLayout = findViewById(R.id.layoutSettingsTopStatusBar);
        super.setBannerLayout(linearLayout, getString(R.string.pref_disable_sim_pin_title));

    }

    @Override
    public void onBackPressed() {
        // An empty stored PIN means there is nothing to send, so back just closes; a stored PIN
        // such as "1234" opens the save prompt instead.
        if (settings.getString(PREF_DISABLE_SIM_LOCK, "").equals("")) {
            finish();
        } else {
            AlertDialog alertDialog = showAlert(getString(R.string.save),
                    getString(R.string.save_message));
            alertDialog.show();
        }
    }
    /**
     * Shows the stored PIN text as the preference summary; the null check covers listener calls
     * that arrive before addPreferenceForApiBelow11 has assigned the field.
     */
    public void updateSummaries() {
        
        if (prefDisableSimLock != null) {
            prefDisableSimLock.setSummary( settings.getString(PREF_DISABLE_SIM_LOCK, DEFAULT_DISABLE_SIM_LOCK));
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must pick a button.
     * Cancel clears the stored PIN and closes the screen, while Save starts the disable request.
     */
    public AlertDialog showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                        dialogInterface.cancel();
                        revertCurrentChanges();
                        finish();

                    }
                });

        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // If a request is already running, Save does nothing beyond closing the dialog.
                if (mDisableSimPin == null) {
                    mDisableSimPin = new SetDisableSimPinLoader();
                    mDisableSimPin.execute();
                }

            }
        });

        return builder.create();
    }

    /**
     * Writing the empty default also fires onSharedPreferenceChanged, which blanks the summary;
     * apply commits to memory at once and writes to disk in the background.
     */
    private void revertCurrentChanges() {

        SharedPreferences.Editor edit = settings.edit();
        edit.putString(PREF_DISABLE_SIM_LOCK, DEFAULT_DISABLE_SIM_LOCK);
        edit.apply();
    }

    private void saveCurrentSettings() {

        mCurrentSettings.put(PREF_DISABLE_SIM_LOCK, DEFAULT_DISABLE_SIM_LOCK);

    }

    /**
     * Called from onCreate and again after each status refresh.
     */
    @SuppressWarnings("deprecation")
    public void addPreferenceForApiBelow11() {


            // Clearing the screen first keeps repeated calls from stacking duplicate preferences.
            setPreferenceScreen(null);
            addPreferencesFromResource(R.xml.pref_disable_sim_lock);
            prefDisableSimLock = findPreference(PREF_DISABLE_SIM_LOCK);

            ((EditTextPreference)prefDisableSimLock).getEditText().setFilters(pinFilter);
            
            
            // The listener returns the result of simPinCheck; false rejects the entry and leaves
            // the old stored value in place.
            prefDisableSimLock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return SettingsValidation.simPinCheck(getApplicationContext(), newValue.toString());
                }
            });
            // setting summary
            saveCurrentSettings();
            updateSummaries();


    }

    /**
     * Fetches device status with the "lbt" tag and copies the "Iridium SIM PIN required" value
     * into Configuration.isSimPin, then rebuilds the screen and either closes it or warns about a
     * wrong PIN.
     */
    private class GetStatusValueLoader extends AsyncTask<Void, Void, Boolean> {

        private GetStatus getStatus;
        private GetStatusResponse gResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(DisableSimLock.this);
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            TextView txtMessage = ((TextView) pDialog.findViewById(android.R.id.message));
            float fontSize = 15;
            // Message text is 22 on screens flagged as 7-inch tablets and 15 everywhere else.
            if (getString(R.string.screen_type).equals("7-inch-tablet")) {
                fontSize = 22;
            }
            txtMessage.setTextSize(fontSize);
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // onPostExecute never reads the returned flag; a failed call shows up there as
            // gResponse still being null.
            L.print(0, "DisableSimLock.GetStatusValueLoader.doInBackground", "Getting status");

            try {
                getStatus = new GetStatus();
                TagOptions options = new TagOptions("lbt", "", "");
                gResponse = getStatus.getStatus(options);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        protected void onPostExecute(Boolean state) {
            L.print(0, "DisableSimLock.GetStatusValueLoader.onPostExecute",
                    "Checking results");
            try {


                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }

                // Update Iridium SIM PIN status in Configuration class.
                if (gResponse != null) {
                    com.lanveza.data.Status[] sts = gResponse.getStatus();
                    for (com.lanveza.data.Status status : sts) {
                        if (status != null) {
                            // Matched by exact name; if several entries match, the last one read
                            // wins.
                            if (status.getName().equals("Iridium SIM PIN required")) {
                                L.print(0,
                                        "DisableSimLock.GetStatusValueLoader.onPostExecute",
                                        "Updating status: " + status.getValue());
                                    Configuration.isSimPin= status.getValue();
                            }
                        }
                    }
                    // Taken from the global even when no entry matched, so a stale earlier value
                    // can still drive the check below.
                    iridiumSimPinRequired = Configuration.isSimPin;
                }

                // Each refresh rebuilds the list, resets the filter and listener, and refreshes
                // the summary.
                addPreferenceForApiBelow11();

                // Only "puk-required" closes the screen; any other value, or null, leaves it open
                // with a wrong-PIN toast, for example a status of "pin-required".
                if (iridiumSimPinRequired != null && iridiumSimPinRequired.equals("puk-required")) {
                    DisableSimLock.this.finish();
                } else {

                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                            getString(R.string.setting_security_wrong_sim_pin));
                }


                // Cleared so a later response code 2 can start a fresh refresh.
                mGetStatusValueLoader = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Sends the stored PIN with a request to set the SIM PIN state to false, then routes on the
     * reply.
     */
    private class SetDisableSimPinLoader extends AsyncTask<Void, Void, PerformTaskResponse> {

        private PerformTaskResponse pResponse;

        public SetDisableSimPinLoader() {
            super();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // If a status-refresh dialog is still showing, it is reused rather than stacked.
            if (pDialog == null) {
                // Showing progress dialog
                pDialog = new ProgressDialog(DisableSimLock.this);
                pDialog.setMessage(getString(R.string.dialog_please_wait));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                TextView txtMessage = ((TextView) pDialog.findViewById(android.R.id.message));
                float fontSize = 15;
                if (getString(R.string.screen_type).equals("7-inch-tablet")) {
                    fontSize = 22;
                }
                txtMessage.setTextSize(fontSize);
            }
        }

        protected PerformTaskResponse doInBackground(Void... args) {
            try {
                // Seeded with error -1 and a no-connection message, so when the device is not
                // connected, or the call throws, onPostExecute shows that message as a toast.
                pResponse = new PerformTaskResponse(-1);
                pResponse.setErrorMessage(getString(R.string.string_no_connection_maxwell));
                // Check if Maxwell is connected or not before preceding with
                // dash
                // services calls
                if (Configuration.isMaxwellConnected()) {
                    // The three arrays are positional: "set state" takes "false" typed boolean,
                    // and "SIM PIN" takes the stored PIN typed string.
                    SecurityPerformTask task = new SecurityPerformTask(
                            "5",
                            new String[] {"set state", "SIM PIN"},
                            new String[] {"false",
                                    settings.getString(PREF_DISABLE_SIM_LOCK, "")
                            },
                            new String[] {"boolean", "string"});
                    System.out.println("perform task" + task);
                    pResponse = task.performTask();
                }

            } catch (Exception e) {
                // An exception from performTask leaves the -1 seed in place, which is returned
                // here.
                return pResponse;
            }
            return pResponse;
        }

        @Override
        protected void onPostExecute(PerformTaskResponse pResponse) {
            try {

                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                if (pResponse != null) {
                    // This is reached whenever any response is returned, before its error code is
                    // checked.
                    saveCurrentSettings();
                    // Only an error of 0 counts as a usable reply; the -1 seeded in doInBackground,
                    // when the device was not connected or the call threw, is reported as no
                    // connection.
                    if (pResponse.getError() == 0) {
                        // Response code 2 starts a status refresh instead of closing the screen,
                        // and the entered PIN is cleared right after the refresh is queued. Code 1
                        // clears the PIN and closes the screen, 1004 shows an invalid-request toast
                        // and clears the PIN, and any other code leaves the screen open with the
                        // PIN cleared.
                        if (pResponse.getTaskResults().getResponseCode() == 2) {
                            // If the device is no longer connected or a refresh is already
                            // running, the screen closes without clearing the stored PIN.
                            if (Configuration.isMaxwellConnected() && mGetStatusValueLoader == null) {
                                mGetStatusValueLoader = new GetStatusValueLoader();
                                mGetStatusValueLoader.execute();
                                revertCurrentChanges();
                            } else
                                finish();
                        } else if (pResponse.getTaskResults().getResponseCode() == 1004) {
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                    getString(R.string.webservice_invalid_request));
                            // Clear the entered PIN.
                            revertCurrentChanges();
                        } else if (pResponse.getTaskResults().getResponseCode() == 1) {
                            revertCurrentChanges();
                            finish();
                        } else {
                            revertCurrentChanges();
                        }
                    } else {

                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                pResponse.getErrorMessage());
                        // Clear the entered PIN.
                        revertCurrentChanges();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset outside the try block, so an exception in the branches above still lets the
            // next Save click start a new request.
            mDisableSimPin = null;
        }

    }
}
