/*
 * Tab content factory that returns a new empty View, built with the stored context, for every tag.
 */
package com.beltarex.gsmsignalmonitoring;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view: the pages are shown by the ViewPager, not by the TabHost.
 */
class TabContentFactory implements TabHost.TabContentFactory {
    private final Context context;

    TabContentFactory(GSMBeltaRexActivity activity, Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(context);
        // A minimum size of zero keeps the placeholder views from taking space under the tabs.
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
