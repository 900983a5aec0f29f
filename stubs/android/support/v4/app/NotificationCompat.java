// Stand-in for the support library's NotificationCompat (android.support.v4.app.NotificationCompat):
// its Builder is the builder that stands under the shortened name bq.
package android.support.v4.app;

import android.content.Context;

public class NotificationCompat {

    public static class Builder extends bq {

        public Builder(Context context) {
            super(context, null);
        }
    }
}
