/*
 * Drives a rule's fire prevention strategy dialog. execute loads the rule, returns "domainquery"
 * when shouldBounceBackToDomainQueryEdit asks for it, and otherwise stores an
 * EditFirePreventionStrategyState under "#{dialog.data}". saveStrategy reads that state back and
 * applies the chosen strategy to the wrapper. It then saves the rule, invalidates its cached row
 * and puts the reloaded rule into the state. Save errors are kept in the state's flags and
 * message, and the handler still returns "success" so the dialog repaints.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditFirePreventionStrategyState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractEditRuleAction;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;

public class EditFirePreventionStrategyAction extends AbstractEditRuleAction 
{
	private static final LogCategory CAT = LogCategory.getInstance(EditFirePreventionStrategyAction.class);

	/**
	 * Executes the action
	 * @return The result code of this action
	 */
	@Override
	public String execute() {
		try {
			initRule();
			// When the loaded rule needs its domain query edited first, no state is built here.
			// The "domainquery" result sends the user to that dialog.
			if(shouldBounceBackToDomainQueryEdit(getRule())){
				return "domainquery";
			}
			
			EditFirePreventionStrategyState state = new EditFirePreventionStrategyState(getRule());
			state.setLocale(this.getLocale());
			state.setId(this.getId());
			state.setFrom(this.getFrom());
			this.setValue("#{dialog.data}", state);
			
			return "success";
		} catch (RuleValidationException re) {
			// A rule that fails validation leads to "invalid", with Error_Id and From set. From
			// falls back to "GetRule" when this action's from value is null or blank.
			CAT.log("invalidRule", new Object[] { getId(), re }, re);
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
	
	/* 
	 * Saves the selected fire prevention strategy.
	 */
	public String saveStrategy() {
		EditFirePreventionStrategyState state = null;
		try {
			state = (EditFirePreventionStrategyState) this.getValue("#{dialog.data}");
		} catch (ClassCastException ce) {
			CAT.log("errorSessionSharing", String.valueOf(ce),ce);
			throw new SessionSharingException(ce);
		}
		
		if (state == null) {
			return "failure";
		}
		
		// Saving needs both read and write permission on the loaded rule. Without them the result
		// is "failure" and the state is left untouched.
		if (!state.getRule().getCanRead() || !state.getRule().getCanWrite()) {
			return "failure";
		}
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		
		// updateFirePreventionStrategy decides whether there is anything valid to write. When it
		// returns false, nothing is saved and the state is marked as an error.
		if (state.getRule().updateFirePreventionStrategy()) {
			try {
				Rule mRule = state.getRule().getUpdatedRule();
				getRuleService().saveRule(mRule);
				invalidateRowCache(state.getRule().getId());
				
				this.setId(state.getRule().getId());
				initRule();
				state.setRule(getRule());
				
				state.setIsError(false);
				state.setIsSaved(true);
			} catch (Exception e) {
				state.setIsError(true);
				state.setIsSaved(false);
				state.setErrorMsg(String.valueOf(e));
				CAT.debug("EditFirePreventionStrategyAction.saveStrategy could not find the rule", e);
				try {
					this.setId(state.getRule().getId());
					initRule();
					state.setRule(getRule());
				} catch (Exception e2) {
					state.setErrorMsg(String.valueOf(e2));
					CAT.debug("EditFirePreventionStrategyAction.saveStrategy could not even retrieve the rule "+e2, e2);
				}
			}
		} else {
			state.setIsError(true);
			state.setIsSaved(false);
		}
		return "success";
	}
}
