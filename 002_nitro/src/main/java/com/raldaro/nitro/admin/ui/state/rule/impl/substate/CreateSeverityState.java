/*
 * Holds the editing state of the severity sub-tab while a rule is being created, and reads and
 * writes the rule through getRule() and its severity wrappers. Expression sets for each severity
 * level are cached in allExpressionListArray, and each level has its own ActionParameterHelper;
 * testingSeverity picks which level the description and parameter edits apply to.
 * setRegistryVarInfo chooses a condition helper and rebuilds the expression cache, and the
 * function and metric accessors do the same lazily when no helper is set yet. Completeness checks
 * compare the condition text recorded by setValidatedCondition with the current conditions.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl.substate;

import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.data.rule.SeverityWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionMappingWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionParameterHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ConditionHelpHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ExpressionHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ExpressionHelperComparator;
import com.raldaro.nitro.admin.ui.data.rule.impl.SeverityRuleHelper;
import com.raldaro.nitro.admin.ui.state.rule.CreateRuleSubstate;
import com.raldaro.nitro.admin.ui.state.rule.impl.CreateCompleteRuleState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CreateSeverityState extends CreateRuleSubstate
{
	/**
	 * Condition helper taken from the first suitable severity wrapper; it stays null until
	 * assignMHelper finds one.
	 */
	private ConditionHelpHelper mHelper ;
	/**
	 * Keyed by Severity level constants; updateAllSeveirtyExpressions clears and refills it.
	 */
	private Map<Integer,Set<ExpressionHelper>> allExpressionListArray = new HashMap<>(4);

	//Two special messages for the rule behavior summary
	private Set<ExpressionHelper> ruleLevelExpressionList = new TreeSet<ExpressionHelper>(new ExpressionHelperComparator());
	private Set<ExpressionHelper> ruleLevelMessageList = new TreeSet<ExpressionHelper>(new ExpressionHelperComparator());

	/**
	 * Handed to every ActionParameterHelper built later, so it is null until setRegistryVarInfo
	 * has run.
	 */
	private Collection<RegistryVariableInfo<?>> registryVariables;
	/**
	 * One helper per severity level; building a helper again for the same testingSeverity replaces
	 * the old one.
	 */
	private HashMap<Integer, ActionParameterHelper> actionParameterHelpers = new HashMap<Integer, ActionParameterHelper>(4);
	/**
	 * -1 until a level is chosen; getTestingWrapper passes the value straight to
	 * getSeverityWrapper.
	 */
	private int testingSeverity = -1;

	private String actionDescription;
	//We only want to validate the rule if that has not been validated since the last modification
	//So store the validated conditions
	private HashMap<Integer, String> validatedConditions = new HashMap<>(4);
	
	public CreateSeverityState(CreateCompleteRuleState parent)
	{
		super(parent);
	}

	/**
	 * -10 on either side counts as undefined. For example, source 2 and target 2 throws the
	 * same-source error, and source -10 throws the must-be-defined error; only two different,
	 * defined levels reach the copy.
	 */
	public SeverityRuleHelper copyVariablesAndActions() throws Exception {
		int copySrcSeverity = getParent().getCopySrcSeverity();
		int copyTargetSeverity = getParent().getCopyTargetSeverity();
		if(copySrcSeverity != -10
		   && copyTargetSeverity != -10){
			if(copySrcSeverity == copyTargetSeverity){
				throw new Exception("Can not have the same src and target.");
			}
			return getRule().copySeverityVariablesAndActions(copySrcSeverity,copyTargetSeverity);
		}else{
			throw new Exception("Both source and target must be defined");
		}
		
	}

	/**
	 * Each cached action helper gets the refreshed expressions and messages of its own severity
	 * wrapper. The rule-level sets are only added to, so entries from earlier calls stay, and
	 * entries the comparator treats as equal are kept once.
	 */
	public void updateRuleVarInfo()
	{
		if(actionParameterHelpers != null)
		{
			for(Map.Entry<Integer, ActionParameterHelper> aSet : actionParameterHelpers.entrySet())
			{
				ActionParameterHelper hp = aSet.getValue();
				SeverityRuleHelper sHelper = (SeverityRuleHelper)getRule().getSeverityWrapper(aSet.getKey());
				sHelper.updateAllExpressionsList();
				hp.setExpressions(sHelper.getAllExpressionsAndMessagesList());
			}
		}	
		ruleLevelExpressionList.addAll(this.getRule().getRuleLevelExpressionsSet());
		ruleLevelMessageList.addAll(this.getRule().getRuleLevelMessagesSet());
	}
	/**
	 * Must run before setActionParameterHelper, which passes these variables on; it also chooses
	 * the condition helper and rebuilds the expression cache.
	 */
	public void setRegistryVarInfo(Collection<RegistryVariableInfo<?>> rVariables)
	{
		registryVariables = rVariables;
		assignMHelper();
	}

	/**
	 * Records the condition text at the moment it passed validation; getIsComplete treats the
	 * level as validated only while the condition still equals this text.
	 */
	public void setValidatedCondition(int severityLevel, String validatedCondition) {
		validatedConditions.put(severityLevel,validatedCondition);
	}
	
	/**
	 * Clearing first means a change of rule type drops levels that no longer apply. Simple rules
	 * cache only FIRE; every other type caches NORMAL, WARNING, CRITICAL and FATAL, each refreshed
	 * before it is read.
	 */
	public void updateAllSeveirtyExpressions() {
		allExpressionListArray.clear();
		if(getRule() != null) {
			if(getRule().getType() == RuleActionConstants.RULE_SIMPLE) {
				SeverityRuleHelper fireHelper = (SeverityRuleHelper)this.getFire();
				fireHelper.updateAllExpressionsList();
				allExpressionListArray.put(Severity.SEVERITY_FIRE,fireHelper.getAllExpressionsList());
			} else { //Else it is a severity rule
				SeverityRuleHelper sHelper = (SeverityRuleHelper)this.getNormal();
				sHelper.updateAllExpressionsList();
				allExpressionListArray.put(Severity.SEVERITY_NORMAL,sHelper.getAllExpressionsList());
				sHelper = (SeverityRuleHelper)this.getWarning();
				sHelper.updateAllExpressionsList();
				allExpressionListArray.put(Severity.SEVERITY_WARNING,sHelper.getAllExpressionsList());
				sHelper = (SeverityRuleHelper)this.getCritical();
				sHelper.updateAllExpressionsList();
				allExpressionListArray.put(Severity.SEVERITY_CRITICAL,sHelper.getAllExpressionsList());
				sHelper = (SeverityRuleHelper)this.getFatal();
				sHelper.updateAllExpressionsList();
				allExpressionListArray.put(Severity.SEVERITY_FATAL,sHelper.getAllExpressionsList());
				
			  }
			  // UNDEFINED is stored for both rule types but is not refreshed first, so it holds
			  // whatever its wrapper last computed.
			  allExpressionListArray.put(Severity.SEVERITY_UNDEFINED, ((SeverityRuleHelper)this.getUndefined()).getAllExpressionsList());


		}

	}
	/**
	 * Simple rules use the fire helper. Other rules try fatal, then critical, then warning, each
	 * only while mHelper is still null; normal and undefined are never consulted. Every call ends
	 * by rebuilding the expression cache.
	 */
	private void assignMHelper() {
		if(getRule().getType() == RuleActionConstants.RULE_SIMPLE) {
			mHelper = this.getFire().getConditionHelper();
		} else {
			SeverityWrapper wp = this.getFatal();
			if(wp != null)
				mHelper = wp.getConditionHelper();
			if(mHelper == null)
			{
				wp = this.getCritical();
				if(wp != null)
					mHelper = wp.getConditionHelper();
			}
			if(mHelper == null)
			{
				wp = this.getWarning();
				if(wp != null)
					mHelper = wp.getConditionHelper();
			}
		}

		updateAllSeveirtyExpressions();
		}


	/**
	 * Built for the current testingSeverity from the testing wrapper's freshly updated expressions
	 * and messages, plus the mapping's current map and temporary id.
	 */
	public void setActionParameterHelper(Set<ParameterMetadata> md, ActionMappingWrapper mp, int actionType)
	{
		SeverityRuleHelper sHelper = (SeverityRuleHelper)this.getTestingWrapper();
		sHelper.updateAllExpressionsList();
		ActionParameterHelper mHelper = new ActionParameterHelper(md, 
				registryVariables, 
				sHelper.getAllExpressionsAndMessagesList(), mp.getCurrentMap(),  actionType, mp.getTmpId(), this.getLocale());
		actionParameterHelpers.put(this.getTestingSeverity(), mHelper);
	}
	/**
	 * With no helper for the chosen level nothing happens. getActionDescription never returns
	 * null, so a stored description of null always flags unsaved changes; for example, stored null
	 * with no description typed marks the wrapper dirty and stores "". A non-null stored
	 * description flags only when the text differs.
	 */
	public void updateDescription(){
		ActionParameterHelper hp = this.actionParameterHelpers.get(this.getTestingSeverity());
		if (hp == null) {
			return;
		}
		ActionMapping newmap = hp.getOriginalMapping().getCurrentMap();
		if (newmap.getDescription() != null) {
			if(getActionDescription() != null){
				if(!newmap.getDescription().equals(getActionDescription())){
					this.getTestingWrapper().setHasUnsavedChanges(true);
				}
			}
		}else{
			if(getActionDescription() != null)
				this.getTestingWrapper().setHasUnsavedChanges(true);
		}
		newmap.setDescription(getActionDescription());
		// The original set of mapping should be updated accordingly
		ArrayList<ActionMappingWrapper> mappings = null;
		// Only exit and fire actions have a list to write back into; for any other type mappings
		// stays null and only the map itself is changed.
		ActionHelper actionHelper = this.getTestingWrapper().getActionHelper();
		if (hp.getActionType() == RuleActionConstants.ACTION_TYPE_EXIT){
			mappings = actionHelper.getExitActionHandlerWrappers();
		} else	if(hp.getActionType() == RuleActionConstants.ACTION_TYPE_FIRE){
			mappings = actionHelper.getFireActionHandlerWrappers();
		}
		int cActionIndex = -1;
		if (mappings!= null){
			// The first wrapper with the helper's temporary id gives the position passed to
			// update.
			for(int i = 0; i < mappings.size(); i++){
				ActionMappingWrapper myMap = mappings.get(i);
				
				if(myMap.getTmpId().equals(hp.getTmpId())){
					cActionIndex = i; 
					break;
				}
			}
		}
		// update returns the new mapping set, which replaces the wrapper's exit or fire actions.
		if(cActionIndex > -1){
			HashSet<ActionMapping> aMapping = this.getTestingWrapper().getActionHelper().update(hp.getActionType(), cActionIndex, newmap);
			if(hp.getActionType() == RuleActionConstants.ACTION_TYPE_EXIT){
				this.getTestingWrapper().updateExitAction(aMapping);
			}else if(hp.getActionType() == RuleActionConstants.ACTION_TYPE_FIRE){
				this.getTestingWrapper().updateFireAction(aMapping);
			}
		}
	}
	/**
	 * Needs a helper for testingSeverity, because cActionH is used without a null check. For rule
	 * types 3, 2 and 6 the content must not be blank; any other type is valid.
	 */
	public boolean isValidContent(){
		ActionParameterHelper cActionH = this.actionParameterHelpers.get(this.testingSeverity);
		String content = cActionH.getNewContent();
		int type = cActionH.getNewTypeForRule();
		if(type == 3 ||type == 2 
			|| type == 6){
			if(content == null || content.trim().equals("")){
				return false;
			}
		}
		return true;
		
	}
	/**
	 * The helper's reference is updated from the underlying rule before its current map is read.
	 * Unlike updateDescription, a match always marks unsaved changes;
	 * getSeverityWrapper(getTestingSeverity()) gives the same wrapper as wp.
	 */
	public void updateParameter() {
		ActionParameterHelper cActionH = this.actionParameterHelpers.get(this.testingSeverity);
		cActionH.updateReference(this.getRule().getRule());
		ActionMapping newmap = cActionH.getOriginalMapping().getCurrentMap();
		// The original set of mapping should be updated accordingly
		ArrayList<ActionMappingWrapper> mappings = null;
		SeverityWrapper wp = this.getTestingWrapper();
		if (cActionH.getActionType() == RuleActionConstants.ACTION_TYPE_EXIT){
			mappings = wp.getActionHelper().getExitActionHandlerWrappers();
		} else	if(cActionH.getActionType() == RuleActionConstants.ACTION_TYPE_FIRE){
			mappings = wp.getActionHelper().getFireActionHandlerWrappers();
		}
		int elmIndex = -1;
		if (mappings!= null){
			for(int i = 0; i < mappings.size(); i++){
				ActionMappingWrapper myMap = mappings.get(i);
				
				if(myMap.getTmpId().equals(cActionH.getTmpId())){
					elmIndex = i; 
					break;
				}
			}
		}
		if(elmIndex > -1){
			HashSet<ActionMapping> updatedMappingSet = wp.getActionHelper()
					.update(cActionH.getActionType(), elmIndex, newmap);
			if (cActionH.getActionType() == RuleActionConstants.ACTION_TYPE_EXIT){
				this.getRule().getSeverityWrapper(this.getTestingSeverity()).updateExitAction(updatedMappingSet);
			} else if (cActionH.getActionType() == RuleActionConstants.ACTION_TYPE_FIRE){
				this.getRule().getSeverityWrapper(this.getTestingSeverity()).updateFireAction(updatedMappingSet);
			}
			wp.setHasUnsavedChanges(true);
		}
	}

	/**
	 * Lazily chooses the helper; returns "" when no severity supplies one.
	 */
	public String getFunction() 
	{
		if(mHelper == null)
			this.assignMHelper();
			
		if(mHelper != null)
			return mHelper.getFunction();
		return "";
	}

	/**
	 * Without a helper the value is silently dropped.
	 */
	public void setFunction(String function) 
	{
		if(mHelper == null)
			this.assignMHelper();
		if(mHelper != null)
			mHelper.setFunction(function);
	}
	/**
	 * An empty set stands in when no helper can be found.
	 */
	public TreeSet<String> getSortedMetricsList()
	{
		if(mHelper == null)
			this.assignMHelper();
		if(mHelper != null)
			return mHelper.getSortedMetricsList();
		return new TreeSet<>();
	}

	/**
	 * Same lazy lookup, with an empty set as fallback.
	 */
	public Set<String> getSortedPropertyList()
	{
		if(mHelper == null)
			this.assignMHelper();
		if(mHelper != null)
			return mHelper.getSortedPropertyList();
		return new TreeSet<>();
	}
	/**
	 * Same lazy lookup, with an empty set as fallback.
	 */
	public TreeSet<RegistryVariableInfoWrapper> getSortedVariableList()
	{
		if(mHelper == null)
			this.assignMHelper();
		if(mHelper != null)
			return mHelper.getSortedVariableList();
		return new TreeSet<>();

	}
	
	/**
	 * The range test uses the map size, not key presence. A simple rule caches two levels, so
	 * index 0 or 1 returns get(index), which is null when that number is not a key. Otherwise
	 * FIRE, then NORMAL, then an empty set is returned.
	 */
	public Set<ExpressionHelper> getAllSeverityExpressionsList(int index)
	{
		if(allExpressionListArray.size() == 0)
			this.assignMHelper();
		if(allExpressionListArray.size() > index && index > -1)
			return allExpressionListArray.get(index);
		if(allExpressionListArray.get(Severity.SEVERITY_FIRE) != null )
			return allExpressionListArray.get(Severity.SEVERITY_FIRE);
		if(allExpressionListArray.get(Severity.SEVERITY_NORMAL) != null )
			return allExpressionListArray.get(Severity.SEVERITY_NORMAL);
		return new TreeSet<>();
	}
	
	/**
	 * Replaces one level's set directly; the next updateAllSeveirtyExpressions clears it.
	 */
	public void updateAllSeverityExpressions(int sLevel,Set<ExpressionHelper> myList){
		allExpressionListArray.put(sLevel,myList);
	}
	/**
	 * The undefined level's set, with the same fallbacks as any other index.
	 */
	public Set<ExpressionHelper> getAllExpressionsList()
	{
		return getAllSeverityExpressionsList(Severity.SEVERITY_UNDEFINED);
	}
	
	/**
	 * Returns the live field, so callers that change it change this state.
	 */
	public Set<ExpressionHelper> getRuleLevelMessages()
	{
		return ruleLevelMessageList;
	}
	public Set<ExpressionHelper> getRuleLevelExpressions()
	{
		return ruleLevelExpressionList;
	}
	/**
	 * Returns -1 until a level has been chosen.
	 */
	public int getTestingSeverity() {
		return testingSeverity;
	}
	/**
	 * Loads the stored description for the chosen level; with no helper there, the previous
	 * description remains.
	 */
	public void setTestingSeverity(int testingSeverity) {
		this.testingSeverity = testingSeverity;
		ActionParameterHelper tmpHelper = actionParameterHelpers.get(testingSeverity);
		if(tmpHelper != null){
			this.setActionDescription(tmpHelper.getActionDescription());
		}

	}
	/**
	 * A missing level yields a fresh helper that is not stored, so changes made to it are not
	 * kept.
	 */
	public ActionParameterHelper getActionParameterHelperFatal() {
		ActionParameterHelper hp = actionParameterHelpers.get(Severity.SEVERITY_FATAL);
		if(hp == null){
			hp = new ActionParameterHelper();
		}
		return hp;
	}
	/**
	 * Same fallback for any level: a fresh helper that is never put into the map.
	 */
	public ActionParameterHelper getActionParameterHelper(int level) {
		ActionParameterHelper hp = actionParameterHelpers.get(level);
		if(hp == null){
			hp = new ActionParameterHelper();
		}
		return hp;
	}
	public ActionParameterHelper getActionParameterHelperCritical() {
		ActionParameterHelper hp = actionParameterHelpers.get(Severity.SEVERITY_CRITICAL);
		if(hp == null){
			hp = new ActionParameterHelper();
		}
		return hp;
	}
	public ActionParameterHelper getActionParameterHelperWarning() {
		ActionParameterHelper hp = actionParameterHelpers.get(Severity.SEVERITY_WARNING);
		if(hp == null){
			hp = new ActionParameterHelper();
		}
		return hp;
	}
	public ActionParameterHelper getActionParameterHelperNormal() {
		ActionParameterHelper hp = actionParameterHelpers.get(Severity.SEVERITY_NORMAL);
		if(hp == null){
			hp = new ActionParameterHelper();
		}
		return hp;
	}
	public ActionParameterHelper getActionParameterHelperUndefined() {
		ActionParameterHelper hp = actionParameterHelpers.get(Severity.SEVERITY_UNDEFINED);
		if(hp == null){
			hp = new ActionParameterHelper();
		}
		return hp;
	}
	public ActionParameterHelper getActionParameterHelperFire() {
		ActionParameterHelper hp = actionParameterHelpers.get(Severity.SEVERITY_FIRE);
		if(hp == null){
			hp = new ActionParameterHelper();
		}
		return hp;
	}

	/**
	 * Follows testingSeverity, so changing the level redirects every later edit.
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
	 * Always true for this sub-tab.
	 */
	@Override
	public boolean getIsEditSeverity()
	{	
		return true;
	}

	@Override
	public RuleActionConstants.CREATESUBTAB getType() 
	{
		return RuleActionConstants.CREATESUBTAB.SEVERITY;
	}
	public String getActionDescription() {
		if(actionDescription == null){
			return "";
		}
		return actionDescription;
	}
	public void setActionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
	}
	/**
	 * True as soon as one condition has non-blank text: for simple rules the fire condition, for
	 * severity-family rules fatal, critical or warning with its use flag set. Any other rule type
	 * gives false.
	 */
	public boolean getLooseIsComplete() {
		if(this.getRule().getType() == RuleActionConstants.RULE_SIMPLE) {
			if(this.getRule().getFire().getCondition() != null && !this.getRule().getFire().getCondition().trim().equals(""))
				return true;
		} else if(this.getRule().getType() == RuleActionConstants.RULE_SEVERITY_FAMILY) {
			if(this.getRule().getFatal().getUseThisCondition() && this.getRule().getFatal().getCondition() != null 
					&& !this.getRule().getFatal().getCondition().trim().equals(""))
				return true;
			if(this.getRule().getCritical().getUseThisCondition() && this.getRule().getCritical().getCondition() != null 
					&& !this.getRule().getCritical().getCondition().trim().equals(""))
				return true;
			if(this.getRule().getWarning().getUseThisCondition() && this.getRule().getWarning().getCondition() != null 
					&& !this.getRule().getWarning().getCondition().trim().equals(""))
				return true;
		}
		return false;
	}
	/**
	 * Stricter than getLooseIsComplete: each used condition must have been validated and still
	 * equal its recorded text. For example, with fatal used and validated as "x>1" and still
	 * "x>1", but warning used and never validated, the result is false; no used levels also gives
	 * false.
	 */
	@Override
	public boolean getIsComplete() {
		if(this.getRule().getType() == RuleActionConstants.RULE_SIMPLE) {
			String lastValidatedCondition = validatedConditions.get(Severity.SEVERITY_FIRE);
			if(lastValidatedCondition == null)
				return false;
			if(lastValidatedCondition.equals(this.getRule().getFire().getCondition()))
				return true;
		} else if(this.getRule().getType() == RuleActionConstants.RULE_SEVERITY_FAMILY) {// severity 

			ArrayList<Integer> definedConditions = new ArrayList<>();
			if(this.getRule().getFatal().getUseThisCondition())
				definedConditions.add(Severity.SEVERITY_FATAL);
			
			if(this.getRule().getCritical().getUseThisCondition())
				definedConditions.add(Severity.SEVERITY_CRITICAL);

			if(this.getRule().getWarning().getUseThisCondition())
				definedConditions.add(Severity.SEVERITY_WARNING);
			
			if(definedConditions.size() == 0)
				return false;
			
			for(int level : definedConditions)
			{
				String lastValidatedCondition = validatedConditions.get(level);
				if(lastValidatedCondition == null)
					return false;
				if(!lastValidatedCondition.equals(this.getRule().getSeverityWrapper(level).getCondition()))
					return false;
			}
			return true;	
		}
		return false;
	}
}
