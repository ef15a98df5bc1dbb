/*
 * Answers DWR calls from the rule-editing dialogs by reading the dialog state stored in the
 * session under "#{dialog.data}". Each isChanged method casts that attribute to the state type of
 * one dialog (schedules, fire prevention strategy or domain query) and passes the page's current
 * field values to that state's change check. Each of these methods therefore applies only while
 * its own dialog's state is in the session. The expression-list methods read a RuleState instead
 * and return JSON describing the rule's expressions, either for the whole rule or for one
 * severity. Failures in those methods are logged and answered with an empty list.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.rule.RuleState;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditDomainQueryState;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditFirePreventionStrategyState;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditSchedulesState;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.directwebremoting.WebContextFactory;

public class DWRRuleHelper {
    private static final LogCategory CAT = LogCategory.getInstance(DWRRuleHelper.class);
    
    /**
     * The cast requires the schedules dialog state in the session; a different state type makes it
     * throw ClassCastException.
     */
    public boolean isChangedScheduleState() {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
        EditSchedulesState state = (EditSchedulesState) req.getSession().getAttribute("#{dialog.data}");
        return state.isChanged();
    }

    /**
     * Passes every behavior field from the page, in the same order, to
     * EditFirePreventionStrategyState.isChanged, where the actual comparison happens.
     */
    public boolean isChangedBehaviorState(boolean isFireConsecutive, int fireConsectiveN, boolean isFireNooM,
            int fireNooMN, int fireNooMM, boolean isInstanceInTime, int tmpHour, int tmpMinute, int tmpSecond) {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
        EditFirePreventionStrategyState state = (EditFirePreventionStrategyState) req.getSession().getAttribute("#{dialog.data}");
        return state.isChanged(isFireConsecutive, fireConsectiveN, isFireNooM, fireNooMN, fireNooMM, isInstanceInTime, tmpHour, tmpMinute, tmpSecond);
    }
    
    /**
     * Same pattern for the domain query dialog: all eleven field values go straight to
     * EditDomainQueryState.isChanged in declaration order. Adding a field therefore means changing
     * both signatures.
     */
    public boolean isChangedDomainQueryState(String tmpName, String tmpDescription, String tmpAlarmHelp, String triggerType, 
            int tmpRecurrenceIntervalHour, int tmpRecurrenceIntervalMinute, int tmpRecurrenceIntervalSecond,
            boolean triggerWOData, String eventName, String tmpRuleScope, boolean isNoScopingQuery)
    
    {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
        EditDomainQueryState state = (EditDomainQueryState) req.getSession().getAttribute("#{dialog.data}");
        return state.isChanged(tmpName, tmpDescription, tmpAlarmHelp, triggerType,
                tmpRecurrenceIntervalHour, tmpRecurrenceIntervalMinute, tmpRecurrenceIntervalSecond, triggerWOData, 
                eventName, tmpRuleScope, isNoScopingQuery);
    }
 
    /**
     * Returns a JSON array of the names of all expressions in the rule, such as ["cond1","cond2"].
     * With no rule the array is empty. On an exception, which is logged at debug level, it holds
     * only the names gathered before the failure.
     */
    public String getRuleLevelExpressionList() {
        JSONArray returnArray = new JSONArray();
        try {
            HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
            RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
            if(state.getRule() != null) {
                for(ExpressionHelper exp : state.getRule().getAllExpressionsInRule()) {
                    returnArray.add(exp.getName());
                }
            }
            
        } catch(Exception e) {
            CAT.debug("Error in DWRRuleHelper", e);
        }
        return returnArray.toString();
    }
    
    /**
     * Returns {"index": ind, "resultArray": [...]} for the fire severity, with ind echoed back
     * unchanged. The fire wrapper is cast to SeverityRuleHelper to reach its current list. If the
     * cast or any lookup fails, the error is logged and resultArray is set to an empty array, so
     * both keys are present in every reply.
     */
    public String getExpressionListFire(int ind) {
        JSONObject returnObject = new JSONObject();
        returnObject.put("index", ind);
        try {
            HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
            RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
            if(state.getRule() != null) {
                returnObject.put("resultArray", getExpressionList(((SeverityRuleHelper)state.getRule().getFire()).getCurrentList()));
            } else {
                returnObject.put("resultArray", new JSONArray());
            }
        } catch(Exception e) {
            CAT.debug("error getExpressionList", e);
            returnObject.put("resultArray", new JSONArray());
        }
        return returnObject.toString();
    }
    
    /**
     * Fatal-severity counterpart of getExpressionListFire, with the same reply shape and the same
     * handling of failures.
     */
    public String getExpressionListFatal(int ind) {
        JSONObject returnObject = new JSONObject();
        returnObject.put("index", ind);
        try {
            HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
            RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
            if(state.getRule() != null) {
                returnObject.put("resultArray", getExpressionList(((SeverityRuleHelper)state.getRule().getFatal()).getCurrentList()));
            } else {
                returnObject.put("resultArray", new JSONArray());
            }
        } catch(Exception e) {
            CAT.debug("error getExpressionList", e);
            returnObject.put("resultArray", new JSONArray());
        }
        return returnObject.toString();
    }
    
    /**
     * Critical-severity counterpart of getExpressionListFire, with the same reply shape and the
     * same handling of failures.
     */
    public String getExpressionListCritical(int ind) {
        JSONObject returnObject = new JSONObject();
        returnObject.put("index", ind);
        try {
            HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
            RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
            if(state.getRule() != null) {
                returnObject.put("resultArray", getExpressionList(((SeverityRuleHelper)state.getRule().getCritical()).getCurrentList()));
            } else {
                returnObject.put("resultArray", new JSONArray());
            }
        } catch(Exception e) {
            CAT.debug("error getExpressionList", e);
            returnObject.put("resultArray", new JSONArray());
        }
        return returnObject.toString();
    }
    
    /**
     * Warning-severity counterpart of getExpressionListFire, with the same reply shape and the
     * same handling of failures.
     */
    public String getExpressionListWarning(int ind) {
        JSONObject returnObject = new JSONObject();
        returnObject.put("index", ind);
        try {
            HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
            RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
            if(state.getRule() != null) {
                returnObject.put("resultArray", getExpressionList(((SeverityRuleHelper)state.getRule().getWarning()).getCurrentList()));
            } else {
                returnObject.put("resultArray", new JSONArray());
            }
        } catch(Exception e) {
            CAT.debug("error getExpressionList", e);
            returnObject.put("resultArray", new JSONArray());
        }
        return returnObject.toString();
    }
    
    /**
     * Normal-severity counterpart of getExpressionListFire, with the same reply shape and the same
     * handling of failures.
     */
    public String getExpressionListNormal(int ind) {
        JSONObject returnObject = new JSONObject();
        returnObject.put("index", ind);
        try {
            HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
            RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
            if(state.getRule() != null) {
                returnObject.put("resultArray", getExpressionList(((SeverityRuleHelper)state.getRule().getNormal()).getCurrentList()));
            } else {
                returnObject.put("resultArray", new JSONArray());
            }
        } catch(Exception e) {
            CAT.debug("error getExpressionList", e);
            returnObject.put("resultArray", new JSONArray());
        }
        return returnObject.toString();
    }
    
    /**
     * Undefined-severity counterpart of getExpressionListFire, with the same reply shape and the
     * same handling of failures.
     */
    public String getExpressionListUndefined(int ind) {
        JSONObject returnObject = new JSONObject();
        returnObject.put("index", ind);
        try {
            HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
            RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
            if(state.getRule() != null) {
                returnObject.put("resultArray", getExpressionList(((SeverityRuleHelper)state.getRule().getUndefined()).getCurrentList()));
            } else {
                returnObject.put("resultArray", new JSONArray());
            }
        } catch(Exception e) {
            CAT.debug("error getExpressionList", e);
            returnObject.put("resultArray", new JSONArray());
        }
        return returnObject.toString();
    }
    
    /**
     * Turns each expression into an object with cName, cValueList and cValueType, and adds that
     * object to the array in its toString form. Entries keep the order of the list, and a null or
     * empty list yields an empty array.
     */
    private JSONArray getExpressionList(ArrayList<ExpressionHelper> list) {
        JSONArray returnArray = new JSONArray();
        if(list != null && list.size() > 0) {
            for(ExpressionHelper hpr : list) {
                JSONObject returnObject = new JSONObject();
                returnObject.put("cName", hpr.getName());
                returnObject.put("cValueList", hpr.getExpression());
                returnObject.put("cValueType", hpr.getExpressionType());
                returnArray.add(returnObject.toString());
            } 
        }
        return returnArray;
    }
}
