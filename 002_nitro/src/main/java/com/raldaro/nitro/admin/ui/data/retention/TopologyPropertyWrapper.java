/*
 * Extends PropertyInfo with the retention policies attached to one TopologyProperty, plus an
 * IconHolder. setRetentionPolicies copies the given policies into a list, notes whether any of
 * them is core or default, and totals their lifecycle periods for display.
 */
package com.raldaro.nitro.admin.ui.data.retention;

import com.raldaro.nitro.admin.ui.data.common.scoping.PropertyInfo;
import com.raldaro.nitro.model.topology.TopologyProperty;

import java.util.ArrayList;
import java.util.Set;

/**
 *
 * This class supports the configuration related to topologyProperties per {@link RetentionPolicyWrapper}
 */

public class TopologyPropertyWrapper extends PropertyInfo {

	private IconHolder icons = new IconHolder();
	private TopologyProperty property;
	private ArrayList<RetentionPolicyWrapper> policy = new ArrayList<RetentionPolicyWrapper>();
	/**
	 * -1 means not yet counted. setRetentionPolicies recomputes the value, so the lazy path in the
	 * getter runs only if that method was never called.
	 */
	private int retentionPolicyAndLifecycleNum = -1;
	private boolean hasCoreOrDefault = false;

	public TopologyPropertyWrapper(TopologyProperty prop) {
		super(prop);
		this.property = prop;
	}

	public TopologyPropertyWrapper(TopologyProperty prop,
			Set<RetentionPolicyWrapper> rt) {
		this(prop);
		setRetentionPolicies(rt);
	}

	/**
	 * hasCoreOrDefault is only ever set to true, so a later call with no core or default policy
	 * keeps an earlier true. List order follows the Set's iteration order.
	 */
	public void setRetentionPolicies(Set<RetentionPolicyWrapper> rt) {
		policy.clear();
		for (RetentionPolicyWrapper wp : rt) {
			if (wp.getIsCore() || wp.getIsDefault()) {
				hasCoreOrDefault = true;
			}
			policy.add(wp);
		}
		initNums();
	}

	public boolean getHasCoreOrDefault() {
		return hasCoreOrDefault;
	}

	public TopologyProperty getProperty() {
		return property;
	}

	public ArrayList<RetentionPolicyWrapper> getRetentionPolicies() {
		return policy;
	}

	public int getRetentionPolicyNum() {
		return policy.size();
	}

	/**
	 * Returns the same total as getRetentionPolicyAndLifecycleNum; no inherited filtering happens
	 * here.
	 */
	public int getRetentionPolicyAndLifecycleNumNonInherit() {
		return getRetentionPolicyAndLifecycleNum();
	}

	private void initNums() {
		retentionPolicyAndLifecycleNum = 0;
		for (RetentionPolicyWrapper mWp : policy) {
			retentionPolicyAndLifecycleNum += mWp.getLifecyclePeriodNum();
		}
	}

	public int getRetentionPolicyAndLifecycleNum() {
		if (retentionPolicyAndLifecycleNum == -1) {
			initNums();
		}
		return retentionPolicyAndLifecycleNum;
	}

	public IconHolder getIcons() {
		return icons;
	}

}
