/*
 * Carries a registration event type and phrase, parcelled as the type's name then the phrase, read
 * back in that order.
 */
package org.doubango.ngn.events;

import android.os.Parcel;

/** Stand-in for the doubango engine: a registration event. */
public class NgnRegistrationEventArgs extends NgnEventArgs {
    public static final String ACTION_REGISTRATION_EVENT = NgnRegistrationEventArgs.class.getCanonicalName() + ".ACTION_REGISTRATION_EVENT";

    private final NgnRegistrationEventTypes mType;
    private final String mPhrase;

    public NgnRegistrationEventArgs(NgnRegistrationEventTypes type, String phrase) {
        mType = type;
        mPhrase = phrase;
    }

    public static final Creator<NgnRegistrationEventArgs> CREATOR = new Creator<NgnRegistrationEventArgs>() {
        public NgnRegistrationEventArgs createFromParcel(Parcel in) {
            return new NgnRegistrationEventArgs(NgnRegistrationEventTypes.valueOf(in.readString()), in.readString());
        }

        public NgnRegistrationEventArgs[] newArray(int size) {
            return new NgnRegistrationEventArgs[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType.name());
        dest.writeString(mPhrase);
    }

    public NgnRegistrationEventTypes getEventType() {
        return mType;
    }

    public String getPhrase() {
        return mPhrase;
    }
}
