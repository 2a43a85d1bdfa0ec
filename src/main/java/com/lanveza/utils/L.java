package com.lanveza.utils;

import android.util.Log;

/**
 * Log wrapper: level 0 is an error, 1 a debug line, 2 (Log.VERBOSE, which callers also pass) info.
 */
public class L {

    public static void print(int level, String tag, String msg) {
        try {
            // A null message is logged as the text "null".
            String text = String.valueOf(msg);
            if (level == 0) {
                Log.e(tag, text);
            } else if (level == 1) {
                Log.d(tag, text);
            } else {
                // Any other level, Log.VERBOSE (2) included, is logged at info.
                Log.i(tag, text);
            }
        } catch (Exception ignored) {
            // logging must never break the caller
        }
    }
}
