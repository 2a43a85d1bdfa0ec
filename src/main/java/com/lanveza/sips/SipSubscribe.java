/*
 * Opens outgoing SIP SUBSCRIBE sessions toward sip:<id>@<domain> on the stack held by
 * SipManager.mSipService. subscribe picks the path from the device firmware version. A version at
 * or above the one in a string resource gets one custom-event session per event name, and an older
 * one gets a single presence session. Each session is created, sent and then dropped as a local
 * variable, and only the boolean from subscribe() is logged. SipManager.mSipService must be set up
 * before any of these methods is called.
 */
package com.lanveza.sips;

import android.content.Context;
import android.util.Log;

import com.lanveza.R;
import com.lanveza.data.AboutAndTrackDtata;
import com.lanveza.utils.L;
import com.lanveza.utils.StringUtils;

import org.doubango.ngn.sip.NgnSubscriptionSession;
import org.doubango.ngn.utils.NgnUriUtils;

public class SipSubscribe {
    /**
     * Takes its name from SipServiceHelper, so log lines from this class appear under that tag.
     */
    private static final String TAG = SipServiceHelper.class.getCanonicalName();

    public static void subscribe(Context context, String uuid, String domainName) {

        // A stored version of exactly "-" skips subscribing altogether, and no session of either
        // kind is created.
        if (!AboutAndTrackDtata.getMaxwellFirmwareVersion().equals("-")) {
            Log.e(TAG, "subscribe: Device FW:" + AboutAndTrackDtata.getMaxwellFirmwareVersion() + ", SIP Subscribe FW: " + context.getText(R.string.firmware_custom_subscription_maxwell_version));
            L.print(1, TAG, "subscribe, checking maxwell version");
            // Because versionCompare gives 0 for equal versions, a device exactly at the resource
            // version also takes the new path; only a strictly lower version falls back to
            // presence.
            if (StringUtils.versionCompare(AboutAndTrackDtata.getMaxwellFirmwareVersion(), context.getText(R.string.firmware_custom_subscription_maxwell_version).toString()) >= 0) {
                Log.e(TAG, "subscribe: New FW");
                subscribePost_2_0_FW(uuid, domainName);
            } else {
                Log.e(TAG, "subscribe: Old FW");
                subscribePre_2_0_FW(uuid, domainName);
            }
        }
    }

    public static void subscribePre_2_0_FW(String uuid, String domainName) {
        // Relies on the Presence package type to choose the event instead of setting the Event and
        // Accept headers by hand as subscribeToCustomEvent does.
        NgnSubscriptionSession mNgnSubscriptionSession = NgnSubscriptionSession.createOutgoingSession(
                SipManager.mSipService.getSipStack(),
                NgnUriUtils.makeValidSipUri(String.format("sip:%s@%s", SipManager.getUUID(uuid), domainName)),
                NgnSubscriptionSession.EventPackageType.Presence);
        boolean subscribed = mNgnSubscriptionSession.subscribe();

        L.print(1, TAG, "mSipService.isSubscriptionEnabled(): " + SipManager.mSipService.isSubscriptionEnabled() + " mNgnSubscriptionSession.subscribe(): " + subscribed);
    }

    public static void subscribePost_2_0_FW(String uuid, String domainName) {
        // Each call below opens its own session, one per event, in this order. A false result is
        // only logged, and the remaining subscriptions are still sent.
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_REG + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_REG, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_SIM_STATUS + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_SIM_STATUS, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_SIGNAL_STRENGTH + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_SIGNAL_STRENGTH, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_NETWORK_REGISTRATION + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_NETWORK_REGISTRATION, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_BATTERY + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_BATTERY, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_SOS_STATE + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_SOS_STATE, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_INTERNET_CONNECTION + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_INTERNET_CONNECTION, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_CONNECTED_USERS + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_CONNECTED_USERS, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_USER_PRIVILEGES + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_USER_PRIVILEGES, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_CALL_STATUS + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_CALL_STATUS, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_CALL_DETAILS + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_CALL_DETAILS, uuid, domainName));
        L.print(1, TAG, "mNgnSubscriptionSession.subscribed to " + EventSubscribe.SUBSCRIPTION_EVENT_ALERTS + ": " + subscribeToCustomEvent(EventSubscribe.SUBSCRIPTION_EVENT_ALERTS, uuid, domainName));

    }


    /**
     * Defaults the Accept header to text/plain.
     */
    public static boolean subscribeToCustomEvent(String event, String uuid, String domainName) {
        return subscribeToCustomEvent(event, "text/plain", uuid, domainName);
    }

    public static boolean subscribeToCustomEvent(String event, String acceptedContent, String uuid, String domainName) {
        String formatString = "sip:%s@%s";
        // SipManager.getUUID supplies the user part and domainName the host, and the string is
        // passed through makeValidSipUri before the session is built.
        String uriString = String.format(formatString, SipManager.getUUID(uuid), domainName);
        String sipUri = NgnUriUtils.makeValidSipUri(uriString);

        NgnSubscriptionSession customSubscription;
        customSubscription = NgnSubscriptionSession.createOutgoingSession(
                SipManager.mSipService.getSipStack(),
                sipUri,
                NgnSubscriptionSession.EventPackageType.None);

        // Removing before adding leaves one Event and one Accept header carrying the caller's
        // values, even if the session already held either.
        customSubscription.removeHeader("Event");
        customSubscription.removeHeader("Accept");
        customSubscription.addHeader("Event", event);
        customSubscription.addHeader("Accept", acceptedContent);

        // The session id is read only for the log line.
        long callId = customSubscription.getId();
        L.print(1, TAG, "Subscribing to " + event + ", with content type: " + acceptedContent + ", " + "Session ID: " + callId );
        // Returns what subscribe() reports. The session object is not kept, so nothing in this
        // class can later unsubscribe or refresh it.
        return customSubscription.subscribe();
    }
}
