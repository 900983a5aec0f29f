// Stand-in for AndroidX PreferenceScreen (androidx.preference.PreferenceScreen) over a framework
// PreferenceScreen: w() = getKey, J() = getTitle.
package androidx.preference;

public class PreferenceScreen {

    private final android.preference.PreferenceScreen screen;

    PreferenceScreen(android.preference.PreferenceScreen screen) {
        this.screen = screen;
    }

    public String w() {
        return screen.getKey();
    }

    public CharSequence J() {
        return screen.getTitle();
    }
}
