/*
 * Declares the management operations of the scripting service. They cover looking up, loading,
 * compiling and verifying scripts, running them locally or remotely, evaluating source text
 * against javax.script Bindings, and building query results, observed data and arguments for a
 * named runtime. It also inherits the members of AbstractNitrogenServiceMBean and
 * DeploymentSupport, and through NotificationListener an implementation receives JMX
 * notifications. Nearly every lookup is keyed by a script name or class name string.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptLanguageResolutionException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;

import java.security.Principal;
import java.util.List;
import java.util.Map;

import javax.management.NotificationListener;
import javax.script.Bindings;

public interface ScriptingServiceMBean
        extends AbstractNitrogenServiceMBean, DeploymentSupport, NotificationListener {
    public boolean clearScriptNotPresentMemoization();

    public Map<String, Object> getServices(String serviceType);

    public Args makeArgs();

    public long getScriptCompilationCount();

    public long getScriptCompleteCompilationCount();

    public ScriptLoader getScriptLoader();

    public PersistableScript getPersistableScript(String name);

    public Map<String, String> getScriptContextByClassName(String classname);

    public boolean forceScriptLoaderToResolve(String name, String language);

    /**
     * Declares the checked ScriptNotAvailableException, which every caller must catch or rethrow.
     */
    public Script getScript(String name)
            throws ScriptNotAvailableException;

    /**
     * The two remote overloads differ only in whether a Principal is passed, and both declare the
     * service-layer ScriptException, as runLocalScript does.
     */
    public Object runRemoteScript(String classname, Principal principal, Object[] args)
            throws ScriptException;

    public Object runRemoteScript(String classname, Object[] args)
            throws ScriptException;

    public Object runLocalScript(String classname, Object[] args)
            throws ScriptException;

    /**
     * Unlike the run and compile methods, both eval overloads throw javax.script.ScriptException
     * rather than the service-layer ScriptException, so callers catching both kinds need separate
     * catch clauses.
     */
    public Object eval(String script, Bindings params)
            throws javax.script.ScriptException;

    public Object eval(FrameworkResource context, Object placeholder, String script, Bindings params)
            throws javax.script.ScriptException;

    public List<String> getReservedScriptVariableNames();

    /**
     * Each verify method comes with and without a language argument, and all four declare the same
     * three checked exceptions, so a caller can tell query, compilation and language-resolution
     * failures apart.
     */
    public void verifyExpressionText(String text)
            throws ScriptQueryVerificationException, ScriptCompilationException, ScriptLanguageResolutionException;

    public void verifyExpressionText(String text, String language)
            throws ScriptQueryVerificationException, ScriptCompilationException, ScriptLanguageResolutionException;

    public void verifyScriptText(String text)
            throws ScriptQueryVerificationException, ScriptCompilationException, ScriptLanguageResolutionException;

    public void verifyScriptText(String text, String language)
            throws ScriptQueryVerificationException, ScriptCompilationException, ScriptLanguageResolutionException;

    public ScriptRuntime[] getActiveScriptRuntimes();

    /**
     * buildObservedData and buildQueryResult each take a reference object plus a runtime name and
     * return the base type, declaring only ScriptLanguageResolutionException.
     */
    public ObservedData buildObservedData(ObservedData referenceObservedData, String namedRuntime)
            throws ScriptLanguageResolutionException;

    public QueryResult buildQueryResult(QueryResult referenceQueryResult, String namedRuntime)
            throws ScriptLanguageResolutionException;

    public Args buildArgs();

    /**
     * Takes the source text with its language name, a long timestamp and a String-to-String
     * metadata map, and declares language resolution as its only checked failure.
     */
    public Script loadScript(String scriptName, String languageName, long timestamp, String source,
            Map<String, String> metaData) throws ScriptLanguageResolutionException;

    /**
     * Names come back as a List, while named scripts come back as an Iterable with no size or
     * index access.
     */
    public List<String> getAllScriptNames();

    public Iterable<NamedScript> getAllNamedScripts();

    public NamedScript getNamedScript(String scriptName);

    public Script compileScript(ScriptDescriptor descriptor)
            throws ScriptException;
}
