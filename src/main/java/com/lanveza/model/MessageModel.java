/*
 * Stores and queries SMS and tweet rows in the messages table through the shared DBHelper, with
 * many reads and deleteMessage limited to Configuration.userName. Rows are keyed by _id, while
 * message_id holds a separate status id that isMessageStatusIdPresent counts. The message_type,
 * status_flag, read_flag and sent_flag columns take the values defined by the constants. Some
 * statements bind values as ? arguments and others quote them inline with DBHelper.escape.
 */
package com.lanveza.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanveza.utils.Configuration;
import com.lanveza.utils.DateUtil;
import com.lanveza.utils.L;

import java.io.IOException;

public class MessageModel {
    public static final String TABLE_NAME = "messages";
    public static final String MESSAGE_ID = "_id";
    public static final String TIME = "time";
    public static final String MESSAGE = "message";
    public static final String SENDER_NUMBER = "sender_number";
    public static final String RECIPIENT_NUMBER = "recipient_number";
    public static final String RECIPIENT_NAME = "recipient_name";
    public static final String MESSAGE_TYPE = "message_type";
    /**
     * Values stored in the message_type column.
     */
    public static final String MESAGE_TYPE_SEND = "sent";
    public static final String MESAGE_TYPE_RECEIVE = "received";
    public static final String MESAGE_TYPE_TWEET = "tweet";
    public static final String READ_FLAG = "read_flag";
    public static final String SMS_ACK_STATUS = "status_flag";
    /**
     * Values for the status_flag column named by SMS_ACK_STATUS.
     */
    public static final String SMS_ACK_STATUS_SUCCESS = "processed";
    public static final String SMS_ACK_STATUS_IN_PROGRESS = "stored";
    public static final String SMS_ACK_STATUS_FAILED = "failed";
    public static final String SMS_ACK_STATUS_ERROR = "error";
    public static final String SMS_ACK_STATUS_FORBIDDEN = "forbidden";
    public static final String MESSAGE_STATUS_ID = "message_id";
    public static final String STATUS_FLAG = "sent_flag";
    public static final String USERNAME = "user";
    /**
     * READ_FLAG uses 0 for read and 1 for unread; SENT and RECEIVED share the value 1.
     */
    public static final int READ = 0;
    public static final int UNREAD = 1;
    public static final int SENT = 1;
    public static final int SENT_FAILED = 0;
    public static final int RECEIVED = 1;
    public static final int NONE = -1;

    public static final String TAG = MessageModel.class.getSimpleName();

    private DBHelper dbm;

    public MessageModel(Context context) {
        try {
            // Any open shared database is closed before the instance is fetched; on IOException
            // dbm stays null.
            DBHelper.closeDB();
            dbm = DBHelper.getInstance(context);
        } catch (IOException e) {
            L.print(0, "MessageModel", "Error in RecentModel : DBManager.getInstance() " + e);
            e.printStackTrace();
        }
    }

    public Cursor getConversation(String senderNumber) {
        // Returns one conversation for the current user, matched on recipient_number and ordered
        // oldest first.
        return dbm.getContent(TABLE_NAME, new String[]{
                        MESSAGE_ID, TIME, MESSAGE, RECIPIENT_NAME, MESSAGE_TYPE, STATUS_FLAG,
                        MESSAGE_STATUS_ID, SMS_ACK_STATUS
                }, RECIPIENT_NUMBER + " = ? AND " + USERNAME + " = ?",
                new String[]{senderNumber, Configuration.userName}, null, TIME + " ASC");
    }

    public int getUnreadMessageCount() {
        // UNREAD becomes the literal '1', giving "where read_flag = '1' AND user = '<escaped
        // name>'"; only the row count is used.
        String selectSql = "select * from " + TABLE_NAME + " where " + READ_FLAG + " = '" + UNREAD
                + "' AND " + USERNAME + " = '" + DBHelper.escape(Configuration.userName) + "'";
        Cursor c = dbm.getContent(selectSql, null);

        return c.getCount();
    }

    public int getUnreadMessageCount(String recipientNumber) {
        // The recipient number is quoted inline while the user name is bound to the single ?
        // placeholder.
        String selectSql = "select * from " + TABLE_NAME + " where " + READ_FLAG + " = '" + UNREAD
                + "' AND " + RECIPIENT_NUMBER + " = '" + DBHelper.escape(recipientNumber) + "' AND " + USERNAME + " = ?";
        Cursor c = dbm.getContent(selectSql, new String[]{Configuration.userName});

        return c.getCount();
    }

    public long insertMessage(ContentValues messageDetails) {
        // Returns the new row id, or -1 when the insert fails.
        return dbm.insertContent(TABLE_NAME, messageDetails);
    }

    /**
     * Example: header _id with ["3", "7"] builds "Delete from messages where (_id = '3' OR _id =
     * '7') AND user = ?;" with the current user bound, so other users' rows are never removed.
     */
    public void deleteMessage(String headerName, String[] arrayList) {
        String selectSql = "";
        for (int i = 0; i < arrayList.length; i++) {
            if (i == 0) {
                selectSql += headerName + " = '" + DBHelper.escape(arrayList[i]) + "'";
            } else {
                selectSql += " OR " + headerName + " = '" + DBHelper.escape(arrayList[i]) + "'";
            }
        }
        String query = "Delete from " + TABLE_NAME + " where (" + selectSql + ") AND " + USERNAME + " = ?;";
        dbm.deleteContent(query, new Object[]{Configuration.userName});
    }

    public Cursor getInboxMessage() {
        // The subquery finds each recipient's latest time for this user, and the join keeps the
        // rows at that time, giving the newest message per conversation. The outer GROUP BY leaves
        // one row when two messages share that time, and conversations are listed newest first.
        String selectSql = "SELECT t._id,t.recipient_number,t.recipient_name,t.time,t.message,t.read_flag,t.sent_flag"
                + " FROM "
                + TABLE_NAME
                + " t "
                + " INNER JOIN "
                + "(    SELECT recipient_number, MAX(time) AS maxtime "
                + "    FROM "
                + TABLE_NAME
                + "    WHERE " + USERNAME + " = ?"
                + "     GROUP BY recipient_number "
                + " ) ss ON t.recipient_number = ss.recipient_number AND t.time = ss.maxtime "
                + " WHERE " + USERNAME + " = '" + DBHelper.escape(Configuration.userName) + "'" + " GROUP BY t."
                + RECIPIENT_NUMBER + " " + " ORDER BY t." + TIME + " DESC ";
        // The single bound argument fills the subquery's placeholder; the outer filter already has
        // the name inline.
        return dbm.rawQuery(selectSql, new String[]{Configuration.userName});
    }

    public boolean messageExists(String messageSender, long messageTimestamp, String messageText) {
        // A duplicate is a row for this user with the same recipient number, exact timestamp and
        // exact text; the text is bound, the others are quoted inline.
        String selectSql = "SELECT t._id,t.recipient_number,t.recipient_name,t.time,t.message,t.read_flag,t.sent_flag"
                + " FROM "
                + TABLE_NAME
                + " t "
                + " WHERE "
                + USERNAME
                + " = '"
                + DBHelper.escape(Configuration.userName)
                + "'"
                + " AND "
                + RECIPIENT_NUMBER
                + " = '"
                + DBHelper.escape(messageSender)
                + "'"
                + " AND "
                + TIME
                + " = '"
                + messageTimestamp
                + "' AND " + MESSAGE + " = ?";
        Cursor c = dbm.rawQuery(selectSql, new String[]{messageText});

        // Any match returns true; zero rows or a null cursor returns false.
        if (c != null && c.getCount() > 0) {
            L.print(0, TAG, "This message sender and timestamp already exists, recipientNumber: " + messageSender + ", "
                    + messageTimestamp + ", and the text is: " + messageText);
            return true;
        }

        return false;
    }

    /**
     * Get all tweets from database
     * 
     * @return cursor with tweet messages
     */
    public Cursor getTweetMessage() {
        // Tweets are not filtered by user and come newest id first.
        return dbm
                .getContent(TABLE_NAME, new String[] { MESSAGE_ID, RECIPIENT_NUMBER,
                        RECIPIENT_NAME, TIME, MESSAGE }, MESSAGE_TYPE + " = ? ",
                        new String[] { MESAGE_TYPE_TWEET }, null, MESSAGE_ID + " DESC");

    }

    public Cursor getTweetMessage(String headerName, String[] arrayList) {
        String selectSql = " where ";
        for (int i = 0; i < arrayList.length; i++) {
            if (i == 0) {
                selectSql += headerName + " = '" + DBHelper.escape(arrayList[i]) + "'";
            } else {
                selectSql += " OR " + headerName + " = '" + DBHelper.escape(arrayList[i]) + "'";
            }
        }
        String query = "select * from " + TABLE_NAME + selectSql + ";";
        dbm.deleteContent(query);
        return null;
    }

    /**
     * 
     * updates content in message table in iridium db
     * 
     * @param values
     * @param whereClause
     * @param selectionArgs
     * @return
     */
    public int updateMessage(ContentValues values, String whereClause, String[] selectionArgs) {
        return dbm.updateContent(TABLE_NAME, values, whereClause, selectionArgs);
    }

    /**
     * 
     * counts the messages stored with the given message id
     * 
     * @param messageId
     * @return
     */
    public int isMessageStatusIdPresent(String messageId) {
        // Counts rows across all users with this message_id; zero means none is stored.
        String selectSql = "select * from " + TABLE_NAME + " where " + MESSAGE_STATUS_ID + " = '"
                + DBHelper.escape(messageId) + "' ";
        Cursor c = dbm.getContent(selectSql, null);
        return c.getCount();
    }

    /**
     * Moves message times between 1403725819000 and a cutoff derived from the
     * current time forward by 226492416000 ms.
     */
    public void fixHistoricalSMS2014EraDates() {

        long mayMostOldDate2014 = DateUtil.ERA_2014_START_EPOCH;
        // The upper bound moves with the clock: now plus the start constant plus one day minus the
        // end constant, so a later run widens the range.
        long recentFutureCutoff = System.currentTimeMillis() + mayMostOldDate2014 + DateUtil.ONE_DAY_IN_MS - DateUtil.ERA_2014_END_AUGUST_29_2021;

        // Every row with a time between the two bounds, both inclusive, gets the fixed offset
        // added; the bounds are compared as quoted literals.
        String query = "UPDATE " + MessageModel.TABLE_NAME + " SET " + MessageModel.TIME
                + " = time + 226492416000 WHERE " + MessageModel.TIME + " >= '" + mayMostOldDate2014
                + "' AND " + MessageModel.TIME + " <= '" + recentFutureCutoff + "'";

        // The UPDATE goes through rawQuery, so a cursor comes back and is closed below.
        Cursor cursor = dbm.rawQuery(query, null);
        L.print(2, TAG, "Fixed potential incorrectly dated messages");
        // Close the cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

    }
}
