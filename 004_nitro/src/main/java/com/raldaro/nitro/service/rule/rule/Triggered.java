package com.raldaro.nitro.service.rule.rule;

/**
 * Interface to be used for receiving notification that a trigger has fired.
 * 
 */
public interface Triggered
{

    /**
     * Call this method when a trigger has fired.
     */
    public void triggerFired();
}
