package com.beltarex.gsmlib.ui.connection;

import android.support.v4.app.i;

import com.beltarex.gsmlib.service.MonitoringState;
import com.beltarex.gsmlib.service.StateListener;

/**
 * Base of the drawer's section fragments. It is the support Fragment, so subclasses use either
 * its shortened names (ConnectionFragment) or the clear ones (DbManagerFragment). A subclass that
 * registers itself with addServiceListener overrides onServiceStateChanged and calls super.
 */
public class BaseFragment extends i implements StateListener {

    @Override
    public void onServiceStateChanged(MonitoringState monitoringState) {
    }
}
