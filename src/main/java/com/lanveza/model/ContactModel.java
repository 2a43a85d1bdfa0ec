/*
 * Reads and writes contact rows in the iridium_contact table through the shared DBHelper. Rows
 * inserted by insertIridiumContact carry contact_type "Iridium", which is what
 * getIridiumContactList and getIridiumIDs filter on. getFavIridiumContactList selects by the
 * favourite flag regardless of type. Deletes by value build their SQL as text, with values quoted
 * by DBHelper.escape; inserts, updates and queries use ContentValues and selection arguments.
 */
package com.lanveza.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanveza.data.Contact;
import com.lanveza.data.ContactInfo;
import com.lanveza.utils.L;

import java.io.IOException;
import java.util.ArrayList;

public class ContactModel {
	public static final String TABLE_NAME = "iridium_contact";
	public static final String KEY_ID = "_id";
	public static final String DISPLAY_NAME = "display_name";
	public static final String LOOKUP = "lookup";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String IRIDUIM_CONTACTID = "contact_id";
	public static final String ISFAVOURITE = "is_favourite";
	public static final String CONTACT_TYPE = "contact_type";
	public static final String PHOTO_THUMB_URI = "photo_thumb_uri";

	private DBHelper dbm;

	/**
	 * Any open shared database is closed before the instance is fetched. If getInstance throws,
	 * dbm stays null and every later call fails with NullPointerException.
	 */
	public ContactModel(Context context) {
		try {
		    L.print(0, "ContactModel ", "Constructor, closing db and getting new instance");
		    DBHelper.closeDB();
			dbm = DBHelper.getInstance(context);
		} catch (IOException e) {
			e.printStackTrace();
			L.print(0, "ContactModel ", e.toString());
		}
	}

	/**
	 * 
	 * Inserts contact from android contact database
	 * 
	 * @param contactInfo
	 * @return
	 */
	public long insertContact(ContactInfo contactInfo) {
		ContentValues values = new ContentValues();
		// The first name is stored in display_name and the last name in the lookup column.
		values.put(DISPLAY_NAME, contactInfo.getFirstName());
		values.put(LOOKUP, contactInfo.getLastName());
		values.put(PHONE_NUMBER, contactInfo.getPhoneNumber());
		values.put(ISFAVOURITE, contactInfo.getIsFavourite());
		return dbm.insertContent(TABLE_NAME, values);
	}

	/**
	 * Removes rows whose headerName column equals any listed value; headerName itself goes into
	 * the SQL unescaped. Example: phone_number with ["1", "O'Neil"] gives "Delete from
	 * iridium_contact where phone_number = '1' OR phone_number = 'O''Neil';". An empty list
	 * deletes nothing.
	 */
	public void deleteIridium(String headerName, ArrayList<String> arrayList) {
		if (!arrayList.isEmpty()) {
			String selectSql = " where ";
			for (int i = 0; i < arrayList.size(); i++) {
				if (i == 0) {
					selectSql += headerName + " = '" + DBHelper.escape(arrayList.get(i)) + "'";
				} else {
					selectSql += " OR " + headerName + " = '"
							+ DBHelper.escape(arrayList.get(i)) + "'";
				}
			}
			String query = "Delete from " + TABLE_NAME + selectSql + ";";
			dbm.deleteContent(query);
		}
	}

	/**
	 * Deletes by a single value; an empty string skips the delete.
	 */
	public void deleteFavIridium(String headerName, String arrayList) {
		if (!arrayList.isEmpty()) {
			String selectSql = " where ";
			selectSql += headerName + " = '" + DBHelper.escape(arrayList) + "'";
			String query = "Delete from " + TABLE_NAME + selectSql + ";";
			dbm.deleteContent(query);
		}
	}

	/**
	 * updates contact from android contact table in iridium db
	 * 
	 * @param contactInfo
	 * @param whereClause
	 * @param selectionArgs
	 * @return
	 */
	public int updateContent(ContactInfo contactInfo, String whereClause,
			String[] selectionArgs) {
		ContentValues values = new ContentValues();
		values.put(DISPLAY_NAME, contactInfo.getFirstName());
		values.put(LOOKUP, contactInfo.getLastName());
		values.put(PHONE_NUMBER, contactInfo.getPhoneNumber());
		values.put(ISFAVOURITE, contactInfo.getIsFavourite());
		// Returns the number of rows updated, using the same column mapping as insertContact.
		return dbm
				.updateContent(TABLE_NAME, values, whereClause, selectionArgs);
	}

	// --------------search filter---------
	public Cursor getIridiumContactList() {
		// Returns distinct rows of type Iridium, sorted by display name ignoring case; the cursor
		// comes back positioned on its first row.
		return dbm.getContent(TABLE_NAME, new String[] { PHONE_NUMBER, LOOKUP,
				DISPLAY_NAME, ISFAVOURITE, IRIDUIM_CONTACTID },
				CONTACT_TYPE + "= ? ", new String[] { "Iridium" }, null,DISPLAY_NAME + " COLLATE NOCASE " + "ASC;");
	}

	public Cursor getFavIridiumContactList() {
		// The favourite flag is compared with the text "true", so only rows stored with that exact
		// value match.
		return dbm.getContent(TABLE_NAME, new String[] { KEY_ID, LOOKUP,
				DISPLAY_NAME, PHOTO_THUMB_URI, IRIDUIM_CONTACTID, ISFAVOURITE,
				PHONE_NUMBER }, ISFAVOURITE + "= ? ", new String[] { "true" }, null, DISPLAY_NAME + " COLLATE NOCASE " + "ASC;");
	}

	public ArrayList<String> getIridiumIDs() {
		Cursor contactCursor = dbm.getContent(TABLE_NAME, new String[] {
				KEY_ID, IRIDUIM_CONTACTID }, CONTACT_TYPE + "= ? ",
				new String[] { "Iridium" }, null, null);
		ArrayList<String> list = new ArrayList<String>();
		L.print(1, "getIridiumIDs count", " " + contactCursor.getCount());
		System.out.println("Iridium Count" + contactCursor.getCount());
		if (contactCursor.getCount() != 0) {
			contactCursor.moveToFirst();
			do {
				// Index 1 is contact_id in this projection; with no rows the list stays empty.
				list.add(contactCursor.getString(1));
			} while (contactCursor.moveToNext());
		}
		L.print(1, "ContactModel.getIridiumIDs()", "Closing Cursor");
		// The cursor is closed here because only the copied strings leave this method.
		contactCursor.close();
		return list;
	}

	public long insertIridiumContact(Contact contactInfo) {
		ContentValues values = new ContentValues();
		values.put(IRIDUIM_CONTACTID, contactInfo.getId());
		values.put(DISPLAY_NAME, contactInfo.getName());
		values.put(PHONE_NUMBER, contactInfo.getNumber());
		values.put(ISFAVOURITE, contactInfo.getIsFavourite());
		// These constant values mark the row as an Iridium contact for the type-filtered queries.
		values.put(CONTACT_TYPE, "Iridium");
		values.put(LOOKUP, "Iridium");
		values.put(PHOTO_THUMB_URI, "");
		return dbm.insertContent(TABLE_NAME, values);
	}

	/**
	 * updates contact from iridium table in iridium db
	 * 
	 * @param contactInfo
	 * @param whereClause
	 * @param selectionArgs
	 * @return
	 */
	public int updateIridiumContent(Contact contactInfo, String whereClause,
			String[] selectionArgs) {
		// contact_id is not written, so the row keeps its original id.
		ContentValues values = new ContentValues();
		values.put(DISPLAY_NAME, contactInfo.getName());
		values.put(PHONE_NUMBER, contactInfo.getNumber());
		values.put(ISFAVOURITE, contactInfo.getIsFavourite());
		values.put(CONTACT_TYPE, "Iridium");
		values.put(LOOKUP, "Iridium");
		values.put(PHOTO_THUMB_URI, "");
		return dbm
				.updateContent(TABLE_NAME, values, whereClause, selectionArgs);
	}

	public void deleteAllContact() {
		// Empties the table of every contact type.
		String selectQuery = "Delete from " + TABLE_NAME + ";";
		dbm.deleteContent(selectQuery);
	}
}
