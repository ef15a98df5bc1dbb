/*
 * Holds one script with its text, timeout, preprocessing queries, call declarations, preprocessed
 * variables and context, and runs it through a ScriptRuntime, compiling only when a class is first
 * needed. Every public run overload builds an Args object and hands it to the private
 * eleven-argument run. That method fills a seven-slot context array, lets the runtime execute the
 * script, adds to the invocation count and time, and unwraps single-value observed-data results.
 * Subclasses supply compilation, execution, metrics and the context array read by the nested call
 * method. The scripting service must be set with setScriptingServiceMBean before any run that
 * builds Args from an Object array or resolves a topology object id.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptUndefinedObservationException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Script
{
  /**
   * Slot count of the context array built in the private run, which allocates the same size with a
   * literal.
   */
  public static final int CONTEXT_ARGS_SIZE = 7;
  public static final long sExpireyPeriod = 30000L;
  public static long sCompileCount = 0L;

  public static long sCompleteCompileCount = 0L;
  public static final String CLASS_NAME = "className";
  public static final String SRC_CART = "cart";
  public static final String sGroovyFileExtension = ".groovy";
  public static final String sGroovy_1_5_4_LanguageKey = "GROOVY-1.5.4";
  public static final String sHardcodedScriptKey = "HARDCODED";
  public static final String[] sGroovy_1_5_4_SandboxAllowablePackagePrefixes = { "groovy.", "org.codehaus.groovy." };

  private long mTimeout;
  protected final String mScriptName;
  private String mScriptClassName = null;
  protected String mScriptText;
  /**
   * Shared by all instances so that each failed-compile placeholder class name gets a distinct
   * suffix, starting at 1.
   */
  private static final AtomicLong sUndefinedCount = new AtomicLong(1L);

  private long mCacheEvictTimeInMillis = -1L;

  /**
   * Set by getCompiledScriptClass; once non-null, this class never resets it, so compilation
   * happens at most until the first success.
   */
  protected Class mCompiledScriptClass = null;

  private String mDescription = null;
  private List<QueryText> mPreprocessingQueries = null;
  private List<ScriptCallDeclaration> mCallDeclarations = null;
  /**
   * Built lazily from mPreprocessingQueries by getNamedQueryDefintions, or replaced by a filtered
   * subset in filterQueryVariables.
   */
  private List<ScriptNamedQueryDefinition> mScriptNamedQueryDefinitions = null;

  private List<String> mScriptVariableNames = null;
  private int mStatementCount = 0;
  private List<String> mStmts = null;
  private List<ScriptPPVariable> mPPVars = null;

  private Map<String, String> mScriptContext = null;
  private ScriptingService mScriptingService = null;

  /**
   * Atomic counters let concurrent runs update them without locking; the getReset methods read and
   * zero them in one step.
   */
  private AtomicLong mInvocationCount = new AtomicLong(0L);
  private AtomicLong mInvocationTime = new AtomicLong(0L);

  /**
   * Read while holding the list's own monitor in getAverageWaitTimeForScriptThread.
   */
  private static LinkedList<Long> sWaitTimeForThread = new LinkedList();

  protected Script(String nameIn, String textIn, long timeout, String description, List<QueryText> preprocessQueries, List<ScriptCallDeclaration> callDeclarations, List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext)
  {
    this.mScriptName = nameIn;
    this.mScriptText = textIn;
    // A null context stays null, which getScriptContextVarialble checks for; otherwise the entries
    // are copied into an insertion-ordered map, so later changes to the caller's map do not reach
    // this script.
    if (scriptContext == null) {
      this.mScriptContext = null;
    } else {
      this.mScriptContext = new LinkedHashMap(4);
      for (Map.Entry entry : scriptContext.entrySet()) {
        String key = (String)entry.getKey();
        String value = (String)entry.getValue();
        this.mScriptContext.put(key, value);
      }
    }

    this.mTimeout = timeout;
    this.mDescription = description;
    // Each list argument is copied and null becomes an empty list, so these three lists are never
    // null afterwards.
    if (preprocessQueries != null)
      this.mPreprocessingQueries = new ArrayList(preprocessQueries);
    else {
      this.mPreprocessingQueries = new ArrayList();
    }
    if (callDeclarations != null)
      this.mCallDeclarations = new ArrayList(callDeclarations);
    else {
      this.mCallDeclarations = new ArrayList();
    }
    if (preprocessedVariables != null)
      this.mPPVars = new ArrayList(preprocessedVariables);
    else
      this.mPPVars = new ArrayList();
  }

  public Map<String, String> getScriptContext()
  {
    return this.mScriptContext;
  }

  /**
   * Returns null both when no context was given and when the name is absent from it.
   */
  public String getScriptContextVarialble(String name) {
    Map context = getScriptContext();
    if (context == null) {
      return null;
    }
    return (String)context.get(name);
  }

  /**
   * Must be called before makeArgs or resolveScopingId, since both dereference this service.
   */
  public void setScriptingServiceMBean(ScriptingService scriptingServiceIn)
  {
    this.mScriptingService = scriptingServiceIn;
  }

  public ScriptingService getScriptingServiceMBean()
  {
    return this.mScriptingService;
  }

  /**
   * Runs in the caller's thread at the current time with no scoping object, no query cache,
   * coherent results required, no variables and no mapping of arguments to variables; the
   * overloads below change only some of these defaults.
   */
  public Object run(Object[] argumentValues)
    throws ScriptException
  {
    return run(makeArgs(argumentValues),
      true,
      null,
      null,
      System.currentTimeMillis(),
      null,
      true,
      null,
      false,
      null,
      null);
  }

  public Object run(Args args) throws ScriptException
  {
    return run(args, false);
  }

  public Object run(Args args, boolean mapVariables) throws ScriptException
  {
    return run(args,
      true,
      null,
      null,
      System.currentTimeMillis(),
      null,
      true,
      null,
      mapVariables,
      null,
      null);
  }

  public Object run(Args args, boolean mapVariables, FrameworkResource frameworkResource, Object frameworkContext)
    throws ScriptException
  {
    return run(args,
      true,
      null,
      null,
      System.currentTimeMillis(),
      null,
      true,
      null,
      mapVariables,
      frameworkResource,
      frameworkContext);
  }

  public Object run(Object[] argumentValues, long time, QueryResultCache obqCacheToUse, boolean requireCoherentResults, Map<VariableName, Object> scriptVariables)
    throws ScriptException
  {
    return run(makeArgs(argumentValues),
      true,
      null,
      null,
      time,
      obqCacheToUse,
      requireCoherentResults,
      scriptVariables,
      false,
      null,
      null);
  }

  public Object run(Object[] argumentValues, long time, TopologyObject scopingTopologyObject, QueryResultCache obqCacheToUse, boolean requireCoherentResults, Map<VariableName, Object> scriptVariables)
    throws ScriptException
  {
    return run(makeArgs(argumentValues),
      true,
      null,
      scopingTopologyObject,
      time,
      obqCacheToUse,
      requireCoherentResults,
      scriptVariables,
      false,
      null,
      null);
  }

  /**
   * Resolves the id through the topology service first, then behaves like run(TopologyObject,
   * Object[]).
   */
  public Object run(String scopingTopologyObjectId, Object[] argumentValues)
    throws ScriptException
  {
    return run(resolveScopingId(scopingTopologyObjectId), argumentValues);
  }

  public Object run(TopologyObject scopingTopologyObject, Object[] argumentValues, long time)
    throws ScriptException
  {
    return run(makeArgs(argumentValues), true, null, scopingTopologyObject, time, null, true, null, false, null, null);
  }

  public Object run(String scopingTopologyObjectId, Object[] argumentValues, long time, QueryResultCache obqCacheToUse, boolean requireCoherentResults, Map<VariableName, Object> scriptVariables)
    throws ScriptException
  {
    return run(makeArgs(argumentValues),
      true,
      null,
      resolveScopingId(scopingTopologyObjectId),
      time,
      obqCacheToUse,
      requireCoherentResults,
      scriptVariables,
      false,
      null,
      null);
  }

  public Object run(TopologyObject scopingTopologyObject, Object[] argumentValues, long time, QueryResultCache obqCacheToUse, boolean requireCoherentResults, Map<VariableName, Object> scriptVariables)
    throws ScriptException
  {
    return run(makeArgs(argumentValues),
      true,
      null,
      scopingTopologyObject,
      time,
      obqCacheToUse,
      requireCoherentResults,
      scriptVariables,
      false,
      null,
      null);
  }

  private TopologyObject resolveScopingId(String scopingTopologyObjectId)
  {
    // Looks up the service registered under the Groovy language key with the name TopologyService,
    // then asks its service-layer object for the topology object with this id.
    FoglightServiceInterface service = (FoglightServiceInterface)getScriptingServiceMBean().getServices("GROOVY-1.5.4").get("TopologyService");
    TopologyServiceInterface tSL = (TopologyServiceInterface)service.getServiceLayerObject();
    return tSL.getObject(scopingTopologyObjectId);
  }

  public Object run(TopologyObject scopingTopologyObject)
    throws ScriptException
  {
    return run(makeArgs(new Object[0]),
      true,
      null,
      scopingTopologyObject,
      System.currentTimeMillis(),
      null,
      true,
      null,
      false,
      null,
      null);
  }

  public Object run(TopologyObject scopingTopologyObject, Object[] argumentValues)
    throws ScriptException
  {
    return run(makeArgs(argumentValues),
      true,
      null,
      scopingTopologyObject,
      System.currentTimeMillis(),
      null,
      true,
      null,
      false,
      null,
      null);
  }

  /**
   * Args comes from the scripting service, so this fails if setScriptingServiceMBean was never
   * called; the value returned by addAll is what callers receive.
   */
  private Args makeArgs(Object[] argumentValues)
  {
    Args a = this.mScriptingService.makeArgs();
    return a.addAll(argumentValues);
  }

  /**
   * Runs this script as a nested call: slot 1 of the subclass's context array must hold the
   * calling ScriptRuntime, whose priority and Java thread the new runtime reuses. Unlike the
   * private run, the elapsed time is added in a finally block, so a failing call still counts its
   * runtime.
   */
  public Object call(Args args)
    throws ScriptException
  {
    ScriptRuntime runtime = new ScriptRuntime();
    Object[] contextArgs = getContext();
    ScriptRuntime parentScriptRuntime = (ScriptRuntime)contextArgs[1];

    this.mInvocationCount.incrementAndGet();
    try
    {
      return runtime.call(this,
        args,
        true,
        parentScriptRuntime.getPriority(),
        parentScriptRuntime.getJavaThread(),
        getFrameworkCallback(),
        getFrameworkContext());
    } finally {
      this.mInvocationTime.addAndGet(runtime.getRuntimeInMillis());
    }
  }

  public String getName()
  {
    return this.mScriptName;
  }

  /**
   * Caches the class name on first use. If compilation throws or yields no class, a placeholder
   * such as script_UNDEFINED_CLASS_1 is stored instead and returned on later calls, even if
   * compilation would later succeed.
   */
  public synchronized String getClassName()
  {
    if (this.mScriptClassName == null) {
      Class clazz = null;
      try {
        clazz = getCompiledScriptClass();
      } catch (ScriptCompilationException sce) {
        ignore(sce);
      } catch (ScriptNotAvailableException snae) {
        ignore(snae);
      }
      this.mScriptClassName = (clazz == null ? "script_UNDEFINED_CLASS_" + sUndefinedCount.getAndIncrement() : clazz.getName());
    }

    return this.mScriptClassName;
  }

  private Object ignore(Object ignoreme)
  {
    return ignoreme;
  }

  public long getTimeoutInMillis()
  {
    return this.mTimeout;
  }

  public void setTimeoutInMillis(long timeoutInMillis)
  {
    this.mTimeout = timeoutInMillis;
  }

  public String getDescription()
  {
    return this.mDescription;
  }

  public List<ScriptPPVariable> getPreprocessedVariables()
  {
    return Collections.unmodifiableList(this.mPPVars);
  }

  /**
   * One name per preprocessed variable, in the same order.
   */
  public List<String> getParameterNames()
  {
    List vars = getPreprocessedVariables();

    List names = new ArrayList(vars.size());
    for (Iterator it = vars.iterator(); it.hasNext(); ) { ScriptPPVariable scriptPPVariable = (ScriptPPVariable)it.next();
      names.add(scriptPPVariable.getVariableName().getName()); }
    return names;
  }

  public String getText()
  {
    if (this.mScriptText == null) {
      throw new UnsupportedOperationException("TODO");
    }
    return this.mScriptText;
  }

  /**
   * Same defaults as run(Object[]), but passes the array so that slot 0 receives the allocation
   * count after the run.
   */
  public Object runFromTestHarness(Object[] argumentValues, long[] metricToMonitor)
    throws ScriptException
  {
    return run(makeArgs(argumentValues),
      true,
      metricToMonitor,
      null,
      System.currentTimeMillis(),
      null,
      true,
      null,
      false,
      null,
      null);
  }

  /**
   * Returns the internal list itself, so changes made through it are seen by
   * getNamedQueryDefintions and filterQueryVariables.
   */
  public List<QueryText> getPreprocessQueryTexts()
  {
    return this.mPreprocessingQueries;
  }

  public List<ScriptCallDeclaration> getCallDeclarations()
  {
    return this.mCallDeclarations;
  }

  /**
   * On first call builds one definition per preprocessing query, keeping their order; once
   * filterQueryVariables has run, its filtered list is returned instead.
   */
  protected synchronized List<ScriptNamedQueryDefinition> getNamedQueryDefintions()
  {
    if (this.mScriptNamedQueryDefinitions == null) {
      this.mScriptNamedQueryDefinitions = new LinkedList();

      Iterator qtit = getPreprocessQueryTexts().iterator();
      while (qtit.hasNext())
        this.mScriptNamedQueryDefinitions.add(new ScriptNamedQueryDefinition((QueryText)qtit.next()));
    }
    return this.mScriptNamedQueryDefinitions;
  }

  protected long getCacheEvictTimeInMillis()
  {
    return this.mCacheEvictTimeInMillis;
  }

  /**
   * Shared path for every public run. Context slots: 0 scoping topology object, 1 this runtime, 2
   * left null, 3 time as a Long, 4 query result cache, 5 coherent-results flag, 6 script
   * variables; getScopingTopologyObjectUniqueId reads slot 0.
   */
  private Object run(Args args, boolean doInCallersThread, long[] metricsToMonitor, TopologyObject scopingTopologyObject, long time, QueryResultCache queryResultCache, boolean requireCoherentResults, Map<VariableName, Object> scriptVariables, boolean mapInvocationArgumentsToScriptVariables, FrameworkResource frameworkResource, Object frameworkContext)
    throws ScriptException
  {
    ScriptRuntime runner = new ScriptRuntime();

    Object[] context = new Object[7];
    context[0] = scopingTopologyObject;
    context[1] = runner;
    context[2] = null;
    context[3] = new Long(time);
    context[4] = queryResultCache;
    context[5] = Boolean.valueOf(requireCoherentResults);
    context[6] = scriptVariables;

    args.setContext(context);

    // The count is raised before running, so an exception from runner.run leaves it incremented
    // while no time is added.
    this.mInvocationCount.incrementAndGet();

    runner.run(this, args, doInCallersThread, mapInvocationArgumentsToScriptVariables, frameworkResource, frameworkContext);

    this.mInvocationTime.addAndGet(runner.getRuntimeInMillis());

    // When the script does not run in the caller's thread, null is returned and neither metrics
    // nor the result are read.
    if (!doInCallersThread) {
      return null;
    }

    // The array needs at least one slot; only index 0 is written.
    if (metricsToMonitor != null) {
      runner.takeMetricSnapshot(false);
      metricsToMonitor[0] = runner.getAllocationCount();
    }

    Object result = runner.getReturnValue();
    // A single-point observed-data result, neither over a time period nor a set, is reduced to the
    // default value of the first observed data of the first topology object; each missing step
    // throws ScriptUndefinedObservationException with the query string. Any other result is
    // returned unchanged.
    if ((result instanceof ObservedDataQueryResult)) {
      ObservedDataQueryResult odqResult = (ObservedDataQueryResult)result;
      if ((!odqResult.isOverTimePeriod()) && (!odqResult.resolvesToSet()))
      {
        List topObjs = odqResult.getTopologyObjects();
        if (topObjs.isEmpty()) {
          throw new ScriptUndefinedObservationException("unable to find topology object", odqResult.getQueryString());
        }

        List obsData = odqResult.values((TopologyObject)topObjs.get(0));
        String topObjId = ((TopologyObject)topObjs.get(0)).getUniqueId();
        if (obsData == null) {
          throw new ScriptUndefinedObservationException("no observed data for topology object " + topObjId, odqResult.getQueryString());
        }

        if (obsData.isEmpty()) {
          throw new ScriptUndefinedObservationException("present but empty observed data for topology object " + topObjId, odqResult.getQueryString());
        }

        ObservedData odResult = (ObservedData)obsData.get(0);
        if (odResult == null) {
          throw new ScriptUndefinedObservationException("present but null observed data for topology object " + topObjId, odqResult.getQueryString());
        }

        return odResult.getDefaultValue();
      }
    }

    return result;
  }

  /**
   * Averages the first overNumWaitTimes entries with integer division: for entries 10, 20, 35 and
   * a count of 2 this gives 30 / 2 = 15. A count of zero or less, or an empty list, gives 0.
   */
  public static long getAverageWaitTimeForScriptThread(int overNumWaitTimes)
  {
    long total = 0L;
    int i = 0;
    synchronized (sWaitTimeForThread) {
      Iterator it = sWaitTimeForThread.iterator();
      while ((it.hasNext()) && (i < overNumWaitTimes)) {
        total += ((Long)it.next()).longValue();
        i++;
      }
    }
    return i == 0 ? 0L : total / i;
  }

  /**
   * Names over 32 characters are replaced by the class name, which may be a placeholder if
   * compilation failed; names of 32 characters or fewer are returned unchanged.
   */
  public String getScriptID()
  {
    String name = getName();
    if (name.length() > 32) {
      name = getClassName();
    }
    return name;
  }

  public long getInvocationCount()
  {
    return this.mInvocationCount.get();
  }

  /**
   * Reads and zeroes the count atomically, so increments arriving between the read and the reset
   * are not lost.
   */
  public long getResetInvocationCount()
  {
    return this.mInvocationCount.getAndSet(0L);
  }

  public long getInvocationTime()
  {
    return this.mInvocationTime.get();
  }

  public long getResetInvocationTime()
  {
    return this.mInvocationTime.getAndSet(0L);
  }

  /**
   * Retries while compileScript returns null, up to 1000 attempts; an exception from compileScript
   * ends the loop at once and propagates. Because the method is synchronized, callers that come
   * later reuse the stored class rather than compiling again.
   */
  protected synchronized Class getCompiledScriptClass() throws ScriptCompilationException, ScriptNotAvailableException
  {
    int count = 0;
    while ((this.mCompiledScriptClass == null) && (count < 1000)) {
      this.mCompiledScriptClass = compileScript();
      count++;
    }

    if (this.mCompiledScriptClass == null) {
      throw new ScriptCompilationException("Compile attempt limit exceeded on: " + getName());
    }

    return this.mCompiledScriptClass;
  }

  /**
   * Returns null when args or its context is null, or when slot 0 does not hold a TopologyObject.
   */
  protected String getScopingTopologyObjectUniqueId(Args args)
  {
    String uniqueId = null;

    if ((args != null) && (args.getContext() != null)) {
      Object[] context = args.getContext();
      if ((context[0] != null) && ((context[0] instanceof TopologyObject))) {
        TopologyObject scopingTopologyObject = (TopologyObject)context[0];
        uniqueId = scopingTopologyObject.getUniqueId();
      }
    }
    return uniqueId;
  }

  /**
   * Copies the collection, so later changes made by the caller are not seen here.
   */
  protected void setScriptVariableNames(Collection<String> variableNames)
  {
    this.mScriptVariableNames = new ArrayList(variableNames.size());
    this.mScriptVariableNames.addAll(variableNames);
  }

  protected List<String> getScriptVariableNames()
  {
    return this.mScriptVariableNames;
  }

  protected void setScriptStatementCount(int statementCount)
  {
    this.mStatementCount = statementCount;
  }

  protected int getScriptStatementCount()
  {
    return this.mStatementCount;
  }

  /**
   * Stores the given list itself, not a copy.
   */
  protected void setScriptStatements(List<String> stmts)
  {
    this.mStmts = stmts;
  }

  protected List<String> getScriptStatements()
  {
    return this.mStmts;
  }

  /**
   * Replaces the named query definitions with only those preprocessing queries whose name appears
   * in the given collection, keeping query order; getNamedQueryDefintions then returns this
   * filtered list.
   */
  protected synchronized void filterQueryVariables(Collection<String> usedQueryVariableNames)
  {
    this.mScriptNamedQueryDefinitions = new LinkedList();
    Iterator qtit = getPreprocessQueryTexts().iterator();
    while (qtit.hasNext()) {
      QueryText qText = (QueryText)qtit.next();
      if (usedQueryVariableNames.contains(qText.getName()))
        this.mScriptNamedQueryDefinitions.add(new ScriptNamedQueryDefinition(qText));
    }
  }

  protected abstract Object exec(ScriptRuntime runtime, Args args, boolean mapArgsToVariables, FrameworkResource frameworkResource, Object frameworkContext)
    throws ScriptRuntimeException, ScriptNotAvailableException;

  /**
   * Second exec form, taking the FrameworkCallback that call obtains from getFrameworkCallback
   * instead of a FrameworkResource.
   */
  protected abstract Object exec(ScriptRuntime runtime, Args args, boolean mapArgsToVariables, FrameworkCallback frameworkCallback, Object frameworkContext)
    throws ScriptRuntimeException, ScriptNotAvailableException;

  protected abstract Class compileScript()
    throws ScriptCompilationException, ScriptNotAvailableException;

  protected abstract long[] getMetrics(Object source);

  public abstract void verify(String scriptText, boolean strict)
    throws ScriptCompilationException;

  /**
   * call casts slot 1 of the returned array to ScriptRuntime, so implementations must put the
   * current runtime there.
   */
  protected abstract Object[] getContext();

  protected abstract FrameworkCallback getFrameworkCallback();

  protected abstract Object getFrameworkContext();

  /**
   * Takes the arguments, scoping object and variables from params and uses the usual defaults for
   * everything else, including the current time.
   */
  public Object run(ScriptExecutionParams params)
    throws ScriptException
  {
    return run(params.getArgs(), 
      true, 
      null, 
      params.getScopingObject(), 
      System.currentTimeMillis(), 
      null, 
      true, 
      params.getVariables(), 
      false, 
      null, 
      null);
  }
}
