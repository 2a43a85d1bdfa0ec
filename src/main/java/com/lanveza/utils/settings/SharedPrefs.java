/*
 * Static helpers that read and write string and boolean values in the app's default
 * SharedPreferences, opening the preferences again on every call.
 */
package com.lanveza.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefs {

    // ----------------------------------------------------------------------------------------------
    //  SHARED PREFERENCES
    // ----------------------------------------------------------------------------------------------
    public static void savePrefString(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        edit.putString(key, value).apply();
    }

    public static void savePrefBool(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value).apply();
    }

    public static String getPrefString(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as "", which cannot be told apart from a stored empty string.
        return prefs.getString(key, "");
    }

    public static boolean getPrefBoolean(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false.
        return prefs.getBoolean(key, false);
    }
}
