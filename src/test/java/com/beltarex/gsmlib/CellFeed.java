/*
 * Sets up Robolectric's telephony shadow for tests. radio() grants the permissions, fills in
 * operator, network type, service state and cell list, and returns the shadow so a test can change
 * it later. gsm() feeds one cell straight to the radio, while lte() only builds a CellInfo for the
 * caller to pass to radio().
 */
package com.beltarex.gsmlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The radio under Robolectric: grants the phone permissions and puts the radio in service on the
 * test network 00101 "Test", reporting the given cells.
 */
public final class CellFeed {
  public static ShadowTelephonyManager radio(int networkType, CellInfo... cells) {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    // The shadow belongs to the application's TelephonyManager, so the code under test reads these
    // settings.
    ShadowTelephonyManager radio = shadowOf(app.getSystemService(TelephonyManager.class));
    radio.setNetworkOperator("00101");
    radio.setNetworkOperatorName("Test");
    radio.setNetworkType(networkType);
    ServiceState state = new ServiceState();
    state.setState(ServiceState.STATE_IN_SERVICE);
    radio.setServiceState(state);
    // List.of rejects null cells, and passing no cells gives an empty list.
    radio.setAllCellInfo(List.of(cells));
    return radio;
  }

  /** One registered GSM cell on EDGE. */
  public static void gsm(int cid, int lac, int rssi) {
    // The cell's own MCC 250 and MNC 01 differ from the 00101 network operator that radio() sets.
    radio(TelephonyManager.NETWORK_TYPE_EDGE, CellInfoGsmBuilder.newBuilder().setRegistered(true)
        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(cid).setLac(lac).setMcc("250").setMnc("01").build())
        .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build()).build());
  }

  /** An LTE cell of the test network; Integer.MAX_VALUE for an unknown RSSI. */
  public static CellInfo lte(boolean registered, int ci, int tac, int rsrp, int rssi) {
    // The cell's MCC 001 and MNC 01 match the 00101 operator. rsrp and rssi go straight into the
    // signal strength.
    return CellInfoLteBuilder.newBuilder().setRegistered(registered)
        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("001").setMnc("01").setCi(ci).setTac(tac).build())
        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRssi(rssi).build())
        .build();
  }
}
