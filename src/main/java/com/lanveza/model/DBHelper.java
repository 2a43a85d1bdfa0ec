package com.lanveza.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanveza.utils.DataBaseManager;
import com.lanveza.utils.L;

import java.io.IOException;

/**
 * Holds one SQLiteDatabase for the whole process. Each data method opens the database if it is
 * closed and closes it again before returning. These methods lock the instance, and closeDB takes
 * the same lock, so a close cannot fall in the middle of a call.
 */
public class DBHelper {
	private static DBHelper sInstance; // shared instance
	private static SQLiteDatabase mDataBase;

	private String TAG = DBHelper.class.getName();

	private DataBaseManager dbManager;

	private DBHelper(Context context) {
		dbManager = new DataBaseManager(context);
	}

	/**
	 * To store the helper instance statically
	 * 
	 * @param context
	 * @return DBHelper
	 * @throws IOException
	 */
	public synchronized static DBHelper getInstance(final Context context) throws IOException {
		// Only the first caller's context is kept; contexts passed later are ignored.
		if (sInstance == null) {
			sInstance = new DBHelper(context);
		}
		return sInstance;
	}

	/**
	 * Does nothing until getInstance has been called once.
	 */
	public static void closeDB() {
		if (sInstance != null) {
			// the instance's lock, which its data methods hold while they use the database
			synchronized (sInstance) {
				if (mDataBase != null && mDataBase.isOpen()) {
					mDataBase.close();
				}
			}
		}
	}

	/**
	 * Escapes single quotes so a value can be placed inside a quoted SQL literal.
	 */
	static String escape(final String value) {
		// For example, O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * To Insert content in table
	 * 
	 * @param table
	 * @param values
	 */
	public synchronized long insertContent(final String table, final ContentValues values) {
		long id;
		if ((mDataBase == null) || !mDataBase.isOpen()) {
			mDataBase = dbManager.getWritableDatabase();
		}
		id = mDataBase.insert(table, null, values);
		// The instance lock is reentrant, so calling closeDB while holding it does not block.
		closeDB();
		// return id of inserted object or -1 to notify fail
		return id;
	}
	/**
	 * To update content in table
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param selectionArgs
	 */
	public synchronized int updateContent(final String table, final ContentValues values, final String whereClause, final String[] selectionArgs) {
		int rows;
		if ((mDataBase == null) || !mDataBase.isOpen()) {
			mDataBase = dbManager.getWritableDatabase();
		}
		rows = mDataBase.update(table, values, whereClause, selectionArgs);
		closeDB();
		// return the number of updated rows
		return rows;
	}

	/**
	 * To Get data from table
	 * 
	 * @param selectSql
	 * @param selectionArgs
	 * @return
	 */
	public synchronized Cursor getContent(final String selectSql, final String[] selectionArgs) {
		Cursor c = null;
		try {
			if ((mDataBase == null) || !mDataBase.isOpen()) {
				mDataBase = dbManager.getWritableDatabase();
			}
			c = mDataBase.rawQuery(selectSql, selectionArgs);
			if (c != null) {
				// moveToFirst runs the query and loads the first rows while the connection is
				// still open. Callers get the cursor already on its first row.
				c.moveToFirst();
			}
			closeDB();
			// return the cursor of the result
			return c;
		} catch (SQLException sqlexception) {
			// On failure closeDB is skipped, and the connection stays open until a later
			// successful call closes it.
			L.print(2, TAG, "deleteContent 1 >>" + sqlexception.toString());
			throw sqlexception;
		}
	}

	/**
	 * To Get data from table
	 * 
	 * @param tableName
	 * @param fields
	 * @param whereClause
	 * @param whereArgs
	 * @param groupBy
	 * @param orderBy
	 * @return
	 */
	public synchronized Cursor getContent(final String tableName, final String[] fields, final String whereClause, final String[] whereArgs, final String groupBy, final String orderBy) {
		Cursor c = null;
		try {
			if ((mDataBase == null) || !mDataBase.isOpen()) {
				mDataBase = dbManager.getWritableDatabase();
			}
			// distinct is true, so duplicate rows are collapsed. No having clause and no limit are
			// applied.
			c = mDataBase.query(true, tableName, fields, whereClause, whereArgs, groupBy, null, orderBy, null);

			if (c != null) {
				c.moveToFirst();
			}
			closeDB();
			// return the cursor of the result
			return c;
		} catch (SQLException sqlexception) {
			L.print(0, TAG, "getContent 3 >>" + sqlexception.toString());
			throw sqlexception;
		}
	}

	/**
	 * To delete content in table
	 * 
	 * @param selectSql
	 */
	public synchronized void deleteContent(final String selectSql) {
		try {
			if ((mDataBase == null) || !mDataBase.isOpen()) {
				mDataBase = dbManager.getWritableDatabase();
			}
			mDataBase.execSQL(selectSql);
			closeDB();
		} catch (SQLException sqlexception) {
			L.print(0, TAG, "deleteContent >>" + sqlexception.toString());
			throw sqlexception;
		}
	}

	/**
	 * To delete content in table, with the values of the statement's ? placeholders
	 */
	public synchronized void deleteContent(final String selectSql, final Object[] bindArgs) {
		// Unlike deleteContent(String), failures here are not logged before they propagate.
		if ((mDataBase == null) || !mDataBase.isOpen()) {
			mDataBase = dbManager.getWritableDatabase();
		}
		mDataBase.execSQL(selectSql, bindArgs);
		closeDB();
	}

	/**
	 * Used for UPDATE statements as well. The moveToFirst below is what steps the statement and so
	 * applies it.
	 */
	public synchronized Cursor rawQuery(final String selectSql, final String[] selectionArgs) {
		Cursor c = null;
		try {
			if ((mDataBase == null) || !mDataBase.isOpen()) {
				mDataBase = dbManager.getWritableDatabase();
			}
			c = mDataBase.rawQuery(selectSql, selectionArgs);
			if (c != null) {
				c.moveToFirst();
			}
			closeDB();
			// return the cursor of the result
			return c;
		} catch (SQLException sqlexception) {
			L.print(0, TAG, "getContent 3 >>" + sqlexception.toString());
			throw sqlexception;
		}
	}
}
