/*
 * Shows and edits SIM PIN security preferences for a connected device. On resume, an admin check
 * runs and then a background task fetches the "NE" setting and the full status list. It writes the
 * auto SIM PIN and lock status into the default SharedPreferences and rebuilds the screen from one
 * of two XML layouts, removing rows that do not fit the PIN state. A snapshot taken after loading
 * lets cancel and onDestroy put the stored values back. On back, a changed auto SIM PIN brings up
 * a save dialog whose save path sends "NE" in a second task and then closes the screen.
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
import android.preference.PreferenceScreen;
import android.text.InputFilter;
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
import com.lanveza.data.GetStatusResponse;
import com.lanveza.data.SetResults;
import com.lanveza.data.SetSettingsResponse;
import com.lanveza.data.TagOptions;
import com.lanveza.data.User;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.webservices.GetSettings;
import com.lanveza.webservices.GetStatus;
import com.lanveza.webservices.SetSetting;

import java.util.HashMap;

public class SecuritySettings extends AppsPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Keys shared with the preference XML layouts, and the fallbacks used when a key is absent;
	 * status and auto SIM PIN both fall back to "0".
	 */
	private final String PREF_SECURITY_SIM_LOCK_STATUS = "pref_security_sim_lock_status",
			PREF_SIM_PIN_REQUIRED = "pref_security_sim_pin_required",
			PREF_PUK_REQUIRED = "pref_security_puk_required",
			PREF_SECURITY_AUTO_SIM_PIN = "pref_security_auto_sim_pin",
			PREF_SECURITY_CHANGE_SIM_PIN = "pref_security_change_sim_pin",
			PREF_SECURITY_DISABLE_SIM_LOCK = "pref_security_disable_sim_lock",
			PREF_SECURITY_ENABLE_SIM_LOCK = "pref_security_enable_sim_pin",
			DEFAULT_SECURITY_SIM_LOCK_STATUS = "0",
			DEFAULT_SECURITY_AUTO_SIM_PIN = "0",
			DEFAULT_SECURITY_DISABLE_SIM_LOCK = "",
			DEFAULT_SECURITY_ENABLE_SIM_LOCK = "";

	/**
	 * The default SharedPreferences; it is the same store the change listener is registered on in
	 * onCreate.
	 */
	private SharedPreferences settings;
	/**
	 * autoSimPinValue is the last "NE" value read from the device and is what onBackPressed
	 * compares against; the other two come from the status load and pick which layout and rows
	 * appear.
	 */
	private String autoSimPinValue, iridiumSimPinLockStatus, iridiumSimPinRequired;
	/**
	 * Snapshot of the five keys taken after loading; null means it has already been restored or
	 * the activity is gone.
	 */
	private HashMap<String, Object> mCurrentSettings;
	/**
	 * Cleared after a successful load, so onResume treats a null field as a reason to load again.
	 */
	public GetSecuritySettingsValueLoader mGetSecuritySettingsValueLoader;
	public SetSecuritySettingLoader mSetSecuritySettingLoader;
	/**
	 * Shared by both loaders: each creates it in onPreExecute and dismisses and clears it in
	 * onPostExecute.
	 */
	private ProgressDialog progressDialog;
	private Preference prefSecuritySimLockStatus, prefSecurityAutoSimPin;
	private InputFilter[] pinFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pinFilter = new InputFilter[1];
		// Caps the auto SIM PIN edit field at 8 characters once addPreferenceForApiBelow11
		// attaches it.
		pinFilter[0] = new InputFilter.LengthFilter(8);
		super.onCreate(savedInstanceState);
		// The list view's third ancestor is used as the root layout, so the toolbar inserted below
		// sits above the preference list.
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list)
				.getParent().getParent().getParent();
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(
				R.layout.settings_toolbar, root, false);

		root.addView(bar, 0); // insert at top
		// From here on, every write to the store, including the loader's and
		// revertCurrentChanges', triggers updateSummaries.
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		mCurrentSettings = new HashMap<String, Object>();
		// Without a connection the activity finishes at once; the toast uses the application
		// context, so it still appears after finish.
		if (!Configuration.isMaxwellConnected()) {
			finish();
			ToastAlert.showToastMessage(
					Toast.LENGTH_SHORT,
					getApplicationContext(),
					getString(R.string.string_no_connection_maxwell));
		}
	}

	@Override
	protected void onDestroy() {
		// Every exit reaches here, so the stored values go back to the snapshot whether or not a
		// save was sent.
		revertCurrentChanges();
		mCurrentSettings = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Only the auto SIM PIN is compared. For example, loaded "1234" and edited to "5678" shows
		// the dialog, while an unchanged value finishes. If no value was loaded, autoSimPinValue
		// is null and equals is false, so the dialog shows.
		if (!settings.getString(PREF_SECURITY_AUTO_SIM_PIN, DEFAULT_SECURITY_AUTO_SIM_PIN)
				.equals(autoSimPinValue)) {
			showAlert(getString(R.string.save), getString(R.string.save_message)).show();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setBannerLayout(findViewById(R.id.layoutSettingsTopStatusBar), getString(R.string.title_activity_securitysettings));
		// A load runs when connected and either no loader is held or no lock status is known.
		// Because a finished load clears the loader field, each later resume fetches again.
		if (Configuration.isMaxwellConnected()
				&& (mGetSecuritySettingsValueLoader == null || iridiumSimPinLockStatus == null ||
				iridiumSimPinLockStatus.equals(""))) {
			// Non-admins are turned away before any request is made.
			if (User.isAdmin()) {
				mGetSecuritySettingsValueLoader = new GetSecuritySettingsValueLoader();
				mGetSecuritySettingsValueLoader.execute();
			} else {
				ToastAlert.showToastMessage(
						Toast.LENGTH_SHORT,
						getApplicationContext(),
						getString(R.string.string_no_admin_rights_to_setting));
				finish();
			}
		} else {
			// Without a connection, the layout is rebuilt from the last known status; that call
			// returns early if no status was ever loaded.
			addPreferenceForApiBelow11();
			ToastAlert.showToastMessage(
					Toast.LENGTH_SHORT,
					getApplicationContext(),
					getString(R.string.string_no_connection_maxwell));
		}
	}

	/**
	 * Sets both summaries from the stored values. Exceptions are printed and swallowed, for
	 * example a non-numeric status or a status row not yet built.
	 */
	public void updateSummaries() {
		try {
			// "0" or empty shows the fixed hint string; any other value shows the stored PIN
			// itself as the summary.
			if (settings.getString(PREF_SECURITY_AUTO_SIM_PIN,
					DEFAULT_SECURITY_AUTO_SIM_PIN).equals("0")
					|| settings.getString(PREF_SECURITY_AUTO_SIM_PIN,
					DEFAULT_SECURITY_AUTO_SIM_PIN).equals("")) {
				if (prefSecurityAutoSimPin != null) {
					prefSecurityAutoSimPin.setSummary(getString(R.string.pref_security_auto_sim_pin_summary));
				}
			} else {
				if (prefSecurityAutoSimPin != null)
					prefSecurityAutoSimPin.setSummary(settings.getString(
							PREF_SECURITY_AUTO_SIM_PIN,
							DEFAULT_SECURITY_AUTO_SIM_PIN));
			}

			// The loader stores "0" for enabled and "1" otherwise, so "1" picks the second entry
			// of the status array.
			int index = Integer.parseInt(settings.getString(
					PREF_SECURITY_SIM_LOCK_STATUS,
					DEFAULT_SECURITY_SIM_LOCK_STATUS));
			String[] listSimLockStatus = SecuritySettings.this.getResources()
					.getStringArray(R.array.pref_sim_lock_status_entries);

			if (listSimLockStatus.length > 0 && index <= listSimLockStatus.length)
				prefSecuritySimLockStatus.setSummary(listSimLockStatus[index]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Any key change in the default store, not just this screen's keys, refreshes both
		// summaries.
		updateSummaries();
	}

	/**
	 * Builds a non-cancelable dialog. Cancel restores the snapshot and closes. Save checks the
	 * Wi-Fi flag, connection, login and admin in that order and starts the set task only if all
	 * pass. Only a failed admin check closes the screen; the other failures just toast.
	 */
	public AlertDialog showAlert(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message).setCancelable(false);
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Restoring before finish nulls the snapshot, so the restore in onDestroy
						// returns at once.
						revertCurrentChanges();
						finish();
					}
				});
		alertDialogBuilder.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Configuration.isWIFION) {
							if (Configuration.isMaxwellConnected()) {
								if (Configuration.isUserLogIn) {
									if (User.isAdmin()) {
										mSetSecuritySettingLoader = new SetSecuritySettingLoader();
										mSetSecuritySettingLoader.execute();
									} else {
										ToastAlert.showToastMessage(
												Toast.LENGTH_SHORT,
												getApplicationContext(),
												getString(R.string.string_no_admin_rights_to_setting));
										finish();
									}
								} else {
									ToastAlert.showToastMessage(
											Toast.LENGTH_SHORT,
											getApplicationContext(),
											getString(R.string.string_no_connection_maxwell));
								}
							} else {
								ToastAlert.showToastMessage(
										Toast.LENGTH_SHORT,
										getApplicationContext(),
										getString(R.string.string_no_connection_maxwell));
							}
						} else {
							ToastAlert.showToastMessage(
									Toast.LENGTH_SHORT,
									getApplicationContext(),
									getString(R.string.string_no_connection_maxwell));
						}
					}
				});

		return alertDialogBuilder.create();
	}

	/**
	 * Sends the stored auto SIM PIN under tag "NE" and always finishes the activity in
	 * onPostExecute, whatever the outcome.
	 */
	private class SetSecuritySettingLoader extends
			AsyncTask<Void, Void, SetSettingsResponse> {
		SetSettingsResponse pResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SecuritySettings.this);
			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Looks up the platform dialog's message view by its id name; text is 22 on a
			// "7-inch-tablet" screen type and 15 otherwise.
			TextView tv = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			tv.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")? 22F:15F);
		}

		@Override
		protected SetSettingsResponse doInBackground(Void... params) {
			try {
				pResponse = new SetSettingsResponse();
				if (Configuration.isMaxwellConnected()) {
					// The local variable named settings shadows the field, so the stored
					// preference is reached through SecuritySettings.this.
					SetSetting settings = new SetSetting(new String[]{"NE"}, new String[]{SecuritySettings.this.settings.getString(PREF_SECURITY_AUTO_SIM_PIN, DEFAULT_SECURITY_AUTO_SIM_PIN)});
					pResponse = settings.setSettings();
					// The task waits two seconds after the request before returning, so the
					// progress dialog stays up for that time too.
					SystemClock.sleep(2000L);
				}
			} catch (Exception e) {
				// A null result makes onPostExecute show the no-connection toast.
				return null;
			}

			return pResponse;
		}

		@Override
		protected void onPostExecute(SetSettingsResponse pResponse) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(pResponse != null){
					// Top-level codes -1 and 0 both count as success. Then each "NE" result with a
					// nonzero error has its own message toasted; any other top-level code toasts
					// the overall error message.
					if ((pResponse.getError() == -1)
							|| ((pResponse.getError() == 0))) {
						for (SetResults mResult : pResponse.getSetResults()) {
							if (mResult.getTag().equals("NE")) {
								if (mResult.getError() != 0) {
									ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
											getApplicationContext(), mResult.getMessage());
								}
							}
						}
					} else {
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
								getApplicationContext(), pResponse.getErrorMessage());
					}
				} else {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
							getApplicationContext(), getString(R.string.string_no_connection_maxwell));
				}
				L.print(0, "SecuritySettings.SetSecuritySettingLoader", "SIM PIN Status:" + Configuration.isSimPin);
				// Finishing leads to onDestroy, which writes the snapshot back to the store.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
	}

	/**
	 * Fetches the "NE" setting and all status entries in the background. It copies them into
	 * fields and preferences, then builds the layout and takes the snapshot.
	 */
	private class GetSecuritySettingsValueLoader extends
			AsyncTask<Void, Void, Boolean> {
		private GetSettings mGetSettings;
		private GetSettingsResponse mGetSettingsResponse;
		private GetStatus getStatus;
		private GetStatusResponse gResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SecuritySettings.this);
			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			TextView tv = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			tv.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")? 22F:15F);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String[] settingsTags = { "NE" };
				mGetSettings = new GetSettings(settingsTags);
				mGetSettingsResponse = mGetSettings.getSettings();
				getStatus = new GetStatus();
				// The "all" tag options ask for the full status list rather than named entries.
				TagOptions statusTagOptions = new TagOptions("all", "", "");
				gResponse = getStatus.getStatus(statusTagOptions);
				SystemClock.sleep(2000L);
			} catch (Exception e) {
				// A failed request leaves the preferences as they were; onPostExecute reports it
				// and closes the screen.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// On failure the toast and finish run, but the layout, snapshot and summary calls
			// after the if/else still run on both paths.
			if ((result != null) && result) {
				if ((mGetSettingsResponse.getError() == -1)
						|| (mGetSettingsResponse.getError() == 0)) {

					for (Configurations mConfigurations : mGetSettingsResponse.getConfigurations()) {
						if (mConfigurations.getTag().equals("NE")) {
							// If "NE" appears more than once, the last one wins; if it is absent,
							// autoSimPinValue keeps its prior value.
							autoSimPinValue = mConfigurations.getValue();
							System.out.println("auto sim pin val received");
						}
					}
				} else {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), mGetSettingsResponse.getErrorMessage());
				}

				if (gResponse != null) {
					for (com.lanveza.data.Status gStatus : gResponse.getStatus()) {
						if (gStatus != null) {
							L.print(0, "SecuritySettings.GetSecuritySettingsValueLoader", "gResponse:" + gStatus.getName() + " -> " + gStatus.getValue());
							// Names are matched exactly. Values go into static Configuration
							// fields first and are copied into this screen's fields after the
							// loop.
							if (gStatus.getName().equals("Iridium SIM PIN required")) {
								L.print(0, "SecuritySettings.GetSecuritySettingsValueLoader", "Settings Configuration.isSimPin -> " + gStatus.getValue());
								Configuration.isSimPin = gStatus.getValue();

							} else if (gStatus.getName().equals("Iridium SIM Lock status")) {
								Configuration.SIM_LOCK_STATUS = gStatus.getValue();
							}
						}
					}
					System.out.println("SIM lock"+Configuration.SIM_LOCK_STATUS);
					// If gResponse is null, both fields keep their prior values.
					iridiumSimPinLockStatus = Configuration.SIM_LOCK_STATUS;
					iridiumSimPinRequired = Configuration.isSimPin;
					System.out.println("SIM lock status"+iridiumSimPinLockStatus);
				}
				SharedPreferences.Editor editor = settings.edit();
				// If no "NE" value has ever arrived, this puts null, which the SharedPreferences
				// editor treats as removing the key.
				editor.putString(PREF_SECURITY_AUTO_SIM_PIN, autoSimPinValue);
				// Only "enabled" maps to "0"; any other value, including null, maps to "1". These
				// are the indices updateSummaries looks up.
				if ("enabled".equals(iridiumSimPinLockStatus)) {
					editor.putString(PREF_SECURITY_SIM_LOCK_STATUS, "0");
				} else {
					editor.putString(PREF_SECURITY_SIM_LOCK_STATUS, "1");
				}
				editor.apply();
				// Clearing the field lets the next onResume load again.
				mGetSecuritySettingsValueLoader = null;
			} else {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
				finish();
			}
			// The layout is built first so the status row exists when updateSummaries runs. The
			// snapshot follows the writes above, so a restore returns to the loaded values.
			addPreferenceForApiBelow11();
			saveCurrentSettings();
			updateSummaries();
			L.print(0, "SecuritySettings.GetSecuritySettingsValueLoader", "SIM PIN Status:" + Configuration.isSimPin);
		}
	}

	/**
	 * Writes all five keys back from the snapshot. A key missing from the snapshot yields null,
	 * which removes it from the store.
	 */
	private void revertCurrentChanges() {
		// already reverted (e.g. by the cancel button before onDestroy)
		if (mCurrentSettings == null) {
			return;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SECURITY_SIM_LOCK_STATUS,
				(String) mCurrentSettings.get(PREF_SECURITY_SIM_LOCK_STATUS));
		editor.putString(PREF_SECURITY_AUTO_SIM_PIN,
				(String) mCurrentSettings.get(PREF_SECURITY_AUTO_SIM_PIN));
		editor.putString(PREF_SECURITY_CHANGE_SIM_PIN,
				(String) mCurrentSettings.get(PREF_SECURITY_CHANGE_SIM_PIN));
		editor.putString(PREF_SECURITY_DISABLE_SIM_LOCK,
				(String) mCurrentSettings.get(PREF_SECURITY_DISABLE_SIM_LOCK));
		editor.putString(PREF_SECURITY_ENABLE_SIM_LOCK,
				(String) mCurrentSettings.get(PREF_SECURITY_ENABLE_SIM_LOCK));
		editor.apply();
		// Nulling the snapshot makes the restore one-shot.
		mCurrentSettings = null;
	}

	/**
	 * Needs a non-null snapshot map; after a restore or onDestroy this would throw. The change-PIN
	 * key falls back to the auto SIM PIN default "0".
	 */
	private void saveCurrentSettings() {
		mCurrentSettings.put(PREF_SECURITY_SIM_LOCK_STATUS, settings.getString(
				PREF_SECURITY_SIM_LOCK_STATUS,
				DEFAULT_SECURITY_SIM_LOCK_STATUS));
		mCurrentSettings.put(PREF_SECURITY_AUTO_SIM_PIN, settings.getString(
				PREF_SECURITY_AUTO_SIM_PIN, DEFAULT_SECURITY_AUTO_SIM_PIN));
		mCurrentSettings.put(PREF_SECURITY_CHANGE_SIM_PIN, settings.getString(
				PREF_SECURITY_CHANGE_SIM_PIN, DEFAULT_SECURITY_AUTO_SIM_PIN));
		mCurrentSettings.put(PREF_SECURITY_DISABLE_SIM_LOCK, settings.getString(
				PREF_SECURITY_DISABLE_SIM_LOCK,
				DEFAULT_SECURITY_DISABLE_SIM_LOCK));
		mCurrentSettings.put(PREF_SECURITY_ENABLE_SIM_LOCK, settings.getString(
				PREF_SECURITY_ENABLE_SIM_LOCK,
				DEFAULT_SECURITY_ENABLE_SIM_LOCK));
	}

	/**
	 * Rebuilds the whole preference screen: it clears it, inflates one of two XML files by lock
	 * status, then removes the rows that do not match the PIN state. It does nothing while the
	 * lock status is null or empty.
	 */
	public void addPreferenceForApiBelow11() {
		if (iridiumSimPinLockStatus == null || iridiumSimPinLockStatus.equals("")) {
			return;
		}
		setPreferenceScreen(null);
		if (iridiumSimPinLockStatus.equals("enabled")) {
			addPreferencesFromResource(R.xml.pref_security_simpin_enable);
			// The auto SIM PIN row is looked up only in the enabled layout; otherwise the field
			// keeps whatever it held before.
			prefSecurityAutoSimPin = findPreference(PREF_SECURITY_AUTO_SIM_PIN);
		} else {
			addPreferencesFromResource(R.xml.pref_security_simpin_disable);
		}

		PreferenceScreen root = this.getPreferenceScreen();
		Preference prefSimPinStatus = getPreferenceManager().findPreference(
				PREF_SIM_PIN_REQUIRED);
		Preference prefPukStatus = getPreferenceManager().findPreference(
				PREF_PUK_REQUIRED);
		Preference prefSimChangePin = getPreferenceManager().findPreference(
				PREF_SECURITY_CHANGE_SIM_PIN);
		Preference prefSimDisable = getPreferenceManager().findPreference(
				PREF_SECURITY_DISABLE_SIM_LOCK);
		Preference prefSimEnable = getPreferenceManager().findPreference(
				PREF_SECURITY_ENABLE_SIM_LOCK);
		prefSecuritySimLockStatus = findPreference(PREF_SECURITY_SIM_LOCK_STATUS);

		// For a disabled, unknown or absent lock: "puk-required" keeps the PUK row, "pin-required"
		// keeps the PIN-required row, "ready" keeps only the enable row, and any other state
		// removes all five rows.
		if (iridiumSimPinLockStatus.equals("disabled") || iridiumSimPinLockStatus.equals("unknown") || iridiumSimPinLockStatus.equals("absent")) {
			switch (iridiumSimPinRequired) {
                case "puk-required":
                    root.removePreference(prefSimChangePin);
                    root.removePreference(prefSimPinStatus);
                    root.removePreference(prefSimDisable);
                    root.removePreference(prefSimEnable);
                    break;

                case "pin-required":
                    root.removePreference(prefSimChangePin);
                    root.removePreference(prefPukStatus);
                    root.removePreference(prefSimDisable);
                    root.removePreference(prefSimEnable);
                    break;

                case "ready":
                    root.removePreference(prefSimChangePin);
                    root.removePreference(prefSimPinStatus);
                    root.removePreference(prefSimDisable);
                    root.removePreference(prefPukStatus);
                    break;

                default:
                    root.removePreference(prefSimEnable);
                    root.removePreference(prefSimDisable);
                    root.removePreference(prefSimChangePin);
                    root.removePreference(prefSimPinStatus);
                    root.removePreference(prefPukStatus);
                    break;
            }
		} else if (iridiumSimPinLockStatus.equals("enabled")) {
			EditTextPreference eTprefSecurityAutoSimPin = (EditTextPreference) prefSecurityAutoSimPin;
			// For an enabled lock: "pin-required" keeps the PIN row, "puk-required" keeps the PUK
			// row, "ready" keeps the change and disable rows, and any other state also removes the
			// auto SIM PIN row.
			switch (iridiumSimPinRequired) {
                case "pin-required":
                    root.removePreference(prefPukStatus);
                    root.removePreference(prefSimEnable);
                    root.removePreference(prefSimDisable);
                    root.removePreference(prefSimChangePin);
                    break;
                case "puk-required":
                    root.removePreference(prefSimPinStatus);
                    root.removePreference(prefSimEnable);
                    root.removePreference(prefSimDisable);
                    root.removePreference(prefSimChangePin);
                    break;
                case "ready":
                    root.removePreference(prefSimPinStatus);
                    root.removePreference(prefSimEnable);
                    root.removePreference(prefPukStatus);
                    break;
                default:
                    root.removePreference(prefSimEnable);
                    root.removePreference(prefSimPinStatus);
                    root.removePreference(prefSimChangePin);
                    root.removePreference(prefSimDisable);
                    root.removePreference(prefPukStatus);
                    root.removePreference(eTprefSecurityAutoSimPin);
                    break;
            }
			eTprefSecurityAutoSimPin.getEditText().setFilters(this.pinFilter);
			eTprefSecurityAutoSimPin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Empty input is accepted without checks. Otherwise SettingsValidation
					// decides, and a false result rejects the value so it is not stored.
					if (newValue.toString().equals("")) {
						return true;
					} else {
						return SettingsValidation.autoSimPinCheck(
								getApplicationContext(), newValue.toString());
					}
				}
			});
		}
	}
}
