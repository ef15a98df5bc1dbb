/*
 * Handles an XWork rule-editing dialog. Each handler reads a RuleState from the "#{dialog.data}"
 * expression and returns "failure" when it is absent. Otherwise it clears the state's error and
 * saved flags, calls the rule service, and drops or invalidates the cached row for that rule. It
 * then reloads the rule into the state so the dialog shows current data. The go* handlers copy the
 * state's id and origin into the request parameters before returning a view name.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.state.rule.RuleState;
import com.raldaro.nitro.service.sl.interfaces.action.ActionServiceException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;

import java.util.Date;
import java.util.Map;

public class AbstractEditRuleAction extends AbstractRuleAction {
	private static final LogCategory CAT = LogCategory.getInstance(AbstractEditRuleAction.class);

	private String id;
	private String from;
	private Integer severity;
	private RuleWrapper rule;
	/**
	 * Defaults to false, so when no value is bound setShouldDisable() unsuspends the rule.
	 */
	private boolean shouldDisable = false;

	/**
	 * Reloads the rule for the current id field through the inherited initRule(String), so id must
	 * be set first.
	 */
	public void initRule() throws RuleNotFoundException, RuleValidationException, ActionServiceException {
		this.rule = initRule(this.id);
	}

	private void setIdAndFromInSession() {
		setIdAndFromInSession(-1, false);
	}

	/**
	 * Values from the dialog state override the id and from fields when a state exists. "sourceID"
	 * is written even when id is null, while "From" is skipped when null. Severity is stored only
	 * when saveSeverity is true, which the no-argument overload never passes.
	 */
	private void setIdAndFromInSession(int severity, boolean saveSeverity) {
		Map requests = ActionContext.getContext().getParameters();

		RuleState state = (RuleState)getValue("#{dialog.data}");

		if (state != null) {
			this.from = state.getFrom();
			this.id = state.getId();
		}

		if (this.from != null) {
			requests.put("From", from);
		}

		requests.put("sourceID", this.id);
		if (saveSeverity) {
			requests.put("Severity",severity);
		}

		// Writing the map back to the context makes the added entries visible to the next view.
		ActionContext.getContext().setParameters(requests);
	}

	/**
	 * On success the cached row is removed and the rule list is shown. On any exception the error
	 * text is kept in the state, and "success" leaves the dialog open to display it.
	 */
	public String deleteRule(){

		RuleState state = (RuleState)(getValue("#{dialog.data}"));
		if (state == null)
			return "failure";
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		try{
			String dId = state.getId();
			getRuleService().deleteRule(dId);
			deleteRowCache(dId);
			return "rule_list";
		}catch(Exception e){
			CAT.debug("error in deleteRule", e);
			state.setIsError(true);
			state.setErrorMsg(String.valueOf(e));
			return "success";
		}
	}

	/**
	 * The bound shouldDisable flag chooses between suspend and unsuspend. Exceptions are only
	 * logged, leaving isError false and isSaved false.
	 */
	public String setShouldDisable() {
		RuleState state = (RuleState) getValue("#{dialog.data}");

		if (state == null) {
			return "failure";
		}

		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		try {
			if (this.shouldDisable) {
				getRuleService().suspendRule(state.getRule().getId());
			} else {
				getRuleService().unsuspendRule(state.getRule().getId());
			}
			invalidateRowCache(state.getRule().getId());
			initRule();
			state.setRule(this.rule);
			state.setIsError(false);
			state.setIsSaved(true);
		} catch (Exception e) {
			CAT.debug("error in setShouldDisable", e);
		}
		return "success";
	}

	public String suspendRule(){
		RuleState state = (RuleState)(getValue("#{dialog.data}"));
		if (state == null)
			return "failure";
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();

		try{
			int length = state.getSuspendLength();
			long currenttime = System.currentTimeMillis();
			// The length is in minutes and is widened to long before multiplying, so large values
			// do not overflow int. For example, 30 gives now + 1,800,000 ms.
			long endtime = currenttime + ((long) length) * 60000;
			getRuleService().suspendRuleAlarms(state.getSuspendId(), new Date(endtime));
			invalidateRowCache(state.getRule().getId());
			// The id is taken from the state's rule before reloading, so initRule fetches this
			// rule and not a stale id.
			this.setId(state.getRule().getId());
			this.initRule();
			state.setRule(this.rule);
			state.setIsError(false);
			state.setIsSaved(true);
		}catch(Exception e){
			CAT.debug("AbstractEditRuleAction.suspendRule got an exception: " + e, e);
			state.setIsError(true);
			state.setIsSaved(false);
		}
		return "success";
	}

	public String resumeRule(){
		RuleState state = (RuleState)(getValue("#{dialog.data}"));
		if (state == null)
			return "failure";
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();

		try{
			// Only the alarm suspension is lifted, by the state's suspend id. Afterwards the rule
			// is reloaded exactly as after suspending.
			getRuleService().unsuspendRuleAlarms(state.getSuspendId());
			invalidateRowCache(state.getRule().getId());
			this.setId(state.getRule().getId());
			this.initRule();
			state.setRule(this.rule);
			state.setIsError(false);
			state.setIsSaved(true);
		}catch(Exception e){
			CAT.debug("AbstractEditRuleAction.resumeAction got an exception: " + e, e);
			state.setIsError(true);
			state.setIsSaved(false);
		}
		return "success";
	}

	public String suspendAction(){
		RuleState state = (RuleState)(getValue("#{dialog.data}"));
		if (state == null)
			return "failure";
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();

		try{
			int length = state.getSuspendActionLength();
			long currenttime = System.currentTimeMillis();
			// Uses the same minutes-to-milliseconds computation as suspendRule, but applied to the
			// rule's actions.
			long endtime = currenttime + ((long) length) * 60000;
			getRuleService().suspendRuleActions(state.getSuspendId(), new Date(endtime));

			invalidateRowCache(state.getRule().getId());
			this.setId(state.getRule().getId());
			this.initRule();
			state.setRule(this.rule);
			state.setIsError(false);
			state.setIsSaved(true);
		}catch(Exception e){
			CAT.debug("AbstractEditRuleAction.suspendAction got an exception: " + e, e);
			state.setIsError(true);
			state.setIsSaved(false);
		}
		return "success";
	}

	public String resumeAction(){
		RuleState state = (RuleState)(getValue("#{dialog.data}"));
		if (state == null)
			return "failure";

		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		try{
			// Clears the action suspension, then refreshes the cached row and the reloaded rule
			// the same way as the other handlers.
			getRuleService().unsuspendRuleActions(state.getSuspendId());
			invalidateRowCache(state.getRule().getId());
			this.setId(state.getRule().getId());
			this.initRule();
			state.setRule(this.rule);
			state.setIsError(false);
			state.setIsSaved(true);
		}catch(Exception e){
			CAT.debug("AbstractEditRuleAction.resumeAction got an exception: " + e, e);
			state.setIsError(true);
			state.setIsSaved(false);
		}
		return "success";
	}

	public String goRuleSuspend() {
		setIdAndFromInSession();
		return "rule_suspend";
	}

	public String goDomainquery() {
		setIdAndFromInSession();
		return "domainquery";
	}

	public String goSchedules() {
		setIdAndFromInSession();
		return "schedules";
	}

	public String goPrevention() {
		setIdAndFromInSession();
		return "prevention_strategy";
	}

	public String goRuleExpression() {
		setIdAndFromInSession();
		return "rule_expression";
	}

	public String goEditSeverities() {
		setIdAndFromInSession();
		return "edit_severities";
	}

	@Override
	public String goRule() {
		RuleState state = (RuleState)getValue("#{dialog.data}");
		// Like the other handlers, returns "failure" when the dialog state is absent.
		if (state == null)
			return "failure";
		this.from = state.getFrom();
			// A dialog opened from "GetRule" returns "back" to its caller, and surrounding spaces
			// are ignored. Any other origin goes to the rule list.
			if (this.from != null && this.from.trim().equals("GetRule"))
			return "back";

		return "rule_list";
	}


	/**
	 * Returns an empty string instead of null, so views can use the value directly.
	 */
	public String getFrom() {
		if (this.from == null) {
			return "";
		}
		return this.from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Lets the "sourceID" request parameter, which setIdAndFromInSession writes, bind to the same
	 * id field as setId.
	 */
	public void setSourceID(String id) {
		this.id = id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public Integer getSeverity() {
		return this.severity;
	}

	public void setSeverity(Integer severity) {
		this.severity = severity;
	}

	public void setShouldDisable(boolean shouldDisable) {
		this.shouldDisable = shouldDisable;
	}

	public RuleWrapper getRule() {
		return this.rule;
	}



}
