package com.lanveza.data;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lanveza.R;

/**
 * Country list for the dial screen spinner and the dial prefix picker. The three static arrays
 * share one index; index 0 is "no country", with an empty code. Codes are kept without "+".
 * Flags are plain placeholders: the countries take the FLAGS colours in turn; "no country" has none.
 */
public class CountryAdapter extends ArrayAdapter<String> {

    /** "Name|code" entries, in list order after the "no country" row. */
    private static final String[] COUNTRIES = {
            "Argentina|54", "Australia|61", "Austria|43", "Belgium|32", "Brazil|55", "Canada|1",
            "Chile|56", "China|86", "Colombia|57", "Denmark|45", "Egypt|20", "Finland|358",
            "France|33", "Germany|49", "Greece|30", "Hong Kong|852", "India|91", "Indonesia|62",
            "Ireland|353", "Israel|972", "Italy|39", "Japan|81", "Kenya|254", "Malaysia|60",
            "Mexico|52", "Netherlands|31", "New Zealand|64", "Nigeria|234", "Norway|47",
            "Pakistan|92", "Peru|51", "Philippines|63", "Poland|48", "Portugal|351", "Russia|7",
            "Saudi Arabia|966", "Singapore|65", "South Africa|27", "South Korea|82", "Spain|34",
            "Sweden|46", "Switzerland|41", "Thailand|66", "Turkey|90", "Ukraine|380",
            "United Arab Emirates|971", "United Kingdom|44", "United States|1", "Vietnam|84",
            "Iridium|8816"
    };

    /**
     * Colours are taken by row index modulo 4. Row 1 is blue, row 3 yellow, row 4 red. Row 0 keeps
     * 0, meaning no drawable.
     */
    private static final int[] FLAGS = {R.drawable.flag_red, R.drawable.flag_blue, R.drawable.flag_green, R.drawable.flag_yellow};

    /**
     * Null until populateCountryLists runs; getCountryPositionFromName fails before that.
     */
    public static String[] mCountryList;
    public static String[] mCountryCode;
    public static int[] mCountryFlag;

    public CountryAdapter(Context context, int resource, String[] countries) {
        super(context, resource, countries);
    }

    /**
     * Fills the static arrays from the table; each row shows "Name (+code)".
     */
    public static void populateCountryLists(Context context) {
        int n = COUNTRIES.length + 1;
        mCountryList = new String[n];
        mCountryCode = new String[n];
        mCountryFlag = new int[n];
        mCountryList[0] = "-";
        mCountryCode[0] = "";
        for (int i = 1; i < n; i++) {
            // "|" is a regex metacharacter, so it is escaped for split.
            String[] entry = COUNTRIES[i - 1].split("\\|");
            // For example, "France|33" becomes "France (+33)" with code "33".
            mCountryList[i] = entry[0] + " (+" + entry[1] + ")";
            mCountryCode[i] = entry[1];
            mCountryFlag[i] = FLAGS[i % FLAGS.length];
        }
    }

    /**
     * Returns the index of the country whose code the dial prefix holds ("+44" or "0044"), or 0
     * when none matches.
     */
    public static int getCountryPositionFromName(String prefix) {
        // Examples: "+44" becomes "44", "0044" becomes "44", and "44" stays "44". A null prefix
        // throws.
        String code = prefix.startsWith("+") ? prefix.substring(1)
                : prefix.startsWith("00") ? prefix.substring(2) : prefix;
        for (int i = 1; i < mCountryCode.length; i++) {
            // The first match wins. Canada and United States share "1", so "+1" always returns
            // Canada's index, 6.
            if (mCountryCode[i].equals(code)) {
                return i;
            }
        }
        return 0;
    }
}
