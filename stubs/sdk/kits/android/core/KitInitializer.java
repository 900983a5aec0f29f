// Stand-in for the crash-reporting kit initializer (Fabric.with under a changed name):
// a plain stand-in that keeps the kit it is given and starts nothing.
package sdk.kits.android.core;

import android.content.Context;

import com.crashreporting.kit.CrashReportingKit;

public class KitInitializer {
    private static CrashReportingKit kit;

    public static void initialize(Context context, CrashReportingKit kit) {
        KitInitializer.kit = kit;
    }
}
