package org.doubango.ngn.events;

import android.os.Parcelable;

/**
 * Stand-in for the doubango engine's event arguments: each event is broadcast with its arguments under
 * {@link #EXTRA_EMBEDDED}.
 */
public abstract class NgnEventArgs implements Parcelable {
    public static final String EXTRA_EMBEDDED = "EXTRA_" + NgnEventArgs.class.getCanonicalName();

    @Override
    public int describeContents() {
        return 0;
    }
}
