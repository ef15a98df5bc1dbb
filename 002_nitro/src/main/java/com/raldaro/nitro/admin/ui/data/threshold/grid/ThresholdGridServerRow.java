/*
 * Per-request view of one threshold grid row. It stores the caller's read, write and control
 * rights and, at construction, builds the bound summary from the wrapped data row, which must be a
 * ThresholdGridBean. The summary uses the same format as ThresholdInfoWrapper but also names
 * baseline bounds by looking up their config through the bean's baseline service. The rights and
 * both summary forms are written to the row's JSON, and deletion is allowed only with both read
 * and write.
 */
package com.raldaro.nitro.admin.ui.data.threshold.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineConfig;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineService;
import com.raldaro.nitro.service.sl.interfaces.threshold.BaselineThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.MetricThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.RegistryVariableThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;

import java.util.Locale;

import net.sf.json.JSONObject;

public class ThresholdGridServerRow extends GridServerRow {
	private final static LogCategory CAT = LogCategory
			.getInstance(ThresholdGridServerRow.class);
	private boolean canRead = false;
	private boolean canWrite = false;
	private boolean canControl = false;

	private String boundInfoShort;
	private String boundInfoLong;
	private boolean isBoundShort = false;

	/**
	 * The second super argument is the same read-and-write test that canDelete uses.
	 */
	public ThresholdGridServerRow(GridDataRow letter, Locale mLocale,
			boolean mCanRead, boolean mCanWrite, boolean mCanControl) {
		super(letter, mCanRead && mCanWrite);
		canRead = mCanRead;
		canWrite = mCanWrite;
		canControl = mCanControl;
		generateBoundInfo(((ThresholdGridBean) letter).getBaselineService());
	}
	/**
	 * A baseline bound shows its config name tagged (b), or "?(b)" when no config is found. For
	 * example, a bound with state "2" mapped to "Critical" and a config named Weekday gives
	 * "Critical: Weekday(b)".
	 */
	private void generateBoundInfo(BaselineService baselineService) {
		StringBuilder builder = new StringBuilder();
		for (ThresholdBound bd : ((ThresholdGridBean) getDataRow()).getBounds()) {
			builder.append(interpretState(bd.getState()) + ": ");
			if (bd instanceof ConstantThresholdBound) {
				builder.append(((ConstantThresholdBound) bd).getValue()
						+ "(c), ");
			} else if (bd instanceof MetricThresholdBound) {
				builder.append(((MetricThresholdBound) bd).getMetric() + "(m), ");
			} else if (bd instanceof RegistryVariableThresholdBound) {
				builder.append(((RegistryVariableThresholdBound) bd)
						.getVariable()
						+ "(v), ");
			} else if (bd instanceof BaselineThresholdBound) {
				BaselineThresholdBound bltb = (BaselineThresholdBound) bd;
				BaselineConfig config = baselineService.findBaselineConfig(bltb.getBaselineConfigId());
				if (config == null){
					builder.append("?(b), ");					
				} else {
					builder.append(config.getName() + "(b), ");
				}
			} else {
				builder.append("?, ");
			}
		}
		// strip the trailing ", " and keep a truncated version for display
		boundInfoLong = builder.toString().substring(0, Math.max(0, builder.length() - 2));
		// Same 90-character cut as elsewhere: a 95-character summary becomes its first 90
		// characters plus " ...".
		if (boundInfoLong.length() <= 90) {
			boundInfoShort = boundInfoLong;
			isBoundShort = true;
		} else {
			boundInfoShort = boundInfoLong.substring(0, 90) + " ...";
			isBoundShort = false;
		}
	}
	/**
	 * Falls back to the raw state, or "" for a null state, when the bean's map gives no non-blank
	 * name or the lookup throws, as it does with a null map.
	 */
	public String interpretState(String stateString) {
		String returnVal = stateString == null? "" : stateString;
		try {
			String mVal = ((ThresholdGridBean) getDataRow()).interpretState(stateString);
			if (mVal != null && !mVal.trim().equals(""))
				returnVal = mVal;
		} catch (Exception e) {
			CAT.debug("error interpreting state " + stateString, e);
		}
		return  returnVal;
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
	/**
	 * Adds the rights and the bound summary fields to the row's JSON object.
	 */
	@Override
	protected void fillJSONFields(JSONObject jsonObject) {
		jsonObject.put("canRead", this.canRead);
		jsonObject.put("canWrite", this.canWrite);
		jsonObject.put("canControl", this.canControl);
		jsonObject.put("boundInfoLong", getBoundInfoLong());
		jsonObject.put("boundInfoShort", getBoundInfoShort());
		jsonObject.put("isBoundShort", getIsBoundShort());
	}

	/**
	 * Deletion needs both read and write; control alone is not enough.
	 */
	public boolean canDelete() {
		return canRead && canWrite;
	}
}
