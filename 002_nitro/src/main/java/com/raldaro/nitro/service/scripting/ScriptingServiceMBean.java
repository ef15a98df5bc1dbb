package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.sl.interfaces.scripting.PreparedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDefinition;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptInvocation;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptVerification;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptingException;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;

import java.io.IOException;
import java.util.List;

import javax.management.NotificationListener;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Management interface for the scripting service. It also listens for JMX notifications and
 * supports deployment through the parent interfaces it extends.
 */
public interface ScriptingServiceMBean extends AbstractNitrogenServiceMBean, DeploymentSupport, NotificationListener {

    /**
     * Get the count of script compilations.
     */
    public long getScriptCompilationCount();

    /**
     * Clears cached script state. Later lookups and preparations start again from the script
     * source.
     */
    void resetScriptCache();

    /**
     * Get the count of complete script compilations.
     */
    public long getScriptCompleteCompilationCount();

    /**
     * Looks up a script by name in the form used for persistence.
     */
    public PersistableScript getPersistableScript(String scriptName);

    /**
     * Look up a script by its id.
     * 
     * @param scriptId
     * @return the script
     * @throws ScriptNotAvailableException
     */
    public Script getScript(String scriptId) throws ScriptNotAvailableException;

    /**
     * Returns the reserved script variable names.
     * 
     * @return the reserved names
     */
    List<String> getReservedScriptVariableNames();

    /**
     * Returns the names of all scripts that are known to the service.
     */
    public List<String> getAllScriptNames();

    /**
     * Returns all named scripts.
     * 
     * @return all named scripts
     */
    public Iterable<NamedScript> getAllNamedScripts();

    /**
     * Looks up a single named script by its name.
     */
    public NamedScript getNamedScript(String name);

    /**
     * Creates a new ScriptDefinition.
     */
    ScriptDefinition createScriptDefinition(String scriptText);

    /**
     * Prepares the script for execution.
     * 
     * @param name name of the script to prepare
     * @throws ScriptingException if there were any compilation or API usage errors.
     */
    PreparedScript prepareScript(String name) throws ScriptingException;

    /**
     * Prepares the script for execution.
     * 
     * @param def details describing the script
     * @throws ScriptingException if there were any compilation or API usage errors.
     */
    PreparedScript prepareScript(ScriptDefinition def) throws ScriptingException;

    /**
     * Creates a {@link ScriptExecutionParams} instance.
     */
    ScriptExecutionParams createScriptExecutionParams();

    /**
     * Checks a script against the given verification. Problems are reported by throwing
     * ScriptingException.
     */
    void verify(ScriptVerification verification) throws ScriptingException;

    /**
     * Executes a script with the parameters defined in the ScriptInvocation.
     * 
     * @throws ScriptingException if there were any usage, compilation, or exec errors.
     */
    Object invoke(ScriptInvocation invocation) throws ScriptingException;

    /**
     * Looks up the script text by a {@link Class#getName() class name}.
     * 
     * @param prospectiveClassName the class name
     * @return the script text
     */
    String findScriptTextByClassName(String prospectiveClassName);

    /**
     * Returns an array of the used registry variables.
     * 
     * @param script the prepared script
     * 
     * @return the used registry variable names
     * 
     * @throws ScriptCompilationException
     * @throws ScriptNotAvailableException
     */
    String[] getUsedRegistryVariableNames(PreparedScript script) throws ScriptCompilationException, ScriptNotAvailableException;

    /** Starts a named diagnostic context (NDC) for logging. */
    public ScriptNDC startNDC(String name);

    /** Pushes a nested diagnostic context (NDC). */
    public ScriptNDC pushNDC(String nested);


    /**
     * Runs the script from the file
     *
     * @param scriptname
     * @return the script output
     * @throws ScriptingException
     * @throws IOException
     * @throws CompilationFailedException
     */
    String runScriptFromFileOnServer(String scriptname) throws ScriptingException, CompilationFailedException, IOException;

}
