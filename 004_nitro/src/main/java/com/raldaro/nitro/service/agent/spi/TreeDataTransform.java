package com.raldaro.nitro.service.agent.spi;

import com.raldaro.common.unit.Unit;

import java.util.Map;

/**
 * Interface for a {@link DataHolder} transformation, where DataHolder is considered to be structured as
 * a tree of metric values.
 */
public interface TreeDataTransform
{

    /**
     * Interface for a configuration holder for a specific transformation.
     */
    public interface Config
    {
        /**
         * Creates a new TreeDataTransform for this Config object.
         *
         * @return TreeDataTransform the created object
         */
        TreeDataTransform createProcessor(final Map environment,
                                          final int kochBase);
    }

    /**
     * Interface for an object to consume a TreeDataTransform to do some
     * transformer specific work.
     */
    public interface Consumer
    {
        /**
         * Allow object to consume the tree data transform.
         *
         * @param pEnvironment environment context (may be null)
         * @param pKochBase key result base
         * @param pAgentNamespace agent namespace
         * @param pAgentType agent type
         */
        TreeDataTransform createProcessor(final Map pEnvironment, final int pKochBase,
                                          final String pAgentNamespace, final String pAgentType);
    }

    /**
     * Pushes new result node.
     *
     * @param pName the name of the new node.
     */
    void pushNode(String pName);

    /**
     * Process a single metric value
     *
     * @param pMeasureFactory the measure factory which created this value
     * @param pHwm            the lower 32-bits of the high water mark or Long.MIN_VALUE if undefined
     * @param pRaw            the lower 32-bits of the raw value
     * @param pValue          the "double" representation of what we think is the "real" data value (possibly scaled, etc.)
     * @param pErrorReason    if not null expresses the reason for that the value is invalid
     */
    void processValue(Unit pMeasureFactory, long pHwm, long pRaw, double pValue, Object pErrorReason);

    /**
     * Pops result node.
     */
    void popNode();

    /**
     * Retrieve the result of this ResultNodeProcessor
     *
     * @return DataHolder the result
     */
    DataHolder getResults();
}
