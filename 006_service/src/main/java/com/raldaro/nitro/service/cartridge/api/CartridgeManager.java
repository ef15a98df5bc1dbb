package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.license.LicenseChangeSubscriber;
import com.raldaro.nitro.service.cartridge.deployment.CartridgeComponentDeploymentInfo;
import com.raldaro.nitro.service.cartridge.deployment.CartridgeDeploymentHandler;
import com.raldaro.nitro.service.extension.FoglightExtensionRegistry;
import com.raldaro.nitro.service.licensing.LicensingServiceMBean;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.util.DomainHelper;
import com.raldaro.nitro.startup.UIStartupUtility;
import com.raldaro.nitro.util.ServerHome;
import com.raldaro.nitro.util.ServerVersion;
import com.raldaro.nitro.util.deployer.NitrogenWebDeployer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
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
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * Manages installation, enabling, disabling and removal of cartridges and their car files.
 */
public class CartridgeManager implements LicenseChangeSubscriber {

    /**
     * Category used for logging
     **/
    private static final LogCategory CAT = LogCategory.getInstance(CartridgeManager.class);

    /**
     * The file extension used for cartridge files
     */
    public static final String CARTRIDGE_EXTENSION = ".car";

    /**
     * Pointer to the cartridge repository directory
     */
    private File mCartridgeHome;

    /**
     * Pointer to the exploded cartridge repository directory
     */
    private File mExplodedCartridgeHome;

    /**
     * Pointer to the exploded cartridge backup repository directory
     */
    private File mExplodedBackupHome;

    /**
     * Indicate where the upgrade car file resides
     */
    private File mUpgradeRepository;

    /**
     * Deployment Handler for cartridges
     */
    private CartridgeDeploymentHandler deploymentHandler;

    /**
     * Persistence Handler used to save the state of the installed cartridges
     */
    private PersistenceHandler persistenceHandler;

    /**
     * Manage licensing
     */
    private LicensingServiceMBean mLicensingService;

    /**
     * Whether we turn on the developer mode
     */
    private boolean mDeveloperMode;

    /**
     * Is the cartridge manager started. Before anything happens, cartridge deployment won't be
     * performed So any partially deployed Cartridge should stay in the partially deploy state.
     */
    private boolean mStarted = false;

    /**
     * Number of Cartridges in the domain; must be updated after installing cartridges.
     */
    private long numberOfCartridges;

    /**
     * Number of fully Active Cartridges
     */
    private long numberOfActiveCartridges;

    /**
     * Number of Static only (Partially Active) Cartridges
     */
    private long numberOfPartialCartridges;

    /**
     * Set when repository cleaning was requested before start; the cleaning then runs once started.
     */
    private transient boolean mNeedDelayedRepositoryCleaning = false;

    /**
     * Foglight extension registry holds all the deployed cartridge context
     */
    private FoglightExtensionRegistry mExtensionRegistry;

    /**
     * The topology service MBean reference
     */
    private TopologyServiceMBean mTopologyService;

    /**
     * Name of the directory, inside the exploded home, holding backups of modified cartridges
     */
    private static final String MODIFIED_CARTRIDGE_BACKUP_DIR = "backup";

    /**
     * Set the location of the upgrade repository
     *
     * @param upgradeRepository the upgrade repository path
     */
    public void setUpgradeRepository(String upgradeRepository) {
        this.mUpgradeRepository = ServerHome.getFile(upgradeRepository);
    }

    public String getCartridgeHome() {
        return mCartridgeHome.getAbsolutePath();
    }

    public File getUpgradeRepositoryDir() {
        return mUpgradeRepository;
    }

    public void setUpgradeFailureRepository(String upgradeFailureRepository) {
        this.mUpgradeFailureRepository = ServerHome.getFile(upgradeFailureRepository);
    }

    public String getUpgradeFailureRepository() {
        return mUpgradeFailureRepository.getAbsolutePath();
    }

    /**
     * Set the persistence handler
     * @param persistenceHandler
     */
    public void setPersistenceHandler(PersistenceHandler persistenceHandler) {
        this.persistenceHandler = persistenceHandler;
    }

    public void setLicensingService(LicensingServiceMBean licensingService) {
        mLicensingService = licensingService;
    }

    /**
     * Indicate whether we run in the developer mode
     *
     * @return
     */
    public boolean isDeveloperMode() {
        return mDeveloperMode;
    }

    /**
     * Set whether starting in the developer mode
     *
     * @param developerMode
     */
    public void setDeveloperMode(boolean developerMode) {
        this.mDeveloperMode = developerMode;
    }

    /**
     * Set the topology service
     *
     * @param ts
     */
    public void setTopologyService(TopologyServiceMBean ts) {
        mTopologyService = ts;
    }

    /**
     * Set the cartridge home directory which stores the car files
     * @param cartridgeHome
     */
    public void setCartridgeHome(String cartridgeHome) {
        // The directory is created if missing. Failure to create it is fatal.
        mCartridgeHome = ServerHome.getFile(cartridgeHome);

        // We need to make sure that the directory always exists and
        // store the value
        if (!mCartridgeHome.exists() && !mCartridgeHome.mkdirs()) {
            throw new IllegalStateException("Cannot create cartridge home directory: " +
                    mCartridgeHome);
        }
    }

    /**
     * Set the exploded cartridge home directory which stores all the files used by the cartridges
     * @param explodedCartridgeHome
     */
    public void setExplodedCartridgeHome(String explodedCartridgeHome) {
        mExplodedCartridgeHome = ServerHome.getFile(explodedCartridgeHome);
        if (!mExplodedCartridgeHome.exists()) {
            // We need to make sure that the directory always exists and
            // store the value
            if (!mExplodedCartridgeHome.mkdirs()) {
                throw new IllegalStateException(
                        "Cannot create cartridge exploded home directory: " + mExplodedCartridgeHome);
            }
        }

        // Create the backup directory for the modified cartridges
        mExplodedBackupHome = new File(mExplodedCartridgeHome, MODIFIED_CARTRIDGE_BACKUP_DIR);
        // Failure here is only logged. Backups then fail at rename time and fall back to deletion.
        if (!mExplodedBackupHome.isDirectory() && !mExplodedBackupHome.mkdir()) {
            CAT.debug("Cannot create backup directory for modified cartridges: " + mExplodedBackupHome);
        }
    }

    /**
     * Cartridge deployment handler.
     *
     * @param deploymentHandler The cartridge deployment handler.
     */
    public void setDeploymentHandler(CartridgeDeploymentHandler deploymentHandler) {
        this.deploymentHandler = deploymentHandler;
    }

    /**
     * Get foglight extension registry
     * @return
     */
    public FoglightExtensionRegistry getExtensionRegistry() {
        return mExtensionRegistry;
    }

    /**
     * Method to get the cartridge deployment handler.
     * @return CartridgeDeploymentHandler
     */
    public CartridgeDeploymentHandler getDeploymentHandler()
    {
        return deploymentHandler;
    }
    
    /**
     * Set foglight extension registry
     * @param extensionRegistry
     */
    public void setExtensionRegistry(FoglightExtensionRegistry extensionRegistry) {
        mExtensionRegistry = extensionRegistry;
    }

    /**
     * Install a cartridge car file and all the cartridges it contains By default,
     * cartridge are not enabled after they are installed
     *
     * @param carFile
     * @throws CartridgeException
     */
    public synchronized InternalDeploymentResult install(File carFile) throws CartridgeException {
        return install(carFile, null, true);
    }


    /**
     * Private method to install cartridges. It accept an existing result and indicate
     * whether patches should be enabled at the end automatically
     * @param carFile
     * @param results
     * @return
     * @throws CartridgeException
     */
    private synchronized InternalDeploymentResult install(File carFile, InternalDeploymentResultImpl results,
                                                          boolean enablePatches)
            throws CartridgeException {
        
        if (results == null) {
            results = new InternalDeploymentResultImpl();
        }

        CAT.debug("install() carFile: " + carFile.getAbsolutePath());
        boolean cartridgeInstalled = false;
        File destCartFile = null;
        Collection<Identity> autoEnabledCartridges = new ArrayList<Identity>();

        try {
            
            CartridgeList installedList = new CartridgeList();

            // extract all of the cartridges from the car file using Jibx
            Manifest manifest = Manifest.loadManifestFromCar(carFile);
            CartridgeList cartridgeList = manifest.getCartridgeList();
            
            // Only get the new cartridges so we don't spend time copying when it is not needed.
            if (!getNewCartridges(cartridgeList).isEmpty()) {
                try {
                    // If car file resides in repository, don't copy it again
                    if (!isManagedCarFile(carFile)) {
                        // Try to figure out a proper name for the car file
                        destCartFile = getUniqueCarFile(carFile);
                        CartridgeUtil.copyFile(carFile, destCartFile, false);
                    }

                    // Store the manifest files to the exploded directory
                    FileOutputStream os =
                            new FileOutputStream(getExplodedManifestFile(destCartFile == null ? carFile : destCartFile));
                    try {
                        manifest.storeManifest(os);
                    } finally {
                        os.close();
                    }
                } catch (IOException ioe) {
                    CAT.log("cannotInstallCartridgeCannotCopy",
                            new Object[]{carFile.getAbsolutePath(), destCartFile, ioe}, ioe);
                    throw new CartridgeException("Cartridge file cannot be copied: src: " +
                            carFile.getAbsolutePath() + " dest: " + destCartFile +
                            " msg: " + ioe, ioe);
                }
            }

            // Install all cartridges first
            //
            for (Cartridge cartridge : cartridgeList) {
                try {
                    if (this.install(cartridge, results)) {
                        // If we should automatically enable the cartridge, remember it
                        autoEnabledCartridges.add(cartridge.getIdentity());
                    }
                    // Add the cartridge to the list
                    installedList.add(cartridge);
                } catch (CartridgeException e) {
                    results.addError(cartridge, e);
                    CAT.log(
                            "cannotInstallCartridge", new String[]{cartridge.getIdentity().getIdentfingName(), e.toString()},
                            e);
                }
            }

            // Now try to enable the auto-enabled cartridges
            //
            if (autoEnabledCartridges.size() > 0 && enablePatches) {
                deploy(autoEnabledCartridges, Deployment.DEPLOY, results);
            }

            if (installedList.size() > 0) {
                cartridgeInstalled = true;
            }
            return results;

        } finally {
            // Check we don't have a leftover car file when no
            // cartridge can be installed
            if (!cartridgeInstalled && destCartFile != null) {
                CAT.debug("No cartridge installed, remove the car file: " + destCartFile);
                deleteCarFile(destCartFile);
            }
        }
    }

    /**
     * Return a list of new cartridges to be installed.  A cartridge is deemed new if
     * the id is not in any one of the repository's manifest files.
     *
     * @param cartridgeList list of current cartridges to verify.
     * @return list of new cartridges to install.
     */
    private CartridgeList getNewCartridges(CartridgeList cartridgeList) {
        CartridgeList newCartridges = new CartridgeList();

        // listFiles returns null if the home is not a readable directory, which would throw here.
        File[] files = mCartridgeHome.listFiles(new CarFileFilter());

        // Build manifests list first.
        Map<File, Manifest> manifests = new HashMap<File, Manifest>(files.length);
        for (File file : files) {
            try {
                // A car file whose manifest cannot be loaded is never matched, so its cartridges
                // count as new.
                manifests.put(file, loadManifestFromRepository(file));
            } catch (CartridgeException e) {
                // Ignore since we will install them later
                CAT.ignoreException("Cannot load manifest from " + file.toString(), e);
            }
        }

        for (Cartridge cartridge : cartridgeList) {
            // check if cartridge has already been installed.
            boolean carFound = false;
            for (File file : files) {
                Manifest manifest = manifests.get(file);
                if (manifest != null && manifest.getCartridgeList().containsExactIdentity(cartridge.getIdentity())) {
                    carFound = true;
                    break;
                }
            }

            if (!carFound) {
                // Car not found, consider it new.
                newCartridges.add(cartridge);
            }
        }

        return newCartridges;
    }

    /**
     * Delete the car file and all exploded files alongside with it
     *
     * @param car the car file to be deleted
     */
    private void deleteCarFile(File car) {
        // The manifest entry is removed before the car file itself.
        CartridgeUtil.deleteDirectory(getExplodedManifestFile(car));
        CartridgeUtil.deleteDirectory(car);
    }

    /**
     * Install the cartridge. An installed cartridge with the same name and version but a different
     * identity is disabled and uninstalled first.
     *
     * @param cartridge the cartridge to be installed
     * @param results the result collecting the installation details
     * @return if the cartridge installation might cause an auto-deploy
     * @throws CartridgeException
     */
    public synchronized boolean install(Cartridge cartridge,
                                        InternalDeploymentResultImpl results) throws CartridgeException {
        assert results != null;

        Identity id = cartridge.getIdentity();
        String name = id.getName();
        String version = id.getVersion();
        boolean needAutomaticDeploy = false;

        // Check if the cartridge supports the current Foglight version
        String reqServerVersion = cartridge.getFoglightVersion();
        String serverVersion = ServerVersion.getPlatformVersion();
        // A missing or empty required version skips the check. An unparseable version only logs a
        // warning and does not block install.
        if (reqServerVersion!=null && reqServerVersion.length() > 0) {
            try {
                VersionName requiredServerVersion = VersionName.create(reqServerVersion);
                VersionName serverVersionName = VersionName.create(serverVersion);
                if (!requiredServerVersion.isLatestMatch(serverVersionName)) {
                    throw new CartridgeException(
                            "Require a newer Foglight server version :"+ reqServerVersion+
                                    " for cartridge "+ cartridge.getId()
                                    + ", current version :"+ serverVersion);
                }
            } catch (IllegalArgumentException ex) {
                // From here, we won't fail the cartridge, but we will
                // give a warning
                CAT.log("cannotVerifyServerCompatibility",
                        new Object[]{serverVersion, reqServerVersion, cartridge.getId()},ex);
            }
        }

        // Retrieve if the cartridge has already been installed and save the new cartridge to system
        Cartridge existingCart = persistenceHandler.load(name,version);
        // Keyed by name and version: an exact identity match is a no-op, while a different
        // identity with the same name and version replaces the stored one.
        if (existingCart == null) {
            persistenceHandler.save(cartridge);
            numberOfCartridges++;
        } else if (!existingCart.getIdentity().exactlyMatches(cartridge.getIdentity())) {
            // Uninstall the previous cartridge, but notice the persistent
            // content
            if (existingCart.isDeployedOrPending()) {
                needAutomaticDeploy = true;
                // Disable the cartridge
                if (existingCart.isDeployed()) {
                    results.addDisabledCartridges(disableCartridge(existingCart,
                            Deployment.UPGRADE_UNDEPLOY), Deployment.UPGRADE_UNDEPLOY);
                    CAT.log("disableDuplicateCartridge",
                            new Object[]{
                                    existingCart.getIdentity().getFullyQualifiedName(),
                                    cartridge.getIdentity().getFullyQualifiedName()
                            });
                }
            }
            // removeCar is false, but cleanRepository is called right after instead. Before start
            // this only sets the delayed flag.
            uninstall(existingCart, false, results);
            persistenceHandler.save(cartridge);
            numberOfCartridges++;

            // We need to also remove the old car file that are not in use
            cleanRepository();

            CAT.log("uninstallDuplicateCartridge",
                    new Object[]{
                            existingCart.getIdentity().getFullyQualifiedName(),
                            cartridge.getIdentity().getFullyQualifiedName()
                    });
        } else {
            CAT.debug("Cartridge "+ id.getFileSystemSafeName() +
                    " has already been installed, ignoring install request.");
        }

        // Also recorded when the install was ignored as a duplicate.
        results.addInstalledCartridge(cartridge);

        CAT.log("cartridgeInstalled", cartridge.getIdentity().toString());

        return needAutomaticDeploy;
    }

    /**
     * Undeploy and then uninstall a cartridge
     *
     * @param cartridgeName
     * @param version
     * @throws CartridgeException
     */
    public InternalDeploymentResult uninstall(String cartridgeName, String version)
            throws CartridgeException {
        CAT.debug("uninstall() cartridge: " + cartridgeName + " version: " + version);
        InternalDeploymentResultImpl result = new InternalDeploymentResultImpl();

        Cartridge cartridge = findCartridge(new Identity(cartridgeName, version));
        if (cartridge == null) {
            CAT.log("cannotUninstallCartridgeNotFound", new Object[]{cartridgeName, version});
            throw new CartridgeNotFoundException("Cartridge name: " + cartridgeName +
                    " version: " + version + " Could not be found.");
        }
        uninstall(cartridge, true, result);
        return result;
    }

    /**
     * Uninstall a cartridge whose components are no longer deployed
     *
     * @param cartridge the cartridge to uninstall
     * @param removeCar whether unused car files are cleaned from the repository
     * @throws CartridgeException
     */
    private void uninstall(Cartridge cartridge,
            boolean removeCar,
            InternalDeploymentResultImpl results)
            throws CartridgeException {
        CAT.debug("uninstall() Cartridge");

        Identity identity = cartridge.getIdentity();
        // Double check that the cartridge has been deactivated
        // Verify all of the components by iterating over the component list
        //
        Iterator<Component> i = cartridge.getComponentList().iterator();
        while (i.hasNext()) {
            Component component = i.next();

            // Uninstall is refused while any component is still deployed, so callers must disable
            // the cartridge first.
            if (deploymentHandler.isDeployed(cartridge, component, getComponentDir(
                    cartridge, component))) {
                // Throw exception and break out of loop.
                CAT.log("cannotUninstallCartridgeActivated",
                    new Object[] {
                            identity.getFileSystemSafeName(),
                            component.getIdentity().getFileSystemSafeName()});
                throw new CartridgeException(
                        "Cartridge: " + identity.getFileSystemSafeName() +
                                " Component: " + component.getIdentity().getFileSystemSafeName() +
                                " Cannot be uninstalled because it is still enabled.");
            }
        }

        // Now remove the cartridge from the repository persistent store
        //
        CAT.log("cartridgeUninstalled", cartridge.getIdentity().getFileSystemSafeName());

        persistenceHandler.delete(identity.getName(), identity.getVersion());
        // The counter is decremented without checking, so it can go below zero. updateMetrics
        // recomputes it.
        numberOfCartridges--;
        results.addUninstalledCartridge(cartridge);

        // Delete the corresponding exploded car file directory
        try {
            CartridgeUtil.deleteDirectory(getExplodedCartridgeDir(cartridge));

            if (removeCar) {
                // We need to also remove the old car file that are not in use
                cleanRepository();
            }
        } catch (CartridgeException e) {
            CAT.ignoreException("We can postpone cleanup operation", e);
        }
    }

    /**
     * Try repeatedly to get a new unique car file name for storing the new uploading car file
     *
     * @param carFile the uploading car file
     * @return the new unique car file
     * @throws CartridgeException failed to find one
     */
    private File getUniqueCarFile(File carFile) throws CartridgeException {
        String name = carFile.getName();
        // The extension is stripped case-insensitively, so "A.CAR" becomes "A" and its copy is
        // stored as "A.car".
        if (name.toLowerCase(Locale.ENGLISH).endsWith(CARTRIDGE_EXTENSION)) {
            // Remove the extension and handle it
            name = name.substring(0, name.length() - CARTRIDGE_EXTENSION.length());
        }

        // Try the plain name first, then numbered names
        File destCar = new File(mCartridgeHome, name + CARTRIDGE_EXTENSION);
        // Names tried are name.car, then name$1.car, name$2.car and so on. The name built when i
        // is 999 is never checked, so at most 999 names are tried before failing.
        for (int i = 1; i < 1000; i++) {
            if (!destCar.exists()) {
                return destCar;
            } else {
                destCar = new File(mCartridgeHome, name + "$" + i + CARTRIDGE_EXTENSION);
            }
        }

        throw new CartridgeException("Cannot get a unique name in repository for car file named: " +
                name);
    }

    /**
     * Get the car file that contains the specified cartridge id
     * @param cartridgeId
     * @return the car file containing the cartridge id, null if not
     */
    File findCarFile(Identity cartridgeId) {
        File[] carFiles = mCartridgeHome.listFiles(new CarFileFilter());
        for (File car : carFiles) {
            try {
                Manifest manifest = loadManifestFromRepository(car);
                CartridgeList cartridgeList = manifest.getCartridgeList();
                if (cartridgeList.containsExactIdentity(cartridgeId)) {
                    return car;
                }
            }
            catch (CartridgeException e) {
                CAT.debug("Cannot load manifest from car file " + car.getAbsolutePath() +
                        ", ignoring it.", e);
            }
        }

        return null;
    }

    /**
     * Extract a cartridge exploded file from a car file
     * @param cartridge the cartridge to extract
     * @param carFile specify the car file to extract, null to lookup from repository
     */
    private void extractCartridgeFromRepository(Cartridge cartridge, File carFile) {
        // A null carFile means every repository car file holding this exact identity is extracted,
        // one after another. Every failure is only logged, and validation after extraction reports
        // missing files.
        File[] carFiles = carFile == null ? mCartridgeHome.listFiles(new CarFileFilter()) :
                new File[] {carFile};

        for (File car : carFiles) {
            try {
                Manifest manifest = loadManifestFromRepository(car);
                CartridgeList cartridgeList = manifest.getCartridgeList();
                if (cartridgeList.containsExactIdentity(cartridge.getIdentity())) {
                    CartridgeUtil.extractFile(car, cartridge.getProperDirName(),
                            mExplodedCartridgeHome);
                }
            }
            catch (CartridgeException e) {
                CAT.debug("Cannot extract cartridge: " + cartridge.getIdentity() + " from " +
                        car.getAbsolutePath(), e);
            }
            catch (IOException e) {
                CAT.debug("IO error loading cartridge: " + cartridge.getIdentity() + " from " +
                        car.getAbsolutePath(), e);
            }
            catch (Throwable t) {
                CAT.debug("Fail to inspect car file content: " + car.getAbsolutePath(), t);
            }
        }
    }

    /**
     * Clean files in repository which are no longer used by any cartridge
     * @throws CartridgeStatePersistenceException
     */
    private void cleanRepository() throws CartridgeStatePersistenceException {
        // Before start, car files may still be arriving, so deleting "unused" ones now could
        // remove needed files. Cleaning runs from startupDeploy instead.
        if (!mStarted) {
            // Delayed the repository cleaning until start
            // Because car file till be missing partially
            mNeedDelayedRepositoryCleaning = true;
            return;
        }

        // Shuffle the array so that it does not favor any particular FS order
        File[] allFiles = mCartridgeHome.listFiles(new CarFileFilter());
        File[] files = new File[allFiles.length];
        Map<File, Manifest> manifests = new HashMap<File, Manifest>(files.length * 2);
        Set<File> unusedCarFiles = new HashSet<File>(files.length * 2);
        int remainingSlot = files.length;
        Random rand = new Random();
        for (File file : allFiles) {
            unusedCarFiles.add(file);

            // Try to load the manifest file. If it fails, the file stays
            // in the unused list and will be removed
            try {
                manifests.put(file, loadManifestFromRepository(file));
            }
            catch (CartridgeException e) {
                CAT.log("cleanRepositoryCannotLoadManifest", file.toString(), e);
            }

            // Random slot below the count of still-empty slots. Probing forward always reaches an
            // empty slot: the filled slots number length - remainingSlot, which is fewer than the
            // length - slot positions from slot onward. For example, with 3 files, if slot 2 is
            // filled first, the next pick in 0..1 is empty at once or one step later.
            int slot = rand.nextInt(remainingSlot);
            while (slot < files.length && files[slot] != null) {
                // Put the new element after the slot element
                slot++;
            }
            assert(slot < files.length);
            assert(files[slot] == null);
            files[slot] = file;
            remainingSlot--;
        }

        // Find out if anything is needed by the system now
        CartridgeList installedCartridges = persistenceHandler.loadAll();
        for (Cartridge installedCartridge : installedCartridges) {
            // Try to find a car file to manage it
            File containingCar = null;
            // Only the first car file in shuffled order that holds an installed cartridge is kept
            // for it. When several car files carry the same cartridge, which one survives is
            // therefore random, and the rest are deleted if nothing else uses them.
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
                // We find a car file, no need to continue
                if (containingCar != null) {
                    break;
                }
            }

            if (containingCar != null) {
                unusedCarFiles.remove(containingCar);
            }
        }

        // Now we have the rest of the car files, not used by any installed
        // cartridges
        for (File carFile : unusedCarFiles) {
            deleteCarFile(carFile);
        }
    }

    /**
     * Export a cartridge from the repository to a file
     *
     * @param identities
     * @param outputDirectory
     */
    public void exportCatridge(List<Identity> identities, File outputDirectory)
            throws CartridgeException {
        CAT.debug("exportCartridge()");
        // An empty list is rejected. A list with unknown identities fails, because the matched
        // sublist comes out shorter.
        if (identities.size() <= 0) {
            CAT.log("cannotExportCartridgeListEmpty");
            throw new CartridgeException(
                    "Can't export cartridge: Provided cartridge list is empty.");
        }

        // Now lookup each of these cartridges in the list
        CartridgeList installedCartridges = persistenceHandler.loadAll();
        CartridgeList cartridgeList = (CartridgeList) installedCartridges.getSubList(identities);
        if (cartridgeList.size() < identities.size()) {
            CAT.log("cannotExportCartridgeUnknownItems");
            throw new CartridgeException("Can't export cartridge:  Provided cartridge list" +
                    " contians items not in the installed cartridge list.");
        }

        // Now Export the Cartridges
        //
        CartridgeBuilder builder = new CartridgeBuilder(outputDirectory, this);
        builder.addCartridges(cartridgeList);
        builder.build();
    }

    /**
     * Find a cartridge by identity
     *
     * @param identity the identity of the cartridge to find
     * @return the cartridge specified by the identity, null if not found.
     */
    public Cartridge findCartridge(Identity identity) throws CartridgeException {
        return persistenceHandler.load(identity.getName(), identity.getVersion());
    }

    /**
     * Find all cartridges with the cartridge name
     *
     * @param name the name of the cartridge to find
     * @return an array of cartridges for the given name.  If no cartridges can be found, a zero-length
     * array is returned.
     * @throws CartridgeException
     */
    public CartridgeList findCartridgesByName(String name) throws CartridgeException {
        return persistenceHandler.findByName(name);
    }

    /**
     * Get the current status of a cartridge by using the identity
     *
     * @param identity cartridge identity
     * @return the current cartridge status, must be one of the possible values in {@link CartridgeStatus}.
     */
    public CartridgeStatus getCartridgeStatus(Identity identity) throws CartridgeException {
        Cartridge cartridge = persistenceHandler.load(identity);
        if (cartridge == null) {
            throw new CartridgeNotFoundException("Cartridge: " + identity +
                    " does not exist in the system.");
        }

        return getCartridgeStatus(cartridge);
    }

    private CartridgeStatus getCartridgeStatus(Cartridge cartridge) throws CartridgeException {
        return deploymentHandler.getCartridgeStatus(cartridge, getExplodedCartridgeDir(cartridge));
    }

    /**
     * Get cartridge repository home
     * @return
     */
    public File getRepositoryHome() {
        return mCartridgeHome;
    }


    /**
     * Get exploded cartridge home
     * @return
     */
    public File getExplodedCartridgeHomeDir() {
        return mExplodedCartridgeHome;
    }
    /**
     * Get the identity of all of the installed cartridges.  This operation can take to the DOM to get the result.
     * Returns an array zero-length if no cartridges are installed.
     *
     * @return a list of all of the installed cartridges.
     */
    public List<Identity> listInstalledCartridges() throws CartridgeException {
        return (persistenceHandler.loadAll().getIdentities());
    }

    /**
     * Get the list of all deployed cartridges
     */
    public Collection<Identity> listDeployedCartridges() throws CartridgeException {
        List<Identity> enabledCarts = new ArrayList<Identity>();
        CartridgeList carts = persistenceHandler.loadAll();
        for (Cartridge cart : carts) {
            if (cart.isDeployedOrPending()) {
                enabledCarts.add(cart.getIdentity());
            }
        }
        return enabledCarts;
    }

    /**
     * Enable the specified cartridges To enable a cartridge, it auto-activates the missing dependencies To enable a cartridge,
     * it disables all existing and conflicting cartridges, including patch <-> original version pair,
     * cartridges with the same name (needed only if install multiple cartridges with the same name at once).
     *
     * @param cartridgeList
     */
    public synchronized InternalDeploymentResult deploy(Collection<Identity> cartridgeList, Deployment deployment) {
        return deploy(cartridgeList, deployment, new InternalDeploymentResultImpl());
    }

    /**
     * Enable the specified cartridges To enable a cartridge, it auto-activates the missing dependencies To enable a cartridge,
     * it disables all existing and conflicting cartridges, including patch <-> original version pair,
     * cartridges with the same name (needed only if install multiple cartridges with the same name at once).
     *
     * @param cartridgeList
     */
    public synchronized InternalDeploymentResult deploy(Collection<Identity> cartridgeList, Deployment deployment,
            InternalDeploymentResultImpl result) {
        boolean needCleanRepository = false;
        try {
            // Transient deploys bypass conflict resolution and enable each listed cartridge on its
            // own.
            if (deployment.isDeploy()) {
                if (deployment.isTransient()) {
                    CartridgeList allCartridges = persistenceHandler.loadAll();
                    for (Identity id : cartridgeList) {
                        Cartridge cartridge = allCartridges.getByIdentity(id);
                        if (cartridge == null) {
                            result.addError(id.getIdentfingName(), new CartridgeNotFoundException(id));
                        } else {
                            try {
                                enableCartridge(cartridge, deployment, null);
                            } catch (Throwable t) {
                                CAT.ignoreException("", t);
                                result.addError(cartridge, t);
                            }
                        }
                    }
                } else {
                    CartridgeList allCartridges = persistenceHandler.loadAll();

                    // List of previous version allowed to uninstalled
                    // after this operation has succeed
                    Set<Cartridge> uninstallCartridges = new HashSet<Cartridge>(16);

                    // Filter out cartridges that will be disabled because an newer version is to be enabled.
                    //
                    CartridgeList deployingCartridges = new CartridgeList();
                    for (Identity id : cartridgeList) {
                        Cartridge cartridge = allCartridges.getByIdentity(id);

                        if (cartridge == null) {
                            result.addError(id.getIdentfingName(), new CartridgeNotFoundException(id));
                            continue;
                        }

                        // Some cartridges could be disabled because they are auto matched
                        if (result.getDisabledCartridgeIds().contains(id)) {
                            continue;
                        }
                        if (deployingCartridges.containsExactIdentity(id)) {
                            continue;
                        }

                        boolean needEnable = true;

                        // For enable option we need to check for cartridge conflict
                        // If needed, disabled the existing cartridge (or do not enable the
                        // new cartridge) 
                        for (Cartridge installedCart : allCartridges) {
                            if (installedCart.getIdentity().getName().equals(cartridge.getIdentity().getName())) {
                                // Non-upgrade mode: any other deployed version with the same name
                                // is disabled, and the new one always wins. Re-enabling the exact
                                // same deployed cartridge is skipped unless this is a startup
                                // deploy.
                                if (!deployment.isUpgradeDeploy()) {
                                    if (installedCart.isDeployedOrPending()) {
                                        // Same replacement found, disable the old one
                                        if (!installedCart.getIdentity().exactlyMatches(cartridge.getIdentity())) {
                                            try {
                                                result.addDisabledCartridges(disableCartridge(installedCart,
                                                        Deployment.UPGRADE_UNDEPLOY),
                                                                Deployment.UPGRADE_UNDEPLOY.getCascadingDeployment());

                                                // After disabled an existing cartridge, we need to
                                                // remove all cartridges with the same name in the deploying list
                                                if (deployingCartridges.containsByIdentity(installedCart)) {
                                                    deployingCartridges.removeByIdentity(installedCart);
                                                }
                                            } catch (Throwable t) {
                                                CAT.ignoreException("", t);
                                                result.addError(installedCart, t);
                                            }
                                        } else {
                                            if (!deployment.isStartupDeploy()) {
                                                // Enable a existing cartridge no more necessary
                                                needEnable = false;
                                            }
                                        }
                                    }
                                } else {
                                    // "Upgrade" mode, we give up the enable same or older version
                                    if (installedCart.getIdentity().getVersionName().compareTo(cartridge.getIdentity().getVersionName())< 0) {
                                        // The older version is queued for uninstall only when the
                                        // new one was not already active. The queue is acted on
                                        // only after the new one is enabled.
                                        if (!cartridge.isDeployedOrPending()) {
                                            uninstallCartridges.add(installedCart);
                                        }
                                        // Older version has to suspended before it is uninstalled
                                        if (installedCart.isDeployedOrPending()) {
                                            try {
                                                // in upgrade mode, old version means there is a new version -
                                                // it is an upgrade if nothing specified
                                                Deployment undeployment =
                                                        deployment.isStartupDeploy() ? Deployment.STARTUP_UPGRADE_UNDEPLOY : Deployment.UPGRADE_UNDEPLOY;
                                                result.addDisabledCartridges(disableCartridge(installedCart,
                                                        undeployment), undeployment.getCascadingDeployment());

                                                // After disabled an existing cartridge, we need to
                                                // remove all cartridges with the same name in the deploying list
                                                if (deployingCartridges.containsByIdentity(installedCart)) {
                                                    deployingCartridges.removeByIdentity(installedCart);
                                                }

                                            } catch (Throwable t) {
                                                CAT.ignoreException("", t);
                                                result.addError(installedCart, t);

                                                // Cannot be disabled, don't uninstall
                                                uninstallCartridges.remove(installedCart);
                                            }
                                        }
                                    } else if (installedCart.getIdentity().getVersionName().compareTo(cartridge.getIdentity().getVersionName()) > 0) {
                                        // Newer version installed, don't enable it, we keep the newer one
                                        // Unless it is a startup and it was enable before
                                        if (installedCart.isDeployedOrPending() ||
                                                (deployment.isStartupDeploy() && cartridgeList.contains(installedCart.getIdentity()))) {
                                            needEnable = false;
                                        }
                                    } else  {
                                        // Same version, just disable old one
                                        if (!installedCart.getIdentity().exactlyMatches(cartridge.getIdentity())) {
                                            if (installedCart.isDeployedOrPending()) {

                                                // Same version should be update deploy to disable the
                                                // old car file
                                                Deployment undeployment = deployment.isStartupDeploy() ?
                                                        Deployment.STARTUP_UPGRADE_UNDEPLOY :

                                                        Deployment.UPGRADE_UNDEPLOY;
                                                try {
                                                    result.addDisabledCartridges(disableCartridge(installedCart, undeployment),
                                                            undeployment.getCascadingDeployment());

                                                    // After disabled an existing cartridge, we need to
                                                    // remove all cartridges with the same name in the deploying list
                                                    if (deployingCartridges.containsByIdentity(installedCart)) {
                                                        deployingCartridges.removeByIdentity(installedCart);
                                                    }

                                                } catch (Throwable t) {
                                                    CAT.ignoreException("", t);
                                                    result.addError(installedCart, t);
                                                }
                                            }
                                        } else {
                                            // Same car file will exclude a enabling unless it is startup deploy
                                            if (installedCart.isDeployedOrPending() && !deployment.isStartupDeploy()) {
                                                needEnable = false;
                                            }
                                        }
                                    }
                                }
                            } else  {
                                // If the new cartridge supersedes the installed one and is after
                                // the current version of core (or the installed one is not current
                                // version core), disable the installed one.
                                // Old cartridge can be uninstalled in this case
                                //
                                if (cartridge.supersedes(installedCart) && (!installedCart.isCurrentVersionCore() || cartridge.isAfterCurrentVersionCore())) {
                                    if (!cartridge.isDeployedOrPending() && deployment.isUpgradeDeploy()) {
                                        uninstallCartridges.add(installedCart);
                                    }
                                    if (installedCart.isDeployedOrPending()) {
                                        try {
                                            // Disable an upgraded cartridge
                                            Deployment undeployment = deployment.isStartupDeploy() ?
                                                    Deployment.STARTUP_UPGRADE_UNDEPLOY :
                                                    Deployment.UPGRADE_UNDEPLOY;
                                            result.addDisabledCartridges(disableCartridge(installedCart, undeployment), undeployment.getCascadingDeployment());
                                        } catch (Throwable t) {
                                            CAT.ignoreException("", t);
                                            result.addError(installedCart, t);
                                            uninstallCartridges.remove(installedCart);
                                        }
                                    }

                                } else if (installedCart.isDeployedOrPending() || (deployment.isStartupDeploy() &&
                                        cartridgeList.contains(installedCart.getIdentity()))) {
                                    // If installed cartridge supersedes the new one in upgrade mode,
                                    // don't enable the new one
                                    if (installedCart.supersedes(cartridge) && deployment.isUpgradeDeploy()) {
                                        needEnable = false;
                                    } else if (cartridge.isIncompatible(installedCart)) {
                                        // If either one is current version core for an incompatible cartridge,
                                        // we check compatibility with current version core first
                                        if (installedCart.isCurrentVersionCore() && !cartridge.isAfterCurrentVersionCore()) {
                                            // The cartridge need a newer version core and cannot be deployed
                                            Exception error = new CartridgeDeploymentException(
                                                    "cannot be enabled due to incompatibility with server." +
                                                            " Please try a later version of the cartridge.");

                                            CAT.log("incompatibleCurrentVersionCore", new Object[] { cartridge.getId() });
                                            result.addError(cartridge, error);
                                            needEnable = false;
                                        } else {
                                            // Disable the installed incompatible cartridge and
                                            // give a try on the new cartridge
                                            //
                                            try {
                                                Deployment undeployment = deployment.isStartupDeploy() ?
                                                        Deployment.STARTUP_UPGRADE_UNDEPLOY :
                                                        Deployment.UPGRADE_UNDEPLOY;

                                                result.addDisabledCartridges(disableCartridge(installedCart, undeployment),
                                                        undeployment.getCascadingDeployment());

                                                // After disabled an existing cartridge, we need to
                                                // remove all cartridges with the same name in the deploying list
                                                if (deployingCartridges.containsByIdentity(installedCart)) {
                                                    deployingCartridges.removeByIdentity(installedCart);
                                                }

                                                boolean hasReplacement = false;
                                                if (cartridge.isCurrentVersionCore()) {
                                                    // check if any of the deploying cartridges is the
                                                    // replacement to the disabled cartridge
                                                    for (Identity deployingCartId : cartridgeList) {
                                                        // The incompatible core counts as replaced if any
                                                        // requested identity comes after it. Otherwise only
                                                        // a log entry records that it is gone with no
                                                        // replacement.
                                                        if (deployingCartId.after(installedCart.getIdentity())) {
                                                            hasReplacement = true;
                                                            break;
                                                        }
                                                    }

                                                    if (!hasReplacement) {
                                                        // It's incompatible to current version core
                                                        // and no other cartridge can be loaded as its replacement
                                                        CAT.log("disableIncompatibleWithCurrentVersionCore",
                                                                new Object[] { installedCart.getId() });
                                                    }
                                                }

                                            } catch (Throwable t) {
                                                CAT.ignoreException("", t);
                                                result.addError(installedCart, t);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if ( needEnable ) {
                            deployingCartridges.add(cartridge);
                        }

                    }

                    // Enable every cartridges in one batch
                    //
                    enableCartridgesAndPending(deployingCartridges, deployment, result);
                    for (Cartridge deployingCartridge : deployingCartridges) {
                        Throwable t = result.getError(deployingCartridge.getIdentity().getIdentfingName());
                        CartridgeDependencyException pendingException =
                                result.getPendingException(deployingCartridge.getIdentity().getIdentfingName());
                        if (pendingException == null) {
                            if (t == null) {
                                deployingCartridge.setDeployed();
                                result.addEnabledCartridge(deployingCartridge, deployment);
                            }
                        } else {
                            // With dependencies enforced, an unmet dependency leaves the cartridge
                            // undeployed. Otherwise it is saved as pending dependency and enabled
                            // later by enableCartridgesAndPending.
                            if (deployment.isEnforceDependency()) {
                                try {
                                    deployingCartridge.setUndeployed();
                                    persistenceHandler.save(deployingCartridge);
                                    result.addError(deployingCartridge, pendingException);
                                } catch (CartridgeStatePersistenceException e) {
                                    CAT.ignoreException("", e);
                                    result.addError(deployingCartridge, e);
                                }
                            } else {
                                deployingCartridge.setPendingDependency();
                                persistenceHandler.save(deployingCartridge);
                                result.addDisabledCartridge(deployingCartridge, Deployment.UNDEPLOY_PENDING_DEPENDENCY);
                            }
                        }
                    }

                    // An older version is uninstalled only when an enabled cartridge in this
                    // result replaces it. If none does, it stays installed.
                    if (deployment.isUninstallOlderVersion()) {
                        Collection<Cartridge> enabledCartridges = result.getEnabledCartridges();
                        for (Cartridge uninstallCartridge: uninstallCartridges) {
                            // For all uninstalled cartridges, check if there is a enabled one to replace it
                            // If yes, uninstall it, otherwise, just leave to the end with everything enabled
                            for (Cartridge enabledCartridge : enabledCartridges) {
                                if (enabledCartridge.replaces(uninstallCartridge)) {
                                    try {
                                        // The car file is not removed here. Repository cleaning
                                        // runs once, after the whole batch.
                                        uninstall(uninstallCartridge, false, result);
                                        needCleanRepository = true;
                                    } catch (CartridgeException e) {
                                        CAT.log("failedToUninstallOlderVersion",
                                                new Object[] {
                                                        uninstallCartridge.getIdentity().getIdentfingName(),
                                                        enabledCartridge.getIdentity().getIdentfingName()
                                                }, e);
                                        result.addError(uninstallCartridge, e);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {

                CartridgeList disableCartridges = new CartridgeList();

                for (Identity id : cartridgeList) {
                    Cartridge cart = persistenceHandler.load(id);
                    if (cart == null) {
                        result.addError(id.getIdentfingName(), new CartridgeNotFoundException(id));
                    } else {
                        disableCartridges.add(cart);
                    }
                }

                // Disabling walks the dependency-sorted list backwards, so dependents are disabled
                // before the cartridges they depend on.
                disableCartridges = new CartridgeDependencySorter(disableCartridges).sortIgnoreMissing();
                for (int i = disableCartridges.size() - 1; i >= 0; -- i) {
                    Cartridge cartridge = disableCartridges.get(i);
                    try {
                        result.addDisabledCartridges(disableCartridge(cartridge, deployment),
                                deployment.getCascadingDeployment());
                        result.addDisabledCartridge(cartridge, deployment);
                    } catch (Throwable t) {
                        CAT.ignoreException("", t);
                        result.addError(cartridge, t);
                    }
                }
            }
        } catch (CartridgeStatePersistenceException e) {
            CAT.debug("Add exception to cartridge operation result", e);

            for (Identity identity : cartridgeList) {
                result.addError(identity.getIdentfingName(), e);
            }
        }

        if (needCleanRepository) {
            // Enabled succeed, clean the uninstalled stuff
            try {
                cleanRepository();
            } catch (CartridgeException e) {
                CAT.ignoreException("We can postpone cleanup operation", e);
            }
        }

        return result;
    }

    /**
     * Enable the cartridges auto-activating the missing dependencies and the cartridges disabled due to conflicts
     * based on the latest list of installed cartridges. It is useful for scenario like: A1 <- B A1 <- C, both B and C
     * require A1 Now we need to do: deploy B deploy C We activate A for B, when we deploy C, we need to reset the
     * reason for A to enable, not only because of C, C needs B This method resolve this kind of issue.
     *
     * @param deployingCartridges the cartridges requested to be enabled
     * @param deployment the deployment mode
     * @param result the result collecting the deployment details
     * @throws CartridgeStatePersistenceException
     */
    private void enableCartridgesAndPending(CartridgeList deployingCartridges, Deployment deployment,
                                            InternalDeploymentResultImpl result)
            throws CartridgeStatePersistenceException {

        assert deployment.isDeploy();
        // All installed cartridges are walked in dependency order, so a dependency is enabled
        // before its dependents in the same pass. Pending cartridges not requested here are
        // retried too.
        CartridgeList cartridges = persistenceHandler.loadAll();
        CartridgeDependencySorter ds = new CartridgeDependencySorter(cartridges);

        cartridges = ds.sortIgnoreMissing();

        Collection<String> deployingIds = deployingCartridges.getIds();

        for (Cartridge cartridge : cartridges) {

            // Requested cartridges are matched by identifying name only.
            if ( deployingIds.contains(cartridge.getIdentity().getIdentfingName()) ||
                    cartridge.isPendingDependency()) {
                try {
                    cartridges.testDeployable(cartridge);

                    // If the cartridge is deployed, keep the "deployStartup" indicator
                    // as the component might not be activated yet
                    //
                    if (cartridge.isDeployed() && deployment.isStartupDeploy()) {
                        enableCartridge(cartridge, Deployment.STARTUP_DEPLOY, null);
                    } else {
                        enableCartridge(cartridge, deployment, null);
                    }

                    result.addEnabledCartridge(cartridge, deployment.getCascadingDeployment());
                } catch (CartridgeDependencyException e) {
                    if (deployingIds.contains(cartridge.getId())) {
                        CAT.log("failEnablePending", new Object[] { cartridge.getId(), e }, e);
                    } else {
                        CAT.debug("Cannot re-enable " + cartridge.getId() +
                                "due to missing dependency" + String.valueOf(e));
                    }
                    // The pending exception, rather than an error, tells deploy to mark the
                    // cartridge pending or undeployed.
                    result.addPendingException(cartridge.getId(), e);
                } catch (Throwable t) {
                    CAT.ignoreException("", t);
                    result.addError(cartridge, t);
                }
            }
        }
    }
    
    /**
     * Enable a cartridge
     *
     * @param cartridge
     * @throws CartridgeException
     */
    private CartridgeStatus enableCartridge(Cartridge cartridge, Deployment deployment, File carFile)
            throws CartridgeException {

        assert deployment.isDeploy();
        Identity id = cartridge.getIdentity();

        // Check Licensing
        //
        if (!cartridge.isFree()
                && !deployment.isTransient()
                && !mLicensingService.isCartridgeLicensed(id.getName())) {

            CAT.log("failEnableMissingLicense", new Object[] { cartridge.getId() });
            throw new CartridgeException("Could not enable an unlicensed cartridge " + id.getName());
        }

        if (cartridge.isLicenseRequired() &&
                !mLicensingService.isLicenseRequiredCartridgeLicensed(id.getName())) {

            // A cartridge whose specific license is gone is disabled before the failure is
            // reported.
            if (cartridge.isDeployedOrPending()) {
                disableCartridge(cartridge, Deployment.UNDEPLOY_LICENSE_EXPIRY);
            }

            CAT.log("failEnableMissingLicense", new Object[] { cartridge.getId() });
            throw new CartridgeException("Required cartridge specific license is missing for cartridge " + id.getName());
        }

        // Try to clean up any other version of the cartridges with the same name
        // This might fail b/c of active dependencies, but we should be able to handle other components
        // We cannot just simply unload the components b/c we maybe in the middle of the processing a new version. 
        // Here we want to keep everything of the old version
        //
        Set<CartridgeComponentDeploymentInfo> components = deploymentHandler.getAllDeployedComponents();
        for (CartridgeComponentDeploymentInfo componentInfo : components) {
            Identity cartId = componentInfo.getCartridgeIdentity();
            if (cartId.getName().equals(cartridge.getIdentity().getName()) &&
                    !cartId.exactlyMatches(cartridge.getIdentity())) {
                // Cannot unload the cartridge persistent components it is just simple
                // not allowed. We can cleanup the transients
                CartridgeClassLoader cartridgeClassLoader = null;
                ClassLoader threadClassLoader = null;
                DeployedCartridgeContext cartridgeContext = null;
                if (!componentInfo.getCartridge().isCore()) {
                    cartridgeClassLoader = findCartridgeClassLoader(cartId);
                    if (cartridgeClassLoader != null) {
                        cartridgeContext = mExtensionRegistry.getCartridgeContext(componentInfo.getCartridge().getId());
                        threadClassLoader = Thread.currentThread().getContextClassLoader();
                        Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
                        NitrogenWebDeployer.setCartridgeContextLoader(cartridgeClassLoader);
                    }
                }

                try {
                    undeploy(cartridgeClassLoader, componentInfo.getCartridge(), componentInfo.getComponent(), Deployment.TRANSIENT_UNDEPLOY);
                } catch (Throwable t) {
                    CAT.log("failUndeployTransientComponent", componentInfo.toString(), t);
                } finally {
                    if (threadClassLoader != null) {
                        // Restore the original context loader
                        Thread.currentThread().setContextClassLoader(threadClassLoader);
                    }
                    NitrogenWebDeployer.setCartridgeContextLoader(null);
                }
            }
        }

        // Check if we need to activate any components
        //
        CartridgeStatus status = getCartridgeStatus(cartridge);
        // At startup an already activated cartridge still goes through startupDeploy for each
        // component.
        if (status == CartridgeStatus.ACTIVATED && !deployment.isStartupDeploy()) {
        
            CAT.debug("Cartridge "+ cartridge.getIdentity().getFileSystemSafeName() +
                    " is already enabled, no further action is taken.");            
            CAT.log("cartridgeAlreadyDeployed", cartridge.getIdentity().getFileSystemSafeName());
            UIStartupUtility.cartridgeEnabled(cartridge.getIdentity().getFileSystemSafeName());
            return CartridgeStatus.ACTIVATED;
        } else if (status == CartridgeStatus.PARTIAL_ACTIVATION && !deployment.isTransient()) {
            deployment = Deployment.TRANSIENT_DEPLOY;
        } else if (status==CartridgeStatus.ACTIVATED_PENDING_DEPENDENCY) {
            if (deployment.isForceDeploy()) {
                deployment = Deployment.FORCE_DEPLOY_ENFORCE_DEPENDENCY;
            } else {
                deployment = Deployment.DEPLOY;
            }
        }

        
        verifyAndExtractCartFiles(cartridge, carFile, true);

        ClassLoader threadClassLoader = null;
        CartridgeClassLoader cartridgeClassLoader = null;
        DeployedCartridgeContext cartridgeContext = null;
        try {
            // Find the corresponding classloader
            cartridgeClassLoader = findCartridgeClassLoader(cartridge.getIdentity());
            // Warn about an invalid class loading style
            if (!cartridge.validateClassLoadingStyle()) {
                CAT.log(
                        "invalidCartridgeClassloadingStyle",
                    new Object[] {cartridge.getId(), cartridge.getClassLoadingStyle()});
            }
            // With no registered loader and no pre-5.5 compatibility, a fresh loader is created.
            // It is registered only after a successful enable.
            if (cartridgeClassLoader == null &&
                    !getDeploymentHandler().classloadingPre55Compatible(cartridge)) {
                cartridgeClassLoader = new CartridgeClassLoader(this, cartridge);
            }

            if (cartridgeClassLoader!=null) {
                threadClassLoader = Thread.currentThread().getContextClassLoader();
                Thread.currentThread().setContextClassLoader(cartridgeClassLoader);

                // The cartridge web deployer need the classloader to create application contexts
                NitrogenWebDeployer.setCartridgeContextLoader(cartridgeClassLoader);

                cartridgeContext = cartridgeClassLoader.getCartridgeContext();
            } else {
                // The context should already been created
                cartridgeContext = mExtensionRegistry.getCartridgeContext(cartridge.getId());
            }

            if (!DomainNameUtil.isValidDomainName(cartridge.getDomainName())) {
                CAT.log("cartridgeInvalidDomain",
                        new Object[] { cartridge.getId(), cartridge.getDomainName() } );
                throw new CartridgeDeploymentException("Cartridge's domain name '"
                        + cartridge.getDomainName() + "' is invalid");
            }

            // For robustness, we keep the list of deployed component and
            // We will undeploy things after reverse order if failure
            // At the end of failure, we clean up everything
            List<Component> deployedList = new ArrayList<Component>();
            List<Exception> notDeployedExceptionsList = new ArrayList<Exception>();
            List<Component> componentList = cartridge.getComponentList();
            for (Component component : componentList) {
                try {
                    if (!DomainNameUtil.isValidDomainName(component.getDomainName())) {
                        throw new CartridgeException("Component's domain name '"
                                + component.getDomainName() + "' is invalid");
                    }

                    // An empty component domain is allowed. Otherwise the component domain must
                    // equal or sit under the cartridge domain.
                    if (!DomainNameUtil.isSameOrSubDomain(cartridge.getDomainName(), component.getDomainName()) &&
                        !DomainNameUtil.isEmptyDomain(component.getDomainName())) {
                        throw new CartridgeException("Component's domain '"
                                + component.getDomainName()
                                + "' is not the same or a sub-domain of cartridge's domain '"
                                + cartridge.getDomainName() + "'");
                    }

                    File componentDir = getComponentDir(cartridge, component);
                    if (deployment.isStartupDeploy()) {

                        // The context loader is reset before each handler call, because a handler
                        // or an earlier undeploy may have changed it.
                        if (cartridgeClassLoader != null) {
                            Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
                        }
                        deploymentHandler.startupDeploy(cartridge, component, componentDir, deployment);

                    } else if (!deploymentHandler.isDeployed(cartridge, component, componentDir)) {

                        if (!deployment.isTransient()) {
                            // Deploy persistent
                            if (cartridgeClassLoader != null) {
                                Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
                            }
                            deploymentHandler.deployPersistent(cartridge, component, componentDir, deployment);
                        }

                        // Deploy transient
                        if (cartridgeClassLoader != null) {
                            Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
                        }
                        deploymentHandler.deployTransient(cartridge, component, componentDir, deployment);
                    }
                    if (!DomainNameUtil.isEmptyDomain(component.getDomainName())) {
                        // Increment the new domains or increment the original domain on upgrade
                        DomainHelper.addDomainContributor(component.getDomainName());
                    }
                    // Inserted at the front so that the rollback below undeploys in reverse
                    // deployment order.
                    deployedList.add(0, component);
                } catch (Throwable ex) {
                    // Only the exact attribute value "true" marks a component optional. Its
                    // failure is logged and the remaining components still deploy.
                    if (String.valueOf(true).equals(component.getSingleAttribute("optional"))) {
                        // if the component is optional, just log it and continue
                        CAT.log("optionalComponentCannotDeploy",
                                new Object[] { cartridge.getIdentity().getIdentfingName(), 
                                component.getIdentity().getIdentfingName() }, ex);
                    } else {
                        // The component is not optional, bail out
                        List<Throwable> throwableList = new ArrayList<Throwable>();

                        // Undeploy the ones previously deployed
                        for (Component undeployComponent : deployedList) {
                            try {
                                // Use the simple undeployment here after the error
                                undeploy(cartridgeClassLoader, cartridge, undeployComponent, Deployment.SIMPLE_UNDEPLOY);
                            } catch (Throwable t) {
                                CAT.log("componentDeactivationFailed",
                                        new Object[] { cartridge.getIdentity().getIdentfingName(),
                                        undeployComponent.getIdentity().getIdentfingName() }, t);
                                throwableList.add(t);
                            }
                        }

                        // Also destroy of the cartridge context
                        if (cartridgeContext != null) {
                            cartridgeContext.destroy();
                            if (cartridgeClassLoader != null) {
                                // Un-register the classloader
                                unregisterCartridgeClassLoader(cartridgeClassLoader);
                            }
                        }

                        // A persistent deploy failure rolls back fully: domain data is cleaned,
                        // the state is saved as undeployed, and the exception is thrown.
                        if (!deployment.isTransient()) {
                            CAT.log("cartridgeNotActivated",
                                    new Object[]{cartridge.getIdentity().getIdentfingName(),
                                            component.getIdentity().getIdentfingName(), ex},
                                    ex);
                            // Clean up the domain data
                            deploymentHandler.cleanup(cartridge, Deployment.SIMPLE_UNDEPLOY);

                            // Make sure we flush the state of cartridge right after the
                            // partial activation
                            cartridge.setUndeployed();

                            try {
                                persistenceHandler.save(cartridge);
                                if (status == CartridgeStatus.PARTIAL_ACTIVATION) {
                                    this.numberOfActiveCartridges--;
                                    this.numberOfPartialCartridges--;
                                }
                            } catch (Throwable t) {
                                CAT.errorUnexpected("Cannot save state of cartridge "
                                        + cartridge.getIdentity().getIdentfingName(), t);
                                throwableList.add(t);
                            }

                            // Now throw the cartridge deployment exception
                            if (throwableList.size() > 0) {
                                CAT.log("cartridgeNotActivatedBadDeactivation",
                                        new Object[]{cartridge.getIdentity().getFileSystemSafeName()});
                                throw new CartridgeDeploymentException(
                                        "Cartridge could not be activated, error: " + ex +
                                                ". Not all components can be " +
                                                "successfully deactivated.", ex);
                            } else {
                                throw new CartridgeDeploymentException(
                                        "Cartridge could not be activated, error: " + ex +
                                                ".  All components have been successfully " +
                                                "deactivated.", ex);
                            }
                        } else if (deployment.isStartupDeploy()) {

                            // The persistence layer's status does not match with the actual
                            // We only mark it as partially deployed
                            this.numberOfActiveCartridges++;
                            this.numberOfPartialCartridges++;

                            CAT.log("cartridgeFailToReenableOnStartup", new Object[] {
                                            cartridge.getIdentity().getFileSystemSafeName(),
                                            component.getIdentity().getFileSystemSafeName(), String.valueOf(ex) },
                                            ex);
                            throw new CartridgeDeploymentException("Cartridge component: "
                                    + component.getIdentity().getFileSystemSafeName()
                                    + " could not be activated, error: " + String.valueOf(ex), ex);
                        }
                        // This means a transient component cannot be deployed at this
                        // moment.
                        // Collect the exception, but continue to enable the rest of the
                        // cartridge
                        notDeployedExceptionsList.add(new CartridgeDeploymentException(
                                "Cartridge component: " + component.getIdentity().getFileSystemSafeName()
                                        + " could not be activated, error: " + String.valueOf(ex), ex));
                    }
                }
            }

            // Flush cartridge state
            //
            if (!deployment.isTransient()) {
                cartridge.setDeployed();
                persistenceHandler.save(cartridge);
                if (!DomainNameUtil.isEmptyDomain(cartridge.getDomainName())) {
                    DomainHelper.addDomainContributor(cartridge.getDomainName());
                }
                // A partial cartridge was already counted as active, so only the partial count
                // drops. Otherwise the cartridge becomes newly active.
                if (status == CartridgeStatus.PARTIAL_ACTIVATION) {
                    this.numberOfPartialCartridges--;
                } else {
                    // Partial will be included in the active
                    this.numberOfActiveCartridges++;
                }
                CAT.log("cartridgeDeployed", cartridge.getIdentity().getFileSystemSafeName());
                UIStartupUtility.cartridgeEnabled(cartridge.getIdentity().getFileSystemSafeName());
            } else if (deployment.isStartupDeploy()) {
                this.numberOfActiveCartridges++;
                CAT.log("cartridgeReenabled", cartridge.getIdentity().getFileSystemSafeName());
                UIStartupUtility.cartridgeEnabled(cartridge.getIdentity().getFileSystemSafeName());
            } else {
                // This is the transient update case
                // Throw the exception which is collected during the for loop
                if (notDeployedExceptionsList.size() > 0) {
                    StringBuffer exceptionBuffer = new StringBuffer();
                    for (Exception e : notDeployedExceptionsList) {
                        exceptionBuffer.append("  [  ");
                        exceptionBuffer.append(e.toString());
                        exceptionBuffer.append("  ]  ");
                        exceptionBuffer.append("\n");
                    }
                    CAT.log("cartridgeNotActivatedTransientComponents", new Object[] {
                                    cartridge.getIdentity().getFileSystemSafeName(),
                                    exceptionBuffer.toString() });
                    throw new CartridgeDeploymentTransientException(
                            "Unable to reactivate Cartridge: "
                            + cartridge.getIdentity().getFileSystemSafeName() + " The following"
                            + " errors occured: " + exceptionBuffer.toString());
                }

                CAT.log("cartridgeDeployed", cartridge.getIdentity().getFileSystemSafeName());
                UIStartupUtility.cartridgeEnabled(cartridge.getIdentity().getFileSystemSafeName());
            }

            if (cartridgeClassLoader != null) {
                // Register the cartridge
                registerCartridgeClassLoader(cartridgeClassLoader);
            }

            return CartridgeStatus.ACTIVATED;
        }
        catch (RuntimeException re) {
            CAT.log("cartridgeCannotEnableRuntimeError", new Object[] {cartridge.getId(), re}, re);
            throw new CartridgeException("Unable to enable Cartridge: " +
                    cartridge.getIdentity().getFileSystemSafeName() +
                    " The following errors occured: " + re.toString());
        }            
        finally {
            if (threadClassLoader != null) {
                // Restore the original context loader
                Thread.currentThread().setContextClassLoader(threadClassLoader);
            }
            NitrogenWebDeployer.setCartridgeContextLoader(null);
        }
    }

    /**
     * Verify all the cartridges files being exploded. Otherwise, extract them from the car file(s)
     *
     * @param cartridge 
     * @param carFile the car file to extract from, null to look it up in the repository
     * @param backup whether to backup the exploded directory if it cannot be used
     * @throws CartridgeException
     */
    private void verifyAndExtractCartFiles(Cartridge cartridge, File carFile,
            boolean backup) throws CartridgeException {
        // Exploded the cartridge .car file contents
        //
        CAT.debug("Start extracting car files for " + cartridge + " from " + carFile);
        File explodedDir = getExplodedCartridgeDir(cartridge);
        try {
            // Make sure all the files are exploded
            validateCartridge(cartridge);
        }
        catch (CartridgeException ce) {
            CAT.ignoreException("This might be caused by unexpanded car files", ce);

            // Backup the exploded directory if requested
            if (backup && explodedDir.exists()) {
                File backupDir = getBackupDir(cartridge);
                if (explodedDir.renameTo(backupDir)) {
                CAT.log("backupModifiedCartridgeDir",
                        new Object[] { explodedDir, backupDir });
                }
                else
                {
                    CAT.log("cannotBackupModifiedCartridgeDir",
                            new Object[] { explodedDir, backupDir });
                    CartridgeUtil.deleteDirectory(explodedDir);
                }
            }

            extractCartridgeFromRepository(cartridge, carFile);

            // Validate once again the content
            validateCartridge(cartridge);
        }
        CAT.debug("Done extracting car files for " + cartridge + " from " + carFile);
    }


    /**
     * Disable a cartridge
     *
     * @param cartridge
     * @throws CartridgeException
     */
    private CartridgeList disableCartridge(Cartridge cartridge, Deployment deployment)
            throws CartridgeException {
        assert !deployment.isDeploy();

        CartridgeList disabledCartridges = new CartridgeList();

        // If we need to leave this cartridge in the pending dependency state,
        // we first need to change and save the state of the dependent cartridges.
        // Otherwise, after restart, the dependent cartridges will be enabled before
        // the cartridge on which they depend.
        if (!deployment.isTransient()) {
            // Undeploy then save the dependent cartridge
            makeDependentsPending(cartridge, disabledCartridges);
        }

        ClassLoader threadClassLoader = null;
        try {
            CartridgeClassLoader cartridgeClassLoader = null;
            if (!cartridge.isCore()) {
                cartridgeClassLoader = findCartridgeClassLoader(cartridge.getIdentity());
                if (cartridgeClassLoader != null) {
                    // Update the thread context loader
                    threadClassLoader = Thread.currentThread().getContextClassLoader();
                    Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
                    // The cartridge web deployer need the classloader to create application contexts
                    NitrogenWebDeployer.setCartridgeContextLoader(cartridgeClassLoader);
                }
            }

            List<Throwable> exceptionList = new ArrayList<Throwable>();

            // Exploded the cartridge .car file contents
            //
            try {
                // Extraction failure does not stop the disable. It is reported with the other
                // errors at the end.
                verifyAndExtractCartFiles(cartridge, null, false);
            }
            catch (Throwable t) {
                CAT.debug("Failed to extract all cartridge files for cartridge: " + cartridge + ": " + t, t);
                exceptionList.add(t);
            }

            // Verify all of the components by iterating over the component list
            //
            List<Component> failedComponentList = new ArrayList<Component>();
            List<Component> componentList = cartridge.getComponentList();

            // Undeploy component from reverse oder of the list order
            CartridgeStatus status = getCartridgeStatus(cartridge);
            if (status == CartridgeStatus.ACTIVATED || status == CartridgeStatus.PARTIAL_ACTIVATION) {
                // Components are undeployed in reverse list order, mirroring deployment order.
                for (int i = componentList.size() - 1; i >= 0; i--) {
                    Component component = componentList.get(i);
                    // Handle any exception occurring during the deactivation
                    // of an individual component
                    try {
                        undeploy(cartridgeClassLoader, cartridge, component, deployment);
                    } catch (Throwable ce) {
                        CAT.log("failToDisableComponent", new Object[]{cartridge, component, ce}, ce);
                        exceptionList.add(ce);
                        failedComponentList.add(component);
                    }
                }

                // Destroy the cartridge context
                if (cartridgeClassLoader != null) {
                    // The context must be destroyed even if some components failed to undeploy.
                    cartridgeClassLoader.getCartridgeContext().destroy();
                } else {
                    mExtensionRegistry.getCartridgeContext(cartridge.getId()).destroy();
                }

                deploymentHandler.cleanup(cartridge, deployment);
            }

            // Save the disabled cartridge state
            //
            if (deployment.isUndeployPendingDependency()) {
                cartridge.setPendingDependency();
                persistenceHandler.save(cartridge);
                disabledCartridges.add(cartridge);
                if (!DomainNameUtil.isEmptyDomain(cartridge.getDomainName())) {
                    // Reduce the domain count
                    DomainHelper.removeDomainContributor(cartridge.getDomainName());
                }
                if (status == CartridgeStatus.ACTIVATED) {
                    this.numberOfActiveCartridges--;
                }
                else
                if (status == CartridgeStatus.PARTIAL_ACTIVATION)
                {
                    this.numberOfActiveCartridges--;
                    this.numberOfPartialCartridges--;
                }
            }
            else
            if (!deployment.isTransient())
            {
                cartridge.setUndeployed();

                // Flush cartridge state
                //
                persistenceHandler.save(cartridge);
                if (!DomainNameUtil.isEmptyDomain(cartridge.getDomainName())) {
                    // Reduce the domain count
                    DomainHelper.removeDomainContributor(cartridge.getDomainName());
                }
                disabledCartridges.add(cartridge);

                if (status == CartridgeStatus.ACTIVATED) {
                    this.numberOfActiveCartridges--;
                } else if (status == CartridgeStatus.PARTIAL_ACTIVATION) {
                    this.numberOfActiveCartridges--;
                    this.numberOfPartialCartridges--;
                }

            }

            // If force undeployment, check if we can remove entire domain
            if (deployment.isForceUndeploy() && cartridge.getDomainName() != null) {
                DomainHelper.cleanupUnusedDomain(cartridge.getDomainName());
            }

            // Remove all exploded content if not deployment any more 
            if (!cartridge.isDeployedOrPending()) {
                File cartridgeDir = getExplodedCartridgeDir(cartridge);
                CartridgeUtil.deleteDirectory(cartridgeDir);
            }

            // Generate the exception for the cartridge manager
            if (exceptionList.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                // Leading errors, such as an extraction failure, belong to no component
                int cartridgeFailures = exceptionList.size() - failedComponentList.size();
                for (int i = 0; i < exceptionList.size(); i++) {
                    Throwable e = exceptionList.get(i);
                    buffer.append("  [  ");

                    if (i < cartridgeFailures) {
                        buffer.append(cartridge.getIdentity().getIdentfingName());
                    } else {
                        Component c = failedComponentList.get(i - cartridgeFailures);
                        buffer.append(c.getIdentity().getIdentfingName());
                    }
                    buffer.append(" : ");
                    buffer.append(e.toString());
                    buffer.append("  ]  ");
                }
                CAT.log("cartridgeUndeployedFailures", new Object[] {
                        cartridge.getIdentity().getIdentfingName(),
                        buffer.toString()
                });

                UIStartupUtility.cartridgeDisabled(cartridge.getIdentity().getFileSystemSafeName());
            }
            else
            {
                if (deployment.isUndeployLicenseExpiry()) {
                    CAT.log("cartridgeUndeployedLicenseExpiry", cartridge.getIdentity().getFileSystemSafeName());
                } else
                if (deployment.isUpgradeUndeploy()) {
                    CAT.log("cartridgeUndeployedForUpgrade",
                            cartridge.getIdentity().getFileSystemSafeName());
                } else
                if (deployment.isShutdownUndeploy()) {
                    CAT.log("cartridgeUndeployedOnShutdown",
                            cartridge.getIdentity().getFileSystemSafeName());
                } else {
                    CAT.log("cartridgeUndeployed",
                            cartridge.getIdentity().getFileSystemSafeName());
                }
                UIStartupUtility.cartridgeDisabled(cartridge.getIdentity().getFileSystemSafeName());
            }

            if (cartridgeClassLoader != null) {
                // Unregister the classloader
                unregisterCartridgeClassLoader(cartridgeClassLoader);
            }

            return disabledCartridges;
        } finally {
            if (threadClassLoader != null) {
                // Restore the original context loader
                Thread.currentThread().setContextClassLoader(threadClassLoader);
            }
            NitrogenWebDeployer.setCartridgeContextLoader(null);
        }
    }


    /**
     * Registered cartridge class loaders, keyed by cartridge name
     */
    final Map<String, CartridgeClassLoader> mCartridgeClassloaderMap =
            new ConcurrentHashMap<String, CartridgeClassLoader>(4);
    private File mUpgradeFailureRepository;

    /**
     * Gets the cartridge classloader based on the specified 'cartridge name'
     *
     * @param cartridgeName the cartridge name
     * @return CartridgeClassLoader
     */
    public CartridgeClassLoader lookupCartridgeClassLoader(String cartridgeName) {
        if (cartridgeName == null) {
            return null;
        }
        return mCartridgeClassloaderMap.get(cartridgeName);
    }

    /**
     * Gets the registered cartridge classloader exactly matching the specified identity
     * @param identity cartridge's identity object
     * @return CartridgeClassLoader
     */
    private CartridgeClassLoader findCartridgeClassLoader(Identity identity) {
        CartridgeClassLoader loader = mCartridgeClassloaderMap.get(identity.getName());
        // The loader of a different version with the same name is not returned.
        if (loader != null && loader.getCartridgeIdetity().exactlyMatches(identity)) {
            return loader;
        }
        return null;
    }

    /**
     * Takes the fully deployed cartridges plus the specified cartridge, finds all the cartridges the
     * specified cartridge depends on directly or indirectly and returns their class loaders.
     * 
     * @param identity the cartridge identity
     * @return the collection of cartridge class loaders found in the dependency set
     */
    Collection<CartridgeClassLoader> findCartridgeClassLoaderDependency(Identity identity)
            throws CartridgeException {
        Collection<Identity> ids = new ArrayList<Identity>(1);
        ids.add(identity);

        // Snapshot of the fully deployed cartridges plus the requested one
        CartridgeList cartridges = getAllFullyDeployedCartridges();
        // The requested cartridge is added even if it is not fully deployed, so its dependencies
        // can be resolved.
        cartridges.addWithDuplicate(persistenceHandler.load(identity));

        // Construct the dependency tree
        Collection<Cartridge> dependencyCarts = getDependOnCartridges(ids, cartridges);

        // Collect the class loaders of the non-core cartridges found
        Set<CartridgeClassLoader> classloaders = new HashSet<CartridgeClassLoader>(dependencyCarts.size() * 2);

        for (Cartridge cartridge : dependencyCarts) {
            // Core cartridges have no registered loader of their own.
            if (!cartridge.isCore()) {
                CartridgeClassLoader loader = findCartridgeClassLoader(cartridge.getIdentity());
                if (loader != null) {
                    classloaders.add(loader);
                }
            }
        }

        return classloaders;
    }

    /**
     * Register a cartridge classloader so that it can be managed
     * @param loader the cartridge class loader
     */
    protected void registerCartridgeClassLoader(CartridgeClassLoader loader) {
        // Keyed by name only: registering another version replaces the previous loader.
        mCartridgeClassloaderMap.put(loader.getCartridgeIdetity().getName(), loader);
    }

    /**
     * Unregister a cartridge classloader
     * @param loader the cartridge class loader
     */
    private void unregisterCartridgeClassLoader( CartridgeClassLoader loader) {
        mCartridgeClassloaderMap.remove(loader.getCartridgeIdetity().getName());
    }

    /**
     * Returns list of cartridges on which the cartridges depend, starting with the given cartridges.
     *
     * @param identities
     * @return a list of cartridges on which the cartridges depend on.
     * @throws CartridgeException
     */
    public Collection<Cartridge> getDependOnCartridges (Collection<Identity> identities) throws CartridgeException {
        return getDependOnCartridges(identities, persistenceHandler.loadAll()); 
    }

    private Collection<Cartridge> getDependOnCartridges (Collection<Identity> identities,
            CartridgeList searchList) throws CartridgeException  {

        // Gets cartridge and dependency information.
        List<Cartridge> nodes = new CartridgeList();
        for (Identity identity : identities) {
            Cartridge cart = searchList.getByIdentity(identity);
            if (cart != null) {
                nodes.add(cart);
            } else {
                throw new CartridgeException("Cartridge " + identity + " has not been installed");
            }
        }

        List<DependencyEdge> edges = new ArrayList<DependencyEdge>();
        List<Cartridge> blackListedNodes = new ArrayList<Cartridge>();
        for (Cartridge node : nodes) {
            for (Dependency dependency: node.getDependencies()) {
                edges.add(new DependencyEdge(node, dependency, searchList));
            }

            Collection<Cartridge> newBlacklist = getIncompatibleCartridges(node, searchList);

            // Blacklist members among the requested nodes are checked only when more than one
            // cartridge is requested.
            if (nodes.size() > 1) {
                for (Cartridge blacklisted : newBlacklist) {
                    if (nodes.contains(blacklisted)) {
                        StringBuffer error = new StringBuffer("Conflict among ");
                        for (Identity id : identities) {
                            error.append(id).append(", ");
                        }
                        error.delete(error.length() - 2, error.length());
                        throw new CartridgeException(error.toString());
                }
                }
            }
            blackListedNodes.addAll(newBlacklist);
        }

        // Builds the graph and solve it.
        Collection<Cartridge> result = getDependOnCartridges(nodes, edges, blackListedNodes, searchList);
        if (result == null) {
            StringBuffer error = new StringBuffer("Cannot find a set of cartidges that support ");
            for (Identity id : identities) {
                error.append(id).append(", ");
            }
            error.delete(error.length() - 2, error.length());
            throw new CartridgeException(error.toString());
        }
        return result;
    }

    /**
     * One edge per declared dependency. It holds every installed cartridge that satisfies the
     * dependency, ordered so the solver tries them in that order: deployed or pending ones first,
     * then ascending version.
     */
    private class DependencyEdge {

        List<Cartridge> dependedCartridges = new ArrayList<Cartridge>();

        private DependencyEdge(Cartridge dependentCartridge, Dependency dependency, CartridgeList allCartridges) {
            for (Cartridge cart : allCartridges) {
                if (cart.relatesBy(dependency)) {
                    dependedCartridges.add(cart);
                }
            }

            Collections.sort(dependedCartridges, new Comparator<Cartridge>() {
                public int compare(Cartridge c1, Cartridge c2) {
                    // Deployed first
                    if (c1.isDeployedOrPending() && !c2.isDeployedOrPending()) {
                        return -1;
                    }
                    if (c2.isDeployedOrPending() && !c1.isDeployedOrPending()) {
                        return 1;
                    }
                    // Sort by version
                    return c1.getIdentity().getVersionName().compareTo(c2.getIdentity().getVersionName());
                }
            });
        }
    }

    /**
     * Backtracking solver. It takes the first open edge and tries each candidate in turn, adding
     * the candidate's own dependencies as new edges, and recurses. It returns the first complete
     * node set found, or null when no candidate works for some edge. Each branch copies the lists,
     * so a failed branch leaves its caller's state unchanged.
     */
    private Collection<Cartridge> getDependOnCartridges(List<Cartridge> nodes, List<DependencyEdge> edges,
            List<Cartridge> blackListedNodes, CartridgeList allCartridges) throws CartridgeException {

        // All dependency edges are resolved, so the selected nodes form a consistent set.
        if (edges.size() == 0) {
            return nodes;
        }

        DependencyEdge nextEdge = edges.get(0);

        for (Cartridge dependedCartridge : nextEdge.dependedCartridges) {
            List<Cartridge> nextNodes = new ArrayList<Cartridge>(nodes);
            List<DependencyEdge> nextEdges = new ArrayList<DependencyEdge>(edges);
            nextEdges.remove(0);
            List<Cartridge> nextBlackList = new ArrayList<Cartridge>(blackListedNodes);

            // A candidate ruled out by an already selected node cannot be used on this branch.
            if (nextBlackList.contains(dependedCartridge)) {
                // Blacklisted in a loop.
                continue;
            }

            // A candidate already in the set closes the edge without adding new edges or blacklist
            // entries.
            if (!nextNodes.contains(dependedCartridge)) {

                Collection<Cartridge> newBlacklist = getIncompatibleCartridges(dependedCartridge, allCartridges);
                boolean blacklistConflict = false;
                for (Cartridge blacklisted : newBlacklist) {
                    // A candidate is rejected when it is incompatible with a deployed or pending
                    // cartridge, or with a node already chosen.
                    if (blacklistConflict || blacklisted.isDeployedOrPending()) {
                        // Some cartridge has a conflicting previous version in the
                        // active set take something else
                        blacklistConflict = true;
                        break;
                    }

                    // check if any node already selected is this blacklisted cartridge
                    for (Cartridge node : nodes) {
                        if (blacklisted.getIdentity().equals(node.getIdentity())) {
                            // Blacklisted/incompatible cartridge is the
                            // cartridge's dependency, put it aside and take
                            // something else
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

                for (Dependency dependency: dependedCartridge.getDependencies()) {
                    nextEdges.add(new DependencyEdge(dependedCartridge, dependency, allCartridges));
                }
            }

            // A null result means this candidate led to a dead end, so the next candidate of the
            // same edge is tried.
            Collection<Cartridge> result = getDependOnCartridges(nextNodes, nextEdges, nextBlackList, allCartridges);
            if (result != null) {
                return result;
        }
    }

        return null;
    }

    /**
     * Find all the cartridges whose version should not coexist with given cartridge
     *
     * @param cartridge
     * @param allCartridges
     * @return list of cartridges
     */
    private Collection<Cartridge> getIncompatibleCartridges(Cartridge cartridge, CartridgeList allCartridges) {

        Collection<Cartridge> carts = new ArrayList<Cartridge>();

        for (Cartridge cart : allCartridges) {
            if (cartridge.isIncompatible(cart)) {
                carts.add(cart);
            } else if (cartridge.isDifferentVersion(cart)) {
                carts.add(cart);
            }
        }

        return carts;
    }

    /**
     * Gets the list of cartridges that depend on the specified 'cartridge name'. The intermediate dependencies are also
     * followed.
     *
     * @param cartridgeId cartridge identity
     * @return CartridgeList The found cartridges
     * @throws CartridgeException Exception when querying DOM for list of installed cartridges
     */
    public CartridgeList getDependentCartridges(Identity cartridgeId, CartridgeList dependents)
            throws CartridgeException {
        if (dependents == null) {
            dependents = new CartridgeList();
        }

        Cartridge cartridge = persistenceHandler.load(cartridgeId);

        CartridgeList allCartridges = persistenceHandler.loadAll();
        addDependentCartridges(cartridge, allCartridges, dependents);
        return dependents;
    }

    private void addDependentCartridges(Cartridge cartridge,
                                         CartridgeList allCartridges,
                                         CartridgeList dependents)
            throws CartridgeStatePersistenceException {
        Collection<Cartridge> dependentCartridges = allCartridges.getDirectlyDependentCartridges(cartridge);

        for (Cartridge dependent : dependentCartridges) {
            // Dependents are added after their own dependents, so the deepest come first. Already
            // listed identities stop the recursion, including on cycles.
            if (!dependents.containsExactIdentity(dependent.getIdentity())) {
                addDependentCartridges(dependent, allCartridges, dependents);
                dependents.add(dependent);
            }
        }
    }

    /**
     * Gets the list of enabled cartridges that depend on the specified 'cartridge name'. The intermediate dependencies
     * are also followed.
     *
     * @param cartridgeId cartridge identity
     * @return CartridgeList The found cartridges
     * @throws CartridgeException Exception when querying DOM for list of installed cartridges
     */
    public CartridgeList getEnabledDependentCartridges(Identity cartridgeId, CartridgeList dependents)
            throws CartridgeException {
        if (dependents == null) {
            dependents = new CartridgeList();
        }

        Cartridge cartridge = persistenceHandler.load(cartridgeId);

        CartridgeList allCartridges = persistenceHandler.loadAll();

        // Filter out the enabled cartridges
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
     * Gets the list of enable cartridges that can not be enabled along with the the specified 'cartridge name'. The
     * intermediate dependencies are also followed.
     *
     * @param cartridgeId cartridge identity
     * @return CartridgeList The found cartridges
     * @throws CartridgeException Exception when querying DOM for list of installed cartridges
     */
    public CartridgeList getEnabledIncompatibleCartridges(Identity cartridgeId,
                                                          CartridgeList incompatibleList)
            throws CartridgeException {
        if (incompatibleList == null) {
            incompatibleList = new CartridgeList();
        }

        Cartridge cartridge = persistenceHandler.load(cartridgeId);

        CartridgeList allCartridges = persistenceHandler.loadAll();
        CartridgeList allEnabledCartridges = new CartridgeList();
        // Filter out the enabled cartridges
        for (Cartridge installedCartridge : allCartridges) {
            if (getCartridgeStatus(installedCartridge) == CartridgeStatus.ACTIVATED) {
                allEnabledCartridges.add(installedCartridge);
            }
        }

        // Add the enabled cartridges which are incompatible with the specified cartridge
        for (Cartridge enabledCartridge : allEnabledCartridges) {
            if (!incompatibleList.containsExactIdentity(enabledCartridge.getIdentity()) &&
                    enabledCartridge.isIncompatible(cartridge)) {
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
                // Reloaded because an earlier disable in this loop may have changed the stored
                // state.
                dependent = persistenceHandler.load(dependent.getIdentity());
                if (dependent.isDeployed()) {
                    disbaledCartridges.addAll(disableCartridge(
                            dependent, Deployment.UNDEPLOY_PENDING_DEPENDENCY));
                }
            } catch (Throwable t) {
                CAT.debug("Cannot undeploy dependent cartridge :" +
                        dependent.getIdentity().toString() + " reason: " + t, t);
            }
        }
    }

    private void undeploy(CartridgeClassLoader cartridgeClassLoader, 
            Cartridge cartridge, Component component, Deployment deployment)
                    throws CartridgeException {

        // Switch the context class loader to the cartridge component class loader
        //
        if (cartridgeClassLoader != null) {
            Thread.currentThread().setContextClassLoader(cartridgeClassLoader);
        }


        // Undeploy the component
        //
        File componentDir = getComponentDir(cartridge, component);
        // Transient parts are undeployed before persistent ones. Persistent parts stay for
        // transient undeploys.
        if ( deploymentHandler.isDeployed(cartridge, component, componentDir) ) {

            deploymentHandler.undeployTransient(cartridge, component, 
                    getComponentDir(cartridge, component), deployment);
            if ( !deployment.isTransient() ) {
                deploymentHandler.undeployPersistent(cartridge, component, 
                        getComponentDir(cartridge, component), deployment);                 
            }
            if (!DomainNameUtil.isEmptyDomain(component.getDomainName())) {
                // Reduce the domain count
                DomainHelper.removeDomainContributor(component.getDomainName());
            }        
        } else {                    
            if (deployment.isTransient()) {
                CAT.debug("Cannot undeploy the following component "
                        + component + " from " + componentDir + ", component not deployed yet");
            } else {
                CAT.log(
                    "cannotUndeployComponentNotDeployed",
                    new Object[] {component,  componentDir});
            }
        }
    }

    /**
     * Undeploy all deployed cartridges on shutdown
     *
     * @throws CartridgeException
     */
    public void shutdownUndeploy() throws CartridgeException {
        CAT.debug("shutdownUndeploy()");

        // Stop listening to license changes while undeploying
        mLicensingService.unsubscribe(this);

        // Just indicate that we need to undeploy the cartridge for now, the
        // cartridge indicator will stay enabled for the next startup
        //
        CartridgeList installedCartridges = persistenceHandler.loadAll();
        // SHUTDOWN_UNDEPLOY leaves the cartridges marked enabled, so the next startup re-enables
        // them.
        deploy(installedCartridges.listDeployedCartridge(false).getIdentities(), Deployment.SHUTDOWN_UNDEPLOY);
    }

    /**
     * Install the car files found on startup and re-enable the previously enabled cartridges
     *
     * @throws CartridgeStatePersistenceException
     */
    public synchronized InternalDeploymentResultImpl startupDeploy(boolean primaryServer)
            throws CartridgeStatePersistenceException {

        InternalDeploymentResultImpl results = new InternalDeploymentResultImpl();
        File upgradeDir = mUpgradeRepository;

        // The counters are reset here and rebuilt by the install and enable calls below.
        this.numberOfCartridges = 0;
        this.numberOfActiveCartridges = 0;
        this.numberOfPartialCartridges = 0;
        // Reset the state
        this.mNeedDelayedRepositoryCleaning = false;

        CartridgeList installedCartridges = persistenceHandler.loadAll();
        // On a primary server with an empty store, every repository and upgrade car file is
        // installed and all of them are enabled.
        if (installedCartridges.size() == 0 && primaryServer) {
            File[] files = mCartridgeHome.listFiles(new CarFileFilter());
            File[] upgradeFiles = new File[0];
                        if (upgradeDir.exists()) {
                upgradeFiles = upgradeDir.listFiles(new CarFileFilter());
                        }
            deployNewCarFiles(files, upgradeFiles, results);
        } else {

            // Install the car files of the upgrade repository, if any, without
            // enabling them. The upgrade details are put into the result.
            //
            if (upgradeDir.exists()) {
                File[] files = upgradeDir.listFiles(new CarFileFilter());
                for (File car : files) {
                    try {
                        // Make sure we don't enabled again
                        InternalDeploymentResult result = install(car, null, false);
                        // Good news, we can delete the car file
                        // Otherwise, let the admin sort the mess
                        if (!result.hasError()) {
                            CartridgeUtil.deleteDirectory(car);
                        }

                        results.merge(result);
                    } catch (Throwable t) {
                        CAT.log("cannotInstallCarFile", car.getAbsolutePath(), t);
                    }
                }
            }

            // Now try to activate upgraded cartridges first
            Collection<Cartridge> cartsToUpgrade = new ArrayList<Cartridge>(results.getInstalledCartridges().size());

            // Core upgrades are enabled now, the others are delayed
            //
            for (Cartridge cart : results.getInstalledCartridges()) {
                // Only core upgrades are enabled now, together with the previously deployed
                // cartridges. Other upgrades are recorded as delayed.
                if (cart.isCore()) {
                    cartsToUpgrade.add(cart);
                } else {
                    results.addEnableDelayedCartridge(cart);
                }
            }

            // Now re-enable all the cartridges which have been previously enabled anyway 
            //
            CartridgeList cartridges = installedCartridges.listDeployedCartridge(true);
            cartridges.addAllWithDuplicates(cartsToUpgrade);

            // Try to enable the request cartridges
            deploy(cartridges.getIdentities(), Deployment.STARTUP_UPGRADE_REPLACE_DEPLOY, results);

            // Cleanup the exploded files for the removed cartridges
            //
            cleanupExplodedFiles();
        }

        // Mark the cartridge manager as started
        this.mStarted = true;
        if (this.mNeedDelayedRepositoryCleaning) {
            // Run the repository cleaning requested before start
            cleanRepository();
            this.mNeedDelayedRepositoryCleaning = false;
        }

        // Register listener after deploying cartridges 
        // To avoid un-expected result generated by interaction between license changing event
        // and cartridge deploying/undeploying.
        mLicensingService.subscribe(this);

        return results;
    }

    /**
     * Get the exploded files directory for a cartridge
     * @param cartridge
     * @return
     */
    private File getExplodedCartridgeDir(Cartridge cartridge) {
        return getExplodedCartridgeDir(cartridge.getIdentity());
    }

    /**
     * Get the exploded files directory for a cartridge
     * @param cartridgeIdentity
     * @return
     */
    private File getExplodedCartridgeDir(Identity cartridgeIdentity) {
        return new File(mExplodedCartridgeHome, cartridgeIdentity.getFileSystemSafeName());
    }

    /**
     * Get the backup exploded directory for a cartridge
     * @param cartridge
     * @return the backup directory to put the backup files
     */
    private File getBackupDir(Cartridge cartridge) {
        // Date.toString gives spaces and colons, which are replaced by underscores so the name is
        // usable as a directory name.
        String suffix = "_" + new Date(System.currentTimeMillis()).toString();
        suffix = suffix.replace(' ','_').replace(':', '_');
        return new File(mExplodedBackupHome, cartridge.getProperDirName() + suffix);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Install the new car files, then the upgrade car files, and enable all installed cartridges.
     *
     * @param newCarFiles array of new car files
     *
     * @param upgradeFiles array of upgrades
     *
     * @throws CartridgeStatePersistenceException
     */
    private void deployNewCarFiles(File[] newCarFiles, File[] upgradeFiles, InternalDeploymentResultImpl results)
            throws CartridgeStatePersistenceException {

        // Install all new CAR files first
        //
        for (File file : newCarFiles) {
            try {
                install(file, results, true);
            } catch (Throwable t) {
                CAT.log("cannotInstallCarFile", file.getAbsolutePath(), t);
            }
        }

        // Then install all the upgrades
        //
        for (File file : upgradeFiles) {
            try {
                InternalDeploymentResult result = install(file, null, true);
                // Good news, we can delete the car file
                // Otherwise, let the admin sort the mess
                if (!result.hasError()) {
                    CartridgeUtil.deleteDirectory(file);
                }

                results.merge(result);
            } catch (Throwable t) {
                CAT.log("cannotInstallCarFile", file.getAbsolutePath(), t);
            }
        }


        // Now enable all the installed cartridges
        //
        CartridgeList installedCartridges = persistenceHandler.loadAll();

        deploy(installedCartridges.getIdentities(), Deployment.STARTUP_UPGRADE_REPLACE_DEPLOY, results);
    }

    /**
     * Get the directory containing all of the files for the cartridge component.
     *
     * @param cartridge
     * @param component
     * @return
     */
    private File getComponentDir(Cartridge cartridge, Component component) {
        File cartridgeDir = getExplodedCartridgeDir(cartridge);
        File componentDir = new File(cartridgeDir, component.getIdentity().getFileSystemSafeName());

        return componentDir;
    }

    /**
     * Get the path to an item within a cartridge.
     *
     * @param cartridge
     * @param component
     * @param item
     * @return
     */
    private File getItemFilePath(Cartridge cartridge, Component component, Item item) {
        File componentDir = getComponentDir(cartridge, component);
        File itemFile = new File(componentDir, item.getName());

        return itemFile;
    }

    /**
     * Check that every item file of the cartridge exists in the exploded directory.
     *
     * @param cartridge
     */
    private void validateCartridge(Cartridge cartridge) throws CartridgeException {
        ArrayList<ItemPath> badItems = new ArrayList<ItemPath>();
        for ( Component component : cartridge.getComponentList() ) {
            for ( Item item : component.getItems() ) {
                File itemFile = getItemFilePath(cartridge, component, item);
                if (!itemFile.exists()) {
                    CAT.debug2(
                        "Cannot validate cartridge: " + cartridge.getIdentity().getIdentfingName() +
                            " - item file " + itemFile.getAbsolutePath() + " is missing." );
                    badItems.add(new ItemPath(cartridge, component, item));
                }
            }
        }

        // Throw an exception because there are files missing
        //

        if (badItems.size() > 0) {
            throw new CartridgeValidationException(cartridge, badItems);
        }
    }

    /**
     * Cleanup all the exploded files which are no longer used by any cartridge or car file in the repository
     */
    public void cleanupExplodedFiles() throws CartridgeStatePersistenceException {

        // Any entry of the exploded home that is not kept by one of the rules below is deleted.
        // That includes manifests of vanished car files and directories of undeployed cartridges.
        File[] files = mExplodedCartridgeHome.listFiles();
                CartridgeList installedCartridges = persistenceHandler.loadAll();
        Set<File> cartridgeFiles = new HashSet<File>(installedCartridges.size() * 2);
        // Try to gather the list of cartridges first
        for (Cartridge cartridge : installedCartridges) {
            if (cartridge.isDeployedOrPending()) {
                cartridgeFiles.add(getExplodedCartridgeDir(cartridge));
            }
        }

        // Don't forget also the cartridges with deployed components
        for (CartridgeComponentDeploymentInfo ccdi : deploymentHandler.getAllDeployedComponents()) {
            cartridgeFiles.add(getExplodedCartridgeDir(ccdi.getCartridgeIdentity()));
        }

        // Don't forget the backup folder
        cartridgeFiles.add(mExplodedBackupHome);

        // Save any manifest files for car files installed
        File[] carFiles = mCartridgeHome.listFiles(new CarFileFilter());
        for (File carFile : carFiles) {
            cartridgeFiles.add(getExplodedManifestFile(carFile));
        }

        for (int i = 0; i < files.length; ++i) {
            File file = files[i];

            if (!cartridgeFiles.contains(file)) {
                CartridgeUtil.deleteDirectory(file);
            }
        }
    }

    /**
     * Export the installed cartridges as manifest
     * 
     * @param out the stream to export data
     * @throws CartridgeException
     */
    public void exportManifestAsXML(OutputStream out) throws CartridgeException {
        Manifest installedManifest = new Manifest();

        // Generate the list of existing cartridges
        CartridgeList installedCartridges = persistenceHandler.loadAll();
        installedManifest.setCartridgeList(installedCartridges);

        // Generate the output stream
        IBindingFactory bindingFactory;
        try {
            bindingFactory = BindingDirectory.getFactory(Manifest.class);
            IMarshallingContext marshallingContext = bindingFactory.createMarshallingContext();            
            marshallingContext.setIndent(4);
            marshallingContext.marshalDocument(installedManifest, "UTF-8", null, out);                        
        } catch (JiBXException e) {
            throw new CartridgeException("Unable to export manifest: " + e.getMessage(), e);
        }
    }

    /**
     * Loads a manifest file
     *
     * @param reader the reader to get manifest file from
     * @return the manifest file
     * @throws CartridgeException
     */
    protected Manifest load(Reader reader)
            throws CartridgeException {

        CAT.debug2("load(InputStream)");
        try {
            IBindingFactory bindingFactory = BindingDirectory.getFactory(Manifest.class);
            IUnmarshallingContext unmarshallingContext = bindingFactory.createUnmarshallingContext();
            Manifest manifest = (Manifest) unmarshallingContext.unmarshalDocument(reader, null);
            return manifest;
        } catch (JiBXException jbxe) {
            CAT.log("cannotLoadCartridgeJiBX", jbxe.getMessage(), jbxe);
            throw new CartridgeException(
                    "Cartridge cannot be loaded: Jibx factory error: " + jbxe.getMessage(), jbxe);
        }
    }

    /**
     * Enable a cartridge transiently from the given car file.
     *
     * @throws com.raldaro.nitro.service.cartridge.api.CartridgeException
     *
     */
    public boolean attemptDeployTransient(Cartridge cartridge, File carFile) throws CartridgeException {
        enableCartridge(cartridge, Deployment.TRANSIENT_DEPLOY, carFile);
        return true;
    }

    /**
     * Disable a cartridge transiently, if its exploded files are ready.
     *
     * @param cartridge
     * @throws com.raldaro.nitro.service.cartridge.api.CartridgeException
     *
     */
    public boolean attemptUndeployTransient(Cartridge cartridge) throws CartridgeException {

        try {
            validateCartridge(cartridge);
        }
        catch (CartridgeException e) {
            CAT.debug("Exploded cartridge files not ready for cartridge " +
                    cartridge + ", cartridge is not activated for the moment.", e);
            return false;
        }

        disableCartridge(cartridge, Deployment.TRANSIENT_UNDEPLOY);
        return true;
    }

    /**
     * Handle a disappearing car file by removing its exploded manifest file
     *
     * @param car
     */
    public synchronized void handleDisappearingCarFile(File car) {
        // Handle car removal
        CartridgeUtil.deleteDirectory(getExplodedManifestFile(car));
    }

    /**
     * Handle an emerging car file in the repository: transiently enable the installed and enabled
     * cartridges it contains which have no locally deployed components yet
     *
     * @param file
     */
    public synchronized void handleEmergingCarFile(File file) throws CartridgeException {
        // Events before start, or for non-car files, are ignored.
        if (!mStarted || !new CarFileFilter().accept(file)) {
            // Only handle the car file
            return;
        }

        if (!file.getParentFile().equals(mCartridgeHome)) {
            // This must be an upgrade car file, ignore it
            CAT.errorUnexpected("Car file " + file.getAbsolutePath() + " is outside the cartridge directory, ignore...");
            return;
        }

        // Check the manifest contains any locally deployed cartridges first
        Manifest manifest;
        try {
            manifest = loadManifestFromRepository(file);
        }
        catch (CartridgeException e) {
            // Throw a "not ready" exception and let the load control to
            // decide if the re-sync is needed
            throw new CartridgeNotReadyException(e);
        }

        CartridgeList cartridgeList = manifest.getCartridgeList();
        Set<Identity> deployedCartridge = getAllLocallyDeployedCartridgeIds();

        for (Cartridge cartridge : cartridgeList) {
            // Skip cartridges already deployed locally
            if (!deployedCartridge.contains(cartridge.getIdentity())) {
                // Check if the cartridge has been installed to the system
                cartridge = findCartridge(cartridge.getIdentity());
                if (cartridge != null && cartridge.isDeployed()) {
                    // Deploy the enabled cartridge transiently on this node
                    attemptDeployTransient(cartridge, file);
                }
            }
        }

        // Notice the statistics collection
        updateMetrics();
    }

    /**
     * Get all cartridges which have transiently deployed components deployed locally
     *
     * @return
     */
    private Set<Identity> getAllLocallyDeployedCartridgeIds() {
        Set<Identity> cartridges = new HashSet<Identity>(4);

        for (CartridgeComponentDeploymentInfo ccdi : deploymentHandler.getAllDeployedComponents()) {
            cartridges.add(ccdi.getCartridgeIdentity());
        }

        return cartridges;
    }

    /**
     * Get all installed cartridges which are fully activated
     *
     * @return
     */
    private CartridgeList getAllFullyDeployedCartridges() throws CartridgeException {
        CartridgeList list = new CartridgeList();
        CartridgeList all = persistenceHandler.loadAll();
        for (Cartridge cart : all) {
            if (getCartridgeStatus(cart) == CartridgeStatus.ACTIVATED) {
                list.add(cart);
            }
        }

        return list;
    }

    /**
     * Load manifest directly from the car file It works even if the car file is in another directory It will create manifest
     * files for the car file, if possible The manifest stuff will be cleanup once the car file is gone
     *
     * @param car
     * @return
     */
    private Manifest loadManifestFromRepository(File car) throws CartridgeException {
        File manifestFile = getExplodedManifestFile(car);
        // The cached manifest is used only for car files inside the repository. Other car files
        // are always read directly, and the cache is rewritten in both cases.
        if (isManagedCarFile(car)) {
            // Try to load the stored manifest file first
            if (manifestFile.exists()) {
                try {
                    FileInputStream is = new FileInputStream(manifestFile);
                    try {
                        return Manifest.loadManifest(is);
            } finally {
                        is.close();
                    }
                }
                catch (IOException e) {
                    CAT.debug("Exploded manifest files :" + manifestFile.getAbsolutePath() +
                            " cannot be openned, ignore and load from car", e);
                }
            }
        }

        // Now get the manifest files from the target car file
        Manifest manifest = Manifest.loadManifestFromCar(car);

        try {
            FileOutputStream os = new FileOutputStream(manifestFile);
            try {
                manifest.storeManifest(os);
            } finally {
                os.close();
            }
        }
        catch (IOException e) {
            // It only means we don't have manifest in the exploded directory
            // Next time we have to get this again b/c it does not exist
            CAT.debug(
                "Cannot store exploded manifest files :" + manifestFile.getAbsolutePath() +
                ", ignore and proceed", e);
        }
        return manifest;
    }

    /**
     * Get the exploded manifest file for a given car file
     * @param car
     * @return
     */
    private File getExplodedManifestFile(File car) {
        // The manifest cache is named after the car file, for example x.car gives
        // x.car.manifest.xml in the exploded home. Two car files with the same name in different
        // directories therefore share one cache file.
        return new File(mExplodedCartridgeHome, car.getName() + "." + "manifest.xml");
    }

    /**
     * Indicate if a file is a managed car file inside the repository
     *
     * @param car
     * @return
     */
    private boolean isManagedCarFile(File car) {
        try {
            // Canonical paths make a relative or linked path to a repository file count as
            // managed. An I/O error counts as not managed.
            return car.getCanonicalFile().getParentFile().equals(mCartridgeHome);
        } catch (IOException e) {
            CAT.ignoreException("Cannot access the car file: " + car.getAbsolutePath(), e);
            return false;
        }
    }

    /**
     * Compute the metrics for cartridges partially or fully deployed
     */
    private void updateMetrics() {
        long numberOfPartialCartridges = 0 ;
        long numberOfActivatedCartridges = 0;

        // If the peer not started, metrics will get stuck and won't be refreshed
        if (!mStarted)
        {
            return;
        }

        // Loop through all the cartridge and compute the metrics;
        //
        CartridgeList cartridgeList;
        try{
            // Enumerate over all cartridges in the system
            cartridgeList = persistenceHandler.loadAll();
        }
        catch (CartridgeStatePersistenceException e)
        {
            CAT.ignoreException(
                    "Exception during cartridge metrics collection: " + e +
                    ". Setting 'number of cartrigdes' metrics to -1.", e);
            // -1 marks a failed collection. The getters then throw instead of reporting a false
            // count.
            this.numberOfCartridges = -1l;
            this.numberOfActiveCartridges = -1l;
            this.numberOfPartialCartridges = -1l;
            return;
        }
        this.numberOfCartridges = cartridgeList.size();

        try
        {
            for (Cartridge cartridge : cartridgeList) {
                CartridgeStatus status = getCartridgeStatus(cartridge);
                if (status == CartridgeStatus.PARTIAL_ACTIVATION) {
                    numberOfPartialCartridges++;
                    // For consistency, we say a Partial is just being activated
                    numberOfActivatedCartridges++;
                } else if (status == CartridgeStatus.ACTIVATED) {
                    numberOfActivatedCartridges++;
                }
            }
        }
        catch (CartridgeException e)
        {
            CAT.ignoreException
                ("Exception during cartridge metrics collection: " + e +
                        ". Setting 'number of cartrigdes' metrics to -1.",
                e);
                this.numberOfPartialCartridges = -1l;
                this.numberOfActiveCartridges = -1l;
                return ;
        }

        this.numberOfPartialCartridges = numberOfPartialCartridges;
        this.numberOfActiveCartridges = numberOfActivatedCartridges;
    }

    public long getNumberOfCartridges()
    {
        if (this.numberOfCartridges < 0)
        {
            throw new RuntimeException("Error Deriving Metric");
        }

        return this.numberOfCartridges;
    }

    public long getNumberOfActiveCartridges()
    {
        if (this.numberOfActiveCartridges < 0)
        {
            throw new RuntimeException("Error Deriving Metric");
        }

        return this.numberOfActiveCartridges;
    }

    public long getNumberOfPartialCartridges()
    {
        if (this.numberOfPartialCartridges < 0)
        {
            throw new RuntimeException("Error Deriving Metric");
        }

        return this.numberOfPartialCartridges;
    }

    /**
     * When this function is invoked it will write all of the information contained
     * within the cartridgeService into the stream which is passed in as a parameter.
     *
     * @param os the PrintStream used to capture cartridgeService information.
     */
    public void diagnosticSnapshot(PrintStream os) {

        os.println("==================== Cartridge Service Start =========================");
        os.println();

        // Add a try catch in case of any problems doing some of the
        // operations in the diagnostic snapshot. We don't want this
        // to cause everything to stop.
        //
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
            os.print(mCartridgeHome.getAbsolutePath());
            os.println();

            // Print out the list of cartridges deployed in the cartridge service
            // along with their status
            //
            os.println();
            os.print("Cartridge List\n\n");

            CartridgeList allCartridges = this.persistenceHandler.loadAll();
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

                // Print out component information
                //
                for (Component component : cartridge.getComponentList()) {
                    os.print("        ");
                    os.print(component.getIdentity().getIdentfingName());
                    os.print("  ");
                    if (deploymentHandler.isDeployed(cartridge, component, getComponentDir(
                            cartridge, component))) {
                        os.print("Deployed");
                    } else {
                        os.print("Not deployed");
                    }
                    os.println();
                }
                os.println();
            }

            // Print out the dependency list
            //
            os.print("Dependency Ordering: \n\n");
            CartridgeDependencySorter cds =
                    new CartridgeDependencySorter(allCartridges.listDeployedCartridge(false));
            try {
                CartridgeList dependencyList = cds.sort();
                for (Cartridge depCartridge : dependencyList) {
                    os.print("    ");
                    os.print(depCartridge.getIdentity().getIdentfingName());
                    os.println();
                }
            } catch (Exception e) {
                CAT.ignoreException("", e);
                os.print("Cartridge List can't be sorted into dependency order: " + e + "\n");
                os.print(CartridgeUtil.getStackTrace(e));
                os.print("\n\n");
            }

            // Cartridge repository
            //
            os.println();
            os.print("Cartridge Directory: \n\n");

            os.print("    Repository Home: ");
            os.print(mCartridgeHome.getAbsolutePath());
            os.print("\n\n");

            os.print("    List of .car Files: ");
            os.print(mCartridgeHome.getAbsolutePath());
            os.print("\n\n");

            File[] files = mCartridgeHome.listFiles(new CarFileFilter());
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
            os.print(mCartridgeHome.getAbsolutePath());
            os.println();
            os.println();

            // CarFileFilter(true) is used to list the non-car files in the repository.
            files = mCartridgeHome.listFiles(new CarFileFilter(true));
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
        } catch (Throwable t) {
            // Catch any exceptions, which might occur while executing
            // the diagnostic snapshot. This will ensure that if there
            // is a problem executing the diagnostic snapshot, we do
            // not cause this to go any farther up the chain.
            //
            CAT.ignoreException("", t);
            os.print("Exception generating diagnosticSnapshot: " + t + "\n");
            os.print(CartridgeUtil.getStackTrace(t));
            os.println();
            os.println();
        }

        os.print("==================== Cartridge Service End =========================\n\n");
    }

    /**
     * Implementation of the LicenseChangeSubscriber interface
     */
    @Override
    public void onServerFeaturesLicensingChange() {
        try {
            for (Cartridge cart : persistenceHandler.loadAll()) {
                // If an licensed cartridge has expired, disabled it 
                if (cart.isDeployedOrPending() &&
                        cart.isLicenseRequired() &&
                        !mLicensingService.isLicenseRequiredCartridgeLicensed(cart.getIdentity().getName())) {
                    try {
                        disableCartridge(cart, Deployment.UNDEPLOY_LICENSE_EXPIRY);
                    } catch (CartridgeException e) {
                        CAT.log("failToUndeployExpiredCartridge", cart.getId(), e);
                    }
                }
            }
        } catch (CartridgeStatePersistenceException e) {
            CAT.log("failToCheckCartridgeExpiration", e);
        }
    }
}
