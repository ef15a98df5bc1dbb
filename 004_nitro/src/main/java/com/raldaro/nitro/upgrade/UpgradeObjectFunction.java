package com.raldaro.nitro.upgrade;

/**
 * Function that upgrades a potentially old version of an object to its new form.
 */
public interface UpgradeObjectFunction
{
    /**
     * Accepts a potentially old version of the object and returns the object upgraded to a new form.
     * 
     * @param object potentially old-version of the object
     * @return new-version of the object
     * @exception UpgradeException failed to upgrade the object
     */
    public Object upgradeObject(Object object) throws UpgradeException;
}
