/*
 * Decides for each alarm whether it is shown, using filter-condition objects attached to the
 * alarm's component. For each component, the conditions are turned into script text once and
 * cached by unique id; that text is then compiled and run with the alarm bound as a variable. A
 * missing filter, a compile or run error, or a null or non-boolean result all include the alarm. A
 * type notification resolves the condition type if it was absent at start, and a change to a
 * condition object drops the cached text for the component it refers to. The service registers as
 * a filter with the derivation service on start and deregisters on stop.
 */
package com.raldaro.nitro.service.uiquery;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptingService;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.topology.TopologyChangeNotification;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.topology.TopologyTypeChangeNotification;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Notification;
import javax.management.NotificationListener;

public class AlarmFilterService extends AbstractNitrogenService implements AlarmFilterServiceMBean, NotificationListener {
    private static final LogCategory CAT = LogCategory.getInstance(AlarmFilterService.class);

    private static final String FILTER_NAME = "FSMAlarmFilterConditions";

    private static final String PROP_FILTERS = "alarmFilterConditions";
    private static final String TYPE_FILTER = "FSMAlarmFilterCondition";
    private static final String PROP_FILTER_TOPOBJ = "topologyObject";
    private static final String PROP_FILTER_INCLUDE = "include";
    private static final String PROP_FILTER_RULEID = "ruleId";
    private static final String PROP_FILTER_SEVERITY = "severityThreshold";
    private static final String PROP_FILTER_EXPRESSION = "expression";

    private static final VariableName VARNAME_ALARM = new VariableName("alarm");
    private static final Object[] NULL_ARGS = new Object[0];
    /**
     * Marks a cached component that has no conditions; ConcurrentHashMap rejects null values, so
     * this constant is stored instead and later matched by reference.
     */
    private static final String NO_FILTER = "No Filter";

    private TopologyService mTopologyService;

    private ScriptingService mScriptingService;

    private AlarmPropertyDerivationService mAlarmPropertyDerivationService;

    private TopologyType mAlarmFilterConditionType;

    /**
     * Keyed by component unique id; the values are generated script text or NO_FILTER.
     */
    private Map<String,String> mFilterExpressions = new ConcurrentHashMap<String, String>(4);

    @Override
    public String getFilterName() {
        return FILTER_NAME;
    }

    @Override
    protected void startService() throws Exception {
        // The listener is added before the type lookup, so a condition type created after a failed
        // lookup still arrives through handleNotification.
        mTopologyService.addNotificationListener(this, null, null);
        try {
            mAlarmFilterConditionType = mTopologyService.getType(TYPE_FILTER);
        } catch (TopologyTypeNotFoundException e) {
            // A failed lookup leaves the type null, and condition changes are ignored in
            // handleNotification until it is set.
            CAT.ignoreException("FSMAlarmFilterCondition type not yet created.", e);
        }
        // Registration comes last, so the filter is offered only once the listener and the type
        // are in place.
        mAlarmPropertyDerivationService.registerAlarmFilter(this);
    }

    @Override
    protected void stopService() throws Exception {
        mAlarmPropertyDerivationService.deregisterAlarmFilter(this);
        mTopologyService.removeNotificationListener(this);
    }

    @Override
    public void handleNotification(Notification notification, Object handback) {
        // Wrapped notifications are unwrapped so the type checks below see the inner notification.
        if(notification instanceof LocalWrapperNotification) {
            notification = ((LocalWrapperNotification)notification).getWrapNotification();
        }
        if(notification instanceof TopologyTypeChangeNotification) {
            TopologyType type = ((TopologyTypeChangeNotification)notification).getTopologyType();
            // Resolved only once; later type notifications for the same name are ignored.
            if(mAlarmFilterConditionType == null && type.getName().equals(TYPE_FILTER)) {
                mAlarmFilterConditionType = mTopologyService.getType(TYPE_FILTER);
            }
        }
        else if(notification instanceof TopologyChangeNotification) {
            TopologyObject obj = ((TopologyChangeNotification)notification).getTopologyObject();
            if(mAlarmFilterConditionType != null && mAlarmFilterConditionType.isAssignableFrom(obj.getType())) {
                // Removes the cache entry of the component the condition points to, so the next
                // getScriptText rebuilds its text.
                mFilterExpressions.remove(obj.getDataObject(PROP_FILTER_TOPOBJ).getUniqueId());
            }
        }
    }

    @Override
    public boolean isAlarmIncluded(TopologyObject topObj, DataObject alarm) {
        // A null result means the component has no conditions.
        final String scriptText = getScriptText(topObj);
        if(scriptText == null) {
            return true;
        }
        Script script;
        try {
            // The cached text is compiled again on every call.
            script = mScriptingService.compileScript(ScriptDescriptor.newDescriptor(scriptText));
        } catch (ScriptException e) {
            // Errors are logged once per key and fall back to including the alarm, so a broken
            // filter hides nothing.
            CAT.logOnce("errorCompilingFilterExpression", new Object[]{mTopologyService.getDisplayableName(topObj, true), topObj.getUniqueId(), scriptText}, e);
            return true;
        }
        try {
            if(Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
                CAT.debug("Applying '" + topObj.get("name") + "' filter to alarm " + alarm);
            }
            Object result = script.run(topObj, NULL_ARGS, System.currentTimeMillis(), null, true, Collections.singletonMap(VARNAME_ALARM, (Object) alarm));
            if(Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
                CAT.debug("Filter returned " + result);
            }
            try {
                // A null result counts as included; any other non-Boolean result ends in the cast
                // error below.
                return result == null ? true : (Boolean)result;
            } catch(ClassCastException cce) {
                CAT.errorUnexpected("Alarm filter expression on monitored component " + topObj.get("name") + " (" + topObj.getUniqueId() + ") returned a '" + result.getClass().getName() + "' value rather than a boolean.", cce);
                return true;
            }
        } catch (ScriptException e) {
            CAT.logOnce("alarmFilterFailed", new Object[]{mTopologyService.getDisplayableName(topObj, true), topObj.getUniqueId(), scriptText}, e);
            return true;
        }
    }

    /**
     * On a cache miss the text is built and stored, or NO_FILTER is stored, so components without
     * conditions are not rebuilt on each alarm.
     */
    private String getScriptText(TopologyObject topObj) {
        // try and fetch alarm filter expression from map
        String filterExpression = mFilterExpressions.get(topObj.getUniqueId());
        if(filterExpression == null) {
            filterExpression = produceFilterExpression(topObj);
            mFilterExpressions.put(topObj.getUniqueId(), (filterExpression != null) ? filterExpression : NO_FILTER);
        }
        // The reference comparison works because the sentinel stored is always the NO_FILTER
        // constant itself, and generated text always starts with " return (".
        return (filterExpression == NO_FILTER) ? null : filterExpression;
    }

    /**
     * Builds text shaped like return ( (inc1 || inc2) && !exc1 && !exc2 ), with true in place of
     * the include part when there are no includes. Example: an include on rule A and an exclude
     * with expression x let an alarm pass only if it matches A and does not satisfy x.
     */
    private String produceFilterExpression(TopologyObject component) {
        List<TopologyObject> filterConditions = (List<TopologyObject>) (List<?>) component.getList(PROP_FILTERS);
        if(filterConditions.isEmpty()) {
            return null;
        }
        boolean hasIncludes = false;
        boolean hasExcludes = false;
        // This first pass only records which kinds exist, which decides whether an include clause
        // is written at all.
        for(TopologyObject filter: filterConditions) {
            if(filter.getBoolean(PROP_FILTER_INCLUDE)) {
                hasIncludes = true;
            } else {
                hasExcludes = true;
            }
        }
        final StringBuilder filter = new StringBuilder();
        filter.append(" return ( ");
        // if we have includes then only pass if this time we
        // are not explicitly excluding of we explicitly match an include.
        // we don't do all excludes then all includes as exclude is the lack of the match of the include.
        if(!hasIncludes) {
            filter.append("true ");
        } else {
            filter.append(" ( ");
            // include all include filters on or group
            boolean isFirst = true;
            for(TopologyObject filterCondition: filterConditions) {
                if(filterCondition.getBoolean(PROP_FILTER_INCLUDE)) {
                    if(!isFirst) {
                        filter.append("|| ");
                    } else {
                        isFirst = false;
                    }
                    appendFilterCondition(filter, filterCondition);
                }
            }
            filter.append(" ) ");
        }
        if(hasExcludes) {
            for(TopologyObject filterCondition: filterConditions) {
                if(!filterCondition.getBoolean(PROP_FILTER_INCLUDE)) {
                    // Each exclude is appended as one more && ! term.
                    filter.append("&& !");
                    appendFilterCondition(filter, filterCondition);
                }
            }
        }
        filter.append(")");
        return filter.toString();
    }

    /**
     * Joins a condition's rule id, severity threshold and expression with &&, skipping any part
     * that is missing or blank; with none of them the condition is true, so an empty include
     * matches every alarm and an empty exclude rejects every alarm.
     */
    private void appendFilterCondition(StringBuilder filter, TopologyObject filterCondition) {
        filter.append(" ( ");
        boolean addedCondition = false;
        String ruleId = (String) filterCondition.get(PROP_FILTER_RULEID);
        // avoid dangling &&
        ruleId = (ruleId != null) ? ruleId.trim(): null;
        if(ruleId != null && ruleId.length() > 0) {
            filter.append("(@alarm.get('ruleId') == '").append(ruleId).append("') ");
            addedCondition = true;
        }
        TopologyObject severityThreshold = (TopologyObject) filterCondition.get(PROP_FILTER_SEVERITY);
        if(severityThreshold != null) {
            if(addedCondition) {
                filter.append("&& ");
            }
            filter.append("(@alarm.get('severity').get('value') ");
            // The direction depends on the kind: an include keeps severity at or above the
            // threshold value, and an exclude removes severity at or below it. Example: an exclude
            // with threshold 2 appends !(severity <= 2), keeping only values above 2.
            filter.append(filterCondition.getBoolean(PROP_FILTER_INCLUDE) ? " >= " : " <= ").append(severityThreshold.get("value")).append(") ");
            addedCondition = true;
        }
        String expression = (String) filterCondition.get(PROP_FILTER_EXPRESSION);
        // avoid dangling && and check if whitespace completely
        expression = (expression != null) ? expression.trim(): null;
        if(expression != null && expression.length() > 0) {
            if(addedCondition) {
                filter.append("&& ");
            }
            filter.append(" (").append(expression).append(") ");
            addedCondition = true;
        }
        if(!addedCondition) {
            filter.append("true ");
        }
        filter.append(" ) ");
    }

    /**
     * These setters supply the collaborators and must be called before startService, which uses
     * the topology and derivation services.
     */
    public void setTopologyService(TopologyService topologyService) {
        mTopologyService = topologyService;
    }

    public void setScriptingService(ScriptingService scriptingService) {
        mScriptingService = scriptingService;
    }

    public void setAlarmPropertyDerivationService(
            AlarmPropertyDerivationService alarmPropertyDerivationService) {
        mAlarmPropertyDerivationService = alarmPropertyDerivationService;
    }
}
