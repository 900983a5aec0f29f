/*
 * Exercises MonitoringBaseActivity: its launch, the eight-row navigation drawer, horizontal flings
 * between sections, state kept across recreation, the toggle that starts and stops
 * MonitoringService with its permission request, the rate prompt and the keep-screen-on setting.
 * Each test starts the activity through the manifest's launch intent and keeps its controller in a
 * field, so later steps can pause, recreate or destroy that same instance. The first six drawer
 * rows map to fragments shown in the content frame; rows 6 and 7 start other activities.
 */
package com.beltarex.gsmlib.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.ui.connection.ConnectionFragment;
import com.beltarex.gsmlib.ui.connection.DbManagerFragment;
import com.beltarex.gsmlib.ui.connection.LogFragment;
import com.beltarex.gsmlib.ui.connection.SpeedChartFragment;
import com.beltarex.gsmlib.ui.connection.StatsFragment;
import com.beltarex.gsmlib.ui.connection.StrengthChartFragment;
import com.beltarex.gsmsignalmonitoring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MonitoringBaseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the latest start(); pause, recreate and destroy act on it, and each start()
     * replaces it.
     */
    private ActivityController<MonitoringBaseActivity> controller;

    /** Starts the launcher activity of the manifest, as the home screen does. */
    private MonitoringBaseActivity start() {
        // Fails unless the manifest's launcher entry is this activity, so the test drives the
        // class the home screen opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MonitoringBaseActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MonitoringBaseActivity.class, launch).setup();
        return controller.get();
    }

    private void grantPhonePermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static String title(MonitoringBaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    private static Fragment shown(MonitoringBaseActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void clickRow(MonitoringBaseActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The row view is built fresh from the adapter. Idling the main looper lets the posted
        // fragment transaction and title change finish before the asserts.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fling(MonitoringBaseActivity activity, float fromX, float toX) {
        // A 50 ms swipe at y 300: down at fromX, four moves of a fifth of the distance each, then
        // up at toX. For example, 300 to 20 passes 244, 188, 132 and 76.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 4; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 300, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Implicit activity intents only resolve against filters with CATEGORY_DEFAULT, so it is
     * always added; a data scheme is added only when given.
     */
    private static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    @Test
    public void startShowsDrawerActionBarAdAndSectionZero() {
        MonitoringBaseActivity activity = start();

        assertTrue(app instanceof MonitoringApplication);
        String[] titles = app.getResources().getStringArray(R.array.section_titles);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(8, drawer.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer);
            assertEquals(titles[i], row.getText().toString());
            // Each row carries an icon as its left compound drawable.
            assertNotNull(row.getCompoundDrawables()[0]);
        }
        assertEquals(titles[0], title(activity));
        assertTrue(shown(activity) instanceof ConnectionFragment);
        // The ad container holds exactly one view once setup finishes.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
        assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, drawer).getMenu()));
    }

    @Test
    public void drawerRowsShowTheirSectionsAndOpenSettings() {
        MonitoringBaseActivity activity = start();
        String[] titles = app.getResources().getStringArray(R.array.section_titles);
        Class<?>[] sections = {ConnectionFragment.class, StrengthChartFragment.class, SpeedChartFragment.class,
                LogFragment.class, StatsFragment.class, DbManagerFragment.class};
        // Walks from row 5 down, so row 0, ConnectionFragment, is the one shown when rows 6 and 7
        // are checked.
        for (int i = 5; i >= 0; i--) {
            clickRow(activity, i);
            assertEquals(sections[i], shown(activity).getClass());
            assertEquals(titles[i], title(activity));
        }

        clickRow(activity, 6);
        assertEquals(MonitoringPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Rows 6 and 7 open other screens: the shown section keeps its row and title.
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(0, drawer.getCheckedItemPosition());
        assertEquals(titles[0], title(activity));

        // Row 7 opens the system's mobile network settings, or the phone app's older screen.
        clickRow(activity, 7);
        // With no activity answering the data roaming settings action, the phone app's component
        // is started by name.
        assertEquals("com.android.phone.NetworkSetting",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ComponentName settings = new ComponentName("com.android.settings", "Network");
        // Registers an activity for ACTION_DATA_ROAMING_SETTINGS, so the second click finds a
        // handler and sends that action instead.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter(Settings.ACTION_DATA_ROAMING_SETTINGS, null));
        clickRow(activity, 7);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shown(activity) instanceof ConnectionFragment);
        assertEquals(0, drawer.getCheckedItemPosition());
    }

    @Test
    public void horizontalFlingMovesOneSectionWithinTheFragments() {
        MonitoringBaseActivity activity = start();
        String[] titles = app.getResources().getStringArray(R.array.section_titles);

        // A 60 px swipe is too short to count as a fling; the 280 px one moves from section 0 to
        // section 1.
        fling(activity, 80, 20);
        assertTrue(shown(activity) instanceof ConnectionFragment);
        fling(activity, 300, 20);
        assertTrue(shown(activity) instanceof StrengthChartFragment);
        assertEquals(titles[1], title(activity));
        // Two flings back from section 1: the first reaches 0, and the second finds nothing before
        // 0 and leaves it there.
        fling(activity, 20, 300);
        fling(activity, 20, 300);
        assertTrue(shown(activity) instanceof ConnectionFragment);
        assertEquals(titles[0], title(activity));

        // Row 5 is the last fragment; a fling onward stays there rather than opening row 6's
        // settings screen.
        clickRow(activity, 5);
        fling(activity, 300, 20);
        assertTrue(shown(activity) instanceof DbManagerFragment);
    }

    @Test
    public void sectionAndTitleSurviveRecreation() {
        MonitoringBaseActivity activity = start();
        clickRow(activity, 4);
        // Recreate destroys and rebuilds the activity through the same controller, so the section
        // and title hold only if the activity restores them; get() then returns the new instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        activity = controller.get();
        assertTrue(shown(activity) instanceof StatsFragment);
        assertEquals(app.getResources().getStringArray(R.array.section_titles)[4], title(activity));
    }

    @Test
    public void toggleWithoutPermissionsAsksForThemAndAGrantStartsTheService() {
        MonitoringBaseActivity activity = start();
        ToggleButton toggle = activity.findViewById(R.id.action_bar_service_toggle_button);

        // More than an hour since the last toggle: it checked itself, found no permissions and asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(app).getNextStartedService());

        grantPhonePermissions();
        // Grant results of 0 are PERMISSION_GRANTED; with the permissions now held, the answer
        // turns the toggle on and starts the service.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{0, 0});
        assertTrue(toggle.isChecked());
        assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void toggleStartsAndStopsTheServiceAndChecksItselfOnlyAfterAnHour() {
        grantPhonePermissions();
        MonitoringBaseActivity activity = start();
        ToggleButton toggle = activity.findViewById(R.id.action_bar_service_toggle_button);
        assertTrue(toggle.isChecked());
        assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        toggle.performClick();
        assertEquals(MonitoringService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A full teardown, then a fresh start. The last toggle was moments ago, so the new
        // activity leaves the toggle off and starts nothing.
        controller.pause().stop().destroy();
        activity = start();
        assertFalse(((ToggleButton) activity.findViewById(R.id.action_bar_service_toggle_button)).isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void rateDialogButtons() {
        // An app that opens the store link.
        ComponentName market = new ComponentName("com.example.store", "Store");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, filter(Intent.ACTION_VIEW, "market"));

        for (int button : new int[]{R.id.dialog_ok, R.id.dialog_cancel, R.id.dialog_do_not_ask}) {
            // Each round resets the prompt: it is allowed, the last prompt time of 0 lies long
            // past, and the launch counter is raised to 24 if below it, which the test takes as
            // enough launches for the dialog.
            MonitoringApplication.getSettings().setRatingSuggestionAllowed(true);
            MonitoringApplication.getSettings().setRatingSuggestionTime(0);
            while (MonitoringApplication.getSettings().getLaunchCounter() < 24) {
                MonitoringApplication.getSettings().incrementLaunchCounter();
            }
            MonitoringBaseActivity activity = start();
            Fragment dialog = activity.getFragmentManager().findFragmentByTag("RateAppDialogFragment");
            assertNotNull(dialog);

            dialog.getView().findViewById(button).performClick();
            // Lets the dismissal and any posted work run for 100 ms of main looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNull(activity.getFragmentManager().findFragmentByTag("RateAppDialogFragment"));
            // Only Cancel keeps the prompt allowed; OK and Don't ask switch it off.
            assertEquals(button == R.id.dialog_cancel, MonitoringApplication.getSettings().isRatingSuggestionAllowed());
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // Only OK opens this package's store page, reached through the activity registered for
            // the market scheme above.
            assertEquals(button == R.id.dialog_ok ? Uri.parse("market://details?id=" + app.getPackageName()) : null,
                    opened == null ? null : opened.getData());
            // Tears this activity down so the next round's start() is a fresh launch.
            controller.pause().stop().destroy();
        }
        // Don't ask stops it for good, whatever the time since the last prompt.
        MonitoringApplication.getSettings().setRatingSuggestionTime(0);
        // The last round pressed Don't ask, so no dialog appears even with the prompt time reset.
        assertNull(start().getFragmentManager().findFragmentByTag("RateAppDialogFragment"));
    }

    @Test
    public void keepScreenOnFollowsItsSetting() {
        // The window flag follows the preference read at start: off by default, and on for an
        // activity started after the preference is committed.
        assertEquals(0, start().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_key_pref_keep_screen_on), true).commit();
        assertNotEquals(0, start().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
