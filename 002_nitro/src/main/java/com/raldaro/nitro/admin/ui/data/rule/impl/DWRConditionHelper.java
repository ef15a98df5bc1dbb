/*
 * Serves browser-side DWR calls for the rule-editing dialog. Each call reads rule state and
 * service objects from the HTTP session of the current request, and most calls answer with JSON
 * strings. The scripting and action services stored in the session supply the action list and the
 * description of a named script. The RuleState stored under "#{dialog.data}" supplies the severity
 * wrappers, which are checked for duplicate conditions and for actions whose mandatory parameters
 * are still undefined. The confirm methods put both checks into one JSON reply and echo caller
 * values back unchanged, and the string builders at the end produce fragments of the condition
 * language.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.rule.SeverityWrapper;
import com.raldaro.nitro.admin.ui.state.rule.RuleState;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptArgument;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptExample;

import java.util.ArrayList;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.directwebremoting.WebContextFactory;

public class DWRConditionHelper {
    private static final LogCategory CAT = LogCategory.getInstance(DWRConditionHelper.class);
    
    /**
     * Returns a JSON array with one object per action that the session's ActionService reports,
     * such as [{"name":"a"},{"name":"b"}]. Any exception, including a missing session attribute,
     * is logged at debug level. Whatever was gathered by then is returned, so the caller may get
     * "[]" instead of an error.
     */
    public String getAllActionNames() {
        JSONArray returnArray = new JSONArray();
        try {
            HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
            ActionService actionService = (ActionService) req.getSession().getAttribute("actionservice");
            for(String name : actionService.getAvaiableActions()) {
                JSONObject groovyName = new JSONObject();
                groovyName.put("name", name);
                returnArray.add(groovyName);
            }
        } catch(Exception e) {
            CAT.debug("DWRConditionHelper.getAllGroovyFunction caught an exception", e);
        }
        return returnArray.toString();
    }
    
    
    /**
     * Describes the named script as one JSON object: its name and description, one entry per
     * argument, the return description, the usage examples and whether an INTERNAL annotation is
     * present. Any exception, such as there being no script under that name, is logged at debug
     * level. The object built so far is then returned, which may be just "{}".
     */
    public String getGroovyFunction(String functionName) {
        JSONObject returnObject = new JSONObject();
        try {
            HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
            Scripting scriptingService = (Scripting) req.getSession().getAttribute("scriptservice");
            NamedScript namedScript = scriptingService.getNamedScript(functionName);
            
            returnObject.put("scriptName", namedScript.getName());
            returnObject.put("scriptDescription", namedScript.getDescription());
            // The capacity of 4 is only an initial size; the list grows for scripts with more
            // arguments.
            ArrayList<JSONObject> paramInformation = new ArrayList<JSONObject>(4);
            int paramInd = 0;
            for(ScriptArgument sParam : namedScript.getArguments()) {
                JSONObject pObject = new JSONObject();
                // The argument model stores optional, while the reply carries isRequired, so the
                // flag is inverted.
                boolean isRequired = ((!sParam.isOptional())? true: false);
                pObject.put("isRequired", isRequired);
                boolean isMetric = sParam.isMetric();
                pObject.put("isMetric", isMetric);
                pObject.put("typeDescription", sParam.getDescription());
                // position is the zero-based order of the argument, so the first argument gets 0
                // and the third gets 2. Because paramInd always equals the current list size,
                // adding at that index appends.
                pObject.put("position", paramInd);
                paramInformation.add(paramInd, pObject);
                paramInd += 1;
            }
            returnObject.put("parameters", paramInformation);
            // numParam and numExamples repeat the list sizes next to the lists themselves.
            returnObject.put("numParam", paramInformation.size());
           
           returnObject.put("returnDescription", namedScript.getReturn().getDescription());
           
           returnObject.put("scriptDescription", namedScript.getDescription());
           
           ArrayList<JSONObject> examples = new ArrayList<JSONObject>(4);
           for(ScriptExample usage : namedScript.getExamples()) {
               JSONObject uObject = new JSONObject();
               uObject.put("example", usage.getUsage());
               uObject.put("description", usage.getDescription());
               examples.add(uObject);
           }
           returnObject.put("examples", examples);
           returnObject.put("numExamples", examples.size());
           
           boolean isInternal = false;
           // Scripts carrying the INTERNAL annotation are reported with isInternal true, and all
           // others with false.
           if(namedScript.getAnnotationContainer().isAnnotationPresent("INTERNAL")) {
               isInternal = true;
           }
           returnObject.put("isInternal", isInternal);
           
        } catch(Exception e) {
            CAT.debug("error getting the function", e);
        }
        return returnObject.toString();
    }
    
    /**
     * True when any two of the three trimmed conditions are equal. For example, " x>1 ", "x>1" and
     * "y" give true, because the first two match once trimmed. The comparison uses String.equals,
     * so it is case sensitive.
     */
    public boolean hasDuplicateCondition3(String condition1, String condition2, String condition3) {
        String trimmed1 = Utility.getTrimmedString(condition1);
        String trimmed2 = Utility.getTrimmedString(condition2);
        String trimmed3 = Utility.getTrimmedString(condition3);
        if(trimmed1.equals(trimmed2) || trimmed2.equals(trimmed3) || trimmed3.equals(trimmed1)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Answers a save confirmation for three conditions with JSON holding hasDuplicateCondition,
     * tmpLocForSaveAll echoed unchanged, and hasMandatoryUndefined across every severity of the
     * session's rule. The RuleState must already be stored under "#{dialog.data}", because it is
     * passed on and dereferenced without a null check.
     */
    public String shouldConfirmForDuplicateAndMandatory3(String condition1, String condition2, String condition3, String tmpLocForSaveAll) {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
        RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
        
        JSONObject returnObject = new JSONObject();
        String hasDuplicateConditionKey = "hasDuplicateCondition";
        String hasMandatoryUndefinedKey = "hasMandatoryUndefined";
        String tmpLocForSaveAllKey = "tmpLocForSaveAll";
        returnObject.put(hasDuplicateConditionKey, hasDuplicateCondition3(condition1, condition2, condition3));
        returnObject.put(tmpLocForSaveAllKey, tmpLocForSaveAll);
        
        ActionService actionService = (ActionService) req.getSession().getAttribute("actionservice");
        returnObject.put(hasMandatoryUndefinedKey, this.checkMandatoryForAll(actionService, state));
        return returnObject.toString();
    }
    
    /**
     * Two-condition variant that returns true only when both trimmed conditions are equal.
     */
    public boolean hasDuplicateCondition2(String condition1, String condition2) {
        String trimmed1 = Utility.getTrimmedString(condition1);
        String trimmed2 = Utility.getTrimmedString(condition2);
        if(trimmed1.equals(trimmed2)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Gives the same reply as the three-condition variant, but the duplicate check compares only
     * two conditions.
     */
    public String shouldConfirmForDuplicateAndMandatory2(String condition1, String condition2, String tmpLocForSaveAll) {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
        RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
        
        JSONObject returnObject = new JSONObject();
        String hasDuplicateConditionKey = "hasDuplicateCondition";
        String hasMandatoryUndefinedKey = "hasMandatoryUndefined";
        String tmpLocForSaveAllKey = "tmpLocForSaveAll";
        returnObject.put(hasDuplicateConditionKey, hasDuplicateCondition2(condition1, condition2));
        returnObject.put(tmpLocForSaveAllKey, tmpLocForSaveAll);
        
        ActionService actionService = (ActionService) req.getSession().getAttribute("actionservice");
        returnObject.put(hasMandatoryUndefinedKey, this.checkMandatoryForAll(actionService, state));
        return returnObject.toString();
    }
    
    /**
     * Checks the severities in a fixed order: fire, undefined, fatal, critical, warning, normal.
     * It stops at the first one whose actions still have an unset mandatory parameter. Severities
     * with a null wrapper are skipped, and if every wrapper is null or has nothing undefined the
     * result is false. The state must hold a non-null rule, because getRule() is dereferenced
     * directly.
     */
    private boolean checkMandatoryForAll(ActionService actionService, RuleState state) {
        boolean shouldConfirmForMandatory = false;
        
        SeverityWrapper sr = state.getRule().getFire();
        if(sr != null) {
            shouldConfirmForMandatory = shouldConfirmForMandatory || this.hasMandatoryUndefined(actionService, sr);
        }
        
        sr = state.getRule().getUndefined();
        if(!shouldConfirmForMandatory && sr != null) { // if the matching was true, then do not bother checking other severities
            shouldConfirmForMandatory = shouldConfirmForMandatory || this.hasMandatoryUndefined(actionService, sr);
        }
        
        sr = state.getRule().getFatal();
        if(!shouldConfirmForMandatory && sr != null) { // if the matching was true, then do not bother checking other severities
            shouldConfirmForMandatory = shouldConfirmForMandatory || this.hasMandatoryUndefined(actionService, sr);
        }
        
        sr = state.getRule().getCritical();
        if(!shouldConfirmForMandatory && sr != null) { // if the matching was true, then do not bother checking other severities
            shouldConfirmForMandatory = shouldConfirmForMandatory || this.hasMandatoryUndefined(actionService, sr);
        }
        
        sr = state.getRule().getWarning();
        if(!shouldConfirmForMandatory && sr != null) { // if the matching was true, then do not bother checking other severities
            shouldConfirmForMandatory = shouldConfirmForMandatory || this.hasMandatoryUndefined(actionService, sr);
        }
        
        sr = state.getRule().getNormal();
        if(!shouldConfirmForMandatory && sr != null) { // if the matching was true, then do not bother checking other severities
            shouldConfirmForMandatory = shouldConfirmForMandatory || this.hasMandatoryUndefined(actionService, sr);
        }
        
        return shouldConfirmForMandatory;
    }
    
    /**
     * Variant without a duplicate check: hasDuplicateCondition is always false, and
     * hasMandatoryUndefined covers every severity of the rule.
     */
    public String shouldConfirmForMandatory2(String tmpLocForSaveAll) {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
        RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
        
        JSONObject returnObject = new JSONObject();
        String hasDuplicateConditionKey = "hasDuplicateCondition";
        String hasMandatoryUndefinedKey = "hasMandatoryUndefined";
        String tmpLocForSaveAllKey = "tmpLocForSaveAll";
        returnObject.put(hasDuplicateConditionKey, false);
        
        ActionService actionService = (ActionService) req.getSession().getAttribute("actionservice");
        returnObject.put(hasMandatoryUndefinedKey, this.checkMandatoryForAll(actionService, state));
        returnObject.put(tmpLocForSaveAllKey, tmpLocForSaveAll);
        return returnObject.toString();
    }
    
    /**
     * Checks only the severity chosen by currentSeverity for unset mandatory action parameters.
     * cInd and cSeverity are returned unchanged in the reply, and hasDuplicateCondition is always
     * false.
     */
    public String shouldConfirmForMandatory(int currentSeverity, String cInd, String cSeverity) {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
        RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
        
        JSONObject returnObject = new JSONObject();
        String hasDuplicateConditionKey = "hasDuplicateCondition";
        returnObject.put(hasDuplicateConditionKey, false);
        
        ActionService actionService = (ActionService) req.getSession().getAttribute("actionservice");
        SeverityWrapper sr = state.getRule().getSeverityWrapper(currentSeverity);
        returnObject = setValues(actionService, sr, cInd, cSeverity, returnObject);
        
        return returnObject.toString();
    }
    
    /**
     * Adds cInd, cSeverity and hasMandatoryUndefined to the given object and returns that same
     * instance. Keys set earlier, such as hasDuplicateCondition, are therefore kept.
     */
    private JSONObject setValues(ActionService actionService, SeverityWrapper sr, String cInd, String cSeverity, JSONObject objOrg) {
        String hasMandatoryUndefinedKey = "hasMandatoryUndefined";
        String cIndKey = "cInd";
        String cSeverityKey = "cSeverity";
        objOrg.put(cIndKey, cInd);
        objOrg.put(cSeverityKey, cSeverity);
        objOrg.put(hasMandatoryUndefinedKey, hasMandatoryUndefined(actionService, sr));
        return objOrg;
    }
    
    /**
     * For each mapped action, looks up the action's parameter metadata and asks
     * ActionMappingWrapper which parameters are still undefined. A non-empty set for any mapping
     * makes the result true. Exit handlers are checked first, and fire handlers are checked only
     * if no exit handler matched. A mapping whose lookup throws is logged and counts as having
     * nothing undefined, and the loop moves on to the next mapping.
     */
    private boolean hasMandatoryUndefined(ActionService actionService, SeverityWrapper sr) {
        boolean hasMandatoryUndefined = false;
        for(ActionMapping mp : sr.getActionHelper().getExitActionHandlers()) {
            try {
                Set<String> undefined = ActionMappingWrapper.getStillUndefined(mp, actionService.getActionParametersMetadata(mp.getActionName()));
                // A null set is treated the same as an empty one.
                if(undefined != null && undefined.size() > 0 ) {
                    hasMandatoryUndefined = true;
                    break;
                }
            } catch(Exception e) {
                CAT.debug("Exception trying to get action parameters", e);
            }
        }
        if(!hasMandatoryUndefined) {
            for(ActionMapping mp : sr.getActionHelper().getFireActionHandlers()) {
                try {
                    Set<String> undefined = ActionMappingWrapper.getStillUndefined(mp, actionService.getActionParametersMetadata(mp.getActionName()));
                    if(undefined != null && undefined.size() > 0 ) {
                        hasMandatoryUndefined = true;
                        break;
                    }
                } catch(Exception e) {
                    CAT.debug("Exception trying to get action parameters", e);
                }
            }
        }
        return hasMandatoryUndefined;
    }
    
    /**
     * Same as shouldConfirmForMandatory, except that hasDuplicateCondition is computed by
     * comparing currentCondition with the stored conditions of the other alarm severities.
     */
    public String shouldConfirmForDuplicateAndMandatory(int currentSeverity, String currentCondition, String cInd, String cSeverity) {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
        RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
        
        JSONObject returnObject = new JSONObject();
        String hasDuplicateConditionKey = "hasDuplicateCondition";
        returnObject.put(hasDuplicateConditionKey, hasDuplicateCondition(currentSeverity, currentCondition));
        
        ActionService actionService = (ActionService) req.getSession().getAttribute("actionservice");
        SeverityWrapper sr = state.getRule().getSeverityWrapper(currentSeverity);
        returnObject = setValues(actionService, sr, cInd, cSeverity, returnObject);
        
        return returnObject.toString();
    }
    
    /**
     * Reads the RuleState from the session and delegates, so the page only has to send the
     * severity and the condition text.
     */
    public boolean hasDuplicateCondition(int currentSeverity, String currentCondition) {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest(); 
        RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
        return hasDuplicateConditionHelper(currentSeverity, currentCondition, state);
    }
    
    /**
     * Fire, normal and undefined never count as duplicates. For any other severity, the trimmed
     * condition is compared with the stored conditions of critical, fatal and warning, and the
     * first match returns true. The severity being edited is skipped, as is any wrapper that is
     * null or whose getUseThisConditionOriginal is false. Example: editing warning with " a>5"
     * while critical holds "a>5" with that flag set gives true.
     */
    private boolean hasDuplicateConditionHelper(int currentSeverity, String currentCondition, RuleState state) {
        //currentSeverity is the one from the page in which the user currently exists
        String trimmedCondition;
        boolean returnValue = false;
            
        // only warning (2), critical (3) and fatal (4) are compared with each other
        if(currentSeverity == Severity.SEVERITY_FIRE ||
                    currentSeverity == Severity.SEVERITY_NORMAL ||
                    currentSeverity == Severity.SEVERITY_UNDEFINED) {
            returnValue = false;
        } else {
            trimmedCondition =  Utility.getTrimmedString(currentCondition);
            //if the top severity is selected, then it cannot be the same as critical
            if(currentSeverity != Severity.SEVERITY_CRITICAL) {
                SeverityWrapper sr = state.getRule().getSeverityWrapper(Severity.SEVERITY_CRITICAL);
                if(sr != null && 
                sr.getUseThisConditionOriginal() == true && 
                Utility.getTrimmedString(sr.getCondition()).equals(trimmedCondition)) {
                    return true;
                }
            } 
            //if the top or critical severity is selected, then it cannot be the same as fatal
            if(currentSeverity != Severity.SEVERITY_FATAL) {
                SeverityWrapper sr = state.getRule().getSeverityWrapper(Severity.SEVERITY_FATAL);
                if(sr != null && 
                sr.getUseThisConditionOriginal() == true && 
                Utility.getTrimmedString(sr.getCondition()).equals(trimmedCondition)) {
                    return true;
                }
            } 
            //if the user has selected top or critical or fatal then it cannot be the same as warning
            if(currentSeverity != Severity.SEVERITY_WARNING) {
                SeverityWrapper sr = state.getRule().getSeverityWrapper(Severity.SEVERITY_WARNING);
                if(sr != null && 
                sr.getUseThisConditionOriginal() == true && 
                Utility.getTrimmedString(sr.getCondition()).equals(trimmedCondition)) {
                    return true;
                }
            }
            
            // Reached only when none of the compared severities matched, so the result is false.
            return returnValue;
        }
        return returnValue;
    }
    
    /**
     * Returns the alarm message stored for fatal, critical or warning; any other severity gives
     * "". The chosen wrapper is dereferenced directly, so it must exist in the rule.
     */
    public String getSourceAlarm(int severity, ServletContext context) {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
        RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
        if(severity == Severity.SEVERITY_FATAL) {
            return state.getRule().getFatal().getAlarmMessage();
        } else if(severity == Severity.SEVERITY_CRITICAL) {
            return state.getRule().getCritical().getAlarmMessage();
        } else if(severity == Severity.SEVERITY_WARNING) {
            return state.getRule().getWarning().getAlarmMessage();
        } else {
            return "";
        }
    }
    
    /**
     * Uses the same dispatch as getSourceAlarm but returns the stored condition text.
     */
    public String getSourceCondition(int severity) {
        HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
        RuleState state = (RuleState) req.getSession().getAttribute("#{dialog.data}");
        if(severity == Severity.SEVERITY_FATAL) {
            return state.getRule().getFatal().getCondition();
        } else if(severity == Severity.SEVERITY_CRITICAL) {
            return state.getRule().getCritical().getCondition();
        } else if(severity == Severity.SEVERITY_WARNING) {
            return state.getRule().getWarning().getCondition();
        } else {
            return "";
        }
    }
    
    /**
     * Wraps a non-blank name as a registry lookup expression, so "cpu" becomes registry("cpu").
     * Null or whitespace-only input gives "". The name is inserted exactly as given, without
     * trimming.
     */
    public String getVariableName(String varName) {
        if(varName == null || varName.trim().equals("")) {
            return "";
        } else {
            return "registry(\"" + varName + "\")";
        }
    }
    
    /**
     * Same pattern as getVariableName, but it builds scope.get("name") instead.
     */
    public String getPropertyName(String mName) {
        if(mName == null || mName.trim().equals("")) {
            return "";
        } else {
            return "scope.get(\"" + mName + "\")";
        }
    }
    
    /**
     * Wraps a non-blank metric name in # marks, so "load" becomes #load#; null or blank input
     * gives "".
     */
    public String getMetricName(String mName) {
        if(mName == null || mName.trim().equals("")) {
            return "";
        } else {
            return "#" + mName + "#";
        }
    }
    
    /**
     * Builds a call expression from fName and up to six arguments, joined by commas with no
     * spaces. Arguments are taken in order until the first null, and everything after it is
     * dropped. For example, "max" with "a", "b", null, "d" gives max(a,b), and with arg1 null the
     * result is max().
     */
    public String getFunctionName(String fName, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append(fName);
        mBuilder.append("(");
        if(arg1 != null) {
            mBuilder.append(arg1);
            if(arg2 != null) {
                mBuilder.append(",");
                mBuilder.append(arg2);
                if(arg3 != null) {
                    mBuilder.append(",");
                    mBuilder.append(arg3);
                    if(arg4 != null) {
                        mBuilder.append(",");
                        mBuilder.append(arg4);
                        if(arg5 != null) {
                            mBuilder.append(",");
                            mBuilder.append(arg5);
                            if(arg6 != null) {
                                mBuilder.append(",");
                                mBuilder.append(arg6);
                            }
                        }
                    }
                }
            }
        }
        mBuilder.append(")");
        return mBuilder.toString();
    }
}
