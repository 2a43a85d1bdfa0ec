/*
 * Rewrites dialled numbers with a prefix stored in SharedPreferences, and reads whether prefixing
 * is switched on.
 */
package com.lanveza.storage.contacts;

import android.content.SharedPreferences;

public class DialPrefix {

    public static final String PREF_KEY_DIALPREFIXNO_EDITTEXT = "pref_dial_prefix_number";
    public static final String PREF_KEY_DIALPREFIXENABLED = "pref_dial_prefix_toggle";

    private static final int DIAL_PREFIX_MIN_PHONE_NO_LENGTH = 5;

    public static String applyDialPrefix(SharedPreferences p, String number) {
        // Numbers under five characters, or starting with "00" or "+", are kept as they are.
        // Otherwise one leading 0 is replaced, so prefix "9" turns "01234567" into "91234567".
        if (number.length() < DIAL_PREFIX_MIN_PHONE_NO_LENGTH || number.startsWith("00") || number.startsWith("+"))
            return number;
        else {
            String dialPrefix = p.getString(PREF_KEY_DIALPREFIXNO_EDITTEXT, "");

            if (!dialPrefix.equals("")) {
                String prefixedNumber = dialPrefix + (number.startsWith("0") ? number.substring(1) : number);
                return prefixedNumber;
			} else
                return number;
        }
    }

    /**
     * applyDialPrefix does not read this toggle.
     */
    public static boolean isEnabled(SharedPreferences p) {
        return p.getBoolean(PREF_KEY_DIALPREFIXENABLED, false);
    }

}
