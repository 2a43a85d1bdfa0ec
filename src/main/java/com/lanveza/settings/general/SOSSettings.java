/*
 * Lets an admin view and edit the SOS settings held on the remote service that GetSettings and
 * SetSetting reach. onCreate checks the connection and admin rights, then starts
 * GetSOSSettingsValueLoader. That loader fetches eight tags, writes them into the default
 * SharedPreferences, snapshots them in mCurrentSettings and loads one of three preference layouts
 * through addPreference and updateSummaries. Preference edits re-run the summaries through
 * onSharedPreferenceChanged. On back, onBackPressed compares the preferences with the snapshot,
 * and showAlert either sends them with SetSOSSettingLoader or restores the snapshot with
 * revertCurrentChanges.
 */
package com.lanveza.settings.general;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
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
import com.lanveza.data.Configurations;
import com.lanveza.data.GetSettingsResponse;
import com.lanveza.data.SetResults;
import com.lanveza.data.SetSettingsResponse;
import com.lanveza.data.TagOptions;
import com.lanveza.data.User;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.webservices.GetSettings;
import com.lanveza.webservices.GetStatus;
import com.lanveza.webservices.SetSetting;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself in onCreate as the listener of the default SharedPreferences. Every preference
 * write, including the loader's own editor.apply, therefore passes through
 * onSharedPreferenceChanged.
 */
public class SOSSettings extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Non-null while a load is running. onCreate starts a load only when this is null, and
     * onPostExecute clears it once the progress dialog has been dismissed.
     */
    public GetSOSSettingsValueLoader mGetSOSSettingsValueLoader;
    /**
     * Guards against a double save: each save path in showAlert starts a task only while this is
     * null. The task's onPostExecute sets it back to null.
     */
    public SetSOSSettingLoader mSetSOSSettingLoader;
    // preferences
    // Preference Screen
    public static final String GEOS_SETTING_SCREEN = "geos_setting_screen";
    /**
     * The loader stores "1" when GEOS is configured and used, "0" when it is configured but not
     * used, and "" when it is not configured.
     */
    private final String PREF_USE_GEOS = "pref_use_geos";
    /**
     * Stored as "1" or "2". Both updateSummaryDataDoNotUse and the save paths branch on these two
     * strings, and any other value matches neither branch.
     */
    private final String PREF_SOS_ACTION = "pref_sos_action";
    /**
     * The key strings below must equal the keys in the preference XML, because addPreference finds
     * each preference by key with findPreference.
     */
    private final String PREF_SOS_CALL_RECIPIENTS = "pref_sos_call_receoients";
    private final String PREF_SOS_LANGUAGE = "pref_sos_language";
    /**
     * Used only to look up the language preference so its summary can be set. The selected index
     * itself is stored under PREF_SOS_LANGUAGE.
     */
    private final String PREF_SOS_LANGUAGE_SCREEN = "pref_sos_language_screen";
    private final String PREF_GEOS_MESSAGE_RECIPIENTS = "pref_geos_message_recepint";
    private final String PREF_LL1_MESSAGE_RECIPIENT = "pref_ll1_message_recepint";
    private final String PREF_LL2_MESSAGE_RECIPIENT = "pref_ll2_message_recepint";
    private final String PREF_LL3_MESSAGE_RECIPIENT = "pref_ll3_message_recepint";
    /**
     * Written as booleans after each successful load, mirroring geosConfigured and geosValue.
     */
    private final String PREF_GEOS_CONFI = "pref_geos_confi";
    private final String PREF_GEOS_USED = "pref_geos_used";
    public Preference prefGEOSSettingScreen;
    /**
     * Bound only by the GEOS_USE and GEOS_DO_NOT_USE cases of addPreference. updateSummaryData
     * methods dereference them, so the matching layout must be added before those methods run.
     */
    EditTextPreference mCallNumber, mLL1, mLL2, mLL3;
    ListPreference mSOSAction;
    /**
     * Localized texts read in onCreate. They are stored into GEOS_SETTING_SCREEN and later
     * compared back, so they must be set before any of those comparisons.
     */
    private String GEOS_USE_STRING, GEOS_DONOTUSE_STRING;
    /**
     * Language keys from a string array. The preference stores an index into this array, while the
     * server's LO tag carries the key text itself, so the loader maps text to index and the save
     * maps it back.
     */
    private String[] mSOSLanguageKeyList;
    /**
     * The empty string means "not set" throughout: summaries fall back to placeholder text, and
     * the recipient listeners use it to allow clearing a field.
     */
    private final String DEFAULT_VALUE = "";
    /**
     * Mode selectors for addPreference and updateSummaries: 0 is the screen that only asks for the
     * GEOS choice, 1 is GEOS used and 2 is GEOS not used. They are separate from the "1"/"0"
     * strings stored under PREF_USE_GEOS.
     */
    private final int GEOS_PREF = 0;
    /**
     * Set from the LM tag. geosValue below is set from the LK tag.
     */
    private boolean geosConfigured;
    private boolean geosValue;
    private final int GEOS_USE = 1;
    private final int GEOS_DO_NOT_USE = 2;
    /**
     * The default SharedPreferences. The loader reassigns it using the application context, which
     * opens the same default preference file.
     */
    private SharedPreferences settings;

    /**
     * Rebound by every addPreference call. The GEOS_PREF layout rebinds only
     * prefGEOSSettingScreen, so the other references keep pointing at the previous layout's
     * objects, or stay null.
     */
    private Preference prefSOSAction, prefSOSCallRecipients, prefGEOSMessageRecipients,
            prefLL1MessageRecipient, prefLL2MessageRecipient, prefLL3MessageRecipient,
            prefSOSLanguage;
    /**
     * numberFilter combines a 50-character limit with a digit and '+' filter. emailFilter only
     * limits input to 100 characters. addPreference attaches them to the edit fields.
     */
    private InputFilter[] numberFilter, emailFilter;
    // variable for set and get tag;
    private String callNumber = DEFAULT_VALUE;
    private String sosDestination = DEFAULT_VALUE;
    private String messageRecipient2 = DEFAULT_VALUE;
    private String messageRecipient1 = DEFAULT_VALUE;
    private String messageRecipient3 = DEFAULT_VALUE;
    private String displayLanguage = DEFAULT_VALUE;
    /**
     * Snapshot of the loaded values, keyed by preference key. onBackPressed uses it to detect
     * edits and revertCurrentChanges uses it to undo them. revertCurrentChanges sets it to null.
     */
    private HashMap<String, Object> mCurrentSettings;
    /**
     * Index into mSOSLanguageKeyList, kept as a string because the language preference stores
     * strings. It becomes "-1" when the server sends no language, and keeps its previous value
     * when the server's language matches no key.
     */
    private String languageIndex = "0";
    /**
     * Shared by both loaders. Each onPreExecute replaces it, and whichever onPostExecute runs
     * dismisses it and clears the loader reference that belongs to it.
     */
    public ProgressDialog pDialog;

    /**
     * Builds the input filters before super.onCreate and adds the toolbar after it. A load starts
     * only when the service is connected, no load is running and the user is an admin; otherwise
     * the screen closes with a toast. The try only catches Resources.NotFoundException.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // save the current value for prefernce
            mCurrentSettings = new HashMap<>();

            settings = PreferenceManager.getDefaultSharedPreferences(SOSSettings.this);
            GEOS_USE_STRING = getString(R.string.use_string);
            GEOS_DONOTUSE_STRING = getString(R.string.do_not_use_string);

            mSOSLanguageKeyList = getResources().getStringArray(
                    R.array.pref_sos_language_entries_key);

            // Android applies the filters in array order: slot 0 takes the length limit and slot 1
            // takes the character filter assigned below.
            numberFilter = new InputFilter[2];
            numberFilter[0] = new InputFilter.LengthFilter(50);
            // Create the new input filter
            emailFilter = new InputFilter[1];
            // Filter for the message recipients: it only limits length. Their content is checked
            // by SettingsValidation in the change listeners.
            emailFilter[0] = new InputFilter.LengthFilter(100);

            // accepts digits and a single leading '+'
            numberFilter[1] = new InputFilter() {
                // Follows the InputFilter contract: returning null accepts the inserted text
                // unchanged, and returning "" discards the whole insertion. One rejected character
                // therefore rejects everything that was typed or pasted in that edit.
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                           int dstart, int dend) {
                    // s holds the current field text only when characters are being inserted. A
                    // pure deletion has end == start, skips the loop and is accepted.
                    String s;
                    if (end > start) {
                        s = dest.toString();
                    } else {
                        s = "";
                    }

                    for (int i = start; i < end; i++) {

                        String stringValue = String.valueOf(source.charAt(i));
                        boolean flag = false;
                        // A single character matching [0-9+] is accepted for now. The rules below
                        // may still reject it depending on where it is placed.
                        Pattern p = Pattern.compile("[1234567890+]*");
                        Matcher m = p.matcher(stringValue);
                        if (m.matches()) {
                            flag = true;
                        }
                        // For multi-character input such as a paste, a '+' is allowed only as the
                        // first inserted character. For example, "+12" passes this rule, while
                        // "1+2" fails at i = 1.
                        if (source.length() > 1) {
                            stringValue = String.valueOf(source.charAt(i));
                            if ((stringValue.equalsIgnoreCase("+") && i == 0)
                                    || Pattern.compile("[1234567890]*").matcher(stringValue).matches()) {
                            } else {
                                flag = false;
                            }
                        }

                        // A '+' typed anywhere after the first position is rejected: with "12" in
                        // the field, inserting '+' at dstart 2 returns "". At position 0, any
                        // insertion is rejected once the text already contains '+', so typing "5"
                        // in front of "+12" fails and the '+' stays leading.
                        if (dstart >= 1) {
                            if (stringValue.equalsIgnoreCase("+")) {
                                flag = false;
                            }
                        } else {

                            if (s.contains("+")) {
                                flag = false;
                            }
                        }

                        if (!flag) {
                            // no match, error!
                            return "";
                        }
                    }
                    return null;
                }
            };

            // Runs after the filters are prepared. The base class builds the list layout here,
            // which the findViewById call below needs.
            super.onCreate(savedInstanceState);

            // Climbs three parents up from the preference list to reach the container. The cast
            // requires that this third ancestor is a LinearLayout.
            LinearLayout decor = (LinearLayout)this.findViewById(android.R.id.list).getParent().getParent().getParent();
            // Inflated with attachToRoot false, then added at index 0 so the toolbar sits above
            // the preference list.
            Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, decor, false);
            decor.addView(bar,0);

            // From here on, every write to these preferences calls onSharedPreferenceChanged,
            // which refreshes the summaries for the stored GEOS mode.
            PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

            // The null check prevents a second load if onCreate runs again while one is still
            // running.
            if (Configuration.isMaxwellConnected() && mGetSOSSettingsValueLoader == null) {

                if (User.isAdmin()) {
                    mGetSOSSettingsValueLoader = new GetSOSSettingsValueLoader();
                    mGetSOSSettingsValueLoader.execute();
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
                    // A non-admin never reaches the load: a toast is shown and the activity
                    // closes.
                    finish();
                }
            } else {
                // The toast uses the application context, so showing it after finish() still
                // works.
                finish();
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Eight keys are compared: GEOS use, call recipient, action, language, the three message
     * recipients and the GEOS screen text. The GEOS message recipient is snapshotted but not
     * compared. The language default "-1" matches the default saveCurrentSettings uses.
     */
    @Override
    public void onBackPressed() {

        try {

            L.print(1, "GEOS_SETTING_SCREEN ", settings.getString(GEOS_SETTING_SCREEN, ""));
            // Each loaded value, snapshotted by saveCurrentSettings, is compared with the current
            // preference. Any difference triggers the save/discard dialog. If the snapshot has no
            // entry (the load failed), get returns null and the screen just closes.
            if (mCurrentSettings.get(PREF_USE_GEOS).toString().equals(settings.getString(PREF_USE_GEOS, "")) &&
                    mCurrentSettings.get(PREF_SOS_CALL_RECIPIENTS).toString().equals(settings.getString(PREF_SOS_CALL_RECIPIENTS, "")) &&
                    mCurrentSettings.get(PREF_SOS_ACTION).toString().equals(settings.getString(PREF_SOS_ACTION, "")) &&
                    mCurrentSettings.get(PREF_SOS_LANGUAGE).toString().equals(settings.getString(PREF_SOS_LANGUAGE, String.valueOf(-1))) &&
                    mCurrentSettings.get(PREF_LL1_MESSAGE_RECIPIENT).toString().equals(settings.getString(PREF_LL1_MESSAGE_RECIPIENT, "")) &&
                    mCurrentSettings.get(PREF_LL2_MESSAGE_RECIPIENT).toString().equals(settings.getString(PREF_LL2_MESSAGE_RECIPIENT, "")) &&
                    mCurrentSettings.get(PREF_LL3_MESSAGE_RECIPIENT).toString().equals(settings.getString(PREF_LL3_MESSAGE_RECIPIENT, "")) &&
                    mCurrentSettings.get(GEOS_SETTING_SCREEN).toString().equals(settings.getString(GEOS_SETTING_SCREEN, ""))) {
                // No differences, so the screen closes without asking.
                finish();
            } else {

                // A new dialog is built on each press. Because it cannot be cancelled, the user
                // must choose save or discard.
                showAlert(getString(R.string.save), getString(R.string.save_message)).show();

            }
        } catch (Exception e) {
            // Every failure in the comparison ends by closing the screen.
            try {
                e.printStackTrace();

            } catch (Exception e2) {
                e2.printStackTrace();
            }
            finish();
        }


    }


   /**
    * Dispatches on a mode constant that must match the layout addPreference loaded last, because
    * each branch only touches preferences that layout binds. Any other position does nothing.
    */
   public void updateSummaries(int position) {
        try {

            switch (position) {

                // if the current selection is GEOS
                case GEOS_PREF:
                    try {
                        // Shows the stored GEOS choice text as the summary, or the select prompt
                        // when it is empty.
                        if (!settings.getString(GEOS_SETTING_SCREEN, "")
                                .equals(DEFAULT_VALUE)) {

                            prefGEOSSettingScreen
                                    .setSummary(settings.getString(
                                            GEOS_SETTING_SCREEN, ""));
                            L.print(1, "Pref Value", settings.getString(
                                    GEOS_SETTING_SCREEN, "") + "");
                        } else {
                            prefGEOSSettingScreen
                                    .setSummary(getString(R.string.pref_sos_geos_select));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // if the current selection is Enable
                case GEOS_USE:
                    updateSummaryDataUse();
                    break;

                // if the current selection is Disable
                case GEOS_DO_NOT_USE:
                    updateSummaryDataDoNotUse();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


   /**
    * Summaries for the GEOS-used layout: each message recipient shows its value or a placeholder,
    * plus the GEOS choice and the language. It also disables the call number and action fields.
    * Only ArrayIndexOutOfBounds and NumberFormat exceptions are caught here; others reach the
    * catch in updateSummaries.
    */
   public void updateSummaryDataUse() {
        try {

            // only the LL1, LL2, LL3 values are used.
            if (!settings.getString(PREF_LL1_MESSAGE_RECIPIENT, DEFAULT_VALUE)
                    .equals(DEFAULT_VALUE)) {

                prefLL1MessageRecipient.setSummary(settings.getString(
                        PREF_LL1_MESSAGE_RECIPIENT, DEFAULT_VALUE));
            } else {
                // All three recipients share one placeholder resource,
                // pref_ll1_message_recepint_summary.
                prefLL1MessageRecipient
                        .setSummary(R.string.pref_ll1_message_recepint_summary);
            }

            if (!settings.getString(PREF_LL2_MESSAGE_RECIPIENT, DEFAULT_VALUE)
                    .equals(DEFAULT_VALUE)) {

                prefLL2MessageRecipient.setSummary(settings.getString(
                        PREF_LL2_MESSAGE_RECIPIENT, DEFAULT_VALUE));
            } else {
                prefLL2MessageRecipient
                        .setSummary(R.string.pref_ll1_message_recepint_summary);
            }

            if (!settings.getString(PREF_LL3_MESSAGE_RECIPIENT, DEFAULT_VALUE)
                    .equals(DEFAULT_VALUE)) {

                prefLL3MessageRecipient.setSummary(settings.getString(
                        PREF_LL3_MESSAGE_RECIPIENT, DEFAULT_VALUE));
            } else {
                prefLL3MessageRecipient
                        .setSummary(R.string.pref_ll1_message_recepint_summary);
            }

            if (!settings.getString(GEOS_SETTING_SCREEN, "")
                    .equals(DEFAULT_VALUE)) {

                prefGEOSSettingScreen.setSummary(settings.getString(
                        GEOS_SETTING_SCREEN, ""));
                L.print(1, "Pref Value", settings.getString(
                        GEOS_SETTING_SCREEN, "") + "");
            } else {
                prefGEOSSettingScreen
                        .setSummary(getString(R.string.pref_sos_geos_select));
            }
            // This is the only summary which is judged by the keys, every other
            // preferences uses values instead
            int mListKeyNumber = Integer.parseInt(settings.getString(
                    PREF_SOS_LANGUAGE, String.valueOf(-1)));
            if (mSOSLanguageKeyList != null && mListKeyNumber != -1
                    && mSOSLanguageKeyList.length > 0
                    && mListKeyNumber <= mSOSLanguageKeyList.length) {
                prefSOSLanguage
                        .setSummary(mSOSLanguageKeyList[mListKeyNumber]);
            } else {
                if (mSOSLanguageKeyList != null)
                    prefSOSLanguage.setSummary(getString(R.string.select));
            }

            // In this layout the call number and action list are disabled, the message recipients
            // stay editable, and the GEOS message recipient summary is fixed to "GEOS".
            mCallNumber.setEnabled(false);
            mSOSAction.setEnabled(false);
            prefGEOSMessageRecipients.setSummary("GEOS");
            mLL1.setEnabled(true);

            mLL2.setEnabled(true);

            mLL3.setEnabled(true);

        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

   /**
    * Summaries and enabled state for the GEOS-not-used layout. Several summaries are set more than
    * once and the last write wins. Any exception is caught inside, so the declared
    * NullPointerException never leaves the method.
    */
   public void updateSummaryDataDoNotUse() throws NullPointerException {

        // update keys
        try {

            // only the LL1, LL2, LL3 values are used.
            if (!settings.getString(PREF_LL1_MESSAGE_RECIPIENT, DEFAULT_VALUE)
                    .equals(DEFAULT_VALUE)) {
                prefLL1MessageRecipient.setSummary(settings.getString(
                        PREF_LL1_MESSAGE_RECIPIENT, DEFAULT_VALUE));
            } else {
                prefLL1MessageRecipient
                        .setSummary(R.string.pref_ll1_message_recepint_summary);
            }

            if (!settings.getString(PREF_LL2_MESSAGE_RECIPIENT, DEFAULT_VALUE)
                    .equals(DEFAULT_VALUE)) {
                prefLL2MessageRecipient.setSummary(settings.getString(
                        PREF_LL2_MESSAGE_RECIPIENT, DEFAULT_VALUE));
            } else {
                prefLL2MessageRecipient
                        .setSummary(R.string.pref_ll1_message_recepint_summary);
            }

            if (!settings.getString(PREF_LL3_MESSAGE_RECIPIENT, DEFAULT_VALUE)
                    .equals(DEFAULT_VALUE)) {
                prefLL3MessageRecipient.setSummary(settings.getString(
                        PREF_LL3_MESSAGE_RECIPIENT, DEFAULT_VALUE));
            } else {
                prefLL3MessageRecipient
                        .setSummary(R.string.pref_ll1_message_recepint_summary);
            }

            if (!settings.getString(GEOS_SETTING_SCREEN, "").equals(
                    DEFAULT_VALUE)) {
                prefGEOSSettingScreen.setSummary(settings.getString(
                        GEOS_SETTING_SCREEN, ""));
                L.print(1, "Pref Value", settings.getString(
                        GEOS_SETTING_SCREEN, "") + "");
            } else {
                prefGEOSSettingScreen
                        .setSummary(getString(R.string.pref_sos_geos_select));
            }

            // SOS Action
            // First find the value then
            String value = settings.getString(PREF_SOS_ACTION, "0");
            int val = Integer.parseInt(value);

            // Indexes 0 and 1 of the action array are used, so it needs at least two entries.
            // Entry 0 is the summary for action "1" and entry 1 the summary for action "2".
            String[] sosActionList = getResources().getStringArray(
                    R.array.pref_sos_action_entries);
            if (sosActionList.length > 0) {
                if (val == 1) {
                    L.print(1, "SOS Ac On", val + "");
                    prefSOSAction.setSummary(sosActionList[0]);

                } else if (val == 2) {

                    prefSOSAction.setSummary(sosActionList[1]);
                }
            }

            // This is the only summary which is judged by the keys, every other
            // preferences uses values instead
            int listKeyNumber = Integer.parseInt(settings.getString(
                    PREF_SOS_LANGUAGE, String.valueOf(-1)));
            // Same language lookup as in updateSummaryDataUse. Here the fallback sets the select
            // prompt without first checking the key list for null.
            if (mSOSLanguageKeyList != null && listKeyNumber != -1
                    && mSOSLanguageKeyList.length > 0
                    && listKeyNumber <= mSOSLanguageKeyList.length) {
                prefSOSLanguage
                        .setSummary(mSOSLanguageKeyList[listKeyNumber]);
            } else {
                prefSOSLanguage.setSummary(getString(R.string.select));
            }

            // These defaults match action "2" and are kept whenever the action is neither "1" nor
            // "2".
            mCallNumber.setEnabled(true);
            mSOSAction.setEnabled(true);
            prefSOSAction.setSummary(sosActionList[1]);
            prefSOSCallRecipients.setSummary(settings.getString(
                    PREF_SOS_CALL_RECIPIENTS, DEFAULT_VALUE));
            mLL1.setEnabled(true);
            mLL2.setEnabled(true);
            mLL3.setEnabled(true);

            // Action "1" disables the call number and shows the messaging service centre text.
            // Action "2" enables it and shows the stored number. The message recipients stay
            // enabled in both cases.
            if (settings.getString(PREF_SOS_ACTION, "0").equals("1")) {
                mCallNumber.setEnabled(false);
                mSOSAction.setEnabled(true);
                prefSOSAction.setSummary(sosActionList[0]);
                prefSOSCallRecipients.setSummary(getString(R.string.pref_messaging_service_center_summary));
                mLL1.setEnabled(true);
                mLL2.setEnabled(true);
                mLL3.setEnabled(true);


            } else if (settings.getString(PREF_SOS_ACTION, "0").equals("2")) {
                mCallNumber.setEnabled(true);
                mSOSAction.setEnabled(true);
                prefSOSAction.setSummary(sosActionList[1]);
                prefSOSCallRecipients.setSummary(settings.getString(
                        PREF_SOS_CALL_RECIPIENTS, DEFAULT_VALUE));
                mLL1.setEnabled(true);
                mLL2.setEnabled(true);
                mLL3.setEnabled(true);
            }
            // Runs last, so it decides the call recipient summary. A stored number replaces the
            // text chosen above even when action "1" has disabled the field; an empty number shows
            // the placeholder.
            if (!settings.getString(PREF_SOS_CALL_RECIPIENTS, DEFAULT_VALUE)
                    .equals(DEFAULT_VALUE)) {
                L.print(1, "Call Re", settings.getString(
                        PREF_SOS_CALL_RECIPIENTS, ""));
                prefSOSCallRecipients.setSummary(settings.getString(
                        PREF_SOS_CALL_RECIPIENTS, DEFAULT_VALUE));
            } else {
                prefSOSCallRecipients.setSummary(R.string.pref_ll1_message_recepint_summary);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the stored settings value from Maxwell
     */
    public class GetSOSSettingsValueLoader extends
            AsyncTask<Void, Void, GetSettingsResponse> {
        /**
         * Built in doInBackground with the eight tags. The response is kept in a field and
         * returned, so it stays null if the request throws first.
         */
        private GetSettings mGetSettings;
        private GetSettingsResponse mGetSettingsResponse;
/**
 * Used only while the static Configuration.isAboutDataGet flag is set. The flag is cleared after
 * one status request, so later loads skip it.
 */
private GetStatus getStatus;
        /**
         * Shows a blocking progress dialog that cannot be cancelled, then resizes its message
         * text: 22 when the screen_type resource is "7-inch-tablet", otherwise 15.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pDialog = new ProgressDialog(SOSSettings.this);
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            // Looks up the platform's "message" view id by name. The lookup comes after show(),
            // once the dialog's content views exist.
            TextView textView = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            int textSize = (getString(R.string.screen_type).equals("7-inch-tablet")) ? 22 : 15;
            textView.setTextSize(textSize);
        }

        @Override
        protected GetSettingsResponse doInBackground(Void... params) {

            try {
                /**
                 * Request the Maxwell service to get the setting value for the
                 * given Setting Tags.
                 */
                mGetSettings = new GetSettings(new String[]{"LK", "LM", "LI", "LJ", "LO",
                        "LL1", "LL2", "LL3"});

                // Optional status request ("all" options) made before reading the settings. Its
                // result is not used by this class.
                if(Configuration.isAboutDataGet){
                    getStatus = new GetStatus();
                    TagOptions options = new TagOptions("all", "", "");
                    getStatus.getStatus(options);
                    Configuration.isAboutDataGet = false;
                }
                // Exceptions from either request are swallowed, so a failure returns null.
                // onPostExecute then reports it and closes the screen.
                mGetSettingsResponse = mGetSettings.getSettings();

            } catch (Exception e) {

            }
            return mGetSettingsResponse;
        }

        @Override
        protected void onPostExecute(GetSettingsResponse mGetSettingsResponse) {
            try {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                    mGetSOSSettingsValueLoader = null;
                }

                // A null response (request failed) is reported and closes the screen; the dialog
                // is still dismissed above.
                if (mGetSettingsResponse != null) {

                    // both 0 and -1 are handled as success
                    if (mGetSettingsResponse.getError() == -1
                            || mGetSettingsResponse.getError() == 0) {

                        // Each tag is copied into its field, and unknown tags are ignored. If a
                        // tag appears twice, the later value wins.
                        for (Configurations mConfService : mGetSettingsResponse
                                .getConfigurations()) {

                            switch (mConfService.getTag()) {

                                case "LK":
                                    // Only "" and "false" count as off. For example, "true" gives
                                    // true, and so do "0" or any other text.
                                    geosValue = (!mConfService.getValue().equals(
                                            "") && !mConfService.getValue().equals(
                                            "false"));
                                    L.print(1, "################ geosValue",
                                            String.valueOf(geosValue));
                                    break;

                                case "LM":

                                    geosConfigured = (!mConfService.getValue()
                                            .equals("") && !mConfService.getValue()
                                            .equals("false"));
                                    L.print(1, "################ geosConfigured ",
                                            String.valueOf(geosConfigured));
                                    break;

                                case "LI":
                                    // Raw action value. It becomes PREF_SOS_ACTION only when GEOS
                                    // is configured but not used.
                                    sosDestination = mConfService.getValue();
                                    L.print(1, "################ sosDestination ",
                                            String.valueOf(sosDestination));
                                    break;
                                case "LJ":
                                    // Also copied into the static
                                    // Configuration.SOS_DESTINATION_NUMBER, where code outside
                                    // this screen can read it.
                                    callNumber = mConfService.getValue();
                                    System.out.println("Call Number" + callNumber);
                                    Configuration.SOS_DESTINATION_NUMBER = mConfService.getValue();
                                    L.print(1, "################ callNumber",
                                            String.valueOf(callNumber));
                                    break;
                                case "LO":
                                    // Key text, mapped to a list index further down.
                                    displayLanguage = mConfService.getValue();
                                    L.print(1, "################ displayLanguage ",
                                            String.valueOf(displayLanguage));
                                    break;
                                case "LL1":
                                    messageRecipient1 = mConfService.getValue();
                                    L.print(1, "################ messageRecipient1 ",
                                            String.valueOf(messageRecipient1));
                                    break;
                                case "LL2":
                                    messageRecipient2 = mConfService.getValue();
                                    L.print(1, "################ messageRecipient2 ",
                                            String.valueOf(messageRecipient2));
                                    break;
                                case "LL3":
                                    messageRecipient3 = mConfService.getValue();
                                    L.print(1, "################ messageRecipient3 ",
                                            String.valueOf(messageRecipient3));
                                    break;
                            }
                        }

                        // Reopens the same default preference file through the application context
                        // before writing.
                        settings = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());

                        SharedPreferences.Editor editor = settings.edit();

                        // Case-insensitive search; the first match wins. For example, if LO equals
                        // the key at index 3, the preference stores "3". If nothing matches, the
                        // previous index stays, and it starts as "0".
                        if (!displayLanguage.equals("")) {
                            for (int i = 0; i < mSOSLanguageKeyList.length; i++) {
                                if (displayLanguage.equalsIgnoreCase(mSOSLanguageKeyList[i])) {
                                    languageIndex = String.valueOf(i);
                                    L.print(1, "mLanguageList", displayLanguage + i);
                                    break;
                                }
                            }
                        } else {
                            languageIndex = String.valueOf(-1);
                        }

                        // Decides the action. When GEOS is not configured, or is configured and
                        // used, the action is "2". Only when it is configured but not used is the
                        // server's LI value stored. For example, LM "true", LK "false" and LI "1"
                        // store "1".
                        if (!geosConfigured) {
                            editor.putString(PREF_SOS_ACTION, "2");
                        } else {
                            if (geosConfigured && geosValue) {
                                editor.putString(PREF_SOS_ACTION, "2");
                            } else {
                                editor.putString(PREF_SOS_ACTION, sosDestination);
                            }
                        }

                        // In every branch the call recipient is the loaded number. GEOS use
                        // becomes "1", "0" or "" as the flags describe.
                        if (geosValue && geosConfigured) {
                            editor.putString(PREF_USE_GEOS, "1");
                            editor.putString(PREF_SOS_CALL_RECIPIENTS, callNumber);
                            editor.putString(PREF_GEOS_MESSAGE_RECIPIENTS, "GEOS");
                        } else if (!geosValue && geosConfigured) {
                            editor.putString(PREF_USE_GEOS, "0");
                            editor.putString(PREF_SOS_CALL_RECIPIENTS, callNumber);
                            editor.putString(PREF_GEOS_MESSAGE_RECIPIENTS, "");
                        } else {
                            editor.putString(PREF_USE_GEOS, "");
                            editor.putString(PREF_SOS_CALL_RECIPIENTS, callNumber);
                            editor.putString(PREF_GEOS_MESSAGE_RECIPIENTS, "");
                        }


                        editor.putString(PREF_LL1_MESSAGE_RECIPIENT, messageRecipient1);
                        editor.putString(PREF_LL2_MESSAGE_RECIPIENT, messageRecipient2);
                        editor.putString(PREF_LL3_MESSAGE_RECIPIENT, messageRecipient3);
                        editor.putString(PREF_SOS_LANGUAGE, languageIndex);

                        editor.putBoolean(PREF_GEOS_CONFI, geosConfigured);
                        editor.putBoolean(PREF_GEOS_USED, geosValue);


                        // Writes made through one editor before apply overwrite earlier ones. This
                        // block therefore replaces the GEOS message recipient with "GEOS" when
                        // GEOS is configured but not used, where the branch above wrote "".
                        if (geosConfigured) {

                            if (geosValue) {

                                editor.putString(GEOS_SETTING_SCREEN, GEOS_USE_STRING);
                                editor.putString(PREF_GEOS_MESSAGE_RECIPIENTS, "GEOS");
                                editor.putString(PREF_USE_GEOS, "1");

                            } else {

                                editor.putString(GEOS_SETTING_SCREEN,
                                        GEOS_DONOTUSE_STRING);
                                editor.putString(PREF_GEOS_MESSAGE_RECIPIENTS, "GEOS");
                                editor.putString(PREF_USE_GEOS, "0");
                                editor.putString(PREF_SOS_CALL_RECIPIENTS, callNumber);
                            }
                        } else {
                            // When GEOS is not configured, the screen text becomes the select
                            // prompt. It matches neither the use nor the do-not-use text, so
                            // onResume then picks the GEOS_PREF layout.
                            editor.putString(GEOS_SETTING_SCREEN, getString(R.string.pref_sos_geos_select));
                        }

                        // Makes the new values visible to getString at once and notifies the
                        // registered listener of changed keys. The saveCurrentSettings call that
                        // follows therefore reads the values just written.
                        editor.apply();
                        // remember the loaded values to detect unsaved changes
                        saveCurrentSettings();

                        // Picks the layout from the two flags, using the same three-way split that
                        // onResume derives from the stored screen text.
                        if (settings != null) {
                            L.print(1, "GEOS Setting", settings.getString(
                                    GEOS_SETTING_SCREEN, ""));

                            if (geosConfigured) {
                                if (geosValue) {

                                    addPreference(GEOS_USE);
                                    updateSummaries(GEOS_USE);
                                    L.print(1, "GEOS Use", geosValue + "");

                                } else {
                                    addPreference(GEOS_DO_NOT_USE);
                                    updateSummaries(GEOS_DO_NOT_USE);
                                    L.print(1, "GEOS Not", geosValue + "");

                                }
                            } else {
                                addPreference(GEOS_PREF);
                                updateSummaries(GEOS_PREF);

                            }
                        }
                    } else {
                        // With an error response, only the message is shown. The screen stays open
                        // and the snapshot stays empty, so a later back press closes it through
                        // the exception path in onBackPressed.
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), mGetSettingsResponse.getErrorMessage());
                    }
                } else {
                    // A null response means the request failed: the screen reports no connection
                    // and closes.
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show the preferences matching the stored GEOS selection
     */
    @Override
    protected void onResume() {
        // Every resume rebuilds the preference screen from the stored GEOS screen text, compared
        // case-insensitively. On first launch this runs before the loader finishes, using whatever
        // the preference file holds from an earlier visit. The loader then rebuilds the screen.
        super.onResume();
        // Sets the banner and title. showAlert's save button clears the title.
        setBannerLayout((LinearLayout) findViewById(R.id.layoutSettingsTopStatusBar), getString(R.string.title_activity_sossettings));
        setTitle(getString(R.string.title_activity_sossettings));
        if (settings != null) {
            String geosPreferenceAttached = settings.getString(
                    GEOS_SETTING_SCREEN, "");

            L.print(1, "GEOS Setting", geosPreferenceAttached);

            if (geosPreferenceAttached
                    .equalsIgnoreCase(GEOS_USE_STRING)) {

                L.print(1, "GEOS_USE", geosPreferenceAttached);
                addPreference(GEOS_USE);
                updateSummaries(GEOS_USE);
            } else if (geosPreferenceAttached
                    .equalsIgnoreCase(GEOS_DONOTUSE_STRING)) {
                addPreference(GEOS_DO_NOT_USE);
                updateSummaries(GEOS_DO_NOT_USE);
            } else {
                addPreference(GEOS_PREF);
                updateSummaries(GEOS_PREF);
            }
        }
    }

    /**
     * Ignores which key changed and refreshes the summaries for the mode named by the stored
     * screen text. It does not call addPreference, so only onResume and the loader switch between
     * layouts.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        try {
            if (settings != null) {
                String geosPreferenceAttached = settings.getString(
                        GEOS_SETTING_SCREEN, "");
                L.print(1, "GEOS Setting", geosPreferenceAttached);
                // selected value is Enable
                if (geosPreferenceAttached
                        .equalsIgnoreCase(GEOS_USE_STRING)) {

                    updateSummaries(GEOS_USE);
                }
                // selected value is Disable
                else if (geosPreferenceAttached
                        .equalsIgnoreCase(GEOS_DONOTUSE_STRING)) {

                    updateSummaries(GEOS_DO_NOT_USE);
                } else {

                    updateSummaries(GEOS_PREF);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ask whether the changed SOS settings should be saved or discarded
     */
    public AlertDialog showAlert(String title, String msg) {

        // Two choices: the negative button discards the edits and closes the screen, and the
        // positive button tries to send them to the service.
        AlertDialog.Builder builder = new AlertDialog.Builder(SOSSettings.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discarding restores the snapshot and then closes the screen, so the next
                        // load starts from the server's values.
                        dialog.cancel();
                        revertCurrentChanges();
                        finish();
                    }
                });
        // Before anything is sent, Wi-Fi, the service connection, login, the SOS-set flag and
        // admin rights are checked in that order. A failed connectivity or login check shows a
        // no-connection toast and leaves the screen open.
        builder.setPositiveButton(getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Submit the value


                        try {
                            // Clears the activity title as soon as the save button is pressed.
                            setTitle("");
                            if (Configuration.isWIFION) {
                                if (Configuration.isMaxwellConnected()) {
                                    if (Configuration.isUserLogIn) {
                                        // If an SOS is flagged as set, the change is refused and
                                        // the screen closes without saving.
                                        if (Configuration.isSOSSet) {
                                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_SOS_setting_not_allowed));
                                            finish();
                                        } else {
                                            if (User.isAdmin()) {
                                                // Two independent checks follow, one for each GEOS
                                                // choice. When the stored text is the select prompt,
                                                // neither check matches: nothing is sent and no
                                                // toast appears.
                                                if (!settings.getString(GEOS_SETTING_SCREEN, "").equals("")) {
                                                    if (settings.getString(GEOS_SETTING_SCREEN, "").equals(GEOS_USE_STRING)) {
                                                        L.print(1, "In Use", "inUSe");

                                                        // GEOS-used mode only requires a chosen language,
                                                        // meaning an index other than "-1".
                                                        if (!settings.getString(PREF_SOS_LANGUAGE, "-1").equals("-1")
                                                                && mSetSOSSettingLoader == null) {
                                                            mSetSOSSettingLoader = new SetSOSSettingLoader();
                                                            mSetSOSSettingLoader.execute();
                                                        } else {
                                                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_sos_setting_select_language));
                                                        }

                                                    }
                                                }

                                                if (!settings.getString(GEOS_SETTING_SCREEN, "").equals("")) {

                                                    if (settings.getString(GEOS_SETTING_SCREEN, "").equals(GEOS_DONOTUSE_STRING)) {

                                                        // GEOS-not-used mode with action "1" requires at
                                                        // least one message recipient and a language. Action
                                                        // "2" also requires a call recipient. For example,
                                                        // action "2" with an empty call recipient shows the
                                                        // call-recipient toast. Any other action sends
                                                        // nothing.
                                                        if (settings.getString(PREF_SOS_ACTION, "").equals("1")) {
                                                            if (settings.getString(PREF_LL1_MESSAGE_RECIPIENT, "").equals("") &&
                                                                    settings.getString(PREF_LL2_MESSAGE_RECIPIENT, "").equals("") &&
                                                                    settings.getString(PREF_LL3_MESSAGE_RECIPIENT, "").equals("")) {
                                                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_sos_message_recipient_not_set));
                                                            } else {
                                                                if (!settings.getString(PREF_SOS_LANGUAGE, "-1").equals("-1")
                                                                        && mSetSOSSettingLoader == null) {
                                                                    mSetSOSSettingLoader = new SetSOSSettingLoader();
                                                                    mSetSOSSettingLoader.execute();
                                                                } else {
                                                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_sos_setting_select_language));
                                                                }
                                                            }
                                                        } else if (settings.getString(PREF_SOS_ACTION, "").equals("2")) {
                                                            if (!settings.getString(PREF_SOS_CALL_RECIPIENTS, "").equals("")) {

                                                                if (settings.getString(PREF_LL1_MESSAGE_RECIPIENT, "").equals("") &&
                                                                        settings.getString(PREF_LL2_MESSAGE_RECIPIENT, "").equals("") &&
                                                                        settings.getString(PREF_LL3_MESSAGE_RECIPIENT, "").equals("")) {
                                                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_sos_message_recipient_not_set));
                                                                } else {
                                                                    if (!settings.getString(PREF_SOS_LANGUAGE, "-1").equals("-1")
                                                                            && mSetSOSSettingLoader == null) {
                                                                        mSetSOSSettingLoader = new SetSOSSettingLoader();
                                                                        mSetSOSSettingLoader.execute();
                                                                    } else {
                                                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_sos_setting_select_language));
                                                                    }
                                                                }
                                                            } else {
                                                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_sos_call_recipient_not_set));
                                                            }
                                                        }
                                                    }
                                                }


                                            } else {
                                                // A non-admin is refused, and the screen closes
                                                // without saving.
                                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
                                                finish();
                                            }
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

        return builder.create();
    }

    /**
     * Restores the preference values that were loaded from Maxwell
     */
    private void revertCurrentChanges() {
        // Writes every snapshotted key back to the preferences, including the GEOS message
        // recipient. A missing entry casts to null, and putString with null removes that key.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_USE_GEOS,
                (String) mCurrentSettings.get(PREF_USE_GEOS));
        editor.putString(PREF_SOS_ACTION,
                (String) mCurrentSettings.get(PREF_SOS_ACTION));
        editor.putString(PREF_SOS_CALL_RECIPIENTS,
                (String) mCurrentSettings.get(PREF_SOS_CALL_RECIPIENTS));
        editor.putString(PREF_GEOS_MESSAGE_RECIPIENTS,
                (String) mCurrentSettings.get(PREF_GEOS_MESSAGE_RECIPIENTS));
        editor.putString(PREF_LL1_MESSAGE_RECIPIENT,
                (String) mCurrentSettings.get(PREF_LL1_MESSAGE_RECIPIENT));
        editor.putString(PREF_LL2_MESSAGE_RECIPIENT,
                (String) mCurrentSettings.get(PREF_LL2_MESSAGE_RECIPIENT));
        editor.putString(PREF_LL3_MESSAGE_RECIPIENT,
                (String) mCurrentSettings.get(PREF_LL3_MESSAGE_RECIPIENT));
        editor.putString(PREF_SOS_LANGUAGE,
                (String) mCurrentSettings.get(PREF_SOS_LANGUAGE));
        editor.putString(GEOS_SETTING_SCREEN,
                (String) mCurrentSettings.get(GEOS_SETTING_SCREEN));
        editor.apply();

        // Drops the snapshot. showAlert's discard handler closes the screen right after this call.
        mCurrentSettings = null;

    }

    /**
     * Keeps the current values of this setting in memory to detect later changes
     */
    private void saveCurrentSettings() {
        // Call number and message recipients come from the loaded fields, the rest from the
        // preferences just applied. At this point the two sources match, because the loader wrote
        // those fields into the same keys.
        mCurrentSettings.put(PREF_USE_GEOS,
                settings.getString(PREF_USE_GEOS, ""));
        mCurrentSettings.put(PREF_SOS_ACTION,
                settings.getString(PREF_SOS_ACTION, ""));
        mCurrentSettings.put(PREF_SOS_CALL_RECIPIENTS, callNumber);
        // Stores the language as its index string, defaulting to "-1" so it compares equal to
        // onBackPressed's default.
        mCurrentSettings.put(PREF_SOS_LANGUAGE,
                settings.getString(PREF_SOS_LANGUAGE, String.valueOf(-1)));
        mCurrentSettings.put(PREF_GEOS_MESSAGE_RECIPIENTS,
                settings.getString(PREF_GEOS_MESSAGE_RECIPIENTS, ""));
        mCurrentSettings.put(PREF_LL1_MESSAGE_RECIPIENT, messageRecipient1);
        mCurrentSettings.put(PREF_LL2_MESSAGE_RECIPIENT, messageRecipient2);
        mCurrentSettings.put(PREF_LL3_MESSAGE_RECIPIENT, messageRecipient3);
        mCurrentSettings.put(GEOS_SETTING_SCREEN,
                settings.getString(GEOS_SETTING_SCREEN, ""));

    }

    /**
     * Add the preference depending on either on GEOS use, Do not use or not
     * selected
     */
   public void addPreference(int optionFor) {
        // Each case clears the current screen, inflates its XML and rebinds the fields. Listeners
        // and input filters are attached again to the new preference objects. The GEOS_PREF case
        // binds only the GEOS choice preference.
        switch (optionFor) {

            case GEOS_PREF:
                setPreferenceScreen(null);
                addPreferencesFromResource(R.xml.pref_geos_confi);
                prefGEOSSettingScreen = findPreference(GEOS_SETTING_SCREEN);
                break;
            case GEOS_USE:
                setPreferenceScreen(null);
                addPreferencesFromResource(R.xml.pref_use);
                prefSOSAction = findPreference(PREF_SOS_ACTION);
                prefSOSCallRecipients = findPreference(PREF_SOS_CALL_RECIPIENTS);
                prefLL1MessageRecipient = findPreference(PREF_LL1_MESSAGE_RECIPIENT);
                prefLL2MessageRecipient = findPreference(PREF_LL2_MESSAGE_RECIPIENT);
                prefLL3MessageRecipient = findPreference(PREF_LL3_MESSAGE_RECIPIENT);
                prefSOSLanguage = findPreference(PREF_SOS_LANGUAGE_SCREEN);


                // geos preferences
                prefGEOSMessageRecipients = findPreference(PREF_GEOS_MESSAGE_RECIPIENTS);
                prefGEOSSettingScreen = findPreference(GEOS_SETTING_SCREEN);
                // The casts require that the XML declares the action as a ListPreference and the
                // call and message recipients as EditTextPreferences.
                mSOSAction = (ListPreference) prefSOSAction;
                mCallNumber = ((EditTextPreference) prefSOSCallRecipients);
                // The same filter array is shared by both layouts, so changing it affects both.
                mCallNumber.getEditText().setFilters(numberFilter);
                mCallNumber
                        .setOnPreferenceChangeListener((preference, newValue) -> {
                            if (!newValue.toString().equals(DEFAULT_VALUE)) {
                                return true;
                            } else {
                                if(newValue.toString().equals("+")){
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.setting_invalid_number_new));
                                    return false;
                                }
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_sos_call_recipient_not_set));
                                return false;
                            }
                        });


                mLL1 = ((EditTextPreference) prefLL1MessageRecipient);
                mLL1.getEditText().setFilters(emailFilter);
                // Clearing a message recipient is always allowed. A non-empty value is stored only
                // if SettingsValidation.emailAndPhoneValidator returns true.
                mLL1.setOnPreferenceChangeListener((preference, newValue) -> {
                            if (!newValue.toString().equals(DEFAULT_VALUE)) {
                                return SettingsValidation.emailAndPhoneValidator(getApplicationContext(), newValue.toString());
                            } else {
                                return true;
                            }
                        }


                );


                mLL2 = ((EditTextPreference) prefLL2MessageRecipient);
                mLL2.getEditText().setFilters(emailFilter);

                mLL2.setOnPreferenceChangeListener((preference, newValue) -> {
                    if (!newValue.toString().equals(DEFAULT_VALUE)) {
                        return SettingsValidation.emailAndPhoneValidator(getApplicationContext(), newValue.toString());
                    } else {
                        return true;
                    }
                }

                );


                mLL3 = ((EditTextPreference) prefLL3MessageRecipient);
                mLL3.getEditText().setFilters(emailFilter);
                mLL3.setOnPreferenceChangeListener((preference, newValue) -> {
                    if (!newValue.toString().equals(DEFAULT_VALUE)) {

                        return SettingsValidation.emailAndPhoneValidator(getApplicationContext(), newValue.toString());


                    } else {
                        return true;
                    }
                });


                break;
            case GEOS_DO_NOT_USE:
                setPreferenceScreen(null);
                addPreferencesFromResource(R.xml.pref_donotuse);
                prefSOSAction = findPreference(PREF_SOS_ACTION);
                prefSOSCallRecipients = findPreference(PREF_SOS_CALL_RECIPIENTS);
                prefLL1MessageRecipient = findPreference(PREF_LL1_MESSAGE_RECIPIENT);
                prefLL2MessageRecipient = findPreference(PREF_LL2_MESSAGE_RECIPIENT);
                prefLL3MessageRecipient = findPreference(PREF_LL3_MESSAGE_RECIPIENT);
                prefSOSLanguage = findPreference(PREF_SOS_LANGUAGE_SCREEN);

                prefGEOSSettingScreen = findPreference(GEOS_SETTING_SCREEN);
                // Looks the preference up again by the same key, so it is the same object as
                // prefSOSAction.
                mSOSAction = (ListPreference) findPreference(PREF_SOS_ACTION);
                mCallNumber = ((EditTextPreference) prefSOSCallRecipients);
                mCallNumber.getEditText().setFilters(numberFilter);
                // In this layout a lone "+" is refused with the invalid-number toast, and an empty
                // value with the call-recipient toast. Any other text the filter let through is
                // accepted; for example, "+123" is stored.
                mCallNumber
                        .setOnPreferenceChangeListener((preference, newValue) -> {
                            if (!newValue.toString().equals(DEFAULT_VALUE)) {
                                if(newValue.toString().equals("+")){
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.setting_invalid_number_new));
                                    return false;
                                }
                                return true;
                            } else {
                                if(newValue.toString().equals("+")){
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.setting_invalid_number_new));
                                    return false;
                                }
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_sos_call_recipient_not_set));
                                return false;

                            }
                        });

                mLL1 = ((EditTextPreference) prefLL1MessageRecipient);
                mLL1.getEditText().setFilters(emailFilter);


                mLL1.setOnPreferenceChangeListener((preference, newValue) -> {
                    if (!newValue.toString().equals(DEFAULT_VALUE)) {
                        return SettingsValidation.emailAndPhoneValidator(getApplicationContext(), newValue.toString());

                    } else {
                        return true;

                    }
                });
                mLL2 = ((EditTextPreference) prefLL2MessageRecipient);
                mLL2.getEditText().setFilters(emailFilter);
                mLL2.setOnPreferenceChangeListener((preference, newValue) -> {
                    if (!newValue.toString().equals(DEFAULT_VALUE)) {

                        return SettingsValidation.emailAndPhoneValidator(getApplicationContext(), newValue.toString());


                    } else {
                        return true;

                    }
                });
                mLL3 = ((EditTextPreference) prefLL3MessageRecipient);
                mLL3.getEditText().setFilters(emailFilter);
                mLL3.setOnPreferenceChangeListener((preference, newValue) -> {
                    if (!newValue.toString().equals(DEFAULT_VALUE)) {
                        return SettingsValidation.emailAndPhoneValidator(getApplicationContext(), newValue.toString());
                    } else {
                        return true;
                    }
                });
                break;
        }

    }

    /**
     * This function have set value to Maxwell if the user selects either GEOS
     * Use or Do not use
     */
    public class SetSOSSettingLoader extends AsyncTask<Void, Void, SetSettingsResponse> {
        /**
         * Starts as an empty response object in doInBackground and is replaced by the result of
         * whichever request is made.
         */
        SetSettingsResponse pResponse;

        /**
         * Same non-cancellable progress dialog and text sizing as the load task. It replaces the
         * shared pDialog.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pDialog = new ProgressDialog(SOSSettings.this);
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            TextView textView = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            int textSize = (getString(R.string.screen_type).equals("7-inch-tablet")) ? 22 : 15;
            textView.setTextSize(textSize);
        }

        @Override
        protected SetSettingsResponse doInBackground(Void... params) {

            // Any exception during the request is swallowed and the task returns null, so a failed
            // request is never taken for a saved one.
            try {
                // If the service is not connected, or no branch below matches, this empty object
                // is returned unchanged. onPostExecute then goes down its non-null path and closes
                // the screen.
                pResponse = new SetSettingsResponse();
                // now check the connectivity
                if (Configuration.isMaxwellConnected()) {
                    // Save the settings on the server - maxwell

                    if (!settings.getString(GEOS_SETTING_SCREEN, "").equals("")) {

                        // GEOS used: sends fixed "true" for LK and LM, "2" for LI, the three
                        // recipients, and the language key text at the stored index. showAlert
                        // starts this path only after checking that the index is not "-1".
                        if (settings.getString(GEOS_SETTING_SCREEN, "").equals(GEOS_USE_STRING)) {
                            /**
                             * Request the Maxwell to set the GEOS the basic
                             * settings
                             */
                            pResponse = new SetSetting(
                                    new String[]{
                                            "LK",
                                            "LM",
                                            "LI",
                                            "LL1",
                                            "LL2",
                                            "LL3",
                                            "LO"},
                                    new String[]{
                                            "true",
                                            "true",
                                            "2",
                                            settings.getString(
                                                    PREF_LL1_MESSAGE_RECIPIENT, ""),
                                            settings.getString(
                                                    PREF_LL2_MESSAGE_RECIPIENT, ""),
                                            settings.getString(
                                                    PREF_LL3_MESSAGE_RECIPIENT, ""),
                                            mSOSLanguageKeyList[Integer.parseInt(settings.getString
                                                    (PREF_SOS_LANGUAGE, "-1"))]}).setSettings();
                        } else if (settings.getString(GEOS_SETTING_SCREEN, "").equals(GEOS_DONOTUSE_STRING)) {
                            /**
                             * Request the Maxwell to set the GEOS the basic
                             * settings
                             */

                            if (settings.getString(PREF_SOS_ACTION, "2").equals("1")) {
                                // GEOS not used with action "1": LJ is left out, and the stored
                                // action is sent as LI.
                                pResponse = new SetSetting(
                                        new String[]{
                                                "LK",
                                                "LM",
                                                "LI",
                                                "LL1",
                                                "LL2",
                                                "LL3",
                                                "LO"},
                                        new String[]{
                                                "false",
                                                // GEOS setting preference
                                                "true",
                                                // GEOS configuration

                                                settings.getString(PREF_SOS_ACTION, "0"),
                                                // 1 for SMS and 2 for Voice Call
                                                settings.getString(
                                                        PREF_LL1_MESSAGE_RECIPIENT, ""),
                                                settings.getString(
                                                        PREF_LL2_MESSAGE_RECIPIENT, ""),
                                                settings.getString(
                                                        PREF_LL3_MESSAGE_RECIPIENT, ""),
                                                mSOSLanguageKeyList[Integer.parseInt
                                                        (settings.getString(PREF_SOS_LANGUAGE, "0"))]}).setSettings();
                            } else if (settings.getString(PREF_SOS_ACTION, "2").equals("2")) {
                                // GEOS not used with action "2": also sends the stored call
                                // recipient as LJ.
                                pResponse = new SetSetting(
                                        new String[]{
                                                "LK",
                                                "LM",
                                                "LI",
                                                "LJ",
                                                "LL1",
                                                "LL2",
                                                "LL3",
                                                "LO"},
                                        new String[]{
                                                "false",
                                                "true",
                                                settings.getString(PREF_SOS_ACTION, "0"),
                                                settings.getString(
                                                        PREF_SOS_CALL_RECIPIENTS, ""),
                                                settings.getString(
                                                        PREF_LL1_MESSAGE_RECIPIENT, ""),
                                                settings.getString(
                                                        PREF_LL2_MESSAGE_RECIPIENT, ""),
                                                settings.getString(
                                                        PREF_LL3_MESSAGE_RECIPIENT, ""),
                                                mSOSLanguageKeyList[Integer.parseInt
                                                        (settings.getString(PREF_SOS_LANGUAGE, "0"))]}).setSettings();
                            }
                        }
                        // neither GEOS option is selected
                        else if (settings.getString(PREF_SOS_ACTION, "").equals("1")) {

                            pResponse = new SetSetting(
                                    new String[]{
                                            "LK",
                                            "LM",
                                            "LI",
                                            "LJ"},
                                    new String[]{
                                            settings.getString(PREF_USE_GEOS, ""),
                                            // GEOS setting preference
                                            "1",
                                            // GEOS configuration
                                            settings.getString(PREF_SOS_ACTION, ""),
                                            settings.getString(
                                                    PREF_SOS_CALL_RECIPIENTS, "")
                                                    .equals("GEOS") ? callNumber
                                                    : settings
                                                    .getString(
                                                            PREF_SOS_CALL_RECIPIENTS,
                                                            "")}).setSettings();
                        } else if (settings.getString(PREF_SOS_ACTION, "").equals("2")) {

                            // Same as the action "1" branch above, with the three message
                            // recipients added.
                            pResponse = new SetSetting(
                                    new String[]{
                                            "LK",
                                            "LM",
                                            "LI",
                                            "LJ",
                                            "LL1",
                                            "LL2",
                                            "LL3"},
                                    new String[]{
                                            settings.getString(PREF_USE_GEOS, ""),
                                            // GEOS setting preference
                                            "1",
                                            // GEOS configuration
                                            settings.getString(PREF_SOS_ACTION, ""),
                                            settings.getString(
                                                    PREF_SOS_CALL_RECIPIENTS, "")
                                                    .equals("GEOS") ? callNumber
                                                    : settings
                                                    .getString(
                                                            PREF_SOS_CALL_RECIPIENTS,
                                                            ""),
                                            settings.getString(
                                                    PREF_LL1_MESSAGE_RECIPIENT, ""),
                                            settings.getString(
                                                    PREF_LL2_MESSAGE_RECIPIENT, ""),
                                            settings.getString(
                                                    PREF_LL3_MESSAGE_RECIPIENT, "")})
                                    .setSettings();
                        }

                    } else {
                        // Reached when the screen text is empty: sends only the action, call
                        // recipient and message recipients, without GEOS or language tags.
                        pResponse = new SetSetting(
                                new String[]{
                                        "LI",
                                        "LJ",
                                        "LL1",
                                        "LL2",
                                        "LL3"},
                                new String[]{
                                        settings.getString(PREF_SOS_ACTION, ""),
                                        settings.getString(
                                                PREF_SOS_CALL_RECIPIENTS, ""),
                                        settings.getString(
                                                PREF_LL1_MESSAGE_RECIPIENT, ""),
                                        settings.getString(
                                                PREF_LL2_MESSAGE_RECIPIENT, ""),
                                        settings.getString(
                                                PREF_LL3_MESSAGE_RECIPIENT, "")}).setSettings();
                    }
                }

            } catch (Exception e) {
                pResponse = null;
            }

            return pResponse;

        }

        @Override
        protected void onPostExecute(SetSettingsResponse pSetSettingsResponse) {
            try {
                if (pSetSettingsResponse != null) {

                    if (pSetSettingsResponse.getError() == -1
                            || pSetSettingsResponse.getError() == 0) {

                        for (SetResults pSetResults : pSetSettingsResponse
                                .getSetResults()) {

                            switch (pSetResults.getTag()) {

                                case "LK":
                                    if (pSetResults.getError() != 0) {
                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pSetResults.getMessage());

                                    }
                                    break;

                                case "LM":

                                    if (pSetResults.getError() != 0) {
                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pSetResults.getMessage());

                                    }
                                    break;

                                case "LI":
                                    if (pSetResults.getError() != 0) {
                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pSetResults.getMessage());

                                    }
                                    break;

                                case "LJ":
                                    if (pSetResults.getError() != 0) {
                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pSetResults.getMessage());

                                    }
                                    break;

                                case "LL1":
                                    if (pSetResults.getError() != 0) {
                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pSetResults.getMessage());

                                    }
                                    break;
                                case "LL2":
                                    if (pSetResults.getError() != 0) {
                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pSetResults.getMessage());

                                    }
                                    break;
                                case "LL3":
                                    if (pSetResults.getError() != 0) {
                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pSetResults.getMessage());

                                    }
                                    break;
                            }

                        }
                    } else {
                        // A whole-response error shows one message and the screen still closes.
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pSetSettingsResponse.getErrorMessage());
                    }

                    // The screen closes whenever a response object arrived, successful or not.
                    // With a null response the activity stays open, so the user can try again.
                    finish();
                } else {
                    // A null response leaves the screen open with its edits, so the user can press
                    // save again.
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                }

                // dismiss the progress dialog
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                    mSetSOSSettingLoader = null;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

    }
}
