/*
 * Drives the create-threshold wizard, keeping all wizard data in a CreateThresholdState that
 * execute stores under "#{dialog.data}" and every later action fetches again through
 * initErrorCheck. The pages run in order: goPage2 checks topology type and metric and loads the
 * matching baseline configs, and goPage3 checks the level and loads its levels. Then addBound,
 * removeBounds, moveUpBound and moveDownBound edit the bound list until addThreshold saves it. The
 * form-bound fields below hold only the inputs of the current request and feed addBound and the
 * move methods. Each method returns an outcome string, and "addbounds" keeps the user on the
 * bounds page, including after an error.
 */
package com.raldaro.nitro.admin.ui.xwork.action.threshold.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.threshold.impl.ThresholdBoundWrapper;
import com.raldaro.nitro.admin.ui.data.threshold.impl.ThresholdWrapper;
import com.raldaro.nitro.admin.ui.state.threshold.impl.CreateThresholdState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.threshold.ThresholdAction;
import com.raldaro.nitro.admin.ui.xwork.action.threshold.ThresholdActionConstants;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservationTypeKey;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineBoundInfo;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineConfig;
import com.raldaro.nitro.service.sl.interfaces.threshold.BaselineThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.ConstantThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.MetricThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.RegistryVariableThresholdBound;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;

import java.util.ResourceBundle;

/**
 * Action class for every action performed in the create threshold wizard
 */
public class CreateThresholdAction extends ThresholdAction {
    /** Log category */
    private final static LogCategory CAT = LogCategory.getInstance(CreateThresholdAction.class);

    /**
     * Error texts are looked up by key in this bundle, which is loaded with the JVM default locale
     * rather than getLocale().
     */
    private ResourceBundle errMsgs = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.threshold.ThresholdMessages");
    /**
     * State name given to a new bound through getState(); inside the action methods a local
     * CreateThresholdState, also called state, hides this field.
     */
    private String        state;
    /**
     * Both flags default to false, so a request that sends neither flag yields a non-inclusive,
     * non-override bound.
     */
    private boolean       isInclusive = false;
    private boolean       isOverride = false;
    /**
     * Read only when a Constant bound is built.
     */
    private double        constValue;
    private String        variable;
    /**
     * Metric for Metric bounds, paired with standardDeviation; it is separate from the wizard's
     * own metric held in the state.
     */
    private String        metric;
    private double        standardDeviation;
    /**
     * Baseline choice in the form "configId,displayName", split at the first comma by addBound;
     * boundId uses the same "id,name" form.
     */
    private String        baseline;
    private String        boundId;

    /**
     * Set only through setBoundType from an enum constant name; it stays null until a request
     * supplies one, and addBound reports that as an error.
     */
    private ThresholdActionConstants.BOUNDTYPE boundType;
    /**
     * Row index used by moveUpBound and moveDownBound; -1 is rejected as "no index", while the int
     * default is 0.
     */
    private int           boundIndex;

    public CreateThresholdAction() {
    }

    /**
     * Starts the wizard with a fresh state and replaces whatever was stored under
     * "#{dialog.data}", so every later step depends on this running first.
     */
    @Override
    public String execute() {
        CreateThresholdState state = new CreateThresholdState(getLocale());
        setValue("#{dialog.data}", state);
        return "success";
    }

    /**
     * Only navigates back; the stored state is not touched, so the entries from earlier pages stay
     * filled in.
     */
    public String backToPage1() {
        return "success";
    }

    /**
     * Fetches the wizard state and clears its error and saved flags, so each action reports only
     * its own outcome. A state of another type under the same key means another dialog shares the
     * session; that is logged and rethrown as SessionSharingException. A null result means no
     * state has been stored, and callers then return "failure".
     */
    private CreateThresholdState initErrorCheck() {
        CreateThresholdState state = null;
        try {
            state = (CreateThresholdState) getValue("#{dialog.data}");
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

    //transition from page1 to page2
    public String goPage2() {
        CreateThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }
        // A blank or whitespace-only topology type or metric keeps the user on page 1 with a
        // message.
        if (state.getTopologyType() == null || state.getTopologyType().trim().equals("") ||
            state.getMetric() == null || state.getMetric().trim().equals("")) {
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("no_topology_no_metric"));
            return "success";
        }
        
        //query baselines which can be applied on the specified topology type and metric
        state.getThresholdWrapper().resetBounds();
        // The topology type name is resolved to its type and combined with the metric into an
        // observation key. The baseline configs found for that key become the wrapper's valid
        // config entries for Baseline bounds.
        CanonicalFactory canonicalFactory = ServiceLocatorFactory.getLocator().getCanonicalFactory();
        TopologyType configType = getTopologyService().getType(state.getTopologyType());
        ObservationTypeKey key = canonicalFactory.createObservationTypeKey(configType, state.getMetric());
        state.getThresholdWrapper().setValidConfigEntries(getBaselineService().findBaselineConfigs(key));
        return "definetlevel";
    }

    //transition from page2 to page3
    public String goPage3() {
        CreateThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }
        // Unlike in goPage2, the level is not trimmed, so a whitespace-only level passes this
        // check.
        if (state.getThresholdLevel() == null || state.getThresholdLevel().equals("")) {
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("no_threshold_level"));
            return "definetlevel";
        }
        // The chosen level names an enumeration, and its levels are stored in the state for the
        // bounds page.
        state.setLevels(getLevelsForEnumeration(state.getThresholdLevel()));
        return "addbounds";
    }

    public String removeBounds() {
        CreateThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }

        // Removes whichever bounds the wrapper has marked as selected; a failure becomes the page
        // error rather than a change of page.
        try {
            state.getThresholdWrapper().removeSelectedBounds();
        }
        catch (Exception e) {
            CAT.log("errorDeleteBounds", String.valueOf(e), e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
        }
        return "addbounds";

    }

    public String addThreshold() {
        CreateThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }
        try {
            // Builds a Threshold from the wrapper's bounds plus the topology type, metric and
            // level, and then saves it. From here on the returned saved threshold is used in place
            // of the built one.
            Threshold newThreshold = state.getThresholdWrapper().updateThreshold(state.getTopologyType(),
                                                                                 state.getMetric(),
                                                                                 state.getThresholdLevel(),
                                                                                 getThresholdService());
            newThreshold = getThresholdService().saveThreshold(newThreshold);
            // The new wrapper is built from the saved threshold, so the baseline display fields
            // set in addBound are not carried over; they are refilled below from each bound's
            // baseline config.
            ThresholdWrapper tWrapper = new ThresholdWrapper(newThreshold, getLocale(), true, true, true);
            for (ThresholdBoundWrapper bnd : tWrapper.getBoundList()) {
                if (bnd.getIsBoundTypeBaseline()) {
                    BaselineConfig baselineConfig = getBaselineService().findBaselineConfig(bnd.getConfigId());
                    bnd.setObservation(baselineConfig.getObservationName());
                    bnd.setBaselineName(baselineConfig.getName());
                    // The bound takes the display name of the config entry whose bound id matches
                    // its own; if none matches, the name is left as the wrapper set it.
                    for (BaselineBoundInfo bInfo : baselineConfig.getAvailableThresholdBounds()) {
                        if (bInfo.getBoundId().equals(bnd.getBoundId())) {
                            bnd.setBoundName(bInfo.getDisplayName());
                            break;
                        }
                    }
                }
            }

            // The state is replaced with the saved values and the saved id is added to the row
            // cache, so the result page shows what was stored.
            state.setThresholdWrapper(tWrapper);
            state.setTopologyType(newThreshold.getTopologyType());
            state.setMetric(newThreshold.getObservationProperty());
            state.setThresholdLevel(newThreshold.getEnumType());
            state.setThresholdId(newThreshold.getId());
            insertRowCache(newThreshold.getId());
            return "thresholdadded";
        }
        catch (Exception e) {
            // A failure in building, saving or lookup keeps the user on the bounds page with the
            // exception text. The state setters run only after every step succeeds, so the state
            // still holds the user's edits.
            CAT.debug("Exception in addThreshold", e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
            return "addbounds";
        }

    }

    public String moveDownBound() {
        CreateThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }
        // Only -1 is rejected here; any other index is passed to moveDown as it is, and an
        // exception from it becomes the page error.
        if (getBoundIndex() == -1) {
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("threshold_bound_index_empty"));
            CAT.log("errorMoveDownWithNoIndex");
            return "addbounds";
        }

        try {
            state.getThresholdWrapper().moveDown(getBoundIndex());
        }
        catch (Exception e) {
            CAT.log("errorMoveDown", String.valueOf(e), e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
        }
        return "addbounds";
    }

    /**
     * Mirror of moveDownBound, calling moveUp on the same index with the same checks.
     */
    public String moveUpBound() {
        CreateThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }
        if (getBoundIndex() == -1) {
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("threshold_bound_index_empty"));
            CAT.log("errorMoveUpWithNoIndex");
            return "addbounds";
        }

        try {
            state.getThresholdWrapper().moveUp(getBoundIndex());
        }
        catch (Exception e) {
            CAT.log("errorMoveUp", String.valueOf(e), e);
            state.setIsError(true);
            state.setErrorMsg(String.valueOf(e));
        }
        return "addbounds";
    }

    public String addBound() {
        CreateThresholdState state = initErrorCheck();
        if (state == null) {
            return "failure";
        }
        // boundType stays null until setBoundType runs, so a request without a type stops here.
        if (boundType == null) {
            state.setIsError(true);
            state.setErrorMsg(errMsgs.getString("threshold_bound_no_type"));
            return "addbounds";
        }
        ThresholdBound tb = null;
        try {
            
            String boundName = null;
            String baselineName = null;
            
            // Each branch asks the threshold service for a bound of the matching kind and fills in
            // only that kind's inputs; the other fields are ignored.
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
                // Baseline and bound id arrive as "id,name". For example, "17,Weekly" gives config
                // id "17" and display name "Weekly". Without a comma, indexOf returns -1,
                // substring throws, and the catch below turns that into the page error.
                int comma = getBaseline().indexOf(",");
                ((BaselineThresholdBound) tb).setBaselineConfigId(getBaseline().substring(0, comma));
                baselineName = getBaseline().substring(comma + 1);
                comma = getBoundId().indexOf(",");
                ((BaselineThresholdBound) tb).setBoundId(getBoundId().substring(0, comma));
                boundName = getBoundId().substring(comma + 1);
            }
            // Reached only when boundType matches none of the four branches above.
            if (tb == null) {
                state.setIsError(true);
                state.setErrorMsg(errMsgs.getString("threshold_bound_unknown_type") + "(" + boundType + ")");
                return "addbounds";
            }
            // These settings are applied to every kind of bound.
            tb.setInclusive(getIsInclusive());
            tb.setOverride(getIsOverride());
            tb.setState(getState());
            ThresholdBoundWrapper newBound = new ThresholdBoundWrapper(tb);
            // Baseline bounds also carry display names in the wrapper, with the observation taken
            // from the wizard's metric rather than the metric field.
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
        return "addbounds";

    }

    public boolean getIsInclusive() {
        return isInclusive;
    }

    public void setIsInclusive(boolean isInclusive) {
        this.isInclusive = isInclusive;
    }

    public boolean getIsOverride() {
        return isOverride;
    }

    public void setIsOverride(boolean isOverride) {
        this.isOverride = isOverride;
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
     * valueOf needs the exact constant name: an unknown name throws IllegalArgumentException and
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
