package org.doubango.ngn.services.impl;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.services.INgnSoundService;

/** Stand-in for the doubango engine: plays the ringtone with a MediaPlayer. */
public class NgnSoundService implements INgnSoundService {
    private static final String TAG = NgnSoundService.class.getCanonicalName();
    private MediaPlayer mRingTone;

    /** Loops the ringtone; a "BT$" prefix plays it on the call stream (Bluetooth), a URI without scheme plays the default ringtone. */
    @Override
    public synchronized void startRingTone(Uri uri) {
        stopRingTone();
        final boolean bluetooth = uri.toString().startsWith("BT$");
        if (bluetooth) {
            uri = Uri.parse(uri.toString().substring(3));
        }
        if (uri.getScheme() == null) {
            uri = Settings.System.DEFAULT_RINGTONE_URI;
        }
        try {
            mRingTone = new MediaPlayer();
            mRingTone.setAudioStreamType(bluetooth ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_RING);
            mRingTone.setDataSource(NgnApplication.getContext(), uri);
            mRingTone.setLooping(true);
            mRingTone.prepare();
            mRingTone.start();
        } catch (Exception e) {
            Log.e(TAG, "cannot play ringtone " + uri, e);
            stopRingTone();
        }
    }

    @Override
    public synchronized void stopRingTone() {
        if (mRingTone != null) {
            mRingTone.release();
            mRingTone = null;
        }
    }

    /** The app never starts a ring-back tone, so there is none to stop. */
    @Override
    public void stopRingBackTone() {
    }
}
