/*
 * Static readers that turn TelephonyManager and ServiceState values into display strings and
 * numbers. Operator codes are split into MCC and MNC by position, with "-" for missing or short
 * codes. The signal reading picks LTE or GSM from the current network type.
 */
package com.beltarex.util;

import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.beltarex.gsmlib.util.CellUtils;

/**
 * Reads operator, network and signal values off the telephony state. Cell ids, LACs and dBm come
 * from CellUtils.
 */
public final class CellInfoUtils {

    public static String getOperatorName(TelephonyManager telephonyManager) {
        // Reads the registered network's name straight from TelephonyManager, independent of any
        // stored ServiceState.
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Returns null while no service state is known.
     */
    public static String getOperatorName(ServiceState serviceState) {
        return serviceState == null ? null : serviceState.getOperatorAlphaLong();
    }

    /**
     * Names the first known radio technology the state is registered with, or "-" when there is
     * none.
     */
    public static String getNetworkType(ServiceState serviceState) {
        // serviceState must be non-null here, unlike in getOperatorName. Registrations are checked
        // in list order, so an UNKNOWN entry followed by LTE gives the LTE name.
        for (NetworkRegistrationInfo info : serviceState.getNetworkRegistrationInfoList()) {
            int networkType = info.getAccessNetworkTechnology();
            if (networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                return CellUtils.getNetworkTypeName(networkType);
            }
        }
        return "-";
    }

    /**
     * The MCC is the first three digits of the operator code, for example "250" of "25001".
     */
    public static String getMcc(String operatorNumeric) {
        // A code shorter than three characters, such as "25", gives "-".
        return operatorNumeric == null || operatorNumeric.length() < 3 ? "-" : operatorNumeric.substring(0, 3);
    }

    /**
     * The MNC is what follows the MCC, for example "01" of "25001".
     */
    public static String getMnc(String operatorNumeric) {
        // A four-character code gives a one-digit MNC: "2500" yields "0".
        return operatorNumeric == null || operatorNumeric.length() < 4 ? "-" : operatorNumeric.substring(3);
    }

    /**
     * Returns the ASU (0..31, 99 unknown) of the LTE signal on an LTE network, else of the GSM
     * signal.
     */
    public static int getSignalAsu(SignalStrength signalStrength, TelephonyManager telephonyManager) {
        // Only NETWORK_TYPE_LTE selects the LTE reading; every other type, UNKNOWN included, uses
        // the GSM ASU.
        return telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE
                ? CellUtils.getLteSignalStrength(signalStrength)
                : CellUtils.getGsmAsu(signalStrength);
    }
}
