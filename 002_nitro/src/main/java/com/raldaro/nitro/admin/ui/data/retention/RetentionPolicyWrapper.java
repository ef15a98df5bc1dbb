/*
 * Pairs a RetentionPolicy with its Lifecycle for display. setInformation copies the policy's
 * topology type and property name and decides whether the policy is owned by the given topology or
 * inherited from another. It then rebuilds the list of LifecyclePeriodWrapper entries from the
 * lifecycle's periods in LifecyclePeriodComparatorD order. updateLifecycle writes the wrapped
 * periods back into the lifecycle as a new set.
 */
package com.raldaro.nitro.admin.ui.data.retention;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is a wrapper of {@link RetentionPolicy} which is used to support
 * the display on web pages.
 * 
 */
public class RetentionPolicyWrapper {
	private final static LogCategory CAT = LogCategory
			.getInstance(RetentionPolicyWrapper.class);
	private Lifecycle lifecycle;
	private RetentionPolicy retentionPolicy;
	private String topologyTypeName;
	private String propertyName;
	private String realTopologyName;
	private boolean isCoreObservationLifecycle = false;
	private boolean isDefaultObservationLifecycle = false;
	/**
	 * Starts true and is only ever cleared, so calling setInformation again with a non-matching
	 * topology keeps an earlier false.
	 */
	private boolean isInherited = true;
	/**
	 * policy support the display of the information on web pages
	 */
	private ArrayList<LifecyclePeriodWrapper> policy = new ArrayList<LifecyclePeriodWrapper>();

	public RetentionPolicyWrapper(RetentionPolicy rt, Lifecycle lc,
			Locale loc, String orgTopologyName, boolean isCore, boolean isDefault) {
		setInformation(rt, lc, loc, orgTopologyName, isCore, isDefault);
	}

	public void setInformation(RetentionPolicy rt, Lifecycle lc, Locale locale,
			String orgTopologyName, boolean isCore, boolean isDefault) {
		realTopologyName = orgTopologyName;
		retentionPolicy = rt;
		lifecycle = lc;
		if (retentionPolicy != null) {
			topologyTypeName = retentionPolicy.getTopologyType();
			propertyName = retentionPolicy.getObservationProperty();
		} else {
			topologyTypeName = null;
			propertyName = null;
		}

		// A policy is owned only when its topology type equals orgTopologyName. isCore and
		// isDefault are recorded only in that case; otherwise they keep their prior values.
		if (realTopologyName != null && realTopologyName.equals(topologyTypeName)) {
			isInherited = false;
			isCoreObservationLifecycle = isCore;
			isDefaultObservationLifecycle = isDefault;
		}

		policy.clear();
		// Besides sorting, the TreeSet keeps only one of any periods that compare equal, such as
		// two with equal granularity and ID that the parent comparator also ties.
		TreeSet<LifecyclePeriod> sortedSet = new TreeSet<LifecyclePeriod>(
				new LifecyclePeriodComparatorD());
		if (lifecycle != null && lifecycle.getPeriods() != null) {
			sortedSet.addAll(lifecycle.getPeriods());
			for (LifecyclePeriod mPeriod : sortedSet) {
				try {
					// skip periods with a null or blank ID
					if (mPeriod.getID() != null && !mPeriod.getID().trim().equals(""))
					{
						// Each entry takes this wrapper's inherited flag, already settled above.
						// If building an entry throws, it is logged and skipped, so the list may
						// be shorter than the period set.
						LifecyclePeriodWrapper lcpw = new LifecyclePeriodWrapper(
								mPeriod, locale, getIsInherited());
						lcpw.setLifecycleId(lifecycle.getId());
						lcpw.setRetentionPolicyId(rt.getId());
						policy.add(lcpw);
					}
				} catch (Exception e) {
					CAT.debug("unexpected LifecyclePeriod: " + e, e);
				}
			}
		}
	}

	public boolean getIsCore() {
		return isCoreObservationLifecycle;
	}

	public boolean getIsDefault() {
		return isDefaultObservationLifecycle;
	}

	public boolean getIsInherited() {
		return isInherited;
	}

	public String getTopologyTypeName() {
		if (topologyTypeName != null)
			return topologyTypeName;
		return "";
	}

	public String getPropertyName() {
		if (propertyName != null)
			return propertyName;
		return "";
	}

	public ArrayList<LifecyclePeriodWrapper> getLifecyclePeriod() {
		return policy;
	}

	public int getLifecyclePeriodNum() {
		return policy.size();
	}

	public void updateLifecycle() {
		Set<LifecyclePeriod> newPeriod = CollectionFactory.getSet();
		for (LifecyclePeriodWrapper wp : policy) {
			newPeriod.add(wp.getLifecycleperiod());
		}
		// Requires a non-null lifecycle. Periods left out of policy, such as those with a blank
		// ID, are not in the new set.
		lifecycle.setPeriods(newPeriod);
	}

	public String getPolicyId() {
		return retentionPolicy.getId();
	}

}
