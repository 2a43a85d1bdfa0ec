package com.lanveza.ui;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.User;
import com.lanveza.model.MessageModel;
import com.lanveza.settings.general.MessageSettings;
import com.lanveza.storage.contacts.ContactManager;
import com.lanveza.storage.message.MessageDeleteAdapter;
import com.lanveza.storage.message.MessageListAdapter;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * =============================================================================
 * MessageReadActivity
 */
public class MessageReadActivity extends TheAppActivity implements View.OnClickListener {

	private static final String TAG = MessageReadActivity.class.getSimpleName();
	/**
	 * This is the id of the SMS banner notification. The load cancels it once nothing is unread.
	 */
	private static final int NOTIF_SMS_ID = 987654319;

	/* Layout & adapter globally decalred. */
	private LayoutInflater inflater;
	private MessageListAdapter mListAdapter = null; // Adapter for all messages
	private MessageDeleteAdapter mDeleteAdapter; // Adapter for delete messages

	private ArrayList<HashMap<String, Object>> messageItemsList; // MASTER LIST whose items are maintained current
																 // so as to be displayed on the three tabs below
	// TODO Simplify management of MASTER LIST below:-
	//  i. consider abandoning the dual use of same name but with different HashMap content
	//  ii. more centrally manage ListAdapters activated by the different tabs
	private ArrayList<HashMap<String, Object>> allMessageItemsList; // TAB1
	private ArrayList<HashMap<String, Object>> favouriteMessageItemsList; // TAB2
	private ArrayList<HashMap<String, Object>> smsMessageItemsList; // TAB3

	/* Layout elements globally declared. */
	private ListView lstMessage, lstDeleteMessage;
	private RelativeLayout deleteLayout;
	private LinearLayout deleteLinearLayout;
	public ProgressDialog pDialog;

	/* SMS Banner Notification & its reception broadcast. */
	private ReceiveMessages receiveBroadcast = null;
	private Boolean receiverIsRegistered = false;

	/* List & variables to handle favourite message display. */
	private ContactManager cManager;
	private ArrayList<String> favouriteNumbers;
	private String[] recipientNumberList;

	/* Constant buttons identifier. */
	private final int ALL 		= 1;
	private final int FAVOURITES = 2;
	private final int SMS 		= 3;
	private final int NEW 		= 4; // button
	/**
	 * This selects which of the three lists backs the message ListView. It is only ever set to ALL
	 * in the code shown.
	 */
	private int selectedFilter 	= ALL;

	private String[] whereArgs = null; // Filter argument for deleting messages.
	private boolean isDeleteAdapter;
	private ReceiveMessages mBannerUpdate;
	private AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> messageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_inbox);

		// setUI must run before deleteMessageList, because that method hides the delete layouts
		// that setUI looks up.
		setUI();
		messageList();
		deleteMessageList();

		// These are created after the lists are set up. onResume runs after onCreate, so
		// favouriteNumbers exists before the first load reads it.
		receiveBroadcast = new ReceiveMessages();
		cManager = new ContactManager();
		favouriteNumbers = new ArrayList<String>();
    }

	/*
	 * Method used to setup UI elements with the data.
	 */
	private void setUI() {
		try {
			@SuppressWarnings("unused")
			RelativeLayout messageLayout = findViewById(R.id.messageLayout);
			Button btnDeleteConfirm = findViewById(R.id.btnDeleteConfirm);
			btnDeleteConfirm.setOnClickListener(this);

			Button btnCancelMessages = findViewById(R.id.btnCancel);
			btnCancelMessages.setOnClickListener(this);

			ImageButton btnNewMessage = findViewById(R.id.btnNew);
			btnNewMessage.setOnClickListener(this);

			deleteLinearLayout = findViewById(R.id.deleteLinearLayout);
			deleteLayout = findViewById(R.id.deleteLayout);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}// catch ends.
	}// setUI() ends.

	@Override
	protected void onPause() {
		// The receiver is registered in onResume and unregistered here, so new-message broadcasts
		// are only handled while the activity is in the foreground. The flag prevents
		// unregistering twice.
		if (receiverIsRegistered) {
			unregisterReceiver(mBannerUpdate);
			receiverIsRegistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new receiver instance is created on every resume. onPause unregisters exactly the
		// instance that is held here.
		mBannerUpdate = new ReceiveMessages();
        //noinspection ConstantConditions
        setBannerLayout((LinearLayout) findViewById(R.id.layoutTopStatusBar));
		isDeleteAdapter = false;
		// The receiver listens for the app's own new-message action, and onReceive checks the same
		// action string.
		if (!receiverIsRegistered) {
			ContextCompat.registerReceiver(this, mBannerUpdate, new IntentFilter("com.lanveza.NEW_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
			receiverIsRegistered = true;
		}
		// The same pDialog guard is used here, so returning to the activity while a load is still
		// running does not start another one.
		if (pDialog == null) {
			messageLoader = new MessageLoader(getString(R.string.dialog_please_wait));
			messageLoader.execute();
		}
	}

	@Override
	protected void onDestroy() {
		if (receiverIsRegistered) {
			unregisterReceiver(receiveBroadcast);
			receiverIsRegistered = false;
		}
		this.finish();
		super.onDestroy();
	}

	/**
	 * Method used to setup delete message list UI with the data.
	 */
	private void deleteMessageList() {
		/* Setup listview UI. */
		lstDeleteMessage = findViewById(R.id.listDeleteMessage);
		lstDeleteMessage.setCacheColorHint(0x00000000);
		lstDeleteMessage.requestFocus(0);

        lstDeleteMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				System.out.println("MessageReadActivity.deleteMessageList().new OnItemClickListener() {...}.onItemClick()");
			}
		});

		/* Setup listview visibility. */
		lstDeleteMessage.setVisibility(View.INVISIBLE);
		deleteLayout.setVisibility(View.INVISIBLE);
		deleteLinearLayout.setVisibility(View.INVISIBLE);
	}// deleteMessageList() ends.

	/**
	 * Method used to setup message list UI with the data.
	 */
	private void messageList() {
		/* ListView ready. */
		lstMessage = findViewById(R.id.listMsgMessage);

		/* Setup listener on long click to show message options. */
		lstMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				showPopupOptions(view);
				return true;
			}
		});// setOnItemLongClickListener() ends.

		/* Setup listener for item click to show message in greater detail... */
		lstMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The id is used as an index into the list of the active tab, so it must match the row
			// position in that tab's adapter. An empty number is taken to mean no conversation to
			// open.
			public void onItemClick(AdapterView<?> adapterView, View arg1, int pos,	long id) {
				try {
					// Get the recipient number:-
					String recipient_number = "";
					switch (selectedFilter) {
						case ALL:
							recipient_number = allMessageItemsList.get((int)id).get("recipient_number").toString();
							break;
						case FAVOURITES:
							recipient_number = favouriteMessageItemsList.get((int)id).get("recipient_number").toString();
							break;
						case SMS:
							recipient_number = smsMessageItemsList.get((int)id).get("recipient_number").toString();
							break;
						// The New case opens the composer and falls through with recipient_number
						// still empty, so no conversation is started.
						case NEW:
							Intent intent1 = new Intent(MessageReadActivity.this, ComposeMessageActivity.class);
							startActivity(intent1);
					}// switch ends.

					if (!recipient_number.equals("")) {
						// Start conversation activity:-
						Intent intent = new Intent(MessageReadActivity.this, ConversationActivity.class);
						intent.putExtra("recipientNumber", recipient_number);
						startActivity(intent);
					}// if ends.
				} catch (Exception e) {
					e.printStackTrace();
				}// catch ends.
			}// onItemClick() ends.
		});// setOnItemClickListener() ends.

		/* Setup listview visibility. */
		lstMessage.setVisibility(View.VISIBLE);
		selectedFilter = ALL;
	}// messageList() ends.

	/*
	 * Buttons clicks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// CREATE A NEW MESSAGE
			case R.id.btnNew:
				Intent intent = new Intent(MessageReadActivity.this, ComposeMessageActivity.class);
				intent.putExtra("messNumber", "");
				startActivity(intent);
				isDeleteAdapter = false;
				break;
			// DELETE SELECTED MESSAGES
			case R.id.btnDelete:
				// This enters delete mode only when the list has rows. The adapter is rebuilt over
				// the current tab's list so that the checkbox positions line up with what is
				// shown.
				if (lstMessage.getCount() != 0) {
					lstMessage.setVisibility(View.INVISIBLE);
					if (!messageItemsList.isEmpty()) {
						/* Update message list to db messages. */
						mDeleteAdapter = new MessageDeleteAdapter(MessageReadActivity.this,
								R.layout.deletemessage_listitem, messageItemsList, inflater);
						lstDeleteMessage.setAdapter(mDeleteAdapter);
					}// if ends.

					lstDeleteMessage.setVisibility(View.VISIBLE);
					deleteLayout.setVisibility(View.VISIBLE);
					deleteLinearLayout.setVisibility(View.VISIBLE);
				}// if ends.
				break;
			// CONFIRM DELETION
			case R.id.btnDeleteConfirm:
				deleteMessage();
				break;
			// CANCEL SELECTION OPTION
			case R.id.btnCancel:
				lstDeleteMessage.setVisibility(View.INVISIBLE);
				if (!messageItemsList.isEmpty()) {
					mListAdapter = new MessageListAdapter(MessageReadActivity.this, R.layout.message_listitem, messageItemsList, inflater);
					lstMessage.setAdapter(mListAdapter);
				}// if ends.
				lstMessage.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.INVISIBLE);
				deleteLinearLayout.setVisibility(View.INVISIBLE);
				isDeleteAdapter = false;
		}// switch ends.
	}// onClick() ends.

	/**
	 * Method used to re-fill display with different tab, is set
	 * via selectedFilter above.
	 */
	private ArrayList<HashMap<String, Object>> getSelectedFilter() {
		// Switch over status of filter:-
		switch (selectedFilter) {
			case(ALL):
				messageItemsList = allMessageItemsList;
				break;
			case(FAVOURITES):
				messageItemsList = favouriteMessageItemsList;
				break;
			case(SMS):
				messageItemsList = smsMessageItemsList;
				break;
			default:
				messageItemsList = allMessageItemsList;
		}// switch ends.

		try {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mListAdapter = new MessageListAdapter(MessageReadActivity.this, R.layout.message_listitem,
					messageItemsList, inflater);
			lstMessage.setAdapter(mListAdapter);

			mDeleteAdapter = new MessageDeleteAdapter(MessageReadActivity.this, R.layout.deletemessage_listitem, messageItemsList, inflater);
			lstDeleteMessage.setAdapter(mDeleteAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}// catch ends.
		return messageItemsList;
	}// getSelectedFilter() ends.

	/**
	 * Method used to show alert dialog.
	 *
     */
    public AlertDialog showAlert(String title, String message, final String[] whereArgs) {
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
			/* To delete message */
			new DeleteMessageLoader(whereArgs).execute();
		});
		alert = builder.create();
		return alert;
	}// showAlert() ends.

	/**
	 * Each checked position is mapped through recipientNumberList to a recipient number. Deletion
	 * is then by recipient number, so every message to that number is removed. When nothing is
	 * checked, only a toast is shown.
	 */
	private void deleteMessage() {
		SparseIntArray sparsePosition = mDeleteAdapter.getAllCheckedItems();
		whereArgs = null;

		if (sparsePosition.size() != 0) {
			whereArgs = new String[sparsePosition.size()];
			for (int i = 0; i < sparsePosition.size(); i++) {
				whereArgs[i] = recipientNumberList[sparsePosition.get(i)];
			}// for ends.

			if (whereArgs != null) {
				deleteConfirm();
			}// if ends.
		} else {
			/* No one is selected, toast an alert message. */
			ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
					getApplicationContext(),
					getString(R.string.toast_textmessage_empty_delete));
		}// else ends.
	}// deleteMessage() ends.

	private void showPopupOptions(View view) {
		final PopupMenu messageMenu = new PopupMenu(getApplicationContext(), view);
		messageMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {
					case R.id.menuMessageDelete:
						try {
							// isDeleteAdapter stops the delete view from being opened twice. It is
							// reset when the dialog is confirmed, on cancel, on compose, on resume
							// and when a new-message broadcast starts a reload.
							if (!isDeleteAdapter) {
								if (lstMessage.getCount() != 0) {
									lstMessage.setVisibility(View.INVISIBLE);
									// This menu always builds the delete adapter over the All
									// list, whatever tab is selected.
									if (!allMessageItemsList.isEmpty()) {
										/* Update message list to db messages. */
										mDeleteAdapter = new MessageDeleteAdapter(MessageReadActivity.this,
												R.layout.deletemessage_listitem,
												allMessageItemsList, inflater);
										lstDeleteMessage.setAdapter(mDeleteAdapter);
									}// if ends.

									lstDeleteMessage.setVisibility(View.VISIBLE);
									deleteLinearLayout.setVisibility(View.VISIBLE);
									deleteLayout.setVisibility(View.VISIBLE);
									isDeleteAdapter = true;
								}// if ends.
							} else {
								ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
										MessageReadActivity.this.getApplicationContext(),
										MessageReadActivity.this.getString(R.string.toast_textmessage_delete_adapter));
							}// else ends.
						} catch (Exception e) {
							e.printStackTrace();
						}// catch ends.
						break;
					case R.id.menuMessageSettings:
						// Settings open only when the device link is up and the user is an admin.
						// Each failed check shows its own toast instead.
						if (Configuration.isMaxwellConnected()) {
							if (User.isAdmin()) {
								Intent settings = new Intent(MessageReadActivity.this, MessageSettings.class);
								startActivity(settings);
							} else {
								/* Has no admin rights, Toast an message alert. */
								ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
										getString(R.string.string_no_admin_rights_to_setting));
							}// else ends.
						} else {
							/* No connection with maxwell, Toast an error alert. */
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
									getString(R.string.string_no_connection_maxwell));
						}// else ends.
						break;
				}// switch ends.
				return true;
			}// onMenuItemClick() ends.
		});// setOnMenuItemClickListener() ends.
		messageMenu.inflate(R.menu.activity_message_menu);
		messageMenu.show();
	}// showPopupOptions() ends.

	/**
	 * Method used to confirm deletion of the selected messages in
	 * an alert dialog, with an ok+cancel button pair.
	 */
	public void deleteConfirm() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.delete));
		alertDialogBuilder.setMessage(getString(R.string.alert_message_delete));
		alertDialogBuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

                    /**
                     * Once Ok is clicked, delete the selected messages.
                     *
                     * @param  dialog DialogInterce
                     * @param id int
                     */
                    public void onClick(DialogInterface dialog, int id) {
                        // whereArgs may have been cleared by an earlier successful delete, so a
                        // confirm with nothing pending does nothing.
                        if (whereArgs != null) {
                            /* To delete message */
                            new DeleteMessageLoader(whereArgs).execute();
                        }//if ends.
                        dialog.dismiss();
                    }//onclick() ends.
                });//setPositiveButton ends.

		alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
                    /**
                     * If cancel is clicked, then cancel the dialog box.
                     *
                     * @param  dialog DialogInterce
                     * @param id int
                     */
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }//onclick() ends.
                });//setNegativeButton ends.

        // The flag is cleared when the dialog is shown, not when it is answered, so the popup menu
        // can open delete mode again even after Cancel.
        isDeleteAdapter = false;
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
	}//deleteConfirm() ends.


	/**
	 * Receives broadcasts for new messages & updates.
	 */
	public class ReceiveMessages extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				String action = intent.getAction();
				// The action match ignores case, and a null action is ignored.
				if (action != null && action.equalsIgnoreCase("com.lanveza.NEW_MESSAGE")) {
					// pDialog is non-null exactly while a MessageLoader is between onPreExecute
					// and onPostExecute, so a broadcast that arrives during a load is dropped
					// rather than starting a second load over the same lists.
					if (pDialog == null) {
						messageLoader = new MessageLoader(getString(R.string.dialog_please_wait));
						messageLoader.execute();
						isDeleteAdapter = false;
					}// if ends.
				}// if ends.
			} catch (Exception e) {
				e.printStackTrace();
			}//catch ends.
		}//recieve broadcast ends.
	}//receiveMessages() ends.

	/**
	 * Task to delete the given messages with a loading dialog (that vanishes
	 * on completion).
	 */
	@SuppressWarnings("WeakerAccess")
    class DeleteMessageLoader extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;
		private String[] mWhereArgs;

		/**
		 * The task keeps the caller's array for use on the background thread.
		 */
		DeleteMessageLoader(String[] whereArgs) {
			this.mWhereArgs = new String[whereArgs.length];
			this.mWhereArgs = whereArgs;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new ProgressDialog(MessageReadActivity.this);
				progressDialog.setMessage(getString(R.string.dialog_deleting_message));
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();

				// This looks up the platform's own id for the message TextView inside
				// ProgressDialog so its size can be changed. If the view is not found, the
				// resulting exception is caught and the default size is kept.
				int resId = Resources.getSystem().getIdentifier("message", "id", "android");
				TextView alertTextView = progressDialog.findViewById(resId);
				// The text is 22sp when the screen_type resource says 7-inch tablet, and 15sp
				// otherwise.
				alertTextView.setTextSize(getString(R.string.screen_type)
						.equals("7-inch-tablet") ? 22 : 15);
			} catch (Exception e) {
				e.printStackTrace();
			}// catch ends.
		}// onPreExecute() ends.

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				MessageModel msgModal = new MessageModel(getApplicationContext());
				// Rows are deleted where recipient_number matches any of the given numbers. The
				// boolean result only reports whether an exception occurred.
				msgModal.deleteMessage("recipient_number", mWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}// catch ends.
			return true;
		}// doInBackground() ends.

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}// if ends.

			if (result && pDialog == null) {
				// A reload starts only when the delete succeeded and no load is in progress. The
				// pending whereArgs are cleared only on that path, so after a failed delete the
				// selection is still held for another confirm.
				messageLoader = new MessageLoader(getString(R.string.dialog_please_wait));
				messageLoader.execute();
				whereArgs = null;
			}// if ends.
		}// onPostExecute() ends.
	}// DeleteMessageLoader() ends.

	/*
	 * Background task to load all messages from local inbox db.
	 */
	private class MessageLoader extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {

		/* Notification manager. */
		private NotificationManager mNotificationManager;
		private String pDialogMessage;

		MessageLoader(String pDialogMsg) {
			this.pDialogMessage = pDialogMsg;
		}// constructor ends.

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MessageReadActivity.this);
			pDialog.setMessage(pDialogMessage);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

			// This is the same lookup as in the delete task, but here it is not wrapped in a try,
			// so a missing view throws in onPreExecute.
			int resId = Resources.getSystem().getIdentifier("message", "id", "android");
			TextView alertTextView = pDialog.findViewById(resId);
			alertTextView.setTextSize(getString(R.string.screen_type)
					.equals("7-inch-tablet") ? 22 : 15);
		}// onPreExecute() ends.

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			try {
				/* creating list that hold the items for listview..! */
				messageItemsList = new ArrayList<HashMap<String, Object>>();
				allMessageItemsList = new ArrayList<HashMap<String, Object>>();
				favouriteMessageItemsList = new ArrayList<HashMap<String, Object>>();
				smsMessageItemsList = new ArrayList<HashMap<String, Object>>();

				MessageModel msgModal = new MessageModel(getApplicationContext());
				Cursor messageCursor = msgModal.getInboxMessage();
				if (messageCursor.moveToFirst()) {

                    /*  Update all favourite numbers. */
					if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS)
							== PackageManager.PERMISSION_GRANTED) {
						favouriteNumbers = cManager.getAllFavouriteNumbers(getContentResolver(),
								getApplicationContext());
					}// if ends.
					recipientNumberList = null;
					// recipientNumberList is sized to the cursor count and indexed in the same
					// order as allMessageItemsList. Entry i holds the number for row i of the All
					// list.
					recipientNumberList = new String[messageCursor.getCount()];

					int index = 0;
					do {//loop to carry list items.
						recipientNumberList[index] = messageCursor.getString(messageCursor.getColumnIndex("recipient_number"));
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("recipient_name", messageCursor.getString(messageCursor.getColumnIndex("recipient_name")));
						item.put("time", DateUtil.getMessageInboxDateTime(getApplicationContext(),
								messageCursor.getString(messageCursor.getColumnIndex("time"))));
						item.put("message", messageCursor.getString(messageCursor.getColumnIndex("message")));
						item.put("read_flag", messageCursor.getInt(messageCursor.getColumnIndex("read_flag")));
						item.put("sent_flag", messageCursor.getInt(messageCursor.getColumnIndex("sent_flag")));
						item.put("recipient_number", messageCursor.getString(messageCursor.getColumnIndex("recipient_number")));
						/* add updated list to listview. */
						allMessageItemsList.add(item);

						/* add update with favourites to specified listview. */
						if (favouriteNumbers.size() != 0) {
							if (favouriteNumbers.contains(recipientNumberList[index])) {
								/* add updated list to listview. */
								favouriteMessageItemsList.add(item);
							} else {
								/* add updated list to listview. */
								smsMessageItemsList.add(item);
							}// else ends.
						} else {
							/* add updated list to listview. */
							smsMessageItemsList.add(item);
						}// else ends.
						index++;
					} while (messageCursor.moveToNext());
				}// if ends.
                messageCursor.close();

				/* clear notification after viewing all messages. */
				if (msgModal.getUnreadMessageCount() == 0) {
					mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					if (mNotificationManager != null) {
						mNotificationManager.cancel(NOTIF_SMS_ID);
					}//if
				}//if
			} catch (Exception e) {
				e.printStackTrace();
			}//catch ends.
			// The lists are also kept in fields. onPostExecute ignores this return value and reads
			// the fields through getSelectedFilter.
			return allMessageItemsList;
		}// doInBackground() ends.

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if (pDialog != null) {
				try {
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}//if
				} catch (Exception e) {
					L.print(0, TAG, "Failed to dismiss progress dialog: " + e.getMessage());
					e.printStackTrace();
				}//catch
				// Clearing pDialog here is what lets the next onResume, broadcast or finished
				// delete start a new load. It is cleared even if dismiss threw, so a failed
				// dismiss cannot block reloads.
				pDialog = null;
			}//if

			/* updating listview. */
			try {
				// This rebinds both adapters to the list of the current tab. The views are then
				// reset to normal list mode, so any delete selection in progress is dropped after
				// a reload.
				getSelectedFilter();
				/* Setup listview visibility. */
				lstDeleteMessage.setVisibility(View.INVISIBLE);
				lstMessage.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.INVISIBLE);
				deleteLinearLayout.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}// catch ends.
		}// onPostExecute() ends.
	}// MessageLoader() ends.
}// MessageReadActivity() ends.
