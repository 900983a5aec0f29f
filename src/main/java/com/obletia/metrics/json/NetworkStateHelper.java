/*
 * Keeps a NetworkState current by turning a TelephonyManager network type into rat 1, 2 or 3. Also
 * offers static checks for PLMN codes, ARFCN and Ecio values.
 */
package com.obletia.metrics.json;

import android.telephony.TelephonyManager;

import com.obletia.metrics.json.MetricTypes.MccMnc;

public final class NetworkStateHelper {

	public final NetworkState cell = new NetworkState();

	public final void setNetworkType(int networkType) {
		int rat;
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
			rat = 1;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			rat = 2;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			rat = 3;
			break;
		default:
			rat = Integer.MAX_VALUE;
		}
		// Any change of rat calls reset before the new values are stored, including a change to or
		// from Integer.MAX_VALUE for unknown types.
		if (cell.rat != rat) cell.reset();
		cell.rat = rat;
		cell.networkType = networkType;
	}

	public static boolean matchesPlmn(int mcc, int mnc, MccMnc sample) {
		try {
			// Compares numerically, so "01" matches 1. A null or non-numeric part gives false.
			return (mcc == Integer.parseInt(sample.mcc) && mnc == Integer.parseInt(sample.mnc));
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	@SuppressWarnings("unused")
	public static void setArfcn(NetworkState state, int arfcn) {
		if (arfcn <= 0) return;
		state.arfcn = arfcn;
	}

	public static boolean isValidEcio(int ecio) {
		// Accepts only -159 to -2.
		return (ecio > -160 && ecio < -1);
	}

}
