/*
 * Lists every support bundle from the service, newest order reversed for display. It answers with
 * the JSON result or SUCCESS depending on the asJson flag. The basename and archiveFilename fields
 * are only stored and read back.
 */
package com.raldaro.nitro.admin.ui.xwork.action.support;

import com.raldaro.nitro.service.sl.impl.support.SupportBundle;

import java.util.Collections;
import java.util.List;

public class ListSupportBundlesAction extends SupportBundleAction{
    private List<SupportBundle> bundles;
    private boolean asJson;
    private String basename;
    private String archiveFilename;

    public String listBundles() {
        bundles = getService().listAllBundles();
        // Collections.reverse reorders the list the service returned in place. For example, [a, b,
        // c] becomes [c, b, a].
        Collections.reverse(bundles);
        // asJson defaults to false, so a request that does not set it gets SUCCESS.
        return asJson ? JSON : SUCCESS;
    }

    /**
     * This is a raw List, and it is null until listBundles has run.
     */
    public List getBundles() {
        return bundles;
    }

    public void setAsJson(boolean asJson) {
        this.asJson = asJson;
    }

    public void setBasename(String basename) {
        this.basename = basename;
    }

    public String getBasename() {
        return basename;
    }

    public void setArchiveFilename(String archiveFilename) {
        this.archiveFilename = archiveFilename;
    }

    public String getArchiveFilename() {
        return archiveFilename;
    }
}
