/*
 * Plays the system default ringtone through one shared static MediaPlayer, which is created on
 * first start and fully released on stop. It also plays the default notification sound through a
 * separate player that releases itself when playback completes. The synchronized methods lock on
 * the class, so start and stop calls can't interleave over the shared player.
 */
package com.lanveza.Manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.lanveza.utils.L;

import java.io.IOException;

public class RingToneUtils {

    private static final String TAG = RingToneUtils.class.getSimpleName();
    private static MediaPlayer player;

    public static synchronized void startRingTone(Context context) {
        // An existing player is reused, so a second start call does not create another player.
        // MediaPlayer.create returns null when the URI can't be played, and the next check handles
        // that case.
        if (player == null) {
            player = MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI);
        }

        if (player != null) {
            player.start();
        } else {
            L.print(2, TAG, "No ringtone has been set in the system so no ringtone will be played");
        }
    }

    public static synchronized void stopRingTone() {
        // A released player can't be used again. Clearing the field makes the next startRingTone
        // build a fresh one.
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    public static synchronized void playNotificationSound(Context context) {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, alert);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            L.print(0, TAG, "Failed to play notification");
        }
    }

    public static Uri getDefaultRingtoneURI() {
        return Settings.System.DEFAULT_RINGTONE_URI;
    }
}
