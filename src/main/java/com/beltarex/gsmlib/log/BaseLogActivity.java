/*
 * Shows the log section on its own screen and lets subclasses ask it to read the log again through
 * updateLog.
 */
package com.beltarex.gsmlib.log;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.beltarex.gsmlib.ui.connection.LogFragment;
import com.beltarex.gsmsignalmonitoring.R;

/**
 * Log screen of the older versions: the program's log section above a save button and the ad
 * container. The section's save action sits in the action bar's custom view, as on the main
 * screen; this screen keeps that view without showing it.
 */
public class BaseLogActivity extends AppCompatActivity {
    /**
     * The same tag is used to add the section and to find it again in updateLog.
     */
    private static final String SECTION_TAG = "fragment_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.action_bar_custom, null),
                new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        // On recreation the fragment manager restores the section.
        if (savedInstanceState == null) {
            // Only a fresh start adds the section; a recreated activity keeps the restored one, so
            // two sections never stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.section_content, new LogFragment(), SECTION_TAG).commit();
        }
    }

    /**
     * Reads the log anew at once; the section also reads it every two seconds. Each reading shows
     * the whole log window, so a reload and an update are the same.
     */
    protected void updateLog(boolean reload) {
        LogFragment section = (LogFragment) getSupportFragmentManager().findFragmentByTag(SECTION_TAG);
        // A null lookup, before the section is attached, makes the call do nothing.
        if (section != null) {
            section.refresh();
        }
    }
}
