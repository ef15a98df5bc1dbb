package com.raldaro.nitro.service.sl.interfaces.support;

import com.raldaro.nitro.service.sl.impl.support.SupportBundle;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;

import java.io.File;
import java.util.List;

/**
 * The three createSupportBundle overloads differ in scope: one takes a prepared spec, one targets
 * a single agent, and the no-argument form gathers from every registered agent and returns only
 * the bundle name.
 */
public interface SupportBundleService {

    /**
     * This method creates a Support Bundle
     */
    public SupportBundle createSupportBundle(SupportBundle supportBundle);

    /**
     * Same as the single-argument form, but the bundle is collected from the given agent rather
     * than by default.
     */
    public SupportBundle createSupportBundle(RemoteClient agent, SupportBundle supportBundle);

    /**
     * Returns a spec object that callers fill in and pass back to createSupportBundle.
     */
    public SupportBundle getSupportBundleSpec();

    /**
     * Limits the listing to bundles for one host id, where listAllBundles covers every host.
     */
    public List<SupportBundle> listBundles(String hostId);

    public List<SupportBundle> listAllBundles();

    public File retrieveBundle(SupportBundle supportBundle);

    /**
     * Initiates a support bundle creation, in which a zip is created containing
     * data from every registered Nitro agent.  If one or more agents respond with
     * an error or timeout, the creator will continue with the successful responses
     * and generate the bundle.
     * @return ID (bundle name) of the created bundle
     */
    public String createSupportBundle();

    /**
     * Takes the same SupportBundle value that listBundles or listAllBundles return.
     */
    public void deleteBundle(SupportBundle supportBundle);

    public SystemVersionInfo getSystemVersionInfo();
}
