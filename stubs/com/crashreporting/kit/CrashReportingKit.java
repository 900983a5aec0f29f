// Stand-in for the crash-reporting kit (Crashlytics under a changed name): a plain stand-in that
// holds nothing and sends nothing.
package com.crashreporting.kit;

public class CrashReportingKit {
}
