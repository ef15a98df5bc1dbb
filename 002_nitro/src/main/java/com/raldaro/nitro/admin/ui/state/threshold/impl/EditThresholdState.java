package com.raldaro.nitro.admin.ui.state.threshold.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.threshold.impl.ThresholdBoundWrapper;
import com.raldaro.nitro.admin.ui.data.threshold.impl.ThresholdWrapper;
import com.raldaro.nitro.admin.ui.state.threshold.ThresholdState;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * State holds the state of a EditThresholdView object
 */
public class EditThresholdState extends ThresholdState {
    private static final LogCategory CAT = LogCategory.getInstance(EditThresholdState.class);
    private String topologyType;
    private String metric;
    private String thresholdId;
    private ThresholdWrapper thresholdWrapper;
    private boolean isMetricInvalid = false;
    private boolean hasOtherTopologyMetricCombination = false;
    private Set<String> metricSet;

    /**
     * Constructor accepting a locale and initial values for the state
     */
    public EditThresholdState(Locale locale, ThresholdWrapper threshold, Set<String> metricSet) {
        super(locale);
        this.setThresholdWrapper(threshold);
        // Relies on setThresholdWrapper having already set the metric, which the validity check
        // compares against the set.
        this.updateMetricValidity(metricSet, true);
    }

    /**
     * Tells whether the current topology type equal to original topolgy type
     */
    public boolean isOriginalTopologySameAsCurrent() {
        // Compares against the wrapper's original topology type; an unset current type counts as
        // different.
        if (topologyType == null) {
            return false;
        }
        else if (this.thresholdWrapper.getTopologyType().equals(this.topologyType)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Sets the threshold wrapper object for the data of this view state. This
     * is the original edit threshold from which others are derived.
     */
    public void setThresholdWrapper(ThresholdWrapper threshold) {
        // Copies type, metric, level and id from the wrapper, so the current values restart from
        // the original threshold.
        this.thresholdWrapper = threshold;
        this.setTopologyType(this.thresholdWrapper.getTopologyType());
        this.setMetric(this.thresholdWrapper.getMetric());
        this.setThresholdLevel(this.thresholdWrapper.getThresholdLevel());
        this.thresholdId = this.thresholdWrapper.getId();
    }

    /**
     * Sets the metric validity information
     */
    public void updateMetricValidity(Set<String> metricSet,
                                     boolean otherTopologyMetricCombinationExist) {

        this.metricSet = metricSet;
        // The metric is invalid when the given set does not contain it; a null metricSet throws
        // here.
        this.isMetricInvalid = !metricSet.contains(this.metric);
        this.hasOtherTopologyMetricCombination = otherTopologyMetricCombinationExist;
        // The wrapper gets the current metric, which may differ from its own original one.
        this.thresholdWrapper.updateMetricValidity(metricSet, this.getMetric());
    }

    /**
     * Sets the metric and registry entry validity information
     */
    public void updateValidity(Set<String> metricSet,
                               Set<String> registries,
                               boolean otherTopologyMetricCombinationExist) {

        // Metric validity is updated before registry validity.
        this.updateMetricValidity(metricSet, otherTopologyMetricCombinationExist);
        this.thresholdWrapper.updateRegistryValidity(registries);
    }

    /**
     * Returns the list of threshold wrappers represent the threshold boundaries
     */
    public List<ThresholdBoundWrapper> getBoundList() {
        return this.thresholdWrapper.getBoundList();
    }

    /**
     * Returns the original metric for when this threshold was loaded (the
     * wrapper is the original one set by the setThresholdWrapper() method
     */
    public String getOriginalMetric() {
        return this.thresholdWrapper.getMetric();
    }

    /**
     * @return metric
     */
    public String getMetric() {
        return metric;
    }

    /**
     * Sets the current state's metric, that may or may not be the current
     * threshold wrapper's metric.
     *
     * @param metric to set
     */
    public void setMetric(String metric) {
        // Null or blank metrics are ignored, so the last non-blank metric is kept.
        if (metric != null && ! metric.trim().equals("")) {
            this.metric = metric;
        }
    }

    /**
     * Returns the original topology type for when this threshold was loaded
     * (the wrapper is the original one set by the setThresholdWrapper() method
     */
    public String getOriginalTopologyType() {
        return this.thresholdWrapper.getTopologyType();
    }

    /**
     * Returns the current (possibly changed) topology type for this state
     */
    public String getTopologyType() {
        return topologyType;
    }

    /**
     * @param topologyType the topologyType to set
     */
    public void setTopologyType(String topologyType) {
        this.topologyType = topologyType;
    }

    /**
     * Returns the original threshold ID that is associated with this state
     */
    public String getThresholdId() {
        return this.thresholdId;
    }

    /**
     * Returns the original threshold wrapper that is associated with this
     * state
     */
    public ThresholdWrapper getThresholdWrapper() {
        return this.thresholdWrapper;
    }

    public boolean getIsMetricInvalid() {
        return isMetricInvalid;
    }

    public boolean getHasOtherTopologyMetricCombination() {
        return hasOtherTopologyMetricCombination;
    }

    /**
     * Returns the metrica set that was used to set the metric validity
     */
    public Set<String> getMetricSet() {
        return this.metricSet;
    }
}
