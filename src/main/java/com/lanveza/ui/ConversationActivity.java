/*
 * Shows the SMS conversation with one recipient and lets the user send, delete, resend or edit its
 * messages. onCreate gets the SipManager, wires the views, sets the read flag on the recipient's
 * messages and loads the conversation cursor into a CursorAdapter. While the screen is resumed, a
 * broadcast receiver re-queries that cursor when a new message arrives or a send status changes.
 * Sending, deleting and call setup run as AsyncTasks that reload mCursor and swap it into the
 * adapter on the UI thread. The loader fields are non-null only while their task is running.
 */
package com.lanveza.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.BannerValues;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.Task;
import com.lanveza.model.MessageModel;
import com.lanveza.sips.SipManager;
import com.lanveza.utils.ActionAdapter;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;
import com.lanveza.webservices.PerformTask;

public class ConversationActivity extends TheAppActivity implements View.OnClickListener {

	private final String TAG = ConversationActivity.class.getCanonicalName();
	/**
	 * Filled in onCreate before setList builds ConversationAdapter, whose contactItems copies
	 * these strings; messageOptions matches the tapped label against them with equals, so both
	 * must come from the same values.
	 */
	private String DELETE;
	private String RESEND;
	private String EDIT;
	private TextView txtRecipientName;
	private TextView txtRecipientNumberOrEmail;
	private TextView messageLenght;
	/**
	 * Replaced in setList by recipient_name from the cursor's last row, which may be null; the
	 * Edit option and onPause fall back when it is null.
	 */
	private String recipientName ="";
	/**
	 * Read from the "recipientNumber" extra in setUI and used as the key for every conversation
	 * query and for the read-flag update; stays null when the intent has no extras.
	 */
	private String recipientNumber;
	private ListView lstMessage;
	private EditText etMessage;
	private ImageButton btnSend, btnConversationDelete;
	private ImageButton btnConversationBack;
	private SipManager mSipManager;
	private String dialNumber;
	private ConversationAdapter conversationAdapter;
	private AlertDialog alert;
	private ActionAdapter actionAdapter;
	private MessageModel mMessageModel;
	private ReceiveMessages mReceiveMessages;
	/**
	 * Keeps registration and unregistration paired across onResume, onPause and onDestroy, so the
	 * receiver is never registered twice or unregistered when it is not registered.
	 */
	private Boolean receiverIsRegistered = false;
	/**
	 * The inner loaders each declare their own pDialog, which shadows this field;
	 * DeleteMessageLoader and ReceiveMessages read this outer one.
	 */
	public ProgressDialog pDialog = null;
	private LinearLayout layoutTopStatusBar;
	/**
	 * Holds the running send task and is reset to null in its onPostExecute.
	 */
	private SendMessageLoader mSendMessageLoader;
	/**
	 * Set when the failed-message options dialog opens and cleared by every way out of it, so
	 * repeated taps cannot stack dialogs.
	 */
	private boolean isMessageOptionsSelected = false;
	/**
	 * Non-null only while a call task runs; it blocks starting a second call task and also blocks
	 * sending.
	 */
	private MakeCallLoader mMakeCallLoader;
	/**
	 * Replaced by every reload of the conversation; onBackPressed closes it and sets it to null.
	 */
	private Cursor mCursor;
	private SharedPreferences settings;
	protected DeactivateInternetCall mDeactivateInternetCall;
	protected Intent intent;
	/**
	 * These action strings must match the ones tested in ReceiveMessages.onReceive.
	 */
	private IntentFilter mIntentFilterNewMessage = new IntentFilter("com.lanveza.NEW_MESSAGE");
	private IntentFilter mIntentFilterUpdatedMessage = new IntentFilter("com.lanveza.ACTION_UPDATE_SMS_STATUS");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		DELETE = getString(R.string.delete);
		RESEND = getString(R.string.resend);
		EDIT = getString(R.string.edit);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		setTitle(R.string.string_message_newmess);
		// The order matters: setupSip needs settings, and setUI reads recipientNumber and finds
		// the header views that setList fills in. An exception skips the remaining steps and is
		// only logged.
		try {
			mReceiveMessages = new ReceiveMessages();
			mMessageModel = new MessageModel(getApplicationContext());
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			setupSip();
			setUI();
			setList();
		} catch (Exception e) {
			L.print(0, TAG, "onCreate() " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Marks the recipient's messages with the read flag, loads the conversation and binds it to
	 * the list. The header name comes from the cursor's last row.
	 */
	private void setList() {

		ContentValues values = new ContentValues();
		// Sets read_flag to 0 on every row of this user for this recipient before the conversation is loaded.
		values.put("read_flag", MessageModel.READ);
		// The update is limited to rows of the signed-in Configuration.userName for this
		// recipient.
		mMessageModel.updateMessage(values, "recipient_number = ? AND user = ?", new String[] { recipientNumber, Configuration.userName });
		values.clear();
		mCursor = mMessageModel.getConversation(recipientNumber);
		if (mCursor.moveToLast()) {
			String name = mCursor.getString(mCursor.getColumnIndex("recipient_name"));
			recipientName = name;
			txtRecipientName.setText(name != null ? name : "");
		}
		txtRecipientNumberOrEmail.setVisibility(View.GONE);
		conversationAdapter = new ConversationAdapter(getApplicationContext(), mCursor, CursorAdapter.FLAG_AUTO_REQUERY);
		lstMessage = findViewById(R.id.conversationList);
		lstMessage.setAdapter(conversationAdapter);
		conversationAdapter.changeCursor(mCursor);
		// ALWAYS_SCROLL keeps the list pinned to its bottom whenever the adapter's data changes,
		// so newly loaded messages come into view.
		lstMessage.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lstMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				L.print(2, TAG, "lstMessage onItemClick");
			}
		});
		lstMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				L.print(2, TAG, "lstMessage onItemLongClick position  index" + position + " " + id);
				// CursorAdapter supplies the row's "_id" column as id, which is why the delete
				// confirmation passes "_id" as the column to match. The options dialog instead
				// deletes by "message_id".
				showAlert(getString(R.string.delete), getString(R.string.alert_message_delete), String.valueOf(id)).show();
				return true;
			}
		});

		actionAdapter = new ActionAdapter();
		lstMessage.setSelection(lstMessage.getCount() - 1);
	}

	@Override
	public void onBackPressed() {
		try {
			// The cursor is closed here and set to null so that later code does not reuse a closed
			// cursor.
			if (mCursor != null) {
				L.print(1, "ConversationActivity.onBackPressed()", "Closing Cursor");
				mCursor.close();
				mCursor = null;
			}
		} catch (Exception e) {
			L.print(1, TAG, "onback failed: " + e.getMessage());
		}
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch not consumed by a child view hides the soft keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(etMessage.getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {

		// Stops delivery of refresh broadcasts while the screen is not in front.
		if (receiverIsRegistered) {
			unregisterReceiver(mReceiveMessages);
			receiverIsRegistered = false;
			setTitle(recipientName != null ? recipientName : "");
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			layoutTopStatusBar = findViewById(R.id.layoutTopStatusBar);
			setBannerLayout(layoutTopStatusBar);

			if (!receiverIsRegistered) {
				// The same receiver instance is registered for both filters. RECEIVER_NOT_EXPORTED
				// restricts it to broadcasts sent from within this app.
				ContextCompat.registerReceiver(this, mReceiveMessages, mIntentFilterNewMessage, ContextCompat.RECEIVER_NOT_EXPORTED);
				ContextCompat.registerReceiver(this, mReceiveMessages, mIntentFilterUpdatedMessage, ContextCompat.RECEIVER_NOT_EXPORTED);
				receiverIsRegistered = true;
			}
			// Re-queries on every resume so that changes made elsewhere, such as in
			// DeleteConversationActivity, appear. If mCursor is null or the new query returns no
			// rows, for example after the whole conversation was deleted, the activity closes.
			if (mCursor != null && (mCursor = mMessageModel.getConversation(recipientNumber)).moveToFirst()) {
				conversationAdapter.changeCursor(mCursor);
			} else {
				finish();
			}
		} catch (Exception e) {
			L.print(0, TAG, "onResume() " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (receiverIsRegistered) {
			unregisterReceiver(mReceiveMessages);
			receiverIsRegistered = false;
			if (mCursor != null) {
				L.print(1, "ConversationActivity.onDestroy()", "Closing Cursor");
				mCursor.close();
				mCursor = null;
			}
		}
		L.print(2, TAG, "onDestroy");
		this.finish();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {

				case R.id.btnSend:
					try {
						// A message is sent only when Configuration.isSimPin is neither "absent"
						// nor "unknown", compared without case. Otherwise a SIM alert is shown,
						// chosen by the first two characters of Configuration.transceiver. A value
						// shorter than two characters makes substring throw, and the inner catch
						// logs it.
						if (!(Configuration.isSimPin.equalsIgnoreCase("absent") || (Configuration.isSimPin.equalsIgnoreCase("unknown")))) {
							if (!etMessage.getText().toString().equals("")) {
								// No send starts while a call task is running.
								if (mMakeCallLoader == null) {
									mSendMessageLoader = new SendMessageLoader();
									mSendMessageLoader.execute();
									// execute runs onPreExecute synchronously, so sendSMS has
									// already read the text before the field is cleared here.
									etMessage.setText("");
									messageLenght.setText("0/1000");
								}
							} else {
								ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_textmessage_empty_message));
							}
						} else {
							if(Configuration.transceiver.substring(0, 2).equals("TM")) {
							showAlertPopup("", getResources().getString(R.string.alert_sim_absent), "none").show();
							}else {
								showAlertPopup("", getResources().getString(R.string.alert_sim_absent_tm), "none").show();
							}
						}
					} catch (Exception e) {
						L.print(0, TAG, "onClick() " + e.getMessage());
						e.printStackTrace();
					}
					break;

				case R.id.btnConversationDelete:
					Intent mIntent = new Intent(ConversationActivity.this, DeleteConversationActivity.class);
					// DeleteConversationActivity receives only the number; when this screen
					// resumes, onResume re-queries and closes if nothing is left.
					mIntent.putExtra("recipientNumber", recipientNumber);
					startActivity(mIntent);
					break;

				case R.id.btnConversationBack:
					onBackPressed();
					break;

				default:
					break;
			}
		} catch (Exception e) {
			L.print(0, TAG, "onClick() " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void setupSip() {
		try {
			// SipManager is a shared singleton. settings must already be assigned, because it is
			// passed to the manager here.
			mSipManager = SipManager.getInstance(getApplicationContext());
			SipManager.setContext(getApplicationContext());
			mSipManager.setSharedPreferences(settings);
		} catch (Exception e) {
			L.print(0, TAG, "setupSip() " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void setUI() {

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			recipientNumber = mBundle.getString("recipientNumber");
		}
		txtRecipientName = findViewById(R.id.txtRecipientName);
		txtRecipientNumberOrEmail = findViewById(R.id.txtRecipientNumberOrEmail);
		messageLenght = findViewById(R.id.messageLength);
		txtRecipientNumberOrEmail.setText(recipientNumber);
		btnSend = findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		// Send stays disabled until the TextWatcher sees at least one character.
		btnSend.setEnabled(false);
		btnConversationDelete = findViewById(R.id.btnConversationDelete);
		btnConversationDelete.setOnClickListener(this);
		btnConversationBack = findViewById(R.id.btnConversationBack);
		btnConversationBack.setOnClickListener(this);
		etMessage = findViewById(R.id.edTxMessage);
		InputFilter[] filterArray = new InputFilter[1];
		// The filter caps input at 1000 characters, so the counter reads for example "999/1000"
		// and then "1000/1000" from the else branch; it can never exceed the cap.
		filterArray[0] = new InputFilter.LengthFilter(1000);
		etMessage.setFilters(filterArray);
		etMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (etMessage.length() < 1000) {
					messageLenght.setText(etMessage.length() + "/1000");
				} else {
					messageLenght.setText("1000/1000");
				}
				// The button state is recomputed on every change, so clearing the field after a
				// send disables the button again.
				if (etMessage.length() == 0) {
					btnSend.setEnabled(false);
				} else {
					btnSend.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		L.print(2, TAG, "setUI()");
	}

	@SuppressWarnings("deprecation")
	public AlertDialog showAlert(String title, String message, final String id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new DeleteMessageLoader("_id", id).execute();
			}
		});
		return builder.create();
	}

	@SuppressWarnings("deprecation")
	public AlertDialog messageOptions(String title, final CharSequence[] contactItems, final String id, final String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		android.content.DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int index) {

				if (contactItems[index].equals(DELETE)) {
					// Here the row is matched by "message_id", which bindView read from the cursor
					// as row_id.
					new DeleteMessageLoader("message_id", id).execute();
				} else if (contactItems[index].equals(RESEND)) {
					// Resend removes the old row and then calls sendSMS with the same id, passed
					// as its third argument. The conversation is reloaded at once on the UI
					// thread, with no progress dialog.
					mMessageModel.deleteMessage("message_id", new String[] { id });
					mSipManager.sendSMS(recipientNumber, message, id);
					mCursor = mMessageModel.getConversation(recipientNumber);
					conversationAdapter.changeCursor(mCursor);
				} else if (contactItems[index].equals(EDIT)) {
					// Edit hands the text and its id to ComposeMessageActivity and closes this
					// screen. The recipient name falls back to the number when it is null.
					intent = new Intent(ConversationActivity.this, ComposeMessageActivity.class);
					intent.putExtra("messNumber", recipientNumber);
					intent.putExtra("recipientName", recipientName != null ? recipientName : recipientNumber);
					intent.putExtra("message", message);
					intent.putExtra("messageId", id);
					startActivity(intent);
					finish();
				}
				// Cleared after any choice, so the next tap on a failed message can open the
				// dialog again.
				isMessageOptionsSelected = false;
			}
		};
		builder.setAdapter(actionAdapter.new ActionListAdapter(this, contactItems), onClickListener);
		android.content.DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int index) {
				dialog.cancel();
				isMessageOptionsSelected = false;
			}
		};
		builder.setNegativeButton(R.string.cancel, onClickListener2);
		// Covers dismissal by the back key, which does not run the Cancel button's listener.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				isMessageOptionsSelected = false;
			}
		});
		alert = builder.create();
		alert.show();
		return alert;
	}

	@SuppressWarnings("deprecation")
	public AlertDialog showAlert(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if (mMakeCallLoader == null) {
					mMakeCallLoader = new MakeCallLoader("prioritycallType");
					mMakeCallLoader.execute();
				}
			}
		});
		return builder.create();
	}

	/**
	 * Deletes the rows whose given column equals the id on a worker thread, re-queries the
	 * conversation and swaps the new cursor into the adapter when done.
	 */
	class DeleteMessageLoader extends AsyncTask<Void, Void, Cursor> {

		private ProgressDialog progressDialog;
		private String mWhereClause;
		private String mId;

		DeleteMessageLoader(String wherClause, String id) {
			this.mWhereClause = wherClause;
			this.mId = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(ConversationActivity.this);
			progressDialog.setMessage(getString(R.string.dialog_deleting_message));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Larger dialog text on 7-inch tablets
			TextView txtMessage = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			// The text size is 22 when the screen_type resource equals "7-inch-tablet", and 15
			// otherwise.
			txtMessage.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			try {
				// A separate MessageModel is created for the worker thread. The outer mCursor is
				// assigned from that thread and the same cursor is returned.
				MessageModel model = new MessageModel(getApplicationContext());
				model.deleteMessage(mWhereClause, new String[] { mId });
				mCursor = model.getConversation(recipientNumber);
				return mCursor;
			} catch (Exception e) {
				L.print(0, TAG, "onClick" + e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null cursor means the delete or the query threw. If the refreshed conversation has
			// no rows, moveToFirst fails and the screen closes.
			if (cursor != null && pDialog == null) {
				conversationAdapter.changeCursor(cursor);
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.deleted));
				if (!cursor.moveToFirst()) {
					finish();
				}
			}

		}
	}

	/**
	 * sendSMS runs in onPreExecute on the UI thread with a null message id; its boolean result
	 * decides everything that follows. The progress dialog appears only when that result is true.
	 */
	private class SendMessageLoader extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog pDialog;
		private boolean smsAck;

		protected void onPreExecute() {
			super.onPreExecute();
			smsAck = mSipManager.sendSMS(recipientNumber, etMessage.getText().toString(), null);
			if (smsAck) {
				pDialog = new ProgressDialog(ConversationActivity.this);
				pDialog.setMessage(getString(R.string.dialog_please_wait));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				TextView txtMessage = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
				txtMessage.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
			}
		};

		@Override
		protected Boolean doInBackground(Void... params) {

			// On failure the worker waits 1000 ms before returning; on success it returns at once.
			if (!smsAck) {
				SystemClock.sleep(1000);
			}
			return smsAck;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}
				// The list is reloaded only after a successful send, but mSendMessageLoader is
				// cleared in every case.
				if (result) {
					mCursor = mMessageModel.getConversation(recipientNumber);
					conversationAdapter.changeCursor(mCursor);
				}
				mSendMessageLoader = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a SIP message of the given call type, waits, then places the call only if
	 * Configuration.callPriorityMessFlag is true at that point. doInBackground always returns
	 * true, and onPostExecute does not use the result.
	 */
	private class MakeCallLoader extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog pDialog;
		String makeCallType;

		public MakeCallLoader(String makeCallType) {
			this.makeCallType = makeCallType;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ConversationActivity.this);
			pDialog.setMessage(getString(R.string.dialog_please_wait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			TextView txtMessage = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			txtMessage.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
		};

		@Override
		protected Boolean doInBackground(Void... params) {

			if (makeCallType.equals("prioritycallType")) {
				// The priority request carries Configuration.ACTIVE_CALL_PRIORITY as its text.
				SipManager.getInstance(getApplicationContext()).sendMessage(String.valueOf(Configuration.ACTIVE_CALL_PRIORITY), "CALLPRIORITYMESSAGE",
						"CALLPRIORITYMESSAGE");
			} else if (makeCallType.equals("EMERGENCY_CALL")) {
				// The body joins a fixed prefix and the number, so dialNumber "100" gives
				// "EMERGENCY|100".
				SipManager.getInstance(getApplicationContext()).sendMessage("EMERGENCY|" + dialNumber, "EMERGENCY_CALL", "EMERGENCY_CALL");
			}
			// A fixed 2000 ms pause comes before onPostExecute reads callPriorityMessFlag.
			SystemClock.sleep(2000);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}
				// The flag is cleared after makeCall, so each accepted request places at most one
				// call. If the flag is false, the toast depends on the call type, and an
				// unrecognised type shows nothing.
				if (Configuration.callPriorityMessFlag) {
					SipManager.getInstance(getApplicationContext()).makeCall(dialNumber, false, true, "");
					Configuration.callPriorityMessFlag = false;
				} else if (makeCallType.equals("prioritycallType")) {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_higher_priority_call_not_allowed));
				} else if (makeCallType.equals("EMERGENCY_CALL")) {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_emergency_not_allowed));
				}
				mMakeCallLoader = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a "set state" task with value "0" of type bool through PerformTask, then waits. If the
	 * reply has error 0, no call task is running, and BannerValues reports internet status 6 or 0,
	 * it chains a MakeCallLoader of the same call type.
	 */
	private class DeactivateInternetCall extends AsyncTask<Void, Void, PerformTaskResponse> {
		private ProgressDialog pDialog;
		private PerformTaskResponse pResponse = null;
		private boolean taskFailed = false;
		String makeCallType;
		private Task internetTask;

		public DeactivateInternetCall(String makeCallType) {
			this.makeCallType = makeCallType;
			internetTask = new Task();
			internetTask.setTaskID("2");
			internetTask.setName("set state");
			internetTask.setValue("0");
			internetTask.setDataType("bool");
		}

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ConversationActivity.this);
			pDialog.setMessage(getString(R.string.dialog_please_wait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			TextView txtMessage = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
			txtMessage.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
		};

		@Override
		protected PerformTaskResponse doInBackground(Void... params) {
			try {

				// If Configuration.isMaxwellConnected() is false, no task is sent; pResponse stays
				// null and taskFailed stays false, so onPostExecute shows nothing.
				if (Configuration.isMaxwellConnected()) {
					pResponse = new PerformTask(internetTask).performTask();
				}
				// The 5000 ms wait runs whether or not the task was sent.
				SystemClock.sleep(5000);
				return pResponse;
			} catch (Exception e) {
				e.printStackTrace();
				taskFailed = true;
			}
			return pResponse;
		}

		@Override
		protected void onPostExecute(PerformTaskResponse pResponse) {
			try {
				if (pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}
				if (pResponse != null) {
					if (pResponse.getError() == 0) {
						if (mMakeCallLoader == null && (BannerValues.getInternetConnectionStatus() == 6 || BannerValues.getInternetConnectionStatus() == 0)) {
							mMakeCallLoader = new MakeCallLoader(makeCallType);
							mMakeCallLoader.execute();
						} else {
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.dialog_internet_not_deactive));
						}
					} else {
						// A non-zero error shows the server's own error message instead of a fixed
						// string.
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pResponse.getErrorMessage());
					}
				} else if (taskFailed) {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.dialog_internet_not_deactive));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared after every outcome, including exceptions caught above.
			mDeactivateInternetCall = null;
		}
	}

	/**
	 * Refreshes the open conversation from broadcasts. A new message reloads only while the outer
	 * pDialog is null. A status update always reloads, reattaches the adapter and selects the last
	 * row.
	 */
	public class ReceiveMessages extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (null != action) {
				// Actions are compared without case against the two registered filter actions.
				if (action.equalsIgnoreCase("com.lanveza.NEW_MESSAGE")) {
					if (pDialog == null) {
						mCursor = mMessageModel.getConversation(recipientNumber);
						conversationAdapter.changeCursor(mCursor);
					}
				} else if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_UPDATE_SMS_STATUS")) {
					mCursor = mMessageModel.getConversation(recipientNumber);
					lstMessage.setAdapter(conversationAdapter);
					lstMessage.setSelection(lstMessage.getCount() - 1);
					conversationAdapter.changeCursor(mCursor);
				}
			}
		}
	}

	/**
	 * Binds each conversation row to a sent or received bubble. For sent rows it shows a delivery
	 * hint and, on failure, a button that opens messageOptions.
	 */
	class ConversationAdapter extends CursorAdapter {

		LayoutInflater inflater;
		/**
		 * Built once, when the adapter is constructed in setList, from the labels onCreate has
		 * already set.
		 */
		final CharSequence[] contactItems = { DELETE, EDIT, RESEND };

		public ConversationAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, final Cursor cursor) {

			// message_id, not the adapter's "_id", is what the options dialog uses to delete,
			// resend or edit.
			final String row_id = cursor.getString(cursor.getColumnIndex("message_id"));
			ViewHolder holder = (ViewHolder) view.getTag();
			final String message = cursor.getString(cursor.getColumnIndex("message"));
			holder.btnSentFailed.setContentDescription(getString(R.string.message_status_failed));
			// A new listener is set on every bind because row views are recycled; it captures this
			// row's id and text.
			holder.btnSentFailed.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					L.print(1, TAG, "btnSentFailed onClick " + row_id);
					// Set after the call, so a second tap before a choice is made finds the flag
					// already true and is ignored.
					if (!isMessageOptionsSelected) {
						messageOptions(getString(R.string.dialog_message_options), contactItems, row_id, message);
						isMessageOptionsSelected = true;
					}
				}
			});
			holder.txtMessageDate.setVisibility(View.VISIBLE);
			// One timestamp feeds both the date line shown on every row and the time inside the
			// bubble.
			String dateTime = cursor.getString(cursor.getColumnIndex("time"));
			holder.txtMessageDate.setText(DateUtil.getLocalLongDate(getApplicationContext(), dateTime));
			String type = cursor.getString(cursor.getColumnIndex("message_type"));
			// Only "sent" selects the sent layout; any other type is shown as received.
			if (type.equals("sent")) {
				holder.layoutSentMessage.setVisibility(View.VISIBLE);
				holder.layoutReceivedMessage.setVisibility(View.GONE);
				holder.txtSentTime.setText(DateUtil.getLocalLongTime(getApplicationContext(), dateTime));
				holder.txtSentMessage.setText(cursor.getString(cursor.getColumnIndex("message")));
				// A null status_flag is handled like an unrecognised value: the status text
				// becomes INVISIBLE, keeping its space, and the retry button is hidden.
				String messageStatus = cursor.getString(cursor.getColumnIndex("status_flag"));
				if (messageStatus != null) {
					// Show the delivery state of a sent message
					switch (messageStatus) {
						// All three failure states get the same failed hint and the retry button
						// that opens messageOptions.
						case "error":
						case "forbidden":
						case "failed":
							holder.txtSentMessageStatus.setHint(getString(R.string.message_status_failed));
							holder.txtSentMessageStatus.setVisibility(View.VISIBLE);
							holder.btnSentFailed.setVisibility(View.VISIBLE);
							break;

						case "stored":
							L.print(0, "ConversationActivity", "bindView, row_id: " + row_id + ", smsStatus = SMS_ACK_STATUS_IN_PROGRESS");
							holder.txtSentMessageStatus.setHint(getString(R.string.message_status_sending));
							holder.txtSentMessageStatus.setVisibility(View.VISIBLE);
							holder.btnSentFailed.setVisibility(View.GONE);
							break;

						case "processed":
							// Unlike the default case, this leaves txtSentMessageStatus visibility
							// unchanged from the recycled view.
							holder.txtSentMessageStatus.setHint(null);
							holder.btnSentFailed.setVisibility(View.GONE);
							break;

						default:
							holder.txtSentMessageStatus.setHint(null);
							holder.txtSentMessageStatus.setVisibility(View.INVISIBLE);
							holder.btnSentFailed.setVisibility(View.GONE);
							break;
					}
				} else {
					holder.txtSentMessageStatus.setHint(null);
					holder.txtSentMessageStatus.setVisibility(View.INVISIBLE);
					holder.btnSentFailed.setVisibility(View.GONE);
				}
			} else {
				holder.layoutReceivedMessage.setVisibility(View.VISIBLE);
				holder.layoutSentMessage.setVisibility(View.GONE);
				// Hidden explicitly because a recycled view may have shown it for a failed sent
				// message.
				holder.btnSentFailed.setVisibility(View.GONE);
				holder.txtReceiveTime.setText(DateUtil.getLocalLongTime(getApplicationContext(), dateTime));
				holder.txtReceivedMessage.setText(cursor.getString(cursor.getColumnIndex("message")));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Child views are looked up once per inflated row and cached in a ViewHolder tag,
			// which bindView reads back instead of searching again.
			View view = LayoutInflater.from(context).inflate(R.layout.chatmessage_listitem, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.txtMessageDate = view.findViewById(R.id.txtMessageDate);
			holder.layoutSentMessage = view.findViewById(R.id.layoutSentMessage);
			holder.txtSentTime = view.findViewById(R.id.txtSentTime);
			holder.txtSentMessage = view.findViewById(R.id.txtSentMessage);
			holder.layoutReceivedMessage = view.findViewById(R.id.layoutReceivedMessage);
			holder.txtReceiveTime = view.findViewById(R.id.txtReceivedTime);
			holder.txtReceivedMessage = view.findViewById(R.id.txtReceivedMessage);
			holder.btnSentFailed = view.findViewById(R.id.btnSentFailed);
			holder.txtSentMessageStatus = view.findViewById(R.id.txtSentMessageStatus);
			view.setTag(holder);
			return view;
		}
	}

	/**
	 * Holds the child views of one chatmessage_listitem row for reuse across binds.
	 */
	class ViewHolder {

		TextView txtMessageDate;
		TextView txtSentTime;
		TextView txtSentMessage;
		TextView txtReceiveTime;
		TextView txtReceivedMessage;
		LinearLayout layoutSentMessage;
		LinearLayout layoutReceivedMessage;
		ImageButton btnSentFailed;
		TextView txtSentMessageStatus;
	}
}
