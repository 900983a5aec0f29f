package com.beltarex.gsmlib.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.service.ServiceState;
import com.beltarex.gsmlib.service.ServiceStateListener;
import com.beltarex.gsmlib.utils.TypefaceHelper;
import com.beltarex.gsmsignalmonitoring.R;

public class MonitoringServiceStatusFragment extends Fragment implements ServiceStateListener {
    private MonitoringApplication application;
    private View statusContainer;

    /**
     * statusContainer is null until the layout is inflated and after onDestroyView clears it, so calls
     * outside that window change nothing.
     */
    private void show() {
        if (statusContainer != null) {
            statusContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hide() {
        if (statusContainer != null) {
            statusContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        updateStatusVisibility();
    }

    // The status banner is shown only while the monitoring service is not running.
    private void updateStatusVisibility() {
        // Needs application, which onCreate sets, so state changes must not arrive before that.
        if (application.getServiceState() == ServiceState.ServiceOn) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_monitoring_service_status, container, false);
        statusContainer = result.findViewById(R.id.fragment_monitoring_service_status_container);
        TextView status = (TextView) result.findViewById(R.id.fragment_monitoring_service_status_text_view);
        // The layout may lack this view, and then no typeface is applied.
        if (status != null) {
            status.setTypeface(TypefaceHelper.getTypeface(getContext()));
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MonitoringApplication)getActivity().getApplication();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so later state changes skip show and hide.
        statusContainer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removal in onPause(), so the listener is registered only between these two calls.
        application.addServiceStateListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        application.removeServiceStateListener(this);
    }
}
