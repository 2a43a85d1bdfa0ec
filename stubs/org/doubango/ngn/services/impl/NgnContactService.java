package org.doubango.ngn.services.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.services.INgnContactService;

/** Stand-in for the doubango engine: looks numbers up in the phone's contacts. */
public class NgnContactService implements INgnContactService {

    /** The contact with this number, or null if there is none (or no contacts provider / no permission). */
    @Override
    public NgnContact getContactByPhoneNumber(String phoneNumber) {
        final Context context = NgnApplication.getContext();
        if (context == null || phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }
        final Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? new NgnContact(cursor.getInt(0), cursor.getString(1)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
