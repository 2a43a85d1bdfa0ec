/*
 * Edits one firewall exception (an address or all addresses, a single port, a port range or all
 * ports, and a protocol) by using the default SharedPreferences as the working store behind a
 * preference screen. onCreate can preload the store from intent extras (address, port and protocol
 * strings plus an action code), snapshots it into mCurrentSettings, and builds the screen. A
 * change to either mode key rebuilds the screen, because the port fields shown depend on the port
 * mode. On back, a store that still matches the defaults just finishes. Otherwise a save dialog
 * either wipes the store and cancels, or runs SaveSettings, which turns the stored codes back into
 * strings, returns them with RESULT_OK and wipes the store.
 */
package com.lanveza.settings.advance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as its own preference listener in onCreate, so any write to the store, including one
 * made by a preference widget, reaches onSharedPreferenceChanged.
 */
public class AddException extends AppsPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Working store for the seven exception keys; the preference widgets write it, and the save,
	 * back and summary logic read it back.
	 */
	private SharedPreferences settings;

	/**
	 * Also used as the intent extra key for the address, both when onCreate reads the incoming
	 * extras and when SaveSettings writes the result.
	 */
	public static final String PREF_EXCEPTION_IPADDRESS = "pref_exception_ipaddress";
	/**
	 * Stored as a code: "0" means a typed address and "1" means all addresses, matching the
	 * branches in onCreate and SaveSettings.
	 */
	public final String PREF_EXCEPTION_IPADDRESS_MODE="pref_exception_ipaddress_mode";
	
	public static final String PREF_EXCEPTION_PORT = "pref_exception_port";
	/**
	 * Port mode code: "0" is a single port, "1" is a start/end range and "2" is all ports.
	 */
	public final String PREF_EXCEPTION_PORT_MODE ="pref_exception_port_mode";

	/**
	 * Protocol code stored under this key: "0" is udp, "1" is tcp and "2" is all; the same key
	 * carries the protocol string in the intents.
	 */
	public static final String PREF_EXCEPTION_PORT_PROTOCOL="pref_exception_port_protocol";
	public final String PREF_EXCEPTION_PORT_RANGE_START="pref_exception_port_range_start";
	public final String PREF_EXCEPTION_PORT_RANGE_END="pref_exception_port_range_end";
	
	// Default preference values
	public String DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE="0";
	public final String DEFAULT_PREF_EXCEPTION_IPADDRESS="";

	public final String DEFAULT_PREF_EXCEPTION_PORT_MODE = "0";
	public final String DEFAULT_PREF_EXCEPTION_PORT_RANGE_START="";

	public final String DEFAULT_PREF_EXCEPTION_PORT_RANGE_END="";
	public final String DEFAULT_PREF_EXCEPTION_PORT="";
	/**
	 * Not final, because onCreate overwrites it with the preloaded protocol code, so that
	 * onBackPressed and the summaries treat the loaded protocol as the unchanged value.
	 */
	public String DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL="0";
	/**
	 * Stays -1 only when there are no extras; if extras exist without KEY_ACTION, Bundle.getInt
	 * yields 0. SaveSettings echoes the value back unchanged.
	 */
	private int mAction = -1;

	private PreferenceScreen screen;
	/**
	 * Snapshot of the seven keys taken by saveCurrentSettings; revertCurrentChanges writes it back
	 * and then sets it to null.
	 */
	private HashMap<String,Object> mCurrentSettings;
	public static final String KEY_ACTION = "AddOrModifyException";
	
	/**
	 * Shared by the single-port, range-start and range-end editors: a five-character length limit
	 * plus a value check.
	 */
	private InputFilter[] maxPortFilter;

	private final String ALL = "all";
	private final String TCP = "tcp";
	private final String UDP = "udp";
	
	private InputFilter[] IPAddressfilters;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Climbs three parents from the preference list to reach the LinearLayout that holds it,
		// then inserts the toolbar at index 0 so it sits above the list; the cast depends on that
		// layout nesting.
		LinearLayout mainLayout = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		@SuppressLint("InflateParams") Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, mainLayout, false);
		mainLayout.addView(bar, 0);
		try {
			settings = PreferenceManager.getDefaultSharedPreferences(this);
			mCurrentSettings = new HashMap<String, Object>();
			Bundle extras = getIntent().getExtras();
			 
			maxPortFilter = new InputFilter[2];

			maxPortFilter[0]= new InputFilter.LengthFilter(5);

			// Accept only digits forming a port number up to 65535
			maxPortFilter[1] = (source, start, end, dest, dstart, dend) -> {


				// InputFilter contract: returning null accepts the edit and returning "" drops the
				// inserted text. A deletion has end == start and always passes.
				if (end > start) {
					try {

						String destTxt = dest.toString();
						// Builds the text as it would look after the edit. For example, typing "6"
						// after "6553" gives "65536", which is rejected as over 65535, while
						// typing "5" gives "65535", which is kept.
						String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
						if (!Pattern.compile("[1234567890]*").matcher(resultingTxt).matches()) {
							return "";
						} else {
							int newPort = Integer.valueOf(resultingTxt);

							if (newPort <= 65535) {
								return null;
							}
							return "";
						}
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
						return "";
					}
				}
				return null;
			};
			
			IPAddressfilters = new InputFilter[1];

			// Accept only partial dotted IPv4 input with octets up to 255
			IPAddressfilters[0] = (source, start, end, dest, dstart, dend) -> {

				// Same contract as the port filter; it checks the text that would result from the
				// keystroke, so addresses typed partway through must still pass.
				if (end > start) {
					String destTxt = dest.toString();
					String resultingTxt = destTxt.substring(0, dstart)
							+ source.subSequence(start, end)
							+ destTxt.substring(dend);
					if (!resultingTxt.matches("^\\d{1,3}(\\."
							+ "(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
						return "";
					} else {
						// split drops trailing empty strings, so "10.0." yields ["10","0"]. The
						// regex guarantees each part is digits, so valueOf here only enforces the
						// 255 limit, e.g. "10.300" is rejected.
						String[] splits = resultingTxt.split("\\.");
						for (String split : splits) {
							if (Integer.valueOf(split) > 255) {
								return "";
							}
						}
					}
				}
				return null;
			};
			
			
			// With extras, the three strings are translated into the stored codes. If any of them
			// is missing, the store is reset to defaults instead. Without extras, the store is
			// left as it is.
			if(extras!=null){
				String ipAddress = extras.getString(PREF_EXCEPTION_IPADDRESS);
				String port = extras.getString(PREF_EXCEPTION_PORT);
				String protocol = extras.getString(PREF_EXCEPTION_PORT_PROTOCOL);
				
			 mAction = extras.getInt(KEY_ACTION);
			 if(ipAddress!=null && port != null && protocol !=null){
				 SharedPreferences.Editor editor = settings.edit();
				 // The address comparison ignores case, so "ALL" and "all" both select mode "1".
				 if(ipAddress.equalsIgnoreCase(ALL)){
					 editor.putString(PREF_EXCEPTION_IPADDRESS_MODE,"1");
					 editor.putString(PREF_EXCEPTION_IPADDRESS, ALL);
					 // The default mode is moved to the loaded mode. This lets onBackPressed
					 // treat the preloaded mode as the unchanged value.
					 DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE="1";					 
				 }else{					
					editor.putString(PREF_EXCEPTION_IPADDRESS_MODE,"0");
					editor.putString(PREF_EXCEPTION_IPADDRESS, ipAddress );
					DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE="0";
				 }
				 
				 // Port strings follow the format SaveSettings produces: "all", "start:end" (e.g.
				 // "1000:2000" stores start "1000" and end "2000" with mode "1"), or a single
				 // number. A single number sets only the port value and leaves the port mode key
				 // as stored.
				 if(port.equalsIgnoreCase(ALL)){
					 editor.putString(PREF_EXCEPTION_PORT_MODE,"2");
				 }else{
					 if(port.contains(":")){
						 String [] ports = port.split("\\:") ;
						 editor.putString(PREF_EXCEPTION_PORT_MODE,"1");
						 editor.putString(PREF_EXCEPTION_PORT_RANGE_START, ports[0]);
						 editor.putString(PREF_EXCEPTION_PORT_RANGE_END, ports[1]);						 																						
					 }else{		
						 editor.putString(PREF_EXCEPTION_PORT, port);
					 }
				 }
				 
				 
					// Inverse of the mapping in SaveSettings. A protocol string other than all,
					// tcp or udp writes nothing and leaves the default code untouched.
					if (protocol.equalsIgnoreCase(ALL)) {
						editor.putString(PREF_EXCEPTION_PORT_PROTOCOL, "2");
						DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL="2";
					} else if (protocol.equalsIgnoreCase(TCP)) {
						editor.putString(PREF_EXCEPTION_PORT_PROTOCOL, "1");
						DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL="1";
					} else if (protocol.equalsIgnoreCase(UDP)) {
						editor.putString(PREF_EXCEPTION_PORT_PROTOCOL, "0");
						DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL="0";
					}
				 
				 // apply updates the in-memory values at once, so the snapshot taken next already
				 // sees them.
				 editor.apply();
				 
				 saveCurrentSettings();
			 }else{
				
				saveDefaultVaules() ;
				saveCurrentSettings();
			 }
			 
			}
			// Registration comes after the preload writes; from here on, every store change is
			// routed to onSharedPreferenceChanged.
			settings = PreferenceManager.getDefaultSharedPreferences(this);
			PreferenceManager
					.getDefaultSharedPreferences(this)
					.registerOnSharedPreferenceChangeListener(this);
			
			// Builds the screen from the store; the snapshot and summary refresh that follow both
			// read the values just loaded.
			addPreferenceForApiBelow11();
			
			saveCurrentSettings();
			updateSummaries();
				

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout mainLayout = findViewById(R.id.layoutSettingsTopStatusBar);
		this.setBannerLayout(mainLayout, getString(R.string.title_activity_exceptionsettings));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onBackPressed() {
			try {
				// Every key is compared with its default. The address mode and protocol are
				// compared against the possibly reassigned defaults, so a preloaded protocol
				// counts as unchanged. A preloaded address is never empty, so editing an existing
				// entry always takes the else branch. Finishing here sets no result, so the caller
				// gets the activity's default RESULT_CANCELED.
				if (settings.getString(PREF_EXCEPTION_IPADDRESS_MODE, DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE).equals(DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE)
						&& settings.getString(PREF_EXCEPTION_IPADDRESS,"")
								.equals("")
						&& settings.getString(PREF_EXCEPTION_PORT_MODE, "0")
								.equals("0")
						&& settings
								.getString(PREF_EXCEPTION_PORT_RANGE_START, "")
								.equals("")
						&& settings
								.getString(PREF_EXCEPTION_PORT_RANGE_END, "")
								.equals("")
						&& settings.getString(PREF_EXCEPTION_PORT, "").equals("")
						&& settings.getString(PREF_EXCEPTION_PORT_PROTOCOL, DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL)
								.equals(DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL)) {
					
					finish();
				} else {
					// When the address mode still equals its default, the address is examined
					// before the save dialog appears; any other mode goes straight to the dialog.
					if (settings.getString(PREF_EXCEPTION_IPADDRESS_MODE, DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE).equals(DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE)) {
						if (settings.getString(PREF_EXCEPTION_IPADDRESS, "")
								.equals("")
								&& settings.getString(PREF_EXCEPTION_IPADDRESS,
										"").equalsIgnoreCase(ALL)) {
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.toast_firewall_invalid_ip_address));
							setResult(RESULT_CANCELED, new Intent());
							finish();
						} else {	
							showAlert(getString(R.string.save),getString(R.string.save_message)).show();
						}
					}else{				
							showAlert(getString(R.string.save), getString(R.string.save_message)).show();
					}				
						
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

	}
	
	/**
	 * Each mode code is parsed to an int and used as an index into its entries array, so the
	 * arrays must be ordered like the codes. The value fields show the stored text or a hint
	 * string. Any exception, such as a non-numeric code, is logged and stops the remaining
	 * updates.
	 */
	public void updateSummaries() {
		try {
			int ipAddress_mode = Integer.parseInt(settings.getString(PREF_EXCEPTION_IPADDRESS_MODE,DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE));
			String entries[] = getResources().getStringArray(R.array.pref_exception_ipaddress_entries);
			if (entries.length > 0 && ipAddress_mode <= entries.length) {
				screen.findPreference(PREF_EXCEPTION_IPADDRESS_MODE)
						.setSummary(entries[ipAddress_mode]);
			}
			if (ipAddress_mode == 0) {
				if (!settings.getString(PREF_EXCEPTION_IPADDRESS, "").equals("")) {
					screen.findPreference(PREF_EXCEPTION_IPADDRESS)
							.setSummary(
									settings.getString(PREF_EXCEPTION_IPADDRESS,
											""));
				} else {
					screen.findPreference(PREF_EXCEPTION_IPADDRESS).setSummary(getString(R.string.pref_exception_ipaddress_summary));
				}
			} else {
				// Any non-zero address mode shows the literal "all" instead of the stored text.
				screen.findPreference(PREF_EXCEPTION_IPADDRESS).setSummary(
						ALL);
			}

			int protocol_mode = 0;
			if(settings.getString(PREF_EXCEPTION_PORT_PROTOCOL, DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL)!=null){
				protocol_mode = Integer.parseInt(settings.getString(
						PREF_EXCEPTION_PORT_PROTOCOL,DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL));
			}
			String entries_protocol[] = getResources().getStringArray(
					R.array.pref_exception_port_protocol_entries);
			if (entries_protocol.length > 0 && protocol_mode <= entries_protocol.length) {
				screen.findPreference(PREF_EXCEPTION_PORT_PROTOCOL).setSummary(
						entries_protocol[protocol_mode]);
			}
			int port_mode = Integer.parseInt(settings.getString(
					PREF_EXCEPTION_PORT_MODE, "0"));
			// Only the port fields built for the current mode exist on the screen, so the range
			// keys are touched only in mode 1 and none of the value fields are touched in mode 2.
			if (port_mode == 0) {
				if (!settings.getString(PREF_EXCEPTION_PORT, "").equals("")) {
					screen.findPreference(PREF_EXCEPTION_PORT).setSummary(
							settings.getString(PREF_EXCEPTION_PORT, ""));
				} else {
					screen.findPreference(PREF_EXCEPTION_PORT).setSummary(getString(R.string.pref_exception_port_summary));
				}
			} else if (port_mode == 1) {
				if (!settings.getString(PREF_EXCEPTION_PORT_RANGE_START, "")
						.equals("")) {
					screen.findPreference(PREF_EXCEPTION_PORT_RANGE_START)
							.setSummary(
									settings.getString(
											PREF_EXCEPTION_PORT_RANGE_START, ""));
				} else {
					screen.findPreference(PREF_EXCEPTION_PORT_RANGE_START).setSummary(getString(R.string.pref_exception_port_summary));
				}
				if (!settings.getString(PREF_EXCEPTION_PORT_RANGE_END, "")
						.equals("")) {
					screen.findPreference(PREF_EXCEPTION_PORT_RANGE_END)
							.setSummary(
									settings.getString(
											PREF_EXCEPTION_PORT_RANGE_END, ""));
				} else {
					screen.findPreference(PREF_EXCEPTION_PORT_RANGE_END).setSummary(getString(R.string.pref_exception_port_summary));
				}
			}
			String entries_port[] = getResources().getStringArray(
					R.array.pref_exception_port_designation_entries);
			if (entries_port.length > 0 && port_mode <= entries_port.length) {
				screen.findPreference(PREF_EXCEPTION_PORT_MODE).setSummary(
						entries_port[port_mode]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref,
			String key) {
		try {
			// The mode keys decide which preferences exist, so the screen is rebuilt and the
			// snapshot retaken. Any other key only needs its summary refreshed.
			if (key.equals(PREF_EXCEPTION_PORT_MODE)
					|| key.equals(PREF_EXCEPTION_IPADDRESS_MODE)) {
				addPreferenceForApiBelow11();
				saveCurrentSettings();
				updateSummaries();
			} else {
				updateSummaries();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog cannot be dismissed by tapping outside it. Cancel resets the store and finishes
	 * with RESULT_CANCELED. Save runs SaveSettings, which finishes only when validation passes; on
	 * failure it shows a toast and the activity stays open.
	 */
	public AlertDialog showAlert(String title, String message) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.cancel),
						(dialog, which) -> {
							dialog.cancel();
							saveDefaultVaules();
							setResult(RESULT_CANCELED,new Intent());
							finish();
						});
		alertDialogBuilder.setPositiveButton(getString(R.string.save),
				(dialog, which) -> new SaveSettings().execute());


		// create alert dialog
		return alertDialogBuilder.create();
	}
	
	
	/**
	 * Restores the seven keys from the snapshot, then drops the snapshot. After this call,
	 * saveCurrentSettings and isCurrentSettingsChange both dereference a null map until a new one
	 * is assigned.
	 */
	public void revertCurrentChanges() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_EXCEPTION_IPADDRESS_MODE,(String) mCurrentSettings.get(PREF_EXCEPTION_IPADDRESS_MODE));
		editor.putString(PREF_EXCEPTION_IPADDRESS,(String) mCurrentSettings.get(PREF_EXCEPTION_IPADDRESS));	
		editor.putString(PREF_EXCEPTION_PORT_MODE,(String) mCurrentSettings.get(PREF_EXCEPTION_PORT_MODE));	
		editor.putString(PREF_EXCEPTION_PORT_RANGE_START,(String) mCurrentSettings.get(PREF_EXCEPTION_PORT_RANGE_START));
		editor.putString(PREF_EXCEPTION_PORT_RANGE_END,(String) mCurrentSettings.get(PREF_EXCEPTION_PORT_RANGE_END));
		editor.putString(PREF_EXCEPTION_PORT,(String) mCurrentSettings.get(PREF_EXCEPTION_PORT));
		editor.putString(PREF_EXCEPTION_PORT_PROTOCOL,(String) mCurrentSettings.get(PREF_EXCEPTION_PORT_PROTOCOL));
		editor.apply();		
		mCurrentSettings = null;
	}

	/**
	 * Uses the same fallbacks as saveCurrentSettings for each key. The seven comparisons are
	 * joined with &&, so the result is true only when every value differs from the snapshot.
	 */
	public boolean isCurrentSettingsChange() {
		boolean flag = false;
		if (!mCurrentSettings.get(PREF_EXCEPTION_IPADDRESS_MODE).equals(
				settings.getString(PREF_EXCEPTION_IPADDRESS_MODE,
						DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE))
				&& !mCurrentSettings
						.get(PREF_EXCEPTION_IPADDRESS)
						.equals(settings.getString(PREF_EXCEPTION_IPADDRESS, ""))
				&& !mCurrentSettings.get(PREF_EXCEPTION_PORT_MODE).equals(
						settings.getString(PREF_EXCEPTION_PORT_MODE, "0"))
				&& !mCurrentSettings.get(PREF_EXCEPTION_PORT_RANGE_START)
						.equals(settings.getString(PREF_EXCEPTION_PORT_RANGE_START,""))
				&& !mCurrentSettings.get(PREF_EXCEPTION_PORT_RANGE_END)
						.equals(settings.getString(PREF_EXCEPTION_PORT_RANGE_END,""))
				&& !mCurrentSettings.get(PREF_EXCEPTION_PORT).equals(settings.getString(PREF_EXCEPTION_PORT, ""))
				&& !mCurrentSettings.get(PREF_EXCEPTION_PORT_PROTOCOL)
						.equals(settings.getString(PREF_EXCEPTION_PORT_PROTOCOL, DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL))) {
			
			flag = true;
		}
		return flag;
	}	
	
	/**
	 * Reads each key with the same fallback used elsewhere, so comparisons against the store line
	 * up; requires mCurrentSettings to be non-null.
	 */
	private void saveCurrentSettings() {
		mCurrentSettings.put(PREF_EXCEPTION_IPADDRESS_MODE,settings.getString(PREF_EXCEPTION_IPADDRESS_MODE,DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE));
		mCurrentSettings.put(PREF_EXCEPTION_IPADDRESS,settings.getString(PREF_EXCEPTION_IPADDRESS, ""));
		mCurrentSettings.put(PREF_EXCEPTION_PORT_MODE,settings.getString(PREF_EXCEPTION_PORT_MODE, "0"));	
		mCurrentSettings.put(PREF_EXCEPTION_PORT_RANGE_START,settings.getString(PREF_EXCEPTION_PORT_RANGE_START,""));
		mCurrentSettings.put(PREF_EXCEPTION_PORT_RANGE_END,settings.getString(PREF_EXCEPTION_PORT_RANGE_END,""));
		mCurrentSettings.put(PREF_EXCEPTION_PORT,settings.getString(PREF_EXCEPTION_PORT, ""));
		mCurrentSettings.put(PREF_EXCEPTION_PORT_PROTOCOL,settings.getString(PREF_EXCEPTION_PORT_PROTOCOL,DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL));		
	}
 
	/**
	 * Writes the fixed codes "0" (typed address, single port, udp) and empty strings, not the
	 * reassigned default fields. It runs on cancel and after a successful save, because onCreate
	 * without extras keeps whatever values the store already holds.
	 */
	private void saveDefaultVaules(){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_EXCEPTION_IPADDRESS_MODE, "0");
		editor.putString(PREF_EXCEPTION_IPADDRESS, "");
		editor.putString(PREF_EXCEPTION_PORT_MODE, "0");
		editor.putString(PREF_EXCEPTION_PORT_PROTOCOL, "0");
		editor.putString(PREF_EXCEPTION_PORT, "");
		editor.putString(PREF_EXCEPTION_PORT_RANGE_END, "");
		editor.putString(PREF_EXCEPTION_PORT_RANGE_START, "");
		editor.apply();
	}
	/**
	 * The background step only returns true; all validation and result building happen in
	 * onPostExecute on the UI thread, between the progress dialog's show and dismiss.
	 */
	private class SaveSettings extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();							
			if (pDialog == null) {
				pDialog = new ProgressDialog(AddException.this);
				pDialog.setMessage(getString(R.string.dialog_please_wait));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				// Finds the dialog's message view through the platform "message" id and sizes its
				// text at 22 when the screen_type resource is "7-inch-tablet", otherwise at 15.
				TextView tv = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
				if(getString(R.string.screen_type).equals("7-inch-tablet")){
					tv.setTextSize(22);
				}else{
					tv.setTextSize(15);
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				if (pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}
				if (result) {
					Intent intent = new Intent();
					int ipAddressMode = Integer.parseInt(settings.getString(
							PREF_EXCEPTION_IPADDRESS_MODE,
							DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE));
					
					// Mode 0 requires a non-empty address, which is normalised by
					// removeLeadingZero. If the address is empty, a toast is shown and the method
					// returns before setResult, leaving the activity open with the store intact.
					if (ipAddressMode == 0) {
						if (!settings.getString(PREF_EXCEPTION_IPADDRESS, "").equals("")) {
							intent.putExtra(PREF_EXCEPTION_IPADDRESS,removeLeadingZero(settings.getString(PREF_EXCEPTION_IPADDRESS, "")));
						} else {
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_blank_ip_address));
							return ;						
						}
					}else if (ipAddressMode == 1) {
						intent.putExtra(PREF_EXCEPTION_IPADDRESS,ALL);
					}else{
						intent.putExtra(PREF_EXCEPTION_IPADDRESS, "");					
					}
					// Port result: mode 0 passes the single port, mode 1 joins start and end with
					// ":" (e.g. "1000" and "2000" give "1000:2000"), and mode 2 passes "all". Any
					// other code adds no port extra.
					int portMode = Integer.parseInt(settings.getString(PREF_EXCEPTION_PORT_MODE, "0"));
					if (portMode == 0) {
						if (!settings.getString(PREF_EXCEPTION_PORT, "").equals("")) {							
							intent.putExtra(PREF_EXCEPTION_PORT,settings.getString(PREF_EXCEPTION_PORT, ""));
						} else {
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_invalid_ip_port));
							return ;							
						}
					} else if (portMode == 1) {
						if ((settings.getString(PREF_EXCEPTION_PORT_RANGE_START,"")).equals("")|| settings.getString(PREF_EXCEPTION_PORT_RANGE_END,"").equals("")) {							
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_blank_ip_port_range));									
						return ;							
						} else {						 
							intent.putExtra(
									PREF_EXCEPTION_PORT,
									settings.getString(PREF_EXCEPTION_PORT_RANGE_START,"")
											+ ":"
											+ settings.getString(PREF_EXCEPTION_PORT_RANGE_END,""));						
						}
					}else if(portMode ==2){
						intent.putExtra(PREF_EXCEPTION_PORT, ALL);
					}
					// Turns the code back into the protocol string; any code other than 0 or 1
					// becomes "all".
					int portProtocol = 0;
					if(settings.getString(PREF_EXCEPTION_PORT_PROTOCOL,DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL)!=null ){
						portProtocol =Integer.parseInt(settings.getString(PREF_EXCEPTION_PORT_PROTOCOL,DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL));
					}
					if(portProtocol ==0){
						intent.putExtra(PREF_EXCEPTION_PORT_PROTOCOL, UDP);
					}else if(portProtocol ==1){
						intent.putExtra(PREF_EXCEPTION_PORT_PROTOCOL,TCP);
					}else{
						intent.putExtra(PREF_EXCEPTION_PORT_PROTOCOL,ALL);
					}
					// The result is set before the store is wiped, so the intent already holds
					// copies of the values.
					intent.putExtra(KEY_ACTION, mAction);
					setResult(RESULT_OK, intent);
					saveDefaultVaules();
					finish();
				} else {
					saveDefaultVaules();
				}
				
			} catch (NumberFormatException | Resources.NotFoundException e) {
				e.printStackTrace();
			}		
		}
	}
	public String removeLeadingZero(String ipAddress){
		String ip = ipAddress;
		String[] split = ipAddress.split("\\.");
		if(split.length ==4){
			ip= Integer.parseInt(split[0]) +"."+ Integer.parseInt(split[1])
				 +"." +Integer.parseInt(split[2]) +"."+ Integer.parseInt(split[3]);
		}
		return ip;
	}
	
	public boolean validateIP(String ip) {
	    if(ip.equals("")){  
	    	ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_blank_ip_address));
	    	return false;
	    }
	    
	    String PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	    Pattern pattern = Pattern.compile(PATTERN);
	    Matcher match = pattern.matcher(ip);
	    if(!match.matches())
	    	ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_invalid_ip_address));
	    return match.matches();
	  }

	/**
	 * Checks the start against the end already stored. When an end exists, the start must be
	 * strictly smaller: start 2000 with end 1000, or start 1000 with end 1000, is rejected. The
	 * start must not be blank and must be at most 65535. Any exception, including a non-numeric
	 * stored end, yields false.
	 */
	public boolean validateStartPortRange(String startRange) {
		try {
			String endRange = settings.getString(PREF_EXCEPTION_PORT_RANGE_END, ""); 
			int End =0;
			if(!endRange.equals("")){
				End= Integer.parseInt(endRange);
			}
			if (startRange.equals("")) {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
						getApplicationContext(), getString(R.string.setting_firewall_blank_ip_port_range));	
				return false ;
			} else if (-1 > Integer.parseInt(startRange)) {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
						getApplicationContext(), getString(R.string.setting_firewall_blank_ip_port_range));									
			return false;
			} else if (Integer.parseInt(startRange) > 65535) {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
						getApplicationContext(), getString(R.string.setting_firewall_invalid_ip_port_range));							
				return false;
			} else {
				int startValue = Integer.parseInt(startRange);				
				if (!endRange.equals("")) {
					if (startValue < End) {
						return true;
					} else {
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
								getApplicationContext(), getString(R.string.setting_firewall_invalid_ip_port_range));
						return false;
					}
				} else {
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Mirror of the start check: the end must be strictly greater than the stored start. With no
	 * start stored, the start counts as 0, so an end of "0" is rejected and "1" passes. Only
	 * NumberFormatException is caught; it falls through to false.
	 */
	public boolean validateEndRange(String endRange) {
		try {
			String startRange = settings.getString(PREF_EXCEPTION_PORT_RANGE_START, "");
			int start= 0;
			if(!startRange.equals("")){
				start= Integer.parseInt(startRange);
			}
			if (endRange.equals("")) {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_blank_ip_port_range));					
			return false;
			} else if (Integer.parseInt(endRange) < -1) {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_blank_ip_port_range));									
			return false;
			} else if (Integer.parseInt(endRange) > 65535) {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_invalid_ip_port_range));	
				return false;				
			} else {
				
				
				if(Integer.parseInt(endRange) > start){
					return true ;
				}else{
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_invalid_ip_port_range));
					return false; 
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;

	}
	
	
	
	/**
	 * Clears and rebuilds the whole screen on each call: the XML resource first, then headers and
	 * fields in a fixed order. The field for the current port mode goes between the port mode list
	 * and the protocol list. The screen field is reassigned here, and updateSummaries relies on
	 * it.
	 */
	private void addPreferenceForApiBelow11() {
		try {

			setPreferenceScreen(null);
			addPreferencesFromResource(R.xml.pref_exception);
			screen = this.getPreferenceScreen();

			PreferenceCategory fakeHeader = new PreferenceCategory(this);
			fakeHeader.setTitle(R.string.pref_exception_ipaddress_header_title);
			screen.addPreference(fakeHeader);

			final ListPreference editPreferenceIPAddressMode =new ListPreference(this);
			editPreferenceIPAddressMode.setDefaultValue(DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE);
			editPreferenceIPAddressMode.setKey(PREF_EXCEPTION_IPADDRESS_MODE);
			editPreferenceIPAddressMode.setDialogTitle(getString(R.string.pref_exception_ipaddress_method_dialog_title));
			editPreferenceIPAddressMode.setTitle(getString(R.string.pref_exception_ipaddress_method_title));
			editPreferenceIPAddressMode.setEntries(getResources().getTextArray(R.array.pref_exception_ipaddress_entries));
			editPreferenceIPAddressMode.setEntryValues(R.array.pref_exception_ipaddress_values);
		
			screen.addPreference(editPreferenceIPAddressMode);

			String mode = settings.getString(PREF_EXCEPTION_IPADDRESS_MODE,DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE);
			final EditTextPreference editTextIPAddress = new EditTextPreference(this);
			editTextIPAddress.setKey(PREF_EXCEPTION_IPADDRESS);
			editTextIPAddress.setTitle(R.string.pref_exception_ipaddress_title);
			editTextIPAddress.setDialogTitle(R.string.pref_exception_ipaddress_title);
			editTextIPAddress.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
			editTextIPAddress.getEditText().setSingleLine(true);
			// In mode "1" the address field is disabled and shows "All"; mode "0" leaves it
			// editable with an empty default.
			if (mode.equals("0")) {
				editTextIPAddress.setEnabled(true);
				editTextIPAddress.setDefaultValue("");				
			}else if(mode.equals("1")){
				editTextIPAddress.setEnabled(false);
				editTextIPAddress.setDefaultValue("All");
				editTextIPAddress.setSummary("All");
			}
			// The filter only limits keystrokes and allows partial addresses; the change listener
			// below demands a complete address before the value is stored.
			editTextIPAddress.getEditText().setFilters(IPAddressfilters);
			editTextIPAddress.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {				
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {									
					// Addresses are validated only in mode 0, where a specific address is typed.
					if (settings.getString(PREF_EXCEPTION_IPADDRESS_MODE, DEFAULT_PREF_EXCEPTION_IPADDRESS_MODE).equals("0")){									
						if(validateIP(newValue.toString())){
							return true;
						}else {
							return false;
						}
					}
					return true;
				}
			});
			
			screen.addPreference(editTextIPAddress);
			PreferenceCategory portCatogery = new PreferenceCategory(this);
			portCatogery.setTitle(R.string.pref_exception_port_designation_title);
			screen.addPreference(portCatogery);

			final ListPreference editPreferencePortDesignation = new ListPreference(this);
			editPreferencePortDesignation.setDefaultValue("0");
			editPreferencePortDesignation.setKey(PREF_EXCEPTION_PORT_MODE);
			editPreferencePortDesignation.setDialogTitle(getString(R.string.pref_exception_port_method_dialog_title));
			editPreferencePortDesignation.setTitle(getString(R.string.pref_exception_port_method_title));
			editPreferencePortDesignation.setEntries(R.array.pref_exception_port_designation_entries);
			editPreferencePortDesignation.setEntryValues(R.array.pref_exception_port_designation_values);
			screen.addPreference(editPreferencePortDesignation);

			String port_mode =settings.getString(PREF_EXCEPTION_PORT_MODE, "0");
           int  port = -1;
            // An unrecognised mode string leaves port at -1. As with mode "2", no port field is
            // added then.
            switch (port_mode) {
			case "0": port = 0;
				break;
			case "1": port = 1 ;
				break;
			case "2": port = 2;
			}
            
		     if(port ==0){				   
			   final EditTextPreference editTextPort =	new EditTextPreference(this);
			   editTextPort.setDefaultValue("");
			   editTextPort.setTitle(R.string.pref_exception_port_title);
			   editTextPort.setDialogTitle(R.string.pref_exception_port_title);
			   editTextPort.setKey(PREF_EXCEPTION_PORT);
			   editTextPort.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);	
			   editTextPort.getEditText().setFilters(maxPortFilter);	
			   editTextPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {				
					
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						try {
							// Repeats the filter's limits when the value is confirmed: blank text
							// or six or more characters is rejected, and so is a value over 65535.
							// A rejection keeps the previously stored port.
							if (newValue.toString().equals("")|| newValue.toString().length() >= 6) {								
								ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_invalid_port));							
									return false;
							} else {
								if (Integer.parseInt(newValue.toString()) > 65535) {
									ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.setting_firewall_invalid_port));												
									return false;
								} else {									
									return true ;
								}
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						return false;
					}
				});

				screen.addPreference(editTextPort);
			
		}else if (port == 1) {
			final EditTextPreference editTextPortRangeStart = new EditTextPreference(this);
			editTextPortRangeStart.setDefaultValue("");
			editTextPortRangeStart.setKey(PREF_EXCEPTION_PORT_RANGE_START);
			editTextPortRangeStart.setTitle(R.string.pref_exception_start_title);
			editTextPortRangeStart.setDialogTitle(R.string.pref_exception_start_title);
			editTextPortRangeStart.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			editTextPortRangeStart.getEditText().setFilters(maxPortFilter);			
			editTextPortRangeStart.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Each range bound is validated against the other bound as it currently sits in
				// the store, so entering the end first constrains the start, and the reverse.
				return validateStartPortRange(newValue.toString());
				}
			});
			   screen.addPreference(editTextPortRangeStart);

			final EditTextPreference editTextPortRangeEnd = new EditTextPreference(this);
			editTextPortRangeEnd.setDefaultValue("");
			editTextPortRangeEnd.setKey(PREF_EXCEPTION_PORT_RANGE_END);
			editTextPortRangeEnd.setTitle(R.string.pref_exception_end_title);
			editTextPortRangeEnd.setDialogTitle(R.string.pref_exception_end_title);
			editTextPortRangeEnd.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			editTextPortRangeEnd.getEditText().setFilters(maxPortFilter);
			editTextPortRangeEnd.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					return validateEndRange(newValue.toString());
				}
			});
			screen.addPreference(editTextPortRangeEnd);
		}
             PreferenceCategory portProtocolCatogery = new PreferenceCategory(this);
             portProtocolCatogery.setTitle(R.string.pref_exception_protocol_title);
		     screen.addPreference(portProtocolCatogery);
		      
		     final ListPreference editPreferencePortProtocol =new ListPreference(this);
		     editPreferencePortProtocol.setDefaultValue(DEFAULT_PREF_EXCEPTION_PORT_PROTOCOL);
		     editPreferencePortProtocol.setKey(PREF_EXCEPTION_PORT_PROTOCOL);
		     editPreferencePortProtocol.setDialogTitle(getString(R.string.pref_exception_protocol_type_dialog_title));
		     editPreferencePortProtocol.setTitle(getString(R.string.pref_exception_protocol_type_title));
		     editPreferencePortProtocol.setEntries(R.array.pref_exception_port_protocol_entries);
		     editPreferencePortProtocol.setEntryValues(R.array.pref_exception_port_protocol_values);			
		     screen.addPreference(editPreferencePortProtocol);
		     
		    // Refreshes the summaries because the newly created preference objects start without
		    // them.
		    updateSummaries();		    	     		    
		    
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

}
