/*
 * Shows one conversation's messages with a checkbox on each row, collects the ids of the checked
 * rows, and after a confirmation dialog deletes them on a background task and closes. onCreate
 * calls setUI before setList because the conversation query needs the recipient number that setUI
 * reads from the Intent. The shared messageIds list is written by the row click listener and by
 * each checkbox's own listener, and bindView reads it to restore check states on recycled rows. A
 * broadcast receiver is registered in onResume and unregistered in onPause; it reloads the list on
 * new messages and refreshes the status banner. The call menu item goes through SipManager's
 * validation into dialogs and the MakeCallLoader and DeactivateInternetCall tasks, and each task's
 * field stays non-null while it runs so a second tap starts nothing.
 */
package com.lanveza.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.lanveza.utils.BannerUtils;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;
import com.lanveza.webservices.PerformTask;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity shows the messages SENT and RECEIVED in one conversation and
 * lets the user select messages to delete. The recipient's number is read from
 * the String extra "recipientNumber" of the starting Intent.
 *
 * @see TheAppActivity
 */
public class DeleteConversationActivity extends TheAppActivity implements View.OnClickListener {

    /**
     * <p>
     * Values shown in the top status banner.
     * </p>
     *
     * @see BannerUtils
     */
    public BannerValues mBannerValues;
    /**
     * <p>
     * The layout of the top status bar.
     * </p>
     *
     * @see BannerUtils
     */
    private LinearLayout layoutTopStatusBar;
    /**
     * <p>
     * Receiver of the new message broadcasts.
     * </p>
     */
    private ReceiveMessages mReceiveMessages;
    /**
     * <p>
     * The extras of the Intent that started this activity.
     * </p>
     */
    private Bundle extra;

    /**
     * <p>
     * The default <code>SharedPreferences</code> of the application.
     * </p>
     */
    private SharedPreferences settings;
    /**
     * <p>
     * The recipient's telephone number.
     * </p>
     */
    private String recipientNumber, dialNumber;
    /**
     * <p>
     * The recipient's name.
     * </p>
     */
    private String recipientName = "";
    /**
     * <p>
     * TextView which displays the recipients name and telephone number.
     * </p>
     */
    private TextView txtRecipientName, txtContactNos;
    /**
     * Records whether mReceiveMessages is registered, so that onPause and onDestroy only
     * unregister what onResume registered; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private Boolean receiverMessageIsRegistered = false;
    /**
     * <p>
     * A generic progress loading dialog that displays the "Please wait..."
     * message.
     * </p>
     */
    public ProgressDialog pDialog = null;
    /**
     * <p>
     * The ListView that contains all messages.
     * </p>
     */
    private ListView lstMessage;
    /**
     * <p>
     * The date of the first bound message, used to decide whether a date
     * header is shown.
     * </p>
     */
    private String messageDate = null;
    /**
     * <p>
     * The main back button displayed in the activity.
     * </p>
     */
    private ImageButton convBack;
    /**
     * Cancel finishes without deleting anything; Delete opens the confirmation dialog for the ids
     * collected in messageIds.
     */
    private Button convCancel, convDelete;
    /**
     * <p>
     * The {@link Cursor} containing all messages of the conversation with the
     * recipient.
     * </p>
     */
    private Cursor mCursor;

    /**
     * <p>
     * Our custom adapter for our ListView of messages, see
     * {@link DeleteConversationAdapter}.
     * </p>
     */
    private DeleteConversationAdapter mDeleteConversationAdapter;

    /**
     * <p>
     * The SQLite data model that contains all user messages.
     * </p>
     */
    private MessageModel mMessageModel;
    /**
     * <p>
     * The SIP manager. This will be used to send SIP messages, make calls and
     * check the registration status.
     * </p>
     */
    private SipManager mSipManager;
    /**
     *
     * Display metrics object.
     *
     */
    private DisplayMetrics mDisplayMetrics;

    /**
     *
     * List of message ids to delete.
     *
     */
    private List<String> messageIds;
    /**
     * Non-null while a MakeCallLoader is running; the dialogs and DeactivateInternetCall check it
     * before starting another, and MakeCallLoader.onPostExecute sets it back to null.
     */
    private MakeCallLoader mMakeCallLoader;
    /**
     * The same guard for DeactivateInternetCall, reset at the end of its onPostExecute.
     */
    private DeactivateInternetCall mDeactivateInternetCall;

    /**
     * Wires the three buttons, then builds the data model and reads the preferences; setupSip runs
     * only when Configuration.isWIFION is true, so mSipManager is assigned only in that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_conversation);

        mDisplayMetrics = getResources().getDisplayMetrics();
        mReceiveMessages = new ReceiveMessages();

        convCancel = findViewById(R.id.btnDeleteCancel);
        convCancel.setOnClickListener(this);

        convDelete = findViewById(R.id.btnDeleteConfirm);
        convDelete.setOnClickListener(this);

        convBack = findViewById(R.id.btnConversationBack);
        convBack.setOnClickListener(this);

        // Any exception from these steps is printed and swallowed, and the activity stays open
        // with whatever was set up before the failure.
        try {
            mMessageModel = new MessageModel(getApplicationContext());
            settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (Configuration.isWIFION == true) {
                setupSip();
            }
            setUI();
            setList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * <p>
     * Creates {@link DeleteConversationAdapter} and sets it into the main
     * ListView.
     * <p>
     */
    private void setList() {
        // The first row's recipient_name fills the name view and recipientName, which onResume
        // later uses as the title; an empty cursor leaves both at their defaults (recipientName
        // stays "").
        mCursor = mMessageModel.getConversation(recipientNumber);
        if (mCursor.moveToFirst()) {
            String name = mCursor.getString(mCursor.getColumnIndex("recipient_name"));
            recipientName = name;
            txtRecipientName.setText(name == null ? "" : name);
        }
        // A flags value of 1 equals CursorAdapter.FLAG_AUTO_REQUERY.
        mDeleteConversationAdapter = new DeleteConversationAdapter(getApplicationContext(), mCursor, 1);
        lstMessage = findViewById(R.id.conversationList);
        lstMessage.setAdapter(mDeleteConversationAdapter);
        mDeleteConversationAdapter.changeCursor(mCursor);
        // Ids are stored as strings of the row id that ListView passes to onItemClick, which
        // CursorAdapter takes from the "_id" column, so they match the strings bindView builds
        // from the same column.
        messageIds = new ArrayList<String>();
        // ALWAYS_SCROLL makes the list jump to its last row whenever the data changes, so the
        // newest message is visible after a reload.
        lstMessage.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        lstMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap toggles the checkbox by hand and then mirrors the new state into
                // messageIds; for example, tapping an unchecked row with id 42 adds "42", and
                // tapping it again removes "42". remove(Object) drops only the first equal entry,
                // and the indexOf check skips the call when the id is absent.
                CheckBox chkTrash = view.findViewById(R.id.chkConversationMessage);
                if (chkTrash.isChecked()) {
                    chkTrash.setChecked(false);
                } else {
                    chkTrash.setChecked(true);
                }

                if (chkTrash.isChecked()) {
                    messageIds.add(String.valueOf(id));
                } else {
                    int position1 = messageIds.indexOf(String.valueOf(id));
                    if (position1 != -1) {
                        messageIds.remove(String.valueOf(id));
                    }
                }

            }
        });
        new ActionAdapter();

    }

    /**
     * Overriden onBackPressed(), closes the {@link Cursor}, finish() the
     * activity, and call super.onBackPressed().
     */
    @Override
    public void onBackPressed() {
        // finish() is requested before the cursor is closed; mCursor is set to null so that
        // onDestroy does not close it again.
        finish();
        if (mCursor != null) {
            L.print(1, "DeleteConversationActivity.onBackPressed()", "Closing Cursor");
            mCursor.close();
            mCursor = null;
        }

        super.onBackPressed();
    }

    /**
     * <p>
     * Unregisters the message receiver.
     * </p>
     */
    @Override
    protected void onPause() {

        // Unregisters only when the flag says the receiver is registered, so no broadcast reaches
        // the adapter while the activity is paused.
        if (receiverMessageIsRegistered == true) {
            unregisterReceiver(mReceiveMessages);
            receiverMessageIsRegistered = false;
        }
        super.onPause();
    }

    /**
     * Sets the title and the top status bar, and registers the message
     * receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The title falls back to "" when recipientName is null; layoutTopStatusBar is looked up
        // here and is also the layout the receiver's banner updates redraw.
        setTitle(recipientName == null ? "" : recipientName);
        layoutTopStatusBar = findViewById(R.id.layoutTopStatusBar);
        // Set the Top Status bar
        setBannerLayout(layoutTopStatusBar);
        if (receiverMessageIsRegistered == false) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the IntentFilter lists
            // only the NEW_MESSAGE action.
            ContextCompat.registerReceiver(this, mReceiveMessages, new IntentFilter("com.lanveza.NEW_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverMessageIsRegistered = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Back goes through onBackPressed so the cursor is closed, while Cancel only calls
        // finish().
        switch (v.getId()) {
            case R.id.btnConversationBack:
                onBackPressed();
                break;
            case R.id.btnDeleteCancel:
                finish();
                break;
            case R.id.btnDeleteConfirm:
                // The selection is copied into an array, so the dialog and DeleteMessageLoader
                // work on a snapshot that later checkbox changes do not alter; checked ids 3 and 7
                // become {"3","7"}. An empty or null list only shows a toast.
                if (messageIds != null && messageIds.size() > 0) {
                    String[] ids = new String[messageIds.size()];
                    ids = messageIds.toArray(ids);
                    showAlert(getString(R.string.delete), getString(R.string.alert_message_delete), ids).show();
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.toast_textmessage_empty_delete));
                }
                break;
            default:
                break;
        }
    }

    /**
     * <p>
     * This method sets up the SIP. It creates a SipManager and sets context and
     * saved preferences.
     * </p>
     *
     * @see SipManager
     */
    private void setupSip() {
        // Gives the SipManager singleton the application context and the preferences; settings
        // must already be assigned, which onCreate does before calling this. Exceptions are
        // printed and swallowed.
        try {
            mSipManager = SipManager.getInstance(getApplicationContext());
            SipManager.setContext(getApplicationContext());
            mSipManager.setSharedPreferences(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * This method initializes the UI of this Activity. It reads the
     * recipient's number from the Intent extras and initializes
     * txtRecipientName and txtContactNos.
     * </p>
     *
     */
    private void setUI() {
        // When the Intent has no extras, recipientNumber stays null, and that null is what the
        // number view shows and what setList passes to getConversation.
        extra = getIntent().getExtras();
        if (extra != null) {
            recipientNumber = (String) extra.getString("recipientNumber");
        }
        txtRecipientName = findViewById(R.id.txtRecipientName);
        txtContactNos = findViewById(R.id.txtRecipientNos);
        txtContactNos.setText(recipientNumber);
    }

    /**
     * <p>
     * Creates an {@link AlertDialog } asking to confirm the deletion of the
     * given messages.
     * </p>
     *
     * @param alertTitle
     *            The title of the {@link AlertDialog }.
     * @param alertMessage
     *            The message of the {@link AlertDialog }.
     * @param messageId
     *            The ids of the messages to delete.
     * @return {@link AlertDialog }
     * @see AlertDialog
     * @see AlertDialog.Builder
     */

    public AlertDialog showAlert(String alertTitle, String alertMessage, String[] messageId) {
        // Not cancelable, so the back key and outside taps cannot dismiss it; OK clears the title
        // and starts DeleteMessageLoader with the array, and Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            setTitle("");
            new DeleteMessageLoader(messageId).execute();
        });

        return builder.create();
    }

    /**
     * <p>
     * onOptionsItemSelected
     * </p>
     * <p>
     * Called when an item in the menu is selected. Can be given an item id.
     * </p>
     * In this case, the menu has only one item, which is a call button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the call menu item is handled; every item still falls through to
        // super.onOptionsItemSelected, and its result is returned.
        if (item.getItemId() == R.id.menuMessageConversationCall) {

            // The number dialled is the text currently in txtContactNos, which setUI filled with
            // recipientNumber; View.findViewById returns the view itself when its own id matches.
            dialNumber = ((TextView) txtContactNos.findViewById(R.id.txtRecipientNos)).getText().toString();
            // The returned string picks the path: "HigherPriority" asks to confirm a priority
            // request, "MAKE_CALL" dials directly, "EMERGENCY_CALL" goes through the emergency
            // checks, "InCall" or "" does nothing, and any other value is shown as a toast.
            String prioritycallType = SipManager.getInstance(getApplicationContext()).checkValidation(dialNumber, "prioritycallType");
            if (prioritycallType.equals("HigherPriority")) {
                showAlert(getString(R.string.alert_higher_priority_title), getString(R.string.alert_higher_priority_message)).show();
            } else if (prioritycallType.equals("MAKE_CALL")) {
                SipManager.getInstance(getApplicationContext()).makeCall(dialNumber, false, true, "");
            } else if (prioritycallType.equals("EMERGENCY_CALL")) {
                // For an emergency call, Configuration.EMERGENCY_PRIORITY_CALL being set only
                // shows a toast; an internet connection status other than 6 or 0 first asks to run
                // DeactivateInternetCall; otherwise the emergency MakeCallLoader starts directly,
                // if none is already running.
                if (Configuration.EMERGENCY_PRIORITY_CALL) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_emergency_priority));
                } else if (BannerValues.getInternetConnectionStatus() != 6 && BannerValues.getInternetConnectionStatus() != 0) {
                    showAlertForInternetCall(getString(R.string.alert_higher_priority_title), getString(R.string.alert_internet_priority_message)).show();
                } else {
                    if (mMakeCallLoader == null) {
                        mMakeCallLoader = new MakeCallLoader("EMERGENCY_CALL");
                        mMakeCallLoader.execute();
                    }
                }
            } else if (prioritycallType.equals("InCall") || prioritycallType.equals("")) {

            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), prioritycallType);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * <p>
     * Creates an {@link AlertDialog } with a custom title and message. On
     * confirmation a priority call is requested.
     * </p>
     *
     * @param alertTitle   The title of the {@link AlertDialog }.
     * @param alertMessage The message of the {@link AlertDialog }.
     * @return {@link AlertDialog }
     * @see AlertDialog
     * @see AlertDialog.Builder
     */
    public AlertDialog showAlert(String alertTitle, String alertMessage) {
        // This overload is the priority-call prompt, while the String[] overload is the delete
        // confirmation; OK starts a "prioritycallType" MakeCallLoader only when mMakeCallLoader is
        // null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (mMakeCallLoader == null) {
                    mMakeCallLoader = new MakeCallLoader("prioritycallType");
                    mMakeCallLoader.execute();
                }
            }
        });
        return builder.create();
    }

    /**
     * Shown before an emergency call while the banner's internet status is neither 6 nor 0; OK
     * starts DeactivateInternetCall, whose onPostExecute may then start the emergency
     * MakeCallLoader.
     */
    private AlertDialog showAlertForInternetCall(String alertTitle, String alertMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mDeactivateInternetCall == null) {
                    mDeactivateInternetCall = new DeactivateInternetCall("EMERGENCY_CALL");
                    mDeactivateInternetCall.execute();
                }
            }
        });
        //Creating dialog box
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed here only in the branch where the receiver is still registered;
        // after super.onDestroy() every field is set to null, including the two task guard fields.
        if (receiverMessageIsRegistered == true) {
            unregisterReceiver(mReceiveMessages);
            receiverMessageIsRegistered = false;
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }

        }
        finish();
        super.onDestroy();
        dialNumber = null;
        txtRecipientName = null;
        txtContactNos = null;
        layoutTopStatusBar = null;
        lstMessage = null;
        convBack = null;
        settings = null;
        recipientNumber = null;
        recipientName = null;
        mMessageModel = null;
        mSipManager = null;
        extra = null;
        receiverMessageIsRegistered = null;
        mBannerValues = null;
        pDialog = null;
        mDeleteConversationAdapter = null;
        mCursor = null;

        convDelete = null;
        convCancel = null;
        messageIds = null;
        messageDate = null;
        mReceiveMessages = null;
        mDisplayMetrics = null;
        mDeactivateInternetCall = null;
        mMakeCallLoader = null;

    }

    /**
     * <p>
     * An implementation of a custom {@link CursorAdapter}, creating our own
     * View for each message.
     * </p>
     */
    class DeleteConversationAdapter extends CursorAdapter {

        LayoutInflater inflater;

        /**
         * The cursor and flags go straight to CursorAdapter, which reads the "_id" column for row
         * ids.
         */
        public DeleteConversationAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = LayoutInflater.from(context);

        }

        /**
         *
         * Bind data to our custom list view for messages.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // This id is the same value CursorAdapter reports as the row id, so the checkbox
            // listener and the row click listener add and remove identical strings.
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            TextView txtMessageDate = view.findViewById(R.id.txtMessageDate);

            LinearLayout layoutSentMessage = view.findViewById(R.id.layoutSentMessage);
            TextView txtSentTime = view.findViewById(R.id.txtSentTime);
            TextView txtSentMessage = view.findViewById(R.id.txtSentMessage);

            LinearLayout layoutReceivedMessage = view.findViewById(R.id.layoutReceivedMessage);
            TextView txtReceivedTime = view.findViewById(R.id.txtReceivedTime);
            TextView txtReceivedMessage = view.findViewById(R.id.txtReceivedMessage);

            TextView txtSentMessageStatus = view.findViewById(R.id.txtSentMessageStatus);

            CheckBox chkTrash = view.findViewById(R.id.chkConversationMessage);
            chkTrash.setVisibility(View.VISIBLE);
            // List rows are recycled, so each bind restores the checked state from messageIds
            // instead of trusting whatever the reused view last showed.
            chkTrash.setChecked(messageIds.contains(String.valueOf(id)));
            // By the time this listener runs, the click has already toggled the checkbox, so it
            // only mirrors isChecked() into messageIds, using the same add and remove rules as the
            // row click listener.
            chkTrash.setOnClickListener(v -> {
                if (chkTrash.isChecked()) {
                    messageIds.add(String.valueOf(id));
                } else {
                    int position1 = messageIds.indexOf(String.valueOf(id));
                    if (position1 != -1) {
                        messageIds.remove(String.valueOf(id));
                    }
                }

            });

            ImageButton btnSentMessageStatus = view.findViewById(R.id.btnSentFailed);

            // messageDate is set from the first row ever bound and is not updated in the else
            // branch, so a row hides its date header when its local long date equals that first
            // date and shows its own date otherwise. For example, if the first bound row is from
            // day A, later rows from day A hide the header and each row from day B shows "B".
            if (messageDate == null) {
                txtMessageDate.setVisibility(View.VISIBLE);
                txtMessageDate.setText(DateUtil.getLocalLongDate(getApplicationContext(), cursor.getString(cursor.getColumnIndex("time"))));
                messageDate = DateUtil.getLocalLongDate(getApplicationContext(), cursor.getString(cursor.getColumnIndex("time")));
            } else {
                if (messageDate.equals(DateUtil.getLocalLongDate(getApplicationContext(), cursor.getString(cursor.getColumnIndex("time"))))) {
                    txtMessageDate.setVisibility(View.GONE);

                } else {
                    txtMessageDate.setVisibility(View.VISIBLE);
                    txtMessageDate.setText(DateUtil.getLocalLongDate(getApplicationContext(), cursor.getString(cursor.getColumnIndex("time"))));

                }
            }

            // Only a message_type of "sent" uses the sent layout; any other value shows the
            // received layout, and each branch hides the other layout because views are reused.
            if (cursor.getString(cursor.getColumnIndex("message_type")).equals("sent")) {

                layoutSentMessage.setVisibility(View.VISIBLE);
                layoutReceivedMessage.setVisibility(View.GONE);
                txtSentTime.setText(DateUtil.getLocalLongTime(getApplicationContext(), cursor.getString(cursor.getColumnIndex("time"))));
                txtSentMessage.setText(cursor.getString(cursor.getColumnIndex("message")));
                String statusFlag = cursor.getString(cursor.getColumnIndex("status_flag"));
                if (statusFlag != null) {
                    // "failed" writes the failed text, while "error" and "forbidden" write it as a
                    // hint, which is visible only while the text is empty; all three show the
                    // retry button. "stored" hints the sending text, and "processed", any other
                    // value, or null hide both views, with INVISIBLE keeping the status line's
                    // space.
                    switch (statusFlag) {
                        case "failed":
                            txtSentMessageStatus.setText(getString(R.string.message_status_failed));
                            txtSentMessageStatus.setVisibility(View.VISIBLE);
                            btnSentMessageStatus.setVisibility(View.VISIBLE);
                            break;
                        case "error":
                            txtSentMessageStatus.setHint(getString(R.string.message_status_failed));
                            txtSentMessageStatus.setVisibility(View.VISIBLE);
                            btnSentMessageStatus.setVisibility(View.VISIBLE);
                            break;
                        case "forbidden":
                            txtSentMessageStatus.setHint(getString(R.string.message_status_failed));
                            txtSentMessageStatus.setVisibility(View.VISIBLE);
                            btnSentMessageStatus.setVisibility(View.VISIBLE);
                            break;
                        case "stored":
                            txtSentMessageStatus.setHint(getString(R.string.message_status_sending));
                            txtSentMessageStatus.setVisibility(View.VISIBLE);
                            btnSentMessageStatus.setVisibility(View.GONE);
                            break;
                        case "processed":
                            txtSentMessageStatus.setVisibility(View.INVISIBLE);
                            btnSentMessageStatus.setVisibility(View.GONE);
                            break;
                        default:
                            txtSentMessageStatus.setVisibility(View.INVISIBLE);
                            btnSentMessageStatus.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    txtSentMessageStatus.setVisibility(View.INVISIBLE);
                    btnSentMessageStatus.setVisibility(View.GONE);
                }
            } else {
                layoutReceivedMessage.setVisibility(View.VISIBLE);
                layoutSentMessage.setVisibility(View.GONE);
                txtReceivedTime.setText(DateUtil.getLocalLongTime(getApplicationContext(), cursor.getString(cursor.getColumnIndex("time"))));
                // Caps received text at the screen width minus 200 pixels; a 1080-pixel-wide
                // screen gives 880.
                txtReceivedMessage.setMaxWidth(mDisplayMetrics.widthPixels - 200);
                txtReceivedMessage.setText((String) cursor.getString(cursor.getColumnIndex("message")));
            }

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates without attaching to the parent and binds at once; CursorAdapter.getView
            // also calls bindView after newView, so a newly created row is bound twice.
            View view = LayoutInflater.from(context).inflate(R.layout.chatmessage_listitem, parent, false);
            bindView(view, context, cursor);
            return view;
        }

    }

    /**
     * <p>
     * Receives the message and status broadcasts.
     * </p>
     * On a new message it gets the {@link Cursor} from our SQLite database and
     * changes it on our adapter; on status changes it updates the top status
     * bar.
     *
     * @see DeleteConversationAdapter
     */
    public class ReceiveMessages extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A NEW_MESSAGE broadcast reloads the conversation only while the activity's pDialog
            // field is null. The new cursor goes only to the adapter, whose changeCursor closes
            // the cursor it held; this branch leaves the activity's mCursor field unchanged.
            String action = intent.getAction();
            if (action != null) {
                if (action.equalsIgnoreCase("com.lanveza.NEW_MESSAGE")) {
                    if(pDialog == null) {
                        Cursor mCursor = mMessageModel.getConversation(recipientNumber);

                        mDeleteConversationAdapter.changeCursor(mCursor);
                    }

                } else if (intent.getAction().equalsIgnoreCase("com.lanveza.BANNER_UPDATE")) {
                    // When SIP is registered, the banner is redrawn from its current values;
                    // otherwise the connection flag is cleared and the defaults are restored
                    // before redrawing.
                    if (mSipManager.isRegistered()) {
                        BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);
                    } else {
                        Configuration.setIsMaxwellConnected(false);
                        BannerValues.setDefaultValues();
                        BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);
                    }

                } else if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF")) {
                    // Both of the remaining actions unregister SIP and redraw the banner; only the
                    // unregistration action also clears the connection flag and resets the banner
                    // values.
                    mSipManager.unRegister();
                    BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);

                } else if (intent.getAction().equalsIgnoreCase("com.lanveza.ACTION_UNREGISTRATION")) {
                    mSipManager.unRegister();
                    Configuration.setIsMaxwellConnected(false);
                    BannerValues.setDefaultValues();
                    BannerUtils.updateTopStatusBar(getApplicationContext(), layoutTopStatusBar);
                }
            }
        }

    }

    /**
     * Async task that deletes the selected messages, reloads the conversation
     * and finishes the activity.
     */
    class DeleteMessageLoader extends AsyncTask<Void, Void, Cursor> {
        /**
         * The ids to delete, captured when the dialog's OK was pressed.
         */
        private String[] messageId;
        private ProgressDialog progressDialog;

        DeleteMessageLoader(String[] messageId) {
            this.messageId = messageId;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The ProgressDialog must be shown before its message view exists, which is why the
            // lookup below comes after show().
            progressDialog = new ProgressDialog(DeleteConversationActivity.this);
            progressDialog.setMessage(getString(R.string.dialog_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Finds the platform's internal "message" TextView through the system resource id and
            // sets its size to 22 when the screen_type string is "7-inch-tablet", or 15 otherwise.
            TextView msg = progressDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            msg.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
        }

        @Override
        protected Cursor doInBackground(Void... arg0) {

            try {
                // A fresh MessageModel on the worker thread deletes the rows whose "_id" is in the
                // array and then requeries; the result is also written to mCursor from this
                // thread. An exception is printed and yields null.
                MessageModel model = new MessageModel(getApplicationContext());
                model.deleteMessage("_id", messageId);
                mCursor = model.getConversation(recipientNumber);
                return mCursor;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {

            // The adapter gets the new cursor only when the result is non-null and the activity's
            // pDialog field is null. That cursor is closed right after, and the dismiss and
            // finish() run in every case, so a null result closes the activity without the
            // "deleted" toast.
            if (cursor != null && pDialog == null) {
                mDeleteConversationAdapter.changeCursor(cursor);
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.deleted));
                cursor.close();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            finish();
        }
    }

    /**
     * Make Call Loader task a.k.a ASyncTask, displays "Please wait..." message,
     * sends the priority or emergency request, waits 2 seconds in background,
     * and makes a call to the dialed number if it was allowed.
     */
    private class MakeCallLoader extends AsyncTask<Void, Void, Boolean> {

        /**
         * This task's own dialog, which hides the activity's pDialog field inside the class.
         */
        private ProgressDialog pDialog;
        String makeCallType;

        public MakeCallLoader(String makeCallType) {
            this.makeCallType = makeCallType;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DeleteConversationActivity.this);
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            TextView msg = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            msg.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
        }

        protected Boolean doInBackground(Void... args) {
            // A priority request sends Configuration.ACTIVE_CALL_PRIORITY as the message body; an
            // emergency request sends "EMERGENCY|" plus the number, for example "EMERGENCY|1234".
            if (makeCallType.equals("prioritycallType")) {
                SipManager.getInstance(getApplicationContext()).sendMessage(String.valueOf(Configuration.ACTIVE_CALL_PRIORITY), "CALLPRIORITYMESSAGE", "CALLPRIORITYMESSAGE");
            } else if (makeCallType.equals("EMERGENCY_CALL")) {
                SipManager.getInstance(getApplicationContext()).sendMessage("EMERGENCY|" + dialNumber, "EMERGENCY_CALL", "EMERGENCY_CALL");
            }
            // The fixed 2000 ms sleep is the only wait before onPostExecute reads
            // Configuration.callPriorityMessFlag; the task does not listen for a reply itself.
            SystemClock.sleep(2000);
            return true;
        }

        protected void onPostExecute(Boolean bool) {
            try {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                // When the flag is true, the number is dialled and the flag is reset so the next
                // request starts from false; when it is false, a toast matching the request type
                // explains that the call was refused.
                if (Configuration.callPriorityMessFlag) {
                    SipManager.getInstance(getApplicationContext()).makeCall(dialNumber, false, true, "");
                    Configuration.callPriorityMessFlag = false;
                } else {
                    if (makeCallType.equals("prioritycallType")) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_higher_priority_call_not_allowed));
                    } else if (makeCallType.equals("EMERGENCY_CALL")) {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_emergency_not_allowed));
                    }
                }
                // Clearing the guard lets the menu or the dialogs start a new loader; an exception
                // earlier in the try skips this reset.
                mMakeCallLoader = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DeactivateInternetCall extends AsyncTask<Void, Void, PerformTaskResponse> {
        private ProgressDialog pDialog;
        String makeCallType;
        private PerformTaskResponse pResponse = null;
        private boolean taskFailed = false;
        private Task task;

        /**
         * Every instance sends the same fixed Task; only makeCallType varies, and it is passed on
         * to the MakeCallLoader started after a successful response.
         */
        public DeactivateInternetCall(String makeCallType) {
            this.makeCallType = makeCallType;
            task = new Task();
            task.setTaskID("2");
            task.setName("set state");
            task.setValue("0");
            task.setDataType("bool");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DeleteConversationActivity.this);
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            TextView msg = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            msg.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
        }

        @Override
        protected PerformTaskResponse doInBackground(Void... params) {
            try {
                // The request is sent only while Configuration.isMaxwellConnected() is true;
                // otherwise pResponse stays null and taskFailed stays false, so onPostExecute
                // shows nothing. An exception skips the 5000 ms sleep and sets taskFailed.
                if (Configuration.isMaxwellConnected()) {
                    pResponse = new PerformTask(task).performTask();
                }
                // Delay for 5 seconds
                SystemClock.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
                taskFailed = true;
            }
            return pResponse;
        }

        @Override
        protected void onPostExecute(final PerformTaskResponse result) {
            try {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }

                if (result != null) {
                    // Error 0 starts the MakeCallLoader only when none is running and the banner
                    // status is now 6 or 0; otherwise it shows the not-deactivated toast. A
                    // non-zero error shows the server's error message.
                    if (result.getError() == 0) {

                        if (mMakeCallLoader == null && (BannerValues.getInternetConnectionStatus() == 6 || BannerValues.getInternetConnectionStatus() == 0)) {
                            mMakeCallLoader = new MakeCallLoader(makeCallType);
                            mMakeCallLoader.execute();
                        } else {
                            ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                    getString(R.string.dialog_internet_not_deactive));

                        }

                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
                                result.getErrorMessage());
                    }
                } else if (taskFailed) {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.dialog_internet_not_deactive));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset outside the try, so a new DeactivateInternetCall can start even if the code
            // above threw.
            mDeactivateInternetCall = null;

        }
    }
}
