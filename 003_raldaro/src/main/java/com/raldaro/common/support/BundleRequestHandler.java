package com.raldaro.common.support;

/**
 * All support-bundle request handlers must implement this
 * interface.
 * </p>
 *
 */
public interface BundleRequestHandler
{
    /**
     * Handle a support-bundle request
     * @throws Throwable
     *     When an error happens while creating the bundle.
     */
    public void generateBundle() throws Throwable;
}
