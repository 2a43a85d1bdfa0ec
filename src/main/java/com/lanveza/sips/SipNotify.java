/*
 * Turns the body of a SIP subscription NOTIFY into updates of shared app state, user-facing alerts
 * and broadcasts. There are two entry points. One parses an XML document and dispatches on its
 * lowercased root element name. The other splits a pipe-delimited string and dispatches on its
 * first field. Both write into static holders (BannerValues, Configuration, User), may unregister
 * through SipManager, store new missed calls through RecentModel and raise notifications through
 * the one TheAppNotificationsManager built in the constructor. Each call rewrites the action of
 * the caller's intent as it goes and usually ends by broadcasting it, most often as a banner
 * update.
 */
package com.lanveza.sips;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanveza.Manager.TheAppNotificationsManager;
import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.BannerValues;
import com.lanveza.data.ConnectedUsers;
import com.lanveza.data.User;
import com.lanveza.model.RecentModel;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;
import com.lanveza.utils.XMLUtils;

import java.util.Locale;

import org.doubango.ngn.model.NgnContact;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SipNotify: Parse Notify messages from Sip subscription
 * and act according to message input.
 * Manages BANNER value as well as missed-call messages.
 */
public class SipNotify {
    /**
     * Log tag for most L.print calls here; a few branches log under other tags, such as
     * "INCOMING_NOTIFY", "SOSStatus" or a temperature constant.
     */
    private static final String TAG = SipNotify.class.getSimpleName();

    //states

    private static final int REGISTRATION_TAG = 0;
    /**
     * Event ids for the XML parser, together with REGISTRATION_TAG above. The first switch maps a
     * root element name to one of these, or to -1 for any other name, and the second switch
     * dispatches on the id. Only their being distinct from each other and from -1 matters.
     */
    private static final int SIM_STATUS_TAG = 1;
    private static final int BATTERY_STATUS_TAG = 2;
    private static final int PRIORITY_TAG = 3;
    private static final int CONNECTED_USERS_TAG = 4;
    private static final int CURRENT_GPS_LOCATION_TAG = 5;
    private static final int MISSED_CALLS_TAG = 6;
    private static final int ALERT_TAG = 7;
    private static final int SIGNAL_STRENGTH_TAG = 8;
    private static final int NETWORK_REGISTRATION_TAG = 9;
    private static final int INTERNET_CONNECTION_TAG = 10;
    private static final int CALL_STATUS_TAG = 11;
    private static final int SOS_STATUS_TAG = 12;
    /**
     * User-state ids chosen by the reg handler from the state attribute. They equal the attribute
     * strings they come from: "4" gives OFFLINE, "5" TERMINATED, "6" DELETED and "7"
     * CHANGED_PASSWORD. They overlap the event ids above numerically, which is harmless because
     * each set is only tested in its own switch.
     */
    private static final int USER_STATE_OFFLINE = 4;
    private static final int USER_STATE_TERMINATED = 5;
    private static final int USER_STATE_DELETED = 6;
    private static final int USER_STATE_CHANGED_PASSWORD = 7;


    //old firmware Parse

    private final String STATUS_TAG = "S";
    /**
     * First-field markers of the pipe-delimited format, together with STATUS_TAG above. Some later
     * constants reuse the same letters in another position. USER_MODIFY_TAG is also "M" and
     * USER_DELETE_TAG is also "D", but those are compared against the second field of a "U"
     * message, so they never collide with MISSED_CALL_TAG or CALL_PRIORITY_TAG.
     */
    private final String UNREGISTER_TAG = "R";
    private final String PRIORITY_MESS_TAG = "C";
    private final String CALL_PRIORITY_TAG = "D";
    private final String USER_RIGHTS_TAG = "U";
    private final String MISSED_CALL_TAG = "M";
    private final String TEMPERATURE_TAG = "TA";
    private final String POWER_DOWN_TAG = "PD";
    private final String ANTENNA_TAG = "AL";
    private final String BATTERY_TAG = "BA";
    private final String SIMPIN_TAG = "SP";
    /**
     * Second-field values of an "R" message. Each selects a different unregistration toast, and
     * any other value shows none.
     */
    private final String ERROR0 = "err0";
    private final String ERROR1 = "err1";
    /**
     * Full-word reasons matched against the call-termination reason text in XML alerts. The
     * one-letter forms below play the same role in "D" messages and in the SOS field of an "S"
     * status line.
     */
    private final String EMERGENCY_PRIORITY = "emergency";
    private final String SOS_PRIORITY = "sos";
    private final String EMERGENCY_PRIORITY_TAG = "e";
    private final String SOS_PRIORITY_TAG = "s";
    /**
     * Second-field sub-commands of a "U" message: modify rights, delete user, password changed.
     */
    private final String USER_MODIFY_TAG = "M";
    private final String USER_DELETE_TAG = "D";
    private final String USER_PASSWORD_TAG = "P";
    /**
     * Kinds carried in the first ">>" piece of a "TA" message's second field. They also serve as
     * log tags when a temperature notification is shown.
     */
    private final String TEMPERATURE_HIGH_CRITICAL_TAG = "HC";
    private final String TEMPERATURE_LOW_CRITICAL_TAG = "LC";
    /**
     * Battery alert kinds in a "BA" message, compared case-insensitively, so "l>>1" counts as low.
     * LOW_CRITICAL has the same text as TEMPERATURE_LOW_CRITICAL_TAG and is also used as a log
     * tag.
     */
    private final String LOW = "L";
    private final String LOW_CRITICAL = "LC";
    /**
     * Scratch fields of the XML parser: the root element name, the name of the alert child being
     * handled and the last raised value. They are overwritten on each message. Keeping the root
     * name as a field lets the default branch log the unrecognised name.
     */
    private String strParentNodeName = "";
    private String strAlertType = "";
    private String strRaised = "";

    /**
     * Created once in the constructor and shared by every notification both parsers raise.
     */
    private TheAppNotificationsManager mTheAppNotificationsManager;
    private final String TERMINATED_HIGHER_PRIORITY_LOGIN = "5";
    private final String TERMINATED_USER_LOGGED_IN_ANOTHER_DEVICE = "4";
    private final String TERMINATED_USER_DELETED = "6";
    private final String TERMINATED_PASSWORD_UPDATED = "7";
    /**
     * Missed-call tracking kept across calls on this instance. lastMissedCallNumber stays empty
     * until the first newly stored missed call and then holds the most recent stored number.
     * isMissedCallFromSameNumber starts true and turns false the first time a stored number
     * differs, ignoring case, from the previous one; nothing in this class sets it back to true.
     * Example: "+491" then "+491" keeps it true, and a later "+492" makes it false.
     */
    private String lastMissedCallNumber = "";
    private boolean isMissedCallFromSameNumber = true;

    /**
     * Constructor
     */
    public SipNotify(Context context) {
        // The context is used only to build the notifications manager; each parse method takes its
        // own context for resources and broadcasts.
        mTheAppNotificationsManager = new TheAppNotificationsManager(context);
    }

    /**
     * Parse notify messages from Sip subscription with last firmware update
     * <p/>
     * Act according to Notify message
     *
     * @param context the application context
     * @param intent  the broadcast receiver intent
     * @param message the incoming notify message
     */
    public void parseNotifyMessagePost_2_0_FW(Context context, Intent intent, String message) {


        // Logs the raw body before any validation, so even messages rejected later appear in the
        // log.
        L.print(2, "INCOMING_NOTIFY", "Msg: " + message);
        // An empty body is ignored: nothing is parsed and no broadcast is sent. The message must
        // not be null, because equals is called on it here, outside the try.
        if (!message.equals("")) {

            // Only NullPointerException is caught. That covers a missing element (item(0) returns
            // null), a missing attribute and an empty alert element whose first child is read. A
            // NumberFormatException from the parseInt and parseLong calls in the battery,
            // missed-call, signal, registration and internet branches is not caught and reaches
            // the caller.
            try {
                // A null document skips all handling, and nothing is broadcast.
                Document doc = XMLUtils.parseXML(message);

                if (doc != null) {

                    // Sets the default action first, replacing whatever action the caller's intent
                    // had, so any branch that leaves the action alone ends with a banner-update
                    // broadcast.
                    intent.setAction("com.lanveza.BANNER_UPDATE");

                    // Lowercased with Locale.US so the match below is case-insensitive in a
                    // locale-independent way. For example, "SIM-Status" becomes "sim-status" even
                    // on a device whose default locale has its own case rules.
                    strParentNodeName = doc.getDocumentElement().getNodeName().toLowerCase(Locale.US);

                    // Maps the root name to an event id. Any name not listed becomes -1 and
                    // reaches the default branch, which logs and returns without broadcasting.
                    int iNotifyElement = -1;
                    switch (strParentNodeName) {
                        case "reg":
                            iNotifyElement = REGISTRATION_TAG;
                            break;
                        case "sim-status":
                            iNotifyElement = SIM_STATUS_TAG;
                            break;
                        case "battery":
                            iNotifyElement = BATTERY_STATUS_TAG;
                            break;
                        case "user-privileges":
                            iNotifyElement = PRIORITY_TAG;
                            break;
                        case "connected-users":
                            iNotifyElement = CONNECTED_USERS_TAG;
                            break;
                        case "current-gps-location":
                            iNotifyElement = CURRENT_GPS_LOCATION_TAG;
                            break;
                        case "missed-calls":
                            iNotifyElement = MISSED_CALLS_TAG;
                            break;
                        case "alert":
                            iNotifyElement = ALERT_TAG;
                            break;
                        case "signal-strength":
                            iNotifyElement = SIGNAL_STRENGTH_TAG;
                            break;
                        case "network-registration":
                            iNotifyElement = NETWORK_REGISTRATION_TAG;
                            break;
                        case "internet-connection":
                            iNotifyElement = INTERNET_CONNECTION_TAG;
                            break;
                        case "call-status":
                            iNotifyElement = CALL_STATUS_TAG;
                            break;
                        case "sos-state":
                            iNotifyElement = SOS_STATUS_TAG;
                            break;
                        default:
                            iNotifyElement = -1;
                            break;
                    }

                    switch (iNotifyElement) {

                        /****** reg ****/
                        case REGISTRATION_TAG:
                            // Reads the state attribute of the first <state> element. For example,
                            // <reg><state state="5"/></reg> gives "5" and so
                            // USER_STATE_TERMINATED. A missing element or attribute ends in the
                            // NullPointerException handler with no broadcast.
                            NodeList nl = doc.getElementsByTagName("state");
                            Node state = nl.item(0);
                            NamedNodeMap atts = state.getAttributes();
                            Node nodeState = atts.getNamedItem("state");

                            String stateString = nodeState.getTextContent();


                            //new user state
                            int userState = -1;
                            // Only "4" to "7" map to a user state. Any other value stays -1,
                            // matches no case below, and the message just ends as a banner update.
                            switch (stateString) {
                                case "6":
                                    userState = USER_STATE_DELETED;
                                    break;
                                case "7":
                                    userState = USER_STATE_CHANGED_PASSWORD;
                                    break;
                                case "4":
                                    userState = USER_STATE_OFFLINE;
                                    break;
                                case "5":
                                    userState = USER_STATE_TERMINATED;
                                    break;
                                default:
                                    userState = -1;
                                    break;
                            }

                            // Each terminating state does the same three steps: unregister from
                            // SIP, broadcast ACTION_UNREGISTRATION at once with the shared intent,
                            // then show a state-specific long toast. The broadcast must go out
                            // here because the action is rewritten to a banner update right after,
                            // so receivers get two broadcasts from one terminating reg NOTIFY.
                            switch (userState) {
                                case USER_STATE_DELETED:
                                    // user was deleted
                                    L.print(2, TAG, "User was deleted, terminating");
                                    SipManager.getInstance(context).unRegister();
                                    intent.setAction("com.lanveza.ACTION_UNREGISTRATION");
                                    context.sendBroadcast(intent);
                                    ToastAlert.showToastMessage(Toast.LENGTH_LONG, context, context.getString(R.string.string_user_delete_notify_message));


                                    break;
                                case USER_STATE_TERMINATED:
                                    //higher priority user logged in
                                    L.print(2, TAG, "A higher priority user logged, terminating");
                                    SipManager.getInstance(context).unRegister();
                                    intent.setAction("com.lanveza.ACTION_UNREGISTRATION");
                                    context.sendBroadcast(intent);
                                    ToastAlert.showToastMessage(Toast.LENGTH_LONG, context, context.getString(R.string.toast_unregister_error1));

                                    break;
                                case USER_STATE_CHANGED_PASSWORD:
                                    // user's password was changed
                                    L.print(2, TAG, "User's password changed, terminating");
                                    SipManager.getInstance(context).unRegister();
                                    intent.setAction("com.lanveza.ACTION_UNREGISTRATION");
                                    context.sendBroadcast(intent);
                                    ToastAlert.showToastMessage(Toast.LENGTH_LONG, context, context.getString(R.string.string_user_password_change_notify_message));

                                    break;
                                case USER_STATE_OFFLINE:

                                    // user was logged in from another device, terminating
                                    L.print(2, TAG, "User logged in from another device, terminating");
                                    SipManager.getInstance(context).unRegister();
                                    intent.setAction("com.lanveza.ACTION_UNREGISTRATION");
                                    context.sendBroadcast(intent);
                                    ToastAlert.showToastMessage(Toast.LENGTH_LONG, context, context.getString(R.string.toast_unregister_error0));

                                    break;
                            }

                            // Whatever the state, the action is reset so the closing broadcast is
                            // a banner update; without this the closing broadcast would repeat
                            // ACTION_UNREGISTRATION.
                            L.print(2, TAG, "Requesting banner update");
                            intent.setAction("com.lanveza.BANNER_UPDATE");


                            break;

                        /****** sim-status ****/
                        case SIM_STATUS_TAG:
                            // Both <code> and <description> must be present; the description is
                            // only logged.
                            String simstatusCode = doc.getElementsByTagName("code").item(0).getTextContent(); // retrive sim status code
                            String simStatusDescription = doc.getElementsByTagName("description").item(0).getTextContent(); // retrive sim status description

                            // Maps the code string to an int and then to the
                            // Configuration.isSimPin word. For example, "3" gives "pin-required"
                            // and "2" gives "ready". Any other code leaves isSimPin unchanged. The
                            // "SP" message of the pipe format uses the same table.
                            int simstatus = -1;
                            switch (simstatusCode) {
                                case "1":
                                    simstatus = 1;
                                    break;
                                case "0":
                                    simstatus = 0;
                                    break;
                                case "2":
                                    simstatus = 2;
                                    break;
                                case "3":
                                    simstatus = 3;
                                    break;
                                case "4":
                                    simstatus = 4;
                                    break;
                                default:
                                    simstatus = -1;
                                    break;
                            }

                            switch (simstatus) {
                                case 1:
                                    Configuration.isSimPin = "absent";
                                    break;
                                case 0:
                                    Configuration.isSimPin = "unknown";
                                    break;
                                case 3:
                                    Configuration.isSimPin = "pin-required";
                                    break;
                                case 4:
                                    Configuration.isSimPin = "puk-required";
                                    break;
                                case 2:
                                    Configuration.isSimPin = "ready";
                                    break;
                            }


                            L.print(1, TAG, "SIM-STATUS: code: " + simstatusCode + " description: " + simStatusDescription);
                            break;

                        /****** battery ****/
                        case BATTERY_STATUS_TAG:
                            // All four elements must exist even though only capacity is stored;
                            // charging and temperature are read for the log line alone.
                            String batteryCapacity = doc.getElementsByTagName("capacity").item(0).getTextContent(); // retrive battery capacity
                            String batteryPresent = doc.getElementsByTagName("present").item(0).getTextContent(); // retrive battery presence
                            String batteryCharging = doc.getElementsByTagName("charging").item(0).getTextContent(); // retrive charging state
                            String batteryTemperature = doc.getElementsByTagName("temperature").item(0).getTextContent(); // retrive battery temperature
                            L.print(1, TAG, "BATTERY: present: " + batteryPresent + " capacity: " + batteryCapacity + ", charging: " + batteryCharging + ", temp: " + batteryTemperature);
                            // Presence must be exactly "true"; otherwise capacity is forced to 0.
                            // An empty capacity counts as 0, so present "true" with capacity ""
                            // stores 0. A non-numeric capacity throws NumberFormatException out of
                            // this method.
                            if (batteryPresent.equals("true")) {
                                BannerValues.setBatteryCapacity(Integer.parseInt(!batteryCapacity.equals("") ? batteryCapacity : "0"));   //Battery
                            } else {
                                BannerValues.setBatteryCapacity(0);   //Battery
                            }

                            break;

                        /****** user-privileges, priority ****/
                        case PRIORITY_TAG:
                            // All nine privilege elements must exist or the NullPointerException
                            // handler ends the message. Each flag is true only for the exact,
                            // case-sensitive text "true", so "True" or "1" gives false.
                            String priorityOutgoinCall = doc.getElementsByTagName("can-make-calls").item(0).getTextContent();
                            String Priority = doc.getElementsByTagName("priority").item(0).getTextContent();
                            String canSendSMS = doc.getElementsByTagName("can-send-SMS").item(0).getTextContent();
                            String canReceieveSMS = doc.getElementsByTagName("can-receive-SMS").item(0).getTextContent();
                            String canSendSBD = doc.getElementsByTagName("can-send-SBD").item(0).getTextContent();

                            String canReceiveSBD = doc.getElementsByTagName("can-receive-SBD").item(0).getTextContent();
                            String canAccessTwitter = doc.getElementsByTagName("can-access-twitter").item(0).getTextContent();
                            String canAccessTracking = doc.getElementsByTagName("can-access-tracking").item(0).getTextContent();
                            String isAdminUser = doc.getElementsByTagName("is-admin-user").item(0).getTextContent();
                            User.setOutgoingCall(priorityOutgoinCall.equals("true"));
                            // An unparsable priority falls back to 100 instead of aborting the
                            // message, so "" or "high" both store 100.
                            try {
                                User.setUserPriority(Integer.parseInt(Priority));
                            } catch (final NumberFormatException e) {
                                User.setUserPriority(100);
                                e.printStackTrace();

                            }
                            User.setSendSms(canSendSMS.equals("true"));
                            User.setReceiveSms(canReceieveSMS.equals("true"));


                            User.setCanTwitter(canAccessTwitter.equals("true"));
                            User.setTracking(canAccessTracking.equals("true"));
                            User.setAdmin(isAdminUser.equals("true"));



                            break;

                        /****** connected-users ****/
                        case CONNECTED_USERS_TAG:
                            // A count that fails to parse leaves 0, and negative counts are
                            // clamped to 0, so the array size below is never negative.
                            int numberOfUser = 0; // value to be assign to BanValue

                            try {
                                numberOfUser = Integer.parseInt(doc.getElementsByTagName("registered-user-count").item(0).getTextContent());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            if (numberOfUser < 0) {
                                numberOfUser = 0;
                            }

                            // The array is sized by the reported count, not by the number of
                            // <user> elements. The loop fills at most min(count, users) slots.
                            // With a count of 3 and two <user> elements, the array ends as [u0,
                            // u1, null] and the stored count is still 3.
                            ConnectedUsers ConnectedUserForList[] = new ConnectedUsers[numberOfUser];

                            NodeList nlUser = doc.getElementsByTagName("user");

                            for (int i = 0; i < nlUser.getLength() && i < ConnectedUserForList.length; i++) {

                                // Each field is the i-th occurrence of its tag in the whole
                                // document, not the one inside the i-th <user>, so the fields line
                                // up only when every user carries every tag. When a tag has fewer
                                // occurrences than the loop reaches, item(i) is null and the
                                // message ends in the NullPointerException handler.
                                String username = doc.getElementsByTagName("display-name").item(i).getTextContent(); // Display Name
                                String nametoDisplay = doc.getElementsByTagName("username").item(i).getTextContent(); // User name
                                String userPriority = doc.getElementsByTagName("priority").item(i).getTextContent(); // User Priority
                                String userCallActive = doc.getElementsByTagName("call_active").item(i).getTextContent(); // User call status

                                ConnectedUsers listuser = new ConnectedUsers();
                                // setName receives the <username> text and setDisplayName the
                                // <display-name> text, despite the local variable names. An empty
                                // value is stored as "0".
                                listuser.setName(nametoDisplay.equals("") ? "0" : nametoDisplay);

                                listuser.setDisplayName(username.equals("") ? "0" : username);
                                // A bad priority becomes 0 for this user only, and the loop
                                // continues with the next user.
                                int priority = 0;
                                try {
                                    priority = Integer.parseInt(userPriority);
                                } catch (NumberFormatException e) {
                                    priority = 0;
                                    e.printStackTrace();
                                }
                                listuser.setPriority(priority);
                                // Only the exact text "false" means idle 'I'. Anything else,
                                // including an empty value, marks the user active 'A'.
                                listuser.setCallStatus(userCallActive.equals("false") ? 'I' : 'A');
                                ConnectedUserForList[i] = listuser;
                            }


                            // Publishes the list and count; every connected-users event also sets
                            // both login flags to true.
                            BannerValues.setConnectedUser(ConnectedUserForList);
                            BannerValues.setNumberOfUser(numberOfUser);
                            Configuration.isUserLogIn = true;
                            Configuration.isUserLastTimeLogedIn = true;


                            break;

                        /****** current-gps-location ****/
                        case CURRENT_GPS_LOCATION_TAG:

                            // Nothing else in the location is read unless gps-fix is exactly
                            // "true". When it is, every listed element must exist or the
                            // NullPointerException handler ends the message.
                            boolean validGps = doc.getElementsByTagName("gps-fix").item(0).getTextContent().equals("true") ? true : false;
                            if (validGps) {
                                String validLocationData = doc.getElementsByTagName("valid-location-data").item(0).getTextContent();
                                String source = doc.getElementsByTagName("source").item(0).getTextContent();
                                String gpsPoweredOn = doc.getElementsByTagName("gps-powered-on").item(0).getTextContent();
                                String time = doc.getElementsByTagName("time").item(0).getTextContent();

                                String latitude = doc.getElementsByTagName("latitude").item(0).getTextContent();
                                String latitude_accuracy = doc.getElementsByTagName("latitude-accuracy").item(0).getTextContent();
                                String longitude = doc.getElementsByTagName("longitude").item(0).getTextContent();
                                String longitude_accuracy = doc.getElementsByTagName("longitude-accuracy").item(0).getTextContent();

                                String altitude = doc.getElementsByTagName("altitude").item(0).getTextContent();
                                String altitude_accuracy = doc.getElementsByTagName("altitude-accuracy").item(0).getTextContent();
                                String direction = doc.getElementsByTagName("direction").item(0).getTextContent();
                                String ground_speed = doc.getElementsByTagName("ground-speed").item(0).getTextContent();
                                String ground_speed_accuracy = doc.getElementsByTagName("ground-speed-accuracy").item(0).getTextContent();

                                String vertical_speed = doc.getElementsByTagName("vertical-speed").item(0).getTextContent();
                                String satellites_visible = doc.getElementsByTagName("satellites-visible").item(0).getTextContent();
                            }


                            break;

                        /****** missed-calls **/
                        case MISSED_CALLS_TAG:

                            // Runs one iteration per <call>, but takes the source and time as the
                            // n-th <source> and <time> in the whole document, so both tags must
                            // appear once per call and in the same order.
                            NodeList nodemissedcallList = doc.getElementsByTagName("call");
                            for (int mCall = 0; mCall < nodemissedcallList.getLength(); mCall++) {

                                String missedcallnumber = doc.getElementsByTagName("source").item(mCall).getTextContent();// missed call from
                                String missedcallTime = doc.getElementsByTagName("time").item(mCall).getTextContent();// missed call at

                                //look up the caller in the contacts, so the name can be retrieved
                                NgnContact contact = Engine.getInstance().getContactService().getContactByPhoneNumber(missedcallnumber);

                                // The contact lookup above uses the raw number. An empty source is
                                // replaced by the localized unknown text, which then becomes both
                                // the stored number and the display name.
                                if (missedcallnumber.equals("")) {
                                    missedcallnumber = context.getString(R.string.string_unknown);
                                }
                                // A leading "00" becomes "+", so "0049123" turns into "+49123".
                                // replaceFirst matches the first "00", which the check guarantees
                                // is at the start. The length check keeps substring from failing
                                // on one-character numbers. If the raw lookup found nothing, the
                                // "+" form is tried. If it found a contact, the lookup is repeated
                                // with "00" plus the digits after "+", which rebuilds the raw
                                // number.
                                if (missedcallnumber.length() > 1 && missedcallnumber.substring(0, 2).equals("00")) {
                                    missedcallnumber = missedcallnumber.replaceFirst(missedcallnumber.substring(0, 2), "+");

                                    if (contact == null) {
                                        contact = Engine.getInstance().getContactService().getContactByPhoneNumber(missedcallnumber);
                                    } else {
                                        contact = Engine.getInstance().getContactService().getContactByPhoneNumber("00" + missedcallnumber.substring(1));
                                    }
                                }

                                // Shows the contact name when a contact was found, and the
                                // normalized number otherwise.
                                String displayName = contact != null ? contact.getDisplayName() : missedcallnumber;

                                // The NOTIFY gives seconds, and multiplying by 1000 gives
                                // milliseconds, so "12" becomes 12000. A non-numeric time throws
                                // NumberFormatException out of the method. The value is then
                                // replaced by what DateUtil returns for it together with a version
                                // string from resources.
                                long time = Long.parseLong(missedcallTime) * 1000;
                                time = DateUtil.checkAndApplyEra2DateHack(context.getString(R.string.firmware_era_date_max_affected_version), time);
                                RecentModel recentModel = new RecentModel(context);
                                // Calls already stored for the same normalized number, time and
                                // missed category are skipped. A NOTIFY repeating earlier calls
                                // therefore adds no rows, no counter increments and no
                                // notifications.
                                if (!recentModel.messageExists(missedcallnumber, time, RecentModel.CATEGORY_MISSED)) {
                                    // store to database
                                    ContentValues values = new ContentValues();
                                    values.put("first_name", displayName);
                                    values.put("phone_number", missedcallnumber);
                                    values.put("time", String.valueOf(time));
                                    values.put("category", RecentModel.CATEGORY_MISSED);
                                    values.put("user_name", Configuration.userName);
                                    recentModel.insertRecent(values);
                                    values.clear();

                                    L.print(2, TAG, "Inserted missed call from subscription into database: " + displayName + " -> " + missedcallnumber + " at " + time);

                                    // The counter and the notification change only for newly
                                    // inserted calls.
                                    Configuration.missedCallCounter++;
                                    mTheAppNotificationsManager.showMissedCallNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.desc_home_missedcall_counter), displayName);

                                    // Set only when at least one call is new, so the closing
                                    // broadcast carries ACTION_MISSED_CALL instead of the banner
                                    // update. However many calls are new, this path sends that
                                    // broadcast once.
                                    intent.setAction("com.lanveza.ACTION_MISSED_CALL");

                                    //is missed call from same number?
                                    if (!lastMissedCallNumber.equals("") && !lastMissedCallNumber.equalsIgnoreCase(missedcallnumber)) {
                                        isMissedCallFromSameNumber = false;
                                    }

                                    lastMissedCallNumber = missedcallnumber;

                                }
                            }


                            break;

                        /****** alert ****/
                        case ALERT_TAG:
                            // Handles each element child of the root in document order, skipping
                            // text and whitespace nodes. Several alerts in one message each run,
                            // and the closing broadcast carries whatever action the last one set.
                            // An unrecognised child name logs and returns at once, skipping later
                            // children and the closing broadcast.
                            Node strAlertRootNode = doc.getDocumentElement();
                            NodeList nlAlert = strAlertRootNode.getChildNodes();

                            //Loop Through the alert tags
                            for (int i = 0; i < nlAlert.getLength(); i++) {
                                // only element nodes carry an alert
                                if (nlAlert.item(i).getNodeType() == Node.ELEMENT_NODE) {

                                    strAlertType = nlAlert.item(i).getNodeName();



                                    switch (strAlertType) {

                                        case "priority-call-permission":
                                            // <allow> is looked up in the whole document, not
                                            // within this child. Only "true" sets the flag; any
                                            // other value leaves it as it was, so this branch
                                            // never clears it.
                                            String strAllow = doc.getElementsByTagName("allow").item(0).getTextContent();

                                            L.print(1, TAG, "Priority allow: " + strAllow);
                                            //if "allow" value == true, then Priority call is possible on the channel
                                            if (strAllow.equals("true")) {
                                                L.print(1, TAG, "setting callPriorityMessFlag to true");
                                                Configuration.callPriorityMessFlag = true;
                                            }
                                            intent.setAction("com.lanveza.BANNER_UPDATE");

                                            break;
                                        case "antenna-orientation":

                                            // Here <raised> is looked up inside this child
                                            // element, unlike the other alert kinds, which search
                                            // the whole document.
                                            Element assetAntenna = (Element) nlAlert.item(i);

                                            // get the Raised value
                                            strRaised = assetAntenna.getElementsByTagName("raised").item(0).getTextContent();


                                            // A "false" raised value with SOS active does one of
                                            // two things. When an activity is visible, it shows an
                                            // in-app alert through the broadcast; otherwise it
                                            // shows a status bar notification with SOS-specific
                                            // text. With SOS inactive it always notifies, visible
                                            // or not. "true" notifies with the same string as
                                            // message and ticker, and any other value does
                                            // nothing.
                                            if (strRaised.equals("false")) {
                                                if (Configuration.isSOSSet) {
                                                    //if the activity is visible, then send broadcast intent
                                                    if (TheAppApplication.activityVisible) {
                                                        intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                                                        intent.putExtra("KEY_ALERT_TITLE", context.getString(R.string.notify_maxwell_wifi_off_tickertext));
                                                        intent.putExtra("KEY_ALERT_MESSAGE", context.getString(R.string.notify_maxwell_wifi_off_onsos));
                                                    } else {
                                                        //or else fire a status bar notification
                                                        mTheAppNotificationsManager.showPowerDownNotif(
                                                                R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_maxwell_wifi_off_onsos), context.getString(R.string.notify_maxwell_wifi_off_tickertext));
                                                    }
                                                } else {
                                                    mTheAppNotificationsManager.showPowerDownNotif(
                                                            R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_maxwell_wifi_off), context.getString(R.string.notify_maxwell_wifi_off_tickertext));
                                                }
                                            } else if (strRaised.equals("true")) {
                                                mTheAppNotificationsManager.showPowerDownNotif(
                                                        R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_maxwell_wifi_on_tickertext), context.getString(R.string.notify_maxwell_wifi_on_tickertext));

                                            }

                                            break;
                                        case "battery":
                                            // Checks each element child (low, low-critical). Its
                                            // value is read from its first child node, so an empty
                                            // element such as <low/> has none and ends in the
                                            // NullPointerException handler. Any other child name
                                            // logs and returns with no broadcast.
                                            Node strBatteryAlert = nlAlert.item(i);
                                            NodeList nlBatteryAlert = strBatteryAlert.getChildNodes();

                                            //Loop through the list of battery tag (low and low critical)
                                            for (int b = 0; b < nlBatteryAlert.getLength(); b++) {
                                                if (nlBatteryAlert.item(b).getNodeType() == Node.ELEMENT_NODE) {

                                                    String strBattery = nlBatteryAlert.item(b).getNodeName();

                                                    switch (strBattery) {
                                                        case "low":
                                                            if (nlBatteryAlert.item(b).getFirstChild().getNodeValue().equals("true")) {

                                                                //if the activity is visible, then send broadcast intent
                                                                if (TheAppApplication.activityVisible) {
                                                                    // With an activity visible, the title and message
                                                                    // travel in the closing broadcast as the
                                                                    // KEY_ALERT_TITLE and KEY_ALERT_MESSAGE extras, and
                                                                    // no notification is shown.
                                                                    intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                                                                    intent.putExtra("KEY_ALERT_TITLE", context.getString(R.string.notify_battery_low_tickertext));
                                                                    intent.putExtra("KEY_ALERT_MESSAGE", context.getString(R.string.notify_battery_low));
                                                                } else {
                                                                    //or else fire a status bar notification
                                                                    mTheAppNotificationsManager.showBatteryNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_battery_low), context.getString(R.string.notify_battery_low_tickertext));
                                                                    // Setting intent to null changes only this method's
                                                                    // parameter, not the caller's reference. It skips
                                                                    // the closing broadcast, so a hidden low-battery
                                                                    // alert sends not even a banner update.
                                                                    intent = null;
                                                                }

                                                            }
                                                            break;
                                                        case "low-critical":
                                                            // Same visible or hidden split as low, but the
                                                            // hidden path keeps the intent, so the closing
                                                            // broadcast still goes out.
                                                            if (nlBatteryAlert.item(b).getFirstChild().getNodeValue().equals("true")) {
                                                                //if the activity is visible, then send broadcast intent
                                                                if (TheAppApplication.activityVisible) {
                                                                    intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                                                                    intent.putExtra("KEY_ALERT_TITLE", context.getString(R.string.notify_battery_low_critical_tickertext));
                                                                    intent.putExtra("KEY_ALERT_MESSAGE", context.getString(R.string.notify_battery_low_critical));
                                                                } else {
                                                                    //or else fire a status bar notification
                                                                    mTheAppNotificationsManager.showBatteryNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_battery_low_critical), context.getString(R.string.notify_battery_low_critical_tickertext));
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            L.print(0, TAG, "Unknown Battery alert type: " + strBattery);
                                                            return;
                                                    }
                                                }
                                            }

                                            break;
                                        case "temperature":
                                            // Same child walk as battery, matched against
                                            // EventAlert's high and low critical names. An empty
                                            // child or an unknown name ends the message the same
                                            // way.
                                            Node strTemperatureAlert = nlAlert.item(i);
                                            NodeList nlTemperatureAlert = strTemperatureAlert.getChildNodes();

                                            //Loop through the list of tamperature tag (high critical and low critical)
                                            for (int t = 0; t < nlTemperatureAlert.getLength(); t++) {
                                                if (nlTemperatureAlert.item(t).getNodeType() == Node.ELEMENT_NODE) {

                                                    String strTemperature = nlTemperatureAlert.item(t).getNodeName();

                                                    if (strTemperature.equals(EventAlert.TEMPERATURE_HIGH_CRITICAL)) {
                                                        if (nlTemperatureAlert.item(t).getFirstChild().getNodeValue().equals("true")) {
                                                            //if the activity is visible, then send broadcast intent
                                                            if (TheAppApplication.activityVisible) {
                                                                intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                                                                intent.putExtra("KEY_ALERT_TITLE", context.getString(R.string.notify_temperature_high_critical_tickertext));
                                                                intent.putExtra("KEY_ALERT_MESSAGE", context.getString(R.string.notify_temperature_high_critical));
                                                            } else {
                                                                //or else fire a status bar notification
                                                                mTheAppNotificationsManager.showTemperatureNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_temperature_high_critical), context.getString(R.string.notify_temperature_high_critical_tickertext));
                                                                // Logs under the "HC" constant as its tag rather
                                                                // than TAG; the low case below logs under
                                                                // LOW_CRITICAL.
                                                                L.print(1, TEMPERATURE_HIGH_CRITICAL_TAG, "notify_temperature_critical");
                                                            }
                                                        }
                                                    } else if (strTemperature.equals(EventAlert.TEMPERATURE_LOW_CRITICAL)) {
                                                        if (nlTemperatureAlert.item(t).getFirstChild().getNodeValue().equals("true")) {
                                                            //if the activity is visible, then send broadcast intent
                                                            if (TheAppApplication.activityVisible) {
                                                                intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                                                                intent.putExtra("KEY_ALERT_TITLE", context.getString(R.string.notify_temperature_low_critical_tickertext));
                                                                intent.putExtra("KEY_ALERT_MESSAGE", context.getString(R.string.notify_temperature_low_critical));
                                                            } else {
                                                                //or else fire a status bar notification
                                                                mTheAppNotificationsManager.showTemperatureNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_temperature_low_critical), context.getString(R.string.notify_temperature_low_critical_tickertext));
                                                                L.print(1, LOW_CRITICAL, "notify_temperature_critical");
                                                            }
                                                        }
                                                    } else {
                                                        L.print(0, TAG, "Unknown Temperature alert type: " + strTemperature);
                                                        return;
                                                    }
                                                }
                                            }

                                            break;
                                        case "call-termination":

                                            // <reason> is the first one in the document. Matching
                                            // is exact, so only "emergency" and "sos" get their
                                            // own toast, and anything else, including empty, gets
                                            // the lower-priority one.
                                            String strReason = doc.getElementsByTagName("reason").item(0).getTextContent();

                                            switch (strReason) {
                                                case EMERGENCY_PRIORITY:
                                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_user_with_emergency_call));
                                                    break;
                                                case SOS_PRIORITY:
                                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_user_with_SOS_call_priority));
                                                    break;
                                                default:
                                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_user_with_lower_priority));
                                                    break;
                                            }
                                            intent.setAction("com.lanveza.BANNER_UPDATE");

                                            break;
                                        case "power":

                                            // Only "true" notifies and sets the banner action;
                                            // otherwise the action stays as set earlier.
                                            String strPoweringDown = doc.getElementsByTagName("powering-down").item(0).getTextContent();

                                            if (strPoweringDown.equals("true")) {
                                                intent.setAction("com.lanveza.BANNER_UPDATE");
                                                mTheAppNotificationsManager.showPowerDownNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_maxwell_power_down), context.getString(R.string.notify_maxwell_power_down));
                                            }
                                            break;
                                        default:
                                            L.print(0, TAG, "Unknown Alert type: " + strAlertType);
                                            return;
                                    }
                                }
                            }
                            break;

                        /****** signal-strength  ****/
                        case SIGNAL_STRENGTH_TAG:
                            // The first <value> in the document. Empty counts as 0, and a
                            // non-numeric value throws NumberFormatException out of the method.
                            String iridiumStrength = doc.getElementsByTagName("value").item(0).getTextContent();
                            BannerValues.setIridiumSignalStrength(Integer.parseInt(!iridiumStrength.equals("") ? iridiumStrength : "0"));

                            break;

                        /****** network-registration  ****/
                        case NETWORK_REGISTRATION_TAG:
                            // Same empty-as-0 rule as signal strength, read from the first
                            // <status>.
                            String iridiumRegStatus = doc.getElementsByTagName("status").item(0).getTextContent();
                            BannerValues.setIridiumRegisteration(Integer.parseInt(!iridiumRegStatus.equals("") ? iridiumRegStatus : "0"));

                            break;

                        /****** internet-connection  ****/
                        case INTERNET_CONNECTION_TAG:
                            // Also the first <status>; the root name, not the tag, tells this
                            // event apart from network registration.
                            String strInternetConnectionStatus = doc.getElementsByTagName("status").item(0).getTextContent();
                            BannerValues.setInternetConnectionStatus(Integer.parseInt(!strInternetConnectionStatus.equals("") ? strInternetConnectionStatus : "0"));

                            break;

                        /****** call-status  ****/
                        case CALL_STATUS_TAG:
                            // Only the first character is stored, so "A" and "Active" both give
                            // 'A'. An empty value leaves the banner call status unchanged.
                            String xmlCallStatus = doc.getElementsByTagName("value").item(0).getTextContent();
                            if(!xmlCallStatus.isEmpty()){
                                BannerValues.setCallStatus(xmlCallStatus.charAt(0));
                            }
                            break;

                        /****** sos-state  ****/
                        case SOS_STATUS_TAG:
                            // The banner SOS status follows the value on every message; only
                            // "true" counts as active.
                            String xmlSosStatus = doc.getElementsByTagName("active").item(0).getTextContent();
                            BannerValues.setSOSStatus(xmlSosStatus.equals("true") ? 1 : 0);
                            // Configuration.isSOSSet records the last known state, and only a
                            // change acts. Going from active to inactive shows a notification,
                            // clears both SOS flags, broadcasts ACTION_SOS_DEACTIVATED at once,
                            // then switches the action so the closing broadcast is a banner
                            // update. Going from inactive to active mirrors this with
                            // ACTION_SOS_ACTIVATED. A repeat of the current state only updates the
                            // banner value.
                            if(xmlSosStatus.equals("false") && Configuration.isSOSSet){

                                mTheAppNotificationsManager.showSOSCancelNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_sos_off));

                                intent.setAction("com.lanveza.ACTION_SOS_DEACTIVATED");
                                Configuration.isSOSGetSettingSet = false;
                                Configuration.isSOSSet = false;
                                BannerValues.setSOSStatus(0);
                                context.sendBroadcast(intent);

                                intent.setAction("com.lanveza.BANNER_UPDATE");
                            }else if(xmlSosStatus.equals("true") && !Configuration.isSOSSet){

                                mTheAppNotificationsManager.showSOSCancelNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_sos_on));

                                Configuration.isSOSSet = true;

                                intent.setAction("com.lanveza.ACTION_SOS_ACTIVATED");

                                L.print(1, TAG, "Activating SOS state");

                                BannerValues.setSOSStatus(1);

                                context.sendBroadcast(intent);

                                intent.setAction("com.lanveza.BANNER_UPDATE");
                            }

                            break;

                        default:
                            // Reached for root names the first switch did not know. It returns
                            // before the closing broadcast, so an unknown event changes nothing.
                            L.print(0, TAG, "Unknown subscription NOTIFY event: " + strParentNodeName);
                            return;
                    }

                    // Logs an empty action when a hidden low-battery alert has nulled the intent.
                    L.print(1, TAG, "Sending broadcast: " + (intent != null ? intent.getAction(): "" ));
                    // The closing broadcast, skipped only when the intent was nulled.
                    if (intent != null) {
                        context.sendBroadcast(intent);
                    }
                }

            } catch (final NullPointerException e) {

                // A missing element, attribute or child node lands here. Broadcasts already sent
                // inside a branch stay sent, but the closing one is skipped.
                e.printStackTrace();

                L.print(0, TAG, e.getMessage());
            }
        }
    }


    /**
     * Parse notify messages from Sip subscription with old firmware message
     * <p/>
     * Act according to Notify message
     *
     * @param context the application context
     * @param intent  the broadcast receiver intent
     * @param message the incoming notify message
     */

    public void parseNotifyMessagePre_2_0_FW(Context context, Intent intent, String message) {
        // Splits on a literal "|", escaped because split takes a regex. Java drops trailing empty
        // fields, so "R|" yields just ["R"], while an empty message yields [""] and falls through
        // to the final else. A null message throws here. Apart from the "R" and "U|D" paths
        // nothing catches exceptions, so a malformed field throws out to the caller before the
        // closing broadcast.
        String[] NotifyElement = message.split("\\|"); //String[]


        L.print(2, "INCOMING_NOTIFY ", message);
        // Worked example: "S|1|ann>>Ann>>3>>A|A|1|4|1>>80>>0|1|0>>e" gives one user, call status
        // 'A', registration 1, signal 4, battery present at 80 with status 0, internet 1, and SOS
        // 0 with emergency priority. Every field after the users is found by its offset from the
        // count, so the count must match the number of user fields.
        if (STATUS_TAG.equals(NotifyElement[0])) {
            L.print(2, TAG, "STATUS_TAG " + NotifyElement[0]);
            // S|<count>|<name>>><display-name>>><priority>>><call status>|...|<call status>|<registration>|<signal strength>|<present>>><capacity>>><charging>|<internet>|<sos>>><priority>
            ConnectedUsers ConnectedUserForList[] = null;

            int noOfUser = 0; // default value , 0

            // An empty count leaves noOfUser at 0 and the list null, so BannerValues receives null
            // rather than an empty array.
            if (!("".equals(NotifyElement[1]))) { // if number of user is not empty
                noOfUser = Integer.parseInt(NotifyElement[1]); // retrive user from the tag

                ConnectedUserForList = new ConnectedUsers[noOfUser];

                // i runs from 1, so the user fields are read from index 2 onward and stored at
                // i-1. A count larger than the number of fields throws
                // ArrayIndexOutOfBoundsException.
                for (int i = 1; i <= noOfUser; i++) {
                    ConnectedUsers listuser = new ConnectedUsers();
                    // "\\>>" is the regex for a literal ">>". Trailing empty pieces are dropped,
                    // so "ann>>>>>>" yields only the name. Missing pieces leave display name and
                    // priority unset and the status 'I'.
                    String[] users = NotifyElement[i + 1].split("\\>>"); // Split by >> to retrieve name, display-name,priority and status.

                    listuser.setName(users[0].equals("") ? "0" : users[0]); // retrieve name
                    if (users.length > 1)
                        listuser.setDisplayName(users[1].equals("") ? "0" : users[1]); // retrieve user display name
                    if (users.length > 2)
                        listuser.setPriority(users[2].equals("") ? 0 : Integer.parseInt(users[2])); // retrive user priority
                    if (users.length > 3) {
                        // An empty or missing status means idle; otherwise only its first
                        // character is kept.
                        listuser.setCallStatus(users[3].equals("") ? 'I' : users[3].charAt(0)); // retrieve priority calling status
                    } else {
                        listuser.setCallStatus('I'); // no call status given, treat as idle
                    }
                    ConnectedUserForList[i - 1] = listuser;
                }
            }

            BannerValues.setConnectedUser(ConnectedUserForList); //Connected User
            BannerValues.setNumberOfUser(noOfUser); // number of user;

            // Stores the first character of the call-status field, such as 'A'. The offsets +3 to
            // +7 then reach registration, signal, battery, internet and SOS.
            BannerValues.setCallStatus(NotifyElement[noOfUser + 2].charAt(0));   //call status
            // Empty numeric fields here and below count as 0.
            BannerValues.setIridiumRegisteration(Integer.parseInt(!NotifyElement[noOfUser + 3].equals("") ? NotifyElement[noOfUser + 3] : "0")); //Registration
            BannerValues.setIridiumSignalStrength(Integer.parseInt(!NotifyElement[noOfUser + 4].equals("") ? NotifyElement[noOfUser + 4] : "0"));   // signalStrength

            // The battery field is present>>capacity>>status. Presence must be "1"; then capacity
            // is stored, and the status only when a third piece exists. Otherwise capacity is
            // forced to 0 and the status is left as it was.
            String[] battery = NotifyElement[noOfUser + 5].split("\\>>"); //split by ">>" to gwt power status, battery percentage and charging status
            if (battery[0].equals("1")) { //wether battery is present
                BannerValues.setBatteryCapacity(Integer.parseInt(!battery[1].equals("") ? battery[1] : "0"));   //Battery
                if (battery.length > 2) //if charging status is available
                    BannerValues.setBatteryStatus(Integer.parseInt(!battery[2].equals("") ? battery[2] : "0"));   //Battery
            } else {
                BannerValues.setBatteryCapacity(0);   //Battery
            }

            BannerValues.setInternetConnectionStatus(Integer.parseInt(!NotifyElement[noOfUser + 6].equals("") ? NotifyElement[noOfUser + 6] : "0")); //INTERNET CONNECTION STATUS

            // The SOS field is a status, optionally followed by ">>" and a one-letter priority.
            String[] sosArray = NotifyElement[noOfUser + 7].split("\\>>");
            BannerValues.setSOSStatus(Integer.parseInt(!sosArray[0].equals("") ? sosArray[0] : "0")); //SOS status

            // Same transition rule as the XML sos-state: only a change from the known isSOSSet
            // state notifies and broadcasts at once. Here the deactivated broadcast goes out
            // before the flags are cleared.
            if (Integer.parseInt(sosArray[0]) == 0 && Configuration.isSOSSet) {

                mTheAppNotificationsManager.showSOSCancelNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_sos_off));

                intent.setAction("com.lanveza.ACTION_SOS_DEACTIVATED");
                context.sendBroadcast(intent);
                Configuration.isSOSGetSettingSet = false;
                Configuration.isSOSSet = false;
            } else if (Integer.parseInt(sosArray[0]) == 1 && !Configuration.isSOSSet) {

                mTheAppNotificationsManager.showSOSCancelNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_sos_on));

                Configuration.isSOSSet = true;

                intent.setAction("com.lanveza.ACTION_SOS_ACTIVATED");

                context.sendBroadcast(intent);
            }
            // With a priority letter present, "s" sets only SOS_PRIORITY_CALL, "e" sets only
            // EMERGENCY_PRIORITY_CALL, and any other letter clears both. With no letter both are
            // cleared. For example, "1>>s" gives SOS true and emergency false.
            if (sosArray.length == 2) {
                if (sosArray[1].equals(SOS_PRIORITY_TAG)) {
                    L.print(1, "SOSStatus", "S");
                    Configuration.SOS_PRIORITY_CALL = true;
                } else {
                    Configuration.SOS_PRIORITY_CALL = false;
                }

                if (sosArray[1].equals(EMERGENCY_PRIORITY_TAG)) {
                    Configuration.EMERGENCY_PRIORITY_CALL = true;
                } else {
                    Configuration.EMERGENCY_PRIORITY_CALL = false;
                }
            } else {
                Configuration.EMERGENCY_PRIORITY_CALL = false;
                Configuration.SOS_PRIORITY_CALL = false;
            }
            //update banner value
            intent.setAction("com.lanveza.BANNER_UPDATE");

            //if this is a success broadcast, then:
            //set User login status flag to true,
            Configuration.isUserLogIn = true;
            // Both login flags are set on every status line, even one reporting no users.
            Configuration.isUserLastTimeLogedIn = true;

        } else if (UNREGISTER_TAG.equals(NotifyElement[0])
                ) {
            // Unregisters, then broadcasts ACTION_UNREGISTRATION at once. Any exception from these
            // steps or the toast is printed and parsing continues, so the closing banner-update
            // broadcast still follows.
            try {
                SipManager.getInstance(context).unRegister();
                intent.setAction("com.lanveza.ACTION_UNREGISTRATION");
                context.sendBroadcast(intent);

                // The reason field is optional. "err0" and "err1" each pick their toast, and
                // anything else shows none.
                if (NotifyElement.length > 1) {
                    if (NotifyElement[1].equals(ERROR0)) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.toast_unregister_error0));
                    } else if (NotifyElement[1].equals(ERROR1)) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.toast_unregister_error1));
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // Switches back so the closing broadcast is a banner update rather than a second
            // unregistration.
            intent.setAction("com.lanveza.BANNER_UPDATE");

        } else if (PRIORITY_MESS_TAG.equals(NotifyElement[0])) {
            // Only the value 1 sets the flag. 0 or any other number leaves it untouched, and a
            // non-numeric value throws out of the method.
            if (!("".equals(NotifyElement[1]))) {
                if (Integer.parseInt(NotifyElement[1]) == 1) {
                    Configuration.callPriorityMessFlag = true;
                    // 0 --> priority call is not possible
                    // 1 --> priority call is possible
                }
            }
            intent.setAction("com.lanveza.BANNER_UPDATE");

        } else if (CALL_PRIORITY_TAG.equals(NotifyElement[0])) {
            // The second field's first ">>" piece is the priority letter of the terminating call:
            // "e" emergency, "s" SOS, anything else lower priority.
            String[] misCall = NotifyElement[1].split("\\>>"); //Split by >> to retrive the priority of the terminating call.

            if (misCall[0] != null && misCall[0].equals(EMERGENCY_PRIORITY_TAG)) {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_user_with_emergency_call));
            } else if (misCall[0] != null && misCall[0].equals(SOS_PRIORITY_TAG)) {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_user_with_SOS_call_priority));
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_user_with_lower_priority));
            }
            intent.setAction("com.lanveza.BANNER_UPDATE");

        } else if (USER_RIGHTS_TAG.equals(NotifyElement[0])) {
            //parse the message, and update or remove the user
            if (!("".equals(NotifyElement[1]))) {
                // The sub-command picks the action; an unknown one leads only to the banner
                // update.
                switch (NotifyElement[1]) {
                    case USER_MODIFY_TAG:
                        // Modify reads seven fields in order: outgoing calls, priority, send SMS,
                        // receive SMS, then the three remaining User flags in setter order. Each
                        // flag is true only for "1". For example, "U|M|1|3|0|1|0|0|1" gives
                        // outgoing true, priority 3, send false, receive true, the next two false
                        // and admin true. Unlike the XML path, a bad priority is not replaced by
                        // 100 and throws.
                        User.setOutgoingCall(NotifyElement[2].equals("1"));

                        User.setUserPriority(Integer.parseInt(NotifyElement[3]));
                        User.setSendSms(NotifyElement[4].equals("1") ? true : false);
                        User.setReceiveSms(NotifyElement[5].equals("1") ? true : false);


                        User.setCanTwitter(NotifyElement[6].equals("1") ? true : false);
                        User.setTracking(NotifyElement[7].equals("1") ? true : false);
                        User.setAdmin(NotifyElement[8].equals("1") ? true : false);
                        break;

                    case USER_DELETE_TAG:
                        // Delete is wrapped, so a failure in unregister, broadcast or toast is
                        // printed rather than thrown; the password case below has no such wrapper.
                        try {
                            SipManager.getInstance(context).unRegister();
                            intent.setAction("com.lanveza.ACTION_UNREGISTRATION");
                            context.sendBroadcast(intent);
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_user_delete_notify_message));
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case USER_PASSWORD_TAG:
                        SipManager.getInstance(context).unRegister();
                        intent.setAction("com.lanveza.ACTION_UNREGISTRATION");
                        context.sendBroadcast(intent);
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context.getString(R.string.string_user_password_change_notify_message));
                        break;

                }
            }
            // Every "U" message ends with a banner update, after any unregistration broadcast
            // already sent.
            intent.setAction("com.lanveza.BANNER_UPDATE");

        } else if (MISSED_CALL_TAG.equals(NotifyElement[0])) {
            // Needs a count and at least one call field. Each call field is number>>seconds, read
            // from index 2 onward, as many times as the count says.
            if (NotifyElement.length > 2 && !("".equals(NotifyElement[1]))) {
                int missedCount = Integer.parseInt(NotifyElement[1]);
                for (int mCall = 0; mCall < missedCount; mCall++) {

                    String[] MissCall = NotifyElement[mCall + 2].split("\\>>");

                    //look up the caller in the contacts, so the name can be retrieved
                    NgnContact contact = null;
                    contact = Engine.getInstance().getContactService().getContactByPhoneNumber(MissCall[0]);

                    if (MissCall[0] == null || MissCall[0].equals("")) {
                        MissCall[0] = context.getString(R.string.string_unknown);
                    }
                    // Applies the same "00" to "+" rewrite and second contact lookup as the XML
                    // path, but only when the field also carried a time piece.
                    if (MissCall.length > 1 && MissCall[0].length() > 1 && MissCall[0].substring(0, 2).equals("00")) {
                        MissCall[0] = MissCall[0].replaceFirst(MissCall[0].substring(0, 2), "+");

                        if (contact == null) {
                            contact = Engine.getInstance().getContactService().getContactByPhoneNumber(MissCall[0]);

                        } else {
                            contact = Engine.getInstance().getContactService().getContactByPhoneNumber("00" + MissCall[0].substring(1));

                        }
                    }
                    if (!MissCall[0].equals("")) {
                        String displayName = contact != null ? contact.getDisplayName() : MissCall[0];

                        // Converts seconds to milliseconds, then applies the DateUtil adjustment,
                        // as in the XML path. A missing or non-numeric time throws out of the
                        // method.
                        long time = Long.parseLong(MissCall[1]) * 1000;
                        time = DateUtil.checkAndApplyEra2DateHack(context.getString(R.string.firmware_era_date_max_affected_version), time);

                        // store to database
                        RecentModel recentModel = new RecentModel(context);
                        // Same duplicate check as the XML path, so resending the same list stores
                        // nothing new.
                        if (!recentModel.messageExists(MissCall[0], time, RecentModel.CATEGORY_MISSED)) {
                            ContentValues values = new ContentValues();
                            values.put("first_name", displayName);
                            values.put("phone_number", MissCall[0]);
                            values.put("time", String.valueOf(time));
                            values.put("category", RecentModel.CATEGORY_MISSED);
                            values.put("user_name", Configuration.userName);
                            recentModel.insertRecent(values);
                            values.clear();

                            L.print(2, TAG, "Inserted missed call from tag into database: " + displayName + " -> " + MissCall[0] + " at " + time);

                            Configuration.missedCallCounter++;
                            mTheAppNotificationsManager.showMissedCallNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.desc_home_missedcall_counter), displayName);

                            // Unlike the XML path, each new call broadcasts ACTION_MISSED_CALL
                            // right away, and the closing broadcast is a banner update.
                            intent.setAction("com.lanveza.ACTION_MISSED_CALL");
                            context.sendBroadcast(intent);

                            //is missed call from same number?
                            if (!lastMissedCallNumber.equals("") && !lastMissedCallNumber.equalsIgnoreCase(MissCall[0])) {
                                isMissedCallFromSameNumber = false;
                            }

                            lastMissedCallNumber = MissCall[0];
                        }

                    }

                }

            }
            // Set after the loop, so the closing broadcast is a banner update however many calls
            // were new.
            intent.setAction("com.lanveza.BANNER_UPDATE");

        } else if (TEMPERATURE_TAG.equals(NotifyElement[0])) {
            // The default comes first, and a critical alert shown while an activity is visible
            // replaces it with the alert action. The second field is kind>>flag, so "HC>>1" is a
            // high critical alert; only flag "1" acts.
            intent.setAction("com.lanveza.BANNER_UPDATE");
            String[] temperature = NotifyElement[1].split("\\>>");
            //check if temp.critcal low(LC) or high(HC), and send Toast/Notification to User
            if (TEMPERATURE_HIGH_CRITICAL_TAG.equals(temperature[0])) {
                if ("1".equals(temperature[1])) {
                    //if the activity is visible, then send broadcast intent
                    if (TheAppApplication.activityVisible) {
                        intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                        intent.putExtra("KEY_ALERT_TITLE", context.getString(R.string.notify_temperature_high_critical_tickertext));
                        intent.putExtra("KEY_ALERT_MESSAGE", context.getString(R.string.notify_temperature_high_critical));
                    } else {
                        //or else fire a status bar notification
                        mTheAppNotificationsManager.showTemperatureNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_temperature_high_critical), context.getString(R.string.notify_temperature_high_critical_tickertext));
                        L.print(1, TEMPERATURE_HIGH_CRITICAL_TAG, "notify_temperature_critical");
                    }
                }

            } else if (TEMPERATURE_LOW_CRITICAL_TAG.equals(temperature[0])) {
                if ("1".equals(temperature[1])) {

                    // Visible: the alert text goes in the broadcast extras. Hidden: a status bar
                    // notification is shown and the banner update still broadcasts.
                    if (TheAppApplication.activityVisible) {
                        intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                        intent.putExtra("KEY_ALERT_TITLE", context.getString(R.string.notify_temperature_low_critical_tickertext));
                        intent.putExtra("KEY_ALERT_MESSAGE", context.getString(R.string.notify_temperature_low_critical));
                    } else {
                        //or else fire a status bar notification
                        mTheAppNotificationsManager.showTemperatureNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_temperature_low_critical), context.getString(R.string.notify_temperature_low_critical_tickertext));
                        L.print(1, LOW_CRITICAL, "notify_temperature_critical");
                    }
                }

            }

        } else if (POWER_DOWN_TAG.equals(NotifyElement[0])
                ) {
            intent.setAction("com.lanveza.BANNER_UPDATE");
            // Only "1" shows the power-down notification; the banner update is sent either way.
            if (!("".equals(NotifyElement[1])) && "1".equals(NotifyElement[1])) {
                mTheAppNotificationsManager.showPowerDownNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_maxwell_power_down), context.getString(R.string.notify_maxwell_power_down));
            }

        } else if (ANTENNA_TAG.equals(NotifyElement[0])
                ) {
            intent.setAction("com.lanveza.BANNER_UPDATE");
            // "0" acts like raised "false" in the XML antenna alert and "1" like "true", with the
            // same SOS and visibility rules.
            if (!("".equals(NotifyElement[1])) && "0".equals(NotifyElement[1])) {
                if (Configuration.isSOSSet) {
                    //if the activity is visible, then send broadcast intent
                    if (TheAppApplication.activityVisible) {
                        intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                        intent.putExtra("KEY_ALERT_TITLE", context.getString(R.string.notify_maxwell_wifi_off_tickertext));
                        intent.putExtra("KEY_ALERT_MESSAGE", context.getString(R.string.notify_maxwell_wifi_off_onsos));
                    } else {
                        //or else fire a status bar notification
                        mTheAppNotificationsManager.showPowerDownNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_maxwell_wifi_off_onsos), context.getString(R.string.notify_maxwell_wifi_off_tickertext));
                    }
                } else {
                    mTheAppNotificationsManager.showPowerDownNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_maxwell_wifi_off), context.getString(R.string.notify_maxwell_wifi_off_tickertext));
                }
            } else if (!("".equals(NotifyElement[1])) && "1".equals(NotifyElement[1])) {
                mTheAppNotificationsManager.showPowerDownNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_maxwell_wifi_on_tickertext), context.getString(R.string.notify_maxwell_wifi_on_tickertext));
            }

        } else if (BATTERY_TAG.equals(NotifyElement[0])
                ) {
            intent.setAction("com.lanveza.BANNER_UPDATE");
            // A bare "BA" only sends the banner update. Otherwise the second field is kind>>flag,
            // compared case-insensitively, so "L>>1" is low and "LC>>1" is low critical. Any flag
            // other than "1" does nothing beyond the banner update.
            if (NotifyElement.length > 1) {
                String[] batAlert = NotifyElement[1].split("\\>>");
                if (batAlert[0].equalsIgnoreCase(LOW) && batAlert[1].equalsIgnoreCase("1")) {

                    //if the activity is visible, then send broadcast intent
                    if (TheAppApplication.activityVisible) {
                        intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                        intent.putExtra("KEY_ALERT_TITLE", context.getString(R.string.notify_battery_low_tickertext));
                        intent.putExtra("KEY_ALERT_MESSAGE", context.getString(R.string.notify_battery_low));
                    } else {
                        //or else fire a status bar notification
                        mTheAppNotificationsManager.showBatteryNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_battery_low), context.getString(R.string.notify_battery_low_tickertext));
                        // As in the XML battery alert, a hidden low alert nulls the intent, so no
                        // closing broadcast is sent at all.
                        intent = null;
                    }
                } else if (batAlert[0].equalsIgnoreCase(LOW_CRITICAL) && batAlert[1].equalsIgnoreCase("1")) {

                    //if the activity is visible, then send broadcast intent
                    if (TheAppApplication.activityVisible) {
                        intent.setAction("com.lanveza.ACTION_ALERT_MESSAGE");
                        intent.putExtra("KEY_ALERT_TITLE", context.getString(R.string.notify_battery_low_critical_tickertext));
                        intent.putExtra("KEY_ALERT_MESSAGE", context.getString(R.string.notify_battery_low_critical));
                    } else {
                        //or else fire a status bar notification
                        mTheAppNotificationsManager.showBatteryNotif(R.drawable.ic_stat_ic_launcher, context.getString(R.string.notify_battery_low_critical), context.getString(R.string.notify_battery_low_critical_tickertext));
                    }
                }
            }
        } else if (SIMPIN_TAG.equals(NotifyElement[0])
                ) {
            intent.setAction("com.lanveza.BANNER_UPDATE");
            // Same code table as the XML sim-status; an empty or unknown code leaves isSimPin
            // unchanged.
            if (!("".equals(NotifyElement[1]))) {

                switch (NotifyElement[1]) {
                    case "1":
                        Configuration.isSimPin = "absent";
                        break;
                    case "0":
                        Configuration.isSimPin = "unknown";
                        break;
                    case "3":
                        Configuration.isSimPin = "pin-required";
                        break;
                    case "4":
                        Configuration.isSimPin = "puk-required";
                        break;
                    case "2":
                        Configuration.isSimPin = "ready";
                        break;
                }
            }
        } else {
            // An unknown first field, including an empty message, leads only to a banner update.
            intent.setAction("com.lanveza.BANNER_UPDATE");
        }

        // Closing broadcast, skipped only after a hidden low-battery alert.
        if (intent != null) {
            context.sendBroadcast(intent);
        }
    }
}
