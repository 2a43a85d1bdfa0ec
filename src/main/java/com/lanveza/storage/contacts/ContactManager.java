/*
 * Reads the Android contacts provider to build per-contact detail lists, flat lists of favourite
 * numbers and rows of favourite contacts, and looks up names by phone number or email. It also
 * deletes a contact by id and unstars contacts by name. Three methods append rows to the
 * MatrixCursor given to the constructor and return that same cursor, so repeated calls keep adding
 * to earlier rows. The local favourite methods run one Data query per starred contact and write
 * any photo blob to the app cache as wpta_<contactId>.png, replacing an earlier file for the same
 * contact.
 */
package com.lanveza.storage.contacts;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;

import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.data.Contact;
import com.lanveza.data.GetContactListResponse;
import com.lanveza.utils.L;
import com.lanveza.webservices.GetIridiumContactList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class ContactManager {

    /**
     * Shared output for getIridiumFavContactList, getFavPhoneContacList and
     * getFavNoPhoneContacList, which write 5, 5 and 7 values per row respectively.
     * MatrixCursor.addRow rejects a row whose length differs from the cursor's column count, so
     * the cursor must be built for the method that fills it.
     */
    private MatrixCursor mMatrixCursor;

    public ContactManager(MatrixCursor matrixCursor) {
        mMatrixCursor = matrixCursor;
    }

    /**
     * Leaves mMatrixCursor null; on such an instance, only the methods that do not add rows to it
     * can be used.
     */
    public ContactManager() {
    }

    public final String TAG = ContactManager.class.getSimpleName();


    /**
     * Returns seven strings in fixed order: name, mobile, work, home, other number, email and
     * starred flag. It returns an empty list when the contact has no Data rows or the query gives
     * no cursor, and a number type with no row stays an empty string.
     */
    public ArrayList<String> getPhoneContactDetail(ContentResolver cr, Context context, Long PhoneContactID) {

        final ArrayList<String> contactDetails = new ArrayList<>();
        String contactName = "";
        String contactThumbnailPath = "";
        String starred = "";
        String contactEmail = "";

        // Returns every data row of the contact (name, phones, photo and so on); the rows are told
        // apart by MIMETYPE in the loop below.
        Cursor dataCursor = cr.query(Data.CONTENT_URI, null, "contact_id=" + PhoneContactID, null, null);
        Cursor emailCursor = cr.query(Email.CONTENT_URI, null,
                Email.CONTACT_ID + " = ?", new String[]{Long.toString(PhoneContactID)}, null);

        if (emailCursor != null) {
            // Each email row overwrites contactEmail, so the result holds the address from the
            // last row the provider returns.
            while (emailCursor.moveToNext()) {
                String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(Email.DATA));
                String emailType = emailCursor.getString(emailCursor.getColumnIndex(Email.DATA));
                String other1 = emailCursor.getString(emailCursor.getColumnIndex(Email.DATA2));
                contactEmail = emailAddress;
            }
        }
        if (emailCursor != null) {
            emailCursor.close();
        }

        if (dataCursor != null && dataCursor.moveToFirst()) {
            String mimeType = "";
            // Name and starred value are read from the first Data row only.
            contactName = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            // STARRED is read as a string, so slot 6 holds its text form, such as "1" or "0".
            starred = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.STARRED));
            System.out.println("Fav Name**********" + starred);

            String contactNumberHome = "";
            String contactNumberMobile = "";
            String contactNumberWork = "";
            String contactNumberOther = "";

            do {
                // getting phone numbers
                mimeType = dataCursor.getString(dataCursor.getColumnIndex(Data.MIMETYPE));
                if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                    // Each phone row replaces the slot for its type, so a contact with two mobile
                    // numbers keeps whichever row comes later. Every type other than home, mobile
                    // and work, including TYPE_MAIN, lands in the "other" slot.
                    switch (dataCursor.getInt(dataCursor.getColumnIndex(Phone.TYPE))) {
                        case Phone.TYPE_HOME:
                            contactNumberHome = dataCursor.getString(dataCursor.getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_MOBILE:
                            contactNumberMobile = dataCursor.getString(dataCursor.getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_WORK:
                            contactNumberWork = dataCursor.getString(dataCursor.getColumnIndex(Phone.NUMBER));
                            break;
                        case Phone.TYPE_OTHER:
                        default:
                            contactNumberOther = dataCursor.getString(dataCursor.getColumnIndex(Phone.NUMBER));
                    }
                }

                // getting Thumbnail
                if (dataCursor.getString(
                        dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {

                    byte[] image = dataCursor.getBlob(dataCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                    if (image != null) {
                        // A photo row is decoded and written as a full-quality PNG into the cache
                        // directory; a write failure is printed and the loop continues.
                        Bitmap thumbBmp = BitmapFactory.decodeByteArray(image, 0,
                                image.length);

                        File cacheDir = context.getCacheDir();
                        File file = new File(cacheDir.getPath()
                                + "/wpta_" + PhoneContactID + ".png");

                        FileOutputStream fOut;
                        try {
                            fOut = new FileOutputStream(file);
                            thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        contactThumbnailPath = file.getPath();
                    }
                }
            } while (dataCursor.moveToNext());
            dataCursor.close();
            // The explicit indices match the append order, so each add goes to the end and callers
            // can rely on these positions.
            contactDetails.add(0, contactName);
            contactDetails.add(1, contactNumberMobile);
            contactDetails.add(2, contactNumberWork);
            contactDetails.add(3, contactNumberHome);
            contactDetails.add(4, contactNumberOther);
            contactDetails.add(5, contactEmail);
            contactDetails.add(6, starred);
        }


        // Handles a cursor that came back with no rows and so skipped the branch above.
        if (dataCursor != null) {
            dataCursor.close();
        }
        return contactDetails;
    }

    /**
     * Collects the numbers of all starred contacts, in name order, into one flat list with no link
     * back to the contact each number belongs to. Only home, mobile, work and main numbers are
     * taken. A contact's numbers appear in provider row order, duplicates are kept, and the list
     * is empty when no contact is starred.
     */
    public ArrayList<String> getAllFavouriteNumbers(ContentResolver cr, Context context) {

        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        ArrayList<String> data = new ArrayList<>();

        String sortOrder = Contacts.DISPLAY_NAME + " ASC ";
        // STARRED = 1 selects favourites, and the sort orders them by display name ascending.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts.STARRED + "=?", new String[]{"1"}, sortOrder);

        if (cur != null && cur.moveToFirst()) {
            do {

                long contactId = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor parenCur = cr.query(ContactsContract.Data.CONTENT_URI, null, "contact_id=" + contactId, null, null);
                // A starred contact whose Data query returns no rows adds no numbers.
                if (parenCur != null && parenCur.moveToFirst()) {

                    do {
                        // getting phone numbers
                        if (parenCur.getString(
                                parenCur.getColumnIndex(
                                        ContactsContract.Data.MIMETYPE)).equals(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            switch (parenCur
                                    .getInt(parenCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    data.add(parenCur
                                            .getString(parenCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    data.add(parenCur
                                            .getString(parenCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    data.add(parenCur
                                            .getString(parenCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                                    data.add(parenCur
                                            .getString(parenCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                    break;
                                // Other phone types, TYPE_OTHER among them, add nothing.
                                default:
                            }


                        }
                    } while (parenCur.moveToNext());
                    parenCur.close();
                }

            } while (cur.moveToNext());
            L.print(1, "ContactManager.getAllFavouriteNumbers()", "Closing contactsCursor");
            cur.close();
        }
        return data;
    }

    /**
     * Fetches the remote contact list through GetIridiumContactList and appends a row for each
     * contact whose favourite flag equals "true". A row holds id, name, the default avatar
     * drawable id as a string, number and "true", and goes into the constructor's cursor, which is
     * the one returned. Any exception, including one from the fetch, is printed, and rows added
     * before it are kept.
     */
    public MatrixCursor getIridiumFavContactList(Context context, MatrixCursor matrixCursor) {

        try {
            GetIridiumContactList getIridiumContactList = new GetIridiumContactList(context);
            GetContactListResponse getContactListResponse = getIridiumContactList.getContactList();
            if (getContactListResponse != null) {
                Contact[] contacts = getContactListResponse.getContact();
                // The loop bound is getNoOfContact, not the array length, so the count in the
                // response decides how many entries are read.
                for (int counter = 0; counter < getContactListResponse.getNoOfContact(); counter++) {

                    // equals is case-sensitive, so a flag of "True" does not count. A null flag
                    // would throw, and the catch below would end the loop there.
                    if (contacts[counter].getIsFavourite().equals("true")) {
                        mMatrixCursor.addRow(new Object[]{
                                contacts[counter].getId(),
                                contacts[counter].getName(),
                                String.valueOf(R.drawable.ic_user_dp),
                                contacts[counter].getNumber(),
                                "true"
                        });
                    }

                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mMatrixCursor;
    }

    /**
     * Appends one row per starred contact that has at least one Data row, ordered by display name.
     * Each row holds the contact id as a string, the name, a thumbnail value and two empty
     * strings.
     */
    public MatrixCursor getFavPhoneContacList(ContentResolver cr, Context context) {

        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};

        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts.STARRED + "=?", new String[]{"1"}, Contacts.DISPLAY_NAME + " ASC ");

        if (cur != null && cur.moveToFirst()) {
            do {
                // The thumbnail defaults to the avatar drawable id in text form; a contact with a
                // photo blob gets the cached PNG path instead.
                String contactId = "", contactName = "", contactThumbnailPath = String.valueOf(R.drawable.ic_user_dp);

                long contactID = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor parenCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
                        "contact_id=" + contactID, null, null);
                if (parenCur != null && parenCur.moveToFirst()) {
                    // The name comes from the first Data row, before the loop walks all rows.
                    contactName = parenCur.getString(parenCur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    do {
                        // getting phone numbers
                        if (parenCur.getString(
                                parenCur.getColumnIndex(
                                        ContactsContract.Data.MIMETYPE)).equals(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            switch (parenCur
                                    .getInt(parenCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    parenCur
                                            .getString(parenCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    parenCur
                                            .getString(parenCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                default:
                            }
                        }

                        // getting Thumbnail
                        if (parenCur.getString(
                                parenCur.getColumnIndex(ContactsContract.Data.MIMETYPE))
                                .equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {

                            byte[] image = parenCur
                                    .getBlob(parenCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                            if (image != null) {
                                Bitmap thumbBmp = BitmapFactory.decodeByteArray(image, 0,
                                        image.length);

                                File cacheDir = context.getCacheDir();
                                File file = new File(cacheDir.getPath()
                                        + "/wpta_" + contactID + ".png");
                                FileOutputStream fOut;
                                try {
                                    fOut = new FileOutputStream(file);
                                    thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                    fOut.flush();
                                    fOut.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                contactThumbnailPath = file.getPath();
                            }
                        }
                    } while (parenCur.moveToNext());
                    parenCur.close();

                    // The contact id is stored as a decimal string, not a long.
                    contactId = contactID + "";

                    this.mMatrixCursor.addRow(new Object[]{
                            contactId,
                            contactName,
                            contactThumbnailPath,
                            "",
                            ""
                    });

                }

            } while (cur.moveToNext());
            cur.close();

        }

        return mMatrixCursor;
    }

    /**
     * Uses the same starred selection as getFavPhoneContacList, but the NOCASE collation sorts
     * names without regard to letter case. Each row has seven values: id, an empty string, name,
     * display-photo Uri, then three empty strings.
     */
    public MatrixCursor getFavNoPhoneContacList(ContentResolver cr, Context context) {

        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};

        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, ContactsContract.Contacts.STARRED + "=?", new String[]{"1"}, Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
        if (cur != null && cur.moveToFirst()) {
            do {
                String contactId = "", contactName = "";
                Uri contactThumbnailPath = null;
                long contactID = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor parenCur = cr.query(ContactsContract.Data.CONTENT_URI, null,
                        "contact_id=" + contactID, null, null);


                if (parenCur != null && parenCur.moveToFirst()) {

                    // The photo Uri is built from the contact id alone, so every row carries one
                    // whether or not the contact has a display photo.
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);

                    // construct uri for the photo
                    Uri photoUri = Uri.withAppendedPath(contactUri,
                            ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

                    contactThumbnailPath = photoUri;

                    contactName = parenCur.getString(parenCur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

                    do {


                        if (parenCur.getString(
                                parenCur.getColumnIndex(
                                        ContactsContract.Data.MIMETYPE)).equals(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            switch (parenCur
                                    .getInt(parenCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    parenCur
                                            .getString(parenCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    parenCur
                                            .getString(parenCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                default:
                            }
                        }

                        // getting Thumbnail
                        if (parenCur.getString(
                                parenCur.getColumnIndex(ContactsContract.Data.MIMETYPE))
                                .equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {

                            // The photo blob is still cached as a PNG, although the image column
                            // of this row holds the Uri rather than a file path.
                            byte[] image = parenCur.getBlob(parenCur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                            if (image != null) {
                                Bitmap thumbBmp = BitmapFactory.decodeByteArray(image, 0,
                                        image.length);

                                File cacheDir = context.getCacheDir();
                                File file = new File(cacheDir.getPath()
                                        + "/wpta_" + contactID + ".png");
                                FileOutputStream fOut;
                                try {
                                    fOut = new FileOutputStream(file);
                                    thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                    fOut.flush();
                                    fOut.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } while (parenCur.moveToNext());


                    contactId = contactID + "";

                    // Column 3 holds a Uri object, not a String; MatrixCursor.getString returns
                    // its toString text.
                    this.mMatrixCursor.addRow(new Object[]{
                            contactId,
                            "",
                            contactName,
                            contactThumbnailPath,
                            "",
                            "",
                            ""
                    });

                    parenCur.close();
                }

            } while (cur.moveToNext());
            L.print(1, "ContactManager.getFavNoPhoneContacList()", "Closing contactsCursor");
            cur.close();
        }
        return mMatrixCursor;
    }

    /**
     * Uses the PhoneLookup filter and returns the display name of the first matching contact. It
     * returns null when nothing matches or the query gives no cursor.
     */
    public String getContactNameFromNumber(Context context, String phoneNumber) {
        String contactName = null;
        // Uri.encode escapes characters such as '+' and spaces so the number stays a single path
        // segment.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME};

        Cursor cursor = context.getContentResolver().query(uri,
                projection,
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }

        L.print(1, "ContactManager.getContactNameFromNumber()", "Closing Cursor");
        if (cursor != null)
            cursor.close();

        return contactName;
    }

    /**
     * Returns the contact's thumbnail bytes as an in-memory stream. It returns null when there is
     * no cursor, no row or no blob, and the finally block closes the cursor on every return after
     * the query.
     */
    public InputStream openPhoto(ContentResolver cr, long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = cr.query(photoUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // Column 0 is PHOTO, the only column in the projection.
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            L.print(1, "ContactManager.openPhoto()", "Closing Cursor");
            cursor.close();
        }
        return null;
    }

    /**
     * Finds the contact by _ID, then deletes through its lookup-key URI with the same _ID as the
     * selection, which limits the delete to that contact. An exception on a row is caught and the
     * loop moves on; the caller is told nothing.
     */
    public void deleteContactById(Context context, long contactId) {
        Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, ContactsContract.Contacts._ID + "=" + contactId, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                try {
                    String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            lookupKey);
                    context.getContentResolver().delete(uri, ContactsContract.Contacts._ID + "=" + contactId, null);
                } catch (Exception e) {

                    e.getStackTrace();
                }
            }
            cur.close();
        }
    }

    /**
     * Clears STARRED on every raw contact whose primary display name equals namePrefix exactly,
     * not as a prefix, so two contacts with the same name are both unstarred. The update goes
     * through applyBatch; a RemoteException is dropped silently and an
     * OperationApplicationException is only printed.
     */
    public void removeContactFromFavouritesByName(Context context, String namePrefix) {
        ContentResolver contentResolver = context.getContentResolver();
        String where = ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ? ";
        String[] params = new String[]{namePrefix};
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<>();
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(where, params)
                .withValue(ContactsContract.RawContacts.STARRED, 0)
                .build());
        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {

        } catch (OperationApplicationException e) {
            e.printStackTrace();

        }

    }

    /**
     * Returns the display name of a contact that owns this email, matching without regard to
     * letter case. It returns the email itself when WRITE_CONTACTS is not granted, no row matches
     * or the query gives no cursor.
     */
    public String getContactName(String email, Context context) {
        String name = email;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA};
            // No selection is passed, so every email row on the device is read and the matching
            // happens in the loop.
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                try {
                    int nameIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    int idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    while (cursor.moveToNext()) {
                        String mEmail = cursor.getString(idx);
                        // The loop does not stop at a match, so when several contacts share the
                        // address, the name from the last matching row is returned.
                        if (email.equalsIgnoreCase(mEmail)) {
                            name = cursor.getString(nameIndex);

                        }
                    }
                } finally {
                    L.print(1, "ContactManager.getContactName()", "Closing Cursor");
                    cursor.close();
                }
            }
        }
        return name;

    }
}
