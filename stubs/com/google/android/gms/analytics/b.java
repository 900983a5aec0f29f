// Stand-in for Google Analytics' HitBuilders under its shortened name analytics.b: the HitBuilders
// stand-in (a hit as a plain map of its fields) under its shortened names. b.a_2 = EventBuilder,
// b.c = ScreenViewBuilder (com.google.android.gms.a.g).
package com.google.android.gms.analytics;

import java.util.Map;

public class b {

    /** EventBuilder: a(String) = setCategory, b = setAction, c = setLabel, a(int, String) = setCustomDimension, a() = build. */
    public static class a_2 extends HitBuilders.EventBuilder {

        public a_2 a(String category) {
            setCategory(category);
            return this;
        }

        public a_2 b(String action) {
            setAction(action);
            return this;
        }

        public a_2 c(String label) {
            setLabel(label);
            return this;
        }

        public a_2 a(int index, String dimension) {
            hit.put("dimension" + index, dimension);
            return this;
        }

        public Map<String, String> a() {
            return build();
        }
    }

    /** ScreenViewBuilder: a() = build. */
    public static class c extends com.google.android.gms.a.g {
    }
}
