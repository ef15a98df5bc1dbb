/*
 * Wraps a Threshold for display, pairing it with a locale and read, write and control flags
 * supplied by the caller. When asked at construction, it builds a one-line summary of every bound:
 * the state is named through a level value-to-name map, then each constant, metric or registry
 * variable bound is tagged (c), (m) or (v), and the result is kept both in full and cut at 90
 * characters. The two metric-validity flags start true and change only when
 * checkMetricCorrectForCurrentType is called. Other getters read straight through to the wrapped
 * threshold.
 */
package com.raldaro.nitro.admin.ui.data.threshold;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.MetricThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.RegistryVariableThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class ThresholdInfoWrapper {
	private final static LogCategory CAT = LogCategory
	.getInstance(ThresholdInfoWrapper.class);
	protected Threshold threshold;
	private Locale locale;

	private String boundInfoShort;
	private String boundInfoLong;
	private boolean isBoundShort = false;
	private boolean canWrite = false;
	private boolean canRead = false;
	private boolean canControl = false;
	private boolean isMetricCorrectForType = true;
	private boolean areMetricBoundsCorrectForType = true;

	/**
	 * Sets only the locale and leaves threshold null, so a subclass using it must set threshold
	 * before calling any getter that reads it.
	 */
	protected ThresholdInfoWrapper(Locale mLocale) {
		locale = mLocale;
	}

	public ThresholdInfoWrapper(Threshold mThreshold, Locale mLocale,
			boolean mCanWrite, boolean mCanRead, boolean mCanControl,
			boolean generateInfo,
			HashMap<String, String> levelNameValueMap) {
		this(mLocale);
		threshold = mThreshold;

		canWrite = mCanWrite;
		canRead = mCanRead;
		canControl = mCanControl;

		if (generateInfo) {
			generateBoundInfo(levelNameValueMap);
		}
	}

	
	/**
	 * Returns the display name for a state value, or "" when the map is null or has no entry, so
	 * an unknown state never shows up as the text null in the summary.
	 */
	private String interpretState(HashMap<String, String> levelNameValueMap,
			String nValue) {
		String returnValue = "";
		if (levelNameValueMap != null) {
			returnValue = levelNameValueMap.get(nValue);
		}
		if (returnValue != null)
			return returnValue;
		return "";
	}

	/**
	 * Each bound adds "<state name>: <value>(tag), ", and a bound of an unlisted type adds "?, ".
	 * For example, a map {"1"->"Warning"} and one constant bound with state "1" and value 80 give
	 * "Warning: 80(c)". With no bounds the builder is empty, and Math.max keeps the substring end
	 * at 0, giving "".
	 */
	private void generateBoundInfo(
			HashMap<String, String> levelNameValueMap) {
		StringBuilder builder = new StringBuilder();
		for (ThresholdBound bd : threshold.getBounds()) {
			builder.append(interpretState(levelNameValueMap, bd.getState())
					+ ": ");
			
			if (bd instanceof ConstantThresholdBound) {
				builder.append(((ConstantThresholdBound) bd).getValue()
						+ "(c), ");
			} else if (bd instanceof MetricThresholdBound) {
				builder.append(((MetricThresholdBound) bd).getMetric() + "(m), ");
			} else if (bd instanceof RegistryVariableThresholdBound) {
				builder.append(((RegistryVariableThresholdBound) bd)
						.getVariable()
						+ "(v), ");
			} else {
				builder.append("?, ");
			}
		}
		// strip the trailing ", " and keep a truncated version for display
		boundInfoLong = builder.toString().substring(0, Math.max(0, builder.length() - 2));
		// A summary of up to 90 characters is shown whole; a 120-character summary becomes its
		// first 90 characters plus " ...", and isBoundShort tells the view which case applies.
		if (boundInfoLong.length() <= 90) {
			boundInfoShort = boundInfoLong;
			isBoundShort = true;
		} else {
			boundInfoShort = boundInfoLong.substring(0, 90) + " ...";
			isBoundShort = false;
		}
	}

	public String getId() {
		return threshold.getID();
	}

	public String getTopologyType() {
		return threshold.getTopologyType();
	}

	public String getThresholdLevel() {
		return threshold.getEnumType();
	}

	public String getMetric() {
		return threshold.getObservationProperty();
	}

	public String getBoundInfoLong() {
		return boundInfoLong;
	}

	public String getBoundInfoShort() {
		return boundInfoShort;
	}

	public boolean getIsBoundShort() {
		return isBoundShort;
	}

	public boolean getCanControl() {
		return canControl;
	}

	public boolean getCanRead() {
		return canRead;
	}
	public boolean getCanWrite() {
		return canWrite;
	}

	public boolean getAreMetricBoundsCorrectForType() {
		return areMetricBoundsCorrectForType;
	}

	public boolean getIsMetricCorrectForType() {
		return isMetricCorrectForType;
	}

	/**
	 * The threshold metric counts as correct only if its observation property is in the given set,
	 * and the bounds count as correct only if every metric bound names a metric in it. A null or
	 * empty set marks the threshold metric wrong, but marks the bounds wrong only if at least one
	 * metric bound exists.
	 */
	public void checkMetricCorrectForCurrentType(Set<String> metricsForCurrentType) {
		if (metricsForCurrentType == null
				|| metricsForCurrentType.size() == 0) {
			isMetricCorrectForType = false;
		} else if (metricsForCurrentType.contains(getMetric())) {
			isMetricCorrectForType = true;
		} else {
			isMetricCorrectForType = false;
		}
		// Reset before the loop so a result from an earlier call does not linger; the loop stops
		// at the first metric bound outside the set.
		areMetricBoundsCorrectForType = true;
		for (ThresholdBound bd : threshold.getBounds()) {
			if (!(bd instanceof MetricThresholdBound))
				continue;
			String boundMetric = ((MetricThresholdBound) bd).getMetric();
			if (metricsForCurrentType == null
					|| metricsForCurrentType.size() == 0
					|| !metricsForCurrentType.contains(boundMetric)) {
				areMetricBoundsCorrectForType = false;
				break;
			}
		}
	}

	public Date getLastChanged() {
		return threshold.getLastChanged();
	}

	public Locale getLocale() {
		return locale;
	}

	public String getLastChangedString() {
		return RuleActionConstants.getDateFormatter(getLocale()).format(
				getLastChanged());
	}
}
