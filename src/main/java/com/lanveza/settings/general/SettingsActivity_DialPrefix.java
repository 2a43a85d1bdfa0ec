/*
 * Shows the dial-prefix preference screen, adds a toolbar above its list, and keeps the prefix
 * number's summary and its on/off checkbox in line with what is stored. The summary is refreshed
 * on each resume and on each change to the number key, and an empty number forces the toggle off
 * both in storage and on screen. Back is refused while the prefix is enabled but its number is
 * empty.
 */
package com.lanveza.settings.general;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.storage.contacts.DialPrefix;
import com.lanveza.utils.settings.SharedPrefs;

public class SettingsActivity_DialPrefix extends AppsPreferenceActivity implements
		OnSharedPreferenceChangeListener
{

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Climbs three parents up from the list view and casts to LinearLayout, so the layout must
		// nest the list that deep under a LinearLayout or the cast throws.
		ViewGroup container = (LinearLayout) findViewById( android.R.id.list ).getParent().getParent().getParent();

		LayoutInflater mLayoutInflater = LayoutInflater.from( this );
		Toolbar header = (Toolbar) mLayoutInflater.inflate( R.layout.settings_toolbar, container, false );
		// Index 0 puts the toolbar above the preference list.
		container.addView( header, 0 );

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( this );
		// Registered before the XML is loaded so that later edits to the number key reach
		// onSharedPreferenceChanged.
		sharedPreferences.registerOnSharedPreferenceChangeListener( this );
		addPreferencesFromResource( R.xml.pref_dial_prefix );
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		LinearLayout headerLayout = findViewById( R.id.layoutSettingsTopStatusBar );

		setBannerLayout( headerLayout, getString( R.string.pref_dial_prefix ) );
		updatePrefSummaries();
	}

	/**
	 * updates all preferences summaries
	 * 
	 */
	private void updatePrefSummaries()
	{

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );

		EditTextPreference pref = (EditTextPreference) findPreference( "pref_dial_prefix_number" );

		String number = settings.getString( "pref_dial_prefix_number",
				"" );
		if(pref != null)
		pref.setSummary( number );
		
		// An empty number leaves the toggle stored as false and unchecked, so the prefix is not
		// left switched on without a number.
		if ( number.equals( "" ) )
		{
                    SharedPrefs.savePrefBool(getApplicationContext(), "pref_dial_prefix_toggle", false);
			CheckBoxPreference box = (CheckBoxPreference) findPreference( "pref_dial_prefix_toggle" );
			if(box != null)
			box.setChecked( false );
		}
	}

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{

		// Only the number key refreshes the summaries; changes to other keys, including the
		// toggle, are ignored here.
		if ( key.equals( "pref_dial_prefix_number" ) )
		{
			updatePrefSummaries();

		}
	}

	@Override
	public void onBackPressed()
	{

		// Both checks read the default preferences: enabled with number "" shows the invalid toast
		// and stays, while enabled with "0", or disabled with "", leaves normally.
		if ( DialPrefix.isEnabled( PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ) )
				&& PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).getString(
						"pref_dial_prefix_number", "" ).equals( "" ) )
		{

			ToastAlert.showToastMessage( Toast.LENGTH_SHORT, getApplicationContext(), getText( R.string.pref_dial_prefix_invalid )
					.toString() );
			return;
		}
		else
			super.onBackPressed();
	}
}
