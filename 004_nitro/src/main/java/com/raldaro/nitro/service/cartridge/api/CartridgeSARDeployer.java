/*
 * Deploys SAR archives for cartridges: after the usual initialization, a deployment begun while a
 * CartridgeClassLoader is the thread's context classloader must be root level and is given a
 * loader repository of class CartridgeArchiveLoaderRepository, named from the cartridge's
 * file-system-safe name. Other deployments keep what the parent deployer set up.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.deployer.NitrogenSARDeployer;

import javax.management.ObjectName;

import org.jboss.deployment.DeploymentException;
import org.jboss.deployment.DeploymentInfo;
import org.jboss.mx.loading.LoaderRepositoryFactory;

/**
 * SAR deployer for cartridges. A root level deployment initialized under a
 * cartridge classloader gets its own loader repository, named after the
 * cartridge.
 */
public class CartridgeSARDeployer extends NitrogenSARDeployer {

	private static final LogCategory CAT = LogCategory
			.getInstance(CartridgeSARDeployer.class);

	public static final String[] CARTRIDGE_SAR_SUFFIX = new String[] { "020:.sar" };

	public CartridgeSARDeployer() {
		setEnhancedSuffixes(CARTRIDGE_SAR_SUFFIX);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init(DeploymentInfo di) throws DeploymentException {
		// Captured before super.init runs, so the decision rests on the loader current when init
		// was called.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		super.init(di);
		if (!(cl instanceof CartridgeClassLoader)) {
			return;
		}

		CartridgeClassLoader ccl = (CartridgeClassLoader) cl;

		// Only root deployments are accepted here; a nested one throws instead of receiving the
		// cartridge repository.
		if (di.parent != null) {
			throw new DeploymentException(
					"CartridgeSARDeployer can only handle root level deployment, this deployment :"
							+ di + " has a parent " + di.parent);
		}
		
		LoaderRepositoryFactory.LoaderRepositoryConfig loaderConfig=di.getTopRepositoryConfig();
		// An existing non-default repository configuration is only logged; it is replaced below.
		if(loaderConfig!=null && !loaderConfig.repositoryName.equals(LoaderRepositoryFactory.DEFAULT_LOADER_REPOSITORY)) {
			// A customized loader is configured for the deployment; log it, as it is overridden by the cartridge one.
			CAT.log( "customLoaderConfigOverridden", new Object[]{di,loaderConfig});
		}

		try {
			loaderConfig = new LoaderRepositoryFactory.LoaderRepositoryConfig();
			// For example, a cartridge whose safe name is abc gets the repository
			// com.raldaro.nitro.cartridge:loader=abc; a failure to build the ObjectName becomes a
			// DeploymentException.
			loaderConfig.repositoryName = new ObjectName(
					"com.raldaro.nitro.cartridge:loader="
							+ ccl.getCartridgeIdetity()
									.getFileSystemSafeName());
			loaderConfig.repositoryClassName = CartridgeArchiveLoaderRepository.class
					.getName();
			di.setRepositoryInfo(loaderConfig);
		} catch (Exception e) {
			throw new DeploymentException(
					"Cannot construct a valid ObjectName for cartridge loader",
					e);
		}
	}

}
