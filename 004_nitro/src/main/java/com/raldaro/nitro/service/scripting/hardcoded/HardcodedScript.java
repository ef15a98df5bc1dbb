/*
 * Base for scripts whose logic is Java code rather than compiled script text. Subclasses implement
 * the three-argument exec by building a Runner and passing it to exec(Runner). That method links
 * the runner to the runtime, registers the caller's context for the current thread, runs it, and
 * always undoes both steps. Failures are translated so that missing-data cases surface as
 * optional-data-missing exceptions tagged with cart and script name, while anything unexpected
 * becomes an abort. The framework hooks for callbacks, compilation and verification are stubbed
 * because there is no text to process.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.FrameworkCallback;
import com.raldaro.nitro.service.scripting.FrameworkResource;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.ScriptRuntime;
import com.raldaro.nitro.service.scripting.errors.noisy.OptionalDataMissingScriptServerException;
import com.raldaro.nitro.service.scripting.errors.noisy.ScriptServerException;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptAbortException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptRuntimeException;

import groovy.lang.GroovyUndefinedObservationException;

import java.util.List;
import java.util.Map;

public abstract class HardcodedScript extends Script
{
    private static final String sScriptContextPrefix = " (hardcoded script: ";

    public HardcodedScript(String scriptName, String scriptText, long timeoutInMillis, String description, List<QueryText> preprocessingQueries, List<ScriptCallDeclaration> callDeclarations,
                           List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext)
    {
        super(scriptName, scriptText, timeoutInMillis, description, preprocessingQueries, callDeclarations, preprocessedVariables, scriptContext);
    }


    /**
     * Final so that every subclass gets the same setup, exception translation and cleanup.
     */
    public final Object exec(Runner runner) throws ScriptRuntimeException, ScriptNotAvailableException
    {
        Object result = null;
        ScriptRuntime runtime = runner.getRuntime();
        if (runtime != null)
        {
            // The runtime holds the runner as its compiled script object only for the duration of
            // the run; a null runtime skips both this step and the clearing.
            runtime.setCompiledScriptObject(runner);
        }
        // Registers before the try so that getContext on this thread returns the args' context
        // while the runner runs; nested runs on the same thread share the first registered context
        // and raise its count.
        HardcodedScriptPier.v().registerCurrentThreadContext(runner.getArgs().getContext());

        try
        {
            result = runner.run();
        }
        catch (GroovyUndefinedObservationException guoe)
        {
            // The query string becomes the message, with cart and script name appended, and the
            // original exception is kept as the cause.
            OptionalDataMissingScriptServerException e = new OptionalDataMissingScriptServerException(buildErrorMessageWithContext(guoe.getQueryString()));
            e.initCause(guoe);
            throw e;
        }
        catch (ScriptServerException e)
        {
            ScriptServerException sse = e;
            // Only missing-data exceptions get the context suffix; other script-server exceptions
            // pass through untouched.
            if (sse instanceof OptionalDataMissingScriptServerException)
            {
                String errorMessage = buildErrorMessageWithContext(sse.getMessage());
                // When the suffix is already present or there is no context map, the message is
                // unchanged and the same exception is rethrown rather than rewrapped.
                if (!errorMessage.equals(sse.getMessage()))
                {
                    sse = new OptionalDataMissingScriptServerException(errorMessage, sse);
                }
            }
            throw sse;
        }
        catch (Throwable t)
        {
            // Everything else, including a failed cast or an IllegalArgumentException thrown by a
            // runner, is wrapped as an abort.
            throw new ScriptAbortException(t);
        }
        finally
        {
            // Runs on every exit path so that neither the per-thread reference count nor the
            // runtime link outlives this call.
            HardcodedScriptPier.v().unregisterCurrentThreadContext();
            if (runtime != null)
            {
                runtime.clearCompiledScriptObject();
            }
        }

        return result;
    }

    /**
     * Appends the suffix at most once. Example: message "no data" with cart "c" and script name
     * "avg" gives "no data (hardcoded script: c/avg)"; without a cart it ends "(hardcoded script:
     * avg)".
     */
    private String buildErrorMessageWithContext(String baseMessage)
    {
        StringBuilder sb = new StringBuilder().append(baseMessage);
        Map<String, String> scriptContext = getScriptContext();
        if (scriptContext != null && baseMessage.indexOf(sScriptContextPrefix) == -1)
        {
            sb.append(sScriptContextPrefix);
            String cart = scriptContext.get("cart");
            if (cart != null)
            {
                sb.append(cart);
                sb.append("/");
            }
            sb.append(getName());
            sb.append(')');
        }
        return sb.toString();
    }

    protected abstract Object exec(ScriptRuntime runtime, Args args, boolean mapArgs2Vars) throws ScriptRuntimeException, ScriptNotAvailableException;

    /**
     * Both framework-aware overloads ignore their callback or resource and context arguments and
     * fall through to the subclass exec.
     */
    @Override
    protected Object exec(ScriptRuntime runtime, Args args, boolean mapArgs2Vars, FrameworkCallback frameworkCallback, Object frameworkContext) throws ScriptRuntimeException, ScriptNotAvailableException
    {
        return exec(runtime, args, mapArgs2Vars);
    }

    @Override
    @SuppressWarnings("unused")
	protected Object exec(ScriptRuntime runtime, Args args, boolean mapArgs2Vars, FrameworkResource frameworkResource, Object frameworkContext) throws ScriptRuntimeException, ScriptNotAvailableException
    {
        return exec(runtime, args, mapArgs2Vars);
    }

    @Override
    protected FrameworkCallback getFrameworkCallback()
    {
        return null;
    }

    @Override
    protected Object getFrameworkContext()
    {
        return null;
    }

    /**
     * There is nothing to compile, so the script's own class is returned as the compiled result.
     */
    @Override
    protected Class compileScript() throws ScriptCompilationException, ScriptNotAvailableException
    {
        return getClass();
    }

    /**
     * Empty body: no text is checked, so verification never fails.
     */
    @Override
    public void verify(String scriptText, boolean doExpressionVerification) throws ScriptCompilationException
    {
    }

    /**
     * Returns the context registered by exec(Runner) on this thread, or null outside such a run.
     */
    @Override
    protected Object[] getContext()
    {
        return HardcodedScriptPier.v().getCurrentThreadContext();
    }

    /**
     * One shared pair, returned for every script object passed to getMetrics.
     */
    private long[] mMetrics = {0, 1000};

    @Override
    protected long[] getMetrics(Object scriptObject)
    {
        return mMetrics;
    }

    /**
     * Holds one call's runtime, args and mapping flag; subclasses implement run, and any exception
     * it throws is translated by exec(Runner).
     */
    protected abstract class Runner
    {
        private ScriptRuntime mRuntime;
        private Args mArgs;
        private boolean mMapArgs2Var;

        public Runner(ScriptRuntime runtime, Args args, boolean mapArgs2Vars)
        {
            mRuntime = runtime;
            mArgs = args;
            mMapArgs2Var = mapArgs2Vars;
        }

        public ScriptRuntime getRuntime()
        {
            return mRuntime;
        }
        
        public Args getArgs()
        {
            return mArgs;
        }
        
        public boolean mapArgs2Vars()
        {
            return mMapArgs2Var;
        }
        
        public abstract Object run();
    }
}
