/*
 * Thin wrappers over the system Vibrator service; each does nothing when the service is
 * unavailable.
 */
package com.lanveza.sips;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

    /**
     * Patterns follow Vibrator.vibrate(long[], int): they alternate off and on times in
     * milliseconds, starting with a delay. For example, {0, 100} means no delay and then 100 ms of
     * vibration.
     */
    public final static long[] VIBRATE_NOTIFICATION_PATTERN = {0, 100};
    public final static long[] VIBRATE_INCOMING_CALL_PATTERN = {0, 100, 1000, 300, 200, 100, 500, 200, 100};

    public static void vibrate(Context mContext, long duration) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    /**
     * repeat is the index in pattern to loop back to, or -1 to play once; a looping pattern keeps
     * running until stopVibratePattern cancels it.
     */
    public static void startVibratePattern(Context mContext, long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void stopVibratePattern(Context mContext) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
