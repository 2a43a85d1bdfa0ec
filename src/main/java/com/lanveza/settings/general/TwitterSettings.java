/*
 * Shows an editable short-code preference, limits its input to 50 characters, checks it with
 * SettingsValidation.shortCodeCheck and keeps its summary equal to the stored value. The value
 * stored when the screen opens is copied into mCurrentSettings. On Back, if the stored code has
 * become empty, that copy is written back before leaving. Reads fall back to "40404" when the key
 * has never been written.
 */
package com.lanveza.settings.general;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.settings.SettingsValidation;

import java.util.HashMap;

public class TwitterSettings extends AppsPreferenceActivity implements
		OnSharedPreferenceChangeListener
{

	private HashMap< String, Object > mCurrentSettings;

	private SharedPreferences settings;

	/**
	 * Looked up once in onCreate; updateSummaries does nothing while it is null.
	 */
	private Preference prefShortCode;

	public static final String PREF_SOCIAL_MEDIA_MODE = "social_media_mode";
	public static final String PREF_TWITTER_SHORT_CODE = "pref_twitter_short_code";

	public static final String DEFAULT_SOCIAL_MEDIA_MODE = "";
	public static final String DEFAULT_TWITTER_SHORT_CODE = "40404";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		ViewGroup container = (LinearLayout) findViewById( android.R.id.list ).getParent().getParent().getParent();

		LayoutInflater mLayoutInflater = LayoutInflater.from( this );
		Toolbar header = (Toolbar) mLayoutInflater.inflate( R.layout.settings_toolbar, container, false );
		container.addView( header, 0 );

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( this );
		sharedPreferences.registerOnSharedPreferenceChangeListener( this );

		settings = PreferenceManager.getDefaultSharedPreferences( this );

		mCurrentSettings = new HashMap< String, Object >();

		InputFilter[] twitterFilter = new InputFilter[ 1 ];
		twitterFilter[ 0 ] = new InputFilter.LengthFilter( 50 );

		addPreferencesFromResource( R.xml.pref_twitter );
		// The cast on the next line needs the XML to define this key as an EditTextPreference.
		prefShortCode = getPreferenceScreen().findPreference( PREF_TWITTER_SHORT_CODE );
		EditTextPreference twitterShortCode = (EditTextPreference) prefShortCode;
		twitterShortCode.setOnPreferenceChangeListener( new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange( Preference preference, Object newValue )
			{
				// Returning false rejects the typed value, so it is not persisted.
				return SettingsValidation.shortCodeCheck( getApplicationContext(), newValue.toString() );
			}
		} );

		twitterShortCode.getEditText().setFilters( twitterFilter );

		// The copy is taken after the screen is built and before any edit, so revertCurrentChanges
		// restores the value stored on entry; for example, opened with nothing saved, an empty
		// code on Back becomes "40404".
		saveCurrentSettings();
		updateSummaries();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		LinearLayout headerLayout = findViewById( R.id.layoutSettingsTopStatusBar );
		setBannerLayout( headerLayout, getString( R.string.string_menu_social_media ) );
	}

	@Override
	public void onBackPressed()
	{

		// Only an empty stored code is reverted and any other edit is kept; because a missing key
		// reads as "40404", only a saved empty string triggers the revert.
		if ( settings.getString( PREF_TWITTER_SHORT_CODE, DEFAULT_TWITTER_SHORT_CODE ).equals( "" ) )
			revertCurrentChanges();
		super.onBackPressed();
	}

	/**
	 * updates all preferences summaries
	 * 
	 */
	public void updateSummaries()
	{
		if ( prefShortCode != null )
		{
			prefShortCode.setSummary( settings.getString( PREF_TWITTER_SHORT_CODE, DEFAULT_TWITTER_SHORT_CODE ) );
		}

	}

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		updateSummaries();
	}

	/**
	 * Restores the short code saved when the screen was opened
	 */
	private void revertCurrentChanges()
	{
		SharedPreferences.Editor editor = settings.edit();
		editor.putString( PREF_TWITTER_SHORT_CODE, (String) mCurrentSettings.get( PREF_TWITTER_SHORT_CODE ) );
		editor.apply();
		// Drops the copy after writing it back, just before super.onBackPressed handles leaving
		// the screen.
		mCurrentSettings = null;
	}

	/**
	 * Save the current setting
	 */
	private void saveCurrentSettings()
	{
		mCurrentSettings.put( PREF_TWITTER_SHORT_CODE, settings.getString( PREF_TWITTER_SHORT_CODE,
				DEFAULT_TWITTER_SHORT_CODE ) );
	}

}
