/*
 * Builds the settings screen from R.xml.preferences and attaches view and mail intents to its
 * three about entries. The URLs travel in the arguments bundle set by newInstance, so they survive
 * fragment recreation, and onCreate reads them back under the same keys.
 */
package com.beltarex.gsmlib.ui.connection;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.beltarex.gsmsignalmonitoring.R;

/**
 * The settings list of MonitoringPreferenceActivity, with the store, description and contact
 * links at its end.
 */
public class MonitoringFragment extends PreferenceFragment {

    /**
     * Returns the framework Fragment type to match PreferenceFragment, not the support Fragment
     * that the sections use.
     */
    public static Fragment newInstance(String storeUrl, String descriptionUrl, String contactMailto) {
        MonitoringFragment fragment = new MonitoringFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_store_url", storeUrl);
        bundle.putString("key_description_url", descriptionUrl);
        bundle.putString("key_contact_mailto", contactMailto);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        Bundle bundle = getArguments();
        // findPreference returns null when a key is missing from the XML, and Uri.parse throws on
        // a null string, so all three arguments must be supplied.
        findPreference("pref_about_rating").setIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(bundle.getString("key_store_url"))));
        findPreference("pref_about_site").setIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(bundle.getString("key_description_url"))));
        // ACTION_SENDTO with a mailto: URI is answered only by mail apps.
        findPreference("pref_about_contact").setIntent(new Intent(Intent.ACTION_SENDTO,
                Uri.parse(bundle.getString("key_contact_mailto"))));
    }
}
