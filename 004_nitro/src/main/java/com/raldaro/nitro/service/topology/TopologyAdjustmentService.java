/*
 * Adjusts topology object shells by applying merge rules that are themselves stored as topology
 * objects. Rules come from the TopologyMergeRule query and become scripted, regex or query rules.
 * They are grouped by target type name, sorted by descending priority, and the whole map is
 * swapped in atomically through mRules. adjustTopologyObjectShell is the hook handed to the
 * topology service through attachObjectMerger, and it runs the rules for the shell's type in
 * order. Query cache listeners on the rule and filter queries schedule a single delayed reload
 * through ReloadTask, and each path records nanosecond timings in counters read through the MBean.
 */
package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.query.QueryCacheListener;
import com.raldaro.nitro.service.query.QueryService;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptingService;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.util.ServiceabilityMetricCounter;
import com.raldaro.wcf.data.wcfdo.Property;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This service provides pluggable merging intelligence for the Topology Service.
 */
public class TopologyAdjustmentService extends AbstractNitrogenService
    implements TopologyAdjustmentServiceMBean, TopologyObjectAdjuster, CoreSchemaConstants {

    private static final LogCategory CAT = LogCategory.getInstance(TopologyAdjustmentService.class);

    /**
     * Named query whose results are the rule definitions; it is used both to load rules and to
     * watch them for changes.
     */
    private static final String MERGE_RULE_QUERY = "TopologyMergeRule";
    /**
     * Filter definitions are reached through each rule's filter property, so this query is only
     * watched for changes and is not run here.
     */
    private static final String MERGE_FILTER_QUERY = "TopologyMergeFilter";

    /**
     * Read once at class load from a JVM system property; when true, startService leaves the
     * service inactive, so every adjustment returns false without looking at rules.
     */
    private static final boolean sDisabled = Boolean.getBoolean("foglight.topology.aliasing.disabled");

    private TopologyService mTopologyService;
    private QueryService mQueryService;
    private ScriptingService mScriptingService;
    private Scheduler mScheduler;

    /**
     * Holds the reload task already waiting in the scheduler, or null; it lets many change
     * notifications collapse into one reload.
     */
    private final AtomicReference<Schedulable> mRuleReloadTask = new AtomicReference<>();
    /**
     * Gate checked at the start of each adjustment; it is false before start, after stop, or when
     * disabled.
     */
    private final AtomicBoolean mActive = new AtomicBoolean();
    /**
     * Read-only map from target type name to rules in priority order; it is null until the first
     * successful load and is replaced as a whole, so a reader that takes it once sees one
     * consistent snapshot.
     */
    private final AtomicReference<Map<String, List<MergeRule>>> mRules = new AtomicReference<>();
    /**
     * Nanosecond totals and a call count, each reset by prepareServiceabilityMetrics and read as a
     * delta by the getters below.
     */
    private final ServiceabilityMetricCounter mTotalProcessingTime = new ServiceabilityMetricCounter();
    private final ServiceabilityMetricCounter mCallCount = new ServiceabilityMetricCounter();
    private final ServiceabilityMetricCounter mScriptRuleExecTime = new ServiceabilityMetricCounter();
    private final ServiceabilityMetricCounter mRegExRuleExecTime = new ServiceabilityMetricCounter();
    private final ServiceabilityMetricCounter mQueryRuleExecTime = new ServiceabilityMetricCounter();

    /**
     * Separate instances are needed because deregistration takes only the listener; both feed the
     * same reload slot.
     */
    private final QueryCacheListenerImpl mRuleChangeListener = new QueryCacheListenerImpl();
    private final QueryCacheListenerImpl mFilterChangeListener = new QueryCacheListenerImpl();

    /**
     * Added to the current time when a reload is scheduled; it starts at zero, so reloads run as
     * soon as the scheduler allows until the MBean sets it.
     */
    private long mRuleReloadDelay; // ms

    public void setTopologyService(TopologyService topologyService) {
        mTopologyService = topologyService;
    }

    public void setQueryService(QueryService queryService) {
        mQueryService = queryService;
    }

    public void setScriptingService(ScriptingService scriptingService) {
        mScriptingService = scriptingService;
    }

    public void setSchedulerService(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    /**
     * The active flag is set before attaching so the first call can proceed. The listeners are
     * registered before the first load so a definition change made during that load still
     * schedules a reload. Until reloadRules succeeds, mRules is null and adjustments return false.
     */
    @Override
    protected void startService() throws Exception {
        super.startService();
        mActive.set(!sDisabled);
        mTopologyService.attachObjectMerger(this);
        mQueryService.registerQueryCacheListener(mRuleChangeListener, MERGE_RULE_QUERY, null);
        mQueryService.registerQueryCacheListener(mFilterChangeListener, MERGE_FILTER_QUERY, null);
        reloadRules();
    }

    /**
     * Listeners are removed first so no new reload is scheduled during shutdown. The flag is then
     * cleared so calls arriving before the merger is detached return false.
     */
    @Override
    protected void stopService() throws Exception {
        mQueryService.deregisterQueryCacheListener(mRuleChangeListener);
        mQueryService.deregisterQueryCacheListener(mFilterChangeListener);
        mActive.set(false);
        mTopologyService.detachObjectMerger(this);
        super.stopService();
    }

    /**
     * Builds the new map under this object's lock so two reloads do not run loadRules at once,
     * then publishes it outside the lock. Any failure is logged and leaves the previous map in
     * place, so a broken query keeps the last good rules active.
     */
    @Override
    public void reloadRules() {
        try {
            CAT.debug("reloading rule definitions");
            final Map<String, List<MergeRule>> rules;
            synchronized (this) {
                rules = loadRules();
            }
            mRules.set(rules);
        } catch (Exception ex) {
            CAT.errorUnexpected("Unable to load merging rules: " + ex, ex);
        }
    }

    /**
     * Prints a header per target type followed by that type's rules in the order adjustments try
     * them, or just "no rules" before the first load.
     */
    @Override
    public void diagnosticSnapshot(PrintStream os) {
        final Map<String, List<MergeRule>> rules = mRules.get();
        if (rules == null) {
            os.println("no rules");
            return;
        }
        for (Map.Entry<String, List<MergeRule>> entry : rules.entrySet()) {
            os.print("==== ");
            os.print(entry.getKey());
            os.println("  ====");
            for (MergeRule rule : entry.getValue()) {
                rule.diagnosticSnapshot(os, "");
            }
        }
    }

    /**
     * Writes the type and each non-derived property value of a definition object, one per line,
     * each line starting with the given prefix.
     */
    private static void dump(PrintStream os, String prefix, TopologyObject object) {
        final TopologyType type = object.getType();
        os.println(prefix + "type: " + type);
        for (Property p : type.getProperties()) {
            // we do not print derived values because they may involve calculations
            if (!((TopologyProperty) p).isDerived()) {
                os.println(prefix + " prop: " + p.getName() + " = " + object.get(p));
            }
        }
    }

    /**
     * Converts each rule definition returned by the query. Definitions that createMergeRule
     * rejects are skipped and the rest still load. A query failure propagates up to reloadRules.
     */
    private Map<String, List<MergeRule>> loadRules() throws QueryVerificationException {
        final Set<TopologyObject> objs = mQueryService.queryTopologyObjects(MERGE_RULE_QUERY);
        final Map<String, Collection<MergeRule>> map = new HashMap<String, Collection<MergeRule>>(4);
        for (TopologyObject obj : objs) {
            final MergeRule mergeRule = createMergeRule(obj);
            if (mergeRule == null) {
                continue;
            }
            final String type = mergeRule.getType();
            Collection<MergeRule> sortedSet = map.get(type);
            if (sortedSet == null) {
                // Orders by descending priority. For priorities 5.0 and 1.0, -(5.0 compareTo 1.0)
                // is -1, so the 5.0 rule comes first. Only equal rules compare as 0; equal
                // priorities fall back to hash codes so the TreeSet keeps distinct rules instead
                // of treating them as duplicates.
                sortedSet = new TreeSet<MergeRule>(new Comparator<MergeRule>() {
                    @Override
                    public int compare(MergeRule o1, MergeRule o2) {
                        if (o1.equals(o2)) return 0;
                        int c = -o1.getPriority().compareTo(o2.getPriority());
                        if (c == 0) {
                            c = o1.hashCode() > o2.hashCode() ? -1 : 1;
                        }
                        return c;
                    }
                });
                map.put(type, sortedSet);
            }
            sortedSet.add(mergeRule);
        }
        /* this optimizes traversing of immutable list with cheaper iterator */
        final Map<String, List<MergeRule>> res = new HashMap<String, List<MergeRule>>(map.size());
        for (Map.Entry<String, Collection<MergeRule>> entry : map.entrySet()) {
            res.put(entry.getKey(), new ArrayList<MergeRule>(entry.getValue()));
        }
        // Callers cannot add or remove type entries, and each list is a fresh copy not shared with
        // the sets built above.
        return Collections.unmodifiableMap(res);
    }

    /**
     * Chooses the implementation from the definition's topology type name. It returns null for an
     * unknown type or for any exception during construction, such as a script that fails to
     * compile or an invalid regular expression in the rule or its filters, and loadRules then
     * skips that definition.
     */
    private MergeRule createMergeRule(TopologyObject definition) {
        try {
            final String type = definition.getTopologyType().getName();
            if ("ScriptedMergeRule".equals(type)) {
                return new ScriptedMergeRule(definition);
            } else if ("PropertyRegExpMergeRule".equals(type)) {
                return new RegExMergeRule(definition);
            } else if ("QueryMergeRule".equals(type)) {
                return new QueryMergeRule(definition);
            } else {
                CAT.errorUnexpected("Unsupported merge rule type: " + type);
                return null;
            }
        } catch (Exception ex) {
            CAT.log("mergeRuleCreationFailed", String.valueOf(definition), ex);
            return null;
        }
    }

    /**
     * Builds child conditions in definition order, dropping those with unsupported types, and
     * returns them as a read-only list; an empty input gives an empty list.
     */
    private List<MergeCondition> createFilters(List<TopologyObject> definition) {
        final List<MergeCondition> res = new ArrayList<MergeCondition>(definition.size());
        for (TopologyObject object : definition) {
            final MergeCondition mc = createFilter(object);
            if (mc != null) {
                res.add(mc);
            }
        }
        return Collections.unmodifiableList(res);
    }

    /**
     * Unlike createMergeRule, this catches nothing, so a constructor failure here rises to the
     * enclosing rule's constructor and createMergeRule drops that rule. An unsupported type is
     * logged and returns null.
     */
    private MergeCondition createFilter(TopologyObject definition) {
        final String type = definition.getType().getName();
        if ("PropertyRegExMergeFilter".equals(type)) {
            return new RegExMergeCondition(definition);
        } else if ("ConjunctionMergeFilter".equals(type)) {
            return new Conjunction(definition);
        } else if ("DisjunctionMergeFilter".equals(type)) {
            return new Disjunction(definition);
        } else {
            CAT.errorUnexpected("Unsupported merge filter type: " + type);
            return null;
        }
    }

    /**
     * Returns true when any rule reports a change or a failed attempt. Rules run in priority
     * order, and the loop stops after the first terminating rule that returns true. For example,
     * with terminating rule A at priority 10 and rule B at 5, B runs only if A returns false. A
     * disabled service, an unloaded map or a type with no rules all return false.
     */
    @Override
    public boolean adjustTopologyObjectShell(TopologyObject shell) {
        // Timing starts before the checks and is recorded in finally, so early returns count in
        // both the total time and the call count.
        final long nanoTime = System.nanoTime();
        try {
            if (!mActive.get()) {
                return false;
            }
            // Reads the map once so the whole call uses one rule set even if a reload publishes a
            // new one meanwhile.
            final Map<String, List<MergeRule>> map = mRules.get();
            if (map == null) {
                return false;
            }
            final Collection<MergeRule> rules = map.get(shell.getTopologyType().getName());
            if (rules == null) {
                return false;
            }

            boolean modified = false;
            for (MergeRule rule : rules) {
                final boolean processResult = rule.processConditionally(shell);
                modified |= processResult;
                if (processResult && rule.isTerminating()) {
                    break;
                }
            }

            return modified;
        } finally {
            mTotalProcessingTime.addSample(System.nanoTime() - nanoTime);
            mCallCount.addSample(1);
        }
    }

    /**
     * Resets every counter's delta; the getters then report nanoseconds or calls accumulated since
     * this call.
     */
    public void prepareServiceabilityMetrics() {
        mTotalProcessingTime.resetDelta();
        mCallCount.resetDelta();
        mScriptRuleExecTime.resetDelta();
        mRegExRuleExecTime.resetDelta();
        mQueryRuleExecTime.resetDelta();
    }

    public long getTotalProcessingTime() {
        return mTotalProcessingTime.getDelta();
    }

    public long getCallCount() {
        return mCallCount.getDelta();
    }

    public long getScriptRuleExecTime() {
        return mScriptRuleExecTime.getDelta();
    }

    public long getRegExRuleExecTime() {
        return mRegExRuleExecTime.getDelta();
    }

    public long getQueryExecTime() {
        return mQueryRuleExecTime.getDelta();
    }

    public long getRuleReloadDelay() {
        return mRuleReloadDelay;
    }

    /**
     * Affects only reloads scheduled after the change; a reload already waiting keeps the time it
     * was given.
     */
    public void setRuleReloadDelay(long ruleReloadDelay) {
        mRuleReloadDelay = ruleReloadDelay;
    }

    /**
     * Base for rules: it reads the shared definition properties once and runs the optional filter
     * before delegating to process. Subclasses return true when they changed or tried to change
     * the shell.
     */
    private abstract class MergeRule {
        private final TopologyObject mDefinition;
        private final MergeCondition mCondition;
        private final String mType;
        private boolean mTerminating;

        private MergeRule(TopologyObject def) {
            mDefinition = def;
            // With no filter property the rule applies to every shell of its target type; an
            // unsupported filter type also yields null and has the same effect.
            final TopologyObject filterDef = (TopologyObject) def.get("filter");
            if (filterDef == null) {
                mCondition = null;
            } else {
                mCondition = createFilter(filterDef);
            }
            // This is the key loadRules groups by and the value each process method compares
            // against the shell's type name.
            mType = def.getString("targetTypeName");
            mTerminating = def.getBoolean("terminating");
        }

        final TopologyObject getDefinition() {
            return mDefinition;
        }

        /**
         * Read from the definition on each call rather than cached; the cast requires the stored
         * priority to be a Double.
         */
        final Double getPriority() {
            return (Double) mDefinition.get("priority");
        }

        final String getType() {
            return mType;
        }

        public boolean isTerminating() {
            return mTerminating;
        }

        /**
         * A filter failure counts as no match and returns false. A failure inside process returns
         * true, which also stops the chain when the rule is terminating.
         */
        final boolean processConditionally(TopologyObject shell) {
            try {
                final boolean matches = mCondition == null || mCondition.evaluate(shell);
                if (!matches) {
                    return false;
                }
            } catch (Exception ex) {
                CAT.logOnce("mergeRuleFilterFailed", new Object[]{getDefinition(), shell}, ex);
                return false;
            }
            try {
                return process(shell);
            } catch (Exception ex) {
                CAT.logOnce("mergeRuleFailed", new Object[]{getDefinition(), shell}, ex);
                return true; /* exception does not change the fact that we attempted to modify the object */
            }
        }

        abstract boolean process(TopologyObject shell);

        /**
         * Prints the class, the definition's fields, and the filter tree indented one level
         * further.
         */
        void diagnosticSnapshot(PrintStream os, String prefix) {
            os.println(prefix + "merge rule: " + getClass());
            dump(os, prefix + "  ", mDefinition);
            if (mCondition != null) {
                os.println(" - condition -");
                mCondition.diagnosticSnapshot(os, prefix + "  ");
            }
        }

    }

    /**
     * Runs a compiled script with the shell as its only argument and uses the script's Boolean
     * result as the modification flag.
     */
    private class ScriptedMergeRule extends MergeRule {
        private final Script mScript;

        private ScriptedMergeRule(TopologyObject definition) {
            super(definition);
            // The name is the class name, the definition's unique id and its version joined by
            // colons, so each version of a definition compiles under its own name.
            final String scriptName = ScriptedMergeRule.class.getSimpleName() + ':' + definition.getUniqueId() + ':' + definition.getVersion();
            final String scriptText = definition.getString("script");
            try {
                mScript = mScriptingService.compileScript(ScriptDescriptor.newDescriptor(scriptText).setName(scriptName));
            } catch (ScriptException ex) {
                // Wrapping turns the script error into a construction failure, which
                // createMergeRule logs before skipping the rule.
                throw new IllegalArgumentException("Invalid script in merge rule: " + definition, ex);
            }
        }

        @Override
        boolean process(TopologyObject shell) {
            final long nanoTime = System.nanoTime();
            try {
                if (!shell.getTopologyType().getName().equals(getType())) {
                    return false; // we have to check it again because of different types
                }
                try {
                    final Object res = mScript.run(new Object[]{shell});
                    // A non-Boolean result fails the cast and a null result fails unboxing; both
                    // land in the catch below and count as an attempted change.
                    return (Boolean) res;
                } catch (Exception ex) {
                    CAT.logOnce("mergeRuleFailed", new Object[]{getDefinition(), shell}, ex);
                    return true; /* exception does not change the fact that we attempted to modify the object */
                }
            } finally {
                mScriptRuleExecTime.addSample(System.nanoTime() - nanoTime);
            }
        }
    }

    /**
     * Rewrites one property by replacing every match of the pattern, so pattern \..* with an empty
     * replacement turns web01.prod into web01. The replacement may refer to groups as $1 and so
     * on, as in Matcher.replaceAll.
     */
    private class RegExMergeRule extends MergeRule {
        private final Pattern mRegEx;
        private final String mPropertyName;
        private final String mReplacement;

        private RegExMergeRule(TopologyObject definition) {
            super(definition);
            mPropertyName = definition.getString("targetPropertyName");
            mReplacement = definition.getString("replace");
            String regex = definition.getString("regexp");
            // An invalid pattern throws here, and createMergeRule then drops the rule.
            mRegEx = Pattern.compile(regex);
        }

        @Override
        boolean process(TopologyObject shell) {
            final long nanoTime = System.nanoTime();
            try {
                if (!shell.getTopologyType().getName().equals(getType())) {
                    return false; // we have to check it again because of different types
                }
                try {
                    // A missing value leaves nothing to rewrite, so the rule reports no change.
                    final Object value = shell.get(mPropertyName);
                    if (value == null) {
                        return false;
                    }
                    // Non-string values are rewritten through their text form, and the result is
                    // stored back as a String.
                    final String strValue = String.valueOf(value);
                    final Matcher matcher = mRegEx.matcher(strValue);
                    final String newValue = matcher.replaceAll(mReplacement);
                    // Returning false when the text is unchanged means a terminating rule that
                    // finds nothing to replace does not stop the chain.
                    if (newValue == null || newValue.equals(strValue)) {
                        return false;
                    }
                    shell.set(mPropertyName, newValue);
                    return true;
                } catch (Exception ex) {
                    CAT.logOnce("mergeRuleFailed", new Object[]{getDefinition(), shell}, ex);
                    return true; /* exception does not change the fact that we attempted to modify the object */
                }
            } finally {
                mRegExRuleExecTime.addSample(System.nanoTime() - nanoTime);
            }
        }
    }

    /**
     * Finds an existing object through a query built from the shell's properties. It clears the
     * excluded properties, then copies that object's identity properties onto the shell, so the
     * shell takes on the matched object's identity values.
     */
    private class QueryMergeRule extends MergeRule {
        private final MessageFormat mQueryFormat;
        private final List<String> mParamPropertyNames;
        private final List<String> mExcludedPropertyNames;
        private final boolean mIgnoreUnsetProperties;

        private QueryMergeRule(TopologyObject definition) {
            super(definition);
            mParamPropertyNames = definition.getList("queryParamProperties");
            mExcludedPropertyNames = definition.getList("excludedProperties");
            String rawQueryText = definition.getString("query");
            // The query text is a MessageFormat pattern: {0}, {1} and so on are filled from
            // queryParamProperties in list order, and single quotes act as escapes, so a literal
            // quote must be written as two.
            mQueryFormat = new MessageFormat(rawQueryText);
            mIgnoreUnsetProperties = definition.getBoolean("ignoreUnsetProperties");
        }

        /**
         * Returns null without querying when any parameter property is undefined or unset, and
         * logs it unless ignoreUnsetProperties is true. For the query name = {0} and a shell whose
         * name is web01, the query run is name = web01. Numbers get locale grouping, such as
         * 1,234.
         */
        private TopologyObject runQuery(TopologyObject shell) throws QueryVerificationException {
            final Object[] params = new Object[mParamPropertyNames.size()];
            int idx = 0;
            for (String name : mParamPropertyNames) {
                Object value = null;
                try {
                    value = shell.get(name);
                } catch (IllegalArgumentException ex) {
                    CAT.ignoreException("Property appears to be undefined: " + ex, ex);
                }
                if (value == null) {
                    if (!mIgnoreUnsetProperties) {
                        CAT.log("missingParamInQueryRule", new Object[]{getDefinition(), shell, name});
                    }
                    return null;
                }
                params[idx++] = value;
            }
            final String query = mQueryFormat.format(params);
            final Set<TopologyObject> objects = mQueryService.queryTopologyObjects(query);
            if (objects.isEmpty()) {
                return null;
            }
            // Several matches are logged, and the first one the set's iterator yields is used
            // without further ordering.
            if (objects.size() > 1) {
                CAT.logOnce("tooManyObjectsInQueryRule", new Object[]{getDefinition(), shell});
            }
            return objects.iterator().next();
        }

        @Override
        boolean process(TopologyObject shell) {
            final long nanoTime = System.nanoTime();
            try {
                if (!shell.getTopologyType().getName().equals(getType())) {
                    return false; // we have to check it again because of different types
                }
                final TopologyObject base;
                try {
                    base = runQuery(shell);
                    if (base == null) {
                        return false;
                    }
                    // A match of another type is rejected because the identity properties copied
                    // below are taken from the base's type.
                    if (!shell.getTopologyType().equals(base.getTopologyType())) {
                        CAT.log("typeMismatchInQueryRule", new Object[]{getDefinition(), shell, base});
                        return false;
                    }
                } catch (Exception ex) {
                    CAT.logOnce("mergeRuleFailed", new Object[]{getDefinition(), shell}, ex);
                    return false;
                }

                try {
                    // Excluded properties are cleared first. Then each identity property of the
                    // base overwrites the shell's value, so the shell carries the base's identity
                    // even where it had set those properties itself.
                    for (String name : mExcludedPropertyNames) {
                        shell.unset(name);
                    }
                    for (TopologyProperty p : base.getTopologyType().getIdentityProperties()) {
                        shell.set(p, base.get(p));
                    }
                    return true;
                } catch (Exception ex) {
                    CAT.logOnce("mergeRuleFailed", new Object[]{getDefinition(), shell}, ex);
                    return true; /* exception does not change the fact that we attempted to modify the object */
                }
            } finally {
                mQueryRuleExecTime.addSample(System.nanoTime() - nanoTime);
            }
        }
    }

    /**
     * Base for filter nodes; the negate flag is applied on top of every subclass result, including
     * the unset-property result of RegExMergeCondition.
     */
    private abstract static class MergeCondition {
        private final TopologyObject mDefinition;
        private final boolean mNegate;

        public MergeCondition(TopologyObject definition) {
            mDefinition = definition;
            mNegate = definition.getBoolean("negate");
        }

        final boolean evaluate(TopologyObject object) {
            // XOR flips the result only when negate is true: negate true with evaluateImpl true
            // gives false.
            return mNegate ^ evaluateImpl(object);
        }

        abstract boolean evaluateImpl(TopologyObject object);

        void diagnosticSnapshot(PrintStream os, String prefix) {
            os.println(prefix + getClass());
            dump(os, prefix, mDefinition);
        }

    }

    /**
     * Composite condition whose children are built eagerly from the sub-definitions. It is an
     * inner class because createFilters belongs to the enclosing service. Children with
     * unsupported types are logged and dropped.
     */
    private abstract class ComplexMergeCondition extends MergeCondition {
        private final List<TopologyObject> mSubDefinitions;
        private final List<MergeCondition> mConditions;

        public ComplexMergeCondition(TopologyObject definition, List<TopologyObject> subDefinitions) {
            super(definition);
            mSubDefinitions = subDefinitions;
            mConditions = createFilters(getSubDefinitions());
        }

        protected final List<TopologyObject> getSubDefinitions() {
            return mSubDefinitions;
        }

        protected final List<MergeCondition> getConditions() {
            return mConditions;
        }

        @Override
        void diagnosticSnapshot(PrintStream os, String prefix) {
            super.diagnosticSnapshot(os, prefix);
            int idx = 0;
            for (MergeCondition condition : mConditions) {
                os.println(prefix + "-- [" + (idx++) + "] --");
                condition.diagnosticSnapshot(os, prefix + "    ");
            }
        }
    }

    /**
     * Returns true as soon as any child is true, so later children are not evaluated; no children
     * gives false.
     */
    private class Disjunction extends ComplexMergeCondition {
        public Disjunction(TopologyObject definition) {
            // The cast is unchecked, so a filters list holding anything other than definition
            // objects fails only while the children are built.
            super(definition, (List<TopologyObject>) definition.get("filters"));
        }

        @Override
        public boolean evaluateImpl(TopologyObject object) {
            for (MergeCondition condition : getConditions()) {
                boolean flag = condition.evaluate(object);
                if (flag) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Stops at the first false child, so later children are not evaluated.
     */
    private class Conjunction extends ComplexMergeCondition {
        public Conjunction(TopologyObject definition) {
            super(definition, (List<TopologyObject>) definition.get("filters"));
        }

        @Override
        public boolean evaluateImpl(TopologyObject object) {
            final List<MergeCondition> conditions = getConditions();
            for (MergeCondition condition : conditions) {
                boolean flag = condition.evaluate(object);
                if (!flag) {
                    return false;
                }
            }
            // An empty conjunction evaluates to false rather than true, so an AND filter with no
            // usable children blocks its rule; with negate set, it passes every shell.
            return !conditions.isEmpty();
        }
    }

    /**
     * Tests one property's text against a pattern with matches(), which must cover the whole
     * value: web.* matches web01 but not myweb01.
     */
    private static class RegExMergeCondition extends MergeCondition {
        private final Pattern mRegEx;
        private final String mPropertyName;
        private final boolean mMatchUnsetProperties;

        public RegExMergeCondition(TopologyObject definition) {
            super(definition);
            mPropertyName = definition.getString("propertyName");
            String regex = definition.getString("regexp");
            mRegEx = Pattern.compile(regex);
            mMatchUnsetProperties = definition.getBoolean("matchUnsetProperties");
        }

        @Override
        public boolean evaluateImpl(TopologyObject object) {
            Property p;
            try {
                // An undefined property name and an unset property both yield the
                // matchUnsetProperties flag, before negate is applied.
                p = (Property) object.getType().getProperty(mPropertyName);
            } catch (IllegalArgumentException ex) {
                CAT.ignoreException("Property appears to be undefined: " + ex, ex);
                return mMatchUnsetProperties;
            }
            if (!object.isSet(p)) {
                return mMatchUnsetProperties;
            }
            final Object value = object.get(p);
            // The value's String.valueOf form is what gets matched, so non-string values are
            // compared by their text.
            final Matcher matcher = mRegEx.matcher(String.valueOf(value));
            return matcher.matches();
        }
    }

    /**
     * One-shot reload: execute clears the pending slot before reloading, so a notification
     * arriving during the reload schedules a fresh one instead of being lost.
     */
    private final class ReloadTask implements Schedulable {
        @Override
        public void execute(long scheduledTime) {
            mRuleReloadTask.set(null);
            reloadRules();
        }

        void submit() throws InternalSchedulerException {
            // Only the first caller while no task is pending schedules. Later ones find the slot
            // taken and rely on the reload already queued, which reads the definitions when it
            // runs.
            if (mRuleReloadTask.compareAndSet(null, this)) {
                // Runs getRuleReloadDelay milliseconds from now.
                mScheduler.schedule(ReloadTask.this, System.currentTimeMillis() + getRuleReloadDelay(), 0, 1);
            }
        }
    }

    /**
     * Both listeners share the reload slot, so rule and filter changes close together result in
     * one reload. A scheduling failure is logged, and the change then waits for the next
     * notification or a manual reloadRules.
     */
    private final class QueryCacheListenerImpl implements QueryCacheListener {
        @Override
        public void performNotify() {
            try {
                new ReloadTask().submit();
            } catch (Exception ex) {
                CAT.errorUnexpected("Unable to schedule merge rule reload: " + ex, ex);
            }
        }
    }
}
