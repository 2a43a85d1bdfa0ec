package com.lanveza.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;

import java.io.IOException;

public class RecentModel {
	/**
	 * These codes are stored in the category column; messageExists compares them as quoted text.
	 */
	public static final int CATEGORY_NONE = 0;
	public static final int CATEGORY_INGOING = 1;
	public static final int CATEGORY_OUTGOING = 2;
	public static final int CATEGORY_MISSED = 3;
	public static final int CATEGORY_INCALL= 4;

	/**
	 * The column names are instance fields, so reading them needs a RecentModel instance.
	 */
	public final String TABLE_NAME = "recent_call";
	public final String FIRST_NAME = "first_name";
	public final String KEY_ID = "_id";
	public final String TIME = "time";
	public final String DATE = "date";
	public final String CATEGORY = "category";
	public final String PHONE_NUMBER = "phone_number";
	public final String DURATION = "duration";
	public final String USER = "user_name";
	// The names the Recent tab reads the same columns by.
	public final String KEY_FIRST_NAME = FIRST_NAME, KEY_PHONE_NUM = PHONE_NUMBER, KEY_CATEGORY = CATEGORY, KEY_TIME = TIME, KEY_DATE = DATE;

	public final String TAG = RecentModel.class.getName();
	private DBHelper dbm;

	public RecentModel(final Context context) {
		try {
		    // Closes any open shared connection; the next data call reopens it.
		    DBHelper.closeDB();
			dbm = DBHelper.getInstance(context);
		} catch (IOException e) {
			L.print(0, TAG, "RecentModel() " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * gets all the recent calls.
	 * 
	 * @param columns
	 *            name of the columns
	 * @param selection
	 *            condition for selecting
	 * @param selectionArgs
	 *            args
	 * @param groupBy
	 *            group by
	 * @param sortOrder
	 *            cursor order
	 * @return
	 */
	public Cursor getAllRecent(String[] columns, String selection, String[] selectionArgs, String groupBy, String sortOrder) {
		// Rows come back distinct and with the cursor already on the first row.
		return dbm.getContent(TABLE_NAME, columns, selection, selectionArgs, groupBy, sortOrder);
	}

	/**
	 * inserts recent calls in to table
	 * 
	 * @param values
	 *            column values of the call
	 * @return
	 */
	public long insertRecent(ContentValues values) {
		return dbm.insertContent(TABLE_NAME, values);
	}

	/**
	 * empties all recent contacts
	 */
	public void deleteRecent() {
		// Removes the calls of every user, unlike the filtered overload.
		dbm.deleteContent("Delete from " + TABLE_NAME + ";");
	}

	/**
	 * empty particular recent call
	 * 
	 * @param headerName
	 *            column name
	 * @param arrayList
	 *            condition array
	 *            
	 *            USER = current user, this ensures we do not delete other users call history
	 */
	public void deleteRecent(String headerName, String[] arrayList) {
		// For example, "_id" with {"3","7"} gives "where user_name = 'u'  AND (_id = '3' OR _id =
		// '7');". An empty array leaves "()", and execSQL throws SQLException.
		String selectSql = " where " + USER + " = '" + DBHelper.escape(Configuration.userName) + "'  AND (";
		for (int i = 0; i < arrayList.length; i++) {
			if (i == 0) {
				selectSql += headerName + " = '" + DBHelper.escape(arrayList[i]) + "'";
			} else {
				selectSql += " OR " + headerName + " = '" + DBHelper.escape(arrayList[i]) + "'";
			}
		}
		// The ")" closes the parenthesis opened in selectSql.
		String query = "Delete from " + TABLE_NAME + selectSql + ");";
		dbm.deleteContent(query);
	}

	/**
	 * gets query for that database.
	 * 
	 * @param selectQuery
	 *            query
	 * @param phoneNumbers
	 *            condition
	 * @return
	 */
	public Cursor rawQuery(String selectQuery, String[] phoneNumbers) {
		return dbm.rawQuery(selectQuery, phoneNumbers);
	}

    /**
     * Checks database for the supplied phone number, timestamp, and category.
     * 
     * @param phoneNumber The sender/caller phone number.
     * @param timestamp The received/call timestamp.
     * @param category The category of this call
     * @return True if an entry already exists.
     */
    public boolean messageExists(String phoneNumber, long timestamp, int category) {	    
        // Unlike the message check, this one is not limited to the current user.
        String selectSql = "SELECT _id"
                + " FROM "
                + TABLE_NAME
                + " WHERE "
                + CATEGORY
                + " = '"
                + category
                + "'"
                + " AND "
                + PHONE_NUMBER
                + " = '"
                + DBHelper.escape(phoneNumber)
                + "'"
                + " AND "
                + TIME
                + " = '"
                + timestamp
                + "'";
        Cursor c = dbm.rawQuery(selectSql, null);

        if (c != null && c.getCount() > 0) {
            L.print(0, TAG, "This phone number and category and timestamp already exists, phoneNumber: " + phoneNumber + ", "
                    + timestamp + ", category: " + category);
            return true;
        }

        return false;
    }


    /**
     * Moves recent call times between 1403725819000 and a cutoff derived from
     * the current time forward by 226492416000 ms.
     */
    public void fixHistoricalRecents2014EraDates() {
        long mayMostOldDate2014 = DateUtil.ERA_2014_START_EPOCH;
        // Same cutoff as in MessageModel: now - (E - S) + D.
        long recentFutureCutoff = System.currentTimeMillis() + mayMostOldDate2014 + DateUtil.ONE_DAY_IN_MS - DateUtil.ERA_2014_END_AUGUST_29_2021;
        // MessageModel.TIME has the same value, "time", as this table's TIME.
        String query = "UPDATE " + TABLE_NAME + " SET " + MessageModel.TIME
                + " = time + 226492416000 WHERE " + MessageModel.TIME + " >= '" + mayMostOldDate2014
                + "' AND " + MessageModel.TIME + " <= '" + recentFutureCutoff + "'";
        // The UPDATE is applied by the moveToFirst inside rawQuery.
        Cursor cursor = dbm.rawQuery(query, null);
        L.print(2, TAG, "Fixed potential incorrectly dated recent calls");
        // Close the cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
}
