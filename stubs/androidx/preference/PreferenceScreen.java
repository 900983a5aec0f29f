// Stand-in for AndroidX PreferenceScreen (androidx.preference.PreferenceScreen) over a framework
// PreferenceScreen.
package androidx.preference;

public class PreferenceScreen {

    private final android.preference.PreferenceScreen screen;

    PreferenceScreen(android.preference.PreferenceScreen screen) {
        this.screen = screen;
    }

    public String getKey() {
        return screen.getKey();
    }

    public CharSequence getTitle() {
        return screen.getTitle();
    }
}
