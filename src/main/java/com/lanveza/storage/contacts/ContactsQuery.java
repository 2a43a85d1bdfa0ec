package com.lanveza.storage.contacts;

import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.lanveza.utils.Utils;

/**
 * Column and selection constants for loading contacts. Each index constant must match the position
 * of its column in PROJECTION.
 */
public class ContactsQuery {

    // An identifier for the loader
    public final static int QUERY_ID = 1;

    // A content URI for the Contacts table
    public final static Uri CONTENT_URI = Contacts.CONTENT_URI;

    // The search/filter query Uri
    public static final Uri FILTER_URI = Contacts.CONTENT_FILTER_URI;

    /*
     * This selection clause uses Contacts.DISPLAY_NAME to return all user contacts with names.
     */
    public final static String SELECTION;


    // Sort order used when loading the Contacts table
    public final static String SORT_ORDER = Utils.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY :
            Contacts.DISPLAY_NAME;

    /*
     * Defines a projection that specifies the columns from the table and other expressions to
     * include in the query. Including _ID is always a good idea.
     */
    public final static String[] PROJECTION = {

            Contacts._ID,
            Contacts.LOOKUP_KEY,
            Utils.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY :
                    Contacts.DISPLAY_NAME,

            Utils.hasHoneycomb() ? Contacts.PHOTO_THUMBNAIL_URI :
                    Contacts._ID,

            // Sorted list of contacts
            SORT_ORDER,
    };
    static {


    /*
     * Selects only names and avoids other types of contact data. A contact can have phone numbers,
     * email addresses, StructuredPostal addresses, and so forth, listed under a single contact ID.
     * The DISPLAY_NAME field contains one of these data types, usually the most sensible one for
     * displaying a contact.
     */
        SELECTION = Utils.hasHoneycomb() ?
                Contacts.DISPLAY_NAME_PRIMARY +
                        "<>''" + " AND " + Contacts.IN_VISIBLE_GROUP + "=1" :
                Contacts.DISPLAY_NAME + "<>''" + " AND " + Contacts.IN_VISIBLE_GROUP + "=1";
    }




    // The column index for the _ID column
    public final static int ID = 0;
    // The column index for the LOOKUP_KEY column
    public final static int LOOKUP_KEY = 1;
    // The column index for the DISPLAY_NAME column
    public final static int DISPLAY_NAME = 2;
    // The column index for the PHOTO_THUMBNAIL_URI column
    public final static int PHOTO_THUMBNAIL_DATA = 3;
    // The column index for the SORT_KEY column
    public final static int SORT_KEY = 4;
    /**
     * The IRIDIUM_ indexes refer to a separate Iridium contact cursor, not to PROJECTION, so they
     * are not contiguous.
     */
    public final static int IRIDIUM_ID = 0;

    // The column index for the LOOKUP_KEY column
    public final static int IRIDIUM_LOOKUP_KEY = 2;
    // The column index for the DISPLAY_NAME column
    public final static int IRIDIUM_DISPLAY_NAME = 3;
    // The column index for the PHOTO_THUMBNAIL_URI column
    public final static int IRIDIUM_PHOTO_THUMBNAIL_DATA = 6;
    // The column index for the SORT_KEY column
    public final static int IRIDIUM_SORT_KEY = 3;
    /*
     * Selection clause for filtering contacts by display name
     */
    public final static String FILTER_SELECTION = "display_name<>'' AND " +
             "in_visible_group=1 AND display_name like ?" ;
}
