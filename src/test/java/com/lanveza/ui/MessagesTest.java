/*
 * Exercises the messaging screens against the in-process terminal. ComposeMessageActivity
 * validates a recipient and sends, ConversationActivity shows each message with its status,
 * MessageReadActivity lists conversations, and DeleteConversationActivity removes chosen messages.
 * Outgoing text passes through TerminalSip, whose log records each relayed MESSAGE, and Host.run
 * is given a span in milliseconds after each action so relays, acks and background loads can
 * finish. Incoming text arrives through TerminalSip.deliverMessage or through a messaging event
 * broadcast straight from the SIP stack. Each test starts with an emptied messages table, a
 * cleared SIP log and an admin logged in on a live MainActivity.
 */
package com.lanveza.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanveza.MainActivity;
import com.lanveza.R;
import com.lanveza.TestSteps;
import com.lanveza.data.SMSAckResponse;
import com.lanveza.data.parse.SMSAckXmlParser;
import com.lanveza.model.DBHelper;
import com.lanveza.model.MessageModel;
import com.lanveza.settings.general.MessageSettings;
import com.lanveza.start.Host;
import com.lanveza.utils.Configuration;

import org.doubango.ngn.events.NgnMessagingEventArgs;
import org.doubango.ngn.events.NgnMessagingEventTypes;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.sip.SipWire;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import contacts.ContactsProviderStandIn;
import me.tankery.permission.PermissionRequestActivity;
import terminal.Terminal;
import terminal.TerminalSip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text messages: compose and send, delivery status, receive, conversation, delete, from a logged-in admin. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Both numbers are in the stored plus-prefixed form the assertions compare against; input
     * typed with a 00 prefix is expected to come back in this form.
     */
    private static final String OFFICE = "+4420799460000", BOAT = "+881631234567";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can read the home grid's unread badge and hand the home activity a
     * notification's intent through newIntent.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void logIn() throws Exception {
        Host.startTerminal();
        Terminal.get().reset();
        // Messages persist in the database across tests, so the table is emptied before anything
        // else runs.
        DBHelper.getInstance(app).deleteContent("DELETE FROM messages");
        TerminalSip.get().log.clear();
        Configuration.transceiver = "";
        // Start as guest; logIn below then switches to the admin account through the login flow.
        Configuration.userName = Configuration.password = "guest";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tips_shown", true).commit();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the home screen time to come up before logging in.
        Host.run(3000);
        TestSteps.logIn("admin", "admin123");
        // Drops intents started during setup and login, so each test's getNextStartedActivity sees
        // only its own starts.
        shadowOf(app).clearNextStartedActivities();
    }

    private ComposeMessageActivity compose(String to, String text) {
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(app, ComposeMessageActivity.class).putExtra("messNumber", "")).setup().get();
        ((EditText) compose.findViewById(R.id.etRecipient)).setText(to);
        ((EditText) compose.findViewById(R.id.edTxMessage)).setText(text);
        return compose;
    }

    /** Sends from the compose screen and opens the conversation it starts. */
    private ConversationActivity send(String to, String text) {
        compose(to, text).findViewById(R.id.btnSend).performClick();
        // Robolectric only records the start of the conversation, so its intent is replayed into a
        // newly built activity.
        return Robolectric.buildActivity(ConversationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Builds a new row from the adapter instead of reading an on-screen child, so this works
        // whether or not the list has been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        TextView t = view.findViewById(id);
        // Returns the text, or the hint when the text is empty, or "" when there is no hint
        // either; this lets fields that show their value as a hint be compared.
        return (t.getText().length() > 0 ? t.getText() : t.getHint() == null ? "" : t.getHint()).toString();
    }

    private String status(String number) {
        // The cursor is closed by try-with-resources once the flag has been read.
        try (Cursor c = new MessageModel(app).getConversation(number)) {
            return c.getString(c.getColumnIndex("status_flag"));
        }
    }

    private static void incoming(String number, String date, String text) {
        // Broadcasts an INCOMING plain-text event as the SIP stack would, with the sender as a sip
        // URI and a date chosen by the caller, so tests control the timestamp exactly.
        NgnSipStack.broadcast(NgnMessagingEventArgs.ACTION_MESSAGING_EVENT,
                new NgnMessagingEventArgs(NgnMessagingEventTypes.INCOMING, "text/plain", text.getBytes()),
                NgnMessagingEventArgs.EXTRA_REMOTE_PARTY, "sip:" + number + "@lanveza.lan", NgnMessagingEventArgs.EXTRA_DATE, date);
    }

    private static void satellite(boolean on) throws InterruptedException {
        // Switches the terminal's satellite link and then waits 300 ms for the change to settle.
        Host.terminalStep("satellite", on ? "on" : "off");
        Host.run(300);
    }

    /** Runs an AsyncTask-driven screen until its loading dialog is gone. */
    private static void awaitLoad(MessageReadActivity inbox) throws InterruptedException {
        // Polls in 100 ms steps while pDialog is non-null, at most 50 times or about 5 s. It
        // returns either way, so a load that never ends shows up as a failing assertion later on.
        for (int i = 0; i < 50 && inbox.pDialog != null; i++) {
            Host.run(100);
        }
    }

    private static void clickMenu(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the latest popup menu's click listener directly with the item found by id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void composeSendsThroughTheTerminalAndTheConversationShowsSendingThenDelivered() throws Exception {
        // The recipient is typed with 00 and a space; the counter reads 9/1000 because "Hi office"
        // is nine characters.
        ComposeMessageActivity compose = compose("0044 20799460000", "Hi office");
        assertEquals("9/1000", text(compose.getWindow().getDecorView(), R.id.messageLength));
        compose.findViewById(R.id.btnSend).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("opened under the stored form", OFFICE, next.getStringExtra("recipientNumber"));
        assertTrue(compose.isFinishing());

        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
        assertEquals("Hi office", text(row(conversation, R.id.conversationList, 0), R.id.txtSentMessage));
        // Until the relay delay passes, the row reads Sending….
        assertEquals("Sending…", text(row(conversation, R.id.conversationList, 0), R.id.txtSentMessageStatus));
        // After RELAY_MS plus a margin, the log holds exactly one MESSAGE line, the stored flag is
        // processed and the status text is empty.
        Host.run(TerminalSip.RELAY_MS + 500);
        assertEquals(Collections.singletonList("MESSAGE " + OFFICE + ": Hi office"), TerminalSip.get().log);
        assertEquals("processed", status(OFFICE));
        assertEquals("", text(row(conversation, R.id.conversationList, 0), R.id.txtSentMessageStatus));
    }

    @Test
    public void aMessageToAContactsEmailShowsTheContactsNameAndTime() throws Exception {
        // Contact permissions let both screens resolve the email recipient to a contact's name.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ConversationActivity conversation = send("anna@example.com", "Hi Anna");
        assertEquals("Anna Berg", text(conversation.getWindow().getDecorView(), R.id.txtRecipientName));
        MessageReadActivity inbox = Robolectric.buildActivity(MessageReadActivity.class).setup().get();
        awaitLoad(inbox);
        assertEquals("Anna Berg", text(row(inbox, R.id.listMsgMessage, 0), R.id.txtMsgName));
        assertFalse(text(row(inbox, R.id.listMsgMessage, 0), R.id.txtMsgDateTime).isEmpty());
    }

    @Test
    public void anEmptyOrMalformedRecipientOrNoTextSendsNothing() throws Exception {
        // Each case is recipient, text and expected toast; a blank recipient and a mixed
        // digit-and-letter recipient are rejected with different messages.
        String[][] cases = {{" ", "Hi", app.getString(R.string.toast_textmessage_empty_recipient)},
                {"12ab", "Hi", app.getString(R.string.setting_invalid_email_or_phoneNumber)}};
        for (String[] c : cases) {
            compose(c[0], c[1]).findViewById(R.id.btnSend).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // With empty text the send button is disabled, so this case cannot be sent at all.
        assertFalse(compose(OFFICE, "").findViewById(R.id.btnSend).isEnabled());
        // Waiting past the relay delay also shows that nothing went out late.
        Host.run(TerminalSip.RELAY_MS + 500);
        assertTrue(TerminalSip.get().log.isEmpty());
        assertEquals(0, new MessageModel(app).getInboxMessage().getCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRecipientIsANumberOrAnEmailOfAtMost100Characters() {
        for (String ok : new String[]{"1", BOAT, "skipper@sea-mail.example.com"}) {
            assertTrue(ok, ComposeMessageActivity.emailAndPhoneValidator(app, ok));
        }
        // 90 letters plus the 12 characters of "@sea.example" make 102 characters, over the 100
        // limit.
        String longMail = String.join("", Collections.nCopies(90, "a")) + "@sea.example";
        // A lone plus, a doubled plus, a hyphen and an email whose domain has no dot also fail.
        for (String bad : new String[]{"+", "++44", "44-20", "skipper@sea", longMail}) {
            assertFalse(bad, ComposeMessageActivity.emailAndPhoneValidator(app, bad));
        }
    }

    @Test
    public void aSendTheSatelliteCannotRelayShowsFailedAndResendDeliversIt() throws Exception {
        ConversationActivity conversation = send(OFFICE, "Hi office");
        // The satellite is cut after the send but before the relay delay ends, so the pending
        // message fails.
        satellite(false);
        Host.run(TerminalSip.RELAY_MS + 500);
        assertEquals("failed", status(OFFICE));
        View row = row(conversation, R.id.conversationList, 0);
        assertEquals("Failed", text(row, R.id.txtSentMessageStatus));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnSentFailed).getVisibility());

        // The failed button offers Delete, Edit and Resend in that order; the names are trimmed
        // before comparing.
        row.findViewById(R.id.btnSentFailed).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = options.getListView();
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"Delete", "Edit", "Resend"}[i], text(items.getAdapter().getView(i, null, items), R.id.txtName).trim());
        }
        satellite(true);
        // Resend is item 2. With the satellite back on, one MESSAGE line is logged and the list
        // still has one row, so the resend reuses the message instead of adding a copy.
        items.performItemClick(null, 2, 2);
        Host.run(TerminalSip.RELAY_MS + 500);
        assertEquals(Collections.singletonList("MESSAGE " + OFFICE + ": Hi office"), TerminalSip.get().log);
        assertEquals(1, conversation.<ListView>findViewById(R.id.conversationList).getAdapter().getCount());
        assertEquals("processed", status(OFFICE));

        SipWire.current = null; // the terminal's SIP side does not answer
        ConversationActivity unsent = send(BOAT, "Anyone?");
        // Reinstalled right after the send so later tests have it back; the Failed status is
        // already shown without any Host.run.
        TerminalSip.install();
        assertEquals("Failed", text(row(unsent, R.id.conversationList, 0), R.id.txtSentMessageStatus));
    }

    @Test
    public void theSmsAckIsReadFromTheTerminalsNotification() throws Exception {
        // The child tag inside status becomes the status string, and the recipient sip URI is
        // reduced to the bare number.
        SMSAckResponse ack = SMSAckXmlParser.parseSMSAck("<imdn>\n\t<message-id>ab12</message-id>\n\t<datetime>2026-12-12 10:00:00"
                + "</datetime>\n\t<recipient_uri>sip:+4420799460000@lanveza.lan</recipient_uri>\n\t<processing-notification>"
                + "<status><error/></status></processing-notification>\n</imdn>");
        assertEquals(Arrays.asList("ab12", "2026-12-12 10:00:00", "error", OFFICE),
                Arrays.asList(ack.getMessageId(), ack.getDatetime(), ack.getStatus(), ack.getRecipientURL()));
    }

    @Test
    public void aReceivedMessageIsUnreadNotifiedAndCountedUntilItsConversationOpens() throws Exception {
        // deliverMessage reports whether the terminal accepted the message.
        assertTrue(TerminalSip.get().deliverMessage(BOAT, "Hello from sea"));
        Host.run(500);
        GridView tiles = home.get().findViewById(R.id.gridHome);
        // Grid position 8 is the messages tile; its left badge shows the unread count, here 1.
        assertEquals("1", text(tiles.getAdapter().getView(8, null, tiles), R.id.grid_inner_left_text));
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The notification's content intent routes with action 4 and the sender's number.
        Notification notification = shadowOf(nm).getNotification(987654319);
        Intent route = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(4, route.getIntExtra("action", 0));
        assertEquals(BOAT, route.getStringExtra("recipientNumber"));

        ActivityController<MessageReadActivity> inboxScreen = Robolectric.buildActivity(MessageReadActivity.class).setup();
        MessageReadActivity inbox = inboxScreen.get();
        awaitLoad(inbox);
        View entry = row(inbox, R.id.listMsgMessage, 0);
        assertEquals("Hello from sea", text(entry, R.id.txtMsgMessage));
        // Unread state is exposed through the date view's content description, which ends with the
        // unread phrase.
        assertTrue(entry.findViewById(R.id.txtMsgDateTime).getContentDescription().toString()
                .endsWith(app.getString(R.string.desc_unread_message)));

        // Handing the notification's intent to the home activity makes it start
        // ConversationActivity; opening that conversation marks its messages read.
        home.newIntent(route);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        assertEquals("Hello from sea", text(row(conversation, R.id.conversationList, 0), R.id.txtReceivedMessage));
        assertEquals(0, new MessageModel(app).getUnreadMessageCount());

        // A message that arrives while its conversation is showing is marked read at once and
        // appended as a second row.
        TerminalSip.get().deliverMessage(BOAT, "Still there?");
        Host.run(500);
        assertEquals("read at once while its conversation shows", 0, new MessageModel(app).getUnreadMessageCount());
        assertEquals(2, conversation.<ListView>findViewById(R.id.conversationList).getAdapter().getCount());
        // Pausing and resuming reloads the inbox, and after that the new-message notification is
        // no longer posted.
        inboxScreen.pause().resume();
        awaitLoad(inbox);
        assertNull(shadowOf(nm).getNotification(987654319));
    }

    @Test
    public void aRepeatedMessageIsStoredOnceButAnotherTextInTheSameSecondIsKept() throws Exception {
        // Same sender and same date: the repeated text is stored once, while a different text in
        // that second is kept, giving two rows and two unread.
        String date = "Sat, 12 Dec 2026 10:00:00 GMT";
        incoming(BOAT, date, "Position 43N 5E");
        incoming(BOAT, date, "Position 43N 5E");
        incoming(BOAT, date, "All well");
        Host.run(500);
        assertEquals(2, new MessageModel(app).getConversation(BOAT).getCount());
        assertEquals(2, new MessageModel(app).getUnreadMessageCount());
    }

    @Test
    public void aNumberWith00IsKeptWithPlusSoRepliesJoinTheSameConversation() throws Exception {
        // Both the incoming 00 number and the reply typed with 00 are filed under the plus form,
        // so one conversation holds two messages.
        incoming("004420799460000", "Sat, 12 Dec 2026 10:00:00 GMT", "Report due");
        Host.run(500);
        ConversationActivity conversation = send("004420799460000", "On its way");
        assertEquals(2, conversation.<ListView>findViewById(R.id.conversationList).getAdapter().getCount());
        assertEquals(2, new MessageModel(app).getConversation(OFFICE).getCount());
    }

    @Test
    public void theConversationListsInTimeOrderRepliesAndDeletesALongPressedMessage() throws Exception {
        // The later message is delivered first; the conversation still sorts oldest first, with
        // the reply after both.
        incoming(BOAT, "Sat, 12 Dec 2026 10:00:00 GMT", "First");
        incoming(BOAT, "Sat, 12 Dec 2026 09:00:00 GMT", "Earlier");
        Host.run(500);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("recipientNumber", BOAT)).setup().get();
        ((EditText) conversation.findViewById(R.id.edTxMessage)).setText("Reply");
        conversation.findViewById(R.id.btnSend).performClick();
        Host.run(TerminalSip.RELAY_MS + 1500);
        assertEquals(Collections.singletonList("MESSAGE " + BOAT + ": Reply"), TerminalSip.get().log);
        assertEquals("Earlier", text(row(conversation, R.id.conversationList, 0), R.id.txtReceivedMessage));
        assertEquals("First", text(row(conversation, R.id.conversationList, 1), R.id.txtReceivedMessage));
        assertEquals("Reply", text(row(conversation, R.id.conversationList, 2), R.id.txtSentMessage));

        ListView list = conversation.findViewById(R.id.conversationList);
        // Long-pressing row 0 and confirming deletes only that message; the loop polls for up to 3
        // s until two rows remain.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 30 && list.getAdapter().getCount() != 2; i++) {
            Host.run(100);
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("First", text(row(conversation, R.id.conversationList, 0), R.id.txtReceivedMessage));
    }

    @Test
    public void severalMessagesOfAConversationAreDeletedTogether() throws Exception {
        String[] texts = {"One", "Two", "Three"};
        for (int i = 0; i < texts.length; i++) {
            // Dates one second apart keep the three messages distinct and in order.
            incoming(BOAT, "Sat, 12 Dec 2026 10:00:0" + i + " GMT", texts[i]);
        }
        Host.run(500);
        DeleteConversationActivity delete = Robolectric.buildActivity(DeleteConversationActivity.class,
                new Intent(app, DeleteConversationActivity.class).putExtra("recipientNumber", BOAT)).setup().get();
        ListView list = delete.findViewById(R.id.conversationList);
        // Selects the first and third rows, so only the middle message should survive the
        // confirmed delete.
        for (int position : new int[]{0, 2}) {
            list.performItemClick(row(delete, R.id.conversationList, position), position, list.getItemIdAtPosition(position));
        }
        delete.findViewById(R.id.btnDeleteConfirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A completed delete finishes the activity; the loop polls for up to 3 s.
        for (int i = 0; i < 30 && !delete.isFinishing(); i++) {
            Host.run(100);
        }
        assertTrue(delete.isFinishing());
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        try (Cursor left = new MessageModel(app).getConversation(BOAT)) {
            assertEquals(1, left.getCount());
            assertEquals("Two", left.getString(left.getColumnIndex("message")));
        }
    }

    @Test
    public void theInboxDeletesWholeConversationsOfThisUserOnly() throws Exception {
        incoming(BOAT, "Sat, 12 Dec 2026 10:00:00 GMT", "Hello");
        incoming(OFFICE, "Sat, 12 Dec 2026 10:00:01 GMT", "Report");
        Host.run(500);
        // Adds a row for the same number owned by guest, which the admin's inbox must neither show
        // nor delete.
        ContentValues guests = new ContentValues();
        guests.put("recipient_number", BOAT);
        guests.put("user", "guest");
        guests.put("time", 1L);
        new MessageModel(app).insertMessage(guests);

        MessageReadActivity inbox = Robolectric.buildActivity(MessageReadActivity.class).setup().get();
        awaitLoad(inbox);
        ListView list = inbox.findViewById(R.id.listMsgMessage);
        assertEquals(2, list.getAdapter().getCount());
        // A long press opens a popup whose delete item swaps the list for a tick list.
        list.getOnItemLongClickListener().onItemLongClick(list, row(inbox, R.id.listMsgMessage, 0), 0, 0);
        clickMenu(R.id.menuMessageDelete);
        ListView ticks = inbox.findViewById(R.id.listDeleteMessage);
        assertEquals(View.VISIBLE, ticks.getVisibility());
        // Ticking position 1 removes the conversation with BOAT, as the checks below show.
        ticks.getAdapter().getView(1, null, ticks).findViewById(R.id.chkDeleteMessage).performClick();
        inbox.findViewById(R.id.btnDeleteConfirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(200);
        awaitLoad(inbox);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, new MessageModel(app).getConversation(BOAT).getCount());
        // With the static user name switched to guest, MessageModel queries guest's rows, and
        // guest's row is still there.
        Configuration.userName = "guest";
        assertEquals("another user's messages stay", 1, new MessageModel(app).getConversation(BOAT).getCount());
    }

    @Test
    public void theInboxKeepsThisUsersConversationWhenAnotherUsersWithTheSameNumberIsNewer() throws Exception {
        incoming(BOAT, "Sat, 12 Dec 2026 10:00:00 GMT", "Hello");
        Host.run(500);
        ContentValues guests = new ContentValues();
        guests.put("recipient_number", BOAT);
        guests.put("user", "guest");
        // Long.MAX_VALUE makes guest's row the newest for that number; the admin's inbox must
        // still show its own latest text.
        guests.put("time", Long.MAX_VALUE);
        new MessageModel(app).insertMessage(guests);

        MessageReadActivity inbox = Robolectric.buildActivity(MessageReadActivity.class).setup().get();
        awaitLoad(inbox);
        assertEquals(1, inbox.<ListView>findViewById(R.id.listMsgMessage).getAdapter().getCount());
        assertEquals("Hello", text(row(inbox, R.id.listMsgMessage, 0), R.id.txtMsgMessage));
    }

    @Test
    public void theInboxMenuOpensMessageSettingsForAnAdmin() throws Exception {
        incoming(BOAT, "Sat, 12 Dec 2026 10:00:00 GMT", "Hello");
        Host.run(500);
        MessageReadActivity inbox = Robolectric.buildActivity(MessageReadActivity.class).setup().get();
        awaitLoad(inbox);
        ListView list = inbox.findViewById(R.id.listMsgMessage);
        list.getOnItemLongClickListener().onItemLongClick(list, row(inbox, R.id.listMsgMessage, 0), 0, 0);
        clickMenu(R.id.menuMessageSettings);
        assertEquals(MessageSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecipientIsPickedFromThePhonesContactsOnceTheContactsPermissionIsGranted() throws Exception {
        // Puts a contact named Skipper with a number into the contacts provider.
        ContactsProviderStandIn.save(app, null, "Skipper", "+881631112222");
        ComposeMessageActivity compose = compose("", "");
        compose.findViewById(R.id.btnAddRecipient).performClick();
        // Without the contacts permission, the add button first starts a permission request for a
        // result.
        Intent ask = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Granting the permissions and returning RESULT_OK lets the picker open, and Host.pick
        // then chooses the contact by name.
        shadowOf(compose).receiveResult(ask, Activity.RESULT_OK, null);
        Host.pick(compose, "Skipper");
        assertEquals("+881631112222", ((EditText) compose.findViewById(R.id.etRecipient)).getText().toString());
    }
}
