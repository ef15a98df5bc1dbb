/*
 * A check over the global upgrade context. UpgradeController.validate combines the results of all
 * checks with AND.
 */
package com.raldaro.nitro.upgrade;

public interface PreUpgradeValidation<G extends GlobalUpgradeContext>
{
    public boolean validate(G globalContext) throws UpgradeException;
}
