/*
 * Shows the Wi-Fi name, channel, security mode and passphrase as editable preferences, fetching
 * them through GetSettings and sending edits back through SetSetting. onCreate checks
 * isMaxwellConnected and User.isAdmin, then starts GetWifiSettingLoader, which writes the fetched
 * values into the default SharedPreferences, builds the preference screen and snapshots the values
 * in mCurrentSettings. Edits go straight into SharedPreferences, and the change listener refreshes
 * the summaries. On back, a difference from the snapshot opens a dialog that either restores the
 * snapshot or runs SetWifiSettingLoader, which finishes the activity when it completes. Both
 * loaders share the progressDialog field.
 */
package com.lanveza.settings.advance;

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
import android.widget.EditText;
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
import com.lanveza.utils.Configuration;
import com.lanveza.webservices.GetSettings;
import com.lanveza.webservices.SetSetting;

import java.util.HashMap;

/**
 * Covers the deprecated PreferenceActivity methods, ProgressDialog and AsyncTask used throughout.
 */
@SuppressWarnings("deprecation")
public class WifiSettings extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Snapshot of the four values as last loaded, keyed by the PREF_ constants with String values;
     * it is the baseline for unsaved-change checks and for reverting, and stays empty until the
     * first fetch completes.
     */
    private HashMap<String, Object> mCurrentSettings;
    /**
     * Non-null only while a fetch runs, so onCreate never starts a second one; onPostExecute sets
     * it back to null on both paths.
     */
    private GetWifiSettingLoader mGetWifiSettingLoader;

    /**
     * Created in each loader's onPreExecute and dismissed and nulled in its onPostExecute, so at
     * most one dialog is tracked at a time.
     */
    public ProgressDialog progressDialog;
    private SharedPreferences settings;
    private Preference prefWifiName;
    private EditTextPreference mPassphrase;
    private Preference prefWifiChannel;
    private Preference prefWifiSecurity;
    private Preference prefWifipassphrase;
    /**
     * Same guard for saving: the dialog's Save button only starts a save while this is null.
     */
    protected SetWifiSettingLoader mSetWifiSettingLoader;
    /**
     * Both filter arrays are built in onCreate and attached to the EditTexts when the screen is
     * built, capping the name at 32 characters and the passphrase at 63.
     */
    private InputFilter[] mWIFINameFilter;
    private InputFilter[] mPassphraseFilter;

    private final String PREF_WIFI_NAME = "pref_wifi_name";
    private final String PREF_WIFI_CHANNEL = "pref_wifi_channel";
    private final String PREF_WIFI_SECURITY = "pref_wifi_security";
    private final String PREF_WIFI_PASSPHRASE = "pref_wifi_passphrase";
    private final String DEFAULT_PREF_WIFI_NAME = "";
    private final String DEFAULT_PREF_WIFI_CHANNEL = "1";
    /**
     * Security "0" disables passphrase editing and sends an empty passphrase; "1" requires a
     * non-empty passphrase before saving.
     */
    private final String DEFAULT_PREF_WIFI_SECURITY = "0";
    private final String DEFAULT_PREF_WIFI_PASSPHRASE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only logged, which leaves the activity open.
        try {
            settings = PreferenceManager.getDefaultSharedPreferences(this);
            mCurrentSettings = new HashMap<>();

            // Rejects any edit whose resulting text would contain a double quote
            InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                // The candidate text is built by splicing the new characters into the current
                // text; returning "" drops the insertion and null accepts it. With end equal to
                // start (a pure deletion) the edit always passes. Example: current text ab with a
                // double quote typed at position 1 gives a"b, which is rejected.
                if (end > start) {
                    String destTxt = dest.toString();
                    String resultingTxt = destTxt.substring(0, dstart)
                            + source.subSequence(start, end)
                            + destTxt.substring(dend);
                    if (resultingTxt.contains("\"")) {
                        return "";
                    }
                }
                return null;
            };
            mWIFINameFilter = new InputFilter[2];
            mWIFINameFilter[0] = new InputFilter.LengthFilter(32);
            mWIFINameFilter[1] = filter;

            mPassphraseFilter = new InputFilter[2];
            mPassphraseFilter[0] = new InputFilter.LengthFilter(63);
            mPassphraseFilter[1] = filter;

            // The filters exist before the screen is built; super.onCreate must run before the
            // list view can be found below.
            super.onCreate(savedInstanceState);
            //Custom stylish toolbar
            Toolbar tb;
            // Walks three levels up from the list view to reach the LinearLayout that holds the
            // screen, then inserts the toolbar at index 0 so it sits above the list.
            LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            tb = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            root.addView(tb, 0);

            // Every write to these preferences, including the loader's apply and
            // revertCurrentChanges, calls updateSummaries through this listener.
            PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
            // The fetch starts only when connected and none is already running; a non-admin or
            // missing connection closes the screen with a toast instead.
            if (Configuration.isMaxwellConnected() && null == mGetWifiSettingLoader) {
                if (User.isAdmin()) {
                    mGetWifiSettingLoader = new GetWifiSettingLoader();
                    mGetWifiSettingLoader.execute();
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights));
                    finish();
                }
            } else {
                finish();
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is reapplied on every resume.
        setBannerLayout((LinearLayout) findViewById(R.id.layoutSettingsTopStatusBar),
                getString(R.string.title_activity_wifisettings));
    }

    @Override
    public void onBackPressed() {
        try {
            // Name, channel and security are compared against the snapshot; any difference shows
            // the save dialog and consumes the back press. Example: switching security from "0" to
            // "1" alone triggers the dialog here.
            if (!mCurrentSettings.get(PREF_WIFI_NAME).toString().equals(settings.getString(PREF_WIFI_NAME, DEFAULT_PREF_WIFI_NAME))
                    || !mCurrentSettings.get(PREF_WIFI_CHANNEL).toString().equals(settings.getString(PREF_WIFI_CHANNEL, DEFAULT_PREF_WIFI_CHANNEL))
                    || !(mCurrentSettings.get(PREF_WIFI_SECURITY).toString().equals(settings.getString(PREF_WIFI_SECURITY, DEFAULT_PREF_WIFI_SECURITY)))) {
                showAlertSettings(getString(R.string.save), getString(R.string.save_message)).show();
                return;
            } else if (settings.getString(PREF_WIFI_SECURITY, DEFAULT_PREF_WIFI_SECURITY).equals("1") && !(mCurrentSettings.get(PREF_WIFI_PASSPHRASE).toString().equals(settings.getString(PREF_WIFI_PASSPHRASE, DEFAULT_PREF_WIFI_PASSPHRASE)))) {
                showAlertSettings(getString(R.string.save), getString(R.string.save_message)).show();
                return;
            }
        } catch (Exception e) {
            // If the snapshot is still empty (no fetch finished), get returns null and the
            // NullPointerException lands here, so back proceeds normally.
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Rebuilds every summary from the stored values; called by the change listener, after the
     * screen is built and after a fetch.
     */
    public void updateSummaries() {
        String strPass = "";
        try {
            // An empty name shows the hint string instead of a blank summary.
            if (!(settings.getString(PREF_WIFI_NAME, DEFAULT_PREF_WIFI_NAME).equals(""))) {
                prefWifiName.setSummary(settings.getString(PREF_WIFI_NAME, DEFAULT_PREF_WIFI_NAME));
            } else {
                prefWifiName.setSummary(getString(R.string.pref_wifi_name_summary));
            }
            // The raw "0"/"1" is shown first and replaced below by its label when the index is
            // within range.
            prefWifiSecurity.setSummary(settings.getString(PREF_WIFI_SECURITY, DEFAULT_PREF_WIFI_SECURITY));
            prefWifiChannel.setSummary(settings.getString(PREF_WIFI_CHANNEL, DEFAULT_PREF_WIFI_CHANNEL));
            if (!(settings.getString(PREF_WIFI_PASSPHRASE, DEFAULT_PREF_WIFI_PASSPHRASE).equals(""))) {
                // The passphrase is masked with one asterisk per character, up to 63. Example: a
                // 10-character passphrase shows ten asterisks.
                int length = settings.getString(PREF_WIFI_PASSPHRASE, DEFAULT_PREF_WIFI_PASSPHRASE).length();
                if (length > 63) {
                    length = 63;
                }
                for (int i = 0; i < length; i++) {
                    strPass += "*";
                }
                prefWifipassphrase.setSummary(strPass);
            } else {
                prefWifipassphrase.setSummary(getString(R.string.pref_add_user_password_summary));
            }
            // A non-numeric security value throws NumberFormatException here, which skips the
            // label and the enable step. An exception from preferences that are not yet found,
            // before the screen exists, is caught the same way.
            int pos = Integer.parseInt(settings.getString(PREF_WIFI_SECURITY, DEFAULT_PREF_WIFI_SECURITY));
            String[] labels = getResources().getStringArray(R.array.pref_wifi_security_entries);
            if (labels.length > 0 && pos <= labels.length) {
                prefWifiSecurity.setSummary(labels[pos]);
            }
            // Security "0" greys out the passphrase entry, matching the save path that sends an
            // empty passphrase in that case.
            if (pos == 0) {
                mPassphrase.setEnabled(false);
            } else {
                mPassphrase.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }

    /**
     * Returns the dialog unshown for the caller to show; it cannot be cancelled, so the user must
     * pick one button.
     */
    public AlertDialog showAlertSettings(String title, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setCancelable(false);
        // Cancel restores the snapshot and closes the screen, discarding all edits.
        adb.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.cancel();
            revertCurrentChanges();
            finish();
        });

        adb.setPositiveButton(getString(R.string.save), (dialog, which) -> {
            // Save runs only when connected and no save is in flight; without a connection it
            // toasts and leaves the user on the screen with edits kept.
            if (Configuration.isMaxwellConnected() && null == mSetWifiSettingLoader) {
                if (User.isAdmin()) {
                    // With security "1" an empty passphrase blocks the save with a toast; with any
                    // other security value the save proceeds regardless of the passphrase.
                    if (settings.getString(PREF_WIFI_SECURITY, DEFAULT_PREF_WIFI_SECURITY).equals("1")) {
                        if (!(settings.getString(PREF_WIFI_PASSPHRASE, DEFAULT_PREF_WIFI_PASSPHRASE).equals(""))) {
                            mSetWifiSettingLoader = new SetWifiSettingLoader();
                            mSetWifiSettingLoader.execute();
                        } else {
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_blank_passphrase));
                        }
                    } else {
                        mSetWifiSettingLoader = new SetWifiSettingLoader();
                        mSetWifiSettingLoader.execute();
                    }
                } else {
                    // A non-admin cannot save and the screen closes, leaving the edited values in
                    // preferences.
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights));
                    finish();
                }
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
            }

        });
        return adb.create();
    }

    /**
     * Writes the snapshot back in one apply, which fires the listener so summaries update. The
     * casts hold because saveCurrentSettings only stores Strings. With an empty snapshot putString
     * receives null, which removes the key, so later reads fall back to the defaults.
     */
    private void revertCurrentChanges() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_WIFI_NAME, (String) mCurrentSettings.get(PREF_WIFI_NAME));
        editor.putString(PREF_WIFI_CHANNEL, (String) mCurrentSettings.get(PREF_WIFI_CHANNEL));
        editor.putString(PREF_WIFI_SECURITY, (String) mCurrentSettings.get(PREF_WIFI_SECURITY));
        editor.putString(PREF_WIFI_PASSPHRASE, (String) mCurrentSettings.get(PREF_WIFI_PASSPHRASE));
        editor.apply();
    }

    /**
     * Copies the current stored values, or the defaults where keys are missing, into the snapshot
     * that onBackPressed and revertCurrentChanges use.
     */
    private void saveCurrentSettings() {
        mCurrentSettings.put(PREF_WIFI_NAME, settings.getString(PREF_WIFI_NAME, DEFAULT_PREF_WIFI_NAME));
        mCurrentSettings.put(PREF_WIFI_CHANNEL, settings.getString(PREF_WIFI_CHANNEL,
                DEFAULT_PREF_WIFI_CHANNEL));
        mCurrentSettings.put(PREF_WIFI_SECURITY, settings.getString(PREF_WIFI_SECURITY,
                DEFAULT_PREF_WIFI_SECURITY));
        mCurrentSettings.put(PREF_WIFI_PASSPHRASE, settings.getString(PREF_WIFI_PASSPHRASE,
                DEFAULT_PREF_WIFI_PASSPHRASE));
    }

    /**
     * Builds the preference screen from XML and wires the filters and validators. Clearing the
     * screen first keeps a repeated call from adding the preferences twice.
     */
    private void addPreferenceForApiBelow11() {
        try {
            setPreferenceScreen(null);
            addPreferencesFromResource(R.xml.pref_wifi_settings);
            settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefWifiName = findPreference(PREF_WIFI_NAME);
            prefWifipassphrase = findPreference(PREF_WIFI_PASSPHRASE);
            prefWifiSecurity = findPreference(PREF_WIFI_SECURITY);
            prefWifiChannel = findPreference(PREF_WIFI_CHANNEL);
            // The XML must declare name and passphrase as EditTextPreference or these casts throw,
            // which the outer catch logs.
            final EditTextPreference prefWifiNamePreference = (EditTextPreference) prefWifiName;
            final EditText wifiNameEditText = prefWifiNamePreference.getEditText();
            wifiNameEditText.setFilters(mWIFINameFilter);
            // Returning false rejects the entry and leaves the stored value unchanged, so a blank
            // name is never saved.
            prefWifiNamePreference.setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue.toString().equals("")) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_blank_wifi));
                    return false;
                }
                return true;
            });
            mPassphrase = (EditTextPreference) prefWifipassphrase;
            final EditText passwordNamePreference = mPassphrase.getEditText();
            passwordNamePreference.setFilters(mPassphraseFilter);
            // A passphrase is accepted only with 8 or more characters; together with the
            // 63-character filter, the allowed range is 8 to 63. Example: a 7-character entry is
            // rejected with the invalid-passphrase toast.
            mPassphrase.setOnPreferenceChangeListener((preference, newValue) -> {
                try {
                    if (newValue.toString().equals("")) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                getString(R.string.toast_blank_passphrase));
                        return false;
                    }
                    if (newValue.toString().length() >= 8) {
                        return true;
                    }
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                            getString(R.string.toast_invalid_passphrase));
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            });
            // The snapshot is taken only after the fetched values are in preferences, so it
            // matches what was read.
            saveCurrentSettings();
            updateSummaries();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the four tags in the background and stores them as preferences before the screen is
     * built.
     */
    private class GetWifiSettingLoader extends AsyncTask<Void, Void, GetSettingsResponse> {
        private GetSettingsResponse mGetSettingsResponse;
        private GetSettings mGetSettings;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WifiSettings.this);
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Finds the dialog's message view through the platform "message" id and sets its size:
            // 22 on the 7-inch tablet layout, 15 otherwise.
            TextView tv = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            tv.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")
                    ? 22.0F : 15.0F);
        }

        @Override
        protected GetSettingsResponse doInBackground(Void... params) {
            try {
                // The tags requested here are the ones onPostExecute maps to preference keys. Any
                // exception is swallowed, so the result is null, which is handled like a lost
                // connection.
                mGetSettings = new GetSettings(new String[]{"WB", "WC", "WD", "WA"});
                mGetSettingsResponse = mGetSettings.getSettings();
            } catch (Exception ignored) {
            }
            return mGetSettingsResponse;
        }

        @Override
        protected void onPostExecute(GetSettingsResponse aResponse) {
            try {
                SharedPreferences.Editor editor = settings.edit();
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (null != aResponse) {
                    int errorCode = aResponse.getError();
                    // Error codes -1 and 0 are both treated as success; any other code shows the
                    // returned message and leaves the stored preferences untouched.
                    if (errorCode != -1 && errorCode != 0) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                aResponse.getErrorMessage());
                    } else {
                        for (Configurations configuration : aResponse.getConfigurations()) {
                            String tag = configuration.getTag();
                            int c;
                            // Each tag is mapped to an index, then to a preference key; an
                            // unrecognised tag gets -1 and is skipped.
                            switch (tag) {
                                case "WB":
                                    c = 0;
                                    break;
                                case "WC":
                                    c = 1;
                                    break;
                                case "WD":
                                    c = 2;
                                    break;
                                case "WA":
                                    c = 3;
                                    break;
                                default:
                                    c = -1;
                                    break;
                            }
                            switch (c) {
                                case 0:
                                    editor.putString(PREF_WIFI_NAME, configuration.getValue());
                                    break;
                                case 1:
                                    editor.putString(PREF_WIFI_CHANNEL, configuration.getValue());
                                    break;
                                case 2:
                                    // The security flag is stored as "1" when the value equals
                                    // "true" in any case and "0" otherwise. Example: "TRUE" gives
                                    // "1" and "false" gives "0".
                                    editor.putString(PREF_WIFI_SECURITY,
                                            configuration.getValue()
                                                    .equalsIgnoreCase("true") ? "1" : "0");
                                    break;
                                case 3:
                                    editor.putString(PREF_WIFI_PASSPHRASE, configuration.getValue());
                                    break;
                            }
                        }
                        // One apply commits all fetched values together after the loop.
                        editor.apply();
                    }
                } else {
                    // With no response the screen closes, but the screen-building steps below
                    // still run on this path.
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                    finish();
                }
                // The screen is built only after the fetched values are written, so the
                // preferences and snapshot reflect them.
                addPreferenceForApiBelow11();
                saveCurrentSettings();
                updateSummaries();
                // Clearing the reference allows a later fetch to start.
                mGetWifiSettingLoader = null;
            } catch (Exception e) {
                e.printStackTrace();
                mGetWifiSettingLoader = null;
            }
        }
    }

    /**
     * Sends the four current values in the background, then closes the screen regardless of the
     * outcome.
     */
    private class SetWifiSettingLoader extends AsyncTask<Void, Void, SetSettingsResponse> {
        SetSettingsResponse pResponse;
        private SetSetting setSetting;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(WifiSettings.this);
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Same message-text sizing as the fetch dialog.
            TextView tv = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            tv.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")
                    ? 22.0F : 15.0F);
        }

        @Override
        protected SetSettingsResponse doInBackground(Void... params) {
            try {
                pResponse = null;
                // The connection is checked again because it can drop between tapping Save and
                // this background step. If it has dropped, no response is returned.
                if (Configuration.isMaxwellConnected()) {
                    // Values are paired by index with the tags: name, channel, security flag
                    // ("true"/"false", as the loader reads it), passphrase. The passphrase is sent
                    // only when security is "1" and is sent as an empty string otherwise.
                    setSetting = new SetSetting(
                            new String[]{"WB", "WC", "WD", "WA"},
                            new String[]{settings.getString(PREF_WIFI_NAME, DEFAULT_PREF_WIFI_NAME),
                                    settings.getString(PREF_WIFI_CHANNEL, DEFAULT_PREF_WIFI_CHANNEL),
                                    String.valueOf(settings.getString(PREF_WIFI_SECURITY, DEFAULT_PREF_WIFI_SECURITY).equals("1")), settings.getString(
                                    PREF_WIFI_SECURITY, DEFAULT_PREF_WIFI_SECURITY).equals("1") ?
                                    settings.getString(PREF_WIFI_PASSPHRASE, DEFAULT_PREF_WIFI_PASSPHRASE) : ""});
                    pResponse = setSetting.setSettings();
                }
            } catch (Exception ignored) {
            }
            return pResponse;
        }

        @Override
        protected void onPostExecute(SetSettingsResponse aResponse) {
            try {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (null != aResponse) {
                    // Same success rule as the fetch: -1 and 0 mean success, and any other code
                    // shows the server message.
                    int errorCode = aResponse.getError();
                    if (errorCode != -1 && errorCode != 0) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), aResponse.getErrorMessage());
                    } else {
                        // Records in the shared Configuration flag that the Wi-Fi settings were
                        // changed, then shows a toast for each individual result with a nonzero
                        // error.
                        Configuration.isWiFiSettingChnaged = true;
                        for (SetResults setResults : aResponse.getSetResults()) {
                            if (setResults.getError() != 0) {
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), setResults.getMessage());
                            }
                        }
                    }
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                }
                // Cleared on both the normal and the exception path so the guard in the Save
                // button does not stay set.
                mSetWifiSettingLoader = null;
            } catch (Exception e) {
                e.printStackTrace();
                mSetWifiSettingLoader = null;
            }
            // Runs after every outcome, so a failed save still closes the screen; the edits remain
            // in preferences until the next fetch overwrites them.
            finish();
        }
    }
}
