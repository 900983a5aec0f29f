/*
 * Groups the metrics kept for one cell into public holder fields. Callers fill these fields
 * directly, and SampleReport.toJson writes them one by one under fixed JSON keys. Most holders
 * start unset or empty and write nothing until data arrives. The constructor only lowers the Wi-Fi
 * rate accumulators' resolution, which they need before they accept any key.
 */
package com.obletia.metrics.json;

import com.obletia.location.LocationTypes.FixSource;
import com.obletia.metrics.json.MetricTypes.*;

public final class CellSample {

	public CellSample() {
		// minimum sizes accepted by the Wi-Fi rate accumulators
		wifiDataDlrUsr.resolution = 4;
		// DataSizeAccumulator compares the raw key with resolution before dividing it by 1024. A
		// download key below 262144 is therefore dropped, while 262144 itself becomes 256 and then
		// 300.
		wifiDataDlrCnl.resolution = 256 * 1024;
		wifiDataDlrMax.resolution = 256 * 1024;
		// A key of 4 passes the check but divides to 0, which rounds up to 100.
		wifiDataUlrUsr.resolution = 4;
		// Upload keys start at 131072, which becomes 128 and then 200.
		wifiDataUlrCnl.resolution = 128 * 1024;
		wifiDataUlrMax.resolution = 128 * 1024;
	}

	public String id = "";
	/**
	 * -1 means no speed recorded. Both bounds are still written as numbers.
	 */
	public int speedMin = -1;
	public int speedMax = -1;

	// GROUP: state

	public final BooleanField roaming = new BooleanField();

	public final MccMnc mccMnc = new MccMnc();
	public final RadioTypeCode net = new RadioTypeCode();
	public final BooleanFlag volte = new BooleanFlag();
	public final ByteAccumulator operator = new ByteAccumulator();

	public final NullableIntHolder cid = new NullableIntHolder();
	public final NullableIntHolder rnc = new NullableIntHolder();
	public final NullableIntHolder lac = new NullableIntHolder();
	public final NullableIntHolder tac = new NullableIntHolder();
	public final NullableIntHolder psc = new NullableIntHolder();
	public final NullableIntHolder pci = new NullableIntHolder();
	public final NullableIntHolder arfcn = new NullableIntHolder();

	public final SessionTimer vis = new SessionTimer();
	public final CallTimer wifi = new CallTimer();
	public final IntSum loss = new IntSum();
	/**
	 * Keeps time per speed bucket. add takes km/h from a fix, keeps speeds from 5 to 1000 and
	 * rounds them up to steps of 5 to 100.
	 */
	public final SignalLevelAccumulator speed = new SignalLevelAccumulator();
	/**
	 * qposNet and qposGps keep time per accuracy bucket. Each counts only fixes from the source
	 * given here, and fixes from the other source do not stop its timer.
	 */
	public final SourceTimer qposNet = new SourceTimer(FixSource.NETWORK);
	public final SourceTimer qposGps = new SourceTimer(FixSource.GPS);
	public final NetworkTypeTimer type = new NetworkTypeTimer();
	/**
	 * Splits time into CALL, SESSION and CALL+SESSION. Being idle with no data connection closes
	 * the running key.
	 */
	public final CallSessionTimer state = new CallSessionTimer();

	// GROUP: call events

	public final EnumCounter callEvents = new EnumCounter();

	// GROUP: data

	public final DataSizeAccumulator dataDlrUsr = new DataSizeAccumulator();
	/**
	 * Unlike the Wi-Fi set, the data accumulators get no resolution or technology here, so they reject
	 * every key until both are set.
	 */
	public final DataSizeAccumulator dataDlrCnl = new DataSizeAccumulator();
	public final DataSizeAccumulator dataDlrMax = new DataSizeAccumulator();
	public final DataSizeAccumulator dataUlrUsr = new DataSizeAccumulator();
	public final DataSizeAccumulator dataUlrCnl = new DataSizeAccumulator();
	public final DataSizeAccumulator dataUlrMax = new DataSizeAccumulator();

	/**
	 * Only values above zero are summed.
	 */
	public final PositiveSummedInt dataDlv = new PositiveSummedInt();
	public final PositiveSummedInt dataUlv = new PositiveSummedInt();

	// GROUP: Wi-fi data

	public final DataSizeAccumulator wifiDataDlrUsr = new DataSizeAccumulator((byte) 0);
	/**
	 * The byte argument selects Wi-Fi rounding and skips the technology check.
	 */
	public final DataSizeAccumulator wifiDataDlrCnl = new DataSizeAccumulator((byte) 0);
	public final DataSizeAccumulator wifiDataDlrMax = new DataSizeAccumulator((byte) 0);
	public final DataSizeAccumulator wifiDataUlrUsr = new DataSizeAccumulator((byte) 0);
	public final DataSizeAccumulator wifiDataUlrCnl = new DataSizeAccumulator((byte) 0);
	public final DataSizeAccumulator wifiDataUlrMax = new DataSizeAccumulator((byte) 0);
	public final PositiveSummedInt wifiDataDlv = new PositiveSummedInt();
	public final PositiveSummedInt wifiDataUlv = new PositiveSummedInt();

	// GROUP: signal levels

	public final ScaledAccumulator gRssi = new ScaledAccumulator();
	public final ScaledAccumulator gBer = new ScaledAccumulator();
	public final ScaledAccumulator wRscp = new ScaledAccumulator();
	/**
	 * The byte argument sets scale 10, so keys are written as tenths: -125 is written as "-12.5".
	 * The other signal holders keep scale 1.
	 */
	public final ScaledAccumulator wEcio = new ScaledAccumulator((byte) 0);
	public final ScaledAccumulator lRsrp = new ScaledAccumulator();
	public final ScaledAccumulator lRsrq = new ScaledAccumulator();
	public final ScaledAccumulator lCqi = new ScaledAccumulator();
	public final ScaledAccumulator lSnr = new ScaledAccumulator();
	public final ScaledAccumulator bDom = new ScaledAccumulator();

	// GROUP: FB tests

	public final ClientEnumCounter fb = new ClientEnumCounter();
	public final ClientCounter fbPing = new ClientCounter();
	public final ClientCounter fbDnld = new ClientCounter();
	public final ClientCounter fbUpld = new ClientCounter();

}
