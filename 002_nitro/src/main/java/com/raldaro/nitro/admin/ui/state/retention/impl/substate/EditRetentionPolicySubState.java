/*
 * Holds the form state for editing a single lifecycle period of a retention policy. This includes
 * the wrapper being edited, the topology and property it belongs to, their indexes, and the ids of
 * the lifecycle and the period. The locale is copied once from the parent state and used to build
 * the editing wrapper. reset clears the selection, names and ids and resets the wrapper in place.
 */
package com.raldaro.nitro.admin.ui.state.retention.impl.substate;

import com.raldaro.nitro.admin.ui.data.retention.LifecyclePeriodWrapper;
import com.raldaro.nitro.admin.ui.state.retention.impl.ListRetentionPolicyState;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;

import java.util.Locale;

public class EditRetentionPolicySubState {

	/**
	 * The same wrapper is used for the whole life of this object; reset clears it but never
	 * replaces it.
	 */
	private LifecyclePeriodWrapper editingPeriod;

	private int topologyIndex = -1;
	private int propertyIndex = -1;

	private String topologyType;
	private String property;

	private String lifecyclePeriodId;
	private String lifecycleId;
	private Lifecycle lifecycle;
	private Locale locale;

	/**
	 * Copies the locale once, so a later change to the parent's locale does not reach this
	 * wrapper.
	 */
	public EditRetentionPolicySubState(ListRetentionPolicyState p) throws Exception {
		this.locale = p.getLocale();
		editingPeriod = new LifecyclePeriodWrapper(locale);
	}

	/**
	 * Clears the indexes, names, ids and period, but leaves the lifecycle reference and the locale
	 * unchanged.
	 */
	public void reset() {
		topologyIndex = -1;
		propertyIndex = -1;

		topologyType = null;
		property = null;

		lifecyclePeriodId = null;
		lifecycleId = null;
		
		editingPeriod.reset();
	}

	public LifecyclePeriodWrapper getEditingPeriod() {
		return editingPeriod;
	}

	public String getLifecycleId() {
		return lifecycleId;
	}

	public void setLifecycleId(String lifecycleId) {
		this.lifecycleId = lifecycleId;
	}

	public String getLifecyclePeriodId() {
		return lifecyclePeriodId;
	}

	public void setLifecyclePeriodId(String lifecyclePeriodId) {
		this.lifecyclePeriodId = lifecyclePeriodId;
	}

	public Lifecycle getLifecycle() {
		return lifecycle;
	}

	public void setLifecycle(Lifecycle lifecycle) {
		this.lifecycle = lifecycle;
	}

	public String getTopologyType() {
		return this.topologyType;
	}

	public void setTopologyType(String topologyType) {
		this.topologyType = topologyType;
	}

	public String getProperty() {
		return this.property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * Consolidates granularity and time period of the editing period
	 */
	public void updateTimePeriod() throws Exception {
		editingPeriod.getGranularity().updateTimePeriod();
		editingPeriod.getPeriod().updateTimePeriod();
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
}
