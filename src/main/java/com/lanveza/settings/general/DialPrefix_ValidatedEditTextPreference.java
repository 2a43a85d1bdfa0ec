/*
 * Text preference for a dial prefix whose dialog uses a custom layout with its own number field, a
 * flag button and a country list. Opening the dialog fills the field with the saved prefix, a text
 * watcher keeps the selector flag in step with the typed text, and choosing a country writes "+"
 * and its code into the field. The positive button saves through SharedPrefs under
 * pref_dial_prefix_number only after SettingsValidation accepts the value, and the preference row
 * shows the flag of that saved prefix. CountryAdapter's mCountryCode and mCountryFlag arrays are
 * both indexed by the same list position.
 */
package com.lanveza.settings.general;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.CountryAdapter;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.utils.settings.SharedPrefs;

public class DialPrefix_ValidatedEditTextPreference extends EditTextPreference {

	public DialPrefix_ValidatedEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDialogLayout();
	}

	public DialPrefix_ValidatedEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayout();
	}

	/**
	 * Both constructors swap the dialog content for dialog_dial_prefix before any dialog is built.
	 */
	private void setDialogLayout() {
		setDialogLayoutResource(R.layout.dialog_dial_prefix);
	}

	/**
	 * Returns the field from the custom layout rather than the platform's own; usable only while
	 * the dialog exists, since getDialog() is read on every call.
	 */
	@Override
	public EditText getEditText() {
		return (EditText) getDialog().findViewById(R.id.etDialPrefixNumber);
	}

	@Override
	protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
		// The custom layout has its own field; the platform's one is kept hidden in the dialog
		// because EditTextPreference.showDialog asks its window for the keyboard.
		editText.setVisibility(View.GONE);
		((ViewGroup) dialogView).addView(editText);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		final View v = super.getView(convertView, parent);

		String prefValue = SharedPrefs.getPrefString(getContext(), "pref_dial_prefix_number");
		// The flag is drawn only for a non-empty saved prefix whose country index falls inside the
		// flag array; otherwise the row keeps its layout image.
		if (prefValue.equals("") == false) {
			int i = CountryAdapter.getCountryPositionFromName(prefValue);
			if (i < CountryAdapter.mCountryFlag.length) {
				ImageView countryFlagImg = v.findViewById(R.id.ivDialPrefixFlag);
				countryFlagImg.setImageResource(CountryAdapter.mCountryFlag[i]);
			}
		}

		return v;
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		Dialog dialog = getDialog();
		if (dialog instanceof AlertDialog) {
			final AlertDialog alertDlg = (AlertDialog) dialog;

			dialog.setTitle(R.string.pref_dial_prefix_number);

			// The field is cleared before the watcher is added, and appending the saved prefix
			// afterwards fires the watcher once with that value so the selector flag matches;
			// append also leaves the cursor at the end.
			getEditText().setText("");
			getEditText().addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					int i = CountryAdapter.getCountryPositionFromName(s.toString());
					ImageView countryFlagImg = alertDlg.findViewById(R.id.ivDialPrefixSelector);
					countryFlagImg.setImageResource(CountryAdapter.mCountryFlag[i]);

				}
			});
			getEditText().append(SharedPrefs.getPrefString(getContext(), "pref_dial_prefix_number"));

			// Replacing the positive button's click listener after show() removes the automatic
			// dismiss, so the dialog closes only through alertDlg.dismiss() below.
			final Button positiveButtonTest = alertDlg.getButton(Dialog.BUTTON_POSITIVE);

			// validate before saving; the dialog stays open on an invalid prefix
			positiveButtonTest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String dialPrefixNumber = getEditText().getText().toString();
					String errorMessage = SettingsValidation.validateDialPrefix(getContext(), dialPrefixNumber);
					if (!errorMessage.equals(""))
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getContext(), errorMessage);
					else {
						// The value is written straight to shared preferences, not through the
						// preference's own persistence.
						SharedPrefs.savePrefString(getContext(), "pref_dial_prefix_number", dialPrefixNumber);
						alertDlg.dismiss();
					}
				}
			});

			// set on click listener for the country flag selection
			ImageView countryFlagImg = alertDlg.findViewById(R.id.ivDialPrefixSelector);
			countryFlagImg.setOnClickListener(v -> {
				// toggle the country list
				if (alertDlg.findViewById(R.id.lvDialPrefixList).getVisibility() == View.VISIBLE) {
					alertDlg.findViewById(R.id.lvDialPrefixList).setVisibility(View.GONE);
				} else {
					alertDlg.findViewById(R.id.lvDialPrefixList).setVisibility(View.VISIBLE);
					// Opening the list also hides the keyboard so it does not cover the list.
					InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (null != imm) {
						imm.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
					}
				}
			});

			ListView lv = alertDlg.findViewById(R.id.lvDialPrefixList);
			lv.setAdapter(new CountryAdapter(getContext(), R.layout.sppiner_item, CountryAdapter.mCountryList));

			// Position 0 leaves the field empty; any other position within mCountryCode writes "+"
			// and that code, e.g. a code "1" gives "+1", and the selector flag is then set
			// directly from the same position.
			lv.setOnItemClickListener((parent, view, position, id) -> {
				// hide the list view
				alertDlg.findViewById(R.id.lvDialPrefixList).setVisibility(View.GONE);

				if (position < CountryAdapter.mCountryCode.length) {
					getEditText().setText("");
					if (position > 0) {
						getEditText().append("+" + CountryAdapter.mCountryCode[position]);
					}
					((ImageView) alertDlg.findViewById(R.id.ivDialPrefixSelector))
							.setImageResource(CountryAdapter.mCountryFlag[position]);
				}
			});
			

		}
	}

}
