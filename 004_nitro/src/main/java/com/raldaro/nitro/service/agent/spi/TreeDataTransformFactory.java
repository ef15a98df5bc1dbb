package com.raldaro.nitro.service.agent.spi;

/**
 * Supplies per-agent-type transform configurations and metric value factories.
 */
public interface TreeDataTransformFactory
{

    /**
     * Create a TreeDataTransform
     *
     * @param agentType String the type of agent this TreeDataTransformFactory is designed for
     * @return TreeDataTransform the TreeDataTransform
     */
    TreeDataTransform.Config createTransform(final String agentNamespace, final String agentType);

    /**
     * Retrieve the MetricValueFactory for this TreeDataTransformFactory
     *
     * @return MetricValueFactory the MetricValueFactory
     */
    MetricValueFactory getMetricValueFactory(final String agentType);
}
