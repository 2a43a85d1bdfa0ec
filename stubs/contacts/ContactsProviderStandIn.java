/*
 * Stand-in for the phone's contacts provider (part of the host; Robolectric has none): a plain ContentProvider for the
 * ContactsContract authority, backed by two small SQLite tables (raw contacts and their data rows, one contact per
 * raw contact), answering the queries, projections and updates the app makes. Registered by the start command and
 * the tests (com.lanveza.start.Host), never by the app. save() is what the phone's contact editor does on Save.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProviderStandIn extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, LOOKUP = 3, PHOTO = 4, DATA = 5, PHONES = 6, EMAILS = 7,
            PHONE_LOOKUP = 8, RAW_CONTACTS = 9;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        URIS.addURI(a, "contacts", CONTACTS);
        URIS.addURI(a, "contacts/#", CONTACT);
        URIS.addURI(a, "contacts/lookup/*", LOOKUP);
        URIS.addURI(a, "contacts/lookup/*/#", LOOKUP);
        URIS.addURI(a, "contacts/#/photo", PHOTO);
        URIS.addURI(a, "data", DATA);
        URIS.addURI(a, "data/phones", PHONES);
        URIS.addURI(a, "data/emails", EMAILS);
        URIS.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        URIS.addURI(a, "raw_contacts", RAW_CONTACTS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) gives an in-memory database, so the address book is rebuilt
        // from the seeds below on each onCreate and no change outlives the provider, unlike the
        // phone's, which keeps its contacts on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " starred INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data15 BLOB)");
        db.execSQL("CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts"
                + " BEGIN DELETE FROM data WHERE raw_contact_id = old._id; END");
        // A contact's lookup key here is its id as text, sort_key is the bare display name and
        // every contact counts as in a visible group, where the platform builds opaque lookup keys
        // and locale sort keys and reads visibility from groups.
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, CAST(r._id AS TEXT) AS lookup, display_name,"
                + " display_name AS sort_key, starred, 1 AS in_visible_group, (SELECT '" + Contacts.CONTENT_URI
                + "/' || r._id || '/photo' FROM data WHERE raw_contact_id = r._id AND data15 IS NOT NULL) AS photo_thumb_uri"
                + " FROM raw_contacts r");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contact_id AS contact_id, display_name, starred"
                + " FROM data JOIN raw_contacts r ON r._id = raw_contact_id");
        // the phone's address book at the start: name, starred, then kind, value and type of each number or e-mail
        Object[][] seeds = {
                {"Anna Berg", 1, Phone.CONTENT_ITEM_TYPE, "+447700900123", Phone.TYPE_MOBILE, Email.CONTENT_ITEM_TYPE, "anna@example.com", Email.TYPE_HOME},
                {"Ben Carter", 0, Phone.CONTENT_ITEM_TYPE, "+12025550143", Phone.TYPE_WORK},
                {"Chloe Dubois", 0, Phone.CONTENT_ITEM_TYPE, "+33142685300", Phone.TYPE_HOME}};
        for (int i = 0; i < seeds.length; i++) {
            db.execSQL("INSERT INTO raw_contacts (_id, display_name, starred) VALUES (?, ?, ?)", new Object[]{i + 1, seeds[i][0], seeds[i][1]});
            for (int j = 2; j < seeds[i].length; j += 3) {
                db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1, data2) VALUES (?, ?, ?, ?)",
                        new Object[]{i + 1, seeds[i][j], seeds[i][j + 1], seeds[i][j + 2]});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream(); // Anna's photo: a plain square
        Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(63, 81, 181));
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data15) VALUES (1, ?, ?)", new Object[]{Photo.CONTENT_ITEM_TYPE, png.toByteArray()});
        return true;
    }

    /** The table or view a URI reads, the condition it adds and that condition's values. */
    private static Object[] target(Uri uri) {
        switch (URIS.match(uri)) {
            case CONTACTS: return new Object[]{"contacts", null, new String[0]};
            case CONTACT: return new Object[]{"contacts", "_id = ?", new String[]{uri.getLastPathSegment()}};
            case LOOKUP: return new Object[]{"contacts", "lookup = ?", new String[]{uri.getPathSegments().get(2)}};
            case PHOTO: return new Object[]{"view_data", "contact_id = ? AND mimetype = ?",
                    new String[]{uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE}};
            case DATA: return new Object[]{"data", null, new String[0]};
            case PHONES: return new Object[]{"view_data", "mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE}};
            case EMAILS: return new Object[]{"view_data", "mimetype = ?", new String[]{Email.CONTENT_ITEM_TYPE}};
            case PHONE_LOOKUP: // PhoneLookup: _id is the contact's; numbers compare without spaces, dashes and brackets
                // Numbers must then be equal digit for digit, where the platform's phone lookup
                // also matches looser forms of one number, such as with and without its country
                // code.
                return new Object[]{"(SELECT contact_id AS _id, display_name, data1 AS number, starred FROM view_data"
                        + " WHERE mimetype = ? AND replace(replace(replace(replace(data1, ' ', ''), '-', ''), '(', ''), ')', '') = ?)",
                        null, new String[]{Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment().replaceAll("[ ()-]", "")}};
            case RAW_CONTACTS: return new Object[]{"raw_contacts", null, new String[0]};
            default: throw new IllegalArgumentException("not answered by the stand-in: " + uri);
        }
    }

    private static String where(Object[] target, String selection) {
        return target[1] == null ? selection : selection == null ? (String) target[1] : target[1] + " AND (" + selection + ")";
    }

    private static String[] args(Object[] target, String[] selectionArgs) {
        String[] base = (String[]) target[2];
        String[] all = new String[base.length + (selectionArgs == null ? 0 : selectionArgs.length)];
        System.arraycopy(base, 0, all, 0, base.length);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, all, base.length, selectionArgs.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object[] t = target(uri);
        Cursor cursor = db.query("data".equals(t[0]) ? "view_data" : (String) t[0], projection, where(t, selection), args(t, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = (String) target(uri)[0];
        Uri inserted = ContentUris.withAppendedId(uri, db.insert(table, null, values));
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return inserted;
    }

    /** Deletes contacts (by id or lookup key, with their data), raw contacts or data rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] t = target(uri);
        String table = "contacts".equals(t[0]) ? "raw_contacts" : (String) t[0];
        String where = "contacts".equals(t[0]) ? "_id IN (SELECT _id FROM contacts WHERE " + where(t, selection) + ")"
                : where(t, selection);
        int count = db.delete(table, where, args(t, selectionArgs));
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return count;
    }

    /** Updates raw contacts (the star, the name) or data rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] t = target(uri);
        int count = db.update((String) t[0], values, where(t, selection), args(t, selectionArgs));
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return count;
    }

    /** The contact's photo (contacts/#/photo) as a file, as the platform serves it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = URIS.match(uri) == PHOTO ? query(uri, new String[]{Photo.PHOTO}, null, null, null) : null) {
            if (c == null || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(getContext().getCacheDir(), "contact-photo-" + uri.getPathSegments().get(1));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(c.getBlob(0));
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type for any URI, where the platform's provider names one for each kind of
        // contacts URI (a contact, a list of contacts, a data row).
        return null;
    }

    /**
     * What the phone's contact editor does on Save: creates a contact (contact null) with one number (mobile) or
     * e-mail (home, when it holds '@'), or changes the given contact's name and its first number (or e-mail), keeping
     * its other numbers and e-mails. Returns the contact's lookup URI, which the editor hands back to the app.
     */
    public static Uri save(Context context, Uri contact, String name, String numberOrEmail) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The name is written straight onto the raw contact, and the contacts view here shows it
        // as it is; on a phone the display name is derived from the contact's structured-name data
        // row.
        values.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        long id;
        if (contact == null) {
            id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, values));
        } else {
            id = ContentUris.parseId(contact);
            cr.update(RawContacts.CONTENT_URI, values, RawContacts._ID + " = ?", new String[]{String.valueOf(id)});
        }
        boolean email = numberOrEmail.contains("@");
        String[] kind = {String.valueOf(id), email ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE};
        values.clear();
        values.put(Data.DATA1, numberOrEmail);
        if (contact == null || cr.update(Data.CONTENT_URI, values,
                Data._ID + " = (SELECT MIN(_id) FROM data WHERE raw_contact_id = ? AND mimetype = ?)", kind) == 0) {
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, kind[1]);
            values.put(Data.DATA2, email ? Email.TYPE_HOME : Phone.TYPE_MOBILE);
            cr.insert(Data.CONTENT_URI, values);
        }
        return Contacts.getLookupUri(id, String.valueOf(id));
    }
}
