package org.doubango.ngn.sip;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.events.NgnMessagingEventArgs;
import org.doubango.ngn.events.NgnMessagingEventTypes;
import org.doubango.ngn.events.NgnSubscriptionEventArgs;
import org.doubango.ngn.events.NgnSubscriptionEventTypes;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the doubango SIP stack: hands the engine's requests to the {@link SipWire} and raises what comes
 * back as broadcasts, in order, on the main thread.
 */
public class NgnSipStack implements SipWire.Phone {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** ENUM lookups need DNS NAPTR records, which the terminal's network does not serve. */
    public String dnsENUM(String service, String e164num, String domain) {
        return null;
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /** Runs the request on the main thread; false when there is no network. */
    public boolean send(SipWire.Request request) {
        if (SipWire.current == null) {
            return false;
        }
        post(() -> {
            final SipWire wire = SipWire.current;
            if (wire != null) {
                request.send(wire);
            }
        });
        return true;
    }

    /** Broadcasts an event with its args (if any) and extra name/value pairs. */
    public static void broadcast(String action, Parcelable args, String... extras) {
        final Intent intent = new Intent(action);
        if (args != null) {
            intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, args);
        }
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        NgnApplication.getContext().sendBroadcast(intent);
    }

    /** Now, in the form of a SIP Date header. */
    public static String date() {
        final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    @Override
    public void notify(long subscriptionId, String body) {
        post(() -> {
            final NgnSubscriptionSession session = NgnSipSession.find(NgnSubscriptionSession.class, s -> s.getId() == subscriptionId);
            if (session != null) {
                broadcast(NgnSubscriptionEventArgs.ACTION_SUBSCRIBTION_EVENT, new NgnSubscriptionEventArgs(subscriptionId,
                        NgnSubscriptionEventTypes.INCOMING_NOTIFY, null, session.getEventPackage(), body.getBytes(StandardCharsets.UTF_8)));
            }
        });
    }

    @Override
    public long incomingCall(String fromUri) {
        return NgnAVSession.createIncomingSession(this, fromUri).getId();
    }

    @Override
    public void callEvent(long sessionId, NgnInviteEventTypes type, String phrase) {
        final NgnAVSession session = NgnAVSession.getSession(sessionId);
        if (session != null) {
            session.onEvent(type, phrase);
        }
    }

    @Override
    public void message(String fromUri, String contentType, byte[] payload) {
        post(() -> broadcast(NgnMessagingEventArgs.ACTION_MESSAGING_EVENT,
                new NgnMessagingEventArgs(NgnMessagingEventTypes.INCOMING, contentType, payload),
                NgnMessagingEventArgs.EXTRA_REMOTE_PARTY, fromUri, NgnMessagingEventArgs.EXTRA_DATE, date()));
    }
}
