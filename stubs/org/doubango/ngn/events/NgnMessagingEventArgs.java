/*
 * Carries an incoming message's type, content type and payload bytes; writeToParcel and CREATOR
 * use one order: type name, content type, then the byte array.
 */
package org.doubango.ngn.events;

import android.os.Parcel;

/** Stand-in for the doubango engine: an incoming SIP MESSAGE (sender and date travel as intent extras). */
public class NgnMessagingEventArgs extends NgnEventArgs {
    public static final String ACTION_MESSAGING_EVENT = NgnMessagingEventArgs.class.getCanonicalName() + ".ACTION_MESSAGING_EVENT";
    public static final String EXTRA_REMOTE_PARTY = "EXTRA_REMOTE_PARTY";
    public static final String EXTRA_DATE = "EXTRA_DATE";

    private final NgnMessagingEventTypes mType;
    private final String mContentType;
    private final byte[] mPayload;

    public NgnMessagingEventArgs(NgnMessagingEventTypes type, String contentType, byte[] payload) {
        mType = type;
        mContentType = contentType;
        mPayload = payload;
    }

    public static final Creator<NgnMessagingEventArgs> CREATOR = new Creator<NgnMessagingEventArgs>() {
        public NgnMessagingEventArgs createFromParcel(Parcel in) {
            return new NgnMessagingEventArgs(NgnMessagingEventTypes.valueOf(in.readString()), in.readString(), in.createByteArray());
        }

        public NgnMessagingEventArgs[] newArray(int size) {
            return new NgnMessagingEventArgs[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType.name());
        dest.writeString(mContentType);
        dest.writeByteArray(mPayload);
    }

    public NgnMessagingEventTypes getEventType() {
        return mType;
    }

    public String getContentType() {
        return mContentType;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
