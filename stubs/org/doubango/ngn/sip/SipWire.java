package org.doubango.ngn.sip;

import org.doubango.ngn.events.NgnInviteEventTypes;

/**
 * Seam of the doubango engine stand-in: the SIP network on the other side (the terminal). Whoever plays it installs
 * itself in {@link #current}; null means no network (registration fails, nothing answers). The engine calls it on the
 * main thread; it answers through the {@link Phone} given at registration, from any thread.
 */
public abstract class SipWire {
    public static volatile SipWire current;

    /** The phone side: what the network delivers to the engine. */
    public interface Phone {
        /** A NOTIFY for the subscription with this id. */
        void notify(long subscriptionId, String body);

        /** An incoming INVITE; returns the id of the new call session. */
        long incomingCall(String fromUri);

        /** Progress of a call: RINGING, CONNECTED, or TERMINATED with its reason phrase. */
        void callEvent(long sessionId, NgnInviteEventTypes type, String phrase);

        /** An incoming MESSAGE. */
        void message(String fromUri, String contentType, byte[] payload);
    }

    /** A request of the engine to the network. */
    public interface Request {
        void send(SipWire wire);
    }

    /** REGISTER: null when accepted, else the reason phrase (e.g. "Authentication failed"). */
    public abstract String register(Phone phone, String impi, String impu, String displayName, String password);

    public abstract void unregister(Phone phone);

    /** SUBSCRIBE to an event package; true when accepted. The NOTIFYs go to the phone with this id. */
    public abstract boolean subscribe(Phone phone, long subscriptionId, String event);

    /** INVITE; the answer comes as {@link Phone#callEvent}. */
    public abstract void invite(Phone phone, long sessionId, String toUri);

    /** The phone answers an incoming call. */
    public abstract void accept(long sessionId);

    public abstract void hangUp(long sessionId);

    /** A DTMF digit: 0-9, 10 for '*', 11 for '#'. */
    public abstract void dtmf(long sessionId, int digit);

    /** REFER: move the call to referToUri. */
    public abstract void transfer(long sessionId, String referToUri);

    /** MESSAGE; true when accepted. */
    public abstract boolean message(Phone phone, String toUri, String contentType, String body);
}
