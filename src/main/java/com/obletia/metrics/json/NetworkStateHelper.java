package com.obletia.metrics.json;

import com.obletia.metrics.json.MetricTypes.MccMnc;

public final class NetworkStateHelper {

	public final NetworkState cell = new NetworkState();

	public final void setNetworkType(int radioType) {
		int netType;
		switch (radioType) {
		case 1: // GPRS
		case 2: // EDGE
			netType = 1;
			break;
		case 3: // UMTS
		case 8: // HSDPA
		case 9: // HSUPA
		case 10: // HSPA
		case 15: // HSPA+
			netType = 2;
			break;
		case 13: // LTE
			netType = 3;
			break;
		default:
			netType = Integer.MAX_VALUE;
		}
		// A change of generation clears the state before the new type and radio type are stored;
		// unknown codes map to Integer.MAX_VALUE.
		if (cell.rat != netType) cell.reset();
		cell.rat = netType;
		cell.networkType = radioType;
	}

	public static boolean matchesPlmn(int mcc, int mnc, MccMnc sample) {
		try {
			// Compared as numbers, so "01" matches 1; a null or non-numeric part gives false.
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

	public static boolean isValidEcio(int rssiDbm) {
		// Both bounds are exclusive: -160 and -1 are rejected.
		return (rssiDbm > -160 && rssiDbm < -1);
	}

}
