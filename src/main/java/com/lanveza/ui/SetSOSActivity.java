/*
 * Shows an SOS screen where the user triggers an SOS by sliding a seek bar to its end, and lists
 * the call and message recipients that are set. Each resume starts a background loader that reads
 * seven setting tags through GetSettings, copies them into static Configuration fields, and then
 * builds the recipient views from those fields. Releasing the slider at its end checks the
 * connection and the recipient settings, then resets the slider with a toast, opens
 * SOSCountdownActivity, or switches to SOSActivity when SOS is already set. A receiver registered
 * in onResume and unregistered in onPause and onDestroy opens SOSActivity when the SOS-activated
 * broadcast arrives. Microphone permission is requested at creation, and the result code decides
 * whether a permission notice is shown.
 */
package com.lanveza.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.Configurations;
import com.lanveza.data.GetSettingsResponse;
import com.lanveza.utils.Configuration;
import com.lanveza.webservices.GetSettings;

import me.tankery.permission.PermissionRequestActivity;

/**
 * The seek bar listener is this activity itself, so the slider's drag start and release are
 * handled by the callbacks further down.
 */
public class SetSOSActivity extends TheAppActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Created in the loader's onPreExecute and dismissed and set to null in its onPostExecute, so
     * it is non-null only while a settings load runs.
     */
    public ProgressDialog progressDialog;

    /**
     * Passed to PermissionRequestActivity; onActivityResult compares the returned request code
     * with it to show or hide the microphone notice.
     */
    private static final int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 9731;
    private RelativeLayout activateSOSLayout;
    private LinearLayout llRecordAudioPermissionRequired;

    /**
     * A result carrying this request code makes onActivityResult start a fresh settings load if
     * none is running.
     */
    private static final int RESULT_ACTIVITY_CODE = 10002;

    /**
     * Resting position of the slider; with a maximum of 95 the thumb sits at 10 of 95 and only a
     * release at exactly 95 triggers anything.
     */
    private static final int SOS_PROGRESS_MIN = 10;

    private LinearLayout layCallRecipient, layMessageRecipient;

    private TextView txtSOSCallRecipient, txtSOSCallNumber, txtMessConfiguration, txtInfoMessageSOSConfigure, txtGEOS;
    private TextView txtSOSLL1, txtSOSLL2, txtSOSLL3;

    /**
     * Non-null while a load runs; every place that starts a load first checks it is null, and
     * onPostExecute clears it, so at most one load runs at a time.
     */
    private GetSOSSettingsLoader mGetSOSSettingsLoader;
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered, so onPause followed by onDestroy unregisters only once.
     */
    private boolean receiverIsRegistered = false;
    /**
     * Replaced with a new instance on every onResume, after the previous one was unregistered in
     * onPause.
     */
    private BannerUpdate mBannerUpdate;

    private SeekBar sbSlider;
    private TextView txtSlider;

    /**
     * The recipient views are not bound here; setUI binds them only after the first settings load
     * finishes, so nothing that uses those fields may run before then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sos_set);

        sbSlider = findViewById(R.id.slider);
        sbSlider.setOnSeekBarChangeListener(this);
        txtSlider = findViewById(R.id.sliderText);

        final Button btnAllowContactPermission = findViewById(R.id.btnAllowContactPermission);
        // Lets the user retry the microphone request; the outcome comes back to onActivityResult
        // under the same request code.
        btnAllowContactPermission.setOnClickListener(v -> PermissionRequestActivity.start(this, RECORD_AUDIO_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.RECORD_AUDIO},
                getString(R.string.microphone_rationale_message), getString(R.string.microphone_permanently_denied)));

        // onResume sets the same maximum and resting progress again, so these values are in place
        // before the first resume.
        sbSlider.setMax(95);
        sbSlider.setProgress(SOS_PROGRESS_MIN);

        // Asks only when the permission is missing; the answer arrives in onActivityResult, which
        // toggles the notice.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequestActivity.start(this, RECORD_AUDIO_PERMISSION_REQUEST_CODE,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    getString(R.string.microphone_rationale_message), getString(R.string.microphone_permanently_denied));
        }
    }

    /**
     * Binds the views into fields and picks the configured or unconfigured layout; onPostExecute
     * calls it before setCurrentUI on every load, because setCurrentUI reads these fields.
     */
    private void setUI() {

        activateSOSLayout = findViewById(R.id.activateSOSLayout);

        llRecordAudioPermissionRequired = findViewById(R.id.llRecordAudioPermissionRequired);

        LinearLayout layNoSOSConfigure = findViewById(R.id.layNoSOSConfigure);
        LinearLayout laySOSConfigure = findViewById(R.id.laySOSConfigure);

        txtSOSCallRecipient = findViewById(R.id.txtSOSCallRecipient);
        layCallRecipient = findViewById(R.id.layCallRecipient);
        txtSOSCallNumber = findViewById(R.id.txtSOSCallNumber);

        layMessageRecipient = findViewById(R.id.layMessageRecipient);
        TextView txtConfigureMessageRecipient = findViewById(R.id.txtConfigureMessageRecipient);
        txtMessConfiguration = findViewById(R.id.txtMessConfiguration);

        txtInfoMessageSOSConfigure = findViewById(R.id.txtInfoMessageSOSConfigure);

        txtGEOS = findViewById(R.id.txtGEOS);

        txtSOSLL1 = findViewById(R.id.txtSOSLL1);
        txtSOSLL2 = findViewById(R.id.txtSOSLL2);
        txtSOSLL3 = findViewById(R.id.txtSOSLL3);

        // The choice follows SOS_GEOS_CONFIGURED as just copied from tag LM, so each reload can
        // swap the two layouts.
        if (Configuration.SOS_GEOS_CONFIGURED) {
            layNoSOSConfigure.setVisibility(View.GONE);
            laySOSConfigure.setVisibility(View.VISIBLE);
        } else {
            layNoSOSConfigure.setVisibility(View.VISIBLE);
            laySOSConfigure.setVisibility(View.GONE);
        }

        TextView txtNoConfigureMessageRecipient = findViewById(R.id.txtNoConfigureMessageRecipient);
        TextView txtGEOSMessLayNoSOSConfigure = findViewById(R.id.txtGEOSMessLayNoSOSConfigure);
        TextView txtMessNoConfiguration = findViewById(R.id.txtMessNoConfiguration);
        TextView txtEmergencyNoConfigured = findViewById(R.id.txtEmergencyNoConfigured);
        TextView txtGEOSCallLayNoSOSConfigure = findViewById(R.id.txtGEOSCallLayNoSOSConfigure);

    }

    /**
     * SOS_DESTINATION_MODE selects the recipient layout: 1 is message only, 2 is call and message,
     * -1 is call only; any other value leaves the views as the layout defined them.
     */
    private void setCurrentUI() {

        switch (Configuration.SOS_DESTINATION_MODE) {
            case 1:
                setMessageRecipientUI();
                activateSOSLayout.requestFocus();
                break;
            case 2:
                setCallAndMessageRecipientUI();
                activateSOSLayout.requestFocus();
                break;
            case -1:
                setCallRecipientUI();
                activateSOSLayout.requestFocus();
                break;
        }

        // This only ever shows the notice; hiding it happens in onActivityResult once permission
        // is granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The notice applies when a call is involved or SOS_GEOS is on: for example mode 1
            // with SOS_GEOS false leaves it untouched, while mode 1 with SOS_GEOS true shows it.
            if (Configuration.SOS_GEOS || Configuration.SOS_DESTINATION_MODE == -1 || Configuration.SOS_DESTINATION_MODE == 2)
                llRecordAudioPermissionRequired.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the call recipient; the message area and message configuration text are hidden.
     */
    private void setCallRecipientUI() {
        layCallRecipient.setVisibility(View.VISIBLE);
        layMessageRecipient.setVisibility(View.GONE);
        txtMessConfiguration.setVisibility(View.GONE);

        txtSOSCallRecipient.setVisibility(View.VISIBLE);
        txtSOSCallNumber.setVisibility(View.VISIBLE);
        if (!Configuration.SOS_DESTINATION_NUMBER.equals("0")) {
            txtSOSCallNumber.setText(Configuration.SOS_DESTINATION_NUMBER);
        }

        // This branch runs after the check above and sets the final text: "GEOS" when SOS_GEOS is
        // on, otherwise the raw destination number, which may be "0".
        if (Configuration.SOS_GEOS) {
            txtSOSCallNumber.setText("GEOS");
        } else {
            txtSOSCallNumber.setText(Configuration.SOS_DESTINATION_NUMBER);
        }

    }

    /**
     * The value "0" marks an empty recipient slot; each of the three message slots is shown with
     * its value or hidden.
     */
    private void setMessageRecipientUI() {
        layCallRecipient.setVisibility(View.GONE);
        layMessageRecipient.setVisibility(View.VISIBLE);

        txtSOSCallRecipient.setVisibility(View.GONE);
        txtSOSCallNumber.setVisibility(View.GONE);

        txtInfoMessageSOSConfigure.setText(getString(R.string.sos_messageonly_message));

        if (!Configuration.SOS_MESSAGE_RECIPIENT1.equals("0")) {
            txtSOSLL1.setVisibility(View.VISIBLE);
            txtSOSLL1.setText(String.valueOf(Configuration.SOS_MESSAGE_RECIPIENT1));
        } else {
            txtSOSLL1.setVisibility(View.GONE);
        }
        if (!Configuration.SOS_MESSAGE_RECIPIENT2.equals("0")) {
            txtSOSLL2.setVisibility(View.VISIBLE);
            txtSOSLL2.setText(String.valueOf(Configuration.SOS_MESSAGE_RECIPIENT2));
        } else {
            txtSOSLL2.setVisibility(View.GONE);
        }
        if (!Configuration.SOS_MESSAGE_RECIPIENT3.equals("0")) {
            txtSOSLL3.setVisibility(View.VISIBLE);
            txtSOSLL3.setText(String.valueOf(Configuration.SOS_MESSAGE_RECIPIENT3));
        } else {
            txtSOSLL3.setVisibility(View.GONE);
        }

        // With all three slots "0" the no-recipient text is set here, but the SOS_GEOS check right
        // below runs last and decides the final text and visibility.
        if (Configuration.SOS_MESSAGE_RECIPIENT1.equals("0") && Configuration.SOS_MESSAGE_RECIPIENT2.equals("0") && Configuration.SOS_MESSAGE_RECIPIENT3.equals("0")) {
            txtGEOS.setText(getString(R.string.sos_no_message_recipient));
            txtGEOS.setVisibility(View.VISIBLE);
        }

        // Because this runs last, txtGEOS ends up visible only when SOS_GEOS is true, showing
        // "GEOS", and is hidden otherwise.
        if (Configuration.SOS_GEOS) {
            txtGEOS.setText("GEOS");
            txtGEOS.setVisibility(View.VISIBLE);
        } else {
            txtGEOS.setVisibility(View.GONE);
        }

    }

    /**
     * Shows both the call and the message areas; how the message slots are filled depends on
     * SOS_GEOS_CONFIGURED and SOS_GEOS.
     */
    private void setCallAndMessageRecipientUI() {
        layCallRecipient.setVisibility(View.VISIBLE);
        layMessageRecipient.setVisibility(View.VISIBLE);

        txtSOSCallRecipient.setVisibility(View.VISIBLE);
        txtSOSCallNumber.setVisibility(View.VISIBLE);

        // When GEOS is not configured but SOS_GEOS is on, the three slots are hidden and the GEOS
        // info text is used; in every other case each slot follows its own value.
        if (!Configuration.SOS_GEOS_CONFIGURED) {

            if (!Configuration.SOS_GEOS) {
                if (!Configuration.SOS_MESSAGE_RECIPIENT1.equals("0")) {
                    txtSOSLL1.setVisibility(View.VISIBLE);
                    txtSOSLL1.setText(String.valueOf(Configuration.SOS_MESSAGE_RECIPIENT1));
                } else {
                    txtSOSLL1.setVisibility(View.GONE);
                }
                if (!Configuration.SOS_MESSAGE_RECIPIENT2.equals("0")) {
                    txtSOSLL2.setVisibility(View.VISIBLE);
                    txtSOSLL2.setText(String.valueOf(Configuration.SOS_MESSAGE_RECIPIENT2));
                } else {
                    txtSOSLL2.setVisibility(View.GONE);
                }
                if (!Configuration.SOS_MESSAGE_RECIPIENT3.equals("0")) {
                    txtSOSLL3.setVisibility(View.VISIBLE);
                    txtSOSLL3.setText(String.valueOf(Configuration.SOS_MESSAGE_RECIPIENT3));
                } else {
                    txtSOSLL3.setVisibility(View.GONE);
                }

                txtInfoMessageSOSConfigure.setText(getString(R.string.sos_callandmessage_message));
            } else {
                txtInfoMessageSOSConfigure.setText(getString(R.string.string_sos_geos_message));
                txtSOSLL1.setVisibility(View.GONE);
                txtSOSLL2.setVisibility(View.GONE);
                txtSOSLL3.setVisibility(View.GONE);
            }

        } else {

            txtInfoMessageSOSConfigure.setText(getString(R.string.sos_callandmessage_message));

            if (!Configuration.SOS_MESSAGE_RECIPIENT1.equals("0")) {
                txtSOSLL1.setVisibility(View.VISIBLE);
                txtSOSLL1.setText(String.valueOf(Configuration.SOS_MESSAGE_RECIPIENT1));
            } else {
                txtSOSLL1.setVisibility(View.GONE);
            }
            if (!Configuration.SOS_MESSAGE_RECIPIENT2.equals("0")) {
                txtSOSLL2.setVisibility(View.VISIBLE);
                txtSOSLL2.setText(String.valueOf(Configuration.SOS_MESSAGE_RECIPIENT2));
            } else {
                txtSOSLL2.setVisibility(View.GONE);
            }
            if (!Configuration.SOS_MESSAGE_RECIPIENT3.equals("0")) {
                txtSOSLL3.setVisibility(View.VISIBLE);
                txtSOSLL3.setText(String.valueOf(Configuration.SOS_MESSAGE_RECIPIENT3));
            } else {
                txtSOSLL3.setVisibility(View.GONE);
            }
        }

        if (!Configuration.SOS_DESTINATION_NUMBER.equals("0")) {
            txtSOSCallNumber.setText(Configuration.SOS_DESTINATION_NUMBER);
        }

        // The two SOS_GEOS blocks below run after this one, so its visibility choice is
        // overwritten.
        if (Configuration.SOS_MESSAGE_RECIPIENT1.equals("0") && Configuration.SOS_MESSAGE_RECIPIENT2.equals("0") && Configuration.SOS_MESSAGE_RECIPIENT3.equals("0")) {
            txtGEOS.setText("");
            txtGEOS.setVisibility(View.VISIBLE);
        } else {
            txtGEOS.setVisibility(View.GONE);
        }

        if (Configuration.SOS_GEOS) {
            txtGEOS.setText("GEOS");
            txtGEOS.setVisibility(View.VISIBLE);
        } else {
            txtGEOS.setVisibility(View.GONE);
        }

        // This final block sets both the call number text and txtGEOS: for example SOS_GEOS false
        // with number "0" shows "0" and hides txtGEOS, while SOS_GEOS true shows "GEOS" in both
        // views.
        if (Configuration.SOS_GEOS) {
            txtSOSCallNumber.setText("GEOS");
            txtGEOS.setText("GEOS");
            txtGEOS.setVisibility(View.VISIBLE);
        } else {
            txtSOSCallNumber.setText(Configuration.SOS_DESTINATION_NUMBER);
            txtGEOS.setVisibility(View.GONE);
        }

    }

    /**
     * Unregisters before super.onPause so no broadcast reaches this screen while it is paused;
     * onResume registers a fresh receiver.
     */
    @Override
    protected void onPause() {

        if (receiverIsRegistered) {
            unregisterReceiver(mBannerUpdate);
            receiverIsRegistered = false;
        }

        super.onPause();
    }

    /**
     * When SOS is already set the activity is finished, but finish only schedules closing, so the
     * rest of this method still runs.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (Configuration.isSOSSet) {
            finish();
        }

        // With SOS set, a load starts only once across the app, tracked by the static
        // isSOSGetSettingSet flag; otherwise a load starts on every resume when none is running.
        if (Configuration.isSOSSet) {
            if (!Configuration.isSOSGetSettingSet && mGetSOSSettingsLoader == null) {
                Configuration.isSOSGetSettingSet = true;
                mGetSOSSettingsLoader = new GetSOSSettingsLoader();
                mGetSOSSettingsLoader.execute();
            }
        } else {
            if (mGetSOSSettingsLoader == null) {
                Configuration.isSOSGetSettingSet = true;
                mGetSOSSettingsLoader = new GetSOSSettingsLoader();
                mGetSOSSettingsLoader.execute();
            }
        }

        // Puts the slider back at rest each time the screen returns, for example after coming back
        // from SOSCountdownActivity.
        sbSlider.setMax(95);
        sbSlider.setProgress(SOS_PROGRESS_MIN);

        txtSlider.setVisibility(View.VISIBLE);

        mBannerUpdate = new BannerUpdate();

        LinearLayout layoutTopStatusBar = findViewById(R.id.layoutTopStatusBar);
        setBannerLayout(layoutTopStatusBar);

        if (!receiverIsRegistered) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the flag is set
            // so onPause or onDestroy knows to unregister.
            ContextCompat.registerReceiver(this, mBannerUpdate, new IntentFilter("com.lanveza.ACTION_SOS_ACTIVATED"), ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverIsRegistered = true;
        }

    }

    /**
     * Unregisters here too for the case where the receiver is still registered when the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (receiverIsRegistered) {
            unregisterReceiver(mBannerUpdate);
            receiverIsRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Hides the slider hint while the user drags; every release path that resets the slider shows
     * it again.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        txtSlider.setVisibility(View.GONE);
    }

    /**
     * Only a release at the maximum of 95 counts; for example a release at 94 falls to the last
     * branch and snaps back to 10.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() == 95) {

            // Without a connection the slider resets and a toast explains it, in the branch at the
            // bottom.
            if (Configuration.isMaxwellConnected()) {

                txtSlider.setVisibility(View.GONE);

                // When GEOS is configured the recipients for the current mode are checked before
                // starting the countdown; otherwise the countdown starts with no recipient check.
                if (Configuration.SOS_GEOS_CONFIGURED) {
                    if (!Configuration.isSOSSet) {
                        if (!Configuration.SOS_GEOS) {
                            // Call-only mode needs a destination number; "0" means none, so the
                            // slider resets with a toast.
                            if (Configuration.SOS_DESTINATION_MODE == -1) {
                                if (Configuration.SOS_DESTINATION_NUMBER.equals("0")) {
                                    txtSlider.setVisibility(View.VISIBLE);
                                    sbSlider.setProgress(SOS_PROGRESS_MIN);
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_sos_call_recipient_not_set));
                                } else {
                                    startActivity(new Intent(this, SOSCountdownActivity.class));
                                    sbSlider.setMax(95);
                                    sbSlider.setProgress(SOS_PROGRESS_MIN);
                                }

                            } else if (Configuration.SOS_DESTINATION_MODE == 1) {
                                // Message-only mode needs at least one of the three slots set; if
                                // all are "0" the slider resets with no toast.
                                if (Configuration.SOS_MESSAGE_RECIPIENT1.equals("0") && Configuration.SOS_MESSAGE_RECIPIENT2.equals("0") && Configuration.SOS_MESSAGE_RECIPIENT3.equals("0")) {
                                    txtSlider.setVisibility(View.VISIBLE);
                                    sbSlider.setProgress(SOS_PROGRESS_MIN);
                                } else {
                                    startActivity(new Intent(this, SOSCountdownActivity.class));
                                    sbSlider.setMax(95);
                                    sbSlider.setProgress(SOS_PROGRESS_MIN);
                                }

                            } else if (Configuration.SOS_DESTINATION_MODE == 2) {
                                // Call-and-message mode resets only when the number and all three
                                // message slots are "0"; any single value set is enough to start.
                                if (Configuration.SOS_DESTINATION_NUMBER.equals("0") && Configuration.SOS_MESSAGE_RECIPIENT1.equals("0") && Configuration.SOS_MESSAGE_RECIPIENT2.equals("0") && Configuration.SOS_MESSAGE_RECIPIENT3.equals("0")) {
                                    txtSlider.setVisibility(View.VISIBLE);
                                    sbSlider.setProgress(SOS_PROGRESS_MIN);
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_sos_recipient_not_set));
                                } else {
                                    startActivity(new Intent(this, SOSCountdownActivity.class));
                                    sbSlider.setMax(95);
                                    sbSlider.setProgress(SOS_PROGRESS_MIN);
                                }
                            }
                        } else {
                            // With SOS_GEOS on, no recipient check is made and the countdown
                            // starts at once.
                            startActivity(new Intent(this, SOSCountdownActivity.class));
                            sbSlider.setMax(95);
                            sbSlider.setProgress(SOS_PROGRESS_MIN);
                        }
                    } else {
                        // SOS already set: switch to the SOS screen and close this one instead of
                        // counting down again.
                        startActivity(new Intent(this, SOSActivity.class));
                        finish();
                    }
                } else {
                    // The slider resets before the next screen opens, so it is already at rest
                    // when the user comes back.
                    txtSlider.setVisibility(View.VISIBLE);
                    sbSlider.setProgress(SOS_PROGRESS_MIN);
                    if (!Configuration.isSOSSet)
                        startActivity(new Intent(this, SOSCountdownActivity.class));
                    else {
                        startActivity(new Intent(this, SOSActivity.class));
                        finish();
                    }
                }
            } else {
                txtSlider.setVisibility(View.VISIBLE);
                sbSlider.setProgress(SOS_PROGRESS_MIN);
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
            }
        } else {
            txtSlider.setVisibility(View.VISIBLE);
            sbSlider.setProgress(SOS_PROGRESS_MIN);
        }
    }

    /**
     * Two request codes are handled: a settings-result code starts a reload when none is running,
     * and the microphone code toggles the notice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == RESULT_ACTIVITY_CODE) {
            if (mGetSOSSettingsLoader == null) {
                Configuration.isSOSGetSettingSet = true;
                mGetSOSSettingsLoader = new GetSOSSettingsLoader();
                mGetSOSSettingsLoader.execute();
            }
        } else if (requestCode == RECORD_AUDIO_PERMISSION_REQUEST_CODE) {
            // RESULT_OK from the permission screen is taken as granted and hides the notice; any
            // other result code shows it.
            if (resultCode == Activity.RESULT_OK) {
                llRecordAudioPermissionRequired.setVisibility(View.GONE);
            } else {
                llRecordAudioPermissionRequired.setVisibility(View.VISIBLE);
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Opens SOSActivity when the SOS-activated action arrives; the action is compared ignoring
     * case and this activity is not finished.
     */
    public class BannerUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_SOS_ACTIVATED")) {
                startActivity(new Intent(SetSOSActivity.this, SOSActivity.class));
            }
        }
    }

    /*
    Get SOS Settings
    */
    private class GetSOSSettingsLoader extends AsyncTask<Void, Void, GetSettingsResponse> {

        /**
         * mGetSettingsResponse stays null if getSettings throws, so doInBackground then returns
         * null and onPostExecute skips the copy step.
         */
        private GetSettings mGetSettings;
        private GetSettingsResponse mGetSettingsResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the screen is blocked until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(SetSOSActivity.this);
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Uses the platform's own "message" id to reach the dialog text: size 22 when the
            // screen_type resource is "7-inch-tablet", 15 otherwise.
            TextView textView = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            textView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
        }

        @Override
        protected GetSettingsResponse doInBackground(Void... voids) {

            try {
                // These seven tags are the same ones the switch in onPostExecute copies into
                // Configuration.
                String[] arrayKey = {"LK", "LM", "LI", "LJ", "LL1", "LL2", "LL3"};

                mGetSettings = new GetSettings(arrayKey);
                mGetSettingsResponse = mGetSettings.getSettings();
            } catch (Exception e) {
                // Any exception from the web call ends up here and returns the response as it
                // stands, which is null when getSettings threw.
                return mGetSettingsResponse;
            }
            return mGetSettingsResponse;
        }

        @Override
        protected void onPostExecute(GetSettingsResponse isSuccess) {

            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (isSuccess != null) {
                    // Error codes -1 and 0 both count as success; other codes except 103 show the
                    // server's message as a toast and keep the previous settings.
                    if (isSuccess.getError() == -1 || isSuccess.getError() == 0) {
                        // A count of zero leaves every Configuration field at its previous value.
                        if (isSuccess.getNoOfConfigurations() != 0) {
                            Configurations[] configurationsArray = isSuccess.getConfigurations();
                            for (Configurations conf : configurationsArray) {
                                String configTag = conf.getTag();
                                // Tags not listed are ignored; a null tag makes the String switch
                                // throw, which the outer catch handles by skipping the UI refresh
                                // while still clearing the loader.
                                switch (configTag) {
                                    case "LI":
                                        // Integer.parseInt throws on a non-numeric value. The
                                        // previous mode is then kept and the other tags are still
                                        // read.
                                        try {
                                            Configuration.SOS_DESTINATION_MODE = Integer.parseInt(conf.getValue());
                                        } catch (NumberFormatException ignored) {
                                        }
                                        break;
                                    case "LJ":
                                        // The number is kept as text, so "0" for an unset number
                                        // stays "0" and matches the checks used elsewhere.
                                        Configuration.SOS_DESTINATION_NUMBER = conf.getValue();
                                        break;
                                    case "LK":
                                        // An empty value or exactly "false" gives false; anything
                                        // else, for example "true", "1" or "False", gives true.
                                        Configuration.SOS_GEOS = !conf.getValue().equals("") && !conf.getValue().equals("false");
                                        break;
                                    case "LL1":
                                        Configuration.SOS_MESSAGE_RECIPIENT1 = conf.getValue();
                                        break;
                                    case "LL2":
                                        Configuration.SOS_MESSAGE_RECIPIENT2 = conf.getValue();
                                        break;
                                    case "LL3":
                                        Configuration.SOS_MESSAGE_RECIPIENT3 = conf.getValue();
                                        break;
                                    case "LM":
                                        // Same rule as LK: only "" and "false" turn GEOS
                                        // configuration off.
                                        Configuration.SOS_GEOS_CONFIGURED = !conf.getValue().equals("") && !conf.getValue().equals("false");
                                        break;
                                }
                            }
                        }
                    } else if (isSuccess.getError() != 103) {
                        // error 103 is not shown to the user
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), isSuccess.getErrorMessage());
                    }
                }
                // Runs even when the response was null or an error, so the screen is built from
                // whatever Configuration already holds; setUI must come first because it binds the
                // fields setCurrentUI uses.
                setUI();
                setCurrentUI();
                // Clearing the reference allows the next onResume or activity result to start
                // another load.
                mGetSOSSettingsLoader = null;
            } catch (Exception e) {
                e.printStackTrace();
                // Cleared on failure too, so a later resume can retry the load.
                mGetSOSSettingsLoader = null;
            }
        }
    }
}
