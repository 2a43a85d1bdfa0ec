package com.lanveza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class IDUtils {

    private static final String PREF_DEVICE_ID = "pref_device_id";

    /**
     * A device id made once and kept in the default preferences, so the guest's SIP identity
     * ("guest+id") stays the same across launches.
     */
    public static synchronized String id(Context context) {
        // The method is synchronized so two first calls on different threads cannot each store a
        // different id.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString(PREF_DEVICE_ID, null);
        if (id == null) {
            id = randomId();
            // commit writes before returning, so the id is stored before anyone uses it.
            prefs.edit().putString(PREF_DEVICE_ID, id).commit();
        }
        return id;
    }

    /**
     * A new random id (32 hex digits), used as a message id.
     */
    public static String randomId() {
        // The 36-character UUID text loses its four dashes, leaving 32 characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
