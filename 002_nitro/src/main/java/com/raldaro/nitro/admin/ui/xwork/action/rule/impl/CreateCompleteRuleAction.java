/*
 * Runs the multi-tab wizard that creates a rule, keeping all wizard data in one
 * CreateCompleteRuleState stored under "#{dialog.data}". execute must run first: it makes sure the
 * services are in the value stack and stores a fresh state. Every other handler reads that state
 * back, turns a wrong type in that slot into SessionSharingException, and returns "failure" when
 * it is absent. openTab moves between tabs, validating the definition tab and preparing the
 * severity tab on the way, while executeSubAction hands edits on the current tab to a per-tab
 * action class. saveAllSeverities and saveRule test the severity conditions, push schedules and
 * fire prevention settings into the rule, validate it and save it through the rule service.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.data.rule.SeverityWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.TopologyObjectWrapper;
import com.raldaro.nitro.admin.ui.state.rule.ConditionStateObject;
import com.raldaro.nitro.admin.ui.state.rule.CreateRuleSubstate;
import com.raldaro.nitro.admin.ui.state.rule.impl.CreateCompleteRuleState;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateRuleDefinitionState;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateRuleVariableState;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateScheduleState;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateSeverityState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractEditRuleAction;
import com.raldaro.nitro.admin.ui.xwork.action.rule.ConditionTester;
import com.raldaro.nitro.admin.ui.xwork.action.rule.DomainQueryTester;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.action.rule.impl.createaction.CreateRuleDefinitionAction;
import com.raldaro.nitro.admin.ui.xwork.action.rule.impl.createaction.CreateRuleVariableAction;
import com.raldaro.nitro.admin.ui.xwork.action.rule.impl.createaction.CreateScheduleAction;
import com.raldaro.nitro.admin.ui.xwork.action.rule.impl.createaction.CreateSeverityAction;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handler results are outcome strings, mostly taken from RuleActionConstants.OUTCOME_CREATE
 * indexed by the ordinal of a tab type; the instance fields only carry navigation input and the id
 * handed to the edit outcome.
 */
public class CreateCompleteRuleAction extends AbstractEditRuleAction 
{
	
	private static final LogCategory CAT = LogCategory.getInstance(CreateCompleteRuleAction.class);
	/**
	 * Loaded once per instance with the locale current at construction; getMessages and getBundle
	 * both return it, while checkConditions loads the same bundle afresh on each call.
	 */
	private transient ResourceBundle messages = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages",getLocale());
	/**
	 * Index of the tab requested through setNextLocation; -1 means no tab was requested, which
	 * makes openTab stay on the current tab and lets saveAllSeverities go on to save.
	 */
	private int nextLocation = -1;

	/**
	 * Passed to the per-tab action classes in executeSubAction to pick the operation they run.
	 */
	private String methodName;

	private String actionId;
	/**
	 * Id of the rule just created, copied from the state by goEdit and read through getNewId.
	 */
	private String newId;
	
	@Override
	public String execute()
	{

		try
		{

			// Each service is stored only when its key is empty or holds another type, so an
			// instance already in the value stack is kept.
			Object o = getValue("ruleservice");
			if (o == null || !(o instanceof RuleService))
				setValue("ruleservice", getRuleService());
			o = getValue("actionservice");
			if (o == null || !(o instanceof ActionService))
				setValue("actionservice", getActionService());
			o = getValue("topologyservice");
			if (o == null || !(o instanceof TopologyServiceInterface))
				setValue("topologyservice", getTopologyService());
			o = getValue("queryservice");
			if (o == null || !(o instanceof IQueryService))
				setValue("queryservice",getQueryService());
			o = getValue("scriptservice");
			if (o == null || !(o instanceof Scripting))
				setValue("scriptservice", getScriptingService());
			
	        // Gathers the property names per topology type, the cartridges, schedules, actions and
	        // scripts that the wizard tabs offer, all passed to the new state's constructor.
	        HashMap<String,Set<String>> propList = getPropertiesForTopologyList(getTypeNamesDescendentOfTopologyObject());
	        Set<String> cartridgeNames = getListOfCartridges();
			CreateCompleteRuleState state = new CreateCompleteRuleState(getScheduleMap(), getActionService().getAvaiableActions(), cartridgeNames, propList,getCurrentlyAvailableScripts(),getLocale());
			
			// Replaces any earlier wizard state, so calling execute starts the wizard over with a
			// new state object.
			setValue("#{dialog.data}",state);
			
			return "success";
		}
		catch(Exception e)
		{
			// Any failure while gathering services or data happens before the state is stored, so
			// no new state is set and "failure" is returned.
			CAT.log("errorExecute", String.valueOf(e), e);
			return "failure";
		}
	}
	
	/**
	 * Get the instances for given query
	 * @param dQuery
	 */
	public void setInstances(String dQuery)
	{	
		// Maps each matched object's displayable name to its unique id; two objects with the same
		// display name keep only the id put last.
		HashMap<String, String> instancesForQuery = new HashMap<String, String>(4);
		try
		{
			// A null or blank query leaves the map empty, and the empty map still replaces the
			// scoped instances on the state.
			if(dQuery != null && !dQuery.trim().equals(""))
			{
				IQueryStatement stmt = getQueryService().createStatement(dQuery);
	            // Asks the query to return topology objects, which the loop below reads from the
	            // result.
	            stmt.setQueryTopologyObjects(true);
	            IQueryResult result = getQueryService().executeStatement(stmt);
	            
	            for(TopologyObject obj : result.getTopologyObjects())
	            {   
	                instancesForQuery.put(getTopologyService().getDisplayableName(obj,false), obj.getUniqueId());
	            }
			}
		}
		catch(Exception e)
		{
			// Errors are only logged at debug level; the map keeps whatever entries were added
			// before the failure and is still stored.
			CAT.debug("exception getting instances for query",e);
		}

		// Expects the state stored by execute; there is no null check here.
		CreateCompleteRuleState state = (CreateCompleteRuleState) getValue("#{dialog.data}");
		state.setScopedInstances(instancesForQuery);
	}
	
	/**
	 * Results may be same or error
	 * 
	 * Tab does not change based on method
	 */
	public String executeSubAction()
	{
		CreateCompleteRuleState state = null;
		try
		{
			// Anything other than this wizard's state in the slot is logged and rethrown as
			// SessionSharingException; the same guard opens every handler that reads the state.
			state = (CreateCompleteRuleState)getValue("#{dialog.data}");
		}
		catch(ClassCastException ce)
		{
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}
		if(state == null)
			return "failure";
		
		// Clears the previous message and flags first, so a failure below shows only its own
		// error.
		state.clearErrorMsg();
		state.setIsSaved(false);
		state.setIsError(false);
		CreateRuleSubstate substate = state.getCurrentSubstate();
		if(substate == null)
			return "failure";
		
		// Dispatches on the current tab's ordinal; tabs other than definition, severity, schedule
		// and variable fall through to the plain outcome below.
		final int ordinal = substate.getType().ordinal();
		try
		{
			// Each per-tab action gets this action as its context and returns its own outcome;
			// only the definition action also receives the whole state.
			if (ordinal == RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal())
				return CreateRuleDefinitionAction.execute(this,(CreateRuleDefinitionState)state.getCurrentSubstate(),state,getMethodName());
			if (ordinal == RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal())
				return CreateSeverityAction.execute(this,(CreateSeverityState)state.getCurrentSubstate(),getMethodName());
			if (ordinal == RuleActionConstants.CREATESUBTAB.SCHEDULE.ordinal())
				return CreateScheduleAction.execute(this,(CreateScheduleState)state.getCurrentSubstate(),getMethodName());
			if (ordinal == RuleActionConstants.CREATESUBTAB.VARIABLE.ordinal())
				return CreateRuleVariableAction.execute(this, (CreateRuleVariableState)state.getCurrentSubstate(), getMethodName());
		}
		catch (Exception e)
		{
			// An exception does not propagate: its text is put on the state as the error message
			// and the outcome for the current tab is returned.
			state.setIsSaved(false);
			state.setErrorMsg(String.valueOf(e));
			state.setIsError(true);
			CAT.log("errorExecuteSubaction", String.valueOf(e), e);
		}
		
		// Returns the outcome for whichever tab is current now, looked up by its ordinal in
		// OUTCOME_CREATE.
		final int orgLocation = state.getCurrentSubstate().getType().ordinal();
		return RuleActionConstants.OUTCOME_CREATE.get(orgLocation);
	}
	
	/**
	 * Checks all conditions and saves the rule if they pass.
	 * Results may be same or error or added
	 */
	public String saveAllSeverities()
	{
		
		CreateCompleteRuleState state = null;
		try
		{
			state = (CreateCompleteRuleState)getValue("#{dialog.data}");
		}
		catch(ClassCastException ce)
		{
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}
		if(state == null) {
			return "failure";
		}
		CreateRuleSubstate substate = state.getCurrentSubstate();
		if(substate == null) {
			return "failure";
		}
		
			
		// Saving is only allowed from the severity tab; any other tab gets "failure" without the
		// state's flags being cleared.
		final int ordinal = substate.getType().ordinal();
		if (ordinal != RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal())
			return "failure";
		state.clearErrorMsg();
		state.setIsSaved(false);
		state.setIsError(false);
		
		CreateSeverityState sSubstate = (CreateSeverityState)substate;
		
		/* This is just a safety check
		 * If a next tab is set, then it opens that tab instead
		 */
		if(getNextLocation() != -1) {
			// A pending tab request wins over saving: openTab runs instead and its outcome is
			// returned.
			return openTab();
		}			
		
		// A marker that checkConditions returns unchanged only when every check passes and the
		// substate is complete; since nextLocation is -1 here, each failed check returns the
		// severity tab outcome early instead.
		String successString = "isSuccess";
		String checkConditionString = checkConditions(sSubstate, successString);
		
		/*If condition check fails then it sets the error state and returns string
		 * We just return the string as rule is not valid 
		 * if successful we save the rule*/
		
		if(checkConditionString.equals(successString)) {
			return saveRule(state);
		} else {
			return checkConditionString;
		}
	

	}
	
	/**
	 * Checks the conditions without setting error messages on the substate
	 * @param sSubstate CreateSeverityState substate
	 * @param nLocationString String for next tab
	 * @return nLocationString if everything is good, or error location otherwise
	 */
	private String checkConditionsWOWarning(CreateSeverityState sSubstate, String nLocationString) {
		// Same checks with error output off: the substate's error flag and message stay untouched,
		// though a failure still switches the parent to the severity tab when nextLocation is not
		// 0, and the result still tells pass from fail.
		return checkConditions(sSubstate, nLocationString, false);
	}
	
	/**
	 * If no error Condition, we just return the Location
	 * else return the severity tab outcome
	 * @param sSubstate
	 */
	private String checkConditions(CreateSeverityState sSubstate, String nLocationString) {
		// Error output on: the first failing check sets its message and returns the severity tab
		// outcome at once, unless nextLocation is 0.
		return checkConditions(sSubstate, nLocationString, true);
	}

	/**
	 * Tests each severity condition of the rule and checks that at least one condition is defined.
	 * Returns nLocationString if all is well, the severity tab outcome otherwise.
	 */
	private String checkConditions(CreateSeverityState sSubstate, String nLocationString, boolean shouldErrorOutput) {
		
		// Loaded per call with the current locale instead of using the messages field.
		ResourceBundle errorBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages",getLocale());
		// Records any failed check so that the silent mode can still report failure at the end.
		boolean isErrorCondition = false;
		
		// Checking all the conditions
		// rule type 2: severity family
		if(sSubstate.getRule().getType() == RuleActionConstants.RULE_SEVERITY_FAMILY ) {
				
			// For a severity family rule the levels are tested in turn, critical, then fatal, then
			// warning; setTestingSeverity comes before each checkCondition, which tests the
			// wrapper returned by getTestingWrapper.
			sSubstate.setTestingSeverity(Severity.SEVERITY_CRITICAL);
			if(!checkCondition(sSubstate)){	
				if(shouldErrorOutput) {
					sSubstate.setIsError(true);
					sSubstate.setErrorMsg(errorBundle.getString("condition_error_critical"));
				}
				isErrorCondition = true;
				
				// When nextLocation is 0 a failure neither switches tabs nor returns early, and
				// checking goes on with the next level.
				if (getNextLocation() != 0) {
					sSubstate.getParent().setCurrentSubstate(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
					if(shouldErrorOutput) {
						return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
					}
				}

			}

			sSubstate.updateDescription();
			sSubstate.setTestingSeverity(Severity.SEVERITY_FATAL);
						
			if(!checkCondition(sSubstate)){
				if(shouldErrorOutput) {
					sSubstate.setIsError(true);
					sSubstate.setErrorMsg(errorBundle.getString("condition_error_fatal"));
				}
				isErrorCondition = true;
				
				if (getNextLocation() != 0) {
					sSubstate.getParent().setCurrentSubstate(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
					if(shouldErrorOutput) {
						return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
					}
				}

			}

			sSubstate.updateDescription();
			sSubstate.setTestingSeverity(Severity.SEVERITY_WARNING);
			
						
			if(!checkCondition(sSubstate)){
				if(shouldErrorOutput) {
					sSubstate.setIsError(true);
					sSubstate.setErrorMsg(errorBundle.getString("condition_error_warning"));
				}
				isErrorCondition = true;
				
				if (getNextLocation() != 0) {
					sSubstate.getParent().setCurrentSubstate(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
					if(shouldErrorOutput) {
						return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
					}
				}

			}

			sSubstate.updateDescription();
			// The normal level has no condition test; only its alarm message is updated.
			sSubstate.setTestingSeverity(Severity.SEVERITY_NORMAL);
			sSubstate.getRule().updateAlarmMessage(Severity.SEVERITY_NORMAL);
			sSubstate.updateDescription();

		} else {
			// Any rule type other than severity family has a single fire condition to check.
			sSubstate.setTestingSeverity(Severity.SEVERITY_FIRE);
			 
			if(!checkCondition(sSubstate)){
				if(shouldErrorOutput) {
					sSubstate.setIsError(true);
					sSubstate.setErrorMsg(errorBundle.getString("condition_error_fire"));
				}
				isErrorCondition = true;
				if (getNextLocation() != 0) {
					sSubstate.getParent().setCurrentSubstate(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
					
					if(shouldErrorOutput)	{
						return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
					}
				}
			}
			sSubstate.updateDescription();

		}
					
			
		// Ensure at least one condition is defined
		sSubstate.setTestingSeverity(Severity.SEVERITY_UNDEFINED);
		// From here completeness decides: an incomplete substate is flagged as an error when
		// nextLocation is not 0, and always yields the severity outcome in the final test.
		sSubstate.updateDescription();
		sSubstate.getRule().updateCondition(Severity.SEVERITY_UNDEFINED); // Cleaning up extra
													// conditions
		if (!sSubstate.getIsComplete() && getNextLocation() != 0) {
			if(shouldErrorOutput) {
				sSubstate.setIsError(true);
				sSubstate.setErrorMsg(errorBundle.getString("validate.createrule.nocondition"));
			}
			isErrorCondition = true;

			sSubstate.getParent().setCurrentSubstate(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
			if(shouldErrorOutput) {
				return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
			}
		}
		
		// Example: silent mode with a failed fire check and a complete substate gives the severity
		// outcome through isErrorCondition; error output mode reaches here after a failure only
		// when nextLocation is 0, and then returns nLocationString if the substate is complete.
		if((!shouldErrorOutput && isErrorCondition) || !sSubstate.getIsComplete()) {
			return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
		} else {
			return nLocationString;
		}
	}
	
	/**
	 * Get the data from state
	 */
	public String saveRule() 
	{
		CreateCompleteRuleState state = null;
		try
		{
			state = (CreateCompleteRuleState)getValue("#{dialog.data}");
		}
		catch(ClassCastException ce)
		{
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}
		if(state == null)
			return "failure";
		
		return saveRule(state);
	}

	public String saveRule(CreateCompleteRuleState state) 
	{
		
		// The outcome index is taken before saving so that every error path returns to the tab the
		// user was on.
		final int ordinal = state.getCurrentSubstate().getType().ordinal();
		try		
		{		
			
			// Fire prevention, then schedules, are pushed into the rule first; either returning
			// false stops the save with its own message and no call to the rule service.
			if (!state.getRule().updateFirePreventionStrategy()) {

				state.setIsError(true);
				state.setIsSaved(false);
				state.setErrorMsg(messages.getString("createrule_fireprevention_error"));
				return RuleActionConstants.OUTCOME_CREATE.get(ordinal);
			}

			if (!state
					.getRule()
					.updateSchedules())// this updates the schedule  set in the ruleWrapper on the RuleService object (updatedRule .. its not saved here just set)
			{
				state.setIsError(true);
				state.setIsSaved(false);
				state.setErrorMsg(messages.getString("createrule_schedule_error"));
				return RuleActionConstants.OUTCOME_CREATE.get(ordinal);
			}
			Rule rl = state.getRule().getUpdatedRule();
			// validate works on the updated Rule object; a false result sets the error flag but no
			// message of its own here.
			boolean bl = rl.validate();
			
			if(bl) {
				// Declares a local that hides the newId field, which only goEdit sets.
				String newId = getRuleService().saveRule(rl).getId();
				
				
				// After saving, the action switches itself to the new id and reinitialises its
				// rule; the state then takes that rule and the read and write rights checked for
				// the new id.
				insertRowCache(newId);
				setId(newId);
				initRule();
				
				state.setNewRuleId(newId);
				state.setCanRead(getSecurityHelper().canRead(newId));
				state.setCanWrite(getSecurityHelper().canWrite(newId));
				state.setRule(getRule());
				state.setIsError(false);
				state.setIsSaved(true);
				return "added";

			} else {
				// resetClearSeverity runs on both this invalid path and the exception path before
				// returning to the current tab.
				state.getRule().resetClearSeverity();
				state.setIsError(true);
				state.setIsSaved(false);
				return RuleActionConstants.OUTCOME_CREATE.get(ordinal);
				
			
			}
		}
		catch(Exception e)
		{
			// Any exception, including one from the rule service, is logged and turned into an
			// error message on the state.
			CAT.log("errorSaveRule", String.valueOf(e), e);
			state.setIsError(true);
			state.setIsSaved(false);
			state.setErrorMsg(String.valueOf(e));
			state.getRule().resetClearSeverity();
			return RuleActionConstants.OUTCOME_CREATE.get(ordinal);
		}

	}
	

	/**
	 * Passes when the wrapper's condition is not in use or tests with result 1 or 2, and the rule
	 * accepts the condition for that severity level; the passing condition is then recorded as
	 * validated on the substate.
	 */
	private boolean checkCondition(CreateSeverityState state)
	{
		SeverityWrapper wp = state.getTestingWrapper();
		// Starts at 1 so that a wrapper with getUseThisCondition false counts as passing without
		// being tested.
		int testStatus = 1;
		
		if(wp.getUseThisCondition() == true)
		{
			// The condition is tested against the rule's domain query through the rule service.
			testStatus = ConditionTester.testCondition(wp, wp.getCondition(), state.getRule().getDomainQuery(), getRuleService(), false, getLocale()).getResult();
		} 
		
		if(testStatus == 1 || testStatus == 2)
		{
			// Even a passing test fails here if updateCondition returns false for the level.
			if(state.getRule().updateCondition(wp.getSeverityLevel()))
			{
				state.setValidatedCondition(wp.getSeverityLevel(), wp.getCondition());
				return true;
			}
		}
		
		return false;
	}
	
	public String goListing()
	{
		// Leaves the wizard for the rule list outcome without reading or changing the state.
		return "rule_list";
	}
	
	public String goEdit()
	{
		CreateCompleteRuleState state = null;
		try
		{
			state = (CreateCompleteRuleState)getValue("#{dialog.data}");
		}
		catch(ClassCastException ce)
		{
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}
		if(state == null)
			return "failure";
		
		// Copies the id stored on the state by saveRule so the edit outcome can read it through
		// getNewId.
		newId = state.getNewRuleId();
		return "edit";
	}
	
	public String testCondition()
	{	
		CreateCompleteRuleState state = null;
		try
		{
			state = (CreateCompleteRuleState)getValue("#{dialog.data}");
		}
		catch(ClassCastException ce)
		{
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}
		if(state == null)
			return "failure";
		
		CreateRuleSubstate substate = state.getCurrentSubstate();
		if(substate == null)
			return "failure";
		
		final int ordinal = substate.getType().ordinal();
		// Only valid on the severity tab; elsewhere the state is left as it is and "failure"
		// returned.
		if(ordinal == RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal())
		{
			state.clearErrorMsg();
			state.setIsSaved(false);
			state.setIsError(false);
			SeverityWrapper wp = ((CreateSeverityState)state.getCurrentSubstate()).getTestingWrapper();
			ConditionStateObject mObj = ConditionTester.testCondition(wp, wp.getCondition(), state.getRule().getDomainQuery(), getRuleService(), getLocale());
			// Unlike checkCondition, which also accepts result 2, only result 1 records the
			// condition as validated here; the user stays on the severity tab either way.
			if(mObj.getResult() == 1)
				((CreateSeverityState) substate).setValidatedCondition(wp.getSeverityLevel(), wp.getCondition());
			return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
		}
		return "failure";
		
	}
	
	public String testDomainQuery()
	{
		CreateCompleteRuleState state = null;
		try
		{
			state = (CreateCompleteRuleState)getValue("#{dialog.data}");
		}
		catch(ClassCastException ce)
		{
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}
		if(state == null) {
			return "failure";
		}
		
		CreateRuleSubstate substate = state.getCurrentSubstate();
		if(substate == null) {
			return "failure";
		}
		
		final int ordinal = substate.getType().ordinal();
		// Only valid on the definition tab; openTab relies on this by making the definition
		// substate current before calling here.
		if(ordinal != RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal()) {
			return "failure";
		}
			
		state.clearErrorMsg();
		state.setIsSaved(false);
		state.setIsError(false);
		// The helper's boolean is not used here; openTab reads getIsValidated on the definition
		// substate instead.
		testDomainQueryHelper(state);
		return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal());
		
	}

	/**
	 * Casts the current substate to CreateRuleDefinitionState, so it must only run while the
	 * definition tab is current.
	 */
	public boolean testDomainQueryHelper(CreateCompleteRuleState state) {

		//this function test the domain and returns true if there is an error, and false otherwise
			boolean isError = false;
			
			final String domainQuery = state.getRule().getDomainQuery();
			
			DomainQueryTester.testDomainQuery(state.getDomainQueryStateObject(), domainQuery, getRuleService(), getTopologyService(), getQueryService(),getLocale());
			
			// A result of 3 is handled as a failed test: the interpretation is reset and nothing
			// is marked validated.
			if(state.getDomainQueryStateObject().getResult() != 3)
			{	
				try 
				{
					// Otherwise the objects of the query's topology type are loaded to build a
					// readable interpretation; only when that succeeds is the definition marked
					// validated, and an exception there also counts as an error.
					Set<TopologyObjectWrapper> tList = getTopologyObjectList(state.getDomainQueryStateObject().getTopologyType());
					DomainQueryTester.updateInterpretation(state.getDomainQueryStateObject(), domainQuery, tList, getLocale());
					((CreateRuleDefinitionState)state.getCurrentSubstate()).setStrikeThrough(false);
					((CreateRuleDefinitionState)state.getCurrentSubstate()).setIsValidated(true);
				}
				catch(Exception e)
				{
					CAT.debug("testDomainQuery got exception: " + e,e);
					state.getDomainQueryStateObject().resetInterpretedString();
					((CreateRuleDefinitionState)state.getCurrentSubstate()).setStrikeThrough(false);
					isError = true;
				}
			}
			else
			{
				state.getDomainQueryStateObject().resetInterpretedString();
				((CreateRuleDefinitionState)state.getCurrentSubstate()).setStrikeThrough(false);
				isError = true;
			}
			
			return isError;
	}
	
	public String returnSuccess()
	{
		CreateCompleteRuleState state = null;
		try
		{
			state = (CreateCompleteRuleState)getValue("#{dialog.data}");
		}
		catch(ClassCastException ce)
		{
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}
		if(state == null) {
			return "failure";
		}	
		// Clears the flags and message and stays on the current tab, returning its outcome from
		// OUTCOME_CREATE.
		state.setIsSaved(false);
		state.setIsError(false);
		state.clearErrorMsg();	
		final int orgLocation = state.getCurrentSubstate().getType().ordinal();
		return RuleActionConstants.OUTCOME_CREATE.get(orgLocation);
	}
	
	public String openTab()
	{
		CreateCompleteRuleState state = null;
		try
		{
			state = (CreateCompleteRuleState)getValue("#{dialog.data}");
		}
		catch(ClassCastException ce)
		{
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}
		if(state == null)
			return "failure";	
		state.setIsSaved(false);
		state.setIsError(false);
		state.clearErrorMsg();	
		final int orgLocation = state.getCurrentSubstate().getType().ordinal();
		// With no tab requested, the current tab's outcome is returned after the flags are
		// cleared.
		if(getNextLocation() == -1) // Do nothing
			return RuleActionConstants.OUTCOME_CREATE.get(orgLocation);
		try
		{
			// Any move to a tab after the definition first makes the definition substate current;
			// it is re-validated when the user is leaving the definition tab itself or when the
			// definition is not yet complete.
			if (getNextLocation() > RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal())
			{
				state.setCurrentSubstate(RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal());
				if (orgLocation == RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal()
						|| !state.getCurrentSubstate().getIsComplete()) {

					// Missing required fields leave a negative error code on the substate: -1
					// selects validate.createrule.noname, -2 the domain query message, -3 the zero
					// firing interval message, -4 validate.createrule.noeventname; any other code
					// sets no message.
					if (!((CreateRuleDefinitionState)state
							.getCurrentSubstate()).getHasValuesInRequiredFields(true)) {

						state.setIsError(true);
						state.setIsSaved(false);
						final int errorCode = ((CreateRuleDefinitionState)state
								.getCurrentSubstate()).getErrorCode();

						if (errorCode == -1) {
							state.setErrorMsg(messages.getString("validate.createrule.noname"));
						}
						if (errorCode == -2) {
							state.setErrorMsg(messages.getString("validate.createrule.domainquery"));
						}
						if (errorCode == -3) {
							state.setErrorMsg(messages.getString("validate.createrule.firinginterval.zero"));
						}
						if (errorCode == -4) {
							state.setErrorMsg(messages.getString("validate.createrule.noeventname"));
						}

						return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal());
					}
					
					// Scoped rules must pass the domain query test; testDomainQuery reads the
					// state again and needs the definition substate current, which was set just
					// above.
					if(state.getRule().getIsNoScope() == false) {
						testDomainQuery();
						if (!((CreateRuleDefinitionState)state.getCurrentSubstate()).getIsValidated()) {
							return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal());
						} else {
							// On success the test result is replaced with an empty text and result
							// 1.
							state.getDomainQueryStateObject().setTestResult("",
									1);
						}
					}
					
					// The trimmed name is checked against existing rules; a match stays on the
					// definition tab with the same-name message.
					Boolean isExists = getRuleService().isNameExists(state.getRule().getName().trim());
					if (isExists) {
						state.setIsError(true);
						state.setErrorMsg(messages.getString("validate.createrule.samename"));

						return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal());
					}
					// A fresh Rule of the matching type is handed to the definition substate
					// through setComplete.
					Rule newRule = null;
					// rule type 1: simple fire, 2: severity family
					if (state.getRule().getType() == RuleActionConstants.RULE_SIMPLE) {
						newRule = getRuleService().createSimpleRule();
					} else if (state.getRule().getType() == RuleActionConstants.RULE_SEVERITY_FAMILY) {
						newRule = getRuleService().createSeverityFamilyRule();
					}

					((CreateRuleDefinitionState)state
							.getCurrentSubstate()).setComplete(newRule);
				}
			}

			if (orgLocation == RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal()) {
				// Leaving the definition tab prepares the severity substate with registry
				// variables, the metrics of the domain query and the property names of its
				// topology type.
				state.setCurrentSubstate(1); // Forced to work with clunky flow
												// logic for now
				((CreateSeverityState)state.getCurrentSubstate())
						.setRegistryVarInfo(getRegistryVariableInfo(state
								.getRule()));

				TreeSet<String> mMetricsList = getMetrics(state.getRule()
						.getDomainQuery());
				// rType stays null for unscoped rules or a blank query, and that null is passed to
				// getPropertyNamesForTopology.
				TopologyType rType = null;
				String mScopingQuery = state.getRule().getDomainQuery();
				// Lookup the type of this TopoObject
				if (state.getRule().getIsNoScope() != true && mScopingQuery != null
						&& !mScopingQuery.trim().equals("")) {

					rType = getRuleService().getTypeByTopologyQuery(
							state.getRule().getDomainQuery());
				}

				Set<String> mPropList = getPropertyNamesForTopology(rType);
				// Names that are metrics are removed from the property list: metrics {cpu, mem}
				// and properties {cpu, host} leave properties {host}.
				mPropList.removeAll(mMetricsList);

				state.getRule().setTopologyAndMetrics(mMetricsList, mPropList);
				//Once the user has moved out of the definition tab, we know what registry attributes are available - pass this to the
				// model object so that they can be accessed within the condition tab.
				Set<RegistryVariableInfoWrapper> varList = getAllRegistryVariableInfo();
                state.getRule().setRegistryVariables(varList);
			}

			// Leaving the schedule or fire prevention tab pushes its values into the rule; the
			// boolean results are not checked here, while saveRule checks both.
			if (orgLocation == RuleActionConstants.CREATESUBTAB.SCHEDULE.ordinal()) {
				state.getRule().updateSchedules();
			}

			if (orgLocation == RuleActionConstants.CREATESUBTAB.FIRE_PREVENTION.ordinal())
				state.getRule().updateFirePreventionStrategy();

			// Entering the severity or variable tab refreshes the rule's comparison with the
			// system variable list.
			if (getNextLocation() == RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal()
					|| getNextLocation() == RuleActionConstants.CREATESUBTAB.VARIABLE.ordinal()) {
				state.getRule().updateIsSameAsSystemVarList();
			}
			
			// Applies to targets beyond the severity tab: conditions are checked silently on the
			// severity substate, and canFinish is set only when the check returns the target's
			// outcome unchanged.
			if (getNextLocation() != RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal()
					&& getNextLocation() > RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal()) {
				
				/* Moving past the severity tab: check the conditions without
				 * error output to find out whether the rule can be finished
				 * */
				
				state.setCurrentSubstate(1); // Forced to work with clunky flow logic for now
				CreateSeverityState sSubstate = (CreateSeverityState)state.getCurrentSubstate();
				
				String returnLocation = checkConditionsWOWarning(sSubstate, RuleActionConstants.OUTCOME_CREATE.get(getNextLocation()));
				if(RuleActionConstants.OUTCOME_CREATE.get(getNextLocation()).equals(returnLocation)) {
					state.setCanFinish(true);
				} else {
					state.setCanFinish(false);
				}
				
				// The silent check may have switched the parent to the severity tab, so the target
				// tab is made current only afterwards.
				state.setCurrentSubstate(getNextLocation());		
				return RuleActionConstants.OUTCOME_CREATE.get(getNextLocation());
			}

			// Any other target is made current and its outcome is looked up by the new substate's
			// type.
			state.setCurrentSubstate(getNextLocation());
		
			return RuleActionConstants.OUTCOME_CREATE.get(state.getCurrentSubstate()
					.getType().ordinal());
		}
		catch(Exception e)
		{
			CAT.log("errorOpenTab", String.valueOf(e), e);
			return "failure";
		}
		catch(Throwable e)
		{
			// Throwable is caught as well, so errors that are not exceptions also end as "failure"
			// after logging.
			CAT.log("errorOpenTab", String.valueOf(e), e);
			return "failure";
			
		}
	}
	
	private Collection<RegistryVariableInfo<?>> getRegistryVariableInfo(RuleWrapper rule) throws RuleValidationException
	{
		// Supplies the variable info with values that the severity substate receives when the user
		// leaves the definition tab.
		Collection<RegistryVariableInfo<?>> mInfo = getVariableInfoWithValues();
		
		return mInfo;
	}
	
	

	public int getNextLocation() {
		return nextLocation;
	}

	public void setNextLocation(int nextLocation) {
		this.nextLocation = nextLocation;
	}
	
	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	
	
	public ResourceBundle getMessages() {
		return messages;
	}
	
	/**
	 * Checks the name exactly as given, without the trimming openTab applies; FinderException from
	 * the rule service propagates to the caller.
	 */
	public boolean hasName(String name) throws FinderException {
		return getRuleService().isNameExists(name);
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}	
	
	public String getNewId() {
		return newId;
	}
	
	
	/**
	 * Returns the same bundle as getMessages.
	 */
	public ResourceBundle getBundle()
	{
		return messages;
	}

}
