/*
 * Converts epoch-millisecond timestamps, mostly passed as decimal strings, into display text, and
 * parses two textual date formats back into milliseconds. The display helpers build a Calendar
 * from the value and share the private isSameDay check. That check lets them swap in localized
 * today/yesterday labels, or a time-only form for the current day. Parse failures in those helpers
 * are printed and become an empty string. getDate and getTime always format in UTC with English
 * month names, while the getLocal* methods use the default zone and Android's user date and time
 * formats. checkAndApplyEra2DateHack adds a fixed correction when both a firmware version
 * comparison and a moving time window match.
 */
package com.lanveza.utils;

import android.content.Context;

import com.lanveza.R;
import com.lanveza.data.AboutAndTrackDtata;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Log tag passed to L.print by checkAndApplyEra2DateHack.
     */
    private static String TAG = DateUtil.class.getSimpleName();
    /**
     * Shared static Date that each getCurrentDateAndTime call overwrites; no other method here
     * reads it.
     */
    static Date date;
    /**
     * Epoch-millisecond values used only by checkAndApplyEra2DateHack: the start is the lower edge
     * of the window, the end sets when its upper edge starts to grow, and the correction is what
     * gets added.
     */
    public static final long ERA_2014_START_EPOCH = 1403725819000L;
    public static final long ERA_2014_END_AUGUST_29_2021 = 1630218235000L;
    public static final long ERA_2014_CORRECTION_IN_MS = 226492416000L;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, which fits in int before being widened to long.
     */
    public static final long ONE_DAY_IN_MS = 24 * 60 * 60 * 1000;
    
    public static String getCurrentDateAndTime() {

        // Returns the current instant as decimal epoch milliseconds, the string form the getLocal*
        // methods accept.
        date = new Date();
        return String.valueOf(date.getTime());
    }


    /**
     * Returns the localized today or yesterday label, with a trailing space, when the timestamp
     * falls on the current or previous day in the default zone; otherwise it returns the user's
     * short date. Null or non-numeric input throws NumberFormatException, which is caught and
     * yields an empty string.
     */
    public static String getLocalLongDate(Context context, String longdate) {
        try {
            Calendar cal = Calendar.getInstance();

            cal.setTimeInMillis(Long.parseLong(longdate));
            Date dt = cal.getTime();
            Calendar now = Calendar.getInstance();
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);

            // Cloning keeps now unchanged, and adding -1 day lets Calendar roll back across month
            // and year edges, so the first day of a year is compared against the last day of the
            // previous year.
            Calendar yesterday = (Calendar) now.clone();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);

            if (isSameDay(now, cal)) {
                return context.getString(R.string.today) + " ";
            } else if (isSameDay(yesterday, cal)) {
                return context.getString(R.string.yesterday) + " ";
            } else {
                return dateFormat.format(dt);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Formats only the time of day, following the user's 12/24-hour setting; unparseable input
     * gives an empty string.
     */
    public static String getLocalLongTime(Context context, String longdate) {
        try {
            Calendar cal = Calendar.getInstance();

            cal.setTimeInMillis(Long.parseLong(longdate));
            DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);

            Date dt = cal.getTime();

            return dateFormat.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Makes the same today/yesterday/other-date choice as getLocalLongDate, but every branch
     * appends a space and the user-formatted time.
     */
    public static String getLocalLongDateTime(Context context, String longdate) {
        try {
            Calendar cal = Calendar.getInstance();

            cal.setTimeInMillis(Long.parseLong(longdate));

            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            DateFormat dateTimeFormat = android.text.format.DateFormat.getTimeFormat(context);

            Date dt = cal.getTime();
            Calendar now = Calendar.getInstance();

            Calendar yesterday = (Calendar) now.clone();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);

            if (isSameDay(now, cal)) {
                return (context.getString(R.string.today) + " " + dateTimeFormat.format(dt));
            } else if (isSameDay(yesterday, cal)) {
                return (context.getString(R.string.yesterday) + " " + dateTimeFormat.format(dt));
            } else {
                return (dateFormat.format(dt) + " " + dateTimeFormat.format(dt));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses a fixed day/month/year 24-hour pattern in the default zone; null input returns an empty
     * string without parsing.
     */
    public static String getLocalDateTime(String longdate) {
        try {
            if (longdate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(Long.parseLong(longdate));
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                return sdf.format(cal.getTime());
            }

            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The context argument is never read, which is why checkAndApplyEra2DateHack can pass null;
     * output is fixed to UTC and English month abbreviations.
     */
    public static String getDate(Context context, long date) {
        try {
            Date date1 = new Date(date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(date1);
        } catch (final NumberFormatException exp) {
            exp.printStackTrace();
            return "";
        }
    }

    /**
     * UTC 24-hour time with seconds, ignoring context; for example, 3,600,000 ms formats as
     * 01:00:00.
     */
    public static String getTime(Context context, long date) {
        try {
            Date date1 = new Date(date);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(date1);
        } catch (final NumberFormatException exp) {
            exp.printStackTrace();
            return "";
        }
    }

    /**
     * Chooses the "yyyy-MM-dd HH:mm:ss" or "EEE, dd MMM yyyy HH:mm:ss" pattern by whether a hyphen
     * remains after " GMT" is removed. Unparseable text propagates ParseException, and a parsed
     * result of zero or less is replaced by the current time.
     */
    public static Long getLongDate(String stringDate) throws ParseException {
        try {
            stringDate = stringDate.replaceAll(" GMT", "");
            TimeZone tz = TimeZone.getDefault();
            SimpleDateFormat sdf;

            if (stringDate.contains("-")) {
                L.print(1, "getLongDate", "found - formatting from : " + stringDate);
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            } else {
                L.print(1, "getLongDate", "long date formatting from : " + stringDate);
                sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            }

            long dateInLong = sdf.parse(stringDate).getTime();
            if (dateInLong <= 0L) return System.currentTimeMillis();
            if (!stringDate.contains("-")) {
                // The hyphen-free form was parsed in the local zone after GMT was stripped, so
                // adding the zone offset cancels that shift. In a UTC+2 zone, "10:00:00" parses as
                // 08:00 UTC, and adding the 2-hour offset restores 10:00 UTC; hyphenated text
                // stays in local time.
                dateInLong = dateInLong + tz.getOffset(dateInLong);
            }

            L.print(1, "getLongDate", "dateInLong : " + dateInLong);
            return dateInLong;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    /**
     * Inbox label: the time of day for a timestamp from today, otherwise an English day-and-month
     * date ordered like the user's own date pattern, with the year shown only when it differs from
     * the current year.
     */
    public static String getMessageInboxDateTime(Context context, String longDate) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(longDate));

            // If the platform format is not a SimpleDateFormat, the cast throws
            // ClassCastException, which lands in the catch and yields an empty string.
            String dateFormat = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context)).toPattern();

            SimpleDateFormat sd = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            // The positions of the first D, M and Y in the upper-cased pattern decide field order.
            // For "M/d/yy", M=0, D=2 and Y=4, so the D>M, M<Y branch picks "MMM dd" or "MMM dd
            // yyyy". A letter missing from the pattern gives -1, and if no branch matches, sd
            // keeps "dd MMM yyyy".
            int indexOfD = dateFormat.toUpperCase(Locale.getDefault()).indexOf("D");
            int indexOfM = dateFormat.toUpperCase(Locale.getDefault()).indexOf("M");
            int indexOfY = dateFormat.toUpperCase(Locale.getDefault()).indexOf("Y");


            DateFormat dt = android.text.format.DateFormat.getTimeFormat(context);


            Date messageDate = cal.getTime();

            Calendar now = Calendar.getInstance();


            //eg dd/MM/yy
            if (indexOfD < indexOfM && indexOfM < indexOfY) {

                int currentYear = now.get(Calendar.YEAR);
                int messageYear = cal.get(Calendar.YEAR);
                if (currentYear == messageYear) {
                    sd = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                } else {
                    sd = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                }

            } else if (indexOfD < indexOfM && indexOfM > indexOfY) {
                // Covers day before month with the year earlier in the pattern; for "yyyy-dd-MM",
                // Y=0, D=5 and M=8, so an older date reads day, year, month.
                int currentYear = now.get(Calendar.YEAR);
                int messageYear = cal.get(Calendar.YEAR);
                if (currentYear == messageYear) {
                    sd = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                } else {
                    sd = new SimpleDateFormat("dd yyyy MMM", Locale.ENGLISH);
                }
            } else if (indexOfD > indexOfM && indexOfM > indexOfY) {
                int currentYear = now.get(Calendar.YEAR);
                int messageYear = cal.get(Calendar.YEAR);
                if (currentYear == messageYear) {
                    sd = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
                } else {
                    sd = new SimpleDateFormat("yyyy MMM dd", Locale.ENGLISH);
                }
            } else if (indexOfD > indexOfM && indexOfM < indexOfY) {
                int currentYear = now.get(Calendar.YEAR);
                int messageYear = cal.get(Calendar.YEAR);
                if (currentYear == messageYear) {
                    sd = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
                } else {
                    sd = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
                }
            }

            // The same-day test runs after the pattern choice, so the chosen pattern only applies
            // to earlier days.
            if (isSameDay(now, cal)) {
                return dt.format(messageDate);
            } else {
                return (sd.format(messageDate));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Adds ERA_2014_CORRECTION_IN_MS when StringUtils.versionCompare of the stored firmware
     * version against fwVersion is zero or less and the date lies strictly inside the window. Any
     * exception is logged at level 0, and the value is returned as it stood at that point.
     */
    public static long checkAndApplyEra2DateHack(String fwVersion, long originalDate) {
        if (StringUtils.versionCompare(AboutAndTrackDtata.getMaxwellFirmwareVersion(), fwVersion) <= 0) {
            try {
                long current = System.currentTimeMillis();
                // The upper bound is START + (now + one day − END). While now is more than a day
                // before END, that bound is at or below START, so nothing matches. After that the
                // window widens one millisecond per elapsed millisecond; one day after END it
                // spans two days above START.
                if (originalDate > ERA_2014_START_EPOCH && originalDate < (ERA_2014_START_EPOCH + current + ONE_DAY_IN_MS - ERA_2014_END_AUGUST_29_2021)) {
                    //possible busted firmware 2014 date
                    L.print(2, TAG, "Bad 2014 ERA date detected, applying fix: "
                            + originalDate + " - " + DateUtil.getDate(null, originalDate));
                    originalDate += ERA_2014_CORRECTION_IN_MS;
                    L.print(2, TAG, "Bad 2014 ERA date detected, fixed date: "
                            + originalDate + " - " + DateUtil.getDate(null, originalDate));
                } else {
                    L.print(2, TAG, "Not applying date fix, now: " + current + ", date: "
                            + originalDate + " - " + DateUtil.getDate(null, originalDate));
                }
            } catch (Exception e) {
                L.print(0, TAG, "Date conversion failed: " + e.getMessage());
            }
        } else {
            L.print(2, TAG, "Not applying date fix, fw version good");
        }
        return originalDate;
    }

    // True when both calendars fall on the same calendar day
    private static boolean isSameDay(Calendar first, Calendar second) {
        // Both calendars come from Calendar.getInstance in the default zone, so year plus
        // day-of-year identifies the same local day.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
