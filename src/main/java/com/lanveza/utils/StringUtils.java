package com.lanveza.utils;

public class StringUtils {

    /**
     * Compares dotted numeric versions part by part, e.g. "2.10" > "2.9" and "1.0" == "1".
     * Missing parts and parts without digits ("-", "") count as 0; only the leading digits of a
     * part are read, so "3b" is 3.
     *
     * @return a negative number, zero or a positive number as a is lower, equal or higher than b
     */
    public static int versionCompare(String a, String b) {
        // A null version has no parts, so it compares equal to "0".
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Long.compare(part(pa, i), part(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // At most 18 leading digits are kept so parseLong cannot overflow; a 19-digit part reads
        // as its first 18 digits.
        String digits = parts[i].trim().replaceFirst("^(\\d{0,18}).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
