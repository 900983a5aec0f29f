/*
 * Builds the settings list from R.xml.preferences through setPreferencesFromResource each time the
 * fragment creates its preferences, rooted at whatever key it is handed.
 */
package fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.beltarex.gsmsignalmonitoring.R;

/**
 * The settings list of the AndroidX PreferenceActivity: the program's settings, shown from the
 * screen whose key the activity passes as the preference root, or from the top without one.
 */
public class PreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
