/*
 * Runs an Android preference screen for adding a user account or editing an existing one, keeping
 * the form's values in the app's default SharedPreferences under the PREF_ADD_USER_* keys.
 * onCreate seeds those keys from the launching intent (edit) or from fixed defaults (add), and
 * only then does addPreferences inflate the screen, attach validators, snapshot the seeded values
 * and fill the summaries. Every later preference write goes through onSharedPreferenceChanged,
 * which refreshes the summaries and, in add mode, rejects duplicate names. On back, an unchanged
 * form simply closes. A changed form goes through a rights check, and sometimes a background
 * server query, before the save dialog returns the values to the caller in a result intent.
 */
package com.lanveza.settings.advance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.Configurations;
import com.lanveza.data.GetSettingsResponse;
import com.lanveza.data.User;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.webservices.GetSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The change listener is registered on the same preferences the screen edits, so each accepted
 * edit of a name, password, priority or checkbox triggers updateSummaries.
 */
public class AddUserSettings extends AppsPreferenceActivity implements
		OnSharedPreferenceChangeListener{

	/**
	 * Working copy of the form: the app's default SharedPreferences, read and written by key
	 * rather than through the Preference objects.
	 */
	private SharedPreferences settings;
	/**
	 * Snapshot of the form as it stood right after seeding. onBackPressed compares against it and
	 * revertCurrentChanges restores from it. Name, password and priority are stored as String and
	 * the rest as Boolean, which is what the casts that read it rely on.
	 */
	private HashMap<String, Object> mCurrentSettings;

	private Preference prefAddUserName;
	private Preference prefAddUserPassword;
	private Preference PrefAddUserPriority;
	private Bundle extra;
	private EditTextPreference mUserName;

	/**
	 * Set only in add mode, from the KEY_USER_LIST extra. It stays null in edit mode, and
	 * updateSummaries then skips the duplicate-name check.
	 */
	ArrayList<String> mUserList=null;

	// use for on save alert
	private int mAction = -1;
	/**
	 * Intent extra that chooses the mode: -1 means add and any other value means edit. A missing
	 * key reads as 0 through Bundle.getInt, so it selects edit.
	 */
	public static final String KEY_ACTION="Action";

	public static final String PREF_ADD_USER_NAME = "pref_add_user_name";
	public static final String PREF_ADD_USER_PASSWORD = "pref_add_user_password";
	public static final String PREF_ADD_USER_ADMINISTRATOR = "pref_add_user_administrator";
	public static final String PREF_ADD_USER_MAKE_CALLS = "pref_add_user_make_calls";
	public static final String PREF_ADD_USER_SEND_MESSAGES = "pref_add_user_send_messages";
	public static final String PREF_ADD_USER_TWITTER = "pref_add_user_twitter";
	public static final String PREF_ADD_USER_TRACKING = "pref_add_user_tracking";
	public static final String PREF_ADD_USER_RECEIVED_MESSAGE = "pref_add_user_receive_message";
	public static final String PREF_ADD_USER_PRIORITY = "pref_add_user_priority";

	public static final String DEFAULT_PREF_ADD_USER_NAME = "";
	public static final String DEFAULT_PREF_ADD_USER_PASSWORD = "";
	/**
	 * Priority is stored as a zero-based index string and shown and returned one higher, so "0"
	 * appears as priority 1.
	 */
	public static final String DEFAULT_PREF_ADD_USER_PRIORITY = "0";
	public static final boolean DEFAULT_PREF_ADD_USER_ADMINISTRATOR = false;
	private static final boolean DEFAULT_PREF_ADD_USER_MAKE_CALLS = true;
	public static final boolean DEFAULT_PREF_ADD_USER_SEND_MESSAGES = true;
	public static final boolean DEFAULT_PREF_ADD_USER_TWITTER = true;
	public static final boolean DEFAULT_PREF_ADD_USER_TRACKING = true;
	public static final boolean DEFAULT_PREF_ADD_USER_RECEIVED_MESSAGE = true;

	/**
	 * One-element filter arrays that cap typing in the name and password EditTexts at 15 and 40
	 * characters, the same upper bounds the change listeners enforce.
	 */
	private InputFilter maxUsernameFilter[];
	private InputFilter maxPasswordFilter[];

	public static final String KEY_NEW_USER = "new_user";

	/**
	 * Extra holding the names that already exist, compared case-insensitively in updateSummaries.
	 */
	public static final String KEY_USER_LIST = "user_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = findViewById(android.R.id.list);
        // Walks three parents up from the list to reach the screen's root. That ancestor must be a
        // LinearLayout or this cast fails.
        LinearLayout root = (LinearLayout) view.getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        // Index 0 places the toolbar above the preference list.
        root.addView(bar, 0); // insert at top
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		mCurrentSettings = new HashMap<String, Object>();
		extra = getIntent().getExtras();
		// Seeding has to run before addPreferences, because saveCurrentSettings there snapshots
		// whatever the keys hold at that point.
		getExtraValues();
		// updateSummaries dereferences the preference fields, and those are only assigned in
		// addPreferences below.
		PreferenceManager.getDefaultSharedPreferences(this)
		    .registerOnSharedPreferenceChangeListener(this);

		// These arrays are replaced by identical ones in addPreferences, which is also where they
		// are attached to the EditTexts.
		maxUsernameFilter = new InputFilter[1];
		maxUsernameFilter[0] = new InputFilter.LengthFilter(15);

		maxPasswordFilter = new InputFilter[1];
		maxPasswordFilter[0] = new InputFilter.LengthFilter(40);
		// Builds the screen, installs validators, takes the snapshot and fills the summaries, in
		// that order.
		addPreferences();

	}
    @Override
	protected void onResume() {
		super.onResume();
		LinearLayout layout = findViewById(R.id.layoutSettingsTopStatusBar);
		// The banner gets an empty string when title is null. title itself is "" unless
		// getExtraValues set it.
		setBannerLayout(layout, title == null?"":title);
		this.setTitle(title);
	}
	@Override
	protected void onDestroy() {
		// A closed add screen must not check the next screen's name against its user list.
		settings.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	/**
	 * Screen title chosen in getExtraValues. It stays "" when the activity starts without extras.
	 */
	private String title ="";
	private void getExtraValues()
	{
		// Without extras nothing is seeded, so the keys keep whatever an earlier session left, and
		// mAction stays -1.
		if (extra != null) {
			// An intent with extras but no KEY_ACTION gives 0 here and so takes the edit path.
			mAction=extra.getInt(KEY_ACTION);
			if(mAction!=-1){
				title = getString(R.string.title_activity_edit_user);
				int priority = extra.getInt(PREF_ADD_USER_PRIORITY);
				Editor edit= settings.edit();
				edit.putString(PREF_ADD_USER_NAME, extra.getString(PREF_ADD_USER_NAME)!=null?extra.getString(PREF_ADD_USER_NAME) : DEFAULT_PREF_ADD_USER_NAME);
				edit.putString(PREF_ADD_USER_PASSWORD, extra.getString(PREF_ADD_USER_PASSWORD)!=null?extra.getString(PREF_ADD_USER_PASSWORD) : DEFAULT_PREF_ADD_USER_PASSWORD);
				// Converts the one-based priority from the caller into the stored zero-based
				// index. For example, 3 is stored as "2", and both 0 and 1 are stored as "0".
				edit.putString(PREF_ADD_USER_PRIORITY, String.valueOf(priority != 0 ? priority -1 : 0));
				// A flag missing from the extras reads as false, not as the DEFAULT_* value.
				edit.putBoolean(PREF_ADD_USER_ADMINISTRATOR, extra.getBoolean(PREF_ADD_USER_ADMINISTRATOR));
				edit.putBoolean(PREF_ADD_USER_TWITTER, extra.getBoolean(PREF_ADD_USER_TWITTER));
				edit.putBoolean(PREF_ADD_USER_MAKE_CALLS, extra.getBoolean(PREF_ADD_USER_MAKE_CALLS));
				edit.putBoolean(PREF_ADD_USER_RECEIVED_MESSAGE, extra.getBoolean(PREF_ADD_USER_RECEIVED_MESSAGE));
				edit.putBoolean(PREF_ADD_USER_SEND_MESSAGES, extra.getBoolean(PREF_ADD_USER_SEND_MESSAGES));
				edit.putBoolean(PREF_ADD_USER_TRACKING, extra.getBoolean(PREF_ADD_USER_TRACKING));
				edit.apply();
			}else{
				//add
				title = getString(R.string.title_activity_add_user);

				// May be null if the caller omitted the list, which disables the duplicate check.
				mUserList=extra.getStringArrayList(KEY_USER_LIST);

				Editor edit= settings.edit();
				// Add mode resets every key to a blank user with all permissions on, so values
				// from an earlier session do not carry over.
				edit.putString(PREF_ADD_USER_NAME, "");
				edit.putString(PREF_ADD_USER_PASSWORD, "");
				edit.putString(PREF_ADD_USER_PRIORITY, "0");
				edit.putBoolean(PREF_ADD_USER_MAKE_CALLS, true);
				edit.putBoolean(PREF_ADD_USER_ADMINISTRATOR, false);
				edit.putBoolean(PREF_ADD_USER_TWITTER, true);
				edit.putBoolean(PREF_ADD_USER_RECEIVED_MESSAGE, true);
				edit.putBoolean(PREF_ADD_USER_SEND_MESSAGES, true);
				edit.putBoolean(PREF_ADD_USER_TRACKING, true);
				edit.apply();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// True only when all nine fields still equal the snapshot. String fields are compared with
		// equals, and flags with == on the unboxed Boolean.
		if (mCurrentSettings.get(PREF_ADD_USER_NAME).toString()
				.equals(settings.getString(PREF_ADD_USER_NAME, ""))
				&& mCurrentSettings.get(PREF_ADD_USER_PASSWORD).toString()
				.equals(settings.getString(PREF_ADD_USER_PASSWORD, ""))
				&& mCurrentSettings.get(PREF_ADD_USER_PRIORITY).toString()
				.equals(settings.getString(PREF_ADD_USER_PRIORITY, "0"))
				&& (boolean) mCurrentSettings.get(PREF_ADD_USER_ADMINISTRATOR) == (settings
				.getBoolean(PREF_ADD_USER_ADMINISTRATOR, false) ? true
				: false)
				&& (boolean) mCurrentSettings.get(PREF_ADD_USER_MAKE_CALLS) == (settings
				.getBoolean(PREF_ADD_USER_MAKE_CALLS, true) ? true
				: false)
				&& (boolean) mCurrentSettings.get(PREF_ADD_USER_TWITTER) == (settings
				.getBoolean(PREF_ADD_USER_TWITTER, true) ? true
				: false)
				&& (boolean) mCurrentSettings.get(PREF_ADD_USER_RECEIVED_MESSAGE) == (settings
				.getBoolean(PREF_ADD_USER_RECEIVED_MESSAGE, true) ? true
				: false)
				&& (boolean) mCurrentSettings.get(PREF_ADD_USER_SEND_MESSAGES) == (settings
				.getBoolean(PREF_ADD_USER_SEND_MESSAGES, true) ? true
				: false)
				&& (boolean) mCurrentSettings.get(PREF_ADD_USER_TRACKING) == (settings
				.getBoolean(PREF_ADD_USER_TRACKING, true) ? true
				: false)) {
			// Nothing changed, so the screen closes without setting a result.
			super.onBackPressed();
		} else {
			// When the current user is not an admin, the changes are dropped and the screen
			// closes. The preferences are not reverted here; they are reseeded on the next launch.
			if (!User.isAdmin()) {
				ToastAlert
						.showToastMessage(
								Toast.LENGTH_SHORT,
								getApplicationContext(),
								getString(R.string.string_no_admin_rights));
				finish();
				return;
			}
			// An account flagged as administrator goes straight to the save dialog without the
			// server check.
			if (settings.getBoolean(PREF_ADD_USER_ADMINISTRATOR, false)) {
				showSaveAlert().show();
				return;
			}
			// Starts the server check only when none is pending. onPostExecute clears the field
			// again unless the activity is finishing.
			if (mCheckGEOSLoader == null) {
				mCheckGEOSLoader = new CheckGEOSLoader();
				mCheckGEOSLoader.execute();
				return;
			}
		}
		// Reached when a check is already pending, so a second back press closes the screen
		// without a result.
		super.onBackPressed();
	}
    /**
	 * Updates summaries of preferences.
	 */
	public synchronized void updateSummaries(){

		 // An empty name shows the placeholder summary. Any other name is checked against
		 // mUserList before it is shown.
		 if(!settings.getString(PREF_ADD_USER_NAME, DEFAULT_PREF_ADD_USER_NAME).equals("")){
			 try{
			 if(mUserList!=null){
				 for(int i=0;i<mUserList.size();i++){
					 // Case-insensitive match, so "Admin" is rejected when the list holds "admin".
					 if(mUserList.get(i).equalsIgnoreCase(settings.getString(PREF_ADD_USER_NAME, DEFAULT_PREF_ADD_USER_NAME))){
						 ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_cannot_create_user));
						prefAddUserName.setSummary(getString(R.string.pref_add_user_summary));
						// setText writes "" to the preference. That fires
						// onSharedPreferenceChanged again, and the re-entrant call takes the
						// empty-name branch.
						mUserName.setText("");
						return;
					 }
				 }
				 prefAddUserName.setSummary(settings.getString(PREF_ADD_USER_NAME, DEFAULT_PREF_ADD_USER_NAME));
			 }else {
				 prefAddUserName.setSummary(settings.getString(PREF_ADD_USER_NAME, DEFAULT_PREF_ADD_USER_NAME));
			}
		 }catch (Exception e) {
			e.printStackTrace();
		}
		 }else{
			 prefAddUserName.setSummary(getString(R.string.pref_add_user_summary));
		 }

		 if(!settings.getString(PREF_ADD_USER_PASSWORD, DEFAULT_PREF_ADD_USER_PASSWORD).equals("")){
			 String password="";
			 // Masks the password with one asterisk per character, capped at 40. A 12-character
			 // password shows 12 asterisks.
			 int length = settings.getString(PREF_ADD_USER_PASSWORD, DEFAULT_PREF_ADD_USER_PASSWORD).length();
			 if( length > 40){
				 length = 40;
			 }
			 for(int i=0;i<length;i++){
				 password+="*";
			 }
			 prefAddUserPassword.setSummary(password);
		 }else{
			 prefAddUserPassword.setSummary(getString(R.string.pref_add_user_password_summary));
		 }

		 // The summary set here is overwritten two lines down by the one-based value. A stored "2"
		 // ends up shown as "3".
		 PrefAddUserPriority.setSummary(settings.getString(PREF_ADD_USER_PRIORITY, DEFAULT_PREF_ADD_USER_PRIORITY));
		// Integer.parseInt throws NumberFormatException if the stored priority is not an integer
		// string.
		int index=Integer.parseInt(settings.getString(PREF_ADD_USER_PRIORITY, DEFAULT_PREF_ADD_USER_PRIORITY));
		PrefAddUserPriority.setSummary(String.valueOf(index+1));

	}

	/**
	 * Called for every key change, including writes made by revertCurrentChanges and by setText
	 * inside updateSummaries.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updateSummaries();
	}

	/**
	 * Background check run from onBackPressed for a non-admin account. It fetches the server
	 * setting tagged "LM", stores the outcome in Configuration.SOS_GEOS_CONFIGURED, and then
	 * either closes the screen with a warning or opens the save dialog.
	 */
	public class CheckGEOSLoader extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog pDialog;
		private GetSettingsResponse mGetSettingsResponse = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The progress dialog is skipped if the activity is already closing, which leaves
				// pDialog null for onPostExecute.
				if (!isFinishing()) {
					pDialog = new ProgressDialog(AddUserSettings.this);
					pDialog.setMessage(getString(R.string.dialog_please_wait));
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();

					// Looks up the platform's own "message" TextView in the progress dialog so its
					// font size can be set.
					TextView textView = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
					// Font size is 22 when the screen_type resource is "7-inch-tablet" and 15
					// otherwise.
					float size = getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15;
					textView.setTextSize(size);

					// Also sets the shared flag Configuration.isSimPin to "ready" whenever the
					// dialog is shown.
					Configuration.isSimPin = "ready";
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Requests only the configuration tagged "LM".
				GetSettings milTelephonyGetSettings = new GetSettings(new String[] { "LM" });
				mGetSettingsResponse = milTelephonyGetSettings.getSettings();
			} catch (Exception e) {
				// A failed request returns false, but onPostExecute ignores this result and relies
				// on mGetSettingsResponse and the flag's current value.
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// With no response or no configurations, SOS_GEOS_CONFIGURED keeps whatever value it
			// held before this check.
			if (mGetSettingsResponse != null
					&& mGetSettingsResponse.getNoOfConfigurations() != 0) {
				if (mGetSettingsResponse.getConfigurations() != null) {
					for (Configurations configurations : mGetSettingsResponse
							.getConfigurations()) {
						if (configurations.getTag().equals("LM")) {
							// The flag becomes false only for an "LM" value of "" or "false". A
							// value such as "true" or "1" sets it to true.
							Configuration.SOS_GEOS_CONFIGURED = !(configurations
									.getValue().equals("") || configurations
									.getValue().equals("false"));
						}
					}
				}
			}

			// When the activity is finishing, the dialog is not dismissed and mCheckGEOSLoader is
			// not cleared.
			if (!isFinishing()) {

				try {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}

				} catch (Exception e) {

				}

				// When the flag is off, a non-admin account cannot be saved, so the screen closes
				// without a result.
				if (!Configuration.SOS_GEOS_CONFIGURED) {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
							getApplicationContext(),
							getString(R.string.toast_warning_nonadmin));
					finish();
				} else {
					showSaveAlert().show();
				}

				// Clearing the field lets a later back press start a new check.
				mCheckGEOSLoader = null;
			}
		}

	}

	public ProgressDialog progressDialog;
	public CheckGEOSLoader mCheckGEOSLoader = null;

	/**
	 * Builds, but does not show, the Save/Cancel dialog. The caller calls show().
	 */
	public AlertDialog showSaveAlert() {

		AlertDialog alertDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddUserSettings.this);
		builder.setTitle(getString(R.string.save));
		builder.setMessage(getString(R.string.save_message));

		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Cancel restores the snapshot into the preferences before closing, so the
						// next session does not see the discarded edits.
						dialog.cancel();
						revertCurrentChanges();
						Intent data = new Intent();
						setResult(RESULT_CANCELED, data);
						finish();

					}
				});

		builder.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {

					@SuppressLint("LongLogTag")
					@Override
					public void onClick(DialogInterface dialog, int which) {

					try
					{
						// Rejects names shorter than 3 characters again at save time, because
						// seeded or blank values never pass through the change listener.
						// AlertDialog buttons dismiss the dialog after the click, so these early
						// returns leave the user on the form.
						if (settings.getString(PREF_ADD_USER_NAME, DEFAULT_PREF_ADD_USER_NAME).equals("") || settings.getString(PREF_ADD_USER_NAME, DEFAULT_PREF_ADD_USER_NAME).length() < 3) {
							L.print(1,AddUserSettings.class.getCanonicalName(),"PREF_ADD_USER_NAME is blank");
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
									getApplicationContext(),
									getString(R.string.toast_login_username_null));
							return;
						}
						else
						{
							L.print(1,AddUserSettings.class.getCanonicalName(),"PREF_ADD_USER_NAME is not blank");
						}

						// The same 3-character minimum applies to the password.
						if (settings.getString(PREF_ADD_USER_PASSWORD, DEFAULT_PREF_ADD_USER_PASSWORD).equals("") || settings.getString(PREF_ADD_USER_PASSWORD, DEFAULT_PREF_ADD_USER_PASSWORD).length() < 3) {
							L.print(1,AddUserSettings.class.getCanonicalName(),"PREF_ADD_USER_NAME is password blank");
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
									getApplicationContext(),
									getString(R.string.toast_login_password_null));
							return;
						}
						else
						{
							L.print(1,AddUserSettings.class.getCanonicalName(),"PREF_ADD_USER_NAME is password blank");
						}
						//set the result ok
						int index=Integer.parseInt(settings.getString(PREF_ADD_USER_PRIORITY, DEFAULT_PREF_ADD_USER_PRIORITY));
						// Turns the stored zero-based index back into the caller's one-based
						// priority. For example, "2" becomes 3.
						int priority= index+1;
						Intent data = new Intent();
						data.putExtra(KEY_ACTION, mAction);
						// Administrators get a second confirmation, and their result is built by
						// showAdminRightMessage instead of here.
						if(settings.getBoolean(PREF_ADD_USER_ADMINISTRATOR, DEFAULT_PREF_ADD_USER_ADMINISTRATOR)){
							dialog.dismiss();
							showAdminRightMessage().show();
						}else{
							// The name is returned in lower case, so "Alice" comes back as
							// "alice". The password keeps its case.
							data.putExtra(PREF_ADD_USER_NAME, settings.getString(PREF_ADD_USER_NAME, DEFAULT_PREF_ADD_USER_NAME).toLowerCase());
							data.putExtra(PREF_ADD_USER_PASSWORD, settings.getString(PREF_ADD_USER_PASSWORD, DEFAULT_PREF_ADD_USER_PASSWORD));
							data.putExtra(PREF_ADD_USER_ADMINISTRATOR, settings.getBoolean(PREF_ADD_USER_ADMINISTRATOR, DEFAULT_PREF_ADD_USER_ADMINISTRATOR));
							data.putExtra(PREF_ADD_USER_MAKE_CALLS, settings.getBoolean(PREF_ADD_USER_MAKE_CALLS, DEFAULT_PREF_ADD_USER_MAKE_CALLS));
							data.putExtra(PREF_ADD_USER_SEND_MESSAGES, settings.getBoolean(PREF_ADD_USER_SEND_MESSAGES, DEFAULT_PREF_ADD_USER_SEND_MESSAGES));
							data.putExtra(PREF_ADD_USER_RECEIVED_MESSAGE, settings.getBoolean(PREF_ADD_USER_RECEIVED_MESSAGE, DEFAULT_PREF_ADD_USER_RECEIVED_MESSAGE));
							data.putExtra(PREF_ADD_USER_TWITTER, settings.getBoolean(PREF_ADD_USER_TWITTER, DEFAULT_PREF_ADD_USER_TWITTER));
							data.putExtra(PREF_ADD_USER_TRACKING, settings.getBoolean(PREF_ADD_USER_TRACKING, DEFAULT_PREF_ADD_USER_TRACKING));
							data.putExtra(PREF_ADD_USER_PRIORITY, priority);
							setResult(RESULT_OK, data);
							finish();
						}
					}

					catch(NumberFormatException nfe){
						// A non-numeric priority lands here, and nothing is returned; the form
						// stays open.
						nfe.printStackTrace();
					}

					}
				});

		alertDialog = builder.create();
		return alertDialog;
	}

	/**
	 * Confirmation shown for administrator accounts. OK returns the result and closes the screen,
	 * and there is no cancel button.
	 */
	public AlertDialog showAdminRightMessage(){
		AlertDialog alertDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(AddUserSettings.this);
		builder.setMessage(getString(R.string.toast_admin_right_message));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@SuppressLint("LongLogTag")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try
				{
				int index=Integer.parseInt(settings.getString(PREF_ADD_USER_PRIORITY, DEFAULT_PREF_ADD_USER_PRIORITY));
				int priority= index+1;
				Intent data = new Intent();
				data.putExtra(KEY_ACTION, mAction);
				data.putExtra(PREF_ADD_USER_NAME, settings.getString(PREF_ADD_USER_NAME, DEFAULT_PREF_ADD_USER_NAME).toLowerCase());
				data.putExtra(PREF_ADD_USER_PASSWORD, settings.getString(PREF_ADD_USER_PASSWORD, DEFAULT_PREF_ADD_USER_PASSWORD));
				data.putExtra(PREF_ADD_USER_ADMINISTRATOR, settings.getBoolean(PREF_ADD_USER_ADMINISTRATOR, DEFAULT_PREF_ADD_USER_ADMINISTRATOR));
				// Administrators are returned with each permission set to its default (all true),
				// whatever the checkboxes show.
				data.putExtra(PREF_ADD_USER_MAKE_CALLS, DEFAULT_PREF_ADD_USER_MAKE_CALLS);
				data.putExtra(PREF_ADD_USER_SEND_MESSAGES, DEFAULT_PREF_ADD_USER_SEND_MESSAGES);
				data.putExtra(PREF_ADD_USER_RECEIVED_MESSAGE, DEFAULT_PREF_ADD_USER_RECEIVED_MESSAGE);
				data.putExtra(PREF_ADD_USER_TWITTER, DEFAULT_PREF_ADD_USER_TWITTER);
				data.putExtra(PREF_ADD_USER_TRACKING, DEFAULT_PREF_ADD_USER_TRACKING);
				data.putExtra(PREF_ADD_USER_PRIORITY, priority);
				setResult(RESULT_OK, data);
				dialog.dismiss();
				finish();
				}catch(NumberFormatException nfe){
					nfe.printStackTrace();
				}

			}
		});

		
			alertDialog = builder.create();
		
		return alertDialog;
	}
	/**
	 * Writes the snapshot back to the preferences. Each write fires the change listener, and the
	 * snapshot is then dropped. Its one caller finishes the activity right afterwards.
	 */
	private void revertCurrentChanges() {
		Editor prefsEditor = settings.edit();

		prefsEditor.putString(PREF_ADD_USER_NAME,
				(String) mCurrentSettings.get(PREF_ADD_USER_NAME));

		prefsEditor.putString(PREF_ADD_USER_PASSWORD,
				(String) mCurrentSettings.get(PREF_ADD_USER_PASSWORD));

		prefsEditor.putString(PREF_ADD_USER_PRIORITY,
				(String) mCurrentSettings.get(PREF_ADD_USER_PRIORITY));

		prefsEditor.putBoolean(PREF_ADD_USER_ADMINISTRATOR,
				(boolean) mCurrentSettings.get(PREF_ADD_USER_ADMINISTRATOR));

		prefsEditor.putBoolean(PREF_ADD_USER_MAKE_CALLS,
				(boolean) mCurrentSettings.get(PREF_ADD_USER_MAKE_CALLS));

		prefsEditor.putBoolean(PREF_ADD_USER_SEND_MESSAGES,
				(boolean) mCurrentSettings.get(PREF_ADD_USER_SEND_MESSAGES));

		prefsEditor.putBoolean(PREF_ADD_USER_RECEIVED_MESSAGE,
				(boolean) mCurrentSettings.get(PREF_ADD_USER_RECEIVED_MESSAGE));

		prefsEditor.putBoolean(PREF_ADD_USER_TWITTER,
				(boolean) mCurrentSettings.get(PREF_ADD_USER_TWITTER));

		prefsEditor.putBoolean(PREF_ADD_USER_TRACKING,
				(boolean) mCurrentSettings.get(PREF_ADD_USER_TRACKING));

		prefsEditor.apply();

		mCurrentSettings = null;
	}
	/**
	 * Copies the nine current values into mCurrentSettings. It runs in addPreferences after
	 * seeding, so the snapshot holds the values the screen opened with.
	 */
	private void saveCurrentSettings() {

		mCurrentSettings.put(PREF_ADD_USER_NAME,
				settings.getString(PREF_ADD_USER_NAME, DEFAULT_PREF_ADD_USER_NAME));

		mCurrentSettings.put(PREF_ADD_USER_PASSWORD,
				settings.getString(PREF_ADD_USER_PASSWORD, DEFAULT_PREF_ADD_USER_PASSWORD));

		mCurrentSettings.put(PREF_ADD_USER_MAKE_CALLS,
				settings.getBoolean(PREF_ADD_USER_MAKE_CALLS, DEFAULT_PREF_ADD_USER_MAKE_CALLS));

		mCurrentSettings.put(PREF_ADD_USER_PRIORITY,
				settings.getString(PREF_ADD_USER_PRIORITY, DEFAULT_PREF_ADD_USER_PRIORITY));

		mCurrentSettings.put(PREF_ADD_USER_ADMINISTRATOR,
				settings.getBoolean(PREF_ADD_USER_ADMINISTRATOR, DEFAULT_PREF_ADD_USER_ADMINISTRATOR));

		mCurrentSettings.put(PREF_ADD_USER_SEND_MESSAGES,
				settings.getBoolean(PREF_ADD_USER_SEND_MESSAGES, DEFAULT_PREF_ADD_USER_SEND_MESSAGES));

		mCurrentSettings.put(PREF_ADD_USER_RECEIVED_MESSAGE,
				settings.getBoolean(PREF_ADD_USER_RECEIVED_MESSAGE, DEFAULT_PREF_ADD_USER_RECEIVED_MESSAGE));

		mCurrentSettings.put(PREF_ADD_USER_TWITTER,
				settings.getBoolean(PREF_ADD_USER_TWITTER, DEFAULT_PREF_ADD_USER_TWITTER));

		mCurrentSettings.put(PREF_ADD_USER_TRACKING,
				settings.getBoolean(PREF_ADD_USER_TRACKING, DEFAULT_PREF_ADD_USER_TRACKING));

	}
	private void addPreferences() {
		// Clears any existing screen so inflating the XML does not add its preferences a second
		// time.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.pref_add_user);

		prefAddUserName = findPreference(PREF_ADD_USER_NAME);
		prefAddUserPassword = findPreference(PREF_ADD_USER_PASSWORD);
		Preference prefAddUserAdministrator = findPreference(PREF_ADD_USER_ADMINISTRATOR);
		PrefAddUserPriority = findPreference(PREF_ADD_USER_PRIORITY);
		Preference prefAddUserMakeCalls = findPreference(PREF_ADD_USER_MAKE_CALLS);
		Preference prefAddUserSendMessages = findPreference(PREF_ADD_USER_SEND_MESSAGES);
		Preference prefAddUserReceiveMessages = findPreference(PREF_ADD_USER_RECEIVED_MESSAGE);
		Preference prefAddUserTwitter = findPreference(PREF_ADD_USER_TWITTER);
		Preference prefAddUserTracking = findPreference(PREF_ADD_USER_TRACKING);

		if (extra != null) {

			// In edit mode the name cannot be changed; only the password, priority and flags can.
			if(extra.getInt(KEY_ACTION) != -1){
				prefAddUserName.setEnabled(false);
			}
		}

		maxUsernameFilter = new InputFilter[1];
		maxUsernameFilter[0] = new InputFilter.LengthFilter(15);

		maxPasswordFilter = new InputFilter[1];
		maxPasswordFilter[0] = new InputFilter.LengthFilter(40);

		mUserName = (EditTextPreference) prefAddUserName;
		// The filter blocks typing past 15 characters, and the listener below still rejects
		// out-of-range values.
		mUserName.getEditText().setFilters(maxUsernameFilter);
		mUserName.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,  Object newValue) {
				// Returning false rejects the edit, so the stored name is unchanged and no change
				// event fires. Checks run in order: empty, then spaces, then length. " " gets the
				// space message and "ab" gets the range message.
				if (newValue.toString().equals("")) {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
							getApplicationContext(), getString(R.string.toast_login_username_null));
					return false;
				}else if (!newValue.toString().contains(" ")) {
					if (newValue.toString().length() < 3) {
						ToastAlert.showToastMessage(
								Toast.LENGTH_SHORT,
								getApplicationContext(),
								getString(R.string.toast_login_username_range));
						return false;
					}else if (newValue.toString().length() > 15) {
						ToastAlert.showToastMessage(
								Toast.LENGTH_SHORT,
								getApplicationContext(),
								getString(R.string.toast_login_username_range));
						return false;
					}
					else
						return true;
				} else {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
							getApplicationContext(), getString(R.string.toast_login_username_space));
					return false;
				}				
			}
		});

		EditTextPreference mPreferenceUserPassword = (EditTextPreference)prefAddUserPassword;
		// Same rules as the name, with an upper limit of 40 characters.
		mPreferenceUserPassword.getEditText().setFilters(maxPasswordFilter);
		mPreferenceUserPassword.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.toString().equals("")) {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
							getApplicationContext(), getString(R.string.toast_login_password_null));
					return false;
				}else if (!newValue.toString().contains(" ")) {
					if (newValue.toString().length() < 3) {
						ToastAlert.showToastMessage(
								Toast.LENGTH_SHORT,
								getApplicationContext(),
								getString(R.string.toast_login_password_range));
						return false;
					}else if (newValue.toString().length() > 40) {
						ToastAlert.showToastMessage(
								Toast.LENGTH_SHORT,
								getApplicationContext(),
								getString(R.string.toast_login_password_range));
						return false;
					}
					else
						return true;
				} else {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
							getApplicationContext(), getString(R.string.toast_login_password_space));
					return false;
				}	
			}
		});

		CheckBoxPreference mPrefAddUserAdministrator = (CheckBoxPreference) prefAddUserAdministrator;
		mPrefAddUserAdministrator.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// Refuses to clear the administrator flag on the account whose name matches
				// Configuration.userName, ignoring case. Setting the flag, or changing it for any
				// other account, is allowed.
				if( settings.getString(PREF_ADD_USER_NAME,
						DEFAULT_PREF_ADD_USER_NAME).equalsIgnoreCase(Configuration.userName) && newValue.equals(false) ){
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_cannot_remove_admin_privilege));
					return false;
				}else{
				return true;
				}
			}
		});

		// The snapshot is taken after seeding and before any user edit. updateSummaries then fills
		// the summaries from the seeded values.
		saveCurrentSettings();
		updateSummaries();

		// For the account named exactly "sbd-user", the priority, permission and administrator
		// preferences are disabled, leaving only the password editable in edit mode.
		if(settings.getString(PREF_ADD_USER_NAME,DEFAULT_PREF_ADD_USER_NAME).equals("sbd-user")){
			PrefAddUserPriority.setEnabled(false);
			prefAddUserMakeCalls.setEnabled(false);
			prefAddUserSendMessages.setEnabled(false);
			prefAddUserReceiveMessages.setEnabled(false);
			prefAddUserTwitter.setEnabled(false);
			prefAddUserTracking.setEnabled(false);
			prefAddUserAdministrator.setEnabled(false);
		}
	}
}
