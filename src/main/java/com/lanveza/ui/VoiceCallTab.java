/*
 * Hosts the voice section as four tabs (keypad, favourites, recent, voicemail), each running a
 * child activity started from an Intent, and keeps the missed-call and voicemail badges and the
 * top status banner current. onCreate builds the tabs and picks the starting tab from the launch
 * extras. onResume and onPause register and unregister one BannerUpdate receiver, which refreshes
 * the banner and SIP state and can raise an alert dialog. Tab changes and badge display share
 * counters and flags held in Configuration.
 */
package com.lanveza.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.BannerValues;
import com.lanveza.data.User;
import com.lanveza.settings.general.SecuritySettings;
import com.lanveza.sips.SipManager;
import com.lanveza.storage.contacts.FavouriteContactActivity;
import com.lanveza.utils.BannerUtils;
import com.lanveza.utils.Configuration;

/**
 * This class represents a tabbed activity which will have
 * more child activities under voice segment 
 * as like Keypad, Favourites, Recent and Voicemail.
 * 
 */
public class VoiceCallTab extends TabActivity implements OnTabChangeListener{
	//Instance of tab host          
	private TabHost mTabHost;
	//Debug TAG
	public final String TAG = VoiceCallTab.class.getCanonicalName();
	//Instance of receiver
	private BannerUpdate mBannerUpdate;
	
	/**
	 * Tab labels, filled from string resources in onCreate and null before it; they are also the
	 * tab tags, so onTabChanged identifies tabs by comparing its tabId with them.
	 */
	public static String DIALPAD;
	public static String FAVORITES;
	public static String RECENT;
	public static String VOICEMAIL;
	
	//Instance of top status layout
	private LinearLayout layoutTopStatusBar;
	//missedcall badge text view instance
	private TextView txtRecentBadge;
	//voicemail badge text view instance
	private TextView txtVoicemailBadge;
	/**
	 * Guards the broadcast alert: set when BannerUpdate shows a popup and cleared by that popup's
	 * OK button, so at most one such popup is open at a time.
	 */
	public boolean isShowAlert;
	
	/**
	 * Cleared by the OK button of the dialog from showAlertSimPinAbsent.
	 */
	protected boolean isShowAlertPopup;
	//to store receiver status.
	private boolean receiverIsRegistered = false;
	// Tab index of Recent 
	private final int RECENT_INDEX = 2;
	// Tab index of Voice mail
	private final int VOICEMAIL_INDEX = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These must be loaded before any tab is added, because setupTab uses the same strings as
		// tab tags and onTabChanged can fire while tabs are being added.
		DIALPAD = getString(R.string.menu_keypad);
		FAVORITES = getString(R.string.string_voice_call_favourite);
		RECENT = getString(R.string.string_menu_recent);
		VOICEMAIL = getString(R.string.string_voice_call_voice_mail);
		
		setContentView(R.layout.activity_voice_call_tab);
		// One receiver instance is kept for the activity's life so onPause can unregister the
		// exact object onResume registered.
		mBannerUpdate = new BannerUpdate();
		//To get instance of tabhost.
		mTabHost = findViewById(android.R.id.tabhost);
		//Set the divider drawable to null.
		mTabHost.getTabWidget().setDividerDrawable(null);
		// Set before the tabs are added, so the listener also sees the keypad tab becoming current
		// during the first addTab; that path touches no badge view, which is still null then.
		mTabHost.setOnTabChangedListener(this);
		// The order of the four setupTab calls fixes the tab indices 0 to 3, which RECENT_INDEX
		// (2) and VOICEMAIL_INDEX (3) depend on.
		Intent contactIntent = new Intent().setClass(getApplicationContext(), VoiceCallActivity.class);
		//Adding keypad tab
		setupTab(new ImageView(getApplicationContext()), getString(R.string.menu_keypad), contactIntent, R.drawable.maxwell_activevoice_keypad);

		Intent favouriteIntent = new Intent().setClass(getApplicationContext(), FavouriteContactActivity.class);
		//Adding favourites tab
		setupTab(new ImageView(getApplicationContext()), getString(R.string.string_voice_call_favourite),  favouriteIntent,R.drawable.maxwell_menu_favorites);

		Intent recentIntent = new Intent().setClass(getApplicationContext(),RecentLogsList.class);
		//Adding recent tab
		setupTab(new ImageView(getApplicationContext()), getString(R.string.string_menu_recent),recentIntent,R.drawable.maxwell_menu_recents );

		Intent voiceMailIntent = new Intent().setClass(getApplicationContext(), Voicemail.class);
		//Adding voicemail tab
		setupTab(new ImageView(getApplicationContext()), getString(R.string.string_voice_call_voice_mail),voiceMailIntent,R.drawable.maxwell_menu_voicemail_notification);

		//Setting text color to badges of missed call and voice mail
		txtRecentBadge = (TextView)mTabHost.getTabWidget().getChildTabViewAt(RECENT_INDEX).findViewById(R.id.txtBadge);
		// The badge is found inside the indicator layout inflated by createTabView, so that layout
		// must contain txtBadge.
		txtRecentBadge.setTextColor(Color.WHITE);
		txtRecentBadge.setContentDescription(RECENT);
		
		txtVoicemailBadge = (TextView)mTabHost.getTabWidget().getChildTabViewAt(VOICEMAIL_INDEX).findViewById(R.id.txtBadge);
		txtVoicemailBadge.setTextColor(Color.WHITE);
		
		// Set content description of tabs
		mTabHost.getTabWidget().getChildTabViewAt(0).setContentDescription(DIALPAD);
		mTabHost.getTabWidget().getChildTabViewAt(1).setContentDescription(FAVORITES);
		mTabHost.getTabWidget().getChildTabViewAt(RECENT_INDEX).setContentDescription(RECENT);
		mTabHost.getTabWidget().getChildTabViewAt(VOICEMAIL_INDEX).setContentDescription(VOICEMAIL);
		
		//To get requested index of tabhost.
		int index = 0, recent_index = 0;
		// Extras may carry "index" and "recent_index"; a missing key reads as 0.
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			index = extra.getInt("index");
			// Applied for auto selection of Recent tab on Recent activity resume
			recent_index = extra.getInt("recent_index");
		}
		mTabHost.getCurrentTab();
		
		//Setting current tab index to tabhost 
		if(index != 0){
			// A nonzero "index" selects the tab saved in Configuration.currentVoicecallTabIndex,
			// not the extra's value; for example index 3 with a saved value of 1 opens Favourites,
			// while index 0 opens the keypad.
			mTabHost.setCurrentTab(Configuration.currentVoicecallTabIndex);
		}else{
			mTabHost.setCurrentTab(index);
		}
		
		// If call came from Recent activity then set selection to Recent tab
		if(recent_index == RECENT_INDEX){
			mTabHost.setCurrentTab(RECENT_INDEX);
		}		
	}

	@Override
	protected void onPause() {
		// Unregistering only while the flag is set avoids the IllegalArgumentException Android
		// throws for a receiver that is not registered.
		TheAppApplication.activityPaused(VoiceCallTab.class);
		if (receiverIsRegistered == true) {
			unregisterReceiver(mBannerUpdate);
			receiverIsRegistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			TheAppApplication.activityResumed(VoiceCallTab.class);

			layoutTopStatusBar = findViewById(R.id.layoutTopStatusBar);
			// The banner is redrawn on every resume because broadcasts sent while paused were not
			// received.
			BannerUtils.updateTopStatusBar(getApplicationContext(),
					layoutTopStatusBar);
			
			if (receiverIsRegistered == false) {
				// The same receiver handles four actions; RECEIVER_NOT_EXPORTED limits it to
				// broadcasts from this app.
				ContextCompat.registerReceiver(this, mBannerUpdate,
						new IntentFilter("com.lanveza.BANNER_UPDATE"),
						ContextCompat.RECEIVER_NOT_EXPORTED);
				ContextCompat.registerReceiver(this, mBannerUpdate, new IntentFilter(
						"com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF"),
						ContextCompat.RECEIVER_NOT_EXPORTED);
				ContextCompat.registerReceiver(this, mBannerUpdate, new IntentFilter(
						"com.lanveza.ACTION_STATUS_UNREGISTRATION"),
						ContextCompat.RECEIVER_NOT_EXPORTED);
				ContextCompat.registerReceiver(this, mBannerUpdate, new IntentFilter(
						"com.lanveza.ACTION_ALERT_MESSAGE"),
						ContextCompat.RECEIVER_NOT_EXPORTED);
				receiverIsRegistered = true;
			}

			// A one-shot flag: it is cleared, then the activity finishes and relaunches with its
			// own Intent; the badge code below still runs on the finishing instance.
			if (Configuration.isVoicemail) {
				Configuration.isVoicemail = false;
				Intent intent = getIntent();

				finish();
				startActivity(intent);
			}
			// Example: a count of 150 shows "99+", a count of 42 shows "42", and 0 hides the badge
			// while keeping the tab's space.
			if (Configuration.missedCallCounter == 0) {
				txtRecentBadge.setVisibility(View.INVISIBLE);
				mTabHost.getTabWidget().getChildTabViewAt(RECENT_INDEX).setContentDescription(RECENT);
			} else {
				txtRecentBadge.setVisibility(View.VISIBLE);
				if (Configuration.missedCallCounter > 99) {
					txtRecentBadge.setText("99+");				
					mTabHost.getTabWidget().getChildTabViewAt(RECENT_INDEX).setContentDescription(RECENT+" 99+ " + getString(R.string.desc_home_missedcall_counter));
				} else {
					txtRecentBadge.setText(String.valueOf(Configuration.missedCallCounter));
					mTabHost.getTabWidget().getChildTabViewAt(RECENT_INDEX).setContentDescription(RECENT+Configuration.missedCallCounter + getString(R.string.desc_home_missedcall_counter));
				}
			}

			// The voicemail badge shows no number, only whether the counter is nonzero.
			if (Configuration.voicemailCallCounter == 0) {
				txtVoicemailBadge.setVisibility(View.INVISIBLE);

			} else {
				txtVoicemailBadge.setVisibility(View.VISIBLE);
			}
		} catch (Exception exception) {
			// Any failure here is printed and otherwise ignored, so resume always completes.
			exception.printStackTrace();
		}

	}
	
	/**
	 * Builds, without showing, a non-cancelable dialog containing only the message; the caller
	 * must call show(). Its OK button clears isShowAlert so the next alert broadcast can open a
	 * popup.
	 */
	public synchronized AlertDialog showAlertPopup(String strTitle,
			String strMessage) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				VoiceCallTab.this);
		alertDialog.setMessage(strMessage);
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isShowAlert = false;
					}
				});
		return alertDialog.create();
	}
	
	/**
	 * The tag is both the label passed to createTabView and the tab id later passed to
	 * onTabChanged.
	 */
	private void setupTab(final View view, final String tag, Intent intent,int iconImageResource) {
		// Creating instance for tab view.
		View tabview = createTabView(mTabHost.getContext(), tag,iconImageResource);
    	//Capturing tabSpec for tab.
		TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
		//Adding view & intent to tab.
		mTabHost.addTab(setContent);
	}

	/**
	 * The layout is inflated with no parent because TabHost attaches it as the indicator; the text
	 * is shown under the icon.
	 */
	private static View createTabView(final Context context, final String text, int iconImageResource) {
		//Getting instacnce for layout inflator.
		View view = LayoutInflater.from(context).inflate(R.layout.maxwell_voicecall_tab_bg, null);

		//Getting instance for tab icon image.
		ImageView imageView = view.findViewById(R.id.tabsImage);
		//Setting icon image of the tab.
		imageView.setImageResource(iconImageResource);	
		((TextView) view.findViewById(R.id.tabsLabel)).setText(text);
		return view;

	}

	// On tab chagnes it will fire to update the status of Configuration class
	// for missed call and voice mail counter
	@Override
	public void onTabChanged(String tabId) {

		try {
			// Opening Voicemail clears its flag and counter and removes the badge; any other tab
			// sets voiceMailFlag back to true.
			if (tabId.equals(VOICEMAIL)) {

				Configuration.voiceMailFlag = false;
				Configuration.voicemailCallCounter=0;
				txtVoicemailBadge.setVisibility(View.GONE);
				
			} else {

				Configuration.voiceMailFlag = true;
			}
			// Opening Recent zeroes the missed-call counter and resets the tab description to the
			// bare label; onResume re-reads the counter and can show the badge again.
			if (tabId.equals(RECENT)) {

				Configuration.missedCallCounter=0;
				mTabHost.getTabWidget().getChildTabViewAt(RECENT_INDEX).setContentDescription(RECENT);
				
				if(Configuration.missedCallCounter==0)
				{
					txtRecentBadge.setVisibility(View.GONE);	
					
				}
			}
		} catch (Exception exception) {

			exception.printStackTrace();
		}
	}

	//Receiver class to update the maxwell status in top layout.
	public class BannerUpdate extends BroadcastReceiver {
		/**
		 * Dispatches on the action name, ignoring case; an Intent with no action does nothing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Looked up on each broadcast rather than cached in the activity.
			SipManager mSipManager = SipManager
					.getInstance(getApplicationContext());
			if (intent.getAction() != null) {
				if (intent.getAction().equalsIgnoreCase(
						"com.lanveza.BANNER_UPDATE")) {
					// While SIP is still registered only the banner is redrawn; otherwise the
					// connected flag and banner values are reset first, so the redraw shows the
					// defaults.
					if (mSipManager.isRegistered()) {

						BannerUtils.updateTopStatusBar(
								getApplicationContext(), layoutTopStatusBar);
					} else {

						Configuration.setIsMaxwellConnected(false);
						BannerValues.setDefaultValues();
						BannerUtils.updateTopStatusBar(
								getApplicationContext(), layoutTopStatusBar);

					}

				} else if (intent.getAction().equalsIgnoreCase(
						"com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF")) {

					// Unregister call
					mSipManager.unRegister();
					// Unlike the unregistration branch, this path keeps the connected flag and
					// banner values as they are before redrawing.
					BannerUtils.updateTopStatusBar(getApplicationContext(),
							layoutTopStatusBar);

				} else if (intent.getAction().equalsIgnoreCase(
						"com.lanveza.ACTION_STATUS_UNREGISTRATION")) {

					// Full disconnect: unregister from SIP, mark it disconnected, restore the
					// default banner values, then redraw.
					mSipManager.unRegister();
					Configuration.setIsMaxwellConnected(false);
					BannerValues.setDefaultValues();
					BannerUtils.updateTopStatusBar(getApplicationContext(),
							layoutTopStatusBar);
				} else if (intent.getAction().equalsIgnoreCase(
						"com.lanveza.ACTION_ALERT_MESSAGE")) {

					// Both strings stay null when the Intent has no extras, and then no popup is
					// shown.
					String strAlertTitle = null;
					String strAlertMessage = null;
					Bundle bundle = intent.getExtras();
					if (bundle != null) {

						strAlertTitle = bundle
								.getString("KEY_ALERT_TITLE");
						strAlertMessage = bundle
								.getString("KEY_ALERT_MESSAGE");
					}
					// Popup generation
					if (!isShowAlert) {
						if (strAlertTitle != null && strAlertMessage != null) {
							// Set before show() so a second alert arriving while this one is open
							// is ignored until OK is pressed.
							isShowAlert = true;
							showAlertPopup(strAlertTitle, strAlertMessage)
									.show();

						}
					}					
				} 
			}

		}
	}

	/**
	 * Chooses the message from the first two characters of Configuration.transceiver, which must
	 * hold at least two characters or substring throws; "TM" selects one message and anything else
	 * the other. The dialog is returned unshown.
	 */
	public synchronized AlertDialog showAlertSimpin() {
		
		String speedDial_activationStatus = Configuration.transceiver.substring(
				0, 2);
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		if (speedDial_activationStatus.equals("TM")) {
			
			alertDialog.setMessage(R.string.alert_sim_not_configured);
			
		} else {
			
			alertDialog.setMessage(R.string.alert_sim_not_configured_tm);
			
		}

		alertDialog.setCancelable(false);


		alertDialog.setPositiveButton(getString(R.string.dialog_simpin_unlock), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only admin users reach the security settings; everyone else gets a short toast
				// instead.
				if (!User.isAdmin()) {

					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_no_admin_rights));	
				}else{
					
					startActivity(new Intent(getApplicationContext(), SecuritySettings.class));
				}				
			}
		});
		
		alertDialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The negative button closes the dialog and changes no state.
				dialog.dismiss();
			}
		});
		return alertDialog.create();
	}

	/**
	 * Same shape as showAlertPopup but clears isShowAlertPopup on OK; the title is not placed on
	 * the dialog.
	 */
	public synchronized AlertDialog showAlertSimPinAbsent(String strTitle,
			String strMessage) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				VoiceCallTab.this);
		alertDialog.setMessage(strMessage);
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isShowAlertPopup = false;
					}
				});
		return alertDialog.create();
	}
}
