/*
 * Shows the recent-calls screen: a list of the latest call per phone number, read from RecentModel
 * into a cursor and drawn by a ResourceCursorAdapter. onResume runs RecentLoader, which shows a
 * progress dialog, waits, then queries and swaps the cursor into the adapter. onPause detaches the
 * cursor again. A row tap opens RecentLogDetailActivity, and the row's call icon checks the SIM
 * state and SipManager validation before it dials directly or goes through MakeCallLoader or
 * DeactivateInternetCall. Every background task replaces the one shared pDialog, and the loader
 * fields double as "already running" guards. The field cursor is shared by the adapter callbacks,
 * row taps and the delete menu.
 */
package com.lanveza.ui;

import android.Manifest;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.BannerValues;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.Task;
import com.lanveza.data.User;
import com.lanveza.model.RecentModel;
import com.lanveza.settings.general.SecuritySettings;
import com.lanveza.sips.SipManager;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;
import com.lanveza.webservices.PerformTask;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentLogsList extends ListActivity {

    private static final String TAG = RecentModel.class.getCanonicalName();
    /**
     * Non-null only while a DeactivateInternetCall is running; the task clears it in onPostExecute
     * so the next confirmation can start one again.
     */
    protected DeactivateInternetCall mDeactivateInternetCall;
    /**
     * Shared by all four AsyncTasks; each onPreExecute dismisses whatever dialog is still showing
     * before it creates its own, so at most one progress dialog is on screen.
     */
    public ProgressDialog pDialog;
    private RecentLogsCursorAdapter recentLogsCursorAdapter;
    /**
     * Reassigned by the loaders and by row and icon taps, so it points at whatever the last of
     * them produced or moved; it stays null until the first RecentLoader finishes.
     */
    private Cursor cursor = null;
    private RecentModel rModel;
    private Drawable drawableIncoming;
    private Drawable drawableOutgoing;
    private Drawable drawableMissed;
    /**
     * Non-null only while a MakeCallLoader is running; every starter checks it for null first, so
     * a second tap or confirmation cannot start a parallel call attempt.
     */
    private MakeCallLoader mMakeCallLoader;
    /**
     * Copied from the tapped row in the call-icon handler and captured by MakeCallLoader's
     * constructor, so a later tap does not change a call already in progress.
     */
    private String tappedNumber, tappedName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Clears the stored "misscall_no" preference each time this screen is created.
        editor.remove("misscall_no");
        editor.apply();
        setContentView(R.layout.recent_logs);
        registerForContextMenu(getListView());
        Resources r = getResources();
        drawableIncoming = r.getDrawable(android.R.drawable.sym_call_incoming);
        drawableOutgoing = r.getDrawable(android.R.drawable.sym_call_outgoing);
        drawableMissed = r.getDrawable(android.R.drawable.sym_call_missed);
        rModel = new RecentModel(getApplicationContext());
        // The adapter starts with a null cursor and so shows no rows; data arrives only when
        // RecentLoader swaps a real cursor in.
        recentLogsCursorAdapter = new RecentLogsCursorAdapter(this, cursor);
        setListAdapter(recentLogsCursorAdapter);
        // A long press on any row opens the delete popup; returning true consumes the event so no
        // click follows it.
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            showPopupOptions(view);
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration.currentVoicecallTabIndex = 2;
        Configuration.currentVoicecallTabName = VoiceCallTab.RECENT;
        // The list is reloaded on every resume because onPause detached the cursor; the loader's
        // dialog stays up until the query is done.
        RecentLoader recentLoader = new RecentLoader(RecentLogsList.this.getString(R.string.dialog_please_wait));
        recentLoader.execute();
    }

    @Override
    protected void onDestroy() {
        // Closes only the cursor the field holds at this point; changeCursor calls have already
        // closed any cursors it replaced.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter releases and closes its cursor here, so rows never read a closed cursor.
        // onResume reloads the list with a new cursor.
        try {
            recentLogsCursorAdapter.changeCursor(null);
        } catch (Exception e) {
            L.print(0, RecentLogsList.TAG, "onPause failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (Configuration.isUserLogIn) {
            L.print(1, RecentLogsList.TAG, "Clicked : " + position + " and " + id);
            // getItemAtPosition on a cursor adapter returns the adapter's own cursor moved to this
            // row, so column 2 is phone_number in the order the loaders select (_id, first_name,
            // phone_number, …).
            cursor = (Cursor) getListView().getItemAtPosition(position);
            String number = cursor.getString(2);
            // The detail screen opens when the SIM reports "ready" or the number is one of the
            // three listed short numbers; any other SIM state leads to the alerts below.
            if (Configuration.isSimPin.equals("ready") || number.equals("000") || number.equals("112") || number.equals("911")) {
                Intent callDetail = new Intent(RecentLogsList.this, RecentLogDetailActivity.class);
                // If the move fails, the detail screen gets category -1 and the phone number as
                // its name, with no number or date extras.
                if (cursor.moveToPosition(position)) {
                    callDetail.putExtra("category", cursor.getInt(cursor.getColumnIndex("category")));
                    callDetail.putExtra("recentName", cursor.getString(cursor.getColumnIndex("first_name")));
                    callDetail.putExtra("recentNumber", cursor.getString(cursor.getColumnIndex("phone_number")));
                    callDetail.putExtra("recentDate", cursor.getString(cursor.getColumnIndex("date")));
                } else {
                    callDetail.putExtra("category", -1);
                    callDetail.putExtra("recentName", String.valueOf(cursor.getString(cursor.getColumnIndex("phone_number"))));
                }
                startActivity(callDetail);
            } else {
                // The alert text depends on the first two characters of Configuration.transceiver:
                // "TM" picks alert_sim_absent and any other prefix picks alert_sim_absent_tm;
                // substring(0, 2) needs at least two characters.
                if (Configuration.isSimPin.equals("absent") || Configuration.isSimPin.equals("unknown")) {
                    if (Configuration.transceiver.substring(0, 2).equals("TM")) {
                        showAlertPopup("Sim Pin", getResources().getString(R.string.alert_sim_absent)).show();
                    } else {
                        showAlertPopup("Sim Pin", getResources().getString(R.string.alert_sim_absent_tm)).show();
                    }
                } else if (Configuration.isSimPin.equals("puk-required") || Configuration.isSimPin.equals("pin-required")) {
                    showAlertSimpin().show();
                }
            }
        } else {
            // When the user is not logged in, the detail screen opens without any SIM check.
            cursor = (Cursor) getListView().getItemAtPosition(position);
            Intent callDetail = new Intent(RecentLogsList.this, RecentLogDetailActivity.class);
            if (cursor.moveToPosition(position)) {
                callDetail.putExtra("category", cursor.getInt(cursor.getColumnIndex("category")));
                callDetail.putExtra("recentName", cursor.getString(cursor.getColumnIndex("first_name")));
                callDetail.putExtra("recentNumber", cursor.getString(cursor.getColumnIndex("phone_number")));
                callDetail.putExtra("recentDate", cursor.getString(cursor.getColumnIndex("date")));
            } else {
                callDetail.putExtra("category", -1);
                callDetail.putExtra("recentName", String.valueOf(cursor.getString(cursor.getColumnIndex("phone_number"))));
            }
            startActivity(callDetail);
        }
    }

    /**
     * Builds the delete confirmation; it cannot be cancelled by tapping outside, and only OK
     * starts a DeleteLoader, which wipes all recent calls.
     */
    public AlertDialog showAlert(String title, String message) {
        AlertDialog alertdialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            DeleteLoader deleteLoader = new DeleteLoader(getString(R.string.dialog_please_wait), "");
            deleteLoader.execute();
        });
        alertdialog = alertDialogBuilder.create();
        return alertdialog;
    }

    /**
     * Shown when validation returns "HigherPriority"; OK starts a "prioritycallType"
     * MakeCallLoader unless one is already running.
     */
    public AlertDialog showCallAlert(String title, String message) {
        AlertDialog alertdialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            if (mMakeCallLoader == null) {
                mMakeCallLoader = new MakeCallLoader("prioritycallType");
                mMakeCallLoader.execute();
            }
        });
        alertdialog = alertDialogBuilder.create();
        return alertdialog;
    }

    /**
     * The popup's only handled item is delete. moveToFirst serves as the emptiness check: a null,
     * closed or empty cursor gets a toast, and it also moves the shared cursor to row 0.
     */
    private void showPopupOptions(View view) {
        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menuRecentLogDelete) {
                    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                        showAlert(getString(R.string.delete), getString(R.string.alert_message_delete)).show();
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), "Call logs empty");
                    }
                }
                return true;
            }
        });
        popupMenu.inflate(R.menu.activity_recent_logs_list);
        popupMenu.show();
    }

    /**
     * Asks before an emergency call while the internet state blocks it; OK starts a
     * DeactivateInternetCall for "EMERGENCY_CALL" unless one is already running.
     */
    private AlertDialog showAlertForInternetCall(String title, String message) {
        AlertDialog alertdialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            if (mDeactivateInternetCall == null) {
                mDeactivateInternetCall = new DeactivateInternetCall("EMERGENCY_CALL");
                mDeactivateInternetCall.execute();
            }
        });
        alertdialog = alertDialogBuilder.create();
        return alertdialog;
    }

    /**
     * Builds a non-cancellable message dialog whose single OK button just closes it.
     */
    public synchronized AlertDialog showAlertPopup(String title, String message) {
        AlertDialog alertdialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
        });
        alertdialog = alertDialogBuilder.create();
        return alertdialog;
    }

    /**
     * Shown for "pin-required" or "puk-required"; the unlock button opens SecuritySettings only
     * for admin users, and others get a toast instead.
     */
    public synchronized AlertDialog showAlertSimpin() {
        AlertDialog alertdialog;
        // Needs Configuration.transceiver to have at least two characters; a "TM" prefix picks
        // alert_sim_not_configured, any other picks the _tm variant.
        String transceiver = Configuration.transceiver.substring(0, 2);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        if (transceiver.equals("TM")) {
            alertDialogBuilder.setMessage(R.string.alert_sim_not_configured);
        } else {
            alertDialogBuilder.setMessage(R.string.alert_sim_not_configured_tm);
        }
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_simpin_unlock), (dialog, which) -> {
            if (!User.isAdmin()) {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, RecentLogsList.this, getString(R.string.toast_no_admin_rights));
            } else {
                Intent intent = new Intent(RecentLogsList.this, SecuritySettings.class);
                startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        alertdialog = alertDialogBuilder.create();
        return alertdialog;
    }

    /**
     * View holder created once per inflated row in newView and kept as the row's tag, so bindView
     * avoids findViewById on every rebind.
     */
    private static final class RecentCallsListItemViews {
        TextView line1View;
        TextView labelView;
        TextView numberView;
        TextView dateView;
        ImageView iconView;
        View callView;
    }

    /**
     * Also acts as the click listener for every row's call icon, so one onClick serves all rows
     * and finds the row from the clicked view.
     */
    private class RecentLogsCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener {
        RecentLogsCursorAdapter(Context context, Cursor cursor) {
            super(context, R.layout.recent_calls_list_item, cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String nameOrNumber;
            RecentCallsListItemViews views = (RecentCallsListItemViews) view.getTag();
            int callType;
            String name;
            // Columns are looked up by name here, unlike the tap handlers, which read fixed
            // indexes 1 and 2.
            nameOrNumber = cursor.getString(cursor
                    .getColumnIndex("phone_number"));
            name = cursor
                    .getString(cursor
                            .getColumnIndex("first_name"));
            // A null number is shown and tagged as an empty string.
            if (nameOrNumber == null) {
                nameOrNumber = "";
            }

            views.callView.setTag(nameOrNumber);
            views.line1View.setText(name);
            views.numberView.setText(nameOrNumber);
            // Both the date and the clock time come from the "time" column; the "date" column is
            // not used in the row. The date part is trimmed before the two are joined with one
            // space.
            views.dateView
                    .setText(String
                            .format(
                                    "%s %s",
                                    DateUtil
                                            .getLocalLongDate(
                                                    context,
                                                    cursor
                                                            .getString(cursor
                                                                    .getColumnIndex("time"))).trim(),
                                    DateUtil
                                            .getLocalLongTime(
                                                    context,
                                                    cursor.getString(cursor
                                                            .getColumnIndex("time")))));
            callType = cursor.getInt(cursor
                    .getColumnIndex("category"));
            L.print(2, RecentLogsList.TAG, "Recent call type [" + nameOrNumber + "] -> " + callType);
            // Only the three RecentModel categories set an icon; any other value leaves the icon
            // view as it is.
            switch (callType) {
                case RecentModel.CATEGORY_INGOING:
                    views.iconView.setImageDrawable(drawableIncoming);
                    break;

                case RecentModel.CATEGORY_OUTGOING:
                    views.iconView.setImageDrawable(drawableOutgoing);
                    break;

                case RecentModel.CATEGORY_MISSED:
                    views.iconView.setImageDrawable(drawableMissed);
                    break;
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The superclass inflates recent_calls_list_item; the holder and the click listener
            // are attached once here, not on each bind.
            View view = super.newView(context, cursor, parent);
            RecentCallsListItemViews views = new RecentCallsListItemViews();
            views.line1View = view.findViewById(R.id.line1);
            views.labelView = view.findViewById(R.id.label);
            views.numberView = view.findViewById(R.id.number);
            views.dateView = view.findViewById(R.id.date);
            views.iconView = view.findViewById(R.id.call_type_icon);
            views.callView = view.findViewById(R.id.call_icon);

            view.findViewById(R.id.call_icon).setOnClickListener(this);

            view.setTag(views);

            return view;
        }

        @Override
        public void onClick(View v) {
            // Dialing needs RECORD_AUDIO; without it only a warning dialog with the microphone
            // rationale is shown and no permission request is made.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // The not-logged-in toast does not stop the call attempt; the code below still
                // runs.
                if (!Configuration.isUserLogIn) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                            getString(R.string.string_no_connection_maxwell));
                }
                // The click comes from the call icon, so the position is resolved from its parent
                // row. getItemAtPosition then moves the shared cursor to that row, whose number
                // and name are kept here for MakeCallLoader.
                final int position = getListView().getPositionForView((View) v.getParent());
                cursor = (Cursor) getListView().getItemAtPosition(position);
                // Index 2 is phone_number and index 1 is first_name in the selected column order.
                if (cursor != null) {
                    String number = cursor.getString(2);
                    tappedNumber = number;
                    tappedName = cursor.getString(1);
                    // Unlike a row tap, an empty number also passes this gate.
                    if (Configuration.isSimPin.equals("ready") || number.equals("") || number.equals("000") || number.equals("112") || number.equals("911")) {
                        // The validation string picks the path: "HigherPriority" asks for
                        // confirmation, "MAKE_CALL" dials at once, "EMERGENCY_CALL" goes through
                        // the emergency checks, "InCall" and "" do nothing, and any other text is
                        // shown as a toast.
                        String validation = SipManager.getInstance(getApplicationContext()).checkValidation(number, "prioritycallType");
                        if (validation.equals("HigherPriority")) {
                            showCallAlert(getString(R.string.alert_higher_priority_title),
                                    getString(R.string.alert_higher_priority_message)).show();
                        } else if (validation.equals("MAKE_CALL")) {
                            SipManager.getInstance(getApplicationContext())
                                    .makeCall(number, false, false, cursor.getString(1));
                        } else if (validation.equals("EMERGENCY_CALL")) {
                            // A user who already has emergency priority gets a toast and no call.
                            if (Configuration.EMERGENCY_PRIORITY_CALL) {
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                        getString(R.string.string_user_with_emergency_priority));
                            } else {
                                // With connection status 6 or 0 the emergency attempt starts at
                                // once. Any other status first asks to deactivate the internet
                                // connection through DeactivateInternetCall.
                                if (BannerValues.getInternetConnectionStatus() == 6
                                        || BannerValues.getInternetConnectionStatus() == 0) {
                                    if (mMakeCallLoader == null) {
                                        mMakeCallLoader = new MakeCallLoader("EMERGENCY_CALL");
                                        mMakeCallLoader.execute();
                                    }
                                } else {
                                    showAlertForInternetCall(getString(R.string.alert_higher_priority_title),
                                            getString(R.string.alert_internet_priority_message)).show();
                                }
                            }
                        } else if (!validation.equals("InCall") && !validation.equals("")) {
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), validation);
                        }
                    } else {
                        if (Configuration.isSimPin.equals("absent") || Configuration.isSimPin.equals("unknown")) {
                            if (Configuration.transceiver.substring(0, 2).equals("TM")) {
                                showAlertPopup("Sim Pin", getResources().getString(R.string.alert_sim_absent)).show();
                            } else {
                                showAlertPopup("Sim Pin", getResources().getString(R.string.alert_sim_absent_tm)).show();
                            }
                        } else if (Configuration.isSimPin.equals("puk-required") || Configuration.isSimPin.equals("pin-required")) {
                            showAlertSimpin().show();
                        }
                    }
                }
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RecentLogsList.this);
                alertDialogBuilder.setTitle(getString(R.string.general_title_warning));
                alertDialogBuilder.setMessage(getString(R.string.microphone_rationale_message));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                });
                alertDialogBuilder.create().show();
            }
        }
    }

    /**
     * Exists to show the wait dialog for a moment and then run the query on the UI thread in
     * onPostExecute; the background result is always null and is ignored.
     */
    private class RecentLoader extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
        private String pDialogMessage;

        RecentLoader(String pDialogMessage) {
            this.pDialogMessage = pDialogMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new ProgressDialog(RecentLogsList.this);
            pDialog.setMessage(pDialogMessage);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            // Looks up the platform's "message" TextView inside the dialog to set its text size:
            // 22 when the screen_type resource is "7-inch-tablet", otherwise 15.
            TextView messageText = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            messageText.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
        }

        @Override
        protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
            // The only background work is this one-second pause, which keeps the dialog visible
            // before the query runs.
            SystemClock.sleep(1000);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, Object>> contactDetails) {
            try {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }

                // A fresh RecentModel is built for each load, replacing the one from onCreate.
                rModel = new RecentModel(getApplicationContext());

                // Latest call for each phone number, newest first
                cursor = rModel.rawQuery(
                        "SELECT " +
                                "t._id as _id," +
                                "t.first_name as first_name," +
                                "t.phone_number as phone_number," +
                                "t.category as category," +
                                "t.time as time," +
                                "t.date as date," +
                                "t.duration as duration" +
                                " FROM recent_call t " +
                                " INNER JOIN (" +
                                "    SELECT phone_number, MAX(time) AS maxtime" +
                                "     FROM recent_call" +
                                "     GROUP BY phone_number" +
                                "  ) ss ON t.phone_number = ss.phone_number" +
                                " AND t.time = ss.maxtime " +
                                " GROUP BY t.phone_number" +
                                "  ORDER BY t.time DESC ", null);

                // changeCursor closes the cursor it replaces, so reloads do not pile up open
                // cursors. Any exception is logged and the list keeps its current contents.
                // Example: number A called at times 10 and 20 and B at 15 gives rows A(20) then
                // B(15); the outer GROUP BY keeps one row when two calls share the latest time.
                if (cursor != null) {
                    recentLogsCursorAdapter.changeCursor(cursor);
                    recentLogsCursorAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                L.print(0, RecentLogsList.TAG, "RecentLoader failed: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a priority or emergency message through SipManager, waits, then dials only if
     * Configuration.callPriorityMessFlag is set by the time onPostExecute runs.
     */
    private class MakeCallLoader extends AsyncTask<Void, Void, Boolean> {
        String makeCallType;
        private final String callNumber;
        private final String callName;

        /**
         * Reads tappedNumber and tappedName now, so they must be set by the icon tap before any
         * construction; the DeactivateInternetCall path relies on them too.
         */
        MakeCallLoader(String makeCallType) {
            this.makeCallType = makeCallType;
            this.callNumber = tappedNumber;
            this.callName = tappedName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new ProgressDialog(RecentLogsList.this);
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            TextView messageText = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            messageText.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // "prioritycallType" sends the active call priority as text, and "EMERGENCY_CALL"
            // sends "EMERGENCY|" followed by the number; any other type sends nothing but still
            // waits.
            if (makeCallType.equals("prioritycallType")) {
                SipManager.getInstance(getApplicationContext())
                        .sendMessage(String.valueOf(Configuration.ACTIVE_CALL_PRIORITY),
                                "CALLPRIORITYMESSAGE", "CALLPRIORITYMESSAGE");
            } else if (makeCallType.equals("EMERGENCY_CALL")) {
                SipManager.getInstance(getApplicationContext())
                        .sendMessage("EMERGENCY|" + callNumber, "EMERGENCY_CALL", "EMERGENCY_CALL");
            }
            // The two-second wait runs on the background thread; the flag is checked only after
            // it, in onPostExecute.
            SystemClock.sleep(2000);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            // The flag is cleared after a successful dial; this class never sets it, only reads
            // and resets it.
            if (Configuration.callPriorityMessFlag) {
                SipManager.getInstance(getApplicationContext())
                        .makeCall(callNumber, false, false, callName);
                Configuration.callPriorityMessFlag = false;
            } else {
                if (makeCallType.equals("prioritycallType")) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                            getString(R.string.string_higher_priority_call_not_allowed));
                } else if (makeCallType.equals("EMERGENCY_CALL")) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                            getString(R.string.string_emergency_not_allowed));
                }
            }
            // Cleared on every outcome, so the next tap or confirmation can start a new attempt.
            mMakeCallLoader = null;
        }
    }

    /**
     * Sends a settings task through PerformTask and, if it succeeds, continues the pending
     * emergency call with a MakeCallLoader.
     */
    private class DeactivateInternetCall extends AsyncTask<Void, Void, PerformTaskResponse> {

        private PerformTaskResponse pResponse = null;
        private boolean taskFailed = false;
        private Task internetTask;
        String makeCallType;

        /**
         * The task carries ID "2", name "set state", value "0" and type "bool", and is built once
         * per instance.
         */
        DeactivateInternetCall(String makeCallType) {
            this.makeCallType = makeCallType;
            internetTask = new Task();
            internetTask.setTaskID("2");
            internetTask.setName("set state");
            internetTask.setValue("0");
            internetTask.setDataType("bool");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new ProgressDialog(RecentLogsList.this);
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            TextView messageText = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            messageText.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
        }

        @Override
        protected PerformTaskResponse doInBackground(Void... params) {
            try {
                // When isMaxwellConnected is false no request is made, pResponse stays null and
                // taskFailed stays false, so onPostExecute shows nothing.
                if (Configuration.isMaxwellConnected()) {
                    pResponse = new PerformTask(internetTask).performTask();
                }
                // The five-second pause runs even when no request was sent.
                SystemClock.sleep(5000);
            } catch (Exception e) {
                L.print(0, RecentLogsList.TAG, "DeactivateInternetCall failed: " + e.getMessage());
                e.printStackTrace();
                taskFailed = true;
            }
            return pResponse;
        }

        @Override
        protected void onPostExecute(PerformTaskResponse pResponse) {
            try {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                // Error 0 leads to a call only if the connection status has become 6 or 0 and no
                // MakeCallLoader is running; otherwise the "internet not deactivated" toast is
                // shown. A non-zero error shows the server's error message.
                if (pResponse != null) {
                    if (pResponse.getError() == 0) {
                        if (mMakeCallLoader == null && (BannerValues.getInternetConnectionStatus() == 6
                                || BannerValues.getInternetConnectionStatus() == 0)) {
                            mMakeCallLoader = new MakeCallLoader(makeCallType);
                            mMakeCallLoader.execute();
                        } else {
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                    getString(R.string.dialog_internet_not_deactive));
                        }
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                pResponse.getErrorMessage());
                    }
                } else if (taskFailed) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.dialog_internet_not_deactive));
                }
            } catch (Exception e) {
                L.print(0, RecentLogsList.TAG, "DeactivateInternetCall failed: " + e.getMessage());
                e.printStackTrace();
            }
            // Cleared on every outcome so the confirmation dialog can start another attempt.
            mDeactivateInternetCall = null;
        }
    }

    private class DeleteLoader extends AsyncTask<Void, Void, Boolean> {

        String pDialogMessage;

        /**
         * Only the dialog text is stored; the second argument is not kept.
         */
        DeleteLoader(String pDialogMessage, String message) {
            this.pDialogMessage = pDialogMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new ProgressDialog(RecentLogsList.this);
            pDialog.setMessage(pDialogMessage);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            TextView messageText = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            messageText.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // deleteRecent runs on the background thread; any exception is logged and reported
                // as false, so the list and the toast are skipped.
                new RecentModel(getApplicationContext()).deleteRecent();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                L.print(0, RecentLogsList.TAG, "DeleteLoader failed: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isDeleted) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // On success the list is re-queried with getAllRecent, grouped by phone_number and
            // ordered by date DESC. The column order matches RecentLoader's, so the fixed indexes
            // 1 and 2 used by the tap handlers still hold.
            if (isDeleted) {
                rModel = new RecentModel(getApplicationContext());
                cursor = rModel.getAllRecent(new String[]{
                                "_id",
                                "first_name",
                                "phone_number",
                                "category",
                                "MAX(time) AS time",
                                "MAX(date) AS date",
                                "duration"
                        },
                        null, null, "phone_number",
                        "date DESC");
                // changeCursor closes the previous cursor, the one the popup's emptiness check had
                // moved.
                recentLogsCursorAdapter.changeCursor(cursor);
                recentLogsCursorAdapter.notifyDataSetChanged();
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.deleted));
            }
        }
    }
}
