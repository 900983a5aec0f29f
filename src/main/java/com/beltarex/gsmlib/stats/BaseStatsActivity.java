/*
 * Hosts the stats section in a standalone activity. It inflates the section layout and installs
 * the custom action bar view that the section fragments expect. It then adds StatsFragment to the
 * section container on first creation only.
 */
package com.beltarex.gsmlib.stats;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.beltarex.gsmlib.ui.connection.StatsFragment;
import com.beltarex.gsmsignalmonitoring.R;

/**
 * Statistics screen of the older versions: the program's stats section above the ad container.
 * The section hides the save action of the action bar's custom view, so this screen keeps that
 * view without showing it.
 */
public class BaseStatsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        // This must happen before the fragment's onViewCreated, because setSaveAction looks up the
        // save button inside this custom view.
        getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.action_bar_custom, null),
                new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        // On recreation the fragment manager restores the section.
        if (savedInstanceState == null) {
            // The tag "fragment_stats" is how this instance can be found again. The commit is
            // asynchronous, so the fragment's views exist only once the transaction runs.
            getSupportFragmentManager().beginTransaction().replace(R.id.section_content, new StatsFragment(), "fragment_stats").commit();
        }
    }
}
