/*
 * Creates a Script from its name, text, timeout, cache eviction time, description, preprocessing
 * queries, call declarations, preprocessed variables and context. Also produces observed data,
 * query results and service objects from instances passed to it, and supplies new Args.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;

import java.util.List;
import java.util.Map;

public interface ScriptFactory
{
  public abstract Script buildScript(String scriptName, String scriptText, long timeoutInMillis, long cacheEvictTimeInMillis, String description, List<QueryText> preprocessingQueries, List<ScriptCallDeclaration> callDeclarations, List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext);

  public abstract ObservedData buildObservedData(ObservedData observedData);

  public abstract QueryResult buildQueryResult(QueryResult queryResult);

  public abstract FoglightServiceInterface buildFoglightServiceInterface(FoglightServiceInterface service);

  public abstract Args buildArgs();
}
