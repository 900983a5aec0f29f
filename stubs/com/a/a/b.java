// Stand-in for the "cache manager" of an outside library (com.a.a.b, shortened name): a plain
// stand-in that holds the context it was made for; nothing calls its members.
package com.a.a;

import android.content.Context;

public class b {
    private final Context context;

    b(Context context) {
        this.context = context;
    }
}
