/*
 * Drives an SOS screen that turns SOS on when it opens and off when the user confirms cancel. If
 * Configuration.isMaxwellConnected() is false, it shows a toast and closes at once. Otherwise
 * SetSOSLoader sends a set-state task with value "1", re-reads the SOS settings into static
 * Configuration fields, and decides whether Configuration.isSOSSet becomes true and whether
 * MakeCallLoader sends the SOS SIP message and dials. The screen closes once an OFF task leaves
 * SOS cleared, when the deactivation broadcast arrives, or on resume after a call or a trip to the
 * background while SOS is unset. Both loaders, the receiver and the lifecycle methods share one
 * progress dialog in pDialog, together with the isSOSCall and isSOSOffInBG flags.
 */
package com.lanveza.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.BannerValues;
import com.lanveza.data.Configurations;
import com.lanveza.data.GetSettingsResponse;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.Task;
import com.lanveza.sips.SipManager;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.webservices.GetSettings;
import com.lanveza.webservices.PerformTask;

import java.util.Locale;

/**
 * The activity is itself the click listener for btnRedial and btnSOSCancel, and onClick tells the
 * two buttons apart by reference.
 */
public class SOSActivity extends TheAppActivity implements View.OnClickListener {

    private static final String TAG = SOSActivity.class.getName();

    private LinearLayout layCallRecipient, layMessageRecipient;

    /**
     * Bound in setUI; the layout helpers use these views without null checks, so setUI must run
     * before any setCurrentUI call.
     */
    private TextView txtSOSCallNumber, txtGEOS, txtSOSLL1, txtSOSLL2, txtSOSLL3, txtResending;
    private Button btnRedial, btnSOSCancel;

    /**
     * Shared progress dialog; null means none is showing. Each onPreExecute builds one only when
     * it is null, and onResume closes the screen only when it is null, so every dismissal must
     * also reset it to null.
     */
    public ProgressDialog pDialog;

    /**
     * Non-null while a set-state task is in flight. onCreate and the Yes handler start a new
     * SetSOSLoader only when it is null, and onPostExecute clears it, so those paths never run two
     * at once.
     */
    private SetSOSLoader mSetSOSLoader;
    private BannerUpdate mSOSUpdate;

    /**
     * Sent as the Task value. SetSOSLoader compares the value against the literals "1" and "0", so
     * changing these strings alone would stop those branches from matching.
     */
    public String SOS_ON = "1", SOS_OFF = "0";

    /**
     * Set by MakeCallLoader when it places a call; onResume reads it to close the screen once SOS
     * is no longer set.
     */
    public boolean isSOSCall = false;

    /**
     * Keeps register and unregister paired, so the receiver is unregistered only after it has been
     * registered.
     */
    private boolean receiverIsRegistered = false;
    /**
     * Stops repeated cancel taps from stacking confirmation dialogs; both dialog buttons reset it.
     */
    private boolean isOpen = false;

    /**
     * Marks that the screen went to the background, either by a pause while the receiver was
     * registered or by the HOME key; onResume uses it to close the screen if SOS was cleared
     * meanwhile.
     */
    private boolean isSOSOffInBG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sos);

        // finish() does not end onCreate, so the else branch is what keeps the rest of the setup
        // from running when the connection is down.
        if (!Configuration.isMaxwellConnected()) {
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
            finish();
        } else {

            // Created here but registered only in onResume, which always follows onCreate.
            mSOSUpdate = new BannerUpdate();

            isSOSCall = false;

            // Views must be bound before setCurrentUI reads them; the first layout uses the cached
            // Configuration values until SetSOSLoader fetches fresh ones.
            setUI();
            setCurrentUI();

            isSOSCall = false;
            isSOSOffInBG = false;

            // Starts activation: the task carries SOS_ON, and SetSOSLoader sends it only if SOS is
            // not already set.
            if (mSetSOSLoader == null) {
                Task mSOSTask = new Task("1", "set state", SOS_ON, "bool");
                mSetSOSLoader = new SetSOSLoader(mSOSTask);
                mSetSOSLoader.execute();
            }
        }
    }

    private void setCurrentUI() {

        // Chooses the layout from the cached destination mode; any value other than -1, 1 or 2
        // leaves the views as they were inflated.
        switch (Configuration.SOS_DESTINATION_MODE) {
            case -1: // SOS_BY_CALL
                setCallRecipientUI();
                break;

            case 1: // SOS_BY_MESSAGE
                setMessageRecipientUI();
                break;

            case 2: // SOS_BY_CALL_AND_MESSAGE
                setCallAndMessageRecipientUI();
                break;
        }
    }

    private void setCallRecipientUI() {

        layCallRecipient.setVisibility(View.VISIBLE);
        layMessageRecipient.setVisibility(View.GONE);

        txtResending.setVisibility(View.GONE);

        // Throughout this class a recipient value of "0" means not set; here it only decides
        // whether the redial button appears.
        if (!Configuration.SOS_DESTINATION_NUMBER.equals("0")) {

            txtSOSCallNumber.setText(Configuration.SOS_DESTINATION_NUMBER);
            btnRedial.setVisibility(View.VISIBLE);
        }

        // The GEOS flag wins: the label reads GEOS and redial is shown even with no number set.
        // Otherwise the number is shown, and it reads "0" when unset.
        if (Configuration.SOS_GEOS) {
            txtSOSCallNumber.setText("GEOS");
            btnRedial.setVisibility(View.VISIBLE);
        } else {
            txtSOSCallNumber.setText(Configuration.SOS_DESTINATION_NUMBER);
        }
    }

    private void setMessageRecipientUI() {

        layCallRecipient.setVisibility(View.GONE);
        layMessageRecipient.setVisibility(View.VISIBLE);

        txtResending.setVisibility(View.VISIBLE);

        // Each of the three recipient rows shows its value, or is hidden with GONE when its value
        // is "0".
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

        //No message recipient is set
        if (Configuration.SOS_MESSAGE_RECIPIENT1.equals("0") &&
                Configuration.SOS_MESSAGE_RECIPIENT2.equals("0") &&
                Configuration.SOS_MESSAGE_RECIPIENT3.equals("0")) {

            // With all three recipients unset, txtGEOS carries the no-recipient notice and the
            // resending text is hidden.
            txtGEOS.setText(getString(R.string.sos_no_message_recipient));
            txtGEOS.setVisibility(View.VISIBLE);
            txtResending.setVisibility(View.GONE);
        } else {
            //message recipients are set
            txtResending.setVisibility(View.VISIBLE);
        }

        //geos flag is true.
        if (Configuration.SOS_GEOS) {
            // This check runs last, so a set GEOS flag replaces the no-recipient notice with GEOS,
            // and a clear flag hides txtGEOS even when it holds that notice.
            txtGEOS.setText("GEOS");
            txtGEOS.setVisibility(View.VISIBLE);
        } else {
            //geos flag is false.
            txtGEOS.setVisibility(View.GONE);
        }
    }

    private void setCallAndMessageRecipientUI() {

        // Both panels are shown in this mode; the steps below only choose the rows, labels and
        // buttons inside them.
        layCallRecipient.setVisibility(View.VISIBLE);
        layMessageRecipient.setVisibility(View.VISIBLE);

        txtResending.setVisibility(View.VISIBLE);

        //message recipients if GEOS is not configured
        if (!Configuration.SOS_GEOS_CONFIGURED) {
            //GEOS is false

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
            } else {
                // GEOS is set but not configured, so the rows are hidden with INVISIBLE instead of
                // GONE and keep their space in the layout.
                txtSOSLL1.setVisibility(View.INVISIBLE);
                txtSOSLL2.setVisibility(View.INVISIBLE);
                txtSOSLL3.setVisibility(View.INVISIBLE);
            }

        } else { //Message Recipients if GEOS is configured.
            // When GEOS is configured, the rows follow the recipient values whatever the GEOS flag
            // says.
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

        // A set destination number shows the number, the redial button and the resending text; a
        // "0" number leaves them as they were before.
        if (!Configuration.SOS_DESTINATION_NUMBER.equals("0")) {

            txtSOSCallNumber.setText(Configuration.SOS_DESTINATION_NUMBER);
            btnRedial.setVisibility(View.VISIBLE);
            txtResending.setVisibility(View.VISIBLE);
        }

        if (Configuration.SOS_MESSAGE_RECIPIENT1.equals("0") &&
                Configuration.SOS_MESSAGE_RECIPIENT2.equals("0") &&
                Configuration.SOS_MESSAGE_RECIPIENT3.equals("0")) {

            // With no recipients the label is cleared; the GEOS checks below decide its final
            // visibility.
            txtGEOS.setText("");
            txtGEOS.setVisibility(View.VISIBLE);
            txtResending.setVisibility(View.GONE);
        } else {
            txtGEOS.setVisibility(View.GONE);

            //message recipients are set
            txtResending.setVisibility(View.VISIBLE);
        }

        //geos flag is true.
        if (Configuration.SOS_GEOS) {
            txtGEOS.setText("GEOS");
            txtGEOS.setVisibility(View.VISIBLE);
        } else {
            //geos flag is false.
            txtGEOS.setVisibility(View.GONE);
        }

        // Final pass: the GEOS flag decides the call label and the last state of txtGEOS,
        // overriding the earlier steps. Example: GEOS false, LJ "5551" and LL1 "0" ends with the
        // label "5551" and txtGEOS GONE.
        if (Configuration.SOS_GEOS) {
            txtSOSCallNumber.setText("GEOS");
            btnRedial.setVisibility(View.VISIBLE);
            txtGEOS.setText("GEOS");
            txtGEOS.setVisibility(View.VISIBLE);
        } else {
            txtSOSCallNumber.setText(Configuration.SOS_DESTINATION_NUMBER);
            txtGEOS.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view the layout helpers touch and wires both buttons to onClick.
     */
    private void setUI() {

        //Call recipient
        layCallRecipient = findViewById(R.id.layCallRecipient);

        txtSOSCallNumber = findViewById(R.id.txtSOSCallNumber);

        btnRedial = findViewById(R.id.btnRedial);
        btnRedial.setOnClickListener(this);

        //Message recipient
        layMessageRecipient = findViewById(R.id.layMessageRecipient);

        txtGEOS = findViewById(R.id.txtGEOS);
        txtSOSLL1 = findViewById(R.id.txtSOSLL1);
        txtSOSLL2 = findViewById(R.id.txtSOSLL2);
        txtSOSLL3 = findViewById(R.id.txtSOSLL3);

        txtResending = findViewById(R.id.txtResending);

        btnSOSCancel = findViewById(R.id.btnSOSCancel);
        btnSOSCancel.setOnClickListener(this);

        // Upper-cases the cancel label using the device's default locale.
        btnSOSCancel.setText(getString(R.string.cancel).toUpperCase(Locale.getDefault()));
    }

    @Override
    public void onClick(View v) {

        // Cancel: while SOS is active it asks for confirmation once; when SOS is not active it
        // just closes the screen.
        if (v == btnSOSCancel) {
            if (Configuration.isSOSSet) {
                if (!isOpen) {
                    isOpen = true;
                    showAlert(getString(R.string.string_cancel_emergency), getString(R.string.string_deactivate_sos)).show();
                }
            } else {
                finish();
            }
        }

        // Redial repeats the call decision used after activation in SetSOSLoader.onPostExecute, so
        // a change to one should be matched in the other.
        if (v == btnRedial) {

            if (Configuration.isSOSSet) {
                // With priority calling on, any call status other than 'I' blocks the call and
                // shows a toast instead.
                if (Configuration.SOS_GEOS) {
                    //make GEOS
                    if (Configuration.SOS_PRIORITY_CALL && BannerValues.getCallStatus() != 'I')
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_sos_priority));
                    else {
                        new MakeCallLoader().execute();
                    }
                } else {
                    if (!Configuration.SOS_DESTINATION_NUMBER.equals("0")) {
                        if (Configuration.SOS_PRIORITY_CALL && BannerValues.getCallStatus() != 'I')
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_sos_priority));
                        else {
                            new MakeCallLoader().execute();
                        }
                    } else {
                        // With GEOS off and the destination number "0", no call is attempted.
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_sos_call_recipient_not_set));
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {

        // isSOSOffInBG is set only here while the receiver was registered, so after a resume;
        // onResume then may close the screen.
        if (receiverIsRegistered) {
            unregisterReceiver(mSOSUpdate);
            receiverIsRegistered = false;
            isSOSOffInBG = true;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // Binds the top status banner every time the screen returns.
            setBannerLayout((LinearLayout) findViewById(R.id.layoutTopStatusBar));

            if (!receiverIsRegistered) {
                // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this
                // receiver.
                ContextCompat.registerReceiver(this, mSOSUpdate, new IntentFilter("com.lanveza.ACTION_SOS_DEACTIVATED"), ContextCompat.RECEIVER_NOT_EXPORTED);
                receiverIsRegistered = true;
            }

            // Closes only when SOS is off, no loader dialog is showing, and a call was placed, the
            // screen was backgrounded, or the connection is lost. Example: pause, SOS cleared
            // elsewhere, resume with pDialog null ends in finish().
            if (!Configuration.isSOSSet) {

                if (pDialog == null) {

                    if (isSOSCall || isSOSOffInBG || !Configuration.isMaxwellConnected()) {
                        finish();
                        isSOSCall = false;
                        isSOSOffInBG = false;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception here, including one from the banner setup, is printed and the screen
            // stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        // Unregisters the receiver if it is still registered and dismisses the shared dialog, so
        // neither outlives the activity.
        if (receiverIsRegistered) {
            unregisterReceiver(mSOSUpdate);
            receiverIsRegistered = false;
        }

        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }

        isSOSCall = false;
        isSOSOffInBG = false;
        finish();
        super.onDestroy();
        L.print(2, TAG, "onDestroy()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK goes through onBackPressed; HOME only marks the background flag for onResume.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            isSOSOffInBG = true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the non-cancelable confirmation but does not show it; callers must call show(). Yes
     * starts a SetSOSLoader with SOS_OFF, unless one is already running, in which case the tap
     * only clears isOpen.
     */
    public AlertDialog showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SOSActivity.this, R.style.MyAlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            isOpen = false;
            if (mSetSOSLoader == null) {
                Task mSOSTask = new Task("1", "set state", SOS_OFF, "bool");
                mSetSOSLoader = new SetSOSLoader(mSOSTask);
                mSetSOSLoader.execute();
            }
        });

        // No cancels the dialog and leaves SOS as it is.
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            isOpen = false;
            dialog.cancel();
        });

        return builder.create();
    }

    /**
     * Plain message dialog whose OK button dismisses it; unlike the SOS confirmation, it can be
     * cancelled.
     */
    private Dialog createSimAbsentAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SOSActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
        });
        return builder.create();
    }

    /**
     * Runs one set-state task off the main thread and re-reads the SOS settings, then updates the
     * layout, Configuration.isSOSSet and possibly the call on the main thread.
     */
    private class SetSOSLoader extends AsyncTask<Void, Void, PerformTaskResponse> {

        /**
         * Read in both doInBackground and onPostExecute to tell an ON attempt from an OFF attempt.
         */
        Task mSOSTask;
        private PerformTaskResponse pResponse;

        public SetSOSLoader(Task mSOSTask) {
            this.mSOSTask = mSOSTask;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // If another loader's dialog is already showing, it is reused and no second one is
            // built.
            if (pDialog == null) {
                pDialog = new ProgressDialog(SOSActivity.this);
                pDialog.setMessage(getString(R.string.dialog_please_wait));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();

                // Looks up the platform's message TextView by its system resource id to set the
                // text size: 22 when the screen_type string is "7-inch-tablet", 15 otherwise. This
                // runs after show() so the dialog's views are already built.
                TextView txtView = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
                txtView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
            }
        }

        @Override
        protected PerformTaskResponse doInBackground(Void... arg0) {
            try {
                // The -1 response is returned when not connected. Its error code is treated as
                // success in onPostExecute, so the switch reads its empty task results (code 0).
                pResponse = new PerformTaskResponse(-1);

                if (Configuration.isMaxwellConnected()) {
                    PerformTask task = new PerformTask(mSOSTask);

                    //SOS_ON and SOS not yet set
                    if (mSOSTask.getValue().equals("1") && !Configuration.isSOSSet) {
                        // The task is sent only if it changes the state: ON while SOS is not set,
                        // or OFF while it is set.
                        pResponse = task.performTask();
                        //SOS_OFF and SOS already set
                    } else if (mSOSTask.getValue().equals("0") && Configuration.isSOSSet) {
                        pResponse = task.performTask();
                    } else {
                        // Any other combination returns null, so onPostExecute skips result
                        // handling but still redraws the layout, and for an OFF task with SOS
                        // unset it closes the screen.
                        pResponse = null;
                    }

                    // Settings are re-read after every attempt, even a skipped one, so the layout
                    // and the call decision use fresh values. Tags: LK is the GEOS flag, LI the
                    // destination mode, LJ the destination number, LL1 to LL3 the message
                    // recipients.
                    String[] settings = {"LK", "LI", "LJ", "LL1", "LL2", "LL3",};

                    GetSettings mGetReport = new GetSettings(settings);
                    GetSettingsResponse sResponse = mGetReport.getSettings();

                    if (sResponse != null) {
                        // Both -1 and 0 count as success, matching the check in onPostExecute.
                        if (sResponse.getError() == -1 || sResponse.getError() == 0) {
                            for (Configurations config : sResponse.getConfigurations()) {

                                switch (config.getTag()) {

                                    case "LI":
                                        // LI values other than -1, 1 and 2 leave the mode
                                        // unchanged; a non-numeric value throws, is caught below,
                                        // and stops reading any remaining settings.
                                        switch (Integer.parseInt(config.getValue())) {
                                            case -1:
                                                Configuration.SOS_DESTINATION_MODE = -1;
                                                L.print(1, TAG, "SOS_BY_CALL");
                                                break;

                                            case 1:
                                                Configuration.SOS_DESTINATION_MODE = 1;
                                                L.print(1, TAG, "SOS_BY_MESSAGE");
                                                break;

                                            case 2:
                                                Configuration.SOS_DESTINATION_MODE = 2;
                                                L.print(1, TAG, "SOS_BY_CALL_AND_MESSAGE");
                                                break;
                                        }
                                        break;

                                    case "LK":
                                        // GEOS is false only for an empty value or exactly "false"
                                        // (case-sensitive); any other text, such as "False" or
                                        // "0", sets it true.
                                        Configuration.SOS_GEOS = config.getValue().equals("") || config.getValue().equals("false") ? false : true;
                                        break;

                                    case "LJ":
                                        Configuration.SOS_DESTINATION_NUMBER = config.getValue();
                                        break;

                                    case "LL1":
                                        Configuration.SOS_MESSAGE_RECIPIENT1 = config.getValue();
                                        break;

                                    case "LL2":
                                        Configuration.SOS_MESSAGE_RECIPIENT2 = config.getValue();
                                        break;

                                    case "LL3":
                                        Configuration.SOS_MESSAGE_RECIPIENT3 = config.getValue();
                                        break;
                                }
                            }
                        } else if (sResponse.getError() != 103) {
                            // Error 103 is passed over without a message; other errors show the
                            // server's message.
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), sResponse.getErrorMessage());
                        }
                    }
                }
            } catch (Exception e) {
                // On an exception, pResponse still holds whatever it held: the -1 response if the
                // failure came before or during the task, the task's response if it came while
                // reading settings.
                L.print(0, TAG, "doInBackground" + e.getMessage());
            }

            return pResponse;
        }

        @Override
        protected void onPostExecute(PerformTaskResponse response) {

            // The dialog is dismissed and nulled first so a MakeCallLoader started below builds
            // its own, since its onPreExecute runs at once and only creates one when pDialog is
            // null.
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }

            // Redrawn with the freshly fetched settings, whatever the outcome.
            setCurrentUI();

            if (response != null) {

                if (response.getError() == -1 || response.getError() == 0) {
                    switch (response.getTaskResults().getResponseCode()) {

                        case 1:
                        case 2:
                            // Codes 1 and 2 are success; isLAActive is set for both ON and OFF
                            // tasks.
                            Configuration.isLAActive = true;

                            // Only an ON task marks SOS set and may dial; a successful OFF task
                            // clears isSOSSet, which leads to the finish at the end.
                            if (mSOSTask.getValue().equals("1")) {
                                Configuration.isSOSSet = true;

                                // Mode 1 places no call; modes -1 and 2 apply the same call rules
                                // as the redial button.
                                switch (Configuration.SOS_DESTINATION_MODE) {

                                    case -1: //SOS_BY_CALL

                                        if (Configuration.SOS_GEOS) {
                                            //make GEOS
                                            if (Configuration.SOS_PRIORITY_CALL && BannerValues.getCallStatus() != 'I')
                                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_sos_priority));
                                            else {
                                                new MakeCallLoader().execute();
                                            }
                                        } else {
                                            if (!Configuration.SOS_DESTINATION_NUMBER.equals("0")) {
                                                if (Configuration.SOS_PRIORITY_CALL && BannerValues.getCallStatus() != 'I')
                                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_sos_priority));
                                                else {
                                                    new MakeCallLoader().execute();
                                                }
                                            } else {
                                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_sos_call_recipient_not_set));
                                            }
                                        }
                                        break;

                                    case 1: //SOS_BY_MESSAGE
                                        //do nothing
                                        break;

                                    case 2: //SOS_BY_CALL_AND_MESSAGE

                                        if (Configuration.SOS_GEOS) {
                                            //make GEOS
                                            if (Configuration.SOS_PRIORITY_CALL && BannerValues.getCallStatus() != 'I')
                                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_sos_priority));
                                            else {
                                                new MakeCallLoader().execute();
                                            }
                                        } else {
                                            if (!Configuration.SOS_DESTINATION_NUMBER.equals("0")) {
                                                if (Configuration.SOS_PRIORITY_CALL && BannerValues.getCallStatus() != 'I')
                                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_sos_priority));
                                                else {
                                                    new MakeCallLoader().execute();
                                                }
                                            } else {
                                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_sos_call_recipient_not_set));
                                            }
                                        }
                                        break;

                                    default:
                                        //do nothing
                                        break;
                                }
                                setCurrentUI();
                            } else {
                                Configuration.isSOSSet = false;
                            }
                            break;

                        // These failure codes leave isSOSSet unchanged, so after a failed OFF task
                        // SOS stays set and the screen stays open.
                        case 3:
                        case 4:
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_sos_activation_failed));
                            break;

                        case 5:
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_sos_unknown_error_while_setting_sos));
                            break;

                        default:
                            // Any other code shows the result's own message and clears isSOSSet;
                            // per the note in doInBackground, this is also where the not-connected
                            // response ends up.
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), response.getTaskResults().getMessage());
                            Configuration.isSOSSet = false;
                            break;
                    }
                } else {
                    // A response-level error shows its message and leaves the SOS state unchanged.
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), response.getErrorMessage());
                }
            }
            // Cleared so that a later Yes tap can start a new task.
            mSetSOSLoader = null;
            // Closes only after an OFF task that left SOS cleared; after a failed ON attempt the
            // screen stays for redial or cancel.
            if (mSOSTask.getValue().equals(SOS_OFF) && !Configuration.isSOSSet)
                finish();
        }
    }

    /**
     * Sends the SOS SIP message, waits for call status 'I' in the background, then dials or shows
     * the SIM alert on the main thread.
     */
    private class MakeCallLoader extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (pDialog == null) {
                pDialog = new ProgressDialog(SOSActivity.this);
                pDialog.setMessage(getString(R.string.dialog_please_wait));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();

                TextView txtView = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
                txtView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Fixed pauses surround the message: 500 ms before it and 1500 ms after it.
            SystemClock.sleep(500);
            //sending SOS message to maxwell before making call
            if (Configuration.SOS_GEOS) {
                // The message body names the target: "SOS|GEOS" for GEOS, otherwise "SOS|"
                // followed by the destination number.
                SipManager.getInstance(getApplicationContext()).sendMessage("SOS|GEOS","SOSCALL","SOSCALL");
            } else {
                SipManager.getInstance(getApplicationContext()).sendMessage("SOS|"+Configuration.SOS_DESTINATION_NUMBER,"SOSCALL","SOSCALL");
            }

            SystemClock.sleep(1500);
            //wait up to 10 seconds until call status becomes 'I'
            if (BannerValues.getCallStatus() != 'I') {
                // Polls every 100 ms with i counting elapsed milliseconds, so there are at most
                // 100 checks, about 10 s, after which it goes on regardless.
                int wait_time = 10000;
                for (int i = 0; i < wait_time; i = i + 100) {
                    if (BannerValues.getCallStatus() == 'I') {
                        L.print(1, TAG, "Wait timer = " + i);
                        break;
                    }
                    SystemClock.sleep(100);
                }
            }
            // Always true; the result plays no part in whether a call is made.
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }

            if (Configuration.SOS_GEOS) {
                // GEOS calls go to Configuration.GEOS_NUMBER without any SIM check; isSOSCall lets
                // onResume close the screen later.
                Configuration.callPriorityMessFlag = true;
                isSOSCall = true;
                SipManager.getInstance(getApplicationContext()).makeCall(Configuration.GEOS_NUMBER, true, false, "");
            } else {

                // These three literal numbers are dialled at once without the SIM check, and
                // without setting isSOSCall or callPriorityMessFlag.
                if (Configuration.SOS_DESTINATION_NUMBER.equals("000") ||
                        Configuration.SOS_DESTINATION_NUMBER.equals("911") ||
                        Configuration.SOS_DESTINATION_NUMBER.equals("112")) {
                    SipManager.getInstance(getApplicationContext()).makeCall(Configuration.SOS_DESTINATION_NUMBER, true, false, "");
                } else {
                    // Maps the SIM state string to a code; a string not listed keeps -1 and gets
                    // the same alert as every other state except "ready".
                    int SIM_STATUS = -1;

                    switch (Configuration.isSimPin) {
                        case "ready":
                            SIM_STATUS = 0;
                            break;
                        case "absent":
                            SIM_STATUS = 1;
                            break;
                        case "unknown":
                            SIM_STATUS = 2;
                            break;
                        case "puk-required":
                            SIM_STATUS = 3;
                            break;
                        case "pin-required":
                            SIM_STATUS = 4;
                            break;

                    }

                    switch (SIM_STATUS) {
                        case 0:
                            // Only a ready SIM dials the destination number; isSOSCall makes
                            // onResume close the screen once SOS is no longer set.
                            Configuration.callPriorityMessFlag = true;
                            isSOSCall = true;
                            SipManager.getInstance(getApplicationContext()).makeCall(Configuration.SOS_DESTINATION_NUMBER, true, false, "");
                            break;
                        // Any SIM state other than ready shows an alert; its text depends on
                        // whether the transceiver string starts with "TM".
                        default:
                            // SIM not ready
                            if (Configuration.transceiver.substring(0, 2).equals("TM"))
                                createSimAbsentAlert(getString(R.string.alert_sim_absent)).show();
                            else
                                createSimAbsentAlert(getString(R.string.alert_sim_absent_tm)).show();

                            break;
                    }
                }
            }
        }
    }

    /**
     * Closes the screen on the SOS-deactivated broadcast, first dismissing any progress dialog. It
     * is registered only between onResume and onPause, so a broadcast sent while the screen is
     * paused is not received.
     */
    public class BannerUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1 != null && arg1.getAction() != null) {
                // The filter from onResume already limits delivery to this action; the check also
                // accepts it in any letter case.
                if (arg1.getAction().equalsIgnoreCase("com.lanveza.ACTION_SOS_DEACTIVATED")) {

                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }

                    finish();
                }
            }
        }
    }
}
