/*
 * Carries a subscription event's session id, type, Subscription-State, event package and content;
 * writeToParcel and CREATOR share one field order with both enums passed by name, so changing
 * either needs the same change in the other.
 */
package org.doubango.ngn.events;

import android.os.Parcel;

import org.doubango.ngn.sip.NgnSubscriptionSession.EventPackageType;

/** Stand-in for the doubango engine: a subscription event (answer to a SUBSCRIBE, or an incoming NOTIFY). */
public class NgnSubscriptionEventArgs extends NgnEventArgs {
    public static final String ACTION_SUBSCRIBTION_EVENT = NgnSubscriptionEventArgs.class.getCanonicalName() + ".ACTION_SUBSCRIBTION_EVENT";

    private final long mSessionId;
    private final NgnSubscriptionEventTypes mType;
    private final String mSubscriptionState;
    private final EventPackageType mEventPackage;
    private final byte[] mContent;

    public NgnSubscriptionEventArgs(long sessionId, NgnSubscriptionEventTypes type, String subscriptionState,
                                    EventPackageType eventPackage, byte[] content) {
        mSessionId = sessionId;
        mType = type;
        mSubscriptionState = subscriptionState;
        mEventPackage = eventPackage;
        mContent = content;
    }

    public static final Creator<NgnSubscriptionEventArgs> CREATOR = new Creator<NgnSubscriptionEventArgs>() {
        public NgnSubscriptionEventArgs createFromParcel(Parcel in) {
            return new NgnSubscriptionEventArgs(in.readLong(), NgnSubscriptionEventTypes.valueOf(in.readString()),
                    in.readString(), EventPackageType.valueOf(in.readString()), in.createByteArray());
        }

        public NgnSubscriptionEventArgs[] newArray(int size) {
            return new NgnSubscriptionEventArgs[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSessionId);
        dest.writeString(mType.name());
        dest.writeString(mSubscriptionState);
        dest.writeString(mEventPackage.name());
        dest.writeByteArray(mContent);
    }

    public long getSessionId() {
        return mSessionId;
    }

    public NgnSubscriptionEventTypes getEventType() {
        return mType;
    }

    /** The Subscription-State of a refused or ended subscription (e.g. "reason=timeout"), else null. */
    public String getSubscriptionState() {
        return mSubscriptionState;
    }

    public EventPackageType getEventPackage() {
        return mEventPackage;
    }

    public byte[] getContent() {
        return mContent;
    }
}
