package com.beltarex.gsmlib.export;

import android.telephony.ServiceState;
import android.text.format.DateFormat;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.gsmsignalmonitoring.R;

public final class LogFormatter {
    /**
     * Format the given arguments to the format of one entry of the exported log file
     *
     * @param timeMillis   timestamp of the entry
     * @param operatorCode operator
     * @param cid          Cell id
     * @param lac          Area code
     * @param networkType  network type
     * @param rssi         RSSI value, 0 if unknown
     * @param rsrp         RSRP value, Integer.MAX_VALUE if unknown
     * @param location     Geolocation
     * @param isDetailed   If true, then log detailed data (operator, network type, location) otherwise short information
     * @param hexFormat    If true, then the cell id and area code are written in hex
     * @param delimiter    columns symbol
     * @return one line in CSV format for the given entry
     */
    public static String formatSignalRow(long timeMillis, String operatorCode, int cid, int lac,
                                         int networkType, int rssi, int rsrp, String location, boolean isDetailed, boolean hexFormat,
                                         String delimiter) {
        StringBuilder builder = new StringBuilder();
        // The timestamp has minute precision, e.g. "2020-01-31 14-05".
        builder.append((String) DateFormat.format("yyyy-MM-dd kk-mm", timeMillis));
        builder.append(delimiter);


        if (isDetailed) {
            builder.append(operatorCode);
            builder.append(delimiter);
        }

        // The rank decides how the cell id and area code are formatted and whether an RSRP value
        // is written.
        int rank = CellUtils.getNetworkTypeRank(networkType);

        String formattedCI = CellUtils.formatValue(cid, rank, hexFormat);

        String formattedAC = null;

        //the area code format depends on the network type rank
        if (rank == 1 || rank == 2) {
            formattedAC = CellUtils.formatHexOrDec(lac, hexFormat);
        } else if(rank == 4) {
            formattedAC = CellUtils.formatIntOrHex(lac, hexFormat);
        } else {
            // For any other rank the area code column stays empty, but its delimiter is still
            // written so the columns keep their positions.
            formattedAC = "";
        }

        builder.append(formattedAC);
        builder.append(delimiter);
        builder.append(formattedCI);

        if (isDetailed) {
            builder.append(delimiter);
            builder.append(CellUtils.getNetworkTypeFamily(networkType));
        }

        // 0 marks an unknown RSSI and is written as "-".
        String formattedRssi = rssi != 0 ? Integer.toString(rssi) : "-";
        builder.append(delimiter);
        builder.append(formattedRssi);

        String formattedRsrp;

        // RSRP is written only for rank 4, with "-" when it is unknown (Integer.MAX_VALUE). For
        // other ranks the cell is empty.
        if (CellUtils.getNetworkTypeRank(networkType) == 4) {
            formattedRsrp = (rsrp != Integer.MAX_VALUE) ? Integer.toString(rsrp) : "-";
        } else {
            formattedRsrp = "";
        }

        builder.append(delimiter);
        builder.append(formattedRsrp);

        if (isDetailed) {
            // Without this, StringBuilder would write the text "null" for a missing location.
            location = location == null ? "" : location;

            builder.append(delimiter);
            builder.append(location);
        }

        // Every row ends with CRLF.
        return builder.append("\r\n").toString();
    }

    /**
     * Format the given arguments to the format of one entry of the exported log file
     *
     * @param timeMillis  timestamp of the entry
     * @param serviceState one of the {@link android.telephony.ServiceState} states, or -1 / -2 when the
     *                    monitoring service was started / stopped
     * @param isDetailed  if true then add the empty columns of the detailed format
     * @return one line in CSV format for the given entry
     */
    public static String formatStatusRow(long timeMillis, int serviceState, boolean isDetailed,
                                         String delimiter) {
        StringBuilder builder = new StringBuilder();

        builder.append((String) DateFormat.format("yyyy-MM-dd kk-mm", timeMillis));
        builder.append(delimiter);

        String appServiceState = "";

        // Any state not listed here leaves the text column empty.
        switch (serviceState) {
            case -1:
                appServiceState = MonitoringApplication.getInstance().getString(R.string.msg_service_started);
                break;

            case -2:
                appServiceState = MonitoringApplication.getInstance().getString(R.string.msg_service_stopped);
                break;

            case ServiceState.STATE_EMERGENCY_ONLY:
                appServiceState = MonitoringApplication.getInstance().getString(R.string.summary_info_status_emergency_only);
                break;

            case ServiceState.STATE_IN_SERVICE:
                appServiceState = MonitoringApplication.getInstance().getString(R.string.summary_info_status_in_service);
                break;

            case ServiceState.STATE_OUT_OF_SERVICE:
                appServiceState = MonitoringApplication.getInstance().getString(R.string.summary_info_status_out_of_service);
                break;

            case ServiceState.STATE_POWER_OFF:
                appServiceState = MonitoringApplication.getInstance().getString(R.string.summary_info_status_radio_off);
                break;
        }

        builder.append(appServiceState);

        // These three delimiters leave the remaining columns empty. In short mode the row then has
        // five fields, the same count as the short header.
        builder.append(delimiter);
        builder.append(delimiter);
        builder.append(delimiter);

        // The detailed layout adds three more empty columns (operator, network type, location).
        if (isDetailed) {
            builder.append(delimiter);
            builder.append(delimiter);
            builder.append(delimiter);
        }

        return builder.append("\r\n").toString();
    }

    /**
     * Get the formatted header of the exported CSV file
     *
     * @param showAdvanced If true, then generate additional columns
     */
    public static String formatHeader(boolean showAdvanced, String delimiter) {
        StringBuilder builder = new StringBuilder();
        builder.append(MonitoringApplication.getInstance().getString(R.string.log_time_label));
        builder.append(delimiter);

        if (showAdvanced) {
            builder.append(MonitoringApplication.getInstance().getString(R.string.log_operator_label));
            builder.append(delimiter);
        }

        builder.append(MonitoringApplication.getInstance().getString(R.string.log_ac_label));
        builder.append(delimiter);
        builder.append(MonitoringApplication.getInstance().getString(R.string.log_cid_label));

        if (showAdvanced) {
            builder.append(delimiter);
            builder.append(MonitoringApplication.getInstance().getString(R.string.log_network_type_label));
        }

        builder.append(delimiter);
        builder.append(MonitoringApplication.getInstance().getString(R.string.log_rssi_label));
        builder.append(delimiter);
        builder.append(MonitoringApplication.getInstance().getString(R.string.log_rsrp_label));

        if (showAdvanced) {
            builder.append(delimiter);
            builder.append(MonitoringApplication.getInstance().getString(R.string.log_location_label));
        }

        return builder.append("\r\n").toString();
    }

}
