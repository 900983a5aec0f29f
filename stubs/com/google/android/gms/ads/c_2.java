// Stand-in for Google Mobile Ads' AdRequest under its shortened name ads.c: an empty request.
// c_2.a_2 = AdRequest.Builder, a() = build().
package com.google.android.gms.ads;

public class c_2 extends AdRequest {

    c_2() {
    }

    public static class a_2 {

        public c_2 a() {
            return new c_2();
        }
    }
}
