/*
 * Mutable snapshot whose fields all start as Integer.MAX_VALUE. reset clears the cell and signal
 * fields but keeps rat and networkType, and the is* checks read only rat.
 */
package com.obletia.metrics.json;

/**
 * The serving cell as last reported: technology (rat 1 GSM, 2 WCDMA, 3 LTE), TelephonyManager
 * network type, identity and signal values. Integer.MAX_VALUE marks a value as unknown.
 */
public final class NetworkState {

    public int rat, networkType, cellId, rnc, lac, tac, psc, pci, arfcn, neighborCount;
    public int gsmRssi, gsmBer, wcdmaRssi, ecio, rsrp, rsrq, cqi, rssnr;

    public NetworkState() {
        // rat and networkType are set to unknown here because reset leaves them untouched.
        rat = networkType = Integer.MAX_VALUE;
        reset();
    }

    /**
     * Forgets the cell and its signal; the technology and network type stay.
     */
    public void reset() {
        cellId = rnc = lac = tac = psc = pci = arfcn = neighborCount = Integer.MAX_VALUE;
        gsmRssi = gsmBer = wcdmaRssi = ecio = rsrp = rsrq = cqi = rssnr = Integer.MAX_VALUE;
    }

    public boolean isGsm() {
        return rat == 1;
    }

    public boolean isWcdma() {
        return rat == 2;
    }

    public boolean isLte() {
        return rat == 3;
    }
}
