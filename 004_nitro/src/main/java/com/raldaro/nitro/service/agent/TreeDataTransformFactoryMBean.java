package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;

import java.util.List;

/**
 * Creates node data transformers for agents.
 */
public interface TreeDataTransformFactoryMBean
        extends AbstractNitrogenServiceMBean,
        com.raldaro.nitro.service.agent.spi.TreeDataTransformFactory {

    /**
     * Creates new transformer.
     *
     * @param configFileName path to the transform config file
     * @return the transform config
     */
    TreeDataTransform.Config createTransform(String configFileName);

    /**
     * Adds new CDT data consumer.
     * 
     * @param consumer Data consumer.
     */
    void addCdtDataSubscriber(TreeDataTransform.Consumer consumer);

    /**
     * Removes registered CDT data consumer.
     * 
     * @param consumer Data consumer.
     */
    void removeCdtDataSubscriber(TreeDataTransform.Consumer consumer);

    /**
     * Retrieves CDT usage statistics - gathered from all existing CDTs.
     *
     * @return list of CDT statistics (never <code>null</code>)
     */
    List<CdtStats> retrieveCdtStats();

    /**
     * Retrieves agent ids to perform diagnostics for.
     *
     * @return array of agent ids
     */
    int[] getDiagnosticAgentIds();

    /**
     * Requests diagnostics of specified agents by ids.
     *
     * @param agentIds array of agent ids
     */
    void requestCdtDiagnosticsForAgentIds(int[] agentIds);

    /**
     * @return the prefixes of adapter CDT configuration files that should NOT undergo Nitrogen CDT service post-processing (compatibility
     *         wrapping)
     */
    String[] getCdtIdExclusionPrefixes();

    /**
     * Sets the prefixes of adapter CDT configuration files that should NOT undergo Nitrogen CDT service post-processing (compatibility
     * wrapping)
     */
    void setCdtIdExclusionPrefixes(String[] prefixes);

    /**
     * @return the suffixes of adapter CDT configuration files that should NOT undergo Nitrogen CDT service post-processing (compatibility
     *         wrapping)
     */
    String[] getCdtIdExclusionSuffixes();

    /**
     * Sets the suffixes of adapter CDT configuration files that should NOT undergo Nitrogen CDT service post-processing (compatibility
     * wrapping)
     */
    void setCdtIdExclusionSuffixes(String[] suffixes);

    /**
     * @return the prefixes of adapter names whose CDT configuration files should NOT undergo Nitrogen CDT service post-processing
     *         (compatibility wrapping)
     */
    String[] getAdapterNameExclusionPrefixes();

    /**
     * Sets the prefixes of adapter names whose CDT configuration files should NOT undergo Nitrogen CDT service post-processing (compatibility
     * wrapping)
     */
    void setAdapterNameExclusionPrefixes(String[] prefixes);

    /**
     * @return the suffixes of adapter names whose CDT configuration files should NOT undergo Nitrogen CDT service post-processing
     *         (compatibility wrapping)
     */
    String[] getAdapterNameExclusionSuffixes();

    /**
     * Sets the suffixes of adapter names whose CDT configuration files should NOT undergo Nitrogen CDT service post-processing (compatibility
     * wrapping)
     */
    void setAdapterNameExclusionSuffixes(String[] suffixes);

}
