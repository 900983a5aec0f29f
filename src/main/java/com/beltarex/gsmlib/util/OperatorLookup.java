/*
 * Resolves operator logo drawables by joining a prefix with a normalised key and asking
 * Resources.getIdentifier within the application package. The name and MCC/MNC lookups differ only
 * in how they check and shape the key. The has methods just test for a non-null result.
 */
package com.beltarex.gsmlib.util;

import android.content.Context;
import android.text.TextUtils;

import com.beltarex.gsmlib.app.MonitoringApplication;

import java.util.Locale;

/**
 * Finds operator logos among the drawables. A logo is named "operator_logo_" followed by the
 * operator's MCC and MNC ("operator_logo_25001"), or by its name in lower case with every other
 * character than a letter or digit turned into "_" ("operator_logo_t_mobile").
 */
public final class OperatorLookup {
    private static final String PREFIX = "operator_logo_";

    /**
     * @return the drawable id, or null when there is no logo for that name
     */
    public static Integer findLogoByName(String operatorName) {
        if (TextUtils.isEmpty(operatorName)) return null;
        // Locale.US keeps lower-casing the same under any device locale. For example, "Op A-1"
        // becomes the key "op_a_1".
        return find(operatorName.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_"));
    }

    /**
     * @return the drawable id, or null when there is no logo for that MCC and MNC
     */
    public static Integer findLogoByMccMnc(String mccMnc) {
        // Only all-digit codes are looked up, so a code with a separator such as "250-01" returns
        // null.
        if (TextUtils.isEmpty(mccMnc) || !TextUtils.isDigitsOnly(mccMnc)) return null;
        return find(mccMnc);
    }

    public static boolean hasOperatorLogo(String mccMnc) {
        return findLogoByMccMnc(mccMnc) != null;
    }

    public static boolean hasOperatorNameLogo(String name) {
        return findLogoByName(name) != null;
    }

    private static Integer find(String key) {
        Context context = MonitoringApplication.getInstance();
        int id = context.getResources().getIdentifier(PREFIX + key, "drawable", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, which is mapped to null here; any other id
        // is boxed.
        return id != 0 ? id : null;
    }
}
