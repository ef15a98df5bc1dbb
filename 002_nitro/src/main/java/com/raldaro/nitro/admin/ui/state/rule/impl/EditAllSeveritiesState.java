/*
 * Holds the UI state for editing every severity of one rule at once, wrapping a RuleWrapper and
 * keeping per-severity expression sets and action-parameter helpers in maps keyed by severity
 * code. The constructor and every setRule call rebuild the expression map and pick the condition
 * helper that backs the function, metric, property and variable lists. The action-editing methods
 * (setActionParameterHelper, updateParameter, updateDescription, isValidContent) all act on
 * testingSeverity, so setTestingSeverity and then setActionParameterHelper must run before the
 * others read the helper for that code. The remaining methods build variable-name sets and JSON
 * strings for the page from the same rule and helpers.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl;

import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.data.rule.SeverityWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionMappingWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionParameterHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ConditionHelpHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ExpressionHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.SeverityRuleHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.SeverityTabStateHolder;
import com.raldaro.nitro.admin.ui.state.rule.RuleState;
import com.raldaro.nitro.admin.ui.state.rule.SeverityExpressionInterface;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.Expression;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;
import com.raldaro.nitro.service.sl.interfaces.rule.SimpleRule;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The state object for editing all severities of a rule.
 *
 */
public class EditAllSeveritiesState extends RuleState implements SeverityExpressionInterface {
    /**
     * Condition helper picked by updateAllExpressionsListArray; it is null when no severity
     * qualifies, and the function and list getters then fall back to empty values.
     */
    private ConditionHelpHelper mHelper;

    /**
     * Expression sets keyed by severity code, cleared and refilled on each setRule. Simple rules
     * hold the fire and undefined entries; other rules hold normal, warning, critical, fatal and
     * undefined.
     */
    private Map<Integer,Set<ExpressionHelper>> allExpressionListArray = new HashMap<Integer,Set<ExpressionHelper>>(4);
    
    /**
     * Registry variables handed to each ActionParameterHelper built by setActionParameterHelper.
     */
    private Collection<RegistryVariableInfo<?>> registryVariables;
    /**
     * One helper per severity code; a new setActionParameterHelper call replaces the entry for the
     * current testing severity, so only the latest action opened per severity is kept.
     */
    private HashMap<Integer,ActionParameterHelper> actionParameterHelpers = new HashMap<Integer,ActionParameterHelper>(4);
    /**
     * Severity code that the action-editing methods and getTestingWrapper act on; it stays -1
     * until setTestingSeverity is called.
     */
    private int testingSeverity = -1;
    /**
     * Alert code read by the page; clearErrorMsg puts it back to NO_ALERT_FOR_SEVERITY.
     */
    private int alertMsg = RuleActionConstants.NO_ALERT_FOR_SEVERITY;
    private String alertMsgContent = "";
    /**
     * Text of the action description field; setTestingSeverity loads it from a registered helper
     * and updateDescription writes it back into the action mapping.
     */
    private String actionDescription;
    /**
     * Starts as an empty map; the constructor replaces it only with a non-empty map, so
     * getHasInstances is false for null or empty input.
     */
    private HashMap scopedInstances = new HashMap<String,String>(4);
    
    // -10 marks an undefined copy source or target
    private int copySrcSeverity = -10;
    private int copyTargetSeverity = -10;
    
    /**
     * Script names supplied at construction and returned as given by getCurrentlyAvailableScripts.
     */
    private Set<String> mCurrentlyAvailableScripts;

    /**
     * The locale is set before setRule so anything built during the rebuild sees it.
     */
    public EditAllSeveritiesState(RuleWrapper wp, Collection<RegistryVariableInfo<?>> rVariables, 
            HashMap<String,String> objects, Set<String> currentlyAvailableScripts, Locale locale) {
    	this.setLocale(locale);
        setRule(wp);
        mCurrentlyAvailableScripts = currentlyAvailableScripts;
        registryVariables = rVariables;
        // setRule has already rebuilt the expression map; it is rebuilt again here after the
        // scripts and registry variables are stored.
        updateAllExpressionsListArray();
        // A null or empty map leaves the default empty map in place.
        if(objects != null && objects.size() > 0) {
            scopedInstances = objects;
        }
    }
    
    
    
    public Set<String> getCurrentlyAvailableScripts() {
    	return mCurrentlyAvailableScripts;
    }
    
    
    /**
     * Both ends must have been set through the setters since the last reset; if either is still
     * -10 it throws, and equal ends such as 4 and 4 also throw. The source and target are not
     * reset here, so callers use resetCopySrcTargetSeverity afterwards.
     */
    public SeverityRuleHelper copyVariablesAndActions() throws Exception {
    	if((copySrcSeverity != -10) && (copyTargetSeverity != -10)) {
    		if(copySrcSeverity == copyTargetSeverity) {
    			throw new Exception("Can not have the same src and target.");
    		}
    		SeverityRuleHelper wp = getRule().copySeverityVariablesAndActions(copySrcSeverity,copyTargetSeverity);
    		// The helper returned from the copy is flagged so the target shows as having unsaved
    		// changes.
    		wp.setHasUnsavedChanges(true);
    		return wp;
    		
    	} else {
    		throw new Exception("Both source and target must be defined");
    	}
    }

    /**
     * Rebuilds the expression map from the current rule's severity wrappers and chooses mHelper;
     * called by the constructor and at the end of every setRule.
     */
    private void updateAllExpressionsListArray() {
        // Generate a set that combines the rule level and severity level expressions...
        
        allExpressionListArray.clear();

        // A simple rule has a single firing severity, so its condition helper and expression set
        // both come from the fire wrapper.
        if(getRule().getType() ==  RuleActionConstants.RULE_SIMPLE) {
            
            mHelper = getFire().getConditionHelper();
            allExpressionListArray.put(Severity.SEVERITY_FIRE, ((SeverityRuleHelper)getFire()).getAllExpressionsList());
            
        } else {
            SeverityWrapper wp = getFatal();
            
            // The condition helper comes from the highest level that uses its own condition,
            // checked in the order fatal, critical, warning. mHelper is cleared first, so it
            // stays null if none qualifies.
            mHelper = null;
            if(wp != null && wp.getUseThisCondition()) {
                mHelper = wp.getConditionHelper();
            }
            if(mHelper == null) {
                wp = getCritical();
                if(wp != null && wp.getUseThisCondition()) {
                    mHelper = wp.getConditionHelper();
                }
            }
            if(mHelper == null) {
                wp = getWarning();
                if(wp != null && wp.getUseThisCondition()) {
                    mHelper = wp.getConditionHelper();
                }
            }
            
            // These four wrappers must be present for a non-simple rule, since each result is
            // dereferenced without a null check.
            allExpressionListArray.put(Severity.SEVERITY_NORMAL,      ((SeverityRuleHelper)getNormal()).getAllExpressionsList());
            allExpressionListArray.put(Severity.SEVERITY_WARNING,      ((SeverityRuleHelper)getWarning()).getAllExpressionsList());
            allExpressionListArray.put(Severity.SEVERITY_CRITICAL,      ((SeverityRuleHelper)getCritical()).getAllExpressionsList());
            allExpressionListArray.put(Severity.SEVERITY_FATAL,      ((SeverityRuleHelper)getFatal()).getAllExpressionsList());
        }

        // The undefined entry is added for both rule types; getAllExpressionsList reads it.
        allExpressionListArray.put(Severity.SEVERITY_UNDEFINED,   ((SeverityRuleHelper)getUndefined()).getAllExpressionsList());
    }
    
    @Override
    public void clearErrorMsg() {
	 // Besides the base error text, clears test results, the alert code and the alert text so
	 // nothing from the last event is shown again.
	 super.clearErrorMsg();
	 resetResult();
     resetAlertMsg();
     setAlertMsgContent("");
    }
    
    private void resetResult() {
        // Walks severity codes 1 through 4 inclusive, skipping any code without a wrapper;
        // setTestResult with "" and -1 empties the result. Codes outside that range are left as
        // they are.
        for(int i = 1; i < 5; i++) {
            SeverityWrapper mWrapper = getRule().getSeverityWrapper(i);
            if(mWrapper != null) {
                mWrapper.setTestResult("",-1);
            }
        }
    }
    
    /**
     * Builds the helper from the testing wrapper's expressions and messages, the registry
     * variables, and the mapping's current map and tmp id, then files it under the current testing
     * severity, so setTestingSeverity must come first. The local mHelper here is separate from the
     * condition-helper field.
     */
    public void setActionParameterHelper(Set<ParameterMetadata> md,ActionMappingWrapper mp,int actionType) {
        ActionParameterHelper mHelper = new ActionParameterHelper(md, registryVariables, 
                ((SeverityRuleHelper) getTestingWrapper()).getAllExpressionsAndMessagesList(),mp.getCurrentMap(), actionType, mp.getTmpId(),
                getLocale());
        actionParameterHelpers.put(getTestingSeverity(),mHelper);
    }
    
    /**
     * Returns the stored helper for this severity or, if none is registered, a new empty one that
     * is not stored, so the page never receives null; the five getters below follow the same
     * pattern for their severity.
     */
    public ActionParameterHelper getActionParameterHelperFatal() {
        ActionParameterHelper hp =  actionParameterHelpers.get(Severity.SEVERITY_FATAL);
        if(hp == null) {
            hp = new ActionParameterHelper();
        }
        return hp;
    }
    
    public ActionParameterHelper getActionParameterHelperCritical() {
        ActionParameterHelper hp =  actionParameterHelpers.get(Severity.SEVERITY_CRITICAL);
        if(hp == null) {
            hp = new ActionParameterHelper();
        }
        return hp;
    }
    
    public ActionParameterHelper getActionParameterHelperWarning() {
        ActionParameterHelper hp =  actionParameterHelpers.get(Severity.SEVERITY_WARNING);
        if(hp == null) {
            hp = new ActionParameterHelper();
        }
        return hp;
    }
    
    public ActionParameterHelper getActionParameterHelperNormal() {
        ActionParameterHelper hp =  actionParameterHelpers.get(Severity.SEVERITY_NORMAL);
        if(hp == null) {
            hp = new ActionParameterHelper();
        }
        return hp;
    }
    
    public ActionParameterHelper getActionParameterHelperUndefined() {
        ActionParameterHelper hp =  actionParameterHelpers.get(Severity.SEVERITY_UNDEFINED);
        if(hp == null) {
            hp = new ActionParameterHelper();
        }
        return hp;
    }
    
    public ActionParameterHelper getActionParameterHelperFire() {
        ActionParameterHelper hp =  actionParameterHelpers.get(Severity.SEVERITY_FIRE);
        if(hp == null) {
            hp = new ActionParameterHelper();
        }
        return hp;
    }
    
    /**
     * Returns the wrapper for testingSeverity; before setTestingSeverity runs this asks the rule
     * for code -1.
     */
    public SeverityWrapper getTestingWrapper() {
        return getRule().getSeverityWrapper(testingSeverity);
    }
    
    public SeverityWrapper getFatal() {
        return getRule().getSeverityWrapper(Severity.SEVERITY_FATAL);
    }
    
    public SeverityWrapper getCritical() {
        return getRule().getSeverityWrapper(Severity.SEVERITY_CRITICAL);
    }
    
    public SeverityWrapper getWarning() {
        return getRule().getSeverityWrapper(Severity.SEVERITY_WARNING);
    }
    
    public SeverityWrapper getNormal() {
        return getRule().getSeverityWrapper(Severity.SEVERITY_NORMAL);
    }
    
    public SeverityWrapper getUndefined() {
        return getRule().getSeverityWrapper(Severity.SEVERITY_UNDEFINED);
    }
    
    public SeverityWrapper getFire() {
        return getRule().getSeverityWrapper(Severity.SEVERITY_FIRE);
    }
    
    /**
     * Pushes the parameter edits held by the testing severity's helper back into the matching exit
     * or fire action of that severity's wrapper, and flags the wrapper unsaved when a match is
     * found.
     */
    public void updateParameter() {
        // A helper must already be registered for testingSeverity, since it is used without a null
        // check.
        ActionParameterHelper cActionH =  actionParameterHelpers.get(testingSeverity);
        // The helper is refreshed against the current rule before its mapping is read, so the new
        // map reflects the latest rule object.
        cActionH.updateReference(getRule().getRule());
        ActionMapping newmap =  cActionH.getOriginalMapping().getCurrentMap();
        
        // Now find the index for the <index,actionGuid,paramValue> 
        ArrayList<ActionMappingWrapper> mappings = null;

        // Get the action helper reference from the SeverityWrapper, not the snapshot held by the ActionParameterHelper,
        // so that the changes the user made can be persisted.
        
        SeverityWrapper wp = getTestingWrapper();
        
        // Any other action type leaves mappings null, so nothing is updated.
        if(cActionH.getActionType() == RuleActionConstants.ACTION_TYPE_EXIT) {
            mappings = wp.getActionHelper().getExitActionHandlerWrappers();
        } else if(cActionH.getActionType() ==  RuleActionConstants.ACTION_TYPE_FIRE) {
            mappings = wp.getActionHelper().getFireActionHandlerWrappers();
        }
        
        int elmIndex = -1;
        
        if(mappings != null) {
            // The action is found by the tmp id it was given when the helper was built; the first
            // wrapper whose id matches wins.
            for(int i = 0; i < mappings.size(); i++) {
                ActionMappingWrapper myMap = mappings.get(i);
                if(myMap.getTmpId().equals(cActionH.getTmpId())) {
                    elmIndex = i;
                    break;
                }
            }
        }
        
        // With no match the wrapper is left untouched and is not flagged unsaved.
        if(elmIndex > -1) {
            // Now update the exit mapping with my information
            HashSet<ActionMapping> updatedMappingSet = wp.getActionHelper().
                update(cActionH.getActionType(), elmIndex, newmap);
                        
            if(cActionH.getActionType() == RuleActionConstants.ACTION_TYPE_EXIT) {
                // getSeverityWrapper(getTestingSeverity()) looks up the same code as wp above.
                getRule().getSeverityWrapper(getTestingSeverity()).updateExitAction(updatedMappingSet);
            } else if(cActionH.getActionType() ==  RuleActionConstants.ACTION_TYPE_FIRE) {
                getRule().getSeverityWrapper(getTestingSeverity()).updateFireAction(updatedMappingSet);
            }
            
            wp.setHasUnsavedChanges(true);
        }
    }
    
    /**
     * Content is required only for new types 3, 2 and 6; for example type 2 with "   " trims to ""
     * and fails, while any other type passes even when content is null. The helper for
     * testingSeverity must exist.
     */
    public boolean isValidContent() {
        ActionParameterHelper cActionH =  actionParameterHelpers.get(testingSeverity);
        String content = cActionH.getNewContent();
        int type = cActionH.getNewTypeForRule();
        if((type == 3 || type ==  2 || type ==  6) && 
            (content == null || content.trim().equals("")))
        {
            return false;
        }
        return true;
    } 
    
    /**
     * The function and the sorted lists below delegate to mHelper; for a severity-family rule
     * where none of fatal, critical or warning uses its own condition they return "" or empty
     * sets.
     */
    public String getFunction() {
        if(mHelper != null) {
            return mHelper.getFunction();
        }
        return "";
    }
    
    public void setFunction(String function) {
        if(mHelper != null) {
            mHelper.setFunction(function);
        }
    }
    
    /**
     * With no helper each call returns a fresh empty TreeSet, so anything added to it is not kept.
     */
    public TreeSet<String> getSortedMetricsList() {
        if(mHelper != null) {
            return mHelper.getSortedMetricsList();
        }
        return new TreeSet<String>();
    }
    
    public Set<String> getSortedPropertyList() {
        if(mHelper != null) {
            return mHelper.getSortedPropertyList();
        }
        return new TreeSet<String>();
    }
    
    public TreeSet<RegistryVariableInfoWrapper> getSortedVariableList() {
        if(mHelper != null) {
            return mHelper.getSortedVariableList();
        }
        return new TreeSet<RegistryVariableInfoWrapper>();
    }
    
    public int getTestingSeverity() {
        return testingSeverity;
    }
    
    /**
     * If no helper is registered for the new code, the previous description stays in the field and
     * can carry over from another severity.
     */
    public void setTestingSeverity(int testingSeverity) {
        this.testingSeverity = testingSeverity;
        ActionParameterHelper tmpHelper = actionParameterHelpers.get(testingSeverity);
        if(tmpHelper != null) {
            setActionDescription(tmpHelper.getActionDescription());
        }
    }
    
    /**
     * Replaces the set for one level; the next setRule rebuilds the whole map and drops this
     * replacement.
     */
    public void updateAllSeverityExpressions(int sLevel,Set<ExpressionHelper> myList) {
        allExpressionListArray.put(sLevel,myList);
    }
    
    /**
     * Falls back from the requested level to the fire set, then to the normal set, then to a new
     * empty set. Family rules never store fire, so a level missing for them resolves to the normal
     * set.
     */
    public Set<ExpressionHelper> getAllSeverityExpressionsList(int index) {
    	if(allExpressionListArray.get(index) != null) {
    		return allExpressionListArray.get(index);
    	} else if(allExpressionListArray.get(Severity.SEVERITY_FIRE) != null) {
    		return allExpressionListArray.get(Severity.SEVERITY_FIRE);
    	} else if(allExpressionListArray.get(Severity.SEVERITY_NORMAL) != null) {
        	return allExpressionListArray.get(Severity.SEVERITY_NORMAL);
        } else {
        	return new TreeSet<ExpressionHelper>();
        }
    }
    
    /**
     * Reads the undefined entry, which the rebuild always stores, so the fallbacks apply only
     * after updateAllSeverityExpressions has put null there.
     */
    public Set<ExpressionHelper> getAllExpressionsList() {
        return getAllSeverityExpressionsList(Severity.SEVERITY_UNDEFINED);
    } 
    
    /**
     * Rule-level expressions and messages come straight from the wrapper and do not pass through
     * the per-severity map.
     */
    public Set<ExpressionHelper> getRuleLevelExpressions() {
        return getRule().getRuleLevelExpressionsSet();
    }
    
    public Set<ExpressionHelper> getRuleLevelMessages() {
        return getRule().getRuleLevelMessagesSet();
    }
  
    
    /**
     * This function maintains the UI components marked as "isOpen" and "tabIndex" across events, carrying them over
     * from the previous rule wrapper to the new one.
     */
    @Override
    public void setRule(RuleWrapper rp) {
        // With no current rule there is no UI state to carry, so the else branch just sets the
        // rule.
        if(getRule() !=  null) {
            // Push the state from the object into this variable
            HashMap stateHolderInformation = new HashMap<String,SeverityTabStateHolder>(4);
            
            // Go and collect the state from the object
            if(getRule().getType() == RuleActionConstants.RULE_SEVERITY_FAMILY) {
                stateHolderInformation.put("s4",getRule().getSeverityWrapper(Severity.SEVERITY_FATAL).getTabStateHolder());
                stateHolderInformation.put("s3",getRule().getSeverityWrapper(Severity.SEVERITY_CRITICAL).getTabStateHolder());
                stateHolderInformation.put("s2",getRule().getSeverityWrapper(Severity.SEVERITY_WARNING).getTabStateHolder());
                stateHolderInformation.put("s0",getRule().getSeverityWrapper(Severity.SEVERITY_NORMAL).getTabStateHolder());
            } else {
                stateHolderInformation.put("s1",getRule().getSeverityWrapper(Severity.SEVERITY_FIRE).getTabStateHolder());
            }
            
            // The undefined holder is saved for both rule types.
            stateHolderInformation.put("s-1",getRule().getSeverityWrapper(Severity.SEVERITY_UNDEFINED).getTabStateHolder());
            
            // The swap must fall between collecting and restoring: the holders above are read from
            // the old rule, those below are written on the new one.
            super.setRule(rp);
            
            // Push the state back to the new rule object
            
            if(getRule().getType() ==  RuleActionConstants.RULE_SEVERITY_FAMILY) {
                getRule().getSeverityWrapper(Severity.SEVERITY_FATAL).getTabStateHolder().
                    setIsOpen(((SeverityTabStateHolder)stateHolderInformation.get("s4")).getIsOpen());
                getRule().getSeverityWrapper(Severity.SEVERITY_FATAL).getTabStateHolder().
                    setOpenTabIndex(((SeverityTabStateHolder)stateHolderInformation.get("s4")).getOpenTabIndex());
                        
                getRule().getSeverityWrapper(Severity.SEVERITY_CRITICAL).getTabStateHolder().
                    setIsOpen(((SeverityTabStateHolder)stateHolderInformation.get("s3")).getIsOpen());
                getRule().getSeverityWrapper(Severity.SEVERITY_CRITICAL).getTabStateHolder().
                    setOpenTabIndex(((SeverityTabStateHolder)stateHolderInformation.get("s3")).getOpenTabIndex());
                        
                getRule().getSeverityWrapper(Severity.SEVERITY_WARNING).getTabStateHolder().
                    setIsOpen(((SeverityTabStateHolder)stateHolderInformation.get("s2")).getIsOpen());
                getRule().getSeverityWrapper(Severity.SEVERITY_WARNING).getTabStateHolder().
                    setOpenTabIndex(((SeverityTabStateHolder)stateHolderInformation.get("s2")).getOpenTabIndex());
                        
                getRule().getSeverityWrapper(Severity.SEVERITY_NORMAL).getTabStateHolder().
                    setIsOpen(((SeverityTabStateHolder)stateHolderInformation.get("s0")).getIsOpen());
                        
                getRule().getSeverityWrapper(Severity.SEVERITY_NORMAL).getTabStateHolder().
                    setOpenTabIndex(((SeverityTabStateHolder)stateHolderInformation.get("s0")).getOpenTabIndex());
            } else {
                getRule().getSeverityWrapper(Severity.SEVERITY_FIRE).getTabStateHolder().
                    setIsOpen(((SeverityTabStateHolder)stateHolderInformation.get("s1")).getIsOpen());
                
                getRule().getSeverityWrapper(Severity.SEVERITY_FIRE).getTabStateHolder().
                    setOpenTabIndex(((SeverityTabStateHolder)stateHolderInformation.get("s1")).getOpenTabIndex());
            }
            
            getRule().getSeverityWrapper(Severity.SEVERITY_UNDEFINED).getTabStateHolder().
                setIsOpen(((SeverityTabStateHolder)stateHolderInformation.get("s-1")).getIsOpen());
                    
            getRule().getSeverityWrapper(Severity.SEVERITY_UNDEFINED).getTabStateHolder().
                setOpenTabIndex(((SeverityTabStateHolder)stateHolderInformation.get("s-1")).getOpenTabIndex());
        } else {
            super.setRule(rp);
        }
        
        // Runs after either branch so mHelper and the expression map always match the rule just
        // set.
        updateAllExpressionsListArray();
    }
    
    public int getAlertMsg() {
        return alertMsg;
    }
    
    public void setAlertMsg(int alertMsg) {
        this.alertMsg = alertMsg;
    }
    
    /**
     * Puts the alert code back to NO_ALERT_FOR_SEVERITY; used by clearErrorMsg.
     */
    private void resetAlertMsg() {
        setAlertMsg(RuleActionConstants.NO_ALERT_FOR_SEVERITY);
    }

    /**
     * A null alert text reads as "" so the page can print it directly.
     */
    public String getAlertMsgContent() {
        if(alertMsgContent == null) {
            return "";
        }
        return alertMsgContent;
    }

    public void setAlertMsgContent(String alertMsgContent) {
        this.alertMsgContent = alertMsgContent;
    }

    /**
     * Writes the description field into the testing severity's action mapping and pushes the
     * mapping set back to the wrapper; it does nothing when no helper is registered for that
     * severity.
     */
    public void updateDescription() {
        ActionParameterHelper hp = actionParameterHelpers.get(getTestingSeverity());
        if(hp == null) {
            return;
        }
        
        ActionMapping newmap = hp.getOriginalMapping().getCurrentMap();
        if(newmap.getDescription() != null) {
            // getActionDescription never returns null, so this flags the wrapper only when the
            // text differs, e.g. "old" against "new".
            if(getActionDescription() != null && !newmap.getDescription().equals(getActionDescription())) {
                getTestingWrapper().setHasUnsavedChanges(true);
            }
        } else {
            // Because getActionDescription turns null into "", this check always holds, so a
            // mapping with no description is flagged unsaved on every call.
            if(getActionDescription() != null) {
                getTestingWrapper().setHasUnsavedChanges(true);
            }
        }
        
        // The description is set on the helper's mapping even when no matching action is found
        // below.
        newmap.setDescription(getActionDescription());
        int cActionIndex = -1;
        
        ArrayList<ActionMappingWrapper> mappings = null;
        
        ActionHelper actionHelper = getTestingWrapper().getActionHelper();
        
        // The exit or fire list is picked by action type and searched by tmp id, the same lookup
        // as in updateParameter.
        if(hp.getActionType() == RuleActionConstants.ACTION_TYPE_EXIT) {
            mappings = actionHelper.getExitActionHandlerWrappers();
        } else if(hp.getActionType() == RuleActionConstants.ACTION_TYPE_FIRE) {
            mappings = actionHelper.getFireActionHandlerWrappers();
        }
        
        if(mappings != null) {
            for(int i = 0; i < mappings.size(); i++) {
                ActionMappingWrapper myMap = mappings.get(i);
                if(myMap.getTmpId().equals(hp.getTmpId())) {
                    cActionIndex = i;
                    break;
                }
            }
        }
        // Unlike updateParameter, no unsaved flag is set here; that was decided by the comparison
        // above.
        if(cActionIndex > -1) {
            HashSet<ActionMapping> aMapping = getTestingWrapper().getActionHelper().update(hp.getActionType(), cActionIndex, newmap);
            if(hp.getActionType() == RuleActionConstants.ACTION_TYPE_EXIT) {
                getTestingWrapper().updateExitAction(aMapping);
            } else if(hp.getActionType() == RuleActionConstants.ACTION_TYPE_FIRE) {
                getTestingWrapper().updateFireAction(aMapping);
            }
        }
    }

    public String getActionDescription() {
        if(actionDescription == null) {
            return "";
        }
        return actionDescription;
    }

    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }
    
    /**
     * Applies only to the wrapper of the current testing severity.
     */
    public void setHasUnsavedChanges(boolean mVal) {
        SeverityWrapper wp = getTestingWrapper();
        wp.setHasUnsavedChanges(mVal);
    }
    
    /**
     * The list order is fire then undefined for simple rules, and fatal, critical, warning,
     * normal, undefined otherwise; it is empty when no wrapper has unsaved changes.
     */
    public ArrayList<Integer> getUnsavedSeverities() {
        ArrayList<Integer> unsavedSeverities = new ArrayList<Integer>();
        if(getRule().getType() == RuleActionConstants.RULE_SIMPLE) {
            if(getFire() != null && getFire().getHasUnsavedChanges()) {
                unsavedSeverities.add(Severity.SEVERITY_FIRE);
            }
            if(getUndefined() != null && getUndefined().getHasUnsavedChanges()) {
                unsavedSeverities.add(Severity.SEVERITY_UNDEFINED);
            }
        } else {
            if(getFatal() != null && getFatal().getHasUnsavedChanges()) {
                unsavedSeverities.add(Severity.SEVERITY_FATAL);
            }
            if(getCritical() != null && getCritical().getHasUnsavedChanges()) {
                unsavedSeverities.add(Severity.SEVERITY_CRITICAL);
            }
            if(getWarning() != null && getWarning().getHasUnsavedChanges()) {
                unsavedSeverities.add(Severity.SEVERITY_WARNING);
            }
            if(getNormal() != null && getNormal().getHasUnsavedChanges()) {
                unsavedSeverities.add(Severity.SEVERITY_NORMAL);
            }
            if(getUndefined() != null && getUndefined().getHasUnsavedChanges()) {
                unsavedSeverities.add(Severity.SEVERITY_UNDEFINED);
            }
        }
        return unsavedSeverities;
    }
    
    /**
     * Always true so shared views treat this state as severity editing.
     */
    @Override
    public boolean getIsEditSeverity() {
        return true;
    }
    
    /**
     * True only for a non-blank original domain query; null, "" or "  " all give false.
     */
    public boolean getHasScopingQuery() {
        if(getRule().getDomainQueryOriginal() != null && !getRule().getDomainQueryOriginal().trim().equals("")) {
            return true;
        }
        return false;
    }
    
    public boolean getHasInstances() {
        // A null or empty instance map reports no instances.
        if(scopedInstances == null || scopedInstances.size() ==  0) {
            return false;
        }
        return true;
    }
    
    public HashMap getScopedInstances() {
        return scopedInstances;
    }
    
    /**
     * Builds a fresh set each call from the predefined variable names plus the names of rule-level
     * expressions and messages; repeated names collapse into one entry. Callers may add to it
     * without touching any shared set.
     */
    private Set<String> getCommonVariables() {
        Set<String> rtnSet = CollectionFactory.getSet();
        
        rtnSet.addAll(getRule().getRule().getPreDefinedVariableNames());
        
        for(Expression expression: getRule().getRule().getExpressions()) {
            rtnSet.add(expression.getName());
        }
        for(Message msg : getRule().getRule().getMessages()) {
            rtnSet.add(msg.getName());
        }
        return rtnSet;
    }
    
    /**
     * Adds names into orgSet in place and returns that same set; null or empty input leaves it
     * unchanged.
     */
    private Set<String> addExpressionNames(Set<Expression> eps, Set<String> orgSet) {
        if(eps != null && eps.size() > 0) {
            for(Expression ex : eps) {
                orgSet.add(ex.getName());
            }
        }
        return orgSet;
    } 
    
    /**
     * The plain scoped-variable getters return only the common names; the ForMessage variants also
     * add that severity's own expression names, so messages can refer to them.
     */
    public Set<String> getFireScopedVariables() {
        return getCommonVariables();
    }
    
    public Set<String> getFireScopedVariablesForMessage() {
        Set<String> rtnSet = getCommonVariables();
        // Only a SimpleRule has a fire severity; any other rule gets the common names alone.
        if(getRule().getRule() instanceof SimpleRule) {
            rtnSet = addExpressionNames(((SimpleRule)getRule().getRule()).getFire().getExpressions(),rtnSet);
        }
        return rtnSet;
    }
    
    public Set<String> getUndefinedScopedVariables() {
        return getCommonVariables();
    }
    
    public Set<String> getUndefinedScopedVariablesForMessage() {
        Set<String> rtnSet = getCommonVariables();
        // No type check here, since the undefined severity is read from the rule for both rule
        // kinds.
        return addExpressionNames(getRule().getRule().getUndefined().getExpressions(),rtnSet);
    }
    
    public Set<String> getNormalScopedVariables() {
        return getCommonVariables();
    }
    
    public Set<String> getNormalScopedVariablesForMessage() {
        Set<String> rtnSet = getCommonVariables();
        // The normal, warning, critical and fatal variants add their own names only for a
        // SeverityFamilyRule and otherwise return the common set.
        if(getRule().getRule() instanceof SeverityFamilyRule) {
            rtnSet = addExpressionNames(((SeverityFamilyRule)getRule().getRule()).getNormal().getExpressions(),rtnSet);
            
        }
        return rtnSet;
    }
    
    public Set<String> getWarningScopedVariables() {
        return getCommonVariables();
    }
    
    public Set<String> getWarningScopedVariablesForMessage() {
        Set<String> rtnSet = getCommonVariables();
        if(getRule().getRule() instanceof SeverityFamilyRule) {
            rtnSet = addExpressionNames(((SeverityFamilyRule)getRule().getRule()).getWarning().getExpressions(),rtnSet);
            
        }
        return rtnSet;
    }
    
    public Set<String> getCriticalScopedVariables() {
        return getCommonVariables();
    }
    
    public Set<String> getCriticalScopedVariablesForMessage() {
        Set<String> rtnSet = getCommonVariables();
        if(getRule().getRule() instanceof SeverityFamilyRule) {
            rtnSet = addExpressionNames(((SeverityFamilyRule)getRule().getRule()).getCritical().getExpressions(),rtnSet);
            
        }
        return rtnSet;
    }
    
    public Set<String> getFatalScopedVariables() {
        return getCommonVariables();
    }
    
    public Set<String> getFatalScopedVariablesForMessage() {
        Set<String> rtnSet = getCommonVariables();
        if(getRule().getRule() instanceof SeverityFamilyRule) {
            rtnSet = addExpressionNames(((SeverityFamilyRule)getRule().getRule()).getFatal().getExpressions(),rtnSet);
            
        }
        return rtnSet;
    }

	public void setCopySrcSeverity(int copySrcSeverity) {
		this.copySrcSeverity = copySrcSeverity;
	}

	public void setCopyTargetSeverity(int copyTargetSeverity) {
		this.copyTargetSeverity = copyTargetSeverity;
	}
	
	/**
	 * Returns both ends to -10, so copyVariablesAndActions throws until both are set again.
	 */
	public void resetCopySrcTargetSeverity() {
		copySrcSeverity = -10;
		copyTargetSeverity = -10;
	}
	
	 /**
	  * Delegates to the severity's action helper, passing the level as a string.
	  */
	 public String getExitAndFireJSonArray(String cInd, int severityLevel, ActionService actionS) {
         return getRule().getSeverityWrapper(severityLevel).getActionHelper().getExitAndFireJSonArray(cInd, String.valueOf(severityLevel), actionS);
     }
	 
	 
	 /**
	  * A helper must be registered for that level, since it is used without a null check; the edit
	  * flag passed on requires both write and read access.
	  */
	 public String getActionParamJSonArray(String cId, int severityLevel) {
	     ActionParameterHelper hp = actionParameterHelpers.get(severityLevel); 
	     return hp.getJsonParameters(getRule().getCanWrite() && getRule().getCanRead(), cId, severityLevel);
	 }
	 
	 /**
	  * Returns a JSON object with the helper's parameter list and rule-variable list, optionally
	  * the registry-variable lists, and echoes the request fields parsed from the comma-separated
	  * string.
	  */
	 public String getActionParamListForScriptViaJSon(String jsonString, int severityLevel) {
	     ActionParameterHelper hp = actionParameterHelpers.get(severityLevel); 
	     
	     JSONArray paramList = hp.getActionParamListForScriptViaJSon(); 
	     JSONArray ruleVarList = hp.getExpressionListForScriptViaJSon(this.getPreDefinedVariableNames()); 
	     
	     // Comma separated: cInd, paramInd, pageY, pageX, shouldGetRegVars
	     StringTokenizer tkn = new StringTokenizer(jsonString,",");
	     String cInd = null;
	     if(tkn.hasMoreElements()) {
	    	 cInd = tkn.nextToken().trim();
	     }
	     
	     String paramInd =  null;
	     if(tkn.hasMoreElements()) {
	         paramInd = tkn.nextToken().trim();
	     }
	     
	     String pageY = null;
	     if(tkn.hasMoreElements()) {
	         pageY = tkn.nextToken().trim();
	         if(pageY.trim().equalsIgnoreCase("null")) {
	             pageY =  null;
	         }
	     }
	     
	     String pageX = null;
	     if(tkn.hasMoreElements()) {
	         pageX = tkn.nextToken().trim();
	         if(pageX.trim().equalsIgnoreCase("null")) {
	             pageX =  null;
	         }
	     }
	     
	     boolean shouldGetRegVars = false;
	     if(tkn.hasMoreElements()) {
	         String bValue = tkn.nextToken();
	         // Only "true", in any case and with spaces trimmed, turns the flag on; any other
	         // value leaves it false.
	         if(bValue.trim().equalsIgnoreCase("true")) {
	             shouldGetRegVars = true;
	         }
	     }
	     
	     JSONObject returnObject = new JSONObject();
	     
	     returnObject.put("paramList", paramList);
	     returnObject.put("ruleVarList", ruleVarList);
	     returnObject.put("hasRegVars", shouldGetRegVars);
	     
	     if(shouldGetRegVars) {
	         // The nine typed lists are copied by key from the helper's result only when the flag
	         // was set.
	         JSONObject registryVarList = hp.getRegistryVarsForScriptViaJSon(); 
	         returnObject.put("listOfBoolean", registryVarList.get("listOfBoolean"));
	         returnObject.put("listOfString",  registryVarList.get("listOfString"));
	         returnObject.put("listOfDouble",  registryVarList.get("listOfDouble"));
	         returnObject.put("listOfLong",    registryVarList.get("listOfLong"));
	         returnObject.put("listOfInteger", registryVarList.get("listOfInteger"));
	         returnObject.put("listOfNumber",  registryVarList.get("listOfNumber"));
	         returnObject.put("listOfTimestamp", registryVarList.get("listOfTimestamp"));
	         returnObject.put("listOfDate",    registryVarList.get("listOfDate"));
	         returnObject.put("listOfObject",  registryVarList.get("listOfObject"));
	     }
	     
	     // cInd and paramInd must be integer text when present, otherwise new Integer throws
	     // NumberFormatException.
	     returnObject.put("cInd", (cInd == null)? null:new Integer(cInd));
	     returnObject.put("paramInd", (paramInd == null)? null:new Integer(paramInd));
	     returnObject.put("pageX", pageX);
	     returnObject.put("pageY", pageY);
	     returnObject.put("severityLevel", severityLevel);
	     return returnObject.toString(); 
	 } 
	
	 /**
	  * Builds one JSON row per sorted registry variable: the name in a span with a tooltip, the
	  * value class's simple name, and the default value or null.
	  */
	 public String getSortedVariablesForScriptViaJSon(String cInd, int severityLevel) { 
	     JSONObject returnObject = new JSONObject();
	     JSONArray returnVariables = new JSONArray();
	     
	     TreeSet<RegistryVariableInfoWrapper> treeSet = getSortedVariableList();
	     for(RegistryVariableInfoWrapper wp : treeSet) {
	         JSONArray contentArray = new JSONArray();
	         String ll = null;
	         // A null name becomes ""; the escaped name is used in both the tooltip attribute and
	         // the span text.
	         ll = (wp.getName() == null)? "":escapeMarkup(wp.getName());
	         contentArray.add("<span ext:qtip2=\""+ll+"\">"+ll+"</span>");
	         contentArray.add(wp.getValueClass().getSimpleName());
	         ll = wp.getNonJavascriptGlobalDefaultValueString();
	         if(ll != null) {
	             // The tooltip uses the helper's XML-escaped default while the span text is
	             // escaped here, so both sides of the markup are escaped.
	             contentArray.add("<span ext:qtip2=\""+wp.getXmlEscapedNonJavascriptDefaultValueString()+"\">"+escapeMarkup(ll)+"</span>");
	         } else {
	             contentArray.add(null);
	         }
	         returnVariables.add(contentArray);
	     }
	     
	     returnObject.put("variableList", returnVariables);
	     returnObject.put("cInd", cInd);
	     returnObject.put("cSev", severityLevel);
	     return returnObject.toString(); 
	 } 

	 /**
	  * Escapes the five characters that can break out of HTML text or a quoted attribute. '&' is
	  * handled like the others, so it is replaced once per occurrence and existing entities get
	  * double-escaped ("&lt;" becomes "&amp;lt;"). A null text throws, so callers must substitute
	  * "" first.
	  */
	 static String escapeMarkup(String text) {
	     // The length is only the starting capacity; the builder grows as longer entities are
	     // appended.
	     StringBuilder sb = new StringBuilder(text.length());
	     for(int i = 0; i < text.length(); i++) {
	         char c = text.charAt(i);
	         // Each character is handled once, so "a<b" becomes "a&lt;b" and any other character
	         // is copied unchanged.
	         switch(c) {
	             case '&': sb.append("&amp;"); break;
	             case '<': sb.append("&lt;"); break;
	             case '>': sb.append("&gt;"); break;
	             case '"': sb.append("&quot;"); break;
	             case '\'': sb.append("&#39;"); break;
	             default: sb.append(c);
	         }
	     }
	     return sb.toString();
	 }
}
