/*
 * Carries one call event's session id, event type, media type and phrase; writeToParcel and
 * CREATOR keep one order, a long then three strings, with enums passed by name.
 */
package org.doubango.ngn.events;

import android.os.Parcel;

import org.doubango.ngn.media.NgnMediaType;

/** Stand-in for the doubango engine: a call (INVITE) event; the date of the request travels as {@link #EXTRA_DATE}. */
public class NgnInviteEventArgs extends NgnEventArgs {
    public static final String ACTION_INVITE_EVENT = NgnInviteEventArgs.class.getCanonicalName() + ".ACTION_INVITE_EVENT";
    public static final String EXTRA_DATE = "EXTRA_DATE";

    private final long mSessionId;
    private final NgnInviteEventTypes mType;
    private final NgnMediaType mMediaType;
    private final String mPhrase;

    public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes type, NgnMediaType mediaType, String phrase) {
        mSessionId = sessionId;
        mType = type;
        mMediaType = mediaType;
        mPhrase = phrase;
    }

    public static final Creator<NgnInviteEventArgs> CREATOR = new Creator<NgnInviteEventArgs>() {
        public NgnInviteEventArgs createFromParcel(Parcel in) {
            return new NgnInviteEventArgs(in.readLong(), NgnInviteEventTypes.valueOf(in.readString()),
                    NgnMediaType.valueOf(in.readString()), in.readString());
        }

        public NgnInviteEventArgs[] newArray(int size) {
            return new NgnInviteEventArgs[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSessionId);
        dest.writeString(mType.name());
        dest.writeString(mMediaType.name());
        dest.writeString(mPhrase);
    }

    public long getSessionId() {
        return mSessionId;
    }

    public NgnInviteEventTypes getEventType() {
        return mType;
    }

    public NgnMediaType getMediaType() {
        return mMediaType;
    }

    public String getPhrase() {
        return mPhrase;
    }
}
