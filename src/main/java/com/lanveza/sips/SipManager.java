/*
 * Wraps the Doubango NGN engine's SIP service in a process-wide singleton that handles
 * registration, outgoing audio calls, call admission checks and instant messages or SMS.
 * getInstance must get a Context on its first call, because the constructor reads default shared
 * preferences from the static context. That same context later resolves strings, the guest UUID
 * and the call screen. resume and reRegister write identity and network entries into the
 * configuration service, commit them, then register and subscribe, and the reported Maxwell
 * firmware version decides whether the public identity uses the plain username or its UUID form.
 * startChat sets the static media type and MSRP session that sendMessage reads, and sendSMS runs
 * that pair and then stores the outcome through MessageModel.
 */
package com.lanveza.sips;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.lanveza.Manager.SipBase;
import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.AboutAndTrackDtata;
import com.lanveza.data.BannerValues;
import com.lanveza.data.ConnectedUsers;
import com.lanveza.data.User;
import com.lanveza.model.MessageModel;
import com.lanveza.settings.general.CaptainCrew;
import com.lanveza.storage.contacts.ContactManager;
import com.lanveza.storage.contacts.DialPrefix;
import com.lanveza.ui.ScreenAV;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.IDUtils;
import com.lanveza.utils.L;
import com.lanveza.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.model.NgnHistorySMSEvent;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnMessagingSession;
import org.doubango.ngn.sip.NgnMsrpSession;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnPredicate;
import org.doubango.ngn.utils.NgnStringUtils;
import org.doubango.ngn.utils.NgnUriUtils;

public class SipManager implements SipBase {

	/**
	 * Single shared instance, created only by the first getInstance call.
	 */
	private static SipManager sInstance = null;
	/**
	 * Static so that getContext, getUUID and createIntent can use it without an instance; it must
	 * be non-null before the constructor runs, because the constructor reads preferences from it.
	 */
	public static Context context;
	/**
	 * Static and assigned in the constructor, so static helpers such as initialize reach the SIP
	 * stack through it.
	 */
	public static INgnSipService mSipService;
	/**
	 * The domain and the three fields below stay empty until resume or reRegister loads them from
	 * preferences; the domain is always set to the same value as the server host.
	 */
	private String SIP_DOMAIN = "";
	private String SIP_USERNAME = "";
	private String SIP_PASSWORD = "";
	private String SIP_SERVER_HOST = "";
	/**
	 * Written into NETWORK_PCSCF_PORT, and reRegister sets it back to this value each time.
	 */
	private int SIP_SERVER_PORT = 5060;
	/**
	 * Written into NETWORK_REGISTRATION_TIMEOUT by both registration paths.
	 */
	private int SIP_REG_TIMEOUT = 60;
	private  SharedPreferences settings;
	private final  String TAG =SipManager.class.getName();
	/**
	 * Priority of the last connected user whose call status is 'A', as found by checkValidation;
	 * it keeps its value between calls and starts at 1.
	 */
	private int userPriority =1;
	private boolean isCallActive = false;
	/**
	 * Static chat state: initialize sets the session and media type, and sendMessage reads them to
	 * choose MSRP or page-mode sending.
	 */
	private static NgnMsrpSession mSession;
	private static NgnMediaType mMediaType;
	private final ContactManager mContactManager;
	private final Engine mEngine;
	private final INgnConfigurationService mConfigurationService;
	/**
	 * Party that startChat last selected, with any "sip:" URI reduced to its user name; initialize
	 * turns it into the chat URI.
	 */
	private static String sRemoteParty = null;
	/**
	 * constructor for object creation
	 */
	public SipManager() {
		mEngine = (Engine) Engine.getInstance();
		mConfigurationService = mEngine.getConfigurationService();
		mSipService = mEngine.getSipService();
		mContactManager = new ContactManager();
		// Relies on the static context that getInstance stored just before construction.
		settings = PreferenceManager.getDefaultSharedPreferences(context);

	}

	public static SipManager getInstance(Context con) {
		if(sInstance == null) {
			// The context is stored only when the instance is first created, so later calls ignore
			// con and return the existing instance.
			context=con;
			sInstance = new SipManager();
		}
		return sInstance;
	}
	public Engine getEngine(){
		return (Engine) Engine.getInstance();
	}


	/**
	 * isRegistered
	 * @return true or false
	 */
	public boolean isRegistered() {
		return mSipService.isRegistered();	
	}

	/**
	 * makeCall reloads the default preferences into this field, so a value set here lasts only
	 * until the next call.
	 */
	public void setSharedPreferences(SharedPreferences settings){
		this.settings = settings;
	}

	public boolean isCallActive() {
		return isCallActive;
	}

	public void setCallActive(boolean isCallActive) {
		this.isCallActive = isCallActive;
	}

	/**
	 * resume registration
	 */
	@Override
	public void resume(){
		L.print(1, TAG,  "Engine - resume called");

		// Starts the engine when needed; if starting fails, the registration block below is
		// skipped because isStarted stays false.
		if(!mEngine.isStarted())
		{
			if(mEngine.start()) {

				L.print(1, TAG,  "Engine started :)");
			}
			else	{

				L.print(1, TAG, "Failed to start the engine :(");
			}
		}

		// Registration is attempted only with a running engine that is not yet registered, so
		// calling resume while registered changes nothing.
		if(mEngine.isStarted() && !mSipService.isRegistered())
		{
			try{

				L.print(1, TAG,  " In Registration ");
				SIP_USERNAME = settings.getString("username", "guest");
				SIP_PASSWORD = settings.getString("password", "");
				SIP_SERVER_HOST = settings.getString("server", "lanveza.lan");
				// The server preference is used both as the SIP host and as the domain passed to
				// the subscription.
				SIP_DOMAIN =  settings.getString("server", "lanveza.lan");

				// The defaults are non-empty, so this only triggers when an empty string was
				// stored; an empty password is still allowed.
				if(SIP_USERNAME.equals("") || SIP_SERVER_HOST.equals("")) {
					L.print(1, TAG, "Username , pass or server not valid");
					return;
				}
				mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "Android ");
				// The private identity uses getUUID, so the guest name gets the device id
				// appended, for example guest becomes guest+<id>.
				mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, getUUID(SIP_USERNAME));
				
				L.print(1, TAG, "resume, checking maxwell version");
				// A firmware version equal to or above the version string in resources selects the
				// plain username as the public identity, and an older one selects the UUID form.
				if (StringUtils.versionCompare(AboutAndTrackDtata.getMaxwellFirmwareVersion(),
						getContext().getString(R.string.firmware_custom_subscription_maxwell_version)) >= 0) {
					// Maxwell firmware with custom subscription support
					mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, String.format("sip:%s@%s", SIP_USERNAME, SIP_SERVER_HOST));
				} else {
					// Older Maxwell firmware
					mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, String.format("sip:%s@%s", getUUID(SIP_USERNAME), SIP_SERVER_HOST));
				}
				
				mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, SIP_PASSWORD);
				mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, SIP_SERVER_HOST);
				mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, SIP_SERVER_PORT);
				mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM, SIP_SERVER_HOST);
				mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_REGISTRATION_TIMEOUT,SIP_REG_TIMEOUT);
				// Commit comes before register so that the stack registers with the identity and
				// server just written.
				mConfigurationService.commit();

				// Presence subscription is started only after a successful registration request.
				if(mSipService.register(context))	{
					SipSubscribe.subscribe(context,SIP_USERNAME,SIP_DOMAIN);
				}

				else
				{
					L.print(1, TAG, "New Registeration failed");
				}
				
			}catch (NumberFormatException e){
				L.print(0, TAG, "error in number format");
				e.printStackTrace();
			}catch (Exception e){
				L.print(0, TAG, "error in SipService register ");
				e.printStackTrace();
			}
		} 
	}

	/**
	 * Only starts the engine; unlike resume, it never registers.
	 */
	public void engineResume(){
		if(!mEngine.isStarted())
		{
			L.print(0, TAG, "engineResume - Engine not started yet");
			if(mEngine.start()) {

				L.print(0, TAG, "engineResume - Engine started :)");
			}
			else	{

				L.print(0, TAG, "engineResume - Failed to start the engine :(");
			}
		} else {
			L.print(0, TAG, "engineResume - Engine started, skipping");
		}
	}

	/**
	 * Stops the engine only when it is running; a stopped engine is left alone.
	 */
	public void engineStop(){
		if (mEngine.isStarted()) {
			if (mEngine.stop()) {
				L.print(0, TAG,  "Engine stopped");
			}
			else {
				L.print(0, TAG, "Failed to stop the engine");
			}
		}
	}

	/**
	 * This is used to re register the sip with information passed in argument.
	 * @param preference preferences holding username, password and server
	 */
	public void reRegister(SharedPreferences preference){
		// Reads credentials from the given preferences rather than the settings field;
		// reRegister() without arguments passes that field.
		SIP_USERNAME = preference.getString("username", "guest");
		SIP_PASSWORD = preference.getString("password", "");
		SIP_SERVER_HOST =  preference.getString("server", "lanveza.lan");
		SIP_DOMAIN = SIP_SERVER_HOST;
		SIP_SERVER_PORT = 5060;
		L.print(0, TAG, "reRegister - user: " + SIP_USERNAME);

		if (!mEngine.isStarted()) {
			L
					.print(0, TAG,
							"Engine not started, attempting to start it");
			// The start result is not checked here; the isStarted test below decides whether
			// configuration and registration run.
			mEngine.start();
		}

		if (mEngine.isStarted()) {
			L.print(0, TAG, "reRegister - engine already started");

			// Unlike resume, which uses the fixed display name "Android ", this path uses the
			// username as the display name.
			mConfigurationService.putString(
					NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, SIP_USERNAME);

			L.print(1, TAG, "reRegister, checking maxwell version");
			
			if (StringUtils
					.versionCompare(AboutAndTrackDtata
							.getMaxwellFirmwareVersion(), getContext()
							.getString(
									R.string.firmware_custom_subscription_maxwell_version)) >= 0) {
				// Maxwell firmware with custom subscription support
				mConfigurationService.putString(
						NgnConfigurationEntry.IDENTITY_IMPU, String.format(
								"sip:%s@%s", SIP_USERNAME, SIP_DOMAIN));
			} else {
				// Older Maxwell firmware
				mConfigurationService.putString(
						NgnConfigurationEntry.IDENTITY_IMPU, String.format(
								"sip:%s@%s", getUUID(SIP_USERNAME), SIP_DOMAIN));
			}

			// As in resume, the private identity always uses the UUID form, and the version
			// check chooses the public identity.
			mConfigurationService.putString(
					NgnConfigurationEntry.IDENTITY_IMPI, getUUID(SIP_USERNAME));

			mConfigurationService.putString(
					NgnConfigurationEntry.IDENTITY_PASSWORD, SIP_PASSWORD);
			mConfigurationService.putString(
					NgnConfigurationEntry.NETWORK_PCSCF_HOST, SIP_SERVER_HOST);
			mConfigurationService.putInt(
					NgnConfigurationEntry.NETWORK_PCSCF_PORT, SIP_SERVER_PORT);
			mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM, SIP_SERVER_HOST);
			// Only this path turns off the 3G network entry before committing.
			mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false);
			mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_REGISTRATION_TIMEOUT,SIP_REG_TIMEOUT);	
			mConfigurationService.commit();

			// When already registered, the client unregisters first and registers again only if
			// that succeeds; a failed unregister leaves the old registration and skips the
			// subscription.
			if (mSipService.isRegistered()) {
				L.print(1, TAG, "Already Registered");
				if (mSipService.unRegister()) {
					L.print(1, TAG, "Unregistered successful");
					L.print(0, TAG, "Registering sip!");
					if (mSipService.register(context)) {
						L.print(1, TAG, "Registered successful");
						SipSubscribe.subscribe(context,SIP_USERNAME,SIP_DOMAIN);
					}
					else	{
						L.print(1, TAG, "Registration failed");
					}
				}
				else {
					L.print(1, TAG,  "Unregister failed");
				}
			}
	
			else {

				L.print(1, TAG, "Not Registered, Register new user ");
				if (mSipService.register(context)) {
					L.print(1, TAG, "New Registration successful");
					SipSubscribe.subscribe(context,SIP_USERNAME,SIP_DOMAIN);
				} else {
					L.print(1, TAG, "New Registration failed");
				}

			}
		}
		else {
			L.print(0, TAG, "reRegister - engine not started, skipping?");
		}	
	}

	/**
	 * getContext
	 * @return null or context
	 */
	public static Context getContext(){
		return context;
	}

	/**
	 * setContext
	 * @param con context to use
	 */
	public static void setContext(Context con){
		context = con;
	}

	/**
	 * unregistration of sip
	 */
	@Override
	public boolean unRegister(){
		L.print(1, TAG, "SipManager.unRegister, isRegistered: " + mSipService.isRegistered());
		// Short-circuits: when not registered, it returns false without asking the service to
		// unregister.
		return mSipService.isRegistered() && mSipService.unRegister();
	}


	/**
	 * Checks whether a call to the given number may be placed.
	 * @param contactNumber number to call
	 * @param callType type of the call, e.g. "prioritycallType" or "soscallType"
	 * @return a result code or a message to show to the user
	 */
	public String checkValidation(String contactNumber, String callType){
		try{
			int currentUserPriority = 1;

			// Spaces are removed before the number is compared, so "1 1 2" is checked as "112".
			contactNumber = contactNumber.replace(" ", "");

			// One pass over the connected users finds this user's priority and the priority of the
			// user with an active call.
			ConnectedUsers connectedUser[] = BannerValues.getConnectedUser();

			if(connectedUser!=null) {
				String userUUID =  getUUID(SIP_USERNAME);
				for(int j = 1; j <= connectedUser.length; j++) {
					// Users are matched by comparing their name with the UUID form of the stored
					// username.
					if(connectedUser[j-1].getName().equals(userUUID)){

						currentUserPriority =  connectedUser[j-1].getPriority();
						L.print(1, TAG, "MyPriority " + currentUserPriority);
					}
					// With several users in call status 'A', the last one wins, and its priority
					// is also published as Configuration.ACTIVE_CALL_PRIORITY.
					if(connectedUser[j-1].getCallStatus()=='A') {

						userPriority =  connectedUser[j-1].getPriority();
						Configuration.ACTIVE_CALL_PRIORITY = userPriority;
						L.print(1, TAG, "userPriority " + userPriority);
					}
				}
			}

			// Wi-Fi off, no Maxwell connection or no login all end with the same no-connection
			// message at the bottom.
			if(Configuration.isWIFION){
				if(Configuration.isMaxwellConnected()){
					if(Configuration.isUserLogIn){
						// 000, 112 and 911 return EMERGENCY_CALL unless an SOS priority call is
						// flagged while the banner call status is not 'I'; in that case they go
						// through the normal checks.
						if(!(Configuration.SOS_PRIORITY_CALL && BannerValues.getCallStatus() != 'I') && (contactNumber.equals("000") || contactNumber.equals("112") || contactNumber.equals("911"))){
							return "EMERGENCY_CALL";
						}else{
							if(User.isOutgoingCall()){
								// The banner must report Iridium registration value 1; any other
								// value returns the no-satellite-registration message.
								if(BannerValues.getIridiumRegisteration()==1){
									if(!contactNumber.equals("")){
										if(mSipService.isRegistered()){
                                            // With a call in progress (status 'A'), an SOS
                                            // priority flag, an emergency priority flag or an
                                            // internet status other than 0 or 6 each return their
                                            // own message before call types are checked.
                                            if (BannerValues.getCallStatus() == 'A') {
                                                if (Configuration.SOS_PRIORITY_CALL) {
                                                    return context.getString(R.string.string_user_with_sos_priority);
                                                } else if (Configuration.EMERGENCY_PRIORITY_CALL) {
                                                    return context.getString(R.string.string_user_with_emergency_priority);
                                                } else if (BannerValues.getInternetConnectionStatus() != 0 && BannerValues.getInternetConnectionStatus() != 6) {
                                                    return context.getString(R.string.string_user_with_internet_call);
                                                } else {
                                                    // For a priority call, a smaller own priority number
                                                    // than the active call's wins: own 1 against active
                                                    // 3 returns "HigherPriority", and own 3 against
                                                    // active 1 returns the higher-priority message.
                                                    if (callType.equals("prioritycallType")) {
                                                        if (currentUserPriority < userPriority) {
                                                            return "HigherPriority";
                                                        } else {
                                                            return context.getString(R.string.string_user_with_higher_priority);
                                                        }
                                                    } else if (callType.equals("soscallType")) {
                                                        return "MAKE_CALL";
                                                    } else {
                                                        // Any other call type gets the cleaned number itself
                                                        // back, which does not match any of the fixed result
                                                        // codes.
                                                        return contactNumber;
                                                    }
                                                }
                                            } else if (BannerValues.getInternetConnectionStatus() != 0 && BannerValues.getInternetConnectionStatus() != 6) {
                                                return context.getString(R.string.string_user_with_internet_call);
                                            } else {
                                                // With no active call and internet status 0 or 6,
                                                // the call may go ahead.
                                                return "MAKE_CALL";
                                            }
                                        } else {
                                            if (contactNumber.equals("000") || contactNumber.equals("112") || contactNumber.equals("911")) {
                                                if (mSipService.isRegistered()) {
                                                    if (BannerValues.getCallStatus() == 'A') {
                                                        if (currentUserPriority < userPriority)
                                                            return "HigherPriority";
                                                        else
                                                            return context.getString(R.string.string_user_with_higher_priority);
                                                    } else {
                                                        return "MAKE_CALL";
                                                    }
                                                } else {
                                                    return context.getString(R.string.string_no_satellite_registration);
                                                }
                                            }
                                            // An unregistered SIP service with a non-emergency
                                            // number reports no satellite registration.
                                            return context.getString(R.string.string_no_satellite_registration);
                                        }
									}else{
										// An empty number is accepted only for SOS calls; other
										// call types get the blank-number message.
										if(callType.equals("soscallType")){
											return "MAKE_CALL";
										}
										return context.getString(R.string.string_blank_number_format);
									}
								}else{
									return context.getString(R.string.string_no_satellite_registration);
								}
							}
							else{
								// Users without outgoing-call permission can still place SOS
								// calls.
								if(callType.equals("soscallType")){
									return "MAKE_CALL";
								}
								return context.getString(R.string.string_not_allowed_to_call);
							}
						}
					}
					return context.getString(R.string.string_no_connection_maxwell);
				}
				return context.getString(R.string.string_no_connection_maxwell);
			}
			return context.getString(R.string.string_no_connection_maxwell);
		}catch(Exception ee){
			ee.printStackTrace();
		}return "";
	}


	/**
	 *this is use for make call
	 */
	@Override
	public String makeCall(String contactNumber, boolean isSOSGeosCall, boolean isContact, String userNamePref) {
		final String DIAL_PREFIX_TAG = TAG + ".DialPrefix";
		try {
			String remoteUri = contactNumber.replace(" ", "");
			// Clears the terminate flag before a new call starts.
			Configuration.isTerminate = false;

			// Reloads default preferences on every call, replacing anything set through
			// setSharedPreferences.
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			Intent intent = new Intent();

			// Emergency numbers, and SOS GEOS calls while SOS_GEOS is set, skip both the dial
			// prefix and the captain/crew rewrite.
			if (remoteUri.equals("000") || remoteUri.equals("112")
					|| remoteUri.equals("911")) {

				intent.putExtra("CallOptions", "Normal call");
			} else {
				if (isSOSGeosCall && Configuration.SOS_GEOS) {
					intent.putExtra("CallOptions", "Normal call");;
				} else {

					L.print(0, DIAL_PREFIX_TAG, "blnIsContact: " + isContact
							+ ", Before dial prefix remoteUri: " + remoteUri);

					// Apply dial prefix if enabled in dial prefix settings and
					// if the called number is from the address book
					if (!isSOSGeosCall && isContact
							&& DialPrefix.isEnabled(settings)) {
						remoteUri = DialPrefix.applyDialPrefix(settings,
								remoteUri);
					}
					

					L.print(0, DIAL_PREFIX_TAG, "blnIsContact: " + isContact
							+ ", After dial prefix remoteUri: "
							+ remoteUri);

					// Selection "0" uses prefix 698 and any other selection uses 2888, but only
					// when captain/crew is enabled; otherwise the call is marked as a normal call.
					if (settings.getString("pref_captain_crew_selection", "0")
							.equals("0")) {
						
						if (settings.getBoolean("pref_captain_crew_enabled",
								CaptainCrew.DEFAULT_PREF_CAPTAIN_CREW_ENABLED)) {
							// The number before the captain/crew prefix is passed to the call
							// screen in this extra.
							intent.putExtra("key_call_nos_without_prefix",
									remoteUri);
							// A leading "+" or "00" is replaced by the prefix: "+4412345" becomes
							// "6984412345", "004412345" becomes "69844 12345" without the space,
							// and "12345" becomes "69812345".
							if (remoteUri.startsWith("+")) {
								remoteUri = "698"
										+ (remoteUri.length() > 2 ? remoteUri
												.substring(1) : "");
							} else if (remoteUri.startsWith("00")) {
								remoteUri = remoteUri.replaceFirst("00", "698");
							} else {
								remoteUri = "698" + remoteUri;
							}
							intent.putExtra("CallOptions",
									"pref_is_captain_enanbled");
						} else {

							intent.putExtra("CallOptions", "Normal call");

						}
					} else {

						if (settings.getBoolean("pref_captain_crew_enabled",
								CaptainCrew.DEFAULT_PREF_CAPTAIN_CREW_ENABLED)) {
							intent.putExtra("key_call_nos_without_prefix",
									remoteUri);
							// Same rewrite with 2888: "+4412345" becomes "28884412345".
							if (remoteUri.startsWith("+")) {
								remoteUri = "2888"
										+ (remoteUri.length() > 2 ? remoteUri
												.substring(1) : "");
							} else if (remoteUri.startsWith("00")) {
								remoteUri = remoteUri.replaceFirst("00", "2888");
							} else {
								remoteUri = "2888" + remoteUri;
							}
							intent.putExtra("CallOptions",
									"pref_is_crew_enanbled");
						} else {

							intent.putExtra("CallOptions", "Normal call");

						}
					}
				}
			}
			L.print(0, DIAL_PREFIX_TAG,
					"After call/crew remoteUri: " + remoteUri);

            // The number is wrapped as sip:number@domain and normalised; the result may come back
            // as a tel: URI, which is handled below.
            String sipUri = NgnUriUtils.makeValidSipUri(String.format("sip:%s@%s", remoteUri, SIP_DOMAIN));
            // A uri that cannot be normalised is refused, registered or not.
            if(sipUri == null){
                L.print(0,TAG, "failed to normalize sip uri '" + remoteUri + "'");
                return context.getString(R.string.string_sip_not_registred);
            }

            // A tel: URI is looked up through ENUM with the configured domain (default e164.org),
            // and the found SIP URI replaces it only when the lookup returns one.
            if (sipUri.startsWith("tel:")) {
                NgnSipStack stack = mSipService.getSipStack();
                if (stack != null) {
                    String e164Num = NgnUriUtils.getValidPhoneNumber(sipUri);
                    if (e164Num != null) {
                        String sipUriE164 = stack.dnsENUM("E2U+SIP", e164Num,
                                mConfigurationService.getString(NgnConfigurationEntry.GENERAL_ENUM_DOMAIN, "e164.org"));
                        if (sipUriE164 != null) {
                            sipUri = sipUriE164;
                        }
                    }
                }
            }

				// Creates an outgoing audio-only session on the current SIP stack.
				NgnAVSession avSession = NgnAVSession.createOutgoingSession(mSipService.getSipStack(),NgnMediaType.Audio);
				if (avSession != null) {
					avSession.setRemotePartyUri(sipUri);
                    // Any other active call is put on hold so that the new call is the only active
                    // one, and the new session id is recorded as the active session.
                    NgnAVSession session = NgnAVSession.getFirstActiveCallAndNot(avSession.getId());
                    Configuration.activeSessionId = avSession.getId();
                    if(session != null){
                        session.holdCall();
                    }
				}
				// On success, ScreenAV is started with the session id, the number as entered and
				// the contact name; createIntent adds FLAG_ACTIVITY_NEW_TASK because a
				// non-activity context may start it.
				if (avSession.makeCall(sipUri)) {

					getContext().startActivity(
							createIntent(intent, ScreenAV.class).putExtra(
									"id", avSession.getId())
                            .putExtra("phone_no_without_prefix", contactNumber) //actual number without prifix
                            .putExtra("phone_contact_name", userNamePref));


					return "InCall";
					}
				}
		  catch (Exception e) {
			e.printStackTrace();
		}
		// The literal string "null" is returned when the call did not start or an exception
		// occurred.
		return "null";
	}
	
	
	/**
	 *this is use for re-registration
	 */
	@Override
	public void reRegister(){

		reRegister(settings);
	}

	/**
	 * start intent 
	 * @param intent intent to target
	 * @param cls activity class to start
	 * @return the intent
	 */
	private static Intent createIntent(Intent intent, Class<?> cls)
	{
		// The given intent is changed in place, so extras added earlier are kept.
		intent.setClass(getContext(), cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return intent;
	}


	/**
	 * this is use for send instant message
	 * 
	 * @param text message text
	 * @param RemoteParty recipient
	 * @param contentID message id
	 * @return true if the message was sent
	 */
	public boolean sendMessage(String text, String RemoteParty,
			String contentID) {

		final NgnHistorySMSEvent event;
		boolean success = false;
		L.print(1, TAG, "sRemoteParty: " + RemoteParty
				+ ", mMediaType:" + mMediaType);

		// The first "@" is percent-encoded as %40 before the URI is built.
		String remotePartyUri = RemoteParty.replaceFirst("@", "%40");

        // A leading "00" becomes "+": "0044123" becomes "+44123".
        if (remotePartyUri.startsWith("00")) {
            remotePartyUri = "+" + remotePartyUri.substring(2);
        }
        L.print(1, TAG, "sRemoteParty: "+remotePartyUri);
        event = new NgnHistorySMSEvent(remotePartyUri, NgnHistoryEvent.StatusType.Outgoing);
		event.setContent(text);
		
		// sending requires an active registration
		if(!mSipService.isRegistered()) {
			L.print(0, TAG, "Not registered");
			return false;
		}
		
		// Chat mode sends over the MSRP session that initialize chose; without one, nothing is
		// sent.
		if (mMediaType == NgnMediaType.Chat)
		{
			if(mSession == null)
			{
				L.print(0,TAG, "MSRP session is null");
				return false;
			}
			
			success = mSession.SendMessage(text);
		}
		else
		{
			L.print(1, TAG, "sendMessage, checking maxwell version");
			// Newer firmware gets a message/CPIM body with IMDN headers, and older firmware gets
			// the bare text.
			if (StringUtils.versionCompare(AboutAndTrackDtata.getMaxwellFirmwareVersion(),
					getContext().getString(R.string.firmware_custom_subscription_maxwell_version)) >= 0) {
				// Maxwell firmware with custom subscription support: send as CPIM with IMDN headers
				String validUri = NgnUriUtils.makeValidSipUri(remotePartyUri);
				L.print(1, TAG, "remotePartyUri: "+validUri);
				NgnMessagingSession session = NgnMessagingSession.createOutgoingSession(mSipService.getSipStack(), validUri);
				// Builds the CPIM body as header lines ending in CRLF, a blank line, and then the
				// text, with contentID as the IMDN message id.
				String txtMsgHeaders = "NS: imdn <urn:ietf:params:imdn>\r\n";
				txtMsgHeaders += "imdn.Message-ID: " + contentID + "\r\n";
				// The date is written as year, short US-English month name, and unpadded day.
				SimpleDateFormat dateformatJava = new SimpleDateFormat("yyyy-MMM-d", Locale.US);
				Calendar calendar = Calendar.getInstance();
				txtMsgHeaders += "DateTime: " + dateformatJava.format(calendar.getTime()) + "\r\n";
				txtMsgHeaders += "imdn.Disposition-Notification: processing\r\n";
				txtMsgHeaders += "Content-type: text/plain\r\n";
				txtMsgHeaders += "Content-length: " + text.length() + "\r\n\r\n";
				txtMsgHeaders += text;

				success = session.sendTextMessage(txtMsgHeaders, "message/CPIM", contentID);
				if (!success) {
					event.setStatus(NgnHistoryEvent.StatusType.Failed);
				}
				// The messaging session is released after each send, successful or not.
				NgnMessagingSession.releaseSession(session);
				
			} else {
				// Older Maxwell firmware: plain text message
				String validUri = NgnUriUtils.makeValidSipUri(remotePartyUri);
				L.print(1, TAG, "remotePartyUri: "+validUri);
				NgnMessagingSession session = NgnMessagingSession
						.createOutgoingSession(mSipService.getSipStack(),
								validUri);
				success = session.sendTextMessage(text, contentID);
				if(!success){
					event.setStatus(NgnHistoryEvent.StatusType.Failed);
				}
				NgnMessagingSession.releaseSession(session);
			}
		
		}
		
		return success;
	}
	
	public void startChat(final String RemoteParty, boolean isSMSMessage){

		// The party is stored before validation, so an empty argument still replaces the previous
		// party.
		sRemoteParty = RemoteParty;			

		if (!NgnStringUtils.isNullOrEmpty(sRemoteParty)
				&& sRemoteParty.startsWith("sip:")) {
			// A "sip:" URI is reduced to its user name, which initialize turns back into a valid
			// SIP URI.
			sRemoteParty = NgnUriUtils.getUserName(sRemoteParty);

		}
		if(NgnStringUtils.isNullOrEmpty(sRemoteParty)){

			return;
		}
		// SMS only records the media type in initialize; Chat also finds or creates an MSRP
		// session.
		initialize(
				isSMSMessage
				? NgnMediaType.SMS
						: NgnMediaType.Chat);
	}

	private static void initialize(NgnMediaType mediaType){
		
		boolean bIsNewSession = false;
		// A new session is assumed only when the previous media type was None, and only then is
		// the session's reference count raised.
		if (mMediaType == NgnMediaType.None) {
			bIsNewSession = true;
		}
		// The media type is set before any early return, so sendMessage uses it even when no chat
		// session was found.
		mMediaType = mediaType;

		if (mediaType == NgnMediaType.Chat) {
			final String validUri = NgnUriUtils
					.makeValidSipUri(sRemoteParty);
			if (NgnStringUtils.isNullOrEmpty(validUri)) {
				L.print(0,"","makeValidSipUri(" + sRemoteParty
						+ ") has failed");

				return;
			}

			// reuse an existing chat session with this party, otherwise open a new one
			mSession = NgnMsrpSession
					.getSession(new NgnPredicate<NgnMsrpSession>() {
						@Override
						public boolean apply(NgnMsrpSession session) {
							return (session != null)
									&& session.getMediaType() == NgnMediaType.Chat
									&& NgnStringUtils.equals(
											session.getRemotePartyUri(),
											validUri, false);
						}
					});

			if (mSession == null) {
				mSession = NgnMsrpSession.createOutgoingSession(
						mSipService.getSipStack(), NgnMediaType.Chat,
						validUri);
				if (mSession == null) {

					return;
				}
			}

			if (bIsNewSession) {
				mSession.incRef();
			}
		}
	}

	/**
	 * UUID genrate
	 * @param username
	 * @return uuid
	 */
	public static String getUUID(String username) {
		// Only a username equal to the default guest name string gets "+" and the device id
		// appended; any other name is returned unchanged.
		return  username.equals(context.getString(R.string.pref_default_username_guest))
				? username+"+"+IDUtils.id(getContext())
						: username;
	}

	/**
	 * Sends an SMS and stores it in the message list.
	 * @param destinationNumber recipient number
	 * @param messageBody message text
	 * @param messageId message id, generated when null
	 * @return true if the message was stored
	 */
	public boolean sendSMS(String destinationNumber, String messageBody, String messageId){
        // The return value of this method reports storage, not sending. sendSMS records only the
        // send result, which is stored as sent_flag (and a failed send as status "failed").
        boolean sendSMS=false;
		String contactDisplayName;
        // The Maxwell, login, SMS permission and Iridium checks each show a toast and return false
        // before anything is stored.
        if(!Configuration.isMaxwellConnected()) {
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_no_connection_maxwell));
            return false;
        }
        if(!Configuration.isUserLogIn) {
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_no_connection_maxwell));
            return false;
        }
        if(!User.isSendSms()) {
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_not_allowed_to_message));
            return false;
        }
        if(BannerValues.getIridiumRegisteration()!=1) {
            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_no_satellite_registration));
            return false;
        }
        MessageModel mm = new MessageModel(context);

        // generate a message id if none was given
        if(messageId==null){
            messageId = IDUtils.randomId();
        }

        // Sending happens only with Wi-Fi on; otherwise sendSMS stays false and the message is
        // stored with the failed flags.
        if (Configuration.isWIFION) {
            if (destinationNumber.startsWith("00")) {
                destinationNumber = "+" + destinationNumber.substring(2);
            }
            // startChat with true sets the SMS media type, so sendMessage takes the page-mode path
            // rather than MSRP.
            startChat(destinationNumber, true);
            sendSMS = sendMessage(messageBody, destinationNumber, messageId);
        }

		// Looks up the contact by the number as given, and the branches below try the "+" and "00"
		// forms of the same number.
		NgnContact contact = Engine.getInstance().getContactService().getContactByPhoneNumber(destinationNumber);
		if(contact == null && destinationNumber.substring(0,1).equals("+")){
			contact = Engine.getInstance().getContactService().getContactByPhoneNumber(destinationNumber);

			// For "+44123", the lookup tries "44123" and then "0044123".
			if(contact == null){
				//try without the leading +
				contact = Engine.getInstance().getContactService().getContactByPhoneNumber(destinationNumber.substring(1));
			}

			if (contact == null) {
				//try with 00 instead of +
				String other = destinationNumber.replace(destinationNumber.substring(0,1), "00");
				contact = Engine.getInstance().getContactService().getContactByPhoneNumber(other);
			}

		}else if(contact == null && destinationNumber.startsWith("00")){

			contact = Engine.getInstance().getContactService().getContactByPhoneNumber(destinationNumber);

			// For "0044123", the lookup tries "44123" and then "+44123".
			if(contact == null){
				//try without the leading 00
				contact = Engine.getInstance().getContactService().getContactByPhoneNumber(destinationNumber.substring(2));
			}
			if (contact == null) {
				//try with + instead of 00
				String other = "+" + destinationNumber.substring(2);
				contact = Engine.getInstance().getContactService().getContactByPhoneNumber(other);
			}

		}else if(contact == null && !destinationNumber.startsWith("00")){

			contact = Engine.getInstance().getContactService().getContactByPhoneNumber(destinationNumber);
			if(contact == null){

				contact = Engine.getInstance().getContactService().getContactByPhoneNumber("00" + destinationNumber);
			}else{
				contact = Engine.getInstance().getContactService().getContactByPhoneNumber("+" + destinationNumber);
			}

		}
		
		// Without a matching contact, the number itself is passed to the contact manager to
		// resolve the stored name.
		if(contact!=null) {
			contactDisplayName = contact.getDisplayName();
		} else {
			contactDisplayName = destinationNumber;
		}
        String name = mContactManager.getContactName(contactDisplayName, context);
        L.print(2, TAG, "Message sent");
		// values of the sent message to store
		final  ContentValues values = new ContentValues();
		// The stored recipient number has spaces removed and uses "+" when it was converted from
		// "00" above.
		values.put("recipient_number", destinationNumber.replaceAll(" ", ""));
		values.put("recipient_name", name);
		values.put("time", DateUtil.getCurrentDateAndTime());
		values.put("message", messageBody);
		values.put("message_type", "sent");
		values.put("read_flag", MessageModel.READ);
		values.put("user", Configuration.userName);		
		values.put("status_flag", sendSMS ? "stored" : "failed");
		values.put("message_id", messageId);
		if(sendSMS){
			values.put("sent_flag", MessageModel.SENT);
		}
		else
			values.put("sent_flag", MessageModel.SENT_FAILED);

		// The message id is recorded as the last sent id after the row is inserted.
		mm.insertMessage(values);
        Configuration.lastSendMessageID = messageId;
		values.clear();

        // Reaching storage returns true even when sending failed.
        return true;


	}

	@Override
	public boolean acceptCall() {
		return false;
	}

	@Override
	public boolean receiveCall() {
		return false;
	}

	@Override
	public boolean register() {
		return false;
	}
}
