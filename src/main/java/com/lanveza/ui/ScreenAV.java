/*
 * Runs the full-screen call screen for one audio call session, from ringing or dialing through the
 * in-call controls to teardown. onCreate finds the session by the id in the intent extras, works
 * out the name and number to show, and registers receivers. From then on, SIP invite and media
 * events drive handleSipEvent and loadView, which swap the trying, in-call and terminated views
 * inside mMainLayout. Timers count the call duration, push a few blank packets when the call
 * connects and, when Wi-Fi drops, run a countdown that ends the call. The ending paths lead to
 * finishActivity, which releases the session, records a missed-call notification or a recents row,
 * and finishes the activity.
 */
package com.lanveza.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import beam.coretools.DisplayUtils;

import com.lanveza.Manager.TheAppNotificationsManager;
import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.TheAppApplication;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.comm.ConnectionManager;
import com.lanveza.data.BannerValues;
import com.lanveza.data.ConnectedUsers;
import com.lanveza.model.RecentModel;
import com.lanveza.sips.Engine;
import com.lanveza.sips.SipManager;
import com.lanveza.storage.contacts.DialPrefix;
import com.lanveza.utils.AccessibilityUtils;
import com.lanveza.utils.ActionAdapter;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;
import com.lanveza.utils.PhoneUtils;
import com.lanveza.utils.TheAppTimer;
import com.lanveza.utils.Utils;
import com.lanveza.utils.bluetooth.IridiumBluetoothUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.tankery.permission.PermissionRequestActivity;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnMediaPluginEventArgs;
import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession;
import org.doubango.ngn.sip.NgnSipSession;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnStringUtils;
import org.doubango.ngn.utils.NgnUriUtils;
import org.doubango.tinyWRAP.CallSession;


/**
 * Implements the Bluetooth state listener so that onBluetoothStateChanged can keep the Bluetooth
 * button in step with the audio route; the listener is registered in onCreate and unregistered in
 * onDestroy.
 */
public class ScreenAV extends TheAppActivity implements IridiumBluetoothUtils.BluetoothStateChangeListener {
    private static final String TAG = ScreenAV.class.getCanonicalName() + " ";
    /**
     * Static, so it is shared by every instance. It is true while the proximity sensor reports
     * something near; while it is set, loadInCallAudioView builds its view but does not attach it.
     * Cleared in onDestroy and finishActivity.
     */
    public static boolean isProxSensorViewActivate = false;
    final int PICK = 1;
    final int HIDE = 2;
    SipManager sipManager;
    /**
     * Tag values stored on the toggle buttons. Comparisons call equals on the boxed tag, so setTag
     * must receive an int, which is autoboxed to Integer; a String such as "1" would never match.
     */
    private final int PRESSED_TAG = 1;
    private final int UNPRESSED_TAG = 2;
    /**
     * Codes passed to sendLocalBoardCast to choose which alert message the broadcast carries.
     */
    private final int EMERGENCY_ALERT = 3;
    private final int TIMESYNC_ALERT = 4;
    public boolean isShowAlert;
    public BannerValues bannerValues = null;
    /**
     * Built by checkWifiState and scheduled by doAutoRefresh. A TimerTask can be scheduled only
     * once, so a fresh one must be built before each doAutoRefresh.
     */
    protected TimerTask doRefresh = null;
    protected boolean isOutgoingCall = false;
    /**
     * Start time read from the "callDuration" extra; when it is non-zero, onCreate seeds time with
     * the milliseconds already elapsed since then.
     */
    Long startTime = 0L;
    private Bundle extra;
    int index = 0;
    /**
     * Invite date with "GMT" removed. When it is non-empty, RecentLoader converts it through
     * DateUtil and stores it as the recents time in place of callTime.
     */
    String mIncomingCallTime = "";
    boolean isConnectedUserPopupDisplay = false;
    boolean isToggleBluetoothBtnUI = false;
    private WifiStateChangeReceiver mWifiStateChangeReceiver;
    private RelativeLayout mMainLayout;
    /**
     * Pushes blank packets into the session every 250 ms once the call connects. The runs at 0,
     * 250 and 500 ms push with sCountBlankPacket at 0, 1 and 2. The run at 750 ms sees 3, cancels
     * the task and resets the count to 0.
     */
    private final TimerTask mTimerTaskBlankPacket = new TimerTask() {
        @Override
        public void run() {
            if (sCountBlankPacket < 3) {
                if (mAVSession != null) {
                    mAVSession.pushBlankPacket();
                }
                ++sCountBlankPacket;
            } else {
                cancel();
                sCountBlankPacket = 0;
            }
        }
    };
    /**
     * Records which view is attached. loadInCallAudioView, loadInCallView and loadTermView return
     * early when it already matches, so repeated events do not rebuild the screen.
     */
    private ViewType mCurrentView;
    private TheAppTimer mTimerInCall;
    private TheAppTimer mTimerSuicide;
    private TheAppTimer mTimerBlankPacket;
    private LayoutInflater mInflater;
    private BroadcastReceiver mBroadCastRecv;
    private NgnAVSession mAVSession;
    private View mViewInAudioCall;
    private View mViewTermwait;
    private TextView mTvInfo;
    private TextView mTvDuration;
    private String mRemotePartyDisplayName;
    private Bitmap mRemotePartyPhoto;
    /**
     * Static: the wake lock created by MyProxSensor is shared across instances and released in
     * onDestroy.
     */
    private static PowerManager.WakeLock proximityWakeLock;
    private static SensorManager sensorManager;
    private MyProxSensor mProxSensor;
    private LinearLayout layoutTopStatusBar;
    /**
     * Static run counter for mTimerTaskBlankPacket; cancelBlankPacket and onCreate also reset it
     * to 0.
     */
    private static int sCountBlankPacket = 0;
    /**
     * Elapsed call time in milliseconds, advanced by mTimerTaskInCall. It is shown as the
     * duration, stored in recents as whole seconds and zeroed when the call ends.
     */
    private Long time = 0L;
    /**
     * Steers finishActivity: NONE or MISSED take the missed-call path, and any other value takes
     * the recents path. onCreate sets it to incoming or outgoing, and it becomes INCALL once the
     * call connects.
     */
    private int callStatus = RecentModel.CATEGORY_NONE;
    private String callTime = "";
    private String phoneNumber = "";
    /**
     * Becomes non-null once a recents write has started, so a second call to finishActivity does
     * not insert the same call twice.
     */
    private RecentLoader rLoader = null;
    private boolean receiverIsRegistered = false;
    /**
     * Countdown for the Wi-Fi watchdog, in ticks of 1500 ms; doAutoRefresh resets it to 10.
     */
    private int callDisconnectTimer = 10;
    /**
     * Set while the watchdog is starting or running. Together with scheduler, it keeps a second
     * watchdog from starting alongside the first.
     */
    private boolean isCheckWifiStateRunning = false;
    private Timer scheduler;
    private ConnectionManager mConnectionManager;
    private ActionAdapter actionAdapter = new ActionAdapter();
    /**
     * Holds "Normal call", "pref_is_captain_enanbled" or "pref_is_crew_enanbled" as the code reads
     * it. A missing extra falls back to "Normal call", so it is not null between onCreate and
     * onDestroy.
     */
    private String mCallOptions = "Normal call";
    private SharedPreferences settings;
    /**
     * Cleared after the captain/crew PIN has been handled, so the PIN goes out at most once per
     * activity.
     */
    private boolean isCaptainCrewDTMFSendingRequired = true;
    /**
     * Set when a call ends with an "emergency only" phrase. The toast for that phrase is then
     * suppressed, and onDestroy sends the alert broadcast in its place.
     */
    private boolean isEmergencyCallOnlyReason = false;
    /**
     * Set when the Wi-Fi watchdog finds the phone on a different SSID; onDestroy then broadcasts a
     * connection recheck.
     */
    private boolean isOtherLanveZaConnected = false;
    private String mPin;
    private TheAppNotificationsManager mTheAppNotificationsManager;
    /**
     * Number as dialed before any prefix was added, taken from the "phone_no_without_prefix" extra
     * and used for the contact lookup.
     */
    private String strUnmodifiedPhoneNo = "";
    /**
     * Contact name passed in by the caller. When it is non-empty, it overrides every name worked
     * out in setDisplayNameAndNumber.
     */
    private String strDialingName = "";

    /**
     * Single-flight guard for audio-route changes. Every start checks that this is null, and
     * onPostExecute clears it, so only one toggle runs at a time.
     */
    protected ToggleBlueToothLoader mToggleBlueToothLoader;


    private ImageButton btnBluetooth;
    private ImageButton btPick;
    private ImageButton btnHang;
    private IridiumBluetoothUtils mIridiumBluetooth;

    /**
     * Binds the activity to the session named in the extras and carries out any answer or reject
     * chosen on the notification. It then wires the Bluetooth listener, views, audio mode and SIP
     * receiver. The session's reference count is raised here and lowered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.screen_av);
        sipManager = SipManager.getInstance(getApplicationContext());
        mCurrentView = ViewType.ViewNone;

        mTimerInCall = new TheAppTimer();
        mTimerSuicide = new TheAppTimer();
        mTimerBlankPacket = new TheAppTimer();

        mConnectionManager = new ConnectionManager(getApplicationContext());

        layoutTopStatusBar = findViewById(R.id.layoutTopStatusBar);
        Configuration.isMissNotification = false;
        // Lets the call screen show over the lock screen, turn the display on and keep it on.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isOutgoingCall = false;

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mTheAppNotificationsManager = new TheAppNotificationsManager(getApplicationContext());
        mWifiStateChangeReceiver = new WifiStateChangeReceiver();
        extra = getIntent().getExtras();
        if (extra != null) {
            // The "id" extra selects the session. With no matching session, mAVSession stays null
            // and the activity finishes further down.
            final long id = extra.getLong("id");
            this.mAVSession = NgnAVSession.getSession(id);
            mCallOptions = extra.getString("CallOptions");
            // A non-empty "time" extra is kept, minus its "GMT" text, as mIncomingCallTime.
            if (extra.getString("time") != null && !extra.getString("time").equals("")) {
                mIncomingCallTime = extra.getString("time").replace("GMT", "");
            }
            if (mCallOptions == null) {
                mCallOptions = "Normal call";
            }

            // Example: a start time 65,000 ms before now makes time 65000, so the first timer tick
            // adds 1000 and shows 00:01:06.
            startTime = extra.getLong("callDuration");
            Long cTime = System.currentTimeMillis();

            if (startTime != null && startTime != 0) {
                time = cTime - startTime;
            }

            strDialingName = "";
            try {
                if (extra.getString("phone_no_without_prefix") != null) {
                    strUnmodifiedPhoneNo = extra.getString("phone_no_without_prefix");
                }
                if (extra.getString("phone_contact_name") != null) {
                    strDialingName = extra.getString("phone_contact_name");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // An answer or reject pressed on the call notification is carried out here, before the
            // other setup. Reject runs while callStatus is still NONE and passes false, so
            // finishActivity neither posts a missed-call notification nor schedules the finish.
            if (extra.containsKey("callNotificationAction")) {
                L.print(2, TAG, "Intent has call action key: " + extra.getString("callNotificationAction"));
                if (extra.getString("callNotificationAction").equals("notification_action_callanswer")) {
                    sipManager.getEngine().getSoundService().stopRingTone();
                    sipManager.getEngine().getSoundService().stopRingBackTone();
                    acceptCall();
                } else if (extra.getString("callNotificationAction").equals("notification_action_callreject")) {
                    setDisplayNameAndNumber();
                    performHangUpUserAction(false);
                }
            }
        }

        // Without a session, nothing below can run. The receiver, Bluetooth listener and incRef
        // are skipped, and onDestroy copes through its null and flag checks.
        if (mAVSession == null) {
            finishActivity(true);
            return;
        }

        // Registers this activity as the Bluetooth state listener; onDestroy unregisters it.
        if (mIridiumBluetooth == null) {
            mIridiumBluetooth = IridiumBluetoothUtils.getInstance(getApplicationContext());
            mIridiumBluetooth.setBluetoothChangeListener(this);
            mIridiumBluetooth.register();
        }
        // Marks a call as active; finishActivity clears the mark.
        if (sipManager != null)
            sipManager.setCallActive(true);
        this.mInflater = LayoutInflater.from(this);
        mMainLayout = findViewById(R.id.screen_av_relativeLayout);
        setDisplayNameAndNumber();
        loadView();
        // Incoming calls start as CATEGORY_INGOING and keep their audio mode until acceptCall.
        // Outgoing calls switch to MODE_IN_COMMUNICATION straight away.
        if (Configuration.isIncomingCall) {
            callStatus = RecentModel.CATEGORY_INGOING;
            DisplayUtils.setCallWindowFlags(getWindow());
        } else {
            NgnApplication.getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
            L.print(1, TAG, "Audio mode set to MODE_IN_COMMUNICATION");
            callStatus = RecentModel.CATEGORY_OUTGOING;
        }
        // Local start time in milliseconds as a string, stored as the recents "date" and used as
        // the fallback "time".
        callTime = String.valueOf(System.currentTimeMillis());

        // Paired with setContext(null) and decRef in onDestroy.
        mAVSession.incRef();
        mAVSession.setContext(this);
        this.sipManager.getEngine().getConfigurationService().getBoolean(NgnConfigurationEntry.GENERAL_SEND_DEVICE_INFO, false);
        // Resets the static counter so that this call gets its own blank-packet runs.
        sCountBlankPacket = 0;
        // Receives every invite and media-plugin event; handleSipEvent drops those for other
        // sessions by comparing session ids.
        this.mBroadCastRecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
                    handleSipEvent(intent);
                }
                else if (NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT.equals(action)) {
                    handleMediaEvent(intent);
                }
            }
        };

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
        intentFilter.addAction(NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT);
        // Registered as not exported, so broadcasts from other apps do not reach it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, this.mBroadCastRecv, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // While this screen is showing, the volume keys change the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        L.print(2, TAG, "onCreate ");

        // Asks for the microphone permission, supplying a rationale message and a message for the
        // permanently denied case.
        PermissionRequestActivity.start(getApplicationContext(), new String[]{Manifest.permission.RECORD_AUDIO}, getString(R.string.microphone_rationale_message), getString(R.string.microphone_permanently_denied));
    }

    /**
     * Works out mRemotePartyDisplayName and phoneNumber from the session's remote URI, with "%23"
     * turned back into '#'. A contact found by number supplies the name. Otherwise the number is
     * rewritten between its "00" and "+" forms and looked up again. Any exception is caught and
     * logged, and the fields keep whatever values they had reached by then.
     */
    public void setDisplayNameAndNumber() {
        try {
            final String remoteNumber = PhoneUtils.getPhoneNumberFromUri(mAVSession.getRemotePartyUri().replace("%23", "#")).replace("%23", "#");
            phoneNumber = PhoneUtils.getPhoneNumberFromUri(mAVSession.getRemotePartyUri().replaceAll("%23", "#"));
            final NgnContact contact = this.sipManager.getEngine().getContactService().getContactByPhoneNumber(getUnmodifiedPhoneNumberForContactLookup(remoteNumber));
            if (contact != null) {
                mRemotePartyDisplayName = contact.getDisplayName();
            } else {
                mRemotePartyDisplayName = NgnUriUtils.getDisplayName(remoteNumber);
                // Example: "0044123" becomes "+44123" and is looked up in that form. Numbers
                // starting with "0011" keep their form but are still looked up; "000" and numbers
                // of two characters or fewer skip this branch.
                if (phoneNumber.length() > 2 && !phoneNumber.equals("000") && phoneNumber.substring(0, 2).equals("00")) {
                    // "0011" prefixed numbers keep their leading zeros
                    if (phoneNumber.length() < 4 || !phoneNumber.substring(0, 4).equals("0011")) {
                        phoneNumber = phoneNumber.replaceFirst(phoneNumber.substring(0, 2), "+");
                    }
                    // When no contact matches the rewritten number, the number itself becomes the
                    // display name.
                    if (mRemotePartyDisplayName != null) {
                        if (sipManager.getEngine().getContactService().getContactByPhoneNumber(phoneNumber) != null) {
                            mRemotePartyDisplayName = Engine.getInstance().getContactService().getContactByPhoneNumber(phoneNumber).getDisplayName();
                            if (mRemotePartyDisplayName == null) {
                                mRemotePartyDisplayName = Engine.getInstance().getContactService().getContactByPhoneNumber(phoneNumber.replaceFirst(phoneNumber.substring(0, 1), "00")).getDisplayName();
                            }
                        } else {
                            mRemotePartyDisplayName = phoneNumber;
                        }
                    }

                } else if (phoneNumber.substring(0, 1).equals("+")) {
                    if (mRemotePartyDisplayName != null) {
                        // A "+" number is looked up again in its "00" form; for example, "+44123"
                        // is looked up as "0044123". replace swaps every '+', not only the first
                        // one.
                        if (sipManager.getEngine().getContactService().getContactByPhoneNumber(phoneNumber.replace((phoneNumber.substring(0, 1)), "00")) != null) {
                            mRemotePartyDisplayName = Engine.getInstance().getContactService().getContactByPhoneNumber(phoneNumber.replace((phoneNumber.substring(0, 1)), "00")).getDisplayName();
                            System.out.println(" Remote Party Name" + mRemotePartyDisplayName);
                        } else {
                            mRemotePartyDisplayName = phoneNumber;
                        }
                    }
                }
            }
            // With no usable name, the unknown label is shown and the number falls back to the
            // valid-number form of the raw remote number.
            if (NgnStringUtils.isNullOrEmpty(mRemotePartyDisplayName)) {
                mRemotePartyDisplayName = getString(R.string.string_unknown);
                phoneNumber = NgnUriUtils.getValidPhoneNumber(remoteNumber);
            }

            // A name that still carries the SIP URI of the configured server, "lanveza.lan" by
            // default, is shown as unknown.
            if (mRemotePartyDisplayName.contains("sip:" + settings.getString("server", "lanveza.lan"))) {
                mRemotePartyDisplayName = getString(R.string.string_unknown);
                phoneNumber = getString(R.string.string_unknown);
            }
            // When both SOS flags are set and the number equals Configuration.GEOS_NUMBER, the
            // fixed label "GEOS" is shown as the name.
            if (Configuration.isSOSSet == true && Configuration.SOS_GEOS == true) {
                if (phoneNumber.equals(Configuration.GEOS_NUMBER)) {
                    mRemotePartyDisplayName = "GEOS";
                    phoneNumber = Configuration.GEOS_NUMBER;
                }
            }
            // A contact name passed in by the caller takes priority over everything worked out
            // above.
            if (!strDialingName.equals("")) {
                mRemotePartyDisplayName = strDialingName;
            }

            // With accessibility on, the window title carries the resolved name, or an empty title
            // if there is none.
            if (AccessibilityUtils.isAccessibility(getApplicationContext())) {
                setTitle(mRemotePartyDisplayName != null ? mRemotePartyDisplayName : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.print(0, TAG, "setDisplayNameAndNumber " + e.getMessage());
        }
    }

    /**
     * Returns strUnmodifiedPhoneNo only when it is non-empty and the call is a captain or crew
     * call, or DialPrefix reports prefixes enabled. Otherwise phoneNo comes back unchanged.
     */
    private String getUnmodifiedPhoneNumberForContactLookup(String phoneNo) {
        // Captain/crew calls and dial prefixes alter the dialed number, so look up the contact by the original one
        if (!strUnmodifiedPhoneNo.equals("") && (mCallOptions.equals("pref_is_captain_enanbled")
                || mCallOptions.equals("pref_is_crew_enanbled") || DialPrefix.isEnabled(settings))) {
            return strUnmodifiedPhoneNo;
        }
        return phoneNo;
    }

    /**
     * Runs every second once the call connects, or on resume of a connected call. Each run adds
     * 1000 ms to time and shows it on the UI thread as HH:MM:SS, with hours wrapping at 24; for
     * example, 3,725,000 ms shows 01:02:05. The same run sends the captain/crew DTMF and starts
     * the Wi-Fi watchdog when the signal reads 0.
     */
    private final TimerTask mTimerTaskInCall = new TimerTask() {

        @Override
        public void run() {
            // Returns before counting until the duration view exists, so time does not advance
            // before the call view has been built.
            if (mAVSession == null || mTvDuration == null) {
                return;
            }

            // The increment happens under the TextView's lock. The formatting runs later on the UI
            // thread and reads time at that point.
            synchronized (mTvDuration) {
                time = time + 1000;
                runOnUiThread(() -> {
                    try {
                        int seconds = (int) (time / 1000) % 60;
                        int minutes = (int) ((time / (1000 * 60)) % 60);
                        int hours = (int) ((time / (1000 * 60 * 60)) % 24);
                        String timeFormat = String.format(Locale.US, "%02d", hours) + ":" + String.format(Locale.US, "%02d", minutes) + ":" + String.format(Locale.US, "%02d", seconds);
                        mTvDuration.setText(timeFormat);

                        // Matches only when time is exactly 2000. Counting from 0, that is the
                        // second run, about one second after the call connects.
                        if (time == 2000) {
                            sendCaptainCrewDTMFCodes();
                        }

                        // Zero signal starts the watchdog only when none is scheduled or being
                        // started. checkWifiState must run before doAutoRefresh, because it builds
                        // the task that doAutoRefresh schedules.
                        if (mConnectionManager.getWifiSignalStrength() == 0) {
                            if (scheduler == null) {
                                if (!isCheckWifiStateRunning) {
                                    isCheckWifiStateRunning = true;
                                    checkWifiState();
                                    doAutoRefresh();

                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_wifi_out_of_range_new));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    };


    /**
     * ViewNone is the state before any view is attached. ViewTrying covers ringing and dialing,
     * ViewInCall the connected call, and ViewTermwait the ended call.
     */
    private enum ViewType {
        ViewNone, ViewTrying, ViewInCall, ViewProxSensor, ViewTermwait;
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The sensor helper is created once, and not at all while
            // TheAppApplication.isBuggyProximitySensor() returns true. start does nothing if the
            // helper is already listening.
            if (mProxSensor == null && TheAppApplication.isBuggyProximitySensor() == false) {
                mProxSensor = new MyProxSensor(this);
            }
            if (mProxSensor != null) {
                mProxSensor.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.print(0, TAG, "mKeyguardLock " + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Paired with activityResumed in onResume.
            TheAppApplication.activityPaused(ScreenAV.class);

            // unregisterReceiver throws for a receiver that is not registered, so the flag keeps
            // onPause and onDestroy from unregistering it twice.
            if (receiverIsRegistered) {
                unregisterReceiver(mWifiStateChangeReceiver);
                receiverIsRegistered = false;
            }
            System.out.println("Call d" + time);

        } catch (Exception e) {
            L.print(0, TAG, "onPause " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TheAppApplication.activityResumed(ScreenAV.class);
        try {
            // A new receiver object is created on each resume. The same object is registered for
            // four actions, so one unregisterReceiver in onPause removes all four.
            mWifiStateChangeReceiver = new WifiStateChangeReceiver();
            setBannerLayout(layoutTopStatusBar);
            if (!receiverIsRegistered) {
                ContextCompat.registerReceiver(this, mWifiStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, mWifiStateChangeReceiver, new IntentFilter("com.lanveza.BANNER_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, mWifiStateChangeReceiver, new IntentFilter("com.lanveza.ACTION_UNREGISTRATION"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, mWifiStateChangeReceiver, new IntentFilter("com.lanveza.ACTION_TERMINATE_CALL"), ContextCompat.RECEIVER_NOT_EXPORTED);
                receiverIsRegistered = true;
            }
            // Restarts the duration timer when the user returns to a connected call.
            if (mAVSession != null && mAVSession.getState() == NgnInviteSession.InviteState.INCALL) {
                mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
            }
            // Configuration.isTerminate asks this screen to close when it resumes; finishActivity
            // clears the flag.
            if (Configuration.isTerminate) {
                finishActivity(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.print(0, TAG, "onResume " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Teardown order: call-window flags, Bluetooth listener, watchdog, proximity lock and
            // sensor, receivers, timers, then the session reference, deferred alerts and audio
            // mode, with the fields nulled last.
            DisplayUtils.removeCallWindowFlags(getWindow());
            if (mIridiumBluetooth != null) {
                mIridiumBluetooth.unregister();
            }
            stopAutoRefresh();
            ScreenAV.isProxSensorViewActivate = false;
            // Released only while held. The lock is not reference-counted, so one release frees it
            // however many times it was acquired.
            if (ScreenAV.proximityWakeLock != null) {
                if (ScreenAV.proximityWakeLock.isHeld()) {
                    ScreenAV.proximityWakeLock.release();
                }
            }
            if (this.mProxSensor != null) {
                this.mProxSensor.stop();
            }

            if (mBroadCastRecv != null) {
                unregisterReceiver(this.mBroadCastRecv);
                mBroadCastRecv = null;
            }

            if (receiverIsRegistered) {
                unregisterReceiver(mWifiStateChangeReceiver);
                receiverIsRegistered = false;
            }

            this.mTimerInCall.cancel();
            this.mTimerSuicide.cancel();
            cancelBlankPacket();

            // Drops the reference taken by incRef in onCreate and detaches this activity from the
            // session.
            if (this.mAVSession != null) {
                this.mAVSession.setContext(null);
                this.mAVSession.decRef();
            }
            time = (long) 0;
            // Deferred alerts: the time-sync alert when the unregister flag is set
            // (sendLocalBoardCast clears it), and the emergency-only alert that handleSipEvent
            // kept back from its toast.
            if (Configuration.isUnregisterAlert) {
                sendLocalBoardCast(TIMESYNC_ALERT);
            }
            if (isEmergencyCallOnlyReason) {
                sendLocalBoardCast(EMERGENCY_ALERT);
            }
            if (isOtherLanveZaConnected) {
                sendBroadcast(new Intent().setAction("com.lanveza.ACTION_RECHECK_CONNECTION"));
            }
            // Puts the audio mode back to normal once the call screen is gone.
            NgnApplication.getAudioManager().setMode(AudioManager.MODE_NORMAL);
            L.print(1, TAG, "Audio mode set to MODE_NORMAL");
            mCurrentView = null;
            mRemotePartyPhoto = null;
            mInflater = null;
            mMainLayout = null;
            mBroadCastRecv = null;
            mViewInAudioCall = null;
            mViewTermwait = null;
            mAVSession = null;
            mTvInfo = null;
            mTvDuration = null;
            sipManager = null;
            callTime = null;
            phoneNumber = null;
            mWifiStateChangeReceiver = null;
            rLoader = null;
            bannerValues = null;
            doRefresh = null;
            scheduler = null;
            mConnectionManager = null;
            actionAdapter = null;
            mCallOptions = null;
            mPin = null;
            settings = null;
            mTheAppNotificationsManager = null;
            mToggleBlueToothLoader = null;
            btnBluetooth = null;
            extra = null;
            mIncomingCallTime = null;
        } catch (Exception e) {
            L.print(0, TAG, "onDestroy " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Hands the volume change to the session and returns its result; with no session attached it
     * returns false.
     */
    public boolean onVolumeChanged(boolean bUp) {
        if (this.mAVSession != null) {
            return this.mAVSession.onVolumeChanged(bUp);
        }
        return false;
    }

    /**
     * Passes the rotation to the session. It is called with compensCamRotation(true) when the call
     * connects.
     */
    private void applyCamRotation(int rotation) {

        if (this.mAVSession != null) {
            this.mAVSession.setRotation(rotation);
        }
    }

    /**
     * Sends the hang-up only while the session is CONNECTED or CONNECTING, and returns the
     * session's result. In any other state, or with no session, it returns false without acting.
     * Callers go on to finishActivity either way.
     */
    private boolean hangUpCall() {
        if (this.mAVSession != null) {
            if (this.mAVSession.getConnectionState() == NgnSipSession.ConnectionState.CONNECTED || this.mAVSession.getConnectionState() == NgnSipSession.ConnectionState.CONNECTING) {
                return this.mAVSession.hangUpCall();
            }
        } else {
            L.print(0, TAG, "mAVSession is null! unable to hangUpCall()");
        }
        return false;
    }

    /**
     * Switches audio to MODE_IN_COMMUNICATION and silences the ring and ringback tones before
     * accepting. With no session, it only logs.
     */
    private void acceptCall() {
        if (this.mAVSession != null) {
            NgnApplication.getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
            L.print(1, TAG, "Audio mode set to MODE_IN_COMMUNICATION");
            sipManager.getEngine().getSoundService().stopRingTone();
            sipManager.getEngine().getSoundService().stopRingBackTone();
            this.mAVSession.acceptCall();
        } else {
            L.print(0, TAG, "mAVSession is null! unable to acceptCall()");
        }

    }

    /**
     * Reloads the view when a media plugin reports STARTED_OK. Other event types, and an intent
     * without the embedded arguments, are ignored.
     */
    private void handleMediaEvent(final Intent intent) {
        final String action = intent.getAction();

        if (NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT.equals(action)) {
            final NgnMediaPluginEventArgs args = intent.getParcelableExtra(NgnMediaPluginEventArgs.EXTRA_EMBEDDED);
            if (args == null) {
                return;
            }
            switch (args.getEventType()) {
                case STARTED_OK:
                    loadView();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reacts only to invite events whose session id matches this activity's session. The switch
     * reads the session's current state, not a state carried in the event.
     */
    private void handleSipEvent(final Intent intent) {
        if (this.mAVSession == null) {
            return;
        }
        final String action = intent.getAction();

        if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
            final NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
            // The event date, when present, replaces mIncomingCallTime, which later feeds the
            // recents time.
            final String mInviteDate = intent.getStringExtra(NgnInviteEventArgs.EXTRA_DATE);

            if (args == null) {
                return;
            }
            if (args.getSessionId() != this.mAVSession.getId()) {
                return;
            }
            if (mInviteDate != null && !mInviteDate.equals("")) {
                mIncomingCallTime = mInviteDate;
            }
            switch (this.mAVSession.getState()) {
                // INCOMING falls through, so ringing, in-progress and remote-ringing states all
                // show the trying view.
                case INCOMING:
                    String date = intent.getStringExtra(NgnInviteEventArgs.EXTRA_DATE);
                    System.out.println("Incoming date" + date);
                    // falls through to the trying view
                case INPROGRESS:
                case REMOTE_RINGING: {
                    String tryingDate = intent.getStringExtra(NgnInviteEventArgs.EXTRA_DATE);
                    if (tryingDate != null) {
                        mIncomingCallTime = tryingDate;
                    }
                    System.out.println("Incoming date" + tryingDate);
                    loadInCallAudioView(ViewType.ViewTrying);
                    break;
                }
                case EARLY_MEDIA:
                    String date1 = intent.getStringExtra(NgnInviteEventArgs.EXTRA_DATE);
                    System.out.println("Incoming date" + date1);
                    loadInCallAudioView(ViewType.ViewTrying);
                    break;
                // Connecting sets callStatus to INCALL, so an ended call goes to recents rather
                // than the missed path. It also records the connect time in Configuration.
                case INCALL: {
                    callStatus = RecentModel.CATEGORY_INCALL;
                    Configuration.activeCallStartTime = System.currentTimeMillis();
                    mTheAppNotificationsManager.showCALLNotif(R.drawable.maxwell_call_status_busy, getString(R.string.call_status_progress), String.valueOf(this.mAVSession.getId()), System.currentTimeMillis(),"call");
                    sipManager.getEngine().getSoundService().stopRingTone();
                    loadInCallView(ViewType.ViewInCall);

                    if (mAVSession != null) {
                        applyCamRotation(mAVSession.compensCamRotation(true));
                        // Starts both tasks: blank packets every 250 ms for the first few runs,
                        // and the duration every second.
                        mTimerBlankPacket.schedule(mTimerTaskBlankPacket, 0, 250);
                        mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
                    }
                    switch (args.getEventType()) {
                        case MEDIA_UPDATED: {
                            loadInCallAudioView(ViewType.ViewInCall);
                            break;
                        }
                        default:

                            break;
                    }
                    break;
                }
                case TERMINATING:
                case TERMINATED:
                {
                    // The reason phrase is lower-cased and matched by substring against known
                    // texts; the first match picks the localised message. A phrase that matches
                    // none shows no toast.
                    String finalCallDescription = "";
                    if (args.getPhrase() != null) {
                        String toastCallDescription = args.getPhrase().toLowerCase(Locale.getDefault());
                        if (toastCallDescription.contains("temporarily unavailable")) {
                            finalCallDescription = getString(R.string.toast_call_terminate_reason_temporarily_unavailable);
                        } else if (toastCallDescription.contains("request timeout")) {
                            finalCallDescription = getString(R.string.toast_call_terminate_reason_request_timeout);
                        } else if (toastCallDescription.contains("no carrier")) {
                            finalCallDescription = getString(R.string.string_no_satellite_registration);
                        } else if (toastCallDescription.contains("busy here")) {
                            finalCallDescription = getString(R.string.toast_call_terminate_reason_busy_here);
                        } else if (toastCallDescription.contains("bad gateway")) {
                            finalCallDescription = getString(R.string.toast_call_terminate_reason_bad_gateway);
                        } else if (toastCallDescription.contains("forbidden")) {
                            finalCallDescription = getString(R.string.toast_call_terminate_reason_forbidden);
                        } else if (toastCallDescription.contains("emergency only")) {
                            // The message depends on whether Configuration.transceiver starts with
                            // "TM". The flag suppresses the toast below and makes onDestroy send
                            // the alert.
                            if (Configuration.transceiver.substring(0, 2).equals("TM")) {
                                finalCallDescription = getString(R.string.toast_call_terminate_reason_emergency_calls_only);
                            } else {
                                finalCallDescription = getString(R.string.toast_call_terminate_reason_emergency_calls_only_tm);
                            }
                            isEmergencyCallOnlyReason = true;
                        }

                        if (!finalCallDescription.equals("") && !isEmergencyCallOnlyReason) {
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), finalCallDescription);
                        }
                    }

                    // Order matters: the timers stop, a missed call is marked, then loadTermView
                    // attaches the terminated view and calls finishActivity. The finishActivity
                    // call below then finds rLoader or isMissNotification already set, so it adds
                    // no second recents row or missed notification.
                    this.mTimerTaskInCall.cancel();
                    this.mTimerBlankPacket.cancel();
                    updateCallStatus(args.getPhrase());
                    loadTermView(getString(R.string.call_status_terminating));
                    time = (long) 0;
                    finishActivity(true);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Only an incoming call that never reached INCALL becomes missed, and only for the phrases
     * "Call Terminated" or "Call Cancelled". Example: CATEGORY_INGOING with "Call Cancelled"
     * becomes CATEGORY_MISSED; an answered call, or any outgoing call, is left as it was.
     */
    private void updateCallStatus(String callerPhrase) {
        if ("Call Terminated".equals(callerPhrase) && callStatus != RecentModel.CATEGORY_INCALL && Configuration.isIncomingCall == true) {
            callStatus = RecentModel.CATEGORY_MISSED;
        }
        if ("Call Cancelled".equals(callerPhrase) && callStatus != RecentModel.CATEGORY_INCALL && Configuration.isIncomingCall == true) {
            callStatus = RecentModel.CATEGORY_MISSED;
        }
    }

    /**
     * Picks the view from the session's current state. Ringing and dialing states update the call
     * notification ("ringing" for incoming calls, "dialing" otherwise) and show the trying view;
     * early media also shows the trying view. A connected call shows the in-call view, and any
     * other state shows the terminated view. Called from onCreate, on media STARTED_OK, and when
     * the proximity sensor reports far.
     */
    private void loadView() {
        final NgnInviteSession.InviteState callState = this.mAVSession.getState();
        switch (callState) {
            case INCOMING:
            case INPROGRESS:
            case REMOTE_RINGING:
                if (Configuration.isIncomingCall) {
                    mTheAppNotificationsManager.showCALLNotif(R.drawable.maxwell_call_status_busy, getString(R.string.call_status_ringing), String.valueOf(this.mAVSession.getId()), time,"call");
                } else {
                    mTheAppNotificationsManager.showCALLNotif(R.drawable.maxwell_call_status_busy, getString(R.string.call_status_dialing), String.valueOf(this.mAVSession.getId()), time,"call");
                }
                loadInCallAudioView(ViewType.ViewTrying);
                break;

            case EARLY_MEDIA:
                loadInCallAudioView(ViewType.ViewTrying);
                break;

            case INCALL:
                loadInCallView(ViewType.ViewInCall);
                break;

            default:
                loadTermView();
                break;

        }
    }

    /**
     * Builds and attaches the trying or in-call view, wiring the dial pad, answer and hang-up,
     * mute, speaker, Bluetooth and transfer buttons. The layout is inflated when absent and
     * dropped once attached, so each later load gets a fresh layout with fresh listeners. Returns
     * at once when viewType is already showing.
     */
    private void loadInCallAudioView(final ViewType viewType) {
        if (this.mCurrentView == viewType) {
            return;
        }
        L.print(1, TAG, "loadInCallAudioView()");
        if (mViewInAudioCall == null) {
            mViewInAudioCall = mInflater.inflate(R.layout.view_call_incall_audio, null);
        }
        isOutgoingCall = false;
        final LinearLayout layoutPickorHang = mViewInAudioCall.findViewById(R.id.view_call_trying_linearLayout_pick_or_hang);
        final ConstraintLayout layoutBtns = mViewInAudioCall.findViewById(R.id.buttonsLayout);
        final ImageView imgRemotePhoto = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_imageView_remote_photo);
        final TextView tvCallName = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_textView_remote);
        mTvDuration = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_textView_duration);
        final EditText txtDTMF = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_textView_dtmf);
        // The DTMF field does not take focus from touch; its text changes only through the
        // dial-pad keys below.
        txtDTMF.setFocusableInTouchMode(false);
        final RelativeLayout layoutDialPad = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_dialpad);

        TextView btn0 = mViewInAudioCall.findViewById(R.id.btn0);
        TextView btn1 = mViewInAudioCall.findViewById(R.id.btn1);
        TextView btn2 = mViewInAudioCall.findViewById(R.id.btn2);
        TextView btn3 = mViewInAudioCall.findViewById(R.id.btn3);
        TextView btn4 = mViewInAudioCall.findViewById(R.id.btn4);
        TextView btn5 = mViewInAudioCall.findViewById(R.id.btn5);
        TextView btn6 = mViewInAudioCall.findViewById(R.id.btn6);
        TextView btn7 = mViewInAudioCall.findViewById(R.id.btn7);
        TextView btn8 = mViewInAudioCall.findViewById(R.id.btn8);
        TextView btn9 = mViewInAudioCall.findViewById(R.id.btn9);
        TextView btnStar = mViewInAudioCall.findViewById(R.id.btnStar);
        TextView btnHash = mViewInAudioCall.findViewById(R.id.btnHash);

        // Each key inserts its character at the cursor through addChar, moves the cursor past it
        // and sends the tone. Digits send their own value, '*' sends 10 and '#' sends 11. Example:
        // with text "12" and the cursor at 1, pressing 5 gives "152" with the cursor at 2.
        btn0.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();
            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "0"));

            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(0);
        });

        btn1.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();

            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "1"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(1);
        });
        btn2.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();

            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "2"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(2);
        });
        btn3.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();

            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "3"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(3);
        });
        btn4.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();
            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "4"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(4);
        });
        btn5.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();
            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "5"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(5);
        });
        btn6.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();
            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "6"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(6);
        });
        btn7.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();
            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "7"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(7);
        });
        btn8.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();
            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "8"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(8);
        });
        btn9.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();
            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "9"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(9);
        });
        btnStar.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();
            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "*"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(10);
        });
        btnHash.setOnClickListener(view -> {
            index = txtDTMF.getSelectionEnd();
            txtDTMF.setText(addChar(txtDTMF.getText().toString(), txtDTMF.getSelectionEnd(), "#"));
            txtDTMF.setSelection(index + 1);
            mAVSession.sendDTMF(11);
        });

        btPick = mViewInAudioCall.findViewById(R.id.view_call_trying_imageButton_pick);
        btnHang = mViewInAudioCall.findViewById(R.id.view_call_trying_imageButton_hang);
        // Tag 1 makes the pick button answer the call in performAnswerUserAction.
        btPick.setTag(1);
        btnHang.setOnClickListener(view -> performHangUpUserAction(true));
        btPick.setOnClickListener(v -> performAnswerUserAction());
        // An incoming call shows only the answer and hang-up pair. Any other state is treated as
        // outgoing; on the trying view it also starts a Bluetooth connect (action 12, no dialog)
        // when no toggle is running.
        switch (this.mAVSession.getState()) {
            case INCOMING:
                mTvDuration.setText(getString(R.string.string_call_incoming));
                layoutPickorHang.setVisibility(View.VISIBLE);
                layoutBtns.setVisibility(View.GONE);
                isOutgoingCall = false;
                break;
            default:
                mTvDuration.setText(getString(R.string.string_call_outgoing));
                if (mToggleBlueToothLoader == null && viewType == ViewType.ViewTrying) {
                    mToggleBlueToothLoader = new ToggleBlueToothLoader(12, -1, false);
                    mToggleBlueToothLoader.execute();
                    isOutgoingCall = true;

                }
                break;
        }
        final ImageButton imgBtnHang = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_imgbtn_hang);
        final ImageButton imgBtnMute = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_imgbtn_Mute);
        final ImageButton imgBtnSpeaker = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_imgbtn_Speaker);
        final ImageButton imgBtnDialpad = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_imgbtn_Dialpad);
        btnBluetooth = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_imgbtn_bluetooth);
        final ImageButton imgBtnTransfer = mViewInAudioCall.findViewById(R.id.view_call_incall_audio_imgbtn_TransferCall);
        // Every load resets these tags to unpressed, so the images below follow viewType rather
        // than earlier presses.
        imgBtnMute.setTag(2);
        imgBtnSpeaker.setTag(2);
        imgBtnTransfer.setTag(2);
        imgBtnDialpad.setTag(2);
        btnBluetooth.setTag(2);
        // While trying, mute and transfer are shown disabled and cannot be pressed; in the in-call
        // view they are enabled.
        if (viewType == ViewType.ViewTrying) {
            if (imgBtnMute.getTag().equals(UNPRESSED_TAG)) {
                imgBtnMute.setImageResource(R.drawable.ic_mute_disabled);
                imgBtnMute.setEnabled(false);
            }
            if (imgBtnTransfer.getTag().equals(UNPRESSED_TAG)) {
                imgBtnTransfer.setImageResource(R.drawable.ic_call_transfer_disabled);
                imgBtnTransfer.setEnabled(false);
            }
        } else {
            if (imgBtnMute.getTag().equals(UNPRESSED_TAG)) {
                imgBtnMute.setImageResource(R.drawable.ic_mute);
                imgBtnMute.setEnabled(true);
            }
            if (imgBtnTransfer.getTag().equals(UNPRESSED_TAG)) {
                imgBtnTransfer.setImageResource(R.drawable.ic_call_transfer);
                imgBtnTransfer.setEnabled(true);
            }
        }

        if (imgBtnSpeaker.getTag().equals(UNPRESSED_TAG)) {
            imgBtnSpeaker.setImageResource(R.drawable.ic_speaker);
        }
        if (imgBtnDialpad.getTag().equals(UNPRESSED_TAG)) {
            imgBtnDialpad.setImageResource(R.drawable.ic_keypad);
        }

        if (btnBluetooth.getTag().equals(UNPRESSED_TAG)) {
            btnBluetooth.setImageResource(R.drawable.ic_bluetooth);
        }
        // This hang-up stops the tones and finishes straight away, without the 500 ms pause in
        // performHangUpUserAction, and then turns the session's speakerphone off.
        imgBtnHang.setOnClickListener(view -> {
            L.print(0, TAG, "imgBtnHang -> Hang Up Clicked");
            isOutgoingCall = false;
            hangUpCall();

            sipManager.getEngine().getSoundService().stopRingTone();
            sipManager.getEngine().getSoundService().stopRingBackTone();
            finishActivity(true);
            mAVSession.setSpeakerphoneOn(false);
        });
        // On the in-call view, the mute button starts from the session's actual mute state.
        if (viewType == ViewType.ViewInCall) {
            if (mAVSession.isMicrophoneMute()) {
                imgBtnMute.setImageResource(R.drawable.ic_mute_pressed);
                imgBtnMute.setTag(1);
            } else {
                imgBtnMute.setImageResource(R.drawable.ic_mute);
                imgBtnMute.setTag(2);
            }

        }

        // Flips mute on the session and redraws from the state read back, without touching the
        // tag.
        imgBtnMute.setOnClickListener(view -> {
            mAVSession.setMicrophoneMute(!mAVSession.isMicrophoneMute());
            System.out.println("Mute ON" + mAVSession.isMicrophoneMute());

            if (mAVSession.isMicrophoneMute()) {
                imgBtnMute.setImageResource(R.drawable.ic_mute_pressed);
            } else {
                imgBtnMute.setImageResource(R.drawable.ic_mute);
            }
        });

        // Turning the speaker on while Bluetooth is pressed first sets the Bluetooth button to
        // unpressed and starts a disconnect (action 10). That disconnect carries speaker action
        // PRESSED_TAG, which the loader treats as speaker on. Turning the speaker off only changes
        // the speaker mode.
        imgBtnSpeaker.setOnClickListener(view -> {
            if (imgBtnSpeaker.getTag().equals(UNPRESSED_TAG)) {
                if (btnBluetooth.getTag().equals(PRESSED_TAG)) {
                    Configuration.isBTPressed = true;
                    btnBluetooth.setImageResource(R.drawable.ic_bluetooth);
                    btnBluetooth.setTag(UNPRESSED_TAG);
                    if (mToggleBlueToothLoader == null) {
                        mToggleBlueToothLoader = new ToggleBlueToothLoader(10, PRESSED_TAG, true);
                        mToggleBlueToothLoader.execute();
                    }
                }
                imgBtnSpeaker.setImageResource(R.drawable.ic_speaker_pressed);
                imgBtnSpeaker.setTag(PRESSED_TAG);
                setSpeakerMode(true);
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            } else {
                imgBtnSpeaker.setImageResource(R.drawable.ic_speaker);
                imgBtnSpeaker.setTag(UNPRESSED_TAG);
                setSpeakerMode(false);
            }
        });
        // Each press clears the typed digits and shows or hides the dial pad.
        imgBtnDialpad.setOnClickListener(view -> {
            txtDTMF.setText("");

            if (imgBtnDialpad.getTag().equals(UNPRESSED_TAG)) {
                layoutDialPad.setVisibility(View.VISIBLE);
                imgBtnDialpad.setImageResource(R.drawable.ic_keypad_pressed);
                imgBtnDialpad.setTag(1);
            } else {
                layoutDialPad.setVisibility(View.GONE);
                imgBtnDialpad.setImageResource(R.drawable.ic_keypad);
                imgBtnDialpad.setTag(2);

            }
        });

        // With Bluetooth available, pressing the unpressed button releases the speaker button and
        // starts a connect (action 12) with the wait dialog. Pressing the pressed button starts a
        // disconnect (action 10) with speaker action -1, which turns the speaker off. While a
        // toggle is running, only the button changes. Without Bluetooth, only a toast is shown.
        btnBluetooth.setOnClickListener(v -> {
            if (mIridiumBluetooth.canBluetooth()) {
                Configuration.isBTPressed = true;
                if (btnBluetooth.getTag().equals(UNPRESSED_TAG)) {
                    if (imgBtnSpeaker.getTag().equals(PRESSED_TAG)) {
                        imgBtnSpeaker.setImageResource(R.drawable.ic_speaker);
                        imgBtnSpeaker.setTag(UNPRESSED_TAG);
                    }
                    btnBluetooth.setTag(PRESSED_TAG);
                    btnBluetooth.setImageResource(R.drawable.ic_bluetooth_pressed);
                    if (mToggleBlueToothLoader == null) {
                        mToggleBlueToothLoader = new ToggleBlueToothLoader(12, -1, true);
                        mToggleBlueToothLoader.execute();
                    }
                } else {
                    btnBluetooth.setImageResource(R.drawable.ic_bluetooth);
                    btnBluetooth.setTag(UNPRESSED_TAG);
                    if (mToggleBlueToothLoader == null) {
                        mToggleBlueToothLoader = new ToggleBlueToothLoader(10, -1, true);
                        mToggleBlueToothLoader.execute();
                    }
                }
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_no_bluetooth));
            }

        });
        // Opens the transfer dialog only when one is not already showing.
        imgBtnTransfer.setOnClickListener(view -> {
            if (!isConnectedUserPopupDisplay) {
                showConnectedUser(ScreenAV.this.getApplicationContext());
            }

        });


        tvCallName.setText(mRemotePartyDisplayName);
        if (mRemotePartyPhoto != null) {
            imgRemotePhoto.setScaleType(ImageView.ScaleType.CENTER);
            imgRemotePhoto.setImageBitmap(mRemotePartyPhoto);
        }
        // While the sensor reports near, the view is built but not attached, and mCurrentView
        // keeps its old value. When the sensor later reports far, its loadView call attaches the
        // view.
        if (!isProxSensorViewActivate) {
            mMainLayout.removeAllViews();
            mMainLayout.addView(this.mViewInAudioCall);
            setBannerLayout((LinearLayout) mMainLayout.findViewById(R.id.layoutTopStatusBar));
            this.mCurrentView = viewType;
            this.mViewInAudioCall = null;

            // For a connected call, the buttons follow the actual route: Bluetooth if it is on,
            // otherwise the speaker if the session reports it on, otherwise the earpiece with no
            // button change.
            if (viewType == ViewType.ViewInCall) {
                if (mIridiumBluetooth.isBluetoothOn()) {
                    toggleBluetoothBtnUI(mIridiumBluetooth.isBluetoothOn());
                    L.print(2, TAG, "Last AudioMedia is BT");
                } else if (mAVSession.isSpeakerOn()) {
                    imgBtnSpeaker.setImageResource(R.drawable.ic_speaker_pressed);
                    imgBtnSpeaker.setTag(1);
                    L.print(2, TAG, "Last AudioMedia is SPEAKER");
                } else {
                    L.print(2, TAG, "Last AudioMedia is Earpiece_AUDIO_MEDIA");
                }
            }
        }
    }

    /**
     * Stops the tones, then acts on the pick button's tag: 1 answers the call, and 2 shows the
     * name in mTvInfo and hides the button. Nothing else happens when btPick has not been bound.
     */
    private void performAnswerUserAction() {
        L.print(2, TAG, "performAnswerUserAction");
        sipManager.getEngine().getSoundService().stopRingTone();
        sipManager.getEngine().getSoundService().stopRingBackTone();
        if (btPick != null) {
            if (Integer.parseInt(btPick.getTag().toString()) == 1) {
                Configuration.isBTPressed = true;
                acceptCall();
            } else if (Integer.parseInt(btPick.getTag().toString()) == 2) {
                if (mTvInfo != null) {
                    mTvInfo.setText(mRemotePartyDisplayName);
                }
                btPick.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hangs up and stops the tones, then blocks the calling thread for 500 ms before
     * finishActivity. showActivity is passed on as showMissedCall.
     */
    private void performHangUpUserAction(boolean showActivity) {
        L.print(2, TAG, "performHangUpUserAction");
        isOutgoingCall = false;
        hangUpCall();
        sipManager.getEngine().getSoundService().stopRingTone();
        sipManager.getEngine().getSoundService().stopRingBackTone();
        SystemClock.sleep(500);
        finishActivity(showActivity);
    }

    /**
     * After the same early return, this always loads the in-call audio view, whatever viewType is
     * passed.
     */
    private void loadInCallView(final ViewType viewType) {
        if (mCurrentView == viewType) {
            return;
        }
        loadInCallAudioView(ViewType.ViewInCall);
    }

    /**
     * The info text is refreshed on every call, with null or empty info showing the generic
     * terminated text. The rest runs only the first time: it hides answer and hang-up, attaches
     * the terminated view and calls finishActivity(true).
     */
    private void loadTermView(final String info) {
        if (mViewTermwait == null) {
            mViewTermwait = mInflater.inflate(R.layout.view_call_trying, null);
        }
        mTvInfo = mViewTermwait.findViewById(R.id.view_call_trying_textView_info);

        final ImageView imgRemotePhoto = mViewTermwait.findViewById(R.id.view_call_trying_audio_imageView_remote_photo);

        mTvInfo.setText((NgnStringUtils.isNullOrEmpty(info)) ? getString(R.string.string_call_terminated) : info);
        if (mCurrentView == ViewType.ViewTermwait) {
            return;
        }
        final TextView tvTermname = mViewTermwait.findViewById(R.id.view_call_trying_textView_remote);
        final ImageButton btnPick = mViewTermwait.findViewById(R.id.view_call_trying_imageButton_pick);
        final ImageButton btnHang = mViewTermwait.findViewById(R.id.view_call_trying_imageButton_hang);
        btnPick.setVisibility(View.GONE);
        btnHang.setVisibility(View.GONE);

        tvTermname.setText(mRemotePartyDisplayName);
        if (mRemotePartyPhoto != null) {
            imgRemotePhoto.setImageBitmap(mRemotePartyPhoto);
        }

        mMainLayout.removeAllViews();
        mMainLayout.addView(mViewTermwait);
        setBannerLayout((LinearLayout) mMainLayout.findViewById(R.id.layoutTopStatusBar));
        mCurrentView = ViewType.ViewTermwait;
        mViewInAudioCall = null;
        finishActivity(true);
    }

    /**
     * Shows the terminated view with the generic terminated text.
     */
    private void loadTermView() {
        loadTermView(null);
    }

    /**
     * Sends the stored captain/crew PIN as DTMF once per activity; other call options send nothing
     * but still clear the flag. Digits send their value, '*' sends 10 and '#' sends 11; for
     * example, PIN "12#" sends 1, 2, 11. Any other character throws NumberFormatException, which
     * ends the loop before the flag is cleared.
     */
    private void sendCaptainCrewDTMFCodes() {
        try {
            if (isCaptainCrewDTMFSendingRequired) {
                mPin = "";
                if (mCallOptions.equals("pref_is_captain_enanbled")) {
                    L.print(1, TAG, "Captain calling enabled, setting pin");
                    mPin = settings.getString("pref_captain_crew_pin", "");
                    L.print(1, TAG, "Captain Pin length: " + mPin.length());
                } else if (mCallOptions.equals("pref_is_crew_enanbled")) {
                    L.print(1, TAG, "Crew calling enabled, setting pin");
                    mPin = settings.getString("pref_captain_crew_pin", "");
                    L.print(1, TAG, "Crew Pin length: " + mPin.length());
                } else {
                    mPin = "";
                }

                int pos = 0;
                String pinValue;
                int dtmfValue;
                while (pos < mPin.length()) {
                    // Takes one character and advances pos in the same step.
                    pinValue = mPin.substring(pos, ++pos);
                    if (pinValue.equals("*")) {
                        dtmfValue = 10;
                    } else if (pinValue.equals("#")) {
                        dtmfValue = 11;
                    } else {
                        dtmfValue = Integer.parseInt(pinValue);
                    }

                    L.print(1, TAG, "Sending DTMF:" + dtmfValue);
                    this.mAVSession.sendDTMF(dtmfValue);
                }
                isCaptainCrewDTMFSendingRequired = false;
            }
        } catch (NumberFormatException | NullPointerException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * Writes the finished call into recents off the UI thread, then finishes the activity in
     * onPostExecute. The row is built on the UI thread before the termination resets time and
     * onDestroy clears the fields. The category column is the direction (1 incoming, 2 outgoing),
     * because callStatus is overwritten here. The time column prefers the invite date and falls
     * back to the local start time in callTime. The duration is stored in seconds.
     */
    private class RecentLoader extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled on the UI thread in onPreExecute and read in doInBackground. AsyncTask orders
         * these two steps, so the values are complete before the insert.
         */
        private final ContentValues values = new ContentValues();

        @Override
        protected void onPreExecute() {
            try {
                // Guest numbers are stored as "guest", and a guest display name is also reduced to
                // "guest".
                if (phoneNumber.contains("guest+")) {
                    mRemotePartyDisplayName = mRemotePartyDisplayName.contains("guest+") ? "guest" : mRemotePartyDisplayName;
                    phoneNumber = "guest";
                }
                String strTempPhoneNo = "";
                // A non-empty "key_call_nos_without_prefix" extra replaces the resolved number in
                // the row.
                if (extra != null) {
                    try {
                        if (extra.containsKey("key_call_nos_without_prefix")) {
                            strTempPhoneNo = extra.getString("key_call_nos_without_prefix");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                if (!NgnStringUtils.isNullOrEmpty(strTempPhoneNo)) {
                    phoneNumber = strTempPhoneNo;
                }
                values.put("phone_number", phoneNumber);
                values.put("first_name", mRemotePartyDisplayName);
                values.put("date", callTime);
                values.put("duration", time / 1000);
                values.put("user_name", Configuration.userName);
                // For incoming calls, Configuration.isIncomingCall is also cleared here, before
                // onPostExecute clears it again.
                if (Configuration.isIncomingCall) {
                    if (mIncomingCallTime != null && !mIncomingCallTime.equals("")) {
                        values.put("time", DateUtil.getLongDate(mIncomingCallTime));
                    } else {
                        values.put("time", callTime);
                    }
                    callStatus = RecentModel.CATEGORY_INGOING;
                    Configuration.isIncomingCall = false;
                } else {
                    if (mIncomingCallTime != null && !mIncomingCallTime.equals("")) {
                        values.put("time", DateUtil.getLongDate(mIncomingCallTime));
                    } else {
                        values.put("time", callTime);
                    }
                    callStatus = RecentModel.CATEGORY_OUTGOING;
                }

                values.put("category", callStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs off the UI thread and clears the values after the insert. An exception is
                // only logged and true is still returned, so the activity finishes in any case.
                final long result = new RecentModel(getApplicationContext()).insertRecent(values);
                values.clear();
                L.print(1, TAG, "Insert into DB, result: " + result + ", callStatus: " + callStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Finishes the activity once the insert is done and resets isIncomingCall.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Configuration.isIncomingCall = false;
            finish();
        }
    }

    /**
     * Cancels the blank-packet timer and resets the shared counter so that the next call starts
     * from 0.
     */
    private void cancelBlankPacket() {
        if (this.mTimerBlankPacket != null) {
            this.mTimerBlankPacket.cancel();
            sCountBlankPacket = 0;
        }
    }

    /**
     * Ends the call screen. It turns the speaker off, releases the session, resets the
     * notification, and then either posts a missed-call notification or writes recents.
     * showMissedCall only matters on the missed path. It can run more than once per call, and the
     * rLoader and isMissNotification guards keep repeats from doubling any work.
     */
    private void finishActivity(boolean showMissedCall) {
        L.print(0, TAG, "finishActivity()");
        try {
            // Clears the flag that onResume checks.
            Configuration.isTerminate = false;
            if (this.mAVSession != null) {
                setSpeakerMode(false);
            }

            // The session is released by one of two routes. When Bluetooth is available and no
            // toggle is running, a loader with action -1 stops the Bluetooth socket, stops the
            // ringtone and releases the session in the background. Otherwise the same release
            // happens here.
            if (mToggleBlueToothLoader == null && mIridiumBluetooth != null && mIridiumBluetooth.canBluetooth()) {
                mToggleBlueToothLoader = new ToggleBlueToothLoader(-1, -1, false);
                mToggleBlueToothLoader.execute();
            } else {
                sipManager.getEngine().getSoundService().stopRingTone();
                NgnAVSession.releaseSession(this.mAVSession);
                NgnApplication.setAudioManagerNull();
            }
            L.print(0, TAG, "Call Status " + callStatus);

            // Switches the ongoing call notification back to the app's main notification.
            mTheAppNotificationsManager.showCALLNotif(R.drawable.ic_stat_ic_launcher, "", null, 0,"main");
            ScreenAV.isProxSensorViewActivate = false;
            isOutgoingCall = false;
            stopAutoRefresh();
            // Missed path: the name is appended to the comma-separated "misscall_no" preference
            // once per call, so a stored ",A" with name "B" becomes ",A,B".
            if (callStatus == RecentModel.CATEGORY_NONE || callStatus == RecentModel.CATEGORY_MISSED) {
                if (showMissedCall) {
                    if (!Configuration.isMissNotification && mAVSession != null) {
                        Configuration.isMissNotification = true;
                        String strMissCallerNo = settings.getString("misscall_no", "");
                        strMissCallerNo += "," + mRemotePartyDisplayName;

                        SharedPreferences.Editor prefEditor = settings.edit();
                        prefEditor.putString("misscall_no", strMissCallerNo);
                        prefEditor.apply();

                        mTheAppNotificationsManager.showMissedCallNotif(R.drawable.ic_stat_ic_launcher, getString(R.string.desc_home_missedcall_counter), mRemotePartyDisplayName);
                    }
                    // The finish is posted 500 ms later on the main looper. With showMissedCall
                    // false, nothing here finishes the activity.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        L.print(0, TAG, "Finished");
                        finish();
                        Configuration.isIncomingCall = false;
                    }, 500);
                }
            } else {
                // Recents path: RecentLoader finishes the activity after its insert. Without a
                // number, or with a write already started, the activity finishes at once.
                if (rLoader == null && phoneNumber != null && !phoneNumber.equals("")) {
                    rLoader = new RecentLoader();
                    rLoader.execute();
                } else {
                    L.print(0, TAG, "Finished");
                    finish();
                }
            }
            // Clears the active-call mark set in onCreate.
            if (sipManager != null)
                sipManager.setCallActive(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Broadcasts an alert intent with an empty title and a message chosen by callValue; any other
     * value sends no message. It first clears Configuration.isUnregisterAlert, every time.
     */
    public void sendLocalBoardCast(int callValue) {
        Configuration.isUnregisterAlert = false;
        Intent localIntent = new Intent();
        localIntent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
        localIntent.putExtra("KEY_ALERT_TITLE", "");
        if (callValue == TIMESYNC_ALERT) {
            if (Configuration.isMaxwellAvaiable) {
                localIntent.putExtra("KEY_ALERT_MESSAGE", getString(R.string.toast_time_synchronized));
            } else {
                localIntent.putExtra("KEY_ALERT_MESSAGE", getString(R.string.toast_time_synchronized_no_maxwell));
            }
        } else if (callValue == EMERGENCY_ALERT) {
            if (Configuration.transceiver.substring(0, 2).equals("TM")) {
                localIntent.putExtra("KEY_ALERT_MESSAGE", getString(R.string.toast_call_terminate_reason_emergency_calls_only));
            } else {
                localIntent.putExtra("KEY_ALERT_MESSAGE", getString(R.string.toast_call_terminate_reason_emergency_calls_only_tm));
            }
        }
        sendBroadcast(localIntent);
    }

    /**
     * Builds a cancellable dialog with the message and an OK button. OK clears isShowAlert, which
     * lets the next alert show.
     */
    public synchronized AlertDialog showAlertPopup(String Title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
            isShowAlert = false;
        });

        return alertDialogBuilder.create();
    }

    /**
     * Cancels any earlier watchdog, resets the countdown to 10 and runs doRefresh every 1500 ms
     * after a first 1500 ms delay. doRefresh must be freshly built by checkWifiState; a null or
     * already scheduled task throws, and the exception is only logged.
     */
    public void doAutoRefresh() {
        try {
            stopAutoRefresh();
            callDisconnectTimer = 10;
            scheduler = new Timer();
            scheduler.scheduleAtFixedRate(doRefresh, 1500, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the timer and clears scheduler, so the watchdog can be started again.
     * isCheckWifiStateRunning is cleared only when a scheduler existed.
     */
    public void stopAutoRefresh() {
        try {
            if (scheduler != null) {
                scheduler.cancel();
                scheduler = null;
                isCheckWifiStateRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Wi-Fi watchdog task that doAutoRefresh runs every 1500 ms. If the phone is back
     * on the same SSID as Configuration.wifiSSID, the watchdog stops and the call continues. If it
     * is on a different SSID, the call is hung up and isOtherLanveZaConnected is set, so
     * onDestroy asks for a connection recheck. With no Wi-Fi, or zero signal, the countdown drops
     * by one per tick. Starting from 10, it reaches 0 on the tenth tick, about 15 s in; the next
     * tick, about 16.5 s in, ends the call.
     */
    public void checkWifiState() {
        try {
            // run() is called directly, so the body runs on the calling thread and doRefresh is
            // assigned before checkWifiState returns; doAutoRefresh relies on that.
            Thread splashThread = new Thread() {
                @Override
                public void run() {

                    doRefresh = new TimerTask() {

                        @Override
                        public void run() {
                            // Each tick hops to the UI thread, where the toast, hang-up and
                            // finishActivity calls run.
                            runOnUiThread(() -> {
                                try {
                                    if (callDisconnectTimer > 0) {
                                        boolean isWifi = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState().toString().equalsIgnoreCase("connected");
                                        if (isWifi) {
                                            if (mConnectionManager.getWifiSignalStrength() > 0) {

                                                if ((ConnectionManager.getWIFISSID()).equalsIgnoreCase(Configuration.wifiSSID)) {
                                                    stopAutoRefresh();
                                                    isOtherLanveZaConnected = false;
                                                } else {
                                                    stopAutoRefresh();
                                                    hangUpCall();
                                                    finishActivity(true);

                                                    isOtherLanveZaConnected = true;
                                                }

                                            } else {
                                                callDisconnectTimer--;
                                            }
                                        } else {
                                            callDisconnectTimer--;
                                        }
                                    } else if (callDisconnectTimer == 0) {
                                        callDisconnectTimer--;
                                        L.print(1, TAG, "No Wifi call disconnected");

                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_wifi_lost_new));
                                        stopAutoRefresh();
                                        hangUpCall();
                                        sipManager.unRegister();
                                        Configuration.isUserLogIn = false;
                                        Configuration.setIsMaxwellConnected(false);
                                        finishActivity(true);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    stopAutoRefresh();
                                }
                            });
                        }
                    };

                }
            };
            splashThread.run();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the four actions registered in onResume. Unregistration, a terminate request, or a
     * banner update while not registered hang up and finish through finishActivity(true). A Wi-Fi
     * disconnect starts the watchdog. It also shows alert messages when it receives
     * ACTION_ALERT_MESSAGE.
     */
    public class WifiStateChangeReceiver extends BroadcastReceiver {
        private SipManager sManager;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                intent.getExtras();

                sManager = SipManager.getInstance(getApplicationContext());
                // A banner update while SIP is not registered waits 1 s on the receiving thread
                // and then ends the call.
                if (intent.getAction().equalsIgnoreCase("com.lanveza.BANNER_UPDATE")) {
                    if (!sManager.isRegistered()) {
                        SystemClock.sleep(1000);
                        hangUpCall();
                        finishActivity(true);
                    }
                } else if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_UNREGISTRATION")) {
                    hangUpCall();
                    finishActivity(true);
                } else if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_TERMINATE_CALL")) {
                    hangUpCall();
                    finishActivity(true);
                } else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    System.out.println("ScreenAV.BannerUpdate.onReceive() CONNECTIVITY_ACTION");
                    // isWifi is true here when Wi-Fi is disconnected. That starts the same
                    // watchdog as the zero-signal check, under the same guards.
                    boolean isWifi = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState().toString().equalsIgnoreCase("disconnected");

                    if (isWifi) {
                        if (scheduler == null) {
                            if (!isCheckWifiStateRunning) {
                                isCheckWifiStateRunning = true;
                                checkWifiState();
                                doAutoRefresh();
                            }
                        }
                    }
                } else if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_ALERT_MESSAGE")) {
                    String mAlertTitle = null;
                    String mAlertMessage = null;
                    Bundle bundleExtra = intent.getExtras();
                    if (bundleExtra != null) {
                        mAlertTitle = bundleExtra.getString("KEY_ALERT_TITLE");
                        mAlertMessage = bundleExtra.getString("KEY_ALERT_MESSAGE");
                    }

                    // Shows one alert at a time, and only when both title and message are present;
                    // OK in showAlertPopup clears isShowAlert.
                    if (!isShowAlert) {
                        if (mAlertTitle != null && mAlertMessage != null) {
                            isShowAlert = true;
                            showAlertPopup(mAlertTitle, mAlertMessage).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Offers the connected users as transfer targets. Guests show as "guest" plus the display name
     * in brackets when it is neither empty nor "0", for example "guest (12)"; others show the user
     * part of their URI. Picking the local user, matched by UUID or user name, only shows a toast;
     * any other pick transfers the session to that user's SIP URI. The dialog shows only when at
     * least one user is listed.
     */
    public void showConnectedUser(final Context context) {
        try {
            ConnectedUsers[] connectedusers = BannerValues.getConnectedUser();
            int connectedUserCount = connectedusers.length;
            CharSequence[] cs = new CharSequence[connectedusers.length];
            for (int i = 0; i < connectedusers.length; i++) {
                String typeNo = "";
                if (!connectedusers[i].getDisplayName().equals("") && !connectedusers[i].getDisplayName().equals("0")) {
                    typeNo = " (" + connectedusers[i].getDisplayName() + ")";
                }
                if (connectedusers[i].getName().toLowerCase(Locale.getDefault()).contains("guest+")) {
                    cs[i] = "guest" + typeNo;
                } else {
                    cs[i] = NgnUriUtils.getUserName(connectedusers[i].getName());
                }
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.call_transfer_choose_user));
            // The dialog cannot be cancelled, so the popup flag is cleared only by Cancel or by a
            // pick.
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                dialogInterface.dismiss();
                isConnectedUserPopupDisplay = false;
            });
            builder.setAdapter(this.actionAdapter.new ActionListAdapter(this, cs),
                    (dialog, which) -> {
                        final CallSession transferSession = (CallSession) this.mAVSession.getSession();
                        if (connectedusers[which].getName().equals(SipManager.getUUID(Configuration.userName)) || (connectedusers[which].getName().equals(Configuration.userName))) {
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_transfer_different_user));
                        } else {
                            transferSession.transfer(NgnUriUtils.makeValidSipUri(connectedusers[which].getName()));
                        }
                        isConnectedUserPopupDisplay = false;
                    });
            AlertDialog alert = builder.create();
            if (connectedUserCount > 0) {
                if (AccessibilityUtils.isAccessibility(context)) {
                    setTitle("");
                }
                isConnectedUserPopupDisplay = true;
                alert.show();
                try {
                    alert.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When NgnApplication.useSetModeToHackSpeaker() is true, the speaker is switched while the
     * mode is MODE_IN_CALL, and the mode is then set back to MODE_IN_COMMUNICATION. Otherwise only
     * the speakerphone flag changes.
     */
    private void setSpeakerMode(boolean status) {
        if (NgnApplication.useSetModeToHackSpeaker()) {
            NgnApplication.getAudioManager().setMode(AudioManager.MODE_IN_CALL);
            L.print(1, TAG, "Audio mode set to MODE_IN_CALL");
            NgnApplication.getAudioManager().setSpeakerphoneOn(status);
            NgnApplication.getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
            L.print(1, TAG, "Audio mode set to MODE_IN_COMMUNICATION");
        } else {
            NgnApplication.getAudioManager().setSpeakerphoneOn(status);
        }
    }

    /**
     * Inserts addCharacter at charAtPos; for example, ("12", 1, "5") gives "152". A position
     * outside 0 to the string's length throws inside the try block, and the string comes back
     * unchanged.
     */
    String addChar(String string, int charAtPos, String addCharacter) {
        try {
            string = string.substring(0, charAtPos) + addCharacter + string.substring(charAtPos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Follows the proximity sensor during the call. Near holds the proximity wake lock and stops
     * views from being swapped. Far clears that flag and reloads the view for the current state.
     */
    public class MyProxSensor implements SensorEventListener {
        private Sensor mSensor;

        private float mMaxRange;
        private final ScreenAV mAVScreen;

        /**
         * Reads PROXIMITY_SCREEN_OFF_WAKE_LOCK through reflection. It checks support with
         * isWakeLockLevelSupported on JB MR1 and later, or with the getSupportedWakeLockFlags bit
         * mask before that. The lock is created only when supported and is not reference-counted.
         * Reflection failures are logged and leave proximityWakeLock unchanged.
         */
        MyProxSensor(ScreenAV avScreen) throws IllegalArgumentException {
            mAVScreen = avScreen;
            sensorManager = TheAppApplication.getSensorManager();
            final PowerManager pm = (PowerManager) mAVScreen.getSystemService(Context.POWER_SERVICE);
            int lock = 0;
            try {
                final Class<?> pmClass = PowerManager.class;
                final Field field = pmClass.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
                lock = field.getInt(null);
                if (Utils.hasJellyBeanMR1()) {
                    Method method = pm.getClass().getDeclaredMethod("isWakeLockLevelSupported", int.class);
                    if ((boolean) method.invoke(pm, lock)) {
                        proximityWakeLock = pm.newWakeLock(lock, ScreenAV.class.getName());
                        proximityWakeLock.setReferenceCounted(false);
                    }
                } else {
                    Method method = pm.getClass().getDeclaredMethod("getSupportedWakeLockFlags");
                    if (((int) method.invoke(pm) & lock) != 0) {
                        proximityWakeLock = pm.newWakeLock(lock, ScreenAV.class.getName());
                        proximityWakeLock.setReferenceCounted(false);
                    }
                }

            } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        /**
         * Registers at SENSOR_DELAY_UI only when not already listening. Without a proximity
         * sensor, mSensor stays null, so a later start looks for it again.
         */
        void start() {
            if (sensorManager != null && mSensor == null) {
                final Sensor mProximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                mSensor = mProximitySensor;
                if (mProximitySensor != null) {
                    mMaxRange = mProximitySensor.getMaximumRange();
                    sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
                    L.print(1, TAG, "Proximity sensor Listener registered");
                }
            }

        }

        /**
         * Unregisters and clears mSensor, so that start can register again later.
         */
        void stop() {
            if (sensorManager != null && mSensor != null) {
                sensorManager.unregisterListener(this);
                L.print(1, TAG, "Proximity sensor Listener unregistered");
                mSensor = null;
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (mAVScreen == null) {
                    L.print(0, TAG, "invalid state");
                    return;
                }
                if (event.values == null) {
                    return;
                }
                if (event.values.length <= 0) {
                    return;
                }

                // A reading below the sensor's maximum range counts as near; a reading equal to
                // the maximum counts as far.
                if (event.values[0] < mMaxRange) {
                    L.print(1, TAG, "reenableKeyguard()");
                    if (!proximityWakeLock.isHeld()) {
                        proximityWakeLock.acquire();
                        L.print(1, TAG, "ProximityWakeLock acquire");
                    }
                    isProxSensorViewActivate = true;
                } else {
                    isProxSensorViewActivate = false;
                    if (!proximityWakeLock.isHeld()) {
                        proximityWakeLock.acquire();
                    }
                    loadView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Changes the call audio route off the UI thread. mBlueToothAction 12 turns Bluetooth on.
     * Action 10 turns it off, returns audio to MODE_IN_COMMUNICATION, stops SCO and sets the
     * speaker from mSpeakerAction (-1 off, 1 on, any other value leaves it). Action 0 only logs.
     * Any other action, such as the -1 sent by finishActivity, stops the Bluetooth socket and
     * releases the session. Every non-zero action then waits 1 s.
     */
    public class ToggleBlueToothLoader extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog pDialog;
        int mBlueToothAction;
        int mSpeakerAction;
        boolean mShowDialog;

        ToggleBlueToothLoader(int blueToothAction, int speakerAction, boolean showDialog) {
            mBlueToothAction = blueToothAction;
            mSpeakerAction = speakerAction;
            mShowDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog is shown only when requested; its message text is 22 on the
            // "7-inch-tablet" screen type and 15 otherwise.
            if (mShowDialog) {
                pDialog = new ProgressDialog(ScreenAV.this);
                pDialog.setMessage(getString(R.string.dialog_please_wait));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                TextView text = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
                text.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
                Configuration.isSimPin = "ready";
            }
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                Configuration.isBTPressed = true;
                // With Bluetooth unavailable, no action is taken and false is returned.
                if (mIridiumBluetooth.canBluetooth()) {
                    if (mBlueToothAction == 0) {
                        L.print(2, TAG, "bluetooth is reconnecting");
                    } else {
                        if (mBlueToothAction == 12) {
                            mIridiumBluetooth.setBluetoothOn(true);
                            L.print(2, TAG, "bluetooth is connecting");
                        } else if (mBlueToothAction == 10) {
                            mIridiumBluetooth.setBluetoothOn(false);
                            NgnApplication.getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);

                            L.print(1, TAG, "Audio mode set to MODE_IN_COMMUNICATION");
                            NgnApplication.getAudioManager().stopBluetoothSco();
                            NgnApplication.getAudioManager().setBluetoothScoOn(false);
                            if (mSpeakerAction == -1) {
                                setSpeakerMode(false);
                            } else if (mSpeakerAction == 1) {
                                setSpeakerMode(true);
                            }
                            ScreenAV.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                            L.print(2, TAG, "bluetooth is disconnecting");
                        } else {
                            // Teardown route: stops the Bluetooth socket and ringtone, releases
                            // the session, drops the audio manager and clears the shared
                            // IridiumBluetoothUtils.instance field.
                            mIridiumBluetooth.stopBluetoothSocket();
                            sipManager.getEngine().getSoundService().stopRingTone();
                            NgnAVSession.releaseSession(mAVSession);
                            NgnApplication.setAudioManagerNull();
                            IridiumBluetoothUtils.instance = null;

                        }
                        Thread.currentThread();
                        Thread.sleep(1000);
                    }

                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Resets isBTPressed, dismisses the dialog and syncs the Bluetooth button with the actual
         * state. It then clears mToggleBlueToothLoader, even if the UI update throws, so that the
         * next toggle can start.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                Configuration.isBTPressed = false;
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                toggleBluetoothBtnUI(mIridiumBluetooth.isBluetoothOn());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mToggleBlueToothLoader = null;
        }
    }


    /**
     * The synchronized lock and the isToggleBluetoothBtnUI flag make a nested call return without
     * effect. Connected sets the pressed tag and image and sends the volume keys to the Bluetooth
     * SCO stream. Disconnected sets the unpressed tag and image and returns the volume keys to the
     * voice-call stream. Nothing happens before the button has been bound.
     */
    public synchronized void toggleBluetoothBtnUI(final boolean isBluetoothConnected) {
        if (!isToggleBluetoothBtnUI) {
            isToggleBluetoothBtnUI = true;
            if (btnBluetooth != null) {
                if (isBluetoothConnected) {
                    if (btnBluetooth.getTag().equals(UNPRESSED_TAG)) {
                        btnBluetooth.setTag(PRESSED_TAG);
                        L.print(2, TAG, " Bluetooth connected UI set");
                    } else {
                        L.print(2, TAG, " Bluetooth connected UI allready set");
                    }
                    setVolumeControlStream(AudioManager.STREAM_BLUETOOTH_SCO);
                    btnBluetooth.setImageResource(R.drawable.ic_bluetooth_pressed);
                } else {
                    if (btnBluetooth.getTag().equals(PRESSED_TAG)) {
                        btnBluetooth.setTag(UNPRESSED_TAG);
                        L.print(2, TAG, "Bluetooth disconnected UI set");
                    } else {
                        L.print(2, TAG, " Bluetooth disconnected UI allready set");
                    }
                    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                    btnBluetooth.setImageResource(R.drawable.ic_bluetooth);
                }
            }
            isToggleBluetoothBtnUI = false;
        }
    }


    /**
     * Listener callback from mIridiumBluetooth, registered in onCreate; it forwards the new state
     * to the button update.
     */
    @Override
    public void onBluetoothStateChanged(boolean isBluetoothConnected) {
        toggleBluetoothBtnUI(isBluetoothConnected);
    }

    /**
     * Left empty, so Back neither leaves the screen nor ends the call; the screen closes only
     * through the call-ending paths.
     */
    @Override
    public void onBackPressed() {
    }
}
