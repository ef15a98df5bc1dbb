/*
 * Runs named actions that are registered as MBeans, without making the caller wait for them.
 * invoke resolves the action through lookupAction, which checks the MBean server and caches a
 * proxy by name. It then queues an ActionInvoker on the utility thread pool supplied through
 * setThreadPoolService, which must be set before invoke or stopService. When an invoked action
 * throws, the invoker drops the cached proxy so the next call looks it up again. For
 * ActionInvocationException it logs each distinct failure text once per action until that action
 * next succeeds.
 */
package com.raldaro.nitro.service.action;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.action.api.Action;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.InvalidActionParameterException;
import com.raldaro.nitro.service.action.api.ParameterSelectionException;
import com.raldaro.nitro.service.action.api.SimpleActionParameter;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import javax.management.InstanceNotFoundException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.Query;

import org.jboss.mx.util.MBeanProxyExt;

/**
 * The action service provides a mechanism whereby to call all of the delivered
 * actions from a consistent interface.
 *
 *
 */
public class ActionService extends AbstractNitrogenService implements
        ActionServiceMBean {

    private static final LogCategory CAT = LogCategory
            .getInstance(ActionService.class);

    /**
     * Per action, the failure messages already logged; used to log each distinct failure once
     * until the action next succeeds. Accessed from pool threads through a synchronized map.
     */
    private Map<String, Set> mActionName2LoggedMessages = Collections.synchronizedMap(new HashMap<String, Set>(4));

    /**
     * Proxies keyed by action name; lookupAction fills it, and an entry is removed when a queued
     * invocation of that action fails.
     */
    protected Map<String, Action> mActionCache = Collections.synchronizedMap(new HashMap<String, Action>(4));

    /**
     * Executor for queued actions; invoke and stopService use it with no null check, so it must be
     * injected first.
     */
    private UtilityThreadPoolServiceMBean mThreadPoolService;

    /**
     * Parameters whose values, when present and non-null, go into the failure log text and
     * therefore into the key used to suppress repeated log entries.
     */
    private static final String[] paramsToPrint = {
    	"foglight_rule_name", 
    	"foglight_rule_id",
    	"event_scope",
    	"event_foglight_rule_name", 
    	"event_foglight_rule_id", 
    	"event_foglight_severity_level_name",
    	"foglight_severity_level_name"};


    /**
     * @see ActionServiceMBean#invoke(String, Map)
     */
    public void invoke(String actionName,
            Map<String, ActionParameter> params)
            throws ActionInvocationException {
        //cache our action if we need to
        Action action = lookupAction(actionName);
        //and delegate to the thread pool
        ActionInvoker actionInvoker = new ActionInvoker(actionName, action,
                params);
        // Submission only queues the work: the call returns before the action runs, and the
        // invoker keeps a reference to the caller's params map rather than a copy.
        try {
            mThreadPoolService.submit(actionInvoker);
        } catch (RejectedExecutionException ree) {
            // A rejected submission is reported as ActionInvocationException; failures inside the
            // action itself never reach the caller.
            throw new ActionInvocationException("Failed to execute action ["
                    + actionName + "] with error: " + ree.getMessage(), ree);
        }
    }

    /**
     * @see com.raldaro.nitro.service.action.ActionServiceMBean#getParametersMetadata(java.lang.String)
     */
    public Collection<ActionParameterMetaData> getParametersMetadata(String actionName)
            throws ActionInvocationException {
        // Lookup failures reach the caller as ActionInvocationException from lookupAction.
        Action action = lookupAction(actionName);
        return action.getParametersMetadata();
    }

    /**
     * @see com.raldaro.nitro.service.action.ActionServiceMBean#getParametersMetadata(java.lang.String,
     *      java.util.Map)
     */
    public Collection<ActionParameterMetaData> getParametersMetadata(String actionName,
            Map<String, Object> selectiveParameterValues) throws ActionInvocationException {
        Action action = lookupAction(actionName);
        try {
            // Without selection values, the action's full, unfiltered metadata is returned.
            if (selectiveParameterValues != null) {
                Map<String, ActionParameter> selectiveParameters = new HashMap<String, ActionParameter>(4);
                // Each raw value is wrapped with null metadata because no type is known yet; for
                // example {mode=x} becomes one parameter named mode with value x.
                for (String paramName : selectiveParameterValues.keySet()) {
                    selectiveParameters.put(paramName,
                    /*
                     * SimpleActionParameter's constructor doesn't check
                     * whether the parmater can be converted to a paramater of
                     * the correct type. simpley create null parameter
                     */
                    new SimpleActionParameter(selectiveParameterValues
                            .get(paramName), null));
                }

                return action.getParametersMetadata(selectiveParameters);
            } else {
                return action.getParametersMetadata();
            }
        } catch (ParameterSelectionException e) {
            throw new ActionInvocationException(e);
        } catch (InvalidActionParameterException e) {
            throw new ActionInvocationException(e);
        } catch (Exception e) {
            // Any other exception, runtime ones included, is wrapped as well, so callers see only
            // ActionInvocationException.
            throw new ActionInvocationException(e);
        }
    }

    public Set<String> getAvaiableActions() throws MalformedObjectNameException {
        Set<String> shortNames = new HashSet<String>(4);
        // Matches action MBeans in the action domain whose External attribute equals true and
        // keeps only their name key. For example,
        // com.raldaro.nitro.action:type=action,name=jmx_notification_invoker gives
        // jmx_notification_invoker.
        Set objectNames = this.getServer().queryNames(
                new ObjectName("com.raldaro.nitro.action:type=action,*"),
                Query.eq(Query.attr("External"), Query.value(true)));

        for (Object objectName : objectNames) {
            shortNames.add(((ObjectName) objectName).getKeyProperty("name"));
        }
        return shortNames;
    }

    /**
     * Stop ourselves
     */
    protected void stopService() throws Exception {
        // Waits for the pool's queued tasks first, so accepted actions can finish before the base
        // class stops the service.
        mThreadPoolService.waitForAllTasksToComplete();
        super.stopService();
    }

    /**
     * Look up an action
     *
     */
    private Action lookupAction(String actionName)
            throws ActionInvocationException {
        // A cache hit skips the MBean server entirely, so the proxy for an action that has since
        // been removed is dropped only after an invocation of it fails.
        Action action = mActionCache.get(actionName);
        if (action == null) {
            try {
                // Serves only as an existence check: an unregistered name throws
                // InstanceNotFoundException, so no proxy is created for it, and the boolean result
                // is not needed.
                getServer().isInstanceOf(
                        new ObjectName("com.raldaro.nitro.action:type=action,name="
                                + actionName), Action.class.getName());
                action = (Action) MBeanProxyExt.create(Action.class,
                        "com.raldaro.nitro.action:type=action,name=" + actionName);
            } catch (MalformedObjectNameException mone) {
                CAT.debug("Failed to lookup action: " + actionName, mone);
                throw new ActionInvocationException(mone);
            } catch (InstanceNotFoundException infe) {
                CAT.debug("Failed to instantiate action: " + actionName, infe);
                //an instance not found exception is a user error/warning
                throw new ActionInvocationException(infe);
            }
            // Cached only after the existence check has passed.
            mActionCache.put(actionName, action);
        }
        return action;
    }

    /**
     * @param threadPoolService
     *            The threadPoolService to set.
     */
    public void setThreadPoolService(
            UtilityThreadPoolServiceMBean threadPoolService) {
        mThreadPoolService = threadPoolService;

    }

    /**
     * Runnable that invokes the supplied action (later)
     *
     */
    private class ActionInvoker implements Runnable, Debug {

        private final String mActionName;
        private final Action mAction;
        private final Map<String, ActionParameter> mParams;

        public ActionInvoker(String actionName, Action action,
                Map<String, ActionParameter> params) {
            mActionName = actionName;
            mAction = action;
            mParams = params;
        }

        /**
         * Runs on a pool thread; a success clears this action's set of logged failures, so a
         * repeat of an earlier error is logged again.
         */
        public void run() {
            try {
                mAction.invokeAction(mParams);
                //if we have correct - this ought to clear our tally to log it again
                mActionName2LoggedMessages.remove(mActionName);
            } catch (Exception e) {
                //if a failure - clear the action cache
                if (e instanceof ActionInvocationException) {
                    //we have one of 2 causes here.
                    //either user error, i.e. they built a rule slightly weirdly
                    //or someone removed the action (which isn't them removing a rule)
                    // in this case only log the error once otherwise we flood the
                    // log
                    //files.
                    Set loggedMessages;
                    // Get-or-create runs under the map's own lock, which is the lock the
                    // synchronized wrapper uses, so two failing threads end up sharing one set for
                    // the action.
                    synchronized (mActionName2LoggedMessages) {
                        loggedMessages = mActionName2LoggedMessages
                                .get(mActionName);
                        if (loggedMessages == null) {
                            loggedMessages = Collections.synchronizedSet(new HashSet(4));
                            mActionName2LoggedMessages
                                    .put(mActionName, loggedMessages);
                        }
                    }
                    // Builds the log text from the selected parameters plus the exception, e.g.
                    // {event_scope=s1} followed by the exception's toString; identical text for
                    // the same action is logged once.
                    Map extraLogInfo = new HashMap(
                            paramsToPrint.length);
                    for (int i = 0; i < paramsToPrint.length; i++) {
                        String paramName = paramsToPrint[i];
                        ActionParameter ap = mParams
                                .get(paramName);
                        if (null != ap) {
                            Object value = ap.getValue();
                            if (null != value) {
                                extraLogInfo.put(paramName, value);
                            }
                        }
                    }
                    String msg = extraLogInfo + " " + e.toString();
                    // add returns false for text already seen, which sends the repeat to
                    // ignoreException instead of the main log.
                    if (loggedMessages.add(msg)) {
                        CAT.log("failed_to_invoke_action", mActionName + " ("
                                + msg + ")");
                    } else {
                        CAT.ignoreException("not logging failed action "
                                + mActionName + " again", e);
                    }
                } else {
                    // Other exception types are logged every time, with the exception, and skip
                    // the duplicate check.
                    CAT.log("failed_to_invoke_action", mActionName, e);
                }
                // Any failure drops the cached proxy, so the next invoke checks the MBean server
                // for the action again.
                mActionCache.remove(mActionName);
            }
        }
    }

}
