/*
 * Shows the call history for one phone number named in the launching intent: a header with name,
 * number and optional contact photo, a list of logged calls with time, duration and type, and
 * buttons to call or message that number. onCreate binds an empty adapter, and each onResume
 * starts RecentLoader, which shows a progress dialog, waits about a second, then queries
 * RecentModel on the UI thread and swaps the cursor into the adapter. Call clicks ask
 * SipManager.checkValidation for a status string and either dial, confirm a priority call, or take
 * the emergency path, which may run DeactivateInternetCall before MakeCallLoader. The cursor,
 * pDialog and the two task fields are shared by these steps, and a non-null task field blocks a
 * second task of that kind until its onPostExecute clears it. BannerUpdate is registered in
 * onResume and unregistered in onPause or onDestroy, guarded by receiverMessageIsRegistered.
 */
package com.lanveza.ui;

import android.Manifest;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.BannerValues;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.Task;
import com.lanveza.model.RecentModel;
import com.lanveza.sips.SipManager;
import com.lanveza.utils.BannerUtils;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;
import com.lanveza.webservices.PerformTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.doubango.ngn.model.NgnContact;

public class RecentLogDetailActivity extends ListActivity implements View.OnClickListener{
    /**
     * Log tag used by the key handler and list clicks; TAG is used instead when dismissing the
     * progress dialog fails.
     */
    private static final String THIS_FILE = "CallDetail";

    private static final String TAG = RecentLogDetailActivity.class.getSimpleName();
    /**
     * Holds the dialog most recently built by showAlertPopup; each call replaces it.
     */
    AlertDialog alert;
    LayoutInflater mInflater;
    Resources mResources;
    private SipManager sipManager;
    private BannerUpdate mBannerUpdate;
    private RecentModel rModel;
    /**
     * Null until RecentLoader.onPostExecute assigns a query result on each resume; the adapter's
     * onClick can also point it at a clicked row. MakeCallLoader reads columns 1 and 2 from it,
     * and onDestroy closes whatever it holds last.
     */
    private Cursor cursor = null;
    /**
     * Read from the intent's "category" extra; it stays 0 when the intent has no extras.
     */
    private int recentCategory;
    private String recentNumber;
    private String recentName;
    private RecentDetailLogsCursorAdapter recentDetailLogsCursorAdapter;
    /**
     * Keeps the four registrations in onResume and the single unregister in onPause or onDestroy
     * in step, so unregisterReceiver is not called for a receiver that is not registered, which
     * would throw IllegalArgumentException.
     */
    private boolean receiverMessageIsRegistered = false;
    private LinearLayout layoutTopStatusBar;
    /**
     * Non-null while a MakeCallLoader is running; every starter checks for null first, so at most
     * one runs at a time. Cleared at the end of its onPostExecute.
     */
    private MakeCallLoader mMakeCallLoader;
    /**
     * Set by BannerUpdate just before it shows an alert and cleared by that alert's OK button.
     */
    protected boolean isShowAlert;
    /**
     * Same guard as mMakeCallLoader, but for DeactivateInternetCall; cleared at the end of that
     * task's onPostExecute.
     */
    protected DeactivateInternetCall mDeactivateInternetCall;
    /**
     * Cleared by the OK button of the dialog that showAlertPopup builds.
     */
    protected boolean isShowAlertPopup=false;
    /**
     * Shared by all three AsyncTasks; each onPreExecute dismisses any existing dialog before
     * creating its own, so only one progress dialog is referenced at a time.
     */
    public ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try; an exception is only printed, leaving the activity with
        // whatever views were already set.
        try {
            super.onCreate(savedInstanceState);
            sipManager = SipManager.getInstance(getApplicationContext());

            // Reset missed call number
            SharedPreferences recentPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Clears the stored "misscall_no" value each time the screen opens; apply() writes it
            // asynchronously.
            SharedPreferences.Editor recentEditor = recentPrefs.edit();
            recentEditor.putString("misscall_no", "");
            recentEditor.apply();

            setContentView(R.layout.recent_log_detail);

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResources = getResources();

            ImageView profilePic = findViewById(R.id.imgRecentContactPerson);
            TextView recentTextName = findViewById(R.id.txtRecentName);
            TextView recentTextNumber = findViewById(R.id.txtRecentNumber);

            ImageButton recentImageCall = findViewById(R.id.imgbtnRecentCall);
            ImageButton recentImageMessage = findViewById(R.id.imgbtnRecentSentMessage);
            // add Listener //
            recentImageCall.setOnClickListener(this);
            recentImageMessage.setOnClickListener(this);
            // Created once here so that onResume and onPause register and unregister the same
            // receiver instance.
            mBannerUpdate=new BannerUpdate();

            // With no extras, recentNumber and recentName stay null, the header shows empty text
            // and the contact lookup below uses an empty string.
            Bundle recentBundleData = getIntent().getExtras();
            if(recentBundleData!=null)
            {
                recentCategory=recentBundleData.getInt("category");
                recentNumber=recentBundleData.getString("recentNumber");
                recentName=recentBundleData.getString("recentName");
            }

            recentTextName.setText(recentName != null ? recentName : "");
            recentTextNumber.setText(recentNumber != null ? recentNumber : "");

            // The contact is looked up only to show its photo; with no match or no photo the
            // layout's default image stays.
            NgnContact ct=sipManager.getEngine().getContactService().getContactByPhoneNumber(recentNumber != null ? recentNumber : "");

            rModel=new RecentModel(getApplicationContext());

            // cursor is still null here, so the list starts empty until RecentLoader swaps in a
            // real cursor.
            recentDetailLogsCursorAdapter = new RecentDetailLogsCursorAdapter(this, cursor);// data is loaded in RecentLoader
            setListAdapter(recentDetailLogsCursorAdapter);

            if(ct!=null)
            {
                if(ct.getPhoto()!=null)
                {
                    profilePic.setImageBitmap(ct.getPhoto());
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imgbtnRecentCall:
                // RECORD_AUDIO is checked on every tap; without it a warning dialog explains the
                // need for the microphone, its OK button does nothing and no call is attempted.
                boolean hasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED;

                if(hasRecordAudioPermission){

                    if(recentNumber != null && cursor != null && cursor.moveToFirst()){
                        // cursor is null until RecentLoader.onPostExecute has assigned it, so a
                        // tap before loading finishes, or with no rows, takes the else branch. Column 2 is
                        // phone_number and column 1 is first_name in the projection RecentLoader
                        // requests.
                        String callStatus = SipManager.getInstance(getApplicationContext()).checkValidation(cursor.getString(2), "prioritycallType");
                        // Status strings are handled as follows: "HigherPriority" asks for
                        // confirmation, "MAKE_CALL" dials, "EMERGENCY_CALL" takes the emergency
                        // path, "InCall" and "" do nothing, and any other string is shown as a
                        // toast exactly as returned.
                        if (callStatus.equals("HigherPriority")) {
                            showAlertForHighPriority(
                                    getString(R.string.alert_higher_priority_title),
                                    getString(R.string.alert_higher_priority_message)).show();
                        } else if (callStatus.equals("MAKE_CALL") ) {
                            // Dialing is allowed only when Configuration.isSimPin is neither
                            // "absent" nor "unknown"; otherwise a SIM dialog is shown instead.
                            if(!Configuration.isSimPin.equals("absent") && !Configuration.isSimPin.equals("unknown")){
                                SipManager.getInstance(getApplicationContext()).makeCall(cursor.getString(2), false, false,cursor.getString(1));
                            }else{
                                // The first two characters of Configuration.transceiver choose the
                                // message: "TM" gives alert_sim_absent, any other prefix gives
                                // alert_sim_absent_tm.
                                if(Configuration.transceiver.substring(0, 2).equals("TM"))
                                    showAlertPopup("",getResources().getString(R.string.alert_sim_absent), "none").show();
                                else
                                    showAlertPopup("",getResources().getString(R.string.alert_sim_absent_tm), "none").show();
                            }
                        } else if(callStatus.equals("EMERGENCY_CALL")){
                            // With EMERGENCY_PRIORITY_CALL set, only a toast is shown. Otherwise
                            // an internet status of 0 or 6 sends the emergency message directly
                            // through MakeCallLoader, and any other status asks for confirmation,
                            // whose OK runs DeactivateInternetCall before MakeCallLoader.
                            if (Configuration.EMERGENCY_PRIORITY_CALL)
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_emergency_priority));
                            else if ((BannerValues.getInternetConnectionStatus() == 0)
                                    || (BannerValues.getInternetConnectionStatus() == 6)) {
                                if (mMakeCallLoader == null)
                                {
                                    mMakeCallLoader = new MakeCallLoader("EMERGENCY_CALL");
                                    mMakeCallLoader.execute();
                                }
                            } else {
                                showAlertForInternetCall(
                                        getString(R.string.alert_higher_priority_title),
                                        getString(R.string.alert_internet_priority_message)).show();
                            }
                        } else if (!callStatus.equals("InCall") && !callStatus.equals("")){
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), callStatus);
                        }
                    }else{
                        getString(R.string.string_invalid_number_format);
                    }
                }else{

                    // This local builder shadows the alert field, so this dialog is not stored
                    // there.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.general_title_warning));
                    alert.setMessage(getString(R.string.microphone_rationale_message));
                    alert.setCancelable(true);
                    alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id){
                        }
                    });
                    alert.create().show();
                }

                break;
            case R.id.imgbtnRecentSentMessage:
                // The message screen opens only when a number is known; a null recentName falls
                // back to the number, so number "1001" with no name passes "1001" as recentName.
                if(recentNumber != null){
                    Intent composeMessage=new Intent(RecentLogDetailActivity.this, ComposeMessageActivity.class);
                    composeMessage.putExtra("messNumber", recentNumber);
                    composeMessage.putExtra("messNumber", recentNumber);
                    composeMessage.putExtra("message","");
                    composeMessage.putExtra("recentName",(recentName == null)? recentNumber:recentName);
                    startActivity(composeMessage);
                }
            break;
        }
    }

    /**
     * Builds the dialog without showing it; callers call show(). The OK button clears
     * isShowAlertPopup and sends the login-popup broadcast only when action matches that action
     * string, ignoring case, so the "none" action passed from onClick only dismisses.
     */
    public synchronized AlertDialog showAlertPopup(final String title, final String message, final String action)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(RecentLogDetailActivity.this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int id)
            {
                isShowAlertPopup = false;
                L.print(1, "showAlertPopup ",action);
                if(action.equalsIgnoreCase("com.lanveza.ACTION_SHOW_LOGIN_POPUP"))
                    sendBroadcast(new Intent("com.lanveza.ACTION_SHOW_LOGIN_POPUP"));
            }
        });
        alert=builder.create();
        return alert;
    }

    @Override
    protected void onPause() {
        // Reports the pause to the application, then drops the receiver, so banner broadcasts are
        // not handled while this screen is in the background.
        TheAppApplication.activityPaused(RecentLogDetailActivity.class);
        if(receiverMessageIsRegistered)
        {
            unregisterReceiver(mBannerUpdate);
            receiverMessageIsRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Every resume repaints the status bar from current values, registers the receiver if
        // needed and reloads the list, so calls made while away appear on return.
        super.onResume();
        try
        {
            TheAppApplication.activityResumed(RecentLogDetailActivity.class);
            // Looked up here rather than in onCreate; BannerUpdate reads this field when it
            // repaints.
            layoutTopStatusBar = findViewById(R.id.layoutTopStatusBar);
            BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);

            if(receiverMessageIsRegistered==false)
            {
                // Each call adds one more filter for the same receiver, all marked not exported;
                // the single unregisterReceiver in onPause or onDestroy removes every one of them.
                ContextCompat.registerReceiver(this, mBannerUpdate, new IntentFilter("com.lanveza.BANNER_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, mBannerUpdate, new IntentFilter("com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, mBannerUpdate, new IntentFilter("com.lanveza.ACTION_UNREGISTRATION"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, mBannerUpdate, new IntentFilter("com.lanveza.ACTION_ALERT_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
    	        receiverMessageIsRegistered = true;
            }
        new RecentLoader(getString(R.string.dialog_please_wait)).execute();
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if onPause has not already done so, then closes the last cursor
        // assigned to the field.
        if(receiverMessageIsRegistered)
        {
            unregisterReceiver(mBannerUpdate);
            receiverMessageIsRegistered = false;
        }

        if (cursor != null) {
            L.print(1, "RecentLogDetailActivity.onDestroy()", "Closing Cursor");
            cursor.close();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only KEYCODE_CALL is intercepted, and only logged; every key, including that one, still
        // goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                L.print(1, THIS_FILE,"To be implemented");
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
 
    /**
     * Format a duration as minutes and seconds
     * 
     * @param seconds duration in seconds
     * @return string
     */
    private String formatDuration(long seconds) {
        // Splits seconds into whole minutes and leftover seconds for the format resource: 125
        // gives minutes 2 and seconds 5, while 45 skips the branch and gives 0 and 45.
        long minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        return getString(R.string.callDetailsDurationFormat, minutes, seconds);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap on a row is only logged; it starts no call.
        super.onListItemClick(l, v, position, id);

        L.print(1, THIS_FILE,"Click at index " + position + " id " + id);
    }

    /**
     * Inflates recent_detail_item for each row. newView stores the row's three TextViews in a
     * holder tag, so bindView does no view lookups when rows are recycled.
     */
    class RecentDetailLogsCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener {       

        public RecentDetailLogsCursorAdapter(Context context, Cursor c) {
            super(context, R.layout.recent_detail_item, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            RecentDetailListItemViews views = (RecentDetailListItemViews) view.getTag();
            // Columns are found by name from the projection RecentLoader requests; duration is
            // read as an int and widened to long for formatDuration.
            String time = cursor.getString(cursor.getColumnIndex("time"));
            long duration = cursor.getInt(cursor.getColumnIndex("duration"));
            int category = cursor.getInt(cursor.getColumnIndex("category"));

            // The stored time string is converted to a local long date and time by DateUtil.
            String dateStr = DateUtil.getLocalLongDateTime(getApplicationContext(),time);
            views.viewCallTime.setText(dateStr);

            // Display duration after call type but hide duration for missed call
            if(category==CallLog.Calls.MISSED_TYPE){
                views.viewCallDuration.setVisibility(View.GONE);
            }else {
            	views.viewCallDuration.setVisibility(View.VISIBLE);
            	views.viewCallDuration.setText(formatDuration(duration));
            }

            // Category is matched against the CallLog.Calls type constants; any other value leaves
            // callType empty, so the setText after the switch clears the type text, and that final
            // setText replaces the resource text set in each case.
            String callType="";
            switch(category) {
                case CallLog.Calls.INCOMING_TYPE:
                    views.viewCallType.setText(R.string.type_incoming);
                    callType=getString(R.string.type_incoming);
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    views.viewCallType.setText(R.string.type_outgoing);
                    callType=getString(R.string.type_outgoing);
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    views.viewCallType.setText(R.string.type_missed);
                    callType=getString(R.string.type_missed);
                    break;
            }
            views.viewCallType.setText(callType);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The superclass inflates the layout passed to the constructor; this override only
            // attaches the holder.
            View view = super.newView(context, cursor, parent);

            RecentDetailListItemViews views = new RecentDetailListItemViews();
            views.viewCallType = view.findViewById(R.id.type);
            views.viewCallTime = view.findViewById(R.id.time);
            views.viewCallDuration = view.findViewById(R.id.duration);

            view.setTag(views);

            return view;
        }

        @Override
        public void onClick(View v) {

            // Finds the row from the clicked view's parent, so the button must sit directly in the
            // row layout. For a CursorAdapter, the returned item is the cursor moved to that row,
            // and storing it in the activity's field lets MakeCallLoader read the same row.
            int buttonPosition = getListView().getPositionForView((View) v.getParent());
            cursor = (Cursor) getListView().getItemAtPosition(buttonPosition);

            // Same branching as the call button, except that MAKE_CALL dials here without the SIM
            // state check.
            String callType = SipManager.getInstance(getApplicationContext()).checkValidation(cursor.getString(2),"prioritycallType");
            if (callType.equals("HigherPriority")) {
				showAlertForHighPriority(
						getString(R.string.alert_higher_priority_title),
						getString(R.string.alert_higher_priority_message)).show();
			} else if (callType.equals("MAKE_CALL")) {
                SipManager.getInstance(getApplicationContext()).makeCall(cursor.getString(2), false, false,cursor.getString(1));
			} else if(callType.equals("EMERGENCY_CALL")){
                if (Configuration.EMERGENCY_PRIORITY_CALL)
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_emergency_priority));
                else if ((BannerValues.getInternetConnectionStatus() == 0)
                        || (BannerValues.getInternetConnectionStatus() == 6)) {
                    if (mMakeCallLoader == null)
                    {
                        mMakeCallLoader = new MakeCallLoader("EMERGENCY_CALL");
                        mMakeCallLoader.execute();
                    }
                } else {
                    showAlertForInternetCall(
                            getString(R.string.alert_higher_priority_title),
                            getString(R.string.alert_internet_priority_message)).show();
                }
            } else if (!callType.equals("InCall") && !callType.equals("")){
			    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), callType);
			}
        }
    }

    /**
     * View holder stored in each row's tag by newView and read back by bindView.
     */
    private static final class RecentDetailListItemViews {
        TextView viewCallTime;
        TextView viewCallDuration;
        TextView viewCallType;
    }

    /**
     * Builds the dialog without showing it; its OK button clears isShowAlert so BannerUpdate can
     * show the next alert.
     */
    public synchronized AlertDialog showAlertMessage(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                RecentLogDetailActivity.this);

        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,
                                        int id)
                    {
                        isShowAlert = false;
                    }
                });

        return builder.create();
    }

    /**
     * The background step only sleeps for a second and returns null; the actual query runs in
     * onPostExecute on the UI thread, and the result parameter is ignored.
     */
    private class RecentLoader extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {

        private String pDialogMessage="";
        RecentLoader(String pDialogMessage){
            this.pDialogMessage = pDialogMessage;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Dismisses a dialog left by another task so that the field never loses track of a
            // dialog that is still visible.
            if(pDialog!=null){
                pDialog.dismiss();
                pDialog=null;

            }
            pDialog = new ProgressDialog(RecentLogDetailActivity.this);
            pDialog.setMessage(this.pDialogMessage);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            L.print(2, "RecentLog","Showing pDialog from RecentLoader");
            pDialog.show();
            // The platform's "message" TextView is looked up by name, which only works after
            // show() has created the dialog's views; text size is 22 when the screen_type resource
            // equals "7-inch-tablet", otherwise 15.
            TextView pDiaText = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            float font_Size;
            if (getString(R.string.screen_type).equals("7-inch-tablet"))
                font_Size = 22;
            else
                font_Size=15;
            pDiaText.setTextSize(font_Size);
        }

        @Override
        protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
            // Holds the progress dialog on screen for about one second before the query runs.
            SystemClock.sleep(1000);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, Object>> mDirectories) {
           if(pDialog!=null) {
                try {
                    // Dismissal can throw IllegalStateException, for example when the window is
                    // gone; the exception is logged and pDialog is cleared either way.
                    if(pDialog.isShowing()){
                        pDialog.dismiss();
                    }
                } catch (IllegalStateException e) {
                    L.print(0, TAG, e.getMessage());
                    e.printStackTrace();

                }
                pDialog=null;
            }
            try {
                // For either category, the query selects rows whose phone_number equals
                // recentNumber and orders them by _id descending, so the newest entry comes first.
                // The projection order matters because other code reads column 1 as the name and
                // column 2 as the number.
                if (recentCategory == 0) {
                    cursor = rModel.getAllRecent(new String[]{
                                    "_id", "first_name", "phone_number", "time",
                                    "date", "category", "duration"}, "phone_number" + " = ?",
                            new String[]{recentNumber}, null, "_id" + " DESC");
                } else {
                    cursor = rModel.getAllRecent(new String[]{
                                    "_id", "first_name", "phone_number", "time",
                                    "date", "category", "duration"}, "phone_number" + " = ? ",
                            new String[]{recentNumber}, null, "_id" + " DESC");
                }

                if (cursor != null) {
                    // changeCursor closes the previous cursor, so reloading on every resume does
                    // not leave older cursors open.
                    recentDetailLogsCursorAdapter.changeCursor(cursor);
                    recentDetailLogsCursorAdapter.notifyDataSetChanged();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

   /**
    * Handles the types "prioritycallType" and "EMERGENCY_CALL": the background step sends a SIP
    * message and waits two seconds, then onPostExecute dials only if
    * Configuration.callPriorityMessFlag is true at that moment.
    */
   private class MakeCallLoader extends AsyncTask<Void, Void, Boolean> {

        String makeCallType;
        public MakeCallLoader(String makeCallType) {
            this.makeCallType=makeCallType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(pDialog!=null){
                pDialog.dismiss();
                pDialog=null;

            }
            pDialog = new ProgressDialog(RecentLogDetailActivity.this);
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            L.print(2, "RecentLog","Showing pDialog from MakeCallLoader");
            pDialog.show();
            TextView pDiaText = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            float font_Size;
            if (getString(R.string.screen_type).equals("7-inch-tablet"))
                font_Size = 22;
            else
                font_Size=15;
            pDiaText.setTextSize(font_Size);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (makeCallType.equals("prioritycallType")) {
                // The priority request carries Configuration.ACTIVE_CALL_PRIORITY as its text.
                SipManager.getInstance(getApplicationContext()).sendMessage(String.valueOf(Configuration.ACTIVE_CALL_PRIORITY),"CALLPRIORITYMESSAGE","CALLPRIORITYMESSAGE");
            } else if(makeCallType.equals("EMERGENCY_CALL")){
                // The emergency request body is "EMERGENCY|" plus the phone_number column of the
                // current cursor row; number 1001 gives "EMERGENCY|1001".
                SipManager.getInstance(getApplicationContext()).sendMessage("EMERGENCY"+"|"+cursor.getString(2), "EMERGENCY_CALL","EMERGENCY_CALL");
            }
            // The two-second wait runs before the flag is checked, whichever message was sent.
            SystemClock.sleep(2000);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }

                // The flag is reset after dialing, so a later attempt needs a fresh true value
                // before it dials again. Without it, a toast says the priority or emergency call
                // is not allowed.
                if (Configuration.callPriorityMessFlag) {
                    SipManager.getInstance(getApplicationContext()).makeCall(cursor.getString(2), false,false,cursor.getString(1));
                    Configuration.callPriorityMessFlag = false;
                } else if (makeCallType.equals("prioritycallType")) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_higher_priority_call_not_allowed));
                } else if(makeCallType.equals("EMERGENCY_CALL")){
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_emergency_not_allowed));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Cleared outside the try, so even after an exception the next tap can start a new
            // loader.
            mMakeCallLoader = null;
        }
    }

    /**
     * All four actions go to one receiver and are compared ignoring case; any exception is printed
     * so a bad broadcast cannot crash the activity.
     */
    public class BannerUpdate extends BroadcastReceiver
    {	
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		try
    		{
                SipManager sipManager = SipManager.getInstance(getApplicationContext());
    			// Actions are compared ignoring case.
    			if(intent.getAction().equalsIgnoreCase("com.lanveza.BANNER_UPDATE"))
                {
    		    	// While SIP is still registered, only the status bar is repainted; otherwise
    		    	// the connection flag is cleared and banner values are reset before
    		    	// repainting.
    		    	if (sipManager.isRegistered()) 
    		    	{
            			BannerUtils.updateTopStatusBar(getApplicationContext(),layoutTopStatusBar);
            		} 
    		    	else 
    		    	{
    		    		Configuration.setIsMaxwellConnected(false);
    		    		BannerValues.setDefaultValues();
    		    		BannerUtils.updateTopStatusBar(getApplicationContext(),layoutTopStatusBar);
    		    	}
    			}
    			else if(intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF"))
    			{
    			    // Unregisters SIP and repaints but, unlike ACTION_UNREGISTRATION, keeps the
    			    // current connection flag and banner values.
    			    sipManager.unRegister();
    			    BannerUtils.updateTopStatusBar(getApplicationContext(),layoutTopStatusBar);
    			}
    			else if(intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_UNREGISTRATION"))
    			{	
    			    sipManager.unRegister();
    				Configuration.setIsMaxwellConnected(false);
		    		BannerValues.setDefaultValues();
    				BannerUtils.updateTopStatusBar(getApplicationContext(),layoutTopStatusBar);
    			}
    			else if(intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_ALERT_MESSAGE"))
    			{
                    // Extras may be missing; an alert is shown only when both title and message
                    // are present.
                    Bundle bundle = intent.getExtras();

                    String title = null;
                    String alertMessage = null;
                    if (bundle != null) {
                        title = bundle.getString("KEY_ALERT_TITLE");
                        alertMessage = bundle.getString("KEY_ALERT_MESSAGE");
                    }

                    // isShowAlert is set before the dialog is shown and cleared only by its OK
                    // button. A second alert broadcast is dropped while one is pending.
                    if(!isShowAlert)
                    {
                        if (title != null && alertMessage != null) {
                            isShowAlert = true;
                            showAlertMessage(title,
                                    alertMessage).show();
                        }
                    }
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Built for the caller to show. Cancel closes the dialog; OK starts a "prioritycallType"
     * MakeCallLoader unless one is already running.
     */
    public AlertDialog showAlertForHighPriority(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
                        if (mMakeCallLoader == null)
                        {
                            mMakeCallLoader = new MakeCallLoader("prioritycallType");
                            mMakeCallLoader.execute();
                        }
					}
				});
		return builder.create();
	}

    /**
     * Sends a "set state" task with value "0" and type "bool", then starts MakeCallLoader with the
     * stored call type if the request reports no error and the internet status is 0 or 6.
     */
    private class DeactivateInternetCall extends
	AsyncTask<Void, Void, PerformTaskResponse> {
    	String makeCallType;
	private Task internetTask;
	private PerformTaskResponse pResponse = null;
	private boolean taskFailed = false;
	public DeactivateInternetCall(String makeCallType) {
		int taskID = 2;
		internetTask = new Task();
		// The numeric ID is joined with an empty string to form the text "2".
		internetTask.setTaskID(taskID + "");
		internetTask.setName("set state");
		internetTask.setValue("0"); // 0 for off
		internetTask.setDataType("bool");
		this.makeCallType=makeCallType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if(pDialog!=null){
			pDialog.dismiss();
			pDialog=null;

		}
		pDialog = new ProgressDialog(RecentLogDetailActivity.this);
		pDialog.setMessage(getString(R.string.dialog_please_wait));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		L.print(2, "RecentLog","Showing pDialog from DeactivateInternetCall");
		pDialog.show();
		TextView pDiaText = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
		float font_Size;
		if (getString(R.string.screen_type).equals("7-inch-tablet"))
			font_Size = 22;
		else
			font_Size=15;
		pDiaText.setTextSize(font_Size);
	}

	@Override
	protected PerformTaskResponse doInBackground(Void... params) {
		try {
			// The request is sent only when Configuration.isMaxwellConnected() is true; otherwise
			// pResponse stays null.
			if (Configuration.isMaxwellConnected()) {
				pResponse = new PerformTask(internetTask).performTask();
			}
			// Waits five seconds even when the request was skipped or returned early, before
			// onPostExecute checks the status.
			SystemClock.sleep(5000);
		} catch (Exception e) {
			e.printStackTrace();
			taskFailed = true;
		}
		return pResponse;
	}

	@Override
	protected void onPostExecute(PerformTaskResponse res) {
		try {
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog = null;
			}
			// Error 0 with status 0 or 6 and no loader running starts the call. Error 0 otherwise
			// gives a not-deactivated toast, and a non-zero error shows the response's own
			// message. A null response gives a toast only when an exception occurred; if the
			// request was skipped, nothing is shown.
			if (res != null) {
				if (res.getError() == 0) {
                    if ((mMakeCallLoader == null)&&
                      ((BannerValues.getInternetConnectionStatus() == 6)||
                      (BannerValues.getInternetConnectionStatus() == 0)))
                    {
                        mMakeCallLoader = new MakeCallLoader(makeCallType);
                        mMakeCallLoader.execute();
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.dialog_internet_not_deactive));
                    }
				} else {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), res.getErrorMessage());
				}
			} else if (taskFailed) {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.dialog_internet_not_deactive));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared outside the try so that a later confirmation can start a new task.
		mDeactivateInternetCall = null;
	}
}

    /**
     * Built for the caller to show. Cancel closes the dialog; OK starts DeactivateInternetCall for
     * "EMERGENCY_CALL" unless one is already running.
     */
    private AlertDialog showAlertForInternetCall(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mDeactivateInternetCall == null) {
                            mDeactivateInternetCall = new DeactivateInternetCall("EMERGENCY_CALL");
                            mDeactivateInternetCall.execute();
                        }
                    }
                });
        return builder.create();
    }

}
