/*
 * Lets the user choose between "use" and "do not use", stored as the matching display string under
 * the preference key geos_setting_screen, which onCreate reads to restore the radio buttons. "Do
 * not use" is written as soon as it is tapped. "Use" needs a numeric code typed into a field. Once
 * the input is longer than four characters, a CodeChecker compares it with a 16-bit shift-add-xor
 * hash of the device IMEI and shows a correct or incorrect layout. The back key writes "use" only
 * if the last check matched.
 */
package com.lanveza.settings.general;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.data.AboutAndTrackDtata;
import com.lanveza.utils.AccessibilityUtils;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

public class GEOSServicesActivity extends TheAppActivity implements View.OnClickListener {

    /**
     * The running checker, or null; while it is set, further typing starts no new check.
     */
    private CodeChecker mCodeChecker;

    String imei_no;
    /**
     * The last computed IMEI hash, kept so that doInBackground can compare against it after
     * onPreExecute.
     */
    int code;

    /* Shared preference */
    private final String PREF_GEOS_CONFI = "pref_geos_confi";
    private final String PREF_GEOS_USED = "pref_geos_used";

    private RadioButton mUseRadio;
    private RadioButton mDoNotUseRadio;

    private RelativeLayout mCorrectLayout;
    private RelativeLayout mInCorrectLayout;

    private TextView mUseText;
    private TextView mAuthoText;
    private EditText mAuthorization;

    private TextView mDoNotUse;

    private TextView mCodeCorrectText;
    private TextView mCodeIncorrectText;

    private String GEOS_USE_STRING;
    private String GEOS_DONOTUSE_STRING;

    private SharedPreferences settings;

    /* GEOS configuration variable from launch level */
    boolean isGEOSConfig = false;

    /* GEOS configuration variable */
    boolean isGEOSUsed = false;

    /* GEOS variable to get the value stored */
    boolean isUsed = false;

    /* IMEI number boolean value */
    boolean isIMEIPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_geos_services);
        setTitle(getString(R.string.title_activity_geos_service));
        /* Get Retrieving String Values From Values Directory */
        GEOS_USE_STRING = getString(R.string.use_string);
        GEOS_DONOTUSE_STRING = getString(R.string.do_not_use_string);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        isGEOSConfig = settings.getBoolean(PREF_GEOS_CONFI, false);
        // Read from preferences but not used by the code shown.
        isGEOSUsed = settings.getBoolean(PREF_GEOS_USED, false);

        onRegisterComponent();
        // Both branches restore the same state from the stored display string; a value that
        // matches neither string leaves both radios unchecked and the layout as inflated.
        if (isGEOSConfig) {
            if (settings.getString("geos_setting_screen", "")
                        .equals(GEOS_USE_STRING)) {
                mUseRadio.setChecked(true);
                visibleUi();
            } else if (settings.getString("geos_setting_screen", "")
                    .equals(GEOS_DONOTUSE_STRING)) {
                inVisibleUi();
                mDoNotUseRadio.setChecked(true);
                mDoNotUse.setVisibility(View.VISIBLE);
                AccessibilityUtils.makeAnnouncement(mDoNotUse, getString(R.string.string_do_not_use));
            }
        } else {
            if (settings.getString("geos_setting_screen", "")
                        .equals(GEOS_USE_STRING)) {
                mUseRadio.setChecked(true);
                visibleUi();
            } else if (settings.getString("geos_setting_screen", "")
                    .equals(GEOS_DONOTUSE_STRING)) {
                inVisibleUi();
                mDoNotUseRadio.setChecked(true);
                mDoNotUse.setVisibility(View.VISIBLE);
                AccessibilityUtils.makeAnnouncement(mDoNotUse, getString(R.string.string_do_not_use));
            }
        }
    }

    /**
     * on Pause Override.
     */
    @Override
    protected void onPause() {
        // Sets the title again when the activity pauses.
        setTitle(getString(R.string.title_activity_geos_service));
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        setBannerLayout((LinearLayout) findViewById(R.id.layoutSettingsTopStatusBar),
                getString(R.string.title_activity_geos_service));
    
    }

    /**
     * on Press Backpress.
     */
    @Override
    public void onBackPressed() {
        /* Save "Use" when a correct code was entered */
        if (isUsed) {
            // Saves "use" only when the last code check matched; choosing "use" without a correct
            // code keeps the earlier stored value.
            revertCurrentChanges(GEOS_USE_STRING);
        }

        super.onBackPressed();
    }

    /**
     * On register component.
     */
    private void onRegisterComponent() {

        mCorrectLayout   = findViewById(R.id.correct_layout);
        mInCorrectLayout = findViewById(R.id.incorrect_layout);

        RelativeLayout mUseLayout = findViewById(R.id.use_layout);
        mUseLayout.setOnClickListener(this);

        RelativeLayout mDoNotUseLayout = findViewById(R.id.do_not_use_layout);
        mDoNotUseLayout.setOnClickListener(this);

        mUseText  = findViewById(R.id.use_text);
        mAuthoText = findViewById(R.id.enter_text);

        mAuthorization = findViewById(R.id.enter_edit_text);
        // The field starts unfocusable so it does not take focus on its own; the touch listener
        // makes it focusable on the first touch.
        mAuthorization.setFocusable(false);
        mAuthorization.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                // Returning false lets the touch go on to the field's normal handling, so the same
                // touch can focus it.
                return false;
            }
        });

        mDoNotUse = findViewById(R.id.do_not_use_text);

        mCodeCorrectText   = findViewById(R.id.code_correct_text);
        mCodeIncorrectText = findViewById(R.id.code_incorrect_text);

        // An empty content description keeps accessibility services from reading a label for the
        // field.
        mAuthorization.setContentDescription("");
        mAuthorization.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {

                // Only inputs of five or more characters are checked; for example "1234" hides
                // both result layouts, while "12345" starts a CodeChecker.
                if (mAuthorization.getText().toString().length() > 4) {
                    // If a check is still running, the new text is not checked; that check resets
                    // the field about one second later, so the next edit starts a fresh one.
                    if (mCodeChecker == null) {
                        mCodeChecker = new CodeChecker(mAuthorization.getText().toString());
                        mCodeChecker.execute();
                    }
                } else {
                    mCorrectLayout.setVisibility(View.GONE);
                    mInCorrectLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });

        mUseRadio = findViewById(R.id.use_radio);
        mUseRadio.setOnClickListener(this);

        mDoNotUseRadio = findViewById(R.id.do_not_use_radio);
        mDoNotUseRadio.setOnClickListener(this);
    }

    /*
     * Shift-add-xor hash of the IMEI, truncated to 16 bits.
     */
    public int shiftAddXorHash(String IMEI) {
        // Logs the IMEI at level 1 through the app's logger.
        L.print(1, "IMEI", IMEI);
        
        int hash = 0;
        try {
            byte[] bytes = IMEI.getBytes();
            // Using a char keeps the running value within 16 bits, because each cast wraps it
            // modulo 65536.
            char h = 0;

            for (int i = 0; i < IMEI.length(); i++) {
                // Because + binds tighter than ^, each step is ((h<<5)+(h>>2)+byte) XOR h; for
                // input "12", byte 49 gives h=49, then 1568+12+50=1630, and 1630 XOR 49 = 1647.
                h = (char) ((h << 5) + (h >> 2) + bytes[i] ^ h);
            }

            // The mask keeps the result in 0 to 65535; any exception leaves the hash at 0, which
            // CodeChecker never accepts.
            hash = 0xFFFF & h;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Writes the given display string as the stored choice; it is called with the "use" or "do not
     * use" string.
     */
    private void revertCurrentChanges(String changeString) {

        SharedPreferences.Editor edit = settings.edit();
        edit.putString("geos_setting_screen", changeString);

        edit.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the row or the radio clears the code, resets isUsed and saves "do not use"
            // at once; only the radio case also makes an announcement.
            case R.id.do_not_use_layout:
                isUsed = false;
                mAuthorization.setText("");
                mDoNotUseRadio.setChecked(true);
                mUseRadio.setChecked(false);
                mAuthorization.setFocusable(false);

                inVisibleUi();
                revertCurrentChanges(GEOS_DONOTUSE_STRING);
                break;
            case R.id.do_not_use_radio:
                isUsed = false;
                mAuthorization.setText("");
                mDoNotUseRadio.setChecked(true);
                mUseRadio.setChecked(false);
                mAuthorization.setFocusable(false);

                inVisibleUi();
                revertCurrentChanges(GEOS_DONOTUSE_STRING);
                AccessibilityUtils.makeAnnouncement(mDoNotUse, getString(R.string.string_do_not_use));
                break;
            // Choosing "use" only shows the code field; nothing is saved until a correct code is
            // entered and back is pressed.
            case R.id.use_layout:
                mUseRadio.setChecked(true);
                mDoNotUseRadio.setChecked(false);
                visibleUi();
                break;
            case R.id.use_radio:
                mUseRadio.setChecked(true);
                mDoNotUseRadio.setChecked(false);
                AccessibilityUtils.makeAnnouncement(mUseRadio,
                        getString(R.string.string_use) + " "
                                +   getString(R.string.string_enter_text));
                // Blocks the calling thread for 1000 ms after the announcement, then shows the
                // code field.
                SystemClock.sleep(1000);
                visibleUi();
                break;
            default:
                break;
        }

    }

    /**
     * UI visible.
     */
    private void visibleUi() {
        mUseText.setVisibility(View.VISIBLE);
        mAuthorization.setVisibility(View.VISIBLE);
        mAuthoText.setVisibility(View.VISIBLE);
        mDoNotUse.setVisibility(View.INVISIBLE);
    }

    /**
     * UI invisible.
     */
    private void inVisibleUi() {
        mUseText.setVisibility(View.INVISIBLE);
        mAuthorization.setVisibility(View.INVISIBLE);
        mAuthoText.setVisibility(View.INVISIBLE);
        mCorrectLayout.setVisibility(View.INVISIBLE);
        mInCorrectLayout.setVisibility(View.INVISIBLE);
        // The "do not use" text is the only element left visible.
        mDoNotUse.setVisibility(View.VISIBLE);
    }

    /**
     * 文本框输入密码验证.
     */
    public class CodeChecker extends AsyncTask<Void, Void, Void> {
        String mCode;

        public CodeChecker(String code) {
            mCode = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The check runs only when Configuration.isAboutDataGet is false; otherwise
                // neither layout changes and code keeps its previous value.
                isIMEIPresent = Configuration.isAboutDataGet;

                if (!isIMEIPresent) {
                    imei_no = AboutAndTrackDtata.getIridiumIMEI();
                    // The hash runs on each check, before the entered number is compared with it.
                    code = shiftAddXorHash(imei_no);

                    L.print(1, "Activation Code", imei_no
                            + " Enter value "
                            + Integer.parseInt(mAuthorization.getText().toString()));

                    // A zero hash never matches; for example, with a hash of 1647, entering
                    // "01647" parses to 1647 and shows the correct layout.
                    if (code != 0 && Integer.parseInt(mCode) == code) {
                        mCorrectLayout.setVisibility(View.VISIBLE);
                        mInCorrectLayout.setVisibility(View.GONE);
                        isUsed = true;
                    } else {
                        isUsed = false;
                        mInCorrectLayout.setVisibility(View.VISIBLE);
                        mCorrectLayout.setVisibility(View.GONE);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Waits one second, then repeats the comparison with the stored code to announce
                // the result for accessibility services.
                Thread.sleep(1000);

                // Uses the code field from the last hash computed, and sets isUsed again from that
                // comparison.
                if (code != 0 && Integer.parseInt(mCode) == code) {
                    AccessibilityUtils.makeAnnouncement(mCodeCorrectText, getString(R.string.string_code_correct));
                    isUsed = true;
                } else {
                    isUsed = false;
                    AccessibilityUtils.makeAnnouncement(mCodeIncorrectText, getString(R.string.string_code_incorrect));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clearing the reference lets the next edit of five or more characters start a new
            // check.
            mCodeChecker = null;
        }

    }

}
