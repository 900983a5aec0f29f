/*
 * Supplies the metric holder types that CellSample is built from. Most are thin subclasses that
 * override key checks, bucket rounding or the mapping between codes and JSON names. Rounding
 * subclasses bucket raw values before time is added, so the report holds one total per bucket.
 * Parse methods return Integer.MAX_VALUE for unknown text, which the base classes skip.
 */
package com.obletia.metrics.json;

import android.os.Build;
import android.telephony.TelephonyManager;
import com.obletia.client.ClientEnums.CauseType;
import com.obletia.client.MeasurementResult;
import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes.FixSource;
import com.obletia.tracer.TracerEvents.TracerEvent;
import com.obletia.tracer.cellmonitor.radio.OperatorName;

public final class MetricTypes {

	public final static class ByteAccumulator extends OperatorName {}

	public final static class IntSum extends SummedInt {}

	public final static class PositiveSummedInt extends SummedInt {
		/**
		 * Also drops zero and negative values, so only positive amounts are summed.
		 */
		public boolean isValidValue(int val) {
			return (super.isValidValue(val) && val > 0);
		}
	}

	public final static class BooleanFlag extends BooleanField {}

	public final static class NullableIntHolder extends NullableInt {}

	public final static class DataSizeAccumulator extends TimeAccumulator {

		/**
		 * Both start at Integer.MAX_VALUE, so every key is rejected until resolution is lowered;
		 * technology must also be 1, 2 or 3 unless wifi is set.
		 */
		int technology = Integer.MAX_VALUE;
		int resolution = Integer.MAX_VALUE;
		private boolean wifi = false;

		public DataSizeAccumulator() {
			super();
		}

		@SuppressWarnings({"UnusedParameters", "SameParameterValue"})
		public DataSizeAccumulator(byte notUsed) {
			wifi = true;
		}

		public final boolean isValidKey(int key) {
			if (technology != 1 && technology != 2 && technology != 3 && !wifi) return false;
			return (super.isValidKey(key) && key >= resolution);
		}

		public final int roundKey(int key) {
			// Zero stays 0. Any other key is first divided by 1024 with integer division, so 1023
			// becomes 0 and then rounds up to one full step.
			if (key == 0) return 0;
			key = key / 1024;
			int step = 1;
			// Steps after division: technology 1 uses 10, or 20 above 100. Technology 2 uses 100,
			// then 500 above 1000 and 1000 above 5000. Technology 3 and Wi-Fi add 5000 above
			// 20000. With none of these the step stays 1.
			if (technology == 1) {
				step = 10;
				if (key > 100) step = 20;

			}
			if (technology == 2) {
				step = 100;
				if (key > 1000) step = 500;
				if (key > 5000) step = 1000;
			}
			if (technology == 3 || wifi) {
				step = 100;
				if (key > 1000) step = 500;
				if (key > 5000) step = 1000;
				if (key > 20000) step = 5000;
			}
			// Rounds up past key to a multiple of step: technology 2, 300000 gives 292, then 300; Wi-Fi,
			// 30000000 gives 29296, then 30000.
			return key + (step - key % step);
		}
	}

	public final static class SignalLevelAccumulator extends TimeAccumulator {
		public final void add(LocationFix fix) {
			if (Double.isNaN(fix.getSpeedKmh())) return;
			long speedKmh = (long) fix.getSpeedKmh();
			// The speed is truncated toward zero before the 5 to 1000 check, so 4.9 becomes 4 and
			// is ignored. An ignored speed leaves any running bucket going.
			if (5 <= speedKmh && speedKmh <= 1000) start((int) fix.getSpeedKmh());
		}
		public final int roundKey(int key) {
			if (key == 0) return 0;
			// Steps are 5 up to 50, 10 up to 100, 20 up to 200, then 100. An exact multiple moves
			// up one step: 37 becomes 40, 50 becomes 55 and 250 becomes 300.
			int step = 100;
			if (key <= 50) step = 5;
			else if (key <= 100) step = 10;
			else if (key <= 200) step = 20;
			return key + (step - key % step);
		}
	}

	public final static class NetworkTypeTimer extends TimeAccumulator {
		public final int parseKey(String s) {
			if (s == null) return Integer.MAX_VALUE;
			if (s.equals("GPRS")) return TelephonyManager.NETWORK_TYPE_GPRS;
			if (s.equals("EDGE")) return TelephonyManager.NETWORK_TYPE_EDGE;
			if (s.equals("UMTS")) return TelephonyManager.NETWORK_TYPE_UMTS;
			if (s.equals("HSDPA")) return TelephonyManager.NETWORK_TYPE_HSDPA;
			if (s.equals("HSUPA")) return TelephonyManager.NETWORK_TYPE_HSUPA;
			if (s.equals("HSPA")) return TelephonyManager.NETWORK_TYPE_HSPA;
			// HSPA+ and LTE are recognized only from HONEYCOMB_MR2 on. On older SDK levels they
			// parse as Integer.MAX_VALUE and the entry is skipped.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				if (s.equals("HSPA+")) return TelephonyManager.NETWORK_TYPE_HSPAP;
				if (s.equals("LTE")) return TelephonyManager.NETWORK_TYPE_LTE;
			}
			return Integer.MAX_VALUE;
		}
		public final String keyToString(int key) {
			String ret = null;
			switch (key) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				ret = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				ret = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				ret = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				ret = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				ret = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				ret = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				ret = "HSPA+";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				ret = "LTE";
				break;
			default:
				ret = "?";
			}
			return ret;
		}
	}

	public final static class RadioTypeCode extends NullableInt {
		/**
		 * Maps GSM, UMTS and LTE to 1, 2 and 3, the same values DataSizeAccumulator checks in
		 * technology. Any other text gives Integer.MAX_VALUE, which NullableInt.add ignores.
		 */
		public final int parse(String s) {
			if (s == null) return Integer.MAX_VALUE;
			if (s.equals("GSM")) return 1;
			if (s.equals("UMTS")) return 2;
			if (s.equals("LTE")) return 3;
			return Integer.MAX_VALUE;
		}
		public final String toName(int code) {
			String ret = null;
			switch (code) {
			case 1:
				ret = "GSM";
				break;
			case 2:
				ret = "UMTS";
				break;
			case 3:
				ret = "LTE";
				break;
			default:
				ret = "?";
			}
			return ret;
		}
	}

	public final static class CallSessionTimer extends TimeAccumulator {
		public final void add(int call, int session) {
			// If either state is Integer.MAX_VALUE, the running key is closed and nothing new is
			// started.
			if (!isValidKey(call) || !isValidKey(session)) {
				close();
				return;
			}
			// Any call state but idle counts as a call, but only DATA_CONNECTED counts as a
			// session; neither stops the timer.
			boolean inCall = (call != TelephonyManager.CALL_STATE_IDLE), inSession = (session == TelephonyManager.DATA_CONNECTED);
			// Key 1 is a call alone, 2 a data session alone and 3 both. start leaves the timer
			// running when the key is unchanged.
			if (inCall && !inSession) start(1);
			if (!inCall && inSession) start(2);
			if (inCall && inSession) start(3);
			if (!inCall && !inSession) close();
		}
		public final int parseKey(String s) {
			if (s == null) return Integer.MAX_VALUE;
			if (s.equals("CALL")) return 1;
			if (s.equals("SESSION")) return 2;
			if (s.equals("CALL+SESSION")) return 3;
			return Integer.MAX_VALUE;
		}
		public final String keyToString(int key) {
			String ret = null;
			switch (key) {
			case 1:
				ret = "CALL";
				break;
			case 2:
				ret = "SESSION";
				break;
			case 3:
				ret = "CALL+SESSION";
				break;
			default:
				ret = "?";
			}
			return ret;
		}
	}

	public final static class CallTimer extends ElapsedTimer {}

	public final static class SessionTimer extends ElapsedTimer {}

	public final static class SourceTimer extends TimeAccumulator {
		private FixSource source;
		public SourceTimer(FixSource source) {
			this.source = source;
		}
		public final void add(LocationFix fix) {
			// Fixes that fail isValid or come from the other source are ignored, leaving any
			// running bucket untouched.
			if (!fix.isValid() || source != fix.getSource()) return;
			start((int) fix.getAccuracy());
		}
		public final int roundKey(int key) {
			if (key == 0) return 0;
			// Steps are 10 up to 50, 100 up to 1000, then 1000. So 35 becomes 40, 500 becomes 600
			// and 1500 becomes 2000.
			int step = 1000;
			if (key <= 50) step = 10;
			else if (key <= 1000) step = 100;
			return key + (step - key % step);
		}
	}

	public final static class ClientEnumCounter extends IntCounter {
		public final String toName(int code) {
			try {
				return CauseType.fromValue(code).toString();
			} catch (Exception ex) {
				return "?";
			}
		}
		public final int parse(String s) {
			try {
				// Names that CauseType.valueOf rejects give Integer.MAX_VALUE and are skipped when
				// reading.
				return CauseType.valueOf(s).getValue();
			} catch (Exception ex) {
				return Integer.MAX_VALUE;
			}
		}
	}

	public final static class ClientCounter extends IntCounter {
		public final void addFrom(MeasurementResult res) {
			increment((int) res.getValue());
		}
	}

	public final static class EnumCounter extends IntCounter {
		public final String toName(int code) {
			try {
				return TracerEvent.fromCode(code).toString();
			} catch (Exception ex) {
				return "?";
			}
		}
		public final int parse(String s) {
			try {
				return TracerEvent.valueOf(s).code;
			} catch (Exception ex) {
				return Integer.MAX_VALUE;
			}
		}
	}

	public static final class ScaledAccumulator extends TimeAccumulator {
		public ScaledAccumulator() {
			super();
		}
		@SuppressWarnings({"UnusedParameters", "SameParameterValue"})
		public ScaledAccumulator(byte notUsed) {
			super();
			// With scale 10, keys are tenths: keyToString turns -125 into "-12.5", and parseKey
			// turns "-12.5" back into -125.
			scale = 10;
		}
	}

	static public class MccMnc {

		String mcc;
		String mnc;

		public final void setFromCode(String code) {
			try {
				// The first three characters become mcc and the rest become mnc. "310260" gives
				// "310" and "260", while "31" throws and clears both.
				mcc = code.substring(0, 3);
				mnc = code.substring(3);
			} catch (Exception e) {
				clear();
			}
		}

		public final void set(String mcc, String mnc) {
			this.mcc = mcc;
			this.mnc = mnc;
		}

		public final void copyFrom(MccMnc sample) {
			this.mcc = sample.mcc;
			this.mnc = sample.mnc;
		}

		public final void clear() {
			this.mcc = null;
			this.mnc = null;
		}

		public final boolean isComplete() {
			// Empty strings count as missing, so toCode returns null unless both parts have text.
			return (mcc != null && !mcc.isEmpty()) && (mnc != null && !mnc.isEmpty());
		}

		public final String toCode() {
			return (isComplete()) ? mcc + mnc : null;
		}

	}

}
