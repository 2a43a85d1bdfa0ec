/*
 * Each method reports whether the running platform's API level is at or above Honeycomb, Ice Cream
 * Sandwich or Jelly Bean MR1.
 */
package com.lanveza.utils;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Utils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
