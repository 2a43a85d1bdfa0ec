/*
 * Runs as the SIP engine's Android service and turns the engine's broadcast events into app state,
 * stored messages, notifications and further broadcasts. onCreate builds the helpers from the
 * application context. onStart registers one receiver for registration, invite, messaging, MSRP
 * and subscription actions, may start and register the engine, and announces that the service
 * started. The receiver writes static fields in Configuration, such as the connected flag,
 * lastConnectionStatus, lastSendMessageID and activeSessionId, and later events read some of them
 * back. onDestroy, which onTaskRemoved also calls, unregisters the receiver and cancels the timer.
 */
package com.lanveza.sips;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.lanveza.Manager.TheAppNotificationsManager;
import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.comm.ConnectionManager;
import com.lanveza.data.AboutAndTrackDtata;
import com.lanveza.data.BannerValues;
import com.lanveza.data.SMSAckResponse;
import com.lanveza.data.parse.SMSAckXmlParser;
import com.lanveza.model.MessageModel;
import com.lanveza.storage.contacts.ContactManager;
import com.lanveza.ui.ConversationActivity;
import com.lanveza.ui.ScreenAV;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;
import com.lanveza.utils.PhoneUtils;
import com.lanveza.utils.StringUtils;
import com.lanveza.utils.bluetooth.IridiumBluetoothUtils;

import java.util.Timer;

import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnMessagingEventArgs;
import org.doubango.ngn.events.NgnMsrpEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.events.NgnSubscriptionEventArgs;
import org.doubango.ngn.events.NgnSubscriptionEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.model.NgnHistorySMSEvent;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnMsrpSession;
import org.doubango.ngn.sip.NgnSipSession;
import org.doubango.ngn.utils.NgnStringUtils;
import org.doubango.ngn.utils.NgnUriUtils;

/**
 * Sip Service Helper
 * Reacts to SIP engine broadcasts: registration, subscription, messaging, MSRP and call events.
 */

public class SipServiceHelper extends NgnNativeService {
    /**
     * Singleton taken with the application context in onCreate. The receiver uses it to set the
     * call-active state and to look up contacts on incoming calls, while unregister and reRegister
     * go through SipManager.getInstance directly.
     */
    private SipManager mSipManager;
    private Timer timer;
    /**
     * Used only when a subscription fails while an activity is visible, to recompute
     * Configuration.isMaxwellConnected from checkConnection().
     */
    private ConnectionManager mConnectionManager;
    /**
     * Registration phrase compared case-insensitively on unregistration events. A match is handled
     * as bad credentials and raises the invalid username and password alert, toast or
     * notification.
     */
    public static final String AUTHENTICATION = "Authentication failed";
    /**
     * Second phrase checked on unregistration. A match sends ACTION_FIVE_USER_CONNECTED and a long
     * toast instead of the credentials alert.
     */
    private final String REQUEST_FAILED = "Request Failed";
    private static final String TAG = SipServiceHelper.class.getCanonicalName();
    /**
     * Action of the broadcast sent at the end of every onStart with the extra started=true. It is
     * built from the canonical class name, so it does not clash with other actions.
     */
    public static final String ACTION_STATE_EVENT = SipServiceHelper.TAG + ".ACTION_STATE_EVENT";
    /**
     * Null until onStart and again after onDestroy. onStart replaces it on each call, and the null
     * checks there and in onDestroy keep a receiver from being unregistered twice.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Engine singleton cast in the constructor. It provides the SIP, sound, history and contact
     * services that the receiver calls.
     */
    private Engine mEngine;
    /**
     * Ringtone chosen for the latest incoming call. The invite branch writes it and reads it again
     * when it logs startRingTone.
     */
    private Uri uri;
    /**
     * Parses the body of incoming NOTIFY events, with one method for each firmware format.
     */
    private SipNotify mSipNotify;
    /**
     * Message database wrapper. Rows are matched by message_id for updates, and messageExists is
     * checked before a received message is inserted.
     */
    private MessageModel mModel;
    private TheAppNotificationsManager mTheAppNotificationsManager;
    /**
     * Resolves a number or name to the stored contact name before a message row is written.
     */
    private ContactManager mContactManager;

    public SipServiceHelper() {
        super();
        // The engine is fetched at construction, before onCreate, so it is ready when onStart
        // calls mEngine.start() for an autostart.
        mEngine = (Engine) Engine.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.print(1, TAG, "SipServiceHelper onCreate()");

        // Every helper is built once per service instance, before any event can arrive, because
        // the receiver that uses them is registered only later in onStart.
        mTheAppNotificationsManager = new TheAppNotificationsManager(getApplicationContext());
        mContactManager = new ContactManager();
        mModel = new MessageModel(getApplicationContext());
        mSipManager = SipManager.getInstance(getApplicationContext());
        mConnectionManager = new ConnectionManager(getApplicationContext());
        mSipNotify = new SipNotify(getApplicationContext());

    }


    /**
     * Runs on each start of the service. It swaps in a fresh receiver, starts and registers the
     * engine when the intent asks for an autostart, and then sends the started broadcast.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        L.print(1, TAG, "onStart()");
        super.onStart(intent, startId);

        // A repeated start replaces the receiver, so the one registered before is let go first.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = new BroadcastReceiver() {
            // Bluetooth helper kept by the receiver. It is fetched lazily for an incoming call and
            // set back to null after the ringtone is routed, so every Bluetooth-capable ring
            // fetches the instance again.
            private IridiumBluetoothUtils IridiumBluetooth;

            @Override
            public void onReceive(Context context, Intent intent) {
                /* Dispatches SIP engine events by broadcast action. */
                try {
                    // The action selects one of five branches. The whole body sits inside one try,
                    // so an exception in any branch is printed and the rest of that event is
                    // dropped.
                    final String action = intent.getAction();
                    if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT.equals(action)) {
                        //get connection state type
                        final NgnRegistrationEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
                        // Events without the embedded arguments are logged and ignored, because
                        // every later step reads the event type from them.
                        if (args == null) {
                            L.print(0, TAG, "Invalid event args");
                            return;
                        }
                        final NgnRegistrationEventTypes type = args.getEventType();

                        /* Hold the power lock while registered */
                        if (mEngine.getSipService().isRegistered()) {
                            TheAppApplication.acquirePowerLock();
                            Log.v(TAG, "bTrying REGISTRATION_INPROGRESS");
                        } else {
                            TheAppApplication.releasePowerLock();
                            Log.v(TAG, "show notification ");
                        }

                        // A successful registration marks the app connected and records the Wi-Fi
                        // SSID at that moment, along with the event name as lastConnectionStatus.
                        if (type == NgnRegistrationEventTypes.REGISTRATION_OK) {
                            /* When registration is successful */
                            Configuration.setIsMaxwellConnected(true);
                            Configuration.wifiSSID = ConnectionManager.getWIFISSID();
                            Configuration.lastConnectionStatus = type.name();
                        } else if (type == NgnRegistrationEventTypes.UNREGISTRATION_NOK ||
                                type == NgnRegistrationEventTypes.UNREGISTRATION_OK ||
                                type == NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS) {
                            /* On unregistration, reset the connection state and the banner */
                            L.print(0, "SipServiceHelper", "UNREG_NO/OK/INPROG -> isMaxwellConnected set to false");
                            // The received intent itself is renamed and rebroadcast. BANNER_UPDATE
                            // and then ACTION_SOS_DEACTIVATED therefore both carry the original
                            // extras, including the embedded registration arguments.
                            Configuration.setIsMaxwellConnected(false);
                            BannerValues.setDefaultValues();
                            intent.setAction("com.lanveza.BANNER_UPDATE");
                            sendBroadcast(intent);


                            intent.setAction("com.lanveza.ACTION_SOS_DEACTIVATED");
                            sendBroadcast(intent);

                            Configuration.lastConnectionStatus = type.name();
                        }


                        // Same three unregistration types as above. Here the phrase decides
                        // between the credentials case and the request-failed case, and any other
                        // phrase changes nothing more.
                        if (type == NgnRegistrationEventTypes.UNREGISTRATION_NOK || type == NgnRegistrationEventTypes.UNREGISTRATION_OK ||
                                type == NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS) {
                            /* When bad credentials are entered */
                            if (args.getPhrase().equalsIgnoreCase(AUTHENTICATION)) {
                                // Repeats the reset from the branch above, then sends a fresh
                                // BANNER_UPDATE intent that carries none of the registration
                                // extras.
                                L.print(0, "SipServiceHelper", "AUTHENTICATION -> isMaxwellConnected set to false");
                                Configuration.setIsMaxwellConnected(false);
                                BannerValues.setDefaultValues();
                                sendBroadcast(new Intent("com.lanveza.BANNER_UPDATE"));

                                // With an activity visible, the alert goes out as an
                                // ACTION_ALERT_MESSAGE broadcast, again reusing the received
                                // intent, together with a short toast. Otherwise a notification is
                                // posted with the same text as both title and message.
                                if (TheAppApplication.activityVisible) {
                                    intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                                    intent.putExtra("KEY_ALERT_TITLE", "");
                                    intent.putExtra("KEY_ALERT_MESSAGE", getString(R.string.string_invalid_username_and_password));
                                    sendBroadcast(intent);

                                    com.lanveza.alertmessage.ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_invalid_username_and_password));
                                } else {
                                    new TheAppNotificationsManager(getApplicationContext()).showPowerDownNotif(R.drawable.ic_stat_ic_launcher,
                                            getString(R.string.string_invalid_username_and_password), getString(R.string.string_invalid_username_and_password));
                                }
                                // Only the credentials case records the status a second time. The
                                // request-failed case leaves lastConnectionStatus as the branch
                                // above set it.
                                Configuration.lastConnectionStatus = type.name();
                            } else if (args.getPhrase().equalsIgnoreCase(REQUEST_FAILED)) {
                                /* If the maxwell is already connected to 5 devices */
                                sendBroadcast(new Intent("com.lanveza.ACTION_FIVE_USER_CONNECTED"));
                                // The long toast follows the ACTION_FIVE_USER_CONNECTED broadcast.
                                // This case resets neither the connected flag nor the banner
                                // again.
                                ToastAlert.showToastMessage(Toast.LENGTH_LONG, SipServiceHelper.this.getApplicationContext(), getString(R.string.string_user_with_low_priority_login));
                            }
                        }
                        Log.v(TAG, "Type " + type);
                    } else if (NgnSubscriptionEventArgs.ACTION_SUBSCRIBTION_EVENT.equals(action)) {
                        // Subscription events are handled by type. Progress and success only
                        // record the status, and success also marks the app connected. A failure
                        // may re-register or raise an alert, and NOTIFY bodies are parsed.
                        final NgnSubscriptionEventArgs args = intent.getParcelableExtra(NgnSubscriptionEventArgs.EXTRA_EMBEDDED);
                        if (args == null) {
                            return;
                        }
                        L.print(1, TAG, args.getEventType() + "");
                        switch (args.getEventType()) {
                            case SUBSCRIPTION_INPROGRESS: {
                                Configuration.lastConnectionStatus = args.getEventType().name();
                                break;
                            }
                            case SUBSCRIPTION_OK: {
                                Configuration.setIsMaxwellConnected(true);
                                Configuration.lastConnectionStatus = args.getEventType().name();
                                break;
                            }
                            case SUBSCRIPTION_NOK: {
                                L.print(0, TAG, "SUBSCRIPTION_NOK received");
                                // A failure without a subscription state is ignored. Otherwise the
                                // handling splits three ways: registered with no visible activity,
                                // registered with a visible activity, and not registered.
                                if (args.getSubscriptionState() != null) {
                                    try {
                                        if (mEngine.getSipService().isRegistered()) {
                                            if (!TheAppApplication.activityVisible) {
                                                SipManager.getInstance(getApplicationContext()).unRegister();
                                                // This runs only when no activity is visible. The
                                                // reRegister follows 10 seconds after the unregister,
                                                // without blocking the receiver's (main) thread.
                                                new Handler(Looper.getMainLooper()).postDelayed(() ->
                                                        SipManager.getInstance(getApplicationContext()).reRegister(), 10000);

                                            } else {
                                                // With an activity visible, the connection flag is
                                                // recomputed with checkConnection before
                                                // unregistering. No reRegister is scheduled, and the
                                                // user gets an alert instead.
                                                Configuration.isMaxwellConnected = mConnectionManager.checkConnection();

                                                SipManager.getInstance(getApplicationContext()).unRegister();

                                                intent = new Intent();
                                                intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                                                intent.putExtra("KEY_ALERT_TITLE", "");
                                                // The alert text depends on the state string. Only
                                                // "reason=timeout" while
                                                // Configuration.isMaxwellAvaiable is true gives
                                                // toast_time_synchronized. "reason=noresource", any
                                                // other reason, or a false availability flag all
                                                // give toast_time_synchronized_no_maxwell.
                                                if (Configuration.isMaxwellAvaiable) {
                                                    if (args.getSubscriptionState().equalsIgnoreCase("reason=timeout")) {
                                                        intent.putExtra("KEY_ALERT_MESSAGE", getString(R.string.toast_time_synchronized));
                                                    } else if (args.getSubscriptionState().equalsIgnoreCase("reason=noresource")) {
                                                        intent.putExtra("KEY_ALERT_MESSAGE", getString(R.string.toast_time_synchronized_no_maxwell));
                                                    } else {
                                                        intent.putExtra("KEY_ALERT_MESSAGE", getString(R.string.toast_time_synchronized_no_maxwell));
                                                    }
                                                } else {
                                                    intent.putExtra("KEY_ALERT_MESSAGE", getString(R.string.toast_time_synchronized_no_maxwell));
                                                }
                                                sendBroadcast(intent);
                                            }
                                        } else {
                                            // When not registered, the failure only resets the
                                            // status, the connected flag and the banner. Nothing
                                            // is unregistered or rescheduled.
                                            Configuration.lastConnectionStatus = NgnSubscriptionEventTypes.SUBSCRIPTION_NOK.name();
                                            Configuration.isMaxwellConnected = false;
                                            BannerValues.setDefaultValues();
                                            sendBroadcast(new Intent("com.lanveza.BANNER_UPDATE"));
                                        }
                                    } catch (Exception e) {
                                        // Errors in this case are caught here, so the break still
                                        // runs and the outer catch is never reached.
                                        L.print(0, TAG, "SUBSCRIPTION NOK error: " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            }
                            case INCOMING_NOTIFY:
                                L.print(0, TAG, "Subscription Notify Event");
                                L.print(0, TAG, "NOTIFY: Device FW:" + AboutAndTrackDtata.getMaxwellFirmwareVersion() + ", SIP Subsribe FW: " + context.getText(R.string.firmware_custom_subscription_maxwell_version));
                                L.print(0, TAG, "NOTIFY: Event Type: " + args.getEventPackage().name() + ", Session ID: " + args.getSessionId());
                                L.print(1, TAG, "Incoming notify, checking maxwell version");
                                // Chooses the NOTIFY parser by firmware. When versionCompare of
                                // the device version against the
                                // firmware_custom_subscription_maxwell_version resource returns
                                // zero or more, the newer parser is used; otherwise the older one
                                // is used. Both get the content bytes decoded with the platform
                                // default charset.
                                if (StringUtils.versionCompare(AboutAndTrackDtata.getMaxwellFirmwareVersion(),
                                        context.getText(R.string.firmware_custom_subscription_maxwell_version).toString()) >= 0
                                        ) {
                                    L.print(0, TAG, "Notify event received: processing with New FW");
                                    mSipNotify.parseNotifyMessagePost_2_0_FW(context, intent, new String(args.getContent()));
                                } else {
                                    L.print(0, TAG, "Notify event received: processing with Old FW");
                                    mSipNotify.parseNotifyMessagePre_2_0_FW(context, intent, new String(args.getContent()));
                                }
                                break;
                            // Other subscription event types are ignored.
                            default:
                        }
                    } else if (NgnMessagingEventArgs.ACTION_MESSAGING_EVENT.equals(action)) {
                        // Declared outside the try so the INCOMING case can fill them with the raw
                        // party and date extras of the event.
                        String remoteParty = null;
                        String date = null;
                        try {
                            final NgnMessagingEventArgs args = intent.getParcelableExtra(NgnMessagingEventArgs.EXTRA_EMBEDDED);

                            // An event without embedded arguments is treated as a send
                            // confirmation. If the MessageDate extra holds the literal marker
                            // "MessageDate", the EXTRA_DATE value becomes the time of the last
                            // sent message.
                            if (args == null) {
                                System.out.println("Invalid event args");
                                String e164Number = intent.getExtras().getString("MessageDate");
                                if (e164Number != null && e164Number.equalsIgnoreCase("MessageDate")) {
                                    String messageDate = intent.getExtras().getString(NgnMessagingEventArgs.EXTRA_DATE);

                                    // lastSendMessageID is cleared after the update, so only the
                                    // first confirmation after a send changes a row. Later
                                    // confirmations meet an empty id and do nothing. The date
                                    // passes through checkAndApplyEra2DateHack, and only the time
                                    // column of the matching message_id row is changed.
                                    if (messageDate != null && Configuration.lastSendMessageID != null
                                            && !Configuration.lastSendMessageID.equals("")) {
                                        // There is a send message so we have id to update database

                                        // Convert message date to the correct one
                                        long correctDate = DateUtil.checkAndApplyEra2DateHack(
                                                context.getString(R.string.firmware_era_date_max_affected_version),
                                                DateUtil.getLongDate(messageDate));

                                        ContentValues cv = new ContentValues();
                                        cv.put("time", correctDate);
                                        mModel.updateMessage(cv, "message_id = ? ", new String[]{Configuration.lastSendMessageID});

                                        Configuration.lastSendMessageID = "";
                                        cv.clear();

                                        Intent messageIntent = new Intent();
                                        messageIntent.setAction("com.lanveza.ACTION_UPDATE_SMS_STATUS");
                                        sendBroadcast(messageIntent);
                                    }
                                }
                                // This path always returns, so the switch below runs only for
                                // events that carry arguments.
                                return;
                            }
                            switch (args.getEventType()) {
                                case INCOMING: {  //Messaging request received
                                    Log.v(TAG, "INCOMING event ");
                                    String messageId = "";
                                    remoteParty = intent.getStringExtra(NgnMessagingEventArgs.EXTRA_REMOTE_PARTY);
                                    // Reads the sender and date extras of the event.
                                    // getStringExtra returns null for a missing date, in which
                                    // case the replace call throws and the catch around this
                                    // switch prints the exception. "GMT" is removed before
                                    // DateUtil.getLongDate parses the date.
                                    date = intent.getStringExtra(NgnMessagingEventArgs.EXTRA_DATE);
                                    date = date.replace("GMT", "");
                                    final String messageType = args.getContentType();
                                    // Delivery reports of type message/imdn+xml update an existing
                                    // row instead of creating one. The status and corrected time
                                    // go to the row whose message_id matches the report, and the
                                    // broadcast carries the recipient URL from the report.
                                    if (messageType.equals("message/imdn+xml")) {

                                        // Convert payload to response object
                                        SMSAckResponse smsResponse = SMSAckXmlParser.parseSMSAck(new String(args.getPayload()));

                                        // Convert date to correct one
                                        long correctDate = DateUtil.checkAndApplyEra2DateHack(
                                                context.getString(R.string.firmware_era_date_max_affected_version),
                                                DateUtil.getLongDate(smsResponse.getDatetime()));

                                        // Update message
                                        ContentValues cv = new ContentValues();
                                        cv.put("status_flag", smsResponse.getStatus());    // Setup status
                                        cv.put("time", correctDate);                       // Setup message date

                                        // Update message in database
                                        mModel.updateMessage(cv, "message_id = ? ", new String[]{smsResponse.getMessageId()});

                                        // Send broadcast
                                        Intent messageIntent = new Intent();
                                        messageIntent.setAction("com.lanveza.ACTION_UPDATE_SMS_STATUS");
                                        messageIntent.putExtra("recipientNumber", smsResponse.getRecipientURL());
                                        sendBroadcast(messageIntent);

                                        cv.clear();

                                        break;
                                    }
                                    // Rows start as "processed". A party string that carries a
                                    // message id switches this to "stored" below.
                                    String messageTypeToInsert = "processed";
                                    // The party falls back to the unknown label when it is empty,
                                    // or when getUserName yields null. Only a real party is
                                    // reduced to its user name.
                                    if (NgnStringUtils.isNullOrEmpty(remoteParty))
                                        remoteParty = getString(R.string.string_unknown);
                                    if (!remoteParty.equals(getString(R.string.string_unknown)))
                                        remoteParty = NgnUriUtils.getUserName(remoteParty);
                                    if (remoteParty == null) {
                                        remoteParty = getString(R.string.string_unknown);
                                    }

                                    // A party of the form number$&type or number$&id$&type carries
                                    // extra fields. For example, "0044123$&m7$&out" splits into
                                    // ["0044123", "m7", "out"], which gives id m7, type out and
                                    // status stored. "0044123$&out" gives no id and type out.
                                    if (remoteParty.contains("$&")) {
                                        String rParty = "";
                                        String mType = "";
                                        String[] parts = remoteParty.split("\\$&");
                                        rParty = parts[0];
                                        if (parts.length > 2) {
                                            messageTypeToInsert = "stored";
                                            messageId = parts[1];
                                            mType = parts[2];
                                        } else {
                                            messageId = "";
                                            mType = parts[1];
                                        }
                                        String rPartyTemp;

                                        // A leading 00 becomes +, so "0044123" turns into
                                        // "+44123", and other forms are kept. A party shorter than
                                        // two characters makes substring throw, and the catch
                                        // around the switch ends the event.
                                        if (rParty.substring(0, 2).equals("00")) {
                                            rPartyTemp = "+" + rParty.substring(2);
                                        } else
                                            rPartyTemp = rParty;
                                        // The contact lookup tries several spellings of the number
                                        // until one matches. A number starting with + is tried as
                                        // is, then without the + and then in its 00 form. A number
                                        // with no prefix is tried with 00 in front when the plain
                                        // number is not found; otherwise it is looked up with + in
                                        // front.
                                        NgnContact contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp);
                                        if (contact == null) {
                                            if (rPartyTemp.substring(0, 1).equals("+")) {
                                                contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp);
                                                if (contact == null) {
                                                    // Example: "+44123" that is not found is tried as
                                                    // "44123", and then with each "+" replaced by "00",
                                                    // as "0044123".
                                                    contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp.substring(1));
                                                    if (contact == null)
                                                        contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp.replace(rPartyTemp.substring(0, 1), "00"));
                                                }
                                            } else if (rPartyTemp.substring(0, 2).equals("00")) {
                                                contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp);
                                                if (contact == null) {
                                                    contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp.substring(2));
                                                    if (contact == null)
                                                        contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp.replace(rPartyTemp.substring(0, 2), "+"));
                                                }
                                            } else if (!rPartyTemp.substring(0, 2).equals("00")) {
                                                if (Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp) == null) {
                                                    contact = Engine.getInstance().getContactService().getContactByPhoneNumber("00" + rPartyTemp);
                                                } else
                                                    contact = Engine.getInstance().getContactService().getContactByPhoneNumber("+" + rPartyTemp);


                                            }
                                        }
                                        // Only entries whose type field is "out" are written here,
                                        // as sent messages. Any other type is not stored.
                                        if (mType.equals("out")) {
                                            ContentValues cv = new ContentValues();
                                            // %23 and %40 are decoded to # and @ before the number
                                            // is compared with "voicemail" and stored.
                                            rParty = rPartyTemp.replaceAll("%23", "#").replaceAll("%40", "@");
                                            // A voicemail party stores no row. It only increments
                                            // voicemailCallCounter and sends NEW_MESSAGE.
                                            if (rParty.equalsIgnoreCase("voicemail")) {
                                                Configuration.voicemailCallCounter++;
                                                cv.clear();
                                                Intent msgintent = new Intent("com.lanveza.NEW_MESSAGE");
                                                sendBroadcast(msgintent);
                                            } else {
                                                cv.put("recipient_number", rParty);
                                                // The display name from the engine's contacts is
                                                // preferred. The result then passes through
                                                // ContactManager.getContactName and becomes
                                                // recipient_name. The date is corrected with
                                                // checkAndApplyEra2DateHack like the other stored
                                                // times.
                                                if (contact != null) {
                                                    rParty = contact.getDisplayName();
                                                    rParty = rParty.replaceAll("%23", "#").replaceAll("%40", "@");
                                                }
                                                // check for the contact if it exists
                                                rParty = mContactManager.getContactName(rParty, getApplicationContext());

                                                // Convert to correct date
                                                long correctDate = DateUtil.checkAndApplyEra2DateHack(
                                                        context.getString(R.string.firmware_era_date_max_affected_version),
                                                        DateUtil.getLongDate(date));

                                                cv.put("recipient_name", rParty);
                                                cv.put("time", correctDate);
                                                cv.put("message", new String(args.getPayload()));
                                                cv.put("message_type", "sent");
                                                cv.put("sent_flag", MessageModel.SENT);
                                                cv.put("user", Configuration.userName);
                                                cv.put("message_id", messageId);
                                                cv.put("status_flag", messageTypeToInsert);
                                                cv.put("read_flag", MessageModel.READ);
                                                // The message id decides between insert and update.
                                                // When isMessageStatusIdPresent returns 0 a new row
                                                // is inserted; otherwise the row with that id is
                                                // updated instead of adding another.
                                                if (mModel.isMessageStatusIdPresent(messageId) == 0) {
                                                    mModel.insertMessage(cv);
                                                } else {
                                                    mModel.updateMessage(cv, "message_id = ? ", new String[]{messageId});
                                                }
                                                cv.clear();

                                                Intent msgintent = new Intent("com.lanveza.NEW_MESSAGE");
                                                sendBroadcast(msgintent);

                                                L.print(1, TAG,
                                                        "Incoming Message and added in DB");
                                            }
                                        }

                                    } else {
                                        // A plain party without $& fields is handled as a received
                                        // message. This inner catch keeps a failure here from
                                        // reaching the outer handler.
                                        try {
                                            ContentValues cv = new ContentValues();
                                            remoteParty = remoteParty.replaceAll("%23", "#").replaceAll("%40", "@");
                                            String rPartyTemp;
                                            // Same 00 to + change as above. The changed number is
                                            // the one stored, counted and looked up, so "0044123"
                                            // is saved as "+44123".
                                            if (remoteParty.substring(0, 2).equals("00")) {
                                                rPartyTemp = "+" + remoteParty.substring(2);
                                            } else {
                                                rPartyTemp = remoteParty;
                                            }
                                            remoteParty = rPartyTemp;
                                            NgnContact contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp);
                                            if (contact == null) {
                                                if (rPartyTemp.substring(0, 1).equals("+")) {
                                                    contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp);
                                                    if (contact == null) {
                                                        contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp.substring(1));
                                                        if (contact == null)
                                                            contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp.replace(rPartyTemp.substring(0, 1), "00"));
                                                    }
                                                } else if (rPartyTemp.substring(0, 2).equals("00")) {
                                                    contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp);
                                                    if (contact == null) {
                                                        contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp.substring(2));
                                                        if (contact == null)
                                                            contact = Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp.replace(rPartyTemp.substring(0, 2), "+"));
                                                    }
                                                } else if (!rPartyTemp.substring(0, 2).equals("00")) {
                                                    if (Engine.getInstance().getContactService().getContactByPhoneNumber(rPartyTemp) == null) {
                                                        contact = Engine.getInstance().getContactService().getContactByPhoneNumber("00" + rPartyTemp);
                                                    } else
                                                        contact = Engine.getInstance().getContactService().getContactByPhoneNumber("+" + rPartyTemp);


                                                }
                                            }
                                            // Parties containing CALLPRIORITYMESSAGE or
                                            // EMERGENCY_CALL are neither stored nor notified.
                                            if (!remoteParty.contains("CALLPRIORITYMESSAGE") && !remoteParty.contains("EMERGENCY_CALL")) {
                                                String sender = "";

                                                // The sender name prefers the engine contact's
                                                // display name and falls back to the number. It is
                                                // then resolved once more through
                                                // ContactManager.getContactName.
                                                if (contact != null) {
                                                    sender = contact.getDisplayName();
                                                    sender = sender.replaceAll("%23", "#").replaceAll("%40", "@");
                                                } else {
                                                    sender = remoteParty;
                                                }
                                                // check for the contact if it exists
                                                sender = mContactManager.getContactName(sender, getApplicationContext());

                                                // As in the sent case, voicemail only increments the
                                                // counter and sends NEW_MESSAGE, with no row and no
                                                // notification.
                                                if (remoteParty.equalsIgnoreCase("voicemail")) {
                                                    Configuration.voicemailCallCounter++;
                                                    cv.clear();
                                                    Intent msgintent = new Intent("com.lanveza.NEW_MESSAGE");
                                                    sendBroadcast(msgintent);
                                                } else {

                                                    cv.put("recipient_number", remoteParty);
                                                    cv.put("recipient_name", sender);

                                                    // Convert to correct date
                                                    long correctDate = DateUtil.checkAndApplyEra2DateHack(
                                                            context.getString(R.string.firmware_era_date_max_affected_version),
                                                            DateUtil.getLongDate(date));

                                                    cv.put("time", correctDate);
                                                    cv.put("message", new String(args.getPayload()));
                                                    cv.put("message_type", "received");
                                                    cv.put("sent_flag", MessageModel.RECEIVED);
                                                    cv.put("user", Configuration.userName);
                                                    // A message that arrives while ConversationActivity
                                                    // is the current activity is stored as read.
                                                    // Otherwise it is stored as unread and counts toward
                                                    // the notification.
                                                    String activityClassName = TheAppApplication.currentActivityClassName;
                                                    L.print(2, TAG, activityClassName);
                                                    if (activityClassName.equals(ConversationActivity.class.getSimpleName())) {
                                                        cv.put("read_flag", MessageModel.READ);
                                                    } else {
                                                        cv.put("read_flag", MessageModel.UNREAD);
                                                    }
                                                    // Duplicate check on party, corrected time and body.
                                                    // A repeat of the same message is neither inserted,
                                                    // notified nor broadcast.
                                                    if (!mModel.messageExists(remoteParty, correctDate, new String(args.getPayload()))) {
                                                        mModel.insertMessage(cv);
                                                        // The party's unread count is compared with the
                                                        // total unread count to decide whether the
                                                        // notification gets this party's number.
                                                        int unreadMessagesForNumberCount = mModel.getUnreadMessageCount(remoteParty);
                                                        int count = mModel.getUnreadMessageCount();
                                                        String contactNumber = null;
                                                        // With no unread messages, no notification is
                                                        // posted. For example, 3 unread messages all from
                                                        // this party give "3 new messages" with this number
                                                        // attached. 3 unread of which 2 come from this party
                                                        // give the same text with a null number. 1 unread
                                                        // message gives the singular "1 new message".
                                                        if (count != 0) {
                                                            if (count == 1) {
                                                                if (unreadMessagesForNumberCount == count)
                                                                    contactNumber = remoteParty;
                                                                mTheAppNotificationsManager.showSMSNotif(R.drawable.maxwell_unread,
                                                                        count + " new message", contactNumber);
                                                            } else {
                                                                if (unreadMessagesForNumberCount == count)
                                                                    contactNumber = remoteParty;
                                                                mTheAppNotificationsManager.showSMSNotif(R.drawable.maxwell_unread,
                                                                        count + " new messages", contactNumber);
                                                            }
                                                        }

                                                        // The NEW_MESSAGE broadcast carries the total unread
                                                        // count under KEY_NUMBER_OF_NEWMESSAGE.
                                                        intent = new Intent("com.lanveza.NEW_MESSAGE");
                                                        intent.putExtra("KEY_NUMBER_OF_NEWMESSAGE", count);
                                                        sendBroadcast(intent);
                                                        L.print(1, TAG,
                                                                "Incoming Message and added in DB, non symbol detected version");
                                                    }
                                                    cv.clear();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;

                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else if (NgnMsrpEventArgs.ACTION_MSRP_EVENT.equals(action)) {
                        // MSRP events are handled only for DATA. Other types, and events without
                        // arguments, change nothing.
                        final NgnMsrpEventArgs args = intent.getParcelableExtra(NgnMsrpEventArgs.EXTRA_EMBEDDED);
                        if (args == null) {
                            L.print(0, TAG, "Invalid event args");
                            return;
                        }
                        switch (args.getEventType()) {

                            case DATA: {
                                // The session id from the event must match a live MSRP session;
                                // otherwise the event is dropped.
                                final NgnMsrpSession msrpSession = NgnMsrpSession.getSession(args.getSessionId());
                                if (msrpSession == null) {
                                    L.print(0, TAG, "Failed to find MSRP session with id=" + args.getSessionId());
                                    return;
                                }
                                byte[] data = intent.getByteArrayExtra("data");

                                // Incoming MSRP data is added to the engine history under the
                                // remote user name. Missing data is stored as
                                // NgnStringUtils.nullValue(). A short toast announces the new
                                // message, and no database row is written.
                                NgnHistorySMSEvent event = new NgnHistorySMSEvent(NgnUriUtils.getUserName(msrpSession.getRemotePartyUri()), NgnHistoryEvent.StatusType.Incoming);
                                event.setContent(data == null ? NgnStringUtils.nullValue() : new String(data));
                                mEngine.getHistoryService().addEvent(event);


                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, SipServiceHelper.this.getApplicationContext(), getString(R.string.string_new_message_received));


                                break;
                            }
                            default:
                                break;
                        }
                    } else if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
                        final NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
                        // The date extra is read only when the intent has extras and stays empty
                        // otherwise. Its value later decides whether the ScreenAV intent carries a
                        // time extra.
                        String date = "";
                        if (intent.getExtras() != null)
                            date = (String) intent.getExtras().getString(NgnInviteEventArgs.EXTRA_DATE);
                        if (args == null) {
                            L.print(0, TAG, "Invalid event args");
                            return;
                        }
                        // The media type decides which invite events ring, stop tones or touch the
                        // full-screen notification. Only audio or video types do.
                        final NgnMediaType mediatype = args.getMediaType();

                        switch (args.getEventType()) {
                            case INCOMING: {


                                String name = getString(R.string.string_unknown);


                                String number = null;


                                if (NgnMediaType.isAudioVideoType(mediatype)) {

                                    final NgnAVSession avSession = NgnAVSession.getSession(args.getSessionId());
                                    // The session must exist and must differ from the one recorded
                                    // in activeSessionId. That field is set at the end of this
                                    // case, so a second INCOMING for the same session does not
                                    // ring again.
                                    if (avSession == null || avSession.getId() == Configuration.activeSessionId) {
                                        L.print(0, TAG, "Failed to find session with id= ");
                                        break;
                                    }


                                    // The ringtone preference is a string from "0" to "4" that
                                    // selects a bundled raw resource. Any other value leaves
                                    // ringtoneType at -1 and takes the default branch.
                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SipServiceHelper.this.getApplicationContext());
                                    String ringtoneTheme = preferences.getString("pref_theapp_audio_ringtone", "0");
                                    int ringtoneType = -1;
                                    switch (ringtoneTheme) {

                                        case "0":
                                            ringtoneType = 0;
                                            break;
                                        case "1":
                                            ringtoneType = 1;
                                            break;
                                        case "2":
                                            ringtoneType = 2;
                                            break;
                                        case "3":
                                            ringtoneType = 3;
                                            break;
                                        case "4":
                                            ringtoneType = 4;
                                            break;
                                        default:
                                            break;
                                    }
                                    switch (ringtoneType) {
                                        case 0:
                                            uri = Uri.parse("android.resource://com.lanveza/" + R.raw.blue);
                                            break;
                                        case 1:
                                            uri = Uri.parse("android.resource://com.lanveza/" + R.raw.bookworm);
                                            break;
                                        case 2:
                                            uri = Uri.parse("android.resource://com.lanveza/" + R.raw.indahouse);
                                            break;
                                        case 3:
                                            uri = Uri.parse("android.resource://com.lanveza/" + R.raw.rocketjump);
                                            break;
                                        case 4:
                                            uri = Uri.parse("android.resource://com.lanveza/" + R.raw.stingray);
                                            break;
                                        default:
                                            uri = Uri.parse("DEFAULT_RINGTONE_URI");
                                            break;
                                    }
                                    String ringtoneUri = preferences.getString("pref_theapp_audio_ringtone", "0");
                                    Uri uriringtone = Uri.parse(ringtoneUri);

                                     // When Bluetooth is usable, the helper is registered,
                                     // Bluetooth is switched on, and after 100 ms the ringtone
                                     // starts with "BT$" in front of its URI. 300 ms later the
                                     // helper is unregistered. Both sleeps run on the receiver's
                                     // thread and hold it for at least 400 ms.
                                     if(IridiumBluetooth == null)
                                    IridiumBluetooth = IridiumBluetoothUtils.getInstance(SipServiceHelper.this.getApplicationContext());
                                    boolean canbluetooth = IridiumBluetooth.canBluetooth();

                                    if (canbluetooth) {
                                        IridiumBluetooth.register();
                                        IridiumBluetooth.setBluetoothOn(true);
                                        SystemClock.sleep(100);
                                        mEngine.getSoundService().startRingTone(Uri.parse("BT$" + uri.toString()));
                                        SystemClock.sleep(300);
                                        IridiumBluetooth.unregister();
                                        IridiumBluetooth = null;
                                    } else {
                                        mEngine.getSoundService().startRingTone(uri);
                                    }


                                    L.print(1, TAG, "INCOMING ");
                                    // These flags mark an incoming call that has not ended.
                                    // TERMWAIT or TERMINATED later sets isTerminate back to true.
                                    Configuration.isTerminate = false;
                                    Configuration.isIncomingCall = true;


                                    try {
                                        if (avSession != null) {
                                            // %23 is decoded to # both before and after the number
                                            // is taken from the URI. number is used for the first
                                            // contact lookup, while incomingNumber is changed
                                            // separately to build the displayed fallback.
                                            number = PhoneUtils.getPhoneNumberFromUri(avSession.getRemotePartyUri().replace("%23", "#")).replace("%23", "#");
                                            String incomingNumber = PhoneUtils.getPhoneNumberFromUri(avSession.getRemotePartyUri().replaceAll("%23", "#"));
                                            NgnContact contact = mSipManager.getEngine().getContactService().getContactByPhoneNumber(number);
                                            if (contact != null) {
                                                name = contact.getDisplayName();
                                            } else {
                                                // Without a contact, the name starts as
                                                // NgnUriUtils.getDisplayName(number). It is replaced
                                                // only when the steps below find a contact or fall
                                                // back to the number.
                                                name = NgnUriUtils.getDisplayName(number);

                                                // Numbers longer than two characters that start with
                                                // 00, other than "000", have the leading 00 turned
                                                // into +, unless they start with 0011. For example,
                                                // "00441234" becomes "+441234" while "0011441234"
                                                // stays. The inner catch covers numbers shorter than
                                                // four characters, which keep the flag at 0.
                                                if (incomingNumber.length() > 2 && !incomingNumber.equals("000") && incomingNumber.substring(0, 2).equals("00")) {
                                                    int startsWith0011 = 0;
                                                    try {
                                                        startsWith0011 = incomingNumber.substring(0, 4).equals("0011") ? 1 : 0;
                                                    } catch (Exception uriISO) {

                                                    }
                                                    if (startsWith0011 == 0) {
                                                        // Replace the leading 00 with +
                                                        incomingNumber = incomingNumber.replaceFirst(incomingNumber.substring(0, 2), "+");
                                                    }

                                                    // The changed number is looked up. A match supplies
                                                    // the display name, and no match shows the number
                                                    // itself.
                                                    if (name != null) {

                                                        // check contact for the incoming number with +
                                                        if (mSipManager.getEngine().getContactService().getContactByPhoneNumber(incomingNumber) != null) {
                                                            name = Engine.getInstance().getContactService().getContactByPhoneNumber(incomingNumber).getDisplayName();
                                                            // Runs when the matched contact's display name is
                                                            // null, and retries the lookup in the 00 form.
                                                            if (name == null) {
                                                                // if contact is null then try with 00 instead of + as we replaced it earlier
                                                                name = Engine.getInstance().getContactService().getContactByPhoneNumber(incomingNumber.replaceFirst(incomingNumber.substring(0, 1), "00")).getDisplayName();
                                                            }

                                                        } else {
                                                            name = incomingNumber;
                                                        }


                                                    }
                                                } else if (incomingNumber.substring(0, 1).equals("+")) {
                                                    // A number that already starts with + is looked up
                                                    // in its 00 form, so "+441234" is looked up as
                                                    // "00441234". With no match, the number itself is
                                                    // shown.
                                                    if (name != null) {
                                                        // check contact for the incoming number with 00
                                                        if (mSipManager.getEngine().getContactService().getContactByPhoneNumber(incomingNumber.replace(incomingNumber.substring(0, 1), "00")) != null) {
                                                            name = Engine.getInstance().getContactService().getContactByPhoneNumber(incomingNumber.replace(incomingNumber.substring(0, 1), "00")).getDisplayName();
                                                            System.out.println(" Remote Party Name" + name);
                                                        } else {
                                                            name = incomingNumber;
                                                        }
                                                    }

                                                }
                                            }

                                            // An empty or null name is replaced by the unknown
                                            // label, and incomingNumber is reset from
                                            // getValidPhoneNumber of the raw number.
                                            if (NgnStringUtils.isNullOrEmpty(name)) {
                                                name = getString(R.string.string_unknown);
                                                incomingNumber = NgnUriUtils.getValidPhoneNumber(number);
                                            }

                                            // a SIP URI on the configured server is shown as unknown
                                            if (name.contains("sip:" + preferences.getString("server", "lanveza.lan"))) {
                                                // Both name and number show as unknown in this case.
                                                name = getString(R.string.string_unknown);
                                                incomingNumber = getString(R.string.string_unknown);
                                            }

                                            // While SOS is set and SOS_GEOS is on, a call from
                                            // GEOS_NUMBER is shown under the name GEOS with that
                                            // number.
                                            if (Configuration.isSOSSet &&
                                                    Configuration.SOS_GEOS &&
                                                    incomingNumber.equals(Configuration.GEOS_NUMBER)) {

                                                name = "GEOS";
                                                number = Configuration.GEOS_NUMBER;
                                            }
                                        }

                                    } catch (Exception e) {
                                        // A failure while resolving the caller keeps name and
                                        // number as far as they got, and the ringing notification
                                        // below is still posted.
                                        e.printStackTrace();
                                        L.print(0, TAG, "setDisplayNameAndNumber " + e.getMessage());
                                    }
                                    // Both branches open ScreenAV for this session through a
                                    // full-screen notification. The only difference is that a
                                    // non-empty date is passed along as the time extra.
                                    if (date != null && !date.equals("")) {

                                        intent = new Intent(SipServiceHelper.this.getApplicationContext(), ScreenAV.class);
                                        intent.putExtra("id", avSession.getId()).
                                                putExtra("time", date);
                                        //if call is incoming, show full screen intent
                                        mTheAppNotificationsManager.createFullScreenIntentNotification(getApplicationContext(), intent,
                                                R.drawable.maxwell_android_voice_call_button,
                                                getString(R.string.call_status_ringing),
                                                name,
                                                VibrateUtils.VIBRATE_INCOMING_CALL_PATTERN,
                                                getString(R.string.string_answer),
                                                getString(R.string.string_hangup),
                                                R.drawable.maxwell_call_status_free,
                                                R.drawable.maxwell_call_status_busy);
                                    } else {
                                        intent = new Intent(SipServiceHelper.this.getApplicationContext(), ScreenAV.class);
                                        intent.putExtra("id", avSession.getId());
                                        //if call is incoming, show full screen intent
                                        mTheAppNotificationsManager.createFullScreenIntentNotification(getApplicationContext(), intent,
                                                R.drawable.maxwell_android_voice_call_button,
                                                getString(R.string.call_status_ringing),
                                                name,
                                                VibrateUtils.VIBRATE_INCOMING_CALL_PATTERN,
                                                getString(R.string.string_answer),
                                                getString(R.string.string_hangup),
                                                R.drawable.maxwell_call_status_free,
                                                R.drawable.maxwell_call_status_busy);
                                    }

                                    // The session is marked CONNECTED here, while it is still
                                    // ringing and before any answer.
                                    avSession.setConnectionState(NgnSipSession.ConnectionState.CONNECTED);

                                    L.print(1, TAG, "startRingTone " + uri.toString());


                                    // Recording the session as active makes later INCOMING events
                                    // for it skip ringing, and the call start time is reset to 0.
                                    Configuration.activeSessionId = avSession.getId();
                                    Configuration.activeCallStartTime = 0L;
                                }
                                break;
                            }
                            // INPROGRESS, like RINGING below, marks the call active through
                            // SipManager when it exists.
                            case INPROGRESS:
                                if (mSipManager != null) {
                                    mSipManager.setCallActive(true);
                                }
                                break;
                            // Ending events clear the call-active state and the start time and
                            // call showCALLNotif with an empty text. For audio or video calls they
                            // also stop both tones and remove the full-screen ringing
                            // notification.
                            case TERMWAIT:
                            case TERMINATED:

                                Configuration.isTerminate = true;
                                if (mSipManager != null) {
                                    mSipManager.setCallActive(false);
                                }
                                Configuration.activeCallStartTime = 0L;
                                mTheAppNotificationsManager.showCALLNotif(R.drawable.ic_stat_ic_launcher, "", null, 0, "main");
                                if (NgnMediaType.isAudioVideoType(mediatype)) {
                                    mEngine.getSoundService().stopRingBackTone();
                                    mEngine.getSoundService().stopRingTone();
                                    L.print(1, TAG, "TERMINATED, cancelling full screen call notification");
                                    mTheAppNotificationsManager.cancelFullScreenIntentNotification();
                                }
                                break;
                            case RINGING: {
                                if (mSipManager != null) {
                                    mSipManager.setCallActive(true);
                                }
                                Configuration.activeCallStartTime = 0L;
                                if (NgnMediaType.isAudioVideoType(mediatype)) {
                                    L.print(1, TAG, "RINGING");
                                }
                                break;
                            }

                            // Once media flows, through early media or a connected call, both
                            // tones stop and the full-screen notification is removed. The
                            // call-active state and the start time are left as they are.
                            case EARLY_MEDIA:
                            case CONNECTED:
                                if (NgnMediaType.isAudioVideoType(mediatype)) {
                                    mEngine.getSoundService().stopRingBackTone();
                                    mEngine.getSoundService().stopRingTone();
                                    L.print(1, TAG, "Invite event EARLY_MEDIA or CONNECTED");
                                    mTheAppNotificationsManager.cancelFullScreenIntentNotification();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    // An exception that escapes a branch is printed here, so one bad event does
                    // not stop the receiver from handling later ones.
                    e.printStackTrace();
                }
            }
        };

        // Register for broadcast events
        IntentFilter intentFilter = new IntentFilter();
        // The filter lists the five engine actions and two Wi-Fi actions.
        intentFilter.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
        intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
        intentFilter.addAction(NgnMessagingEventArgs.ACTION_MESSAGING_EVENT);
        intentFilter.addAction(NgnMsrpEventArgs.ACTION_MSRP_EVENT);
        intentFilter.addAction(NgnSubscriptionEventArgs.ACTION_SUBSCRIBTION_EVENT);

        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        L.print(1, TAG, "Registering broadcast receiver for wifi and ngn events");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts sent by
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }

        // Automatically start the engine
        if (intent != null) {
            // An intent with autostarted=true starts the engine, and only when start() succeeds is
            // register(null) called on the SIP service.
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.getBoolean("autostarted")) {
                    if (mEngine.start()) {
                        L.print(2, TAG, "autostarted");
                        mEngine.getSipService().register(null);
                    }
                }
            }
        }

        // Send started event
        intent = new Intent(ACTION_STATE_EVENT);
        // The start intent variable is reused for the state broadcast, which goes out on every
        // onStart whether or not the engine was started.
        intent.putExtra("started", true);
        sendBroadcast(intent);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        L.print(1, TAG, "onTaskRemoved");
        // onDestroy runs here and may run again when the system destroys the service. The second
        // call finds no receiver left to unregister.
        onDestroy();
        // The base class handles the removed task after this service's own cleanup.
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        L.print(1, TAG, "onDestroy()");
        // The receiver exists only after onStart, and is dropped once unregistered, so a later
        // onStart does not unregister it again. Unregistering twice raises
        // IllegalArgumentException, which is logged and ignored.
        if (mBroadcastReceiver != null) {
            // Logs before the attempt, so a failed unregister shows up after this line as "Already
            // unregistered".
            L.print(1, TAG, "UN-Registering broadcast receiver for wifi and ngn events");
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalStateException |
                    IllegalArgumentException e) {
                L.print(1, TAG, "Already unregistered");
                e.printStackTrace();
            }
            mBroadcastReceiver = null;
        }
        // The timer is cancelled if set and then cleared, so a second onDestroy skips it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The base service teardown runs after this class's own cleanup.
        super.onDestroy();

    }

}
