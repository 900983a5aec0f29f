/*
 * Main screen of the monitoring app. Six sections are shown as fragments in content_frame and are
 * chosen from a side drawer or by horizontal flings; two more drawer rows open the preferences
 * screen and the system mobile network settings. A toggle in the custom action bar starts and
 * stops MonitoringService, but only after READ_PHONE_STATE and ACCESS_COARSE_LOCATION are granted;
 * when permissions must be asked for, the permission result turns the toggle back on. The drawer,
 * the swipe handler and the saved state all share currentSection and currentTitle. onCreate must
 * call setupActionBar before setupDrawer and selectSection, because both use actionBar and
 * drawerList. It also counts launches, may show a rate-app dialog and attaches an ad banner.
 */
package com.beltarex.gsmlib.ui.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.service.MonitoringState;
import com.beltarex.gsmlib.ui.connection.ConnectionFragment;
import com.beltarex.gsmlib.ui.connection.DbManagerFragment;
import com.beltarex.gsmlib.ui.connection.LogFragment;
import com.beltarex.gsmlib.ui.connection.SpeedChartFragment;
import com.beltarex.gsmlib.ui.connection.StatsFragment;
import com.beltarex.gsmlib.ui.connection.StrengthChartFragment;
import com.beltarex.gsmlib.ui.dialogs.RateAppDialog;
import com.beltarex.gsmlib.util.ArrayUtils;
import com.beltarex.gsmlib.util.Analytics;
import com.beltarex.gsmlib.util.EventLogger;
import com.beltarex.gsmlib.util.FontProvider;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmsignalmonitoring.R;

import java.util.ArrayList;
import java.util.List;

public class MonitoringBaseActivity extends AdBannerActivity {

    private static final String TAG = "MonitoringBaseActivity";

    private final Handler handler = new Handler();

    /**
     * Index of the fragment section on screen, from 0 to 5. Positions 6 and 7 only open other
     * screens and never change it.
     */
    int currentSection;

    ActionBar actionBar;

    Typeface typeface;

    /**
     * currentTitle is shown while the drawer is closed. defaultTitle, the activity's own title, is
     * shown while the drawer is open.
     */
    CharSequence currentTitle;
    CharSequence defaultTitle;
    /**
     * Indexed by the same positions as selectSection and the icon switch in DrawerAdapter.
     */
    String[] sectionTitles;
    ToggleButton serviceToggleButton;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_drawer);

        // Setup action bar
        setupActionBar(savedInstanceState);

        // Setup drawer
        setupDrawer();

        // No slide animation is used on first launch or on restore.
        SectionTransition transitionType = SectionTransition.NONE;

        if (savedInstanceState == null) {
            selectSection(0, transitionType);
        } else {
            int section = savedInstanceState.getInt("section_index", 0);
            // Only fragment sections 0 to 5 are restored. Any other saved value falls back to
            // section 0.
            if (section >= 0 && section <= 5) {
                selectSection(section, transitionType);
            } else {
                selectSection(0, transitionType);
            }
            // Runs after selectSection, which has set the section title, so the saved text
            // replaces it on screen. currentTitle itself keeps the section title.
            String savedTitle = savedInstanceState.getString("title");
            TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
            tv.setText(savedTitle);
        }

        keepScreenOnIfEnabled();

        MonitoringApplication.getSettings().incrementLaunchCounter();
        MonitoringApplication.getSettings().saveLaunchTime();

        // The tag lookup stops a second dialog from appearing when a recreated activity has
        // already restored the first one.
        if (RateAppDialog.shouldShow()
                && getSupportFragmentManager().findFragmentByTag("RateAppDialogFragment") == null) {
            RateAppDialog.newInstance().show(getSupportFragmentManager(), "RateAppDialogFragment");
        }

        typeface = FontProvider.getTypeface();

        gestureDetector = new GestureDetectorCompat(this, new SwipeGestureListener());

        ViewGroup adContainer = (ViewGroup) findViewById(R.id.ad_container);
        attachAdView(adContainer);
    }

    private void setupActionBar(Bundle savedInstanceState) {
        actionBar = getSupportActionBar();
        if (actionBar == null) {
            Crashlytics.logException(new Exception("Action bar is null"));
        }

        // 16: show custom view
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Only the custom view is drawn, so the title has to be set on action_bar_title rather
        // than through the standard title.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // Set custom view
        View customActionBarView = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.action_bar_custom, null);
        Toolbar.LayoutParams layoutParams =
                new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(customActionBarView, layoutParams);

        // Remove space around custom view
        Toolbar parent = (Toolbar) customActionBarView.getParent();
        // Removes the toolbar's default insets and padding so the custom view reaches both edges.
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        TextView tv = (TextView) customActionBarView.findViewById(R.id.action_bar_title);
        tv.setTypeface(FontProvider.getTypeface());

        serviceToggleButton = (ToggleButton) customActionBarView.findViewById(R.id.action_bar_service_toggle_button);
        // Every change records a toggle time, whether a tap or a setChecked call made it. That
        // time drives the one-hour auto-start check below.
        serviceToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MonitoringApplication.getSettings().setLastServiceToggleTime(System.currentTimeMillis());
                if (isChecked) {
                    Analytics.sendEvent("Clicks", "ServiceToggleButton", "ServiceOn");
                    if (!hasPhonePermissions()) {
                        // Unchecking here runs this listener again through the unchecked branch,
                        // which also records a "ServiceOff" event and calls stopMonitoringService
                        // before the permissions are requested.
                        serviceToggleButton.setChecked(false);
                        requestPhonePermissions();
                    } else {
                        startMonitoringService();
                        animateButton(buttonView);
                    }
                } else {
                    Analytics.sendEvent("Clicks", "ServiceToggleButton", "ServiceOff");
                    stopMonitoringService();
                }
            }
        });

        // More than an hour since the last toggle. Checking happens after the listener is
        // attached, so it goes through the same permission check and analytics event as a tap.
        if (System.currentTimeMillis() - MonitoringApplication.getSettings().getLastServiceToggleTime() > DateUtils.HOUR_IN_MILLIS &&
                MonitoringApplication.getInstance().getServiceState() != MonitoringState.ServiceOn) {
            // More than an hour has passed and the service is not running: start it
            serviceToggleButton.setChecked(true);
        }
    }

    private void animateButton(CompoundButton buttonView) {
        // Assumes the button background is a StateListDrawable. The animation starts only when the
        // drawable for the current state is an AnimationDrawable.
        StateListDrawable listDrawable = (StateListDrawable) buttonView.getBackground();
        Drawable currentDrawable = listDrawable.getCurrent();
        if (currentDrawable instanceof AnimationDrawable) {
            AnimationDrawable drawable = (AnimationDrawable) currentDrawable;
            drawable.start();
        }
    }

    /**
     * True only when both permissions the service toggle needs are granted.
     */
    boolean hasPhonePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests only the permissions still missing, with request code 0, which
     * onRequestPermissionsResult matches.
     */
    void requestPhonePermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(MonitoringBaseActivity.this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        ActivityCompat.requestPermissions(MonitoringBaseActivity.this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // PERMISSION_GRANTED is 0, so all zeros means every permission asked for was
                // granted. Checking the toggle again runs its listener, which now passes the check
                // and starts the service.
                if (ArrayUtils.allZero(grantResults)) {
                    serviceToggleButton.setChecked(true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Supplies the drawer rows from sectionTitles, with an icon chosen by position. Each row ID is
     * the hash of its title.
     */
    class DrawerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sectionTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return sectionTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return sectionTitles[position].hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.list_item_drawer,
                        parent, false);
            }
            // The root of list_item_drawer must be a TextView, because the whole row is used as
            // one.
            TextView tv = (TextView) v;
            tv.setTypeface(typeface, Typeface.BOLD);
            tv.setText((String) getItem(position));

            int iconResId = 0;

            switch (position) {
                case 0:
                    iconResId = R.drawable.ic_info;
                    break;
                case 1:
                    iconResId = R.drawable.ic_line_chart;
                    break;
                case 2:
                    iconResId = R.drawable.ic_bar_chart;
                    break;
                case 3:
                    iconResId = R.drawable.ic_log_entries;
                    break;
                case 4:
                    iconResId = R.drawable.ic_pie_chart;
                    break;
                case 5:
                    iconResId = R.drawable.ic_database;
                    break;
                case 6:
                    iconResId = R.drawable.ic_preferences;
                    break;
                case 7:
                    iconResId = R.drawable.ic_settings;
                    break;
            }

            // Positions without a case leave the ID at 0 and get no icon.
            if (iconResId > 0) {
                Resources res = getResources();
                // VectorDrawableCompat lets the vector icons load on API levels without native
                // vector support.
                Drawable icon = VectorDrawableCompat.create(res, iconResId, getTheme());
                tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            return v;
        }
    }

    private void setupDrawer() {
        // Both titles start as the activity title until a section is selected.
        currentTitle = defaultTitle = getTitle();
        sectionTitles = getResources().getStringArray(R.array.section_titles);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new DrawerAdapter());
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        ) {

            @Override
            public void onDrawerClosed(View drawerView) {
                actionBar.setTitle(currentTitle);
                TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
                tv.setText(currentTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                actionBar.setTitle(defaultTitle);
                TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
                tv.setText(defaultTitle);
                invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
    }

    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        DrawerItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Drawer choices switch sections without a slide animation.
            selectSection(position, SectionTransition.NONE);
        }
    }

    /**
     * Positions 0 to 5 set currentSection and pick a fragment tag. Position 6 opens the
     * preferences activity and 7 opens the system network settings; both leave the current
     * fragment in place. Any other position only re-checks the current row and closes the drawer.
     */
    void selectSection(int position, SectionTransition transition) {
        FragmentManager fm = getSupportFragmentManager();

        String fragmentKey = null;
        switch (position) {
            case 0:
                currentSection = position;
                fragmentKey = "fragment_summary_info";
                break;
            case 1:
                currentSection = position;
                fragmentKey = "fragment_strength_chart";
                break;
            case 2:
                currentSection = position;
                fragmentKey = "fragment_speed_chart";
                break;
            case 3:
                currentSection = position;
                fragmentKey = "fragment_log";
                break;
            case 4:
                currentSection = position;
                fragmentKey = "fragment_stats";
                break;
            case 5:
                currentSection = position;
                fragmentKey = "fragment_dbmanager";
                break;
            case 6:
                Intent intent = new Intent(MonitoringBaseActivity.this, MonitoringPreferenceActivity.class);
                startActivity(intent);
                break;
            case 7:
                Intent networkSettingsIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                // Below Android O the phone app's settings screen is targeted directly. Jelly Bean
                // and later use MobileNetworkSettings, older releases use Settings.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    String settingsActivity = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ?
                            "com.android.phone.MobileNetworkSettings" : "com.android.phone.Settings";
                    networkSettingsIntent.setComponent(new ComponentName("com.android.phone", settingsActivity));
                }
                // An intent that resolves to no activity is swapped for the explicit
                // NetworkSetting screen.
                if (networkSettingsIntent.resolveActivity(getPackageManager()) == null) {
                    // Fall back to the older network settings activity
                    networkSettingsIntent = new Intent(Intent.ACTION_MAIN);
                    networkSettingsIntent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
                }
                if (networkSettingsIntent.resolveActivity(getPackageManager()) != null) {
                    // Opens the settings screen in its own task, outside this activity's back
                    // stack.
                    networkSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(networkSettingsIntent);
                    } catch (Exception e) {
                        // Without READ_PHONE_STATE on API 23+ the failure is not reported
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(MonitoringApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // The error report includes the SIM slot state alongside the failure.
                        SimSlots simSlots = SimSlots.getInstance();
                        Crashlytics.logException(new Exception("Error while opening system settings"
                                + " (isDualSim: " + simSlots.isDualSim()
                                + "; isSim1Ready: " + simSlots.isSimPresent(0)
                                + "; isSim2Ready: " + simSlots.isSimPresent(1) + ")",
                                e));
                    }
                } else {
                    // This branch is reached only after the fallback also failed to resolve. By
                    // then the intent is the fallback, which always has a component, so
                    // getComponent() is not null here.
                    Crashlytics.logException(new RuntimeException("Cannot resolve activity for intent to open mobile network settings."
                            + " Intent action: " + networkSettingsIntent.getAction()
                            + ". Intent component: " + networkSettingsIntent.getComponent().toString()));
                }
                break;
        }

        if (fragmentKey != null) {
            // A fragment already registered under the tag is reused, which keeps its state across
            // section changes and recreation.
            Fragment fragment = fm.findFragmentByTag(fragmentKey);
            if (fragment == null) {
                fragment = createFragment(fragmentKey);
            }
            FragmentTransaction transaction = fm.beginTransaction();
            // TO_LEFT, the swipe to the next section, brings the new fragment in from the right.
            // TO_RIGHT does the reverse, and NONE sets no animation.
            switch (transition) {
                case TO_RIGHT:
                    transaction.setCustomAnimations(R.anim.anim_translate_from_left, R.anim.anim_translate_to_right);
                    break;
                case TO_LEFT:
                    transaction.setCustomAnimations(R.anim.anim_translate_from_right, R.anim.anim_translate_to_left);
                    break;
            }
            // The tag passed here is what findFragmentByTag looks up on later selections.
            transaction.replace(R.id.content_frame, fragment, fragmentKey);
            transaction.commit();
        }

        // update selected item and title, then close the drawer
        drawerList.setItemChecked(currentSection, true);
        // Positions 6 and 7 only open other screens, so the row of the shown section stays
        // checked and the title stays as it was.
        if (fragmentKey != null) {
            setTitle(sectionTitles[position]);
        }
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Maps the six section tags to new fragments. The null default is never reached from
     * selectSection, which passes only these tags.
     */
    private Fragment createFragment(String fragmentKey) {
        switch (fragmentKey) {
            case "fragment_summary_info":
                return new ConnectionFragment();
            case "fragment_strength_chart":
                return new StrengthChartFragment();
            case "fragment_speed_chart":
                return new SpeedChartFragment();
            case "fragment_stats":
                return new StatsFragment();
            case "fragment_log":
                return new LogFragment();
            case "fragment_dbmanager":
                return new DbManagerFragment();
            default:
                return null;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so that closing the drawer shows this title again. The custom TextView is updated
        // as well, because the standard title is not displayed.
        currentTitle = title;
        actionBar.setTitle(currentTitle);
        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
        tv.setText(currentTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to the drawer toggle first
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Fed from dispatchTouchEvent, so it sees every touch before child views handle it.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * Turns horizontal flings into moves to the next or previous section. The system paging slop
     * is doubled to need a longer swipe, and the touch slop is multiplied by four to set the
     * vertical tolerance.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final ViewConfiguration viewConfiguration;
        private final int pagingSlop;
        private final int touchSlop;
        private final int minFlingVelocity;

        SwipeGestureListener() {
            viewConfiguration = ViewConfiguration.get(MonitoringBaseActivity.this);
            pagingSlop = viewConfiguration.getScaledPagingTouchSlop() * 2;
            touchSlop = viewConfiguration.getScaledTouchSlop() * 4;
            minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            EventLogger.logEvent("CustomGestureListener", "onDown()");
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, MotionEvent e2,
                               final float velocityX, float velocityY) {
            // Measured as start minus end, so a positive distanceX means the finger moved left.
            // Starting at x=600 and ending at x=300 gives 300, which counts as swipeLeft if it
            // beats pagingSlop and the horizontal speed exceeds minFlingVelocity.
            final float distanceY = e1.getY() - e2.getY();
            final float distanceX = e1.getX() - e2.getX();
            try {
                // Flings that drift vertically more than touchSlop are ignored, so vertical
                // scrolling does not switch sections.
                if (Math.abs(distanceY) > touchSlop) {
                    return true;
                }

                boolean swipeLeft = (distanceX > pagingSlop)
                        && (Math.abs(velocityX) > minFlingVelocity);
                boolean swipeRight = (-distanceX > pagingSlop)
                        && (Math.abs(velocityX) > minFlingVelocity);
                if (swipeLeft) {
                    // Swipes stay within fragment sections 0 to 5 and never reach the drawer's
                    // settings rows.
                    if (currentSection < 5) {
                        selectSection(currentSection + 1,
                                SectionTransition.TO_LEFT);
                    }
                } else if (swipeRight) {
                    if (currentSection > 0) {
                        selectSection(currentSection - 1,
                                SectionTransition.TO_RIGHT);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        EventLogger.logEvent(TAG, "dispatchTouchEvent" + ev.toString());

        // The detector's result is ignored and the event is always passed on, so child views still
        // receive every touch.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    enum SectionTransition {
        NONE, TO_LEFT, TO_RIGHT
    }

    /**
     * The flag is only added here, never cleared, so turning the setting off has no effect on a
     * running activity.
     */
    private void keepScreenOnIfEnabled() {
        if (MonitoringApplication.getSettings().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are read back in onCreate to reselect the section and its title.
        outState.putCharSequence("title", currentTitle);
        outState.putInt("section_index", currentSection);
    }

    /**
     * Both calls address MonitoringService by explicit class. The toggle listener drives them.
     */
    protected void startMonitoringService() {
        startService(new Intent(MonitoringBaseActivity.this, MonitoringService.class));
    }

    protected void stopMonitoringService() {
        stopService(new Intent(MonitoringBaseActivity.this, MonitoringService.class));
    }

}
