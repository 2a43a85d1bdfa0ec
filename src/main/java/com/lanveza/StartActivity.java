/*
 * Entry screen that decides where launch goes. While Configuration.isTheAppLaunch is false it
 * shows a splash layout and, one second later, navigate opens PopupScreenActivity if either the
 * SOS or EULA flag is still true (both default to true), otherwise MainActivity. Once
 * PopupScreenActivity has set that flag, launches open MainActivity immediately. Every path
 * finishes this activity, and Back is ignored.
 */
package com.lanveza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

public class StartActivity extends Activity{
	private final static String TAG = StartActivity.class.getSimpleName();
	private Handler mHandler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Configuration.isTheAppLaunch) {
			 // Window features must be requested before setContentView, or Android throws.
			 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.start_activity);

			L.print(2, TAG, "Showing splash");

			// Schedule the delayed navigation only once
			if(mHandler == null){
				mHandler = new Handler();
				// The runnable runs on the main thread after 1000 ms and clears mHandler when
				// done.
				mHandler.postDelayed(
						()->{
							navigate();
							mHandler = null;
						} 
						, 1000L);
			}
		}else{

			L.print(2, TAG, "Starting MainActivity");
			startActivity(new Intent(StartActivity.this, MainActivity.class));
			finish();	
		}
	}

	public void navigate() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// Either flag still true sends the user through the dialog screen, which shows only the
		// ones still due.
		if(mSharedPreferences.getBoolean(getString(R.string.pref_key_sos_screen), true) || mSharedPreferences.getBoolean(getString(R.string.pref_key_eula_screen), true)){
			L.print(2, TAG, "Starting PopupScreenActivity");
			startActivity(new Intent(StartActivity.this, PopupScreenActivity.class));
			finish();
		}else{
			L.print(2, TAG, "Starting MainActivity 2");
			startActivity(new Intent(StartActivity.this, MainActivity.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Disable to go back
	}
}
