package com.raldaro.nitro.api.cdt;

/**
 * Receives deploy and undeploy notifications for CDTs of the type it was registered for.
 */
public interface CDTConfigConsumer {

    /**
     * Called when a CDT is added or updated.
     * 
     * @param config Must be cloned if the user wants to query them
     */
    void cdtDeployed(CDTConfig config);

    /**
     * Called when a CDT is removed.
     * 
     * @param config Must be cloned if the user wants to query them
     */
    void cdtUndeployed(CDTConfig config);
}
