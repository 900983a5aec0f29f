// Stand-in for Google Analytics v4's screen-view hit builder under its shortened name
// com.google.android.gms.a.g: a() = build() gives a plain map of the hit's fields.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class g {

    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screenview");
        return hit;
    }
}
