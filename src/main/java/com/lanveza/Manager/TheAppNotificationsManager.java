/*
 * Builds and posts the app's status-bar notifications through the system NotificationManager. Each
 * public show method passes a fixed id to the private showNotification. That id picks the channel
 * and content branch and also serves as the notify id and PendingIntent request code, so showing
 * the same kind again replaces the earlier notification instead of adding another. Tapping one of
 * these opens MainActivity with an integer "action" extra chosen by the branch. Incoming calls
 * take a separate path: createFullScreenIntentNotification posts a high-importance call
 * notification with answer and reject buttons under its own fixed id, and
 * cancelFullScreenIntentNotification removes it.
 */
package com.lanveza.Manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lanveza.MainActivity;
import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.ui.ScreenAV;
import com.lanveza.utils.L;

public class TheAppNotificationsManager {
    /**
     * This is static but every constructor overwrites it with the app_name string. All instances
     * share it and use it as the title of each notification from showNotification.
     */
    private static String CONTENT_TITLE = "Iridium GO";
    private final String TAG = TheAppNotificationsManager.class.getCanonicalName();
    private final Context mContext;

    private final NotificationManager notificationManager;
    /**
     * These are notification ids, and each one doubles as the PendingIntent request code in
     * showNotification. They must stay distinct, or two kinds would replace each other's
     * notification and tap intent.
     */
    private static final int APP_NOTIF_ID = 987654320;
    private static final int SMS_NOTIF_ID = 987654319;
    private static final int ALERT_SOS_TRIGGER_NOTIF_ID = 987654321;
    private static final int ALERT_SOS_CANCEL_NOTIF_ID = 987654322;
    private static final int ALERT_BATTERY_LOW_NOTIF_ID = 987654324;
    private static final int ALERT_TEMPERATURE_NOTIF_ID = 987654325;
    private static final int ALERT_POWER_DOWN_NOTIF_ID = 987654328;
    /**
     * Resolved once in the constructor and attached to every showNotification notification except
     * the call one.
     */
    private final Uri alertSound;
    /**
     * The alert channel carries every showNotification id except CALL_NOTIF_ID, which uses
     * NOTIFICATION_CHANNEL_ID.
     */
    private static final String NOTIFICATION_ALERT_CHANNEL_ID = "alert_notification_channel";
    public static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";
    private static final int MISSEDCALL_NOTIF_ID = 987654000;
    private static final int CALL_NOTIF_ID = 987654329;
    private final Long time = 0L;
    private static final int NOTIF_TIME_OUT = 98765432;
    /**
     * These are the request codes of the answer and reject PendingIntents. Both intents target
     * ScreenAV and differ only in extras, which PendingIntent matching ignores. With a shared
     * code, the second getActivity would return the first one with updated extras, and both
     * buttons would carry the same action.
     */
    private static final int REJECT_CALL_REQUESTCODE = 98765433;
    private static final int ANSWER_CALL_REQUESTCODE = 98765434;
    /**
     * The first is the notify id of the full-screen call notification. The second is the request
     * code of its full-screen PendingIntent.
     */
    public static final int NOTIFICATION_FULLSCREENINTENT_ID = 13464;
    public static final int NOTIFICATION_FSPENDINGINTENT_ID = 13465;
    /**
     * These values go under the CALL_NOTIFICATION_ACTION extra key in the button intents, so
     * ScreenAV can tell whether answer or reject launched it.
     */
    public static final String BROADCAST_ACTION_CALLREJECT = "notification_action_callreject";
    public static final String BROADCAST_ACTION_CALLANSWER = "notification_action_callanswer";
    public static final String CALL_NOTIFICATION_ACTION = "callNotificationAction";
    private static final String CALL_NOTIFICATION_CHANNEL_ID = "call_notification_channel";

    /**
     * The notification service comes from the application context, while the passed context is
     * kept for strings, builders and PendingIntents. The constructor also resets the shared
     * CONTENT_TITLE.
     */
    public TheAppNotificationsManager(Context context) {
        mContext = context;
        notificationManager =
                (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        CONTENT_TITLE = mContext.getString(R.string.app_name);
    }

    /**
     * Posts or replaces the notification with id appNotifId. Ids the switch doesn't match still
     * get the title, icon, sound and a plain MainActivity intent. Only the battery, temperature
     * and power-down branches read tickerText. Only the call, SMS and missed-call branches read
     * recipient. Only the call branch reads callDuration and callType.
     */
    private void showNotification(int appNotifId, int smallIcon, String bodyText, String tickerText,
                                  String recipient, Long callDuration, String callType) {
        // initialise the builder
        NotificationCompat.Builder builder;
        // Channels exist only from API 26. Recreating a channel whose id already exists doesn't
        // change its lights or vibration, so edits to those settings below don't reach channels
        // already on a device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The call channel has lights, badge and vibration off, and the call branch sets no
            // sound below, so refreshing the ongoing call text stays quiet.
            if (appNotifId == CALL_NOTIF_ID) { //NO/SILENT SOUND
                final NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, mContext.
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                mChannel.setDescription(mContext.getString(R.string.app_name));
                mChannel.enableLights(false);
                mChannel.setShowBadge(false);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
                builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
            } else { //ALERT
                // The vibration pattern means: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate
                // 1000 ms.
                final NotificationChannel mChannel = new NotificationChannel(
                        NOTIFICATION_ALERT_CHANNEL_ID,
                        mContext.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT);

                mChannel.setDescription(mContext.getString(R.string.app_name));
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.BLUE);
                mChannel.setShowBadge(true);
                mChannel.setVibrationPattern(new long[] {0, 1000, 500, 1000});
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);
                builder = new NotificationCompat.Builder(mContext, NOTIFICATION_ALERT_CHANNEL_ID);
            }
        } else {
            // Before API 26 there is no channel, so sound and behaviour come only from the builder
            // settings.
            builder = new NotificationCompat.Builder(mContext);
        }
        // general notification settings
        builder.setContentTitle(CONTENT_TITLE);
        builder.setSmallIcon(smallIcon);
        // Auto-cancel is the default here. The call and app branches turn it off and make the
        // notification ongoing, so a tap or swipe can't remove it.
        builder.setAutoCancel(true);
        if (appNotifId != CALL_NOTIF_ID) {
            builder.setSound(alertSound);
        }
        // CLEAR_TOP clears activities above an existing MainActivity instead of stacking a new
        // instance on top.
        final Intent intent = new Intent(TheAppApplication.getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // prepare content view
        switch (appNotifId) {
            case CALL_NOTIF_ID:
                builder.setAutoCancel(false);
                builder.setOngoing(true);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
                builder.setContentText(bodyText);
                builder.setTicker(null);
                // showCALLNotif is called repeatedly under the same id to update the text. This
                // flag keeps each update from alerting again.
                builder.setOnlyAlertOnce(true);
                intent.putExtra("action", 1001);
                intent.putExtra("notif-type", callType);
                if (recipient != null) {
                    // recipient must parse as a decimal long, or Long.valueOf throws
                    // NumberFormatException. callDuration is added only together with it.
                    intent.putExtra("id", Long.valueOf(recipient));
                    intent.putExtra("callDuration", callDuration);
                }
                break;
            // The persistent registration notification ignores bodyText and shows the title as
            // both ticker and content.
            case APP_NOTIF_ID:
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.setTicker(CONTENT_TITLE);
                builder.setContentText(CONTENT_TITLE);
                intent.putExtra("action", 1001);
                intent.putExtra("notif-type", "reg");
                break;
            case ALERT_SOS_TRIGGER_NOTIF_ID:
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setTicker(CONTENT_TITLE);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
                builder.setContentText(bodyText);
                intent.putExtra("action", 9);
                break;
            case ALERT_SOS_CANCEL_NOTIF_ID:
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setTicker(CONTENT_TITLE);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
                builder.setContentText(bodyText);
                intent.putExtra("action", 10);
                break;
            case ALERT_BATTERY_LOW_NOTIF_ID:
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setContentText(bodyText);
                // The ticker is set only when tickerText is given, so a null value leaves it
                // unset.
                if (tickerText != null) builder.setTicker(tickerText);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
                intent.putExtra("action", 6);
                break;
            case ALERT_TEMPERATURE_NOTIF_ID:
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setContentText(bodyText);
                if (tickerText != null) builder.setTicker(tickerText);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
                intent.putExtra("action", 7);
                break;
            case ALERT_POWER_DOWN_NOTIF_ID:
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setContentText(bodyText);
                if (tickerText != null) builder.setTicker(tickerText);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
                intent.putExtra("action", 8);
                break;
            // This branch keeps the default auto-cancel and is not ongoing. recipientNumber is
            // added only when a recipient is passed.
            case SMS_NOTIF_ID:
                builder.setContentText(bodyText);
                builder.setTicker(bodyText);
                intent.putExtra("action", 4);
                if (recipient != null) {
                    intent.putExtra("recipientNumber", recipient);
                }
                break;
            case MISSEDCALL_NOTIF_ID:
                // The expanded text is bodyText followed by each non-empty entry of the
                // comma-separated "misscall_no" preference, one per line. For example, "Missed
                // calls" with stored "101,,102" gives "Missed calls\n101\n102", because the empty
                // piece is skipped. A missing preference reads as "", which splits to one empty
                // piece, leaving just bodyText.
                SharedPreferences sharedprefences = PreferenceManager.getDefaultSharedPreferences(mContext);
                String missCallNo = sharedprefences.getString("misscall_no", "");
                String notifDesc = bodyText;
                String[] missCallList = missCallNo.split(",");

                StringBuilder missdCallString = new StringBuilder();
                missdCallString.append(notifDesc);
                for (String callNo : missCallList) {
                    if (callNo != null && callNo.length() != 0) {
                        missdCallString.append("\n" + callNo);
                    }
                }
                NotificationCompat.BigTextStyle bigTextStyle =
                        new NotificationCompat.BigTextStyle(builder).bigText(missdCallString.toString().trim()).setBigContentTitle(CONTENT_TITLE);
                // The collapsed line shows bodyText and recipient joined by a space, and the
                // expanded style replaces it when opened.
                builder.setStyle(bigTextStyle).setContentText(bodyText + " " + recipient);
                intent.putExtra("action", 11);
                if (recipient != null) {
                    // The regex \>> matches the literal ">>". The text before the first ">>" goes
                    // into both extras, so "101>>label" gives "101". A recipient without ">>" is
                    // passed whole.
                    String[] recipentNumber = recipient.split("\\>>");
                    intent.putExtra("recipientNumber", recipentNumber[0]);
                    intent.putExtra("recipientName", recipentNumber[0]);
                }
                break;
            case NOTIF_TIME_OUT:
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setTicker(CONTENT_TITLE);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
                builder.setContentText(bodyText);
                intent.putExtra("action", 0);
                break;

        }

        final PendingIntent pendingIntent;
        // Each kind keeps its own PendingIntent through the id-based request code.
        // FLAG_UPDATE_CURRENT swaps in the newest extras when the same kind is shown again.
        // FLAG_IMMUTABLE exists from API 23 and stops the receiving side from filling in the
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(mContext, appNotifId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(mContext, appNotifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Calling notify with an id that is already showing replaces that notification in place.
        notificationManager.notify(appNotifId, notification);
    }

    /**
     * Creates a notification that will perform a fullscreen intent.
     */
    public void createFullScreenIntentNotification(Context context, Intent fullscreenIntent,
                                                   int callNotificationIcon, String notificationTitle, String notificationText,
                                                   long[] callNotificationVibrationPattern, String callNotificationAnswerButtonText,
                                                   String callNotificationRejectButtonText, int callNotificationAnswerDrawableId,
                                                   int callNotificationRejectDrawableId) {
        // Each call rebuilds the channel, the three PendingIntents and the notification. The
        // caller supplies the icon, texts, vibration pattern and button labels and drawables.
        L.print(1, TAG, "Creating full screen call notification");
        // On API 26 and later, heads-up display and the full-screen launch depend on the channel
        // having IMPORTANCE_HIGH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// O = 26
            NotificationChannel fullscreenCallChannel = new NotificationChannel(
                    CALL_NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            fullscreenCallChannel.enableLights(true);
            fullscreenCallChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(fullscreenCallChannel);
        }

        // Both actions open the call screen, telling it which button was pressed
        // Call reject action
        final Intent callReject = new Intent(context, ScreenAV.class);
        // NEW_TASK is set because these activities start through a PendingIntent, outside any of
        // the app's activity stacks.
        callReject.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        callReject.putExtra(CALL_NOTIFICATION_ACTION, BROADCAST_ACTION_CALLREJECT);
        // Call answer action
        final Intent callAnswer = new Intent(context, ScreenAV.class);
        callAnswer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        callAnswer.putExtra(CALL_NOTIFICATION_ACTION, BROADCAST_ACTION_CALLANSWER);

        // Extras are copied after the CALL_NOTIFICATION_ACTION marker is set. A key of the same
        // name in fullscreenIntent would therefore overwrite the answer or reject marker.
        Bundle extras = fullscreenIntent.getExtras();
        if (extras != null) {
            callAnswer.putExtras(fullscreenIntent.getExtras());
            callReject.putExtras(fullscreenIntent.getExtras());
        }

        final PendingIntent callRejectPendingIntent;
        final PendingIntent callAnswerPendingIntent;

        // On API 23 and later both button intents are immutable. Below that level the flag doesn't
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            callRejectPendingIntent = PendingIntent.getActivity(
                    context, REJECT_CALL_REQUESTCODE, callReject, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            callAnswerPendingIntent = PendingIntent.getActivity(
                    context, ANSWER_CALL_REQUESTCODE, callAnswer, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            callRejectPendingIntent = PendingIntent.getActivity(
                    context, REJECT_CALL_REQUESTCODE, callReject, PendingIntent.FLAG_UPDATE_CURRENT);
            callAnswerPendingIntent = PendingIntent.getActivity(
                    context, ANSWER_CALL_REQUESTCODE, callAnswer, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // These flags are set on the caller's own intent object, so the caller's intent stays
        // changed after this method returns.
        fullscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        PendingIntent fullScreenPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_CANCEL_CURRENT discards any earlier full-screen PendingIntent with this request
            // code, so a previous call's intent and extras are not reused.
            fullScreenPendingIntent = PendingIntent.getActivity(
                    context, NOTIFICATION_FSPENDINGINTENT_ID, fullscreenIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            fullScreenPendingIntent = PendingIntent.getActivity(
                    context, NOTIFICATION_FSPENDINGINTENT_ID, fullscreenIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Putting together the notification builder
        NotificationCompat.Builder notificationBuilder;
        // On API 26 and later the channel created above decides importance. Below that, the
        // priority set next takes its place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// O =26
            notificationBuilder = new NotificationCompat.Builder(context, CALL_NOTIFICATION_CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        // The same PendingIntent serves as the tap target and the full-screen intent. The true
        // argument marks it high priority. Lights flash solid blue, 300 ms on and 300 ms off.
        // Actions appear in the order added: answer first, then reject.
        notificationBuilder
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(callNotificationIcon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(fullScreenPendingIntent)
                .setFullScreenIntent(fullScreenPendingIntent, true)
                .setContentTitle(notificationTitle)
                .setOngoing(true)
                .setContentText(notificationText)
                .setVibrate(callNotificationVibrationPattern)
                .setAutoCancel(false)
                .setLights(Color.argb(255, 0, 0, 255), 300, 300)
                // Adding answer action
                .addAction(callNotificationAnswerDrawableId, callNotificationAnswerButtonText,
                        callAnswerPendingIntent)
                // Adding reject action
                .addAction(callNotificationRejectDrawableId, callNotificationRejectButtonText,
                        callRejectPendingIntent);
        // The id is fixed and separate from showNotification's ids. A new incoming call replaces
        // the previous call notification, and cancelFullScreenIntentNotification can remove it by
        // the same id.
        notificationManager.notify(NOTIFICATION_FULLSCREENINTENT_ID, notificationBuilder.build());

    }

    /**
     * Cancels full screen call notification if there is any active
     */
    public void cancelFullScreenIntentNotification() {
        L.print(1, TAG, "Cancelling fullscreencall notification by id: " + NOTIFICATION_FULLSCREENINTENT_ID);
        // A SecurityException from cancel is caught and printed, so the caller carries on.
        try {
            notificationManager.cancel(NOTIFICATION_FULLSCREENINTENT_ID);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void showTimeoutNotif(int smallIcon, String bodyText) {
        L.print(1, TAG, "showTimeoutNotif");
        // Each wrapper passes only the arguments its branch reads. The rest go as null, and the
        // time field fills callDuration.
        showNotification(NOTIF_TIME_OUT, smallIcon, bodyText, null, null, time, null);
    }

    public void showAppNotif(int smallIcon, String bodyText) {
        L.print(1, TAG, "showAppNotif");
        showNotification(APP_NOTIF_ID, smallIcon, bodyText, null, null, time, null);
    }

    public void showSMSNotif(int smallIcon, String bodyText, String recipient) {
        // A short toast appears through ToastAlert before the notification is posted.
        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, mContext, mContext.getString(R.string.string_new_message_received));
        showNotification(SMS_NOTIF_ID, smallIcon, bodyText, null, recipient, time, null);
    }

    public void showMissedCallNotif(int smallIcon, String bodyText, String recipient) {
        showNotification(MISSEDCALL_NOTIF_ID, smallIcon, bodyText, null, recipient, time, null);
    }

    /**
     * The time parameter shadows the field and becomes the callDuration extra, which is sent only
     * when recipient is non-null.
     */
    public void showCALLNotif(int smallIcon, String bodyText, String recipient, long time, String callType) {
        showNotification(CALL_NOTIF_ID, smallIcon, bodyText, null, recipient, time, callType);
    }

    /**
     * Battery, temperature and power-down notices have separate ids, so all three can show at once
     * and each replaces only its own earlier notice.
     */
    public void showBatteryNotif(int smallIcon, String bodyText, String tickerText) {
        showNotification(ALERT_BATTERY_LOW_NOTIF_ID, smallIcon, bodyText, tickerText, null, time, null);
    }

    public void showTemperatureNotif(int smallIcon, String bodyText, String tickerText) {
        showNotification(ALERT_TEMPERATURE_NOTIF_ID, smallIcon, bodyText, tickerText, null, time, null);
    }

    public void showPowerDownNotif(int smallIcon, String bodyText, String tickerText) {
        showNotification(ALERT_POWER_DOWN_NOTIF_ID, smallIcon, bodyText, tickerText, null, time, null);
    }

    /**
     * SOS trigger and cancel use separate ids. Posting the cancel notice leaves the trigger notice
     * showing until the user dismisses it.
     */
    public void showSOSTriggeredNotif(int smallIcon, String bodyText) {
        showNotification(ALERT_SOS_TRIGGER_NOTIF_ID, smallIcon, bodyText, null, null, time, null);
    }

    public void showSOSCancelNotif(int smallIcon, String bodyText) {
        showNotification(ALERT_SOS_CANCEL_NOTIF_ID, smallIcon, bodyText, null, null, time, null);
    }
}
