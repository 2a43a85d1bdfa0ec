/*
 * Carries an MSRP session id and event type, parcelled as a long then the type's name, read back
 * alike.
 */
package org.doubango.ngn.events;

import android.os.Parcel;

/** Stand-in for the doubango engine: an MSRP (chat) event; the data travels as the byte[] extra "data". */
public class NgnMsrpEventArgs extends NgnEventArgs {
    public static final String ACTION_MSRP_EVENT = NgnMsrpEventArgs.class.getCanonicalName() + ".ACTION_MSRP_EVENT";

    private final long mSessionId;
    private final NgnMsrpEventTypes mType;

    public NgnMsrpEventArgs(long sessionId, NgnMsrpEventTypes type) {
        mSessionId = sessionId;
        mType = type;
    }

    public static final Creator<NgnMsrpEventArgs> CREATOR = new Creator<NgnMsrpEventArgs>() {
        public NgnMsrpEventArgs createFromParcel(Parcel in) {
            return new NgnMsrpEventArgs(in.readLong(), NgnMsrpEventTypes.valueOf(in.readString()));
        }

        public NgnMsrpEventArgs[] newArray(int size) {
            return new NgnMsrpEventArgs[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSessionId);
        dest.writeString(mType.name());
    }

    public long getSessionId() {
        return mSessionId;
    }

    public NgnMsrpEventTypes getEventType() {
        return mType;
    }
}
