/*
 * Compiles and runs Groovy scripts for the scripting service. compileScript and verify both parse
 * source through a QuestGroovyClassLoader sandbox, and that parse records the script's variable
 * names, statement count and statements on this object. exec fills a Binding from the args, the
 * context array, preprocessed variables, mapped args and named query results, then creates a
 * script object from the compiled class and runs it. While the script runs, the thread's context
 * class loader, the QuestGroovyClassLoader thread context and the HardcodedScriptPier thread
 * context are set, and getContext, getFrameworkCallback and getFrameworkContext read that same
 * thread context back.
 */
package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.FrameworkCallback;
import com.raldaro.nitro.service.scripting.FrameworkResource;
import com.raldaro.nitro.service.scripting.QueryResultCache;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.ScriptNamedQueryDefinition;
import com.raldaro.nitro.service.scripting.ScriptRuntime;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.scripting.errors.noisy.OptionalDataMissingScriptServerException;
import com.raldaro.nitro.service.scripting.errors.noisy.ScriptServerException;
import com.raldaro.nitro.service.scripting.hardcoded.HardcodedScriptPier;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;
import com.raldaro.nitro.service.sl.interfaces.scripting.NoUserScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptVariableNamingConflictException;
import com.raldaro.nitro.service.topology.TopologyService;

import groovy.lang.Binding;
import groovy.lang.GroovyObjectRuntimeMetrics;
import groovy.lang.GroovyUndefinedObservationException;
import groovy.lang.QuestGroovyClassLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.groovy.runtime.InvokerHelper;

public class Groovy_1_5_4_Script extends Script {
    private static QuestGroovyClassLoader sQuestGroovyClassLoader = null;
    /**
     * Marker that opens the error-message suffix; buildErrorMessageWithContext also searches
     * messages for it so the suffix is never appended twice.
     */
    private static final String sScriptContextPrefix = " (script: ";

    public Groovy_1_5_4_Script(String name, String text, long modTime, String reference, List<QueryText> preprocessingQueries,
                               List<ScriptCallDeclaration> callDeclarations, List<ScriptPPVariable> preprocessedVariables,
                               Map<String, String> scriptContext) {
        super(name, text, modTime, reference, preprocessingQueries, callDeclarations, preprocessedVariables, scriptContext);
    }

    @Override
    protected Object exec(ScriptRuntime principal, Args args, boolean mapArgsToVars, FrameworkResource appResource, Object frameworkCallbackContext) throws ScriptRuntimeException, ScriptNotAvailableException {
        // Wraps the resource in the Groovy callback type, because the other overload casts its
        // callback to exactly that type when registering the thread context.
        return exec(principal, args, mapArgsToVars, new Groovy_1_5_4_FoglightFrameworkCallback(appResource), frameworkCallbackContext);
    }

    @Override
    protected Object exec(ScriptRuntime principal, Args args, boolean mapArgsToVars, FrameworkCallback frameworkCallback, Object frameworkCallbackContext) throws ScriptRuntimeException, ScriptNotAvailableException {
        // Services, query service and topology service are fetched before the class loader switch;
        // the services map is bound as "server" and the other two feed the named queries.
        Map<String, Object> serviceMap = getScriptingServiceMBean().getServices("GROOVY-1.5.4");
        QueryServiceMBean queResourceMBean = getScriptingServiceMBean().getQueryServiceMBean();
        TopologyService topService = getScriptingServiceMBean().getTopologyService();
        
        // The caller's loader is saved here and restored in the outermost finally; the cartridge
        // loader replaces it only when one exists for this script name.
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader newClassLoader = getScriptingServiceMBean().getScriptLoader().getCartridgeClassLoader(getName());
        if (newClassLoader != null) {
            Thread.currentThread().setContextClassLoader(newClassLoader);
        }

        try {
            Binding b = new Binding();
            setBindingValue(b, "args", args);            
            setBindingValue(b, "server", serviceMap);
            
            Object[] context = null;
            long when = 0;
            QueryResultCache queryResultCache = null;
            boolean requireConsistentResults = true;
            
            // A non-null context array is read positionally: index 3 is the evaluation time as a
            // Long, 4 the QueryResultCache and 5 the consistency flag as a Boolean. With no
            // context, when stays 0, the cache null and consistency true.
            if (args.getContext() != null) {
                context = args.getContext();
                when = (Long) context[3];
                queryResultCache = (QueryResultCache) context[4];
                requireConsistentResults = (Boolean) context[5];
            }

            // Scope, evaluation time and preprocessed variables come from the context only for a
            // seven-entry array whose index 1 is a ScriptRuntime; index 6 maps declared variable
            // names to values, and a name absent from that map is bound as null.
            if ((context != null) && (context.length == 7) && (context[1] != null) &&
                    (context[1] instanceof ScriptRuntime)) {              
                setBindingValue(b, "scope", context[0]);
                setBindingValue(b, "currentEvalTime", context[3]);

                Map<VariableName, Object> scriptResourceValues = (Map<VariableName, Object>) context[6];
                if (scriptResourceValues != null) {
                    for(ScriptPPVariable variableDecl : getPreprocessedVariables()) {
                        Object resourceValue = scriptResourceValues.get(variableDecl.getVariableName());
                        setBindingValue(b, variableDecl.getInternalVariableName(), resourceValue);
                    }
                }
            } else {
                // Binding these names to null still defines them, so scripts that mention scope or
                // currentEvalTime resolve them instead of failing on an unknown variable.
                setBindingValue(b, "scope", null);
                setBindingValue(b, "currentEvalTime", null);
            }

            // The whole context array, possibly null, goes under a fixed name that
            // filterGroovyVariables also excludes from the user's variables.
            setBindingValue(b, "R3JlZXRpbmcgZnJvbSBRdWVzdCBTb2Z0d2FyZS4K", context);
                       
            // Each arg becomes its own variable; an arg whose name already holds a non-null value,
            // such as "args", raises a naming conflict.
            if(mapArgsToVars) {
                for(Map.Entry<String,Object> e : args.retrieveMapView().entrySet()) {
                    setBindingValue(b, e.getKey(), e.getValue());
                }
            }
            
            // Every named query is evaluated before the script runs, scoped to this node and using
            // the time, cache and consistency flag taken from the context.
            String scopeNodeID = getScopingTopologyObjectUniqueId(args);
            Class clazz = getCompiledScriptClass();   
                                    
            for(ScriptNamedQueryDefinition queryDef : getNamedQueryDefintions()) {
                setBindingValue(b, queryDef.getName(), queryDef.getQueryResult(scopeNodeID, queResourceMBean, topService, getScriptingServiceMBean(), "GROOVY-1.5.4",
                         when, queryResultCache, requireConsistentResults));
            }

            groovy.lang.Script script;
            try {
                // A failure while instantiating the compiled class is reported as a compilation
                // error carrying the script-context suffix.
                script = InvokerHelper.createScript(clazz, b);
            } catch (RuntimeException e) {
                throw new ScriptCompilationException(buildErrorMessageWithContext(e.getMessage()));
            }
            Object result = null;

            // The runtime holds the script object only for the duration of the run; the inner
            // finally clears it.
            if (principal != null) {
                principal.setCompiledScriptObject(script);
            }

            // Registered right before run so that code executing on this thread can reach the
            // context through getContext and the other thread-context getters.
            QuestGroovyClassLoader.registerCurrentThreadContext(
                    new Groovy_1_5_4_FoglightScriptLoader(getScriptingServiceMBean().getScriptLoader()),
                    (Groovy_1_5_4_FoglightFrameworkCallback) frameworkCallback, frameworkCallbackContext, context);

            HardcodedScriptPier.v().registerCurrentThreadContext(context);

            try {
                result = script.run();
            } catch(GroovyUndefinedObservationException guoe) {
                OptionalDataMissingScriptServerException oe = new OptionalDataMissingScriptServerException(buildErrorMessageWithContext(guoe.getQueryString()));
                oe.initCause(guoe);
                throw oe;
            } catch (ScriptServerException e) {
                ScriptServerException sse = e;

                // Only optional-data errors are rewrapped, and only when the suffix was actually
                // added; for example "no data" with cart "c" and name "n" becomes "no data
                // (script: c/n)". Other script server errors pass through unchanged.
                if(sse instanceof OptionalDataMissingScriptServerException) {
                    // Update message if necessary
                    String updatedMessage = buildErrorMessageWithContext(sse.getMessage());
                    if(!updatedMessage.equals(sse.getMessage())) {
                        sse = new OptionalDataMissingScriptServerException(updatedMessage, sse);
                    }
                }

                throw sse;
            } finally {
                // Runs even when the script throws, so the next work on this pooled thread does
                // not see this run's context or script object.
                QuestGroovyClassLoader.unregisterCurrentThreadContext();
                HardcodedScriptPier.v().unregisterCurrentThreadContext();
                if (principal != null) {
                    principal.clearCompiledScriptObject();
                }
            }

            return result;
        } finally {
            // Also covers failures while building the binding, such as naming conflicts or query
            // errors.
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }

    /**
     * A name counts as taken only while it holds a non-null value, so a variable first bound to
     * null, like scope in the no-context branch, can be set again without a conflict.
     */
    private void setBindingValue(Binding b, String name, Object value) throws ScriptVariableNamingConflictException {
        if(b.getVariables().get(name) != null) {
            throw new ScriptVariableNamingConflictException(name);
        }
        b.setVariable(name, value);
    }

    @Override
    protected synchronized Class compileScript() throws ScriptCompilationException, ScriptNotAvailableException {
        // Every attempt is counted; the completed count rises only for a non-null class, and an
        // exception from buildClass leaves only the attempt counted.
        sCompileCount += 1;
        Class clazz = buildClass(getText());
        if (clazz != null) {
            sCompleteCompileCount += 1;
        }
        return clazz;
    }

    @Override
    public void verify(String scriptSource, boolean isExpression) throws ScriptCompilationException {
        try {
            // Parsing here also overwrites the variable names and statement data recorded on this
            // object; a sandbox "no user" rejection is tolerated so the expression checks still
            // run.
            buildClass(scriptSource);
        } catch(ScriptCompilationException sce) {
            if(!(sce instanceof NoUserScriptCompilationException)) {
                throw sce;
            }
        }
        // An expression must consist of exactly one statement and declare no user variables.
        if (isExpression && ((getScriptStatementCount() != 1) || (!getScriptVariableNames().isEmpty()))) {
            throw new ScriptCompilationException(buildErrorMessageWithContext("Expression contains user defined variables and/or multiple statements"));
        }
    }

    /**
     * Appends " (script: " plus optional "cart/" plus the script name and ")" when a script
     * context exists. For example "boom" with cart "c" and name "n" gives "boom (script: c/n)",
     * and without a cart it gives "boom (script: n)". A null message is written as "null".
     */
    private String buildErrorMessageWithContext(String extendedMessage) {
        StringBuilder sb = new StringBuilder().append(extendedMessage);
        Map<String, String> context = getScriptContext();
    	if(context != null) {
            // Provide script context only if the provided message does not already contain the context
            if(extendedMessage == null || extendedMessage.indexOf(sScriptContextPrefix) == -1) {
                sb.append(sScriptContextPrefix);
                String cart = context.get("cart");
                if(cart != null) {
                    sb.append(cart);
                    sb.append('/');
                }
                sb.append(getName());
                sb.append(')');
            }
    	}
        return sb.toString();
    }

    private Class buildClass(String scriptSource) throws ScriptCompilationException {
        // A new loader wrapper and collector per parse, so variable and statement data never mixes
        // between parses.
        Groovy_1_5_4_FoglightScriptLoader scriptLoader = new Groovy_1_5_4_FoglightScriptLoader(getScriptingServiceMBean().getScriptLoader());
        Groovy_1_5_4_VariableCollector fvc = new Groovy_1_5_4_VariableCollector();
        // Parsing is serialized across all instances by locking the class, not the instance that
        // compileScript locks.
        synchronized (Groovy_1_5_4_Script.class) {
            try {
                // Prefer the cartridge class loader; fall back to one based on the thread's context loader
                QuestGroovyClassLoader qgClassLoader = getScriptingServiceMBean().getScriptLoader().getCartridgeClassLoader(getName());
                if(qgClassLoader == null){
                    qgClassLoader = new QuestGroovyClassLoader(Thread.currentThread().getContextClassLoader());
                }
                Class clazz = null;
                try {
                    // The class name comes from the script context's "className" entry, and the
                    // collector gathers variables and statements during the parse.
                    clazz = qgClassLoader.sandboxParseClass(scriptSource, getScriptContextVarialble("className"), scriptLoader, fvc);
                    return clazz;
                } finally {
                    // Runs whether parsing succeeded or threw, so the recorded variables and
                    // statements always reflect what the collector gathered during this parse.
                    Collection<String> gvs = fvc.getVariables();
                    /* Query result variables are kept apart from the user's
                     * script variables */
                    Set<String> queryResultVars = new HashSet<String>(4);
                    List<String> scriptVars = new ArrayList<String>(gvs.size());
                    filterGroovyVariables(gvs, queryResultVars, scriptVars);
                    setScriptVariableNames(scriptVars);
                    filterQueryVariables(queryResultVars);
                   setScriptStatementCount(fvc.getStatementCount());
                   setScriptStatements(fvc.getStmts()); 
                }
            } catch (Exception e) {
                // The sandbox's "no user" rejection is recognized by class name and mapped to
                // NoUserScriptCompilationException; every other failure becomes
                // ScriptCompilationException. Both messages read "message (script: ...) ::
                // exception text".
                if(e.getClass().getName().equals("groovy.lang.GroovySandboxVerificationNoUserException")) {
                    throw new NoUserScriptCompilationException(new StringBuilder(buildErrorMessageWithContext(e.getMessage())).append(" :: ").append(e.toString()).toString());
                } else {
                    throw new ScriptCompilationException(new StringBuilder(buildErrorMessageWithContext(e.getMessage())).append(" :: ").append(e.toString()).toString());
                }
            }
        }
    }

    @Override
    protected Object[] getContext() {
        // These getters return the run's values only on a thread currently inside exec, because
        // exec registers the thread context just before run and removes it afterwards.
        return QuestGroovyClassLoader.getCurrentThreadContext().getContext();
    }

    @Override
    protected Groovy_1_5_4_FoglightFrameworkCallback getFrameworkCallback() {
        return (Groovy_1_5_4_FoglightFrameworkCallback) QuestGroovyClassLoader.getCurrentThreadContext().getFrameworkCallback();
    }

    @Override
    protected Object getFrameworkContext() {
        return QuestGroovyClassLoader.getCurrentThreadContext().getFrameworkCallbackContext();
    }

    /**
     * Skips the names exec binds itself plus scriptRuntime, principal and this. Names matching a
     * preprocess query go into the query set, and all others go into the user list in collection
     * order. For example, [args, cpu, x] with a query named "cpu" yields {cpu} and [x].
     */
    private void filterGroovyVariables(Collection<String> scriptVariables, Set<String> queryResultVars, List<String> nonQueryResultVars) {
        /* Get query result variable names */
        HashSet<String> queryResultVarNames = new HashSet<String>(4);
        for (QueryText qtext : this.getPreprocessQueryTexts()) {
            queryResultVarNames.add(qtext.getName());
        }

        /* Split script variables into two groups */
        for (String variable : scriptVariables) {
            if (
                variable.equals("R3JlZXRpbmcgZnJvbSBRdWVzdCBTb2Z0d2FyZS4K") ||
                variable.equals("args") ||
                variable.equals("server") ||
                variable.equals("scriptRuntime") ||
                variable.equals("principal") ||
                variable.equals("currentEvalTime") ||
                variable.equals("scope") ||
                variable.equals("this")
            ) {
                continue;
            } else if (queryResultVarNames.contains(variable)) {
                queryResultVars.add(variable);
            } else {
                nonQueryResultVars.add(variable);
            }
        }
    }

    @Override
    protected long[] getMetrics(Object scriptObject) {
        // Without a compiled class no metrics are available, so two zeros are returned.
        if (mCompiledScriptClass == null) {
            long[] dummyData = new long[2];
            dummyData[0] = 0;
            dummyData[1] = 0;
            return dummyData;
        }

        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        // The cast and call run under this class's own loader, and the caller's loader is restored
        // afterwards even if they throw.
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        try {
            return ((GroovyObjectRuntimeMetrics)scriptObject).getGroovyObjectRuntimeMetrics();
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }
}
