package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the support library's notification compat (shortened names): d is the builder and
 * c the big-text style, both handed on to the framework's Notification.Builder on one channel.
 */
public class ad {

    static final String CHANNEL_ID = "messages";

    public static class c {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public c a(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }

    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }

        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d a(long when) {
            builder.setWhen(when);
            return this;
        }

        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d a(c style) {
            builder.setStyle(style.style);
            return this;
        }

        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public d a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public d a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public d c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
