/*
 * Holds the form state for adding a retention policy. There is one main lifecycle period and three
 * optional extra periods, each switched on by its own flag. updatePeriod pairs a caller array with
 * the main period and then with the extras that are switched on, in order, and collects the
 * results into a set. getNumberOfDefinedLifecycles gives the length that array must have. After a
 * save, setSavedSuccess clears the form but keeps the topology and property indexes; reset also
 * clears the indexes.
 */
package com.raldaro.nitro.admin.ui.state.retention.impl.substate;

import com.raldaro.nitro.admin.ui.data.retention.LifecyclePeriodWrapper;
import com.raldaro.nitro.admin.ui.state.retention.impl.ListRetentionPolicyState;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.Set;

public class AddRetentionPolicySubState {

	private String topologyType;
	private String property;

	/**
	 * All four wrappers exist at all times. Only the isPeriodNDefined flags decide which extras
	 * count.
	 */
	private LifecyclePeriodWrapper mainPeriod;
	private LifecyclePeriodWrapper extraPeriod0;
	private LifecyclePeriodWrapper extraPeriod1;
	private LifecyclePeriodWrapper extraPeriod2;

	private boolean isPeriod0Defined = false;
	private boolean isPeriod1Defined = false;
	private boolean isPeriod2Defined = false;

	/**
	 * A value of -1 means no topology or property is selected.
	 */
	private int topologyIndex = -1;
	private int propertyIndex = -1;

	/**
	 * Starts as true. It is stored and returned here but nothing in this class reads it.
	 */
	private boolean copySuper = true;

	/**
	 * The constructor will create even the disabled extra categories
	 */
	public AddRetentionPolicySubState(ListRetentionPolicyState p) throws Exception {

		mainPeriod = new LifecyclePeriodWrapper(p.getLocale());
		extraPeriod0 = new LifecyclePeriodWrapper(p.getLocale());
		extraPeriod1 = new LifecyclePeriodWrapper(p.getLocale());
		extraPeriod2 = new LifecyclePeriodWrapper(p.getLocale());
	}

	/**
	 * Clears the names, the extra flags and all four periods, but keeps topologyIndex and
	 * propertyIndex.
	 */
	public void setSavedSuccess() {
		this.topologyType = null;
		this.property = null;
		this.setIsPeriod0Defined(false);
		this.setIsPeriod1Defined(false);
		this.setIsPeriod2Defined(false);

		mainPeriod.reset();
		extraPeriod0.reset();
		extraPeriod1.reset();
		extraPeriod2.reset();
	}

	public void reset() {
		topologyIndex = -1;
		propertyIndex = -1;
		setSavedSuccess();
	}

	/**
	 * Call this method when new period values are available.
	 */
	public Set<LifecyclePeriod> updatePeriod(LifecyclePeriod[] newPeriod) throws Exception {

		Set<LifecyclePeriod> returnPeriod = CollectionFactory.getSet();
		if (!mainPeriod.getPeriod().isTimeSet()) {
			return returnPeriod; // no action
		}
		if (newPeriod == null) {
			throw new Exception("Must have at least one LifecyclePeriod in the array");
		} else {
			int definedCycleNum = getNumberOfDefinedLifecycles();
			if (definedCycleNum != newPeriod.length) {
				throw new Exception("Number of defined cycles are: " + definedCycleNum + ", and array has: "
						+ newPeriod.length);
			}
		}
		returnPeriod.add(mainPeriod.createLifecyclePeriod(newPeriod[0]));
		int cNum = 1;
		if (getIsPeriod0Defined()) {
			returnPeriod.add(extraPeriod0.createLifecyclePeriod(newPeriod[cNum]));
			cNum++;
		}
		if (getIsPeriod1Defined()) {
			returnPeriod.add(extraPeriod1.createLifecyclePeriod(newPeriod[cNum]));
			cNum++;
		}
		if (getIsPeriod2Defined()) {
			returnPeriod.add(extraPeriod2.createLifecyclePeriod(newPeriod[cNum]));
			cNum++;
		}
		return returnPeriod;
	}

	/**
	 * You always have the main category.
	 */
	public int getNumberOfDefinedLifecycles() {
		int retVal = 1;
		if (getIsPeriod0Defined()) {
			retVal++;
		}
		if (getIsPeriod1Defined()) {
			retVal++;
		}
		if (getIsPeriod2Defined()) {
			retVal++;
		}
		return retVal;
	}

	public String getTopologyType() {
		return this.topologyType;
	}

	public void setTopologyType(String topologyType) {
		this.topologyType = topologyType;
	}

	public LifecyclePeriodWrapper getExtraPeriod0() {
		return extraPeriod0;
	}

	public LifecyclePeriodWrapper getExtraPeriod1() {
		return extraPeriod1;
	}

	public LifecyclePeriodWrapper getExtraPeriod2() {
		return extraPeriod2;
	}

	public LifecyclePeriodWrapper getMainPeriod() {
		return mainPeriod;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public boolean getIsPeriod0Defined() {
		return isPeriod0Defined;
	}

	public void setIsPeriod0Defined(boolean isPeriod0Defined) {
		this.isPeriod0Defined = isPeriod0Defined;
	}

	public boolean getIsPeriod1Defined() {
		return isPeriod1Defined;
	}

	public void setIsPeriod1Defined(boolean isPeriod1Defined) {
		this.isPeriod1Defined = isPeriod1Defined;
	}

	public boolean getIsPeriod2Defined() {
		return isPeriod2Defined;
	}

	public void setIsPeriod2Defined(boolean isPeriod2Defined) {
		this.isPeriod2Defined = isPeriod2Defined;
	}

	public int getPropertyIndex() {
		return propertyIndex;
	}

	public void setPropertyIndex(int propertyIndex) {
		this.propertyIndex = propertyIndex;
	}

	public int getTopologyIndex() {
		return topologyIndex;
	}

	public void setTopologyIndex(int topologyIndex) {
		this.topologyIndex = topologyIndex;
	}

	public void setCopySuper(boolean bool) {
		this.copySuper = bool;
	}

	public boolean getCopySuper() {
		return this.copySuper;
	}
}
