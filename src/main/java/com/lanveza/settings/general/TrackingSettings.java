/*
 * Shows a settings screen with five GPS recipient slots, a tracking frequency and a tracking
 * recipient, stored in the default SharedPreferences and kept in step with a remote device through
 * the GetSettings and SetSetting web services. onCreate checks the connection and admin rights,
 * then starts GetTrackingSettingsValueLoader. Its onPostExecute writes the fetched values into
 * preferences, builds the screen, takes a snapshot in mCurrentSettings and fills in the summaries.
 * Edits go straight into SharedPreferences, and the registered listener refreshes the summaries
 * after each one. On back, the stored values are compared with the snapshot; if any differ, a
 * dialog either restores the snapshot or sends every value through SetTrackingSettingLoader, which
 * closes the screen once it finishes.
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
import com.lanveza.data.Configurations;
import com.lanveza.data.GetSettingsResponse;
import com.lanveza.data.SetResults;
import com.lanveza.data.SetSettingsResponse;
import com.lanveza.data.User;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.webservices.GetSettings;
import com.lanveza.webservices.SetSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the shared-preference listener so that every stored change, whether typed by the user
 * or written by the loader, calls updateSummaries. The two AsyncTask inner classes share the
 * progressDialog field and read and write the same preference keys this activity shows.
 */
public class TrackingSettings extends AppsPreferenceActivity implements
                                                             SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * onCreate starts a fetch only while this is null, so a second fetch is never started from
     * onCreate on the same instance.
     */
    public GetTrackingSettingsValueLoader mGetTrackingSettingsValueLoader;
    /**
     * Created anew each time Save passes its checks in the dialog; its onPostExecute always
     * finishes the activity.
     */
    public SetTrackingSettingLoader mSetTrackingSettingLoader;
    /**
     * The default SharedPreferences. GetTrackingSettingsValueLoader reassigns it from the
     * application context before writing, and it is the same default file both times.
     */
    private SharedPreferences settings;
    /**
     * Snapshot of the seven values as they stood right after loading, keyed by the preference keys
     * below with String values. onBackPressed compares against it and revertCurrentChanges writes
     * it back.
     */
    private HashMap<String, Object> mCurrentSettings;
    /**
     * Set in each loader's onPreExecute and dismissed and nulled in its onPostExecute, so at most
     * one of the two loaders' dialogs is referenced at a time.
     */
    public ProgressDialog progressDialog;

    /**
     * These keys are used both for SharedPreferences reads and writes and for findPreference, so
     * they have to match the keys declared in R.xml.pref_tracking.
     */
    private final String PREF_GPS1_RECIPIENTS = "pref_gps1_recipients";
    private final String PREF_GPS2_RECIPIENTS = "pref_gps2_recipients";
    private final String PREF_GPS3_RECIPIENTS = "pref_gps3_recipients";
    private final String PREF_GPS4_RECIPIENTS = "pref_gps4_recipients";
    private final String PREF_GPS5_RECIPIENTS = "pref_gps5_recipients";
    private final String PREF_TRACKING_TRACKING_FREQUENCY = "pref_tracking_tracking_frequency";
    private final String PREF_TRACKING_RECIPIENTS = "pref_tracking_recipients";

    /**
     * Fallbacks used whenever a key has not been stored yet. An empty recipient makes
     * updateSummaries show the placeholder summary instead of the value.
     */
    private final String DEFAULT_GPS1_RECIPIENTS = "";
    private final String DEFAULT_GPS2_RECIPIENTS = "";
    private final String DEFAULT_GPS3_RECIPIENTS = "";
    private final String DEFAULT_GPS4_RECIPIENTS = "";
    private final String DEFAULT_GPS5_RECIPIENTS = "";
    private final String DEFAULT_TRACKING_TRACKING_FREQUENCY = "0";
    private final String DEFAULT_TRACKING_RECIPIENTS = "";

    /**
     * Values from the last fetch. They start empty, so a tag missing from the response leaves its
     * slot blank when the count is 0.
     */
    private String gpsRecipient5 = "", gpsRecipient4 = "", gpsRecipient3 = "", gpsRecipient2 = "", gpsRecipient1 = "";
    private String trackingRecipient = "";
    /**
     * frequencyRate holds the parsed LB value and trackingPowerFlag the parsed LC value. They stay
     * 0 and false when those tags are absent, and the load maps them together to a frequency
     * index.
     */
    private int frequencyRate;
    private boolean trackingPowerFlag;

    private Preference prefGPS1Recipients, prefGPS2Recipients, prefGPS3Recipients, prefGPS4Recipients,
            prefGPS5Recipients, prefTrackingFrequency, prefTrackingRecipients;

    /**
     * One LengthFilter that caps typed text at 100 characters. addPreferenceForApiBelow11 applies
     * it to all six recipient edit fields.
     */
    private InputFilter[] emailFilter;


    /**
     * The filter array is built before anything else, so it exists before
     * addPreferenceForApiBelow11 attaches it after the first load.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        emailFilter = new InputFilter[1];
        emailFilter[0] = new InputFilter.LengthFilter(100);

        super.onCreate(savedInstanceState);

        // Climbs three parents up from the list view to reach a LinearLayout, then inserts the
        // toolbar at index 0 so it sits above the list. This depends on how the framework nests
        // the preference layout; a different nesting would make the cast throw ClassCastException.
        LinearLayout linearLayout = (LinearLayout) findViewById(android.R.id.list).getParent().getParent()
                .getParent();
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, linearLayout, false);
        linearLayout.addView(toolbar, 0);

        // The preferences handle and an empty snapshot map must exist before the fetch completes,
        // because onPostExecute reads settings and saveCurrentSettings fills this map.
        settings = PreferenceManager.getDefaultSharedPreferences(TrackingSettings.this);
        mCurrentSettings = new HashMap<>();

        // From here on, every stored change calls updateSummaries. During the first load the bulk
        // write fires this listener before the screen is built, while the preference fields are
        // still null. updateSummaries catches that, and the explicit call after the screen is
        // built sets the real summaries.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Only a connected device with no fetch already started gets a load, and only an admin may
        // proceed. Every other path shows a toast and closes the screen without building the
        // preference list.
        if (Configuration.isMaxwellConnected() && mGetTrackingSettingsValueLoader == null) {
            if (User.isAdmin()) {
                mGetTrackingSettingsValueLoader = new GetTrackingSettingsValueLoader();
                mGetTrackingSettingsValueLoader.execute();
            } else {
                // show error toast
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                        getString(R.string.string_no_admin_rights_to_setting));
                finish();
            }
        } else {
            // show error toast
            ToastAlert
                    .showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
            finish();
        }
    }

    /**
     * Sets the banner title each time the screen resumes, so it is restored after the activity
     * returns from the background.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setBannerLayout((LinearLayout) findViewById(R.id.layoutSettingsTopStatusBar),
                getString(R.string.string_track_title));
    }

    /**
     * Compares each of the seven stored values with the snapshot using String.equals, with the
     * stored value on the left. If all match, the screen closes without a prompt; if any differ,
     * the save dialog opens. A snapshot entry that is missing compares as unequal rather than
     * throwing. Any exception is printed and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        try {

            if (settings.getString(PREF_GPS1_RECIPIENTS, DEFAULT_GPS1_RECIPIENTS)
                    .equals(mCurrentSettings.get(PREF_GPS1_RECIPIENTS))
                    && settings.getString(PREF_GPS2_RECIPIENTS, DEFAULT_GPS2_RECIPIENTS)
                    .equals(mCurrentSettings.get(PREF_GPS2_RECIPIENTS)) && settings
                    .getString(PREF_GPS3_RECIPIENTS, DEFAULT_GPS3_RECIPIENTS)
                    .equals(mCurrentSettings.get(PREF_GPS3_RECIPIENTS))
                    && settings.getString(PREF_GPS4_RECIPIENTS, DEFAULT_GPS4_RECIPIENTS)
                    .equals(mCurrentSettings.get(PREF_GPS4_RECIPIENTS)) && settings
                    .getString(PREF_GPS5_RECIPIENTS, DEFAULT_GPS5_RECIPIENTS)
                    .equals(mCurrentSettings.get(PREF_GPS5_RECIPIENTS))
                    && settings.getString(PREF_TRACKING_TRACKING_FREQUENCY, DEFAULT_TRACKING_TRACKING_FREQUENCY)
                    .equals(mCurrentSettings.get(PREF_TRACKING_TRACKING_FREQUENCY))
                    && settings.getString(PREF_TRACKING_RECIPIENTS, DEFAULT_TRACKING_RECIPIENTS)
                    .equals(mCurrentSettings.get(PREF_TRACKING_RECIPIENTS))) {
                finish();
            } else {
                showAlert(getString(R.string.save), getString(R.string.save_message)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each recipient row's summary to its stored text, or to one placeholder string shared by
     * all six rows when the text is empty. It then turns the frequency index into its entry text
     * and enables the tracking recipient row only for a non-zero index. It must run after
     * addPreferenceForApiBelow11 has set the preference fields.
     */
    public void updateSummaries() {
        try {
            if (!settings.getString(PREF_GPS1_RECIPIENTS, DEFAULT_GPS1_RECIPIENTS).equals("")) {
                prefGPS1Recipients.setSummary(settings.getString(PREF_GPS1_RECIPIENTS, DEFAULT_GPS1_RECIPIENTS));
            } else {
                prefGPS1Recipients.setSummary(getString(R.string.pref_gps1_recipients_summary));
            }

            if (!settings.getString(PREF_GPS2_RECIPIENTS, DEFAULT_GPS2_RECIPIENTS).equals("")) {
                prefGPS2Recipients.setSummary(settings.getString(PREF_GPS2_RECIPIENTS, DEFAULT_GPS2_RECIPIENTS));
            } else {
                prefGPS2Recipients.setSummary(getString(R.string.pref_gps1_recipients_summary));
            }

            if (!settings.getString(PREF_GPS3_RECIPIENTS, DEFAULT_GPS3_RECIPIENTS).equals("")) {
                prefGPS3Recipients.setSummary(settings.getString(PREF_GPS3_RECIPIENTS, DEFAULT_GPS3_RECIPIENTS));
            } else {
                prefGPS3Recipients.setSummary(getString(R.string.pref_gps1_recipients_summary));
            }

            if (!settings.getString(PREF_GPS4_RECIPIENTS, DEFAULT_GPS4_RECIPIENTS).equals("")) {
                prefGPS4Recipients.setSummary(settings.getString(PREF_GPS4_RECIPIENTS, DEFAULT_GPS4_RECIPIENTS));
            } else {
                prefGPS4Recipients.setSummary(getString(R.string.pref_gps1_recipients_summary));
            }

            if (!settings.getString(PREF_GPS5_RECIPIENTS, DEFAULT_GPS5_RECIPIENTS).equals("")) {
                prefGPS5Recipients.setSummary(settings.getString(PREF_GPS5_RECIPIENTS, DEFAULT_GPS5_RECIPIENTS));
            } else {
                prefGPS5Recipients.setSummary(getString(R.string.pref_gps1_recipients_summary));
            }

            prefTrackingFrequency.setSummary(
                    settings.getString(PREF_TRACKING_TRACKING_FREQUENCY, DEFAULT_TRACKING_TRACKING_FREQUENCY));

            if (!settings.getString(PREF_TRACKING_RECIPIENTS, DEFAULT_TRACKING_RECIPIENTS).equals("")) {
                prefTrackingRecipients
                        .setSummary(settings.getString(PREF_TRACKING_RECIPIENTS, DEFAULT_TRACKING_RECIPIENTS));
            } else {
                prefTrackingRecipients.setSummary(getString(R.string.pref_gps1_recipients_summary));
            }
            // Parses the stored index. A non-numeric value throws NumberFormatException, which the
            // outer catch swallows, so the entry text and the enable state below are left as they
            // were.
            int defaultRate = Integer
                    .parseInt(settings.getString(PREF_TRACKING_TRACKING_FREQUENCY, "0"));
            String[] values = getResources().getStringArray(R.array.pref_tracking_tracking_frequency_entries);
            // The stored frequency is an index into the entries array. The summary set just above
            // is replaced with the readable entry text; nothing stored yet reads as "0" (off).
            if (values.length > 0 && defaultRate <= values.length) {
                prefTrackingFrequency.setSummary(values[defaultRate]);
            }
            // For example, index "0" greys out the tracking recipient row so it cannot be edited,
            // and index "3" makes it editable again. This matches the upload, which sends no
            // tracking recipient when the index is "0".
            if (defaultRate == 0) {
                prefTrackingRecipients.setEnabled(false);
            } else {
                prefTrackingRecipients.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores which key changed and refreshes every summary, so a single edit also re-evaluates
     * the frequency text and the enabled state of the tracking recipient row.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateSummaries();
    }

    /**
     * Builds a dialog that cannot be dismissed by back or by touching outside it. Cancel restores
     * the snapshot and closes the screen. Save checks in order WiFi, the device connection, login
     * and admin rights. Only the admin failure closes the screen; the other failures show a toast
     * while the buttons' default dismissal closes the dialog, leaving the unsaved edits in place.
     */
    public AlertDialog showAlert(String title, String message) {
        AlertDialog alertDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(TrackingSettings.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                revertCurrentChanges();
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (Configuration.isWIFION) {
                    if (Configuration.isMaxwellConnected()) {
                        if (Configuration.isUserLogIn) {
                            if (User.isAdmin()) {
                                // A non-zero index requires a tracking recipient. For example,
                                // index "2" with an empty recipient shows a toast and uploads
                                // nothing. Index "0" skips this check because its upload sends an
                                // empty LD.
                                if (!settings.getString(PREF_TRACKING_TRACKING_FREQUENCY,
                                                DEFAULT_TRACKING_TRACKING_FREQUENCY).equals("0")) {
                                    if (!settings.getString(PREF_TRACKING_RECIPIENTS, DEFAULT_TRACKING_RECIPIENTS)
                                            .equals("")) {
                                        mSetTrackingSettingLoader = new SetTrackingSettingLoader();
                                        mSetTrackingSettingLoader.execute();
                                    } else {
                                        // show error toast
                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(
                                                R.string.string_tracking_tracking_recipient_not_set));
                                    }
                                } else {
                                    mSetTrackingSettingLoader = new SetTrackingSettingLoader();
                                    mSetTrackingSettingLoader.execute();
                                }
                            } else {
                                // show error toast
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                        getString(R.string.string_no_admin_rights_to_setting));
                                finish();
                            }
                        } else {
                            // show error toast
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                    getString(R.string.string_no_connection_maxwell));
                        }
                    } else {
                        // show error toast
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                getString(R.string.string_no_connection_maxwell));
                    }
                } else {
                    // show error toast
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                            getString(R.string.string_no_connection_maxwell));
                }
            }
        });

        // Returned unshown; onBackPressed calls show() on it.
        alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Fetches eight tags in one request, maps the five recipient slots, the tracking recipient and
     * the frequency and power pair into preferences, and then builds the screen from them.
     */
    private class GetTrackingSettingsValueLoader extends AsyncTask<Void, Void, GetSettingsResponse> {
        private GetSettings mGetSettings;
        private GetSettingsResponse mGetSettingsResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, which blocks input until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(TrackingSettings.this);
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Looks up the platform's internal message TextView by its identifier and sets its
            // text size to 22 when the screen_type resource is "7-inch-tablet" and 15 otherwise.
            TextView textView = (TextView) progressDialog
                    .findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            textView.setTextSize((getString(R.string.screen_type).equals("7-inch-tablet")) ? 22 : 15);
        }

        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        protected GetSettingsResponse doInBackground(Void... voids) {
            try {
                // The same eight tags, in the same order, that SetTrackingSettingLoader sends
                // back.
                String[] pInputTags = new String[]{"LP1", "LP2", "LP3", "LP4", "LP5", "LD", "LB", "LC"};

                mGetSettings = new GetSettings(pInputTags);
                mGetSettingsResponse = mGetSettings.getSettings();
            } catch (Exception e) {
                // do nothing
            }
            // If the request throws, the exception is swallowed and the response stays null.
            // onPostExecute then reports it and closes the screen.
            return mGetSettingsResponse;
        }

        /**
         * Runs on the UI thread. An error code of -1 or 0 counts as success. Any other code shows
         * the server message, but the screen is still built from whatever is already stored.
         */
        @Override
        protected void onPostExecute(GetSettingsResponse getSettingsResponse) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (getSettingsResponse != null) {
                if (getSettingsResponse.getError() == -1 || getSettingsResponse.getError() == 0) {
                    // count and recipientsList collect the non-empty recipient values in the order
                    // the response lists them, which need not be tag order.
                    int count = 0;
                    List<String> recipientsList = new ArrayList<>();
                    for (Configurations configurations : getSettingsResponse.getConfigurations()) {
                        switch (configurations.getTag()) {
                            case "LP1":
                                gpsRecipient1 = configurations.getValue();
                                if (!gpsRecipient1.equals("")) {
                                    count++;
                                    recipientsList.add(gpsRecipient1);
                                }
                                break;
                            case "LP2":
                                gpsRecipient2 = configurations.getValue();
                                if (!gpsRecipient2.equals("")) {
                                    count++;
                                    recipientsList.add(gpsRecipient2);
                                }
                                break;
                            case "LP3":
                                gpsRecipient3 = configurations.getValue();
                                if (!gpsRecipient3.equals("")) {
                                    count++;
                                    recipientsList.add(gpsRecipient3);
                                }
                                break;
                            case "LP4":
                                gpsRecipient4 = configurations.getValue();
                                if (!gpsRecipient4.equals("")) {
                                    count++;
                                    recipientsList.add(gpsRecipient4);
                                }
                                break;
                            case "LP5":
                                gpsRecipient5 = configurations.getValue();
                                if (!gpsRecipient5.equals("")) {
                                    count++;
                                    recipientsList.add(gpsRecipient5);
                                }
                                break;
                            case "LD":
                                trackingRecipient = configurations.getValue();
                                break;
                            case "LB":
                                // LB must be an integer string. An empty or non-numeric value
                                // leaves the previous rate in place.
                                try {
                                    frequencyRate = Integer
                                            .valueOf(configurations.getValue());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "LC":
                                // Any LC value other than "" or "false" counts as true; for
                                // example "1" or "true" sets the flag.
                                trackingPowerFlag = !(configurations.getValue().equals("")
                                        || configurations.getValue().equals("false"));
                                break;
                            default:
                                break;
                        }
                    }
                    // Packs the non-empty recipients into the first slots. For example, LP1 "",
                    // LP2 "a", LP3 "", LP4 "b", LP5 "" gives count 2 and list [a, b], so slots 1
                    // and 2 get a and b and slots 3 to 5 are cleared. Counts 0 and 5 need no
                    // packing, so the raw values are written. If a tag repeats and count passes 5,
                    // no branch matches and the stored slots stay as they were.
                    settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    // move the non-empty recipients to the first slots
                    if (count == 0) {
                        editor.putString(PREF_GPS1_RECIPIENTS, gpsRecipient1);
                        editor.putString(PREF_GPS2_RECIPIENTS, gpsRecipient2);
                        editor.putString(PREF_GPS3_RECIPIENTS, gpsRecipient3);
                        editor.putString(PREF_GPS4_RECIPIENTS, gpsRecipient4);
                        editor.putString(PREF_GPS5_RECIPIENTS, gpsRecipient5);
                    } else if (count == 1) {
                        editor.putString(PREF_GPS1_RECIPIENTS, recipientsList.get(0));
                        editor.putString(PREF_GPS2_RECIPIENTS, "");
                        editor.putString(PREF_GPS3_RECIPIENTS, "");
                        editor.putString(PREF_GPS4_RECIPIENTS, "");
                        editor.putString(PREF_GPS5_RECIPIENTS, "");
                    } else if (count == 2) {
                        editor.putString(PREF_GPS1_RECIPIENTS, recipientsList.get(0));
                        editor.putString(PREF_GPS2_RECIPIENTS, recipientsList.get(1));
                        editor.putString(PREF_GPS3_RECIPIENTS, "");
                        editor.putString(PREF_GPS4_RECIPIENTS, "");
                        editor.putString(PREF_GPS5_RECIPIENTS, "");
                    } else if (count == 3) {
                        editor.putString(PREF_GPS1_RECIPIENTS, recipientsList.get(0));
                        editor.putString(PREF_GPS2_RECIPIENTS, recipientsList.get(1));
                        editor.putString(PREF_GPS3_RECIPIENTS, recipientsList.get(2));
                        editor.putString(PREF_GPS4_RECIPIENTS, "");
                        editor.putString(PREF_GPS5_RECIPIENTS, "");
                    } else if (count == 4) {
                        editor.putString(PREF_GPS1_RECIPIENTS, recipientsList.get(0));
                        editor.putString(PREF_GPS2_RECIPIENTS, recipientsList.get(1));
                        editor.putString(PREF_GPS3_RECIPIENTS, recipientsList.get(2));
                        editor.putString(PREF_GPS4_RECIPIENTS, recipientsList.get(3));
                        editor.putString(PREF_GPS5_RECIPIENTS, "");
                    } else if (count == 5) {
                        editor.putString(PREF_GPS1_RECIPIENTS, gpsRecipient1);
                        editor.putString(PREF_GPS2_RECIPIENTS, gpsRecipient2);
                        editor.putString(PREF_GPS3_RECIPIENTS, gpsRecipient3);
                        editor.putString(PREF_GPS4_RECIPIENTS, gpsRecipient4);
                        editor.putString(PREF_GPS5_RECIPIENTS, gpsRecipient5);
                    }

                    // The tracking recipient is stored whatever the frequency is, so it stays
                    // available if the user later turns tracking on.
                    editor.putString(PREF_TRACKING_RECIPIENTS, trackingRecipient);
                    // Turns the LB rate and LC flag into a list index. LB 0 gives "1" when LC is
                    // true and "0" when it is false. A listed non-zero rate needs LC true; for
                    // example, 240 with true gives "6". Any other pair, such as 240 with false or
                    // an unlisted rate like 15, writes nothing and keeps the previous index.
                    if (frequencyRate == 0 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "1");
                    } else if (frequencyRate == 0 && !trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "0");
                    } else if (frequencyRate == 5 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "2");
                    } else if (frequencyRate == 10 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "3");
                    } else if (frequencyRate == 30 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "4");
                    } else if (frequencyRate == 60 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "5");
                    } else if (frequencyRate == 240 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "6");
                    } else if (frequencyRate == 720 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "7");
                    } else if (frequencyRate == 1080 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "8");
                    } else if (frequencyRate == 1440 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "9");
                    } else if (frequencyRate == 4320 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "10");
                    } else if (frequencyRate == 10080 && trackingPowerFlag) {
                        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, "11");
                    }
                    // apply writes to disk asynchronously but updates the in-memory values at
                    // once, so the snapshot and summaries taken below already see these values.
                    editor.apply();
                } else {
                    // show error toast
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                            getSettingsResponse.getErrorMessage());
                }
            } else {
                // A null response means the request threw or returned nothing.
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                        getString(R.string.string_no_connection_maxwell));
                // finish does not return early, so the screen below is still built and the
                // snapshot taken before the activity closes.
                finish();
            }
            // load settings
            addPreferenceForApiBelow11();
            // Must come after the screen is built and after the writes above. The snapshot then
            // holds the fetched state, and updateSummaries needs the preference fields that
            // addPreferenceForApiBelow11 sets.
            saveCurrentSettings();
            updateSummaries();
        }
    }

    /**
     * Reads the seven stored values, turns the frequency index back into a rate, sends all eight
     * tags in one SetSetting call, reports any error for each tag, and then always closes the
     * screen.
     */
    private class SetTrackingSettingLoader extends AsyncTask<Void, Void, SetSettingsResponse> {
        SetSettingsResponse pResponse;
        private String trackingFrequency;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(TrackingSettings.this);
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            TextView textView = (TextView) progressDialog
                    .findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            textView.setTextSize((getString(R.string.screen_type).equals("7-inch-tablet")) ? 22 : 15);
        }

        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        protected SetSettingsResponse doInBackground(Void... voids) {
            try {
                // Preset so that when isMaxwellConnected is false, this empty response, not null,
                // reaches onPostExecute.
                pResponse = new SetSettingsResponse();
                if (Configuration.isMaxwellConnected()) {
                    switch (settings.getString(PREF_TRACKING_TRACKING_FREQUENCY,
                            DEFAULT_TRACKING_TRACKING_FREQUENCY)) {
                        // This is the inverse of the load mapping: a stored index becomes the
                        // minute count sent as LB. For example, "6" sends "240". Indexes "0" and
                        // "1" both send "0", and only LC tells them apart. Nothing stored yet reads
                        // as "0" (off).
                        case "0":
                            trackingFrequency = "0";
                            break;
                        case "1":
                            trackingFrequency = "0";
                            break;
                        case "2":
                            trackingFrequency = "5";
                            break;
                        case "3":
                            trackingFrequency = "10";
                            break;
                        case "4":
                            trackingFrequency = "30";
                            break;
                        case "5":
                            trackingFrequency = "60";
                            break;
                        case "6":
                            trackingFrequency = "240";
                            break;
                        case "7":
                            trackingFrequency = "720";
                            break;
                        case "8":
                            trackingFrequency = "1080";
                            break;
                        case "9":
                            trackingFrequency = "1440";
                            break;
                        case "10":
                            trackingFrequency = "4320";
                            break;
                        case "11":
                            trackingFrequency = "10080";
                            break;
                    }
                    // Picks the payload from the same stored index. Index "0" sends an empty LD
                    // and LC "false". Every other index sends the stored tracking recipient and LC
                    // "true". For example, index "4" sends LB "30", the stored recipient and
                    // "true".
                    switch (settings.getString(PREF_TRACKING_TRACKING_FREQUENCY, DEFAULT_TRACKING_TRACKING_FREQUENCY)) {
                        case "0":
                            pResponse = new SetSetting(new String[]{"LP1", "LP2", "LP3", "LP4", "LP5", "LD", "LB",
                                    "LC"}, new String[]{
                                    settings.getString(PREF_GPS1_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS2_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS3_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS4_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS5_RECIPIENTS, ""),
                                    "",
                                    trackingFrequency,
                                    "false"}).setSettings();
                            break;
                        case "1":
                            pResponse = new SetSetting(new String[]{"LP1", "LP2", "LP3", "LP4", "LP5", "LD", "LB",
                                    "LC"}, new String[]{
                                    settings.getString(PREF_GPS1_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS2_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS3_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS4_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS5_RECIPIENTS, ""),
                                    settings.getString(PREF_TRACKING_RECIPIENTS, ""),
                                    trackingFrequency,
                                    "true"}).setSettings();
                            break;
                        default:
                            pResponse = new SetSetting(new String[]{"LP1", "LP2", "LP3", "LP4", "LP5", "LD", "LB",
                                    "LC"}, new String[]{
                                    settings.getString(PREF_GPS1_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS2_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS3_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS4_RECIPIENTS, ""),
                                    settings.getString(PREF_GPS5_RECIPIENTS, ""),
                                    settings.getString(PREF_TRACKING_RECIPIENTS, ""),
                                    trackingFrequency,
                                    "true"}).setSettings();
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while building or sending the request becomes null, which
                // onPostExecute reports with the no-connection toast.
                pResponse = null;
            }
            return pResponse;
        }

        /**
         * The dialog is dismissed first, then errors are reported, then the screen closes, on
         * success and failure alike. The edited values stay in SharedPreferences either way,
         * because nothing here restores the snapshot.
         */
        @Override
        protected void onPostExecute(SetSettingsResponse setSettingsResponse) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (setSettingsResponse != null) {
                    if (setSettingsResponse.getError() == -1 || setSettingsResponse.getError() == 0) {
                        // Shows the message for each tag whose result error is non-zero; tags that
                        // succeed show nothing. Each result has one tag, so at most one of these
                        // checks matches for it.
                        for (SetResults setResults : setSettingsResponse.getSetResults()) {
                            if (setResults.getTag().equals("LP1")) {
                                if (setResults.getError() != 0) {
                                    // show error toast
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                            setResults.getMessage());
                                }
                            } else if (setResults.getTag().equals("LP2")) {
                                if (setResults.getError() != 0) {
                                    // show error toast
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                            setResults.getMessage());
                                }
                            }
                            if (setResults.getTag().equals("LP3")) {
                                if (setResults.getError() != 0) {
                                    // show error toast
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                            setResults.getMessage());
                                }
                            }
                            if (setResults.getTag().equals("LP4")) {
                                if (setResults.getError() != 0) {
                                    // show error toast
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                            setResults.getMessage());
                                }
                            }
                            if (setResults.getTag().equals("LP5")) {
                                if (setResults.getError() != 0) {
                                    // show error toast
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                            setResults.getMessage());
                                }
                            }
                            if (setResults.getTag().equals("LB")) {
                                if (setResults.getError() != 0) {
                                    // show error toast
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                            setResults.getMessage());
                                }
                            }
                            if (setResults.getTag().equals("LC")) {
                                if (setResults.getError() != 0) {
                                    // show error toast
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                            setResults.getMessage());
                                }
                            }
                            if (setResults.getTag().equals("LD")) {
                                if (setResults.getError() != 0) {
                                    // show error toast
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                            setResults.getMessage());
                                }
                            }
                        }
                    } else {
                        // show error toast
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                setSettingsResponse.getErrorMessage());
                    }
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                            getString(R.string.string_no_connection_maxwell));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Writes the snapshot values back over the edits and then drops the map. The only caller is
     * the Cancel button, which finishes right after, so nothing reads the snapshot again.
     */
    private void revertCurrentChanges() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_GPS1_RECIPIENTS, (String) mCurrentSettings.get(PREF_GPS1_RECIPIENTS));
        editor.putString(PREF_GPS2_RECIPIENTS, (String) mCurrentSettings.get(PREF_GPS2_RECIPIENTS));
        editor.putString(PREF_GPS3_RECIPIENTS, (String) mCurrentSettings.get(PREF_GPS3_RECIPIENTS));
        editor.putString(PREF_GPS4_RECIPIENTS, (String) mCurrentSettings.get(PREF_GPS4_RECIPIENTS));
        editor.putString(PREF_GPS5_RECIPIENTS, (String) mCurrentSettings.get(PREF_GPS5_RECIPIENTS));
        editor.putString(PREF_TRACKING_TRACKING_FREQUENCY, (String) mCurrentSettings.get(PREF_TRACKING_TRACKING_FREQUENCY));
        editor.putString(PREF_TRACKING_RECIPIENTS, (String) mCurrentSettings.get(PREF_TRACKING_RECIPIENTS));
        editor.apply();
        mCurrentSettings = null;
    }

    /**
     * Records the six values as stored now. The tracking recipient comes from the field loaded
     * from LD, which the loader has just stored under the same key. mCurrentSettings must already
     * be created, which onCreate does.
     */
    private void saveCurrentSettings() {
        mCurrentSettings.put(PREF_GPS1_RECIPIENTS, settings.getString(PREF_GPS1_RECIPIENTS, DEFAULT_GPS1_RECIPIENTS));
        mCurrentSettings.put(PREF_GPS2_RECIPIENTS, settings.getString(PREF_GPS2_RECIPIENTS, DEFAULT_GPS2_RECIPIENTS));
        mCurrentSettings.put(PREF_GPS3_RECIPIENTS, settings.getString(PREF_GPS3_RECIPIENTS, DEFAULT_GPS3_RECIPIENTS));
        mCurrentSettings.put(PREF_GPS4_RECIPIENTS, settings.getString(PREF_GPS4_RECIPIENTS, DEFAULT_GPS4_RECIPIENTS));
        mCurrentSettings.put(PREF_GPS5_RECIPIENTS, settings.getString(PREF_GPS5_RECIPIENTS, DEFAULT_GPS5_RECIPIENTS));
        mCurrentSettings.put(PREF_TRACKING_TRACKING_FREQUENCY, settings.getString(PREF_TRACKING_TRACKING_FREQUENCY,
                DEFAULT_TRACKING_TRACKING_FREQUENCY));
        mCurrentSettings.put(PREF_TRACKING_RECIPIENTS, trackingRecipient);
    }

    /**
     * Clears any existing screen before inflating pref_tracking, so a repeat call does not add the
     * rows twice. It then looks up all seven rows and wires the six text rows with the length
     * filter and a validator.
     */
    public void addPreferenceForApiBelow11() {
        try {
            this.setPreferenceScreen(null);

            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.pref_tracking);

            // get the preferences
            prefGPS1Recipients = findPreference(PREF_GPS1_RECIPIENTS);
            prefGPS2Recipients = findPreference(PREF_GPS2_RECIPIENTS);
            prefGPS3Recipients = findPreference(PREF_GPS3_RECIPIENTS);
            prefGPS4Recipients = findPreference(PREF_GPS4_RECIPIENTS);
            prefGPS5Recipients = findPreference(PREF_GPS5_RECIPIENTS);
            prefTrackingRecipients = findPreference(PREF_TRACKING_RECIPIENTS);
            prefTrackingFrequency = findPreference(PREF_TRACKING_TRACKING_FREQUENCY);


            // The local variable hides the field of the same name. A listener that returns false
            // rejects the edit, so nothing is stored. An empty entry is accepted outright, which
            // lets the user clear a slot; any other text passes only if
            // SettingsValidation.emailAndPhoneValidator accepts it.
            EditTextPreference prefGPS1Recipients = (EditTextPreference) this.prefGPS1Recipients;
            prefGPS1Recipients.getEditText().setFilters(emailFilter);
            prefGPS1Recipients.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    return o.toString().equals("") || SettingsValidation
                            .emailAndPhoneValidator(getApplicationContext(), o.toString());
                }
            });
            // Same rules as the first slot: empty clears the slot, and any other text must pass
            // the validator.
            EditTextPreference prefGPS2Recipients = (EditTextPreference) this.prefGPS2Recipients;
            prefGPS2Recipients.getEditText().setFilters(emailFilter);
            prefGPS2Recipients.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    return o.toString().equals("") || SettingsValidation
                            .emailAndPhoneValidator(getApplicationContext(), o.toString());
                }
            });
            // Same rules as the first slot for the third recipient.
            EditTextPreference prefGPS3Recipients = (EditTextPreference) this.prefGPS3Recipients;
            prefGPS3Recipients.getEditText().setFilters(emailFilter);
            prefGPS3Recipients.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    return o.toString().equals("") || SettingsValidation
                            .emailAndPhoneValidator(getApplicationContext(), o.toString());
                }
            });
            // Same rules as the first slot for the fourth recipient.
            EditTextPreference prefGPS4Recipients = (EditTextPreference) this.prefGPS4Recipients;
            prefGPS4Recipients.getEditText().setFilters(emailFilter);
            prefGPS4Recipients.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    return o.toString().equals("") || SettingsValidation
                            .emailAndPhoneValidator(getApplicationContext(), o.toString());
                }
            });
            // Same rules as the first slot for the fifth recipient.
            EditTextPreference prefGPS5Recipients = (EditTextPreference) this.prefGPS5Recipients;
            prefGPS5Recipients.getEditText().setFilters(emailFilter);
            prefGPS5Recipients.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    return o.toString().equals("") || SettingsValidation
                            .emailAndPhoneValidator(getApplicationContext(), o.toString());
                }
            });

            // Unlike the five slots, this row has no shortcut for empty text, so every entry,
            // empty or not, is stored only if emailAndPhoneValidator returns true.
            EditTextPreference prefTrackingRecipients = (EditTextPreference) this.prefTrackingRecipients;
            prefTrackingRecipients.getEditText().setFilters(emailFilter);
            prefTrackingRecipients.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    return SettingsValidation.emailAndPhoneValidator(getApplicationContext(), o.toString());
                }
            });
        } catch (Exception e) {
            // A failure here, such as a ClassCastException if a row in the XML is not an
            // EditTextPreference, is printed and stops the wiring of the rows after it.
            e.printStackTrace();
        }
    }
}
