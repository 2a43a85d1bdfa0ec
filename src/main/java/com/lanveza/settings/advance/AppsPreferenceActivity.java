/*
 * Preference-screen counterpart of AppsActivity, used as the base of AdvanceSettings. It reports
 * pause and resume to TheAppApplication, keeps a receiver for alert and banner broadcasts
 * registered only while resumed, and gives subclasses setBannerLayout and showAlertPopup. Unlike
 * AppsActivity, it builds the receiver once in onCreate and registers that same instance again on
 * each resume. Banner updates redraw whatever layout setBannerLayout last stored, and
 * isShowAlertPopup limits alerts to one dialog at a time.
 */
package com.lanveza.settings.advance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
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

public class AppsPreferenceActivity extends PreferenceActivity {

    private boolean receiverAlertIsRegistered;

    private TheAppBannerUpdate mTheAppBannerUpdate;

    /**
     * Public and set by setBannerLayout; null until that call.
     */
    public LinearLayout layoutSettignsTopStatusBar;
    /**
     * Protected so subclasses can read it; true while an alert dialog is up.
     */
    protected boolean isShowAlertPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle isn't passed on, so the PreferenceActivity base restores nothing from
        // it.
        super.onCreate(null);
        // Created once and reused; onResume relies on it being non-null, which holds because
        // onCreate runs before onResume.
        mTheAppBannerUpdate = new TheAppBannerUpdate();
    }


    @Override
    protected void onPause() {
        TheAppApplication.activityPaused(AppsPreferenceActivity.class);
        if (receiverAlertIsRegistered) {
            // Unregistering removes both filter registrations made in onResume.
            unregisterReceiver(mTheAppBannerUpdate);
            receiverAlertIsRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TheAppApplication.activityResumed(AppsPreferenceActivity.class);
        if(!receiverAlertIsRegistered) {
            // Both actions go to the same receiver instance; RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps out.
            ContextCompat.registerReceiver(this, mTheAppBannerUpdate, new IntentFilter("com.lanveza.ACTION_ALERT_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, mTheAppBannerUpdate, new IntentFilter("com.lanveza.BANNER_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverAlertIsRegistered = true;
        }
    }

    public void setBannerLayout(LinearLayout layoutSettignsTopStatusBar, String title){
        try {
            this.layoutSettignsTopStatusBar = layoutSettignsTopStatusBar;
            TextView settingsTitle = layoutSettignsTopStatusBar.findViewById(R.id.settingsTitle);
            settingsTitle.setText(title);
            BannerUtils.updateTopStatusBar(getApplicationContext(), this.layoutSettignsTopStatusBar);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns an unshown dialog carrying only the message; cancel and OK both reset
     * isShowAlertPopup so later alerts can show.
     */
    public synchronized AlertDialog showAlertPopup(String alertTitle, String alertMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertMessage);
        builder.setCancelable(true);
        builder.setOnCancelListener(dialog -> isShowAlertPopup = false);
        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> isShowAlertPopup = false);
        return builder.create();
    }

    public class TheAppBannerUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws here and is caught below, so that broadcast is ignored.
                if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_ALERT_MESSAGE")) {
                    String alertTitle = null;
                    String alertMessage = null;
                    Bundle msgBundle = intent.getExtras();
                    if (msgBundle != null) {
                        alertTitle =  msgBundle.getString("KEY_ALERT_TITLE");
                        alertMessage = msgBundle.getString("KEY_ALERT_MESSAGE");
                    }
                    // One popup at a time. The flag is set only when a dialog is shown.
                    if(!isShowAlertPopup) {
                        // Both extras must be present; otherwise the alert is dropped and the flag
                        // stays clear.
                        if(alertTitle != null && alertMessage != null) {
                            isShowAlertPopup = true;
                            AlertDialog alertPopup = (showAlertPopup(alertTitle, alertMessage));
                            alertPopup.show();
                        }
                    }
                }else if (intent.getAction().equalsIgnoreCase("com.lanveza.BANNER_UPDATE")) {
                    SipManager mSipMgrInstance = SipManager.getInstance(getApplicationContext());
                    // If SIP registration is lost, the connection flag is cleared and banner
                    // values reset before redrawing, so the bar shows defaults.
                    if (mSipMgrInstance.isRegistered()) {
                        BannerUtils.updateTopStatusBar(getApplicationContext(), layoutSettignsTopStatusBar);
                    } else {
                        Configuration.setIsMaxwellConnected(false);
                        BannerValues.setDefaultValues();
                        BannerUtils.updateTopStatusBar(getApplicationContext(), layoutSettignsTopStatusBar);
                    }
                }
            }catch (Exception e){  e.printStackTrace();}
        }
    }

}
