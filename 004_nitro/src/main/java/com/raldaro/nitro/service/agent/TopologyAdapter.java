package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.regexp.Regexp;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.util.DebugUtil;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.MetricHelper;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.wcf.datasupport.util.ConversionUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Topology adapter for CDT data.
 */
class TopologyAdapter implements TreeDataTransform, Debug {
    /**
     * Log category.
     */
    private static final LogCategory CAT = LogCategory.getInstance(TopologyAdapter.class);

    /**
     * Locale specification separater character.  The format of the locale specification is {@code language[_country[_variant]]}.
     *
     * @see Locale
     */
    private static final char LOCALE_PART_SEPARATER = '_';

    /**
     * Name of the base agent type.
     */
    private static final String AGENT_BASE_TYPE_NAME = "Agent";

    /**
     * Name of the optional agent ID attribute.
     */
    private static final String AGENT_ID_ATTR_NAME = "agentID";

    /**
     * Unspecified agent ID (default).
     */
    private static final int UNKNOWN_AGENT_ID = 0;

    /**
     * Default units of measurement.
     */
    private static final Unit DEFAULT_UNIT = Unit.COUNT;

    /**
     * System ID, used in diagnostics.
     */
    private final String mCdtSystemId;

    /**
     * Topology service used by this adapter.
     */
    private final TopologyServiceMBean mTopologySvc;

    /**
     * Query service used by this adapter.
     */
    private final QueryServiceMBean mQuerySvc;

    /**
     * Scripting service used by this adapter.
     */
    private final ScriptingServiceMBean mScriptingSvc;

    /**
     * Action to execute, on the current topology node.
     */
    private ActionHolder mActionHolder;

    /**
     * Canonical data model factory.
     */
    private final CanonicalFactory mFactory;

    /**
     * Map of agent properties, returned by the data provider.
     */
    private final Map mAgentInfo;

    /**
     * Agent ID.
     */
    private int mAgentID;

    /**
     * Start timestamp (used for statistics).
     */
    private final long mStartTimeNanos;

    /**
     * Statistics.
     */
    private final CdtStats mStats;

    /**
     * Current context.
     */
    private Context mContext;

    /**
     * Topology update list.
     */
    private List<TopologyUpdate> mUpdateList;

    /**
     * First observation group.
     */
    private final ObservationGroup mObservationGroup;

    /**
     * Agent topology object, looked up on first use.
     */
    private TopologyObject mAgent;

    /**
     * True if this CDT has been aborted.
     */
    private boolean mAborted = false;

    /**
     * Thread that created this object; for diagnostics.
     */
    private final Thread mOwningThread = Thread.currentThread();

    /**
     * Create a new topology adapter.
     *
     * @param factory canonical model factory.
     * @param querySvc query service.
     * @param topologySvc topology service.
     * @param scriptingServiceMBean scripting service.
     * @param actionHolder holder for actions to run at the start of the tree.
     * @param agentInfo agent properties received from the data provider.
     * @param agentId default Agent object ID.
     * @param cdtSystemId CDT system ID.
     * @param stats statistics object updated by this class.
     */
    private TopologyAdapter(CanonicalFactory factory, QueryServiceMBean querySvc, TopologyServiceMBean topologySvc,
            ScriptingServiceMBean scriptingServiceMBean, ActionHolder actionHolder, Map agentInfo, int agentId,
            String cdtSystemId, CdtStats stats) {
        mStartTimeNanos = System.nanoTime();
        mStats = stats;
        mCdtSystemId = cdtSystemId;
        mTopologySvc = topologySvc;
        mQuerySvc = querySvc;
        mScriptingSvc = scriptingServiceMBean;
        mActionHolder = actionHolder;
        mFactory = factory;
        mContext = null;
        mUpdateList = new ArrayList<TopologyUpdate>();
        mObservationGroup = new ObservationGroup(mFactory.createNode(), null);
        mAgent = null;
        mAgentInfo = agentInfo != null ? agentInfo : Collections.EMPTY_MAP;
        mAgentID = agentId;
    }

    /**
     * Process the start of a node.
     *
     * @param name node name.
     */
    public void pushNode(String name) {
        try {
            if (DEBUG && DEBUG_LEVEL >= 3) {
                CAT.debug("pushNode: '" + name + "', ctx: " + mContext);
            }
            // The context is pushed even when aborted so that every pushNode still pairs with a
            // popNode, and popNode can restore the action holder saved in it.
            mContext = new Context(mContext, mActionHolder, name);
            if (mAborted) {
                CAT.debug("pushNode: CDT has been aborted.");
            } else {
                if (mActionHolder != null) {
                    // The holder is replaced by the matching child; once null, the whole subtree
                    // runs no actions until popNode restores the parent's holder.
                    mActionHolder = mActionHolder.getActionForNode(name);
                    if (mActionHolder == null) {
                        CAT.logOnce("noTransform", new Object[] { name, mContext.getExpressionPath() });
                    }
                }
                if (DEBUG && DEBUG_LEVEL >= 3) {
                    CAT.debug("pushNode: actions: " + mActionHolder);
                }
                if (mActionHolder != null) {
                    mActionHolder.runActions(name, mContext);
                }
            }
        } catch (Exception ex) {
            rethrowAsRuntimeException(ex);
        }
    }


    /**
     * Process the end of a node.
     */
    public void popNode() {
        try {
            if (mContext == null) {
                throw new IllegalStateException("No current node.");
            }
            // This restores the holder that was current before the matching pushNode, which the
            // Context captured on creation.
            mActionHolder = mContext.getActionHolder();
            mContext = mContext.getParent();
            if (DEBUG && DEBUG_LEVEL >= 3) {
                CAT.debug("popNode: ctx: " + mContext);
                CAT.debug("popNode: actions: " + mActionHolder);
                CAT.debug("popNode: node: " + mObservationGroup);
            }
            if (mAborted) {
                CAT.debug("popNode: CDT has been aborted.");
            } else {
                // If we are at the root, run the scheduled updates.
                if (mContext == null) {
                    runUpdates();
                }
            }
        } catch (Exception ex) {
            rethrowAsRuntimeException(ex);
        }
    }

    /**
     * Process a value in the tree.
     *
     * @param unit units of measurement (may be {@code null}).
     * @param sampleRateMillis sampling rate.
     * @param timestamp time at the end of the sampling period (0 if absent).
     * @param value scalar value.
     * @param nonScalarValue non-scalar value; overrides the scalar value if specified.
     */
    public void processValue(Unit unit, long sampleRateMillis, long timestamp, double value, Object nonScalarValue) {
        try {
            if (DEBUG && DEBUG_LEVEL >= 3) {
                CAT.debug("pushValue: ctx: " + mContext);
                CAT.debug("pushValue: actions: " + mActionHolder);
            }
            if (mAborted) {
                CAT.debug("pushValue: CDT has been aborted.");
            } else {
                if (mActionHolder != null) {
                    mActionHolder.runActions(unit, sampleRateMillis, timestamp, value, nonScalarValue, mContext);
                }
            }
        } catch (Exception ex) {
            rethrowAsRuntimeException(ex);
        }
    }

    /**
     * Process the node end and return the tree data.  This is the end of the current CDT flow.
     *
     * @return data holder for the resulting node tree; {@code null} if the CDT has been aborted.
     */
    public DataHolder getResults() {
        try {
            if (mOwningThread != Thread.currentThread()) {
                CAT.logOnce("threadMismatch", mCdtSystemId, new IllegalStateException("Transform object is not owned by current thread; owner: "
                        + mOwningThread + ", current: " + Thread.currentThread()));
            }
            if (mContext != null) {
                throw new IllegalStateException("Still in the middle of the tree.");
            }
            if (mAborted) {
                CAT.debug("getResults: CDT has been aborted.");
                return null;
            }
            Node node = mObservationGroup.getNode();
            if (DEBUG) {
                DebugUtil.dumpToLog(node);
            }
            long totalCDTTimeNanos = System.nanoTime() - mStartTimeNanos;
            mStats.reportTransformFinished(totalCDTTimeNanos, node);
            return new CanonicalDataHolder(node);
        } catch (Exception ex) {
            rethrowAsRuntimeException(ex);
            return null;
        }
    }

    /**
     * Rethrow the exception as a runtime exception indicating problems with processing incoming data.
     *
     * @param ex exception to rethrow.
     */
    private void rethrowAsRuntimeException(Exception ex) {
        mStats.reportException();
        if (mContext != null) {
            throw new IllegalStateException("Error processing incoming data for node path: "
                    + mContext.getExpressionPath() + ": " + ex, ex);
        } else {
            throw new IllegalStateException("Error processing incoming data for root node: "
                    + mCdtSystemId + ": " + ex, ex);
        }
    }

    /**
     * Add an update item.
     *
     * @param upd update item.
     */
    private void addUpdateItem(TopologyUpdate upd) {
        mUpdateList.add(upd);
    }

    /**
     * Merge the shells of all scheduled updates using the topology service and hand the merged objects back to the
     * updates.
     */
    private void runUpdates() {
        List<TopologyObject> shells = new ArrayList<TopologyObject>();
        for (int i = 0; i < mUpdateList.size();i++) {
            shells.add(mUpdateList.get(i).getShell());
        }
        // mergeData is assumed to return one object per shell in the same order, since results are
        // matched back by index.
        List<TopologyObject> objs = mTopologySvc.mergeData(shells);
        for (int i = 0; i < objs.size();i++) {
            mUpdateList.get(i).replaceShell(objs.get(i));
        }
    }

    /**
     * Get the agent object with a given ID (base type name is Agent and property name is agentID).
     *
     * @param agentID agent ID.
     * @param ctx context; used in diagnostics.
     * @return topology object for the agent.
     */
    private TopologyObject getAgent(int agentID, Context ctx) {
        if (agentID == UNKNOWN_AGENT_ID) {
            if (DEBUG) {
                CAT.debug("getAgent: ignoring null agent ID: " + agentID);
            }
            return null;
        }
        // The resulting query has the form Agent : agentID = '42' for an agentID of 42.
        String query = AGENT_BASE_TYPE_NAME + " : " + AGENT_ID_ATTR_NAME + " = '" + agentID + "'";
        if (DEBUG) {
            CAT.debug("getAgent: Executing agent query: " + query);
        }
        try {
            Set<TopologyObject> objects = mQuerySvc.queryTopologyObjects(query);
            // Zero or several matches both yield null, so callers see a missing agent either way.
            if (objects == null || objects.size() == 0) {
                CAT.log("agentNotFound", new Object[] { new Integer(agentID), ctx.getExpressionPath() });
                return null;
            } else if (objects.size() > 1) {
                CAT.log("tooManyAgents", new Object[] { new Integer(agentID), ctx.getExpressionPath() });
                return null;
            } else {
                TopologyObject res = objects.iterator().next();
                if (DEBUG) {
                    CAT.debug("getAgent: id: " + agentID + ", type name: " + res.getType().getName());
                }
                // Re-fetch the object from the topology service.
                res = mTopologySvc.getObject(res.getUniqueId());
                return res;
            }
        } catch (QueryVerificationException ex) {
            CAT.errorUnexpected("Agent query parsing failed: " + query, ex);
            return null;
        }
    }

    /**
     * Get the locale specified by the variable reference.
     *
     * @param ctx processing context.
     * @param localeVarRef variable reference for the locale specification.
     * @return locale specified by the variable reference, or default locale if the variable is {@code null}.
     */
    static Locale getLocale(Context ctx, VarRef localeVarRef) {
        Locale locale = Locale.getDefault();
        if (localeVarRef != null) {
            Object localeVal = localeVarRef.resolve(ctx);
            if (!(localeVal instanceof String)) {
                throw new IllegalArgumentException("Locale specification is not a string: " + localeVal);
            }
            String localeStr = (String) localeVal;
            String language = localeStr;
            String country = "";
            String variant = "";
            // For example, "en_US_POSIX" splits into language "en", country "US" and variant
            // "POSIX"; "en" alone keeps an empty country and variant.
            int underscore = localeStr.indexOf(LOCALE_PART_SEPARATER);
            if (underscore >= 0) {
                language = localeStr.substring(0, underscore);
                int nextUnderscore = localeStr.indexOf(LOCALE_PART_SEPARATER, underscore + 1);
                if (nextUnderscore >= 0) {
                    country = localeStr.substring(underscore + 1, nextUnderscore);
                    variant = localeStr.substring(nextUnderscore + 1);
                } else {
                    country = localeStr.substring(underscore + 1);
                }
            }
            locale = new Locale(language, country, variant);
        }
        return locale;
    }

    /**
     * Adapter configuration with action holder and canonical data factory.
     */
    static final class ConfigImpl implements TreeDataTransform.Config {
        /**
         * Canonical data factory.
         */
        private final CanonicalFactory mCanonicalFactory;

        /**
         * Query service.
         */
        private final QueryServiceMBean mQuerySvc;

        /**
         * Topology service.
         */
        private final TopologyServiceMBean mTopologySvc;

        /**
         * Scripting service.
         */
        private final ScriptingServiceMBean mScriptingSvc;

        /**
         * CDT internal representation.
         */
        private final ActionHolder mActionHolder;

        /**
         * CDT system ID.
         */
        private final String mCdtSystemId;

        /**
         * Statistics object updated by this adapter.
         */
        private final CdtStats mStats;

        /**
         * Create a new config object.
         *
         * @param factory canonical data factory.
         * @param querySvc query service.
         * @param topologySvc topology service.
         * @param scriptingSvc scripting service.
         * @param actionHolder internal representation of the CDT tree.
         * @param cdtSystemId CDT system ID (for diagnostics).
         * @param stats statistics object updated by the adapter.
         */
        ConfigImpl(CanonicalFactory factory, QueryServiceMBean querySvc, TopologyServiceMBean topologySvc,
                ScriptingServiceMBean scriptingSvc, ActionHolder actionHolder, String cdtSystemId, CdtStats stats) {
            mStats = stats;
            mQuerySvc = querySvc;
            mCanonicalFactory = factory;
            mTopologySvc = topologySvc;
            mScriptingSvc = scriptingSvc;
            mActionHolder = actionHolder;
            mCdtSystemId = cdtSystemId;
        }

        /**
         * Create a new transform processor instance.
         *
         * @param map agent information received by the data provider.
         * @param agentId default agent ID; may be used by the transformer to find the agent object.
         * @return processor instance.
         */
        public TreeDataTransform createProcessor(Map map, int agentId) {
            mStats.reportTransformCreated();
            return new TopologyAdapter(mCanonicalFactory, mQuerySvc, mTopologySvc, mScriptingSvc, mActionHolder, map, agentId, mCdtSystemId, mStats);
        }
    }

    /**
     * Abstract base class for adapter action holder, implementing node matching logic.
     */
    public static abstract class AbstractActionHolder implements ActionHolder {
        /**
         * Pattern for node matching.
         */
        private final String mPattern;

        /**
         * Regex for pattern matching.
         */
        private final Regexp mRegex;

        /**
         * Create a general action holder (matches all nodes).
         */
        public AbstractActionHolder() {
            mPattern = null;
            mRegex = null;
        }

        /**
         * Create a string action holder (matches nodes with the given name).
         *
         * @param pattern pattern (node name).
         */
        public AbstractActionHolder(String pattern) {
            mPattern = pattern;
            mRegex = null;
        }

        /**
         * Create a regex action holder.
         *
         * @param regex regex for pattern matching.
         */
        public AbstractActionHolder(Regexp regex) {
            mPattern = regex.getPattern();
            mRegex = regex;
        }

        /**
         * Get the pattern of the transformation nodes which uses this action holder.
         *
         * @return pattern (node name or regex pattern); {@code null} if the holder matches all nodes.
         */
        public String getPattern() {
            return mPattern;
        }

        /**
         * Check if the node matches this action holder's pattern.
         *
         * @param nodeName name of the node.
         * @return {@code true} if the node matches the pattern.
         */
        public boolean matches(String nodeName) {
            if (mRegex != null) {
                return mRegex.match(nodeName) != null;
            } else if (mPattern != null) {
                return mPattern.equals(nodeName);
            } else {
                return true;
            }
        }
    }

    /**
     * Action holder that also contains other action holders for child nodes.
     */
    public static final class ActionHolderImpl extends AbstractActionHolder {
        /**
         * Action holders for child nodes.
         */
        private final List mChildActions;

        /**
         * Actions to run when a matching node is encountered.
         */
        private final List mNodeActions;

        /**
         * Actions to run when a value is encountered.
         */
        private final List mValueActions;

        /**
         * Create an empty action holder.
         */
        public ActionHolderImpl() {
            mChildActions = new ArrayList();
            mNodeActions = new ArrayList();
            mValueActions = new ArrayList();
        }

        /**
         * Create a string action holder.
         *
         * @param pattern node name pattern.
         */
        public ActionHolderImpl(String pattern) {
            super(pattern);
            mChildActions = new ArrayList();
            mNodeActions = new ArrayList();
            mValueActions = new ArrayList();
        }

        /**
         * Create a regex action holder.
         *
         * @param regex regular expression for the node matching pattern.
         */
        public ActionHolderImpl(Regexp regex) {
            super(regex);
            mChildActions = new ArrayList();
            mNodeActions = new ArrayList();
            mValueActions = new ArrayList();
        }

        /**
         * Run actions associated with a new node.
         *
         * @param name node name.
         * @param ctx current context.
         */
        public void runActions(String name, Context ctx) {
            for (Iterator it = mNodeActions.iterator(); it.hasNext();) {
                TopologyAdapter.Action a = (TopologyAdapter.Action) it.next();
                if (Debug.DEBUG && Debug.DEBUG_LEVEL >= 3) {
                    CAT.debug("runActions(name): " + a);
                }
                a.pushNode(name, ctx);
            }
        }

        /**
         * Run actions associated with a value.
         *
         * @param unit units of measurement (may be absent).
         * @param sampleRateMillis sampling rate.
         * @param timestamp time at the end of the period (0 if absent).
         * @param value scalar value.
         * @param nonScalarValue non-scalar value (overrides the scalar value if present).
         * @param ctx current processing context.
         */
        public void runActions(Unit unit, long sampleRateMillis, long timestamp, double value, Object nonScalarValue,
                Context ctx) {
            if (mValueActions.isEmpty()) {
                CAT.logOnce("noValueAction", new Object[] { ctx.getExpressionPath() });
            }
            for (Iterator it = mValueActions.iterator(); it.hasNext();) {
                TopologyAdapter.Action a = (TopologyAdapter.Action) it.next();
                if (Debug.DEBUG && Debug.DEBUG_LEVEL >= 3) {
                    CAT.debug("runActions(value): " + a);
                }
                a.pushValue(ctx, unit, sampleRateMillis, timestamp, value, nonScalarValue);
            }
        }

        /**
         * Get the next action for the node with the given name, searching this action's children.
         *
         * @param nodeName node name.
         * @return action holder for the node; {@code null} if none matches.
         */
        public ActionHolder getActionForNode(String nodeName) {
            for (Iterator it = mChildActions.iterator(); it.hasNext();) {
                ActionHolder actionHolder = (ActionHolder) it.next();
                if (actionHolder.matches(nodeName)) {
                    return actionHolder;
                }
            }
            return null;
        }

        /**
         * Add an action holder for a child node.
         *
         * @param a action holder to add.
         */
        public void addChild(ActionHolder a) {
            mChildActions.add(a);
        }

        /**
         * Add an action to run when a matching node is encountered.
         *
         * @param a action to add.
         */
        public void addNodeAction(Action a) {
            mNodeActions.add(a);
        }

        /**
         * Add an action to run when a matching value is encountered.
         *
         * @param a action to add.
         */
        public void addValueAction(Action a) {
            mValueActions.add(a);
        }

        /**
         * Get the list of children for this action holder.
         *
         * @return list of children; never {@code null}.
         */
        public List getChildren() {
            return mChildActions;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "ActionHolder(" + getPattern() + ", " + mNodeActions + ", " + mValueActions + ")";
        }
    }

    /**
     * Adapter for transform delegates.
     */
    public static final class ActionHolderDelegate extends AbstractActionHolder {
        /**
         * Delegate reference ID.
         */
        private String mRefId;

        /**
         * Delegate.
         */
        private ActionHolder mDelegate;

        /**
         * Create a string action holder delegate.
         *
         * @param refId delegate reference ID (to be resolved later).
         * @param pattern node name pattern.
         */
        public ActionHolderDelegate(String refId, String pattern) {
            super(pattern);
            mRefId = refId;
        }

        /**
         * Create a regex action holder delegate delegate.
         *
         * @param refId delegate reference ID (to be resolved later).
         * @param regex regex for node name matching.
         */
        public ActionHolderDelegate(String refId, Regexp regex) {
            super(regex);
            mRefId = refId;
        }

        /**
         * Get the reference ID.
         *
         * @return delegate reference ID.
         */
        public String getReferenceId() {
            return mRefId;
        }

        /**
         * Set the delegate action holder.
         *
         * @param delegate delegate.
         */
        public void setDelegate(ActionHolder delegate) {
            mDelegate = delegate;
        }

        /**
         * Run the node actions associated with this delegate.
         *
         * @param name node name.
         * @param ctx current processing context.
         */
        public void runActions(String name, Context ctx) {
            mDelegate.runActions(name, ctx);
        }

        /**
         * Run the value actions associated with this delegate.
         *
         * @param unit units of measurement (may be {@code null}).
         * @param sampleRateMillis sampling rate.
         * @param timestamp time at the end of the sampling interval (0 if absent).
         * @param value scalar value.
         * @param nonScalarValue non-scalar value (overrides the scalar value if present).
         * @param ctx current processing context.
         */
        public void runActions(Unit unit, long sampleRateMillis, long timestamp, double value, Object nonScalarValue,
                Context ctx) {
            mDelegate.runActions(unit, sampleRateMillis, timestamp, value, nonScalarValue, ctx);
        }

        /**
         * Get the action holder for the node from the delegate.
         *
         * @param nodeName node name.
         * @return action holder for the node with the given name, or {@code null} if none matches.
         */
        public ActionHolder getActionForNode(String nodeName) {
            return mDelegate.getActionForNode(nodeName);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "ActionHolderDelegate(" + getPattern() + ", Delegate ID=" + mRefId + ")";
        }
    }

    /**
     * Base class for adapter actions.
     */
    public static abstract class Action {
        /**
         * Run action for a newly encountered node with a given name.
         *
         * @param name node name.
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
        }

        /**
         * Run action for a newly encountered value with the given units of measurement, sampling period, timestamp,
         * scalar and non-scalar values.
         *
         * @param ctx processing context.
         * @param unit units of measurement (may be absent).
         * @param sampleRateMillis sampling period.
         * @param timestamp timestamp at the end of the period (0 if absent).
         * @param value scalar value.
         * @param nonScalarValue non-scalar value; overrides the scalar value if present.
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value, Object nonScalarValue) {
        }
    }

    /**
     * No-op action that does nothing.
     */
    public static class NullAction extends Action {
        /**
         * Create a new null action.
         */
        public NullAction() {
        }

        /**
         * Do nothing.
         *
         * @param name node name.
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "NullAction";
        }
    }

    /**
     * Action that saves node names into variables, splitting the name on the separator and storing the result into an
     * array if the separator is present.
     */
    public static class VarAction extends Action {
        /**
         * Name of the variable to set.
         */
        private final String mVarName;

        /**
         * Separator used to split the node name into elements.  If absent, store the node name verbatim.
         */
        private final String mSeparator;

        /**
         * Create a new variable set action.
         *
         * @param varName name of the variable to set.
         * @param separator separator to use (if any).
         */
        public VarAction(String varName, String separator) {
            mVarName = varName;
            mSeparator = separator;
        }

        /**
         * Split the node name and save the result into a variable.
         *
         * @param name name of the node to save.
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            Object value = name;
            if (mSeparator != null) {
                value = name.split(mSeparator);
            }
            ctx.setVariable(mVarName, value);
        }

        /**
         * Set the value of a variable to the given numeric or non-scalar value.
         *
         * @param ctx processing context.
         * @param unit units of measurement (may be absent).
         * @param sampleRateMillis sampling period (ignored).
         * @param timestamp timestamp at the end of the period (ignored).
         * @param value scalar value.
         * @param nonScalarValue non-scalar value; overrides the scalar value if present.
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value, Object nonScalarValue) {
            Object val = nonScalarValue;
            if (val == null) {
                val = new Double(value);
            }
            ctx.setVariable(mVarName, val);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "VarAction(" + mVarName + ")";
        }
    }

    /**
     * Action for node declarations.
     */
    public static class NodeAction extends Action {
        /**
         * Reference to the topology object associated with this node.
         */
        private final VarRef mTopologyObjectRef;

        /**
         * Node name.
         */
        private final String mName;

        /**
         * Create a new node action.
         *
         * @param topologyObj reference to the topology object associated with this node.
         * @param name node name.
         */
        public NodeAction(VarRef topologyObj, String name) {
            mTopologyObjectRef = topologyObj;
            mName = name;
        }

        /**
         * Resolve the value associated with the current context to the current topology object and create the node.
         *
         * @param ctx processing context.
         * @param unit units of measurement (ignored).
         * @param sampleRateMillis sampling period (ignored).
         * @param timestamp timestamp at the end of the period (ignored).
         * @param value metric average value (ignored).
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value, Object nonScalarValue) {
            pushNode(null, ctx);
        }

        /**
         * Associate the topology object referenced by the node with the node's context.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            ObservationGroup group = new ObservationGroup(ctx.getCanonicalFactory().createNode(), mName);
            ctx.setObservationGroup(group);
            group.setTopologyObject(ctx, mTopologyObjectRef);
            ctx.addUpdate(new NodeUpdate(ctx, group));
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "NodeAction(" + mTopologyObjectRef + ")";
        }
    }

    /**
     * Declare a variable in the current context.
     */
    public static class DeclareAction extends Action {
        /**
         * Name of the variable to declare.
         */
        private final String mVarName;

        /**
         * Create a new variable declaration action.
         *
         * @param varName name of the variable to declare.
         */
        public DeclareAction(String varName) {
            mVarName = varName;
        }

        /**
         * Declare the variable.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            execute(ctx);
        }

        /**
         * Declare the variable.
         *
         * @param ctx processing context.
         * @param unit units of measurement (ignored).
         * @param sampleRateMillis sampling period (ignored).
         * @param timestamp timestamp at the end of the period (ignored).
         * @param value metric average value (ignored).
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value, Object nonScalarValue) {
            execute(ctx);
        }

        /**
         * Declare the variable.
         *
         * @param ctx processing context.
         */
        private void execute(Context ctx) {
            ctx.declareVariable(mVarName);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "DeclareAction(" + mVarName + ')';
        }
    }

    /**
     * Create a new object shell and store it in a variable.
     */
    public static class ObjAction extends Action {
        /**
         * Type of the object to be created.
         */
        private final VarRef mObjType;

        /**
         * Variable name for saving the result.
         */
        private final String mVarName;

        /**
         * Optional supertype; if the object's type does not exist, it is created as a subtype of this type.
         */
        private final VarRef mSuperTypeName;

        /**
         * Create a new action.
         *
         * @param objType type of the object to be created.
         * @param varName variable name for saving the result.
         * @param superTypeName optional supertype; if the object's type does not exist, it is created as a subtype of
         * this type.
         */
        public ObjAction(VarRef objType, String varName, VarRef superTypeName) {
            mObjType = objType;
            mVarName = varName;
            mSuperTypeName = superTypeName;
        }

        /**
         * Create a new shell object and store it  a variable.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            execute(ctx);
        }

        /**
         * Create a new shell object and store it a variable.
         *
         * @param ctx processing context.
         * @param unit units of measurement (ignored).
         * @param sampleRateMillis sampling period (ignored).
         * @param timestamp timestamp at the end of the period (ignored).
         * @param value average value (ignored).
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value, Object nonScalarValue) {
            execute(ctx);
        }

        /**
         * Resolve type name variable, get an object shell of that type, and store the result in the associated
         * variable.
         *
         * @param ctx processing context.
         */
        private void execute(Context ctx) {
            String typeName = (String) mObjType.resolve(ctx);
            String superTypeName = null;
            if (mSuperTypeName != null) {
                superTypeName = (String) mSuperTypeName.resolve(ctx);
            }
            DataObject obj = ctx.getObjectShell(typeName, superTypeName);
            ctx.setVariable(mVarName, obj);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "ObjAction(" + mObjType + "," + mVarName + ")";
        }
    }

    /**
     * Set an attribute on a topology object.
     */
    public static class AttrAction extends Action {
        /**
         * Target reference.
         */
        private final VarRef mTarget;

        /**
         * Attribute name reference.
         */
        private final VarRef mAttrName;

        /**
         * Attribute type (optional).
         */
        private final VarRef mAttrType;

        /**
         * True if the attribute is an identity.
         */
        private final VarRef mIsIdentity;

        /**
         * True if the attribute is multi-valued.
         */
        private final VarRef mIsMany;

        /**
         * True if the attribute is a containment.
         */
        private final VarRef mIsContainment;

        /**
         * Value reference.
         */
        private final VarRef mValue;

        /**
         * Property value replacement flag (optional).
         */
        private final VarRef mReplace;

        /**
         * Create a new attribute action.
         *
         * @param target target reference (must be a topology object).
         * @param attrName attribute name reference.
         * @param attrType attribute type (optional; attribute must exist if this parameter is absent).
         * @param isMany true if the attribute is multi-valued.
         * @param isContainment true if the attribute is a containment.
         * @param isIdentity true if the attribute is an identity.
         * @param value value reference.
         * @param replace property value replacement flag (optional; assumed false if absent).
         */
        public AttrAction(VarRef target, VarRef attrName, VarRef attrType, VarRef isMany, VarRef isContainment,
                VarRef isIdentity, VarRef value, VarRef replace) {
            mTarget = target;
            mAttrName = attrName;
            mAttrType = attrType;
            mIsMany = isMany;
            mIsContainment = isContainment;
            mIsIdentity = isIdentity;
            mValue = value;
            mReplace = replace;
        }

        /**
         * Set the attribute value.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            setAttribute(ctx, null);
        }

        /**
         * Set the attribute value.
         *
         * @param ctx processing context.
         * @param unit units of measurement (may be absent).
         * @param sampleRateMillis sampling period.
         * @param timestamp timestamp at the end of the period.
         * @param value average value.
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value, Object nonScalarValue) {
            DataObject obj = setAttribute(ctx, unit);
            if (timestamp <= 0) {
                CAT.logOnce("badEndTime", new Object[] { ctx.getExpressionPath() });
                return;
            }
            ctx.updateComplexObservedValue(obj, timestamp, sampleRateMillis);
        }

        private DataObject setAttribute(Context ctx, Unit unit) {
            Object target = mTarget.resolve(ctx);
            String attrName = (String) mAttrName.resolve(ctx);
            Object value = mValue.resolve(ctx);
            if (!(target instanceof DataObject)) {
                CAT.logOnce("wrongTargetRef", new Object[] { ctx.getExpressionPath(), target, mTarget });
                return null;
            }
            DataObject obj = (DataObject) target;
            if (obj instanceof TopologyObject) {
                // Topology objects are swapped for their per-tree shell, so attributes land on the
                // object that is later merged.
                obj = ctx.getShell((TopologyObject) obj);
            }
            assert obj != null;
            TopologyProperty prop = getProperty(ctx, attrName, obj);
            if (prop == null) {
                return null;
            }
            // A numeric property without units is redefined with the incoming unit, so later
            // values on it can be converted.
            if (unit != null && prop.getUnitName() == null && Number.class.isAssignableFrom(prop.getType()
                    .getInstanceClass()) &&
                    // Units are not defined on properties of MetricValue.
                    !"MetricValue".equals(prop.getContainingType().getName())) {
                prop = ctx.getTopologySvc().addProperty(
                    (TopologyType) prop.getContainingType(), prop.getName(), prop.getDescription(),
                    prop.getType().getName(), prop.isMany(), prop.isContainment(), prop.isIdentity(),
                    unit.getNameToken());
            }
            if (value instanceof Number && unit != null && prop.getUnitName() != null) {
                Unit propertyUnits = Unit.getUnit(prop.getUnitName());
                if (!propertyUnits.equals(unit)) {
                    if (unit.canConvertTo(propertyUnits)) {
                        // For example, 2 in a unit whose scale to the property unit is 1000 is
                        // stored as 2000.0.
                        value = new Double(((Number) value).doubleValue() * unit.getScaleToUnit(propertyUnits));
                    } else {
                        CAT.logOnce("cannotConvertUnits", new Object[] { unit.getNameToken(), prop.getUnitName(),
                            prop.getContainingType().getName(), prop.getName(), ctx.getExpressionPath() });
                    }
                }
            }
            if (!prop.isMany()) {
                obj.set(prop, value);
            } else {
                boolean replace = isReplace(ctx);
                // Replace only marks the property as overriding; the new values are still added to
                // the existing list below.
                if (replace && obj instanceof TopologyObject) {
                    ((TopologyObject) obj).markOverridingProperty(prop);
                }
                if (value instanceof Object[]) {
                    obj.setList(prop, Arrays.asList((Object[]) value));
                } else if (value instanceof List) {
                    obj.set(prop, value);
                } else {
                    obj.getList(prop).add(value);
                }
            }
            // Only non-topology referrers get an AttrUpdate, so their reference to the shell is
            // swapped after the merge.
            if (value instanceof TopologyObject && !(obj instanceof TopologyObject)) {
                ctx.addUpdate(new AttrUpdate((TopologyObject) value, obj, prop));
            }
            return obj;
        }

        private TopologyProperty getProperty(Context ctx, String attrName, DataObject obj) {
            try {
                return obj.getType().getProperty(attrName);
            } catch (IllegalArgumentException iae) {
                CAT.ignoreException("Property " + attrName + " not defined on " + "type "
                        + obj.getType().getName(), iae);
                // Try the converted property name.
                String convertedName = TopologyHelper.getConvertedPropertyName(attrName);
                // The converted name is retried only when it differs, and it is also the name used
                // if the property gets created.
                if (!convertedName.equals(attrName)) {
                    try {
                        return obj.getType().getProperty(convertedName);
                    } catch (IllegalArgumentException iae2) {
                        CAT.ignoreException("Property " + convertedName + " not defined on type "
                                + obj.getType().getName(), iae2);
                    }
                }
                if (mAttrType != null) {
                    String attrType = (String) mAttrType.resolve(ctx);
                    if (attrType == null) {
                        CAT.log("attrTypeUndefined", new Object[] { obj.getType().getName(), attrName, mAttrType,
                            ctx.getExpressionPath() });
                        // A declared attribute type that resolves to null is a hard error, while
                        // an undeclared attribute is only logged.
                        throw new RuntimeException("Undefined attribute type.", iae);
                    }
                    boolean isMany = false;
                    if (mIsMany != null) {
                        String isManyText = (String) mIsMany.resolve(ctx);
                        if (isManyText != null) {
                            isMany = Boolean.parseBoolean(isManyText);
                        }
                    }
                    boolean isContainment = false;
                    if (mIsContainment != null) {
                        String isContainmentText = (String) mIsContainment.resolve(ctx);
                        if (isContainmentText != null) {
                            isContainment = Boolean.parseBoolean(isContainmentText);
                        }
                    }
                    boolean isIdentity = false;
                    if (mIsIdentity != null) {
                        String isIdentityText = (String) mIsIdentity.resolve(ctx);
                        if (isIdentityText != null) {
                            isIdentity = Boolean.parseBoolean(isIdentityText);
                        }
                    }
                    return ctx.getTopologySvc().addProperty(obj.getType(), convertedName, attrName, attrType,
                        isMany, isContainment, isIdentity, null);
                } else {
                    CAT.logOnce("undefinedAttribute", new Object[] { obj.getType().getName(), attrName,
                        ctx.getExpressionPath() });
                    return null;
                }
            }
        }

        private boolean isReplace(Context ctx) {
            if (mReplace != null) {
                String isReplaceStr = (String) mReplace.resolve(ctx);
                if (isReplaceStr != null) {
                    boolean replace = Boolean.parseBoolean(isReplaceStr);
                    // Any string other than "true" gives false, but only strings other than
                    // "false" trigger the warning.
                    if (!replace && !isReplaceStr.equals("false")) {
                        // Warn about strings that are neither "true" nor "false".
                        CAT.logOnce("unexpectedBooleanString", new Object[] { isReplaceStr, ctx.getExpressionPath() });
                    }
                    return replace;
                }
            }
            return false;
        }

        private static DataObject getShell(Context ctx, DataObject obj) {
            if (obj != null && obj instanceof TopologyObject) {
                return ctx.getShell((TopologyObject) obj);
            } else {
                return obj;
            }
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "Attr(" + mTarget + ", " + mAttrName + ", " + mValue + ")";
        }
    }

    /**
     * Action for entering a canonical observation value.
     */
    public static class ObservationAction extends Action {
        /**
         * Name of the observation defined on the topology object.
         */
        private final VarRef mObservationName;

        /**
         * Type of the observation property, e.g. "Metric".
         */
        private final VarRef mObservationType;

        /**
         * Observation value reference.
         */
        private final VarRef mObservationValue;

        /**
         * Name of the metric field (or {@code null} if the value is scalar).
         */
        private final VarRef mMetricField;

        /**
         * Name of the units of measurement for the observation.
         */
        private final VarRef mUnitName;

        /**
         * Name of the observation group; {@code null} if any group is allowed.
         */
        private final String mGroupName;

        /**
         * Create a new action for setting observation values.
         *
         * @param observationName name of the observation defined on the topology object.
         * @param observationType type of the observation, e.g. "Metric".
         * @param observationValue observation value reference.
         * @param metricField name of the metric field (if absent, the value is scalar).
         * @param unitName units of measurement for the observation.
         * @param groupName name of the observation group in which the value resides (absent if any group is allowed).
         */
        public ObservationAction(VarRef observationName, VarRef observationType, VarRef observationValue, VarRef metricField, VarRef unitName, String groupName) {
            mObservationName = observationName;
            mObservationType = observationType;
            mObservationValue = observationValue;
            mMetricField = metricField;
            mUnitName = unitName;
            mGroupName = groupName;
        }

        /**
         * Get the current value using the value reference and set the value of the observation on the observation
         * property in current observation group.
         *
         * @param name observation name (ignored)
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            if (mObservationValue == null) {
                String observationName = (String) mObservationName.resolve(ctx);
                CAT.log("noObservationValue", new Object[] { observationName, ctx.getExpressionPath() });
                throw new RuntimeException("No observation value specified.");
            }
            Object value = mObservationValue.resolve(ctx);
            processValue(ctx, null, 0, 0, 0., value);
        }

        /**
         * Process a value.  If the CDT schema specifies an observation value source, use the value from the schema.
         * Otherwise, set the observation value to the supplied value, converting units of measurement if necessary.
         *
         * @param ctx processing context.
         * @param unit units of measurement.
         * @param sampleRateMillis sampling period (or 0 if not sampled).
         * @param timestamp timestamp at the end of the sampling period (or 0 if not sampled).
         * @param value scalar value if {@code nonScalarValue} is {@code null}, supplied value otherwise.
         * @param nonScalarValue non-scalar value.
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            if (mObservationValue != null) {
                nonScalarValue = mObservationValue.resolve(ctx);
            }
            processValue(ctx, unit, sampleRateMillis, timestamp, value, nonScalarValue);
        }

        /**
         * Process a value.  If the CDT schema specifies an observation value source, use the value from the schema.
         * Otherwise, set the observation value to the supplied value, converting units of measurement if necessary.
         *
         * @param ctx processing context.
         * @param unit units of measurement.
         * @param sampleRateMillis sampling period (or 0 if not sampled).
         * @param timestamp timestamp at the end of the sampling period (or 0 if not sampled).
         * @param value scalar value; used if {@code nonScalarValue} is {@code null}.
         * @param nonScalarValue non-scalar value.
         */
        private void processValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            String observationName = (String) mObservationName.resolve(ctx);
            String observationType = (String) mObservationType.resolve(ctx);
            ObservationGroup group = ctx.getObservationGroup(mGroupName);
            if (group == null || group.getTopologyObject() == null) {
                CAT.logOnce("metricsGroupNotFound", new Object[] { ctx.getExpressionPath() });
                return;
            }
            if (mUnitName != null) {
                String unitName = (String) mUnitName.resolve(ctx);
                if (unitName != null) {
                    Unit userSpecifiedUnit = Unit.getUnit(unitName);
                    if (userSpecifiedUnit != null) {
                        unit = userSpecifiedUnit;
                    } else {
                        CAT.logOnce("unknownUnit", new Object[] { unitName, ctx.getExpressionPath() });
                    }
                }
            }
            if (unit == null) {
                unit = DEFAULT_UNIT;
                if ("Metric".equals(observationType)) {
                    CAT.logOnce("nullUnit", ctx.getExpressionPath(), new Throwable("stack-trace"));
                }
            }
            // A metric field value is collected one field at a time and turned into a summary
            // later, in populateNode.
            if (mMetricField != null) {
                String field = (String) mMetricField.resolve(ctx);
                if (null != nonScalarValue) {
                    if (!(nonScalarValue instanceof Number)) {
                        CAT.logOnce("nonNumberValue", ctx.getExpressionPath(), new Throwable("stack-trace"));
                        return;
                    }
                    value = ((Number) nonScalarValue).doubleValue();
                }
                group.addPartialMetric(ctx, observationName, field, value, unit, timestamp, sampleRateMillis);
            } else {
                TopologyProperty prop = ctx.getObservationProperty(group.getTopologyObject().getType(), observationName,
                    observationType, unit);
                if (prop == null) {
                    CAT.log("getObservationPropertyFailed",
                        new Object[] { observationName, observationType, ctx.getExpressionPath() });
                    return;
                }
                TopologyProperty valueProp = TopologyHelper.getObservationValueProperty(prop);
                Object val;
                if ("Metric".equals(observationType)) {
                    boolean haveMetricSummary = false;
                    if (nonScalarValue != null) {
                        if (nonScalarValue instanceof MetricSummary) {
                            haveMetricSummary = true;
                        } else if (nonScalarValue instanceof Number) {
                            value = ((Number) nonScalarValue).doubleValue();
                        } else if (nonScalarValue instanceof String) {
                            try {
                                value = Double.parseDouble((String) nonScalarValue);
                            } catch (NumberFormatException e) {
                                CAT.log("metricValueNotDouble", new Object[] { nonScalarValue,
                                    ctx.getExpressionPath() }, e);
                                return;
                            }
                        } else {
                            CAT.log("unsupportedMetricValueType",
                                new Object[] { nonScalarValue.getClass().getSimpleName() });
                            return;
                        }
                    }
                    // Convert units if necessary.
                    if (!unit.getNameToken().equals(prop.getUnitName())) {
                        String unitName = prop.getUnitName();
                        if (unitName == null || unitName.length() == 0) {
                            CAT.logOnce("noUnitsForMetric", new Object[] { prop.getContainingType().getName(),
                                prop.getName(), ctx.getExpressionPath() });
                            return;
                        }
                        Unit propertyUnits = Unit.getUnit(prop.getUnitName());
                        if (unit.canConvertTo(propertyUnits)) {
                            double scale = unit.getScaleToUnit(propertyUnits);
                            if (!haveMetricSummary) {
                                value *= scale;
                            } else {
                                // A MetricSummary is scaled in place, so the caller's object is
                                // changed.
                                MetricHelper.scaleMetric((MetricSummary) nonScalarValue, scale);
                            }
                        } else {
                            CAT.logOnce("cannotConvertUnits", new Object[] { unit.getNameToken(), prop.getUnitName(),
                                prop.getContainingType().getName(), prop.getName(), ctx.getExpressionPath() });
                        }
                    }
                    if (haveMetricSummary) {
                        val = nonScalarValue;
                    } else {
                        val = ctx.getCanonicalFactory().createMetricSummary(value);
                    }
                } else {
                    val = nonScalarValue != null ? nonScalarValue : new Double(value);
                    try {
                        if (valueProp.isMany()) {
                            if (val instanceof Object[]) {
                                val = Arrays.asList((Object[]) val);
                            }
                            if (val instanceof List) {
                                List<Object> valList = (List<Object>) val;
                                for (int i = 0; i < valList.size(); i++) {
                                    valList.set(i, checkValue(ctx, prop, valueProp, valList.get(i)));
                                }
                            }
                        } else {
                            val = checkValue(ctx, prop, valueProp, val);
                        }
                    } catch (IllegalArgumentException iae) {
                        CAT.ignoreException("Value conversion error.", iae);
                        return;
                    }
                }
                // If the value prop is many, add the value to the list rather than setting it to the value.
                if (valueProp.isMany()) {
                    ObservedValue obsValue = group.getObservations().get(prop);
                    if (obsValue == null) {
                        obsValue = ctx.createObservedValue(sampleRateMillis, timestamp);
                        obsValue.setValue(new ArrayList<Object>());
                        group.addObservation(prop, obsValue);
                    } else if (!(obsValue.getValue() instanceof List)) {
                        CAT.log("nonListValue", new Object[] { prop, ctx.getExpressionPath() });
                        obsValue.setValue(new ArrayList<Object>());
                    }
                    List<Object> valueList = (List<Object>) obsValue.getValue();
                    if (val instanceof List) {
                        valueList.addAll((List<Object>) val);
                        // All accumulated elements are handed to processValue again, not only the
                        // ones added now, so earlier elements may be registered twice.
                        for (Object element : valueList) {
                            processValue(ctx, obsValue, element);
                        }
                    } else {
                        valueList.add(val);
                        processValue(ctx, obsValue, val);
                    }

                } else {
                    ObservedValue obsValue = ctx.createObservedValue(sampleRateMillis, timestamp);
                    obsValue.setValue(val);
                    group.addObservation(prop, obsValue);
                    processValue(ctx, obsValue, val);
                }
            }
        }

        private Object checkValue(Context ctx, TopologyProperty obsProp, TopologyProperty valueProp, Object value) {
            TopologyType valueType = (TopologyType) valueProp.getType();
            if (!valueType.getInstanceClass().isAssignableFrom(value.getClass())) {
                try {
                    value = ConversionUtils.convertValue(valueProp, value);
                } catch (IllegalArgumentException iae) {
                    CAT.log("incorrectObservationClass", new Object[] { obsProp.getName(),
                        obsProp.getContainingType().getName(), valueProp.getType().getInstanceClass(),
                        value.getClass().getName(), ctx.getExpressionPath() });
                    throw iae;
                }
            }
            if (DataObject.class.isAssignableFrom(valueType.getInstanceClass())
                    && !valueType.isAssignableFrom(((DataObject) value).getType())) {
                CAT.log("incorrectObservationType",
                    new Object[] { obsProp.getName(), obsProp.getContainingType().getName(),
                        valueProp.getType().getName(), ((DataObject) value).getType().getName(),
                        ctx.getExpressionPath() });
                throw new IllegalArgumentException("Incompatble DataObject type for observation.");
            }
            return value;
        }

        private void processValue(Context ctx, ObservedValue obsValue, Object value) {
            if (value instanceof DataObject) {
                ctx.setComplexObservedValue((DataObject) value, obsValue);
                if (value instanceof TopologyObject) {
                    ctx.addUpdate(new ObservedValueUpdate((TopologyObject) value, obsValue));
                }
            }
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "ObservationAction(" + mObservationName + ", " + mObservationType + ")";
        }
    }

    /**
     * Action for discarding values.
     */
    public static class DiscardValueAction extends Action {
        /**
         * Variable value reference, {@code null} if the value is discarded unconditionally.
         */
        private final VarRef mValue;

        /**
         * Create a new discard value action.
         *
         * @param val expected value; if {@code null}, the value is discarded unconditionally.
         */
        public DiscardValueAction(VarRef val) {
            mValue = val;
        }

        /**
         * Does nothing (asserts {@code false}).
         */
        public void pushNode(String name, Context ctx) {
            assert false;
        }

        /**
         * Discard values.
         *
         * @param ctx processing context.
         * @param unit units of measurement (may be absent).
         * @param sampleRateMillis sampling period.
         * @param timestamp timestamp at the end of the period.
         * @param value scalar value.
         * @param nonScalarValue non-scalar value.
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            // When the value is discarded unconditionally, do nothing.
            if (mValue == null) {
                return;
            }
            String expectedValueStr = String.valueOf(mValue.resolve(ctx));
            if (nonScalarValue == null) {
                double expectedValue;
                try {
                    expectedValue = Double.parseDouble(expectedValueStr);
                } catch (NumberFormatException nfe) {
                    CAT.errorUnexpected("Expected double value for variable " + mValue, nfe);
                    return;
                }
                if (expectedValue != value) {
                    CAT.logOnce("discardedUnexpectedValue", new Object[] { new Double(expectedValue), new Double(value),
                        ctx.getExpressionPath() });
                }
            } else {
                String valueStr = String.valueOf(nonScalarValue);
                if (!valueStr.equals(expectedValueStr)) {
                    CAT.logOnce(
                        "discardedUnexpectedValue",
                        new Object[] {
                            expectedValueStr, valueStr, ctx.getExpressionPath() });
                }
            }
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "DiscardValueAction(" + mValue + ")";
        }
    }

    /**
     * Action for aborting the CDT flow.
     */
    public static class AbortAction extends Action {
        /**
         * If true, log a warning about the CDT abort.
         */
        private final boolean mWarn;

        /**
         * Create a new abort action.
         *
         * @param warn if true, log a warning about the CDT abort.
         */
        public AbortAction(boolean warn) {
            mWarn = warn;
        }

        /**
         * Abort the CDT.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            abortCdt(ctx);
        }

        /**
         * Abort the CDT.
         *
         * @param ctx processing context.
         * @param unit units of measurement.
         * @param sampleRateMillis sampling period.
         * @param timestamp timestamp at the end of the period.
         * @param value average value for the period.
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            abortCdt(ctx);
        }

        /**
         * Abort the CDT.
         *
         * @param ctx processing context.
         */
        private void abortCdt(Context ctx) {
            CAT.debug("abortCdt: " + ctx.getExpressionPath());
            ctx.abort();
            if (mWarn) {
                CAT.log("cdtAborted", new Object[] { ctx.getExpressionPath() });
            }
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "AbortAction(" + mWarn + ")";
        }
    }

    /**
     * Action that formats a string using {@link java.text.MessageFormat}.
     *
     * @see java.text.MessageFormat
     */
    public static class FormatAction extends Action {
        /**
         * Formatter instance; used to format parameters.
         */
        private final MessageFormat mFormat;

        /**
         * Message pattern; used for diagnostics.
         */
        private final String mPattern;

        /**
         * Variable name for saving the result.
         */
        private final String mVarName;

        /**
         * Text case (upper, lower, none)
         */
        private final String mTextCase;

        /**
         * Locale associated with this action.
         */
        private final Locale mLocale;

        /**
         * List of parameters to pass to the message format.
         */
        private final List mParams;

        /**
         * Create a message format action with the given format string.
         *
         * @param pattern message format string.
         * @param varName name of the variable which will store the result.
         * @param textCase text case (upper, lower, none)
         * @param locale {@link java.util.Locale} instance used for changing the text case.
         * @see java.text.MessageFormat
         */
        public FormatAction(String pattern, String varName, String textCase, Locale locale) {
            mPattern = pattern;
            mFormat = new MessageFormat(mPattern);
            mVarName = varName;
            mTextCase = textCase;
            mLocale = locale;
            mParams = new ArrayList();
        }

        /**
         * Run the format action when the node is entered.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            doFormat(ctx);
        }

        /**
         * Run the format action when a value is encountered.
         *
         * @param ctx processing context.
         * @param unit units of measurement (ignored).
         * @param sampleRateMillis sampling period (ignored).
         * @param timestamp timestamp at the end of the sampling period (ignored).
         * @param value average value (ignored).
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            doFormat(ctx);
        }

        /**
         * Do the formatting work and store the result.
         *
         * @param ctx processing context.
         */
        protected void doFormat(Context ctx) {
            Object[] params = new Object[mParams.size()];
            for (int i = 0; i < mParams.size(); i++) {
                params[i] = ((VarRef) mParams.get(i)).resolve(ctx);
            }
            String message;
            // MessageFormat is not thread-safe, and one action instance may be shared by adapters
            // on several threads.
            synchronized (this) {
                message = mFormat.format(params);
            }
            if ("lower".equalsIgnoreCase(mTextCase)) {
                message = message.toLowerCase(mLocale);
            } else if ("upper".equalsIgnoreCase(mTextCase)) {
                message = message.toUpperCase(mLocale);
            }
            ctx.setVariable(mVarName, message);
        }

        /**
         * Add a parameter to the message format.
         *
         * @param value value to pass to the formatter.
         */
        public void addParameter(VarRef value) {
            mParams.add(value);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "MessageAction(" + mVarName + " = " + mPattern + mParams + ")";
        }
    }

    /**
     * Action that looks up the value of a string variable in a map.
     */
    public static class LookupAction extends Action {
        /**
         * Key reference.
         */
        private final VarRef mKey;

        /**
         * Name of the variable which stores the result of the lookup.
         */
        private final String mVarName;

        /**
         * Entries in the map, mapping a string value to a result.
         */
        private final Map mEntries;

        /**
         * Create a new lookup action.
         *
         * @param key variable reference for the key.
         * @param varName name of the variable which stores the result of the lookup.
         */
        public LookupAction(VarRef key, String varName) {
            mKey = key;
            mVarName = varName;
            mEntries = new HashMap(4);
        }

        /**
         * Look up the result and store it in a variable.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            execute(ctx);
        }

        /**
         * Look up the result and store it in a variable.
         *
         * @param ctx processing context.
         * @param unit units of measurement (ignored).
         * @param sampleRateMillis sampling period (ignored).
         * @param timestamp timestamp at the end of the period (ignored).
         * @param value average value (ignored).
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            execute(ctx);
        }

        /**
         * Look up the result and store it in a variable; the key itself is stored if no entry matches.
         *
         * @param ctx processing context.
         */
        private void execute(Context ctx) {
            Object key = mKey.resolve(ctx);
            Object result = mEntries.get(key);
            if (result != null) {
                ctx.setVariable(mVarName, result);
            } else {
                ctx.setVariable(mVarName, key);
            }
        }

        /**
         * Add an entry to the action's map.
         *
         * @param key entry key to look up.
         * @param value result, used if the key is present in the map.
         */
        public void addEntry(String key, String value) {
            mEntries.put(key, value);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "LookupAction(" + mVarName + "=lookup(" + mKey + ") entries=" + mEntries;
        }
    }

    /**
     * Action that evaluates an expression and stores the result into a variable.
     *
     */
    public static class EvaluateExpressionAction extends Action {
        /**
         * Variable name where the result of the expression will be stored.
         */
        private final String mVarName;

        /**
         * Expression parameters.
         */
        private final List<VarRef> mParams;

        /**
         * Expression to evaluate.
         */
        private String mScriptText;

        /**
         * Create a new expression evaluation action.
         *
         * @param varName name of the variable which stores the result.
         */
        public EvaluateExpressionAction(String varName) {
            mVarName = varName;
            mParams = new ArrayList<VarRef>();
        }

        /**
         * Evaluate the expression and store the result into a variable.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            runScript(ctx);
        }

        /**
         * Evaluate the expression and store the result into a variable.
         *
         * @param ctx processing context.
         * @param unit units of measurement (ignored).
         * @param sampleRateMillis sampling period (ignored).
         * @param timestamp timestamp at the end of the period (ignored).
         * @param value average value (ignored).
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            runScript(ctx);
        }

        /**
         * Evaluate the expression and store the result into a variable.
         *
         * @param ctx processing context.
         */
        protected void runScript(Context ctx) {
            Object[] params = new Object[mParams.size()];
            for (int i = 0; i < mParams.size(); i++) {
                params[i] = mParams.get(i).resolve(ctx);
            }
            Object result = ctx.runScript(mScriptText, params);
            ctx.setVariable(mVarName, result);
        }

        /**
         * Add a parameter to the expression.
         *
         * @param value parameter value.
         */
        public void addParameter(VarRef value) {
            mParams.add(value);
        }

        /**
         * Set the scripting expression to evaluate.
         *
         * @param scriptText scripting expression text.
         */
        public void setScriptText(String scriptText) {
            mScriptText = scriptText;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "EvaluateExpressionAction(" + mVarName + " = " + mParams + mScriptText + ")";
        }
    }

    /**
     * Block action - runs the contained actions only when the condition holds.
     */
    public static class ConditionalActionBlock extends Action {
        /**
         * Left value to compare.
         */
        private final VarRef mVal1;

        /**
         * Comparison operator - string constant that can be one of "equals", "matches", or "is_defined".
         */
        private final String mComparisonOperator;

        /**
         * Value to compare against.
         */
        private final VarRef mVal2;

        /**
         * Comparator implementing the comparison operator.
         *
         * @see #ConditionalActionBlock(VarRef, String, VarRef, String, boolean)
         */
        private final Comparator mComparator;

        /**
         * If set to {@code true}, the result of the comparison is negated.
         */
        private final boolean mNegateResult;

        /**
         * Actions to execute when the condition holds.
         *
         */
        private final List<Action> mActions;

        /**
         * Create a new block action.
         *
         * @param val1 reference to the value to compare.
         * @param comparator comparison operator; one of "equals", "matches", or "is_defined".
         * @param val2 reference to the value to compare against; must be a constant for "matches".
         * @param negateResult "true" to negate the result of the comparison.
         * @param parseArg2 for "equals", convert a string second value to the class of the first value using a
         * property editor before comparing.
         * @throws IllegalArgumentException if the comparator is unknown or the "matches" argument is not a constant.
         */
        public ConditionalActionBlock(VarRef val1, String comparator, VarRef val2, String negateResult,
                boolean parseArg2) {
            mVal1 = val1;
            mComparisonOperator = comparator;
            mVal2 = val2;
            mNegateResult = Boolean.valueOf(negateResult);
            mActions = new ArrayList<Action>();
            if ("equals".equals(comparator)) {
                mComparator = new EqualityComparator(parseArg2);
            } else if ("matches".equals(comparator)) {
                if (!(val2 instanceof Constant)) {
                    throw new IllegalArgumentException("Second argument to a 'matches' condition must be a constant expression");
                }
                mComparator = new RegexComparator((String) val2.resolve(null));
            } else if ("is_defined".equals(comparator)) {
                mComparator = new IsDefinedComparator();
            } else {
                throw new IllegalArgumentException("Unknown comparator '" + comparator + "'.");
            }
        }

        public void addAction(Action a) {
            mActions.add(a);
        }

        public void pushNode(String name, Context ctx) {
            if (shouldRunActions(ctx)) {
                for (Action action : mActions) {
                    action.pushNode(name, ctx);
                }
            }
        }

        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            if (shouldRunActions(ctx)) {
                for (Action action : mActions) {
                    action.pushValue(ctx, unit, sampleRateMillis, timestamp, value, nonScalarValue);
                }
            }
        }

        private boolean shouldRunActions(Context ctx) {
            Object val1 = mVal1.resolve(ctx);
            Object val2 = ((mVal2 != null) ? mVal2.resolve(ctx) : null);
            // XOR with the negate flag inverts the match result, since the comparators return 0
            // for a match.
            return (mComparator.compare(val1, val2) == 0) ^ mNegateResult;
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("if (").append(mVal1).append(" ").append(mComparisonOperator);
            buf.append(" ");
            if (mVal2 != null) {
                buf.append(mVal2);
            }
            buf.append(" ) {\n");
            for (Iterator iter = mActions.iterator(); iter.hasNext();) {
                Action action = (Action) iter.next();
                buf.append("    ").append(action).append("\n");
            }
            buf.append("}\n");

            return buf.toString();
        }

    }

    /**
     * Equality comparator; returns 0 if the values are equal, -1 otherwise.  Optionally converts a string second
     * argument to the class of the first argument using a property editor.
     */
    private static class EqualityComparator implements Comparator {
        private final boolean mParseArg2;

        private EqualityComparator(boolean parseArg2) {
            mParseArg2 = parseArg2;
        }

        public int compare(Object val1, Object val2) {
            // parse val2 if needed
            if (mParseArg2 && val1 != null && val2 instanceof String) {
                Class clazz = val1.getClass();
                PropertyEditor editor = PropertyEditorManager.findEditor(clazz);
                if (editor == null) {
                    throw new IllegalStateException("No property editors found for " + clazz);
                }
                // in the case of a failed parse, setAsText will throw IllegalArgumentException
                editor.setAsText((String) val2);
                val2 = editor.getValue();
            }
            // two nulls are equal
            return (val1 != null ? val1.equals(val2) : val2 == null) ? 0 : -1;
        }
    }

    /**
     * Regex comparator; returns 0 if the string value of the first argument matches the pattern, -1 otherwise.
     */
    private static class RegexComparator implements Comparator {
        Regexp mRegex;

        public RegexComparator(String pattern) {
            mRegex = new Regexp(pattern);
        }

        public int compare(Object val1, Object val2) {
            return mRegex.match(String.valueOf(val1)) != null ? 0 : -1;
        }
    }

    /**
     * Definedness comparator; returns -1 for {@code null} and empty strings, 0 for any other value.  The second
     * argument is ignored.
     */
    private static class IsDefinedComparator implements Comparator {
        public int compare(Object val1, Object val2) {
            // null is not defined
            if (val1 == null) {
                return -1;
            }
            if (val1 instanceof String) {
                return ((String) val1).length() > 0 ? 0 : -1;
            }
            return 0;
        }
    }

    /**
     * Action that sets a variable to a given value, optionally splitting it into an array of strings using the given
     * separator.
     *
     */
    public static class SetVariableAction extends Action {
        /**
         * Variable name to set.
         */
        private final String mVarName;

        /**
         * Value reference; used to extract the value to store in the variable.
         */
        private final VarRef mValue;

        /**
         * Path to the sub-object attribute to store; may be absent.
         */
        private final String mPath;

        /**
         * Separator character to split the value into an array; absent if the value should be stored verbatim.
         */
        private final String mSeparator;

        /**
         * Create a new variable set action.
         *
         * @param varName variable name to set.
         * @param value value reference; used to extract the value to store in the variable.
         * @param path path to the sub-object attribute to store; may be absent.
         * @param separator separator character to split the value into an array; absent if the value should be stored
         * verbatim.
         */
        public SetVariableAction(String varName, VarRef value, String path, String separator) {
            mVarName = varName;
            mValue = value;
            mPath = path;
            mSeparator = separator;
        }

        /**
         * Resolve the value and store the result in the variable.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            setVariable(ctx);
        }

        /**
         * Resolve the value and store the result in the variable.
         *
         * @param ctx processing context.
         * @param unit units of measurement (ignored).
         * @param sampleRateMillis sampling period (ignored).
         * @param timestamp timestamp at the end of the period (ignored).
         * @param value average value (ignored).
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            setVariable(ctx);
        }

        /**
         * Resolve the value and store the result in the variable.
         *
         * @param ctx processing context.
         */
        public void setVariable(Context ctx) {
            Object value = mValue.resolve(ctx);
            if (mPath != null) {
                if (!(value instanceof TopologyObject)) {
                    CAT.log("notATopologyObject", new Object[] { ctx.getExpressionPath() });
                    value = null;
                } else {
                    value = ((TopologyObject) value).get(mPath);
                }
            }
            if (mSeparator != null) {
                value = String.valueOf(value).split(mSeparator);
            }
            if (DEBUG && DEBUG_LEVEL > 2) {
                CAT.debug("Setting value of variable '" + mVarName + "' to: " + value);
            }
            ctx.setVariable(mVarName, value);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "SetVariableAction(" + mVarName + ")";
        }
    }

    /**
     * Action that extracts all values stored in a map or Java bean and sets the corresponding variables, prefixing the
     * keys to form variable names.
     */
    public static class SetAllAction extends Action {
        /**
         * Map reference; must resolve to a map or a Java bean instance whose property reader methods are invoked.
         */
        private final VarRef mMap;

        /**
         * Prefix for all map entries, used to generate variable names.
         */
        private final String mPrefix;

        /**
         * Regex for selecting map keys.
         */
        private final Regexp mSelector;

        /**
         * Create a new set-all action.
         *
         * @param map map reference; must resolve to a map or a Java bean on which the set-all action will execute.
         * @param prefix variable name prefix, used to generate variable names.
         * @param selector regular expression for selecting map keys.
         */
        public SetAllAction(VarRef map, String prefix, Regexp selector) {
            mMap = map;
            mPrefix = prefix == null ? "" : prefix;
            mSelector = selector;
        }

        /**
         * Extract values from the map and store them into variables, using the method defined in
         * {@link #setVariables(com.raldaro.nitro.service.agent.TopologyAdapter.Context)}
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            setVariables(ctx);
        }

        /**
         * Extract values from the map and store them into variables, using the method defined in
         * {@link #setVariables(com.raldaro.nitro.service.agent.TopologyAdapter.Context)}
         *
         * @param ctx processing context.
         * @param unit units of measurement (ignored).
         * @param sampleRateMillis sampling period (ignored).
         * @param timestamp timestamp at the end of the period (ignored).
         * @param value average value (ignored).
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            setVariables(ctx);
        }

        /**
         * Extract values from the map or Java bean and store them into variables.
         *
         * @param ctx processing context.
         */
        public void setVariables(Context ctx) {
            Object value = mMap.resolve(ctx);
            if (value == null) {
                CAT.log("notNullSetAllArg", new Object[] { ctx.getExpressionPath() });
            } else if (value instanceof Map) {
                setVariables(ctx, (Map) value);
            } else {
                setVariables(ctx, value);
            }
        }

        /**
         * Set a variable to the given value.
         *
         * @param ctx processing context.
         * @param origKey original key used to name the variable.
         * @param value variable value.
         */
        private void setVariable(Context ctx, String origKey, Object value) {
            String varName = mPrefix + origKey;
            ctx.setVariable(varName, value);
            if (DEBUG && DEBUG_LEVEL > 2) {
                CAT.debug("Forwarding map value to variable '" + varName + "' value: " + value);
            }
        }

        /**
         * Set variables corresponding to map entries.
         *
         * @param ctx processing context.
         * @param map map values.
         */
        private void setVariables(Context ctx, Map<Object, Object> map) {
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                Object key = entry.getKey();
                if (!(key instanceof String)) {
                    String className = key == null ? "null" : key.getClass().getName();
                    CAT.log("notAStringKey", new Object[] { className, ctx.getExpressionPath() });
                    continue;
                }
                String origKey = (String) key;
                if (mSelector == null || mSelector.match(origKey) != null)
                    setVariable(ctx, (String) key, entry.getValue());
            }
        }

        /**
         * Set variables corresponding to Java bean properties.
         *
         * @param ctx processing context.
         * @param javaBean Java bean instance.
         */
        private void setVariables(Context ctx, Object javaBean) {
            Class cl = javaBean.getClass();
            try {
                BeanInfo beanInfo = Introspector.getBeanInfo(cl);
                PropertyDescriptor[] propDescs = beanInfo.getPropertyDescriptors();
                for (PropertyDescriptor propDesc : propDescs) {
                    String origKey = propDesc.getName();
                    if (mSelector == null || mSelector.match(origKey) != null) {
                        Object value = propDesc.getReadMethod().invoke(javaBean, (Object[]) null);
                        setVariable(ctx, origKey, value);
                    }
                }
            } catch (IntrospectionException ex) {
                CAT.log("introspectionFailed", new Object[] { cl, ctx.getExpressionPath() }, ex);
            } catch (Exception ex) {
                CAT.log("failedToGetBeanAttr", new Object[] { cl, ctx.getExpressionPath() }, ex);
            }
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "SetAllAction(" + mMap + "," + mPrefix + ", " + mSelector + ")";
        }
    }

    /**
     * Base class for actions that parse a date from a value and set a variable to the date.
     */
    private static abstract class ParseDateActionBase extends Action {
        /**
         * Variable name for saving the result of parsing the date.
         */
        private final String mVarName;

        /**
         * Timestamp reference.
         */
        private final VarRef mValue;

        /**
         * Flag indicating that the result should be stored as a {@link java.sql.Timestamp}.
         */
        private final boolean mIsTimestamp;

        /**
         * Create a new date parsing action.
         *
         * @param varName variable name for saving the result of parsing the date.
         * @param value timestamp/date reference.
         * @param isTimestamp flag indicating that the result should be stored as a timestamp.
         */
        protected ParseDateActionBase(String varName, VarRef value, boolean isTimestamp) {
            mValue = value;
            mIsTimestamp = isTimestamp;
            mVarName = varName;
        }

        /**
         * Parse the date and store it into a variable.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public final void pushNode(String name, Context ctx) {
            setVariables(ctx);
        }

        /**
         * Parse the date and store it into a variable.
         *
         * @param ctx processing context.
         * @param unit units of measurement (ignored).
         * @param sampleRateMillis sampling period (ignored).
         * @param timestamp timestamp at the end of the period (ignored).
         * @param value average value (ignored).
         * @param nonScalarValue non-scalar value (ignored).
         */
        public final void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            setVariables(ctx);
        }

        /**
         * Resolve the value, parse the date and store it into the variable.
         *
         * @param ctx processing context.
         */
        private void setVariables(Context ctx) {
            Object value = mValue.resolve(ctx);
            Date date = parse(ctx, value);
            if (mIsTimestamp) {
                date = new Timestamp(date.getTime());
            }
            ctx.setVariable(mVarName, date);
        }

        /**
         * Parse the date from the value and return the result.
         *
         * @param ctx processing context.
         * @param value input timestamp or date.
         * @return parsed date.
         */
        protected abstract Date parse(Context ctx, Object value);

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "ParseDateActionBase(" + mVarName + "," + mValue + ", " + mIsTimestamp + ")";
        }
    }

    /**
     * Action that parses a date string using a date format pattern.
     */
    public static class ParseDateAction extends ParseDateActionBase {

        /**
         * Default date format.
         */
        private static final String DEDEAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

        /**
         * Date formatting pattern.
         */
        private final VarRef mPattern;

        /**
         * Name of the timezone to set for expressing the date.
         */
        private final VarRef mTimezone;

        /**
         * Flag indicating whether to set the parsing mode to lenient.
         */
        private final VarRef mLenient;

        /**
         * Locale for formatting the date.
         */
        private final VarRef mLocale;

        /**
         * Create a new date parsing action.
         *
         * @param varName variable name for saving the result of parsing the date.
         * @param pattern date formatting pattern.
         * @param value timestamp/date reference.
         * @param isTimestamp flag indicating that the result should be stored as a timestamp.
         * @param locale locale for formatting the date.
         * @param lenient flag indicating whether to set the parsing mode to lenient.
         * @param timezone name of the timezone to set for expressing the date.
         */
        protected ParseDateAction(String varName, VarRef pattern, VarRef value, boolean isTimestamp, VarRef locale,
                VarRef lenient, VarRef timezone) {
            super(varName, value, isTimestamp);
            mLocale = locale;
            mLenient = lenient;
            mTimezone = timezone;
            mPattern = pattern;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.raldaro.nitro.service.agent.TopologyAdapter.ParseDateActionBase#parse(com.raldaro.nitro.service.agent.TopologyAdapter
         * .Context,
         * java.lang.Object)
         */
        protected Date parse(Context ctx, Object value) {
            Locale locale = getLocale(ctx, mLocale);
            SimpleDateFormat fmt;
            if (mPattern == null) {
                fmt = new SimpleDateFormat(DEDEAULT_DATE_FORMAT, locale);
            } else {
                Object pattern = mPattern.resolve(ctx);
                if (!(pattern instanceof String)) {
                    throw new IllegalArgumentException("Date format pattern is not a string: " + pattern);
                }
                fmt = new SimpleDateFormat((String) pattern, locale);
            }
            if (mLenient != null) {
                Object lenientVal = mLenient.resolve(ctx);
                if (!(lenientVal instanceof String)) {
                    throw new IllegalArgumentException("The value of the lenient parametrer not a string: "
                            + lenientVal);
                }
                boolean lenient = Boolean.parseBoolean((String) lenientVal);
                if (!lenient && !lenientVal.equals("false")) {
                    CAT.logOnce("unexpectedBooleanString", new Object[] { lenientVal, ctx.getExpressionPath() });
                }
                fmt.setLenient(lenient);
            }
            if (mTimezone != null) {
                Object tzVal = mTimezone.resolve(ctx);
                if (!(tzVal instanceof String)) {
                    throw new IllegalArgumentException("The value of the timezone parametrer not a string: " + tzVal);
                }
                TimeZone tz = TimeZone.getTimeZone((String) tzVal);
                fmt.setTimeZone(tz);
            }
            String dateStr = String.valueOf(value);
            try {
                return fmt.parse(dateStr);
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex);
            }
        }
    }

    /**
     * Action that converts a number, a date or a numeric string (milliseconds since the epoch) into a date.
     */
    public static class ParseTimestampAction extends ParseDateActionBase {

        /**
         * Create a new date parsing action.
         *
         * @param varName variable name for saving the result of parsing the date.
         * @param value timestamp/date reference.
         * @param isTimestamp flag indicating that the result should be stored as a timestamp.
         */
        protected ParseTimestampAction(String varName, VarRef value, boolean isTimestamp) {
            super(varName, value, isTimestamp);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.raldaro.nitro.service.agent.TopologyAdapter.ParseDateActionBase#parse(com.raldaro.nitro.service.agent.TopologyAdapter
         * .Context,
         * java.lang.Object)
         */
        protected Date parse(Context ctx, Object value) {
            if (value != null) {
                if (value instanceof Number)
                    return new Date(((Number) value).longValue());
                else if (value instanceof Date)
                    return (Date) value;
                else if (value instanceof String)
                    return new Date(Long.parseLong((String) value));
                else
                    throw new IllegalArgumentException("Invalid value type: expected: Date or Number, actual: "
                            + value.getClass().getName());
            } else
                throw new NullPointerException("Null value");
        }
    }

    /**
     * Action that parses a number from the string value of a reference, using a locale and an optional decimal format
     * pattern.
     */
    public static class ParseNumberAction extends Action {
        /**
         * Variable name for saving the result of parsing the number.
         */
        private final String mVarName;

        /**
         * Number formatting pattern.
         */
        private final VarRef mPattern;

        /**
         * Value reference for extracting the string to parse.
         */
        private final VarRef mValue;

        /**
         * Locale for formatting the number.
         */
        private final VarRef mLocale;

        /**
         * Create a new number parsing action.
         *
         * @param varName variable name for saving the result of parsing the number.
         * @param pattern number formatting pattern.
         * @param value value reference for extracting the string to parse.
         * @param locale locale for formatting the number.
         */
        public ParseNumberAction(String varName, VarRef pattern, VarRef value, VarRef locale) {
            mVarName = varName;
            mPattern = pattern;
            mLocale = locale;
            mValue = value;
        }

        /**
         * Parse the number from the value reference and store it in a specified variable name.
         *
         * @param name node name (ignored).
         * @param ctx processing context.
         */
        public void pushNode(String name, Context ctx) {
            setVariables(ctx);
        }

        /**
         * Parse the number from the value reference and store it in a specified variable name.
         *
         * @param ctx processing context.
         * @param unit units of measurement (ignored)
         * @param sampleRateMillis sampling period (ignored)
         * @param timestamp timestamp at the end of the period (ignored)
         * @param value scalar value (ignored)
         * @param nonScalarValue non-scalar value (ignored).
         */
        public void pushValue(Context ctx, Unit unit, long sampleRateMillis, long timestamp, double value,
                Object nonScalarValue) {
            setVariables(ctx);
        }

        /**
         * Parse the number from the value reference and store it in a specified variable name.
         *
         * @param ctx processing context.
         */
        private void setVariables(Context ctx) {
            Object value = mValue.resolve(ctx);
            Locale locale = getLocale(ctx, mLocale);
            NumberFormat fmt;

            if (mPattern == null) {
                fmt = NumberFormat.getInstance(locale);
            } else {
                Object pattern = mPattern.resolve(ctx);
                if (!(pattern instanceof String)) {
                    throw new IllegalArgumentException("Number format pattern is not a string: " + pattern);
                }
                fmt = new DecimalFormat((String) pattern, new DecimalFormatSymbols(locale));
            }
            try {
                Number num = fmt.parse(String.valueOf(value));
                ctx.setVariable(mVarName, num);
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex);
            }
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "ParseNumberAction(" + mVarName + "," + mValue + ", " + mPattern + ", " + mLocale + ")";
        }
    }

    /**
     * Base class for variable references (CDT constants and runtime-defined variables).
     */
    public static abstract class VarRef {
        /**
         * Resolve the variable in the given context.
         *
         * @param ctx processing context.
         * @return variable reference.
         */
        public abstract Object resolve(Context ctx);
    }

    /**
     * Constant value reference.
     */
    public static class Constant extends VarRef {
        /**
         * Constant value.
         */
        private final Object mValue;

        /**
         * Create a new constant value reference.
         *
         * @param val value to resolve to.
         */
        public Constant(Object val) {
            mValue = val;
        }

        /**
         * Return the constant value.
         *
         * @param ctx processing context (unused)
         * @return constant value.
         */
        public Object resolve(Context ctx) {
            return mValue;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "Const(" + mValue + ")";
        }
    }

    /**
     * Runtime variable reference.
     */
    public static class Variable extends VarRef {
        /**
         * Variable name.
         */
        private final String mVarName;

        /**
         * Optional index into a string array or list value; negative if not used.
         */
        private final int mIndex;

        /**
         * Create a new variable reference.
         *
         * @param varName variable name.
         * @param index index into a string array or list value; negative if not used.
         */
        public Variable(String varName, int index) {
            mVarName = varName;
            mIndex = index;
        }

        /**
         * Resolve the variable in the given context.
         *
         * @param ctx processing context.
         * @return variable value; {@code null} if not defined in this context.
         */
        public Object resolve(Context ctx) {
            Object var = ctx.getVariable(mVarName);
            if (mIndex >= 0) {
                if (var instanceof String[]) {
                    String[] val = (String[]) var;
                    if (mIndex < val.length) {
                        var = val[mIndex];
                    } else {
                        var = null;
                    }
                } else if (var instanceof List) {
                    List<Object> val = (List<Object>) var;
                    if (mIndex < val.size()) {
                        var = val.get(mIndex);
                    } else {
                        var = null;
                    }
                } else if (var != null) {
                    CAT.log("indexIntoScalarVariable", new Object[] { mVarName, mIndex, var.getClass().getName(),
                        ctx.getExpressionPath() });
                    var = null;
                }
            }
            return var;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "Var(" + mVarName + ")";
        }
    }

    /**
     * Agent property reference.
     */
    public static class AgentProperty extends VarRef {
        /**
         * Agent property name.
         */
        private final String mPropName;

        /**
         * Create a new agent property reference.
         *
         * @param propName agent property name.
         */
        public AgentProperty(String propName) {
            mPropName = propName;
        }

        /**
         * Resolve the agent property in the given context.
         *
         * @param ctx processing context.
         * @return agent property value.
         */
        public Object resolve(Context ctx) {
            return ctx.getAgentProperty(mPropName);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "AgentInfo(" + mPropName + ")";
        }
    }

    /**
     * Create a new context - for unit testing only.
     *
     * @param parent parent context.
     * @param action action holder for the new context.
     * @return new context.
     */
    Context testNewContext(Context parent, ActionHolder action) {
        return new Context(parent, action, "");
    }

    /**
     * Get the current context -- for unit testing only.
     *
     * @return current context.
     */
    Context testCurrentContext() {
        return mContext;
    }

    /**
     * Association of a data object and an observation.
     */
    final class DataObjectObservationAssoc {
        /**
         * Object involved in the association.
         */
        final DataObject mObject;

        /**
         * Observation involved in the association.
         */
        final ObservedValue mObservation;

        /**
         * Create a new data object observation association.
         *
         * @param obj object.
         * @param obsVal observation.
         */
        public DataObjectObservationAssoc(DataObject obj, ObservedValue obsVal) {
            mObject = obj;
            mObservation = obsVal;
        }
    }

    final class VariableDeclaration {
        private Object value = null;

        public Object getValue() {
            return value;
        }

        public void setValue(Object val) {
            value = val;
        }
    }

    /**
     * Processing context for topological data.
     */
    final class Context {
        /**
         * Parent context.
         */
        private final Context mParent;

        /**
         * Action holder for this context.
         */
        private final ActionHolder mAction;

        /**
         * Actual node name.
         */
        private final String mActualNodeName;

        /**
         * Variables declared in this context.
         */
        private Map mVars;

        /**
         * Set to true by {@link #declareVariable(String)}; inherited from the parent context.
         */
        private boolean mHasVariableDeclarations;

        /**
         * Observation group associated with this context.
         */
        private ObservationGroup mCtxGroup;

        /**
         * Named observation groups.
         */
        private Map<String, ObservationGroup> mNamedGroups;

        /**
         * List of objects with complex observation values.
         */
        private List<DataObjectObservationAssoc> mComplexObservedValues;

        /**
         * Create a new context.
         *
         * @param parent processing context parent.
         * @param action action for the parent.
         * @param node node name, used in the expression path.
         */
        public Context(Context parent, ActionHolder action, String node) {
            mParent = parent;
            mAction = action;
            mActualNodeName = node;
            mHasVariableDeclarations = parent != null ? parent.mHasVariableDeclarations : false;
        }

        /**
         * Declare a variable in this context.
         *
         * @param varName variable name.
         */
        public void declareVariable(String varName) {
            if (mVars == null) {
                mVars = new HashMap(4);
            }
            mVars.put(varName, new VariableDeclaration());
            mHasVariableDeclarations = true;
        }

        /**
         * Get the parent context.
         *
         * @return parent context; {@code null} for the root context.
         */
        public Context getParent() {
            return mParent;
        }

        /**
         * Get the action holder for this context.
         *
         * @return action holder.
         */
        public ActionHolder getActionHolder() {
            return mAction;
        }

        /**
         * Set a variable in this context. If a there is a declared variable in this or ancestor context with the name
         * of this name given, it is set to this value; otherwise current context would be used.
         *
         * @param name name of the variable to set.
         * @param val value of the variable.
         */
        public void setVariable(String name, Object val) {
            // Declared variables are searched only once some declaration exists in this context or
            // an ancestor, which keeps plain sets local.
            if (mHasVariableDeclarations) {
                Object var = getVariableInternal(name);
                if (var instanceof VariableDeclaration) {
                    ((VariableDeclaration) var).setValue(val);
                    return;
                }
            }
            if (mVars == null) {
                mVars = new HashMap(4);
            }
            mVars.put(name, val);
        }

        /**
         * Look up the raw variable entry in this context and its ancestors.
         *
         * @param name name of the variable.
         * @return variable value or declaration; {@code null} if not found.
         */
        private Object getVariableInternal(String name) {
            Object res = null;
            if (mVars != null) {
                res = mVars.get(name);
            }
            if (res == null && mParent != null) {
                res = mParent.getVariableInternal(name);
            }
            return res;
        }

        /**
         * Get the string value of the variable with the given name in this context.
         *
         * @param name name of the variable.
         * @return string value of the variable, or {@code null} if the variable is not defined in this context.
         */
        public String getStringVariable(String name) {
            return (String) getVariable(name);
        }

        /**
         * Get the value of the variable with the given name in this context. This may be dependent by declaration(s),
         * see setVariable() and getVariableInternal().
         *
         * @param name name of the variable.
         * @return value of the variable, or {@code null} if the variable is not defined in this context.
         */
        public Object getVariable(String name) {
            Object res = getVariableInternal(name);
            if (res instanceof VariableDeclaration) {
                res = ((VariableDeclaration) res).getValue();
            }
            return res;
        }

        /**
         * Get the agent property value given the name of the property.
         *
         * @param name property name (e.g. "agentID").
         * @return property value.
         */
        public Object getAgentProperty(String name) {
            Object val = mAgentInfo.get(name);
            if (val != null && AGENT_ID_ATTR_NAME.equals(name)) {
                // A numeric agentID supplied by the data provider replaces the default and is used
                // for the later agent lookup.
                mAgentID = Integer.parseInt((String) val);
            }
            if (val == null) {
                if (AGENT_ID_ATTR_NAME.equals(name)) {
                    return mAgentID;
                } else {
                    // The agent is looked up once per adapter; a null result is retried on the
                    // next property request.
                    if (mAgent == null) {
                        mAgent = getAgent(mAgentID, this);
                    }
                    if (mAgent == null) {
                        CAT.debug("getAgentProperty: agent not found: " + mAgentID + ", requested property: " + name);
                        return null;
                    } else {
                        try {
                            val = mAgent.get(name);
                            CAT.debug("Agent property '" + name + "' value = '" + val + "'");
                        } catch (Exception e) {
                            CAT.ignoreException("Error accessing property '" + name + "'", e);
                            // Ignore the error - return null.
                        }
                    }
                }
            }
            return val;
        }

        /**
         * Set the group associated with this context.
         *
         * @param group observation group.
         */
        public void setObservationGroup(ObservationGroup group) {
            ObservationGroup parentGroup = findObservationGroup(null);
            if (parentGroup != null) {
                group.setParent(parentGroup);
                parentGroup.addChild(group);
            }
            // The first group in a context is kept unnamed; a second one moves both into the named
            // map, keyed by their names.
            if (mCtxGroup == null && mNamedGroups == null) {
                mCtxGroup = group;
            } else {
                if (mNamedGroups == null) {
                    mNamedGroups = new HashMap<String, ObservationGroup>(4);
                }
                if (mCtxGroup != null) {
                    mNamedGroups.put(mCtxGroup.getName(), mCtxGroup);
                    mCtxGroup = null;
                }
                ObservationGroup oldGroup = mNamedGroups.put(group.getName(), group);
                if (oldGroup != null) {
                    if (group.getName() != null) {
                        CAT.log("duplicateObservationGroup",
                            new Object[] { group.getName(), getExpressionPath() });
                    } else {
                        CAT.log("multipleObservationGroups", new Object[] { getExpressionPath() });
                    }
                }
            }
        }

        /**
         * Get the observation group in the current context by name, looking up parent groups if not found in the
         * current context.
         *
         * @param name group name; the group must exist if the name is not {@code null}.
         * @return observation group; never {@code null}.
         */
        public ObservationGroup getObservationGroup(String name) {
            ObservationGroup res = findObservationGroup(name);
            if (name != null && !name.equals(res.mName)) {
                CAT.logOnce("namedGroupNotFound", new Object[] { name, getExpressionPath() });
            } else if (name == null && res.getName() != null) {
                CAT.logOnce("noAnonymousGroups", new Object[] { getExpressionPath() });
            }
            return res;
        }

        /**
         * Get the observation group in the current context by name, looking up parent groups if not found in the
         * current context.
         *
         * @param name group name; {@code null} if any group is OK.
         * @return observation group; defaults to the top-level group if no other group exists.
         */
        public ObservationGroup findObservationGroup(String name) {
            ObservationGroup res = null;
            if (mCtxGroup != null && (name == null || name.equals(mCtxGroup.getName()))) {
                res = mCtxGroup;
            } else if (mNamedGroups != null) {
                res = mNamedGroups.get(name);
                if (res == null && name == null) {
                    // If no name is given, return any group from current context.
                    res = mNamedGroups.values().iterator().next();
                }
            }
            if (res == null) {
                // Nothing found in this context.
                if (mParent != null) {
                    res = mParent.findObservationGroup(name);
                } else {
                    // The root context falls back to the adapter's top-level group, so the result
                    // is never null.
                    res = mObservationGroup;
                }
            }
            return res;
        }

        /**
         * Add an update item to the adapter's update list.
         *
         * @param upd update item to add.
         */
        public void addUpdate(TopologyUpdate upd) {
            addUpdateItem(upd);
        }

        /**
         * Get the canonical data factory for this context.
         *
         * @return canonical data factory.
         */
        public CanonicalFactory getCanonicalFactory() {
            return mFactory;
        }

        /**
         * Get the topology service.
         *
         * @return topology service.
         */
        public TopologyServiceMBean getTopologySvc() {
            return mTopologySvc;
        }

        public TopologyProperty getObservationProperty(TopologyType type, String observationName,
                String observationType, Unit defaultUnits) {
            return mTopologySvc.addObservationProperty(type, observationName, observationType,
                defaultUnits != null ? defaultUnits.getNameToken() : null);
        }

        public DataObject getObjectShell(String typeName, String superTypeName) {
            TopologyType type;
            try {
                type = mTopologySvc.getType(typeName);
            } catch (TopologyTypeNotFoundException ttnfe) {
                if (superTypeName == null || superTypeName.length() <= 0) {
                    throw ttnfe;
                }
                type = createSubtype(typeName, superTypeName);
            }
            if (mTopologySvc.isTopologyObject(type)) {
                TopologyObject obj = mTopologySvc.getObjectShell(type);
                addUpdate(new TopologyUpdate(obj));
                return obj;
            } else {
                return mTopologySvc.createAnonymousDataObject(type);
            }
        }

        public TopologyObject getShell(TopologyObject obj) {
            if (obj == null) {
                return obj;
            }
            String uniqueId = obj.getUniqueId();
            if (uniqueId != null) {
                // Shells are cached as variables under the unique ID, so repeated references in
                // one subtree share a single shell.
                TopologyObject shell = (TopologyObject) getVariable(uniqueId);
                if (shell == null) {
                    // Create a shell of the same type, cache it under the unique ID and copy the identity properties.
                    shell = (TopologyObject) getObjectShell(obj.getType().getName(), null);
                    setVariable(uniqueId, shell);
                    for (TopologyProperty prop : obj.getTopologyType().getIdentityProperties()) {
                        if (obj.isSet(prop)) {
                            shell.set(prop, obj.get(prop));
                        }
                    }
                }
                return shell;
            } else {
                return obj;
            }
        }

        private TopologyType createSubtype(String typeName, String superTypeName) {
            TopologyType superType = mTopologySvc.getType(superTypeName);
            TopologyType type = mTopologySvc.createType(typeName);
            type.setCartridgeName(superType.getCartridgeName());
            type.setCartridgeVersion(superType.getCartridgeVersion());
            type.setSuperType(superType);
            try {
                // When another thread commits the same type first, the optimistic lock fails and
                // the existing type is fetched instead.
                return mTopologySvc.endUpdate(Collections.singleton(type)).iterator().next();
            } catch (OptimisticLockException ole) {
                CAT.ignoreException("Type created by another thread.", ole);
                return mTopologySvc.getType(typeName);
            }
        }

        public ObservedValue createObservedValue(long sampleRateMillis, long timestamp) 
        {
            ObservedValue obsValue = mFactory.createObservedValue();
            if (timestamp > 0) {
                obsValue.setPeriodEnd(timestamp);
                // For example, a timestamp of 60000 and a rate of 10000 give a period from 50000
                // to 60000.
                obsValue.setPeriodStart(timestamp - sampleRateMillis);
                obsValue.setSampledPeriod(sampleRateMillis);
            }
            return obsValue;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "Context: node=" + mObservationGroup + ", ah=" + mAction
                    + (mVars == null ? "" : ", vars=" + new ArrayList(mVars.entrySet()));
        }

        /**
         * Get the expression path for use in diagnostics.
         *
         * @return expression path.
         */
        public String getExpressionPath() {
            StringBuffer buf = new StringBuffer();
            appendExpression(buf);
            return "[" + mCdtSystemId + "]" + buf;
        }

        /**
         * Add the expression path for use in logging and diagnostics.
         *
         * @param buf buffer to which the expression path will be appended.
         */
        private void appendExpression(StringBuffer buf) {
            if (mParent != null) {
                mParent.appendExpression(buf);
                if (mAction != null) {
                    buf.append(":");
                    if (mAction.getPattern() != null) {
                        buf.append(mAction.getPattern());
                    } else {
                        buf.append("*");
                    }
                }
            }
            buf.append("/");
            buf.append(mActualNodeName);
        }

        /**
         * Remember the association of a data object with the observation holding it.
         *
         * @param obj topology or value object with a complex observation value
         * @param obsVal observation value.
         */
        public void setComplexObservedValue(DataObject obj, ObservedValue obsVal) {
            if (mComplexObservedValues == null) {
                mComplexObservedValues = new ArrayList<DataObjectObservationAssoc>();
            }
            mComplexObservedValues.add(new DataObjectObservationAssoc(obj, obsVal));
        }

        /**
         * Set the period of the observations associated with the given object, if their end time is not yet set.
         *
         * @param obj data object.
         * @param timestamp sampling timestamp.
         * @param sampleRateMillis sampling period length.
         */
        public void updateComplexObservedValue(DataObject obj, long timestamp, long sampleRateMillis) {
            if (mComplexObservedValues != null) {
                for (DataObjectObservationAssoc objObsVal : mComplexObservedValues) {
                    // Long.MIN_VALUE marks an unset end time.
                    if (objObsVal.mObject == obj
                            && objObsVal.mObservation.getPeriodEnd() == Long.MIN_VALUE && timestamp > 0) {
                        objObsVal.mObservation.setPeriodEnd(timestamp);
                        objObsVal.mObservation.setPeriodStart(timestamp - sampleRateMillis);
                        objObsVal.mObservation.setSampledPeriod(sampleRateMillis);
                    }
                }
            }
            if (mParent != null) {
                mParent.updateComplexObservedValue(obj, timestamp, sampleRateMillis);
            }
        }

        /**
         * Compile and run a script.
         *
         * @param scriptText scripting expression text.
         * @param args script arguments.
         * @return script execution result, or {@code null} in case of error compiling or executing the script.
         */
        protected Object runScript(String scriptText, Object[] args) 
        {
            Script script;
            try {
                script = mScriptingSvc.compileScript(ScriptDescriptor.newDescriptor(scriptText));
            } catch (ScriptException e) {
                CAT.logOnce("errorCompilingScript", new Object[] { getExpressionPath() }, e);
                return null;
            }
            try {
                return script.run(args);
            } catch (ScriptException e) {
                CAT.logOnce("errorEvaluatingScript", new Object[] { getExpressionPath() }, e);
                return null;
            }
        }

        /**
         * Abort the transform flow in the processing context.
         */
        public void abort() {
            mAborted = true;
        }
    }

    /**
     * Information about an observation group (i.e. a set of observations applying to the same entity).
     */
    static final class ObservationGroup {
        /**
         * Canonical data model node.
         */
        private final Node mNode;

        /**
         * Group name; {@code null} if this is the main group for a node.
         */
        private final String mName;

        /**
         * Child observation groups.
         */
        private List<ObservationGroup> mChildren;

        /**
         * Observation set for this group.
         */
        private final Map<TopologyProperty, ObservedValue> mObservations;

        /**
         * Context for this group.
         */
        private Context mContext;

        /**
         * Topology object reference for this group, as specified in the CDT schema.
         */
        private VarRef mTopologyObjectRef;

        /**
         * Topology object for this group.
         */
        private TopologyObject mTopologyObject;

        /**
         * Partial metrics for the group (if the values are received one field at a time).
         */
        private Map<String, ObservedValue> mPartialMetrics;

        /**
         * Units of measurement for each partial metric.
         */
        private Map<String, Unit> mMetricUnits;

        /**
         * Create a new observation group for the given node.
         *
         * @param node model node.
         * @param name group name.
         */
        public ObservationGroup(Node node, String name) {
            mNode = node;
            mName = name;
            mObservations = new HashMap<TopologyProperty, ObservedValue>(4);
        }

        /**
         * Get the model node for this group.
         *
         * @return model node.
         */
        public Node getNode() {
            return mNode;
        }

        /**
         * Get the group name.
         *
         * @return group name; {@code null} for anonymous group.
         */
        public String getName() {
            return mName;
        }

        /**
         * Set parent observation group for this group.
         *
         * @param parent observation group.
         */
        public void setParent(ObservationGroup parent) {
            mNode.setParent(parent.getNode());
        }

        /**
         * Add a child observation group.
         *
         * @param child child observation group.
         */
        public void addChild(ObservationGroup child) {
            getChildGroups().add(child);
            mNode.getChildren().add(child.getNode());
        }

        /**
         * Get the list of child groups, in a lazy-initializing manner.
         *
         * @return list of child groups.
         */
        private List<ObservationGroup> getChildGroups() {
            if (mChildren == null) {
                mChildren = new ArrayList<ObservationGroup>();
            }
            return mChildren;
        }

        /**
         * Get all child observation groups of this group.
         *
         * @return list of child observation groups.
         */
        public List<ObservationGroup> getChildren() {
            return Collections.unmodifiableList(getChildGroups());
        }

        /**
         * Get the topology object for this group.
         *
         * @return topology object for this group.
         */
        public TopologyObject getTopologyObject() {
            if (mTopologyObject == null) {
                if (mTopologyObjectRef == null) {
                    return null;
                }
                Object obj = mTopologyObjectRef.resolve(mContext);
                if (obj == null) {
                    CAT.errorUnexpected("Object referenced by metric_group not found.  Variable reference = "
                            + mTopologyObjectRef + "  Node path = " + mContext.getExpressionPath());
                    return null;
                }
                if (!(obj instanceof TopologyObject)) {
                    CAT.logOnce("metricsGroupNotAssociatedWithTopologyObject",
                        new Object[] { obj.getClass().getName(), mContext.getExpressionPath() });
                    return null;
                }
                mTopologyObject = mContext.getShell((TopologyObject) obj);
            }
            return mTopologyObject;
        }

        /**
         * Set the topology object associated with this group.
         *
         * @param obj topology object.
         */
        public void setTopologyObject(TopologyObject obj) {
            mTopologyObject = obj;
        }

        /**
         * Set the topology object reference associated with this group.
         *
         * @param ctx current variable context
         * @param topObjRef topology object reference.
         */
        public void setTopologyObject(Context ctx, VarRef topObjRef) {
            mContext = ctx;
            mTopologyObjectRef = topObjRef;
        }

        /**
         * Get all observation values for this group.
         *
         * @return map of observation values.
         */
        public Map<TopologyProperty, ObservedValue> getObservations() {
            return mObservations;
        }

        /**
         * Add an observed value to this group.
         *
         * @param prop observation property.
         * @param value observation value object.
         */
        public void addObservation(TopologyProperty prop, ObservedValue value) {
            mObservations.put(prop, value);
        }

        /**
         * Create observations for the node using the given topology object.
         *
         * @param ctx processing context (for error diagnostics).
         * @param obj topology object.
         */
        public void populateNode(Context ctx, TopologyObject obj) {
            mTopologyObject = obj;
            mNode.setTopologyObject(obj);
            CanonicalFactory factory = ctx.getCanonicalFactory();
            for (Map.Entry<TopologyProperty, ObservedValue> entry : mObservations.entrySet()) {
                // Long.MIN_VALUE marks an unset end time.
                if (entry.getValue().getPeriodEnd() == Long.MIN_VALUE) {
                    CAT.logOnce("obsValMissingEndTime",
                        new Object[] { entry.getKey().getName(), ctx.getExpressionPath() });
                    continue;
                }
                Observation obs = factory.createObservation();
                obs.setObservationKey(factory.createObservationKey(obj.getUniqueId(), entry.getKey().getName()));
                obs.setValue(entry.getValue());
                mNode.getObservations().add(obs);
            }
            if (mPartialMetrics != null) {
                for (Map.Entry<String, ObservedValue> entry : mPartialMetrics.entrySet()) {
                    Unit unit = mMetricUnits.get(entry.getKey());
                    TopologyProperty prop = ctx.getObservationProperty(mTopologyObject.getType(),
                        entry.getKey(), "Metric", unit);
                    if (prop == null) {
                        CAT.log("getObservationPropertyFailed",
                            new Object[] { entry.getKey(), mTopologyObject.getType().getName(), ctx.getExpressionPath() });
                        continue;
                    }
                    MetricSummary metric = (MetricSummary) entry.getValue().getValue();
                    if (unit != null && !unit.getNameToken().equals(prop.getUnitName())) {
                        Unit propUnit = Unit.getUnit(prop.getUnitName());
                        double scale = unit.getScaleToUnit(propUnit);
                        MetricHelper.scaleMetric(metric, scale);
                    }
                    if (!MetricHelper.populateMissingFields(metric)) {
                        CAT.log("incompleteMetric", new Object[] {
                            entry.getKey(), mTopologyObject.getType().getName(),
                            metric, ctx.getExpressionPath()
                        });
                        continue;
                    }
                    Observation obs = factory.createObservation();
                    obs.setObservationKey(factory.createObservationKey(obj.getUniqueId(), prop.getName()));
                    obs.setValue(entry.getValue());
                    mNode.getObservations().add(obs);
                }
            }
        }

        /**
         * Add a partial metric value to the metric in the group.
         *
         * @param ctx processing context.
         * @param observation metric observation name.
         * @param field field name; one of count, sum, min, max, avg, sumsquares, stddev.
         * @param value field value.
         * @param units units of measurement.
         * @param timestamp timestamp at the end of the sampled period.
         * @param sampleRateMillis sampling period length.
         */
        public void addPartialMetric(Context ctx, String observation, String field, double value, Unit units,
                long timestamp, long sampleRateMillis) {
            if (mPartialMetrics == null) {
                mPartialMetrics = new HashMap<String, ObservedValue>(4);
                mMetricUnits = new HashMap<String, Unit>(4);
            }
            ObservedValue obsVal = mPartialMetrics.get(observation);
            if (obsVal == null) {
                obsVal = ctx.createObservedValue(sampleRateMillis, timestamp);
                obsVal.setValue(ctx.getCanonicalFactory().createMetricSummary());
                mPartialMetrics.put(observation, obsVal);
            }
            MetricSummary metric = (MetricSummary) obsVal.getValue();
            if (field.equals("count")) {
                metric.setCount((long) value);
            } else if (field.equals("sum")) {
                metric.setSum(value);
                mMetricUnits.put(observation, units);
            } else if (field.equals("min")) {
                metric.setMin(value);
                mMetricUnits.put(observation, units);
            } else if (field.equals("max")) {
                metric.setMax(value);
                mMetricUnits.put(observation, units);
            } else if (field.equals("avg")) {
                metric.setAvg(value);
                mMetricUnits.put(observation, units);
            } else if (field.equals("sumsquares")) {
                metric.setSumSquares(value);
            } else if (field.equals("stddev")) {
                metric.setStdDev(value);
            }
        }

        /**
         * Get the partial metrics for this group.
         *
         * @return map of partial metrics.
         */
        public Map<String, ObservedValue> getPartialMetrics() {
            return mPartialMetrics;
        }

        public Unit getMetricUnits(String observation) {
            return mMetricUnits.get(observation);
        }

        /**
         * Remove this node from its parent, moving its children to the parent (used if its topology object is
         * {@code null}).
         *
         * @param ctx processing context.
         */
        public void removeNode(Context ctx) {
            // When the merge yields no object, the node's children are moved up to its parent so
            // they stay in the tree.
            Node parent = mNode.getParent();
            if (parent != null) {
                parent.getChildren().remove(mNode);
                parent.getChildren().addAll(mNode.getChildren());
            }
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            StringBuffer result = new StringBuffer(super.toString());
            result.append(" (topologyObject: ");
            result.append(mTopologyObject != null ? mTopologyObject.getUniqueId() : null);
            result.append(", values: ");
            for (Map.Entry<TopologyProperty, ObservedValue> entry : mObservations.entrySet()) {
                result.append(entry.getKey().getName());
                result.append("=");
                result.append(entry.getValue());
            }
            result.append(')');
            return result.toString();
        }
    }

    static class TopologyUpdate {
        private final TopologyObject mRef;

        public TopologyUpdate(TopologyObject ref) {
            mRef = ref;
        }

        public TopologyObject getShell() {
            return mRef;
        }

        public void replaceShell(TopologyObject obj) {
        }
    }

    static class NodeUpdate extends TopologyUpdate {
        private final Context mCtx;
        private final ObservationGroup mGroup;

        public NodeUpdate(Context ctx, ObservationGroup group) {
            super(null);
            mCtx = ctx;
            mGroup = group;
        }

        public TopologyObject getShell() {
            return mGroup.getTopologyObject();
        }

        public void replaceShell(TopologyObject obj) {
            if (DEBUG && DEBUG_LEVEL >= 3) {
                CAT.debug("updating node: " + mGroup);
            }
            if (obj != null) {
                mGroup.populateNode(mCtx, obj);
            } else {
                mGroup.removeNode(mCtx);
            }
        }
    }

    /**
     * Update of a related complex type.
     */
    static class AttrUpdate extends TopologyUpdate {
        /**
         * Referrer
         */
        private final DataObject mReferrer;

        /**
         * Property with value to update.
         */
        private final TopologyProperty mProperty;

        /**
         * Create a new update.
         *
         * @param ref reference to replace.
         * @param referrer object whose property refers to the shell.
         * @param prop property to update.
         */
        public AttrUpdate(TopologyObject ref, DataObject referrer, TopologyProperty prop) {
            super(ref);
            mReferrer = referrer;
            mProperty = prop;
        }

        /**
         * Replace the shell in the referrer's property with the merged object.
         *
         * @param obj merged topology object.
         */
        public void replaceShell(TopologyObject obj) {
            TopologyObject shell = getShell();
            if (DEBUG && DEBUG_LEVEL >= 3) {
                CAT.debug("AttrUpdate: " + shell.getUniqueId() + " - " + mReferrer.getUniqueId());
            }
            if (mProperty.isMany()) {
                List list = (List) mReferrer.get(mProperty);
                for (int i = 0; i < list.size(); i++) {
                    // Shells are matched by identity, so only the exact shell instance in the list
                    // is replaced.
                    if (list.get(i) == shell) {
                        list.set(i, obj);
                    }
                }
            } else {
                mReferrer.set(mProperty, obj);
            }
        }
    }

    /**
     * Update of an observed value referring to a topology object.
     */
    static class ObservedValueUpdate extends TopologyUpdate {
        private final ObservedValue mObservedValue;

        public ObservedValueUpdate(TopologyObject shell, ObservedValue obsVal) {
            super(shell);
            mObservedValue = obsVal;
        }

        public void replaceShell(TopologyObject obj) {
            if (mObservedValue.getValue() instanceof List) {
                TopologyObject shell = getShell();
                List<Object> list = (List<Object>) mObservedValue.getValue();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == shell) {
                        list.set(i, obj);
                    }
                }
            } else {
                assert mObservedValue.getValue() == getShell();
                mObservedValue.setValue(obj);
            }
        }
    }

    /**
     * Interface for adapter action holders.
     */
    public static interface ActionHolder {
        /**
         * Get the pattern of the transformation nodes which use this action holder.
         *
         * @return pattern (node name or regex pattern); {@code null} if the holder matches all nodes.
         */
        public String getPattern();

        /**
         * Check if the node with a given name matches the supplied pattern.
         *
         * @param nodeName node name to match against pattern.
         * @return {@code true} if the node name matches the pattern.
         */
        public boolean matches(String nodeName);

        /**
         * Execute actions associated with the node starting a new "tree" level.
         *
         * @param name name of the new node.
         * @param ctx processing context.
         */
        public void runActions(String name, Context ctx);

        /**
         * Execute actions associated with the node value.
         *
         * @param unit units of measurement (may be null).
         * @param sampleRateMillis sampling period of the node (0 if not sampled).
         * @param timestamp time at the end of the sampling period (0 if not sampled).
         * @param value scalar value.
         * @param nonScalarValue non-scalar value (overrides the scalar value if present).
         * @param ctx processing context.
         */
        public void runActions(Unit unit, long sampleRateMillis, long timestamp, double value, Object nonScalarValue,
                Context ctx);

        /**
         * Get the next action holder for a node starting a new "tree" level.
         *
         * @param nodeName name of the node.
         * @return action holder, or null if no subnode should be entered for this node.
         */
        public ActionHolder getActionForNode(String nodeName);
    }
}
