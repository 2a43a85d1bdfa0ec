/*
 * Lets an admin view and change one access-number setting, held on a remote unit under the tag
 * "ND". In onCreate the number input filters are built and the preference XML is loaded. If
 * Configuration.isMaxwellConnected() holds and the user is an admin,
 * GetInternetSettingsValueLoader then fetches the value. The loader copies it into shared
 * preferences and records it both in internetAccessNumber and in mCurrentSettings. On back press,
 * a stored value that differs from the fetched one opens a dialog. Cancel there writes the
 * recorded value back, and Save runs SetInternetSettingLoader, which sends the stored value and
 * closes the activity. Both loaders share one progressDialog field.
 */
package com.lanveza.settings.general;

import android.app.ProgressDialog;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * this class is to set Access number for Maxwell
 */

@SuppressWarnings("deprecation")
public class InternetCallSettings extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
      //region Local Variable
    private final String PREF_ACCESS_NUMBER = "pref_access_number";
    /**
     * Checked for null in onCreate, so the fetch starts only when no loader has been created yet.
     */
    public GetInternetSettingsValueLoader mGetInternetSettingsValueLoader;
    public SetInternetSettingLoader mSetInternetSettingLoader;
    /**
     * The value last fetched from the remote unit, and the baseline onBackPressed compares
     * against. It stays null until a fetch succeeds with an "ND" entry.
     */
    private String internetAccessNumber;
    /**
     * Shared by both loaders; each one creates it in onPreExecute and dismisses and clears it in
     * onPostExecute.
     */
    public ProgressDialog progressDialog;
    private final String DEFAULT_ACCESS_NUMBER = "";
    private SharedPreferences settings;
    private InputFilter[] numberFilter;
    private Preference prefAccessNumber;
    /**
     * Holds the fetched access number so revertCurrentChanges can restore it; set to null after a
     * revert.
     */
    private HashMap<String, Object> mCurrentSettings;
    //endregion

    //region Activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate and before addPreferenceForApiBelow11, which attaches these
        // filters to the edit box.
        numberFilter = new InputFilter[2];
        // Caps the text at 50 characters.
        numberFilter[0] = new InputFilter.LengthFilter(50);
        // Allows digits only, with a single '+' permitted at the start
        numberFilter[1] = (source, start, end, dest, dstart, dend) -> {
            // Returning "" from this filter rejects the whole insertion, and returning null
            // accepts it unchanged.
            String oldText = end > start ? dest.toString() : "";
            for (int i = start; i < end; i++) {
                String string = String.valueOf(source.charAt(i));
                // Each inserted character must be a digit or '+' to pass the isAcceptable check.
                Pattern pattern = Pattern.compile("[1234567890+]*");
                Matcher matcher = pattern.matcher(string);
                boolean isAcceptable = matcher.matches();
                // For multi-character input such as a paste, only digits pass, plus a '+' at
                // source index 0.
                if (source.length() > 1) {
                    if ((!(string.equalsIgnoreCase("+") && (i == 0))) && !Pattern.compile("[1234567890]*").matcher(string).matches())
                        return "";
                }
                // A '+' is refused anywhere past position 0. At position 0, any insertion is
                // refused once the text already holds a '+'. For example, typing "3" at the start
                // of "+12" is rejected, while typing '+' at the start of "12" gives "+12".
                if (dstart >= 1) {
                    if (string.equalsIgnoreCase("+"))
                        return "";
                } else {
                    if (oldText.contains("+")) {
                        return "";
                    }
                }
                // Applied last, so a letter or symbol is rejected even when none of the checks
                // above matched.
                if (!isAcceptable)
                    return "";

            }
            return null;
        };
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        mCurrentSettings = new HashMap<>();
        addPreferenceForApiBelow11();
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        root.addView(bar, 0);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // A disconnected unit or a non-admin user gets a toast and the activity closes without any
        // fetch.
        if (Configuration.isMaxwellConnected() && mGetInternetSettingsValueLoader == null) {
            if (User.isAdmin()) {
                mGetInternetSettingsValueLoader = new GetInternetSettingsValueLoader();
                mGetInternetSettingsValueLoader.execute();
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
                this.finish();
            }
        } else {
            this.finish();
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout bannerCallLayout = findViewById(R.id.layoutSettingsTopStatusBar);
        String bannerText = getString(R.string.title_activity_internetcallsettings);

    /* Pass banner view and text to base class*/
        setBannerLayout(bannerCallLayout, bannerText);
    }
    //endregion

    //region Override Preference Methods
    @Override
    public void onBackPressed() {
        // When no fetch succeeded, internetAccessNumber is null and equals returns false, so the
        // save dialog still appears.
        if (!settings.getString(PREF_ACCESS_NUMBER, DEFAULT_ACCESS_NUMBER).equals(internetAccessNumber)) {
            showAlert(getString(R.string.save), getString(R.string.save_message)).show();
        } else {
            finish();
        }

    }
    //endregion

    //region Private Methods
    public void updateSummaries() {
        // An empty stored number shows the placeholder summary string instead of a blank line.
        if (!settings.getString(PREF_ACCESS_NUMBER, DEFAULT_ACCESS_NUMBER).equals(""))
            prefAccessNumber.setSummary(settings.getString(PREF_ACCESS_NUMBER, DEFAULT_ACCESS_NUMBER));
        else
            prefAccessNumber.setSummary(getString(R.string.pref_access_number_summary));


    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must pick Cancel or
     * Save.
     */
    public AlertDialog showAlert(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setNegativeButton(getString(R.string.cancel), (dialog1, which) -> {
            dialog1.cancel();
            // Cancel writes the fetched value back before finishing, so the edit is dropped
            // locally.
            revertCurrentChanges();
            finish();
        });
        dialog.setPositiveButton(getString(R.string.save), (dialog1, which) -> {

            // Sending needs Wi-Fi, a connection, a logged-in user and admin rights. A missing
            // admin right closes the activity; any other failure only shows a toast and leaves the
            // screen open.
            if (Configuration.isWIFION) {
                if (Configuration.isMaxwellConnected()) {
                    if (Configuration.isUserLogIn) {
                        if (User.isAdmin()) {
                            mSetInternetSettingLoader = new SetInternetSettingLoader();
                            mSetInternetSettingLoader.execute();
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

        });

        return dialog.create();
    }

    private void revertCurrentChanges() {
        SharedPreferences.Editor editor = settings.edit();
        // apply writes asynchronously; the map is cleared right after its value is read.
        editor.putString(PREF_ACCESS_NUMBER, (String) mCurrentSettings.get(PREF_ACCESS_NUMBER));
        editor.apply();
        mCurrentSettings = null;
    }

    private void saveCurrentSettings() {
        // Records the fetched value, which may be null when the fetch failed or returned no "ND"
        // entry.
        mCurrentSettings.put(PREF_ACCESS_NUMBER, internetAccessNumber);
    }

    /**
     * Rejects an empty value, a lone "+", and any '+' after the first character. For example,
     * "+4412" passes, while "12+3" and "+" each show a toast and fail. Returning false stops the
     * preference from saving the value.
     */
    public boolean numberCheck(String newValue) {
        if (!newValue.equals("")) {
            if (newValue.equals("+")) {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, this, getString(R.string.setting_invalid_number_new));
                return false;
            } else if (newValue.length() > 1) {
                // Takes everything after the first character, so a leading '+' is allowed and any
                // later one is caught.
                String firstPart = newValue.substring(1, newValue.length());
                if (firstPart.length() > 0) {
                    if (firstPart.contains("+")) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, this, getString(R.string.setting_invalid_number_new));
                        return false;
                    }
                }
            }
            return true;
        } else {
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, this, getString(R.string.setting_invalid_number));
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public void addPreferenceForApiBelow11() {
        // Clears the current screen so the XML is loaded into a fresh one.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.pref_internet_call);
        // The XML entry for this key must be an EditTextPreference, or the casts below throw.
        prefAccessNumber = findPreference(PREF_ACCESS_NUMBER);
        ((EditTextPreference) prefAccessNumber).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Runs after the input filters, as a final check on the whole submitted value.
                return numberCheck(newValue.toString());
            }
        });
        ((EditTextPreference) prefAccessNumber).getEditText().setFilters(numberFilter);

    }
    //endregion

    //region Server calling

    /**
     * this class is used for get the access number setting value
     */
    private class GetInternetSettingsValueLoader extends AsyncTask<Void, Void, GetSettingsResponse> {
        /**
         * Kept as fields so doInBackground can return the response even when the call throws.
         */
        private GetSettings mGetSettings;
        private GetSettingsResponse mGetSettingsResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(InternetCallSettings.this);
            progressDialog.setMessage(InternetCallSettings.this.getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Finds the platform's own message TextView by resource name and sets it to size 22 on
            // the 7-inch tablet layout or 15 otherwise.
            TextView tv = ((TextView) progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android")));
            float percentageSize = getString(R.string.screen_type).equals("7-inch-tablet") ? (float) 22.0 : (float) 15.0;
            tv.setTextSize(percentageSize);

        }

        @Override
        protected GetSettingsResponse doInBackground(Void... params) {

            try {
                // Requests only the "ND" tag from the remote unit.
                mGetSettings = new GetSettings(new String[]{"ND"});
                mGetSettingsResponse = mGetSettings.getSettings();
            } catch (Exception e) {
            }
            // Any exception leaves mGetSettingsResponse null, which onPostExecute reports as no
            // connection.
            return mGetSettingsResponse;
        }

        @Override
        protected void onPostExecute(GetSettingsResponse result) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                // Error codes -1 and 0 are both treated as success.
                if ((result.getError() == -1) || (result.getError() == 0)) {

                    // When several "ND" entries come back, the last one wins. When there are none,
                    // internetAccessNumber keeps its earlier value.
                    for (Configurations config : result.getConfigurations()) {
                        if (config.getTag().equals("ND")) {
                            internetAccessNumber = config.getValue();
                        }
                    }
                    settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    // This write fires onSharedPreferenceChanged, which refreshes the summary.
                    editor.putString(PREF_ACCESS_NUMBER, internetAccessNumber);
                    editor.apply();

                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, InternetCallSettings.this.getApplicationContext(), result.getErrorMessage());
                }
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, InternetCallSettings.this.getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                // finish only schedules the close, so the record and summary steps below still run
                // on this path.
                finish();
            }

            // Runs after every outcome, so the revert baseline is always the value from this
            // fetch, possibly null.
            saveCurrentSettings();
            updateSummaries();
        }
    }


    /**
     * this class is used for save the access number setting value on Maxwell
     */
    private class SetInternetSettingLoader extends AsyncTask<Void, Void, SetSettingsResponse> {
        SetSettingsResponse pResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(InternetCallSettings.this);
            progressDialog.setMessage(InternetCallSettings.this.getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            TextView tv = ((TextView) progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android")));
            float percentageSize = getString(R.string.screen_type).equals("7-inch-tablet") ? (float) 22.0 : (float) 15.0;
            tv.setTextSize(percentageSize);

        }

        @Override
        protected SetSettingsResponse doInBackground(Void... arg0) {
            try {
                pResponse = new SetSettingsResponse();
                // When the unit is not connected, an empty response object is returned without
                // sending anything.
                if (Configuration.isMaxwellConnected()) {
                    // Sends the value currently stored in preferences, which is the edited value
                    // rather than internetAccessNumber.
                    SetSetting setSettings = new SetSetting(new String[]{"ND"}, new String[]{settings.getString(PREF_ACCESS_NUMBER, "")});
                    pResponse = setSettings.setSettings();
                }
            } catch (Exception e) {
                // A failed call yields null, which onPostExecute reports as no connection.
                pResponse = null;
            }
            return pResponse;
        }

        @Override
        protected void onPostExecute(SetSettingsResponse result) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (result != null) {
                    // A top-level code of -1 or 0 means the request went through, but each tag
                    // still carries its own error code.
                    if (result.getError() == -1 || result.getError() == 0) {

                        for (SetResults res : result.getSetResults()) {

                            if (res.getTag().equals("ND")) {
                                // A non-zero code for "ND" shows the message sent back for that
                                // tag.
                                if (!(res.getError() == 0))
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, InternetCallSettings.this.getApplicationContext(), res.getMessage());
                            }

                        }
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, InternetCallSettings.this.getApplicationContext(), result.getErrorMessage());
                    }
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, InternetCallSettings.this.getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Closes the activity whether the save worked or not.
            finish();
        }
    }

    //endregion
}
