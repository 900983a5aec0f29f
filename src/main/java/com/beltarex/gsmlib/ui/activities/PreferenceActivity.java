/*
 * Hosts the settings screens and keeps the title and the back stack in step. onCreate places a
 * PreferenceFragment in the container the first time. onPreferenceStartScreen then swaps in a new
 * PreferenceFragment rooted at the chosen nested screen and pushes it on the back stack. The title
 * follows the visible screen: it is saved across recreation, set on entering a nested screen, and
 * reset to the root title once the back stack empties. Between onCreate and onDestroy the activity
 * listens to the default shared preferences and reports each changed key to Analytics.
 */
package com.beltarex.gsmlib.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.beltarex.gsmlib.LogTags;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.Analytics;
import com.beltarex.gsmsignalmonitoring.R;

import fragments.PreferenceFragment;

import kotlin.jvm.JvmClassMappingKt;

import kotlin.jvm.internal.Reflection;

public final class PreferenceActivity
    extends AppCompatActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    public static final class Companion {

        private Companion() {}
    }

    public static final Companion companion = new Companion();

    @Override
    public boolean onSupportNavigateUp() {
        // Up first pops one nested screen, and only falls back to the default up handling when
        // nothing was left to pop.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen) {
        Bundle args = new Bundle();
        // This argument key is the one PreferenceFragmentCompat reads as its root, so the new
        // fragment shows only the tapped screen's subtree.
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen.getKey());
        Fragment frag = new PreferenceFragment();
        frag.setArguments(args);
        // The screen key is both the fragment tag and the back stack name, and each nested screen
        // adds one back stack entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, preferenceScreen.getKey()).addToBackStack(preferenceScreen.getKey()).commit();
        setTitle(preferenceScreen.getTitle());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // After recreation the fragment manager restores the fragments itself, so adding another
        // one would duplicate it, and only the title has to come back from the saved bundle.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new PreferenceFragment()).commit();
            setTitle(R.string.menu_preferences_title);
        } else {
            setTitle(savedInstanceState.getCharSequence("preferences_title"));
        }
        // Restore the root title once the back stack is empty again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setTitle(R.string.menu_preferences_title);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The listener is removed again in onDestroy, so it only lives as long as the activity.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        keepScreenOnIfEnabled();
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("preferences_title", getTitle());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key can be null, for example when the preferences are cleared, and such changes are
        // not reported.
        if (key != null) {
            Analytics.sendEvent("preference_changed", "preference_key", key);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.sendScreen(LogTags.forClass(JvmClassMappingKt.getJavaClass(Reflection.getOrCreateKotlinClass(PreferenceActivity.class))));
    }

    private void keepScreenOnIfEnabled() {
        // The flag is only ever added here and is not cleared while the window lives.
        if (MonitoringApplication.getSettings().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
