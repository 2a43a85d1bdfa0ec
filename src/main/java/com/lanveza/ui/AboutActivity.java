/*
 * Shows six name/value pairs of device and app details in a list and lets the user email them.
 * onCreate may start a one-shot GetStatusLoader to query the device in the background and builds
 * the list with placeholder dashes. It also routes the email button through a SIM-state check.
 * While the screen is resumed, an AboutUpdate receiver listens for three broadcast actions and
 * calls setInfo. setInfo rewrites the six values from AboutAndTrackDtata, or back to dashes, and
 * refreshes the adapter. The loader also calls setInfo when it finishes, so fetched values appear
 * once the query completes.
 */
package com.lanveza.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.AboutAndTrackDtata;
import com.lanveza.data.GetStatusResponse;
import com.lanveza.data.TagOptions;
import com.lanveza.data.User;
import com.lanveza.settings.general.SecuritySettings;
import com.lanveza.utils.AboutListAdapter;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.webservices.GetStatus;

import java.util.ArrayList;

// Shows the about list (device and app information) using a static layout.
public class AboutActivity extends TheAppActivity {
	public static final String TAG = "AboutActivity";
	private AboutUpdate bannerUpdate;
	/**
	 * Guards unregisterReceiver so onPause and onDestroy only unregister after onResume registered
	 * the receiver, and never twice.
	 */
	private boolean receiverIsRegistered = false;
	/**
	 * Non-null while a status query started by this activity is in flight; onPostExecute sets it
	 * back to null.
	 */
	private GetStatusLoader mGetStatusLoader;  
	private AboutListAdapter mAboutListAdapter;
	private String appVersion;
	AlertDialog alert =null;

	// ArrayList For having the name of all item
	ArrayList<String> mAboutItemNameList = new ArrayList<String>();
	// ArrayList For having the value of all item
	ArrayList<String> mAboutItemValueList = new ArrayList<String>();
	private final String EMAIL_TO ="";
	private  String EMAIL_SUBJECT = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);

		// The query runs only when the device is connected and Configuration.isAboutDataGet is
		// true. Clearing the flag right away means later creations skip the query until the flag
		// is set true again.
		if ( Configuration.isMaxwellConnected() && Configuration.isAboutDataGet
				&& mGetStatusLoader == null) {
			mGetStatusLoader = new GetStatusLoader();
			mGetStatusLoader.execute();
			Configuration.isAboutDataGet = false;
		} 


		EMAIL_SUBJECT =

				getString(R.string.help_about_data);

		// Builds the list with placeholders before any data arrives; setInfo relies on the six
		// entries created here because it replaces values by index.
		setUI();

		final Button btnEmailLogs = findViewById(R.id.btnEmailLogs);
		btnEmailLogs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Maps Configuration.isSimPin to a case: absent 0, unknown 1, puk-required 2,
				// pin-required 3. Any other value keeps -1 and falls to the default, which sends
				// the logs.
				int simPinState = -1;

				if(Configuration.isSimPin.equals("absent")){
					simPinState=0;
				}else if(Configuration.isSimPin.equals("unknown")){
					simPinState=1;
				}
				else if(Configuration.isSimPin.equals("puk-required")){
					simPinState=2;
				}
				else if(Configuration.isSimPin.equals("pin-required")){
					simPinState=3;
				}


				switch (simPinState) {
					case 0: // sim absent

						showAlertPopup("", AboutActivity.this.getResources().getString(R.string.alert_sim_absent), "none").show();
						break;

					case 1: // sim unknown

						showAlertPopup("", AboutActivity.this.getResources().getString(R.string.alert_sim_absent), "none").show();
						break;

					case 2: // sim puk-required

						// PUK and PIN states both show the dialog that leads to the security
						// settings, and no logs are sent.
						showAlertSimpin().show();//configure in setting alert

						break;

					case 3: // sim pin-required

						showAlertSimpin().show();//configure in setting alert

						break;

					default:

						sendDiagnosticLogs();
						break;
				}

			}
		});
	}

	private void setUI() {

		try {
			// If the package lookup fails, appVersion stays null and that null is what gets added
			// as the version value below.
			appVersion = AboutActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			L.print(0, TAG, "setUI() " + e.getMessage());
			e.printStackTrace();
		}

		mAboutItemNameList.add(getString(R.string.maxwell_serial_number));
		mAboutItemNameList.add(getString(R.string.maxwell_iridium_IMEI));
		mAboutItemNameList.add(getString(R.string.maxwell_theApp_version));
		mAboutItemNameList.add(getString(R.string.maxwell_firmware_version));		
		mAboutItemNameList.add(getString(R.string.maxwell_transceiver_version));
		mAboutItemNameList.add(getString(R.string.maxwell_sim_iccid));
     	

			// Values line up by index with the names above; "-" marks data not yet read from the
			// device, and index 2 carries the app version.
			mAboutItemValueList.add("-");
			mAboutItemValueList.add("-");
			mAboutItemValueList.add(appVersion);
			mAboutItemValueList.add("-");
			mAboutItemValueList.add("-");
			mAboutItemValueList.add("-");


		ListView myList = findViewById(R.id.listAboutItem);
		myList.setScrollContainer(false);
		mAboutListAdapter = new AboutListAdapter(AboutActivity.this,mAboutItemNameList, mAboutItemValueList);
		myList.setAdapter(mAboutListAdapter);
	}


	/**
	 * Unregistering here means broadcasts are handled only while the screen is in the foreground;
	 * onResume registers again.
	 */
	protected void onPause() {
		if (receiverIsRegistered) {
			unregisterReceiver(bannerUpdate);
			receiverIsRegistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// A fresh receiver is made on each resume and registered for all three actions below,
			// but only if no registration is still marked active.
			bannerUpdate = new AboutUpdate();
			setBannerLayout((LinearLayout) findViewById(R.id.layoutTopStatusBar));
			if (!receiverIsRegistered) {
				// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this
				// receiver.
				ContextCompat.registerReceiver(this, bannerUpdate, new IntentFilter("com.lanveza.BANNER_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
				ContextCompat.registerReceiver(this, bannerUpdate, new IntentFilter("com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF"), ContextCompat.RECEIVER_NOT_EXPORTED);
				ContextCompat.registerReceiver(this, bannerUpdate, new IntentFilter("com.lanveza.ACTION_STATUS_UNREGISTRATION"), ContextCompat.RECEIVER_NOT_EXPORTED);
				receiverIsRegistered = true;
			}	
			// Refreshes on each resume so the values match the current connection state without
			// waiting for a broadcast.
			setInfo();

		} catch (Exception e) {
			L.print(0, TAG, "onResume()" + e.getMessage());
			e.printStackTrace();

		}
	}
    @Override
    protected void onDestroy() {
        // Repeats the onPause cleanup in case the receiver is still marked registered at
        // destruction.
        if (receiverIsRegistered) {
            unregisterReceiver(bannerUpdate);
            receiverIsRegistered = false;
        }
        super.onDestroy();
        L.print(2, TAG, "onDestroy");
        finish();
    }
	// The BroadcastReceiver that refreshes the values when banner or
	// status broadcasts are received
	public class AboutUpdate extends BroadcastReceiver {

		/**
		 * The intent's action and extras are ignored; every registered broadcast triggers the same
		 * full refresh.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			try {


				setInfo();
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	//get the values in list
	public void setInfo() {
		// Overwrites all six slots by index, so it needs the list built by setUI. When the device
		// is disconnected, every device value reverts to "-" and only index 2 keeps the app
		// version.
		if (Configuration.isMaxwellConnected()) {
			mAboutItemValueList.set(0, AboutAndTrackDtata.getMaxwellSerialNumer());
			mAboutItemValueList.set(1, AboutAndTrackDtata.getIridiumIMEI());
			mAboutItemValueList.set(2, appVersion);
			mAboutItemValueList.set(3, AboutAndTrackDtata.getMaxwellFirmwareVersion());
			mAboutItemValueList.set(4, AboutAndTrackDtata.getMaxwellTranceiverVersion());
			mAboutItemValueList.set(5, AboutAndTrackDtata.getSIMICCID());
   		 
		} else {
			mAboutItemValueList.set(0, "-");
			mAboutItemValueList.set(1, "-");
			mAboutItemValueList.set(2, appVersion);
			mAboutItemValueList.set(3, "-");
			mAboutItemValueList.set(4, "-");
			mAboutItemValueList.set(5, "-");


		}

		mAboutListAdapter.notifyDataSetChanged();
	}

	private void sendDiagnosticLogs() {
		try {

			// The email body is built from AboutAndTrackDtata at click time, one "label : value"
			// line per field, and includes fields not shown in the list, such as the hardware
			// version.
			Intent itIntent = new Intent(Intent.ACTION_SEND);
			itIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { EMAIL_TO });
			itIntent.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);

			String bodyContent = this.getString(R.string.maxwell_theApp_version) + " : " + appVersion + "\n" + this.getString(R.string.maxwell_iridium_serial) + " : " + AboutAndTrackDtata.getMaxwellSerialNumer() + "\n"
					+ this.getString(R.string.maxwell_iridium_firmware) + " : " + AboutAndTrackDtata.getMaxwellFirmwareVersion() + "\nIMEI : " + AboutAndTrackDtata.getIridiumIMEI() + "\n" 
					+ this.getString(R.string.maxwell_transceiver_version) + " : " + AboutAndTrackDtata.getMaxwellTranceiverVersion() + "\n" + this.getString(R.string.maxwell_pcb_rev)+ " : " + AboutAndTrackDtata.getMaxwellHardwareVersion()+ "\n"+ "ICCID" + " : " + AboutAndTrackDtata.getSIMICCID()+ "\n";
			itIntent.putExtra(Intent.EXTRA_TEXT, bodyContent);
			// The message/rfc822 type steers the chooser toward email apps.
			itIntent.setType("message/rfc822");

			// The user picks the mail client; if starting it fails, the exception is only printed.
			startActivity(Intent.createChooser(itIntent, "Choose an Email client :"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs one device status query off the UI thread behind a non-cancellable progress dialog,
	 * then refreshes the list back on the UI thread.
	 */
	private class GetStatusLoader extends AsyncTask<Void, Void, GetStatusResponse> {

    	private GetStatus getStatus;

    	private GetStatusResponse gResponse;
    	private ProgressDialog progressDialog;

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		progressDialog = new ProgressDialog(AboutActivity.this);
    		progressDialog.setMessage(AboutActivity.this.getString(R.string.dialog_please_wait));
    		progressDialog.setIndeterminate(false);
    		progressDialog.setCancelable(false);
    		progressDialog.show();
    		// Finds the platform's own message TextView inside the dialog to size its text: 22
    		// when the screen_type string is "7-inch-tablet", 15 otherwise.
    		TextView tv = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));   
			tv.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")? 22: 15);				
    	}

    	@Override
    	protected GetStatusResponse doInBackground(Void... params) {

    		try {
    			// Query the device status only while it is connected
    			if ( Configuration.isMaxwellConnected() ) {
    				getStatus = new GetStatus();
    				TagOptions  tagOptions = new TagOptions("all", "","");
    				gResponse = getStatus.getStatus(tagOptions);
    			}
    
    		} catch (Exception e) {
    			L.print(0, TAG, "doInBackground" + e.getMessage());
    	
    		}

    		// Stays null when the device was not connected or the query threw, so onPostExecute
    		// skips the error check and only refreshes.
    		return gResponse;
    	}// end doInBackground

    	@Override
    	protected void onPostExecute(GetStatusResponse gResponse) {
    		if (progressDialog != null) 
    			progressDialog.dismiss();
    		progressDialog = null;

    		if(gResponse!= null){

    			// Any error value other than -1 is treated as a failure and its message is shown
    			// as a toast; -1 counts as success, and the fetched values are printed.
    			if ((gResponse.getError()) != -1) {
    				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, AboutActivity.this.getApplicationContext(), gResponse.getErrorMessage());
    			} 
    			else { 
					 System.out.println("App ........."+AboutAndTrackDtata.getMaxwellSerialNumer());
					 System.out.println(AboutAndTrackDtata.getIridiumIMEI());
					 System.out.println(AboutAndTrackDtata.getMaxwellFirmwareVersion());
					 System.out.println(AboutAndTrackDtata.getMaxwellTranceiverVersion());
					 System.out.println(AboutAndTrackDtata.getSIMICCID());

					 setInfo();
				}
			}
    		// Runs in every outcome, so after an error or a null response the list still reflects
    		// the current connection state.
    		setInfo();

    		mGetStatusLoader =null;
    	}
	} //async end
/**
 * Builds a non-cancellable dialog for a locked SIM but does not show it. The message depends on
 * whether Configuration.transceiver starts with "TM", and substring(0, 2) throws if that string
 * has fewer than two characters. The unlock button opens SecuritySettings for admins and shows a
 * no-rights toast to other users; OK only dismisses.
 */
public AlertDialog showAlertSimpin(){ 

	String transceiver=Configuration.transceiver.substring(0, 2);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		if (transceiver.equals("TM")) {		
		dialog.setMessage(R.string.alert_sim_not_configured);
			}else{
		dialog.setMessage(R.string.alert_sim_not_configured_tm);
		}
		dialog.setCancelable(false);

		dialog.setPositiveButton(getString(R.string.dialog_simpin_unlock), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				if (!User.isAdmin()) {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, AboutActivity.this, getString(R.string.toast_no_admin_rights));
				} else {
					startActivity(new Intent(AboutActivity.this, SecuritySettings.class));
				}

			}
		});
   
          dialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                   @Override
                  public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                   }
 });

		return dialog.create();
	}
	
}
