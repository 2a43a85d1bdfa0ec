/*
 * Static checks for settings and login input. Most methods return a boolean and show a toast
 * through ToastAlert when they reject. isEmailID returns a boolean without a toast.
 * loginCredentialsValidation and validateDialPrefix return a message string and show nothing. No
 * method keeps state between calls.
 */
package com.lanveza.utils.settings;

import android.content.Context;
import android.widget.Toast;

import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.alertmessage.ToastAlert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsValidation {

	/**
	 * @param context
	 * @param captianCrewPinPref
	 *            check capian crew pin length
	 * @return boolean
	 */

	public static boolean captianCrewPinCheck(Context context,
			String captianCrewPinPref, int pinType) {

		// pinType 0 accepts an empty PIN or 1 to 6 characters, while any other pinType accepts
		// empty or exactly 10. For example "123456" passes for 0 and "12345" fails otherwise. Only
		// length is tested, and a null PIN throws NullPointerException.
		if (pinType == 0) {
			if (captianCrewPinPref.toString().equals("")) {
				return true;

			} else if (!captianCrewPinPref.toString().equals("")
					&& captianCrewPinPref.length() < 7) {
				return true;
			} else {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context
						.getString(R.string.setting_invalid_pin));
				return false;

			}
		} else {
			if (captianCrewPinPref.toString().equals("")) {
				return true;

			} else if (!captianCrewPinPref.toString().equals("")
					&& captianCrewPinPref.length() == 10) {
				return true;
			} else {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context, context
						.getString(R.string.setting_invalid_scratch));
				return false;

			}
		}

	}

	public static boolean emailAndPhoneValidator(final Context context,
			String crewContact) {

		Pattern emailPattern = Pattern.compile(""
				+ "^[_A-Za-z0-9-]+"
				+ "(\\.[_A-Za-z0-9-]+)*"
				+ "@[A-Za-z0-9-]+"
				+ "(\\.[A-Za-z0-9-]+)*"
				+ "(\\.[A-Za-z]{2,})$");
		Matcher matcherEmail = emailPattern
				.matcher(crewContact);

		// An optional leading '+' then 1 to 50 digits, e.g. "+4912345". Spaces and dashes fail.
		Pattern phonePattern = Pattern.compile("^[+]?[0-9]{1,50}$");
		Matcher matcherPhone = phonePattern.matcher(crewContact);

		if (!matcherEmail.matches() && !matcherPhone.matches()) {

			ToastAlert.showToastMessage(Toast.LENGTH_LONG, context,
					context.getString(R.string.setting_invalid_email_or_phoneNumber));
			return false;
		} else {
			// A phone match is accepted as is. An email match also needs at most 100 characters,
			// so a 120-character address fails with the same toast.
			if (matcherPhone.matches()) {
				return true;
			} else if (matcherEmail.matches()
					&& (crewContact.length() <= 100)) {
				return true;
			} else {
				ToastAlert.showToastMessage(Toast.LENGTH_LONG, context,
						context.getString(R.string.setting_invalid_email_or_phoneNumber));
				return false;
			}

		}

	}

	/**
	 * @param context
	 * @param preferenceString
	 *            numeric check
	 */

	public static boolean numberCheck(Context context, String preferenceString) {

		// Non-empty and digits only: "0042" passes, while "12a" and "" fail.
		if ((!preferenceString.toString().equals(""))
				&& preferenceString.toString().matches("^[0-9]*$")) {

			return true;

		} else {

			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
					context.getString(R.string.string_blank_number_format));
			return false;
		}
	}

	/**
	 * @param context
	 * @param s
	 *            short code
	 */
	public static boolean shortCodeCheck(Context context, String s) {

		// Same rule as numberCheck, with a short-code message.
		if ((!s.toString().equals(""))
				&& s.toString().matches("^[0-9]*$")) {

			return true;

		} else {

			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
					context.getString(R.string.setting_invalid_social_short_code));
			return false;

		}
	}

	/**
	 * @param context
	 * @param simPin
	 */
	public static boolean autoSimPinCheck(Context context, String simPin) {
		// An empty value means no automatic PIN and is accepted. Otherwise it needs 4 to 8
		// characters of any kind.
		if ((simPin.toString().equals(""))) {
			return true;

		} else if (simPin.length() >= 4 && simPin.length() <= 8) {

			return true;

		} else {

			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
					context.getString(R.string.setting_security_invalid_auto_sim_pin));
			return false;

		}

	}

	/**
	 * Validate the sim pin length
	 * 
	 * @param context
	 * @param smPin
	 */
	public static boolean simPinCheck(Context context, String smPin) {
		// Unlike autoSimPinCheck, an empty PIN is rejected here with its own message before the 4
		// to 8 length test.
		if (smPin.toString().equals("")) {
			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
					context.getString(R.string.setting_security_blank_sim_pin));
			return false;

		} else if (smPin.length() >= 4 && smPin.length() <= 8) {
			return true;
		} else {
			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
					context.getString(R.string.setting_security_invalid_sim_pin));
			return false;
		}

	}

	/**
	 * Validate the PUK code length
	 * 
	 * @param context
	 * @param puk
	 */
	public static boolean pukCodeCheck(Context context, String puk) {
		// Same blank check and 4 to 8 length rule as simPinCheck, with PUK messages.
		if (puk.toString().equals("")) {
			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
					context.getString(R.string.setting_security_blank_puk_code));
			return false;
		}else if (puk.length() >= 4 && puk.length() <= 8) {
			return true;
		} else {
			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
					context.getString(R.string.setting_security_invalid_puk_code));
			return false;
		}

	}

	/**
	 * @param context
	 * @param smPin
	 * @param confirmPin
	 */
	public static boolean matchTwoString(Context context, String smPin,
			String confirmPin) {

		// The 4 to 8 length test (>3 and <9) runs before the comparison, so a short PIN reports
		// the length error even when both fields match. confirmPin must be non-null.
		if (!smPin.toString().equals("")
				&& smPin.length() > 3 && smPin.length() < 9) {
			if (smPin.toString().equals(confirmPin.toString())) {
				return true;
			} else {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
						context.getString(R.string.setting_security_sim_pin_not_match));
				return false;

			}

		} else if (smPin.toString().equals("")) {
			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
					context.getString(R.string.setting_security_blank_sim_pin));
			return false;

		} else {
			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
					context.getString(R.string.setting_security_invalid_sim_pin));
			return false;
		}

	}

	/**
	 * Login credentials validation
	 * 
	 * @param username
	 * @param password
	 */

	public static String loginCredentialsValidation(String username,
			String password) {
		// Checks run in order and only the first failure is returned: username present, no spaces,
		// 3 to 15 characters, then password present, no spaces, 3 to 40 characters. Success
		// returns the literal string "true", which a caller must tell apart from a message.
		if (username == null || username.equals("")) {
			return TheAppApplication.getContext().getString(R.string.toast_login_username_null);
		} else if (username.contains(" ")) {
			return TheAppApplication.getContext().getString(R.string.toast_login_username_space);
		} else if (username.length() < 3) {
			return TheAppApplication.getContext().getString(R.string.toast_login_username_range);
		} else if (username.length() > 15) {
			return TheAppApplication.getContext().getString(R.string.toast_login_username_range);
		} else if (password == null || password.equals("")) {
			return TheAppApplication.getContext().getString(R.string.toast_login_password_null);
		} else if (password.contains(" ")) {
			return TheAppApplication.getContext().getString(R.string.toast_login_password_space);
		} else if (password.length() < 3) {
			return TheAppApplication.getContext().getString(R.string.toast_login_password_range);
		} else if (password.length() > 40) {
			return TheAppApplication.getContext().getString(R.string.toast_login_password_range);
		}
		return "true";

	}

	public static boolean isEmailID(String emailIDAddress) {
		boolean isEmailValid = false;
		try {
			CharSequence inputStr = emailIDAddress;
			// Domain labels here allow only letters and digits, while emailAndPhoneValidator also
			// allows '-', so "a@my-host.com" passes there but not here. A null argument throws
			// inside matcher, is caught, and leaves the result false.
			Pattern pattern = Pattern.compile(""
					+ "^[_A-Za-z0-9-]+"
					+ "(\\.[_A-Za-z0-9-]+)*@"
					+ "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*"
					+ "(\\.[A-Za-z]{2,})$");
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches())
				isEmailValid = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isEmailValid;
	}

	/**
	 * Method for validating the prefix dial number. Number should only have digits and '+' sign
	 * The '+' sign can only be at the beginning
	 * @param context
	 * @param str
	 * @return
	 */
	public static String validateDialPrefix(Context context, String str) {
		// Stays "" when the prefix is valid; otherwise it becomes the invalid-prefix message.
		String retVal = "";

		// Needs at least 2 characters and at most 7 digits once '+' signs are removed: "+1234567"
		// passes this step and "+12345678" does not.
		if ((str.length() < 2) || (str.replace("+", "").length() > 7)) {
			retVal = context.getText(R.string.pref_dial_prefix_invalid).toString();
		} else {
			Pattern pattern = Pattern.compile("^[0-9+]*$");
			Matcher matcher = pattern.matcher(str);
			if (!matcher.matches()) {
				retVal = context.getText(R.string.pref_dial_prefix_invalid).toString();
			} else if (str.contains("+")) {
				// A '+' may appear only at index 0: "+49" is valid, while "4+9" and "++1" are not.
				if (str.lastIndexOf("+") > 0) {
					retVal = context.getText(R.string.pref_dial_prefix_invalid).toString();
				}
			}
		}

		return retVal;
	}
}
