/*
 * Keeps the expressions and messages of one severity level of a rule in step with its severity
 * object and its parent RuleWrapper. currentList maps each name to an ExpressionHelper and feeds
 * the UI list. currentExpressions and currentMessages hold the underlying objects, which are
 * written back to the severity after each add, delete or copy. updateAllExpressionsList merges the
 * parent's rule-level expressions with this level's own into two sorted sets, and each changing
 * method ends by rebuilding them.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.rule.SeverityWrapper;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.Expression;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.UnconditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.Variable;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class SeverityRuleHelper extends SeverityWrapper {
	private static final LogCategory CAT = LogCategory
			.getInstance(SeverityRuleHelper.class);

	/**
	 * Form state for the next variable; addNew reads it and then clears it, and getCanAdd reports
	 * whether it is valid.
	 */
	private ExpressionHelper newExpression = new ExpressionHelper();
	private Set<Expression> currentExpressions = CollectionFactory.getSet();
	private Set<Message> currentMessages = CollectionFactory.getSet();

	/**
	 * Keyed by name, so two variables with one name cannot both be listed; the later put wins.
	 */
	private HashMap<String, ExpressionHelper> currentList = new HashMap<String, ExpressionHelper>(
			4);
	
	/**
	 * String indexes into the sorted list from getCurrentList, consumed by deleteSelected.
	 */
	private List<String> selectedExpressions = new ArrayList<String>();
	/**
	 * Expressions visible at this level, rule-level ones included, minus any name taken by a
	 * message here; the set below also holds the messages.
	 */
	private Set<ExpressionHelper> allExpressionsList = new TreeSet<ExpressionHelper>(
			new ExpressionHelperComparator());
	
	private Set<ExpressionHelper> allExpressionsAndMessagesList = new TreeSet<ExpressionHelper>(
			new ExpressionHelperComparator());

	private RuleWrapper parent;


	public TreeSet<String> getMetricsList() {
		return parent.getMetricsList();
	}

	public Set<String> getTopologyProperties() {
		return parent.getTopologyProperties();
	}

	public SeverityRuleHelper(int severityLevel, Locale locale,
			RuleWrapper mParent) {
		super(severityLevel, locale);
		parent = mParent;
		conditionHelper = new ConditionHelpHelper(this, locale);
	}

	/**
	 * Copies the action mappings and the expressions and messages from a
	 * source wrapper to this one.
	 */
	public void copyActionsAndExpressions(SeverityRuleHelper srcWrapper,
			Set<ActionMapping> srcFireActions, Set<ActionMapping> srcExitActions) {
		this.setActions(srcFireActions, srcExitActions);

		// The source's currentList decides the content: each helper is sorted into the message or
		// expression set by its type code and is kept in the new list whatever that type is.
		currentMessages.clear();
		currentExpressions.clear();

		ArrayList<ExpressionHelper> cList = new ArrayList<ExpressionHelper>();
		for (ExpressionHelper hp : srcWrapper.getCurrentList()) {
			if (hp.getExpressionType() == RuleActionConstants.EXPRESSION_MESSAGE) {
				currentMessages.add((Message) hp.getOriginal());
			} else if (hp.getExpressionType() == RuleActionConstants.EXPRESSION_EXPRESSION) {
				currentExpressions.add((Expression) hp.getOriginal());
			}
			cList.add(hp);
		}
		
		// Pushes the rebuilt sets into the severity object so it matches the copied list.
		this.getSeverity().setMessages(currentMessages);
		this.getSeverity().setExpressions(currentExpressions);
		
		this.setCurrentList(cList);
		this.newExpression.clearAll();
		this.updateAllExpressionsList();
	}

	public SeverityRuleHelper(int severityLevel,
			UnconditionalSeverity severity, Locale locale, RuleWrapper mParent) {
		super(severityLevel, locale);
		parent = mParent;

		conditionHelper = new ConditionHelpHelper(this, locale);

		// With a null severity, actions, condition and lists stay empty and the condition is never
		// marked as in use.
		if (severity != null) {
			setSeverity(severity);

			setActions(severity.getFireActionMappings(),
					severity.getExitActionMappings());

			if (severity instanceof ConditionalSeverity) {
				setCondition(((ConditionalSeverity) severity).getCondition());
			}

			setExpressionsAndMessages(severity.getExpressions(),
					severity.getMessages());

			setAlarmMessage(severity.getSeverityMessage());
		}

		// For these levels the condition, and its original value, start in use only when the
		// severity exists and is not disabled.
		if ((severityLevel == Severity.SEVERITY_CRITICAL)
				|| (severityLevel == Severity.SEVERITY_FATAL)
				|| (severityLevel == Severity.SEVERITY_FIRE)
				|| (severityLevel == Severity.SEVERITY_WARNING)
				|| (severityLevel == Severity.SEVERITY_UNDEFINED)) {
			if (severity != null && !severity.isDisabled()) {
				setUseThisCondition(true);
				setUseThisConditionOriginal(true);
			}
		} else if (severityLevel == Severity.SEVERITY_FIRE) {
			setUseThisCondition(true);
			setUseThisConditionOriginal(true);
		}

		updateAllExpressionsList();
	}

	public void updateAllExpressionsList() {
		allExpressionsList.clear();
		allExpressionsAndMessagesList.clear();
		// Later puts replace earlier ones. Rule-level entries from the parent go in first and this
		// level's expressions override them. Each message then removes a same-named expression
		// from the expression-only map and replaces it in the combined one. Example: a rule-level
		// x and a message x here leave x out of allExpressionsList but list message x in
		// allExpressionsAndMessagesList.
		HashMap expressionsByName = new HashMap(4);
		HashMap expressionsAndMessagesByName = new HashMap(4);

		if (parent!=null){
			for (ExpressionHelper mExp : parent.getRuleLevelExpressions()) {
				expressionsByName.put(mExp.getName(), mExp);
			}
			for (ExpressionHelper mExp : parent.getAllExpressionsInRule()) {
				expressionsAndMessagesByName.put(mExp.getName(), mExp);
			}
		}
			
		for (Expression mExp : currentExpressions) {
			boolean isSameAsSystemVar = isSameAsSystemVar(mExp.getName(),
					parent.getRule());
			ExpressionHelper newHelper = new ExpressionHelper(mExp,
					isSameAsSystemVar);
			expressionsByName.put(mExp.getName(), newHelper);
			expressionsAndMessagesByName.put(mExp.getName(), newHelper);
		}
		for (Message mMsg : currentMessages) {
			boolean isSameAsSystemVar = isSameAsSystemVar(mMsg.getName(),
					parent.getRule());
			if (expressionsByName.containsKey(mMsg.getName())) {
				expressionsByName.remove(mMsg.getName());
			}
			expressionsAndMessagesByName.put(mMsg.getName(), new ExpressionHelper(mMsg,
					isSameAsSystemVar));
		}
		Collection<ExpressionHelper> nValues = expressionsByName.values();
		allExpressionsList.addAll(nValues);
		allExpressionsAndMessagesList.addAll(expressionsAndMessagesByName.values());
	}

	public void setExpressionsAndMessages(Set<Expression> expressions,
			Set<Message> messages) {
		// The given sets are kept themselves, not copied, so later adds and removals here change
		// the caller's sets too.
		currentExpressions = expressions;
		currentMessages = messages;
		
		// The flag is only raised here; getHasExpression reads currentList instead.
		if((currentExpressions != null) && (currentExpressions.size() > 0)) {
			setHasExpression(true);
		} 
		
		if((currentMessages != null) && (currentMessages.size() > 0) ) {
			setHasExpression(true);
		}
		

		// Expressions are added before messages, so a message sharing a name with an expression
		// replaces it in currentList.
		ArrayList<ExpressionHelper> cList = new ArrayList<ExpressionHelper>();
		if (expressions != null) {
			for (Expression expression : expressions) {
				boolean isSameAsSystemVar = isSameAsSystemVar(
						expression.getName(), parent.getRule());
				cList.add(new ExpressionHelper(expression, isSameAsSystemVar));
			}
		}
		if (messages != null) {
			for (Message message : messages) {
				boolean isSameAsSystemVar = isSameAsSystemVar(
						message.getName(), parent.getRule());
				cList.add(new ExpressionHelper(message, isSameAsSystemVar));
			}
		}

		setCurrentList(cList);
	}

	public ArrayList getAllExpressionsInSeverity() {
		ArrayList mList = new ArrayList();
		mList.addAll(currentExpressions);
		mList.addAll(currentMessages);
		return mList;
	}

	/**
	 * Writes back sets rebuilt from currentList, so the severity gets exactly the variables the
	 * list shows.
	 */
	public void updateExpressionAndMessage (){
		// The severity may be conditional or unconditional.
		UnconditionalSeverity mySeverity = this.getSeverity();
		if (mySeverity != null) {
			mySeverity.setExpressions(this.getExpressions());
			mySeverity.setMessages(this.getMessages());
		}
	}
	
	/**
	 * Rechecks each helper against the rule's current predefined names. Putting back an existing
	 * key does not change the map's structure, so iterating its key set stays valid.
	 */
	public void updateIsSameAsSystemVarList() {
		if (currentList != null) {
			for (String eName : currentList.keySet()) {
				ExpressionHelper hp = currentList.get(eName);
				hp.setSameAsSystemVar(isSameAsSystemVar(eName, parent.getRule()));
				currentList.put(eName, hp);
			}
		}
	}

	
	private void setCurrentList(ArrayList<ExpressionHelper> cList) {
		currentList.clear();
		if (cList != null) {
			for (ExpressionHelper hp : cList) {
				currentList.put(hp.getName(), hp);
			}
		}
		updateAllExpressionsList();
	}
	
	/**
	 * Selects by the runtime type of each original variable rather than by the expression type
	 * code used elsewhere.
	 */
	private Set<Expression> getExpressions() {
		Set<Expression> set = CollectionFactory.getSet();
		for (ExpressionHelper helper : currentList.values()) {
			Variable variable = helper.getOriginal();
			if (variable instanceof Expression) {
				set.add((Expression) variable);
			}
		}
		return set;
	}

	private Set<Message> getMessages() {
		Set<Message> set = CollectionFactory.getSet();
		for (ExpressionHelper helper : currentList.values()) {
			Variable variable = helper.getOriginal();
			if (variable instanceof Message) {
				set.add((Message) variable);
			}
		}
		return set;
	}

	public void addNew(Rule rFactory) {

		// Any existing entry with the new variable's name is removed from currentList and from its
		// set first, so reusing a name replaces the old variable.
		Variable v = newExpression.getNewExpression(rFactory);

		boolean isSameAsSystemVar = isSameAsSystemVar(v.getName(), rFactory);
		ExpressionHelper newHelper = new ExpressionHelper(v,isSameAsSystemVar);
		ExpressionHelper deleteHelper = currentList.remove(newHelper.getName());
		if (deleteHelper != null) {
			if (deleteHelper.getExpressionType() == RuleActionConstants.EXPRESSION_MESSAGE) {
				currentMessages
						.remove((Message) deleteHelper.getOriginal());
			} else if (deleteHelper.getExpressionType() == RuleActionConstants.EXPRESSION_EXPRESSION) {
				currentExpressions
						.remove((Expression) deleteHelper.getOriginal());
			}
		}

		if (newHelper.getExpressionType() == RuleActionConstants.EXPRESSION_MESSAGE) {
			currentMessages.add((Message) newHelper
					.getNewExpression(rFactory));
		} else if (newHelper.getExpressionType() == RuleActionConstants.EXPRESSION_EXPRESSION) {
			currentExpressions.add((Expression) newHelper
					.getNewExpression(rFactory));
		}

		// After the swap, currentList and the sets both hold the new variable, and the severity
		// receives the updated sets.
		currentList.put(newHelper.getName(), newHelper);
		this.getSeverity().setMessages(currentMessages);
		this.getSeverity().setExpressions(currentExpressions);

		newExpression.clearAll();
		updateAllExpressionsList();
	}
	
	/**
	 * True only when the name equals one of the rule's predefined variable names; a null name
	 * gives false.
	 */
	private boolean isSameAsSystemVar(String originalVarName, Rule rule) {
		if (originalVarName != null) { 
			for (String pVar : rule.getPreDefinedVariableNames()) {
				if ((pVar != null) && (pVar.equals(originalVarName))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Each selected string indexes the sorted list from getCurrentList, and currentList is not
	 * changed inside the loop, so every index refers to one ordering. A non-numeric or
	 * out-of-range entry throws, is logged at debug level and is skipped. Example: with three
	 * items and selection [0, 5], only the first item is removed. currentList is then rebuilt from
	 * the remaining sets.
	 */
	public void deleteSelected() {
		for (String selectedItem : getSelectedExpressions()) {
			if (selectedItem != null) {
				try {
					int selectedIndex = Integer.parseInt(selectedItem);
					ExpressionHelper mHelper = getCurrentList()
							.get(selectedIndex);
					if (mHelper != null) {
						if (mHelper.getExpressionType() == RuleActionConstants.EXPRESSION_MESSAGE) {
							currentMessages.remove((Message) mHelper
									.getOriginal());
						} else if (mHelper.getExpressionType() == RuleActionConstants.EXPRESSION_EXPRESSION) {
							currentExpressions.remove((Expression) mHelper
									.getOriginal());
						}
					}
				} catch (Exception e) {
					CAT.debug(
							"SeverityRuleHelper.deleteSelected contained incorrect index",
							e);
				}
			}
		}
		this.getSeverity().setMessages(currentMessages);
		this.getSeverity().setExpressions(currentExpressions);
	
		ArrayList<ExpressionHelper> cList = new ArrayList<ExpressionHelper>();
		for (Expression expression : currentExpressions) {
			boolean isSameAsSystemVar = isSameAsSystemVar(
					expression.getName(), parent.getRule());
			cList.add(new ExpressionHelper(expression, isSameAsSystemVar));
		}
		for (Message message : currentMessages) {
			boolean isSameAsSystemVar = isSameAsSystemVar(
					message.getName(), parent.getRule());
			cList.add(new ExpressionHelper(message, isSameAsSystemVar));
		}
		setCurrentList(cList);
		
		selectedExpressions.clear();
	}
	
	public boolean getCanDelete() {
		boolean canCreate = false;
		if (currentList.size() == 0) {
			canCreate = false;
		} else {
			canCreate = true;
		}
		return canCreate;
	}
	
	public boolean getCanAdd() {
		boolean canCreate = false;
		if (newExpression.isValid()) {
			canCreate = true;
		} else {
			canCreate = false;
		}
		return canCreate;
	}

	/**
	 * Builds a fresh sorted copy on each call; helpers the comparator finds equal appear once.
	 */
	public ArrayList<ExpressionHelper> getCurrentList() {
		TreeSet returnTree = new TreeSet<ExpressionHelper>(
				new ExpressionHelperComparator());
		if (currentList != null)
			returnTree.addAll(currentList.values());
		return new ArrayList<ExpressionHelper>(returnTree);
	}

	/**
	 * Based on currentList alone, regardless of the flag set by setExpressionsAndMessages.
	 */
	@Override
	public boolean getHasExpression() {
		if (currentList == null) {
			return false;
		}
		if (currentList.size() > 0) {
			return true;
		}
		return false;
	}

	public ExpressionHelper getNewExpression() {
		return newExpression;
	}

	public List<String> getSelectedExpressions() {
		return selectedExpressions;
	}

	public void setSelectedExpressions(List<String> selectedExpressions) {
		this.selectedExpressions = selectedExpressions;
	}

	public Set<ExpressionHelper> getAllExpressionsList() {
		return allExpressionsList;
	}
	
	public Set<ExpressionHelper> getAllExpressionsAndMessagesList() {
		return allExpressionsAndMessagesList;
	}
}
