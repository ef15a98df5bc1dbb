/*
 * Runs, verifies and stores scripts for the rest of the service layer. Injected collaborators
 * (script factory, query services, session factory, cartridge service) must be set before
 * startService, which creates the service maps, the ScriptLoader, the shared verifier script and
 * the timeout thread; script loading, verifying and exposing services all depend on that state.
 * Loading and caching are delegated to the ScriptLoader. Running scripts are tracked in a static
 * pool that is kept in step with a static timeout timer. Deploy operations persist scripts through
 * HibernateHelper, and both incoming config changes and this service's own notifications evict
 * cached scripts so later loads see new versions.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.cartridge.CartridgeService;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.hardcoded.HardcodedScriptPier;
import com.raldaro.nitro.service.sl.ScriptingServiceEntry;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.interfaces.query.errors.MalformedQueryException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QuerySyntaxException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryTypeMismatchException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptLanguageResolutionException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptMalformedQueryException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQuerySyntaxException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQueryTypeMismatchException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Notification;
import javax.script.Bindings;

import org.hibernate.SessionFactory;
import org.springframework.util.StringUtils;

public class ScriptingService extends AbstractNitrogenService implements ScriptingServiceMBean, NitrogenBroadcastingService {

    /**
     * Read once when the class loads; Boolean.getBoolean yields true only when the system property
     * is set to "true", ignoring case.
     */
    private static final boolean sIsFederation = Boolean.getBoolean("foglight.federation");

    /**
     * Shared by every instance and created in startService with null name and text; verifyText
     * refills its query list on each call and compiles through it without running anything.
     */
    private static Script sVerifier = null;

    public static final String sResolveGroovyVersionOfScript = "groovy";
    public static final String sResolveHardcodedVersionOfScript = "hardcoded";
    public static final String sResolveDefaultVersionOfScript = "default";

    // System property to force default groovy version
    public static final String sScriptLoaderForceGroovySystemProperty = "foglight.scriptLoader.forceGroovy";

    // System property to force default hardcoded version
    public static final String sScriptLoaderForceHardcodedSystemProperty = "foglight.scriptLoader.forceHardcoded";

    /**
     * Runtimes currently executing. Every read or write happens inside synchronized blocks on this
     * set, and the timer is updated inside the same blocks, so the pool and the timer change
     * together.
     */
    private static final Set<ScriptRuntime> sActiveScriptRuntimePool = new HashSet<ScriptRuntime>(4);

    // Service bean instances exposed directly to scripts.
    private Map<String, Object> mServices;
    // This is product facade implementation bean instances for the groovy
    // version of a Service Layer service.
    private Map<String, Object> mGroovyServiceMap;

    /**
     * Builds the language-specific scripts, args, wrappers and result objects; must be set before
     * startService, which hands it to the ScriptLoader and builds the verifier with it.
     */
    private ScriptFactory mScriptFactoryService;

    private SessionFactory mSessionFactory;

    private QueryServiceMBean mQueryServiceMBean;

    private UIQueryServiceMBean mUIQueryServiceMBean = null;

    private TopologyService mTopologyService = null;
    private CartridgeService mCartridgeService = null;

    /**
     * Null until startService runs, which is why the JMX and notification paths test it before
     * clearing its not-present cache.
     */
    private ScriptLoader mScriptLoader = null;
    /**
     * One timer for all instances; startService runs it on a thread of its own, and runtimes are
     * submitted to it or removed from it together with pool changes.
     */
    private static final ScriptTimer sScriptTimer = new ScriptTimer();

    private static final LogCategory CAT = LogCategory.getInstance(ScriptingService.class);

    private Principal mAnonymousScriptPrincipal = null;

    /**
     * Names the scripting runtime supplies to scripts itself; Arrays.asList gives a fixed-size
     * list, and callers only ever receive a read-only view of it.
     */
    private List<String> mReservedScriptVariableNames = Arrays.asList(new String[] { "args", "server", "scope", "scriptRuntime", "principal",
            "currentEvalTime" });

    /**
     * A wrapped local notification is unwrapped first so that the ConfigChangeNotification test
     * looks at the real payload; any other notification type is ignored.
     */
    public void handleNotification(Notification notification, Object handback) {
        if (notification instanceof LocalWrapperNotification) {
            notification = ((LocalWrapperNotification) notification).getWrapNotification();
        }
        if (notification instanceof ConfigChangeNotification) {
            handleConfigChangeNotification((ConfigChangeNotification) notification);
        }
    }

    private void handleConfigChangeNotification(ConfigChangeNotification notification) {
        // for all config change entries clear the notPresent memoization cache
        // this assures that scripts that formerly could not be found
        // again will be searched for
        ignore(notification);

        if (mScriptLoader != null) {
            mScriptLoader.clearNotPresent();
        }

        // for cartridge un-install and undeploy specifically evict the scripts
        // that came from those cartridges
        Object userDataObj = notification.getUserData();
        // Only a Cartridge payload with type "cartridge.uninstall" or "cartridge.undeploy" evicts
        // anything: the cartridge's class loader is looked up by its identity name and scripts
        // loaded through it are dropped. Other config changes only reset the not-present cache
        // above.
        if (userDataObj instanceof Cartridge) {
            String notificationType = notification.getType();
            if (notificationType.equals("cartridge.uninstall") || notificationType.equals("cartridge.undeploy")) {
                mScriptLoader.evictCartridgeClassLoader(mCartridgeService.getCartridgeClassLoader(((Cartridge) userDataObj).getIdentity()
                        .getName()));
            }
        }
    }

    private Object ignore(Object obj) {
        return obj;
    }

    /**
     * JMX accessor to return the scripting mbean.
     * 
     * @see com.raldaro.nitro.service.scripting.ScriptingServiceMBean#getInstance()
     */
    public ScriptingServiceMBean getInstance() {
        return this;
    }

    public SessionFactory getSessionFactory() {
        return mSessionFactory;
    }

    /**
     * JMX accessor to clear the memoization cache of the script loader, so that
     * scripts not found earlier will be searched for again at the next script
     * load.
     */
    public boolean clearScriptNotPresentMemoization() {
        // Before startService the loader is null, so the call does nothing and still reports true.
        if (mScriptLoader != null) {
            mScriptLoader.clearNotPresent();
        }
        return true;
    }

    /**
     * Only two keys are accepted: the Groovy key returns the Groovy-friendly wrappers and
     * "HARDCODED" returns the plain wrappers. Both results are unmodifiable views rather than
     * copies, so services exposed later still show up in them. Any other key, null included,
     * throws.
     */
    public Map<String, Object> getServices(final String languageKey) {
        if ("GROOVY-1.5.4".equals(languageKey)) {
            return Collections.unmodifiableMap(mGroovyServiceMap);
        } else if ("HARDCODED".equals(languageKey)) {
            return Collections.unmodifiableMap(mServices);
        }
        throw new RuntimeException("Unknown scripting langauge: " + languageKey);
    }

    /**
     * Same result as buildArgs; both delegate to the factory for a fresh argument holder.
     */
    public Args makeArgs() {
        return mScriptFactoryService.buildArgs();
    }

    @Override
    protected void startService() throws Exception {
        super.startService();

        // Both maps must exist before the next line, because getServices wraps the map and
        // Collections.unmodifiableMap rejects null.
        mServices = new ServiceLookupMap(4);
        mGroovyServiceMap = new ServiceLookupMap(4);
        // The hardcoded side gets the live read-only view, so services added later by
        // exposeServiceLayerService reach it without registering again.
        HardcodedScriptPier.v().registerServiceMapping(getServices("HARDCODED"));

        CAT.debug("Resolving GroovyScriptFactory Service...");

        // The loader receives the factory and this service, so setScriptFactoryService must
        // already have been called.
        mScriptLoader = new ScriptLoader(mScriptFactoryService, this);

        // initialize the verifier
        sVerifier = mScriptFactoryService.buildScript(null, null, 0, 0, null, null, null, null, null);
        sVerifier.setScriptingServiceMBean(this);

        // Setup a timeout timer
        new Thread(sScriptTimer, "Script Timeout Timer").start();
    }

    /**
     * The first registration of a name wins: if mServices already holds the name, nothing changes
     * in either map. Otherwise the bean and its interface class are wrapped once, and the plain
     * wrapper plus a Groovy-friendly wrapper built from it are stored under the same name, so
     * names added here appear in both maps.
     */
    public void exposeServiceLayerService(ScriptingServiceEntry sse) {
        String serviceName = sse.getName();

        // skip services already exposed in legacy mode (fallback to MBean)
        boolean alreadyExported = mServices.containsKey(serviceName);

        if (!alreadyExported) {
            FoglightServiceInterface fsi = new FoglightServiceInterface( // make a service interface for the underlying implementation bean
                    serviceName, // name
                    null, // error handler
                    null, // auth handler
                    sse.getServiceBean(), // implementation bean
                    sse.getSerivceInterface()); // service interface class

            // now expose the plain service
            mServices.put(serviceName, fsi);

            // and expose a groovy-friendly variant
            mGroovyServiceMap.put(serviceName, mScriptFactoryService.buildFoglightServiceInterface(fsi));

            CAT.debug("Exposing service: " + serviceName);
        } else {
            CAT.debug("Skipping service: " + serviceName + " it is alread exposed in legacy mode (fallback to MBean)");
        }
    }

    /**
     * Counters kept as static fields by Script, so they cover all scripts in the process rather
     * than this instance alone.
     */
    public long getScriptCompilationCount() {
        return Script.sCompileCount;
    }

    public long getScriptCompleteCompilationCount() {
        return Script.sCompleteCompileCount;
    }

    public ScriptLoader getScriptLoader() {
        return mScriptLoader;
    }

    public PersistableScript getPersistableScript(String id) {
        return getScriptLoader().getPersistableScriptById(id);
    }

    public Map<String, String> getScriptContextByClassName(String scriptClassName) {
        Script script = getScriptLoader().getScriptByClassName(scriptClassName);
        // Null when the loader knows no script with that class name.
        return script == null ? null : script.getScriptContext();
    }

    public boolean forceScriptLoaderToResolve(String scriptName, String command) {
        ScriptLoader loader = getScriptLoader();
        // False before startService creates the loader; otherwise the loader decides.
        return loader != null && loader.forceResolve(scriptName, command);
    }

    public Script getScript(String scriptName) throws ScriptNotAvailableException {
        return getScriptLoader().getScript(scriptName);
    }

    public Object runRemoteScript(String scriptText, Principal principal, Object[] args) throws ScriptException {
        // Compilation goes through compileScript, so a descriptor without a name is cached under
        // its text and repeated calls with the same text reuse the compiled script.
        return compileScript(ScriptDescriptor.newDescriptor(scriptText)).run(args);
    }

    public Object runRemoteScript(String scriptText, Object[] args) throws ScriptException {
        return runRemoteScript(scriptText, mAnonymousScriptPrincipal, args);
    }

    public Object runLocalScript(String scriptName, Object[] args) throws ScriptException {
        // getScript throws ScriptNotAvailableException when the loader cannot supply the name, so
        // nothing is run in that case.
        return getScript(scriptName).run(args);
    }

    public Object eval(String script, Bindings parameters) throws javax.script.ScriptException {
        // Passes no framework resource or context to the full eval.
        return eval(null, null, script, parameters);
    }

    /**
     * Bindings are copied into fresh Args and the script runs with the extra flag, resource and
     * context. Post-processing happens only when the parameters hold a SpecificTimeRange under
     * "specificTimeRange", a UI query service is set and the result is non-null. Parameters must
     * be non-null, since both the copy and the lookup dereference them.
     */
    public Object eval(FrameworkResource resource, Object context, String script, Bindings parameters) throws javax.script.ScriptException {
        try {
            Object result = compileScript(ScriptDescriptor.newDescriptor(script)).run(makeArgs().addAll(parameters), true, resource, context);
            // When a SpecificTimeRange is passed in the parameters, the result
            // is post-processed by the UI query service.
            Object range = parameters.get("specificTimeRange");
            if (range != null && (range instanceof SpecificTimeRange)) {
                if (mUIQueryServiceMBean != null) {
                    SpecificTimeRange specificTimeRange = (SpecificTimeRange) range;
                    if (result != null) {
                        List<Object> processedResult = mUIQueryServiceMBean.processCustomQueryResults(specificTimeRange, result);
                        // A collection result, or processing that does not return exactly one
                        // element, yields the processed list; otherwise the single element is
                        // unwrapped. Example: scalar 5 processed into [x] returns x; list [a]
                        // processed into [b] returns [b]; scalar processed into [a, b] returns the
                        // list.
                        result = (result instanceof Collection) || (processedResult.size() != 1) ? (Object) processedResult : processedResult
                                .get(0);
                    }
                }
            }
            return result;
        } catch (ScriptException se) {
            // Script-layer failures are rewrapped as javax.script.ScriptException, the only
            // checked type this method declares.
            throw new javax.script.ScriptException(se);
        }
    }

    public List<String> getReservedScriptVariableNames() {
        return Collections.unmodifiableList(mReservedScriptVariableNames);
    }

    public void verifyExpressionText(String scriptText) throws ScriptQueryVerificationException, ScriptCompilationException,
            ScriptLanguageResolutionException {
        // No scoping query, so inline queries are verified without a topology type.
        verifyText(scriptText, null, true);
    }

    public void verifyExpressionText(String scriptText, String scopingQueryText) throws ScriptQueryVerificationException,
            ScriptCompilationException, ScriptLanguageResolutionException {
        verifyText(scriptText, scopingQueryText, true);
    }

    public void verifyScriptText(String scriptText) throws ScriptQueryVerificationException, ScriptCompilationException,
            ScriptLanguageResolutionException {
        verifyText(scriptText, null, false);
    }

    public void verifyScriptText(String scriptText, String scopingQueryText) throws ScriptQueryVerificationException,
            ScriptCompilationException, ScriptLanguageResolutionException {
        verifyText(scriptText, scopingQueryText, false);
    }

    /**
     * Steps run in a fixed order: trim, reject empty text, preprocess, resolve the scope type,
     * verify each inline query against it, then compile the preprocessed text. The first hard
     * query error stops the sequence before compilation.
     */
    private void verifyText(String scriptText, String scopingQueryText, boolean doExpressionVerify) throws ScriptQueryVerificationException,
            ScriptCompilationException, ScriptLanguageResolutionException {
        if (scriptText != null) {
            // be sure to trim the script text
            scriptText = scriptText.trim();
        }
        // Whitespace-only text is trimmed to "" and fails here just like null.
        if ((scriptText == null) || scriptText.equals("")) {
            throw new ScriptCompilationException("Empty Script");
        }

        ScriptPreprocessor scriptPreprocessor = new ScriptPreprocessor(scriptText);

        TopologyType scopingTopologyType = null;
        if (scopingQueryText != null) {
            try {
                // Malformed, syntax and type-mismatch errors are rethrown as their script-level
                // counterparts. A plain verification failure is only logged, leaving the scope
                // type null, so inline queries are then checked unscoped.
                scopingTopologyType = mQueryServiceMBean.getScopingTopologyObjectType(scopingQueryText);
            } catch (MalformedQueryException mqe) {
                throw new ScriptMalformedQueryException(mqe);
            } catch (QuerySyntaxException qse) {
                throw new ScriptQuerySyntaxException(qse);
            } catch (QueryTypeMismatchException qtme) {
                throw new ScriptQueryTypeMismatchException(qtme);
            } catch (QueryVerificationException qve) {
                CAT.ignoreException("Allowable failure of verification for scoping Query", qve);
            }
        }

        // Each inline query found by the preprocessor is checked against the scope type, using the
        // same error mapping as the scoping query.
        Iterator<QueryText> qtit = scriptPreprocessor.getPreprocessingQueries().iterator();
        while (qtit.hasNext()) {
            try {
                mQueryServiceMBean.verifyQuery(qtit.next().getText(), scopingTopologyType);
            } catch (MalformedQueryException mqe) {
                throw new ScriptMalformedQueryException(mqe);
            } catch (QuerySyntaxException qse) {
                throw new ScriptQuerySyntaxException(qse);
            } catch (QueryTypeMismatchException qtme) {
                throw new ScriptQueryTypeMismatchException(qtme);
            } catch (QueryVerificationException qve) {
                CAT.ignoreException("Allowable failure of verification for inline Query", qve);
            }
        }

        // The shared verifier's list is emptied first so that queries from an earlier verification
        // do not leak into this compile.
        sVerifier.getPreprocessQueryTexts().clear();
        sVerifier.getPreprocessQueryTexts().addAll(scriptPreprocessor.getPreprocessingQueries());
        sVerifier.verify(scriptPreprocessor.getPreprocessedText(), false);
    }

    /**
     * Copies the pool under its lock, so callers get a stable array while runtimes keep starting
     * and ending; the order follows HashSet iteration and is unspecified.
     */
    public ScriptRuntime[] getActiveScriptRuntimes() {
        ScriptRuntime[] scriptRuntimes;
        synchronized (sActiveScriptRuntimePool) {
            int size = sActiveScriptRuntimePool.size();

            scriptRuntimes = new ScriptRuntime[size];
            Iterator it = sActiveScriptRuntimePool.iterator();
            for (int i = 0; it.hasNext(); i++) {
                scriptRuntimes[i] = (ScriptRuntime) it.next();
            }
        }
        return scriptRuntimes;
    }

    public ObservedData buildObservedData(ObservedData observedData, String languageKey) throws ScriptLanguageResolutionException {
        // Only the Groovy key is accepted; calling equals on the key means a null key throws
        // NullPointerException rather than the resolution exception.
        if (languageKey.equals("GROOVY-1.5.4")) {
            return mScriptFactoryService.buildObservedData(observedData);
        } else {
            throw new ScriptLanguageResolutionException("Unknown scripting langauge: " + languageKey);
        }
    }

    public QueryResult buildQueryResult(QueryResult queryResult, String languageKey) throws ScriptLanguageResolutionException {
        if (languageKey.equals("GROOVY-1.5.4")) {
            return mScriptFactoryService.buildQueryResult(queryResult);
        } else {
            // Same rule as buildObservedData, but the exception message is just the key.
            throw new ScriptLanguageResolutionException(languageKey);
        }
    }

    public Args buildArgs() {
        return mScriptFactoryService.buildArgs();
    }

    public Script loadScript(String scriptName, String scriptText, long modificationTime, String language, Map<String, String> scriptContext)
            throws ScriptLanguageResolutionException {
        Script script = null;

        // The language that picks the factory comes from the text through ScriptPreprocessor and
        // replaces the argument. The preprocessor also supplies timeout, description, inline
        // queries, call declarations and variables for the build.
        ScriptPreprocessor scriptPreprocessor = new ScriptPreprocessor(scriptText);
        language = scriptPreprocessor.getLanguage();
        if (language.equals("GROOVY-1.5.4")) {
            script = mScriptFactoryService.buildScript(scriptName, scriptPreprocessor.getPreprocessedText(), modificationTime,
                    scriptPreprocessor.getTimeout(), scriptPreprocessor.getDescription(), scriptPreprocessor.getPreprocessingQueries(),
                    scriptPreprocessor.getCallDeclarations(), scriptPreprocessor.getPreprocessedVariables(), scriptContext);
        } else {
            throw new ScriptLanguageResolutionException("Unknown scripting langauge: " + language);
        }

        return script;
    }

    /**
     * Registering in the pool and arming the timer happen under the pool's lock, the same lock
     * deactivate, stop and snapshot use, so those paths never see only half of the change.
     */
    protected static void activateScriptRuntime(ScriptRuntime runtime, long timeout) {
        synchronized (sActiveScriptRuntimePool) {
            sActiveScriptRuntimePool.add(runtime);
            sScriptTimer.submit(runtime, timeout);
        }
    }

    protected static void deactivateScriptRuntime(ScriptRuntime runtime) {
        synchronized (sActiveScriptRuntimePool) {
            // Disarms the timer before dropping the pool entry, again under the one lock.
            sScriptTimer.remove(runtime);
            sActiveScriptRuntimePool.remove(runtime);
        }
    }

    protected static void stopActiveScriptRuntime(ScriptRuntime runtime) {
        synchronized (sActiveScriptRuntimePool) {
            // Only a runtime still in the pool is stopped, so a timeout that arrives after
            // deactivation does nothing. This path removes the pool entry but leaves the timer
            // untouched.
            if (sActiveScriptRuntimePool.contains(runtime)) {
                sActiveScriptRuntimePool.remove(runtime);
                runtime.getJavaThread().stop();
            }
        }
    }

    public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException {
        // The object must be a PersistableScript or the cast throws. Deploy saves and makes the
        // version current; forceDeployObject uses the forcing variant, and importObject also marks
        // the script user-created.
        persist((PersistableScript) object, HibernateHelper.OperationVersionable.SAVE_MAKE_CURRENT, false);
    }

    public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username, boolean isForUpgrade)
            throws DeploymentSupportException {
        // Deletes the current version directly without the cartridge patching done by persist;
        // undeployObjectClean differs only in using the forcing delete.
        HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT, mSessionFactory, object, this, true, Service.SCRIPTING);
    }

    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException {
        HibernateHelper.persist(HibernateHelper.OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, object, this, true, Service.SCRIPTING);
    }

    public void importObject(Object object, String username) throws DeploymentSupportException {
        persist((PersistableScript) object, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
    }

    public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException {
        persist((PersistableScript) object, HibernateHelper.OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false);
    }

    private void persist(PersistableScript script, HibernateHelper.OperationVersionable operation, boolean isUserCreated) {
        // Missing cartridge name or version is filled in before the save so the stored row carries
        // both.
        patchCartridgeInformation(script);
        HibernateHelper.persist(operation, mSessionFactory, script, this, isUserCreated, Service.SCRIPTING);
    }

    /**
     * Returns at once when both fields are non-empty. Otherwise it queries current-version,
     * non-user-created scripts with the same name, narrowed by whichever cartridge field is
     * present, and copies both fields from the most recently created match. Example: name "C" with
     * no version, matches created at T1 and T2 with T1 before T2, gives the T2 row's version. With
     * no match the script is unchanged.
     */
    private void patchCartridgeInformation(PersistableScript script) {
        String cartName = script.getCartridgeName();
        String cartVersion = script.getCartridgeVersion();
        boolean hasCartName = (cartName != null) && (cartName.length() > 0);
        boolean hasCartVersion = (cartVersion != null) && (cartVersion.length() > 0);
        if (hasCartName && hasCartVersion) {
            return;
        }
        StringBuilder sbQuery = new StringBuilder();
        Map<String, Object> paramsQuery = new LinkedHashMap<String, Object>(4);
        sbQuery.append("from PersistableScript as script where ");
        sbQuery.append("exists (from CurrentVersion as version where version.VersionID = script.mVersionID) and ");
        sbQuery.append("script.mName = :mName and ");
        paramsQuery.put("mName", script.getName());
        sbQuery.append("script.mIsUserCreated = :mIsUserCreated");
        paramsQuery.put("mIsUserCreated", false);
        if (hasCartName) {
            sbQuery.append(" and script.mCartridgeName = :mCartridgeName");
            paramsQuery.put("mCartridgeName", cartName);
        }
        if (hasCartVersion) {
            sbQuery.append(" and script.mCartridgeVersion = :mCartridgeVersion");
            paramsQuery.put("mCartridgeVersion", cartVersion);
        }
        List<PersistableScript> currentDefaultScripts = HibernateHelper.runQuery(mSessionFactory, sbQuery.toString(), paramsQuery, null);
        if (currentDefaultScripts.isEmpty()) {
            return;
        }
        PersistableScript model = null;
        for (PersistableScript defaultScript : currentDefaultScripts) {
            // The kept row is replaced only by a strictly newer one, so with equal timestamps the
            // first row returned wins.
            if ((model != null) && !model.getCreatedTimestamp().before(defaultScript.getCreatedTimestamp())) {
                continue;
            }
            model = defaultScript;
        }
        if (model != null) {
            script.setCartridgeName(model.getCartridgeName());
            script.setCartridgeVersion(model.getCartridgeVersion());
        }
    }

    @Override
    public void sendNotification(Notification notify) {
        Notification notification = null;
        if (notify instanceof LocalWrapperNotification) {
            notification = ((LocalWrapperNotification) notify).getWrapNotification();
        } else {
            notification = notify;
        }
        // A PersistableScript payload evicts that name from the loader cache before broadcasting,
        // so the next load reads the stored version. The notification passed on is always the
        // original, wrapped or not.
        Object userData = notification.getUserData();
        if (userData != null && userData instanceof PersistableScript) {
            PersistableScript script = (PersistableScript) notification.getUserData();
            getScriptLoader().evictScriptFromCache(script.getName());
        }
        super.sendNotification(notify);
    }

    public List<String> getAllScriptNames() {
        return getScriptLoader().getAllScriptNames();
    }

    public Iterable<NamedScript> getAllNamedScripts() {
        // Copies into a new list typed as NamedScript, so callers get a fresh list rather than the
        // loader's.
        List<NamedScript> nss = new ArrayList<NamedScript>();
        List<PersistableScript> psl = getScriptLoader().getAllNamedScripts();
        nss.addAll(psl);
        return nss;
    }

    public NamedScript getNamedScript(String scriptName) {
        return getScriptLoader().getNamedScript(scriptName);
    }

    public Script compileScript(ScriptDescriptor descriptor) throws ScriptException {
        String scriptName = descriptor.getName();
        String scriptText = descriptor.getScriptText();

        // Spring's hasText is false for null, empty and whitespace-only names; the text then
        // becomes the cache key. Example: name "  " with text "return 1" is cached as "return 1",
        // so identical anonymous texts share one compiled script.
        if (!StringUtils.hasText(scriptName)) {
            scriptName = scriptText; // cache by its text
        }

        Map<String, String> context = descriptor.getContext();

        return getScriptLoader().loadScript(scriptName, scriptText, context);
    }

    /**
     * Method getScriptFactoryService
     * 
     * @return service
     */
    public ScriptFactory getScriptFactoryService() {
        return mScriptFactoryService;
    }

    /**
     * Method setScriptFactoryService
     * 
     * @param service
     */
    public void setScriptFactoryService(ScriptFactory service) {
        // Must be called before startService, which builds the loader and the verifier from this
        // factory.
        mScriptFactoryService = service;
    }

    public TopologyService getTopologyService() {
        return mTopologyService;
    }

    public CartridgeService getCartridgeService() {
        return mCartridgeService;
    }

    /**
     * Method setTopologyService
     * 
     * @param service
     */
    public void setTopologyService(TopologyService service) {
        mTopologyService = service;
    }

    /**
     * @return Returns the mQueryService.
     */
    public QueryServiceMBean getQueryServiceMBean() {
        return mQueryServiceMBean;
    }

    /**
     * @param service The mQueryService to set.
     */
    public void setQueryServiceMBean(QueryServiceMBean service) {
        mQueryServiceMBean = service;
    }

    /**
     * @return Returns the UIQueryServiceMBean.
     */
    public UIQueryServiceMBean getUIQueryServiceMBean() {
        return mUIQueryServiceMBean;
    }

    /**
     * @param uiQueryServiceMBean The UIQueryServiceMBean to set.
     */
    public void setUIQueryServiceMBean(UIQueryServiceMBean uiQueryServiceMBean) {
        mUIQueryServiceMBean = uiQueryServiceMBean;
    }

    /**
     * Method setSessionFactory
     * 
     * @param factory
     */
    public void setSessionFactory(SessionFactory factory) {
        mSessionFactory = factory;
    }

    public void setCartridgeService(CartridgeService cartridgeService) {
        mCartridgeService = cartridgeService;
        // Registers this service with no filter or handback, so every cartridge-service
        // notification reaches handleNotification; a null argument throws NullPointerException.
        cartridgeService.addNotificationListener(this, null, null);
    }

}
