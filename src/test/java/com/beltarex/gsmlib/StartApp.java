/*
 * Runs as a JUnit test only so that Robolectric provides the Android runtime; it asserts nothing.
 * The steps must stay in this order. The radio shadow comes before the activity, so its first read
 * sees the fake network. The activity comes before the service lookup. Looper idling comes before
 * rendering, so posted updates reach the views.
 */
package com.beltarex.gsmlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README, "Start"); not a test. Starts the app under Robolectric as Android
 * would: the manifest's Application and launcher activity, and the service that the activity
 * starts. Robolectric's telephony shadows stand in for the radio with a few readings. Saves the
 * window as target/screens/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only phone state and coarse location are granted here, whereas CellFeed.radio() also
        // grants fine location.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowTelephonyManager radio = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        radio.setNetworkOperator("00101");
        radio.setNetworkOperatorName("Test");
        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        radio.setServiceState(state);
        // One registered serving cell at -95 dBm RSRP, plus two neighbours at -108 and -117, in
        // tracking areas 77 and 78.
        radio.setAllCellInfo(Arrays.asList(lte(true, 0x12345, 77, -95), lte(false, 0x12346, 77, -108),
                lte(false, 0x23456, 78, -117)));

        // The launch intent names the manifest's launcher activity. setup() takes it through
        // create, start, resume and visible, so the window is laid out.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The activity asks Android to start the monitoring service; Robolectric leaves that to us.
        Intent service = shadowOf(app).getNextStartedService();
        // getNextStartedService gives null when the activity started no service, and the service
        // step is then skipped.
        if (service != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                    service).create().startCommand(0, 1);
        }
        // Runs the main-looper tasks due within the next two seconds of Robolectric's clock, so
        // the first refreshes posted by the activity and the service reach the views.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        // The decor view's size comes from the w400dp-h720dp qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs returns false when the directory
        // already exists, and that result is ignored.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screens/start.png; texts on screen:");
        printTexts(root);
    }

    private static CellInfo lte(boolean registered, int ci, int tac, int rsrp) {
        return CellInfoLteBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("001").setMnc("01").setCi(ci).setTac(tac).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())
                .build();
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (!view.isShown()) {
            return;
        }
        // Texts print in depth-first order of the view tree, skipping empty ones. Buttons and
        // other TextView subclasses count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
