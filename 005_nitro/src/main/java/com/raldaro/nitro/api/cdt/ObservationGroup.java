package com.raldaro.nitro.api.cdt;

import com.raldaro.nitro.model.canonical.MetricSummary;

/**
 * Groups observed values and metrics against one topology object shell.
 */
public interface ObservationGroup {
    /**
     * Uses the shell's object as the metric object.
     *
     * @param summary metric value to add to the observed value
     *
     * @return reference to the MetricSummary object that was added to the TopologyObject
     *
     * @throws TransformException
     */
    MetricSummary addSimpleMetricValue(String name, long startTime, long endTime, double summary, String unit) throws TransformException;

    /**
     * Unlike addSimpleMetricValue, the metric object is named explicitly.
     */
    MetricSummary addMetricSummaryValue(String metricTypeName, long startTime, long endTime, String object) throws TransformException;

    /**
     * Once true, the adding methods are expected to throw TransformException.
     */
    boolean isReleased();

    /**
     * Releases this ObservationGroup, including its shell, and the writer's reference to it.
     *
     * @throws TransformException when
     *   <ul>
     *     <li>the group is already released</li>
     *   </ul>
     */
    void release() throws TransformException;

    /**
     * Gets the backing TopologyObjectShell.
     *
     * @return never <code>null</code>
     */
    TopologyObjectShell getShell();

    /**
     * Same as the unit variant but without a unit.
     */
    void addObservedValue(String name, long startTime, long endTime, Object value) throws TransformException;

    void addObservedValue(String name, long startTime, long endTime, Object value, String unit) throws TransformException;
}
