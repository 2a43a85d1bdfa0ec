/*
 * Robolectric tests drive ContactsActivity through its tabs, which the "contactType" extra picks:
 * 0 recents, 1 phone, 2 terminal, 3 favourites and 4 all. The helpers lay the list out tall enough
 * that every row has a child view, find rows by their text1 label, and act the way a user would: a
 * long-press popup menu, a tap, or ticking checkboxes and confirming the deletion dialog. Each
 * test then checks the result in the content resolver, in Terminal.get().contacts or in the
 * DBHelper tables. setUp resets the shared singletons and Configuration statics first, so no test
 * depends on the order in which tests run.
 */
package com.lanveza.storage.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanveza.R;
import com.lanveza.model.DBHelper;
import com.lanveza.sips.SipManager;
import com.lanveza.start.Host;
import com.lanveza.ui.RecentLogDetailActivity;
import com.lanveza.utils.Configuration;
import com.lanveza.webservices.GetIridiumContactList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.tankery.permission.PermissionRequestActivity;
import terminal.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tabs, the phone's and the terminal's contacts, favourites, contact details and recents, as admin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {
    /**
     * The Robolectric application, used for the content resolver, permission grants and string
     * lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The terminal is started and then reset, so every test begins with the same contacts,
        // users and status whatever earlier tests changed.
        Host.startTerminal();
        Terminal.get().reset();
        SipManager.getInstance(app);
        // With both permissions granted, the permission-required panel stays hidden; the first
        // test denies them again to reach the prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Chained assignment sets all three flags to true; the terminal test sets isUserLogIn back
        // to false to get the no-connection toast.
        Configuration.isMaxwellConnected = Configuration.isUserLogIn = Configuration.isWIFION = true;
        Configuration.userName = "admin";
        Configuration.password = "admin123";
        // Both local tables are emptied so favourites and recents start empty; otherwise rows
        // written by one test would appear in another test's list.
        DBHelper.getInstance(app).deleteContent("DELETE FROM iridium_contact");
        DBHelper.getInstance(app).deleteContent("DELETE FROM recent_call");
    }

    /**
     * Opens the activity on the given tab and calls Host.run before returning, because callers
     * read the list straight away and expect its loaded rows.
     */
    private ContactsActivity tab(int index) throws InterruptedException {
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, new Intent().putExtra("contactType", index)).setup().get();
        Host.run(1500);
        return contacts;
    }

    /** The list laid out tall enough to hold all its rows. */
    private static ListView list(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        // A ListView only creates children for rows that fit. At 480 by 4000 pixels every row in
        // these tests gets a child, counted from the top, so child indexes match list positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Reads text1 of each child in display order, which lets tests assert sort order as well as
     * content.
     */
    private static List<String> names(Activity activity) {
        ListView list = list(activity, android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    private static View row(Activity activity, String name) {
        ListView list = list(activity, android.R.id.list);
        // A name that is not shown gives index -1, and getChildAt then returns null.
        return list.getChildAt(names(activity).indexOf(name));
    }

    /** Long-presses the row and picks the menu entry. */
    private static void menu(Activity activity, String name, int item) {
        ListView list = activity.findViewById(android.R.id.list);
        View row = row(activity, name);
        // The long-click listener is called directly with the row's real position and an id of 0;
        // it must show a popup for the next line to find one.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        // The item is performed on the latest popup menu by its id, just as a tap on that menu
        // entry would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    private static void tapRow(Activity activity, String name) {
        ListView list = activity.findViewById(android.R.id.list);
        View row = row(activity, name);
        int position = list.getPositionForView(row);
        // The row's own adapter id is passed, so the click listener sees the same position and id
        // a real tap would give.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Ticks the rows' boxes, confirms and answers OK. */
    private static void deleteRows(Activity activity, String... names) throws InterruptedException {
        // Which rows get deleted depends only on the ticked boxes, not on the row whose menu
        // opened the delete mode (the terminal test opens it on "Office" and deletes "Coast
        // Guard").
        for (String name : names) {
            row(activity, name).findViewById(android.R.id.checkbox).performClick();
        }
        // The confirm button opens an AlertDialog, and only its positive button carries out the
        // deletion; Host.run then lets it finish before the list is read.
        activity.findViewById(R.id.btnConDeleteConfirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(2000);
    }

    private int phoneContacts(String name) {
        // Counts provider contacts with exactly this display name; 0 means the contact is gone
        // from the phone or was never written there.
        try (Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, null, Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            return c.getCount();
        }
    }

    /**
     * Linear search of the terminal's contact maps by "name"; it returns null when none matches,
     * which the delete tests assert.
     */
    private static Map<String, String> terminalContact(String name) {
        for (Map<String, String> c : Terminal.get().contacts) {
            if (name.equals(c.get("name"))) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void permissionPromptThenTabsListAndSearch() throws Exception {
        // Permissions are denied before the activity is built, so its first setup shows the
        // permission panel.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class, new Intent().putExtra("contactType", 1)).setup();
        ContactsActivity contacts = controller.get();
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.llContactPermissionRequired).getVisibility());
        contacts.findViewById(R.id.btnAllowContactPermission).performClick();
        // Taking the started request out of the queue also keeps the intent, so the same request
        // can be answered at the receiveResult call.
        Intent request = shadowOf(contacts).getNextStartedActivityForResult().intent;
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());

        // While the permission screen covers it, the activity is paused and stopped. Granting
        // before the result arrives means the check on resume sees the permission, and the panel
        // is hidden.
        controller.pause().stop();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        shadowOf(contacts).receiveResult(request, Activity.RESULT_OK, null);
        controller.restart().resume();
        Host.run(1500);
        assertEquals(View.GONE, contacts.findViewById(R.id.llContactPermissionRequired).getVisibility());
        assertEquals(Arrays.asList("Anna Berg", "Ben Carter", "Chloe Dubois"), names(contacts));

        ((TextView) contacts.findViewById(R.id.search_src_text)).setText("ch");
        Host.run(1000);
        assertEquals(Arrays.asList("Chloe Dubois"), names(contacts));

        ((android.widget.TabHost) contacts.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Host.run(2000);
        assertEquals(Arrays.asList("Coast Guard", "Office"), names(contacts));
        ((android.widget.TabHost) contacts.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        Host.run(2000);
        // The all tab shows the phone group first and the terminal group after it, each sorted on
        // its own, not one merged sort: "Coast Guard" follows "Chloe Dubois".
        assertEquals(Arrays.asList("Anna Berg", "Ben Carter", "Chloe Dubois", "Coast Guard", "Office"), names(contacts));
    }

    @Test
    public void phoneNewContactThroughTheEditorAndDelete() throws Exception {
        ContactsActivity contacts = tab(1);
        // The New-contact entry starts the system insert intent for a raw contact; peek leaves it
        // queued so Host.contactEditor can answer it with the number and the name.
        menu(contacts, "Ben Carter", R.id.menuContactsNewContacts);
        Intent editor = shadowOf(contacts).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, editor.getType());
        Host.contactEditor(contacts, "+447700900555 Dan Evans");
        Host.run(1500);
        assertEquals(Arrays.asList("Anna Berg", "Ben Carter", "Chloe Dubois", "Dan Evans"), names(contacts));

        menu(contacts, "Anna Berg", R.id.menuContactsDelete);
        deleteRows(contacts, "Anna Berg", "Dan Evans");
        // A sum of zero proves both contacts were removed from the provider, not only from the
        // list.
        assertEquals(0, phoneContacts("Anna Berg") + phoneContacts("Dan Evans"));
        assertEquals(Arrays.asList("Ben Carter", "Chloe Dubois"), names(contacts));
    }

    @Test
    public void phoneAndAllTabsFollowAnAddAndADeleteAfterASearch() throws Exception {
        // The search is applied and then cleared before the add, so the add and delete below run
        // on a list that was filtered once.
        ContactsActivity contacts = tab(1);
        ((TextView) contacts.findViewById(R.id.search_src_text)).setText("ch");
        Host.run(1000);
        ((TextView) contacts.findViewById(R.id.search_src_text)).setText("");
        Host.run(1000);
        menu(contacts, "Ben Carter", R.id.menuContactsNewContacts);
        Host.contactEditor(contacts, "+447700900555 Dan Evans");
        Host.run(1500);
        assertEquals(Arrays.asList("Anna Berg", "Ben Carter", "Chloe Dubois", "Dan Evans"), names(contacts));
        menu(contacts, "Dan Evans", R.id.menuContactsDelete);
        deleteRows(contacts, "Dan Evans");
        assertEquals(Arrays.asList("Anna Berg", "Ben Carter", "Chloe Dubois"), names(contacts));

        ((android.widget.TabHost) contacts.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        Host.run(2000);
        ((TextView) contacts.findViewById(R.id.search_src_text)).setText("a");
        Host.run(1000);
        menu(contacts, "Anna Berg", R.id.menuContactsDelete);
        deleteRows(contacts, "Anna Berg");
        assertFalse(names(contacts).contains("Anna Berg"));
    }

    @Test
    public void theAllTabKeepsTheTerminalsContactsWhenThePhoneListReloads() throws Exception {
        ContactsActivity contacts = tab(4);
        menu(contacts, "Anna Berg", R.id.menuContactsNewContacts);
        Host.contactEditor(contacts, "+447700900555 Dan Evans");
        Host.run(1500);
        // The new phone contact joins the end of the phone group, and the terminal rows stay after
        // it once the phone list reloads.
        assertEquals(Arrays.asList("Anna Berg", "Ben Carter", "Chloe Dubois", "Dan Evans", "Coast Guard", "Office"), names(contacts));
    }

    @Test
    public void terminalContactsAddedThroughTheEditorAndRemoved() throws Exception {
        ContactsActivity contacts = tab(2);
        menu(contacts, "Office", R.id.menuContactsNewContacts);
        // Host.run waits longer here than for phone contacts before the terminal's list is
        // checked.
        Host.contactEditor(contacts, "+881631112222 Base Camp");
        Host.run(3000);
        // The number is stored on the terminal exactly as entered, and the next line checks that
        // nothing reached the phone provider.
        assertEquals("+881631112222", terminalContact("Base Camp").get("number"));
        assertEquals(0, phoneContacts("Base Camp"));
        assertEquals(Arrays.asList("Base Camp", "Coast Guard", "Office"), names(contacts));

        menu(contacts, "Office", R.id.menuContactsDelete);
        deleteRows(contacts, "Coast Guard");
        assertEquals(null, terminalContact("Coast Guard"));
        assertEquals(Arrays.asList("Base Camp", "Office"), names(contacts));

        // With the user logged out, opening the terminal tab only shows the no-connection toast.
        Configuration.isUserLogIn = false;
        tab(2);
        assertEquals(app.getString(R.string.string_no_connection_maxwell), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void terminalContactAddedWhileTheEditorCoveredTheScreenLeavesNoDialogOpen() throws Exception {
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class, new Intent().putExtra("contactType", 2)).setup();
        ContactsActivity contacts = controller.get();
        Host.run(1500);
        menu(contacts, "Office", R.id.menuContactsNewContacts);
        // The activity is stopped before the editor result arrives, so the new contact is handled
        // while the screen is in the background.
        controller.pause().stop();
        Host.contactEditor(contacts, "+881631112222 Base Camp");
        controller.restart().resume();
        Host.run(3000);
        assertEquals(Arrays.asList("Base Camp", "Coast Guard", "Office"), names(contacts));
        // Every dialog ever shown is checked, so a progress or message dialog left open after the
        // resume fails the test.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void favouritesMergePhoneAndTerminalAndRemove() throws Exception {
        Terminal.get().contacts.add(Terminal.get().contacts.remove(0)); // local row ids then differ from the terminal's
        // The contact list is fetched again after the reorder, before the favourites tab loads.
        new GetIridiumContactList(app).getContactList();
        ContactsActivity contacts = tab(3);
        // The favourites tab merges the starred phone contact and the terminal favourite. The
        // terminal row hides its text2 line.
        assertEquals(Arrays.asList("Anna Berg", "Coast Guard"), names(contacts));
        assertEquals(View.GONE, row(contacts, "Coast Guard").findViewById(android.R.id.text2).getVisibility());

        FavouriteContactActivity voiceTab = Robolectric.buildActivity(FavouriteContactActivity.class).setup().get();
        Host.run(2000);
        ListView list = voiceTab.findViewById(R.id.iridium_list);
        assertEquals(2, list.getCount());
        // The row view comes from the adapter rather than the layout, and position 1 is "Coast
        // Guard".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(voiceTab).getNextStartedActivity();
        assertEquals("Iridium", detail.getStringExtra("contactType"));
        // The detail intent must carry the id 1 for Coast Guard even though the local rows were
        // built from the reordered list.
        assertEquals(1L, detail.getLongExtra("contactId", 0));

        menu(contacts, "Anna Berg", R.id.menuContactsRemoveFavourite);
        deleteRows(contacts, "Anna Berg", "Coast Guard");
        // Unfavouriting writes the string "false" on the terminal, and the next query checks that
        // no phone contact is still starred.
        assertEquals("false", terminalContact("Coast Guard").get("isFavourite"));
        try (Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, null, Contacts.STARRED + " = 1", null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(Collections.emptyList(), names(contacts));
    }

    private ContactInfoActivity detail(Intent extras) throws InterruptedException {
        // setClass is applied to the caller's intent so its extras reach ContactInfoActivity.
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, extras.setClass(app, ContactInfoActivity.class)).setup().get();
        Host.run(500);
        return info;
    }

    /**
     * Each line is the number or email followed by its type label, so one string checks both.
     */
    private static List<String> lines(ContactInfoActivity info) {
        ListView list = list(info, R.id.list_contacts_details);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            lines.add(((TextView) row.findViewById(R.id.txtNumberOrEmail)).getText() + " " + ((TextView) row.findViewById(R.id.txtTypeLabel)).getText());
        }
        return lines;
    }

    /**
     * DATA1, DATA2 and DATA3 are the value, type and label columns of both the Phone and Email
     * kinds, so one helper adds either under the given raw contact id.
     */
    private void addData(long contact, String mimetype, String value, int type, String label) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, contact);
        v.put(Data.MIMETYPE, mimetype);
        v.put(Data.DATA1, value);
        v.put(Data.DATA2, type);
        v.put(Data.DATA3, label);
        app.getContentResolver().insert(Data.CONTENT_URI, v);
    }

    /**
     * Picks an entry in the latest AlertDialog's list by index, with no row view.
     */
    private static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    @Test
    public void phoneContactDetailLabelsFavouriteMessageAndAddToTerminal() throws Exception {
        addData(2, Phone.CONTENT_ITEM_TYPE, "+12025550199", Phone.TYPE_CUSTOM, "Boat");
        addData(2, Phone.CONTENT_ITEM_TYPE, "+12025550100", Phone.TYPE_FAX_WORK, null);
        addData(2, Email.CONTENT_ITEM_TYPE, "ben@example.com", Email.TYPE_WORK, null);
        ContactInfoActivity info = detail(new Intent().putExtra("contactType", "Phone").putExtra("contactId", 2L));
        assertEquals("Ben Carter", ((TextView) info.findViewById(R.id.conPersonName)).getText().toString());
        // A custom type shows its own label ("Boat"), TYPE_FAX_WORK shows "Work fax", and the
        // email follows the phone numbers, in insertion order after the existing "+12025550143".
        assertEquals(Arrays.asList("+12025550143 Work", "+12025550199 Boat", "+12025550100 Work fax", "ben@example.com Work"), lines(info));

        info.findViewById(R.id.linFav).performClick();
        try (Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, null, Contacts._ID + " = 2 AND " + Contacts.STARRED + " = 1", null, null)) {
            assertEquals(1, c.getCount());
        }

        info.findViewById(R.id.linSms).performClick();
        // Index 3 is the fourth detail line, the email, so the message screen gets the address as
        // "messNumber".
        choose(3);
        assertEquals("ben@example.com", shadowOf(info).getNextStartedActivity().getStringExtra("messNumber"));

        info.findViewById(R.id.linIridium).performClick();
        // Index 1 is the second line, "+12025550199", which becomes the terminal contact's number
        // and is stored as a favourite ("true").
        choose(1);
        Host.run(2000);
        assertEquals("true", terminalContact("Ben Carter").get("isFavourite"));
        assertEquals("+12025550199", terminalContact("Ben Carter").get("number"));
        assertEquals(app.getString(R.string.alert_contact_added_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void terminalContactDetailLabelsFavouriteAndEdit() throws Exception {
        Intent office = new Intent().putExtra("contactType", "Iridium").putExtra("contactId", 2L)
                .putExtra("contactFirstName", "Office").putExtra("contactMobNumber", "+4420799460000");
        ContactInfoActivity info = detail(office);
        // A terminal contact's number is labelled "Mobile".
        assertEquals(Arrays.asList("+4420799460000 Mobile"), lines(info));
        info.findViewById(R.id.linFav).performClick();
        Host.run(2000);
        assertEquals("true", terminalContact("Office").get("isFavourite"));
        info.findViewById(R.id.linCon).performClick();
        Host.contactEditor(info, "+4420799460001 Office");
        Host.run(2000);
        assertEquals("+4420799460001", terminalContact("Office").get("number"));
        // Editing the number through the editor keeps the favourite flag.
        assertEquals("true", terminalContact("Office").get("isFavourite"));

        info = detail(new Intent().putExtra("contactType", "Iridium").putExtra("contactId", 3L)
                .putExtra("contactFirstName", "Desk").putExtra("contactMobNumber", "desk@example.com"));
        // A terminal value containing an email address gets the "Work" label instead.
        assertEquals(Arrays.asList("desk@example.com Work"), lines(info));
        // A phone contact id of 0 makes the detail screen finish right away.
        assertTrue(detail(new Intent().putExtra("contactType", "Phone").putExtra("contactId", 0L)).isFinishing());
    }

    @Test
    public void recentShowsTheLatestCallPerNumberAndDeletesTheUsersRows() throws Exception {
        Configuration.userName = "admin";
        DBHelper db = DBHelper.getInstance(app);
        // Four rows: Anna Berg twice and the office once for admin, and Anna Berg once for guest.
        Object[][] calls = {{"Anna Berg", "+447700900123", "admin"}, {"+4420799460000", "+4420799460000", "admin"},
                {"Anna Berg", "+447700900123", "admin"}, {"Anna Berg", "+447700900123", "guest"}};
        for (Object[] call : calls) {
            ContentValues v = new ContentValues();
            v.put("first_name", (String) call[0]);
            v.put("phone_number", (String) call[1]);
            v.put("user_name", (String) call[2]);
            v.put("category", 1);
            v.put("time", "10:00");
            v.put("date", "2026-12-12");
            db.insertContent("recent_call", v);
        }
        ContactsActivity contacts = tab(0);
        // One row per number is listed for admin, so the two admin calls to Anna Berg show once.
        assertEquals(Arrays.asList("+4420799460000", "Anna Berg"), names(contacts));

        tapRow(contacts, "Anna Berg");
        Intent detail = shadowOf(contacts).getNextStartedActivity();
        assertEquals(RecentLogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("+447700900123", detail.getStringExtra("recentNumber"));

        menu(contacts, "Anna Berg", R.id.menuContactsDelete);
        deleteRows(contacts, "Anna Berg");
        assertEquals(Arrays.asList("Anna Berg", "+4420799460000"), names(contacts));
        // The delete removed only admin's rows for that number, so the guest's row is the one
        // left.
        try (Cursor c = db.getContent("SELECT user_name FROM recent_call WHERE phone_number = ?", new String[]{"+447700900123"})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("guest", c.getString(0));
        }
    }

    @Test
    public void dialPrefixReplacesOneLeadingZeroOfLocalNumbers() {
        android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        p.edit().putString(DialPrefix.PREF_KEY_DIALPREFIXNO_EDITTEXT, "9").commit();
        // With prefix "9", one leading zero is replaced ("012345" becomes "912345") and a number
        // without one gets the prefix in front; "1234" is left as it is, and so are numbers
        // starting with "00" or "+".
        assertEquals("912345", DialPrefix.applyDialPrefix(p, "012345"));
        assertEquals("9123456", DialPrefix.applyDialPrefix(p, "123456"));
        assertEquals("1234", DialPrefix.applyDialPrefix(p, "1234"));
        assertEquals("0044123", DialPrefix.applyDialPrefix(p, "0044123"));
        assertEquals("+44123", DialPrefix.applyDialPrefix(p, "+44123"));
        // Storing only the prefix number does not enable the dial prefix.
        assertFalse(DialPrefix.isEnabled(p));
    }
}
