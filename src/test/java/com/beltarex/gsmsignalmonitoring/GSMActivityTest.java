/*
 * Checks when GSMActivity offers the rating dialog. launch writes the stored use count and the
 * time of the last offer into the default preferences, starts the activity, and returns the first
 * AlertDialog shown by that start. click presses a button and idles the main looper. The tests
 * then read the outcome through MonitoringApplication's settings.
 */
package com.beltarex.gsmsignalmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.beltarex.gsmlib.app.MonitoringApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = GSMApplication.class)
public class GSMActivityTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Launches the screen with the given stored use count (the launch adds one) and time since the
     * dialog was last shown; returns the rating dialog, or null if none was shown.
     */
    private AlertDialog launch(int uses, long sinceShown) {
        // commit writes synchronously, so the activity started next sees both values.
        prefs.edit().putInt("pref_launch_counter", uses)
                .putLong("pref_rating_suggestion_time", System.currentTimeMillis() - sinceShown).commit();
        // Dialogs from earlier launches in the same test stay in the shadow's list, so only those
        // after this count are searched.
        int before = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(GSMActivity.class).setup();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(before, shown.size())) {
            if (dialog instanceof AlertDialog) return (AlertDialog) dialog;
        }
        return null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingDialogComesAtMostDailyAfterTwentyUsesUntilDoNotAsk() {
        // 19 stored plus this launch makes 20 uses, one short of what the dialog needs, even with
        // two days gone.
        assertNull("20 uses", launch(19, 2 * DAY));
        // Thirty uses are enough, but a day less a minute is too soon.
        assertNull("within a day", launch(30, DAY - 60000));
        // the 21st use, a day and a minute after the last time
        AlertDialog dialog = launch(20, DAY + 60000);
        assertTrue(dialog.isShowing());
        // the day's wait starts anew when it shows
        assertTrue(System.currentTimeMillis() - MonitoringApplication.getSettings().getRatingSuggestionTime() < 60000);
        // Neutral postpones, so suggestions stay allowed for a later day.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(MonitoringApplication.getSettings().isRatingSuggestionAllowed());

        // A new launch with enough uses and two days gone offers the dialog again, and No turns
        // suggestions off for good.
        click(launch(30, 2 * DAY), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(MonitoringApplication.getSettings().isRatingSuggestionAllowed());
        assertNull("after don't ask", launch(40, 2 * DAY));
    }

    @Test
    public void yesOpensTheStorePageOnce() {
        // Yes opens the store page for the package and then stops further suggestions.
        click(launch(30, 2 * DAY), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.beltarex.gsmsignalmonitoring",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(MonitoringApplication.getSettings().isRatingSuggestionAllowed());
    }
}
