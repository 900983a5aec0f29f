/*
 * Listens for changes of the SIM monitors and reports operator statistics to analytics.
 * onMonitorsChanged picks the active monitor and passes it to updateOperatorInfo, which caches the
 * latest non-empty network type, MCC, MNC and operator name and sends up to five events, each
 * guarded by its own boolean flag so it goes out at most once per listener instance. A flag is set
 * only after its event is sent, so an event whose inputs are empty on one callback is tried again
 * on a later one.
 */
package com.beltarex.gsmlib.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmlib.cell.CellMonitor;
import com.beltarex.gsmlib.cell.MultiSimMonitor;
import com.beltarex.gsmlib.util.Analytics;
import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.gsmlib.util.OperatorLookup;

class OperatorStatsListener implements MultiSimMonitor.MonitorsListener {
    private final static String TAG = "a";

    // cell and operator data
    private String networkTypeName;
    private String networkTypeFamily;
    private String mcc;
    private String mnc;
    private String operatorName;
    // flags of events that are sent only once
    private boolean statsSent;
    private boolean operatorNoLogoSent;
    private boolean operatorNoLogoSent2;
    private boolean logoFoundSent;
    private boolean logoFoundSent2;


    @Override
    public void onMonitorsChanged(
            CellMonitor slot0Monitor, CellMonitor slot1Monitor, CellMonitor defaultMonitor) {
        try {
            // Only from Android M is this permission granted at runtime; without it the callback
            // returns before anything is read.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission( MonitoringApplication.getInstance(), Manifest.permission.READ_PHONE_STATE )
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            CellMonitor activeMonitor = MultiSimMonitor.selectMonitor(
                    slot0Monitor, slot1Monitor, defaultMonitor );
            // When no monitor is selected, nothing is cached or sent.
            if (activeMonitor != null) {
                updateOperatorInfo( activeMonitor );
            }
        }
        catch (Exception e) {
            // Exceptions from the monitor, lookup or analytics calls are logged to Crashlytics and
            // not rethrown to the monitor that called back.
            Crashlytics.logException( e );
        }
    }


    private void updateOperatorInfo(CellMonitor primarySlotMonitor) {
        int networkType = primarySlotMonitor.getNetworkType();
        String newNetworkTypeName = CellUtils.getNetworkTypeName( networkType );
        // Cached values change only on a non-empty new value, so an empty reading keeps the
        // previous one.
        if (!TextUtils.isEmpty( newNetworkTypeName ) && !newNetworkTypeName.equals( networkTypeName )) {
            networkTypeName = newNetworkTypeName;
        }
        String newNetworkTypeFamily = CellUtils.getNetworkTypeFamily( networkType );
        if (!TextUtils.isEmpty( newNetworkTypeFamily ) && !newNetworkTypeFamily.equals( networkTypeFamily )) {
            networkTypeFamily = newNetworkTypeFamily;
        }

        String newOperator = primarySlotMonitor.getOperator();
        // The operator string is split at three characters. "12345" gives mcc "123" and mnc "45".
        // Operators shorter than three characters give a null mcc and mnc.
        String newMcc = TextUtils.isEmpty( newOperator ) || newOperator.length() < 3 ? null
                : newOperator.substring( 0, 3 );
        if (!TextUtils.isEmpty( newMcc ) && !newMcc.equals( mcc )) {
            mcc = newMcc;
        }
        // The MNC is everything after the third character; an operator of exactly three characters
        // gives an empty MNC, so the cached MNC stays and the statistics event is not sent.
        String newMnc = TextUtils.isEmpty( newOperator ) || newOperator.length() < 3 ? null
                : newOperator.substring( 3 );
        if (!TextUtils.isEmpty( newMnc ) && !newMnc.equals( mnc )) {
            mnc = newMnc;
        }
        String newOperatorName = primarySlotMonitor.getOperatorName();
        if (!TextUtils.isEmpty( newOperatorName ) && !newOperatorName.equals( operatorName )) {
            operatorName = newOperatorName;
        }

        // All five values from this same call must be non-empty; the cached fields are not used
        // here. If any is empty, the event waits for a later callback.
        if (!statsSent
                && !TextUtils.isEmpty( newNetworkTypeFamily ) && !TextUtils.isEmpty( newNetworkTypeName )
                && !TextUtils.isEmpty( newMcc ) && !TextUtils.isEmpty( newMnc )
                && !TextUtils.isEmpty( newOperatorName )) {
            Analytics.sendCustomEvent(
                    newNetworkTypeFamily, newNetworkTypeName, newMcc, newMnc, newOperatorName );
            statsSent = true;
        }

        // check operator without logo
        if (!TextUtils.isEmpty( newOperator )) {
            boolean operatorIsFound = OperatorLookup.hasOperatorLogo( newOperator );
            // Sent for the first operator code that has no logo, even if earlier operator codes
            // had one; the label joins code and name, for example "12345 Foo".
            if (!operatorNoLogoSent && !operatorIsFound) {
                Analytics.sendEvent( "Statistics", "OperatorWithoutLogo",
                        newOperator + " " + newOperatorName );
                operatorNoLogoSent = true;
            }
        }
        // check operator2 without logo
        if (!TextUtils.isEmpty( newOperatorName )) {
            // The same check by operator name, with its own flag.
            boolean operatorIsFound = OperatorLookup.hasOperatorNameLogo( newOperatorName );
            if (!operatorNoLogoSent2 && !operatorIsFound) {
                Analytics.sendEvent( "Statistics", "OperatorWithoutLogo2", newOperatorName );
                operatorNoLogoSent2 = true;
            }
        }

        // report once whether a logo was found for the operator
        if (!TextUtils.isEmpty( newOperator )) {
            // Unlike the check above, this reports the lookup result either way: the first
            // non-empty operator code sends "true" or "false", and later codes send nothing.
            boolean operatorIsFound = OperatorLookup.hasOperatorLogo( newOperator );
            if (!logoFoundSent) {
                Analytics.sendEvent( "Statistics", "OperatorLogoFound",
                        String.valueOf( operatorIsFound ) );
                logoFoundSent = true;
            }
        }
        // report once whether a logo was found for the operator name
        if (!TextUtils.isEmpty( newOperatorName )) {
            // Name-based counterpart of the previous event, reported once with the first non-empty
            // name.
            boolean operatorIsFound = OperatorLookup.hasOperatorNameLogo( newOperatorName );
            if (!logoFoundSent2) {
                Analytics.sendEvent( "Statistics", "OperatorLogoFound2",
                        String.valueOf( operatorIsFound ) );
                logoFoundSent2 = true;
            }
        }
    }
}
