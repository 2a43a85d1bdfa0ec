/*
 * Carries a media plugin event type, parcelled as its enum name and read back with valueOf.
 */
package org.doubango.ngn.events;

import android.os.Parcel;

/** Stand-in for the doubango engine: a media plugin event (this stand-in has no media plugins, so none is sent). */
public class NgnMediaPluginEventArgs extends NgnEventArgs {
    public static final String ACTION_MEDIA_PLUGIN_EVENT = NgnMediaPluginEventArgs.class.getCanonicalName() + ".ACTION_MEDIA_PLUGIN_EVENT";

    private final NgnMediaPluginEventTypes mType;

    public NgnMediaPluginEventArgs(NgnMediaPluginEventTypes type) {
        mType = type;
    }

    public static final Creator<NgnMediaPluginEventArgs> CREATOR = new Creator<NgnMediaPluginEventArgs>() {
        public NgnMediaPluginEventArgs createFromParcel(Parcel in) {
            return new NgnMediaPluginEventArgs(NgnMediaPluginEventTypes.valueOf(in.readString()));
        }

        public NgnMediaPluginEventArgs[] newArray(int size) {
            return new NgnMediaPluginEventArgs[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType.name());
    }

    public NgnMediaPluginEventTypes getEventType() {
        return mType;
    }
}
