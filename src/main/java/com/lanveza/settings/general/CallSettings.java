/*
 * Shows and edits the device's voicemail number as a single preference. On creation it checks the
 * device connection and admin rights, then GetCallSettingsValueLoader fetches the value under tag
 * "NI" and stores it in shared preferences. mCurrentSettings keeps a snapshot of the last loaded
 * value, and leaving with a different value asks whether to save. Saving runs
 * SetVoiceSettingLoader, which sends the stored value back under the same tag. Both loaders share
 * the progressDialog field.
 */
package com.lanveza.settings.general;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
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
import java.util.regex.Pattern;

public class CallSettings extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Shared-preferences key of the voicemail number; the key of the EditTextPreference in
	 * R.xml.pref_call must match it, since findPreference looks it up by this key.
	 */
	public static final String PREF_VOICEMAIL_NUMBER= "pref_voicemail_number";
	private final String DEFAULT_VOICEMAIL_NUMBER = "";
	/**
	 * Built in onCreate and attached to the voicemail EditText in addPreferenceForApiBelow11, so
	 * it must be set before that method runs.
	 */
	private InputFilter[] numberFilter;
	
	private SharedPreferences settings;
	
	public GetCallSettingsValueLoader mGetCallSettingsValueLoader;
	public SetVoiceSettingLoader mSetVoiceSettingLoader;
	public ProgressDialog progressDialog;
	
	/**
	 * Snapshot of the voicemail number as last loaded. onBackPressed compares against it and
	 * revertCurrentChanges restores from it.
	 */
	private HashMap<String, Object> mCurrentSettings;
	
	private Preference prefVoicemailNumber;
	
	/**
	 * The filter array is built before super.onCreate and used by addPreferenceForApiBelow11
	 * further down.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		numberFilter = new InputFilter[2];
		numberFilter[0] = new InputFilter.LengthFilter(50);
		// Accepts only digits and a single leading '+'. Returning "" drops the whole inserted text
		// and returning null keeps it. Typing '+' into an empty field (dstart 0) passes, while '+'
		// at position 3 of "123" is dropped because dstart >= 1. Typing '5' at the start of "+12"
		// is dropped because dest already holds '+'. Pasting "+49" passes, since a '+' is allowed
		// only at index 0 of a multi-character source.
		numberFilter[1] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				 String destTxt = "";
	                if (end > start) destTxt = dest.toString(); 
	                for(int i = start; i < end; i++) {
	                    String tmpStr = String.valueOf(source.charAt(i));
	                    boolean check = Pattern.compile("[1234567890+]*").matcher(tmpStr).matches();
	                    // For pasted or multi-character input, anything other than a digit is
	                    // rejected unless it is a '+' at index 0 of the source.
	                    if(source.length() > 1) {                       
	                        tmpStr = String.valueOf(source.charAt(i));
	                        if(!tmpStr.equalsIgnoreCase("+") || (tmpStr.equalsIgnoreCase("+") && i != 0))
	                        if(!Pattern.compile("[1234567890]*").matcher(tmpStr).matches())
	                            return "";
	                    }
	                    // A '+' inserted after the first position is refused. At position 0, any
	                    // insertion is refused when the text already holds a '+', so nothing can
	                    // go in front of it.
	                    if(dstart >= 1) {
							if (tmpStr.equalsIgnoreCase("+"))
								return "";
						}else{
							if(destTxt.contains("+")){
								return "";
							}
						}
	                    if(!check)
	                        return "";
	                }
	                return null;
			}
		};
		super.onCreate(savedInstanceState);
		// The list's third ancestor is cast to LinearLayout so the toolbar can be inserted above
		// the preference list at index 0.
		LinearLayout parentLayout = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar bar = (Toolbar)LayoutInflater.from(this).inflate(R.layout.settings_toolbar, parentLayout, false);
		parentLayout.addView(bar, 0);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Must exist before addPreferenceForApiBelow11, whose saveCurrentSettings call writes into
		// this map.
		mCurrentSettings = new HashMap<String, Object>();
		addPreferenceForApiBelow11();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		
		// The fetch starts only when the device is connected and no loader exists yet. A non-admin
		// user, or no connection, gets a toast and the screen closes.
		if(Configuration.isMaxwellConnected() && mGetCallSettingsValueLoader == null){
			if(User.isAdmin()){
				mGetCallSettingsValueLoader = new GetCallSettingsValueLoader();
				mGetCallSettingsValueLoader.execute();
			 }else {
				 ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
				 finish();
			 }
		}else {
			finish();
			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout bannerLayout = this.findViewById(R.id.layoutSettingsTopStatusBar);
		this.setBannerLayout(bannerLayout, getString(R.string.string_menu_call));
	}
	
	@Override
	public void onBackPressed() {
		// Matching values mean nothing was changed since the last load, so the screen closes
		// without asking.
		if(mCurrentSettings.get(PREF_VOICEMAIL_NUMBER).toString().equals(settings.getString(PREF_VOICEMAIL_NUMBER, DEFAULT_VOICEMAIL_NUMBER))) {
			finish();
		}else {
			AlertDialog box = showAlert(getString(R.string.save), getString(R.string.save_message));
			box.show();
		}	
	}
	
	@SuppressWarnings("deprecation")
	public void updateSummaries() {
		// Shows the stored number, or a placeholder text when the stored value is empty.
		if(!settings.getString(PREF_VOICEMAIL_NUMBER, DEFAULT_VOICEMAIL_NUMBER).equals("")){
			prefVoicemailNumber.setSummary(settings.getString(PREF_VOICEMAIL_NUMBER, DEFAULT_VOICEMAIL_NUMBER));
		} else {
			prefVoicemailNumber.setSummary(getString(R.string.pref_voicemail_number_summary));
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateSummaries();
	}
	
	/**
	 * Builds a non-cancelable save prompt. Cancel restores the snapshot and closes. Save sends the
	 * value only when Wi-Fi is on, the device is connected, the user is logged in and is an admin.
	 * A non-admin user is told so and the screen closes. The other failures show a toast and the
	 * screen stays open.
	 */
	public AlertDialog showAlert(String title, String message) {
	        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle(title);
	        dialogBuilder.setMessage(message);
	        dialogBuilder.setCancelable(false);
	        
	        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					revertCurrentChanges();
					finish();
				}
			});
	        
	        dialogBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(Configuration.isWIFION) {
						if(Configuration.isMaxwellConnected()) {
							if(Configuration.isUserLogIn) {
								if(User.isAdmin()){
									mSetVoiceSettingLoader = new SetVoiceSettingLoader();
									mSetVoiceSettingLoader.execute();
								}else{
									ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), 
											getString(R.string.string_no_admin_rights_to_setting));
									finish();
								}
							} else {
								ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
							}
						} else {
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
						}
					} else {
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
					}
				}
			});
	        return dialogBuilder.create();
	    }
	
	private void revertCurrentChanges(){
		if(mCurrentSettings != null){
			SharedPreferences.Editor editor = settings.edit();
			// apply writes in the background. The change listener then refreshes the summary.
			editor.putString(PREF_VOICEMAIL_NUMBER, (String)mCurrentSettings.get(PREF_VOICEMAIL_NUMBER));
			editor.apply();
		}
	}
	
   private void saveCurrentSettings(){
	   mCurrentSettings.put(PREF_VOICEMAIL_NUMBER, settings.getString(PREF_VOICEMAIL_NUMBER, DEFAULT_VOICEMAIL_NUMBER));
	}
	
	@SuppressWarnings("deprecation")
	public void addPreferenceForApiBelow11() {
		// Clears any existing screen before inflating R.xml.pref_call, so the preferences are not
		// added twice.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.pref_call);
		prefVoicemailNumber = findPreference(PREF_VOICEMAIL_NUMBER);
		EditTextPreference ep = (EditTextPreference)prefVoicemailNumber;
		ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String stringVal = newValue.toString();
				// An empty value or a lone "+" is refused with a toast. Returning false keeps the
				// previous stored value.
				switch (stringVal) {
					case "":
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_call_voicemail_number));
						return false;
					case "+":
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.setting_invalid_number_new));
						return false;
				}
				return true;
			}
		});
		ep.getEditText().setFilters(numberFilter);
		// Takes the first snapshot from the locally stored value. The loader replaces it once the
		// device answers.
		saveCurrentSettings();
        updateSummaries();
	}
	
	/*
	 *Loads the voicemail number setting from the device under the NI tag(setting name). 
	 */
	@SuppressLint("StaticFieldLeak")
	private class GetCallSettingsValueLoader extends AsyncTask<Void, Void, GetSettingsResponse> {

		private GetSettingsResponse mGetSettingsResponse;
		private GetSettings mGetSettings;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared outer field so either loader's onPostExecute can dismiss it.
			progressDialog = new ProgressDialog(CallSettings.this);
			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected GetSettingsResponse doInBackground(Void... voids) {
			try {
				// A network or parse failure is swallowed, and null is returned. onPostExecute
				// then reports it and closes the screen.
				mGetSettings = new GetSettings(new String[]{"NI"});
				mGetSettingsResponse = mGetSettings.getSettings();
			} catch (Exception ignored) {
			}
			return mGetSettingsResponse;
		}

		@Override
		protected void onPostExecute(GetSettingsResponse getSettingsResponse) {
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = settings.edit();

			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}

			if(getSettingsResponse != null){
				// An error code of -1 or 0 counts as success. Any other code shows the server's
				// message but keeps the screen open.
				if(getSettingsResponse.getError() == -1 || getSettingsResponse.getError() == 0){
					Configurations[] configurations = getSettingsResponse.getConfigurations();
					for(Configurations configuration : configurations){
						if(configuration.getTag().equals("NI")){
							// Writes the value to preferences and also sets the EditText text, so
							// the edit dialog opens with the device value.
							editor.putString(PREF_VOICEMAIL_NUMBER, configuration.getValue());
							((EditTextPreference)prefVoicemailNumber).setText(configuration.getValue());
						}
					}
					editor.apply();
				}else {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getSettingsResponse.getErrorMessage());
				}
			} else {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
				finish();
			}
			// Snapshots after the load, so a later back press compares against the device value
			// rather than the earlier local one.
			saveCurrentSettings();
			updateSummaries();
		}
	}
	@SuppressLint("StaticFieldLeak")
	private class SetVoiceSettingLoader extends AsyncTask<Void, Void, SetSettingsResponse> {
		SetSettingsResponse pResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog =  new ProgressDialog(CallSettings.this);
			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Looks up the platform's internal "message" view id to resize the dialog text: 22 on
			// a screen_type of "7-inch-tablet", otherwise 15.
			int id = Resources.getSystem().getIdentifier("message", "id", "android");
			TextView textView = progressDialog.findViewById(id);
			textView.setTextSize((getString(R.string.screen_type).equals("7-inch-tablet"))?22f:15f);
		}

		@Override
		protected SetSettingsResponse doInBackground(Void... voids) {
			try {
				// Stays null when the device is not connected or the call throws, so
				// onPostExecute can report that nothing was saved.
				pResponse = null;
				if(Configuration.isMaxwellConnected()) {
					// Sends the currently stored number, including any unsaved edit, under tag
					// "NI".
					SetSetting SetSetting = new SetSetting(new String[]{"NI"}, new String[]{settings.getString(PREF_VOICEMAIL_NUMBER, "")});
					pResponse = SetSetting.setSettings();
				}
			} catch (Exception ignored) {
			}
			return pResponse;
		}

		@Override
		protected void onPostExecute(SetSettingsResponse setSettingsResponse) {
			try {
				if(progressDialog != null){
					progressDialog.dismiss(); progressDialog = null;}
				if(setSettingsResponse != null){
					if((setSettingsResponse.getError() == -1 || setSettingsResponse.getError() == 0)){
						SetResults[] setResults = setSettingsResponse.getSetResults();
						for(SetResults setResult : setResults){
							// A per-tag error is shown even though the overall response was a
							// success. The screen still closes.
							if(setResult.getTag().equals("NI") && setResult.getError() != 0){
								ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), setResult.getMessage());
							}
						}
					} else {
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), setSettingsResponse.getErrorMessage());
					}
				} else {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
					// With no response, the screen stays open so the user can press back and save
					// again.
					return;
				}
				// Reached after success or a reported error. Either way the screen closes once any
				// message has been shown.
				finish();
			} catch (Exception e){
				e.printStackTrace();
				finish();
			}
		}
	}
}
