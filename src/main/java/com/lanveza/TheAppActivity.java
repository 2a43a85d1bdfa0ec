/*
 * Base activity that keeps a top status bar in step with SIP registration and relays app-internal
 * broadcasts. Subclasses hand over the bar via setBannerLayout. onResume reports visibility to
 * TheAppApplication, refreshes the bar and registers the inner receiver for four actions. onPause
 * reverses this. The receiver refreshes or resets banner values according to SipManager state and
 * unregisters SIP on loss of connectivity or on request. It forwards progress updates and shows
 * alert messages one at a time through showAlertPopup.
 */
package com.lanveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanveza.data.BannerValues;
import com.lanveza.sips.SipManager;
import com.lanveza.utils.BannerUtils;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

public class TheAppActivity extends AppCompatActivity {
    /**
     * Null until a subclass calls setBannerLayout; onResume and the receiver refresh whatever
     * layout is stored here.
     */
    public LinearLayout layoutTopStatusBar;
    /**
     * Pairs registration in onResume with unregistration in onPause, so the receiver is never
     * unregistered without having been registered.
     */
    private boolean receiverAlertIsRegistered = false;
    private final static String TAG = TheAppActivity.class.getSimpleName();
    AlertDialog alert;
    /**
     * Set when an alert is shown and cleared by its OK button, so further alert broadcasts are
     * dropped until then.
     */
    protected boolean isShowAlertPopup = false;
    private SipManager mSipManager;
    private TheAppBannerUpdate mTheAppBannerUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so onResume's null check passes and the same instance is later
        // unregistered.
        mTheAppBannerUpdate = new TheAppBannerUpdate();
        mSipManager = SipManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When one app activity opens another, this pause runs before the next resume, so the
        // shared flag ends true for the new activity.
        TheAppApplication.activityPaused(getClass());

        if(receiverAlertIsRegistered){
            unregisterReceiver(mTheAppBannerUpdate);
            receiverAlertIsRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
            try{
                TheAppApplication.activityResumed(getClass());

            // Update top status bar whenever the activity is resumed
                BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);
                
                // One receiver instance is registered with four separate filters; the single
                // unregisterReceiver call in onPause removes all four. RECEIVER_NOT_EXPORTED keeps
                // other apps from sending these actions to it.
                if(!receiverAlertIsRegistered && mTheAppBannerUpdate != null){
                    /** for updating top status bar **/
                    ContextCompat.registerReceiver(this, mTheAppBannerUpdate, new IntentFilter("com.lanveza.BANNER_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
                    ContextCompat.registerReceiver(this, mTheAppBannerUpdate, new IntentFilter("com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF"), ContextCompat.RECEIVER_NOT_EXPORTED);
                    ContextCompat.registerReceiver(this, mTheAppBannerUpdate, new IntentFilter("com.lanveza.ACTION_UNREGISTRATION"), ContextCompat.RECEIVER_NOT_EXPORTED);
                    ContextCompat.registerReceiver(this, mTheAppBannerUpdate, new IntentFilter("com.lanveza.ACTION_ALERT_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);

                    receiverAlertIsRegistered = true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Inner class so it can reach the activity's SipManager, status bar and alert state.
     */
    public class TheAppBannerUpdate extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String action = intent.getAction();
                if(action != null){
                    if(action.equalsIgnoreCase("com.lanveza.BANNER_UPDATE")){
                        L.print(0, "TheAppActivity" ,"TheAppBannerUpdate BroadcastReceiver, mSipManager.isRegistered: " + mSipManager.isRegistered());
                        // When SIP is still registered only the bar is refreshed. Otherwise the
                        // connection flag and banner values are reset first, then the same intent,
                        // extras included, is re-sent under the progress-dialog action.
                        if(mSipManager.isRegistered()){
                            BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);
                        }else{
                            Configuration.setIsMaxwellConnected(false);
                            BannerValues.setDefaultValues();
                            BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);
                            // Forward as a progress dialog update
                            intent.setAction("com.lanveza.ACTION_PROGRESSDIALOG_UPDATE");
                            sendBroadcast(intent);
                        }
                    }else if(action.equalsIgnoreCase("com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF")){
                        // Unregisters SIP and refreshes the bar without resetting the banner
                        // values, unlike the other unregistered paths.
                        mSipManager.unRegister();
                        BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);
                    }else if( action.equalsIgnoreCase("com.lanveza.ACTION_UNREGISTRATION")){
                        L.print(1, TAG, "Received ACTION_UNREGISTRATION");
                        mSipManager.unRegister();
                        // Waits 2 seconds after unregistering, without blocking the receiving
                        // thread, before the banner is reset, unless a new login registered meanwhile.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            try{
                                if(mSipManager.isRegistered()){
                                    return;
                                }
                                Configuration.setIsMaxwellConnected(false);
                                BannerValues.setDefaultValues();
                                BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);

                                // The received intent is captured by the delayed task and re-sent
                                // with its action replaced.
                                intent.setAction("com.lanveza.ACTION_PROGRESSDIALOG_UPDATE");
                                sendBroadcast(intent);
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }, 2*1000);
                    }else if(action.equalsIgnoreCase("com.lanveza.ACTION_ALERT_MESSAGE")){
                        // Both stay null without extras, and an alert is shown only when title and
                        // message are both present.
                        String title = null;
                        String message = null;

                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            title = extras.getString("KEY_ALERT_TITLE");
                            message = extras.getString("KEY_ALERT_MESSAGE");
                        }
                        // Only one alert is shown at a time; the flag clears when OK is pressed.
                        if(!isShowAlertPopup){
                            if(title != null && message != null){
                                isShowAlertPopup = true;
                                // "none" means the OK button only clears the flag and broadcasts
                                // nothing.
                                alert = showAlertPopup(title, message, "none");
                                alert.show();
                            }
                        }
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        } // onReceive
    } // TheAppBannerUpdate

    /**
     * Stores the bar and refreshes it at once, so it is current before the next resume or
     * broadcast.
     */
    public void setBannerLayout(LinearLayout layoutTopStatusBar){
        this.layoutTopStatusBar = layoutTopStatusBar;
        BannerUtils.updateTopStatusBar(getApplicationContext(), this.layoutTopStatusBar);
    }

    /**
     * If the layout has no settingsTitle view, findViewById returns null and setText throws; the
     * catch keeps the stored layout but skips the refresh.
     */
    public void setBannerLayout(LinearLayout layoutTopStatusBar, String title){
        try{
            this.layoutTopStatusBar = layoutTopStatusBar;
            TextView textSettingsTitle = layoutTopStatusBar.findViewById(R.id.settingsTitle);
            textSettingsTitle.setText(title);
            
            BannerUtils.updateTopStatusBar(getApplicationContext(), this.layoutTopStatusBar);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    
    /**
     * Builds a non-cancelable dialog showing the message and stores it in alert, but does not show
     * it; callers must call show(). The OK button clears isShowAlertPopup and, only for the
     * login-popup action, broadcasts that action.
     */
    public synchronized AlertDialog showAlertPopup(String alertTitle, String message, final String action){
        AlertDialog.Builder builder    = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int which) -> {
            isShowAlertPopup = false;
            L.print(1, "showAlertPopup ", action);
            // action must be non-null, or pressing OK throws NullPointerException.
            if(action.equalsIgnoreCase("com.lanveza.ACTION_SHOW_LOGIN_POPUP")){
                // Show login screen
                sendBroadcast(new Intent("com.lanveza.ACTION_SHOW_LOGIN_POPUP"));
            }
        });

        alert = builder.create();
        return alert;
    } // showAlertPopup()

}
