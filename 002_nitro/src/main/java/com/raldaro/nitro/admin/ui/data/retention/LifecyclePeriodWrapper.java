/*
 * Adapts one LifecyclePeriod for editing. Its age and granularity, both millisecond lengths, each
 * sit in a TimePeriodHelper that stages new values through setNewTimeLength and setNewUnit.
 * createLifecyclePeriod validates both helpers with updateTimePeriod and copies the resulting
 * lengths into a caller-supplied LifecyclePeriod. The ids and the inherited flag are carried along
 * for display.
 */
package com.raldaro.nitro.admin.ui.data.retention;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class supports the configuration related to retention policies per {@link RetentionPolicyWrapper}
 */

public class LifecyclePeriodWrapper {
	private final static LogCategory CAT = LogCategory
			.getInstance(LifecyclePeriodWrapper.class);
	private LifecyclePeriod lifecycleperiod;
	private TimePeriodHelper period;
	private TimePeriodHelper granularity;
	private Locale locale;
	private String retentionPolicyId;
	private String lifecycleId;
	private String lifecyclePeriodId;
	private boolean isInherited = false;

	/**
	 * Starts both helpers from a length of 1 and wraps no period, so getLifecycleperiod returns
	 * null for such an entry.
	 */
	public LifecyclePeriodWrapper(Locale loc) throws Exception {
		locale = loc;
		period = new TimePeriodHelper(1, loc);
		granularity = new TimePeriodHelper(1, loc);
	}

	/**
	 * The helpers derive a unit from the stored millisecond age and granularity, and they throw if
	 * no unit divides a value exactly.
	 */
	public LifecyclePeriodWrapper(LifecyclePeriod mPeriod, Locale loc,
			boolean isInherited) throws Exception {
		locale = loc;
		lifecycleperiod = mPeriod;
		setLifecyclePeriodId(lifecycleperiod.getID());
		period = new TimePeriodHelper(lifecycleperiod.getAge(), loc);

		granularity = new TimePeriodHelper(lifecycleperiod.getGranularity(),
				loc);
		this.isInherited = isInherited;
	}

	public LifecyclePeriod getLifecycleperiod() {
		return lifecycleperiod;
	}

	public void reset() {
		period.reset();
		granularity.reset();
	}

	/**
	 * Period is checked before granularity, and each failure is rethrown with a localized prefix.
	 * newPeriod is changed only after both checks pass.
	 */
	public LifecyclePeriod createLifecyclePeriod(LifecyclePeriod newPeriod)
			throws Exception {
		ResourceBundle msgs = ResourceBundle.getBundle(
				"com.raldaro.nitro.admin.ui.messages.retention.RetentionMessages",
				locale);
		try {
			period.updateTimePeriod();
		} catch (Exception e) {
			CAT.debug("createLofecyclePeriod got exception trying to update period:" + e, e);
			throw new Exception(
					msgs.getString("timeunit_error_rollup")
							+ ": " + e, e);
		}

		try {
			granularity.updateTimePeriod();
		} catch (Exception e) {
			CAT.debug("createLofecyclePeriod got exception trying to update granularity:" + e, e);
			throw new Exception(
					msgs.getString("timeunit_error_granularity")
							+ ": " + e, e);
		}

		// An age of PURGE, held as Long.MAX_VALUE, is refused here even though updateTimePeriod
		// accepts it; granularity gets no such check.
		if (period.getOriginalTimeLength() == Long.MAX_VALUE)
			throw new Exception(
					msgs.getString("timeunit_error_age_purge"));

		// For example, an age of 3 in a unit of 3600000 ms is written as 10800000.
		newPeriod.setGranularity(granularity.getOriginalTimeLength());
		newPeriod.setAge(period.getOriginalTimeLength());
		return newPeriod;

	}

	public TimePeriodHelper getGranularity() {
		return granularity;
	}

	public TimePeriodHelper getPeriod() {
		return period;
	}

	/**
	 * As with the other id getters, null reads back as an empty string.
	 */
	public String getLifecycleId() {
		if (lifecycleId == null)
			return "";
		return lifecycleId;
	}

	public void setLifecycleId(String lifecycleId) {
		this.lifecycleId = lifecycleId;
	}

	public String getLifecyclePeriodId() {
		if (lifecyclePeriodId == null)
			return "";
		return lifecyclePeriodId;
	}

	public void setLifecyclePeriodId(String lifecyclePeriodId) {
		this.lifecyclePeriodId = lifecyclePeriodId;
	}

	public String getRetentionPolicyId() {
		if (retentionPolicyId == null)
			return "";
		return retentionPolicyId;
	}

	public void setRetentionPolicyId(String retentionPolicyId) {
		this.retentionPolicyId = retentionPolicyId;
	}

	public boolean getIsInherited() {
		return isInherited;
	}

	public void setInherited(boolean isInherited) {
		this.isInherited = isInherited;
	}

}
