package com.lanveza.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app database: the messages, the terminal's contacts and the recent calls, with the
 * column names of MessageModel, ContactModel and RecentModel. Times are epoch milliseconds; they
 * are written both as numbers and as strings, and INTEGER affinity stores both as numbers so that
 * MAX(time) and the quoted comparisons agree.
 */
public class DataBaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lanveza.db";
    /**
     * Raising this runs onUpgrade, which changes nothing, so an existing database keeps its old
     * tables.
     */
    private static final int DATABASE_VERSION = 1;

    public DataBaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, message TEXT,"
                + " sender_number TEXT, recipient_number TEXT, recipient_name TEXT, message_type TEXT,"
                + " read_flag INTEGER, status_flag TEXT, message_id TEXT, sent_flag INTEGER, user TEXT)");
        // is_favourite and contact_type are TEXT, so their values compare as strings, not as
        // numbers.
        db.execSQL("CREATE TABLE iridium_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " lookup TEXT, phone_number TEXT, contact_id TEXT, is_favourite TEXT, contact_type TEXT,"
                + " photo_thumb_uri TEXT)");
        // AUTOINCREMENT never reuses the _id of a deleted row, in this table as in the other two.
        db.execSQL("CREATE TABLE recent_call (_id INTEGER PRIMARY KEY AUTOINCREMENT, first_name TEXT,"
                + " phone_number TEXT, time INTEGER, date INTEGER, category INTEGER, duration INTEGER,"
                + " user_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }
}
