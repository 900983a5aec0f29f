// Stand-in for AndroidX PreferenceFragmentCompat (androidx.preference.PreferenceFragmentCompat): it
// shows its preferences XML, from the screen whose key the PREFERENCE_ROOT argument names, in a
// framework PreferenceFragment that it holds as a child. A tap on a nested screen goes to the
// activity's OnPreferenceStartScreenCallback.
package androidx.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public abstract class PreferenceFragmentCompat extends Fragment {

    public interface OnPreferenceStartScreenCallback {
        boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref);
    }

    private int preferencesResId;
    private String rootKey;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    public void setPreferencesFromResource(int preferencesResId, String key) {
        this.preferencesResId = preferencesResId;
        rootKey = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, which restores the child that reads the resource.
        Bundle args = getArguments();
        onCreatePreferences(savedInstanceState,
                args != null ? args.getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT") : null);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(android.R.id.widget_frame);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(android.R.id.widget_frame) == null) {
            getChildFragmentManager().beginTransaction().add(android.R.id.widget_frame, new Screen()).commit();
        }
    }

    public static class Screen extends android.preference.PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceFragmentCompat owner = (PreferenceFragmentCompat) getParentFragment();
            addPreferencesFromResource(owner.preferencesResId);
            if (owner.rootKey != null) {
                setPreferenceScreen((android.preference.PreferenceScreen) findPreference(owner.rootKey));
            }
            markScreens(getPreferenceScreen());
        }

        /** A fragment name keeps a nested screen from opening as the framework's own dialog. */
        private static void markScreens(PreferenceGroup group) {
            for (int k = 0; k < group.getPreferenceCount(); k++) {
                Preference preference = group.getPreference(k);
                if (preference instanceof android.preference.PreferenceScreen) {
                    preference.setFragment(PreferenceFragmentCompat.class.getName());
                }
                if (preference instanceof PreferenceGroup) {
                    markScreens((PreferenceGroup) preference);
                }
            }
        }

        @Override
        public boolean onPreferenceTreeClick(android.preference.PreferenceScreen screen, Preference preference) {
            if (preference instanceof android.preference.PreferenceScreen
                    && getActivity() instanceof OnPreferenceStartScreenCallback) {
                return ((OnPreferenceStartScreenCallback) getActivity()).onPreferenceStartScreen(
                        (PreferenceFragmentCompat) getParentFragment(),
                        new PreferenceScreen((android.preference.PreferenceScreen) preference));
            }
            return super.onPreferenceTreeClick(screen, preference);
        }
    }
}
