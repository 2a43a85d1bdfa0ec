package org.doubango.ngn.media;

/** Stand-in for the doubango engine: media types of a session. */
public enum NgnMediaType {
    None, Audio, SMS, Chat;

    public static boolean isAudioVideoType(NgnMediaType type) {
        // Only Audio counts in this stub; the engine's own check also accepts its video types.
        return type == Audio;
    }
}
