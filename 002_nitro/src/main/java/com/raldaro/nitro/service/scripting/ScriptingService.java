package com.raldaro.nitro.service.scripting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.ExtensionRegistrationListener;
import com.raldaro.nitro.extension.scripting.NamedScriptEvent;
import com.raldaro.nitro.extension.scripting.NamedScriptEventType;
import com.raldaro.nitro.extension.scripting.NamedScriptListener;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.cartridge.CartridgeClassLoaderRepository;
import com.raldaro.nitro.service.cartridge.CartridgeService;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.extension.FoglightExtensionRegistry;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.scripting.errors.ServiceUnavailableException;
import com.raldaro.nitro.service.scripting.groovy.GroovyScript;
import com.raldaro.nitro.service.scripting.groovy.GroovyScriptPreprocessor;
import com.raldaro.nitro.service.scripting.groovy.PreprocessedGroovyScript;
import com.raldaro.nitro.service.sl.ScriptingServiceEntry;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.interfaces.query.errors.MalformedQueryException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QuerySyntaxException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryTypeMismatchException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.PreparedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDefinition;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptInvocation;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptMalformedQueryException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQuerySyntaxException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQueryTypeMismatchException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptVerification;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptingException;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.HibernateHelper.OperationVersionable;
import com.raldaro.nitro.service.wcf.WCFPersistenceManagerService;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Notification;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.runtime.DefaultGroovyMethods;
import org.hibernate.SessionFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

public class ScriptingService extends AbstractNitrogenService implements ScriptingServiceMBean, NitrogenBroadcastingService {

    /**
     * Value selecting the groovy version of a script.
     */
    public static final String sResolveGroovyVersionOfScript = "groovy";
    /**
     * Value selecting the hard coded version of a script.
     */
    public static final String sResolveHardcodedVersionOfScript = "hardcoded";
    /**
     * Value selecting the default version of a script.
     */
    public static final String sResolveDefaultVersionOfScript = "default";
    /**
     * System property name for forcing the groovy version of scripts.
     */
    public static final String sScriptLoaderForceGroovySystemProperty = "foglight.scriptLoader.forceGroovy";
    /**
     * System property name for forcing the hard coded version of scripts.
     */
    public static final String sScriptLoaderForceHardcodedSystemProperty = "foglight.scriptLoader.forceHardcoded";

    private Map<String, FoglightServiceInterface> mServices;

    private Map<String, FoglightServiceInterface> mReadOnlyServices;

    /**
     * Hibernate resources
     */
    private SessionFactory mSessionFactory;

    private QueryServiceMBean mQueryServiceMBean;

    private UIQueryServiceMBean mUIQueryServiceMBean = null;

    /**
     * An interface to the <b>Topology :: Nitrogen Topology Service</b>.
     */
    private TopologyService mTopologyService = null;

    /**
     * An interface to the <b>Wcf Persistence Manager</b>.
     */
    private WCFPersistenceManagerService mWCFPersistenceManager = null;

    private CartridgeClassLoaderRepository mCartridgeClassLoaderRepository;

    /**
     * The script loader that loads and deploys runnable scripts.
     */
    private ScriptLoader mScriptLoader = null;

    private FoglightExtensionRegistry mExtensionRegistry;

    private ExtensionRegistrationListener<NamedScriptListener> mPersistableScriptSubscriberListener;

    private final List<NamedScriptListener> mNamedScriptListeners = new CopyOnWriteArrayList<>();

    public void setExtensionRegistry(FoglightExtensionRegistry extensionRegistry) {
        mExtensionRegistry = extensionRegistry;
    }

    protected FoglightExtensionRegistry getExtensionRegistry() {
        return mExtensionRegistry;
    }

    /**
     * Get a SessionFactory for a repository <b>database</b>.
     *
     * @return SessionFactory for a repository <b>database</b>
     */
    public SessionFactory getSessionFactory() {
        return mSessionFactory;
    }

    /**
     * Get the map of Foglight services keyed off of service name.
     */
    @Override
    public Map<String, FoglightServiceInterface> getServices() {
        return mReadOnlyServices;
    }

    /**
     * Starts the service and subscribes to named script listeners.
     */
    @Override
    protected void startService() throws Exception {
        super.startService();
        // Set up the services store so that a call to get
        // will return either the requested service object or throw a
        // ServiceUnavailableException if no object is mapped against the
        // supplied key.
        mServices = new HashMap<String, FoglightServiceInterface>(4) {
            @Override
            public FoglightServiceInterface get(Object key) {
                if (key == null) {
                    throw new NullPointerException("No service name specified");
                }

                if (!(key instanceof String)) {
                    throw new ServiceUnavailableException("Unknown service name: " + key.toString());
                }

                FoglightServiceInterface value = super.get(key);
                if (value == null) {
                    throw new ServiceUnavailableException((String) key);
                } else {
                    return value;
                }
            }
        };
        // Callers receive this read-only view, so lookups through it still go through the throwing
        // get above. Only exposeServiceLayerService adds entries, working on mServices directly.
        mReadOnlyServices = Collections.unmodifiableMap(mServices);
        addExtensionListener();
    }

    /**
     * Stops the service and unsubscribes from named script listeners.
     */
    @Override
    protected void stopService() throws Exception {
        // The parent stops first and the extension listener is removed afterwards. This is the
        // reverse of startService, which calls super before subscribing.
        super.stopService();
        removeExtensionListener();
    }

    /**
     * Expose a service layer service.
     * <p>
     * An <code>FSI</code> instance is constructed and exposed with the service name as its key, unless a service
     * with that name is already exposed.
     *
     * @param sse The service bean description.
     */
    public void exposeServiceLayerService(ScriptingServiceEntry sse) {
        String serviceName = sse.getName();

        // The first entry registered under a name wins. A later entry with the same name is logged
        // and ignored, and never replaces the earlier one.
        boolean alreadyExported = mServices.containsKey(serviceName);

        if (!alreadyExported) {
            FoglightServiceInterface fsi = new FoglightServiceInterface(sse.getServiceBean(), sse.getSerivceInterface());
            mServices.put(serviceName, fsi);
            CAT.debug("Exposing service: " + serviceName);
        } else {
            CAT.debug("Skipping service: " + serviceName + " it is alread exposed in legacy mode (fallback to MBean)");
        }
    }

    /**
     * Returns the number of scripts compiled.
     */
    @Override
    public long getScriptCompilationCount() {
        return Script.getCompileCount();
    }

    /**
     * Reset all currently cached compiled scripts in order to force recompilation.
     */
    @Override
    public void resetScriptCache() {
        getScriptLoader().resetCache();
    }

    /**
     * Returns the number of complete script compilations.
     */
    @Override
    public long getScriptCompleteCompilationCount() {
        return Script.getCompleteCompileCount();
    }

    /**
     * Set the script loader and bind it to this service.
     */
    public void setScriptLoader(ScriptLoader loader) {
        // The loader is bound back to this service, so the setter needs a non-null loader.
        mScriptLoader = loader;
        mScriptLoader.setScriptingService(this);
    }

    /**
     * Get the script loader.
     */
    @Override
    public ScriptLoader getScriptLoader() {
        return mScriptLoader;
    }

    /**
     * Get persistable script plugin by id from the standard script loader. If a script with the given id isn't found, null is returned.
     *
     * @param id GUID of the persistable script
     * @return PS extension with the given id or null. Not null iff script with given id was found.
     */
    @Override
    public PersistableScript getPersistableScript(String id) {
        return getScriptLoader().getPersistableScriptById(id);
    }

    @Override
    public Script getScript(String scriptName) throws ScriptNotAvailableException {
        // A missing script becomes an exception rather than a null return.
        Script result = getScriptLoader().retrieveScript(scriptName);
        if (result == null) {
            throw new ScriptNotAvailableException(scriptName);
        }
        return result;
    }

    private final static List<String> RESERVED_SCRIPT_VARIABLE_NAMES = Collections.unmodifiableList(
            Arrays.asList("args", "server", "scope", "scriptRuntime", "principal", "currentEvalTime"));

    /**
     * Return the list of reserved script variable names.
     * <p>
     * Reserved script variable names include:
     * <ul>
     * <li><code>args</code></li>
     * <li><code>server</code></li>
     * <li><code>scope</code></li>
     * <li><code>scriptRuntime</code></li>
     * <li><code>principal</code></li>
     * <li><code>currentEvalTime</code></li>
     * </ul>
     *
     * @return The collection of reserved script variable names.
     */
    @Override
    public List<String> getReservedScriptVariableNames() {
        return RESERVED_SCRIPT_VARIABLE_NAMES;
    }

    /**
     * Deploy an object.
     *
     * @param object           the persistable script.
     * @param cartridgeName    the name of the Cartridge.
     * @param cartridgeVersion the Cartridge version.
     * @param username         the name of the user.
     */
    @Override
    public void deployObject(Object object,
                             String cartridgeName,
                             String cartridgeVersion,
                             String username) throws DeploymentSupportException {
        PersistableScript script = (PersistableScript)object;
        persistDeployment(script, OperationVersionable.SAVE_MAKE_CURRENT, false);
        notifyPersistableScriptSubscribers(NamedScriptEventType.DEPLOY, script);
    }

    /**
     * Import an object as a user created script.
     *
     * @param object the persistable script.
     */
    @Override
    public void importObject(Object object, String userName) throws DeploymentSupportException {
        PersistableScript script = (PersistableScript)object;
        persistDeployment(script, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
        notifyPersistableScriptSubscribers(NamedScriptEventType.IMPORT, script);
    }

    @Override
    public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String userName)
            throws DeploymentSupportException {

        PersistableScript script = (PersistableScript)object;

        persistDeployment(script, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false);
        notifyPersistableScriptSubscribers(NamedScriptEventType.DEPLOY, script);
    }

    @Transactional
    private void persistDeployment(PersistableScript persistableScript,
                                   OperationVersionable operation,
                                   boolean isUserCreated) throws DeploymentSupportException {
        try {
            patchCartridgeInformation(persistableScript);
            HibernateHelper.persist(operation, mSessionFactory, persistableScript, this, isUserCreated, Service.SCRIPTING);
            // add newly deployed script to loader while in transaction context
            Script script = getScriptLoader().deployPersistentScript(persistableScript);
            // force a full compile of the script on deploy
            script.preload();
        } catch (Throwable e) {
            CAT.errorUnexpected("An error occured while deploying the script:" + persistableScript.getName(), e);
            throw new DeploymentSupportException(e);
        }
    }

    /**
     * Undeploy an object.
     *
     * @param object the persistable script.
     */
    @Override
    public void undeployObject(Object object,
                               String cartridgeName,
                               String cartridgeVersion,
                               String username,
                               boolean isForUpgrade) throws DeploymentSupportException {
        PersistableScript script = (PersistableScript)object;
        persistUndeployment(script, OperationVersionable.DELETE_CURRENT);
        notifyPersistableScriptSubscribers(NamedScriptEventType.UNDEPLOY, script);
    }

    @Override
    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException {
        PersistableScript script = (PersistableScript)object;
        persistUndeployment(script, OperationVersionable.DELETE_CURRENT_FORCE);
        notifyPersistableScriptSubscribers(NamedScriptEventType.UNDEPLOY, script);
    }

    @Transactional
    private void persistUndeployment(PersistableScript script, OperationVersionable operation) {
        // The row is removed before the script is taken out of the loader. Undeploy always passes
        // true as the user-created flag, whatever the script's origin.
        HibernateHelper.persist(operation, mSessionFactory, script, this, true, Service.SCRIPTING);
        getScriptLoader().unDeployPersistentScript(script);
    }

    /**
     * Patches cartridge information into a persistable script that does not supply it, taking it from the
     * newest current non-user-created script of the same name.
     *
     * @param script the script to patch.
     */
    private void patchCartridgeInformation(PersistableScript script) {
        String cartName = script.getCartridgeName();
        String cartVersion = script.getCartridgeVersion();

        boolean hasCartName = ((cartName != null) && (cartName.length() > 0));
        boolean hasCartVersion = ((cartVersion != null) && (cartVersion.length() > 0));

        // do nothing if we have cartridge information
        if (hasCartName && hasCartVersion) return;

        StringBuilder sbQuery = new StringBuilder();
        Map<String, Object> paramsQuery = new LinkedHashMap<>(4);

        sbQuery.append("from PersistableScript as script where ");
        sbQuery.append("exists (from CurrentVersion as version where version.VersionID = script.mVersionID) and ");

        sbQuery.append("script.mName = :mName and ");
        paramsQuery.put("mName", script.getName());

        sbQuery.append("script.mIsUserCreated = :mIsUserCreated");
        paramsQuery.put("mIsUserCreated", Boolean.FALSE);

        if (hasCartName) {
            sbQuery.append(" and script.mCartridgeName = :mCartridgeName");
            paramsQuery.put("mCartridgeName", cartName);
        }

        if (hasCartVersion) {
            sbQuery.append(" and script.mCartridgeVersion = :mCartridgeVersion");
            paramsQuery.put("mCartridgeVersion", cartVersion);
        }

        List<PersistableScript> currentDefaultScripts =
                HibernateHelper.runQuery(mSessionFactory, sbQuery.toString(), paramsQuery, null);
        // When no current non-user-created script matches, the script is left unchanged with its
        // cartridge information still incomplete.
        if (currentDefaultScripts.isEmpty()) {
            return;
        }

        PersistableScript model = null;
        // Keeps the candidate with the latest created timestamp. When timestamps are equal, the
        // earlier one in query order is kept, because the check uses "not before" and skips the
        // later candidate.
        for (PersistableScript defaultScript : currentDefaultScripts) {
            if (model != null) {
                if (!model.getCreatedTimestamp().before(defaultScript.getCreatedTimestamp())) {
                    continue;
                }
            }
            model = defaultScript;
        }

        if (model != null) {
            script.setCartridgeName(model.getCartridgeName());
            script.setCartridgeVersion(model.getCartridgeVersion());
        }
    }

    /**
     * Get all loaded script names.
     *
     * @return a list of available script names.
     */
    @Override
    public List<String> getAllScriptNames() {
        return getScriptLoader().getAllPersistentScriptNames();
    }

    /**
     * Return all of the script definitions.
     */
    @Override
    public Iterable<NamedScript> getAllNamedScripts() {
        List<NamedScript> nss = new ArrayList<>();
        List<PersistableScript> psl = getScriptLoader().getAllNamedScripts();
        nss.addAll(psl);
        return nss;
    }

    /**
     * Return the named script corresponding to the name passed.
     */
    @Override
    public NamedScript getNamedScript(String scriptName) {
        return getScriptLoader().getNamedScript(scriptName);
    }

    /**
     * Get an interface to the <b>Topology :: Nitrogen Topology Service</b>.
     *
     * @return an interface to the <b>Topology :: Nitrogen Topology Service</b>.
     */
    @Override
    public TopologyService getTopologyService() {
        return mTopologyService;
    }

    /**
     * Configure an interface to the <b>Topology :: Nitrogen Topology Service</b>.
     *
     * @param topologyService an interface to the <b>Topology :: Nitrogen Topology Service</b>.
     */
    public void setTopologyService(TopologyService topologyService) {
        mTopologyService = topologyService;
    }

    /**
     * Get an interface to the <b>Query :: Query Service</b>.
     *
     * @return an interface to the <b>Query :: Query Service</b>.
     */
    @Override
    public QueryServiceMBean getQueryServiceMBean() {
        return mQueryServiceMBean;
    }

    /**
     * Set an interface to the <b>Query :: Query Service</b>.
     *
     * @param queryServiceMBean an interface to the <b>Query :: Query Service</b>.
     */
    public void setQueryServiceMBean(QueryServiceMBean queryServiceMBean) {
        mQueryServiceMBean = queryServiceMBean;
    }

    /**
     * Get an interface to the <b>Query :: UIQuery Service</b>.
     *
     * @return an interface to the <b>Query :: UIQuery Service</b>.
     */
    public UIQueryServiceMBean getUIQueryServiceMBean() {
        return mUIQueryServiceMBean;
    }

    /**
     * Set an interface to the <b>Query :: UIQuery Service</b>
     *
     * @param uiQueryServiceMBean an interface to the <b>Query :: UIQuery Service</b>.
     */
    public void setUIQueryServiceMBean(UIQueryServiceMBean uiQueryServiceMBean) {
        mUIQueryServiceMBean = uiQueryServiceMBean;
    }

    /**
     * Set the SessionFactory of the repository <b>database</b>.
     *
     * @param sessionFactory the SessionFactory of the repository <b>database</b>.
     */
    public void setSessionFactory(SessionFactory sessionFactory) {
        mSessionFactory = sessionFactory;
    }

    /**
     * Registers this service as a notification listener of the <b>Cartridge Service</b>.
     *
     * @param cartridgeService the <b>Cartridge Service</b>.
     */
    public void setCartridgeService(CartridgeService cartridgeService) {
        // This only subscribes; no reference to the cartridge service is kept.
        cartridgeService.addNotificationListener(this, null, null);
    }

    /**
     * Set the Wcf Persistence Manager.
     *
     * @param persistenceManager the Wcf Persistence Manager.
     */
    public void setWcfPersistenceManager(WCFPersistenceManagerService persistenceManager) {
        mWCFPersistenceManager = persistenceManager;
    }

    /**
     * @param scriptText the groovy script code.
     */
    @Override
    public ScriptDefinition createScriptDefinition(String scriptText) {
        return new ScriptDefinitionImpl(scriptText, this);
    }

    /**
     * @param name the name of the persistable script
     */
    @Override
    public PreparedScript prepareScript(String name) throws ScriptingException {
        PreparedScriptImpl ps = new PreparedScriptImpl();
        Script script = getScriptLoader().retrieveScript(name);
        if (null == script) {
            throw new ScriptingException("Persistent script [" + name + "] not found");
        }
        ps.setScript(script);
        return ps;
    }

    /**
     * @param scriptDefinition the script definition, e.g. from {@link #createScriptDefinition(String)}
     */
    @Override
    public PreparedScript prepareScript(ScriptDefinition scriptDefinition) throws ScriptingException {

        ScriptDefinitionImpl def = (ScriptDefinitionImpl)scriptDefinition;

        String moduleId = def.getWcfModuleId();

        // The cartridge identity comes from the module's group only when a module id has text and
        // a cartridge is found. Otherwise the definition keeps its own values.
        if (StringUtils.hasText(moduleId)) {
            try {
                Identity cartId = mWCFPersistenceManager.getCartridgeForGroup(moduleId);
                if (cartId != null) {
                    def.setCartridgeName(cartId.getName()).setCartridgeVersion(cartId.getVersion());
                }
            } catch (IOException e) {
                throw new ScriptingException(e);
            }
        }

        PreparedScriptImpl ps = new PreparedScriptImpl();
        Script script = getScriptLoader().loadScript(def);
        ps.setScript(script);
        return ps;
    }

    /**
     * Creates empty script execution parameters.
     */
    @Override
    public ScriptExecutionParams createScriptExecutionParams() {
        // No prepared script is attached, so invoke cannot run this object until a script is
        // bound.
        return new ScriptInvocationImpl(null);
    }

    // Verify the scoping query, returning the topology type of the scoping objects if it could be determined
    private TopologyType verifyScopingQuery(String scopingQueryText) throws ScriptQueryVerificationException {
        TopologyType scopingTopologyType = null;

        // A null or blank query skips verification and yields a null type.
        if (StringUtils.hasText(scopingQueryText)) {
            try {
                // Verify Scoping Query
                scopingTopologyType = mQueryServiceMBean.getScopingTopologyObjectType(scopingQueryText);

            } catch (MalformedQueryException mqe) {
                throw new ScriptMalformedQueryException(mqe);
            } catch (QuerySyntaxException qse) {
                throw new ScriptQuerySyntaxException(qse);
            } catch (QueryTypeMismatchException qtme) {
                throw new ScriptQueryTypeMismatchException(qtme);
            } catch (QueryVerificationException qve) {
                // A generic verification failure is tolerated and leaves the type null. Only
                // malformed, syntax and type mismatch errors fail verification.
                CAT.ignoreException("Allowable failure of verification for scoping Query", qve);
            }
        }
        return scopingTopologyType;
    }

    /**
     * @param verification the verification object
     */
    @Override
    public void verify(ScriptVerification verification) throws ScriptingException {

        ScriptVerificationImpl verImpl = (ScriptVerificationImpl)verification;
        String scriptText = verImpl.getScriptDefinition().getText();
        String queryText = verImpl.getScropingQueryText();

        try {

            // Verify Scoping Query
            verifyScopingQuery(queryText);

            // Verify Inline Queries
            PreprocessedGroovyScript pgs = GroovyScriptPreprocessor.process(scriptText);

            // Inline queries are checked in order, and the first hard failure stops verification
            // before the Groovy part is compiled.
            for (String q : pgs.getQueries()) {
                try {
                    mQueryServiceMBean.verifyQuery(q);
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

            // Verify Pure Groovy Portion
            PreparedScriptImpl psImpl = (PreparedScriptImpl)verImpl.getScriptDefinition().prepare();
            Script script = psImpl.getScript();
            script.verify();
        } catch (Exception e) {
            throw new ScriptingException(e);
        }
    }

    /**
     * @param invocation the script invocation to run
     */
    @Override
    public Object invoke(ScriptInvocation invocation) throws ScriptingException {

        TopologyObject scopingObject = invocation.getScopingObject();

        // if we have a scoping object id, try to get the object from the topology service
        if (null == scopingObject && StringUtils.hasText(invocation.getScopingObjectId())) {
            scopingObject = mTopologyService.getObject(invocation.getScopingObjectId());
            invocation.setScopingObject(scopingObject);
        }

        // if no time is set, use current time
        if (null == invocation.getWhen()) {
            invocation.setWhen(System.currentTimeMillis());
        }

        try {
            ScriptInvocationImpl invImpl = (ScriptInvocationImpl)invocation;
            PreparedScriptImpl psImpl = invImpl.getPreparedScript();
            Script script = psImpl.getScript();

            Object result = script.run(invImpl.getArgs(), invImpl);

            // Time range post-processing applies only to evaluations whose args carry a
            // SpecificTimeRange under "specificTimeRange", when the UI query service is set and
            // the script returned a non-null result. Otherwise the raw script result is returned.
            if (invImpl.isEvaluation()) {
                Object range = invImpl.getArgs().get("specificTimeRange");
                if ((range != null) && (range instanceof SpecificTimeRange) && (mUIQueryServiceMBean != null)) {
                    SpecificTimeRange specificTimeRange = (SpecificTimeRange)range;
                    if (result != null) {
                        List<Object> processedResult = mUIQueryServiceMBean.processCustomQueryResults(specificTimeRange,
                                                                                                      result);
                        // A collection result keeps the processed list as is. A single object
                        // result is unwrapped back to one element only when processing yields
                        // exactly one entry; for example, a scalar result processed into a
                        // one-element list returns that element, but a two-element list is
                        // returned whole.
                        result = ((result instanceof Collection) || (processedResult.size() != 1)) ? processedResult : processedResult.get(0);
                    }
                }
            }
            return result;
        } catch (ScriptException e) {
            throw new ScriptingException(e);
        }
    }

    /**
     * @param scriptClassName the class name of the script whose raw text is required.
     * @return the script text (may be null if the script cannot be found).
     */
    @Override
    public String findScriptTextByClassName(String scriptClassName) {
        return mScriptLoader.findScriptTextByClassName(scriptClassName);
    }

    @Override
    public CartridgeClassLoaderRepository getCartridgeClassLoaderRepository() {
        return mCartridgeClassLoaderRepository;
    }

    public void setCartridgeClassLoaderRepository(
            CartridgeClassLoaderRepository cartridgeClassLoaderRepository) {
        this.mCartridgeClassLoaderRepository = cartridgeClassLoaderRepository;
    }

    @Override
    public String[] getUsedRegistryVariableNames(PreparedScript script) throws ScriptCompilationException, ScriptNotAvailableException {
        Script s = ((PreparedScriptImpl)script).getScript();
        String[] result = new String[0];
        if (s instanceof GroovyScript) {
            // Registry names are known only after compilation. Scripts that are not Groovy yield
            // an empty array, and duplicates across the two sets are merged.
            s.compileScript(); // Will force compilation so the registry variable names are known.
            Set<String> rg = ((GroovyScript)s).getRegistryVariableNames();
            Set<String> f4rg = ((GroovyScript)s).getF4RegistryVariableNames();
            Set<String> all = new HashSet<>(4);
            all.addAll(rg);
            all.addAll(f4rg);
            result = all.toArray(result);
        }
        return result;
    }

    @Override
    public ScriptNDC startNDC(String info) {
        return ScriptNdcUtils.startNDC(info);
    }

    @Override
    public ScriptNDC pushNDC(String info) {
        return ScriptNdcUtils.push(info);
    }

    /**
     * Writes the script loader's diagnostic information followed by the service's own to the given PrintStream.
     */
    @Override
    public void diagnosticSnapshot(PrintStream os) {
        mScriptLoader.diagnosticSnapshot(os);
        super.diagnosticSnapshot(os);
    }

    @Override
    public String runScriptFromFileOnServer(String filePath) throws ScriptingException, CompilationFailedException, IOException {
        Resource scriptResource = new FileSystemResource(filePath);
        InputStream in = scriptResource.getInputStream();
        String scriptText = DefaultGroovyMethods.getText(in, "UTF-8");

        ScriptDefinition definition = createScriptDefinition(scriptText);
        PreparedScript prepareScript = definition.prepare();

        ScriptInvocationImpl invocation = (ScriptInvocationImpl)prepareScript.invocation();
        invocation.setFileName(scriptResource.getFilename());

        Object result = invoke(invocation);
        return result != null ? result.toString() : null;
    }

    @Override
    public List<String> getVariableNamesFromExpression(String ruleVarExpression, String scopingQuery) throws ScriptingException {

        ScriptDefinition def = createScriptDefinition(ruleVarExpression);
        ScriptVerification ver = def.verification().setScopingQueryText(scopingQuery);
        // Verification runs first, so invalid queries fail before the parameter names are
        // collected.
        verify(ver);

        PreparedScriptImpl preparedScript = (PreparedScriptImpl)def.prepare();
        Script compiledScript = preparedScript.getScript();
        try {
            compiledScript.compileScript();
        } catch (ScriptCompilationException e) {
            throw new ScriptingException(e);
        } catch (ScriptNotAvailableException e) {
            throw new ScriptingException(e);
        }
        List<String> returnList = new ArrayList<>(compiledScript.getParameterNames());
        return returnList;
    }

    @Override
    public void handleNotification(Notification notification, Object handback) {
        // Unwraps locally wrapped notifications so the type check below sees the real
        // notification.
        if (notification instanceof LocalWrapperNotification) {
            notification = ((LocalWrapperNotification)notification).getWrapNotification();
        }

        if (notification instanceof ConfigChangeNotification) {
            handleConfigChangeNotification((ConfigChangeNotification)notification);
        }
    }

    private void handleConfigChangeNotification(ConfigChangeNotification notification) {
        Object userDataObj = notification.getUserData();
        if (userDataObj instanceof Cartridge) {
            String notificationType = notification.getType();

            // Uninstall and undeploy evict the cartridge's class loader. Deploy and undeploy clear
            // cached compilation errors, so undeploy does both.
            if (notificationType.equals("cartridge.uninstall")
                    || (notificationType.equals("cartridge.undeploy"))) {
                mScriptLoader.evictCartridgeClassLoader(((Cartridge)userDataObj).getIdentity().getName());
            }

            if ((notificationType.equals("cartridge.deploy"))
                    || (notificationType.equals("cartridge.undeploy"))) {
                mScriptLoader.resetCompilationErrors();
            }
        }
    }

    private void addExtensionListener() {
        mPersistableScriptSubscriberListener = new ExtensionRegistrationListener<NamedScriptListener>() {

            @Override
            public void extensionRegistered(NamedScriptListener extension) {
                mNamedScriptListeners.add(extension);
            }

            @Override
            public void extensionUnregistered(NamedScriptListener extension) {
                mNamedScriptListeners.remove(extension);
            }

        };

        // Listeners registered before startService are delivered through this subscription. Any
        // events fired before startService would find an empty list.
        mExtensionRegistry.subscribe(NamedScriptListener.class, mPersistableScriptSubscriberListener);
    }

    private void removeExtensionListener() {
        mExtensionRegistry.unsubscribe(mPersistableScriptSubscriberListener);
    }

    private void notifyPersistableScriptSubscribers(NamedScriptEventType eventType,
                                                    PersistableScript script) {
        // Patches again before notifying listeners, so they see cartridge information even on
        // undeploy paths, where persistUndeployment does not patch.
        patchCartridgeInformation(script);

        NamedScriptEvent event = new NamedScriptEventImpl(eventType, script);

        // The copy-on-write list lets listeners register or unregister during iteration without a
        // ConcurrentModificationException. An exception thrown by one listener stops the remaining
        // listeners from being notified.
        for (NamedScriptListener listener : mNamedScriptListeners) {
            listener.onChange(event);
        }
    }

    private final static LogCategory CAT = LogCategory.getInstance(ScriptingService.class);
}
