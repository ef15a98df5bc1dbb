/*
 * Mirrors one threshold bound as editable form fields and turns those fields back into a
 * service-layer bound. A wrapper is built either empty, for a new bound, or from an existing
 * bound, whose type-specific values are copied into the fields. Each setter of a type-specific
 * field also fixes the bound type, so the kind of the last field set decides what gets built.
 * Setters raise a dirty flag only when a value actually changes. generateThresholdBound reads that
 * flag and rebuilds or refreshes the held bound through IThresholdService only when something was
 * edited.
 */
package com.raldaro.nitro.admin.ui.data.threshold.impl;

import com.raldaro.nitro.admin.ui.xwork.action.threshold.ThresholdActionConstants.BOUNDTYPE;
import com.raldaro.nitro.service.sl.interfaces.threshold.BaselineThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.threshold.MetricThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.RegistryVariableThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;

/**
 * note that at any given time one and only value of bound type is valid
 */
public class ThresholdBoundWrapper {
	/**
	 * The bound being edited: the one wrapped, or the one last built by generateThresholdBound;
	 * null for a fresh wrapper until a valid generate.
	 */
	private ThresholdBound org = null;
	/**
	 * Null until a type-specific setter runs; the last such setter wins, e.g. setMetric followed
	 * by setConstant leaves the type Constant.
	 */
	private BOUNDTYPE boundType = null;
	private boolean	isOverride = false;
	private boolean	isInclusive = false;
	private String	state = "9";
	private double	stdDeviations = 0.0;
	private String	metric = "";
	private String	variable = "";
	private double	constantValue = 0.0;
	private String configId = "";
	private String baselineName = "";
	private String boundId = "";
	private String boundName = "";
	private String observation = "";
	
	/**
	 * Dirty flag: true means the fields differ from org and the next generate must write them out.
	 */
	private boolean shouldUpdate = false;
	/**
	 * Set from outside by the validity checks in ThresholdWrapper; nothing in this class reads it.
	 */
	private boolean isInvalid = false;
	
	/**
	 * A new wrapper starts dirty, so its first generate creates a bound, provided a type has been
	 * set by then.
	 */
	public ThresholdBoundWrapper(){
		shouldUpdate = true;
	}
	
	public ThresholdBoundWrapper(ThresholdBound bd){
		if(bd instanceof MetricThresholdBound){
			setMetric(((MetricThresholdBound)bd).getMetric());
			setStdDeviations(((MetricThresholdBound)bd).getNumStdDeviations());
		}else if(bd instanceof RegistryVariableThresholdBound){
			setVariable(((RegistryVariableThresholdBound)bd).getVariable());
		}else if(bd instanceof ConstantThresholdBound){
			setConstant(((ConstantThresholdBound)bd).getValue());
		}else if(bd instanceof BaselineThresholdBound){
			setConfigId(((BaselineThresholdBound)bd).getBaselineConfigId());
			setBoundId(((BaselineThresholdBound)bd).getBoundId());
		}
		setIsInclusive(bd.isInclusive());
		setState(bd.getState());
		setIsOverride(bd.isOverride());
		// org is assigned only after the setters, and the flag is cleared last, because each
		// setter above may have raised shouldUpdate; an unedited wrapper therefore hands back the
		// wrapped bound unchanged.
		org = bd;
		shouldUpdate = false;
	}
	
	public boolean shouldUpdate(){
		return shouldUpdate;
	}
	
	/**
	 * Returns org untouched when nothing changed; otherwise validates, reuses org if its class
	 * matches the current type or asks the service for a new one, copies the fields in and clears
	 * the flag. Returns null, leaving the flag raised, when validation fails.
	 */
	public ThresholdBound generateThresholdBound(IThresholdService thresholdService){
		if(shouldUpdate){
			if(false == isValidForType()){
				return null;
			}
			// A new bound is needed when there is none yet or the user switched type, e.g. a
			// wrapped constant bound whose type became Metric gets a fresh metric bound.
			boolean createNewFlag = false;
			if(org == null){
				createNewFlag = true;
			}else if(getIsBoundTypeConstant() && !(org instanceof ConstantThresholdBound)){
				createNewFlag = true;
			}else if(getIsBoundTypeMetric() && !(org instanceof MetricThresholdBound)){
				createNewFlag = true;
			}else if(getIsBoundTypeRegistry() && !(org instanceof RegistryVariableThresholdBound)){
				createNewFlag = true;
			}else if(getIsBoundTypeBaseline() && !(org instanceof BaselineThresholdBound)){
				createNewFlag = true;
			}
			
			if(getIsBoundTypeConstant()){
				if(createNewFlag){
					org = thresholdService.createConstantThresholdBound();
				}
				((ConstantThresholdBound) org).setValue(getConstant());
			}else if(getIsBoundTypeMetric()){
				if(createNewFlag){
					org = thresholdService.createMetricThresholdBound();
				}
				((MetricThresholdBound)org).setMetric(getMetric());
				((MetricThresholdBound)org).setNumStdDeviations(getStdDeviations());
			}else if(getIsBoundTypeRegistry()){
				if(createNewFlag){
					org = thresholdService.createRegistryVariableThresholdBound();
				}
				((RegistryVariableThresholdBound) org).setVariable(getVariable());
			}else if(getIsBoundTypeBaseline()){
				if(createNewFlag){
					org = thresholdService.createBaselineThresholdBound();
				}
				((BaselineThresholdBound) org).setBaselineConfigId(getConfigId());
				((BaselineThresholdBound) org).setBoundId(getBoundId());
			}
			// Inclusive and state are written for every type, whether org was reused or newly
			// created.
			org.setInclusive(getIsInclusive());
			org.setState(getState());
			shouldUpdate = false;
		}
		
		return org;
	}
	
	/**
	 * Requires a type and a state, then the fields that type needs: registry needs a non-blank
	 * variable, metric a non-blank metric and at least one standard deviation, baseline a
	 * non-blank config id and a non-null bound id; constant needs nothing more.
	 */
	private boolean isValidForType(){
		if(false == getIsBoundTypeDefined()){
			return false;
		}
		if(state == null){
			return false;
		}
		if(getIsBoundTypeRegistry()){
			if(variable==null || variable.trim().equals("")){
				return false;
			}
		}else if(getIsBoundTypeMetric()){
			if(metric==null || metric.trim().equals("")){
				return false;
			}
			// E.g. 0.5 deviations fails here, while 1.0 passes.
			if(stdDeviations < 1){
				return false;
			}
		}else if(getIsBoundTypeBaseline()){
			if(configId==null || configId.trim().equals("")){
				return false;
			}
			if(boundId == null){
				return false;
			}
		}else if(getIsBoundTypeConstant()){
			return true;
		}
		return true;
	}
	
	public boolean getIsBoundTypeDefined(){
		if(boundType != null){
			return true;
		}
		return false;
	}
	
	public boolean getIsBoundTypeRegistry(){
		if(boundType == BOUNDTYPE.Registry){
			return true;
		}
		return false;
	}
	
	public boolean getIsBoundTypeConstant(){
		if(boundType == BOUNDTYPE.Constant){
			return true;
		}
		return false;
	}
	
	public boolean getIsBoundTypeMetric(){
		if(boundType == BOUNDTYPE.Metric){
			return true;
		}
		return false;
	}
	
	public boolean getIsBoundTypeBaseline() {
		if (boundType == BOUNDTYPE.Baseline) {
			return true;
		}
		return false;
	}
	
	public boolean getIsInclusive() {
		return isInclusive;
	}

	public void setIsInclusive(boolean mIsInclusive) {
		if(isInclusive!=mIsInclusive){
			isInclusive = mIsInclusive;
			shouldUpdate = true;
		}
	}

	public String getMetric() {
		return metric;
	}

	/**
	 * Blank or null input is ignored and leaves both the metric and the type as they were; a new
	 * non-blank value also switches the type to Metric.
	 */
	public void setMetric(String mMetric) {
		if (mMetric==null || mMetric.trim().equals("")){
			return;
		}
		if (metric==null || (false == metric.equals(mMetric))) {
			metric = mMetric;
			boundType = BOUNDTYPE.Metric;
			shouldUpdate = true;
		}
	}

	public String getState() {
		return state;
	}

	public void setState(String mState) {
		// Null is ignored; because only non-null values are stored, state stays non-null and the
		// equals call is safe.
		if(mState!=null && false==state.equals(mState)){
			state = mState;
			shouldUpdate = true;
		}
	}

	public double getStdDeviations() {
		return stdDeviations;
	}

	public void setStdDeviations(double mStdDeviations) {
		if (stdDeviations!=mStdDeviations) {
			stdDeviations = mStdDeviations;
			shouldUpdate = true;
		}
	}

	public String getVariable() {
		return variable;
	}

	public void setVariable(String mVariable) {
		if (mVariable==null || mVariable.trim().equals("")){
			return;
		}
		if (variable == null || (false == variable.equals(mVariable))) {
			variable = mVariable;
			boundType = BOUNDTYPE.Registry;
			shouldUpdate = true;
		}
	}

	public double getConstant() {
		return constantValue;
	}

	/**
	 * Unlike the comparison in the other setters, this one also fires when the value is unchanged
	 * but the type is not yet Constant, so setting 0.0 on a metric wrapper still switches it to
	 * Constant.
	 */
	public void setConstant(double mConstant) {
		if (constantValue!=mConstant || boundType == null || boundType!=BOUNDTYPE.Constant) {
			constantValue = mConstant;
			boundType = BOUNDTYPE.Constant;
			shouldUpdate = true;
		}
	}

	public boolean getIsInvalid() {
		return isInvalid;
	}

	public void setInvalid(boolean isInvalid) {
		this.isInvalid = isInvalid;
	}

	public ThresholdBound getOriginal(){
		return org;
	}

	public String getBaselineName() {
		return this.baselineName;
	}

	/**
	 * Stores the name unless it is null while the type is already Baseline; any call that gets
	 * through forces the type to Baseline but does not mark the wrapper dirty.
	 */
	public void setBaselineName(String bName) {
		if (bName != null || boundType == null || boundType != BOUNDTYPE.Baseline) {
			baselineName = bName;
			boundType = BOUNDTYPE.Baseline;
		}
	}
	
	public String getConfigId() {
		return this.configId;
	}

	/**
	 * Same guard as setBaselineName, but also marks the wrapper dirty, because the config id is
	 * copied onto the built bound.
	 */
	public void setConfigId(String cId) {
		if (cId != null || boundType == null || boundType != BOUNDTYPE.Baseline) {
			configId = cId;
			boundType = BOUNDTYPE.Baseline;
			shouldUpdate = true;
		}
	}
	
	public String getBoundId() {
		return this.boundId;
	}

	/**
	 * Same guard as setConfigId; the bound id is also copied onto the built bound, so the wrapper
	 * is marked dirty.
	 */
	public void setBoundId(String bId) {
		if (bId != null || boundType == null || boundType != BOUNDTYPE.Baseline) {
			boundId = bId;
			boundType = BOUNDTYPE.Baseline;
			shouldUpdate = true;
		}
	}

	public String getObservation() {
		return observation;
	}

	/**
	 * Same guard as setBaselineName and, like it, does not raise shouldUpdate; ThresholdWrapper
	 * compares this value against the chosen metric.
	 */
	public void setObservation(String observation) {
		if (observation != null || boundType == null || boundType != BOUNDTYPE.Baseline) {
			this.observation = observation;
			boundType = BOUNDTYPE.Baseline;
		}
	}

	public String getBoundName() {
		return boundName;
	}

	public void setBoundName(String boundName) {
		if (boundName != null || boundType == null || boundType != BOUNDTYPE.Baseline) {
			this.boundName = boundName;
			boundType = BOUNDTYPE.Baseline;
		}
	}

	public boolean getIsOverride() {
		return isOverride;
	}

	/**
	 * Does not raise shouldUpdate, and generateThresholdBound does not copy this value onto the
	 * bound.
	 */
	public void setIsOverride(boolean isOverride) {
		this.isOverride = isOverride;
	}
}
