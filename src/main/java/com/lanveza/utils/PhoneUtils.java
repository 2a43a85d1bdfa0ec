package com.lanveza.utils;

public class PhoneUtils {

    /**
     * The user part of a SIP URI: "\"Bob\" &lt;sip:+8816@lanveza.lan;transport=udp&gt;" gives "+8816". A
     * string without a scheme or host is returned trimmed of those parts only.
     */
    public static String getPhoneNumberFromUri(String uri) {
        String number = uri.replaceFirst("^[^<]*<", "").replaceFirst("^(sips?|tel):", "");
        // Host, parameters and the closing '>' go together: everything from the first @, ; or > is
        // cut.
        return number.replaceFirst("[@;>].*$", "");
    }
}
