/*
 * Posts a high-priority, auto-cancelling notification with big-text style, the default sound and
 * the launcher icon, which opens the given intent when tapped. After build(), the framework view
 * named "right_icon" is hidden in each layout the notification carries. The id is random from 1 to
 * 100 and also serves as the PendingIntent request code.
 */
package dalmenex.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import dalmenex.app.R;

import java.util.Random;

public class NotificationHelper {

    private String TAG = NotificationHelper.class.getSimpleName();

    private Context context;
    public final String fromNotificationKey = "is_from_notification";

    public NotificationHelper(Context context){
        this.context = context;
    }

    public void showNotification(String title, String messageBody, Intent intent) {
        // Null or empty bodies post nothing.
        if (TextUtils.isEmpty(messageBody))
            return;

        // nextInt(100) gives 0 to 99, so ids run from 1 to 100; two posts that draw the same id
        // share one slot, and the later one replaces the earlier.
        int notificationId = new Random().nextInt(100) + 1;

        // The notification id as request code keeps each notification's PendingIntent; with
        // FLAG_CANCEL_CURRENT only the one of a replaced notification is cancelled.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentText(messageBody)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(new long[]{});

        Notification notification = builder.build();

        // Hide the small icon shown on the right side of the notification layouts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Looks up the platform view id by name; 0 means the framework has no such view, so
            // nothing is hidden.
            int iconId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (iconId != 0) {
                // On these API levels a built notification can lack any of the three RemoteViews,
                // so each is checked before use.
                if (notification.contentView != null)
                    notification.contentView.setViewVisibility(iconId, View.INVISIBLE);
                if (notification.headsUpContentView != null)
                    notification.headsUpContentView.setViewVisibility(iconId, View.INVISIBLE);
                if (notification.bigContentView != null)
                    notification.bigContentView.setViewVisibility(iconId, View.INVISIBLE);
            }
        } else {
            int iconId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (iconId != 0) {
                // Below Lollipop only contentView is changed.
                notification.contentView.setViewVisibility(iconId, View.INVISIBLE);
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with an id already on screen replaces that notification.
        notificationManager.notify(notificationId, notification);
    }
}
