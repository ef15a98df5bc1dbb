/*
 * Deploys a component's installers by reading its manifest file, turning each entry into an
 * Installer, and registering each with the injected installer repository service. The manifest is
 * read with JiBX, and every entry is normalized, with one warning logged if any needed correcting.
 * Each entry is wrapped in an Installer whose id is unique among the installers built from that
 * manifest. deploy returns no handler data, so undeploy re-reads the manifest and rebuilds the
 * Installer objects the same way before removing each from the repository.
 * setInstallerRepositoryService must be called before either method runs.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.FederateDeployType;
import com.raldaro.nitro.service.cartridge.api.installer.Installer;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest;
import com.raldaro.nitro.service.installer.InstallerRepositoryServiceMBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * <b>Handles:</b> Installer components<br>
 * <p>
 * This DeploymentHandler updates the installer repository service with the installers contained in a component's
 * installers xml file.<br/>
 * <p>
 * <b>Requires:</b> installer service dependency<br/>
 */
public class InstallerDeploymentHandler extends TransientSubDeploymentHandler implements InstallerDeploymentHandlerMBean {
    private static final LogCategory CAT = LogCategory.getInstance(InstallerDeploymentHandler.class);
    /**
     * Name reported by getType.
     */
    private static final String TYPE = "Installers";

    static public final String INSTALLERS_XML = "installers.xml";
    /**
     * Built from INSTALLERS_XML so the manifest file name is written only once.
     */
    static public final String[] ENHANCED_SUFFIXES = { "500:" + INSTALLERS_XML };
    /**
     * Injected via the setter and used without a null check in both deploy and undeploy.
     */
    private InstallerRepositoryServiceMBean mInstallerRepositoryService;

    public void setInstallerRepositoryService(InstallerRepositoryServiceMBean installerRepositoryService) {
        mInstallerRepositoryService = installerRepositoryService;
    }

    /**
     * Builds one Installer per manifest entry, in list order; an empty list gives an empty
     * collection. The ids set is shared across the loop, so uniqueness holds only within the
     * installers built in this one call.
     */
    private static Collection<Installer> createInstallers(Cartridge cartridge, Component component, File componentDir, List<InstallerInfo> infoList) {
        Collection<Installer> res = new ArrayList<Installer>(infoList.size());
        // We need to make sure that installers in same cartridge have unique id
        Set<String> ids = new HashSet<String>(infoList.size());
        for (InstallerInfo info : infoList) {
            String installerId = buildUniqueInstallerId(cartridge, component, info, ids);
            res.add(new Installer(installerId, info, cartridge, component, componentDir));
        }

        return res;
    }

    /**
     * Tries the cartridge/component id first; if it is already in ids, it switches to "identifying
     * name-component name-file name"; if that is taken too, it appends "-0", "-1" and so on. For
     * example, if "c-comp-setup.sh" is already taken, it tries "c-comp-setup.sh-0", then
     * "c-comp-setup.sh-1". The id returned has already been added to ids.
     */
    private static String buildUniqueInstallerId(Cartridge cartridge, Component component, InstallerInfo info, Set<String> ids) {
        String installerId = CartridgeUtil.generateCartridgeComponentID(cartridge, info);
        CAT.debug("Trying installer id: " + installerId);
        if (ids.contains(installerId)) {
            // Same id already used, we have to add cartridge name, component name and installer file name to make it "unique"
            installerId = cartridge.getIdentity().getIdentfingName() + "-" + component.getIdentity().getName() + "-" + info.getFilename();
            CAT.debug("Trying installer id: " + installerId);
        }
        // installerId stays the fixed stem, so suffixes replace each other (stem-1) instead of
        // piling up (stem-0-1).
        String id = installerId;

        // Keep trying until we find a really unique value
        int seq = 0;
        // Set.add both tests and records the id, returning false while the id is already present.
        while (!ids.add(id)) {
            id = installerId + "-" + seq++;
            CAT.debug("Trying installer id: " + id);
        }
        return id;
    }

    /**
     * Returns null, so the framework keeps no handler data for this component. Installers are
     * added one at a time in manifest order. Missing-file and JiBX errors are wrapped in
     * CartridgeDeploymentException, and other runtime exceptions pass through unchanged.
     */
    @Override
    protected Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment)
            throws CartridgeDeploymentException {
        URL url = null;
        FileInputStream inputStream = null;

        try {
            url = component.getDeployFileURL(componentDir);

            InstallerManifest installers = readInstallerManifest(cartridge, component, url);
            Collection<Installer> installerList = createInstallers(cartridge, component, componentDir, installers.getInstallerList());

            for(Installer inst : installerList) {
                mInstallerRepositoryService.addInstaller(inst);
            }

            return null;
        } catch (FileNotFoundException e) {
            throw new CartridgeDeploymentException("File not found at URL: " + url + ": " + e, e);
        } catch (JiBXException jbxe) {
            throw new CartridgeDeploymentException("Cartridge cannot be loaded: Jibx factory error: " + jbxe.getMessage(), jbxe);
        }
    }

    /**
     * Ignores handlerData and repeats the read-and-build steps of deploy, so the manifest file
     * must still be present and readable when the component is undeployed.
     */
    @Override
    protected void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment, Object handlerData)
            throws CartridgeDeploymentException {
        URL url = null;

        try {
            url = component.getDeployFileURL(componentDir);
            InstallerManifest installers = readInstallerManifest(cartridge, component, url);
            Collection<Installer> installerList = createInstallers(cartridge, component, componentDir, installers.getInstallerList());

            for(Installer inst : installerList) {
                mInstallerRepositoryService.removeInstaller(inst);
            }
        } catch (FileNotFoundException e) {
            throw new CartridgeDeploymentException("File not found at URL: " + url + ": " + e, e);
        } catch (JiBXException jbxe) {
            throw new CartridgeDeploymentException("Cartridge cannot be loaded: Jibx factory error: " + jbxe.getMessage(), jbxe);
        }
    }

    /**
     * Opens url.getPath() as a local file path, so the deploy-file URL must point into the file
     * system. Unmarshals an InstallerManifest using the JiBX binding for that class; the null
     * encoding leaves encoding detection to the parser.
     */
    private static InstallerManifest readInstallerManifest(Cartridge cartridge, Component component, URL url) throws JiBXException, FileNotFoundException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(url.getPath());

            IBindingFactory bindingFactory = BindingDirectory.getFactory(InstallerManifest.class);
            IUnmarshallingContext uctx = bindingFactory.createUnmarshallingContext();
            InstallerManifest installers = (InstallerManifest) uctx.unmarshalDocument(inputStream, null);

            // Normalize each installer info and warn if any platform info had to be corrected
            boolean warn = false;
            for(InstallerInfo installerInfo : installers.getInstallerList()) {
                // The non-short-circuit |= calls normalize on every entry even after one has
                // already returned true, so all entries are corrected but only one warning is
                // logged.
                warn |= installerInfo.normalize();
            }
            if(warn) {
                CAT.log("badPlatformInfo", new Object[] { cartridge.getIdentity().getFileSystemSafeName(),
                        component.getIdentity().getFileSystemSafeName() });
            }

            return installers;
        } finally {
            // inputStream is still null when the FileInputStream constructor threw, so there is
            // nothing to close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // A close failure is only logged, so it never replaces the manifest already
                    // returned or the exception already thrown.
                    CAT.ignoreException("Cannot close stream, ignore...", e);
                }
            }
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public FederateDeployType getDefaultFederateDeployType() {
        return FederateDeployType.NON_FEDERATE_ONLY_DEPLOY;
    }
}
