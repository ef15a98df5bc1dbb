/*
 * Holds script source text and, after init, its compiled script plus the observed-data queries the
 * script declares for preprocessing. init compiles the text through the scripting service and
 * resolves each declared query through the query service, sorting the queries into top-level and
 * instance-bound maps. getQueries exposes both maps, and evaluate runs the compiled script. The
 * remaining methods move the name attribute and the text content to and from XML for the JiBX
 * runtime.
 */
package com.raldaro.nitro.service.rule.expression;

import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.QueryResultCache;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Represents a script code instance that can be evaluated.
 *
 */
@Hibernated
public class Expression extends RuleVariable implements IUnmarshallable, IMarshallable {
    private static final long serialVersionUID = -5589735553890982604L;
    /**
     * These maps and mScript are transient and rebuilt only by compile, so init must run after
     * creation or restoration before evaluate or getQueries.
     */
    protected transient Map<String, QueryDefinition> mTopLevelQueryDefinitions = new HashMap<>(4);
    protected transient Map<String, QueryDefinition> mInstanceBoundQueryDefinitions = new HashMap<>(4);
    private transient Script mScript;
    /**
     * Names the binding factory this class is bound through.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    protected Expression() {}

    public Expression(String name, String text) {
        super(name, text);
    }

    public void init(ScriptingServiceMBean scriptingService, QueryServiceMBean queryService,
                     Principal securityPrincipal, TopologyType scopingObjectType) throws ScriptException, QueryVerificationException {
        compile(scriptingService, queryService, securityPrincipal, scopingObjectType);
    }

    protected void compile(ScriptingServiceMBean scriptingService, QueryServiceMBean queryService,
                           Principal securityPrincipal, TopologyType scopingObjectType) throws ScriptException, QueryVerificationException {
        // New maps are created so that a recompile drops the queries of the previous text instead
        // of merging with them.
        mTopLevelQueryDefinitions = new HashMap<>(4);
        mInstanceBoundQueryDefinitions = new HashMap<>(4);
        mScript = scriptingService.compileScript(ScriptDescriptor.newDescriptor(mText));
        List<QueryText> queryTexts = mScript.getPreprocessQueryTexts();
        for (QueryText qt : queryTexts) {
            // A null scoping type resolves the query unscoped; otherwise it is resolved against
            // that topology type.
            QueryDefinition q = scopingObjectType == null ? queryService.getQueryDefinition(qt.getText()) : queryService.getQueryDefinition(qt.getText(),
                    scopingObjectType);
            // Queries not for observed data are dropped; the others are keyed by the query text's
            // name, so a repeated name keeps the last definition.
            if (q.isForObservedData()) {
                if (q.isInstanceBound()) {
                    mInstanceBoundQueryDefinitions.put(qt.getName(), q);
                } else
                    mTopLevelQueryDefinitions.put(qt.getName(), q);
            }
        }
    }

    public Map<String, QueryDefinition> getQueries() {
        Map<String, QueryDefinition> map = new HashMap<>(4);
        // Instance-bound entries are added second, so they win for a name present in both maps;
        // the result is a read-only copy that a later compile leaves unchanged.
        map.putAll(mTopLevelQueryDefinitions);
        map.putAll(mInstanceBoundQueryDefinitions);
        return Collections.unmodifiableMap(map);
    }

    public Object evaluate(String topologyObjectUniqueID, long timeStamp, QueryResultCache queryResultCache,
                           Map<VariableName, Object> vars) throws ScriptException {
        // A non-null object ID runs the script bound to that topology object, while null runs it
        // unbound; both calls pass no positional arguments.
        if (topologyObjectUniqueID != null)
            return mScript.run(topologyObjectUniqueID, new Object[0], timeStamp, queryResultCache, false, vars);
        else
            return mScript.run(new Object[0], timeStamp, queryResultCache, false, vars);
    }

    public Object evaluate(String topologyObjectUniqueID, long timeStamp, Map<VariableName, Object> vars) throws ScriptException {
        // Takes its cache from QueryResultCache.makeStrong on every call, for callers that have no
        // cache to share between evaluations.
        QueryResultCache cache = QueryResultCache.makeStrong();
        return evaluate(topologyObjectUniqueID, timeStamp, cache, vars);
    }

    //=== JIBX ============================================================================================ JIBX =

    public static Expression JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
        return new Expression();
    }

    @SuppressWarnings("Duplicates")
    public final Expression JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(this);
        // The name attribute is optional; when it is absent mName becomes null, and marshalling
        // then leaves the attribute out.
        mName = ctx.attributeText(null, "name", null);
        ctx.popObject();
        return this;
    }

    @SuppressWarnings("Duplicates")
    public final Expression JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        mText = ctx.parseContentText();
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Delegates to the unmarshaller at index 58, the same index marshal uses and JiBX_getIndex
        // returns, so the three must stay in step.
        ctx.getUnmarshaller(58).unmarshal(this, ctx);
    }

    @SuppressWarnings("Duplicates")
    public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        if (mName != null) ctx.attribute(0, "name", mName);
        ctx.popObject();
    }

    @SuppressWarnings("Duplicates")
    public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // Writes the text as CDATA only when it is present, rethrowing a writer IOException as
        // JiBXException.
        if (mText != null) { try { ctx.writeCData(mText); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); } }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(58, "com.raldaro.nitro.service.rule.expression.Expression").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 58;
    }
}
