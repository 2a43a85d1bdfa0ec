/*
 * Runs a 20-second SOS countdown that the user can cancel, unless Configuration.isSOSSet is
 * already true when the screen is built. At the same time it starts a DeactivateInternetCall,
 * which may switch the internet connection off after 3 s. checkTimerState builds the per-second
 * tick, and doAutoRefresh then schedules it on a Timer. Each tick runs on the UI thread and lowers
 * the shared counter. When the counter reaches zero, or Configuration.isSOSSet becomes true, the
 * tick opens SOSActivity and closes this screen. The cancel button stops the Timer, cancels the
 * pending deactivation and closes the screen without opening SOSActivity.
 */
package com.lanveza.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.data.BannerValues;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.Task;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.webservices.PerformTask;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SOSCountdownActivity extends TheAppActivity implements View.OnClickListener {

    /**
     * Created once by doAutoRefresh and afterwards only cancelled, never cleared, so a later
     * doAutoRefresh call would not schedule again.
     */
    private Timer scheduler;
    /**
     * Built by checkTimerState; it must be non-null before doAutoRefresh hands it to the Timer.
     */
    private TimerTask doRefresh = null;
    private Button btnSOSCancel;
    private TextView txtMessage;
    /**
     * Seconds left. Each tick lowers it before testing it, so from 20 the screen first shows 19.
     * The 20th tick comes about 19.1 s in (100 ms delay plus 19 × 1000 ms); it reaches 0 and moves
     * on to SOSActivity.
     */
    private Integer timer = 20;
    /**
     * Non-null from the start of a deactivation until its onPostExecute clears it.
     */
    private DeactivateInternetCall mDeactivateInternetCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_countdown);
        setUI();
    }

    private void setUI() {
        LinearLayout sosLayout = findViewById(R.id.SOSLayout);

        btnSOSCancel = findViewById(R.id.btnSOSCancel);
        btnSOSCancel.setText(getString(R.string.cancel).toUpperCase(Locale.getDefault()));
        btnSOSCancel.setOnClickListener(this);
        txtMessage = findViewById(R.id.txtMessage);
        // When SOS is already set, neither the countdown nor the deactivation starts; the screen
        // only shows its layout and banner.
        if (!Configuration.isSOSSet) {
            // Must run before doAutoRefresh, because the tick task has to exist before it is
            // scheduled.
            checkTimerState();
            doAutoRefresh();

            // Keeps a second deactivation request from starting while one is pending.
            if (mDeactivateInternetCall == null) {
                mDeactivateInternetCall = new DeactivateInternetCall();
                mDeactivateInternetCall.execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSOSCancel) {
            stopAutoRefresh();
            // A cancel within the deactivation's first 3 s keeps the internet connection.
            if (mDeactivateInternetCall != null) {
                mDeactivateInternetCall.cancel(false);
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.desc_sos_entering_message));
        LinearLayout sosLayout = findViewById(R.id.layoutTopStatusBar);
        setBannerLayout(sosLayout);
    }

    @Override
    protected void onDestroy() {
        // Stopping the Timer keeps further ticks from changing views or starting SOSActivity after
        // the screen is destroyed.
        stopAutoRefresh();

        super.onDestroy();
    }

    public void doAutoRefresh() {
        if (scheduler == null) {
            if (doRefresh == null) {
                //Wait for completion
                L.print(1, "SOSCountdownActivity ", "doRefresh is null Wait for 300ms");
                SystemClock.sleep(300);
                scheduler = new Timer();
                // First tick after 100 ms, then one per second at a fixed rate.
                scheduler.scheduleAtFixedRate(doRefresh, 100, 1000);
            } else {
                L.print(1, "SOSCountdownActivity ", "doRefresh is not null");
                scheduler = new Timer();
                scheduler.scheduleAtFixedRate(doRefresh, 100, 1000);
            }
        }
    }

    public void stopAutoRefresh() {
        if (scheduler != null) {
            // Timer.cancel drops all scheduled ticks; a tick already running still finishes.
            scheduler.cancel();
        }
    }

    public void checkTimerState() {

        Thread thread = new Thread() {
            @Override
            public void run() {

                // The Timer runs this on its own background thread, so the work is posted to the
                // UI thread. That is where views may be changed, and the counter is only touched
                // there.
                doRefresh = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timer--;

                                if (timer > 0) {
                                    // If SOS is set elsewhere while counting, the rest of the
                                    // countdown is skipped.
                                    if (Configuration.isSOSSet) {
                                        startActivity(new Intent(SOSCountdownActivity.this, SOSActivity.class));
                                        stopAutoRefresh();
                                        finish();
                                    } else {
                                        txtMessage.setText(getString(R.string.sos_entering_message, timer));

                                        setTitle(getString(R.string.desc_sos_entering_message));
                                    }
                                } else {
                                    //Goto next Screen
                                    startActivity(new Intent(SOSCountdownActivity.this, SOSActivity.class));
                                    stopAutoRefresh();
                                    finish();
                                }
                            }
                        });
                    }
                };
            }
        };
        // Run here, not on a thread of its own, so doRefresh is set before doAutoRefresh schedules it.
        thread.run();
    }

    // Sends task "2" ("set state") with value "0" to switch the internet connection off
    private class DeactivateInternetCall extends AsyncTask<Void, Void, PerformTaskResponse> {
        private final String TAG = DeactivateInternetCall.class.getCanonicalName();
        /**
         * Stays null unless a request is actually sent, so every skipped or failed call returns
         * null.
         */
        private PerformTaskResponse pResponse = null;
        private Task mInternetTask;

        public DeactivateInternetCall() {
            mInternetTask = new Task();
            mInternetTask.setTaskID("2");
            mInternetTask.setName("set state");
            mInternetTask.setValue("0");
            mInternetTask.setDataType("bool");
        }

        @Override
        protected PerformTaskResponse doInBackground(Void... params) {
            try {
                // The 3 s wait is the window in which the cancel button can stop the request.
                // cancel(false) does not interrupt the sleep, so isCancelled is checked after it.
                SystemClock.sleep(3000);
                // No request is sent once the countdown is cancelled, or while the connection status is 0 or 6
                if (isCancelled() || BannerValues.getInternetConnectionStatus() == 0 || BannerValues.getInternetConnectionStatus() == 6) {
                    L.print(1, TAG, "InternetConnectionStatus" + BannerValues.getInternetConnectionStatus());
                } else {
                    // Even with a usable connection status, the request is sent only when
                    // Configuration.isMaxwellConnected() is true.
                    if (Configuration.isMaxwellConnected()) {
                        pResponse = new PerformTask(mInternetTask).performTask();
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged, and the call then returns null.
                e.printStackTrace();
            }
            return pResponse;
        }

        @Override
        protected void onPostExecute(PerformTaskResponse result) {
            // The response is not used. Clearing the field lets onClick skip cancelling a call
            // that has already finished. AsyncTask does not call this after a cancel, so the field
            // then keeps its old value.
            mDeactivateInternetCall = null;
            mInternetTask = null;
        }
    }
}
