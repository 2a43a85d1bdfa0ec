package com.lanveza.start;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as a phone does it on a background thread: the thread waits until the main looper's clock has
 * moved on by that time (the start harness and the tests move it while they let the app run) or that real time has
 * passed, so what the main thread handles meanwhile (a NOTIFY, a broadcast) comes before the thread goes on.
 * Robolectric's own sleep only moves the clock at once; the main thread keeps it. Registered in robolectric.properties.
 */
@Implements(SystemClock.class)
public class Sleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        // On the main thread nothing else would move the looper's clock, so waiting would never
        // end; Robolectric's sleep moves it instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        // Both deadlines are fixed before waiting: sleep(500) at uptime 1000 ends when the looper
        // reaches 1500 or half a second of real time has passed.
        final long until = SystemClock.uptimeMillis() + millis, realUntil = System.currentTimeMillis() + millis;
        while (SystemClock.uptimeMillis() < until && System.currentTimeMillis() < realUntil) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
