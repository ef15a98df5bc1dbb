package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.deployment.CartridgeComponentDeploymentInfo;
import com.raldaro.nitro.service.cartridge.deployment.CartridgeDeploymentHandler;
import com.raldaro.nitro.service.extension.FoglightExtensionRegistry;
import com.raldaro.nitro.service.licensing.LicensingServiceMBean;
import com.raldaro.nitro.startup.UIStartupUtility;
import com.raldaro.nitro.util.ServerVersion;
import com.raldaro.nitro.util.deployer.NitrogenWebDeployer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * Class that maintains all cartridge information in the system.
 */
public class CartridgeManager {

	/** Log category * */
	private static final LogCategory CAT = LogCategory.getInstance(CartridgeManager.class);

	/** Cartridge file extension * */
	public static final String CARTRIDGE_EXTENSION = ".car";

	/** Location of where all the installed cartridges are stored. */
	protected File repositoryHome;

	/** Location where all the exploded cartridge files are stored. */
	protected File mExplodedCartridgeHome;

	/** Location of backup folders of the exploded cartridge files. */
	private File mExplodedBackupHome;

	private File mUpgradeRepository;

	/** Cartridge Deployment Handler * */
	private CartridgeDeploymentHandler deploymentHandler;

	/** Object to handle serialization of the cartridge to the file system * */
	protected PersistenceHandler persistenceHandler;

	/** Licensing service * */
	protected LicensingServiceMBean mLicenseService;

	private static final String MODIFIED_CARTRIDGE_BACKUP_DIR = "backup";

	private boolean mDeveloperMode;

	private boolean mStarted = false;

	private long numberOfCartridges;

	private long numberOfActiveCartridges;

	private long numberOfPartialCartridges;

	/** Reference to the single instance * */
	protected static CartridgeManager singleton = null;

	private transient boolean mNeedDelayedRepositoryCleaning = false;

	private static final String CORE_DEPLOYMENT_HANDLER_NAME = "Core-DeploymentHandler";

	private final FoglightExtensionRegistry mExtensionRegistry;

	/**
	 * Access the singleton.
	 */
	protected static CartridgeManager getInstance() {
		return singleton;
	}

	private CartridgeManager(File repositoryHome, File explodedCartridgeHome,
			File upgradeRepository, PersistenceHandler persistanceHandler,
			CartridgeDeploymentHandler deploymentHandler, LicensingServiceMBean licenseService,
			FoglightExtensionRegistry extensionRegistry, boolean developerMode) {

		this.repositoryHome = repositoryHome;
		this.mExplodedCartridgeHome = explodedCartridgeHome;
		this.mExplodedBackupHome = new File(explodedCartridgeHome, MODIFIED_CARTRIDGE_BACKUP_DIR);
		this.mUpgradeRepository = upgradeRepository;
		this.mDeveloperMode = developerMode;

		// Create the backup home directory if it does not already exist.
		if (!mExplodedBackupHome.exists())
			mExplodedBackupHome.mkdir();

		this.persistenceHandler = persistanceHandler;
		this.deploymentHandler = deploymentHandler;
		this.mLicenseService = licenseService;
		mExtensionRegistry = extensionRegistry;
		singleton = this;
	}

	/**
	 * Create an instance of the Cartridge Manager
	 * 
	 * @param repositoryHome
	 *            Home directory where newly installed Cartridge .car files will be stored for future use.
	 * @param explodedCartridgeHome
	 *            Home directory where exploded cartridge .car files will be stored.
	 * @param licenseService
	 *            service to check the licensing of the cartridge.
	 * @return A newly created CartridgeManager object.
	 */
	public static CartridgeManager createCartridgeManager(File repositoryHome,
			File explodedCartridgeHome, File upgradeRepository,
			PersistenceHandler persistenceHandler,
			CartridgeDeploymentHandler deploymentHandler,
			LicensingServiceMBean licenseService,
			FoglightExtensionRegistry extensionRegistry,
			boolean developerMode

	) {
		CAT.debug("createCartridgeManager()");

		return new CartridgeManager(repositoryHome, explodedCartridgeHome, upgradeRepository,
				persistenceHandler, deploymentHandler, licenseService, extensionRegistry,
				developerMode);
	}

	FoglightExtensionRegistry getExtensionRegistry() {
		return mExtensionRegistry;
	}

	/**
	 * Get the deploy handler used by this instance of Cartridge Manager
	 */
	CartridgeDeploymentHandler getDeploymentHandler() {
		return this.deploymentHandler;
	}

	/**
	 * Installs a cartridge into the system.
	 * 
	 * @param carFile
	 * @throws CartridgeException
	 */
	public synchronized InternalDeploymentResult install(File carFile) throws CartridgeException {
		return install(carFile, null, true);
	}

	private synchronized InternalDeploymentResult install(File carFile,
			InternalDeploymentResultImpl results, boolean enablePatches) throws CartridgeException {
		if (results == null) {
			results = new InternalDeploymentResultImpl();
		}

		CAT.debug("install() carFile: " + carFile.getAbsolutePath());

		boolean cartridgeInstalled = false;
		File destCartFile = null;

		Collection<Identity> autoEnabledCartridges = new ArrayList<Identity>();

		try {

			// List of cartridges that have been installed successfully.
			CartridgeList installedList = new CartridgeList();

			Manifest manifest = Manifest.loadManifestFromCar(carFile);
			CartridgeList cartridgeList = manifest.getCartridgeList();

			// The car is copied and its manifest cached only if at least one of its cartridges is
			// not already present in some repository car; a car holding only known identities is
			// installed from its original location.
			if (!getNewCartridges(cartridgeList).isEmpty()) {

				try {
					// A car already inside the repository home is used in place, so it is never
					// copied onto itself and never deleted by the failure path below.
					if (!isManagedCarFile(carFile)) {
						// Copy car file to repository home.
						destCartFile = this.getUniqueCarFile(carFile);
						CartridgeUtil.copyFile(carFile, destCartFile, false);
					}

					FileOutputStream os = new FileOutputStream(
							getExplodedManifestFile(destCartFile == null ? carFile : destCartFile));
					try {
						manifest.storeManifest(os);
					} finally {
						os.close();
					}

				} catch (IOException ioe) {
					CAT.log("cannotInstallCartridgeCannotCopy", new Object[] {
							carFile.getAbsolutePath(), destCartFile, ioe }, ioe);
					throw new CartridgeException("Cartridge file cannot be copied: src: "
							+ carFile.getAbsolutePath() + " dest: " + destCartFile + " msg: " + ioe,
							ioe);
				}

			}

			// For all cartridges that we successfully copied to the system,
			// install them into the system.
			for (Cartridge cartridge : cartridgeList) {
				try {
					if (install(cartridge, results))
						autoEnabledCartridges.add(cartridge.getIdentity());

					installedList.add(cartridge);
				} catch (CartridgeException e) {
					results.addError(cartridge, e);
					CAT.log("cannotInstallCartridge", new String[] {
							cartridge.getIdentity().getIdentfingName(), e.toString() }, e);
				}
			}

			// Auto-enable happens only after every cartridge of the car is installed, so a
			// replacement is deployed against the final installed set. Startup upgrade installs
			// pass false here and let the later startup deploy do the enabling.
			if (autoEnabledCartridges.size() > 0 && enablePatches) {
				this.deploy(autoEnabledCartridges, Deployment.DEPLOY, results);
			}

			if (installedList.size() > 0)
				cartridgeInstalled = true;

			return results;
		} finally {
			// Runs on every exit, including exceptions: a copied car that produced no installed
			// cartridge is removed together with its cached manifest so the repository does not
			// keep orphans.
			if (!cartridgeInstalled && destCartFile != null) {
				// Either during copy, installation or enablement, a failure
				// occurred that prohibited the
				// installation of any cartridge. Remove the car.
				CAT.debug("No cartridge installed, remove the car file: " + destCartFile);
				this.deleteCarFile(destCartFile);
			}
		}
	}

	private CartridgeList getNewCartridges(CartridgeList cartridgeList) {
		CartridgeList newCartridges = new CartridgeList();
		File[] files = repositoryHome.listFiles(new CarFileFilter());
		Map<File, Manifest> manifests = new HashMap<File, Manifest>(files.length);
		for (File file : files) {
			try {
				manifests.put(file, this.loadManifestFromRepository(file));
			} catch (CartridgeException e) {
				CAT.ignoreException("Cannot load manifest from " + file.toString(), e);
			}
		}
		for (Cartridge cartridge : cartridgeList) {
			boolean carFound = false;
			for (File file : files) {
				Manifest manifest = manifests.get(file);
				if (manifest != null
						&& manifest.getCartridgeList().containsExactIdentity(cartridge.getIdentity())) {
					carFound = true;
					break;
				}
			}
			if (!carFound) {
				newCartridges.add(cartridge);
			}
		}
		return newCartridges;
	}

	/**
	 * Delete the given car file and its corresponding exploded files.
	 * 
	 * @param car
	 */
	private void deleteCarFile(File car) {
		CartridgeUtil.deleteDirectory(getExplodedManifestFile(car));
		CartridgeUtil.deleteDirectory(car);
	}

	/**
	 * Install the cartridge into the system.
	 * 
	 * @param results
	 * @param cartridge
	 *            Cartridge to be installed.
	 * @return true if the cartridge needs to be enabled automatically.
	 * @throws CartridgeException
	 */
	protected synchronized boolean install(Cartridge cartridge,
			InternalDeploymentResultImpl results) throws CartridgeException {
		assert results != null;
		// Retrieve identity of the cartridge.
		Identity id = cartridge.getIdentity();

		// Core cartridges skip the license check; any other unlicensed cartridge aborts its own
		// install but the caller continues with the remaining cartridges of the car.
		if (!cartridge.isCore() && !mLicenseService.isCartridgeLicensed(id.getName()))
			throw new CartridgeException("Not licensed to install " + cartridge.getId());

		String name = id.getName();
		String version = id.getVersion();

		boolean needAutomaticDeploy = false;

		// If needed, check the server version compatibility
		String reqServerVersion = cartridge.getFoglightVersion();
		String serverVersion = ServerVersion.getProductVersion();
		if (reqServerVersion != null && reqServerVersion.length() > 0) {
			try {
				VersionName requiredServerVersion = VersionName.create(reqServerVersion);
				VersionName serverVersionName = VersionName.create(serverVersion);
				if (!requiredServerVersion.isLatestMatch(serverVersionName)) {
					throw new CartridgeException("Require a newer Foglight server version :"
							+ reqServerVersion + " for cartridge " + cartridge.getId()
							+ ", current version :" + serverVersion);
				}
			} catch (IllegalArgumentException e) {
				CAT.log("cannotVerifyServerCompatibility", new Object[] { serverVersion,
						reqServerVersion, cartridge.getId() }, e);
			}
		}

		// Load cartridge with the same name and version
		Cartridge existingCart = persistenceHandler.load(name, version);

		// Check to see if a cartridge with this identity is already
		// loaded.
		if (existingCart == null) {
			persistenceHandler.save(cartridge);
			numberOfCartridges++;

		} else if (!existingCart.getIdentity().exactlyMatches(cartridge.getIdentity())) {
			if (existingCart.isDeployedOrPending()) {
				needAutomaticDeploy = true;

				// Undeploy the existing cartridge, the new cartridge will be the
				// one that is enabled
				if (existingCart.isDeployed()) {
					results.addDisabledCartridges(undeploy(existingCart, Deployment.UPGRADE_UNDEPLOY),
							Deployment.UPGRADE_UNDEPLOY);
					CAT.log("disableDuplicateCartridge", new Object[] {
							existingCart.getIdentity().getFullyQualifiedName(),
							cartridge.getIdentity().getFullyQualifiedName() });

				}

			}

			// Remove the old cartridge
			uninstall(existingCart, false, results);

			// Install the cartridge
			persistenceHandler.save(cartridge);
			numberOfCartridges++;

			// Remove old cartridge .car file from the repository.
			cleanRepository();
			CAT.log("uninstallDuplicateCartridge", new Object[] {
					existingCart.getIdentity().getFullyQualifiedName(),
					cartridge.getIdentity().getFullyQualifiedName() });
		} else {
			CAT.debug("Cartridge " + id.getFileSystemSafeName()
					+ " has already been installed, ignoring install request.");
		}

		results.addInstalledCartridge(cartridge);

		// Log message that we have successfully installed the cartridge.
		CAT.log("cartridgeInstalled", cartridge.getIdentity().toString());

		return needAutomaticDeploy;
	}

	/**
	 * Uninstall the cartridge matching the given name and version from the system. In order for a cartridge to be uninstalled it must be in the disabled state.
	 * 
	 * @param cartridgeName
	 * @param version
	 * @return Information about what cartridges have been uninstalled.
	 * @throws CartridgeException
	 */
	public InternalDeploymentResult uninstall(String cartridgeName, String version)
			throws CartridgeException {
		CAT.debug("uninstall() cartridge: " + cartridgeName + " version: " + version);
		InternalDeploymentResultImpl result = new InternalDeploymentResultImpl();
		// Retrieve the cartridge from persistence.
		Cartridge cartridge = this.findCartridge(new Identity(cartridgeName, version));

		if (cartridge == null) {
			CAT.log("cannotUninstallCartridgeNotFound", new Object[] { cartridgeName, version });
			throw new CartridgeNotFoundException("Cartridge name: " + cartridgeName + " version: "
					+ version + " Could not be found.");
		}

		uninstall(cartridge, true, result);
		return result;
	}

	/**
	 * Uninstall the cartridge from the system.
	 * 
	 * @param cartridge
	 * @throws CartridgeException
	 */
	private void uninstall(Cartridge cartridge, boolean removeCar, InternalDeploymentResultImpl results)
			throws CartridgeException {

		CAT.debug("uninstall() Cartridge");

		Identity identity = cartridge.getIdentity();

		// Retrieve a list of all the components.
		Iterator<Component> i = cartridge.getComponentList().iterator();

		// Check to see if all the components are disabled.
		while (i.hasNext()) {
			Component component = i.next();

			// Uninstall is refused while any single component is deployed, so callers must
			// undeploy first; nothing has been deleted when this throws.
			if (deploymentHandler.isDeployed(cartridge, component,
					getComponentDir(cartridge, component))) {
				CAT.log("cannotUninstallCartridgeActivated", new Object[] {
						identity.getFileSystemSafeName(),
						component.getIdentity().getFileSystemSafeName() });
				throw new CartridgeException("Cartridge: " + identity.getFileSystemSafeName()
						+ " " + "Component: "
						+ component.getIdentity().getFileSystemSafeName()
						+ " Cannot be uninstalled because it is still " + "enabled.");
			}

		}

		// If we made it this far, we can uninstall the cartridge.
		CAT.log("cartridgeUninstalled", cartridge.getIdentity().getFileSystemSafeName());

		// Remove the cartridge from persistence.
		persistenceHandler.delete(identity.getName(), identity.getVersion());
		numberOfCartridges--;

		results.addUninstalledCartridge(cartridge);

		// Try to remove the exploded cartridge folder
		try {
			CartridgeUtil.deleteDirectory(getExplodedCartridgeDir(cartridge));

			// The car files are only cleaned from the repository when requested.
			if (removeCar) {
				cleanRepository();
			}
		} catch (CartridgeException e) {
			// Persistence has already been updated at this point, so a failed directory delete
			// only leaves files behind that cleanupExplodedFiles or a later clean removes.
			CAT.ignoreException("We can postpone cleanup operation", e);
		}
	}

	/**
	 * Get a unique name of the car file in the repository.
	 * 
	 * @param carFile
	 * @throws CartridgeException
	 */
	private File getUniqueCarFile(File carFile) throws CartridgeException {
		// Get the name of the car file
		String name = carFile.getName();

		// Remove extension if exists
		if (name.toLowerCase(Locale.ENGLISH).endsWith(CARTRIDGE_EXTENSION)) {
			// The suffix check ignores case, so "X.CAR" becomes "X" and the copy is always written
			// with the lower-case extension.
			name = name.substring(0, name.length() - CARTRIDGE_EXTENSION.length());
		}

		// Try to find a new name
		File destCar = new File(repositoryHome, name + CARTRIDGE_EXTENSION);

		// Tries name.car, then name$1.car up to name$999.car; after 1000 taken names the install
		// fails instead of overwriting.
		for (int i = 1; i < 1000; i++) {
			if (!destCar.exists())
				return destCar;

			destCar = new File(repositoryHome, name + '$' + i + CARTRIDGE_EXTENSION);
		}

		throw new CartridgeException("Cannot get a unique name in repository for car file named: "
				+ name);
	}

	/**
	 * Find the car file in the repository containing the cartridge of the specified name and version.
	 * 
	 * @param cartridgeId
	 */
	private File findCarFile(Identity cartridgeId) {
		File[] carFiles = repositoryHome.listFiles(new CarFileFilter());
		for (File car : carFiles) {
			try {
				Manifest manifest = this.loadManifestFromRepository(car);
				CartridgeList cartridgeList = manifest.getCartridgeList();

				if (!cartridgeList.containsExactIdentity(cartridgeId))
					continue;

				return car;
			} catch (CartridgeException e) {
				CAT.debug("Cannot load manifest from car file " + car.getAbsolutePath()
						+ ", ignoring it.", e);
			}
		}
		return null;
	}

	/**
	 * Extract any and all cartridges from the repository that match the specified cartridge.
	 * 
	 * @param carFile
	 *            Hint in case that one car is expected to have the cartridge.
	 * @param cartridge
	 *            Cartridge that we are looking for.
	 */
	private void extractCartridgeFromRepository(Cartridge cartridge, File carFile) {
		// With a hint only that car is tried; otherwise every repository car holding the exact
		// identity is extracted in turn, later ones overwriting earlier files.
		File[] carFiles = carFile == null ? repositoryHome.listFiles(new CarFileFilter())
				: new File[] { carFile };
		for (File car : carFiles) {
			try {
				Manifest manifest = this.loadManifestFromRepository(car);
				CartridgeList cartridgeList = manifest.getCartridgeList();

				if (!cartridgeList.containsExactIdentity(cartridge.getIdentity()))
					continue;

				// This car should have the cartridge files. Just try to extract it.
				CartridgeUtil.extractFile(car, cartridge.getProperDirName(), mExplodedCartridgeHome);
			} catch (CartridgeException e) {
				CAT.debug("Cannot extract cartridge: " + cartridge.getIdentity() + " from "
						+ car.getAbsolutePath(), e);
			} catch (IOException e) {
				CAT.debug("IO error loading cartridge: " + cartridge.getIdentity() + " from "
						+ car.getAbsolutePath(), e);
			} catch (Throwable t) {
				CAT.debug("Fail to inspect car file content: " + car.getAbsolutePath(), t);
			}
		}
	}

	/**
	 * Clean repository home directory from all unused cartridge car files.
	 * 
	 * @throws CartridgeStatePersistenceException
	 */
	private void cleanRepository() throws CartridgeStatePersistenceException {

		// Before startupDeploy finishes, deleting cars could remove ones still needed by
		// cartridges not yet redeployed, so cleaning is only flagged and done at the end of
		// startup.
		if (!this.mStarted) {
			mNeedDelayedRepositoryCleaning = true;
			return; // We will clean later. Startup is not finish.
		}

		File[] allFiles = repositoryHome.listFiles(new CarFileFilter());
		// Place the car files in a random order.
		File[] files = new File[allFiles.length];
		Map<File, Manifest> manifests = new HashMap<File, Manifest>(files.length * 2);

		Set<File> unusedCarFiles = new HashSet<File>(files.length * 2);
		int remainingSlot = files.length;
		for (File file : allFiles) {
			unusedCarFiles.add(file);
			try {
				manifests.put(file, this.loadManifestFromRepository(file));
			} catch (CartridgeException e) {
				CAT.log("cleanRepositoryCannotLoadManifest", file.toString(), e);
			}
			// Fisher-Yates-like slot pick: choose a random index among the free slots counted from
			// the start, then probe forward to the first empty slot. With 3 files and
			// remainingSlot 3, a draw of 2 lands at the end; the next draw is below 2 and probes
			// past any taken slot. The order decides which car wins when two contain the same
			// installed cartridge.
			int slot = (int) (Math.random() * remainingSlot);
			// Probing only moves forward; the asserts below hold because remainingSlot never
			// exceeds the number of empty slots, so an empty slot always exists at or after the
			// drawn index.
			for (; slot < files.length && files[slot] != null; ++slot)
				;
			assert (slot < files.length);
			assert (files[slot] == null);
			files[slot] = file;
			--remainingSlot;
		}

		// Obtain list of installed cartridges
		CartridgeList installedCartridges = persistenceHandler.loadAll();

		// Keep the car files that contain an installed cartridge.
		for (Cartridge installedCartridge : installedCartridges) {
			File containingCar = null;
			// Only the first car in the shuffled order that holds each installed cartridge is
			// kept; any other car holding the same identity stays in the unused set and is deleted
			// below.
			for (File file : files) {
				Manifest manifest = manifests.get(file);
				if (manifest != null) {
					for (Cartridge cartridge : manifest.getCartridgeList()) {
						if (cartridge.getIdentity().exactlyMatches(installedCartridge.getIdentity())) {
							containingCar = file;
							break;
						}
					}
				}
				if (containingCar != null) {
					break;
				}
			}
			if (containingCar != null) {
				unusedCarFiles.remove(containingCar);
			}
		}

		// Cleanup remaining unused car files.
		for (File carFile : unusedCarFiles) {
			this.deleteCarFile(carFile);
		}
	}

	/**
	 * Export the selected list of cartridges to the file system as a car file.
	 * 
	 * @param ids
	 *            List of cartridge identities to be exported into a .car.
	 * @param outputDirectory
	 *            Directory where the .car file will be placed.
	 * @throws CartridgeException
	 */
	public void exportCatridge(List<Identity> ids, File outputDirectory)
			throws CartridgeException {
		CAT.debug("exportCartridge()");

		// An empty list is rejected before persistence is read.
		if (ids.size() <= 0) {
			CAT.log("cannotExportCartridgeListEmpty");
			throw new CartridgeException(
					"Can't export cartridge: Provided cartridge list is empty.");
		}

		// Load all installed cartridges from persistence.
		CartridgeList installedCartridges = persistenceHandler.loadAll();

		// Load the subset of cartridge lists containing the list that we wish to export.
		CartridgeList cartridgeList = (CartridgeList) installedCartridges.getSubList(ids);

		// Check to verify that all of the cartridges that we attempted to load existed in the
		// persistence.
		if (cartridgeList.size() < ids.size()) {
			CAT.log("cannotExportCartridgeUnknownItems");
			throw new CartridgeException(
					"Can't export cartridge:  Provided cartridge list contians "
							+ "items not in the installed cartridge list.");
		}

		// Export the cartridges to a car file.
		CartridgeBuilder builder = new CartridgeBuilder(outputDirectory, this);
		builder.addCartridges(cartridgeList);
		builder.build();
	}

	/**
	 * Find a cartridge with the specified name and version.
	 * 
	 * @param identity
	 *            Identity of the cartridge to find.
	 * @return Cartridge with the specified name and version or null if there is no cartridge with the given identity.
	 * @throws CartridgeException
	 */
	public Cartridge findCartridge(Identity identity) throws CartridgeException {
		return persistenceHandler.load(identity.getName(), identity.getVersion());
	}

	public CartridgeList findCartridgesByName(String name) throws CartridgeException {
		return persistenceHandler.findByName(name);
	}

	public CartridgeStatus getCartridgeStatus(Identity identity) throws CartridgeException {

		Cartridge cartridge = persistenceHandler.load(identity);
		if (cartridge == null) {
			throw new CartridgeNotFoundException("Cartridge: " + identity
					+ " does not exist in the system.");
		}

		return getCartridgeStatus(cartridge);
	}

	private CartridgeStatus getCartridgeStatus(Cartridge cartridge) throws CartridgeException {
		return deploymentHandler.getCartridgeStatus(cartridge, getExplodedCartridgeDir(cartridge));
	}

	/**
	 * Get the directory where the cartridges are placed on installation.
	 * 
	 * @return Cartridge repository home directory.
	 */
	public File getRepositoryHome() {
		return repositoryHome;
	}

	/**
	 * Get the location where the exploded files of the cartridges are stored.
	 * 
	 * @return ExplodedCartridgeHome The location where the exploded files of the cartridges are stored.
	 */
	public File getExplodedCartridgeHome() {
		return mExplodedCartridgeHome;
	}

	/**
	 * Get list of all installed cartridges.
	 * 
	 * @return List of the identities of the installed cartridges.
	 * @throws CartridgeException
	 */
	public List<Identity> listInstalledCartridges() throws CartridgeException {
		return persistenceHandler.loadAll().getIdentities();
	}

	/**
	 * Activate a cartridge in the system
	 * 
	 * @param cartridgeList
	 *            Identities of the cartridges to activate.
	 * @param deployment
	 * @return Information about any side effects that occurred as a direct result of this action.
	 */
	public synchronized InternalDeploymentResult deploy(
			Collection<Identity> cartridgeList, Deployment deployment) {
		return deploy(cartridgeList, deployment, new InternalDeploymentResultImpl());
	}

	/**
	 * Activate a cartridge in the system
	 * 
	 * @param cartridgeList
	 *            Identities of the cartridges to activate.
	 * @param deployment
	 * @param result
	 * 
	 * @return Information about any side effects that occurred as a direct result of this action.
	 */
	protected synchronized InternalDeploymentResult deploy(
			Collection<Identity> cartridgeList, Deployment deployment,
			InternalDeploymentResultImpl result) {
		boolean needCleanRepository = false;
		try {
			if (deployment.isDeploy()) {
				// Transient deploys only redeploy the named cartridges and skip all replacement,
				// supersede and dependency handling below.
				if (deployment.isTransient()) {
					// Load all the cartridges from persistence.
					CartridgeList allCartridges = persistenceHandler.loadAll();
					for (Identity id : cartridgeList) {
						// Extract the cartridge we wish to enable from the list of all installed cartridges.
						Cartridge cartridge = allCartridges.getByIdentity(id);
						if (cartridge == null) {
							result.addError(id.getIdentfingName(), new CartridgeNotFoundException(id));
							continue;
						}
						// Deploy the cartridge
						try {
							this.deployCartridge(cartridge, deployment, null);
						} catch (Throwable t) {
							// A problem occurred preventing this cartridge from being enabled.
							result.addError(cartridge, t);
						}
					}
				} else {

					// Load all the cartridges from persistence.
					CartridgeList allCartridges = persistenceHandler.loadAll();

					Set<Cartridge> uninstallCartridges = new HashSet<Cartridge>(16);

					CartridgeList deployingCartridges = new CartridgeList();

					// Test the dependencies (includes supersede)

					for (Identity id : cartridgeList) {
						// Extract the cartridge we wish to enable from the list of all installed cartridges.
						Cartridge cartridge = allCartridges.getByIdentity(id);

						// Check if null, if it is then don't enable. The user will have to select installed cartridges.
						if (cartridge == null) {
							result.addError(id.getIdentfingName(), new CartridgeNotFoundException(id));
							continue;
						}

						boolean needEnable = true;

						/**
						 * First check if there is any other cartridges with the same name that needs disabling.
						 */
						for (Cartridge installedCart : allCartridges) {
							if (installedCart.getIdentity().getName()
									.equals(cartridge.getIdentity().getName())) {
								// The installed cartridge has the same name as the deployed one

								if (!deployment.isUpgradeDeploy()) {
									if (installedCart.isDeployedOrPending()) {
										if (installedCart.isCurrentVersionCore()
												&& !cartridge.isCurrentVersionCore()) {
											Exception error = new CartridgeDeploymentException(
													"cannot replace a core cartridge that matches the server's version: "
															+ cartridge.getId());
											CAT.log("cannotReplaceCurrentVersionCore", new Object[] {
													cartridge.getId(), installedCart.getId() });
											result.addError(cartridge, error);
											needEnable = false;
											// This continue only moves to the next installed
											// cartridge; needEnable stays false so the requested
											// cartridge is not enabled.
											continue;
										}

										if (!installedCart.getIdentity().exactlyMatches(cartridge.getIdentity())) {
											// Disable the other version of the cartridge
											try {
												result.addDisabledCartridges(
														undeploy(installedCart, Deployment.UPGRADE_UNDEPLOY),
														Deployment.UPGRADE_UNDEPLOY.getCascadingDeployment());
												if (deployingCartridges.containsByIdentity(installedCart)) {
													deployingCartridges.removeByIdentity(installedCart);
												}
											} catch (Throwable t) {
												result.addError(installedCart, t);
											}
											continue;
										}

										// The cartridges are the same, we disable the new one if not already
										if (!deployment.isStartupDeploy()) {
											needEnable = false;
										}
									}
									continue;
								}

								if (installedCart.isDeployedOrPending() && installedCart.isCurrentVersionCore()
										&& !cartridge.isCurrentVersionCore()) {
									// Don't do anything on current version core cartridge
									CAT.log("wontUpgradeCurrentVersionCore", new Object[] {
											cartridge.getId(), installedCart.getId() });
									needEnable = false;
									continue;
								}

								// Upgrade deploy: negative means the installed one is older and
								// gets replaced; positive means the requested one is older and
								// yields if the installed one is active.
								int versionComparison = installedCart.getIdentity().getVersionName().compareTo(cartridge.getIdentity().getVersionName());
								if (versionComparison < 0) {
									// Unless the cartridge is flag as deployed we do not
									// disable the cartridge due to an upgrade deploy
									// We uninstall later
									if (!cartridge.isDeployedOrPending()) {
										uninstallCartridges.add(installedCart);
									}

									if (installedCart.isDeployedOrPending()) {
										try {
											Deployment undeployment = deployment.isStartupDeploy() ? Deployment.STARTUP_UPGRADE_UNDEPLOY
													: Deployment.UPGRADE_UNDEPLOY;
											result.addDisabledCartridges(
													undeploy(installedCart, undeployment),
													undeployment.getCascadingDeployment());
											if (deployingCartridges.containsByIdentity(installedCart)) {
												deployingCartridges.removeByIdentity(installedCart);
											}
										} catch (Throwable t) {
											result.addError(installedCart, t);

											// we won't consider this previous cartridge as replaceable
											uninstallCartridges.remove(installedCart);
										}
									}
									// We continue with the installation
									continue;
								} else if (versionComparison > 0) {
									// The new cartridge is older than the installed cartridge.
									if (installedCart.isDeployedOrPending()) {
										// Installed cartridge has precedence, disable this one
										needEnable = false;
									}
									continue;
								}

								if (!installedCart.getIdentity().exactlyMatches(cartridge.getIdentity())) {
									// The installed cartridge has same name and version but is not exactly the same
									if (installedCart.isDeployedOrPending()) {
										Deployment undeployment = deployment.isStartupDeploy() ? Deployment.STARTUP_UPGRADE_UNDEPLOY
												: Deployment.UPGRADE_UNDEPLOY;
										try {
											result.addDisabledCartridges(
													undeploy(installedCart, undeployment),
													undeployment.getCascadingDeployment());
											if (deployingCartridges.containsByIdentity(installedCart)) {
												deployingCartridges.removeByIdentity(installedCart);
											}
										} catch (Throwable t) {
											result.addError(installedCart, t);
										}
									}
									continue;
								}

								// The cartridges are the same, we disable the new one if not already
								if (installedCart.isDeployedOrPending()
										&& !deployment.isStartupDeploy()) {
									needEnable = false;
								} // Forcing redeploy when startup deploying or when not currently deployed
								continue;
							}

							if (cartridge.supersedes(installedCart)
									&& (!installedCart.isCurrentVersionCore() || cartridge.isCurrentVersionCore())) {
								if (!cartridge.isDeployedOrPending()
										&& deployment.isUpgradeDeploy()) {
									// Superseded cartridges are uninstalled on upgrade
									uninstallCartridges.add(installedCart);
								}
								if (installedCart.isDeployedOrPending()) {
									try {
										Deployment undeployment = deployment.isStartupDeploy() ? Deployment.STARTUP_UPGRADE_UNDEPLOY
												: Deployment.UPGRADE_UNDEPLOY;
										// Superseding cartridge have precedence
										result.addDisabledCartridges(undeploy(installedCart, undeployment),
												undeployment.getCascadingDeployment());
									} catch (Throwable t) {
										result.addError(installedCart, t);
										uninstallCartridges.remove(installedCart);
									}
								}
								continue;
							}

							if (installedCart.isDeployedOrPending()) {
								// Only on upgrade deploys does an active superseding cartridge
								// block the requested one; on a plain deploy it falls through to
								// the incompatibility check.
								if (installedCart.supersedes(cartridge) && deployment.isUpgradeDeploy()) {
									// Don't bother, the installed cartridge has precedence over the new deployment
									needEnable = false;
									continue;
								}

								if (cartridge.isIncompatible(installedCart)) {
									// If the installed cartridge is core with
									// same version, we should not disable it
									if (installedCart.isCurrentVersionCore()
											&& !cartridge.isCurrentVersionCore()) {
										Exception error = new CartridgeDeploymentException(
												"cannot be enabled due to incompatibility with server. Please try a later version of the cartridge.");
										CAT.log("incompatibleCurrentVersionCore",
												new Object[] { cartridge.getId() });
										result.addError(cartridge, error);
										needEnable = false;
										continue;
									}

									// Cartridges are incompatible, we need to disable the installed
									// cartridge by cascading the dependency
									try {
										Deployment undeployment = deployment.isStartupDeploy() ? Deployment.STARTUP_UPGRADE_UNDEPLOY
												: Deployment.UPGRADE_UNDEPLOY;
										result.addDisabledCartridges(undeploy(installedCart, undeployment),
												undeployment.getCascadingDeployment());
										if (deployingCartridges.containsByIdentity(installedCart)) {
											deployingCartridges.removeByIdentity(installedCart);
										}

										// Some special warning for core cartridge being disabled
										// Just trying to figure out if there is a more recent cartridges
										if (cartridge.isCurrentVersionCore()) {
											boolean hasReplacement = false;
											for (Identity deployingCartId : cartridgeList) {
												if (deployingCartId.after(installedCart.getIdentity())) {
													hasReplacement = true;
													break;
												}
											}
											if (!hasReplacement) {
												CAT.log("disableIncompatibleWithCurrentVersionCore",
														new Object[] { installedCart.getId() });
											}
										}
									} catch (Throwable t) {
										result.addError(installedCart, t);
									}
								}
							}
						}

						if (needEnable) {
							try {
								// Saved as pending first; enableCartridgesAndPending decides which
								// ones really deploy and the loop after it settles the final
								// state.
								cartridge.setPendingDependency();
								persistenceHandler.save(cartridge);

								deployingCartridges.add(cartridge);
							} catch (CartridgeStatePersistenceException e) {
								result.addError(cartridge, e);
							}
						}

					}
					// Also retries any cartridge already pending a dependency, since enabling
					// these may satisfy it.
					this.enableCartridgesAndPending(deployingCartridges, deployment, result);

					// Remove cartridges with pending dependency
					for (Cartridge deployingCartridge : deployingCartridges) {
						Throwable t = result.getError(deployingCartridge.getIdentity().getIdentfingName());
						CartridgeDependencyException pendingException = result
								.getPendingException(deployingCartridge.getIdentity().getIdentfingName());
						// A cartridge without a pending error but with another error keeps its
						// saved pending state and is not reported as enabled.
						if (pendingException == null) {
							// The cartridge deployment was successful.
							if (t == null) {
								deployingCartridge.setDeployed();
								result.addEnabledCartridge(deployingCartridge, deployment);
							}
							continue;
						} else if (deployment.isEnforceDependency()) {
							// The cartridge must be forced to be enabled or not at all, we will not accept
							// pending dependent cartridges.
							try {
								deployingCartridge.setUndeployed();
								persistenceHandler.save(deployingCartridge);
								result.addError(deployingCartridge, pendingException);
							} catch (CartridgeStatePersistenceException e) {
								result.addError(deployingCartridge, e);
							}

						} else {
							result.addDisabledCartridge(deployingCartridge,
									Deployment.UNDEPLOY_PENDING_DEPENDENCY);
						}
					}

					if (deployment.isUninstallOlderVersion()) {
						// Uninstall all the previous versions.
						Collection<Cartridge> enabledCartridges = result.getEnabledCartridges();
						for (Cartridge uninstallCartridge : uninstallCartridges) {
							for (Cartridge enabledCartridge : enabledCartridges) {
								// An older version is uninstalled only if some cartridge enabled
								// in this call replaces it, so a failed upgrade leaves the old
								// version installed.
								if (enabledCartridge.replaces(uninstallCartridge)) {
									try {
										uninstall(uninstallCartridge, false, result);
										needCleanRepository = true;
									} catch (CartridgeException e) {
										// Should never happen, but if it does we have to log it.
										CAT.log("failedToUninstallOlderVersion", new Object[] {
												uninstallCartridge.getIdentity().getIdentfingName(),
												enabledCartridge.getIdentity().getIdentfingName() },
												e);
										result.addError(uninstallCartridge, e);
									}
									break;
								}
							}
						}
					}
				}
			} else {
				// Load all the cartridges from persistence.
				CartridgeList allCartridges = persistenceHandler.loadAll();
				for (Identity id : cartridgeList) {
					// Extract the cartridge we wish to disable from the list of all installed cartridges.
					Cartridge cartridge = allCartridges.getByIdentity(id);

					// Check if null, if it is then don't disable. The user will have to select installed cartridges.
					if (cartridge == null) {
						result.addError(id.getIdentfingName(), new CartridgeNotFoundException(id));
						continue;
					}

					// Undeploy the cartridge
					try {
						result.addDisabledCartridges(undeploy(cartridge, deployment),
								deployment.getCascadingDeployment());
						result.addDisabledCartridge(cartridge, deployment);
					} catch (Throwable t) {
						// The disabling failed, the cartridges clearly still depend on this cartridge.
						// This cartridge cannot be disabled. Do not disable cartridges and add an error
						result.addError(cartridge, t);
					}

				}
			}

		} catch (CartridgeStatePersistenceException e) {
			for (Identity identity : cartridgeList) {
				result.addError(identity.getIdentfingName(), e);
			}
		}

		if (needCleanRepository) {
			try {
				this.cleanRepository();
			} catch (CartridgeException e) {
				// It is not a big issue the repository has not been cleanup
				CAT.ignoreException("We can postpone cleanup operation", e);
			}
		}

		return result;
	}

	private void enableCartridgesAndPending(CartridgeList deployingCartridges,
			Deployment deployment, InternalDeploymentResultImpl result)
			throws CartridgeStatePersistenceException {

		assert deployment.isDeploy();

		// Reloaded from persistence so the pending flags saved by deploy are seen.
		CartridgeList cartridges = this.persistenceHandler.loadAll();

		// Deploy only active and pending cartridges.
		cartridges = cartridges.listDeployedCartridge(true);

		// We should be deploying only cartridges that have been or are already pending in the
		// cartridges list
		Collection<String> deployingIds = deployingCartridges.getIds();

		for (Cartridge cartridge : cartridges) {

			// Cartridges neither requested nor pending are skipped, so already deployed unrelated
			// cartridges are not redeployed.
			if (!deployingIds.contains(cartridge.getIdentity().getIdentfingName())
					&& !cartridge.isPendingDependency()) {

				continue;
			}

			try {
				cartridges.testDeployable(cartridge);
				// Real deployment
				if (cartridge.isDeployed() && deployment.isStartupDeploy()) {
					deployCartridge(cartridge, Deployment.STARTUP_DEPLOY, null);
				} else {
					deployCartridge(cartridge, deployment, null);
				}
				result.addEnabledCartridge(cartridge, deployment.getCascadingDeployment());

			} catch (CartridgeDependencyException e) {
				// The cartridge cannot be activated until its dependencies are enabled.
				result.addPendingException(cartridge.getId(), e);
			} catch (Throwable t) {
				// The cartridge was enabled, but it cannot be activated do to some internal error.
				result.addError(cartridge, t);
			}
		}
	}

	/**
	 * Enable the cartridge with the specified cartridge identity
	 * 
	 * @param cartridge
	 * @param deployment
	 * @param carFile
	 *            car file where the cartridge is supposed to come from
	 * @throws CartridgeException
	 *             if some components cannot be activated
	 */
	private CartridgeStatus deployCartridge(Cartridge cartridge, Deployment deployment, File carFile)
			throws CartridgeException {
		assert (deployment.isDeploy());

		Set<CartridgeComponentDeploymentInfo> components = deploymentHandler.getAllDeployedComponents();
		for (CartridgeComponentDeploymentInfo componentInfo : components) {
			Identity cartId = componentInfo.getCartridgeIdentity();
			// Components left deployed by another version of the same cartridge name are
			// undeployed transiently first, so two versions never hold components at the same
			// time.
			if (cartId.getName().equals(cartridge.getIdentity().getName())
					&& !cartId.equals(cartridge.getIdentity())) {
				// Undeploy all the component of the previous version

				CartridgeClassLoader cartridgeClassLoader = null;
				ClassLoader threadClassLoader = null;
				DeployedCartridgeContext cartridgeContext = null;

				if (!componentInfo.getCartridge().isCore()) {
					// The loader and context are those of the old version whose component is
					// undeployed.
					cartridgeClassLoader = findCartridgeClassLoader(cartId);
					if (cartridgeClassLoader != null) {
						cartridgeContext = this.mExtensionRegistry.getCartridgeContext(componentInfo
								.getCartridge().getId());
						threadClassLoader = Thread.currentThread().getContextClassLoader();
						Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
						NitrogenWebDeployer.setCartridgeContextLoader(cartridgeClassLoader);
					}
				}

				try {

					undeploy(cartridgeClassLoader, componentInfo.getCartridge(),
							componentInfo.getComponent(), Deployment.TRANSIENT_UNDEPLOY);
				} catch (Throwable t) {
					CAT.log("failUndeployTransientComponent", componentInfo.toString(), t);
				} finally {
					if (threadClassLoader != null) {
						Thread.currentThread().setContextClassLoader(threadClassLoader);
					}
					NitrogenWebDeployer.setCartridgeContextLoader(null);
				}
			}
		}

		CartridgeStatus status = getCartridgeStatus(cartridge);

		// An activated cartridge is left alone outside startup; at startup it goes on so
		// components are started again.
		if (status == CartridgeStatus.ACTIVATED && !deployment.isStartupDeploy()) {

			CAT.debug("Cartridge " + cartridge.getIdentity().getFileSystemSafeName()
					+ " is already enabled, no further action is taken.");
			CAT.log("cartridgeDeployed", cartridge.getIdentity().getFileSystemSafeName());
			UIStartupUtility.cartridgeEnabled(cartridge.getIdentity().getFileSystemSafeName());
			return CartridgeStatus.ACTIVATED;
		} else if (status == CartridgeStatus.PARTIAL_ACTIVATION && !deployment.isTransient()) {
			deployment = Deployment.TRANSIENT_DEPLOY;
		} else if (status == CartridgeStatus.ACTIVATED_PENDING_DEPENDENCY) {
			if (deployment.isForceDeploy()) {
				deployment = Deployment.FORCE_DEPLOY_ENFORCE_DEPENDENCY;
			} else {
				deployment = Deployment.DEPLOY;
			}
		}

		// Must run before any component deploy: mismatching exploded files are backed up or
		// removed and re-extracted, and a second mismatch throws.
		verifyAndExtractCartFiles(cartridge, carFile, true);

		ClassLoader threadClassLoader = null;
		CartridgeClassLoader cartridgeClassLoader = null;
		DeployedCartridgeContext cartridgeContext = null;
		try {

			cartridgeClassLoader = findCartridgeClassLoader(cartridge.getIdentity());
			// A cartridge without its own loader runs with the shared context class loader when
			// the handler reports pre-5.5 compatible classloading.
			if (cartridgeClassLoader == null
					&& !this.getDeploymentHandler().classloadingPre55Compatible(cartridge)) {
				cartridgeClassLoader = new CartridgeClassLoader(this, cartridge);
			}
			if (cartridgeClassLoader != null) {
				threadClassLoader = Thread.currentThread().getContextClassLoader();
				Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
				NitrogenWebDeployer.setCartridgeContextLoader(cartridgeClassLoader);
				cartridgeContext = cartridgeClassLoader.getCartridgeContext();
			} else {
				cartridgeContext = this.mExtensionRegistry.getCartridgeContext(cartridge.getId());
			}

			List<Component> deployedList = new ArrayList<Component>();
			List<Component> notDeployedList = new ArrayList<Component>();
			List<Exception> notDeployedExceptionsList = new ArrayList<Exception>();

			List<Component> componentList = cartridge.getComponentList();
			for (Component component : componentList) {
				try {
					File componentDir = getComponentDir(cartridge, component);
					if (deployment.isStartupDeploy()) {
						// Set the deployment context
						if (cartridgeClassLoader != null) {
							// This could have been changed by a deployer
							Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
						}
						this.deploymentHandler.startupDeploy(cartridge, component, componentDir,
								deployment);

					} else if (!deploymentHandler.isDeployed(cartridge, component, componentDir)) {
						if (!deployment.isTransient()) {
							// Set the deployment context
							if (cartridgeClassLoader != null) {
								// This could have been changed by a deployer
								Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
							}
							this.deploymentHandler.deployPersistent(cartridge, component,
									componentDir, deployment);
						}

						// Set the deployment context
						if (cartridgeClassLoader != null) {
							// This could have been changed by a deployer
							Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
						}
						this.deploymentHandler.deployTransient(cartridge, component, componentDir,
								deployment);
					}

					// Insert the component at the beginning of the list.
					deployedList.add(0, component);
				} catch (Throwable ex) {
					// Track which components were either active or not active.
					notDeployedList.add(component);

					List<Throwable> throwableList = new ArrayList<Throwable>();

					// Rollback on the first failure: every component deployed so far in this call
					// is undeployed again.
					for (Component undeployComponent : deployedList) {
						try {

							this.undeploy(cartridgeClassLoader, cartridge, undeployComponent,
									Deployment.SIMPLE_UNDEPLOY);
						} catch (Throwable t) {
							CAT.log(
									"componentDeactivationFailed",
									new Object[] {
											cartridge.getIdentity().getIdentfingName(),
											undeployComponent.getIdentity().getIdentfingName() },
									t);
							throwableList.add(t);
						}
					}

					// Destroy context:
					if (cartridgeContext != null) {
						cartridgeContext.destroy();
						if (cartridgeClassLoader != null) {
							unregisterCartridgeClassLoader(cartridgeClassLoader);
						}
					}

					// We are not in transient mode, so change the state.
					if (!deployment.isTransient()) {
						CAT.log("componentActivationFailed", new Object[] {
								cartridge.getIdentity().getIdentfingName(),
								component.getIdentity().getIdentfingName() }, ex);

						deploymentHandler.cleanup(cartridge, Deployment.SIMPLE_UNDEPLOY);

						// Mark the cartridge as disabled.
						cartridge.setUndeployed();

						try {
							persistenceHandler.save(cartridge);
							// Only a partly active cartridge was counted before; after a failed
							// full deploy it is no longer active or partial.
							if (status == CartridgeStatus.PARTIAL_ACTIVATION) {
								numberOfActiveCartridges--; // One less
								numberOfPartialCartridges--; // One less

							}
						} catch (Throwable t) {
							// Persistence writing error, we cannot save the changes, even though the cartridges are properly
							// disabled,
							// the state is not saved.
							CAT.debug("Cannot save state of cartridge "
									+ cartridge.getIdentity().getIdentfingName(), t);
							throwableList.add(t);
						}
						// Generate the message for the exception.
						StringBuffer componentBuffer = new StringBuffer();
						for (Component c : notDeployedList) {
							componentBuffer.append("  [  ");
							componentBuffer.append(c.getIdentity().getFileSystemSafeName());
							componentBuffer.append("  ]  ");
							componentBuffer.append("\n");
						}

						CAT.log("cartridgeNotActivated", new Object[] {
								cartridge.getIdentity().getFileSystemSafeName(),
								componentBuffer }, ex);

						if (throwableList.size() > 0) {

							StringBuffer exceptionBuffer = new StringBuffer();
							for (Throwable t : throwableList) {
								exceptionBuffer.append("  [  ");
								exceptionBuffer.append(String.valueOf(t));
								exceptionBuffer.append("  ]  ");
								exceptionBuffer.append("\n");
							}

							CAT.log("cartridgeNotActivatedBadDeactivation", new Object[] {
									cartridge.getIdentity().getFileSystemSafeName(),
									exceptionBuffer.toString() }, ex);

							throw new CartridgeDeploymentException(
									"Cartridge could not be activated.  Not all components could be successfuly "
											+ "deactivated.\n" + exceptionBuffer, ex);

						}
						throw new CartridgeDeploymentException(
								"Cartridge could not be activated.  All components have been successfuly "
										+ "deactivated.", ex);
					}

					// At startup a failure leaves the cartridge counted as active and partial,
					// since its components stay as they are.
					if (deployment.isStartupDeploy()) {
						numberOfActiveCartridges++;
						numberOfPartialCartridges++;
						throw new CartridgeDeploymentException("Cartridge component: "
								+ component.getIdentity().getFileSystemSafeName()
								+ " could not be activated.", ex);
					}

					// Transient deploys record the failure and go on with the remaining
					// components; the error is raised after the loop.
					notDeployedExceptionsList
							.add(new CartridgeDeploymentException(
									"Cartridge component: "
											+ component.getIdentity().getFileSystemSafeName()
											+ " could not be activated.", ex));

					// We just keep on deploying, other components might
					// trigger additional problems
				}

			}

			// If we get here, we finished the process successfully. Set the
			// cartridge and component state.
			if (!deployment.isTransient()) {

				cartridge.setDeployed();
				persistenceHandler.save(cartridge);

				// A partial cartridge was already counted as active, so completing it only drops
				// the partial count.
				if (status == CartridgeStatus.PARTIAL_ACTIVATION) {
					numberOfPartialCartridges--; // One less
				} else {
					numberOfActiveCartridges++; // One more.
				}
				CAT.log("cartridgeDeployed", cartridge.getIdentity().getFileSystemSafeName());
				UIStartupUtility.cartridgeEnabled(cartridge.getIdentity().getFileSystemSafeName());
			} else if (deployment.isStartupDeploy()) {
				numberOfActiveCartridges++; // One more.
				CAT.log("cartridgeDeployed", cartridge.getIdentity().getFileSystemSafeName());
				UIStartupUtility.cartridgeEnabled(cartridge.getIdentity().getFileSystemSafeName());
			} else if (notDeployedExceptionsList.size() > 0) {
				// This is not good, a transient deploy failed, log it and throw an exception but keep the cartridge initial
				// status (PARTIAL / ACTIVATED)
				StringBuffer exceptionBuffer = new StringBuffer();
				for (Exception e : notDeployedExceptionsList) {
					exceptionBuffer.append("  [  ");
					exceptionBuffer.append(e.toString());
					exceptionBuffer.append("  ]  ");
					exceptionBuffer.append("\n");
				}

				CAT.log("cartridgeNotActivatedTransientComponents", new Object[] {
						cartridge.getIdentity().getFileSystemSafeName(), exceptionBuffer.toString() });

				throw new CartridgeDeploymentTransientException("Unable to reactivate Cartridge: "
						+ cartridge.getIdentity().getFileSystemSafeName()
						+ " The following errors occured: " + exceptionBuffer.toString());

			} else {
				CAT.log("cartridgeDeployed", cartridge.getIdentity().getFileSystemSafeName());
				UIStartupUtility.cartridgeEnabled(cartridge.getIdentity().getFileSystemSafeName());
			}

			if (cartridgeClassLoader != null) {
				// Registered only after success; the loader map is keyed by name, so this replaces
				// any loader of another version.
				registerCartridgeClassLoader(cartridgeClassLoader);
			}

			return CartridgeStatus.ACTIVATED;

		} finally {
			if (threadClassLoader != null) {
				Thread.currentThread().setContextClassLoader(threadClassLoader);
			}
			NitrogenWebDeployer.setCartridgeContextLoader(null);
		}

	}

	private void verifyAndExtractCartFiles(Cartridge cartridge, File carFile, boolean backup)
			throws CartridgeException {
		// Get the dir where the cartridge exploded contents are extracted
		File explodedDir = getExplodedCartridgeDir(cartridge);

		try {
			this.validateCartridgeHashcodes(cartridge);
		} catch (CartridgeException ce) {
			CAT.ignoreException("This might be caused by unexpanded car files", ce);
			// Unable to extract correctly some files, reextract all files
			if (backup && explodedDir.exists()) {
				File backupDir = getBackupDir(cartridge);
				if (explodedDir.renameTo(backupDir)) {
					CAT.log("backupModifiedCartridgeDir", new Object[] { explodedDir, backupDir });
				} else {
					// We need to force deletion
					CAT.log("cannotBackupModifiedCartridgeDir", new Object[] { explodedDir,
							backupDir });
					CartridgeUtil.deleteDirectory(explodedDir);
				}

			}
			this.extractCartridgeFromRepository(cartridge, carFile);

			// Revalidate just to be sure
			this.validateCartridgeHashcodes(cartridge);
		}
	}

	/**
	 * Disable the specified cartridge.
	 * 
	 * @param cartridge
	 *            Cartridge to be disabled
	 * @param deployment
	 * @return A list of cartridges that have been disabled as a result of this operation.
	 * @throws CartridgeException
	 */
	private CartridgeList undeploy(Cartridge cartridge, Deployment deployment)
			throws CartridgeException {
		assert !deployment.isDeploy();
		CartridgeList disabledCartridges = new CartridgeList();
		// When undeploying transient as well as during startup, we keep the dependent ones enabled
		if (!deployment.isTransient() && !deployment.isStartupDeploy()) {
			makeDependentsPending(cartridge, disabledCartridges);
		}

		ClassLoader threadClassLoader = null;

		try {

			CartridgeClassLoader cartridgeClassLoader = null;
			if (!cartridge.isCore()) {
				cartridgeClassLoader = findCartridgeClassLoader(cartridge.getIdentity());
				if (cartridgeClassLoader != null) {
					threadClassLoader = Thread.currentThread().getContextClassLoader();
					Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
					NitrogenWebDeployer.setCartridgeContextLoader(cartridgeClassLoader);
				}
			}

			List<Throwable> exceptionList = new ArrayList<Throwable>();

			try {
				// Make sure the cartridge files are recreated if needed
				// This might happen if the cartridge is already deployed but
				// transiently undeployed
				this.verifyAndExtractCartFiles(cartridge, null, false);
			} catch (Throwable t) {
				CAT.debug("Failed to extract all cartridge files for cartridge: " + cartridge + ": "
						+ t, t);
				exceptionList.add(t);
			}
			// List of components that failed to be deactivated.
			List<Component> failedComponentList = new ArrayList<Component>();

			// Retrieve a list of all the components in the cartridge
			List<Component> componentList = cartridge.getComponentList();

			int i;
			CartridgeStatus status = getCartridgeStatus(cartridge);
			// If already undeployed, we don't need to do much
			if (status == CartridgeStatus.ACTIVATED || status == CartridgeStatus.PARTIAL_ACTIVATION) {

				// Undeploy the components in the reverse order
				for (i = componentList.size() - 1; i >= 0; i--) {
					// Retrieve a component
					Component component = componentList.get(i);
					try {
						undeploy(cartridgeClassLoader, cartridge, component, deployment);
					} catch (Throwable ce) {
						CAT.debug("Error undeploying component " + component + " in cartridge "
								+ cartridge + ": " + ce, ce);
						exceptionList.add(ce);
						failedComponentList.add(component);
					}
				}

				// Destroy cartridge context:
				if (cartridgeClassLoader != null) {
					cartridgeClassLoader.getCartridgeContext().destroy();
				} else {
					this.mExtensionRegistry.getCartridgeContext(cartridge.getId()).destroy();
				}

				// Check for any cleanup required.
				deploymentHandler.cleanup(cartridge, deployment);
			}

			// Undeploy for a pending dependency keeps the cartridge enabled in intent, so it is
			// saved as pending and re-enabled once its dependency returns.
			if (deployment.isUndeployPendingDependency()) {
				// This cartridge is enabled and pending, try again later
				cartridge.setPendingDependency();
				persistenceHandler.save(cartridge);
				disabledCartridges.add(cartridge);

				if (status == CartridgeStatus.ACTIVATED) {
					numberOfActiveCartridges--; // One less
				} else if (status == CartridgeStatus.PARTIAL_ACTIVATION) {
					numberOfActiveCartridges--; // One less
					numberOfPartialCartridges--; // One less
				}
			} else if (!deployment.isTransient()) {

				// Mark the cartridge as disabled.
				cartridge.setUndeployed();
				persistenceHandler.save(cartridge);
				disabledCartridges.add(cartridge);

				if (status == CartridgeStatus.ACTIVATED) {
					numberOfActiveCartridges--; // One less
				} else if (status == CartridgeStatus.PARTIAL_ACTIVATION) {
					numberOfActiveCartridges--; // One less
					numberOfPartialCartridges--; // One less
				}
			}

			// Remove the extracted files of a cartridge that is no longer enabled.
			if (!cartridge.isDeployedOrPending()) {
				File cartridgeDir = getExplodedCartridgeDir(cartridge);
				CartridgeUtil.deleteDirectory(cartridgeDir);
			}

			if (exceptionList.size() > 0) {
				StringBuffer buffer = new StringBuffer();
				int offset = exceptionList.size() - failedComponentList.size();
				for (i = 0; i < exceptionList.size(); i++) {
					Throwable e = exceptionList.get(i);
					// Component failures come last in the exception list, after any file
					// extraction failure, and are matched to the failed components in order.
					buffer.append("  [  ");
					if (i >= offset) {
						Component c = failedComponentList.get(i - offset);
						buffer.append(c.getIdentity().getIdentfingName());
						buffer.append(" : ");
					}
					buffer.append(e.toString());
					buffer.append("  ]  ");
				}

				CAT.log("cartridgeUndeployedFailures", new Object[] {
						cartridge.getIdentity().getIdentfingName(), buffer.toString() });
				UIStartupUtility
						.cartridgeDisabled(cartridge.getIdentity().getFileSystemSafeName());
			} else {
				if (deployment.isUpgradeUndeploy()) {
					CAT.log("cartridgeUndeployedForUpgrade", cartridge.getIdentity()
							.getFileSystemSafeName());
				} else {
					CAT.log("cartridgeUndeployed", cartridge.getIdentity()
							.getFileSystemSafeName());
				}

				UIStartupUtility
						.cartridgeDisabled(cartridge.getIdentity().getFileSystemSafeName());
			}

			if (cartridgeClassLoader != null) {
				unregisterCartridgeClassLoader(cartridgeClassLoader);
			}
			return disabledCartridges;
		} finally {
			if (threadClassLoader != null) {
				Thread.currentThread().setContextClassLoader(threadClassLoader);
			}
			NitrogenWebDeployer.setCartridgeContextLoader(null);
		}
	}

	final Map<String, CartridgeClassLoader> mCartridgeClassloaderMap = new ConcurrentHashMap<String, CartridgeClassLoader>(
			4);

	public CartridgeClassLoader lookupCartridgeClassLoader(String cartridgeName) {
		if (cartridgeName == null) {
			return null;
		}
		return mCartridgeClassloaderMap.get(cartridgeName);
	}

	// First lookup only on the name, then check if the version matches
	private CartridgeClassLoader findCartridgeClassLoader(Identity identity) {
		// Map keys are cartridge names, so at most one loader per name is held; a loader for
		// another version of the name yields null.
		CartridgeClassLoader loader = mCartridgeClassloaderMap.get(identity.getName());
		if (loader != null && loader.getCartridgeIdetity().exactlyMatches(identity)) {
			return loader;
		}
		return null;
	}

	/**
	 * Get list of all the classloaders for the cartridges the given cartridge depends on
	 * 
	 * @param identity
	 * @return list of classloaders for all cartridges the given cartridge depends on
	 * @throws CartridgeException
	 */
	Collection<CartridgeClassLoader> findCartridgeClassLoaderDependency(Identity identity)
			throws CartridgeException {
		Collection<Identity> ids = new ArrayList<Identity>(1);
		ids.add(identity);
		CartridgeList cartridges = getAllFullyDeployedCartridges();

		// The cartridge may not be deployed at all, make sure it is in the list
		cartridges.add(persistenceHandler.load(identity));

		Collection<Cartridge> dependencyCarts = getDependOnCartridges(ids, cartridges);

		Set<CartridgeClassLoader> classloaders = new HashSet<CartridgeClassLoader>(
				dependencyCarts.size() * 2);

		for (Cartridge cartridge : dependencyCarts) {
			if (!cartridge.isCore()) {
				CartridgeClassLoader loader = findCartridgeClassLoader(cartridge.getIdentity());
				if (loader != null) {
					classloaders.add(loader);
				}
			}
		}

		return classloaders;

	}

	protected void registerCartridgeClassLoader(CartridgeClassLoader loader) {
		mCartridgeClassloaderMap.put(loader.getCartridgeIdetity().getName(), loader);
	}

	private void unregisterCartridgeClassLoader(CartridgeClassLoader loader) {
		mCartridgeClassloaderMap.remove(loader.getCartridgeIdetity().getName());

	}

	/**
	 * Get the list of cartridges which should be enabled supporting the requested cartridges identities.
	 * 
	 * @param identities
	 * @throws CartridgeException
	 */
	public Collection<Cartridge> getDependOnCartridges(Collection<Identity> identities)
			throws CartridgeException {
		return getDependOnCartridges(identities, this.persistenceHandler.loadAll());
	}

	private Collection<Cartridge> getDependOnCartridges(Collection<Identity> identities,
			CartridgeList searchList) throws CartridgeException {
		List<Cartridge> nodes = new CartridgeList();
		for (Identity identity : identities) {
			Cartridge cart = searchList.getByIdentity(identity);
			if (cart != null) {
				// The cartridge is installed
				nodes.add(cart);
			} else {
				throw new CartridgeException("Cartridge " + identity + " has not been installed");
			}
		}
		List<DependencyEdge> edges = new ArrayList<DependencyEdge>();
		List<Cartridge> blackListedNodes = new ArrayList<Cartridge>();

		for (Cartridge node : nodes) {
			for (Dependency dependency : node.getDependencies()) {
				// For now all cartridge are equivalent w.r.t. dependency

				edges.add(new DependencyEdge(node, dependency, searchList));
			}
			Collection<Cartridge> newBlacklist = getIncompatibleCartridges(node, searchList);
			// Need to make sure that we don't blacklist ourselves
			if (nodes.size() > 1) {
				for (Cartridge blacklisted : newBlacklist) {

					if (nodes.contains(blacklisted)) {
						StringBuffer error = new StringBuffer("Conflict among ");
						for (Identity id : identities) {
							error.append(id).append(", ");
						}
						// Drops the trailing ", " left by the loop.
						error.delete(error.length() - 2, error.length());
						throw new CartridgeException(error.toString());
					}
				}
			}
			blackListedNodes.addAll(newBlacklist);
		}

		Collection<Cartridge> result = getDependOnCartridges(nodes, edges, blackListedNodes,
				searchList);
		if (result == null) {
			StringBuffer error = new StringBuffer(
					"Cannot find a set of cartidges that support ");
			for (Identity id : identities) {
				error.append(id).append(", ");
			}
			error.delete(error.length() - 2, error.length());
			throw new CartridgeException(error.toString());
		}

		return result;
	}

	/**
	 * Helper class to help define a dependency graph among cartridges and an order in which to traverse it.
	 */
	private class DependencyEdge {
		Cartridge dependentCartridge;

		List<Cartridge> dependedCartridges;

		private DependencyEdge(Cartridge dependentCartridge, Dependency dependency,
				CartridgeList allCartridges) {
			this.dependentCartridge = dependentCartridge;
			this.dependedCartridges = new ArrayList<Cartridge>();

			// First step identify all cartridges matching the dependency
			for (Cartridge cart : allCartridges) {
				if (cart.relatesBy(dependency)) {
					this.dependedCartridges.add(cart);
				}
			}

			// Candidates are tried with deployed or pending ones first, then by ascending version,
			// which sets the preference in the search below.
			Collections.sort(this.dependedCartridges, new Comparator<Cartridge>() {
				public int compare(Cartridge c1, Cartridge c2) {
					if (c1.isDeployedOrPending() && !c2.isDeployedOrPending()) {
						return -1;
					} else if (c2.isDeployedOrPending() && !c1.isDeployedOrPending()) {
						return 1;
					}

					return c1.getIdentity().getVersionName().compareTo(c2.getIdentity().getVersionName());
				}

			});
		}

	}

	private Collection<Cartridge> getDependOnCartridges(List<Cartridge> nodes,
			List<DependencyEdge> edges, List<Cartridge> blackListedNodes,
			CartridgeList allCartridges) throws CartridgeException {
		// No edges left means every dependency was satisfied; the nodes are the chosen set.
		if (edges.size() == 0) {
			// We are in a valid configuration
			return nodes;
		}

		// For now we just explore the dependencies breadth first and don't check for broken cycles.
		DependencyEdge nextEdge = edges.get(0);
		// Depth-first backtracking: each candidate for the first edge is tried on copies of the
		// state, and the first full solution wins; null means none exists.
		for (Cartridge dependedCartridge : nextEdge.dependedCartridges) {
			List<Cartridge> nextNodes = new ArrayList<Cartridge>(nodes);
			List<DependencyEdge> nextEdges = new ArrayList<DependencyEdge>(edges);
			nextEdges.remove(0);
			List<Cartridge> nextBlackList = new ArrayList<Cartridge>(blackListedNodes);

			if (nextBlackList.contains(dependedCartridge)) {
				continue;
			}

			if (!nextNodes.contains(dependedCartridge)) {
				Collection<Cartridge> newBlacklist = getIncompatibleCartridges(dependedCartridge,
						allCartridges);

				boolean blacklistConflict = false;
				for (Cartridge blacklisted : newBlacklist) {
					if (blacklistConflict) {
						break;
					}

					// A candidate that conflicts with any active cartridge, or with one already
					// chosen, is rejected.
					if (blacklisted.isDeployedOrPending()) {
						blacklistConflict = true;
						break;
					}
					for (Cartridge node : nodes) {
						if (blacklisted.getIdentity().equals(node.getIdentity())) {
							blacklistConflict = true;
							break;
						}
					}
				}

				if (blacklistConflict) {
					continue;
				}

				nextNodes.add(dependedCartridge);
				nextBlackList.addAll(newBlacklist);
				for (Dependency dependency : dependedCartridge.getDependencies()) {
					nextEdges.add(new DependencyEdge(dependedCartridge, dependency, allCartridges));
				}
			}

			Collection<Cartridge> result = getDependOnCartridges(nextNodes, nextEdges,
					nextBlackList, allCartridges);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private Collection<Cartridge> getIncompatibleCartridges(Cartridge cartridge,
			CartridgeList allCartridges) {
		// Identify all cartridges that cannot be enabled together with the given cartridge
		Collection<Cartridge> carts = new ArrayList<Cartridge>();
		for (Cartridge cart : allCartridges) {
			// Different versions of the same cartridge count as incompatible, so only one version
			// can be chosen.
			if (!cartridge.isIncompatible(cart) && !cartridge.isDifferentVersion(cart)) {

				continue;
			}
			carts.add(cart);
		}
		return carts;
	}

	/**
	 * Get the list of dependent cartridges for the specified cartridge.
	 * 
	 * @param cartridgeId
	 *            Cartridge Identity for which to get dependent cartridges.
	 * @param dependents
	 *            List of dependent cartridges. The identities returned are added to the cartridge identity list.
	 * @throws CartridgeException
	 */
	public CartridgeList getDependentCartridges(Identity cartridgeId, CartridgeList dependents)
			throws CartridgeException {
		// Check for null of the initial input list.
		if (dependents == null)
			dependents = new CartridgeList();

		Cartridge cartridge = persistenceHandler.load(cartridgeId);

		CartridgeList allCartridges = persistenceHandler.loadAll();

		addDependentCartridges(cartridge, allCartridges, dependents);

		return dependents;
	}

	private void addDependentCartridges(Cartridge cartridge, CartridgeList allCartridges,
			CartridgeList dependents) throws CartridgeStatePersistenceException {
		Collection<Cartridge> dependentCartridges = allCartridges
				.getDirectlyDependentCartridges(cartridge);
		for (Cartridge dependent : dependentCartridges) {
			// The containment check stops repeats and cycles; dependents are added after their own
			// dependents, deepest first.
			if (!dependents.containsExactIdentity(dependent.getIdentity())) {
				// Add the cartridge and it dependencies
				addDependentCartridges(dependent, allCartridges, dependents);
				dependents.add(dependent);
			}
		}
	}

	/**
	 * Get the list of enabled dependent cartridges for the specified cartridge.
	 * 
	 * @param cartridgeId
	 *            Cartridge Identity for which to get dependent cartridges.
	 * @param dependents
	 *            List of dependent cartridges. The identities returned are added to the cartridge identity list.
	 * @throws CartridgeException
	 */
	public CartridgeList getEnabledDependentCartridges(Identity cartridgeId, CartridgeList dependents)
			throws CartridgeException {
		// Check for null of the initial input list.
		if (dependents == null)
			dependents = new CartridgeList();

		Cartridge cartridge = persistenceHandler.load(cartridgeId);

		CartridgeList allCartridges = persistenceHandler.loadAll();

		CartridgeList allEnabledCartridges = new CartridgeList();
		for (Cartridge installedCartridge : allCartridges) {
			if (getCartridgeStatus(installedCartridge) == CartridgeStatus.ACTIVATED) {
				allEnabledCartridges.add(installedCartridge);
			}
		}

		addDependentCartridges(cartridge, allEnabledCartridges, dependents);

		return dependents;
	}

	/**
	 * Get all enabled cartridges that are not compatible with the provided cartridge
	 * 
	 * @param cartridgeId
	 *            Cartridge Identity
	 * @param incompatibleList
	 *            List of dependent cartridges. The identities returned are added to the cartridge identity list.
	 * @throws CartridgeException
	 */
	public CartridgeList getEnabledIncompatibleCartridges(Identity cartridgeId,
			CartridgeList incompatibleList) throws CartridgeException {
		// Check for null of the initial input list.
		if (incompatibleList == null)
			incompatibleList = new CartridgeList();

		Cartridge cartridge = persistenceHandler.load(cartridgeId);

		CartridgeList allCartridges = persistenceHandler.loadAll();

		CartridgeList allEnabledCartridges = new CartridgeList();
		for (Cartridge installedCartridge : allCartridges) {
			if (getCartridgeStatus(installedCartridge) == CartridgeStatus.ACTIVATED) {
				allEnabledCartridges.add(installedCartridge);
			}
		}

		for (Cartridge enabledCartridge : allEnabledCartridges) {
			if (incompatibleList.containsExactIdentity(enabledCartridge.getIdentity())) {
				continue;
			}

			if (enabledCartridge.isIncompatible(cartridge)) {
				incompatibleList.add(enabledCartridge);
				addDependentCartridges(enabledCartridge, allEnabledCartridges, incompatibleList);
			}
		}
		return incompatibleList;
	}

	private void makeDependentsPending(Cartridge cartridge, CartridgeList disbaledCartridges)
			throws CartridgeException {
		CartridgeList allCartridges = persistenceHandler.loadAll();
		Collection<Cartridge> cartridges = allCartridges.getDirectlyDependentCartridges(cartridge);

		for (Cartridge dependent : cartridges) {

			try {
				// Make sure we have an up-to-date version of the cartridge
				dependent = persistenceHandler.load(dependent.getIdentity());

				if (dependent.isDeployed()) {
					// We should not pend cartridge which are not deployed at all, just like we don't attempt to enable
					// cartridge which are not deployed
					// Do complete undeploy but re-enabling should enable only the previously enabled cartridges
					disbaledCartridges.addAll(undeploy(dependent,
							Deployment.UNDEPLOY_PENDING_DEPENDENCY));
				}
			} catch (Throwable t) {
				CAT.debug("Cannot undeploy dependent cartridge :"
						+ dependent.getIdentity().toString() + " reason: " + t, t);
			}

		}
	}

	/**
	 * Undeploy the specific component in the specified cartridge.
	 * 
	 * @param cartridgeClassLoader
	 *            Class loader of the cartridge, or null.
	 * @param cartridge
	 *            Cartridge containing the component.
	 * @param component
	 *            Component to remove or disable in the system.
	 * @param deployment
	 * 
	 * @throws CartridgeException
	 */
	private void undeploy(CartridgeClassLoader cartridgeClassLoader, Cartridge cartridge,
			Component component, Deployment deployment) throws CartridgeException {

		// Resets the context loader each time because a previous deployer call may have changed
		// it.
		if (cartridgeClassLoader != null) {
			// To check if this one could have been changed by a deployer during deployment!?
			Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
		}

		File componentDir = getComponentDir(cartridge, component);

		// Remove the component from the system
		if (deploymentHandler.isDeployed(cartridge, component, componentDir)) {
			deploymentHandler.undeployTransient(cartridge, component,
					getComponentDir(cartridge, component), deployment);
			// Transient undeploys keep the persistent side so the component can come back on the
			// next transient deploy.
			if (!deployment.isTransient()) {
				deploymentHandler.undeployPersistent(cartridge, component,
						getComponentDir(cartridge, component), deployment);
			}
		} else {
			if (deployment.isTransient()) {
				CAT.debug("Cannot undeploy the following component " + component + " from "
						+ componentDir + ", component not deployed yet");
			} else {
				CAT.log("cannotUndeployComponentNotDeployed", new Object[] { component, componentDir });
			}
		}
	}

	/**
	 * Request to undeploy all bundles supported by cartridges in a graceful manner on shutdown.
	 */
	public void shutdownUndeploy() throws CartridgeException {
		CAT.debug("shutdownUndeploy()");
		CartridgeList installedCartridges = persistenceHandler.loadAll();

		for (Cartridge cartridge : installedCartridges) {
			try {
				undeploy(cartridge, Deployment.SHUTDOWN_UNDEPLOY);
			} catch (CartridgeException e) {
				CAT.log("cannotUndeployOnShutdown", cartridge.getIdentity()
						.getFileSystemSafeName(), e);
			}
		}
	}

	/**
	 * Called when the application server is started so the cartridge manager can start activating any cartridges that are marked as active.
	 * 
	 * @param primaryServer
	 *            - is it running on primary server
	 * @throws CartridgeStatePersistenceException
	 */
	public synchronized InternalDeploymentResult startupDeploy(boolean primaryServer)
			throws CartridgeStatePersistenceException {

		InternalDeploymentResultImpl results = new InternalDeploymentResultImpl();

		// Reset some statistics
		numberOfCartridges = 0;
		numberOfActiveCartridges = 0;
		numberOfPartialCartridges = 0;

		// Clean flags
		mNeedDelayedRepositoryCleaning = false;

		CartridgeList installedCartridges = persistenceHandler.loadAll();

		// An empty persistence store on the primary server means a first start: every repository
		// and upgrade car is installed and deployed.
		if (installedCartridges.size() == 0 && primaryServer) {
			// Cartridges have never been installed, install the cars found in the repository
			// and in the upgrade directory.

			File[] files = repositoryHome.listFiles(new CarFileFilter());
			File[] upgradeFiles = new File[0];

			if (this.mUpgradeRepository.exists()) {
				// Install cars from the initial automatic deploy directory
				upgradeFiles = mUpgradeRepository.listFiles(new CarFileFilter());
			}

			deployNewCarFiles(files, upgradeFiles, results);

		} else {

			if (this.mUpgradeRepository.exists()) {
				File[] files = mUpgradeRepository.listFiles(new CarFileFilter());
				for (File car : files) {
					try {
						// Install without automatically enabling the replacing cartridges.
						InternalDeploymentResult result = this.install(car, null, false);

						// An upgrade car is removed only when its install had no error, so a
						// failed one is retried on the next start.
						if (!result.hasError()) {
							CartridgeUtil.deleteDirectory(car);
						}
						results.merge(result);
					} catch (Throwable t) {
						CAT.log("cannotInstallCarFile", car.getAbsolutePath(), t);
					}
				}
			}

			// Deploy the cartridges (even if identical as some might not be enabled)
			// But only the cartridges that are enabled.
			// We don't care about the disabled ones.
			CartridgeList cartridges = installedCartridges.listDeployedCartridge(false);

			// We need to update cartridge in cartridge list.
			cartridges.addAllWithDuplicates(results.getInstalledCartridges());

			// Perform the startup deploy for all the cartridges matching the input list
			List<Identity> cartIds = new ArrayList<Identity>();
			deploy(cartridges.getIdentities(), Deployment.STARTUP_UPGRADE_REPLACE_DEPLOY, results);
			// Make sure we clean the exploded directories if needed
			this.cleanupExplodedFiles();
		}

		// All the initial cleanup are terminated and successful, we can declare us as started.
		mStarted = true;

		// The cartridge are now deployed, we can cleanup now without fear of deleting useful cartridges
		// If mNeedDelayedRepositoryCleaning has been set, this means that during cartridge installation, some cartridges has
		// been removed. It is time to clean car files.
		if (mNeedDelayedRepositoryCleaning) {
			this.cleanRepository();
			mNeedDelayedRepositoryCleaning = false;
		}

		return results;
	}

	/**
	 * Get the processor exploded cartridge home directory.
	 * 
	 * @param cartridge
	 *            Cartridge for which to obtain the exploded cartridge directory.
	 * @return Directory where the exploded files should be placed.
	 */
	private File getExplodedCartridgeDir(Cartridge cartridge) {
		return this.getExplodedCartridgeDir(cartridge.getIdentity());
	}

	/**
	 * Get the directory where a cartridge exploded contents should be extracted.
	 * 
	 * @param cartridgeIdentity
	 */
	private File getExplodedCartridgeDir(Identity cartridgeIdentity) {
		return new File(mExplodedCartridgeHome, cartridgeIdentity.getFileSystemSafeName());
	}

	/**
	 * Get the backup directory for a cartridge.
	 * 
	 * @param cartridge
	 */
	private File getBackupDir(Cartridge cartridge) {
		// Date.toString contains spaces and colons, which are replaced so the name is usable on
		// file systems that reject colons.
		String suffix = "_" + new Date(System.currentTimeMillis());
		suffix = suffix.replace(' ', '_').replace(':', '_');
		return new File(mExplodedBackupHome, cartridge.getProperDirName() + suffix);
	}

	/**
	 * 
	 * @return true if successfully started
	 */
	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * install and upgrade Car files
	 * 
	 * newCarFiles are install only for startup installation.
	 * 
	 * Upgrade car files are deleted upon successful install.
	 * 
	 * 
	 * @param newCarFiles
	 * @param upgradeFiles
	 * @param results
	 * @throws CartridgeStatePersistenceException
	 */
	private void deployNewCarFiles(File[] newCarFiles, File[] upgradeFiles,
			InternalDeploymentResultImpl results) throws CartridgeStatePersistenceException {

		// Looks for .car files in the "installed car" directory.
		for (File file : newCarFiles) {
			try {
				this.install(file, results, true);
			} catch (Throwable t) {
				CAT.log("cannotInstallCarFile", file.getAbsolutePath(), t);
			}
		}

		for (File file : upgradeFiles) {
			try {
				InternalDeploymentResult result = this.install(file, null, true);
				if (!result.hasError()) {
					CartridgeUtil.deleteDirectory(file);
				}
				results.merge(result);
			} catch (Throwable t) {
				CAT.log("cannotInstallCarFile", file.getAbsolutePath(), t);
			}
		}

		CartridgeList installedCartridges = persistenceHandler.loadAll();

		// Deploy the cartridge that were previously enabled or for the very first time
		this.deploy(installedCartridges.getIdentities(), Deployment.STARTUP_UPGRADE_REPLACE_DEPLOY,
				results);

		if (results.hasError()) {
			CAT.log("cartridgesFailedToReactivate", results.getErrorString());
		}
		Map<String, CartridgeDependencyException> pendingExceptions = results.getPendingExceptions();

		if (pendingExceptions.size() > 0) {
			for (Map.Entry<String, CartridgeDependencyException> entry : pendingExceptions
					.entrySet()) {
				CAT.log("cartridgesWaitingForDependency", new Object[] { entry.getKey(),
						entry.getValue().toString() });
			}
		}

	}

	/**
	 * Get the exploded component directory for the specified component and cartridge.
	 * 
	 * @param cartridge
	 *            Cartridge containing the component.
	 * @param component
	 *            Component to which to get the export directory for.
	 * @return Directory where the component files from processor have been exported.
	 */
	private File getComponentDir(Cartridge cartridge, Component component) {
		File cartridgeDir = getExplodedCartridgeDir(cartridge);
		return new File(cartridgeDir, component.getIdentity().getFileSystemSafeName());
	}

	/**
	 * Get the file path for the exported item.
	 * 
	 * @param cartridge
	 *            Cartridge containing the exported item.
	 * @param component
	 *            component that contains the item.
	 * @param item
	 *            item to which to get the on file system file path for.
	 * @return File path for the item.
	 */
	private File getItemFilePath(Cartridge cartridge, Component component, Item item) {
		File componentDir = getComponentDir(cartridge, component);
		return new File(componentDir, item.getName());
	}

	/**
	 * Compare all the items in the cartridge to the hashcode of the associated item in the file system.
	 * 
	 * @param cartridge
	 *            Cartridge to validate
	 * @throws CartridgeException
	 *             Thrown when a problem has occurred with determining the presence or validity of the cartridge.
	 */
	private void validateCartridgeHashcodes(Cartridge cartridge) throws CartridgeException {
		ArrayList<ItemPath> badItems = new ArrayList<ItemPath>();

		// Iterate through the components in the cartridge.
		for (Component component : cartridge.getComponentList()) {
			// Iterate through all the items in the cartridge.
			for (Item item : component.getItems()) {
				File itemFile = getItemFilePath(cartridge, component, item);

				if (!itemFile.exists()) {
					CAT.debug("Cannont validate cartridge: "
							+ cartridge.getIdentity().getIdentfingName() + " - item file "
							+ itemFile.getAbsolutePath() + " is missing.");
					badItems.add(new ItemPath(cartridge, component, item));
				}

				// Developer mode checks only that each file exists, so edited files are accepted;
				// without a hash algorithm the same applies.
				if (!mDeveloperMode && cartridge.getHashAlgorithm() != null) {
					try {
						String fileHash = CartridgeUtil.generateHashcode(itemFile,
								cartridge.getHashAlgorithm());

						// A null hash is treated as empty on both sides, so two null hashes
						// compare equal.
						fileHash = (fileHash == null) ? "" : fileHash;
						String itemHash = item.getHash();
						itemHash = (itemHash == null) ? "" : itemHash;

						if (!itemHash.equals(fileHash)) {

							ItemPath itemPath = new ItemPath(cartridge, component, item);
							badItems.add(itemPath);
						}
					} catch (NoSuchAlgorithmException nsae) {
						CAT.log("validateCartridgeNoSuchAlgorithm", new Object[] {
								cartridge.getIdentity().getIdentfingName(),
								cartridge.getHashAlgorithm() }, nsae);
						throw new CartridgeException("Cartridge: "
								+ cartridge.getIdentity().getIdentfingName() + " Hashcode algorithm: "
								+ cartridge.getHashAlgorithm() + " is not recognized.", nsae);

					} catch (IOException ioe) {
						CAT.log("validateCartridgeIOException", new Object[] {
								cartridge.getIdentity().getIdentfingName(), ioe.getMessage() }, ioe);
						throw new CartridgeException("Cannont validate hashcodes for cartridge: "
								+ cartridge.getIdentity().getIdentfingName()
								+ " IOException: " + ioe.getMessage() + " is not recognized.", ioe);
					}
				}
			}
		}

		if (badItems.size() > 0) {
			throw new CartridgeHashcodeException(cartridge, badItems);
		}
	}

	/**
	 * Cleanup any cartridge files that are orphaned.
	 * 
	 * @throws CartridgeStatePersistenceException
	 *             Thrown when complete loading of the cartridge state cannot occur for some reason.
	 */
	public void cleanupExplodedFiles() throws CartridgeStatePersistenceException {
		// All the files in the exploded cartridge directory.
		File[] files = mExplodedCartridgeHome.listFiles();

		// Get the list of installed cartridges.
		CartridgeList installedCartridges = persistenceHandler.loadAll();

		// Create set of files which should not be deleted.
		Set<File> cartridgeFiles = new HashSet<File>(installedCartridges.size() * 2);
		{
			// Add enabled cartridge locations.
			for (Cartridge cartridge : installedCartridges) {
				if (cartridge.isDeployedOrPending()) {
					cartridgeFiles.add(getExplodedCartridgeDir(cartridge));
				}
			}
		}

		{
			// Add the processor deployed cartridges.
			for (CartridgeComponentDeploymentInfo ccdi : deploymentHandler
					.getAllDeployedComponents()) {
				cartridgeFiles.add(getExplodedCartridgeDir(ccdi.getCartridgeIdentity()));
			}
		}

		// The backup folder and cached manifests live in the exploded home and are kept; every
		// other entry not listed is deleted.
		cartridgeFiles.add(mExplodedBackupHome);
		File[] carFiles = repositoryHome.listFiles(new CarFileFilter());

		for (File carFile : carFiles) {
			cartridgeFiles.add(getExplodedManifestFile(carFile));
		}

		// Loop through all of the files in the exploded directory and remove any files that should not be there.
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (!cartridgeFiles.contains(file)) {
				CartridgeUtil.deleteDirectory(file);
			}
		}
	}

	/**
	 * Write the manifest of all cartridges currently installed in the system as XML.
	 * 
	 * @param out
	 *            Stream receiving the manifest.
	 * @throws CartridgeException
	 *             Thrown when information cannot be retrieved from the cartridge system.
	 */
	public void exportManifestAsXML(OutputStream out) throws CartridgeException {
		// Create container for the manifest object.
		Manifest installedManifest = new Manifest();

		// Get the installed cartridges,
		CartridgeList installedCartridges = persistenceHandler.loadAll();

		// Add the installed cartridges information to the manifest.
		installedManifest.setCartridgeList(installedCartridges);

		try {
			// Set up the binding factory and marshalling context from the class hierarchy.
			IBindingFactory bindingFactory = BindingDirectory.getFactory(Manifest.class);
			IMarshallingContext mctx = bindingFactory.createMarshallingContext();

			// Indent 4 spaces of the marshalled output.
			mctx.setIndent(4);

			// Write the manifest to the output stream.
			mctx.marshalDocument(installedManifest, "UTF-8", null, out);
		} catch (JiBXException e) {
			throw new CartridgeException("Unable to export manifest: " + e.getMessage(), e);
		}
	}

	/**
	 * Load the cartridge manifest information from the reader.
	 * 
	 * @param reader
	 *            Reader containing the manifest package XML file.
	 * @return Representation of the Manifest in the reader.
	 * @throws CartridgeException
	 */
	protected Manifest load(Reader reader) throws CartridgeException {
		CAT.debug("load(InputStream)");
		try {

			// Create a binding factory and unmarshalling context.
			IBindingFactory bindingFactory = BindingDirectory.getFactory(Manifest.class);
			IUnmarshallingContext uctx = bindingFactory.createUnmarshallingContext();

			Manifest manifest = (Manifest) uctx.unmarshalDocument(reader, null);

			return manifest;
		} catch (JiBXException jbxe) {
			CAT.log("cannotLoadCartridgeJiBX", jbxe.getMessage(), jbxe);
			throw new CartridgeException("Cartridge cannot be loaded: Jibx factory error: "
					+ jbxe.getMessage(), jbxe);
		}
	}

	public boolean attemptDeployTransient(Cartridge cartridge, File carFile)
			throws CartridgeException {
		this.deployCartridge(cartridge, Deployment.TRANSIENT_DEPLOY, carFile);
		return true;
	}

	public boolean attemptUndeployTransient(Cartridge cartridge) throws CartridgeException {
		try {
			// In order to transiently undeploy, we require the files to be there
			this.validateCartridgeHashcodes(cartridge);
		} catch (CartridgeException e) {
			CAT.debug("Exploded cartridge files not ready for cartridge " + cartridge
					+ ", cartridge is not activated for the moment.", e);
			return false;
		}

		undeploy(cartridge, Deployment.TRANSIENT_UNDEPLOY);

		return true;
	}

	public synchronized void handleDisappearingCarFile(File car) {
		CartridgeUtil.deleteDirectory(getExplodedManifestFile(car));

	}

	public synchronized void handleEmergingCarFile(File file) throws CartridgeException {

		// Cars that appear before startup finishes are ignored; startupDeploy installs them
		// itself.
		if (!mStarted || !new CarFileFilter().accept(file)) {
			return;
		}

		if (!file.getParentFile().equals(this.repositoryHome)) {
			CAT.errorUnexpected("Car file " + file.getAbsolutePath()
					+ " is outside the cartridge directory, ignore...");
			return;
		}

		Manifest manifest;
		try {
			manifest = this.loadManifestFromRepository(file);
		} catch (CartridgeException e) {
			// A manifest that cannot be read yet, for example a car still being copied, is
			// reported as not ready so it can be tried later.
			throw new CartridgeNotReadyException(e);
		}

		CartridgeList cartridgeList = manifest.getCartridgeList();

		Set<Identity> deployedCartridge = getAllLocallyDeployedCartridgeIds();

		for (Cartridge cartridge : cartridgeList) {
			if (deployedCartridge.contains(cartridge.getIdentity())) {
				// Already deployed, hash code has already been check
			} else {
				// Identify the installed cartridges to be deployed
				cartridge = this.findCartridge(cartridge.getIdentity());
				// Only cartridges marked deployed are brought up; pending or disabled ones stay as
				// they are.
				if (cartridge != null && cartridge.isDeployed()) {
					this.attemptDeployTransient(cartridge, file);
				}
				// else it is not installed yet or it is explicitly disabled
			}
		}

		this.updateMetrics();

	}

	private Set<Identity> getAllLocallyDeployedCartridgeIds() {
		Set<Identity> cartridges = new HashSet<Identity>(4);
		for (CartridgeComponentDeploymentInfo ccdi : deploymentHandler.getAllDeployedComponents()) {
			cartridges.add(ccdi.getCartridgeIdentity());
		}
		return cartridges;
	}

	private CartridgeList getAllFullyDeployedCartridges() throws CartridgeException {
		CartridgeList list = new CartridgeList();
		CartridgeList all = this.persistenceHandler.loadAll();
		for (Cartridge cart : all) {
			if (getCartridgeStatus(cart) == CartridgeStatus.ACTIVATED) {
				list.add(cart);
			}
		}
		return list;
	}

	private Manifest loadManifestFromRepository(File car) throws CartridgeException {

		File manifestFile = getExplodedManifestFile(car);
		// The cached manifest is used only for cars inside the repository; any other car is read
		// from the archive and its manifest cached.
		if (isManagedCarFile(car) && manifestFile.exists()) {
			try {
				FileInputStream is = new FileInputStream(manifestFile);
				try {
					return Manifest.loadManifest(is);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				CAT.debug("Exploded manifest files :" + manifestFile.getAbsolutePath()
						+ " cannot be openned, ignore and load from car", e);
			}
		}

		// We must re-extract car files content
		Manifest manifest = Manifest.loadManifestFromCar(car);

		try {
			FileOutputStream os = new FileOutputStream(manifestFile);
			try {
				manifest.storeManifest(os);
			} finally {
				os.close();
			}

		} catch (IOException e) {
			CAT.debug("Cannot store exploded manifest files :" + manifestFile.getAbsolutePath()
					+ ", ignore and proceed", e);
		}

		return manifest;
	}

	private File getExplodedManifestFile(File car) {
		// Manifest cache name is derived from the car file name, e.g. "a.car" maps to
		// "a.car.manifest.xml" in the exploded home.
		return new File(this.mExplodedCartridgeHome, car.getName() + '.' + "manifest.xml");
	}

	private boolean isManagedCarFile(File car) {
		try {
			// Compare the canonical parent directory with the repository home
			return car.getCanonicalFile().getParentFile().equals(this.repositoryHome);
		} catch (IOException e) {
			CAT.ignoreException("Cannot access the car file: " + car.getAbsolutePath(), e);
			return false;
		}
	}

	private void updateMetrics() {
		long partialNum = 0;
		long deployedNum = 0;

		// Before startup the counters are maintained by the deploy paths and a recount would run
		// too early.
		if (!mStarted) {
			return; // too early
		}

		CartridgeList cartridgeList;
		try {
			cartridgeList = persistenceHandler.loadAll();
		} catch (CartridgeStatePersistenceException e) {
			CAT.ignoreException("Exception during cartridge metrics collection: " + e
					+ ". Setting 'number of cartrigdes' metrics to -1.", e);
			// A -1 marks the metric as unknown; the getters below throw while it is negative.
			numberOfCartridges = -1;
			numberOfActiveCartridges = -1;
			numberOfPartialCartridges = -1;
			return;
		}
		numberOfCartridges = cartridgeList.size();

		try {
			for (Cartridge cartridge : cartridgeList) {
				CartridgeStatus status = getCartridgeStatus(cartridge);

				if (status == CartridgeStatus.PARTIAL_ACTIVATION) {
					partialNum++;
					// Partial cartridges are also counted as active, matching the counters kept by
					// deploy and undeploy.
					deployedNum++;
				} else if (status == CartridgeStatus.ACTIVATED) {
					deployedNum++;
				}
			}
		} catch (CartridgeException e) {
			CAT.ignoreException("Exception during cartridge metrics collection: " + e
					+ ". Setting 'number of cartrigdes' metrics to -1.", e);
			numberOfPartialCartridges = -1;
			numberOfActiveCartridges = -1;
			return;
		}
		numberOfPartialCartridges = partialNum;
		numberOfActiveCartridges = deployedNum;
	}

	public long getNumberOfCartridges() {
		if (numberOfCartridges < 0) {
			throw new RuntimeException("Error Deriving Metric");
		}
		return numberOfCartridges;
	}

	public long getNumberOfActiveCartridges() {
		if (numberOfActiveCartridges < 0) {
			throw new RuntimeException("Error Deriving Metric");
		}
		return numberOfActiveCartridges;
	}

	public long getNumberOfPartialCartridges() {
		if (numberOfPartialCartridges < 0) {
			throw new RuntimeException("Error Deriving Metric");
		}
		return numberOfPartialCartridges;
	}

	public void diagnosticSnapshot(PrintStream os) {
		os.println("==================== Cartridge Service Start =========================");
		os.println();

		try {
			os.print("Developer Mode: ");
			os.print(mDeveloperMode);
			os.println();
			os.print("Deployment Handler: ");
			os.print(deploymentHandler.getClass().getName());
			os.println();
			os.print("Exploded Backup Home: ");
			os.print(mExplodedBackupHome.getAbsolutePath());
			os.println();
			os.print("Exploded Cartridge Home: ");
			os.print(mExplodedCartridgeHome.getAbsolutePath());
			os.println();
			os.print("Started: ");
			os.print(mStarted);
			os.println();
			os.print("Persistence Handler: ");
			os.print(persistenceHandler.getClass().getName());
			os.println();
			os.print("Repository Home: ");
			os.print(repositoryHome.getAbsolutePath());
			os.println();
			os.println();

			os.print("Cartridge List\n\n");
			CartridgeList allCartridges = persistenceHandler.loadAll();
			for (Cartridge cartridge : allCartridges) {
				os.print("    [ \n");
				cartridge.diagnosticSnapshot(os, "    ");
				os.print("    ] \n\n");
			}

			os.print("Cartridge Status\n\n");
			for (Cartridge cartridge : allCartridges) {
				os.print("    ");
				os.print(cartridge.getIdentity().getIdentfingName());
				os.print("  ");
				os.print(getCartridgeStatus(cartridge));
				CartridgeClassLoader loader = mCartridgeClassloaderMap.get(cartridge.getIdentity().getName());
				if (loader != null) {
					loader.diagnosticSnapshot(os);
				} else {
					os.println(" (Pre-55 compatible classloading)");
				}
				os.println();
				for (Component component : cartridge.getComponentList()) {
					os.print("        ");
					os.print(component.getIdentity().getIdentfingName());
					os.print("  ");
					if (deploymentHandler.isDeployed(cartridge, component,
							getComponentDir(cartridge, component))) {
						os.print("Deployed");
					} else {
						os.print("Not deployed");
					}
					os.println();
				}
				os.println();
			}
			os.print("Dependency Ordering: \n\n");

			CartridgeDependencySorter cds = new CartridgeDependencySorter(allCartridges
					.listDeployedCartridge(false));

			try {
				CartridgeList dependencyList = cds.sort();
				for (Cartridge depCartridge : dependencyList) {
					os.print("    ");
					os.print(depCartridge.getIdentity().getIdentfingName());
					os.println();
				}
			} catch (Exception e) {
				os.print("Cartridge List can't be sorted into dependency order: " + e + "\n");
				os.print(CartridgeUtil.getStackTrace(e));
				os.print("\n\n");
			}

			os.println();
			os.print("Cartridge Directory: \n\n");
			os.print("    Repository Home: ");
			os.print(repositoryHome.getAbsolutePath());
			os.print("\n\n");
			os.print("    List of .car Files: ");
			os.print(repositoryHome.getAbsolutePath());
			os.print("\n\n");
			File[] files = repositoryHome.listFiles(new CarFileFilter());

			for (File file : files) {
				os.print("        ");
				os.print("Filename: ");
				os.print(file.getAbsolutePath());
				os.println();
				os.print("        ");
				os.print("Size: ");
				os.print(file.length());
				os.println();
				os.print("        ");
				os.print("Last modified: ");
				os.print(new Date(file.lastModified()));
				os.print("\n\n");
			}
			os.println();
			os.print("    List of other Files: ");
			os.print(repositoryHome.getAbsolutePath());
			os.println();
			os.println();
			files = repositoryHome.listFiles(new CarFileFilter(true));

			for (File file : files) {
				os.print("        ");
				os.print("Filename: ");
				os.print(file.getAbsolutePath());
				os.println();
				os.print("        ");
				os.print("Size: ");
				os.print(file.length());
				os.println();
				os.println();
			}
		} catch (Exception e) {
			os.print("Exception generating diagnosticSnapshot: " + e + "\n");
			os.print(CartridgeUtil.getStackTrace(e));
			os.println();
			os.println();
		}

		os.print("==================== Cartridge Service End =========================\n\n");
	}

}
