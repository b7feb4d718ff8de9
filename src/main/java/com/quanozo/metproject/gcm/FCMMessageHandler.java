/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * the id, noti_id, type and title entries of the data map into a NotificationObject stamped with
 * the current time. It then passes that object to createNotification, which picks the screen a tap
 * opens and posts the notification under the noti_id. Any exception on the way is caught and
 * dropped, so a bad payload shows nothing.
 */
package com.quanozo.metproject.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quanozo.metproject.ApplicationLoader;
import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.NotificationObject;
import com.quanozo.metproject.helper.Constants;
import com.quanozo.metproject.ui.activity.MatchDetailActivity;
import com.quanozo.metproject.ui.activity.NotificationAdminDialogActivity;

import java.util.Date;
import java.util.Map;

public class FCMMessageHandler extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            remoteMessage.getFrom();
            // Absent or empty entries leave the ids and type at 0. A non-numeric value throws
            // NumberFormatException and lands in the catch below, so no notification is posted.
            long matchId = 0;
            String matchIdText = data.get("id");
            if (!TextUtils.isEmpty(matchIdText))
                matchId = Long.parseLong(matchIdText);

            long notiId = 0;
            String notiIdText = data.get("noti_id");
            if (!TextUtils.isEmpty(notiIdText))
                notiId = Long.parseLong(notiIdText);

            int type = 0;
            String typeText = data.get("type");
            if (!TextUtils.isEmpty(typeText))
                type = Integer.parseInt(typeText);

            // The title entry becomes the notification's body text; the visible title is always
            // the app name.
            String body = data.get("title");
            NotificationObject notification = new NotificationObject();
            notification.setmTargetId(matchId);
            notification.setmNotiID(notiId);
            notification.setmContentNoti(body);
            notification.setmType(type);
            notification.setmDateNoti(new Date());
            createNotification(notification);
        } catch (Exception ignore) {

        }
    }

    private void createNotification(NotificationObject notification) {
        Context context = getBaseContext();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_noti_dra)
                .setLargeIcon(BitmapFactory.decodeResource(ApplicationLoader.applicationContext.getResources(),
                        R.drawable.icon_laucher))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notification.getmContentNoti())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        PendingIntent resultPendingIntent;
        // A positive target id, e.g. id "12", opens MatchDetailActivity with match id 12. An id of
        // 0, including a missing one, opens NotificationAdminDialogActivity carrying the whole
        // NotificationObject.
        if (notification.getmTargetId() > 0) {
            Intent resultIntent = new Intent(this, MatchDetailActivity.class);
            // NEW_TASK is needed because the activity is started from a service, not from an
            // activity.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra(Constants.KEY_MATCH_ID, notification.getmTargetId());
            // The noti_id doubles as the request code, so with FLAG_UPDATE_CURRENT a later message
            // with the same noti_id and target activity reuses this PendingIntent and overwrites
            // its extras.
            resultPendingIntent = PendingIntent.getActivity(this, (int) notification.getmNotiID(), resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent resultIntent = new Intent(this, NotificationAdminDialogActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra(Constants.KEY_NOTIFICATION, notification);
            resultPendingIntent = PendingIntent.getActivity(this, (int) notification.getmNotiID(), resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the noti_id as the notification id makes a later message with the same noti_id
        // replace this one in the tray. The int cast keeps only the low 32 bits, so 4294967297
        // becomes 1.
        mNotificationManager.notify((int) notification.getmNotiID(), mBuilder.build());
    }
}
