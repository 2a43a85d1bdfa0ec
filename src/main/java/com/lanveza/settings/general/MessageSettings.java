/*
 * Shows one editable preference, the messaging service center number: it reads the current value
 * from a connected device when the screen opens and writes a changed value back when the user
 * leaves. onCreate checks the connection and admin rights, then GetMessageSettingsValueLoader
 * fetches the number, stores it in the default SharedPreferences, snapshots it into
 * mCurrentSettings and refreshes the summary. The user edits the number through an
 * EditTextPreference whose input filters and change listener limit it to digits with one leading
 * plus. On back, a changed value prompts Save, which runs SetMessageSettingLoader, or Cancel,
 * which restores the snapshot and closes. Save closes the screen after the save task ends, unless
 * the request itself failed.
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
import android.text.Spanned;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.SetSettingsResponse;
import com.lanveza.data.Task;
import com.lanveza.data.User;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.webservices.PerformTask;

import java.util.HashMap;
import java.util.regex.Pattern;

public class MessageSettings extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final static String TAG = MessageSettings.class.getSimpleName();
    /**
     * Key for the number in the default SharedPreferences; findPreference uses the same key, so
     * the preference XML must declare it for prefMessagingServiceCenter to be found.
     */
    private final String PREF_MESSAGING_SERVICE_CENTER = "pref_messaging_service_center";
    private final String DEFAULT_MESSAGING_SERVICE_CENTER = "";
    public GetMessageSettingsValueLoader mGetMessageSettingsValueLoader;
    public SetMessageSettingLoader mSetMessageSettingLoader;
    /**
     * Shared by both loaders: each creates and shows it in onPreExecute, then dismisses and clears
     * it in onPostExecute.
     */
    public ProgressDialog progressDialog;
    /**
     * Value last read from the device; it starts empty and stays as it was if the read returned an
     * error or no message. onBackPressed compares it with the stored preference to detect an edit.
     */
    private String messageSMSC = "";
    private SharedPreferences settings;
    /**
     * Snapshot of the stored number, taken once loading ends, that Cancel restores; a revert sets
     * it to null, which makes later snapshots a no-op.
     */
    private HashMap<String, Object> mCurrentSettings;
    private Preference prefMessagingServiceCenter;
    /**
     * To accept only digits and a single leading + sign
     */
    private InputFilter numberFilter[];

    // to set up the preferences and load the settings in the background
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Built before super.onCreate so it exists when addPreferenceForApiBelow11 attaches it to
        // the edit field. LengthFilter caps the text at 50 characters; the custom filter either
        // rejects the whole insertion by returning an empty string or accepts it unchanged by
        // returning null.
        numberFilter = new InputFilter[]{

                new InputFilter.LengthFilter(50)
                , new InputFilter() {

            // Examples: typing + at the start of 123 is accepted (dstart 0, no plus in the
            // existing text); typing 5 at the start of +12 is rejected because a plus is already
            // there; typing + at position 2 is rejected because dstart is 2; pasting +44a fails on
            // the a.
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                String str = "";
                // The existing text is only read when characters are being inserted; for a pure
                // deletion end equals start, so the loop is skipped and null keeps the deletion.
                if (end > start) {
                    String destTxt = dst.toString();
                    str = destTxt;
                }
                for (int i = start; i < end; i++) {

                    String character = String.valueOf(src.charAt(i));

                    boolean isDigitOrPlus = Pattern.compile("[1234567890+]*").matcher(character).matches();


                    // Multi-character input such as a paste: only digits pass, except a plus at
                    // index 0 of the source.
                    if (src.length() > 1) {
                        if (character.equalsIgnoreCase("+") && i == 0) {
                            // a + is allowed as the first character of pasted text
                        } else if (!Pattern.compile("[1234567890]*").matcher(character).matches()) {
                            return "";
                        }

                    }

                    // A plus may only go in at position 0, and nothing may go in at position 0
                    // once the field holds a plus, so any plus stays first and single.
                    if (dstart >= 1) {

                        if (character.equalsIgnoreCase("+")) {
                            return "";
                        }
                    } else if (str.contains("+")) {

                        return "";
                    }

                    // Single typed characters that are neither a digit nor a plus are rejected
                    // here.
                    if (!isDigitOrPlus) {
                        return "";
                    }

                }
                return null;
            }
        }
        };
        super.onCreate(savedInstanceState);
        // Walks three parents up from the preference list to the root LinearLayout and inserts the
        // toolbar at index 0 so it sits above the list; this relies on the view hierarchy of the
        // preference activity's layout.
        LinearLayout RootLinearlayout = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        LayoutInflater mInflater = LayoutInflater.from(this);
        Toolbar mToolbarContainer = (Toolbar) mInflater.inflate(R.layout.settings_toolbar, RootLinearlayout, false);
        RootLinearlayout.addView(mToolbarContainer, 0);
        // to initialize the preferences
        addPreferenceForApiBelow11();
        // Registered after the preferences are added, so every stored change, including the
        // loader's write and a revert, refreshes the summary.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Starts empty; saveCurrentSettings fills it once the loader has stored the device value.
        mCurrentSettings = new HashMap<String, Object>();
        // Get connectivity and authentication

        if (Configuration.isMaxwellConnected() && mGetMessageSettingsValueLoader == null) {
            // Update the current settings with messageSMSC

            if (User.isAdmin()) {
                // to get the value of the setting in the background
                mGetMessageSettingsValueLoader = new GetMessageSettingsValueLoader();
                // When the loader finishes, it stores the fetched number, takes the snapshot and
                // updates the summary.
                mGetMessageSettingsValueLoader.execute();
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
                // Users without admin rights leave the screen before anything is loaded.
                this.finish();
            }

        } else {
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
            this.finish();
        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    protected void onResume() {
        super.onResume();
        setBannerLayout((LinearLayout) findViewById(R.id.layoutSettingsTopStatusBar), getString(R.string.title_activity_messagesettings));


    }

    @Override
    public void onBackPressed() {
        try {
            // A stored value that differs from the value read from the device means the user
            // edited the number, so the save prompt appears instead of closing.
            if (!messageSMSC.equals(settings.getString(PREF_MESSAGING_SERVICE_CENTER, DEFAULT_MESSAGING_SERVICE_CENTER))) {
                showAlert(getString(R.string.save), getString(R.string.save_message)).show();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @SuppressWarnings("deprecation")
    /**
     * Update Summaries on preference that has changed
     */
    public void updateSummaries() {
        if (settings != null) {
            // An empty stored number shows the default summary text rather than a blank line.
            if (!settings.getString(PREF_MESSAGING_SERVICE_CENTER, DEFAULT_MESSAGING_SERVICE_CENTER).equals("")) {
                prefMessagingServiceCenter.setSummary(settings.getString(PREF_MESSAGING_SERVICE_CENTER, DEFAULT_MESSAGING_SERVICE_CENTER));
            } else {
                prefMessagingServiceCenter.setSummary(getString(R.string.pref_messaging_service_center_summary));
            }

        } else {
            L.print(0, TAG, "settings is null");
        }
    }

    /**
     * Updates the summaries each time a preference has been changed
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for any changed key, which is harmless because only one summary is kept here.
        updateSummaries();
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Save or Cancel; the caller is
     * responsible for showing it.
     */
    public AlertDialog showAlert(String tittle, String meaasge) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(tittle);
        builder.setMessage(meaasge);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Puts the stored number back to the snapshot taken after loading before
                        // the screen closes.
                        revertCurrentChanges();
                        finish();
                    }
                });
        builder.setPositiveButton(getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Checks Wi-Fi, device connection, login and admin rights in turn. Only
                        // the admin failure closes the screen; the other failures show the
                        // no-connection toast and leave the user on the screen with the edit still
                        // stored.
                        if (Configuration.isWIFION) {

                            if (Configuration.isMaxwellConnected()) {

                                if (Configuration.isUserLogIn) {
                                    if (User.isAdmin()) {
                                        // to save the setting in the background
                                        mSetMessageSettingLoader = new SetMessageSettingLoader();
                                        mSetMessageSettingLoader.execute();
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

    private void revertCurrentChanges() {
        SharedPreferences.Editor editor = settings.edit();
        // Writing the snapshot back also fires onSharedPreferenceChanged, which refreshes the
        // summary.
        editor.putString(PREF_MESSAGING_SERVICE_CENTER, (String) mCurrentSettings.get(PREF_MESSAGING_SERVICE_CENTER));


        editor.apply();
        // After this, saveCurrentSettings does nothing because its null check fails.
        mCurrentSettings = null;
    }

    private void saveCurrentSettings() {
        if (mCurrentSettings != null && settings != null) {
            // Records the stored value as the baseline that Cancel returns to.
            mCurrentSettings.put(PREF_MESSAGING_SERVICE_CENTER, settings.getString(PREF_MESSAGING_SERVICE_CENTER, DEFAULT_MESSAGING_SERVICE_CENTER));
        }
    }

    // to initialize the preferences
    @SuppressWarnings("deprecation")
    public void addPreferenceForApiBelow11() {
        // Clears any current screen first, so the resource's preferences are inflated onto a fresh
        // screen.
        setPreferenceScreen(null);
        {

            addPreferencesFromResource(R.xml.pref_messaging);


            prefMessagingServiceCenter = findPreference(PREF_MESSAGING_SERVICE_CENTER);

            ((EditTextPreference) prefMessagingServiceCenter).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                //This method will be called when the user hits 'OK' after typing something into the dialog, prior to mutating the stored value.
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Returning false discards the entry, so a lone plus or an empty entry never
                    // reaches SharedPreferences; any other text that passed the input filters is
                    // stored.
                    switch (newValue.toString()) {

                        case "+":


                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.setting_invalid_number_new));
                            return false;

                        case "":

                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_message_service_number));
                            return false;

                        default: {
                            return true;
                        }
                    }

                }
            });

            ((EditTextPreference) prefMessagingServiceCenter).getEditText().setFilters(numberFilter);

            // The number can be edited only when the SIM status equals ready; otherwise the
            // preference is shown disabled.
            if (!Configuration.isSimPin.equals("ready")) {
                prefMessagingServiceCenter.setEnabled(false);
            } else {
                prefMessagingServiceCenter.setEnabled(true);
            }

        }
    }

    // to get the message settings in the background
    private class GetMessageSettingsValueLoader extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled in the background and read in onPostExecute on the UI thread.
         */
        PerformTaskResponse pResponse;


        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MessageSettings.this);
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Looks up the platform's message TextView inside the progress dialog to set its size:
            // 22 on a 7-inch tablet, 15 elsewhere.
            TextView txtView = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            txtView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);


        }

        protected Boolean doInBackground(Void... arg0) {
            try {
                // Get Messaging Service Center Number
                pResponse = new PerformTask(new Task("8", "", "", "")).performTask();
                // Any exception from the request turns into false, which onPostExecute reports as
                // no connection before closing the screen.
                return true;

            } catch (Exception e) {
                return false;
            }

        } // end doInBackground()

        @Override
        protected void onPostExecute(Boolean success) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (success != null && success) {

                // Error codes -1 and 0 both count as no error; any other code shows the error
                // message and leaves messageSMSC unchanged.
                if ((pResponse.getError() != -1) && (pResponse.getError() != 0)) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), (pResponse.getErrorMessage()));
                } else {
                    // Response code 1 carries the number as its message; other codes show that
                    // message as a toast.
                    if (pResponse.getTaskResults().getResponseCode() == 1) {
                        if (pResponse.getTaskResults().getMessage() != null) {
                            messageSMSC = pResponse.getTaskResults().getMessage();
                        }
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), (pResponse.getTaskResults().getMessage()));
                    }
                }
                // The stored value is overwritten with messageSMSC even after an error, so the
                // field and the back-press comparison start from the same value.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PREF_MESSAGING_SERVICE_CENTER, messageSMSC);
                editor.apply();
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                finish();
            }
            // Runs after the write, so the snapshot equals the loaded number; it also runs on the
            // failure path while the activity is finishing.
            saveCurrentSettings();
            updateSummaries();
        }

    }


    // to save the message setting in the background

    private class SetMessageSettingLoader extends AsyncTask<Void, Void, Boolean> {
        PerformTaskResponse pResponse;
        /**
         * Created fresh in doInBackground, so its error code is whatever a new SetSettingsResponse
         * holds.
         */
        SetSettingsResponse mSetSettingResponse;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MessageSettings.this);
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            TextView txtView = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            txtView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);

        }

        protected Boolean doInBackground(Void... arg0) {
            try {
                mSetSettingResponse = new SetSettingsResponse();
                if (Configuration.isMaxwellConnected()) {
                    // Nothing is sent when the device is no longer connected or the stored number
                    // is empty; the task still returns true in those cases.
                    if (!settings.getString(PREF_MESSAGING_SERVICE_CENTER, DEFAULT_MESSAGING_SERVICE_CENTER).equals("")) {
                        // Set Messaging Service Center Number
                        pResponse = new PerformTask(new Task("8", "smsc", settings.getString(PREF_MESSAGING_SERVICE_CENTER, DEFAULT_MESSAGING_SERVICE_CENTER), "")).performTask();
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }

        } // end doInBackground()

        @Override
        protected void onPostExecute(Boolean success) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (success != null && success) {
                    // Both responses follow the same rule: -1 and 0 mean no error, and other codes
                    // show the error message.
                    if ((mSetSettingResponse.getError() != -1) && (mSetSettingResponse.getError() != 0)) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), (mSetSettingResponse.getErrorMessage()));
                    }
                    if ((pResponse.getError() != -1) && (pResponse.getError() != 0)) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), (pResponse.getErrorMessage()));
                    } else {
                        if (pResponse.getTaskResults().getResponseCode() == 1) {
                            pResponse.getTaskResults().getMessage();
                        } else {
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), (pResponse.getTaskResults().getMessage()));
                        }
                    }
                } else {
                    // A failed request shows the no-connection toast and returns without
                    // finishing, so the edit stays in place for another attempt.
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                    return;
                }
                // The screen closes after every completed save attempt, including when an error
                // toast was shown or nothing was sent.
                finish();

            } catch (Exception e) {
                // An exception while the responses are handled is printed, and the screen still
                // closes.
                e.printStackTrace();
                finish();
            }
        }

    }


}
