/*
 * Process-wide hub through which the monitoring service and the screens reach each other. Each
 * component registers itself with a setter. Request calls go to the service, and dispatch and
 * refresh calls go to whichever screen is registered. Every forwarding call does nothing while its
 * target is null. Crash reporting starts when the process does.
 */
package com.beltarex.gsmsignalmonitoring;

import android.app.Application;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.beltarex.util.CellDatabaseHelper;

import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
	      customReportContent = {ReportField.USER_CRASH_DATE, ReportField.APP_VERSION_NAME, ReportField.APP_VERSION_CODE, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.STACK_TRACE, ReportField.CRASH_CONFIGURATION},
	      formKey = "",
	      formUri = "http://crash-reports.example/acra_reports/reports_gsm.php"
	      )
public class GSMBeltaRexApplication extends Application {
	
	private GSMBeltaRexService service;
	private GSMBeltaRexActivity activity;
	private BTSMapActivity mapActivity;
	private DBManagerActivity dbManagerActivity;
	private CellDatabaseHelper database;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Initialised first in onCreate so crashes after it are reported with the fields listed in
		// the annotation.
		ACRA.init(this);
	}
	
	protected void setService(GSMBeltaRexService service) {
		this.service = service;
	}

	// The main activity passes itself in onResume and null in onPause.
	protected void setActivity(GSMBeltaRexActivity activity) {
		this.activity = activity;
	}

	protected void setMapActivity(BTSMapActivity mapActivity) {
		this.mapActivity = mapActivity;
	}

	protected void setDbManagerActivity(DBManagerActivity dbActivity) {
		this.dbManagerActivity = dbActivity;
	}

	// While the field is null, each call returns a new helper; the activity's callers close it
	// after use.
	protected CellDatabaseHelper getDatabase() {
		if (database == null) {
			return new CellDatabaseHelper(this);
		}
		
		return database;
	}
	
	protected void dispatchServiceState(ServiceState serviceState, String networkCode) {
		if (activity != null) {
			// The activity's update method further ignores this unless the summary tab is current.
			activity.updateServiceState(serviceState, networkCode);
		}
	}
	
	// The request calls reach the service only while one is registered. It answers through the
	// matching dispatch call.
	protected void requestServiceState() {
		if (service != null) {
			service.logServiceState();
		}
	}
	
	protected void dispatchSignalInfo(CellLocation cellLocation, SignalStrength signalStrength,
			  TelephonyManager telephonyManager) {
		if (activity != null) {
			activity.updateSignalInfo(cellLocation, signalStrength, telephonyManager);
		}
	}
	
	protected void requestSignalInfo() {
		if (service != null) {
			service.logCellLocation();
		}
	}
	
	protected void dispatchNeighboringCells(List cellInfos, TelephonyManager telephonyManager) {
		if (activity != null) {
			activity.updateNeighboringCells(cellInfos, telephonyManager);
		}
	}
	
	protected void requestNeighboringCells() {
		if (service != null) {
			service.logNeighboringCells();
		}
	}
	
	protected void refreshActivityLog() {
		if (activity != null) {
			// The log and stats refreshes also return early unless their tab is current.
			activity.refreshLog();
		}
	}

	protected void refreshActivityStats() {
		if (activity != null) {
			activity.refreshStats();
		}
	}
	
	protected void refreshDbManager() {
		if (dbManagerActivity != null) {
			dbManagerActivity.refreshMeasuringsCount();
		}
	}

	protected void dispatchBtsMapCells(CellLocation cellLocation, List cellInfos, 
			  TelephonyManager telephonyManager) {
		if (mapActivity != null) {
			// Reaches the map only while it has registered itself.
			mapActivity.showCellMarkers(cellLocation, cellInfos, telephonyManager);
		}
	}

	protected void requestBtsMapCells() {
		if (service != null) {
			service.logCellAndNeighbors();
		}
	}
}
