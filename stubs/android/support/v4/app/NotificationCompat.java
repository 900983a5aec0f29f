// Stand-in for the support library's NotificationCompat (android.support.v4.app.NotificationCompat):
// its Builder builds a real framework Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class NotificationCompat {

    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context) {
            this(context, null);
        }

        /** From API 26 on a notification needs a channel; without one given, the app's first channel is taken. */
        public Builder(Context context, String channelId) {
            if (Build.VERSION.SDK_INT >= 26) {
                if (channelId == null) {
                    List<NotificationChannel> channels =
                            context.getSystemService(NotificationManager.class).getNotificationChannels();
                    if (!channels.isEmpty()) {
                        channelId = channels.get(0).getId();
                    }
                }
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
