package com.raldaro.nitro.admin.ui.data.retention;

import com.raldaro.nitro.model.topology.TopologyType;

import java.util.ArrayList;
import java.util.Set;

/**
 * This class is a wrapper of {@link TopologyType} for supporting the display
 * of the information of retention policies per topology type
 */

public class TopologyTypeWrapper {

	private IconHolder icons = new IconHolder();
	private TopologyType topologyType;

	/**
	 * policy: a list of the retention policy wrappers
	 */
	private ArrayList<RetentionPolicyWrapper> policy = new ArrayList<RetentionPolicyWrapper>();

	/**
	 * properties: its properties that have their own retention policy
	 */
	private ArrayList<TopologyPropertyWrapper> properties = new ArrayList<TopologyPropertyWrapper>();

	private int retentionPolicyAndLifecycleNum = -1;
	private int retentionPolicyAndLifecycleNumNonInherit = -1;

	private boolean hasCoreOrDefault = false;

	private boolean isInherited = false;

	public TopologyTypeWrapper(TopologyType tType) {
		this.topologyType = tType;
	}

	public void setRetentionPolicies(Set<RetentionPolicyWrapper> rt) {
		policy.clear();
		for (RetentionPolicyWrapper rw : rt) {
			// A policy from another topology type marks this type as inherited but is still
			// listed. Neither flag is cleared on a later call.
			if (rw.getTopologyTypeName().equals(getName())) {
				if (rw.getIsDefault() || rw.getIsCore()) {
					hasCoreOrDefault = true;
				}
			} else
				isInherited = true;
			policy.add(rw);
		}
		initNums();
	}

	public boolean getIsInherited() {
		return isInherited;
	}

	public boolean getHasCoreOrDefault() {
		return hasCoreOrDefault;
	}

	public ArrayList<RetentionPolicyWrapper> getRetentionPolicies() {
		return policy;
	}

	public int getRetentionPolicyNum() {
		return policy.size();
	}

	public TopologyType getTopologyType() {
		return topologyType;
	}

	public String getName() {
		return topologyType.getName();
	}

	/**
	 * Counts all periods, and separately only those from policies this type owns; both -1 values
	 * mean not yet counted.
	 */
	private void initNums() {
		retentionPolicyAndLifecycleNumNonInherit = 0;
		retentionPolicyAndLifecycleNum = 0;
		for (RetentionPolicyWrapper mWp : policy) {
			retentionPolicyAndLifecycleNum += mWp.getLifecyclePeriodNum();

			if (!mWp.getIsInherited()) // isInherited is false
				retentionPolicyAndLifecycleNumNonInherit += mWp
						.getLifecyclePeriodNum();
		}
	}

	/**
	 * True when this type has no periods of its own; inherited policies do not count.
	 */
	public boolean getIsBrandNew() {
		if (getRetentionPolicyAndLifecycleNumNonInherit() == 0)
			return true;
		return false;
	}

	public int getRetentionPolicyAndLifecycleNumNonInherit() {
		if (retentionPolicyAndLifecycleNumNonInherit == -1) {
			initNums();
		}
		return retentionPolicyAndLifecycleNumNonInherit;
	}

	public int getRetentionPolicyAndLifecycleNum() {
		if (retentionPolicyAndLifecycleNum == -1) {
			initNums();
		}
		return retentionPolicyAndLifecycleNum;
	}

	public ArrayList<TopologyPropertyWrapper> getProperties() {
		return properties;
	}

	public int getPropertyNum() {
		return properties.size();
	}

	/**
	 * Set hasCoreOrDefault to be true if there is a property in which the
	 * hasCoreOrDefault is true.
	 * 
	 * @param p
	 */
	public void setProperties(Set<TopologyPropertyWrapper> p) {
		// Only sets hasCoreOrDefault, never clears it, so flags from setRetentionPolicies are
		// kept.
		properties.clear();
		for (TopologyPropertyWrapper tp : p) {
			if (tp.getHasCoreOrDefault()) {
				hasCoreOrDefault = true;
			}
			properties.add(tp);
		}
	}

	public long getId() {
		return topologyType.getID();
	}

	public IconHolder getIcons() {
		return icons;
	}
}
