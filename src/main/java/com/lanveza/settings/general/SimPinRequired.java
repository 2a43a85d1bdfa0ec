/*
 * Lets the user enter a SIM PIN, sends it through a task web service, and runs a status query when
 * the reply code asks for it. The entered PIN lives only in the default shared preferences under
 * one key. Back with a non-empty PIN opens a Save/Cancel dialog: Cancel clears the PIN and closes,
 * and Save starts SetSimPinLoader. That loader's reply decides whether to close, to clear the PIN
 * with a toast, or to run GetStatusValueLoader, which updates Configuration.isSimPin from the
 * status list and reloads the screen. Both loaders share one progress dialog field, and each
 * loader field is reset in its onPostExecute so a later run can start.
 */
package com.lanveza.settings.general;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.GetStatusResponse;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.Status;
import com.lanveza.data.TagOptions;
import com.lanveza.data.Task;
import com.lanveza.settings.advance.AppsPreferenceActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.webservices.GetStatus;
import com.lanveza.webservices.PerformTask;

import java.util.HashMap;

public class SimPinRequired extends AppsPreferenceActivity implements
		OnSharedPreferenceChangeListener
{

	private HashMap< String, Object > mCurrentSettings;
	/**
	 * Shared by both loaders; null means no progress dialog is showing, which SetSimPinLoader
	 * checks before creating one.
	 */
	public ProgressDialog pDialog;

	// Background jobs
	public GetStatusValueLoader mGetStatusValueLoader;
	/**
	 * Non-null while a PIN send is running; the Save button starts a new send only when this is
	 * null.
	 */
	private SetSimPinLoader mSetSimPin;

	private SharedPreferences settings;

	private final String PREF_SIM_PIN_NUMBER = "pref_sim_pin_number";
	private final String DEFAULT_SIM_PIN_NUMBER = "";

	private Preference prefSimPinNumber;
	private InputFilter[] pinFilter;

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
		pinFilter = new InputFilter[ 1 ];
		// Typed input beyond eight characters is cut off.
		pinFilter[ 0 ] = new InputFilter.LengthFilter( 8 );

		// Must run after pinFilter is built, because it attaches that filter to the PIN's text
		// field.
		addPreferenceForApiBelow11();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		LinearLayout headerLayout = findViewById( R.id.layoutSettingsTopStatusBar );

		setBannerLayout( headerLayout, getString( R.string.title_activity_simpinrequired ) );
	}

	@Override
	public void onBackPressed()
	{

		// make sure user will be alerted with save preference dialog when and
		// only when one of the option is changed from default.
		if ( !settings.getString( PREF_SIM_PIN_NUMBER, DEFAULT_SIM_PIN_NUMBER ).equals(
				DEFAULT_SIM_PIN_NUMBER ) )
			showAlert( getString( R.string.save ), getString( R.string.save_message ) ).show();
		else
			finish();
	}

	/**
	 * updates all preferences summaries
	 * 
	 */
	public void updateSummaries()
	{
		// The summary shows the stored PIN itself; the null check covers changes that arrive
		// before addPreferenceForApiBelow11 has looked the preference up.
		if(prefSimPinNumber != null)
		prefSimPinNumber.setSummary( settings.getString( PREF_SIM_PIN_NUMBER, DEFAULT_SIM_PIN_NUMBER ) );
	}

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		// Any key change refreshes the PIN summary, including the clear done by
		// revertCurrentChanges.
		updateSummaries();
	}

	/**
	 * Presents an alert with Save & Cancel options
	 * 
	 * @param title
	 * @param message
	 * @return the dialog to be displayed.
	 */
	public AlertDialog showAlert( String title, String message )
	{

		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( title );
		builder.setMessage( message );
		// Not cancelable, so Back or an outside tap does not dismiss it; the user must pick Save
		// or Cancel.
		builder.setCancelable( false );
		builder.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.cancel();
				// clear the entered PIN and then finish the activity.
				revertCurrentChanges();
				finish();
			}

		} );
		builder.setPositiveButton( getString( R.string.save ), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick( DialogInterface dialog, int which )
			{

				// Repeated Save taps start only one send, because mSetSimPin goes back to null at
				// the end of onPostExecute.
				if ( mSetSimPin == null )
				{
					mSetSimPin = new SetSimPinLoader();
					mSetSimPin.execute();
				}
			}
		} );
		return builder.create();

	}

	/**
	 * Sends the entered SIM PIN through the perform task web service.
	 */
	private class SetSimPinLoader extends AsyncTask< Void, Void, PerformTaskResponse >
	{

		private PerformTaskResponse pResponse;

		public SetSimPinLoader()
		{

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Skips creating a second dialog while one is already showing.
			if ( pDialog == null )
			{
				pDialog = new ProgressDialog( SimPinRequired.this );
				pDialog.setMessage( getString( R.string.dialog_please_wait ) );
				pDialog.setIndeterminate( false );
				pDialog.setCancelable( false );
				pDialog.show();

				// Finds the platform's own message TextView by its id name and sets the text size:
				// 22 when the screen_type string is "7-inch-tablet", otherwise 15, in scaled
				// pixels.
				TextView dialogMessage = pDialog.findViewById( Resources.getSystem().getIdentifier(
						"message", "id", "android" ) );
				dialogMessage.setTextSize( getString( R.string.screen_type )
						.equals( "7-inch-tablet" ) ? 22 : 15 );
			}
		}

		@Override
		protected PerformTaskResponse doInBackground( Void... params )
		{

			try
			{
				// Starts at error -1, so if the device is not connected or the call throws, the
				// result is a response with error -1. onPostExecute reports -1 as a failure.
				pResponse = new PerformTaskResponse( -1 );
				pResponse.setErrorMessage( getString( R.string.string_no_connection_maxwell ) );
				// connection check...
				if ( Configuration.isMaxwellConnected() )
				{
					// Reads the stored PIN on the background thread and sends it as the task's
					// value.
					Task sipPinTask = new Task( "4", "SIM PIN", settings.getString( PREF_SIM_PIN_NUMBER,
							DEFAULT_SIM_PIN_NUMBER ), "string" );
					PerformTask pTask = new PerformTask( sipPinTask );
					pResponse = pTask.performTask();
				}

			}
			catch ( Exception e )
			{
				return pResponse;
			}

			return pResponse;
		}

		@Override
		protected void onPostExecute( PerformTaskResponse response )
		{
			try
			{
				if ( pDialog != null )
				{
					pDialog.dismiss();
					pDialog = null;
				}

				if ( response != null )
				{
					// Error 0 branches on the task's response code, any other error shows its
					// message and clears the PIN, and a null response does nothing beyond
					// dismissing the dialog.
					if ( response.getError() == 0 )
					{

						// Code 2, with a connection and no status job running, starts a status
						// query and clears the PIN; otherwise the activity closes.
						if ( response.getTaskResults().getResponseCode() == 2 )
						{
							if ( Configuration.isMaxwellConnected() && mGetStatusValueLoader == null )
							{
								mGetStatusValueLoader = new GetStatusValueLoader();
								mGetStatusValueLoader.execute();

								revertCurrentChanges();
							}

							else
								finish();
						}
						else if ( response.getTaskResults().getResponseCode() == 1004 )
						{
							ToastAlert.showToastMessage( Toast.LENGTH_SHORT, getApplicationContext(), getString( R.string.webservice_invalid_request ) );
							revertCurrentChanges();
						}
						else if ( response.getTaskResults().getResponseCode() == 1 )
						{
							// Code 1 marks the SIM as ready and closes; codes other than 2, 1004
							// and 1 leave the screen open with the PIN kept.
							Configuration.isSimPin = "ready";
							finish();
						}

					}

					else
					{
						ToastAlert.showToastMessage( Toast.LENGTH_SHORT, getApplicationContext(), response.getErrorMessage() );
						revertCurrentChanges();
					}
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			// Outside the try, so the field is reset even if the handling above threw, which lets
			// Save start another send.
			mSetSimPin = null;
		}
	}

	/**
	 * Clears the entered SIM PIN
	 */
	private void revertCurrentChanges()
	{
		// If the PIN was non-empty, this write fires onSharedPreferenceChanged and blanks the
		// summary.
		SharedPreferences.Editor editor = settings.edit();

		editor.putString( PREF_SIM_PIN_NUMBER, DEFAULT_SIM_PIN_NUMBER );
		editor.apply();
	}

	/**
	 * Background job to get the SIM PIN status from the lbt status.
	 * 
	 * 
	 */
	private class GetStatusValueLoader extends AsyncTask< Void, Void, Boolean >
	{
		private GetStatus getStatus;
		private GetStatusResponse gResponse;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Creates a new dialog without a null check; SetSimPinLoader has already dismissed and
			// nulled the shared field before it starts this job.
			pDialog = new ProgressDialog( SimPinRequired.this );
			pDialog.setMessage( getString( R.string.dialog_please_wait ) );
			pDialog.setIndeterminate( false );
			pDialog.setCancelable( false );
			pDialog.show();

			TextView dialogMessage = pDialog.findViewById( Resources.getSystem().getIdentifier( "message",
					"id", "android" ) );
			dialogMessage.setTextSize( getString( R.string.screen_type ).equals( "7-inch-tablet" ) ? 22
					: 15 );
		}

		@Override
		protected Boolean doInBackground( Void... params )
		{
			try
			{
				getStatus = new GetStatus();
				// Requests only the "lbt" status tag, with the other two option fields empty.
				TagOptions tagOption = new TagOptions( "lbt", "", "" );
				gResponse = getStatus.getStatus( tagOption );

				// True only means no exception was thrown; onPostExecute checks gResponse instead
				// of this flag.
				return true;
			}
			catch ( Exception e )
			{
				return false;
			}
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
			try
			{
				if ( pDialog != null )
				{
					pDialog.dismiss();
					pDialog = null;
				}

				saveCurrentSettings();
				if ( gResponse != null )
				{

					for ( com.lanveza.data.Status st : gResponse.getStatus() )
					{
						if ( st != null )
						{
							// A later match overwrites an earlier one, and with no match
							// Configuration.isSimPin keeps its previous value.
							if ( st.getName().equals( "Iridium SIM PIN required" ) )
							{
								Configuration.isSimPin = st.getValue();
							}
						}
					}

					String simpin = Configuration.isSimPin;

					// Reloads the preference XML and its filter and listener.
					addPreferenceForApiBelow11();
					// "puk-required" closes the screen; any other value, including null, keeps the
					// reloaded screen open and shows a wrong-PIN toast.
					if ( simpin != null && simpin.equals( "puk-required" ) )
						finish();

					else
					{
						ToastAlert.showToastMessage( Toast.LENGTH_SHORT, getApplicationContext(),
								getString( R.string.setting_security_wrong_sim_pin ) );
					}
				}
				mGetStatusValueLoader = null;
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save the current setting
	 */
	private void saveCurrentSettings()
	{
		// Records the empty default under the PIN key, not the PIN that is currently stored.
		mCurrentSettings.put( PREF_SIM_PIN_NUMBER, DEFAULT_SIM_PIN_NUMBER );
	}

	public void addPreferenceForApiBelow11()
	{
		// Clearing the screen first keeps a reload from adding a second copy of the XML's
		// preferences below the first.
		setPreferenceScreen( null );
		addPreferencesFromResource( R.xml.pref_sim_pin_required );
		prefSimPinNumber = findPreference( PREF_SIM_PIN_NUMBER );
		// The cast needs the XML to define the PIN key as an EditTextPreference; a missing
		// preference or another type throws here.
		EditTextPreference simPinPreference = (EditTextPreference) prefSimPinNumber;

		simPinPreference.getEditText().setFilters( pinFilter );

		simPinPreference.setOnPreferenceChangeListener( new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange( Preference preference, Object newValue )
			{
				// Returning false rejects the new value, so a PIN that fails simPinCheck is not
				// stored.
				return SettingsValidation.simPinCheck( getApplicationContext(), newValue.toString() );
			}
		} );

		saveCurrentSettings();
		updateSummaries();
	}

}
