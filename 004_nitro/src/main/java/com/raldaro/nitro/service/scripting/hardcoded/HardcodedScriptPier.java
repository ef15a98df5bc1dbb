/*
 * Built once as a static singleton whose constructor fills the name-to-factory map that
 * buildScript later reads. Services are supplied afterwards through registerServiceMapping and
 * read by the delta scripts. The thread-to-context map is shared by all threads and is touched
 * only while holding its own lock, with each entry counting nested registrations on its thread.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that builds the hardcoded "script" instances registered here by name and keeps
 * the per-thread script context while such a script runs.
 */
public class HardcodedScriptPier
{
    private static final HardcodedScriptPier sInstance = new HardcodedScriptPier();

    public static HardcodedScriptPier v()
    {
        return sInstance;
    }

    private Map<String, Object> mServices = null;

    private HardcodedScriptPier()
    {
        // Instance field initializers run before this body, so the factory map already exists even
        // though it is declared further down.
        loadFactory(AvgFactory.v());
        loadFactory(RegistryFactory.v());
        loadFactory(PositiveDeltaFactory.v());
        loadFactory(PositiveDeltaRateFactory.v());
        loadFactory(StddevFactory.v());
    }

    /**
     * The first mapping wins; later calls return this without replacing it.
     */
    public synchronized HardcodedScriptPier registerServiceMapping(Map<String, Object> services)
    {
        if (mServices == null)
        {
            mServices = services;
        }
        return this;
    }

    /**
     * Requires a prior registerServiceMapping; returns null for unknown service names.
     */
    public Object getService(String serviceName)
    {
        return mServices.get(serviceName);
    }

    private void loadFactory(HardcodedScriptFactory factory)
    {
        // A factory whose name repeats an earlier one replaces it.
        mName2HardcodedScriptFactory.put(factory.getName(), factory);
    }

    private final Map<Thread, HardcodedScriptContext> mThread2Context = new HashMap<Thread, HardcodedScriptContext>(4);

    private final Map<String, HardcodedScriptFactory> mName2HardcodedScriptFactory = new HashMap<String, HardcodedScriptFactory>(4);

    public Script buildScript(String scriptName, long timeoutInMillis, String description, List<QueryText> preprocessingQueries, List<ScriptCallDeclaration> callDeclarations,
                              List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext)
    {
        // Unknown names yield null rather than an exception.
        HardcodedScriptFactory factory = mName2HardcodedScriptFactory.get(scriptName);
        if (factory == null)
        {
            return null;
        }
        return factory.make(timeoutInMillis, description, preprocessingQueries, callDeclarations, preprocessedVariables, scriptContext);
    }

    public void registerCurrentThreadContext(Object[] context)
    {
        synchronized (mThread2Context)
        {
            Thread curThread = Thread.currentThread();
            HardcodedScriptContext curContext = mThread2Context.get(curThread);
            // A nested registration on the same thread only raises the count; its context argument
            // is ignored and the first context stays in effect.
            if (curContext != null)
            {
                curContext.obtain();
            }
            else
            {
                // the new context puts itself into the map
                new HardcodedScriptContext(context, curThread, mThread2Context);
            }
        }
    }

    public void unregisterCurrentThreadContext()
    {
        synchronized (mThread2Context)
        {
            HardcodedScriptContext curContext = mThread2Context.get(Thread.currentThread());
            // Unregistering with no entry for this thread is a no-op.
            if (curContext != null)
            {
                curContext.release();
            }
        }
    }

    public Object[] getCurrentThreadContext()
    {
        synchronized (mThread2Context)
        {
            HardcodedScriptContext curContext = mThread2Context.get(Thread.currentThread());
            // Null when nothing is registered for this thread.
            return (curContext == null) ? null : curContext.getContext();
        }
    }
}
