/*
 * Runs a dial pad screen. Each key press inserts a character at the cursor, plays a DTMF tone and
 * extends lastNumberDial, while a text watcher matches a typed "+" or "00" prefix against
 * CountryAdapter.mCountryCode to select a country and store its index in default shared
 * preferences. Spinner selections write "+code" back into the field. The call button checks
 * RECORD_AUDIO and asks SipManager.checkValidation how to proceed, then either calls at once, asks
 * about priority, or runs MakeCallLoader. MakeCallLoader sends a message, waits and calls only if
 * Configuration.callPriorityMessFlag is set, and may be preceded by DeactivateInternetCall.
 * onResume creates the tone generator and registers the ringer receiver, and onPause releases and
 * unregisters them.
 */
package com.lanveza.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.BannerValues;
import com.lanveza.data.CountryAdapter;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.Task;
import com.lanveza.data.User;
import com.lanveza.settings.general.CallSettings;
import com.lanveza.sips.SipManager;
import com.lanveza.storage.contacts.ContactsActivity;
import com.lanveza.utils.AccessibilityUtils;
import com.lanveza.utils.ActionAdapter;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.webservices.PerformTask;

import org.doubango.ngn.NgnApplication;

import me.tankery.permission.PermissionRequestActivity;

public class VoiceCallActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	
	public Bundle bundle;
	private EditText edNumber;
	/**
	 * Tone player whose volume follows the ringer mode; it is null between onPause and onResume,
	 * so every key handler checks it before playing.
	 */
	private ToneGenerator mToneGenerator;
	private ImageButton btnContact, btnCall;
	private Spinner sipCountryCode;
	/**
	 * Index into CountryAdapter.mCountryCode and the spinner; 0 means no country prefix in the
	 * field.
	 */
	private Integer countryIndex;
	private SharedPreferences settings;	
	/**
	 * Hosting tab activity, used for the SIM alerts shown on a call press; cleared in onDestroy.
	 */
	private VoiceCallTab mVoiceCallTab;
	private AudioManager mAudioManager;

	private BroadcastReceiver receiver;
	/**
	 * Last ringer mode seen, so the receiver only rebuilds the tone generator when the mode really
	 * changes.
	 */
	private int mCurrentRingerMode;
	private IntentFilter mIntentFilter;
	private final String TAG = VoiceCallActivity.class.getCanonicalName();
	
	/**
	 * The two values held as btnContact's tag; they pick what the contacts button and
	 * showAlertPopup's OK button do.
	 */
	final int ADD_NEW_CONTACT = 0;
	final int CONTACTS_LIST = 1;

	private String numberPrefix ="+";
	/**
	 * Characters entered through the pad in order: each key appends one, delete trims the last
	 * one, and an empty field resets it. The long-press "+" is not added. checkCountryCode and
	 * onItemSelected compare it with "0011".
	 */
	private String lastNumberDial = "";
	/**
	 * Set when the field holds only a prefix plus a known code; a call press that finds it true
	 * places no call and resets it.
	 */
	private boolean isCountryCode = false;	 
	/**
	 * Number captured when call or contacts is pressed; the dialogs and background tasks read this
	 * copy, not the live field.
	 */
	private String dailNumber;	
	/**
	 * Non-null while a deactivation task runs, which stops a second one from starting; the task
	 * clears it when done.
	 */
	protected DeactivateInternetCall mDeactivateInternetCall;

	/*Start: MakeCallLoader related Objects*/
	private MakeCallLoader mMakeCallLoader;
	/*End: MakeCallLoader related Objects*/
	private ActionAdapter actionAdapter = new ActionAdapter();
	/**
	 * True from setUI until the first onItemSelected, so that the first callback restores the
	 * saved country instead of saving the adapter's default position.
	 */
	boolean firstTime = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_call);
			
		// settings must exist before setUI, because countryCodeSetup reads the saved country index
		// from it.
		if(settings == null){
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		
		// The activity is expected to be hosted inside a VoiceCallTab; any other parent makes this
		// cast throw.
		mVoiceCallTab = (VoiceCallTab) getParent();
		mAudioManager = NgnApplication.getAudioManager();
		// Baseline for the receiver's change check; onResume reads it again.
		mCurrentRingerMode = mAudioManager.getRingerMode();

		setUI();	

		// Runs on the main thread when the ringer mode changes. It swaps the tone generator for
		// one at MAX_VOLUME, or at MIN_VOLUME in silent or vibrate mode. The swap is posted to the
		// UI thread so it cannot race the key handlers that use the generator.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {	      
				final int mode = mAudioManager.getRingerMode();

				if (mCurrentRingerMode != mode) {
					// With no generator (activity paused) nothing is rebuilt; onResume creates a
					// fresh one from the current mode anyway.
					if (mToneGenerator != null) {
						VoiceCallActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mToneGenerator.release();	
								mCurrentRingerMode = mode;

								if (mode != AudioManager.RINGER_MODE_SILENT && mode != AudioManager.RINGER_MODE_VIBRATE)
									mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
								else
									mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MIN_VOLUME);
							}
						});
					}
				}
				L.print(2, TAG, "Volume " + mode);
			}
		};

		// Only built here; it is registered in onResume and unregistered in onPause.
		mIntentFilter = new IntentFilter("android.media.RINGER_MODE_CHANGED");
	}

	private void setUI() {
		TextView btn0 = findViewById(R.id.btn0);
		TextView btn1 = findViewById(R.id.btn1);		
		TextView btn2 = findViewById(R.id.btn2);
		TextView btn3 = findViewById(R.id.btn3);
		TextView btn4 = findViewById(R.id.btn4);
		TextView btn5 = findViewById(R.id.btn5);
		TextView btn6 = findViewById(R.id.btn6);
		TextView btn7 = findViewById(R.id.btn7);
		TextView btn8 = findViewById(R.id.btn8);
		TextView btn9 = findViewById(R.id.btn9);
		TextView btnStar = findViewById(R.id.btnStar);
		TextView btnHash = findViewById(R.id.btnHash);
		ImageButton btnDelete = findViewById(R.id.btnDelete);
		btnCall = findViewById(R.id.btnCall);
		btnContact = findViewById(R.id.btnContacts);		
		sipCountryCode = findViewById(R.id.imgCountryCode);

		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this); 
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this); 
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btnStar.setOnClickListener(this);
		btnHash.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnContact.setOnClickListener(this);

		btn0.setOnLongClickListener(this);
		btnDelete.setOnLongClickListener(this);

		// The contacts button starts in list mode; onClick and onLongClick switch the tag as the
		// field changes.
		btnContact.setTag(CONTACTS_LIST);

		edNumber = findViewById(R.id.edNumber);
		// With focus off, tapping the field cannot raise the soft keyboard; the touch listener
		// below turns on focus only for cursor placement.
		edNumber.setFocusable(false);

		// Must be set before countryCodeSetup attaches the spinner listener, whose first callback
		// depends on it.
		firstTime = true; 	
		// Runs before the text watcher is added, so the text it puts in the field does not reach
		// checkCountryCode.
		countryCodeSetup();
		edNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
				String mlastC = edNumber.getText().toString();
				if(mlastC.length()<=6)
					checkCountryCode(mlastC);
				
				// Clearing the field, for example by a long press on delete, also forgets the
				// typed sequence.
				if(edNumber.length() ==0){
					lastNumberDial = "";
				}
			} 

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		/* Keyboard should not come up on clicking the edNumber edittext */
		edNumber.setOnClickListener(new View.OnClickListener() {
			// Fetched once when the listener is built and reused on every click.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(edNumber.getWindowToken(), 0);
			}
		});
		
		// Returning false lets the EditText still handle the touch, so the cursor moves to the
		// tapped spot while the keyboard is hidden again.
		edNumber.setOnTouchListener((View v,MotionEvent event)->
		{
			edNumber.setFocusableInTouchMode(true);
			edNumber.setCursorVisible(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edNumber.getWindowToken(), 0);
			return false;
		});
		
	}

	/**
	 * Selects the spinner country matching a typed prefix and stores its index; an empty field
	 * resets both to 0. The texts checked are 2 to 5 characters starting with "+" or "00".
	 * Example: "+44" gives temp "44", and if mCountryCode[i] is "44", index i is selected and
	 * saved. "0044" gives the same temp. A bare "00" leaves temp empty. The loop does not stop at
	 * a match.
	 */
	protected void checkCountryCode(String dialNumber){

		SharedPreferences.Editor editor = settings.edit();
		try{				
			if(edNumber.length() ==0){
				editor.putInt(getString(R.string.pref_key_country_code), 0);								
				sipCountryCode.setSelection(0);
			}else{

				// length() > 1 is tested first so that charAt(0) and substring(0, 2) cannot go out
				// of range.
				if (dialNumber.length() < 6 && dialNumber.length() >1  && (dialNumber.charAt(0) == '+' || dialNumber.substring(0, 2).equals("00"))) { 	

					String temp = "";
					if (dialNumber.charAt(0) == '+') {
						temp = dialNumber.substring(1);
					} else if (dialNumber.length() >2 && dialNumber.substring(0, 2).equals("00")) {
						temp = dialNumber.substring(2);
					}																						
					for (int i = 0; i < CountryAdapter.mCountryCode.length; i++) {
						if (temp.equals(CountryAdapter.mCountryCode[i])) {
							isCountryCode = true;

							// When the pad sequence is exactly "0011", a matching code does not
							// select a country; the index is forced back to 0.
							if(!lastNumberDial.equals("0011")){
								
								editor.putInt(getString(R.string.pref_key_country_code), i);								
								sipCountryCode.setSelection(i);
							}else{
								editor.putInt(getString(R.string.pref_key_country_code), 0);								
								sipCountryCode.setSelection(0);
							}										

							L.print(2, TAG, "Result  "+CountryAdapter.mCountryCode[i]+"and index "+i);														
						}else{
							isCountryCode = false;
							if(lastNumberDial.equals("0011")){
								editor.putInt(getString(R.string.pref_key_country_code), 0);								
								sipCountryCode.setSelection(0);
							}
						}

					}						
				}					
			}

			// commit writes synchronously, so the index is stored before onItemSelected or the
			// next launch reads it.
			editor.commit();
		}catch(Exception ex){
			ex.printStackTrace();
			// Whatever was put before the failure is still saved.
			if(editor != null){
				editor.commit();
			}			
		}
	}

	@Override
	public void onClick(View v) {

		try {
			boolean isDialClicked = false;
			switch (v.getId()) {
				// Each digit, star and hash key follows this pattern: append to lastNumberDial,
				// play a 300 ms DTMF tone, insert at the selection end, then move the cursor one
				// place on. setText resets the cursor, so it has to be restored. Example: "+44"
				// with the cursor at 3 and 1 pressed gives "+441" with the cursor at 4.
				case R.id.btn0:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "0"; 
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 300);
					}

					int l0 = edNumber.getSelectionEnd();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "0"));
					edNumber.setSelection(l0+1); 
					break;
				case R.id.btn1:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "1"; 
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 300);        
					}	
					int l1 = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "1"));
					edNumber.setSelection(l1+1);
					break;
				case R.id.btn2:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "2"; 
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_2, 300);
					}
					int l2 = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "2"));
					edNumber.setSelection(l2+1);
					break;
				case R.id.btn3:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "3"; 
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_3, 300);
					}
					int l3 = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "3"));
					edNumber.setSelection(l3+1);
					break;
				case R.id.btn4:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "4"; 
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_4, 300);
					}

					int l4 = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "4"));
					edNumber.setSelection(l4+1);
					break;
				case R.id.btn5:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "5"; 	
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 300);
					}

					int l5 = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "5"));
					edNumber.setSelection(l5+1);
					break;
				case R.id.btn6:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "6"; 
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_6, 300);
					}
					int l6 = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "6"));
					edNumber.setSelection(l6+1);
					break;
				case R.id.btn7:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "7"; 
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_7, 300);
					}
					int l7 = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "7"));
					edNumber.setSelection(l7+1);

					break;
				case R.id.btn8:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "8";
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_8, 300);
					}	
					int l8 = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "8"));
					edNumber.setSelection(l8+1);
					break;
				case R.id.btn9:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "9"; 
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_9, 300);
					}
					int l9 = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "9"));
					edNumber.setSelection(l9+1);
					break;			
				case R.id.btnStar:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "*";  
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 300);
					}
					int lStar = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "*"));
					edNumber.setSelection(lStar+1);
					break;
				case R.id.btnHash:
					isDialClicked = true;
					lastNumberDial = lastNumberDial + "#"; 
					if (mToneGenerator != null) {
						mToneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 300);
					}
					int l = edNumber.getSelectionStart();
					edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "#"));
					edNumber.setSelection(l + 1);
					break;
				// Removes the character before the cursor and announces it for accessibility.
				// Example: "+4412" with the cursor at 5 becomes "+441" with the cursor at 4. At
				// position 0, delete(-1, 0) throws and the catch leaves the text as it was.
				// lastNumberDial always loses its last character, wherever the cursor is.
				case R.id.btnDelete:
					System.out.println(edNumber.getText());
					try {
						int position = edNumber.getSelectionStart();
						if (!edNumber.getText().toString().equals("")) {
							if (position != 0)
								AccessibilityUtils.makeAnnouncement(edNumber,
										edNumber.getText().toString().subSequence(position - 1, position)
												+ getString(R.string.deleted));
							edNumber.setText(edNumber.getText().delete(position - 1, position));
							edNumber.setSelection(position - 1);

							// Guard keeps substring from going below zero when nothing was typed
							// through the pad.
							lastNumberDial = lastNumberDial.length() == 0 ? ""
									: lastNumberDial.substring(0, lastNumberDial.length() - 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.btnCall:
					L.print(0,TAG,"Start Call Clicked");
					// Calling needs RECORD_AUDIO. Without it, the permission is asked for and the
					// call is not placed.
					int recordAudioStatus = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);

					if(recordAudioStatus == PackageManager.PERMISSION_GRANTED){
						dailNumber =edNumber.getText().toString();
						// Same test as checkCountryCode: a field holding only "+code" or "00code"
						// for a known code marks isCountryCode, so the press does nothing.
						if (dailNumber.length() < 6 && dailNumber.length() >1  && (dailNumber.charAt(0) == '+' || dailNumber.substring(0, 2).equals("00"))) {

							String temp = "";
							if (dailNumber.charAt(0) == '+') {
								temp = dailNumber.substring(1);
							} else if (dailNumber.length() >2 && dailNumber.substring(0, 2).equals("00")) {
								temp = dailNumber.substring(2);
							}															
							for (int i = 0; i < CountryAdapter.mCountryCode.length; i++) {
								if (temp.equals(CountryAdapter.mCountryCode[i])) {
									isCountryCode = true;
									L.print(2, TAG, "Result  "+CountryAdapter.mCountryCode[i]+"and index "+i);
									break;
								}
							}
						}

						// A set flag is consumed here, so pressing call again on the same text
						// re-runs the check above.
						if(isCountryCode){
							isCountryCode = false;
						}else{
							// With the SIM state "ready", and for an empty number or the literals
							// "000", "112" and "911", the SIM check is bypassed and validation
							// runs.
							if(Configuration.isSimPin.equals("ready") || dailNumber.equals("") || dailNumber.equals("000") || dailNumber.equals("112") || dailNumber.equals("911")){

								// The string decides the path: "HigherPriority" asks for
								// confirmation, "MAKE_CALL" calls, and "EMERGENCY_CALL" goes
								// through the loader. Any other non-empty text except "InCall" is
								// shown as a toast; null is ignored.
								String sMakeCallResult =	SipManager.getInstance(getApplicationContext()).checkValidation(dailNumber, "prioritycallType");

								if(sMakeCallResult != null && sMakeCallResult.equals("HigherPriority")){
									showAHigherPriorityAlert(getString(R.string.alert_higher_priority_title), getString(R.string.alert_higher_priority_message)).show();
								}else if(sMakeCallResult != null && sMakeCallResult.equals("MAKE_CALL")){
									L.print(0,TAG,"btnCall -> SipManager.MakeCall");
									
									/* Disable the call button; it is enabled again in onResume */
									L.print(0,TAG,"btnCall -> Disabling button");
									btnCall.setEnabled(false);

									SipManager.getInstance(getApplicationContext()).makeCall(dailNumber, false, false,""); 

								}else if(sMakeCallResult != null && sMakeCallResult.equals("EMERGENCY_CALL")){

									if(Configuration.EMERGENCY_PRIORITY_CALL){
										ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_emergency_priority));
									}else{
										// For internet status values other than 6 and 0, the user
										// is first asked to allow DeactivateInternetCall;
										// otherwise the emergency message is sent straight away.
										if(BannerValues.getInternetConnectionStatus() != 6 && BannerValues.getInternetConnectionStatus() != 0){
											showAlertForInternetCall(getString(R.string.alert_higher_priority_title), getString(R.string.alert_internet_priority_message)).show();												
										}else{

											// The null check keeps a second loader from starting
											// while one is running; the loader clears the field in
											// onPostExecute.
											if(mMakeCallLoader == null){
												L.print(0,TAG,"Starting MakeCallLoader");
												mMakeCallLoader = new MakeCallLoader("EMERGENCY_CALL");
												mMakeCallLoader.execute();
											}
										}
									}

								}else if(sMakeCallResult != null && !sMakeCallResult.equals("InCall") && !sMakeCallResult.equals("")){
									ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), sMakeCallResult);
								}
							}else{

								if(Configuration.isMaxwellConnected()){
									if(Configuration.isSimPin.equals("absent") || Configuration.isSimPin.equals("unknown")){
										// The first two characters of Configuration.transceiver
										// choose between the two absent-SIM messages; a value
										// shorter than two characters makes substring throw.
										if(Configuration.transceiver.substring(0, 2).equals("TM")){
											mVoiceCallTab.showAlertPopup("Sim Pin",getResources().getString(R.string.alert_sim_absent)).show();
										}else{
											mVoiceCallTab.showAlertPopup("Sim Pin",getResources().getString(R.string.alert_sim_absent_tm)).show();
										}

									}else if(Configuration.isSimPin.equals("puk-required") || Configuration.isSimPin.equals("pin-required")){
										mVoiceCallTab.showAlertSimpin().show();
									}

								}else{
									ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
								}
								// Returning skips the contacts button update at the end of
								// onClick.
								return;
							}
						}				
					}else{
						// The call is not retried after the permission is granted;
						// onActivityResult does nothing, so the user presses call again.
						PermissionRequestActivity.start(this, new String[]{Manifest.permission.RECORD_AUDIO},
								getString(R.string.microphone_rationale_message), getString(R.string.microphone_permanently_denied));
					}

					break;
				case R.id.btnContacts:
					dailNumber = edNumber.getText().toString();

					// "absent" or "unknown" shows this activity's popup, and a PIN or PUK state
					// shows the tab's SIM PIN dialog; both stop here. Other non-ready states go on
					// to the contacts action.
					if(!Configuration.isSimPin.equals("ready")){
						if(Configuration.isSimPin.equals("absent") || Configuration.isSimPin.equals("unknown")){
							if(Configuration.transceiver.substring(0, 2).equals("TM")){
								showAlertPopup("Sim Pin",getResources().getString(R.string.alert_sim_absent)).show();
							}else{
								showAlertPopup("Sim Pin",getResources().getString(R.string.alert_sim_absent_tm)).show();
							}
							return;
						}
						if(Configuration.isSimPin.equals("puk-required") || Configuration.isSimPin.equals("pin-required")){
							mVoiceCallTab.showAlertSimpin().show();
							return;
						}					
					}

					L.print(1, TAG,btnContact.getTag().toString());
					// The tag is an Integer set in code, read back through its text; a bad value
					// raises NumberFormatException, which the outer catch handles.
					if(Integer.parseInt(btnContact.getTag().toString()) == CONTACTS_LIST){
						startActivity(new Intent(this, ContactsActivity.class).putExtra("contactType", CONTACTS_LIST));
					}else if(Integer.parseInt(btnContact.getTag().toString()) == ADD_NEW_CONTACT){
						addContact();				
					}
					break;
				default:
					break;
			}
	
			// The three blocks run in order, and the last one wins. The add-contact mode is kept
			// only if the field is non-empty, differs from "+" plus the selected code, and this
			// press was a dial key. Example: with "44" selected, "+44" shows the contacts list,
			// and pressing 1 to get "+441" shows add-contact. A delete press leaves the mode
			// unchanged unless the text becomes empty or the bare prefix.
			if (edNumber.getText().toString().equals("")) {
				btnContact.setImageResource(R.drawable.selector_dial_contact_b);
				btnContact.setTag(CONTACTS_LIST);
				btnContact.setContentDescription(getString(R.string.string_menu_contacts));
			}
	
			if ((!edNumber.getText().toString().equals("")) && isDialClicked
					|| edNumber.getText().toString().equals(numberPrefix + CountryAdapter.mCountryCode[sipCountryCode.getSelectedItemPosition()])) {
				btnContact.setImageResource(R.drawable.selector_dial_addcontact_b);
				btnContact.setTag(ADD_NEW_CONTACT);
				btnContact.setContentDescription(getString(R.string.menu_addcontacts));
			}
	
			if (edNumber.getText().toString().equals("")
					|| edNumber.getText().toString().equals(numberPrefix + CountryAdapter.mCountryCode[sipCountryCode.getSelectedItemPosition()])) {
				btnContact.setImageResource(R.drawable.selector_dial_contact_b);
				btnContact.setTag(CONTACTS_LIST);
				btnContact.setContentDescription(getString(R.string.string_menu_contacts));
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}catch(Resources.NotFoundException ex){
			ex.printStackTrace();
		}
	}


	/**
     * Inserts a string into another at the given position.
     *
     * @param str Text to insert into
     * @param charLocation Position of the insertion
     * @param acharToInsert Text to insert
     * @return String Text after the insertion, or the original text if the position is invalid
     */
    
	String addChar(String str, int charLocation, String acharToInsert) {

		try {
			str = str.substring(0, charLocation) + acharToInsert + str.substring(charLocation);
		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return str;
	}
	
    /**
     * Alert whose OK button opens the contacts list or the add contact dialog
     * @param aTitle Title of Alert (not shown)
     * @param aMessage Message of Alert
     * @return A new AlertDialog object
     */
	public synchronized AlertDialog showAlertPopup(String aTitle, String aMessage) {
		AlertDialog.Builder lAlert = new AlertDialog.Builder(this);
		lAlert.setMessage(aMessage);
		lAlert.setCancelable(false);
		lAlert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			// The tag is read when OK is pressed, not when the dialog is built, so it follows any
			// mode change made in between; the title argument is not applied and the dialog cannot
			// be cancelled.
			public void onClick(DialogInterface dialog, int which) {
				// Start a new activity
				if(Integer.parseInt(btnContact.getTag().toString()) == CONTACTS_LIST){
					VoiceCallActivity.this.startActivity(new Intent(VoiceCallActivity.this, ContactsActivity.class).putExtra("contactType", CONTACTS_LIST));
				}else if(Integer.parseInt(btnContact.getTag().toString()) == ADD_NEW_CONTACT){
					addContact();				
				}
			}
		});

		return lAlert.create();

	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {

			// Long-press on 0 inserts "+" at the cursor. Returning true consumes the press, so
			// onClick does not also insert "0". The "+" is not added to lastNumberDial.
			case R.id.btn0: 
				int l0 = edNumber.getSelectionStart();
				edNumber.setText(addChar(edNumber.getText().toString(), edNumber.getSelectionEnd(), "+"));
				edNumber.setSelection(l0 + 1);
				AccessibilityUtils.makeAnnouncement(edNumber, "+");
				break;
			case R.id.btnDelete:
				// Emptying the field triggers the text watcher, which clears lastNumberDial and
				// resets the stored country to 0; the tag is reset here because onClick's update
				// does not run for long presses.
				edNumber.setText("");
				btnContact.setImageResource(R.drawable.selector_dial_contact_b);
				btnContact.setTag(CONTACTS_LIST);
				AccessibilityUtils.makeAnnouncement(edNumber, getString(R.string.deleted));
			default:
				break;
		}

		return true;

	}

	/**
	 * Shows a two-item dialog immediately and returns it. Item 0 opens a new raw contact insert,
	 * and any other item opens insert-or-edit for an existing contact. Both prefill the phone with
	 * the field's text at tap time.
	 */
	public AlertDialog addContact() {

		final CharSequence[] items = { getString(R.string.string_create_newcontact),
				getString(R.string.string_addto_exitingcontact) };

		final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle(R.string.alert_contact_title);

		alt_bld.setAdapter(actionAdapter.new ActionListAdapter(VoiceCallActivity.this, items), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, edNumber.getText().toString());
					intent.setType(android.provider.ContactsContract.RawContacts.CONTENT_TYPE);
					VoiceCallActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, edNumber.getText().toString());
					intent.setType(android.provider.ContactsContract.Contacts.CONTENT_ITEM_TYPE);
					VoiceCallActivity.this.startActivity(intent);

				}

			}
		});

		alt_bld.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alt_bld.create();
		alertDialog.show();
		TextView titleView = (TextView) alertDialog
				.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));


		return alertDialog;

	}

	private void countryCodeSetup(){
		try{


			// The default of 1 applies when no index has been saved yet, so a first launch starts
			// with mCountryCode[1] in the field.
			countryIndex = settings.getInt(getString(R.string.pref_key_country_code), 1);					
			sipCountryCode.setAdapter(new CountryAdapter(VoiceCallActivity.this, R.layout.sppiner_item, CountryAdapter.mCountryList));

			sipCountryCode.setOnItemSelectedListener(this);

			// A non-zero index shows "+code" with the cursor at the end; index 0 leaves the field
			// empty.
			if(countryIndex != 0){								
				edNumber.setText(numberPrefix + CountryAdapter.mCountryCode[countryIndex]);
				sipCountryCode.setSelection(countryIndex);
				edNumber.setSelection(edNumber.getText().length());
			}else{
				edNumber.setText("");
				sipCountryCode.setSelection(countryIndex);
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}catch(Resources.NotFoundException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The first callback after the adapter is attached restores the saved index and text without
	 * writing to preferences. Later callbacks, including setSelection calls from checkCountryCode
	 * that change the index, save pos and rewrite the field. So typing "0044" can become "+44"
	 * once that country is selected.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {

		if(firstTime){
			countryIndex = settings.getInt(getString(R.string.pref_key_country_code), 1);
			sipCountryCode.setSelection(countryIndex);
			if(countryIndex != 0){								
				edNumber.setText("+"+CountryAdapter.mCountryCode[countryIndex]);								
				edNumber.setSelection(edNumber.getText().length());
			}else{
				// Index 0 puts mCountryCode[0] itself into the field, with no "+".
				edNumber.setText(CountryAdapter.mCountryCode[countryIndex]);
				edNumber.setSelection(edNumber.getText().length());										
			}			
			firstTime =false;
		}else{
			countryIndex = pos;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(getString(R.string.pref_key_country_code), countryIndex);
			// apply writes asynchronously, unlike the commit used in checkCountryCode.
			editor.apply();	

			if(pos != 0){
				edNumber.setText("+"+CountryAdapter.mCountryCode[pos]);								
				edNumber.setSelection(edNumber.getText().length());
			}else{
				// Choosing index 0 clears the field, unless the pad sequence ends in "0011"; then
				// that sequence is put back into the field.
				if (!lastNumberDial.endsWith("0011")) {
					edNumber.setText("");
				} else {
					edNumber.setText(lastNumberDial);	
				}

				edNumber.setSelection(edNumber.getText().length());
			}
		}	
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// Unlike onItemSelected, this writes "+" before the code even for index 0.
		countryIndex = position;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(getString(R.string.pref_key_country_code), countryIndex);
		editor.apply();
		edNumber.setText("+"+CountryAdapter.mCountryCode[position]);								
		edNumber.setSelection(edNumber.getText().length());
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the single registration in onResume; each pause unregisters what the
		// preceding resume registered.
		unregisterReceiver(receiver);

		if (mToneGenerator != null) {
			mToneGenerator.release();
			// Null makes key presses silent until onResume builds a new generator.
			mToneGenerator = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Ringer changes made while paused were not received, so the mode is read again here.
		mCurrentRingerMode = mAudioManager.getRingerMode();

		// Instantiate Tone Generator
		if (mCurrentRingerMode != AudioManager.RINGER_MODE_SILENT && mCurrentRingerMode != AudioManager.RINGER_MODE_VIBRATE) {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
		} else {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MIN_VOLUME);
		}

		registerReceiver(receiver, mIntentFilter);

		if(settings == null){
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}			


		// Records in Configuration that the dial pad tab is the current one.
		Configuration.currentVoicecallTabIndex = 0;
		Configuration.currentVoicecallTabName = VoiceCallTab.DIALPAD;

		// Undoes the disabling done when a direct call was placed from onClick.
		enableCallButton();

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void enableCallButton(){
		// Falls back to a view lookup in case setUI has not assigned the field.
		if (btnCall == null) {
			btnCall = findViewById(R.id.btnCall);	
		}

		try{
			// Re-enable the call button if it was disabled
			if (!btnCall.isEnabled()) {

				L.print(0,TAG,"btnCall -> Enabling button");
				btnCall.setEnabled(true);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_voice_call, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menuCallSettings:
				// Opening call settings needs both a connection and admin rights; each missing
				// condition gets its own toast.
				if(Configuration.isMaxwellConnected()){
					if(User.isAdmin()){
						startActivity(new Intent(this, CallSettings.class));
					}else{
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_admin_rights_to_setting));
					}
				}else{
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
				}		    	
				break;
			case R.id.menuVoicecallAddContacts:
				addContact();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Confirmation dialog for a higher-priority call. OK re-validates dailNumber at click time, so
	 * the state may have changed since the first check. If it is still "HigherPriority",
	 * MakeCallLoader sends the priority message. "MAKE_CALL" calls directly, and "EMERGENCY_CALL"
	 * follows the same branch as onClick.
	 */
	public AlertDialog showAHigherPriorityAlert(String aTitle, String aMessage){


		AlertDialog.Builder lAlert = new AlertDialog.Builder(this);

		// Dialog title
		lAlert.setTitle(aTitle);

		// Dialog message
		lAlert.setMessage(aMessage);

		lAlert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, just close
				// the dialog box and do nothing
				dialog.cancel();
			}
		});


		lAlert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				String sMakeCallResult =	SipManager.getInstance(getApplicationContext()).checkValidation(dailNumber, "prioritycallType");

				if(sMakeCallResult != null && sMakeCallResult.equals("HigherPriority")){

					if(mMakeCallLoader ==  null){								
						mMakeCallLoader = new MakeCallLoader("prioritycallType");
						mMakeCallLoader.execute();
					}

				}else if(sMakeCallResult != null && sMakeCallResult.equals("MAKE_CALL")){								
					SipManager.getInstance(getApplicationContext()).makeCall(dailNumber, false, false,"");

				}else if(sMakeCallResult != null && sMakeCallResult.equals("EMERGENCY_CALL")){

					if(Configuration.EMERGENCY_PRIORITY_CALL){
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_emergency_priority));
					}else{
						if(BannerValues.getInternetConnectionStatus() != 6 && BannerValues.getInternetConnectionStatus() != 0){
							showAlertForInternetCall(getString(R.string.alert_higher_priority_title), getString(R.string.alert_internet_priority_message)).show();
						}else{
							if(mMakeCallLoader == null){								
								mMakeCallLoader = new MakeCallLoader("EMERGENCY_CALL");
								mMakeCallLoader.execute();
							}
						}
					}											

				}else if(sMakeCallResult != null && !sMakeCallResult.equals("InCall") && !sMakeCallResult.equals("")){
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), sMakeCallResult);
				}

			}
		});
		return lAlert.create();
	}

	/**
	 * Non-cancelable, so the user must choose. OK starts DeactivateInternetCall for an emergency
	 * call unless one is already running.
	 */
	public AlertDialog showAlertForInternetCall(String aTitle, String aMessage){

		AlertDialog.Builder lAlert = new AlertDialog.Builder(this);

		// Dialog title
		lAlert.setTitle(aTitle);

		// Dialog message
		lAlert.setMessage(aMessage);

		lAlert.setCancelable(false);

		lAlert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// if this button is clicked, just close
				// the dialog box and do nothing
				dialog.cancel();
			}
		});

		lAlert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				if(mDeactivateInternetCall == null){

					mDeactivateInternetCall = new DeactivateInternetCall("EMERGENCY_CALL");
					mDeactivateInternetCall.execute();
				}
			}
		});

		return lAlert.create();
	}


	@Override
	public void onDestroy(){
		// Drops the reference to the hosting tab so this activity no longer holds it.
		mVoiceCallTab = null;
		super.onDestroy();
	}

	/**
	 * Perform the time consuming task in Background Thread
	 */
	private class MakeCallLoader extends AsyncTask<Void, Void, Boolean> {

		/*Progress dialog to show user that the call is processing.*/
		private ProgressDialog pDialog;		    
		/**
		 * Either "prioritycallType" or "EMERGENCY_CALL"; it chooses the message sent and the
		 * failure toast.
		 */
		String makeCallType;

		MakeCallLoader(String  aMakeCallType){
			makeCallType = aMakeCallType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A non-cancelable dialog blocks the dial pad for the whole wait.
			pDialog = new ProgressDialog(VoiceCallActivity.this);
			pDialog.setMessage(getString(R.string.dialog_please_wait));														
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

			// Enlarges the system message text: 22 when the screen_type string is "7-inch-tablet",
			// otherwise 15.
			TextView aTextView = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			aTextView.setTextSize((getString(R.string.screen_type).equals("7-inch-tablet")?22:15));					


		}

		/**
		 * Sends the priority or emergency message, then waits two seconds
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			if(makeCallType.equals("prioritycallType")){
				SipManager.getInstance(getApplicationContext()).sendMessage(String.valueOf(Configuration.ACTIVE_CALL_PRIORITY), "CALLPRIORITYMESSAGE","CALLPRIORITYMESSAGE");
			}else if(makeCallType.equals("EMERGENCY_CALL")){
				// The message text is "EMERGENCY|" followed by the number, for example
				// "EMERGENCY|112".
				SipManager.getInstance(getApplicationContext()).sendMessage("EMERGENCY|"+ dailNumber, "EMERGENCY_CALL", "EMERGENCY_CALL");
			}

			// The outcome is judged only by Configuration.callPriorityMessFlag after this 2-second
			// wait; no code in this class sets the flag to true.
			SystemClock.sleep(2000);
			return true;
		}

		/**
		 * Makes the call if the priority flag is set, otherwise reports that it is not allowed
		 */
		protected void onPostExecute(Boolean result) {

			// dismiss the progress dialog
			if(pDialog!=null){
				pDialog.dismiss();
				pDialog = null;
			}

			if(Configuration.callPriorityMessFlag){
				L.print(0, TAG, "MakeCallLoader.onPostExecute -> SipManager.MakeCall()");
				SipManager.getInstance(getApplicationContext()).makeCall(dailNumber,false,false,"");
				// The flag is consumed, so the next priority or emergency request has to see it
				// set again.
				Configuration.callPriorityMessFlag = false;

			}else{

				if(makeCallType.equals("prioritycallType")){
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_higher_priority_call_not_allowed));
				}else if(makeCallType.equals("EMERGENCY_CALL")){
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_emergency_not_allowed));
				}					
			}

			// Clearing the field lets a later call press or dialog start a new loader.
			mMakeCallLoader = null;

		}

	}


	/**
	 * Sends a Task with ID "2", name "set state", value "0" and type "bool" through PerformTask,
	 * waits five seconds, then checks the internet status before starting MakeCallLoader with the
	 * same call type.
	 */
	private class DeactivateInternetCall extends AsyncTask<Void,Void,PerformTaskResponse>{

		/*Progress dialog to show user that internet is being deactivated.*/
		private ProgressDialog pDialog;
		private PerformTaskResponse pResponse = null;
		/**
		 * Marks that the request threw, so onPostExecute can tell a failure apart from a request
		 * that was never sent.
		 */
		private boolean taskFailed = false;
		public DeactivateInternetCall(String aMakeCallType) {
			makeCallType = aMakeCallType;
			internetTask = new Task();
			internetTask.setTaskID("2");
			internetTask.setName("set state");
			internetTask.setValue("0");
			internetTask.setDataType("bool");
		}

		private Task internetTask;
		String makeCallType;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Showing progress dialog
			pDialog = new ProgressDialog(VoiceCallActivity.this);
			pDialog.setMessage(getString(R.string.dialog_please_wait));														
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

			TextView aTextView = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			aTextView.setTextSize((getString(R.string.screen_type).equals("7-inch-tablet")?22:15));			

		}

		@Override
		protected PerformTaskResponse doInBackground(Void... params) {
			try{
				// Without a connection nothing is sent and pResponse stays null. The 5-second
				// sleep still runs, but an exception skips it.
				if(Configuration.isMaxwellConnected())
					pResponse = new PerformTask(internetTask).performTask();
				SystemClock.sleep(5000);
				return pResponse;

			}catch(Exception ex){
				ex.printStackTrace();
				taskFailed = true;
				return pResponse;
			}
		}

		/**
		 * Dismisses the progress dialog and, if internet was deactivated,
		 * starts the call loader
		 **/
		protected void onPostExecute(PerformTaskResponse response) {

			// dismiss the progress dialog
			if(pDialog!=null){
				pDialog.dismiss();
				pDialog = null;
			}

			// Error 0 starts the loader only if the internet status is now 6 or 0 and no loader is
			// running; otherwise it shows a toast. A non-zero error shows the returned message. A
			// null response shows a toast only after a failure and stays silent when nothing was
			// sent.
			if(response != null){
				if(response.getError() == 0){
					if(mMakeCallLoader == null && (BannerValues.getInternetConnectionStatus() == 6 || BannerValues.getInternetConnectionStatus() == 0)){
						mMakeCallLoader = new MakeCallLoader(makeCallType);
						mMakeCallLoader.execute();

					}else{
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.dialog_internet_not_deactive));

					}
				}else{
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), response.getErrorMessage());
				}
			}else if(taskFailed){
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.dialog_internet_not_deactive));
			}

			// Cleared in every outcome so the dialog's OK can start another attempt.
			mDeactivateInternetCall = null;

		}


	}

}
