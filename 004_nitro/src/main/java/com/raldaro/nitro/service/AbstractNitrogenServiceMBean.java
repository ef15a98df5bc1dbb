package com.raldaro.nitro.service;

/**
 * This interface captures the functionality needed for all Nitrogen service MBeans to control their
 * lifecycle, and provide simple status and configuration information to external clients.
 */
public interface AbstractNitrogenServiceMBean {

    /**
     * Starts the service.
     * 
     * @throws Exception if there is a failure to start the service.
     */
    public void start() throws Exception;

    /**
     * Stops the service.
     * 
     * @throws Exception if there is a failure to stop the service.
     */
    public void stop() throws Exception;

    /**
     * Returns the display name of the service.
     * 
     * @return the display name of the service.
     */
    public String getDisplayName();

    /**
     * Returns the formal name of the service.
     * 
     * @return the formal name of the service.
     */
    public String getName();

    /**
     * Returns a string snapshot of the current state of the service.
     * 
     * @return a string snapshot of the current state of the service.
     */
    public String diagnosticSnapshotAsString();

    /**
     * Returns the health state.
     * 
     * @return the health state.
     */
    public int getHealthState();
    
    /**
     * Returns this mbean's state as an int.
     * 
     * @return the current state
     */
    public int getState();
    
    /**
     * Sets this mbean's state.
     * 
     * @param state the state
     */
    public void setState(int state);
    
    /**
     * Returns the service  building version
     *
     * @return the service building version.
     */
    public String getServiceVersion();

    /**
     * Returns the service building id
     *
     * @return the service building id.
     */
    public String getServiceBuildId();
}
