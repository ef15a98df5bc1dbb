/*
 * Builds Groovy 1.5.4 versions of scripts, observed data, service interfaces, args and query
 * results for the scripting layer. buildQueryResult rebuilds an observed-data result by wrapping
 * every value through buildObservedData, keeping each topology object's list and the objects'
 * order. Topology results are wrapped whole, and any other result is returned unchanged.
 */
package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.FoglightServiceInterface;
import com.raldaro.nitro.service.scripting.ObservedData;
import com.raldaro.nitro.service.scripting.ObservedDataQueryResult;
import com.raldaro.nitro.service.scripting.QueryResult;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.TopologyQueryResult;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Groovy_1_5_4_ScriptFactoryService extends AbstractNitrogenService implements
        Groovy_1_5_4_ScriptFactoryServiceMBean {

    public Script buildScript(String scriptName, String script, long scriptId, long version, String classAndScriptName, 
                              List<QueryText> preQueries, List<ScriptCallDeclaration> callDeclarations, List<ScriptPPVariable> preprocessedVariables,
                              Map<String, String> scriptContext) {
        // The version is passed as the script's modification time and classAndScriptName as its
        // reference; scriptId is not passed on.
        return new Groovy_1_5_4_Script(scriptName, script, version, classAndScriptName, preQueries, callDeclarations, preprocessedVariables, scriptContext);
    }

    public ObservedData buildObservedData(ObservedData observedData) {
        return new Groovy_1_5_4_ObservedData(observedData);
    }

    public FoglightServiceInterface buildFoglightServiceInterface(FoglightServiceInterface foglightServiceInterface) {
        return new Groovy_1_5_4_FoglightServiceInterface(foglightServiceInterface);
    }

    public Args buildArgs() {
        return new Groovy_1_5_4_Args();
    }

    public QueryResult buildQueryResult(QueryResult queryResult) {

        if (queryResult instanceof ObservedDataQueryResult) {

            ObservedDataQueryResult odqr = (ObservedDataQueryResult)queryResult;

            // Convert observed data to Groovy variants
            LinkedHashMap<TopologyObject, List<ObservedData>> topologyObjectToObservedValues = new LinkedHashMap<TopologyObject, List<ObservedData>>(4);

            Iterator it = odqr.getTopologyObjects().iterator();
            while (it.hasNext()) {
                TopologyObject tobj = (TopologyObject) it.next();
                List values = odqr.values(tobj);
                List<ObservedData> groovyValues = new ArrayList<ObservedData>(values.size());
                Iterator valueIt = values.iterator();
                while (valueIt.hasNext()) {
                    // Each value is wrapped individually, so every list keeps its length and
                    // order.
                    groovyValues.add(buildObservedData((ObservedData) valueIt.next()));
                }
                topologyObjectToObservedValues.put(tobj, groovyValues);
            }

            // The set, time-period, query string and data name flags are carried over, so only the
            // values change type.
            return new Groovy_1_5_4_ObservedDataQueryResult(odqr.resolvesToSet(), odqr.isOverTimePeriod(), odqr.getQueryString(), odqr.getObservedDataName(), topologyObjectToObservedValues);

        } else if (queryResult instanceof TopologyQueryResult) {
            return new Groovy_1_5_4_TopologyQueryResult((TopologyQueryResult)queryResult);
        }

        return queryResult;

    }
}
