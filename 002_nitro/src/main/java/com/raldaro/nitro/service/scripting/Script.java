/*
 * Base class for a named script whose compiling and executing are left to subclasses. Callers go
 * through run, which opens a cost-tracking frame, copies the cartridge name and version from the
 * script context into the invocation variables, and counts invocations and elapsed milliseconds.
 * When a query result is a single point-in-time value, run reduces it to one default value.
 * runInternal switches the thread's context class loader to the script's loader, publishes an
 * extension context variable and turns execution failures into script exceptions. The class loader
 * is either set directly or looked up from the cartridge repository by cartridge name.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.cartridge.CartridgeClassLoaderRepository;
import com.raldaro.nitro.service.cartridge.api.CartridgeClassLoader;
import com.raldaro.nitro.service.performance.CartridgeCostConstants;
import com.raldaro.nitro.service.performance.Frame;
import com.raldaro.nitro.service.performance.RequestContext;
import com.raldaro.nitro.service.scripting.errors.WrappedRuntimeException;
import com.raldaro.nitro.service.scripting.errors.noisy.ScriptServerException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptAbortException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptUndefinedObservationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.java.ScriptInvocationContext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Script {

    public static final String CLASS_NAME = "className";
    public static final String SRC_CART = "cart";

    public static final String VARIABLE_CARTRIDGE_NAME = "cartridgeName";
    public static final String VARIABLE_CARTRIDGE_VERSION = "cartridgeVersion";
    public static final String VARIABLE_EXTENSION_CONTEXT = "extensionContext";

    private static final LogCategory CAT = LogCategory.getInstance(Script.class);

    /**
     * Shared by all scripts and starting at 1, so each failed getClassName call gets a different
     * placeholder suffix.
     */
    private final static AtomicLong sUndefinedCount = new AtomicLong(1);

    public static final String sGroovy_1_5_4_LanguageKey = "GROOVY-1.5.4";
    /**
     * Holds a copy of the constructor's map, or null when none was given; a LinkedHashMap keeps
     * the source's iteration order.
     */
    private Map<String, String> mScriptContext;
    protected Class mCompiledScriptClass = null;
    protected final String mScriptName;
    protected String mScriptText;
    /**
     * Read by the getters, and read and zeroed in one atomic step by the getReset methods, so no
     * increment is lost between the read and the reset.
     */
    private AtomicLong mInvocationCount = new AtomicLong(0);
    /**
     * Sum of wall-clock milliseconds spent in runInternal, added to after each run.
     */
    private AtomicLong mInvocationTime = new AtomicLong(0);
    private ClassLoader mClassLoader = null;
    private CartridgeClassLoaderRepository mCartridgeClassLoaderRepository;
    private ScriptLoader mScriptLoader;
    private String mCartridgeName;
    private String mCartridgeVersion;

    /**
     * The context entries are copied, so later changes to the caller's map do not reach this
     * script.
     */
    protected Script(String scriptName, String scriptText, Map<String, String> scriptContext) {
        this.mScriptName = scriptName;
        this.mScriptText = scriptText;
        if (scriptContext == null) {
            this.mScriptContext = null;
        } else {
            this.mScriptContext = new LinkedHashMap<String, String>(4);
            for (Map.Entry<String, String> entry : scriptContext.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                this.mScriptContext.put(key, value);
            }
        }
    }

    /**
     * Gets the script execution context key-value variables.
     *
     * @return the script context definition
     */
    public Map<String, String> getScriptContext() {
        return this.mScriptContext;
    }

    /**
     * Gets the variable value from script execution context or null if no matching variable found.
     *
     * @param name of the variable
     * @return value of the variable or null.
     */
    public String getScriptContextVarialble(String name) {
        Map<String, String> scriptContext = getScriptContext();
        if (scriptContext == null) {
            return null;
        }
        return scriptContext.get(name);
    }

    public void setScriptLoader(ScriptLoader scriptLoader) {
        mScriptLoader = scriptLoader;
    }

    public ScriptLoader getScriptLoader() {
        return mScriptLoader;
    }

    public ScriptingService getScriptingServiceMBean() {
        return (this.mScriptLoader.getScriptingService());
    }

    public String getName() {
        return mScriptName;
    }

    /**
     * Compile failures are swallowed and a placeholder is returned instead, for example
     * script_UNDEFINED_CLASS_1 and then script_UNDEFINED_CLASS_2 on the next failure.
     */
    public String getClassName() {
        Class clazz = null;
        try {
            clazz = compileScript();
        } catch (ScriptCompilationException sce) {
            CAT.ignoreException("", sce);
        } catch (ScriptNotAvailableException snae) {
            CAT.ignoreException("", snae);
        }
        String className = ((clazz == null) ? ("script_UNDEFINED_CLASS_" + sUndefinedCount.getAndIncrement()) : (clazz.getName()));
        return className;
    }

    public Set<String> getParameterNames() {
        return Collections.emptySet();
    }

    public String getText() {
        return (mScriptText == null) ? "" : mScriptText;
    }

    public Set<String> getPreprocessQueryTexts() {
        return Collections.EMPTY_SET;
    }

    protected abstract Object exec(Args args, ScriptInvocationContext ctx)
            throws ScriptRuntimeException, ScriptNotAvailableException;

    protected abstract Class compileScript() throws ScriptCompilationException, ScriptNotAvailableException;

    public abstract void verify() throws ScriptCompilationException;

    public abstract void preload() throws ScriptCompilationException;

    /**
     * Names up to 32 characters are used as they are. A 40-character name is replaced by the class
     * name, which calls compileScript.
     */
    public String getScriptID() {
        String name = getName();
        if (name.length() > 32) {
            name = getClassName();
        }
        return name;
    }

    public long getInvocationCount() {
        return mInvocationCount.get();
    }

    public long getResetInvocationCount() {
        return mInvocationCount.getAndSet(0);
    }

    public long getInvocationTime() {
        return mInvocationTime.get();
    }

    public long getResetInvocationTime() {
        return mInvocationTime.getAndSet(0);
    }

    /**
     * These process-wide counters change only through incrementCompileCount and
     * incrementCompleteCompileCount.
     */
    private static long sCompileCount = 0;
    private static long sCompleteCompileCount = 0;

    public static long getCompileCount() {
        return sCompileCount;
    }

    public static void incrementCompileCount() {
        sCompileCount++;
    }

    static public long getCompleteCompileCount() {
        return sCompleteCompileCount;
    }

    static public void incrementCompleteCompileCount() {
        sCompleteCompileCount++;
    }

    /**
     * An explicitly set loader wins. Without one, the loader is looked up by cartridge name on
     * every call when a repository is present. With neither, the result is null.
     */
    public ClassLoader getClassLoader() {
        if (mClassLoader == null && mCartridgeClassLoaderRepository != null) {
            return mCartridgeClassLoaderRepository.getCartridgeClassLoader(mCartridgeName);
        } else {
            return mClassLoader;
        }
    }

    public void setClassLoader(ClassLoader classLoader) {
        mClassLoader = classLoader;
    }

    public CartridgeClassLoaderRepository getCartridgeClassLoaderRepository() {
        return mCartridgeClassLoaderRepository;
    }

    public void setCartridgeClassLoaderRepository(CartridgeClassLoaderRepository cartridgeClassLoaderRepository) {
        mCartridgeClassLoaderRepository = cartridgeClassLoaderRepository;
    }

    public Object run(Args args, ScriptInvocationContext ctx) throws ScriptException {
        // The frame is exited in the outer finally, so it is closed even when execution throws.
        Frame costCollectorFrame = RequestContext.enter(CartridgeCostConstants.CostComponentType.SCRIPT);

        try {
            Map<String, Object> variables = ctx.getVariables();
            // Copying happens only when the context has a cartridge name; the version is then
            // copied even if it is null.
            if (getScriptContextVarialble(Script.VARIABLE_CARTRIDGE_NAME) != null) {
                variables.put(VARIABLE_CARTRIDGE_NAME, mScriptContext.get(Script.VARIABLE_CARTRIDGE_NAME));
                variables.put(VARIABLE_CARTRIDGE_VERSION, mScriptContext.get(Script.VARIABLE_CARTRIDGE_VERSION));
            }

            mInvocationCount.incrementAndGet();
            final long startTime = System.currentTimeMillis();
            // endTime starts at startTime, so a failure inside runInternal adds zero time. A
            // failure while unwrapping the result below still counts the time measured up to that
            // point.
            long endTime = startTime;
            try {
                Object result = runInternal(args, ctx);
                endTime = System.currentTimeMillis();

                // A non-period, non-set query is reduced to the default value of the first
                // observed data of its first topology object. For example, values [a, b] for that
                // object yield a's default value. Each missing step throws with the query string
                // attached.
                if (result instanceof ObservedDataQueryResult) {
                    ObservedDataQueryResult odqr = (ObservedDataQueryResult) result;
                    if (!odqr.isOverTimePeriod() && !odqr.resolvesToSet()) {
                        final List<TopologyObject> topologyObjects = odqr.getTopologyObjects();
                        if (topologyObjects.isEmpty()) {
                            throw new ScriptUndefinedObservationException("unable to find topology object", odqr.getQueryString());
                        }
                        final List<ObservedData> oda = odqr.values(topologyObjects.get(0));
                        final String topologyObjectId = topologyObjects.get(0).getUniqueId();
                        if (oda == null)
                            throw new ScriptUndefinedObservationException("no observed data for topology object " + topologyObjectId, odqr.getQueryString());
                        if (oda.isEmpty())
                            throw new ScriptUndefinedObservationException("present but empty observed data for topology object " + topologyObjectId, odqr.getQueryString());
                        final ObservedData od = oda.get(0);
                        if (od == null)
                            throw new ScriptUndefinedObservationException("present but null observed data for topology object " + topologyObjectId, odqr.getQueryString());
                        result = od.getDefaultValue();
                    }
                }
                return result;
            } catch (ScriptException e) {
                // Tags the exception with this script before rethrowing it, so callers can tell
                // which script failed.
                e.setSourceScript(this);
                throw e;
            } finally {
                mInvocationTime.addAndGet(endTime - startTime);
            }
        } finally {
            RequestContext.exit(costCollectorFrame);
        }

    }

    private Object runInternal(Args args, ScriptInvocationContext ctx) throws ScriptException {
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader newClassLoader = getClassLoader();
        // A non-null loader is required, but the assert fires only when assertions are enabled.
        assert newClassLoader != null;
        Thread.currentThread().setContextClassLoader(newClassLoader);
        // Needs a ScriptLoader to have been set, because getScriptingServiceMBean dereferences it.
        // A CartridgeClassLoader's cartridge context replaces the service-wide extension registry.
        Object extensionCtx = getScriptingServiceMBean().getExtensionRegistry();
        if (newClassLoader instanceof CartridgeClassLoader) {
            extensionCtx = ((CartridgeClassLoader) newClassLoader).getCartridgeContext();
        }
        // This is written before exec, replacing any value the caller put under the same key.
        ctx.getVariables().put(VARIABLE_EXTENSION_CONTEXT, extensionCtx);
        try {
            Object result = this.exec(args, ctx);
            return result;
        } catch (WrappedRuntimeException te) {
            CAT.ignoreException("", te);
            Throwable cause = te.getCause();
            if (cause instanceof ScriptRuntimeException) {
                throw (ScriptRuntimeException) cause;
            } else if (cause instanceof ScriptNotAvailableException) {
                throw (ScriptNotAvailableException) cause;
            } else {
                throw new ScriptAbortException(cause);
            }
        } catch (ScriptServerException sse) {
            throw sse;
        } catch (ScriptException sre) {
            throw sre;
        } catch (Exception t) {
            throw new ScriptAbortException(t);
        } finally {
            // Restores the caller's context class loader on every exit path when it had one.
            if (oldClassLoader != null) {
                Thread.currentThread().setContextClassLoader(oldClassLoader);
            }
        }
    }

    /**
     * Gets the cartridge name.
     *
     * @return the cartridge name
     */
    public String getCartridgeName() {
        return this.mCartridgeName;
    }

    /**
     * Set the cartridge name for this script.
     *
     * @param cartridgeName Cartridge name
     */
    public void setCartridgeName(String cartridgeName) {
        this.mCartridgeName = cartridgeName;
    }

    /**
     * Gets the cartridge version.
     *
     * @return the cartridge version
     */
    public String getCartridgeVersion() {
        return this.mCartridgeVersion;
    }

    /**
     * Set the cartridge version for this script.
     *
     * @param cartridgeVersion Cartridge version
     */
    public void setCartridgeVersion(String cartridgeVersion) {
        this.mCartridgeVersion = cartridgeVersion;
    }
}
