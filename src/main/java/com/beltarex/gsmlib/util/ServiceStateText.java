/*
 * Translates ServiceState codes into string resource ids for status text. The two negative codes
 * select the service-started and service-stopped messages, and any other code returns 0.
 */
package com.beltarex.gsmlib.util;

import android.telephony.ServiceState;

import com.beltarex.gsmsignalmonitoring.R;

public class ServiceStateText {
    public static int serviceStateToResId(int serviceState) {
        switch (serviceState) {
            case ServiceState.STATE_IN_SERVICE:
                return R.string.summary_info_status_in_service;
            case ServiceState.STATE_OUT_OF_SERVICE:
                return R.string.summary_info_status_out_of_service;
            case ServiceState.STATE_EMERGENCY_ONLY:
                return R.string.summary_info_status_emergency_only;
            case ServiceState.STATE_POWER_OFF:
                return R.string.summary_info_status_radio_off;
            case -1:
                return R.string.msg_service_started;
            case -2:
                return R.string.msg_service_stopped;
        }
        return 0;
    }
}
