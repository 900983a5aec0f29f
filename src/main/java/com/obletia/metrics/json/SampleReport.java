/*
 * Builds the JSON report for one sampling period: header fields, the home MCC/MNC, and one object
 * per CellSample under SMPL_MEAS. Each per-cell field is written by its holder's writeTo under a
 * fixed key. Callers fill the public fields and the samples map before calling toJson, which does
 * not change them. Keys listed in the profile's disabledKeys are removed at the end.
 */
package com.obletia.metrics.json;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obletia.util.Clock;
import com.obletia.cellmonitor.ProfileConfig;
import com.obletia.metrics.json.MetricTypes.*;

public final class SampleReport {

	public long appFrom;
	public String model;
	public String osVersion;

	public long smplStart;
	public long smplEnd;
	public double smplLat;
	public double smplLon;

	public final MccMnc hmccHmnc;

	/**
	 * The map keys are not written. Each entry's own id becomes ID, and entries appear in HashMap
	 * order, which is unspecified.
	 */
	public final HashMap<String, CellSample> samples;

	private ProfileConfig profile;

	public SampleReport(ProfileConfig profile) {
		this.profile = profile;
		hmccHmnc = new MccMnc();
		samples = new HashMap<String, CellSample>();
	}

	public final JSONObject toJson() throws JSONException {
		JSONObject doc = new JSONObject();
		doc.put("VERSION", 9);
		doc.put("APP_FROM", Clock.formatTime(this.appFrom));
		doc.put("MODEL", this.model);
		doc.put("OS", this.osVersion);
		doc.put("SMPL_START", Clock.formatTime(this.smplStart));
		doc.put("SMPL_END", Clock.formatTime(this.smplEnd));
		doc.put("SMPL_LAT", this.smplLat);
		doc.put("SMPL_LON", this.smplLon);
		// org.json drops a key when put is given null, so an unset home MCC or MNC leaves HMCC or
		// HMNC out.
		doc.put("HMCC", this.hmccHmnc.mcc);
		doc.put("HMNC", this.hmccHmnc.mnc);
		JSONArray array = new JSONArray();
		Collection<CellSample> cellSamples = this.samples.values();
		for (CellSample sample : cellSamples) {
			JSONObject obj = new JSONObject();
			obj.put("ID", sample.id);
			// These are written as numbers, even at -1. The other per-cell fields are strings or
			// objects.
			obj.put("SPEED_MIN", sample.speedMin);
			obj.put("SPEED_MAX", sample.speedMax);
			// Holders that are unset or empty add no key. An object may therefore hold little more
			// than ID, the speed bounds, and whatever MCC and MNC are set.
			sample.roaming.writeTo(obj, "ROAMING");
			obj.put("MCC", sample.mccMnc.mcc);
			obj.put("MNC", sample.mccMnc.mnc);
			final ByteAccumulator operator = sample.operator;
			// Only a non-null operator value is written, as its string form.
			if (operator.value != null) obj.put("NET_OPERATOR", String.valueOf(operator.value));
			sample.volte.writeTo(obj, "VOLTE_AVA");
			sample.net.writeTo(obj, "NET");
			sample.cid.writeTo(obj, "CID");
			sample.rnc.writeTo(obj, "RNC");
			sample.lac.writeTo(obj, "LAC");
			sample.tac.writeTo(obj, "TAC");
			sample.psc.writeTo(obj, "PSC");
			sample.pci.writeTo(obj, "PCI");
			sample.arfcn.writeTo(obj, "ARFCN");
			sample.vis.writeTo(obj, "VIS");
			sample.wifi.writeTo(obj, "WIFI");
			sample.loss.writeTo(obj, "LOSS");
			sample.speed.writeTo(obj, "SPEED");
			sample.qposNet.writeTo(obj, "QPOS_NET");
			sample.qposGps.writeTo(obj, "QPOS_GPS");
			sample.type.writeTo(obj, "TYPE");
			sample.state.writeTo(obj, "STATE");
			sample.callEvents.writeTo(obj, "CALL_EVENTS");
			sample.dataDlrUsr.writeTo(obj, "DATA_DLR_USR");
			sample.dataDlrCnl.writeTo(obj, "DATA_DLR_CNL");
			sample.dataDlrMax.writeTo(obj, "DATA_DLR_MAX");
			sample.dataUlrUsr.writeTo(obj, "DATA_ULR_USR");
			sample.dataUlrCnl.writeTo(obj, "DATA_ULR_CNL");
			sample.dataUlrMax.writeTo(obj, "DATA_ULR_MAX");
			sample.dataDlv.writeTo(obj, "DATA_DLV");
			sample.dataUlv.writeTo(obj, "DATA_ULV");
			sample.wifiDataDlrUsr.writeTo(obj, "WIFI_DATA_DLR_USR");
			sample.wifiDataDlrCnl.writeTo(obj, "WIFI_DATA_DLR_CNL");
			sample.wifiDataDlrMax.writeTo(obj, "WIFI_DATA_DLR_MAX");
			sample.wifiDataUlrUsr.writeTo(obj, "WIFI_DATA_ULR_USR");
			sample.wifiDataUlrCnl.writeTo(obj, "WIFI_DATA_ULR_CNL");
			sample.wifiDataUlrMax.writeTo(obj, "WIFI_DATA_ULR_MAX");
			sample.wifiDataDlv.writeTo(obj, "WIFI_DATA_DLV");
			sample.wifiDataUlv.writeTo(obj, "WIFI_DATA_ULV");
			sample.gRssi.writeTo(obj, "G_RSSI");
			sample.gBer.writeTo(obj, "G_BER");
			sample.wRscp.writeTo(obj, "W_RSCP");
			sample.wEcio.writeTo(obj, "W_ECIO");
			sample.lRsrp.writeTo(obj, "L_RSRP");
			sample.lRsrq.writeTo(obj, "L_RSRQ");
			sample.lCqi.writeTo(obj, "L_CQI");
			sample.lSnr.writeTo(obj, "L_SNR");
			sample.bDom.writeTo(obj, "B_DOM");
			sample.fb.writeTo(obj, "FB");
			sample.fbPing.writeTo(obj, "FB_PING");
			sample.fbDnld.writeTo(obj, "FB_DNLD");
			sample.fbUpld.writeTo(obj, "FB_UPLD");
			array.put(obj);
		}
		// Written even when there are no samples, as an empty array.
		doc.put("SMPL_MEAS", array);
		// Removal covers only top-level keys such as MODEL or SMPL_MEAS. Keys inside each cell
		// object stay.
		for (String excludedKey : profile.disabledKeys) doc.remove(excludedKey);
		return doc;
	}

}
