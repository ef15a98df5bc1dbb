/*
 * Backs the threshold details page. execute loads an existing threshold by id into an
 * EditThresholdState stored under "#{dialog.data}", and every later action takes that state back
 * through initErrorCheck and edits it in place. Bound editing works as in the create wizard, but
 * its outcomes are "success", so the page redisplays with any error message. saveThreshold builds
 * a Threshold from the edited wrapper, saves it, reloads the wrapper and invalidates the row cache
 * entry. updateMetricList and updateThresholdLevel recompute the choices that depend on topology
 * type, metric and level.
 */
package com.raldaro.nitro.admin.ui.xwork.action.threshold.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.threshold.impl.ThresholdBoundWrapper;
import com.raldaro.nitro.admin.ui.data.threshold.impl.ThresholdWrapper;
import com.raldaro.nitro.admin.ui.state.threshold.impl.EditThresholdState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.threshold.ThresholdAction;
import com.raldaro.nitro.admin.ui.xwork.action.threshold.ThresholdActionConstants;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservationTypeKey;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineConfig;
import com.raldaro.nitro.service.sl.interfaces.threshold.BaselineThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.MetricThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.RegistryVariableThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;

import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Action class for every action performed on the threshold details page
 */
public class EditThresholdAction extends ThresholdAction {
    /** Log category */
    private final static LogCategory CAT = LogCategory.getInstance(EditThresholdAction.class);

    /**
     * Error texts by key, loaded with the JVM default locale rather than getLocale().
     */
    private ResourceBundle errMsgs = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.threshold.ThresholdMessages");
    /**
     * State name given to new bounds; inside the action methods a local EditThresholdState called
     * state hides it, so the bound code reads it through getState().
     */
    private String        state;
    private boolean       isInclusive = false;
    private boolean       isOverride = false;
    private double        constValue;
    private String        variable;
    private String        metric;
    private double        standardDeviation;
    private String        baseline;
    private String        boundId;

    /**
     * Null until setBoundType runs; addBound reports a null type as an error.
     */
    private ThresholdActionConstants.BOUNDTYPE boundType;
    /**
     * Row index for the move actions; -1 is rejected, while the int default is 0.
     */
    private int           boundIndex;

    public EditThresholdAction() {
    }

    @Override
    public String execute() {
        initSecurityHelper();

    	try {
			// With no id, the error id is set to an empty string and no From value is stored,
			// unlike in the not-found case below.
			if (getId() == null){
			    setValue("Error_Id", "");
				return "thresholdnotfound";
			}

			// A null wrapper is treated as not found. The trimmed id and the origin page are
			// stored for the not-found page, and the origin defaults to "ThresholdList" when no
			// From value was given.
			ThresholdWrapper wp = initThreshold();
			if (wp == null){
				setValue("Error_Id", getId().trim());
                if(getFrom()==null){
                    setValue("From", "ThresholdList");
                }else{
                    setValue("From", getFrom().trim());
                }
				CAT.log("thresholdNotFound", getId());
				return "thresholdnotfound";
			}

			// The state is built from the loaded wrapper and the metric properties returned for
			// its topology type and current metric; its levels come from the wrapper's threshold
			// level.
			EditThresholdState state = new EditThresholdState(getLocale(), wp, getMetricPropertiesForTopologyMinusExistingPropertyPlusProperty(wp.getTopologyType(), wp.getMetric()));
			state.setLevels(getLevelsForEnumeration(wp.getThresholdLevel()));
			String fromValue = getFrom();
			// From is copied into the state only when it is non-blank; otherwise the state keeps
			// whatever its constructor set.
			if (fromValue != null && !fromValue.trim().equals("")){
				state.setFrom(fromValue);
			}

			setValue("#{dialog.data}", state);
			return "success";
    	} catch(Exception e) {
    	    CAT.log("errorExecute", String.valueOf(e), e);
    		return "failure";
    	}
    }

	/**
	 * Recomputes the level choices from the level currently held in the state.
	 */
	public String updateThresholdLevel(){
        EditThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }

		state.setLevels(getLevelsForEnumeration(state.getThresholdLevel()));
		return "success";
	}

    /**
     * Hands the state the given metric and registry sets plus the result of
     * checkIfOtherTopologyMetricCombinationExist for its topology type, metric and threshold id.
     * It always returns true and does not go through initErrorCheck, so the error and saved flags
     * are left as they are.
     */
    public boolean updateValidity(EditThresholdState state, Set<String> metricSet, Set<String> registries) {
    	state.updateValidity(metricSet, registries, checkIfOtherTopologyMetricCombinationExist(state.getTopologyType(), state.getMetric(), state.getThresholdId()));
    	return true;
    }

    /**
     * Same contract as in the create wizard: it clears the error and saved flags, turns a wrong
     * state type into SessionSharingException, and returns null when nothing is stored.
     */
    private EditThresholdState initErrorCheck() {
        EditThresholdState state = null;
        try {
            state = (EditThresholdState) getValue("#{dialog.data}");
        }
        catch (ClassCastException e) {
            CAT.log("errorSessionSharing", String.valueOf(e), e);
            throw new SessionSharingException(e);
        }

        if (state != null) {
            state.setIsError(false);
            state.setIsSaved(false);
        }
        return state;
    }
    
    public String moveDownBound() {
        EditThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }

        // Only -1 is rejected; other indices go to moveDown as they are, and an exception from it
        // becomes the page error.
        if (getBoundIndex() == -1) {
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("threshold_bound_index_empty"));
            CAT.log("errorMoveDownWithNoIndex");
            return "success";
        }

        try {
            state.getThresholdWrapper().moveDown(getBoundIndex());
        }
        catch (Exception e) {
            CAT.log("errorMoveDown", String.valueOf(e), e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
        }
        return "success";
    }

    public String moveUpBound() {
        EditThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }

        // Mirror of moveDownBound, calling moveUp instead.
        if (getBoundIndex() == -1) {
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("threshold_bound_index_empty"));
            CAT.log("errorMoveUpWithNoIndex");
            return "success";
        }

        try {
            state.getThresholdWrapper().moveUp(getBoundIndex());
        }
        catch (Exception e) {
            CAT.log("errorMoveUp", String.valueOf(e), e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
        }
        return "success";
    }    
    
    public String removeBounds() {

        EditThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }

        try {
            // Removes the bounds marked as selected in the wrapper; nothing is saved until
            // saveThreshold runs.
            state.getThresholdWrapper().removeSelectedBounds();
        }
        catch (Exception e) {
            CAT.log("errorDeleteBounds", String.valueOf(e), e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
        }
        return "success";

    }

    public String addBound() {
        EditThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }
        // A request without a bound type stops here and redisplays the page with a message.
        if (boundType == null) {
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("threshold_bound_no_type"));
            return "success";
        }
        ThresholdBound tb = null;
        try {
            
            String boundName = null;
            String baselineName = null;
            
            if (boundType == ThresholdActionConstants.BOUNDTYPE.Constant) {
                tb = getThresholdService().createConstantThresholdBound();
                ((ConstantThresholdBound) tb).setValue(getConstValue());
            } else if (boundType == ThresholdActionConstants.BOUNDTYPE.Metric) {
                tb = getThresholdService().createMetricThresholdBound();
                ((MetricThresholdBound) tb).setMetric(getMetric());
                ((MetricThresholdBound) tb).setNumStdDeviations(getStandardDeviation());
            } else if (boundType == ThresholdActionConstants.BOUNDTYPE.Registry) {
                tb = getThresholdService().createRegistryVariableThresholdBound();
                ((RegistryVariableThresholdBound) tb).setVariable(getVariable());
            } else if (boundType == ThresholdActionConstants.BOUNDTYPE.Baseline) {
                tb = getThresholdService().createBaselineThresholdBound();
                // Splits "id,name" at the first comma: for example, "17,Weekly" gives config id
                // "17" and name "Weekly". Without a comma, substring throws, and the catch reports
                // it as the page error.
                int comma = getBaseline().indexOf(",");
                ((BaselineThresholdBound) tb).setBaselineConfigId(getBaseline().substring(0, comma));
                baselineName = getBaseline().substring(comma + 1);
                comma = getBoundId().indexOf(",");
                ((BaselineThresholdBound) tb).setBoundId(getBoundId().substring(0, comma));
                boundName = getBoundId().substring(comma + 1);
            }
            // Reached only when boundType matches none of the four branches.
            if (tb == null) {
                state.setIsError(true);
                state.setErrorMsg(errMsgs.getString("threshold_bound_unknown_type") + "(" + boundType + ")");
                return "success";
            }
            tb.setInclusive(getIsInclusive());
            tb.setOverride(getIsOverride());
            tb.setState(getState());
            ThresholdBoundWrapper newBound = new ThresholdBoundWrapper(tb);
            // The baseline observation is taken from the state's metric rather than the metric
            // field used for Metric bounds.
            if (boundType == ThresholdActionConstants.BOUNDTYPE.Baseline) {
                newBound.setObservation(state.getMetric());
                newBound.setBaselineName(baselineName);
                newBound.setBoundName(boundName);
            }
            state.getThresholdWrapper().addBound(newBound);

        }
        catch (Exception e) {
            CAT.log("errorAddBound", String.valueOf(e), e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
        }

        return "success";

    }

    public String saveThreshold() {
    	 EditThresholdState state = initErrorCheck();
         if (state == null) {
             return "failure";
         }
 		try{
 			// Builds a Threshold from the edited wrapper with the state's topology type, metric
 			// and level, then saves it.
 			Threshold updatedThreshold = state.getThresholdWrapper().updateThreshold(state.getTopologyType(), state.getMetric(), state.getThresholdLevel(), getThresholdService());
 			Threshold savedThreshold = getThresholdService().saveThreshold(updatedThreshold);
 			
 			//Reinitializing security helper for reflecting new changes.
 			initSecurityHelper();
 			// The saved id is set on the action before initThreshold, which takes no arguments,
 			// rebuilds the wrapper, so the page shows the stored values. The saved flag is set
 			// only after initErrorCheck cleared it, and the row cache entry for the id is
 			// invalidated rather than inserted as in the create wizard.
 			setId(savedThreshold.getId());
 			ThresholdWrapper t = initThreshold();
 			state.setThresholdWrapper(t);
 			state.setIsSaved(true);
 			invalidateRowCache(savedThreshold.getId());
 		}
 		catch (Exception e) {
 		    // On failure the edited wrapper stays in the state unsaved, so the user can correct it
 		    // and save again.
 		    CAT.debug("Exception in saveThreshold", e);
 		     state.setIsError(true);
             state.setErrorMsg(String.valueOf(e));
 		}
 		return "success";
    }

    public String updateMetricList() {
    	EditThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }
       
    	// The topology type is read from the wrapper, while the metric is read from the state.
    	String newTopologyType = state.getThresholdWrapper().getTopologyType();
    	String newMetric = state.getMetric();

    	// Metric validity is rechecked against the property list for the new pair, and the valid
    	// baseline configs are reloaded with the same observation-key lookup the create wizard
    	// does in goPage2.
    	state.updateMetricValidity(getMetricPropertiesForTopologyMinusExistingPropertyPlusProperty(newTopologyType, newMetric), true);
    	
    	CanonicalFactory canonicalFactory = ServiceLocatorFactory.getLocator().getCanonicalFactory();
        TopologyType configType = getTopologyService().getType(newTopologyType);
        ObservationTypeKey key = canonicalFactory.createObservationTypeKey(configType, newMetric);
        Collection<BaselineConfig> newConfigEntries = getBaselineService().findBaselineConfigs(key);
    	state.getThresholdWrapper().setValidConfigEntries(newConfigEntries);
    	
        return "success";
    }
    
    public boolean getIsInclusive() {
        return isInclusive;
    }

    public void setIsInclusive(boolean isInclusive) {
        this.isInclusive = isInclusive;
    }

    public void setIsOverride(boolean isOverride) {
        this.isOverride = isOverride;
    }

    public boolean getIsOverride() {
        return isOverride;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    public void setStandardDeviation(double standardDeviation) {
        this.standardDeviation = standardDeviation;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public double getConstValue() {
        return constValue;
    }

    public void setConstValue(double value) {
        this.constValue = value;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    /**
     * valueOf needs the exact constant name; an unknown name throws IllegalArgumentException and
     * null throws NullPointerException, and in both cases boundType keeps its old value.
     */
    public void setBoundType(String mName) {
        boundType = ThresholdActionConstants.BOUNDTYPE.valueOf(mName);
    }

    public int getBoundIndex() {
        return boundIndex;
    }

    public void setBoundIndex(int boundIndex) {
        this.boundIndex = boundIndex;
    }

    public String getBaseline() {
        return baseline;
    }

    public void setBaseline(String baseline) {
        this.baseline = baseline;
    }

    public String getBoundId() {
        return boundId;
    }

    public void setBoundId(String boundId) {
        this.boundId = boundId;
    }

}
