/*
 * Holds a main-screen tab's tag string, the one value its constructor stores.
 */
package com.beltarex.gsmsignalmonitoring;

import android.os.Bundle;

/**
 * A tab of the main screen, known by its tag.
 */
class TabInfo {
    final String tag;

    TabInfo(GSMBeltaRexActivity activity, String tag, Class<?> fragmentClass, Bundle args) {
        this.tag = tag;
    }
}
