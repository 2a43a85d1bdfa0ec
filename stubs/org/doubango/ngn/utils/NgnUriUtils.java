package org.doubango.ngn.utils;

import org.doubango.ngn.NgnEngine;

/** Stand-in for the doubango engine: SIP URI helpers. */
public class NgnUriUtils {

    /** The user part of a SIP/tel URI ("sip:123@host" and "\"Bob\" <sip:123@host>" give "123"); a bare name stays as it is. */
    public static String getUserName(String uri) {
        if (uri == null) {
            return null;
        }
        final int lt = uri.indexOf('<');
        if (lt >= 0 && uri.indexOf('>') > lt) {
            uri = uri.substring(lt + 1, uri.indexOf('>'));
        }
        return uri.replaceFirst("^(sips?|tel):", "").split("[@;]", 2)[0];
    }

    /** The quoted display name of the URI if it has one, else its user part. */
    public static String getDisplayName(String uri) {
        if (uri != null && uri.startsWith("\"") && uri.indexOf('"', 1) > 0) {
            return uri.substring(1, uri.indexOf('"', 1));
        }
        return getUserName(uri);
    }

    /** The user part of the URI if it is a phone number, else null. */
    public static String getValidPhoneNumber(String uri) {
        final String user = getUserName(uri);
        return user != null && user.matches("\\+?[0-9*#]+") ? user : null;
    }

    /** A SIP URI for a URI, a "user@host" or a bare user (which gets the configured realm as host); null if empty. */
    public static String makeValidSipUri(String uri) {
        if (NgnStringUtils.isNullOrEmpty(uri)) {
            return null;
        }
        if (uri.startsWith("sip:") || uri.startsWith("sips:") || uri.startsWith("tel:")) {
            return uri.replace("#", "%23");
        }
        if (uri.contains("@")) {
            return "sip:" + uri;
        }
        final String realm = NgnEngine.getInstance().getConfigurationService()
                .getString(NgnConfigurationEntry.NETWORK_REALM, "doubango.org").replaceFirst("^sips?:", "");
        return "sip:" + uri.replace("#", "%23") + "@" + realm;
    }
}
