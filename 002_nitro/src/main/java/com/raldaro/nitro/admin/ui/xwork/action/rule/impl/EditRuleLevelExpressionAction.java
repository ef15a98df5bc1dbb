/*
 * Drives a rule's rule-level expression dialog. execute makes sure a Scripting service sits under
 * "scriptservice" and loads the rule. It returns "domainquery" when the rule must go back to
 * domain query editing, and otherwise stores an EditRuleLevelExpressionState under
 * "#{dialog.data}". addExpression and deleteExpressions read that state back and change the
 * wrapper's expressions. After each successful save they invalidate the rule's cached row and
 * reload it into the state. doNothing only checks the state so the page can repaint.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditRuleLevelExpressionState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractEditRuleAction;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;

public class EditRuleLevelExpressionAction extends AbstractEditRuleAction 
{
	private static final LogCategory CAT = LogCategory.getInstance(EditRuleLevelExpressionAction.class);

	/**
	 * Executes the action
	 * @return The result code of this action
	 */
	@Override
	public String execute() {
		try {
			
			// The scripting service is stored only when the key is empty or holds another type, so
			// one already there is reused.
			Object o = this.getValue("scriptservice");
			if ((o==null) || (!(o instanceof Scripting))) {
				this.setValue("scriptservice", this.getScriptingService());
			}
			
			initRule();
			// This check runs after initRule, because it inspects the loaded rule. A "domainquery"
			// result skips building the state.
			if(shouldBounceBackToDomainQueryEdit(getRule())){
				return "domainquery";
			}
			
			EditRuleLevelExpressionState state = new EditRuleLevelExpressionState(getRule());
			state.setLocale(this.getLocale());
			state.setId(this.getId());
			state.setFrom(this.getFrom());
			this.setValue("#{dialog.data}", state);
			
			return "success";
		} catch (RuleValidationException re) {
			// Validation errors lead to "invalid" with Error_Id and From set. From defaults to
			// "GetRule" when there is no non-blank from value.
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
	
	/* Does nothing except let the page be repainted */
	public String doNothing() {
		EditRuleLevelExpressionState state = null;
		try {
			state = (EditRuleLevelExpressionState) this.getValue("#{dialog.data}");
		} catch (ClassCastException ce) {
			CAT.log("errorSessionSharing", String.valueOf(ce),ce);
			throw new SessionSharingException(ce);
		}
		
		if (state == null) {
			return "failure";
		}
		
		// Unlike the other handlers, this one leaves the error and saved flags as they were.
		if (!state.getRule().getCanRead()) {
			return "failure";
		}
		return "success";
	}

	/*
	 * Adds a new expression 
	 */
	public String addExpression() {
		EditRuleLevelExpressionState state = null;
		try {
			state = (EditRuleLevelExpressionState) this.getValue("#{dialog.data}");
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
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		// addRuleLevelExpression returns false when nothing can be added. In that case no save
		// happens and the state is marked as an error.
		if ( state.getRule().addRuleLevelExpression()) {
			try {
				getRuleService().saveRule(state.getRule().getUpdatedRule());
				invalidateRowCache(state.getRule().getId());
				
				this.setId(state.getRule().getId());
				initRule();
				state.setRule(getRule());
				
				state.setIsError(false);
				state.setIsSaved(true);
			} catch (Exception e) {
				CAT.debug("EditRuleLevelExpressionAction.addExpression : "+e, e);
				state.setIsError(true);
				state.setIsSaved(false);
				// After a failed save, the rule is reloaded by id so the dialog matches what is
				// stored.
				try {	
					this.setId(state.getRule().getId());
					initRule();
					state.setRule(getRule());
				} catch (Exception e2) {
					state.setErrorMsg(String.valueOf(e2));
					CAT.debug("EditRuleLevelExpressionAction.addExpression could not even retrieve the rule "+e2, e2);
				}
			}
		} else {
			state.setIsError(true);
			state.setIsSaved(false);
		}
		return "success";
	}
	
	/*
	 * Deletes the expression 
	 */
	public String deleteExpressions() {
		EditRuleLevelExpressionState state = null;
		try {
			state = (EditRuleLevelExpressionState) this.getValue("#{dialog.data}");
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
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		// The deletion is applied in the wrapper first. updateRuleLevelExpressions then decides
		// whether the result can be written.
		state.getRule().exprDelete();
		if (state.getRule().updateRuleLevelExpressions()) {
			try {
				getRuleService().saveRule(state.getRule().getUpdatedRule());
				invalidateRowCache(state.getRule().getId());
				
				this.setId(state.getRule().getId());
				initRule();
				state.setRule(getRule());
				
				// This runs on the freshly reloaded wrapper, so the expression model reflects the
				// stored rule after the deletion.
				state.getRule().updateRuleLevelExpressionModel();
				
				state.setIsError(false);
				state.setIsSaved(true);
			} catch (Exception e) {
				CAT.debug("EditRuleLevelExpressionAction.deleteExpression : "+e, e);
				state.setIsError(true);
				state.setIsSaved(false);
				// The save error is kept in the state. If reloading the rule also fails, that
				// error replaces it.
				state.setErrorMsg(String.valueOf(e));	
				try {	
					this.setId(state.getRule().getId());
					initRule();
					state.setRule(getRule());
				} catch (Exception e2) {
					state.setErrorMsg(String.valueOf(e2));
					CAT.debug("EditRuleLevelExpressionAction.deleteExpression could not even retrieve the rule "+e2, e2);
				}
			}
		} else {
			// When updateRuleLevelExpressions returns false, nothing is saved. The state is marked
			// as an error, but the handler still returns "success".
			state.setIsError(true);
			state.setIsSaved(false);
		}
		return "success";
	}
}
