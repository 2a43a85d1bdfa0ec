/*
 * Loads two boolean power settings from a remote service, lets an admin edit them as preferences,
 * and sends them back only if they changed. onCreate checks the connection and admin rights, then
 * starts GetPowerSettingsValueLoader. When the fetch returns, its results go into the default
 * SharedPreferences, the preference screen is inflated, and a snapshot of the values is stored in
 * mCurrentSettings. On back press the stored preferences are compared with that snapshot. If they
 * differ, a dialog either uploads them through SetPowerSettingLoader or writes the snapshot back.
 * Both loaders share the progressDialog field.
 */
package com.lanveza.settings.general;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.Configurations;
import com.lanveza.data.GetSettingsResponse;
import com.lanveza.data.SetResults;
import com.lanveza.data.SetSettingsResponse;
import com.lanveza.data.User;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.webservices.GetSettings;
import com.lanveza.webservices.SetSetting;

import java.util.HashMap;

public class PowerSettings extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Default SharedPreferences holding both switches. GetPowerSettingsValueLoader reassigns it
	 * from the application context, which yields the same default preference file.
	 */
	private SharedPreferences settings;

	/**
	 * Shared by both loaders: created and shown in onPreExecute, then dismissed and nulled in
	 * onPostExecute.
	 */
	public ProgressDialog progressDialog;
	public static final String PREF_POWER_WI_FI	= "pref_power_wi_fi";
	private final String PREF_POWER_GPS	= "pref_power_gps";
	private final boolean DEFAULT_PREF_POWER_WI_FI = false;
	private final boolean DEFAULT_PREF_POWER_GPS = false;
	/**
	 * Snapshot of the values as fetched from the device, keyed by preference key with Boolean
	 * values. It is filled by saveCurrentSettings and cleared to null by revertCurrentChanges.
	 */
	private HashMap<String, Object> mCurrentSettings;
	public SetPowerSettingLoader mSetPowerSettingLoader;
	public GetPowerSettingsValueLoader mGetPowerSettingsValueLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Climbs three parents from the list view to reach the activity's LinearLayout. The
		// toolbar is added at index 0 so it appears above the list.
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
		root.addView(toolbar, 0); 
		try {
			settings 	= PreferenceManager.getDefaultSharedPreferences(this);
			mCurrentSettings = new HashMap<>();
			PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
			// The preference screen is not inflated here. It appears only once the fetch succeeds,
			// so a non-admin or disconnected user gets a toast and the screen closes without
			// showing any switches.
			if(Configuration.isMaxwellConnected() && mGetPowerSettingsValueLoader == null){
				if(User.isAdmin()){
					mGetPowerSettingsValueLoader = (GetPowerSettingsValueLoader) new GetPowerSettingsValueLoader().execute();
				} else {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
					finish();
				}
			} else {
				finish();
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}


	}

	@Override
	protected void onResume(){
		super.onResume();
		LinearLayout layoutSettingTopStatusBar= findViewById(R.id.layoutSettingsTopStatusBar);
		setBannerLayout(layoutSettingTopStatusBar,getString(R.string.title_activity_powersettings));
	}

	public void onBackPressed(){
		try{
			// Each stored switch is compared with its snapshot by parsing the snapshot's Boolean
			// through its string form. For example, with a snapshot of Wi-Fi true and GPS false,
			// turning GPS on fails the second test, so the save dialog appears.
			if(settings.getBoolean(PREF_POWER_WI_FI, DEFAULT_PREF_POWER_WI_FI) == Boolean.valueOf(mCurrentSettings.get(PREF_POWER_WI_FI).toString())
					&& settings.getBoolean(PREF_POWER_GPS, DEFAULT_PREF_POWER_GPS) == Boolean.valueOf(mCurrentSettings.get(PREF_POWER_GPS).toString())) {
				finish();
			}else {
				showAlert(getString(R.string.save),getString(R.string.save_message)).show();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the save-or-discard dialog without showing it; the caller calls show(). Cancel writes
	 * the snapshot back and closes the screen. Save checks the Wi-Fi flag, the connection, the
	 * login and admin rights in that order before it starts the upload. Every failure except the
	 * admin check only shows a toast and leaves the screen open.
	 */
	public AlertDialog showAlert(String title,String message){
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		// Not cancelable, so the user must pick Save or Cancel to leave the dialog.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				dialog.cancel();
				revertCurrentChanges();
				finish();
			}
		});

		alertDialogBuilder.setPositiveButton(getString(R.string.save),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				if(Configuration.isWIFION){
					if(Configuration.isMaxwellConnected()){
						if(Configuration.isUserLogIn){
							if(User.isAdmin()){
								// The activity closes in the loader's onPostExecute, whatever the
								// upload's outcome.
								mSetPowerSettingLoader = (SetPowerSettingLoader) new SetPowerSettingLoader().execute();

							}else{
								ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
								finish();
							}
						}else{
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
						}
					}else{
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
					}
				} else{
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
				}

			}
		});
		return alertDialogBuilder.create();
	}

	/**
	 * Writes the snapshot back with apply() and then drops the snapshot. If the snapshot holds no
	 * entry, the toString call throws and is caught, so nothing is written.
	 */
	private void revertCurrentChanges() {
		try {
			SharedPreferences.Editor editor;
			editor = settings.edit();
			editor.putBoolean(PREF_POWER_WI_FI, Boolean.valueOf(mCurrentSettings.get(PREF_POWER_WI_FI).toString()));
			editor.putBoolean(PREF_POWER_GPS, Boolean.valueOf(mCurrentSettings.get(PREF_POWER_GPS).toString()));
			editor.apply();
			mCurrentSettings = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes are not acted on as they happen. Differences are detected only by onBackPressed's
	 * comparison.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

	/**
	 * Records the values just written from the device response, so onBackPressed compares against
	 * what the device reported.
	 */
	private void saveCurrentSettings(){
		try {
			mCurrentSettings.put(PREF_POWER_WI_FI, settings.getBoolean(PREF_POWER_WI_FI, DEFAULT_PREF_POWER_WI_FI));
			mCurrentSettings.put(PREF_POWER_GPS, settings.getBoolean(PREF_POWER_GPS, DEFAULT_PREF_POWER_GPS));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addPreferenceForApiBelow11() {   
		// Clearing the current screen first means repeated calls replace the preferences instead
		// of appending a second copy.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.pref_power);
	}

	private class SetPowerSettingLoader extends AsyncTask<Void, Void, SetSettingsResponse> {
		SetSettingsResponse pResponse;

		public SetPowerSettingLoader(){

		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(PowerSettings.this);
			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Looks up the platform's message TextView by its resource name. Text size is 22 when
			// the screen_type resource equals "7-inch-tablet", otherwise 15.
			TextView msgView = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			msgView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")? 22:15);
		}
		@Override
		protected SetSettingsResponse doInBackground(Void... params)
		{
			try{
				pResponse = new SetSettingsResponse();
				if(Configuration.isMaxwellConnected()){			
					// "BB" holds the Wi-Fi power setting, "BA" the GPS power setting
					SetSetting webService = new SetSetting(new String[]{"BB","BA"},
							new String[]{String.valueOf(settings.getBoolean(PREF_POWER_WI_FI, DEFAULT_PREF_POWER_WI_FI)),
							String.valueOf(settings.getBoolean(PREF_POWER_GPS, DEFAULT_PREF_POWER_GPS))});
					// Any exception clears pResponse so the failure is reported to the user.
					pResponse = webService.setSettings();

				}
			}catch (Exception e) {
				e.printStackTrace();
				pResponse = null;
			}
			return pResponse;
		}
		/**
		 * An overall error of -1 or 0 counts as accepted, and then each per-tag result with a
		 * nonzero error shows its own message. Every path, including an exception, ends with
		 * finish().
		 */
		protected void onPostExecute(SetSettingsResponse pRes)
		{
			try {
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(pRes != null){
					// Example: overall error 0, with BB at error 0 and BA at error 3, shows only
					// BA's message and then closes.
					if(pRes.getError() == -1 || pRes.getError() == 0){
						SetResults[] results = pRes.getSetResults();
						for (SetResults setResults : results) {
							if(setResults.getTag().equals("BB")){
								if(setResults.getError() !=0){
									ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), setResults.getMessage());
								}
							}else if(setResults.getTag().equals("BA")){
								if(setResults.getError() !=0){
									ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), setResults.getMessage());
								}

							}
						}
					}else{
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pRes.getErrorMessage());
					}
				}else{
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
				}
				finish();

			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
	}

	private class GetPowerSettingsValueLoader extends AsyncTask<Void, Void, GetSettingsResponse> {
		private GetSettings mGetSettings;
		private GetSettingsResponse mGetSettingsResponse;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(PowerSettings.this);
			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			TextView msgView = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			msgView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")? 22:15);
		}
		@Override
		protected GetSettingsResponse doInBackground(Void... params)
		{
			try{
				// Requests the same two tags that SetPowerSettingLoader writes.
				mGetSettings = new GetSettings(new String[]{"BB","BA"});
				mGetSettingsResponse = mGetSettings.getSettings();
			}catch (Exception e) {
			}
			return mGetSettingsResponse;
		}
		protected void onPostExecute(GetSettingsResponse getSettingsResponse)
		{
			// Both default to false, so a tag missing from the configurations is stored as off.
			Boolean isWIFIOn = false, isGPSOn = false;
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(getSettingsResponse != null){
				if(getSettingsResponse.getError() == -1 || getSettingsResponse.getError() == 0){
					Configurations[] configurations = getSettingsResponse.getConfigurations();
					for (Configurations configuration : configurations) {
						if(configuration.getTag().equals("BB")){
							// Any value ending in "true" is on; every other value, including
							// "false", is off.
							isWIFIOn = configuration.getValue().endsWith("true")? true:false;
						} else if(configuration.getTag().equals("BA")){
							isGPSOn = configuration.getValue().endsWith("true")? true:false;
						}
					}
					settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(PREF_POWER_WI_FI, isWIFIOn);
					editor.putBoolean(PREF_POWER_GPS, isGPSOn);
					editor.apply();
				}else{
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getSettingsResponse.getErrorMessage());
				}
				// Runs even when the response carried an error. The screen is then shown with
				// whatever values were already stored.
				addPreferenceForApiBelow11();
				// Must follow the writes above: apply() updates the in-memory preferences at once,
				// so the snapshot sees the fetched values.
				saveCurrentSettings();
			}else{
				// A null response, such as when the request threw, is reported and closes the screen.
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
				finish();
			}
		}
	}

}
