// Stand-in for the support library's NotificationCompat.Builder under its shortened name
// (android.support.v4.app.bq): builds a real framework Notification; a() = build().
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class bq {

    private final Notification.Builder builder;

    /** From API 26 on a notification needs a channel; without one given, the app's first channel is taken. */
    public bq(Context context, String channelId) {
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

    public bq setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public bq setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public bq setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public bq setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public bq setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public Notification build() {
        return builder.build();
    }

    public Notification a() {
        return build();
    }
}
