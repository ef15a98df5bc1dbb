/*
 * One upgrade transition between two versions, run against a shared global context.
 */
package com.raldaro.nitro.upgrade;

public interface UpgradeStep<G extends GlobalUpgradeContext>
{
    public Version getVersionFrom();

    public Version getVersionTo();

    public void execute(G globalContext) throws UpgradeException;
}
