/*
 * Declares operations to create, list, fetch as a file and delete support bundles. A SupportBundle
 * value serves both as the spec passed to creation and as each listed result.
 */
package com.raldaro.nitro.service.sl.interfaces.support;

import com.raldaro.nitro.service.sl.impl.support.SupportBundle;

import java.io.File;
import java.util.List;

public interface SupportBundleService {

    public SupportBundle createSupportBundle(SupportBundle spec);

    public SupportBundle getSupportBundleSpec();

    public List<SupportBundle> listBundles(String environmentId);

    public List<SupportBundle> listAllBundles();

    public File retrieveBundle(SupportBundle bundle);

    public String createSupportBundle();

    public void deleteBundle(SupportBundle bundle);

}
