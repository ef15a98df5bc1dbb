/*
 * Creates a new support bundle for the signed-in user and adds it to the bundle grid held in the
 * session. The action fetches a bundle spec from the service once and keeps it. It fills in the
 * user name, a fixed query and a description, then has the service create the bundle. The filename
 * getters read that same cached spec.
 */
package com.raldaro.nitro.admin.ui.xwork.action.support;

import com.raldaro.nitro.admin.ui.data.user.SecurityUpdater;
import com.raldaro.nitro.service.sl.impl.support.SupportBundle;

import java.util.Date;

public class CreateSupportBundleAction extends SupportBundleAction {
    private SupportBundle bundleSpec;
    /**
     * This query string is added to every bundle this action creates.
     */
    private static final String defaultQuery = "*:*";
    private String bundleDescription;

    public String createSupportBundle() {
        initBundleSpec();
        bundleSpec.setUsername(getUsername());
        bundleSpec.addQuery(defaultQuery);
        // A null, empty or whitespace-only description falls back to generated text with the
        // current date and the user name. For example, "   " trims to "", so the generated text is
        // used.
        bundleSpec.setDescription(bundleDescription != null && !bundleDescription.trim().equals("") ? bundleDescription
                : String.format("Bundle created on %s by %s", new Date(), getUsername()));
        
        SupportBundle createdBundle = getService().createSupportBundle(bundleSpec);
        // The grid is updated only if the session holds a BundleServer under "BundleServer".
        // Otherwise the bundle is created but no grid is notified.
        recordAdded(createdBundle);

        return SUCCESS;
    }

    public String getArchiveFilename() {
        initBundleSpec();
        // The spec's filename is passed through SecurityUpdater.safeName before it reaches the
        // view.
        return SecurityUpdater.safeName(bundleSpec.getArchiveFilename());
    }

    public String getBasename() {
        initBundleSpec();
        return bundleSpec.getBasename();
    }

    /**
     * The spec is fetched lazily and at most once per action instance. It stays null while no
     * service has been injected.
     */
    private void initBundleSpec() {
        if (getService() != null && bundleSpec == null) {
            bundleSpec = getService().getSupportBundleSpec();
        }
    }
    
    public void setBundleDescription(String bundleDescription) {
        this.bundleDescription = bundleDescription;
    }
}
