/*
 * Deploys archives through the parent SAR deployer and, when the thread's context class loader is
 * a CartridgeClassLoader, gives the deployment its own loader repository. init runs the parent's
 * init first, then rejects any nested deployment. It logs a non-default loader config before
 * overriding it, then installs a CartridgeArchiveLoaderRepository named from the cartridge
 * identity's file-system-safe name.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.deployer.NitrogenSARDeployer;

import javax.management.ObjectName;

import org.jboss.deployment.DeploymentException;
import org.jboss.deployment.DeploymentInfo;
import org.jboss.mx.loading.LoaderRepositoryFactory;

public class CartridgeSARDeployer extends NitrogenSARDeployer {
    private static final LogCategory CAT = LogCategory.getInstance(CartridgeSARDeployer.class);
    private static final String[] CARTRIDGE_SAR_SUFFIX = {
            "020:.sar"
    };

    public CartridgeSARDeployer() {
        super();
        setEnhancedSuffixes(CARTRIDGE_SAR_SUFFIX);
    }

    @Override
    public void init(DeploymentInfo di) throws DeploymentException {
        // The loader is captured before super.init runs; for any other kind of loader, init stops
        // after the parent's work and leaves the repository settings untouched.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        super.init(di);
        if (!(cl instanceof CartridgeClassLoader)) {
            return;
        }

        CartridgeClassLoader ccl = (CartridgeClassLoader) cl;

        if (di.parent != null) {
            throw new DeploymentException("CartridgeSARDeployer can only handle root level deployment, this deployment :"
                    + di + " has a parent " + di.parent);
        }

        // check for a custom loader if so we override it
        LoaderRepositoryFactory.LoaderRepositoryConfig loaderConfig = di.getTopRepositoryConfig();
        // if the custom loader is the default, just ignore it
        if (loaderConfig != null && !loaderConfig.repositoryName.equals(LoaderRepositoryFactory.DEFAULT_LOADER_REPOSITORY)) {
            CAT.log("customLoaderConfigOverridden", new Object[] {di, loaderConfig});
        }

        // Build up a loader repository config
        try {
            // A fresh config always replaces the one the deployment carried. A failure while
            // building the ObjectName is rethrown as a DeploymentException.
            loaderConfig = new LoaderRepositoryFactory.LoaderRepositoryConfig();
            loaderConfig.repositoryName = new ObjectName("com.raldaro.nitro.cartridge:loader="
                    + ccl.getCartridgeIdetity().getFileSystemSafeName());
            loaderConfig.repositoryClassName = CartridgeArchiveLoaderRepository.class.getName();
            di.setRepositoryInfo(loaderConfig);
        } catch (Exception e) {
            throw new DeploymentException("Cannot construct a valid ObjectName for cartridge loader", e);
        }
    }
}
