// Stand-in for the support library's NotificationCompat.Builder under its shortened name
// (android.support.v4.app.bq): a() = build().
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class bq extends NotificationCompat.Builder {

    public bq(Context context, String channelId) {
        super(context, channelId);
    }

    public Notification a() {
        return build();
    }
}
