/*
 * Edits a PIN together with a mode chosen by a selection preference. The PIN is limited to 10
 * characters and checked by SettingsValidation.captianCrewPinCheck with that mode, both when it is
 * edited and when the user tries to leave. The summaries show the PIN, or a placeholder, and the
 * selected entry's label. They are refreshed on each shared-preference change.
 */
package com.lanveza.settings.general;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.settings.SettingsValidation;

public class CaptainCrew extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	public static final String IS_CAPTAIN_ENANBLED = "pref_is_captain_enanbled";
	public static final String IS_CREW_ENANBLED = "pref_is_crew_enanbled";
	public static final String PREF_CAPTAIN_CREW_ENABLED = "pref_captain_crew_enabled";
	public static final String PREF_CAPTAIN_CREW_PIN = "pref_captain_crew_pin";
	public static final String PREF_CAPTAIN_CREW_SELECTION = "pref_captain_crew_selection";
	public static final Boolean DEFAULT_PREF_CAPTAIN_CREW_ENABLED = false;
	public static final String DEFAULT_PREF_CAPTAIN_CREW_PIN = "";
	/**
	 * The selection is stored as a string index into R.array.pref_captain_crew_entries. "0" picks
	 * the first entry.
	 */
	public static final String DEFAULT_PREF_CAPTAIN_CREW_SELECTION = "0";
	private Preference prefCaptainCewPin;
	public SharedPreferences settings;
	/**
	 * Mode parsed from the selection index and passed to the PIN check. It is re-read each time,
	 * so a changed selection applies at once.
	 */
	private int mode = 0;
	private Preference prefCaptainCewSelection;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout parentLayout = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar bar = (Toolbar)LayoutInflater.from(this).inflate(R.layout.settings_toolbar, parentLayout, false);
		parentLayout.addView(bar, 0);
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

		InputFilter[] captainPinFilter = new InputFilter[1];
		captainPinFilter[0] = new InputFilter.LengthFilter(10);

		addPreferencesFromResource(R.xml.pref_captain_crew);
		prefCaptainCewPin = (Preference)getPreferenceScreen().findPreference(PREF_CAPTAIN_CREW_PIN);
		prefCaptainCewSelection = (Preference)getPreferenceScreen().findPreference(PREF_CAPTAIN_CREW_SELECTION);
		EditTextPreference editTextPreference = (EditTextPreference)prefCaptainCewPin;
		editTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The selection is read when the PIN is edited, so the PIN is validated against
				// the mode currently chosen. Returning false rejects the new PIN.
				mode = Integer.parseInt(settings.getString(PREF_CAPTAIN_CREW_SELECTION, DEFAULT_PREF_CAPTAIN_CREW_SELECTION));
				return SettingsValidation.captianCrewPinCheck(getApplicationContext(), newValue.toString(), mode);
			}
		});
		editTextPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference clickedPreference) {
				EditTextPreference preference = (EditTextPreference)clickedPreference;
				// Puts the cursor after the existing text when the PIN dialog opens.
				preference.getEditText().setSelection(preference.getEditText().length());
				return true;
			}
		});
		editTextPreference.getEditText().setFilters(captainPinFilter);
		updateSummaries();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout bannerLayout = this.findViewById(R.id.layoutSettingsTopStatusBar);
		this.setBannerLayout(bannerLayout, getString(R.string.title_activity_captaincrew));
	}
	@Override
	public void onBackPressed() {
		// Leaving is blocked while the stored PIN fails the check for the current mode, for
		// example after the mode was changed to one the old PIN does not satisfy.
		mode = Integer.parseInt(settings.getString(PREF_CAPTAIN_CREW_SELECTION, DEFAULT_PREF_CAPTAIN_CREW_SELECTION));
		if(SettingsValidation.captianCrewPinCheck(getApplicationContext(), settings.getString(PREF_CAPTAIN_CREW_PIN, DEFAULT_PREF_CAPTAIN_CREW_PIN), mode))
			super.onBackPressed();
	}

	@SuppressWarnings("deprecation")
	public void updateSummaries() {
		try {
			if(!settings.getString(PREF_CAPTAIN_CREW_PIN, DEFAULT_PREF_CAPTAIN_CREW_PIN).equals("")){
				prefCaptainCewPin.setSummary(settings.getString(PREF_CAPTAIN_CREW_PIN, DEFAULT_PREF_CAPTAIN_CREW_PIN));
			} else {
				prefCaptainCewPin.setSummary(getString(R.string.pref_captain_pin_summary));
			}
			// A non-numeric or negative index throws and is caught below, so the selection summary
			// stays unchanged. An index past the array end is skipped by the guard.
			int index = Integer.parseInt(settings.getString(PREF_CAPTAIN_CREW_SELECTION, DEFAULT_PREF_CAPTAIN_CREW_SELECTION));
			String[] values = getResources().getStringArray(R.array.pref_captain_crew_entries);
			if(values.length >0 && index < values.length) {
				prefCaptainCewSelection.setSummary(values[index]);
			}
		} catch (Exception e){
			e.printStackTrace();
		}


	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateSummaries();
	}
}
