package org.doubango.ngn;

import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;

/**
 * Stand-in for the doubango engine's application class (the library is not served by any registry): the
 * process-wide context, audio manager, sensor manager and power lock the engine and the app use.
 */
public class NgnApplication extends Application {
    private static NgnApplication sInstance;
    private static AudioManager sAudioManager;
    private static PowerManager.WakeLock sPowerLock;

    public NgnApplication() {
        sInstance = this;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static AudioManager getAudioManager() {
        if (sAudioManager == null && sInstance != null) {
            sAudioManager = (AudioManager) sInstance.getSystemService(Context.AUDIO_SERVICE);
        }
        return sAudioManager;
    }

    public static void setAudioManagerNull() {
        sAudioManager = null;
    }

    /** The stand-in keeps no list of devices needing the speaker mode hack. */
    public static boolean useSetModeToHackSpeaker() {
        return false;
    }

    /** The stand-in keeps no list of devices with a faulty proximity sensor. */
    public static boolean isBuggyProximitySensor() {
        return false;
    }

    public static SensorManager getSensorManager() {
        return (SensorManager) sInstance.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Holds a partial wake lock (while registered). */
    public static synchronized boolean acquirePowerLock() {
        if (sPowerLock == null) {
            sPowerLock = ((PowerManager) sInstance.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "org.doubango.ngn:power");
        }
        if (!sPowerLock.isHeld()) {
            sPowerLock.acquire();
        }
        return true;
    }

    public static synchronized boolean releasePowerLock() {
        if (sPowerLock != null && sPowerLock.isHeld()) {
            sPowerLock.release();
        }
        return true;
    }
}
