/*
 * Routes each cartridge component to the sub-handler registered for its type, and checks whether
 * this server is allowed to deploy it before doing anything. Whether a component is allowed
 * depends on its federate deploy type and on whether this server is a federate or a standalone
 * one. Lifecycle calls such as deployPersistent, deployTransient and startupDeploy all follow the
 * same path: find the handler, check the permission, then delegate to the handler.
 * getCartridgeStatus uses the same lookup and permission check to report status. startService
 * prepares a temporary directory. getOrCreateLatestDeployTempDir makes one copy per cartridge,
 * marked with a latest.deploy file, and cleanup removes it; unmarked copies are purged at the next
 * start. The class also holds the classloading settings: regex lists of cartridge IDs that need
 * pre-5.5 or separated classloading, and package prefixes whose classes load parent first.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.DeploymentHandler;
import com.raldaro.nitro.service.cartridge.api.FederateDeployType;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

public class CartridgeDeploymentHandler extends DeploymentHandlerSupport implements CartridgeDeploymentHandlerMBean {

    private static final LogCategory CAT = LogCategory.getInstance(CartridgeDeploymentHandler.class);
    /**
     * Keyed by component type, with one sub-handler per type; it is changed only in the
     * synchronized register and deregister methods.
     */
    private final Map<String, SubDeploymentHandler> mSubDeploymentHandlers = new HashMap<String, SubDeploymentHandler>(4);
    protected boolean mDeployOnFederateServers;
    protected boolean mDeployOnNonFederateServers;
    private File mTempDir;

    private static final String TMP_DIR_NAME = "tmp/cartridge.deploy";
    private static final String LATEST_DEPLOY = "latest.deploy";
    private static final String CARTRIDGE_LIST_DELIMITER = ";";
    private static final String PACKAGE_LIST_DELIMITER = ";";

    /**
     * Must be set through setHaMembershipService before startupDeploy runs, because startupDeploy
     * asks it whether this server is primary.
     */
    private HAMembershipServiceMBean mHAMembershipService;

    public void setHaMembershipService(HAMembershipServiceMBean membershipService) {
        mHAMembershipService = membershipService;
    }

    @Override
    protected void startService() throws Exception {
        super.startService();

        // The directory is resolved under the server home; if it cannot be created, the failure is
        // only logged, listFiles then returns null, and the purge below is skipped.
        mTempDir = ServerHome.getFile(TMP_DIR_NAME);
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }
        if (!mTempDir.isDirectory()) {
            CAT.log("cannotCreateTempDir", mTempDir.getAbsolutePath());
        }

        // Each entry here is a per-cartridge folder whose subfolders are timestamped copies; a
        // copy without the marker file is treated as left over from an interrupted or cleaned-up
        // deployment.
        File[] cartDirs = mTempDir.listFiles();
        if (cartDirs != null) {
            for (File cartDir : cartDirs) {
                // delete all copies that do not have a "valid" mark
                File[] copies = cartDir.listFiles();
                if (copies != null) {
                    for (File copy : copies) {
                        File latestDeployFile = new File(copy, LATEST_DEPLOY);
                        if (!latestDeployFile.exists()) {
                            CartridgeUtil.deleteDirectory(copy);
                        }
                    }
                }
                // not deleted if it still contains "valid" copies
                cartDir.delete();
            }
        }
    }

    /**
     * Only one sub-handler may claim a type; a second registration throws instead of replacing the
     * first. The new handler receives this service's cartridge service before it is used.
     */
    public synchronized void registerDeploymentHandler(String type, SubDeploymentHandler subDeploymentHandler) throws CartridgeDeploymentException {
        if (mSubDeploymentHandlers.containsKey(type) == false) {
            mSubDeploymentHandlers.put(type, subDeploymentHandler);
            subDeploymentHandler.setCartridgeService(getCartridgeService());
        }
        else {
            throw new CartridgeDeploymentException("Cartridge component type: " + type +
                                                          " is already handled by " + mSubDeploymentHandlers.get(type) +
                                                          ", cannot register " + subDeploymentHandler + "against the same type");
        }
    }

    public synchronized void deregisterDeploymentHandler(String type, SubDeploymentHandler subDeploymentHandler) {
        // Removal happens only if the given handler is the one registered for the type, so a late
        // deregister from a replaced handler leaves the current one in place.
        if (subDeploymentHandler.equals(mSubDeploymentHandlers.get(type))) {
            mSubDeploymentHandlers.remove(type);
        }
    }

    /**
     * Persistent deploy and undeploy are synchronized with registration, but the transient
     * variants are not; a component that is not allowed on this server is skipped silently.
     */
    public synchronized void deployPersistent(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException {
        DeploymentHandler handler = findHandler(component.getType());
        if (handler != null) {
            if (allowFederateDeployment(component, handler)) {
                handler.deployPersistent(cartridge, component, componentDir, deployment);
            }
        }
        else {
            throw new CartridgeDeploymentException("No deployment handler is found for component type: " + component.getType());
        }
    }

    public synchronized void undeployPersistent(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException {
        DeploymentHandler handler = findHandler(component.getType());
        if (handler != null) {
            if (allowFederateDeployment(component, handler)) {
                handler.undeployPersistent(cartridge, component, componentDir, deployment);
            }
        }
        else {
            throw new CartridgeDeploymentException("No deployment handler is found for component type: " + component.getType());
        }
    }

    public void deployTransient(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException {
        DeploymentHandler handler = findHandler(component.getType());
        if (handler != null) {
            if (allowFederateDeployment(component, handler)) {
                handler.deployTransient(cartridge, component, componentDir, deployment);
            } else {
                // A component not allowed on this server never reaches its sub-handler; it is
                // recorded through registerDeployedComponent instead, and isDeployed checks the
                // inherited deployed set first.
                registerDeployedComponent(newComponentDeploymentInfo(cartridge, component, componentDir));
            }
        }
        else {
            throw new CartridgeDeploymentException("No deployment handler is found for component type: " + component.getType());
        }
    }

    public void undeployTransient(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException {
        DeploymentHandler handler = findHandler(component.getType());
        if (handler != null) {
            if (allowFederateDeployment(component, handler)) {
                handler.undeployTransient(cartridge, component, componentDir, deployment);
            }
            else {
                // This mirrors deployTransient: a component filtered out for this server is
                // recorded as undeployed instead of being passed to the sub-handler.
                registerUndeployedComponent(cartridge, component, componentDir);
            }
        }
        else {
            throw new CartridgeDeploymentException("No deployment handler is found for component type: " + component.getType());
        }
    }

    @Override
    public void startupDeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException {
        DeploymentHandler handler = findHandler(component.getType());
        if (handler != null) {
            if (allowFederateDeployment(component, handler)) {
                // Only the primary server performs the persistent step, and only for a component
                // not yet deployed; every server then runs the transient deploy. A component no
                // longer allowed here is persistently undeployed by the primary server if it is
                // still marked deployed.
                if (mHAMembershipService.getIsPrimaryServer() && !component.isDeployed()) {
                    handler.deployPersistent(cartridge, component, componentDir, Deployment.DEPLOY);
                }
                handler.deployTransient(cartridge, component, componentDir, deployment);
            } else if (mHAMembershipService.getIsPrimaryServer() && component.isDeployed()) {
                handler.undeployPersistent(cartridge, component, componentDir, Deployment.SIMPLE_UNDEPLOY);
            }
        }
        else {
            throw new CartridgeDeploymentException("No deployment handler is found for component type: " + component.getType());
        }
    }

    public boolean isDeployed(Cartridge cartridge, Component component, File componentDir) {
        try {
            // Components recorded by this class itself are checked before asking the sub-handler.
            // A CartridgeDeploymentException from either step is rethrown as an
            // IllegalArgumentException, because this method declares no checked exception.
            if (super.getAllDeployedComponents().contains(newComponentDeploymentInfo(cartridge, component, componentDir))) {
                return true;
            }

            DeploymentHandler handler = findHandler(component.getType());
            if (handler == null) {
                return false;
            }
            return handler.isDeployed(cartridge, component, componentDir);
        } catch (CartridgeDeploymentException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public synchronized Set<CartridgeComponentDeploymentInfo> getAllDeployedComponents() {
        // Builds a new union of the inherited set and every sub-handler's set, so the caller can
        // change it freely. Entries are merged by equality on cartridge identity, component
        // identity and directory.
        Set<CartridgeComponentDeploymentInfo> allDeployed = new HashSet<CartridgeComponentDeploymentInfo>(super.getAllDeployedComponents());
        for (SubDeploymentHandler handler : mSubDeploymentHandlers.values()) {
            allDeployed.addAll(handler.getAllDeployedComponents());
        }
        return allDeployed;
    }

    protected DeploymentHandler findHandler(String type) {
        DeploymentHandler handler = mSubDeploymentHandlers.get(type);
        if (handler == null) {
            // A type with no registered handler falls back to the handler registered under this
            // fixed type name; null is returned only if that one is missing too.
            handler = mSubDeploymentHandlers.get("JBoss Artifacts");
        }
        return handler;
    }

    private boolean allowFederateDeployment(Component component, DeploymentHandler handler) {
        FederateDeployType federateDeployType = component.getFederateDeployType();
        if (federateDeployType == FederateDeployType.DEFAULT_DEPLOY) {
            // DEFAULT_DEPLOY is resolved to the handler's own default; this class reports
            // ALWAYS_DEPLOY for itself.
            federateDeployType = handler.getDefaultFederateDeployType();
        }
        // For example, on a federate server (federate true, non-federate false),
        // NON_FEDERATE_ONLY_DEPLOY fails the first test and the second term is false, so the
        // result is false. ALWAYS_DEPLOY and FEDERATE_ONLY_DEPLOY pass the first test.
        return (mDeployOnFederateServers && federateDeployType != FederateDeployType.NON_FEDERATE_ONLY_DEPLOY) ||
               (mDeployOnNonFederateServers && federateDeployType != FederateDeployType.FEDERATE_ONLY_DEPLOY);
    }

    public boolean getDeployOnFederateServers() {
        return mDeployOnFederateServers;
    }

    public void setDeployOnFederateServers(boolean deployOnFederateServers) {
        mDeployOnFederateServers = deployOnFederateServers;
        // Setting the federate flag also overwrites the non-federate flag. If both are set, call
        // setDeployOnNonFederateServers afterwards for its value to stick.
        mDeployOnNonFederateServers = !deployOnFederateServers; // complementary
    }

    public boolean getDeployOnNonFederateServers() {
        return mDeployOnNonFederateServers;
    }

    public void setDeployOnNonFederateServers(boolean deployOnNonFederateServers) {
        mDeployOnNonFederateServers = deployOnNonFederateServers;
    }

    public FederateDeployType getDefaultFederateDeployType() {
        return FederateDeployType.ALWAYS_DEPLOY;
    }

    public CartridgeStatus getCartridgeStatus(Cartridge cartridge, File cartridgeDir) throws CartridgeException {
        if (cartridge.isDeployed() == true) {
            // A deployed cartridge is ACTIVATED only if every component that is allowed on this
            // server is deployed in its directory, named by the component's file-system-safe name.
            // A component with no handler makes the cartridge PARTIAL_ACTIVATION, while a
            // disallowed component is ignored.
            for (Component component : cartridge.getComponentList()) {
                DeploymentHandler handler = findHandler(component.getType());
                if (handler != null) {
                    if (allowFederateDeployment(component, handler)) {
                        if (!isDeployed(cartridge, component, new File(cartridgeDir, component.getIdentity().getFileSystemSafeName()))) {
                            return CartridgeStatus.PARTIAL_ACTIVATION;
                        }
                    }
                }
                else {
                    return CartridgeStatus.PARTIAL_ACTIVATION;
                }
            }
            return CartridgeStatus.ACTIVATED;
        }
        else {
            if (cartridge.isPendingDependency() == true) {
                return CartridgeStatus.ACTIVATED_PENDING_DEPENDENCY;
            }
            else {
                return CartridgeStatus.DEACTIVATED;
            }
        }
    }

    public void cleanup(Cartridge cartridge, Deployment deployment) {
        // Removing the marker first means that if deleting the folder stops partway, the next
        // startService sees the remainder as unmarked and purges it.
        if (!deployment.isTransient()) { // clean up only for non-transient deployments
            // remove the "latest.deploy" mark before deleting the temporary copies
            File latestDeployedCopy = getLatestDeployTempDir(cartridge);
            if (latestDeployedCopy != null) {
                CartridgeUtil.deleteDirectory(new File(latestDeployedCopy, LATEST_DEPLOY));
            }
            CartridgeUtil.deleteDirectory(getTempDir(cartridge));
        }
    }

    private File getTempDir(Cartridge cartridge) {
        // Before startService, mTempDir is still null, so this path is resolved relative to the
        // working directory.
        return new File(mTempDir, cartridge.getProperDirName());
    }

    /**
     * The first directory holding the marker, in listFiles order, becomes the result. Unmarked
     * directories seen before it are deleted, and so is every entry after it, which leaves at most
     * one marked copy. Non-directory entries seen before a match are kept. Returns null when
     * nothing is marked.
     */
    public File getLatestDeployTempDir(Cartridge cartridge) {
        File validCopy = null;
        File tempDir = getTempDir(cartridge);
        File[] copies = tempDir.listFiles();
        if (copies != null) {
            for (File copy : copies) {
                if (validCopy != null) {
                    CartridgeUtil.deleteDirectory(copy, true);
                }
                else {
                    if (copy.isDirectory()) {
                        File latestDeployFile = new File(copy, LATEST_DEPLOY);
                        if (latestDeployFile.exists()) {
                            validCopy = copy;
                        }
                        else {
                            CartridgeUtil.deleteDirectory(copy, true);
                        }
                    }
                }
            }
        }
        return validCopy;
    }

    public File getOrCreateLatestDeployTempDir(Cartridge cartridge) throws IOException {
        File validCopy = getLatestDeployTempDir(cartridge);

        if (validCopy == null) {
            // use the current date as the name for the copy
            String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
            String copyName = name;
            // The folder name is the current time to the second; on a clash the next tries are the
            // timestamp plus _0, _1 and so on. With i running to 99, the candidates are the
            // timestamp and the suffixes _0 to _98, 100 names in all. mkdirs returning false, for
            // example when another caller created the folder first, also moves on to the next
            // name.
            for (int i = 0 ; i < 100 ; i++) {
                File newCopy = new File(getTempDir(cartridge), copyName);
                if (!newCopy.exists() && newCopy.mkdirs()) {
                    validCopy = newCopy;
                    break;
                }
                copyName = name + '_' + i;
            }
            if (validCopy != null) {
                // The marker is what getLatestDeployTempDir and startService use to recognize this
                // copy as the current one; if it cannot be written, an IOException is thrown and
                // the new folder stays unmarked.
                File latestDeployFile = new File(validCopy, LATEST_DEPLOY);
                if (!latestDeployFile.createNewFile()) {
                    throw new IOException("cannot create " + latestDeployFile);
                }
            }
            else {
                throw new IOException("cannot create a temporary directory for the deployment of " + cartridge);
            }
        }
        return validCopy;
    }

    public File getLatestDeployTempDir(Cartridge cartridge, Component component) throws IOException, CartridgeDeploymentException {
        // Only the cartridge-level copy is created; the component subfolder path is returned
        // without being made.
        return new File(getOrCreateLatestDeployTempDir(cartridge), component.getProperDirName());
    }

    /**
     * Whether a cartridge uses pre-5.5 compatible classloading.
     * <p>
     * Always false when pre-5.5 classloading is not supported. Otherwise a
     * cartridge matching the pre-5.5 list is compatible; a cartridge that loads
     * local classes first or matches the separation list is not; of the rest,
     * core cartridges are compatible and non-core cartridges follow
     * {@link #getPre55ClassLoadingForNonCoreCartridges()}.
     */
    public boolean classloadingPre55Compatible(Cartridge cartridge) {
        if (mSupportPre55ClassLoading == false) {
            return false;
        }
        
        if (inRequirePre55ClassloadingList(cartridge)) {
            return true;
        }
        if (cartridge.isLoadLocalClassFirst() || inRequireClassloadingSeparationList(cartridge)) {
            return false;
        }
        if (cartridge.isCore()) {
            return true;
        }
        else { // non-core cartridges
            return mPre55ClassLoadingForNonCoreCartridges;
        }
    }

    private boolean inRequirePre55ClassloadingList(Cartridge cartridge) {
        for (Pattern cartIdPattern : mRequirePre55ClassloadingCartIdPatterns) {
            // matches() requires the whole ID to match, so the pattern foo matches only the ID
            // foo, and foo.* is needed to cover foo.bar; an unescaped dot matches any character.
            if (cartIdPattern.matcher(cartridge.getId()).matches()) {
                return true;
            }
        }
        return false;
    }

    private boolean inRequireClassloadingSeparationList(Cartridge cartridge) {
        for (Pattern cartIdPattern : mRequireClassloadingSeparationCartIdPatterns) {
            if (cartIdPattern.matcher(cartridge.getId()).matches()) {
                return true;
            }
        }
        
        return false;
    }

    private boolean mSupportPre55ClassLoading = true;

    public boolean getSupportPre55ClassLoading() {
        return mSupportPre55ClassLoading;
    }

    public void setSupportPre55ClassLoading(boolean supportPre55ClassLoading) {
        mSupportPre55ClassLoading = supportPre55ClassLoading;
    }

    private boolean mPre55ClassLoadingForNonCoreCartridges = false;

    public boolean getPre55ClassLoadingForNonCoreCartridges() {
        return mPre55ClassLoadingForNonCoreCartridges;
    }

    public void setPre55ClassLoadingForNonCoreCartridges(boolean deployNonCoreCartridgePre55Compatible) {
        mPre55ClassLoadingForNonCoreCartridges = deployNonCoreCartridgePre55Compatible;
    }

    // cartridge ID patterns of cartridges that require pre-5.5 classloading
    private final Set<Pattern> mRequirePre55ClassloadingCartIdPatterns = new CopyOnWriteArraySet<Pattern>();

    public String getRequirePre55ClassloadingCartridges() {
        // Each pattern's source text is followed by the delimiter, trailing one included; the
        // setter skips the empty last token, so the output can be passed back unchanged.
        StringBuffer buf = new StringBuffer();
        for (Pattern cartPattern : mRequirePre55ClassloadingCartIdPatterns) {
            buf.append(cartPattern.toString()).append(CARTRIDGE_LIST_DELIMITER);
        }

        return buf.toString();
    }

    public void setRequirePre55ClassloadingCartridges(String cartridgeIds) {
        StringTokenizer tokenizer = new StringTokenizer(cartridgeIds, CARTRIDGE_LIST_DELIMITER);

        // All tokens are compiled before the set is touched, so an invalid regex throws
        // PatternSyntaxException and leaves the existing list as it was. Empty and blank tokens
        // are dropped.
        Collection<Pattern> compiledPatterns = new ArrayList<Pattern>();
        while (tokenizer.hasMoreTokens()) {
            String cartId = tokenizer.nextToken().trim();
            if (cartId.length() > 0) {
                compiledPatterns.add(Pattern.compile(cartId));
            }
        }
        
        mRequirePre55ClassloadingCartIdPatterns.clear();
        mRequirePre55ClassloadingCartIdPatterns.addAll(compiledPatterns);
    }

    public void addRequirePre55ClassloadingCartridge(String cartridgeId) {
        // The delimiter is rejected so that the list still splits back into the same entries
        // through the getter and setter.
        if (cartridgeId.contains(CARTRIDGE_LIST_DELIMITER)) {
            throw new IllegalArgumentException("A cartridge ID cannot contain '" + CARTRIDGE_LIST_DELIMITER + "'");
        }
        // Adding the same text twice stores two Pattern instances, because the set cannot tell
        // them apart.
        mRequirePre55ClassloadingCartIdPatterns.add(Pattern.compile(cartridgeId));
    }

    public void removeRequirePre55ClassloadingCartridge(String cartridgeId) {
        // Pattern has no value equality, so match on the pattern text
        for (Pattern cartPattern : mRequirePre55ClassloadingCartIdPatterns) {
            // Every stored pattern with this exact text is removed, including duplicates; removing
            // while iterating is allowed because CopyOnWriteArraySet iterates over a snapshot.
            if (cartPattern.pattern().equals(cartridgeId)) {
                mRequirePre55ClassloadingCartIdPatterns.remove(cartPattern);
            }
        }
    }

    // cartridge ID patterns of cartridges that require classloading separation
    private final Set<Pattern> mRequireClassloadingSeparationCartIdPatterns = new CopyOnWriteArraySet<Pattern>();

    public String getRequireClassloadingSeparationCartridges() {
        StringBuffer buf = new StringBuffer();
        // The same format as getRequirePre55ClassloadingCartridges: source texts, each followed by
        // the delimiter.
        for (Pattern cartPattern : mRequireClassloadingSeparationCartIdPatterns) {
            buf.append(cartPattern.toString()).append(CARTRIDGE_LIST_DELIMITER);
        }

        return buf.toString();
    }

    public void setRequireClassloadingSeparationCartridges(String cartridgeIds) {
        StringTokenizer tokenizer = new StringTokenizer(cartridgeIds, CARTRIDGE_LIST_DELIMITER);
        
        // As in setRequirePre55ClassloadingCartridges, compiling everything first keeps the old
        // list if any token is invalid.
        Collection<Pattern> compiledPatterns = new ArrayList<Pattern>();
        while (tokenizer.hasMoreTokens()) {
            String cartId = tokenizer.nextToken().trim();
            if (cartId.length() > 0) {
                compiledPatterns.add(Pattern.compile(cartId));
            }
        }

        mRequireClassloadingSeparationCartIdPatterns.clear();
        mRequireClassloadingSeparationCartIdPatterns.addAll(compiledPatterns);
    }

    public void addRequireClassloadingSeparationCartridge(String cartridgeId) {
        if (cartridgeId.contains(CARTRIDGE_LIST_DELIMITER)) {
            throw new IllegalArgumentException("A cartridge ID cannot contain '" + CARTRIDGE_LIST_DELIMITER + "'");
        }
        // The same rules as addRequirePre55ClassloadingCartridge: no delimiter in the text, and
        // duplicates are stored separately.
        mRequireClassloadingSeparationCartIdPatterns.add(Pattern.compile(cartridgeId));
    }

    public void removeRequireClassloadingSeparationCartridge(String cartridgeId) {
        // Pattern has no value equality, so match on the pattern text
        for (Pattern cartPattern : mRequireClassloadingSeparationCartIdPatterns) {
            // Matches on exact pattern text and removes every copy, as in
            // removeRequirePre55ClassloadingCartridge.
            if (cartPattern.pattern().equals(cartridgeId)) {
                mRequireClassloadingSeparationCartIdPatterns.remove(cartPattern);
            }
        }
    }

    /**
     * Should the cartridge's classloading force local class first?
     * <p>
     * A cartridge in the pre-5.5 classloading list never loads local classes
     * first; otherwise the cartridge's own setting applies.
     */
    public boolean classloadingLocalFirst(Cartridge cartridge) {
        if (inRequirePre55ClassloadingList(cartridge)) {
            return false;
        }
        
        return cartridge.isLoadLocalClassFirst();
    }

    // package prefixes (ending with '.') whose classes are loaded from the parent classloader first
    final Collection<String> mParentFirstClassloadingPackages = new ArrayList<String>();

    public String getParentFirstClassloadingPackages() {
        StringBuffer buf = new StringBuffer();
        for (String packageName : mParentFirstClassloadingPackages) {
            buf.append(packageName);
            // The stored trailing dot is dropped for display, so com.foo. is shown as com.foo; and
            // the setter adds the dot back.
            if (packageName.endsWith(".")) {
                buf.deleteCharAt(buf.length() - 1);
            }
            buf.append(PACKAGE_LIST_DELIMITER);
        }

        return buf.toString();
    }

    public void setParentFirstClassloadingPackages(String parentFirstClassloadingPackages) {
        mParentFirstClassloadingPackages.clear();
        
        // Each token is trimmed and given a trailing dot if it lacks one, so com.foo and com.foo.
        // are stored the same way. Unlike the cartridge lists, tokens are not compiled as regex.
        StringTokenizer tokenizer = new StringTokenizer(parentFirstClassloadingPackages, PACKAGE_LIST_DELIMITER);
        while (tokenizer.hasMoreTokens()) {
            String packageName = tokenizer.nextToken().trim();
            if (packageName.endsWith(".")) {
                mParentFirstClassloadingPackages.add(packageName);
            }
            else {
                mParentFirstClassloadingPackages.add(packageName + ".");
            }
        }
    }

    public boolean forceParentFirstClassloading(String classname) {
        for (String packageName : mParentFirstClassloadingPackages) {
            // A plain prefix test on the dotted name. With com.foo. stored, com.foo.X and
            // com.foo.bar.Y match, but com.foobar.X does not.
            if (classname.startsWith(packageName)) {
                return true;
            }
        }
        
        return false;
    }
}
