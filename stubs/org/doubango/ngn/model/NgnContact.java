package org.doubango.ngn.model;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import org.doubango.ngn.NgnApplication;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the doubango engine: a contact of the phone's address book. */
public class NgnContact {
    private final int mId;
    private final String mDisplayName;

    public NgnContact(int id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public int getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /** The contact's photo from the address book, or null if it has none. */
    public Bitmap getPhoto() {
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                NgnApplication.getContext().getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mId))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
