/*
 * Empty marker type that bounds the shared context handed to every upgrade step.
 */
package com.raldaro.nitro.upgrade;

public interface GlobalUpgradeContext
{
}
