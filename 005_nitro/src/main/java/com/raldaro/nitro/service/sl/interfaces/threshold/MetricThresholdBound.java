package com.raldaro.nitro.service.sl.interfaces.threshold;

/**
 * An bound that is based on the standard deviation from the mean of metric data.
 */
public interface MetricThresholdBound extends ThresholdBound {

    /**
     * Gets the MetricThresholdBound metric.
     *
     * @return return the name of the metric
     */
    String getMetric();

    /**
     * Sets the MetricThresholdBound metric.
     *
     * @param metric string representation of the metric
     */
    void setMetric(String metric);

    /**
     * Gets the MetricThresholdBound's number of standard deviations from the mean.
     *
     * @return return the number of standard deviations
     */
    double getNumStdDeviations();

    /**
     * Sets the MetricThresholdBound's number of standard deviations from the mean.
     *
     * @param numStdDeviations number of standard deviations
     */
    void setNumStdDeviations(double numStdDeviations);

}
