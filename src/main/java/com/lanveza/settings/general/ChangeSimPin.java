/*
 * Preference screen for changing the SIM PIN: the user types the existing, new and repeated PIN
 * into three text preferences, which are stored in the default shared preferences and echoed as
 * summaries on every change. Leaving with any field filled opens a save dialog; on save the
 * entries are checked, and SetChangeSimPinLoader sends the new and existing PIN to the web service
 * in the background. A result code of 2 while still connected starts GetStatusValueLoader, which
 * reads the status list, updates Configuration.isSimPin and rebuilds the screen. Both loaders
 * share the pDialog progress field, and each loader field is nulled when its task ends so only one
 * of each runs at a time. The stored PINs are cleared on cancel, on failed requests and in
 * onDestroy.
 */
package com.lanveza.settings.general;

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
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.GetStatusResponse;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.TagOptions;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.webservices.GetStatus;
import com.lanveza.webservices.SecurityPerformTask;

import java.util.HashMap;

public class ChangeSimPin extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = ChangeSimPin.class.getSimpleName();

	/**
	 * Keys of the three PIN entries in the default shared preferences; findPreference resolves
	 * them in the screen loaded from pref_change_sim_pin.
	 */
	private final String PREF_EXISTING_SIM_PIN = "pref_existing_sim_pin";
	private final String PREF_NEW_SIM_PIN = "pref_new_sim_pin";
	private final String PREF_VERIFY_SIM_PIN = "pref_verify_sim_pin";

	private final String DEFAULT_EXISTING_SIM_PIN = "";
	private final String DEFAULT_NEW_SIM_PIN = "";
	private final String DEFAULT_VERIFY_SIM_PIN = "";

	private Preference prefExistingSimPin;
	private Preference prefNewSimPin;
	private Preference prefVerifySimPin;

	/**
	 * Copy of Configuration.isSimPin taken after a status refresh and compared with
	 * "puk-required".
	 */
	private String iridiumSimPinRequired;

	private SharedPreferences settings;

	/**
	 * Filled by saveCurrentSettings with an empty string for each PIN key.
	 */
	private HashMap<String, Object> mCurrentSettings;

	/**
	 * Single length filter capping each PIN field at 8 characters.
	 */
	private InputFilter[] pinFilter;

	/**
	 * Progress dialog shared by both loaders; whichever task finishes dismisses it and sets it to
	 * null.
	 */
	public ProgressDialog pDialog;

	/**
	 * Non-null while a status refresh is pending; SetChangeSimPinLoader starts a refresh only when
	 * this is null, and GetStatusValueLoader resets it when done.
	 */
	public GetStatusValueLoader mGetStatusValueLoader;
	/**
	 * The save button starts a change request only while this is null, and SetChangeSimPinLoader
	 * resets it when its result has been handled.
	 */
	private SetChangeSimPinLoader mChangeSimPin;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Climbs three parents from the platform list view to the LinearLayout that wraps the
		// preference list, so the toolbar can be inserted above it; the cast depends on that view
		// hierarchy.
		LinearLayout scrollView = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, scrollView, false);
		scrollView.addView(bar, 0); // insert at top

		L.print(1, TAG, "onCreate");
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		mCurrentSettings = new HashMap<String, Object>();

		// pinFilter must exist before addPreferenceForApiBelow11 runs, since that method installs
		// it on each edit field.
		pinFilter = new InputFilter[1];
		pinFilter[0] = new InputFilter.LengthFilter(8);
		addPreferenceForApiBelow11();

		// From here every stored PIN change refreshes the summaries through
		// onSharedPreferenceChanged.
		settings.registerOnSharedPreferenceChangeListener(this);

		L.print(1, TAG, "onCreate completed");
	}

	@Override
	protected void onDestroy() {

		try {
			// Clears the stored PINs so entered values do not stay in shared preferences after the
			// screen closes; a failure is only printed so super.onDestroy still runs.
			revertCurrentChanges();
		} catch (Exception e) {
			e.printStackTrace();
		}

		L.print(1, TAG, "onDestroy");
		super.onDestroy();
	}

	private LinearLayout layoutSettingsTopStatusBar;

	@Override
	protected void onResume() {

		super.onResume();
		L.print(1, TAG, "onResume");
		layoutSettingsTopStatusBar = findViewById(R.id.layoutSettingsTopStatusBar);
		setBannerLayout(layoutSettingsTopStatusBar, getString(R.string.title_activity_changesimpin));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {

		// Leave directly when no PIN field has been filled in
		if (settings.getString(PREF_NEW_SIM_PIN, "").equals("") && settings.getString(PREF_EXISTING_SIM_PIN, "").equals("")
				&& settings.getString(PREF_VERIFY_SIM_PIN, "").equals("")) {

			finish();
		} else {

			// Any non-empty field leads to the save dialog instead of leaving; its buttons decide
			// whether to discard or submit.
			showAlert(getString(R.string.save), getString(R.string.save_message)).show();
		}
	}

	/**
	 * Shows each stored PIN value as its preference summary, falling back to an empty string;
	 * needs addPreferenceForApiBelow11 to have resolved the three references first.
	 */
	public void updateSummaries() {
		
		L.print(1, TAG, "Updating summaries, prefExistingSimPin null ? " + (prefExistingSimPin == null));
		prefExistingSimPin.setSummary(settings.getString(PREF_EXISTING_SIM_PIN, DEFAULT_EXISTING_SIM_PIN));
		prefNewSimPin.setSummary(settings.getString(PREF_NEW_SIM_PIN, DEFAULT_NEW_SIM_PIN));
		prefVerifySimPin.setSummary(settings.getString(PREF_VERIFY_SIM_PIN, DEFAULT_VERIFY_SIM_PIN));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		L.print(1, TAG, "onSharedPreferenceChanged");
		updateSummaries();
	}

	/**
	 * Builds, without showing, a non-cancelable dialog whose buttons either discard the PINs and
	 * finish, or validate them and start the change request; the caller calls show().
	 */
	public AlertDialog showAlert(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);

		// Discard the entered PINs and leave
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				revertCurrentChanges();
				finish();
			}
		});
		builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Check if PIN fields are filled up
				if (settings.getString(PREF_EXISTING_SIM_PIN, "").equals("") || settings.getString(PREF_NEW_SIM_PIN, "").equals("")
						|| settings.getString(PREF_VERIFY_SIM_PIN, "").equals("")) {

					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
							getApplicationContext().getString(R.string.setting_security_blank_sim_pin));
				} else if (SettingsValidation.matchTwoString(getApplicationContext(), settings.getString(PREF_NEW_SIM_PIN, ""),
						settings.getString(PREF_VERIFY_SIM_PIN, ""))) {

					// Equal existing and new PINs are rejected with a toast and no request is
					// sent.
					if (settings.getString(PREF_EXISTING_SIM_PIN, "").equals(settings.getString(PREF_NEW_SIM_PIN, ""))) {

						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
								getApplicationContext().getString(R.string.setting_security_new_and_existing_sim_pin_not_match));
					} else {
						// The null check keeps a second tap from launching a parallel request
						// while one is still running.
						if (mChangeSimPin == null) {
							mChangeSimPin = new SetChangeSimPinLoader();
							mChangeSimPin.execute();
						}
					}
				}
			}
		});
		return builder.create();
	}

	/**
	 * Resets all three PIN keys to empty strings; apply() writes asynchronously, and the
	 * registered listener then blanks the summaries.
	 */
	private void revertCurrentChanges() {

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(PREF_EXISTING_SIM_PIN, (String) "");
		editor.putString(PREF_NEW_SIM_PIN, (String) "");
		editor.putString(PREF_VERIFY_SIM_PIN, (String) "");

		editor.apply();
	}

	private void saveCurrentSettings() {

		mCurrentSettings.put(PREF_EXISTING_SIM_PIN, "");
		mCurrentSettings.put(PREF_NEW_SIM_PIN, "");
		mCurrentSettings.put(PREF_VERIFY_SIM_PIN, "");
	}

	/**
	 * Loads the PIN preferences and attaches their input filters and validation
	 */
	@SuppressWarnings("deprecation")
	public void addPreferenceForApiBelow11() {

		L.print(1, TAG, "Finding pref references");
		// Clearing the screen first lets this method run again after a status refresh without
		// adding the preferences a second time.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.pref_change_sim_pin);
		L.print(1, TAG, "added preferences from resource");

		prefExistingSimPin = (Preference) findPreference(PREF_EXISTING_SIM_PIN);
		prefNewSimPin = (Preference) findPreference(PREF_NEW_SIM_PIN);
		prefVerifySimPin = (Preference) findPreference(PREF_VERIFY_SIM_PIN);

		L.print(1, TAG, "prefExistingSimPin null ? " + (prefExistingSimPin == null));

		// The casts assume each key is declared as an EditTextPreference in the loaded XML.
		EditTextPreference mPrefExistingSimPin = (EditTextPreference) prefExistingSimPin;
		EditTextPreference mPrefNewSimPin = (EditTextPreference) prefNewSimPin;
		EditTextPreference mPrefVerifySimPin = (EditTextPreference) prefVerifySimPin;

		mPrefExistingSimPin.getEditText().setFilters(pinFilter);
		// Returning false from a change listener keeps the entered value from being saved; the
		// existing PIN only has to pass simPinCheck.
		mPrefExistingSimPin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				return SettingsValidation.simPinCheck(getApplicationContext(), newValue.toString());
			}
		});

		mPrefVerifySimPin.getEditText().setFilters(pinFilter);
		// The repeat entry is compared with the new PIN already stored, so it can only be accepted
		// after the new PIN has been saved; e.g. with "1234" stored as new PIN, a repeat of "1243"
		// is rejected.
		mPrefVerifySimPin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				return SettingsValidation.matchTwoString(getApplicationContext(), newValue.toString(),
						settings.getString(PREF_NEW_SIM_PIN, ""));
			}
		});

		mPrefNewSimPin.getEditText().setFilters(pinFilter);
		// The new PIN must pass simPinCheck and differ from the stored existing PIN; e.g. existing
		// "1234" and new "1234" shows a toast and keeps the old value.
		mPrefNewSimPin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				boolean status = SettingsValidation.simPinCheck(getApplicationContext(), newValue.toString());
				if (status) {

					if (newValue.toString().equals(settings.getString(PREF_EXISTING_SIM_PIN, ""))) {

						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
								getString(R.string.setting_security_new_and_existing_sim_pin_not_match));
						return false;
					} else {
						return true;
					}
				} else {
					return false;
				}
			}
		});

		saveCurrentSettings();
		// The preferences just added carry no summaries yet, so they are filled here from the
		// stored values.
		updateSummaries();
		L.print(1, TAG, "addPreferenceForApiBelow11 completed");
	}

	/*************************************
	 * Refresh the SIM PIN status after a PIN change
	 **************************************/
	private class GetStatusValueLoader extends AsyncTask<Void, Void, Boolean> {

		private GetStatus getStatus;
		private GetStatusResponse gResponse;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Creating the dialog unconditionally is possible because the change task has already
			// dismissed and nulled pDialog before it starts this refresh.
			pDialog = new ProgressDialog(ChangeSimPin.this);
			pDialog.setMessage(getString(R.string.dialog_please_wait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

			// Set Size of the Text
			TextView Msg = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			// Looks up the platform dialog's message view by its system id and uses 22 sp when the
			// screen_type resource says "7-inch-tablet", otherwise 15.
			Msg.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22.0f : 15.0f);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// Create an instance of webservice class and call its method
				getStatus = new GetStatus();
				TagOptions tagOptions = new TagOptions("lbt", "", "");
				// The response is kept in gResponse; on an exception it stays null, so
				// onPostExecute skips the update, and the returned flag is not read there.
				gResponse = getStatus.getStatus(tagOptions);

				return true;

			} catch (Exception e) {

				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean response) {

			try {
				if (pDialog != null) {

					pDialog.dismiss();
					pDialog = null;
				}

				if (gResponse != null) {
					// Scans every status entry, skipping null ones, and copies the value of the
					// entry with the SIM-PIN-required name into Configuration.isSimPin; if none
					// matches, the previous value stays.
					for (com.lanveza.data.Status status : gResponse.getStatus()) {
						if (status != null) {
							if (status.getName().equals("Iridium SIM PIN required")) {
								Configuration.isSimPin = status.getValue();
							}
						}
					}
					iridiumSimPinRequired = Configuration.isSimPin;
					if (iridiumSimPinRequired != null && iridiumSimPinRequired.equals("puk-required")) {
						finish();
						saveCurrentSettings();
					} else {
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
								getString(R.string.setting_security_wrong_sim_pin));
					}
					// Reloads the preference screen after the status check.
					addPreferenceForApiBelow11();
				}
				// Resetting the field lets a later successful PIN change start another refresh.
				mGetStatusValueLoader = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*************************************
	 * Change Sim PIN
	 **************************************/

	private class SetChangeSimPinLoader extends AsyncTask<Void, Void, PerformTaskResponse> {

		private PerformTaskResponse pResponse;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Reuses an existing progress dialog so a second one is not stacked on top.
			if (pDialog == null) {

				pDialog = new ProgressDialog(ChangeSimPin.this);
				pDialog.setMessage(getString(R.string.dialog_please_wait));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();

				// Set Size of the Text
				TextView Msg = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
				Msg.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22.0f : 15.0f);
			}
		}

		@Override
		protected PerformTaskResponse doInBackground(Void... params) {

			try {

				// A default error of -1 is returned when the device is not connected or the call
				// throws; onPostExecute reports -1 as an error instead of reading the task results.
				pResponse = new PerformTaskResponse(-1);
				pResponse.setErrorMessage(getString(R.string.string_no_connection_maxwell));

				// Only when connected is the real request built: the new PIN goes first and the
				// existing PIN second, both under the name "SIM PIN" and typed as strings; if
				// performTask throws, pResponse still holds the -1 default.
				if (Configuration.isMaxwellConnected()) {
					// Create an instance of webservice class and call its
					// method
					pResponse = new SecurityPerformTask("7", new String[] { "SIM PIN", "SIM PIN" },
							new String[] { settings.getString(PREF_NEW_SIM_PIN, ""), settings.getString(PREF_EXISTING_SIM_PIN, "") },
							new String[] { "string", "string" }).performTask();
				}
				return pResponse;
			} catch (Exception e) {

				return pResponse;
			}
		}

		@Override
		protected void onPostExecute(PerformTaskResponse response) {

			try {

				if (pDialog != null) {

					pDialog.dismiss();
					pDialog = null;
				}

				if (response != null) {

					saveCurrentSettings();

					// Error 0 means the request completed and the task result code selects the
					// outcome: 2 refreshes the status or finishes when disconnected, 1004 shows an
					// invalid-request toast and clears the PINs, 1 finishes, and any other code
					// leaves the screen open with the entries kept.
					if (response.getError() == 0) {

						if (response.getTaskResults().getResponseCode() == 2) {

							// Refresh Status if pin changed success
							if (Configuration.isMaxwellConnected() && mGetStatusValueLoader == null) {

								mGetStatusValueLoader = new GetStatusValueLoader();
								mGetStatusValueLoader.execute();

								// The PINs are cleared right after the refresh starts, so the
								// screen rebuilt by GetStatusValueLoader shows empty fields.
								revertCurrentChanges();
							} else {

								finish();
							}
						} else if (response.getTaskResults().getResponseCode() == 1004) {

							ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
									getString(R.string.webservice_invalid_request));
							revertCurrentChanges();
						} else if (response.getTaskResults().getResponseCode() == 1) {

							finish();
						}
					} else {

						// A non-zero error, including the -1 default when not connected, shows the
						// response's message and clears the entries.
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
								response.getErrorMessage());
						revertCurrentChanges();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset outside the try so the save button can start a new request even if handling
			// the response threw.
			mChangeSimPin = null;
		}
	}

}
