/*
 * Shows live GPS tracking details from a connected Maxwell unit in an eight-row list, and lets the
 * user request a quick GPS fix. Three AsyncTasks talk to the unit. ActivateGPS sends a task and,
 * on response code 1, hands off to GetStatusLoader, which reads name/value statuses into fields,
 * redraws through setInfo and restarts a Timer; SetQuickGPS runs from the button. The tasks share
 * one progress dialog and use their own non-null fields as busy flags, so a new task starts only
 * while all three are null. Timer ticks are posted to the main thread and act only while the
 * broadcast receiver is registered, that is between onResume and onPause.
 */
package com.lanveza.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.AboutAndTrackDtata;
import com.lanveza.data.GetStatusResponse;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.Status;
import com.lanveza.data.TagOptions;
import com.lanveza.data.Task;
import com.lanveza.data.User;
import com.lanveza.utils.AboutListAdapter;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;
import com.lanveza.webservices.GetStatus;
import com.lanveza.webservices.PerformTask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TrackActivity extends TheAppActivity implements View.OnClickListener {

    /**
     * Created on the main thread while the activity is built, so it posts timer ticks back to the
     * main looper, where views, fields and AsyncTask.execute may be used.
     */
    final Handler handler = new Handler();
    /**
     * Rebuilt by checkTimerState before each doAutoRefresh, because a TimerTask that has been
     * scheduled once cannot be scheduled again.
     */
    protected TimerTask doRefresh;
    /**
     * Used both as a log tag and as the tag option sent with every GetStatus request.
     */
    public final String TAG_TRACK = "tracking";
    /**
     * Recreated in each onResume. One instance is registered for four actions, and a single
     * unregisterReceiver call removes all of them.
     */
    private TrackUpdate mTrackUpdate;
    Intent intent;

    private GetStatusLoader mGetStatusLoader;
    private ActivateGPS mActivateGPS;
    public SetQuickGPS mSetQuickGPSLoader;
    /**
     * Shared by all three tasks. Each creates it only when it is null, and whichever path finishes
     * the work dismisses it and nulls it. For example, ActivateGPS with code 1 leaves it open, so
     * GetStatusLoader reuses it and closes it when the status arrives.
     */
    public ProgressDialog progressDialog;
    /**
     * Replaced on every doAutoRefresh, because a cancelled Timer cannot take new tasks.
     */
    private Timer scheduler;
    /**
     * Set from the "Is GPS powered on" status or by ActivateGPS codes 1 and 2. When it is false,
     * setInfo shows the status as off and every other row as "-".
     */
    private boolean isGPSPoweredOn;
    /**
     * Read from the "GPS fix" status. It alone decides whether the quick-GPS button is enabled.
     */
    public boolean isGPSFix;
    AlertDialog alert = null;
    private Button btnQuickGPS;
    /**
     * Prevents registering twice or unregistering twice. It also gates timer ticks, which do
     * nothing while it is false.
     */
    private boolean receiverIsRegistered = false;
    /**
     * Labels and values are parallel lists of eight entries, from index 0 for status to index 7
     * for time. setInfo writes values by these fixed indexes.
     */
    ArrayList<String> mTrackItemNameList = new ArrayList<String>();
    ArrayList<String> mTrackItemValueList = new ArrayList<String>();
    private AboutListAdapter mAboutListAdapter;
    /**
     * Both defaults hold until a status response supplies "Satellites visible" and "Location
     * source". A source of "0" makes setInfo treat the source as none.
     */
    public String noOfSatellite = "-";
    public String GPSSourceLocation = "0";
    private final String TAG = "TrackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        L.print(0, TAG, "----------ON CREATE STARTED----------");

        setContentView(R.layout.activity_tracking);

        // ActivateGPS.execute runs onPreExecute at once on this thread, so the dialog opens before
        // setUI runs. onPostExecute comes later, after setUI has bound the button and adapter that
        // setInfo needs.
        if (Configuration.isMaxwellConnected()) {
            if (mActivateGPS == null) {
                L.print(0, TAG, "Executing ActivateGPS Task - FROM onCreate");
                mActivateGPS = new ActivateGPS();
                mActivateGPS.execute();
            }
        } else {
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
        }

        setUI();
        
        L.print(0, TAG, "----------ON CREATE FINISHED----------");
    }

    /**
     * Fills the labels and one "-" per row, so the value list holds eight entries before setInfo
     * calls set on them. Calling this again would append another eight rows.
     */
    private void setUI() {
        L.print(0, TAG, "setUI()");
        RelativeLayout trackLayout = findViewById(R.id.trackLayout);
        TextView txtTitle = findViewById(R.id.txtTrackTitle);

        mTrackItemNameList.add(getString(R.string.string_track_status));
        mTrackItemNameList.add(getString(R.string.string_track_source_location));
        mTrackItemNameList.add(getString(R.string.string_track_number_of_sdatellites));
        mTrackItemNameList.add(getString(R.string.string_track_latitude));
        mTrackItemNameList.add(getString(R.string.string_track_longitude));
        mTrackItemNameList.add(getString(R.string.string_track_altitude));
        mTrackItemNameList.add(getString(R.string.string_track_date));
        mTrackItemNameList.add(getString(R.string.string_track_time));


        mTrackItemValueList.add("-");
        mTrackItemValueList.add("-");
        mTrackItemValueList.add("-");
        mTrackItemValueList.add("-");
        mTrackItemValueList.add("-");
        mTrackItemValueList.add("-");
        mTrackItemValueList.add("-");
        mTrackItemValueList.add("-");

        ListView trackListView = findViewById(R.id.listTrackItem);
        trackListView.setScrollContainer(false);
        mAboutListAdapter = new AboutListAdapter(this, mTrackItemNameList, mTrackItemValueList);
        trackListView.setAdapter(mAboutListAdapter);

        btnQuickGPS = findViewById(R.id.btnQuickGPS);
        btnQuickGPS.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        L.print(0, TAG, "onPause()");
        // Unregistering stops broadcasts from updating a paused screen. Clearing the flag also
        // makes timer ticks skip their work until onResume.
        if (receiverIsRegistered) {
            unregisterReceiver(mTrackUpdate);
            receiverIsRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {


        super.onResume();

        L.print(0, TAG, "onResume()");

        try
        {
            // A fresh receiver is registered only when the flag is clear, so onPause must have
            // unregistered the previous one.
            mTrackUpdate = new TrackUpdate();
            setBannerLayout((LinearLayout) findViewById(R.id.layoutTopStatusBar));

            if (!receiverIsRegistered) {
                // All four actions are registered as not exported, so only broadcasts from inside
                // the app reach the receiver; each one leads to setInfo.
                ContextCompat.registerReceiver(this, mTrackUpdate, new IntentFilter("com.lanveza.BANNER_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, mTrackUpdate, new IntentFilter("com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, mTrackUpdate, new IntentFilter("com.lanveza.ACTION_STATUS_UNREGISTRATION"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, mTrackUpdate, new IntentFilter("com.lanveza.ACTION_PROGRESSDIALOG_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
                receiverIsRegistered = true;
            }
            // Redraws from the fields kept from the last status response, so the screen is current
            // again after a return from the background. Exceptions anywhere in this block are
            // logged and swallowed.
            setInfo();
        } catch (Exception exception) {
            L.print(0, "tracking", "onResume()"+exception.getMessage());
            exception.printStackTrace();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.print(0, TAG, "onDestroy()");
        L.print(1, TAG_TRACK, "onDestroy");
        if (receiverIsRegistered) {
            unregisterReceiver(mTrackUpdate);
            receiverIsRegistered = false;
        }
        // Stops polling so no tick runs against a destroyed activity. The shared dialog goes with
        // the activity, and the tasks that would start polling again are cancelled.
        stopAutoRefresh();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (mActivateGPS != null) {
            // With cancel(false), a running doInBackground may still finish, but onPostExecute is
            // skipped, so the busy fields are not cleared.
            mActivateGPS.cancel(false);
        }
        if (mGetStatusLoader != null) {
            mGetStatusLoader.cancel(false);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==btnQuickGPS)
        {
            if(Configuration.isMaxwellConnected())
            {
                // A quick-GPS request starts only when no task is in flight, so it never overlaps
                // activation or status loading on the shared dialog.
                if (mActivateGPS == null && mGetStatusLoader == null && mSetQuickGPSLoader == null) {
                    mSetQuickGPSLoader = new SetQuickGPS();
                    mSetQuickGPSLoader.execute();
                }
            }else
            {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
            }
        }

    }

    /**
     * Needs doRefresh to be a new task from checkTimerState. Scheduling a used task throws
     * IllegalStateException, which the catch logs, and then no refresh is scheduled. The first
     * tick comes after 15000 ms and then one every 2000 ms: a status load that ends at time t
     * first polls at t+15 s.
     */
    public void doAutoRefresh() {
        L.print(0, TAG, "doAutoRefresh()");
        try {
            stopAutoRefresh();
            scheduler = new Timer();
            scheduler.scheduleAtFixedRate(doRefresh, 15000, 2000);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Cancels the timer and any ticks not yet fired. A tick already posted to the handler still
     * runs. scheduler is left non-null, which is harmless because cancel may be called again.
     */
    public void stopAutoRefresh() {
        L.print(0, TAG, "stopAutoRefresh()");
        if (scheduler != null) {
            scheduler.cancel();
        }
    }

    /**
     * Only builds the task; nothing runs until doAutoRefresh schedules it. Each tick moves from
     * the timer thread to the main thread through handler before it touches any state.
     */
    public void checkTimerState() {

        doRefresh = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        L.print(0, TAG, "doRefresh TimerTask");

                        // A tick acts only while the unit is connected and the screen sits between
                        // onResume and onPause. Otherwise it does nothing and the timer keeps
                        // firing.
                        if (Configuration.isMaxwellConnected()) {
                            if (receiverIsRegistered) {
                                if (User.isTracking()) {
                                    // Ticks that arrive while any task runs are skipped, so with a
                                    // 2000 ms period many ticks pass unused during one request. A
                                    // finished status load, or activation code 2, reschedules the
                                    // timer with a new 15000 ms delay.
                                    if (mActivateGPS == null && mGetStatusLoader == null && mSetQuickGPSLoader == null) {
                                        L.print(0, TAG, "Executing ActivateGPS Task - FROM checkTimeState Thread");
                                        mActivateGPS = new ActivateGPS();
                                        mActivateGPS.execute();
                                    } else {
                                        L.print(0, TAG, "doRefresh - Tasks are not NULL, not starting ActivateGPS()");
                                    }
                                } else {
                                    // Losing tracking rights stops polling. Only a later
                                    // activation that returns code 1 or 2 starts it again.
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_tracking_rights));
                                    stopAutoRefresh();
                                }
                            }
                        }

                    }
                });
            }
        };

    }

    /**
     * Maps the flags and strings from the last status response onto the eight rows and the button
     * state. It must run on the main thread because it changes the button and notifies the
     * adapter.
     */
    public void setInfo() {
        L.print(0, TAG, "setInfo()");
        if (Configuration.isMaxwellConnected()) {

            String gpsDate = "-";
            String gpsTime = "-";


            String gpsTimeValue;
            int pos;
            gpsTimeValue = AboutAndTrackDtata.getGpsTime();
            // The GPS time is read as seconds, possibly with a fraction. "0" or empty means no
            // time; otherwise the text before the last '.' is parsed and multiplied by 1000 to get
            // milliseconds. For example, "12.5" gives 12 and then 12000 ms. Text that is not a
            // whole number makes Long.parseLong throw.
            pos = gpsTimeValue.lastIndexOf('.');
            if (gpsTimeValue.equals("0") || gpsTimeValue.equals("")) {
                gpsTime = "-";
                gpsDate = "-";
            } else {
                if(gpsTimeValue.lastIndexOf('.')!=-1) {
                    gpsDate = DateUtil.getDate(getApplicationContext(), (Long.parseLong(gpsTimeValue.substring(0, pos)) * 1000));
                    gpsTime = DateUtil.getTime(getApplicationContext(), (Long.parseLong(gpsTimeValue.substring(0, pos)) * 1000));
                }
                else {
                    gpsDate = DateUtil.getDate(getApplicationContext(), (Long.parseLong(gpsTimeValue) * 1000));
                    gpsTime = DateUtil.getTime(getApplicationContext(), (Long.parseLong(gpsTimeValue) * 1000));
                }
            }

            String gpsSourceLocation = "";
            String gpsStatus = "";

            // Source "0" is labelled none and "1" is labelled GPS. "2" matches none of these
            // branches and keeps the label it was initialised with; any other value shows "-".
            if (GPSSourceLocation.equals("0")) {
                gpsSourceLocation = getString(R.string.track_gps_status_none);

            } else if (GPSSourceLocation.equals("1")) {
                gpsSourceLocation = "GPS";

            } else if (!GPSSourceLocation.equals("2")) {
                gpsSourceLocation = "-";

            }

            // The button follows the fix flag alone, so it can be enabled even when the power or
            // source rows read off.
            if (isGPSFix) {
                btnQuickGPS.setEnabled(true);
                btnQuickGPS.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            } else {
                btnQuickGPS.setEnabled(false);
                btnQuickGPS.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayButton));
            }

            // Rows 2 to 7 show real data only when power is on, the source is "1" and there is a
            // fix; every other combination writes a status text and "-". A powered-on source
            // outside "0" to "2" matches no branch, so the rows keep their previous values.
            if (isGPSPoweredOn) {

                if (GPSSourceLocation.equals("0")) {
                    mTrackItemValueList.set(0, getString(R.string.track_gps_status_off));
                    mTrackItemValueList.set(1, gpsSourceLocation);
                    mTrackItemValueList.set(2,"-");
                    mTrackItemValueList.set(3,"-");
                    mTrackItemValueList.set(4,"-");
                    mTrackItemValueList.set(5,"-");
                    mTrackItemValueList.set(6,"-");
                    mTrackItemValueList.set(7,"-");


                } else if (GPSSourceLocation.equals("1")) {

                    if (isGPSFix) {
                        gpsStatus = getString(R.string.track_gps_status_fix);

                        mTrackItemValueList.set(0,gpsStatus);
                        mTrackItemValueList.set(1,gpsSourceLocation);
                        mTrackItemValueList.set(2,noOfSatellite);
                        mTrackItemValueList.set(3,AboutAndTrackDtata.getGpsLatitude());
                        mTrackItemValueList.set(4,AboutAndTrackDtata.getGpsLongitude());
                        // Altitude gets an "m" suffix and time gets a " UTC" suffix. Date and time
                        // come from the parse above, so they read "-" and "- UTC" when the unit
                        // reported no time.
                        mTrackItemValueList.set(5,AboutAndTrackDtata.getGpsAltitude() +"m");
                        mTrackItemValueList.set(6,gpsDate);
                        mTrackItemValueList.set(7,gpsTime+" UTC");

                    } else {
                        gpsStatus = getString(R.string.track_gps_status_acquiring);
                        mTrackItemValueList.set(0, gpsStatus);
                        mTrackItemValueList.set(1, gpsSourceLocation);
                        mTrackItemValueList.set(2,"-");
                        mTrackItemValueList.set(3,"-");
                        mTrackItemValueList.set(4,"-");
                        mTrackItemValueList.set(5,"-");
                        mTrackItemValueList.set(6,"-");
                        mTrackItemValueList.set(7,"-");
                    }


                } else if (GPSSourceLocation.equals("2")) {
                    gpsStatus = getString(R.string.track_gps_status_acquiring);

                    mTrackItemValueList.set(0, gpsStatus);
                    mTrackItemValueList.set(1, gpsSourceLocation);
                    mTrackItemValueList.set(2,"-");
                    mTrackItemValueList.set(3,"-");
                    mTrackItemValueList.set(4,"-");
                    mTrackItemValueList.set(5,"-");
                    mTrackItemValueList.set(6,"-");
                    mTrackItemValueList.set(7,"-");
                }

            } else {
                gpsStatus = getString(R.string.track_gps_status_off);

                mTrackItemValueList.set(0, gpsStatus);
                mTrackItemValueList.set(1,"-");
                mTrackItemValueList.set(2,"-");
                mTrackItemValueList.set(3,"-");
                mTrackItemValueList.set(4,"-");
                mTrackItemValueList.set(5,"-");
                mTrackItemValueList.set(6,"-");
                mTrackItemValueList.set(7,"-");

            }


        } else {
            // Without a connection every value is cleared and the button is disabled, whatever the
            // cached flags say.
            mTrackItemValueList.set(0,"-");
            mTrackItemValueList.set(1,"-");
            mTrackItemValueList.set(2,"-");
            mTrackItemValueList.set(3,"-");
            mTrackItemValueList.set(4,"-");
            mTrackItemValueList.set(5,"-");
            mTrackItemValueList.set(6,"-");
            mTrackItemValueList.set(7,"-");

            btnQuickGPS.setEnabled(false);
            btnQuickGPS.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayButton));
        }

        // The values were changed in place, so the adapter is told to redraw its rows.
        mAboutListAdapter.notifyDataSetChanged();

        L.print(1, "getSourceLocation", AboutAndTrackDtata.getSourceLocation()+" "+GPSSourceLocation);

    }

    public class TrackUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.print(0, TAG, "TrackUpdate Broadcast Receiver -> onReceive()");
            try {


                // Every registered action refreshes the screen first; only the progress-dialog
                // action also closes the shared dialog. A null action makes equalsIgnoreCase throw
                // after the refresh, and the catch swallows it.
                setInfo();
                if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_PROGRESSDIALOG_UPDATE")) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }


    /**
     * Gets the tracking status from Maxwell, updates the tracking data on screen
     * and starts the auto refresh.
     */

    private class GetStatusLoader extends AsyncTask<Void, Void, GetStatusResponse> {

        /**
         * Stays null when GetStatus throws, because doInBackground swallows the exception;
         * onPostExecute then skips the status scan.
         */
        private GetStatusResponse gResponse;
        private GetStatus getStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Creates the dialog only when no other task has opened one. The message view is found
            // by the platform "message" id so its text size can be set: 22 on 7-inch tablets and
            // 15 elsewhere.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(TrackActivity.this);
                progressDialog.setMessage(getString(R.string.dialog_tracking));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                TextView tv = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
                tv.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22.0f : 15f);
            }
        }

        @Override
        protected GetStatusResponse doInBackground(Void... params) {
            L.print(0, TAG, "GetStatusLoader -> doInBackground()");
            try {
                getStatus = new GetStatus();
                TagOptions mTagOptions = new TagOptions(TAG_TRACK, "", "");
                gResponse = getStatus.getStatus(mTagOptions);
            } catch (Exception ex) {

            }

            return gResponse;

        }

        @Override
        protected void onPostExecute(GetStatusResponse response) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A null response or an error of -1 skips the scan, but the timer is still
                // restarted below, so polling goes on after a failed status read.
                if ((response != null) && (response.getError() != -1)) {
                    // Statuses are matched by exact name. Boolean.parseBoolean gives true only for
                    // "true" in any letter case, and false for any other text or null. Other names
                    // are only logged.
                    for (com.lanveza.data.Status s : response.getStatus()) {
                        if (s != null && s.getName().equals("GPS fix")) {
                            isGPSFix = Boolean.parseBoolean(s.getValue());
                        } else if (s != null && s.getName().equals("Is GPS powered on")) {
                            isGPSPoweredOn = Boolean.parseBoolean(s.getValue());
                        } else if (s != null && s.getName().equals("Satellites visible")) {
                            noOfSatellite = s.getValue();
                        } else if (s != null && s.getName().equals("Location source")) {
                            GPSSourceLocation = s.getValue();
                        }

                        if (s != null) {
                            L.print(1, "Responce", s.getName() + s.getValue());
                        }
                    }
                    // setInfo runs here and again after the timer restart, so the screen is
                    // redrawn even when the scan is skipped.
                    setInfo();
                }

                // checkTimerState must build a new TimerTask before doAutoRefresh schedules it.
                // The busy field is cleared last, but ticks also run on the main thread, so none
                // can interleave with this method.
                checkTimerState();
                doAutoRefresh();
                setInfo();
                mGetStatusLoader = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    private class ActivateGPS extends AsyncTask<Void, Void, PerformTaskResponse> {
        /**
         * Starts as a response with error -1, so a disconnected unit or a thrown exception reaches
         * onPostExecute as a failure.
         */
        PerformTaskResponse pResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Uses the same shared-dialog setup as GetStatusLoader, so a dialog already open is
            // reused.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(TrackActivity.this);
                progressDialog.setMessage(getString(R.string.dialog_tracking));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                TextView tv = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
                tv.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22.0f : 15f);
            }
        }

        @Override
        protected PerformTaskResponse doInBackground(Void... params) {
            L.print(0, TAG, "ActivateGPS -> doInBackground()");
            PerformTask performTask;

            try {
                pResponse = new PerformTaskResponse(-1);
                if (Configuration.isMaxwellConnected()) {
                    // Sends task "9" with empty arguments; onPostExecute reads the outcome from
                    // the response code.
                    performTask = new PerformTask(new Task("9", "", "", ""));
                    pResponse = performTask.performTask();
                }
            } catch (Exception ex) {
                L.print(0, TAG_TRACK, "doInBackground" + ex.getMessage());
            }

            return pResponse;
        }

        @Override
        protected void onPostExecute(PerformTaskResponse response) {
            // Unlike the other tasks, this one accepts only error 0. On any other error it closes
            // the progress dialog and changes nothing but the busy flag.
            if ((response != null) && (response.getError() == 0)) {
                // Code 1 keeps the dialog open for GetStatusLoader, which reuses it and closes it
                // when done. If a status load is already running, none is started, and that load's
                // finish closes the dialog.
                if (response.getTaskResults().getResponseCode() == 1) {
                    isGPSPoweredOn = true;

                    if (mGetStatusLoader == null) {
                        mGetStatusLoader = new GetStatusLoader();
                        mGetStatusLoader.execute();
                    }
                } else if (response.getTaskResults().getResponseCode() == 2) {
                    // Code 2 marks power as on but fetches no status, so setInfo redraws from the
                    // last response's fields before polling restarts.
                    isGPSPoweredOn = true;

                    setInfo();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    checkTimerState();
                    doAutoRefresh();
                } else {
                    // Any other code is treated as missing tracking rights, and polling stops.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_tracking_rights));
                    stopAutoRefresh();
                }


            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Cleared on every outcome, so the next tick or button press can start a task.
            mActivateGPS = null;

        }
    }

    private class SetQuickGPS extends AsyncTask<Void, Void, PerformTaskResponse> {
        /**
         * Starts at error -1, so a disconnected unit, or an exception during the perform call,
         * produces no toast.
         */
        PerformTaskResponse pResponse;
        private GetStatus getStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Same shared-dialog setup as the other tasks.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(TrackActivity.this);
                progressDialog.setMessage(getString(R.string.dialog_tracking));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                TextView tv = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
                tv.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22.0f : 15f);
            }
        }

        @Override
        protected PerformTaskResponse doInBackground(Void... params) {
            L.print(0, TAG, "SetQuickGPS -> doInBackground()");
            PerformTask performTask;
            try {
                pResponse = new PerformTaskResponse(-1);
                if (Configuration.isMaxwellConnected()) {
                    // Sends the quick-gps message, then issues a status request whose response is
                    // discarded, so isGPSFix and the other fields do not change here. If only that
                    // status call throws, the perform result is still returned.
                    performTask = new PerformTask(new Task("3", "message type", "quick-gps", "string"));
                    pResponse = performTask.performTask();

                    getStatus = new GetStatus();
                    TagOptions mTagOptions = new TagOptions(TAG_TRACK, "", "");
                    getStatus.getStatus(mTagOptions);
                }
            } catch (Exception ex) {
                L.print(0, TAG_TRACK, "doInBackground" + ex.getMessage());
            }

            return pResponse;
        }

        @Override
        protected void onPostExecute(PerformTaskResponse response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Response codes 1 to 5 each map to their own toast. Any other code, an error of -1 or
            // a null response shows nothing.
            if ((response != null) && (response.getError() != -1)) {

                if (response.getTaskResults().getResponseCode() == 1) {

                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.ws_qucikgps_response_1));
                } else if (response.getTaskResults().getResponseCode() == 2) {

                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.ws_qucikgps_response_2));
                } else if (response.getTaskResults().getResponseCode() == 3) {

                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.ws_qucikgps_response_3));
                } else if (response.getTaskResults().getResponseCode() == 4) {

                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.ws_qucikgps_response_4));
                } else if (response.getTaskResults().getResponseCode() == 5) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.ws_qucikgps_response_5));
                }
            }

            // Cleared after every result, so later ticks and presses are no longer blocked by this
            // task.
            mSetQuickGPSLoader = null;
        }
    }


}
