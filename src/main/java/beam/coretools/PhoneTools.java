/*
 * Strips a phone number to digits, plus, hash and star, passing null and email-like values
 * through.
 */
package beam.coretools;

@SuppressWarnings("unused")
public class PhoneTools {

    public static String cleanPhoneNumber(String number) {
        if ( (number == null) || number.contains("@")) return number;  // not a phone number
        return number.replaceAll("[^\\d+#*]", "");
    }

}
