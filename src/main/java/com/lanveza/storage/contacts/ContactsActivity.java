/*
 * Hosts the contacts screen as five tabs in a FragmentTabHost and opens it on the tab index passed
 * in the "contactType" extra. A permission prompt replaces the tabs whenever contact write access
 * is missing. onResume refreshes the top status banner and registers BannerUpdate, and onPause
 * unregisters it, so the receiver only runs while the screen is in front. BannerUpdate handles
 * four broadcast actions: it refreshes the banner, unregisters through SipManager or resets shared
 * connection state, and shows at most one alert dialog at a time. onActivityResult handles both
 * the permission request's return and a new-contact result, which it forwards to
 * ContactInfoActivity.
 */
package com.lanveza.storage.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.data.BannerValues;
import com.lanveza.sips.SipManager;
import com.lanveza.utils.BannerUtils;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

import me.tankery.permission.PermissionRequestActivity;

public class ContactsActivity extends FragmentActivity {

    private final String TAG = ContactsActivity.class.getSimpleName();

    private LinearLayout llContactPermissionRequired;
    /**
     * Request code passed to PermissionRequestActivity and matched again in onActivityResult. It
     * differs from NEW_CONTACT_RESULT_CODE, so only one result branch fires for a given request.
     */
    private static final int CONTACTS_PERMISSION_REQUEST_CODE = 0xF05C;

    private FragmentTabHost tabHost;
    /**
     * Index of the tab to show. setUI reads it from the launching intent, and the tab change
     * listener then keeps it equal to the selected tab.
     */
    private int contactType = 0;

    private LinearLayout layoutTopStatusBar;
    /**
     * True while an alert from ACTION_ALERT_MESSAGE is on screen. BannerUpdate sets it, and only
     * the dialog's OK button clears it.
     */
    private boolean isShowAlert;
    /**
     * Request code whose RESULT_OK result is parsed for a contact id in onActivityResult.
     */
    public static final int  NEW_CONTACT_RESULT_CODE =5;

    private BannerUpdate mBannerUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below come from this layout, so setContentView must run first. setUI
        // also needs tabHost found before it calls setup.
        setContentView(R.layout.activity_contacts_tab);
        llContactPermissionRequired = findViewById(R.id.llContactPermissionRequired);
        tabHost = findViewById(android.R.id.tabhost);
        // Created once per activity and then registered and unregistered on every resume and
        // pause.
        mBannerUpdate = new BannerUpdate();
        layoutTopStatusBar = findViewById(R.id.layoutTopStatusBar);
        setUI();

        Button btnAllowContactPermission = findViewById(R.id.btnAllowContactPermission);
        btnAllowContactPermission.setOnClickListener(view -> PermissionRequestActivity.start(
                ContactsActivity.this,
                CONTACTS_PERMISSION_REQUEST_CODE,
                new String[]{ Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS },
                getString(R.string.contact_rationale_message),
                getString(R.string.contact_permanently_denied)
        ));

    }

    private void setUI() {
        L.print(2, TAG, "setUI()");

        Bundle b = getIntent().getExtras();
        // getInt returns 0 when the key is absent, so a missing extra opens the first tab added.
        if (b != null)
            contactType = b.getInt("contactType");

        String strAll = getString(R.string.all);
        String strPhone = getString(R.string.phone);
        String strRecent= getString(R.string.string_menu_recent);
        String strFavorite = getString(R.string.string_menu_favorite);
        String strIridium = getString(R.string.string_menu_iridium);


        // setup must run before any tab is added. Each tab's fragment is placed in the tabcontent
        // container through the support fragment manager.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.setBackgroundColor(getResources().getColor(R.color.tab_bg));

        tabHost.getTabWidget().setDividerDrawable(R.drawable.maxwell_android_tracking_divider);
        
        tabHost.setVisibility(View.VISIBLE);

        // Each indicator is a tab_title view showing the label, and the same label is its
        // accessibility description. The label string also serves as the tab's tag.
        View tabView1 = createTabView(this, strAll);
        tabView1.setContentDescription(getString(R.string.all));
        TabHost.TabSpec tab1 = tabHost.newTabSpec(strAll).setIndicator(tabView1);

        View tabView2 = createTabView(this, strPhone);
        tabView2.setContentDescription(getString(R.string.phone));
        TabHost.TabSpec tab2 = tabHost.newTabSpec(strPhone).setIndicator(tabView2);

        View tabView3 = createTabView(this, strRecent);
        tabView3.setContentDescription(getString(R.string.string_menu_recent));
        TabHost.TabSpec tab3 = tabHost.newTabSpec(strRecent).setIndicator(tabView3);

        View tabView4 = createTabView(this, strFavorite);
        tabView4.setContentDescription(getString(R.string.string_menu_favorite));
        TabHost.TabSpec tab4 = tabHost.newTabSpec(strFavorite).setIndicator(tabView4);

        View tabView5 = createTabView(this, strIridium);
        tabView5.setContentDescription(getString(R.string.string_menu_iridium));
        TabHost.TabSpec tab5 = tabHost.newTabSpec(strIridium).setIndicator(tabView5);


        // Tabs are indexed in the order added here, not the order built above: recent is 0, phone
        // 1, tab5 2, favourites 3 and all 4. So a contactType of 1 opens ContactsListFragment.
        tabHost.addTab(tab3, RecentContactsListFragment.class, null);
        tabHost.addTab(tab2, ContactsListFragment.class, null);
        tabHost.addTab(tab5, IridiumContactActivity.class, null);
        tabHost.addTab(tab4, FavouritePhoneIridiumContactList.class, null);
        tabHost.addTab(tab1, AllContactsList.class, null);

        tabHost.getCurrentTab();

        //set default tab
        tabHost.setCurrentTab(contactType);
        // Set after the default selection, so that selection does not run it. Afterwards
        // contactType follows every tab the user picks.
        tabHost.setOnTabChangedListener(tabId -> {
            contactType = tabHost.getCurrentTab();
            L.print(2, TAG, "***Selected Tab " + tabHost.getCurrentTab());
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.print(2, TAG, "onActivityResult: " + resultCode);

        // Example: a returned Uri whose last segment is 42 gives contactName "42", which parseLong
        // turns into contactId 42 for ContactInfoActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == NEW_CONTACT_RESULT_CODE) {
            String contactName = null;
            // The query for contact details has successfully returned
            // Get the contact id from the Uri

            Uri contactUri = data != null ? data.getData() : null;
            if (contactUri != null) {
                contactName = contactUri.getLastPathSegment();
            }

            // The extras match those the other contact screens send for a phone contact: type
            // "Phone" and a long contactId.
            Intent mIntent = new Intent(this, ContactInfoActivity.class);

            mIntent.putExtra("contactType", "Phone");
            L.print(2, TAG, "Contact name " + contactName);
            // parseLong throws when the Uri is null or its last segment is not a number; the
            // contact screen is then not opened.
            try {
                mIntent.putExtra("contactId",
                        Long.parseLong(contactName));
                // Stores the intent as this activity's own result for its caller, then starts the
                // contact screen for a result under the same request code.
                setResult(Activity.RESULT_OK, mIntent);
                startActivityForResult(mIntent, requestCode);
            } catch (NumberFormatException e) {
                L.print(2, TAG, "No numeric contact id in result");
            }
        }
        // Shows the tabs or the prompt depending on the outcome. onResume runs after this on
        // return and checks the grant again.
        if(requestCode == CONTACTS_PERMISSION_REQUEST_CODE){
            if(resultCode == RESULT_OK) {
                llContactPermissionRequired.setVisibility(View.GONE);
                tabHost.setVisibility(View.VISIBLE);
            } else {
                llContactPermissionRequired.setVisibility(View.VISIBLE);
                tabHost.setVisibility(View.GONE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        TheAppApplication.activityPaused(ContactsActivity.class);
        L.print(2, TAG, "onPause");
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(mBannerUpdate);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TheAppApplication.activityResumed(ContactsActivity.class);
        // Refreshes the banner at once, so it is current before any broadcast arrives.
        BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanveza.BANNER_UPDATE");
        intentFilter.addAction("com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF");
        intentFilter.addAction("com.lanveza.ACTION_UNREGISTRATION");
        intentFilter.addAction("com.lanveza.ACTION_ALERT_MESSAGE");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, mBannerUpdate, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The prompt and the tabs are toggled on every resume from the current WRITE_CONTACTS
        // grant. A change made outside the app is therefore picked up on return.
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            llContactPermissionRequired.setVisibility(View.GONE);
            tabHost.setVisibility(View.VISIBLE);
        } else {
            llContactPermissionRequired.setVisibility(View.VISIBLE);
            tabHost.setVisibility(View.GONE);
        }

    }

    private View createTabView(final Context context, final String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the TabWidget attaches it when the TabSpec indicator is added.
        View view = inflater.inflate(R.layout.tab_title, null, false);
        TextView title = view.findViewById(R.id.tabTitleText);
        title.setText(text);
        return view;
    }


    /**
     * Runs on the main thread and reaches the activity's views and fields directly, so it can
     * update the banner and show dialogs.
     */
    public class BannerUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without an action is ignored.
            if (intent.getAction() != null) {
                SipManager sipManager = SipManager.getInstance(context);

                if (intent.getAction().equalsIgnoreCase("com.lanveza.BANNER_UPDATE")) {
                    // When SIP is not registered, the connection flag and banner values are reset
                    // before the refresh, so the banner shows default values.
                    if (sipManager.isRegistered()) {
                        BannerUtils.updateTopStatusBar(ContactsActivity.this.getApplicationContext(), layoutTopStatusBar);
                    } else {
                        Configuration.setIsMaxwellConnected(false);
                        BannerValues.setDefaultValues();
                        BannerUtils.updateTopStatusBar(ContactsActivity.this.getApplicationContext(), layoutTopStatusBar);
                    }
                } else if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF")) {
                    // Unregisters and refreshes, but unlike the unregistration action below it
                    // leaves the shared flag and banner values as they are.
                    sipManager.unRegister();
                    BannerUtils.updateTopStatusBar(ContactsActivity.this.getApplicationContext(), layoutTopStatusBar);
                } else if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_UNREGISTRATION")) {
                    sipManager.unRegister();
                    Configuration.setIsMaxwellConnected(false);
                    BannerValues.setDefaultValues();
                    BannerUtils.updateTopStatusBar(ContactsActivity.this.getApplicationContext(), layoutTopStatusBar);
                } else if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_ALERT_MESSAGE")) {
                    Bundle bundle = intent.getExtras();
                    String strTitle = null;
                    String strMsg = null;
                    if(bundle != null){
                        strTitle = bundle.getString("KEY_ALERT_TITLE");
                        strMsg = bundle.getString("KEY_ALERT_MESSAGE");
                    }

                    // The flag is set only when a dialog is shown; its OK button clears it.
                    if (isShowAlert) {
                        // alert already showing
                    } else {
                        // Both extras must be present. A broadcast missing either shows nothing
                        // and leaves isShowAlert false.
                        if(strTitle != null && strMsg != null) {
                            isShowAlert = true;
                            AlertDialog alertDialog = showAlertContact(strTitle, strMsg);
                            alertDialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a non-cancelable dialog without showing it. Back and outside taps cannot close it, so
     * the OK button is the only path that clears isShowAlert.
     */
    public synchronized AlertDialog showAlertContact(String title, String messg) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ContactsActivity.this);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(messg);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            isShowAlert = false;
        });
        return alertBuilder.create();
    }

}
