/*
 * Shows the SOS and EULA dialogs in turn before opening MainActivity, skipping any that the
 * default shared preferences mark as done. onCreate builds both dialogs as non-cancelable, with
 * this activity as their listener, then init picks the first dialog still due. setOnSubmitListener
 * receives each dialog's result. A ticked box clears that dialog's flag for later launches. After
 * SOS the EULA check always follows, and EULA always ends in navigate. Back is ignored, so
 * submitting a dialog is the only way forward.
 */
package com.lanveza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.utils.dialog.TheAppDialogFragment;

public class PopupScreenActivity extends FragmentActivity implements TheAppDialogFragment.onSubmitListener{
	private final static String TAG = PopupScreenActivity.class.getSimpleName();
	private SharedPreferences settings = null;
	private TheAppDialogFragment mSOSTheAppDialogFragment;
	private TheAppDialogFragment mEULATheAppDialogFragment;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_screen);

		// Loads the preferences that init, onResume and the dialog callbacks read; init assigns
		// the same instance again.
		if(settings == null)
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// dialog type 1 = SOS, 2 = EULA
		mSOSTheAppDialogFragment = new TheAppDialogFragment(1);
		mSOSTheAppDialogFragment.setCancelable(false);
		mSOSTheAppDialogFragment.mListener = this;

		mEULATheAppDialogFragment = new TheAppDialogFragment(2);
		mEULATheAppDialogFragment.setCancelable(false);
		mEULATheAppDialogFragment.mListener = this;
		
		init();
	}

	private void init() {
		Configuration.setAppLanguage(getApplicationContext(), getResources());

		// Copy the stored username and password into the default preferences
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		// Copies the values stored under the resource-named keys into plain "username" and
		// "password" entries, using the guest defaults when none are stored; this rewrite happens
		// on every init.
		editor.putString("username", settings.getString(getString(R.string.pref_key_username), getString(R.string.pref_default_username_guest)));
		editor.putString("password", settings.getString(getString(R.string.pref_key_password), getString(R.string.pref_default_password_guest)));
		editor.apply();

		// Both flags default to true, so a fresh install shows SOS first; EULA is shown here only
		// once the SOS flag is false, and navigate runs directly when both are false.
		if(settings.getBoolean(getString(R.string.pref_key_sos_screen), true)){
			if(!isFinishing())	mSOSTheAppDialogFragment.show(getSupportFragmentManager(), "mSOSTheAppDialogFragment");
		}else if(settings.getBoolean(getString(R.string.pref_key_eula_screen), true)){
			if(!isFinishing())	mEULATheAppDialogFragment.show(getSupportFragmentManager(), "mEULATheAppDialogFragment");
		}else{
			navigate();
		}
	}
	
	@Override
	protected void onDestroy() {
		settings = null;
		mSOSTheAppDialogFragment = null;
		mEULATheAppDialogFragment = null;
		super.onDestroy();
	}	

	/**
	 * Finishing here keeps Back from returning to the dialogs, and setting isTheAppLaunch makes
	 * StartActivity skip its splash and go straight to MainActivity on later launches.
	 */
	public void navigate(){
		L.print(2, TAG, "Starting MainActivity 3");
		startActivity(new Intent(PopupScreenActivity.this, MainActivity.class));
		finish();
		Configuration.isTheAppLaunch = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(settings == null)
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// Disable to go back
	}

	@Override
	public void setOnSubmitListener(Boolean isChecked, Integer promptDialogType) {
		// Unboxes both arguments, so a null type or checked value throws NullPointerException; a
		// type other than 1 or 2 does nothing. For example, SOS submitted unchecked with the EULA
		// flag still true opens the EULA dialog, and SOS will show again next launch.
		if(promptDialogType == 1){
			if(isChecked){
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(getString(R.string.pref_key_sos_screen), false);
				editor.apply();

				if(settings.getBoolean(getString(R.string.pref_key_eula_screen), true)){
					mEULATheAppDialogFragment.show(getSupportFragmentManager(), "mEULATheAppDialogFragment");
				}else{
					navigate();
				}
			}else{
				if(settings.getBoolean(getString(R.string.pref_key_eula_screen), true)){
					mEULATheAppDialogFragment.show(getSupportFragmentManager(), "mEULATheAppDialogFragment");
				}else{
					navigate();
				}
			}
		}else if(promptDialogType == 2){
			// Whether or not the box is ticked, the EULA result always leads to MainActivity;
			// ticking only stops the EULA showing next time.
			if(isChecked){
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(getString(R.string.pref_key_eula_screen), false);
				editor.apply();
			}
			
			navigate();
		}
	}	
}
