package org.doubango.ngn.services;

import android.net.Uri;

/** Stand-in for the doubango engine: the sound service (ringtone). */
public interface INgnSoundService {
    void startRingTone(Uri uri);

    void stopRingTone();

    void stopRingBackTone();
}
