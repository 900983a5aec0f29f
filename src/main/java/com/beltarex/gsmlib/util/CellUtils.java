/*
 * Reads cell identity and signal values from Android telephony objects (CellInfo, CellLocation,
 * NeighboringCellInfo, SignalStrength) and turns them into plain ints and strings. Each getter
 * checks the concrete subtype and the API level, then maps missing values to a sentinel: -1 for
 * identity values, 99 for unknown ASU or signal, and Integer.MAX_VALUE for LTE RSRP and dBm. When
 * the public API lacks an LTE signal value, it is read through Reflection.getField or parsed from
 * SignalStrength.toString. Other helpers turn ASU, dBm and RSRP into hundredths of a percent,
 * format values in hex or decimal, and map network type constants to names, families and ranks.
 * isCellInfoValid chains several getters to judge the registered cell. Every method is static and
 * no state is kept.
 */
package com.beltarex.gsmlib.util;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthLte;
import android.telephony.NeighboringCellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Locale;

/**
 * Utilities for working with Cell data
 */

public final class CellUtils {
    /**
     * Builds MCC followed by MNC for GSM and LTE cells, and for WCDMA cells from API 18. A
     * two-digit MNC is zero-padded to two digits and a larger one to three: MCC 310 with MNC 26
     * gives "31026", with MNC 260 gives "310260", and with MNC 5 gives "31005".
     */
    public static String getMccMnc(CellInfo cellInfo) {
        int mcc = -1;
        int mnc = -1;
        if (cellInfo instanceof CellInfoGsm) {
            CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
            mcc = cellIdentityGsm.getMcc();
            mnc = cellIdentityGsm.getMnc();
        } else if (cellInfo instanceof CellInfoLte) {
            CellIdentityLte cellLte = ((CellInfoLte) cellInfo).getCellIdentity();
            mcc = cellLte.getMcc();
            mnc = cellLte.getMnc();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
            CellIdentityWcdma identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
            mcc = identityWcdma.getMcc();
            mnc = identityWcdma.getMnc();
        }
        // Both codes must lie in 0..999. Any other cell type leaves them at -1, and an
        // Integer.MAX_VALUE code fails the upper bound, so both cases give an empty string.
        if (mcc > -1 && mnc > -1 && mcc < 1000 && mnc < 1000)
            if (mnc > 99)
                return String.format(Locale.getDefault(), "%d%03d", mcc, mnc);
            else
                return String.format(Locale.getDefault(), "%d%02d", mcc, mnc);
        else
            return "";
    }

    /**
     * Reads the CID for GSM, the CI for LTE, the base station id for CDMA and, from API 18, the
     * CID for WCDMA. The result is -1 below API 17, for null, for other types, and wherever the
     * platform reports Integer.MAX_VALUE.
     */
    public static int getCellId(CellInfo cellInfo) {
        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (cellInfo == null) return -1;
            if (cellInfo instanceof CellInfoGsm) {
                result = ((CellInfoGsm) cellInfo).getCellIdentity().getCid();
                if (result == Integer.MAX_VALUE) result = -1;
            } else if (cellInfo instanceof CellInfoLte) {
                result = ((CellInfoLte) cellInfo).getCellIdentity().getCi();
                if (result == Integer.MAX_VALUE) result = -1;
            } else if (cellInfo instanceof CellInfoCdma) {
                result = ((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId();
                if (result == Integer.MAX_VALUE) result = -1;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
                result = ((CellInfoWcdma) cellInfo).getCellIdentity().getCid();
                if (result == Integer.MAX_VALUE) result = -1;
            }
        }
        return result;
    }

    /**
     * On this legacy path a GSM CID of 0 becomes -1, while a CDMA base station id is returned
     * exactly as given.
     */
    public static int getCellIdFromLocation(CellLocation cellLocation) {
        if (cellLocation == null) return -1;
        if (cellLocation instanceof GsmCellLocation) {
            int cid = ((GsmCellLocation) cellLocation).getCid();
            return (cid == 0) ? -1 : cid;
        } else if (cellLocation instanceof CdmaCellLocation) {
            return ((CdmaCellLocation) cellLocation).getBaseStationId();
        } else {
            return -1;
        }
    }

    /**
     * A CID of 0xffff (65535) is reported as -1. Every other value passes through unchanged.
     */
    public static int getNeighborCellId(NeighboringCellInfo neighboringCellInfo) {
        if (neighboringCellInfo == null) return -1;
        int cid = neighboringCellInfo.getCid();
        return (cid == 0xffff) ? -1 : cid;
    }

    /**
     * Chooses a formatter by code. Codes 0, 1 and 2 keep the low 16 bits, 3 formats the whole int,
     * and 4 splits it into a pair. Any other code gives an empty string.
     */
    public static String formatValue(int value, int format, boolean hex) {
        switch (format) {
            case 0:
            case 1:
            case 2:
                return formatShort(value, hex);
            case 3:
                return formatInt(value, hex);
            case 4:
                return formatPair(value, hex);
            default:
                return "";
        }
    }

    /**
     * The mask drops the upper half and the sign. For example, 0x12345 gives "2345" in hex, and -1
     * gives "ffff" or "65535".
     */
    public static String formatShort(int i, boolean hex) {
        i = i & 0xffff; // only take 2 lsb
        return hex ? Integer.toHexString(i) : Integer.toString(i);
    }

    /**
     * Hex output of a negative int is two's complement, so -1 gives "ffffffff".
     */
    public static String formatInt(int i, boolean hex) {
        return hex ? Integer.toHexString(i) : Integer.toString(i);
    }

    /**
     * Splits the int into its upper 24 bits and its lowest 8 bits, joined by a dash. For example,
     * 0x12345678 gives "123456-78" in hex and "1193046-120" in decimal.
     */
    public static String formatPair(int i, boolean hex) {
        int cid = (i >> 8) & 0xffffff;
        int lac = (i) & 0xff;
        return hex ? (Integer.toHexString(cid) + "-" + Integer.toHexString(lac)) : cid + "-" + lac;
    }

    /**
     * Reads bits 16..31 as an unsigned 16-bit value, the counterpart of formatShort: 0x12345678
     * gives "1234".
     */
    public static String formatShortHigh(int i, boolean hex) {
        i = (i >> 16) & 0xffff;
        return hex ? Integer.toHexString(i) : Integer.toString(i);
    }

    /**
     * Returns the LAC for GSM from API 17 and for WCDMA from API 18. Integer.MAX_VALUE, null and
     * every other type give -1.
     */
    public static int getLac(CellInfo cellInfo) {
        if (cellInfo == null) return -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo instanceof CellInfoGsm) {
            int result = ((CellInfoGsm) cellInfo).getCellIdentity().getLac();
            if (result == Integer.MAX_VALUE) result = -1;
            return result;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
            int result = ((CellInfoWcdma) cellInfo).getCellIdentity().getLac();
            if (result == Integer.MAX_VALUE) result = -1;
            return result;
        }
        return -1;
    }

    /**
     * Only a GsmCellLocation yields a LAC, and a LAC of 0 is treated as no value and becomes -1.
     */
    public static int getLacFromLocation(CellLocation cellLocation) {
        if (cellLocation == null) return -1;
        if (cellLocation instanceof GsmCellLocation) {
            int lac = ((GsmCellLocation) cellLocation).getLac();
            return (lac == 0) ? -1 : lac;
        } else {
            return -1;
        }
    }

    /**
     * The LAC is returned as given; only a null argument maps to -1.
     */
    public static int getNeighborLac(NeighboringCellInfo neighboringCellInfo) {
        if (neighboringCellInfo == null) return -1;
        return neighboringCellInfo.getLac();
    }

    /**
     * Gives the same output as formatInt and formatIntOrHex: decimal, or unsigned hex, in which -1
     * becomes "ffffffff".
     */
    public static String formatHexOrDec(int value, boolean hexActive) {
        return hexActive ? Integer.toHexString(value) : Integer.toString(value);
    }

    /**
     * Only LTE cells from API 17 yield a tracking area code. Integer.MAX_VALUE and every other
     * case give -1.
     */
    public static int getTac(CellInfo cellInfo) {
        if (cellInfo == null) return -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo instanceof CellInfoLte) {
            CellIdentityLte identity = ((CellInfoLte) cellInfo).getCellIdentity();
            int tac = identity.getTac();
            if (tac == Integer.MAX_VALUE) tac = -1;
            return tac;
        }
        return -1;
    }

    /**
     * Unlike getLacFromLocation, a LAC of 0 is returned as 0 rather than -1.
     */
    public static int getGsmLac(CellLocation location) {
        if (location == null) return -1;
        if (location instanceof GsmCellLocation) {
            return ((GsmCellLocation) location).getLac();
        }
        return -1;
    }

    /**
     * Produces the same output as formatHexOrDec.
     */
    public static String formatIntOrHex(int value, boolean hexActive) {
        return hexActive ? Integer.toHexString(value) : Integer.toString(value);
    }

    /**
     * From API 24 only, returns the GSM ARFCN, the WCDMA UARFCN or the LTE EARFCN exactly as the
     * platform gives them. Earlier API levels, null and other types give -1.
     */
    public static int getArfcn(CellInfo cellInfo) {
        if (cellInfo == null) return -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (cellInfo instanceof CellInfoGsm) {
                return ((CellInfoGsm) cellInfo).getCellIdentity().getArfcn();
            } else if (cellInfo instanceof CellInfoWcdma) {
                return ((CellInfoWcdma) cellInfo).getCellIdentity().getUarfcn();
            } else if (cellInfo instanceof CellInfoLte) {
                CellIdentityLte identityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                return identityLte.getEarfcn();
            }
        }
        return -1;
    }

    /**
     * Returns the GSM base station identity code from API 24; every other case gives -1.
     */
    public static int getBsic(CellInfo cellInfo) {
        if (cellInfo == null) return -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cellInfo instanceof CellInfoGsm) {
            CellIdentityGsm identityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
            return identityGsm.getBsic();
        }
        return -1;
    }

    /**
     * Returns ASU for GSM, LTE, WCDMA and CDMA cells, or 99 when the type, API level or value is
     * unknown. GSM, WCDMA and CDMA use getAsuLevel directly. LTE first reads a raw field and then
     * falls back to toString.
     */
    public static int getSignalStrengthAsu(CellInfo cellInfo) {
        if (cellInfo == null) return 99; // 99 = UNKNOWN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo instanceof CellInfoGsm) {
            return ((CellInfoGsm) cellInfo).getCellSignalStrength().getAsuLevel();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo instanceof CellInfoLte) {
            CellSignalStrengthLte strength = ((CellInfoLte) cellInfo).getCellSignalStrength();
            int value = 99;
            // If Reflection.getField returns null, value stays 99 and the toString fallback below
            // runs. A dBm reading such as -83 becomes (-83 + 113) / 2 = 15, and anything from -51
            // to -1 becomes 31. Values of 0 and up are left as they are.
            Object integer = Reflection.getField(strength, "mSignalStrength");
            if (integer != null) value = (Integer) integer;
            // From API 29 the field holds the RSSI in dBm; it is turned into ASU as in getGsmAsu.
            if (value >= -113 && value < 0) value = (Math.min(value, -51) + 113) / 2;
            if (value == 99) {
                // fall back to parsing the "ss=" token of toString()
                String string = strength.toString();
                // The second space-separated token is expected to be "ss=NN", and NN is parsed
                // from it. An unparsable NN leaves the value at 99.
                String valuePart = string.split(" ")[1];
                if (valuePart != null && valuePart.startsWith("ss=")) {
                    String[] parts = valuePart.split("=");
                    try {
                        value = Integer.parseInt(parts[1]);
                    } catch (NumberFormatException ignored) {
                    }
                } else {
                    // Any other token is logged to Crashlytics as the cause of a wrapper
                    // exception, and 99 is returned.
                    Exception exception = new Exception(valuePart);
                    Crashlytics.logException(new Exception("Unexpected SignalStrength string", exception));
                }
            }
            return value;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
            return ((CellInfoWcdma) cellInfo).getCellSignalStrength().getAsuLevel();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo instanceof CellInfoCdma) {
            return ((CellInfoCdma) cellInfo).getCellSignalStrength().getAsuLevel();
        }
        return 99; // 99 = UNKNOWN
    }

    /**
     * Values 0..31 and 99 are treated as ASU and returned unchanged. Any other value is logged and
     * treated as dBm: a value outside -113..-13 gives 99, and otherwise it is capped at -51 and
     * converted, so -83 gives 15 and -20 gives 31.
     */
    public static int getGsmAsu(SignalStrength signalStrength) {
        if (signalStrength == null) return 99; // ASU in range 0..31, 99 = UNKNOWN
        int gsmSignalStrength = signalStrength.getGsmSignalStrength();
        // && binds tighter than ||, so this test reads: negative, or above 31 but not 99.
        if (gsmSignalStrength < 0 || gsmSignalStrength > 31 && gsmSignalStrength != 99) {
            Crashlytics.logException(new Throwable("Suspicious ASU: " + gsmSignalStrength));
            if (gsmSignalStrength < -113 || gsmSignalStrength > -13) {
                return 99; // crazy value, ASU not known
            }
            if (gsmSignalStrength > -51) gsmSignalStrength = -51;

            gsmSignalStrength += 113;
            gsmSignalStrength /= 2;
        }
        return gsmSignalStrength;
    }

    /**
     * The RSSI is returned as given; only a null argument maps to 99.
     */
    public static int getNeighborRssi(NeighboringCellInfo neighboringCellInfo) {
        if (neighboringCellInfo == null) return 99; // UNKNOWN
        return neighboringCellInfo.getRssi();
    }

    /**
     * A CDMA dBm of 0 is treated as no reading and becomes 99.
     */
    public static int getCdmaDbm(SignalStrength signalStrength) {
        if (signalStrength == null) return 99; // 99 = UNKNOWN
        int cdmaDbm = signalStrength.getCdmaDbm();
        return (cdmaDbm == 0) ? 99 : cdmaDbm;
    }

    /**
     * From API 14 the value comes only from the hidden field through Reflection.getField. Below
     * API 14 it is token 8 of toString, used only when there are at least 10 tokens. Any other
     * outcome gives 99.
     */
    public static int getLteSignalStrength(SignalStrength signalStrength) {
        if (signalStrength == null) return 99; // 99 = UNKNOWN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Object value = Reflection.getField(signalStrength, "mLteSignalStrength");
            if (value != null) return (Integer) value;
        } else {
            String string = signalStrength.toString();
            String[] parts = string.split(" ");
            if (parts.length > 9) {
                try {
                    return Integer.parseInt(parts[8]);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return 99;
    }

    /**
     * Uses the same sources as getLteSignalStrength, but reads token 9 and uses Integer.MAX_VALUE
     * as the unknown marker. A positive parsed value is also treated as unknown; the reflected
     * value is returned without that check.
     */
    public static int getLteRsrp(SignalStrength signalStrength) {
        if (signalStrength == null) return Integer.MAX_VALUE; // MAX_VALUE = UNKNOWN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Object value = Reflection.getField(signalStrength, "mLteRsrp");
            if (value != null) return (Integer) value;
        } else {
            String string = signalStrength.toString();
            String[] parts = string.split(" ");
            if (parts.length > 9) {
                try {
                    int value = Integer.parseInt(parts[9]);
                    return (value > 0) ? Integer.MAX_VALUE : value; // check sanity
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Returns the LTE dBm from the public API, or Integer.MAX_VALUE for null, for other types or
     * below API 17.
     */
    public static int getLteDbm(CellInfo cellInfo) {
        if (cellInfo == null) return Integer.MAX_VALUE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo instanceof CellInfoLte) {
            CellSignalStrengthLte strength = ((CellInfoLte) cellInfo).getCellSignalStrength();
            return strength.getDbm();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * The result is in hundredths of a percent over ASU 0..31: 15 gives 15 * 10000 / 31 = 4838 and
     * 31 gives 10000. 99 and negative values give 0. Input above 31 is not capped, so 32 gives
     * 10322.
     */
    public static int asuToPercent(int asu) {
        if (asu == 99 || asu < 0) return 0;
        return asu * 10000 / 31;
    }

    /**
     * The result is in hundredths of a percent. 99, and anything at or below -113, gives 0, while
     * -51 and above gives 10000. For example -83 gives 30 * 10000 / 62 = 4838.
     */
    public static int dbmToPercent(int dbm) {
        if (dbm == 99 || dbm <= -113) return 0;
        if (dbm >= -51) return 10000;
        return (dbm + 113) * 10000 / 62;
    }

    /**
     * The result is in hundredths of a percent over -140..-43 dBm: -100 gives 40 * 10000 / 97 =
     * 4123. Values of -43 and above give 10000, values of -140 and below give 0, and
     * Integer.MAX_VALUE gives 0.
     */
    public static int rsrpToPercent(int rsrp) {
        if (rsrp == Integer.MAX_VALUE) return 0;
        int rsrpFiltered = rsrp >= -140 ? rsrp + 140 : 0;
        if (rsrpFiltered > 97) rsrpFiltered = 97;
        return rsrpFiltered * 10000 / 97;
    }

    /**
     * @return true if list of cellInfos contains registered cell with not empty cid and good level
     */
    public static boolean isCellInfoValid(List<CellInfo> cellInfos) {
        if (cellInfos == null || cellInfos.size() == 0) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Only the first registered cell is judged. If no cell is registered, this stays null,
            // getSignalStrengthAsu(null) returns 99, and the method returns false.
            CellInfo registeredCellInfo = null;
            for (CellInfo cellInfo : cellInfos) {
                if (cellInfo.isRegistered()) {
                    registeredCellInfo = cellInfo;
                    break;
                }
            }
            // A WCDMA cell with a CID of 0 or -1 counts as having no identity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && registeredCellInfo instanceof CellInfoWcdma) {
                CellIdentityWcdma identityWcdma = ((CellInfoWcdma) registeredCellInfo).getCellIdentity();
                int cid = identityWcdma.getCid();
                if (cid == 0 || cid == -1) return false;
            }
            int asuLevel = CellUtils.getSignalStrengthAsu(registeredCellInfo);
            if (asuLevel == 99 || asuLevel == 0) return false;
            // For WCDMA an ASU of exactly 31 is also rejected, on top of the 0 and 99 checked
            // above for every type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && registeredCellInfo instanceof CellInfoWcdma && asuLevel == 31)
                return false;

            // An LTE cell also needs getLteDbm to return a value other than Integer.MAX_VALUE.
            if (registeredCellInfo instanceof CellInfoLte) {
                int dbm = CellUtils.getLteDbm(registeredCellInfo);
                if (dbm == Integer.MAX_VALUE) return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Returns the first registered cell whose id equals cid, or null if none does. The id is read
     * as in getCellId but without the Integer.MAX_VALUE mapping. cells must not be null, and
     * unregistered cells are skipped.
     */
    public static CellInfo findRegisteredCell(List<CellInfo> cells, int cid) {
        for (CellInfo cell : cells) {
            if (!cell.isRegistered()) continue;
            if (cell instanceof CellInfoGsm) {
                if (cid == ((CellInfoGsm) cell).getCellIdentity().getCid()) return cell;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cell instanceof CellInfoWcdma) {
                if (cid == ((CellInfoWcdma) cell).getCellIdentity().getCid()) return cell;
            } else if (cell instanceof CellInfoLte) {
                if (cid == ((CellInfoLte) cell).getCellIdentity().getCi()) return cell;
            } else if (cell instanceof CellInfoCdma) {
                if (cid == ((CellInfoCdma) cell).getCellIdentity().getBasestationId())
                    return cell;
            }
        }
        return null;
    }

    /**
     * Gives a display name for a TelephonyManager network type. NETWORK_TYPE_UNKNOWN and unlisted
     * types give an empty string.
     */
    public static String getNetworkTypeName(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDen";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO revision A";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO revision 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO revision B";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD-SCDMA";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return "";
        }
    }

    /**
     * Groups network types into GSM, UMTS, CDMA and LTE, with TD-SCDMA counted under "CDMA". EVDO,
     * 1xRTT, eHRPD, iDen, IWLAN and unknown types give "-".
     */
    public static String getNetworkTypeFamily(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            default:
                return "-";
        }
    }

    /**
     * Ranks network types: GPRS and EDGE 1, the UMTS and HSPA group 2, CDMA 3, LTE 4. Every other
     * type, including GSM and TD-SCDMA, gets 0.
     */
    public static int getNetworkTypeRank(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Reverses the ASU conversion: 0 gives -113, 15 gives -83 and 31 gives -51. The unknown marker
     * 99 gives 0 instead of a dBm value.
     */
    public static int getAsuToDbm(int asu) {
        if (asu == 99) {
            return 0;
        }

        return 2 * asu - 113; // GSM: dbm = 2 * asu - 113
    }
    /**
     * Turns the unknown marker 99 into 0, so unknown reads as the lowest level; every other value
     * passes through.
     */
    public static int normalizeAsu(int asu) {
        if (asu == 99) {
            return 0;
        }
        return asu;
    }
}
