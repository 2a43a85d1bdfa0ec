/*
 * Base Activity that keeps a settings top status banner current and shows alert popups received as
 * app broadcasts. On each resume it reports itself to TheAppApplication and registers an
 * AlertUpdate receiver for the alert and banner actions; on pause it reports again and
 * unregisters. setBannerLayout stores the banner layout that the receiver later redraws.
 * isShowAlertPopup, set by the receiver and cleared by the dialog's buttons, limits the screen to
 * one popup at a time.
 */
package com.lanveza.settings.advance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.data.BannerValues;
import com.lanveza.sips.SipManager;
import com.lanveza.utils.BannerUtils;
import com.lanveza.utils.Configuration;

import java.util.Objects;

public class AppsActivity extends Activity {

    /**
     * Keeps onResume from registering twice and onPause from unregistering a receiver that isn't
     * registered.
     */
    private boolean receiverAlertIsRegistered;

    private AlertUpdate mTheAppBannerUpdate;

    /**
     * Null until setBannerLayout runs; read by the receiver on every banner update.
     */
    private  LinearLayout layoutSettingsTopStatusBar;
    public boolean isShowAlertPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPause() {
        TheAppApplication.activityPaused(AppsActivity.class);
        if (receiverAlertIsRegistered) {
            // One unregisterReceiver call removes the receiver from both filters it was registered
            // with.
            unregisterReceiver(mTheAppBannerUpdate);
            receiverAlertIsRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TheAppApplication.activityResumed(AppsActivity.class);
        // A new receiver is made on every resume; the previous one was already unregistered in
        // onPause.
        mTheAppBannerUpdate = new AlertUpdate();
        if(!receiverAlertIsRegistered) {
            // The same receiver is registered under two filters; RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps out.
            ContextCompat.registerReceiver(this, mTheAppBannerUpdate, new IntentFilter("com.lanveza.ACTION_ALERT_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, mTheAppBannerUpdate, new IntentFilter("com.lanveza.BANNER_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverAlertIsRegistered = true;
        }
    }

    public void setBannerLayout(LinearLayout layoutSettignsTopStatusBar, String title){
        try {
            layoutSettingsTopStatusBar = layoutSettignsTopStatusBar;
            // The layout must contain a settingsTitle view; any exception here is caught and
            // printed, leaving the title unchanged.
            TextView settingsTitle = layoutSettingsTopStatusBar.findViewById(R.id.settingsTitle);
            settingsTitle.setText(title);
            BannerUtils.updateTopStatusBar(getApplicationContext(), layoutSettingsTopStatusBar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds but doesn't show the dialog; the caller shows it. Only the message is placed on it.
     * Cancel and OK both clear isShowAlertPopup so the next alert broadcast can display.
     */
    public synchronized AlertDialog showAlertPopup(String alertTitle, String alertMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage);
        builder.setCancelable(true);
        builder.setOnCancelListener(dialog -> isShowAlertPopup = false);
        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> isShowAlertPopup = false);
        return builder.create();
    }

    public class AlertUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with no action makes requireNonNull throw; the outer catch prints it
                // and nothing else happens.
                if (Objects.requireNonNull(intent.getAction()).equalsIgnoreCase("com.lanveza.ACTION_ALERT_MESSAGE")) {
                    String alertTitle = null;
                    String alertMessage = null;
                    Bundle msgBundle = intent.getExtras();
                    if (msgBundle != null) {
                        alertTitle =  msgBundle.getString("KEY_ALERT_TITLE");
                        alertMessage = msgBundle.getString("KEY_ALERT_MESSAGE");
                    }
                    // Only one alert popup at a time. The flag is set only when a dialog is shown.
                    if(!isShowAlertPopup) {
                        // Alerts missing either extra are dropped without touching the flag.
                        if(alertTitle != null && alertMessage != null) {
                            isShowAlertPopup = true;
                            AlertDialog alertPopup = (showAlertPopup(alertTitle, alertMessage));
                            alertPopup.show();
                        }
                    }
                }else if (intent.getAction().equalsIgnoreCase("com.lanveza.BANNER_UPDATE")) {
                    SipManager mSipMgrInstance = SipManager.getInstance(getApplicationContext());
                    // When SIP isn't registered, the connected flag is cleared and banner values
                    // are reset to defaults before the redraw, so the bar stops showing the old
                    // state.
                    if (mSipMgrInstance.isRegistered()) {
                        BannerUtils.updateTopStatusBar(getApplicationContext(), layoutSettingsTopStatusBar);
                    } else {
                        Configuration.setIsMaxwellConnected(false);
                        BannerValues.setDefaultValues();
                        BannerUtils.updateTopStatusBar(getApplicationContext(), layoutSettingsTopStatusBar);
                    }
                }
            }catch (Exception e){  e.printStackTrace();}
        }
    }
}
