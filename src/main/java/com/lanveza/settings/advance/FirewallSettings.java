/*
 * Shows and edits a device's firewall configuration: two single-choice lists for outbound
 * filtering and DNS forwarding, plus a list of IP, port and protocol exceptions. On creation,
 * after the connection and admin checks, GetExceptionLoader fetches the tags FA, FC and FB in the
 * background and fills the choices and the three parallel lists that ExceptionAdapter displays.
 * Rows are added or edited through AddException via onActivityResult and removed through a
 * confirmation dialog. Pressing back compares the current state with the snapshot taken after
 * loading and, if anything changed, offers to send all three tags back with SetFirewallSettings.
 */
package com.lanveza.settings.advance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.Configurations;
import com.lanveza.data.GetSettingsResponse;
import com.lanveza.data.SetResults;
import com.lanveza.data.SetSettingsResponse;
import com.lanveza.data.User;
import com.lanveza.utils.Configuration;
import com.lanveza.webservices.GetSettings;
import com.lanveza.webservices.SetSetting;

import java.util.ArrayList;

/**
 * This activity changes the firewall settings and the firewall exceptions
 */

public class FirewallSettings extends AppsActivity implements View.OnClickListener {
    /**
     * Builder field that is replaced each time showAlertSettings runs.
     */
    AlertDialog.Builder alertDialogBuilder;

    /**
     * Adapter type that makes rows show the delete button and the IP, port and protocol columns
     * instead of the checkbox and name.
     */
    private final int DELETE = 1;
    private ListView outBoundFilterListView;
    private ListView dnsForwardingListView;
    private ExceptionAdapter mExceptionAdapter;
    /**
     * The initial value equals the string form of three empty lists joined together, so an
     * untouched screen compares equal in onBackPressed.
     */
    private String mLoadedExceptions = "[][][]";
    /**
     * Row index as loaded from the server, 0 for true and 1 for false; onBackPressed compares the
     * currently checked rows against these.
     */
    private int outBoundFilterCurrentPosition = 0;
    private int dnsForwardingCureentPosition = 0;

    /**
     * Three parallel lists where index i of each holds the IP, port and protocol of the same
     * exception, so every add, remove or replace must touch all three at the same index. The
     * adapter holds these same list objects.
     */
    ArrayList<String> mIPList = new ArrayList<>();
    ArrayList<String> mPortList = new ArrayList<>();
    ArrayList<String> mProtocolList = new ArrayList<>();
    /**
     * Non-null only while a load task is running; onCreate starts one only when this is null, and
     * onPostExecute clears it again.
     */
    private GetExceptionLoader mGetException;

    /**
     * Request code for AddException; results carrying any other code go straight to super.
     */
    private final static int EXCEPTION_ACTIVITY_CODE = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_firewall);
            // Without a connection the activity is finished, but the rest of onCreate still runs,
            // including setUI.
            if (!Configuration.isMaxwellConnected()) {
                finish();
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(),getString(R.string.string_no_connection_maxwell));
            }
            setUI();

            // The load task starts only for an admin user; anyone else sees a toast and the
            // activity closes.
            if (Configuration.isMaxwellConnected() && mGetException == null) {
                if (User.isAdmin()) {
                    mGetException = new GetExceptionLoader();
                    mGetException.execute();
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(),getString(R.string.string_no_admin_rights));
                    finish();
                }
            } else {
                finish();
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(),getString(R.string.string_no_connection_maxwell));
            }
        } catch (Exception ex) {
            // Any failure during setup is only logged, and the activity keeps whatever state it
            // reached.
            ex.printStackTrace();
        }
    }

    private void setUI() {

        try {
            ImageButton mBtnAddException = findViewById(R.id.btnAddException);
            mBtnAddException.setOnClickListener(this);

            dnsForwardingListView = findViewById(R.id.lstDNSForwarding);
            // Row 0 is the true choice and row 1 the false choice, matching how the FC value is
            // mapped when loading and saving.
            String items[] = {getString(R.string.pref_exception_dns_allow_title), getString(R.string.pref_exception_dns_block_title)};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    FirewallSettings.this,
                    android.R.layout.simple_list_item_single_choice,
                    items);
            dnsForwardingListView.setAdapter(adapter);
            dnsForwardingListView.setItemsCanFocus(false);
            dnsForwardingListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Row 0 stays checked as the default until a loaded value overrides it.
            dnsForwardingListView.setItemChecked(0, true);

            outBoundFilterListView = findViewById(R.id.lstOutBoundFilter);
            String[] item = {getString(R.string.pref_exception_allow_title), getString(R.string.pref_exception_block_title)};
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    FirewallSettings.this,
                    android.R.layout.simple_list_item_single_choice,
                    item);
            outBoundFilterListView.setAdapter(arrayAdapter);
            outBoundFilterListView.setItemsCanFocus(false);
            outBoundFilterListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            outBoundFilterListView.setItemChecked(0, true);

            ListView exceptionListView = findViewById(R.id.lstException);
            // The adapter receives the activity's own lists, so later edits to mIPList and the
            // others appear after notifyDataSetChanged.
            mExceptionAdapter = new ExceptionAdapter(FirewallSettings.this, mIPList, mPortList, mProtocolList, DELETE);
            exceptionListView.setAdapter(mExceptionAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        LinearLayout statusBar = findViewById(R.id.layoutSettingsTopStatusBar);
        // The banner is set on every resume, not only on creation.
        setBannerLayout(statusBar, getString(R.string.title_activity_firewalladvancesettings));

    }


    /**
     * Builds one row per exception from the three parallel lists, recycling rows through a
     * ViewHolder stored as the view's tag.
     */
    public class ExceptionAdapter extends BaseAdapter {
        public class ViewHolder {
            ImageView image;
            TextView txtName;
            TextView txtIPAdress;
            TextView txtPort;
            TextView txtProtocol;
            ImageButton btnDelete;
            CheckBox selection;
        }

        Activity context;
        ArrayList<String> mIP = new ArrayList<String>();
        ArrayList<String> mPort = new ArrayList<String>();
        ArrayList<String> mProtocol = new ArrayList<String>();
        int mAdapterType;
        int densityDpi;
        String title[];
        String description[];
        LayoutInflater inflater;

        /**
         * Reads the screen density once so getView can shrink text on dense screens. The passed
         * lists replace the empty ones made by the field initialisers.
         */
        public ExceptionAdapter(Activity activity, ArrayList<String> ip, ArrayList<String> port, ArrayList<String> protocol, int adapterType) {
            super();
            context = activity;
            mIP = ip;
            mPort = port;
            mProtocol = protocol;
            inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mAdapterType = adapterType;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            densityDpi = metrics.densityDpi;
        }

        @Override
        public int getCount() {

            // The row count follows the IP list alone, so the port and protocol lists must be at
            // least as long.
            return mIP.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows read their data straight from the lists in getView, so no item object or id is
            // supplied.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.user_list_item, null);
                holder.txtName = view.findViewById(R.id.text1);
                holder.txtIPAdress = view.findViewById(R.id.txtIPAdress);
                holder.txtPort = view.findViewById(R.id.txtPort);
                holder.txtProtocol = view.findViewById(R.id.txtProtocol);
                holder.btnDelete = view.findViewById(R.id.button);
                holder.selection = view.findViewById(R.id.checkbox);
                // Above 240 dpi the three columns are set to text size 11.
                if (densityDpi > 240) {
                    holder.txtIPAdress.setTextSize(11);
                    holder.txtPort.setTextSize(11);
                    holder.txtProtocol.setTextSize(11);

                }
                holder.btnDelete.setFocusableInTouchMode(false);

                // Visibility is set only when a row is first inflated; a recycled row keeps its
                // setup, which holds because one adapter has a single type.
                if (mAdapterType == DELETE) {
                    holder.btnDelete.setVisibility(View.VISIBLE);
                    holder.txtIPAdress.setVisibility(View.VISIBLE);
                    holder.txtProtocol.setVisibility(View.VISIBLE);
                    holder.txtPort.setVisibility(View.VISIBLE);
                } else {
                    holder.selection.setVisibility(View.VISIBLE);
                    holder.txtName.setVisibility(View.VISIBLE);
                }
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.txtIPAdress.setText(mIP.get(position).toUpperCase());
            // A stored protocol of all, in any letter case, is shown as BOTH; any other value is
            // upper-cased, so tcp appears as TCP.
            holder.txtProtocol.setText(mProtocol.get(position).equalsIgnoreCase("all") ? "BOTH" : mProtocol.get(position).toUpperCase());
            holder.txtPort.setText(mPort.get(position).toUpperCase());

            // The listener is replaced on every bind so a recycled row deletes the position it
            // currently shows.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showAlertSettings(position);
                }
            });
            return view;
        }


    } // adapter

    /**
     * Asks for confirmation before removing the exception at position from all three lists and
     * refreshing the list; the removal stays local until it is saved on leaving.
     */
    private void showAlertSettings(final int position) {

        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.delete));
        alertDialogBuilder
                .setMessage(getString(R.string.string_are_you_sure))
                .setPositiveButton(getString(R.string.yes),
                        (dialog, id1) -> {
                            // Removing the same index from each list keeps the three in step.
                            mIPList.remove(position);
                            mPortList.remove(position);
                            mProtocolList.remove(position);
                            mExceptionAdapter.notifyDataSetChanged();
                        }).setNegativeButton(getString(R.string.no),
                (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // An extra of -1 asks AddException for a new entry; onActivityResult reads the same key
        // back to tell an edit from an add.
        startActivityForResult(new Intent(FirewallSettings.this, AddException.class).putExtra("AddOrModifyException", -1), EXCEPTION_ACTIVITY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if ((requestCode == EXCEPTION_ACTIVITY_CODE) && (resultCode == RESULT_OK)) {
                // A position other than -1 replaces that row in place by removing the old entry
                // and inserting the new one at the same index. For example, position 2 with extras
                // B, 443 and both leaves row 2 as B, 443, Both.
                int position = data.getIntExtra("AddOrModifyException", -1);
                if (position != -1) {
                    mIPList.remove(position);
                    mPortList.remove(position);
                    mProtocolList.remove(position);
                    mIPList.add(position, data.getStringExtra("pref_exception_ipaddress"));
                    mPortList.add(position, data.getStringExtra("pref_exception_port"));
                    mProtocolList.add(position, data.getStringExtra("pref_exception_port_protocol").equals("both") ? "Both" : data.getStringExtra("pref_exception_port_protocol"));
                } else {
                    // Otherwise the entry is appended to each list, with the protocol kept exactly
                    // as returned.
                    mIPList.add(data.getStringExtra("pref_exception_ipaddress"));
                    mPortList.add(data.getStringExtra("pref_exception_port"));
                    mProtocolList.add(data.getStringExtra("pref_exception_port_protocol"));
                }
                mExceptionAdapter.notifyDataSetChanged();
            }
            // super is called for every result, including the ones handled above.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving without a prompt happens only when the exceptions and both radio choices still
        // match what was loaded.
        if (mLoadedExceptions.equals("" + mIPList + mPortList + mProtocolList) && outBoundFilterListView.getCheckedItemPosition() == outBoundFilterCurrentPosition && dnsForwardingListView.getCheckedItemPosition() == dnsForwardingCureentPosition)
            finish();
        else
            showAlertSetting(getString(R.string.save), getString(R.string.save_message)).show();
    }

    /**
     * Builds, without showing, the save prompt used by onBackPressed. It cannot be dismissed by
     * touching outside; Cancel discards the edits and closes the activity, and Save starts
     * SetFirewallSettings once the connection and admin rights are confirmed.
     */
    public AlertDialog showAlertSetting(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel),
                        (dialog, id) -> {
                            dialog.cancel();
                            finish();
                        }).setPositiveButton(getString(R.string.save),
                (dialog, id) -> {
                    if (Configuration.isMaxwellConnected()) {
                        if (User.isAdmin()) {
                            new SetFirewallSettings().execute();
                        } else {
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),getString(R.string.string_no_admin_rights));
                            // A user without admin rights cannot save, so the edits are dropped
                            // and the activity closes.
                            finish();
                        }
                    } else {
                        // Without a connection only a toast is shown; the activity stays open and
                        // the edits are kept.
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),getString(R.string.string_no_connection_maxwell));
                    }

                });
        return builder.create();
    }

    /**
     * Fetches FA, FC and FB off the main thread and applies them on the main thread in
     * onPostExecute, showing a progress dialog that cannot be cancelled while the request runs.
     */
    private class GetExceptionLoader extends AsyncTask<Void, Void, GetSettingsResponse> {
        private GetSettings mGetSettings;
        private ProgressDialog pDialog;
        private GetSettingsResponse mGetSettingsResponse;

        private Configurations[] mConfigurations;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is created only if this task has none yet.
            if (pDialog == null) {
                pDialog = new ProgressDialog(FirewallSettings.this);
                pDialog.setMessage(getString(R.string.dialog_please_wait));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                // Looks up the platform's own message text id inside the progress dialog to set
                // its text size: 22 when the screen_type resource is 7-inch-tablet, 15 otherwise.
                int id = Resources.getSystem().getIdentifier("message", "id", "android");
                TextView textView = pDialog.findViewById(id);
                textView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);

            }

        }

        @Override
        protected GetSettingsResponse doInBackground(Void... params) {

            try {
                if (Configuration.isMaxwellConnected()) {
                    // Requests FA (outbound filter), FC (DNS forwarding) and FB (exception list)
                    // in a single call.
                    mGetSettings = new GetSettings(new String[]{"FA", "FC", "FB"});
                    mGetSettingsResponse = mGetSettings.getSettings();
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),getString(R.string.string_no_connection_maxwell));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mGetSettingsResponse = null;
            }
            // Null comes back when the call throws or there is no connection, and onPostExecute
            // then shows the connection toast and closes the activity.
            return mGetSettingsResponse;
        }

        @Override
        protected void onPostExecute(GetSettingsResponse result) {
            try {
                if (result != null) {
                    // Only error 0 counts as success; any other value shows the server's message
                    // and leaves the default choices in place.
                    if (result.getError() == 0) {
                        if (result.getNoOfConfigurations() > 0) {
                            mConfigurations = new Configurations[result.getNoOfConfigurations()];
                            mConfigurations = result.getConfigurations();
                            for (Configurations mConfiguration : mConfigurations) {

                                switch (mConfiguration.getTag()) {

                                    case "FA":
                                        // true checks row 0 and false checks row 1; an empty or
                                        // any other value leaves the default. The chosen row is
                                        // also recorded as the baseline for onBackPressed.
                                        String allowBlockBinary = mConfiguration.getValue();
                                        if (!allowBlockBinary.equals("")) {
                                            if (allowBlockBinary.equals("true")) {
                                                outBoundFilterCurrentPosition = 0;
                                                outBoundFilterListView.setItemChecked(0, true);
                                            } else if (allowBlockBinary.equals("false")) {
                                                outBoundFilterCurrentPosition = 1;
                                                outBoundFilterListView.setItemChecked(1, true);
                                            }
                                        }
                                        break;
                                    case "FC":
                                        String dnsForwarding = mConfiguration.getValue();
                                        if (!dnsForwarding.equals("")) {
                                            if (dnsForwarding.equals("true")) {
                                                dnsForwardingCureentPosition = 0;
                                                dnsForwardingListView.setItemChecked(0, true);
                                            } else if (dnsForwarding.equals("false")) {
                                                dnsForwardingCureentPosition = 1;
                                                dnsForwardingListView.setItemChecked(1, true);
                                            }
                                        }
                                        break;
                                    case "FB":
                                        // The value is split on semicolons into entries and each
                                        // entry on hyphens into IP, port and protocol. For example
                                        // A-80-tcp;B-443-all gives two rows. Entries with fewer
                                        // than three fields are skipped, and any fields after the
                                        // third are ignored.
                                        String exception = mConfiguration.getValue();
                                        if (exception != null && !exception.equals("")) {
                                            String[] exceptionEntries = exception.split("\\;");
                                            if (exceptionEntries.length > 0) {
                                                for (String exceptionEntry : exceptionEntries) {
                                                    String[] exceptionFields = exceptionEntry.split("\\-");
                                                    if (exceptionFields.length > 2) {
                                                        mIPList.add(exceptionFields[0]);
                                                        mPortList.add(exceptionFields[1]);
                                                        mProtocolList.add(exceptionFields[2]);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                            // The list refreshes once, after all tags are applied, and only when
                            // at least one configuration came back.
                            mExceptionAdapter.notifyDataSetChanged();

                        }
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),result.getErrorMessage());
                    }
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),getString(R.string.string_no_connection_maxwell));
                    finish();
                }
                // This snapshot of the loaded exceptions is the baseline that onBackPressed compares
                // against. It is taken even when the load failed, in which case it is empty.
                mLoadedExceptions = "" + mIPList + mPortList + mProtocolList;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Cleared so the guard in onCreate would allow a later load; the dialog is dismissed
            // whether or not the result was applied.
            mGetException = null;
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }


    /**
     * Sends the current choices and the exception list back as FA, FC and FB in one request, then
     * reports any error and closes the activity.
     */
    private class SetFirewallSettings extends AsyncTask<Void, Void, SetSettingsResponse> {
        private ProgressDialog pDialog;
        SetSettingsResponse pResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(FirewallSettings.this);
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            int id = Resources.getSystem().getIdentifier("message", "id", "android");
            TextView textView = pDialog.findViewById(id);
            textView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);

        }

        @Override
        protected SetSettingsResponse doInBackground(Void... params) {
            try {
                pResponse = null;
                if (Configuration.isMaxwellConnected()) {

                    String exceptionList = "";
                    // If any of the three lists is empty, FB is sent as an empty string.
                    if (mIPList != null && mPortList != null && mProtocolList != null && mIPList.size() > 0 && mPortList.size() > 0 && mProtocolList.size() > 0) {
                        for (int i = 0; i < mIPList.size(); i++) {
                            // Joins the rows as ip-port-protocol separated by semicolons and turns
                            // Both back into all. For example, rows (A, 80, tcp) and (B, 443,
                            // Both) give A-80-tcp;B-443-all.
                            exceptionList = exceptionList.equals("") ? mIPList.get(i) + "-" + mPortList.get(i) + "-" + (mProtocolList.get(i).equals("Both") ? "all" : mProtocolList.get(i)) : exceptionList + ";" + mIPList.get(i) + "-" + mPortList.get(i) + "-" + (mProtocolList.get(i).equals("Both") ? "all" : mProtocolList.get(i));
                        }
                    }

                    // For both choices, checked row 0 is sent as true and row 1 as false,
                    // mirroring the mapping used when loading; the exception string is lower-cased
                    // before sending.
                    pResponse = new SetSetting(new String[]{"FA", "FC", "FB"}, new String[]{outBoundFilterListView.getCheckedItemPosition() == 0 ? "true" : "false", dnsForwardingListView.getCheckedItemPosition() == 0 ? "true" : "false", exceptionList.toLowerCase()}).setSettings();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                pResponse = null;
            }
            return pResponse;

        }

        @Override
        protected void onPostExecute(SetSettingsResponse result) {
            try {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                if (result != null) {

                    // Both -1 and 0 count as accepted for the request as a whole. Each per-tag
                    // result is then checked, but only a failed FB result is shown to the user.
                    if (result.getError() == -1 || result.getError() == 0) {
                        SetResults resultSet[] = result.getSetResults();
                        for (SetResults pResultSet : resultSet) {
                            if (pResultSet.getTag().equals("FB") && pResultSet.getError() != 0) {
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),pResultSet.getMessage());
                            }
                        }
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),result.getErrorMessage());
                    }

                } else {
                    // Returning here skips the finish below, so the edits stay on screen and the
                    // user can try to save again by pressing back.
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),getString(R.string.string_no_connection_maxwell));
                    return;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The activity closes after a save attempt unless the request itself failed.
            finish();
        }
    }

}
