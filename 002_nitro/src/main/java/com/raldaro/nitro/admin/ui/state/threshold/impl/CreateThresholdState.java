package com.raldaro.nitro.admin.ui.state.threshold.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.threshold.impl.ThresholdWrapper;
import com.raldaro.nitro.admin.ui.state.threshold.ThresholdState;

import java.util.Locale;

/**
 * State holds the state of a CreateThresholdView object
 */
public class CreateThresholdState extends ThresholdState {
    private static final LogCategory CAT = LogCategory.getInstance(CreateThresholdState.class);
    private String topologyType;
    private String metric;
    private String thresholdId;
    private ThresholdWrapper thresholdWrapper;

    /**
     * Constructor accepting a locale for the state
     */
    public CreateThresholdState(Locale locale) {
        super(locale);
        // Every new state starts with a fresh empty wrapper built for the same locale.
        this.setThresholdWrapper(new ThresholdWrapper(locale));
    }

    /**
     * Sets the threshold wrapper object for the data of this view state
     */
    public void setThresholdWrapper(ThresholdWrapper newWrapper) {
        this.thresholdWrapper = newWrapper;
    }

    /**
     * Returns the threshold wrapper object for the data of this view state
     */
    public ThresholdWrapper getThresholdWrapper() {
        return this.thresholdWrapper;
    }

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    /**
     * @return the topologyType
     */
    public String getTopologyType() {
        return topologyType;
    }

    /**
     * @param mTopologyType the topologyType to set
     */
    public void setTopologyType(String mTopologyType) {
        // Changing from one topology type to another clears the metric, since it belonged to the
        // old type; the first assignment from null keeps it.
        if (topologyType != null && ! topologyType.equals(mTopologyType)) {
            this.setMetric("");
        }
        this.topologyType = mTopologyType;
    }

    public String getThresholdId() {
        return this.thresholdId;
    }

    public void setThresholdId(String thresholdId) {
        this.thresholdId = thresholdId;
    }
}
