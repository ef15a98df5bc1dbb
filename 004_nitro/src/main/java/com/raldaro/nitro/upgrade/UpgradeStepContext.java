/*
 * Empty base class for the per-step state that a step's tasks share.
 */
package com.raldaro.nitro.upgrade;

public class UpgradeStepContext
{
}
