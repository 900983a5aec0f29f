// Stand-in for the factory of the "cache manager" (com.a.a.a, shortened name): a_2.a(Context)
// makes a cache manager for the context.
package com.a.a;

import android.content.Context;

public class a_2 {

    public static b a(Context context) {
        return new b(context);
    }
}
