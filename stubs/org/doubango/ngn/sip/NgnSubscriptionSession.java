package org.doubango.ngn.sip;

import org.doubango.ngn.events.NgnSubscriptionEventArgs;
import org.doubango.ngn.events.NgnSubscriptionEventTypes;

import java.util.Locale;

/** Stand-in for the doubango engine: a subscription (SUBSCRIBE, then NOTIFYs) to an event package. */
public class NgnSubscriptionSession extends NgnSipSession {
    public enum EventPackageType {
        None, Presence
    }

    private final EventPackageType mEventPackage;

    private NgnSubscriptionSession(NgnSipStack stack, String toUri, EventPackageType eventPackage) {
        super(stack);
        setRemotePartyUri(toUri);
        mEventPackage = eventPackage;
    }

    public static NgnSubscriptionSession createOutgoingSession(NgnSipStack stack, String toUri, EventPackageType eventPackage) {
        return new NgnSubscriptionSession(stack, toUri, eventPackage);
    }

    EventPackageType getEventPackage() {
        return mEventPackage;
    }

    /** Subscribes to the package named by the Event header (else the session's own); answer and NOTIFYs come as broadcasts. */
    public boolean subscribe() {
        final String event = mHeaders.containsKey("Event") ? mHeaders.get("Event") : mEventPackage.name().toLowerCase(Locale.US);
        return mStack.send(wire -> NgnSipStack.broadcast(NgnSubscriptionEventArgs.ACTION_SUBSCRIBTION_EVENT,
                new NgnSubscriptionEventArgs(getId(), wire.subscribe(mStack, getId(), event)
                        ? NgnSubscriptionEventTypes.SUBSCRIPTION_OK : NgnSubscriptionEventTypes.SUBSCRIPTION_NOK,
                        null, mEventPackage, null)));
    }
}
