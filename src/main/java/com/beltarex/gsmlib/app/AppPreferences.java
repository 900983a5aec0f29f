package com.beltarex.gsmlib.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.beltarex.gsmsignalmonitoring.R;

/**
 * Represents current application settings.
 */
public class AppPreferences {
    /**
     * Keys are resolved during class initialization through MonitoringApplication.getInstance().
     * This class must therefore not load before the application instance is set.
     */
    private static final String keepScreenOnKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_keep_screen_on );
    private static final String hexFormatKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_hex_format );
    private static final String displayLocationKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_display_location_data );
    private static final String locationSearchKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_location_search_params );

    // chart
    private static final String displayChartValuesKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_display_chart_values );
    private static final String chartSizeKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_chart_size );

    // log
    private static final String logTypeKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_log_type );
    private static final String logSizeKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_log_size );
    private static final String logDelimiterKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_log_delimiter );

    // statistics
    private static final String statsSizeKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_stats_size );

    // application open and other events
    private static final String launchCounterKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_launch_counter );
    private static final String launchTimeKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_launch_time );
    private static final String ratingAllowedKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_rating_suggestion_allowed );
    private static final String ratingTimeKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_rating_suggestion_time );
    private static final String serviceToggleTimeKey = MonitoringApplication.getInstance().getString( R.string.preference_key_pref_service_toggle_time );

    // reference to application preferences
    private final SharedPreferences prefs;


    /**
     * Creates a new preferences object.
     */
    public AppPreferences( Application app ) {
        // Uses the default shared preferences file, the one the settings screens read and write.
        this.prefs = PreferenceManager.getDefaultSharedPreferences( app );
    }


    /**
     * Determines whether the screen should stay on.
     */
    public boolean isKeepScreenOn() {
        return this.prefs.getBoolean( keepScreenOnKey, false );
    }

    /**
     * Determines whether to show data in hex format.
     */
    public boolean isHexFormat() {
        return this.prefs.getBoolean( hexFormatKey, false );
    }

    /**
     * Indicates whether to display location data.
     */
    public boolean isDisplayLocationData() {
        return this.prefs.getBoolean( displayLocationKey, false );
    }

    /**
     * Determines whether the second location search option is selected.
     */
    public boolean isLocationSearchEnabled() {
        // The option is stored as a string. Only "2" enables the search, and a missing value
        // counts as "1".
        String value = this.prefs.getString( locationSearchKey, "1" );
        return value.equals( "2" );
    }

    /**
     * Indicates whether value of each data point is displayed in chart.
     */
    public boolean isDisplayChartValues() {
        return this.prefs.getBoolean( displayChartValuesKey, false );
    }

    /**
     * Defines how much data should be shown in charts.
     */
    public int getChartSize() {
        // Stored as a string and parsed here, so a non-numeric value throws NumberFormatException.
        // RssiUpdater treats the value as seconds, so the default "60" gives a 60000 ms chart
        // window.
        String chartSizeStr = this.prefs.getString( chartSizeKey, "60" );
        return Integer.parseInt( chartSizeStr );
    }

    /**
     * Indicates whether the second log type is selected.
     */
    public boolean isLogTypeSelected() {
        String logTypeStr = this.prefs.getString( logTypeKey, "1" );
        return logTypeStr.equals( "2" ); // default is value 1
    }

    /**
     * Determines how much data should be stored in log files.
     */
    public int getLogSize() {
        // Stored as a string and parsed, so a non-numeric value throws. The default is 3.
        String logSizeStr = this.prefs.getString( logSizeKey, "3" );
        return Integer.parseInt( logSizeStr );
    }

    /**
     * Determines what field separator should be used in log files.
     */
    public String getLogDelimiter() {
        return this.prefs.getString( logDelimiterKey, "," );
    }

    /**
     * Determines how much data should be retained for statistics.
     */
    public int getStatsSize() {
        // A separate key from the chart size, with the same default of 60.
        String statsSizeStr = this.prefs.getString( statsSizeKey, "60" );
        return Integer.parseInt( statsSizeStr );
    }

    public int getLaunchCounter() {
        return prefs.getInt( launchCounterKey, 0 );
    }

    /**
     * Increments application launch counter.
     */
    public void incrementLaunchCounter() {
        int oldValue = getLaunchCounter();
        // apply() updates the in-memory value at once and writes to disk asynchronously.
        prefs.edit().putInt( launchCounterKey, oldValue + 1 ).apply();
    }

    public long getLaunchTime() {
        // 0 means no launch time has been saved yet.
        return prefs.getLong( launchTimeKey, 0 );
    }

    /**
     * Sets launch time to current time.
     */
    public void saveLaunchTime() {
        SharedPreferences.Editor settingsEditor = prefs.edit();
        // Wall-clock time in milliseconds.
        settingsEditor.putLong( launchTimeKey, System.currentTimeMillis() );
        settingsEditor.apply();
    }

    public boolean isRatingSuggestionAllowed() {
        // Rating suggestions stay allowed until they are explicitly turned off.
        return prefs.getBoolean( ratingAllowedKey, true );
    }

    public void setRatingSuggestionAllowed(boolean allowed) {
        prefs.edit().putBoolean( ratingAllowedKey, allowed ).apply();
    }

    public long getRatingSuggestionTime() {
        // 0 means no suggestion time has been stored.
        return prefs.getLong( ratingTimeKey, 0 );
    }

    public void setRatingSuggestionTime(long m_ratingSuggestionTime) {
        SharedPreferences.Editor settingsEditor = prefs.edit();
        settingsEditor.putLong( ratingTimeKey, m_ratingSuggestionTime );
        settingsEditor.apply();
    }

    public long getLastServiceToggleTime() {
        // 0 means the service toggle has never been used.
        return prefs.getLong( serviceToggleTimeKey, 0 );
    }

    public void setLastServiceToggleTime(long time) {
        prefs.edit().putLong( serviceToggleTimeKey, time ).apply();
    }
}
