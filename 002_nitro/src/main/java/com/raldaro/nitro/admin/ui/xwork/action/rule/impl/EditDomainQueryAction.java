/*
 * Drives a rule's domain query edit dialog. execute and copy build an EditDomainQueryState and
 * store it under "#{dialog.data}". Every other handler reads that same state back, returns
 * "failure" when it is missing or the rule cannot be read, clears the error and saved flags, and
 * then acts on it. copy clones the rule named by copyId under a free name, saves the clone and
 * opens it. testDomainQuery runs the query through DomainQueryTester and refreshes the interpreted
 * text. save tests the query again, checks the name, writes the rule and reloads it into the
 * state.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.TopologyObjectWrapper;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditDomainQueryState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractEditRuleAction;
import com.raldaro.nitro.admin.ui.xwork.action.rule.DomainQueryTester;
import com.raldaro.nitro.admin.ui.xwork.action.rule.DomainQueryTestingInterface;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.ResourceBundle;
import java.util.Set;

public class EditDomainQueryAction extends AbstractEditRuleAction implements DomainQueryTestingInterface 
{

	private static final LogCategory CAT = LogCategory.getInstance(EditDomainQueryAction.class);
	/**
	 * Loaded once, when the action is built, with the action's locale. It supplies the error texts
	 * that execute and save put into the state. It is transient, so it is not serialized with the
	 * action.
	 */
	private transient ResourceBundle messageBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages",getLocale());
	/**
	 * Id of the rule to clone. copy gives up with "failure" when it is unset.
	 */
	private String copyId;

	public void setCopyId(String copyId) {
		this.copyId = copyId;
	}
	
	public String copy() {
		if (copyId == null) {
			return "failure";
		}
		RuleWrapper rWrapper;
		try {
			rWrapper = initRule(copyId);
			
			// The clone comes from the loaded wrapper and the rule service. Until saveRule below,
			// it exists only in memory.
			RuleWrapper copiedRule = rWrapper.copy(getRuleService());
			
			// unique name
			String firstName = copiedRule.getName();
			// Suffixes are always built from firstName, so they never stack. If "A" and "A(2)"
			// exist, the loop tries "A(2)", then settles on "A(3)".
			int i = 2;
			boolean ruleExists = false;
			ruleExists = getRuleService().isNameExists(copiedRule.getName());
			while (ruleExists) {
				copiedRule.setName(firstName + "(" + i + ")");
				i++;
				ruleExists = getRuleService().isNameExists(copiedRule.getName());
			}
			// Runs after the loop, so the name applied to the wrapper is the final unique one.
			copiedRule.updateName();
			
			// set properties
			String domainQuery = copiedRule.getDomainQuery();
			TopologyType mType = null;
			// A null or blank query leaves mType null. The topology list below is then looked up
			// with a null name.
			if (domainQuery != null && !domainQuery.trim().equals(""))
				mType = getRuleService().getTypeByTopologyQuery(domainQuery);
			
			this.setValue("domainQueryType", mType);
			// The copy is reloaded from whatever saveRule returns, so copiedRule now carries the
			// stored rule's id and data.
			copiedRule = initRule(getRuleService().saveRule(copiedRule.getUpdatedRule()));
			boolean[] rwc = getSecurityHelper().canReadWriteControl(copiedRule.getId());
			// Whatever canReadWriteControl reports, the first permission flag is forced true on
			// the new copy. The later handlers refuse to work without read access.
			rwc[0] = true;
			copiedRule.setPermissions(rwc);
			
			
			// The new row is registered in the row cache under the id the saved copy received.
			insertRowCache(copiedRule.getId());
			
			Set<String> cartridgeNames = getListOfCartridges();
			//store the state of the object
			EditDomainQueryState state = new EditDomainQueryState(copiedRule, 
				cartridgeNames, 
				getPropertiesForTopologyList(getTypeNamesDescendentOfTopologyObject()),
				getLocale());
			
			state.setShouldFocus(true);
			state.setId(copiedRule.getId());
			// The action's id is set as well as the state's, so both point at the copy rather than
			// at copyId.
			setId(copiedRule.getId());
	
			state.setFrom(this.getFrom());
	
			String mName = null;
			if (mType != null)
				mName = mType.getName();
			
			Set<TopologyObjectWrapper> tList = getTopologyObjectList(mName);
			
			//Load the interpreted domain query
			DomainQueryTester.updateInterpretation(state.getDomainQueryStateObject(), domainQuery, tList, getLocale());
			
			this.setValue("#{dialog.data}", state);
		} catch (RuleValidationException re) {
			// A rule that fails validation leads to "invalid". Error_Id and From are set for that
			// result, and From falls back to "GetRule" when this action has no non-blank from
			// value.
			CAT.log("invalidRule", new Object[] { copyId, re }, re);
			this.setValue("Error_Id",copyId);
			if (this.getFrom()!=null && !this.getFrom().trim().equals(""))
				this.setValue("From",this.getFrom());
			else
				this.setValue("From","GetRule");
			return "invalid";
		} catch (Exception e) {
			// Any other error leaves nothing in "#{dialog.data}" from this call and returns
			// "failure".
			CAT.log("copyFail", String.valueOf(e), e);
			return "failure";
		}
		return "success";
	}
	
	/**
	 * Executes the action
	 * @return The result code of this action
	 */
	@Override
	public String execute() {
		
		// Each service is put under its key only when that key is empty or holds an object of
		// another type. A service already stored there is kept.
		try {
			Object o = this.getValue("queryservice");
			if ((o==null) || (!(o instanceof IQueryService))) {
				this.setValue("queryservice", this.getQueryService());
			}
			
			o = this.getValue("topologyservice");
			if ((o==null) || (!(o instanceof TopologyServiceInterface))) {
				this.setValue("topologyservice", this.getTopologyService());
			}
			
			initRule();
			Set<String> cartridgeNames = getListOfCartridges();

			EditDomainQueryState state = new EditDomainQueryState(getRule(),cartridgeNames,getPropertiesForTopologyList(getTypeNamesDescendentOfTopologyObject()),getLocale());
			state.setId(this.getId());			
			state.setFrom(this.getFrom());
			// A freshly loaded rule starts as validated. save sets this again after a successful
			// write, and testDomainQuery after a successful interpretation.
			state.setIsValidated(true);
			
			// The interpretation and the topology object list are filled only when the rule has a
			// non-blank topology type. Otherwise the state keeps its defaults.
			if (getRule().getDomainQueryTopologyType() != null && !getRule().getDomainQueryTopologyType().trim().equals("")) {
				state.setTopologyType(getRule().getDomainQueryTopologyType());
				
				Set<TopologyObjectWrapper> tList = getTopologyObjectList(getRule().getDomainQueryTopologyType());

				DomainQueryTester.updateInterpretation(state.getDomainQueryStateObject(), getRule().getDomainQuery(),tList, getLocale());
				state.setTopologyObjectList(tList);
			}
			// A schedule-driven rule with no schedule still returns "success". The dialog opens
			// with the error message already shown.
			if (getRule().isScheduleDrivenWithNoSchedule()) {
				state.setIsError(true);
				state.setErrorMsg(this.messageBundle.getString("trigger_schedule_invalid_correct"));
			}
			
			this.setValue("#{dialog.data}", state);
			return "success";
		} catch (RuleValidationException re) {
			// Same "invalid" routing as in copy, keyed by this action's id.
			CAT.log("invalidRule", new Object[] { getId(), String.valueOf(re) }, re);
			this.setValue("Error_Id",getId());
			if (this.getFrom() != null && !this.getFrom().trim().equals(""))
				this.setValue("From",this.getFrom());
			else
				this.setValue("From","GetRule");
			return "invalid";
		} catch (Exception e) {
			CAT.log("errorExecute", String.valueOf(e),e);
			return "failure";
		}
	}
	
	/**
	 * Sets the topology list based on the name you supplied in the desired
	 * topology type field.  Begins with what you typed in as that is what we display
	 */
	public String setTopologyObjectList() {
		EditDomainQueryState state = null;
		try {
			// A state of another type under "#{dialog.data}" raises ClassCastException. Each
			// handler turns that into SessionSharingException rather than a result code.
			state = (EditDomainQueryState) this.getValue("#{dialog.data}");
		} catch (ClassCastException ce) {
			CAT.log("errorSessionSharing", String.valueOf(ce),ce);
			throw new SessionSharingException(ce);
		}
		
		if (state == null) {
			return "failure";
		}
		
		if (!state.getRule().getCanRead()) {
			return "failure";
		}
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		// When the strike-through is on, the test result is reset to an empty text with code 1
		// before the list is rebuilt.
		if (state.getStrikeThrough()) {
			state.setTestResult("", 1);
		}
		
		try {
			// The list is rebuilt from the type name typed into the state. On error the message
			// goes into the state and the handler still returns "success", so the page repaints
			// with it.
			state.setTopologyObjectList(getTopologyObjectList(state.getTopologyType()));
		} catch (Exception e) {
			state.setIsError(true);
			state.setErrorMsg(String.valueOf(e));
			CAT.debug("EditDomainQueryAction.setTopologyObjectList got an exception: " + e,e);
		}

		return "success";
	}
	
	/**
	 * After a user selects a node from the domain query,
	 * it populates the domain query.
	 * 
	 * @return success code
	 */
	public String setDomainQueryBySelectButton() {
		EditDomainQueryState state = null;
		try {
			state = (EditDomainQueryState) this.getValue("#{dialog.data}");
		} catch (ClassCastException ce) {
			CAT.log("errorSessionSharing", String.valueOf(ce),ce);
			throw new SessionSharingException(ce);
		}
		
		if (state == null) {
			return "failure";
		}
		
		if (!state.getRule().getCanRead()) {
			return "failure";
		}
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		// The node the user picked is turned into the query text inside the state. Nothing is
		// saved here.
		state.setDomainQueryBySelection();

		return "success";
	}
	
	/**
	 * Does nothing on the server side except repaint the page
	 */
	public String doNothing() {
		EditDomainQueryState state = null;
		try {
			state = (EditDomainQueryState) this.getValue("#{dialog.data}");
		} catch (ClassCastException ce) {
			CAT.log("errorSessionSharing", String.valueOf(ce),ce);
			throw new SessionSharingException(ce);
		}
		
		if (state == null) {
			return "failure";
		}
		
		if (!state.getRule().getCanRead()) {
			return "failure";
		}
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		// Returns "success" only so the page repaints with the cleared flags.
		return "success";
	}
	
	/**
	 * Tests a domain query whether or not it is interpreted or not.
	 */
	public String testDomainQuery() {
		EditDomainQueryState state = null;
		try {
			state = (EditDomainQueryState) this.getValue("#{dialog.data}");
		} catch (ClassCastException ce) {
			CAT.log("errorSessionSharing", String.valueOf(ce),ce);
			throw new SessionSharingException(ce);
		}
		
		if (state == null) {
			return "failure";
		}
		
		if (!state.getRule().getCanRead()) {
			return "failure";
		}
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		
		String domainQuery = state.getRule().getDomainQuery();
		// The tester writes its outcome into the state's domain query object. The branch below
		// reads it back from there.
		DomainQueryTester.testDomainQuery(state.getDomainQueryStateObject(), domainQuery, getRuleService(), getTopologyService(),getQueryService(), getLocale());
		// For any result but 3, the interpretation is rebuilt for the topology type the tester
		// found. With 3, or when the rebuild throws, the interpreted string is only reset.
		if (state.getDomainQueryStateObject().getResult() != 3) {
			try {
				Set<TopologyObjectWrapper> tList = getTopologyObjectList(state.getDomainQueryStateObject().getTopologyType());
				
				DomainQueryTester.updateInterpretation(state.getDomainQueryStateObject(), domainQuery, tList,getLocale());
				state.setStrikeThrough(false);
				state.setIsValidated(true);
			} catch (Exception e) {
				CAT.debug("Error in test domain query: " + e, e);
				state.getDomainQueryStateObject().resetInterpretedString();
				state.setStrikeThrough(false);
			}
		} else {
			state.getDomainQueryStateObject().resetInterpretedString();
			state.setStrikeThrough(false);
		}
		return "success";
	}
	
	public String save() {
		EditDomainQueryState state = null;
		try {
			state = (EditDomainQueryState) this.getValue("#{dialog.data}");
		} catch (ClassCastException ce) {
			CAT.log("errorSessionSharing", String.valueOf(ce),ce);
			throw new SessionSharingException(ce);
		}
		
		if (state == null) {
			return "failure";
		}
		
		if (!state.getRule().getCanRead() || !state.getRule().getCanWrite()) {
			return "failure";
		}
		String domainQuery = state.getRule().getDomainQuery();
		
		// Starts at 1, a passing value, because no-scope rules skip the query test. That way their
		// other fields, such as the name, can still be saved.
		int testStatus = 1;
		//To enable edit the rule name for No scope rule
		if(!state.getRule().getIsNoScope())	{
			testStatus = DomainQueryTester.testDomainQuery(state.getDomainQueryStateObject(), domainQuery, getRuleService(), getTopologyService(),getQueryService(), false,getLocale()).getResult();
		    state.setIsError(false);
		    state.setIsSaved(false);
		    state.clearErrorMsg();
		}
		
		// Only results 1 and 2 let the save go on. Any other result marks the state as an error,
		// but the handler returns "success" so the dialog shows it.
		if (testStatus != 1 && testStatus != 2) {
			state.setIsError(true);
			state.setIsSaved(false);
			return "success";
		}
		
		// Test duplicate name of a rule.
		try {
			boolean ruleExists = false;
			ruleExists = getRuleService().isNameExists(state.getRule().getName());
			// This reads as (didNameChange && ruleExists) || !updateName(). A rename to a name
			// that is already taken fails before updateName runs. Otherwise updateName runs, and a
			// false from it gives the same duplicate name message.
			if (state.didNameChange()&&ruleExists || !state.getRule().updateName()) {
				state.setIsError(true);
				state.setIsSaved(false);
				state.setErrorMsg(messageBundle.getString("validate.createrule.samename"));
				return "success";
			}
		} catch (Exception e) {
			state.setIsError(true);
			state.setIsSaved(false);
			state.setErrorMsg(String.valueOf(e));	
			CAT.debug("Error" + e,e);
			return "success";
		}
		
		// When updateDomainQuery returns false, nothing is saved. Control drops to the error flags
		// at the end.
		if (state.getRule().updateDomainQuery()) {
			try {
				// Update Rule as it may have a new topology type now, too!!
				Rule updatedRule = state.getRule().getUpdatedRule();
				getRuleService().saveRule(updatedRule);
				// The cached row is invalidated before the reload, so lists do not show the old
				// rule.
				invalidateRowCache(state.getRule().getId());
				
				this.setId(state.getRule().getId());
				// The rule is reloaded by id, and the state gets the stored version, including any
				// topology type the save derived.
				initRule();
				state.setIsValidated(true);
				state.setRule(getRule());
				state.setIsError(false);
				state.setIsSaved(true);
				
				if (getRule().getDomainQueryTopologyType() != null && !getRule().getDomainQueryTopologyType().trim().equals("")) {
					state.setTopologyType(state.getRule().getDomainQueryTopologyType());
					
					Set<TopologyObjectWrapper> tList = getTopologyObjectList(state.getRule().getDomainQueryTopologyType()); 

					DomainQueryTester.updateInterpretation(state.getDomainQueryStateObject(), state.getRule().getDomainQuery(),tList, getLocale());
					state.setStrikeThrough(false);
				}
				return "success";
			} catch (Throwable e) {
				state.setIsError(true);
				state.setIsSaved(false);
				
				state.setErrorMsg(String.valueOf(e));
				CAT.debug("EditDomainQueryAction.save threw an exception: " + e, e);
				try {
					this.setId(state.getRule().getId());
					initRule(); // Rule may have been updated while the operation failed
					state.setRule(getRule());
				} catch (Exception e2) {
					state.setErrorMsg(String.valueOf(e2));
					CAT.debug("EditDomainQueryAction.save could not even retrieve the rule " + e2, e2);
				}
				return "success";
			}
		}
		state.setIsError(true);
		state.setIsSaved(false);
		return "success";
	}
	
}
