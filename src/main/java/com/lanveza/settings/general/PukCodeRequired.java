/*
 * Collects a PUK code and a new SIM PIN as two text preferences and submits both to the device as
 * one security task. The entered values live in the default SharedPreferences only while the
 * screen is in use: onCreate, Cancel, failed submissions and onDestroy all reset them to empty.
 * Back closes the screen at once when both fields are empty, otherwise it asks to save. Save
 * requires both fields to be non-empty and starts at most one SetPukCodeLoader at a time. A
 * response code of 1 marks the SIM as ready and closes the screen; other outcomes clear the fields
 * and rebuild the screen.
 */
package com.lanveza.settings.general;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.webservices.SecurityPerformTask;

import java.util.HashMap;

public class PukCodeRequired extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	private SharedPreferences settings;

	/**
	 * Caps typed input at 8 characters for both fields.
	 */
	private InputFilter[] 	pinFilter;
	private Preference 	prefPukCode, prefNewSimPin;
	private SetPukCodeLoader mSetPukCode;
	public ProgressDialog pDialog;
	
	private final String PREF_PUK_CODE	= "pref_puk_code";
	private final String PREF_NEW_SIM_PIN	= "pref_new_sim_pin";
	/**
	 * An empty string serves as both the default and the "nothing entered" marker tested in
	 * onBackPressed.
	 */
	private final String DEFAULT_PUK_CODE	= "";
	private final String DEFAULT_NEW_SIM_PIN	= "";

	private HashMap<String, Object> mCurrentSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
		root.addView(toolbar, 0); 
		// The listener refreshes summaries on any preference change. updateSummaries catches the
		// failure when a change arrives before the preferences have been looked up.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		settings 	= PreferenceManager.getDefaultSharedPreferences(this);
		mCurrentSettings = new HashMap<>();
		pinFilter = new InputFilter[1];
		pinFilter[0] = new InputFilter.LengthFilter(8);
		// Clears both stored values before inflating, so the fields start empty rather than
		// showing values left in the preference file.
		revertCurrentChanges();
		addPreferenceForApiBelow11();
	}

	/**
	 * Clears the codes from SharedPreferences when the activity is destroyed, so they do not stay
	 * stored after the screen goes away.
	 */
	protected void onDestroy(){
		try {

			revertCurrentChanges();
			mCurrentSettings = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume(){
		super.onResume();
		LinearLayout layoutSettingTopStatusBar= findViewById(R.id.layoutSettingsTopStatusBar);
		setBannerLayout(layoutSettingTopStatusBar,getString(R.string.title_activity_pukrequired));
	}

	public void onBackPressed(){
		if(settings.getString(PREF_PUK_CODE, DEFAULT_PUK_CODE).equals(DEFAULT_PUK_CODE) && settings.getString(PREF_NEW_SIM_PIN, DEFAULT_NEW_SIM_PIN).equals(DEFAULT_NEW_SIM_PIN)){
			finish();
		}else{
			showAlert(getString(R.string.save),getString(R.string.save_message)).show();
		}
	}

	/**
	 * Shows each stored value as its preference's summary. The catch covers calls made while
	 * prefPukCode or prefNewSimPin is still null.
	 */
	public void updateSummaries(){
		try{
			prefPukCode.setSummary(settings.getString(PREF_PUK_CODE, DEFAULT_PUK_CODE));
			prefNewSimPin.setSummary(settings.getString(PREF_NEW_SIM_PIN, DEFAULT_NEW_SIM_PIN));

		}catch (Exception e) {
			e.printStackTrace();
		}
	} 

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateSummaries();
	}
	public AlertDialog showAlert(String title,String message){
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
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
				// Both fields must be non-empty. An empty PUK code is reported before the PIN is
				// checked.
				if(!(settings.getString(PREF_PUK_CODE, DEFAULT_PUK_CODE)).equals("")){
					if(!(settings.getString(PREF_NEW_SIM_PIN, DEFAULT_NEW_SIM_PIN)).equals("")){
						// mSetPukCode stays set while a request runs and is reset at the end of
						// onPostExecute, so repeated taps on Save start only one task.
						if(mSetPukCode == null){
							mSetPukCode = (SetPukCodeLoader) new SetPukCodeLoader().execute();
						}
					}else {
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.setting_security_blank_sim_pin));
					}
				}else {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.setting_security_blank_puk_code));
				}



			}
		});
		return alertDialogBuilder.create();
	}

	/**
	 * Resets both values to empty, not to what was entered before.
	 */
	private void revertCurrentChanges() {
		SharedPreferences.Editor editor;
		editor = settings.edit();
		editor.putString(PREF_PUK_CODE, DEFAULT_PUK_CODE);
		editor.putString(PREF_NEW_SIM_PIN, DEFAULT_NEW_SIM_PIN);
		editor.apply();
	}

	private void saveCurrentSettings(){
		mCurrentSettings.put(PREF_PUK_CODE, DEFAULT_PUK_CODE);
		mCurrentSettings.put(PREF_NEW_SIM_PIN, DEFAULT_NEW_SIM_PIN);
	}

	@SuppressWarnings("deprecation")
	public void addPreferenceForApiBelow11() {   
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.pref_puk_code_required);
		prefPukCode = findPreference(PREF_PUK_CODE);
		prefNewSimPin = findPreference(PREF_NEW_SIM_PIN);
		((EditTextPreference)prefPukCode).getEditText().setFilters(pinFilter);
		((EditTextPreference)prefPukCode).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return SettingsValidation.pukCodeCheck(getApplicationContext(), newValue.toString());
			}
		});
		((EditTextPreference)prefNewSimPin).getEditText().setFilters(pinFilter);
		((EditTextPreference)prefNewSimPin).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return SettingsValidation.simPinCheck(getApplicationContext(), newValue.toString());
			}
		});
		saveCurrentSettings();
		updateSummaries();
	}

	private class SetPukCodeLoader extends AsyncTask<Void, Void, PerformTaskResponse> {
		private PerformTaskResponse pResponse;

		public SetPukCodeLoader(){

		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Creates the dialog only when none exists, so one is never stacked over another.
			if(pDialog==null){
				pDialog = new ProgressDialog(PukCodeRequired.this);
				pDialog.setMessage(getString(R.string.dialog_please_wait));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				TextView msgView = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
				// Text size is 22 when the screen_type resource equals "7-inch-tablet", otherwise
				// 15.
				msgView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")? 22:15);
			}
		}
		@Override
		protected PerformTaskResponse doInBackground(Void... params)
		{
			try{
				// A -1 result is the fallback when not connected or when the call throws;
				// onPostExecute reports -1 as a failure.
				pResponse = new PerformTaskResponse(-1);
				pResponse.setErrorMessage(getString(R.string.string_no_connection_maxwell));
				if(Configuration.isMaxwellConnected()){		
					pResponse = new SecurityPerformTask("4",new String[]{"PUK code","SIM PIN"},
							new String[]{settings.getString(PREF_PUK_CODE, ""),settings.getString(PREF_NEW_SIM_PIN,"")},
							new String[]{"string","string"}).performTask();
					// Pauses for 2 s after the call returns. This runs on the background thread,
					// so the progress dialog stays up meanwhile.
					SystemClock.sleep(2000);

				}
			}catch (Exception e) {
			}
			return pResponse;
		}
		protected void onPostExecute(PerformTaskResponse pRes)
		{
			try {
				if(pDialog!=null){
					pDialog.dismiss();
					pDialog = null;
				}
				if(pRes != null){
					saveCurrentSettings();
					if(pRes.getError() == 0){
						// Response code 1 records the SIM state as "ready", closes the screen and
						// clears the codes. The return skips rebuilding the screen.
						if(pRes.getTaskResults().getResponseCode() == 1){
							Configuration.isSimPin = "ready";
							finish();
							revertCurrentChanges();
							return;
						}else if(pRes.getTaskResults().getResponseCode() == 2){
							Configuration.isSimPin = "puk-required";
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.setting_security_wrong_puk_code));
							revertCurrentChanges();
						}
				
					}else{
						// A nonzero error, including the -1 fallback, shows the response's message
						// and clears both fields.
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pRes.getErrorMessage());
						revertCurrentChanges();
					}
					addPreferenceForApiBelow11();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			// Reached on every path except success, so a later Save can start a new task.
			mSetPukCode = null;
		}

	}
}
