/*
 * Holds, for each Store constant, an ad unit id and a store-link prefix. Both live in static maps
 * filled once when the class loads, and the lookups only read them.
 */
package com.beltarex.gsmlib.util;

import java.util.HashMap;

public class AdUnitIds {
    public enum Store {
        EGooglePlay,
        ESamsungApps,
        E4PDA,
        ESlideMe,
    }

    private static final HashMap<Store,String> unitIdsByStore;
    private static final HashMap<Store,String> storeUrls;
    static {
        unitIdsByStore = new HashMap<>();
        unitIdsByStore.put(Store.EGooglePlay, "ca-app-pub-0000000000000000/0000000001");
        unitIdsByStore.put(Store.ESlideMe, "ca-app-pub-0000000000000000/0000000001");
        unitIdsByStore.put(Store.ESamsungApps, "ca-app-pub-0000000000000000/0000000002");
        unitIdsByStore.put(Store.E4PDA, "ca-app-pub-0000000000000000/0000000003");

        storeUrls = new HashMap<>();
        storeUrls.put(Store.EGooglePlay, "market://details?id=");
        storeUrls.put(Store.ESamsungApps, "samsungapps://ProductDetail/");
        storeUrls.put(Store.E4PDA, "market://details?id=");
    }

    /**
     * Returns null for any store without an entry.
     */
    public static String getAdUnitId(Store store) {
        return unitIdsByStore.get(store);
    }
    /**
     * Joins the prefix and appPackage with no separator. ESlideMe has no prefix entry, so it gets
     * null, as does a null store.
     */
    public static String getStoreUrl(Store store, String appPackage) {
        String urlBeginning = storeUrls.get(store);
        if (urlBeginning == null) {
            return null;
        }
        return urlBeginning + appPackage;
    }
}
