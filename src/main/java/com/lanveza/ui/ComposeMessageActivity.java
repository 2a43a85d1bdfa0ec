/*
 * Lets the user write a text message to a phone number or e-mail address and hands it to
 * SipManager for sending. setUI fills the recipient and body from the intent extras "messNumber",
 * "message" and "messageId", and adds watchers that enable Send only while both fields hold text.
 * The contact button opens the system contact picker, or asks for contact permissions first;
 * onActivityResult sends the picked contact to getContactInfo, which fills the recipient directly
 * or through a choice dialog. On Send, the SIM state is checked, the recipient is normalised and
 * checked by emailAndPhoneValidator, any message being edited is deleted, and a successful send
 * opens ConversationActivity.
 */
package com.lanveza.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import beam.coretools.PhoneTools;

import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.model.MessageModel;
import com.lanveza.sips.SipManager;
import com.lanveza.utils.ActionAdapter;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.tankery.permission.PermissionRequestActivity;

public class ComposeMessageActivity extends TheAppActivity implements
		View.OnClickListener {

	private static final String TAG = ComposeMessageActivity.class.getName();

	/**
	 * Request code given to PermissionRequestActivity.start and matched in onActivityResult, where
	 * RESULT_OK opens the contact picker.
	 */
	private static final int CONTACTS_PERMISSION_REQUEST_CODE = 0x0000ec50;

	private ImageButton useContact;
	private ImageButton btnSend;
	private EditText etMessage;
	private EditText etRecipient;

	/**
	 * Both are filled from intent extras in setUI; a prefilled messageNumber that is not an e-mail
	 * address loses dashes and parentheses there.
	 */
	private String messageNumber, message;
	private SipManager mSipManager;

	/**
	 * The picker is started with CONTACT_PICKER_RESULT but onActivityResult matches PICK_CONTACT.
	 * Both are 1, so changing only one of them stops picked contacts from reaching getContactInfo.
	 */
	private int CONTACT_PICKER_RESULT = 1;
	private final int PICK_CONTACT = 1;

	private SharedPreferences settings;
	private MessageModel mMessageModel;
	private ActionAdapter actionAdapter = new ActionAdapter();

	/**
	 * When set, the stored message with this id is deleted before sending, and the id is also
	 * passed to sendSMS.
	 */
	private String editMessageId = null;

	private TextView messageLength;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any exception here skips the remaining setup steps, but the activity is not finished.
		try {
			setContentView(R.layout.activity_new_message);
			super.onCreate(savedInstanceState);
			setTitle(getString(R.string.string_message_to));

			settings = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			setUI();
			mMessageModel = new MessageModel(getApplicationContext());
			// Runs after settings is read, because setupSip hands those preferences to SipManager.
			setupSip(savedInstanceState);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// Set up the views and their listeners
	private void setUI() {

		RelativeLayout composeMessageLayout = findViewById(R.id.composeMessageLayout);
		etRecipient = findViewById(R.id.etRecipient);
		etMessage = findViewById(R.id.edTxMessage);

		useContact = findViewById(R.id.btnAddRecipient);
		useContact.setOnClickListener(this);
		btnSend = findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		// Only the two text watchers enable Send again, so a fully prefilled screen depends on the
		// etMessage.setText call further down firing its watcher.
		btnSend.setEnabled(false);

		// check to see if we've been opened to send a message or to re-send
		// the last composed one
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			messageNumber = extras.getString("messNumber");
			message = extras.getString("message");
			editMessageId = extras.getString("messageId");
		}

		// A prefilled number (not an e-mail address) loses dashes and parentheses so it matches the
		// phone pattern used on send. Focus then moves to the message field, since the recipient is
		// already known.
		if (messageNumber != null && !messageNumber.equals("")) {
			if (!messageNumber.contains("@")) {
				messageNumber = messageNumber.replace("-", "");
				messageNumber = messageNumber.replace("(", "");
				messageNumber = messageNumber.replace(")", "");
			}
			etRecipient.setText(messageNumber);
			etMessage.requestFocus();
			setTitle(getString(R.string.string_message_newmess));
		} else {
			setTitle(getString(R.string.string_message_to));
		}

		messageLength = findViewById(R.id.messageLength);

		// The length filter also applies to text passed to setText, so a prefilled message longer
		// than 1000 characters is cut to 1000.
		final InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(1000);
		etMessage.setFilters(fArray);

		etMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				// Because of the filter the length never goes above 1000, so the else branch is
				// reached only at exactly 1000; 42 characters shows "42/1000".
				if (etMessage.length() < 1000)
				{
					messageLength.setText(etMessage.length() + "/1000");
				}
				else
				{
					messageLength.setText("1000/1000");
				}

				// The recipient watcher below repeats this check, so a change in either field
				// updates the button.
				if ((etMessage.length() == 0) || (etRecipient.length() == 0)) {
					btnSend.setEnabled(false);
				} else {
					btnSend.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}
		});

		// Re-check the send button whenever the recipient changes
		etRecipient.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {

				if ((etMessage.length() == 0) || (etRecipient.length() == 0)) {
					btnSend.setEnabled(false);
				} else {
					btnSend.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}
		});

		// Set after the watcher is registered, so the counter and the Send state reflect the
		// prefilled text. The recipient was set before its watcher existed, so it does not change
		// the button itself.
		if (message != null) {
			etMessage.setText(message);
			etMessage.setFocusable(true);
		}
		L.print(2, TAG, "setUI()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The title is changed when the screen loses focus. setUI sets its own title again only on
		// creation.
		setTitle(getString(R.string.desc_message_compose));

	}

	@Override
	public void onClick(final View v) {

		// Only WRITE_CONTACTS is checked. When it is missing, both read and write permissions are
		// requested, and the answer comes back to onActivityResult under
		// CONTACTS_PERMISSION_REQUEST_CODE.
		if (v == useContact) {
			if (ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
			{
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, CONTACT_PICKER_RESULT);
			}
			else   // request users permission.
				PermissionRequestActivity.start(ComposeMessageActivity.this,
						CONTACTS_PERMISSION_REQUEST_CODE,
						new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
						getString(R.string.contact_rationale_message),
						getString(R.string.contact_permanently_denied));

		} else if (v == btnSend) {

			String pin = Configuration.isSimPin;
			// A SIM state of "absent" or "unknown", in any letter case, blocks sending and shows
			// an alert instead.
			if(pin.equalsIgnoreCase("absent") || pin.equalsIgnoreCase("unknown"))
			{
				String transceiver = Configuration.transceiver;
				String alertMessage = null;
				String alertTitle = "";
				// transceiver must be at least 2 characters long, or substring throws.
				String transcProvider = transceiver.substring(0, 2); // the first 2 characters identify the provider
				if (transcProvider.equals("TM")) // Transreceiver = TM
				{
					alertMessage = getResources().getString(R.string.alert_sim_absent);
				}
				else
				{
					alertMessage = getResources().getString(R.string.alert_sim_absent_tm);
				}

				showAlertPopup(alertTitle, alertMessage, "none").show();
				return;

			}

			// Spaces are removed because neither validation pattern allows them, e.g. "+1 555
			// 0100" becomes "+15550100"; a leading "00" becomes "+", the form sendSMS stores.
			final String toNumber = etRecipient.getText().toString().replaceAll(" ","").replaceFirst("^00", "+");

			// Only spaces can reach this branch with Send enabled. For example, "   " becomes ""
			// after space removal and gets the empty-recipient toast.
			if (toNumber.equals("")) {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
						getApplicationContext(),
						getApplicationContext().getString(
								R.string.toast_textmessage_empty_recipient));

			} else if (emailAndPhoneValidator(getApplicationContext(), toNumber)) {

				if (etMessage.getText().toString().equals("")) {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
							getApplicationContext(),
							getString(R.string.toast_textmessage_empty_message));

				} else {
					// The old record is deleted before sendSMS runs, whatever sendSMS returns.
					if (editMessageId != null) {
						mMessageModel.deleteMessage("message_id",
								new String[] { editMessageId });
					}

					// Only on success does the screen open the conversation for toNumber and
					// finish. On false it stays open with the typed text kept.
					if(mSipManager.sendSMS(toNumber,
							etMessage.getText().toString(), editMessageId))
					{
						Intent intent = new Intent(this, ConversationActivity.class);
						intent.putExtra("recipientNumber", toNumber);
						startActivity(intent);
						finish();
					}

				}
			}

		}
	}

	public static boolean emailAndPhoneValidator(final Context context,
			final String toNumber) {
		final String EMAIL_REGEX = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@" +
				"[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		final Pattern emailPattern = Pattern.compile(EMAIL_REGEX);
		final Matcher emailMatcher = emailPattern.matcher(toNumber);

		final String phoneRegex = "^[+]?[0-9]{1,50}$";

		final Pattern phonePattern = Pattern.compile(phoneRegex);
		final Matcher phoneMatcher = phonePattern.matcher(toNumber);

		if (!emailMatcher.matches() && !phoneMatcher.matches()) {
			ToastAlert.showToastMessage(Toast.LENGTH_SHORT, context,
					context.getString(R.string.setting_invalid_email_or_phoneNumber));

			return false;
		} else {
			// if it's a phone number, just return true
			if (phoneMatcher.matches()) {
				return true;
			}
			// if it's an email address match and also less than or equal to
			// 100 characters long return true
			else if (emailMatcher.matches() && toNumber.length() <= 100) {
				return true;
			} else {
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
						context, context.getString(R.string.setting_invalid_email_or_phoneNumber));
				return false;
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Any touch the activity receives hides the keyboard, and the event is still passed on to
		// the superclass.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(etMessage.getApplicationWindowToken(),
					0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
		// Other request codes, and any result other than RESULT_OK, are ignored.
		switch (reqCode) {
		case PICK_CONTACT:

			if (resultCode == Activity.RESULT_OK) {

				getContactInfo(data);
			}
			break;
		case CONTACTS_PERMISSION_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, CONTACT_PICKER_RESULT);
			}
			break;
		}
	}

	/**
	 * The last path segment of the picked URI is used as the contact id for both the Phone and the
	 * Email queries. Numbers and e-mail addresses go into one list that drives the choice below.
	 */
	private void getContactInfo(final Intent intent) {

		// phone numbers and e-mail addresses of the picked contact
		final List<String> phonenumbers = new ArrayList<String>();
		String phoneNo = "";
		String email = "";
		Cursor cursor = null;
		Uri result = null;

		try {
			result = intent.getData();
			String id = null;
			if (result != null)
				id = result.getLastPathSegment();
			cursor = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
					new String[] { id }, null);

			int phoneIdx = 0;
			if (cursor != null)
				phoneIdx = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			// Each number loses dashes and parentheses before PhoneTools.cleanPhoneNumber is
			// applied, in the order the cursor returns them.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					phoneNo = cursor.getString(phoneIdx);
					phoneNo = phoneNo.replace("-", "");
					phoneNo = phoneNo.replace("(", "");
					phoneNo = phoneNo.replace(")", "");
					phoneNo = PhoneTools.cleanPhoneNumber(phoneNo);
					phonenumbers.add(phoneNo);
					cursor.moveToNext();
				}
			}
			final List<String> emails = new ArrayList<String>();
			Cursor emailCur = getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
					new String[] { id }, null);

			while (emailCur != null && emailCur.moveToNext()) {
				email = emailCur
						.getString(emailCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				final int type = emailCur
						.getInt(emailCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
				final String label = emailCur
						.getString(emailCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				final String DATA1 = emailCur
						.getString(emailCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA2));
				System.out.println("Email Id" + email);
				// E-mail addresses share the list with the numbers, so the dialog can offer both.
				phonenumbers.add(email);
			}

			if (emailCur != null) {
				emailCur.close();
				emailCur = null;
			}

		} catch (final Exception ex) {
			L.print(0, TAG, "getContactInfo()" + ex.getMessage());

		} finally {
			if (cursor != null) {
				L.print(1, "ComposeMessageActivity.getContactInfo()",
						"Closing Cursor");
				cursor.close();
				cursor = null;
			}
			final CharSequence items[] = phonenumbers.toArray(new String[phonenumbers
					.size()]);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.Choose_a_number));
			builder.setAdapter(actionAdapter.new ActionListAdapter(this, items),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int item) {
							final Intent intent1 = new Intent(
									android.content.Intent.ACTION_INSERT_OR_EDIT);
							// The picked entry can be an e-mail address as well as a number; only
							// numbers go through the phone cleanup.
							String s = items[item].toString();
							if (!s.contains("@")) {
								s = s.replace("-", "");
								s = PhoneTools.cleanPhoneNumber(s);
							}
							// Setting the recipient fires its watcher, which enables Send if a
							// message is already typed.
							etRecipient.setText(s);
						}
					});
			final AlertDialog al = builder.create();
			// The dialog is shown only for two or more entries; a single entry or none goes to the
			// else branch.
			if (phonenumbers.size() > 1) {
				al.show();
				try {
					final int titleDividerId = getResources()
							.getIdentifier("alertTitle", "id", "android");
					@SuppressWarnings("unused")
					final TextView titleDivider = (TextView) al
							.findViewById(titleDividerId);
				} catch (final Exception e) {
					L.print(0, TAG, "getContactInfo()" + e.getMessage());
					e.printStackTrace();
				}

			} else {
				// phoneNo and email hold the last values read by the loops. With one number it is
				// used, with only one e-mail that is used, and with none both are "", which clears
				// the recipient.
				if (!phoneNo.equals("")) {
					String s = phoneNo;
					s = s.replace("-", "");
					s = s.replace("(", "");
					s = s.replace(")", "");
					etRecipient.setText(s);
				} else
					etRecipient.setText(email);
			}
		}
	}

	private void setupSip(final Bundle savedInstanceState) {

		try {
			// SipManager is a shared instance, given the application context and the default
			// preferences read in onCreate.
			mSipManager = SipManager.getInstance(getApplicationContext());
			SipManager.setContext(getApplicationContext());
			mSipManager.setSharedPreferences(settings);
		} catch (Exception ex) {
			L.print(0, TAG, "setupSip()" + ex.getMessage());
			ex.printStackTrace();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The banner is set again on every resume, so it reflects the current state when the
			// screen returns.
			final LinearLayout layoutTopStatusBar = findViewById(R.id.layoutTopStatusBar);
			setBannerLayout(layoutTopStatusBar);
		} catch (final Exception ex) {
			L.print(0, TAG, "onResume()" + ex.getMessage());
			ex.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		L.print(2, TAG, "onDestroy() ");
		finish();
	}

	public void onBackPressed() {

		// An exception from finish is caught, so super.onBackPressed still runs.
		try {
			L.print(2, TAG, "onKeyDown back");
			finish();

		} catch (final Exception ex) {
			L.print(0, TAG, "onKeyDown" + ex.getMessage());
			ex.printStackTrace();
		}
		super.onBackPressed();
	}

}
