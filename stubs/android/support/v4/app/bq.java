// Stand-in for the support library's NotificationCompat.Builder under its shortened name
// (android.support.v4.app.bq): the setters its callers chain return it; a() = build().
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class bq extends NotificationCompat.Builder {

    public bq(Context context, String channelId) {
        super(context, channelId);
    }

    @Override
    public bq setContentTitle(CharSequence title) {
        super.setContentTitle(title);
        return this;
    }

    @Override
    public bq setContentText(CharSequence text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public bq setSmallIcon(int icon) {
        super.setSmallIcon(icon);
        return this;
    }

    @Override
    public bq setContentIntent(PendingIntent intent) {
        super.setContentIntent(intent);
        return this;
    }

    public Notification a() {
        return build();
    }
}
