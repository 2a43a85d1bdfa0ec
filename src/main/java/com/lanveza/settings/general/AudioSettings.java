/*
 * Shows a device's audio settings as an Android preference screen, lets an admin edit them
 * locally, and sends them back to the device on request. onCreate checks the connection and admin
 * rights, then starts GetAudioSettingsValueLoader. That task's result is written into the default
 * SharedPreferences, the screen is built from XML, and the loaded values are snapshotted into
 * mCurrentSettings. On back, onBackPressed compares the loaded fields with the stored preferences
 * and either closes or asks to save. Cancel restores the snapshot; save runs
 * SetAudioSettingLoader, which sends the stored preferences and closes. Both tasks share the
 * progressDialog field, and every preference write refreshes the summaries through the change
 * listener.
 */
package com.lanveza.settings.general;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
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
import com.lanveza.utils.L;
import com.lanveza.webservices.GetSettings;
import com.lanveza.webservices.SetSetting;

import java.util.HashMap;

public class AudioSettings extends AppsPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = AudioSettings.class.getSimpleName();

	/**
	 * These keys are shared by SharedPreferences, the preference XML lookups and the
	 * mCurrentSettings snapshot, so renaming one means changing all three uses.
	 */
	private final String PREF_AUDIO_VOLUME = "pref_audio_volume";
	private final String PREF_AUDIO_NOTIFICATION = "pref_audio_notification";
	private final String PREF_AUDIO_MUTE_AUDIO = "pref_audio_mute_audio";
	public final static String PREF_AUDIO_MAXWELL_RINGTONE = "pref_audio_maxwell_ringtone";

	public final String PREF_VISUALLY_IMPAIRED_NOTIFICATIONS = "pref_visually_impaired_notifications";

	/**
	 * Used only when sending or comparing; updateSummaries falls back to "1" instead, because
	 * position 0 fails its bounds check and would leave no ringtone summary.
	 */
	private final String DEFAULT_AUDIO_MAXWELL_RINGTONE = "0";
	/**
	 * An empty volume makes Integer.parseInt throw NumberFormatException in updateSummaries, which
	 * is caught, so the raw (empty) string stays as the summary.
	 */
	private final String DEFAULT_AUDIO_VOLUME = "";
	private final boolean DEFAULT_AUDIO_NOTIFICATION = false;
	private final boolean DEFAULT_AUDIO_MUTE_AUDIO = false;

	public final boolean DEFAULT_VISUALLY_IMPAIRED_NOTIFICATIONS = false;

	/**
	 * Created in each loader's onPreExecute and dismissed and nulled in its onPostExecute; only
	 * one task is expected to run at a time.
	 */
	public ProgressDialog progressDialog;

	private Preference prefAudioVolume;
	private Preference prefAudioMaxwellRingtone;

	/**
	 * onCreate starts a load only while this is null.
	 */
	public GetAudioSettingsValueLoader mGetAudioSettingsValueLoader;
	public SetAudioSettingLoader mSetAudioSettingLoader;
	private SharedPreferences settings;

	/**
	 * Holds the values as they were when loaded, keyed by the preference keys;
	 * revertCurrentChanges writes them back, then sets this to null.
	 */
	private HashMap<String, Object> mCurrentSettings;
	/**
	 * These five fields hold the values parsed from the device response; each stays null or false
	 * unless a successful response carries its tag, and onBackPressed compares them with the
	 * stored preferences to detect edits.
	 */
	private String audioRingtone;
	private String audioVolume;
	private boolean audioNotification;
	private boolean audioMuteAudio;
	private boolean audioVisuallyImpairedNotifiyation;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Walks three parents up from the list view to find the layout that takes the toolbar at
		// index 0; this depends on the parent activity's view hierarchy, and the cast throws if
		// that changes.
		LinearLayout content = (LinearLayout) this
				.findViewById(android.R.id.list).getParent().getParent()
				.getParent();
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(
				R.layout.settings_toolbar, content, false);
		content.addView(bar, 0);

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		mCurrentSettings = new HashMap<String, Object>();

        // Registered before the load starts, so the loader's writes and any revert also trigger
        // onSharedPreferenceChanged and refresh the summaries.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // The screen is only populated when the device is connected and the user is an admin;
        // every other path shows a toast and closes.
        if (Configuration.isMaxwellConnected() && mGetAudioSettingsValueLoader == null) {
            if (User.isAdmin()) {
                mGetAudioSettingsValueLoader = new GetAudioSettingsValueLoader();
                mGetAudioSettingsValueLoader.execute();
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
                        getApplicationContext(),
                        getString(R.string.string_no_admin_rights_to_setting));
                finish();
            }
        }else{
            finish();
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
                    getApplicationContext(),
                    getString(R.string.string_no_connection_maxwell));
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Any single difference between the loaded values and what is stored now opens the save
	 * dialog. For example, if the ringtone was loaded as "2" and the user picked "3", the dialog
	 * opens; with no edits, the screen simply closes.
	 */
	public void onBackPressed() {
		try {
			if (audioRingtone.equals(settings.getString(PREF_AUDIO_MAXWELL_RINGTONE, DEFAULT_AUDIO_MAXWELL_RINGTONE))
					&& audioVolume.equals(settings.getString(PREF_AUDIO_VOLUME, DEFAULT_AUDIO_VOLUME))
					&& audioNotification == settings.getBoolean(PREF_AUDIO_NOTIFICATION, DEFAULT_AUDIO_NOTIFICATION)
					&& audioMuteAudio == settings.getBoolean(PREF_AUDIO_MUTE_AUDIO,	DEFAULT_AUDIO_MUTE_AUDIO)
					&& audioVisuallyImpairedNotifiyation == settings.getBoolean(PREF_VISUALLY_IMPAIRED_NOTIFICATIONS, DEFAULT_VISUALLY_IMPAIRED_NOTIFICATIONS)) {
				finish();
			} else {
				showAlert(getString(R.string.save),
                        getString(R.string.save_message)).show();
			}
		} catch (Exception e) {
			// Nothing was loaded (failed or refused request): there is nothing to save.
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Does nothing until addPreferenceForApiBelow11 has found the preferences. The volume summary
	 * is first set to the raw stored string and then replaced by its entry label when the value is
	 * a valid 1-based position.
	 */
	public void updateSummaries() {
        if(prefAudioVolume != null){
            try {

                prefAudioVolume.setSummary(settings.getString(PREF_AUDIO_VOLUME,
                        DEFAULT_AUDIO_VOLUME));

                // Stored values are 1-based positions into the entries array; for example, "3"
                // selects entries[2].
                int ringtonePosition = Integer.parseInt(settings.getString(
                        PREF_AUDIO_MAXWELL_RINGTONE, "1"));
                String[] AudioMaxwellRingtoneArray = getResources().getStringArray(
                        R.array.pref_audio_maxwell_ringtone_entries);

                if (AudioMaxwellRingtoneArray.length > 0
                        && (ringtonePosition - 1) >= 0
                        && ringtonePosition <= AudioMaxwellRingtoneArray.length) {
                    prefAudioMaxwellRingtone
                            .setSummary(AudioMaxwellRingtoneArray[ringtonePosition - 1]);
                }

                int index = Integer.parseInt(settings.getString(PREF_AUDIO_VOLUME, "1"));
                String[] AudioVolumeArray = getResources().getStringArray(R.array.pref_audio_volume_entries);

                // There is no lower-bound check here: a stored "0" gives index -1, which throws
                // ArrayIndexOutOfBoundsException and is caught, leaving the raw value as the
                // summary.
                if (AudioVolumeArray.length > 0 && index <= AudioVolumeArray.length) {
                    prefAudioVolume.setSummary(AudioVolumeArray[index - 1]);
                }

            } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
                L.print(0, TAG, "Failed to load selected audio ring tone: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout topbarLayout = findViewById(R.id.layoutSettingsTopStatusBar);
		// Sets the screen's banner title each time the activity returns to the foreground.
		setBannerLayout(topbarLayout, getString(R.string.title_activity_audiosettings));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updateSummaries();
	}

	/**
	 * Because the dialog cannot be cancelled, the user must pick a button. Cancel restores the
	 * snapshot and closes. Save checks Wi‑Fi, the device connection and login, then admin rights;
	 * if the checks fail, it shows a toast, the dialog is dismissed and the screen stays open, so
	 * back can be pressed again.
	 */
	public AlertDialog showAlert(String TITLE, String MESSAGE) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(TITLE);
		builder.setMessage(MESSAGE);
		builder.setCancelable(false);

		builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

            dialog.cancel();
            revertCurrentChanges();
            finish();
        });

		builder.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Configuration.isWIFION
								&& Configuration.isMaxwellConnected()
								&& Configuration.isUserLogIn) {
							if (User.isAdmin()) {
								mSetAudioSettingLoader = new SetAudioSettingLoader();
								mSetAudioSettingLoader.execute();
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
					}
				});

		return builder.create();
	}

	/**
	 * Writes the snapshot back so the edits are undone locally. The Boolean casts unbox the values
	 * stored by saveCurrentSettings; each write also fires the change listener. The snapshot is
	 * nulled because finish follows straight away.
	 */
	private void revertCurrentChanges() {
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(PREF_AUDIO_MAXWELL_RINGTONE,
				(String) mCurrentSettings.get(PREF_AUDIO_MAXWELL_RINGTONE));
		editor.putString(PREF_AUDIO_VOLUME,
				(String) mCurrentSettings.get(PREF_AUDIO_VOLUME));
		editor.putBoolean(PREF_AUDIO_NOTIFICATION,
				(Boolean) mCurrentSettings.get(PREF_AUDIO_NOTIFICATION));
		editor.putBoolean(PREF_AUDIO_MUTE_AUDIO,
				(Boolean) mCurrentSettings.get(PREF_AUDIO_MUTE_AUDIO));
		editor.putBoolean(
				PREF_VISUALLY_IMPAIRED_NOTIFICATIONS,
				(Boolean) mCurrentSettings
						.get(PREF_VISUALLY_IMPAIRED_NOTIFICATIONS));
		editor.apply();

		mCurrentSettings = null;

	}

	/**
	 * Copies the loaded fields rather than reading the preferences, so the snapshot matches what
	 * onBackPressed compares against.
	 */
	private void saveCurrentSettings() {

		mCurrentSettings.put(PREF_AUDIO_MAXWELL_RINGTONE, audioRingtone);
		mCurrentSettings.put(PREF_AUDIO_VOLUME, audioVolume);
		mCurrentSettings.put(PREF_AUDIO_NOTIFICATION, audioNotification);
		mCurrentSettings.put(PREF_AUDIO_MUTE_AUDIO, audioMuteAudio);
		mCurrentSettings.put(PREF_VISUALLY_IMPAIRED_NOTIFICATIONS,
				audioVisuallyImpairedNotifiyation);
	}

	/**
	 * Clears any existing screen before inflating, so a second call does not add the preferences
	 * twice. It also looks up the two preferences whose non-null state enables updateSummaries.
	 */
	public void addPreferenceForApiBelow11() {
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.pref_audio);

		prefAudioVolume = getPreferenceScreen()
				.findPreference(PREF_AUDIO_VOLUME);

		prefAudioMaxwellRingtone = getPreferenceScreen()
				.findPreference(PREF_AUDIO_MAXWELL_RINGTONE);
	}

	/**
	 * doInBackground fetches off the main thread; onPreExecute and onPostExecute run on the main
	 * thread, where the dialog and preferences are touched.
	 */
	private class GetAudioSettingsValueLoader extends
			AsyncTask<Void, Void, GetSettingsResponse> {
		private GetSettings mGetSettings = null;
		private GetSettingsResponse mGetSettingsResponse = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(
					AudioSettings.this);

			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Finds the dialog's text view through the platform's "message" id to resize it: 22
			// when the screen_type resource is "7-inch-tablet", otherwise 15.
			TextView messageText = (TextView) progressDialog
					.findViewById(Resources.getSystem().getIdentifier(
							"message", "id", "android"));

			messageText.setTextSize(getString(R.string.screen_type).equals(
					"7-inch-tablet") ? 22.0f : 15.0f);
		}

		@Override
		protected GetSettingsResponse doInBackground(Void... params) {
			try {
				// ringtone, volume, notification, mute audio, visually impaired notifications
				mGetSettings = new GetSettings(new String[] {
						"DJ", "DH", "DK", "DI", "DL" });

				// Any exception leaves the response null, which onPostExecute reports before it
				// closes the screen.
				mGetSettingsResponse = mGetSettings.getSettings();
			} catch (Exception e) {
			}

			return mGetSettingsResponse;
		}

		protected void onPostExecute(GetSettingsResponse response) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (response != null) {
				// Error codes -1 and 0 are both treated as success.
				if (response.getError() == -1 || response.getError() == 0) {
					for (Configurations config : response
							.getConfigurations()) {
						switch (config.getTag()) {
						case "DJ":
							audioRingtone = config.getValue();
							break;
						case "DH":
							audioVolume = config.getValue();
							break;
						case "DK":
							// The parse is case-sensitive: any value except "" or "false" counts
							// as true, so "1" and "False" both become true.
							audioNotification = !config.getValue().equals(
									"")
									&& !config.getValue().equals("false");
							break;
						case "DI":
							audioMuteAudio = !config.getValue().equals("")
									&& !config.getValue().equals("false");
							break;
						case "DL":
							audioVisuallyImpairedNotifiyation = !config
									.getValue().equals("")
									&& !config.getValue().equals("false");
							break;
						}
					}

					// Reassigns settings to the application context's default preferences, the
					// same store onCreate opened.
					settings = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(PREF_AUDIO_MAXWELL_RINGTONE,
							audioRingtone);
					editor.putString(PREF_AUDIO_VOLUME, audioVolume);
					editor.putBoolean(PREF_AUDIO_NOTIFICATION,
							audioNotification);
					editor.putBoolean(PREF_AUDIO_MUTE_AUDIO,
							audioMuteAudio);
					editor.putBoolean(
							PREF_VISUALLY_IMPAIRED_NOTIFICATIONS,
							audioVisuallyImpairedNotifiyation);
					editor.apply();

				} else {
					// On an error code, only a toast is shown; the screen is still built below
					// from whatever values were stored before.
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
							response.getErrorMessage());
				}
			} else {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
						getString(R.string.string_no_connection_maxwell));
				finish();
			}
			// The preference screen is built only after the loaded values are written to
			// preferences, so the widgets show device values rather than stale local ones. The
			// build also runs when the response is an error, leaving the last stored values on
			// screen.
			addPreferenceForApiBelow11();
			// The snapshot is taken after the preferences are written, so Cancel restores exactly
			// the loaded state.
			saveCurrentSettings();
			updateSummaries();
		}
	}

	/**
	 * Sends the currently stored preferences, not the loaded fields, so it carries the user's
	 * edits.
	 */
	private class SetAudioSettingLoader extends
			AsyncTask<Void, Void, SetSettingsResponse> {
		SetSettingsResponse pResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(
					AudioSettings.this);

			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			TextView messageText = (TextView) progressDialog
					.findViewById(Resources.getSystem().getIdentifier(
							"message", "id", "android"));

			messageText.setTextSize(getString(R.string.screen_type).equals(
					"7-inch-tablet") ? 22.0f : 15.0f);
		}

		@Override
		protected SetSettingsResponse doInBackground(Void... params) {
			try {
				// An empty response is returned if the device is disconnected, and null if the
				// call throws, which onPostExecute reports; the screen closes in both cases.
				pResponse = new SetSettingsResponse();
				if (Configuration.isMaxwellConnected()) {

					// Values are listed in the same order as the tags. Booleans are sent as "true"
					// or "false" via String.valueOf, which the load parse reads back correctly.
					SetSetting mSetSetting = new SetSetting(
							new String[] {
									"DJ",
									"DH",
									"DK",
									"DI",
									"DL", },
							new String[] {
									settings.getString(
											PREF_AUDIO_MAXWELL_RINGTONE,
											DEFAULT_AUDIO_MAXWELL_RINGTONE),
									settings.getString(PREF_AUDIO_VOLUME,
											DEFAULT_AUDIO_VOLUME),
									String.valueOf(settings.getBoolean(
											PREF_AUDIO_NOTIFICATION,
											DEFAULT_AUDIO_NOTIFICATION)),
									String.valueOf(settings.getBoolean(
											PREF_AUDIO_MUTE_AUDIO,
											DEFAULT_AUDIO_MUTE_AUDIO)),
									String.valueOf(settings.getBoolean(
											PREF_VISUALLY_IMPAIRED_NOTIFICATIONS,
											DEFAULT_VISUALLY_IMPAIRED_NOTIFICATIONS)) });

					pResponse = mSetSetting.setSettings();
				}

			} catch (Exception e) {
				pResponse = null;
			}
			return pResponse;
		}

		protected void onPostExecute(SetSettingsResponse response) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				if (response != null) {
					if (response.getError() == -1 || response.getError() == 0) {
						// Only per-tag results with a nonzero error show a toast; tags outside
						// these five are ignored.
						for (SetResults config : response.getSetResults()) {
							switch (config.getTag()) {
							case "DH":
								if (config.getError() != 0) {
									ToastAlert.showToastMessage(
                                            Toast.LENGTH_SHORT,
											getApplicationContext(),
											config.getMessage());
								}
								break;
							case "DI":
								if (config.getError() != 0) {
									ToastAlert.showToastMessage(
                                            Toast.LENGTH_SHORT,
											getApplicationContext(),
											config.getMessage());
								}
								break;
							case "DJ":
								if (config.getError() != 0) {
									ToastAlert.showToastMessage(
                                            Toast.LENGTH_SHORT,
											getApplicationContext(),
											config.getMessage());
								}
								break;
							case "DK":
								if (config.getError() != 0) {
									ToastAlert.showToastMessage(
                                            Toast.LENGTH_SHORT,
											getApplicationContext(),
											config.getMessage());
								}
								break;
							case "DL":
								if (config.getError() != 0) {
									ToastAlert.showToastMessage(
                                            Toast.LENGTH_SHORT,
											getApplicationContext(),
											config.getMessage());
								}
								break;
							}
						}
					} else {
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
								response.getErrorMessage());
					}
				} else {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
							getString(R.string.string_no_connection_maxwell));
				}
				// The screen closes after any response, including partial per-tag failures, so
				// there is no retry from here.
				finish();

			} catch (Exception e) {
				e.printStackTrace();
                finish();
			}

		}
	}

}
