package com.lanveza.ui;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.settings.general.CallSettings;
import com.lanveza.sips.SipManager;
import com.lanveza.utils.Configuration;

/**
 * Voicemail tab of VoiceCallTab: showing the tab calls the voicemail number, the one set in the
 * call settings or else Configuration.voiceNumber, through the same validation as the keypad.
 */
public class Voicemail extends Activity {

    private TextView txtVoicemail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab has no layout file; one centred text view shows the label and the number on the
        // next line.
        txtVoicemail = new TextView(this);
        txtVoicemail.setGravity(Gravity.CENTER);
        setContentView(txtVoicemail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set once a call is placed: VoiceCallTab resumes after this child and then restarts
        // itself, so coming back from the call screen does not dial again.
        if (Configuration.isVoicemail) {
            return;
        }
        // A missing preference and an empty one both read as "", so either falls back to
        // Configuration.voiceNumber.
        String number = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString(CallSettings.PREF_VOICEMAIL_NUMBER, "");
        if (number.equals("")) {
            number = Configuration.voiceNumber;
        }
        txtVoicemail.setText(getString(R.string.string_voice_call_voice_mail) + "\n" + number);

        SipManager sipManager = SipManager.getInstance(getApplicationContext());
        // Only MAKE_CALL dials; null, empty and InCall end here without any message, and any other
        // result text is shown as it is.
        String result = sipManager.checkValidation(number, "prioritycallType");
        if (result == null || result.equals("") || result.equals("InCall")) {
            return;
        }
        if (result.equals("MAKE_CALL")) {
            // The flag is set only when a call is placed; refusals and errors leave it clear, so
            // the next resume tries to dial again.
            Configuration.isVoicemail = true;
            sipManager.makeCall(number, false, false, "");
        } else if (result.equals("HigherPriority")) {
            // the keypad's pre-emption of a lower priority call is not offered for voicemail
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_higher_priority_call_not_allowed));
        } else {
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), result);
        }
    }
}
