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
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The radio under Robolectric: grants the phone permissions and reports one registered GSM cell in service. */
public final class CellFeed {
  public static void gsm(int cid, int lac, int rssi) {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    ShadowTelephonyManager radio = shadowOf(app.getSystemService(TelephonyManager.class));
    radio.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
    ServiceState state = new ServiceState();
    state.setState(ServiceState.STATE_IN_SERVICE);
    radio.setServiceState(state);
    CellInfo cell = CellInfoGsmBuilder.newBuilder().setRegistered(true)
        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(cid).setLac(lac).setMcc("250").setMnc("01").build())
        .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build()).build();
    radio.setAllCellInfo(List.of(cell));
  }
}
