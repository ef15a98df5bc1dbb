package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.rule.rule.FiringStrategy;
import com.raldaro.nitro.service.rule.rule.HitRateFiringStrategy;
import com.raldaro.nitro.service.rule.rule.InstantiationDelayFiringStrategy;
import com.raldaro.nitro.service.rule.rule.Rulette;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.rule.rule.TopologyQuery;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.Expression;
import com.raldaro.nitro.service.sl.interfaces.rule.FiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.HitRateFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.InvalidExpressionException;
import com.raldaro.nitro.service.sl.interfaces.rule.InstantiationDelayFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleConfig;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationEmptyEnabledConditionException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationNameEmptyException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationNoConditionException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationScopingQueryEmptyException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuletteStats;
import com.raldaro.nitro.service.sl.interfaces.rule.UnconditionalSeverity;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a relatively complete view of a rule and includes the
 * ability to change all aspects of the rule. For more summarized information,
 * see {@link RuleInfo}.
 * 
 */
public abstract class RuleBean extends RuleInfoBean implements Rule {

	public RuleBean(com.raldaro.nitro.service.rule.rule.Rule rule) {
		super(rule);
	}

	/*
	 * === Access to internal/hidden domain-object fields ===
	 * 
	 * the only accessible fields show those supported by this API.
	 */

	public Object getEntityObject() {
		return mRule;
	}

	/*
	 * create setter and getters
	 */

	public void setName(String name) {
		mRule.setName(name);
	}

	public void setComments(String comments) {
		mRule.setComments(comments);
	}

	/**
	 * A null query clears the domain query, and validate then fails for severity family rules.
	 */
	public void setScopingQuery(String scopingQuery) {
		if (scopingQuery != null) {
			mRule.setDomainQuery(new TopologyQuery(scopingQuery));
		} else {
			mRule.setDomainQuery(null);
		}
	}

	public void setTimeDriven(long firingInterval) {
		mRule.setTimeDriven(firingInterval);
	}

	public void setDataDriven() {
		mRule.setDataDriven();
	}

	public void setEventDriven(String eventName) {
		mRule.setEventDriven(eventName);
	}

	public void setHelp(String help) {
		mRule.setHelp(help);
	}

	/**
	 * Elements must be ExpressionBean instances, and the whole expression set on the rule is
	 * replaced, not merged.
	 */
	public void setExpressions(Set<Expression> expressions) {

		// create Set<Expression>
		Set<com.raldaro.nitro.service.rule.expression.Expression> newExpressions = new HashSet<com.raldaro.nitro.service.rule.expression.Expression>(
				4);

		// build newExpressions
		for (Expression expression : expressions) {
			newExpressions
					.add((com.raldaro.nitro.service.rule.expression.Expression) (((ExpressionBean) expression)
							.getEntityObject()));
		}

		// set newExpressions
		mRule.setExpressions(newExpressions);
	}

	public void setMessages(Set<Message> messages) {

		// create Set<Message>
		Set<com.raldaro.nitro.service.rule.expression.Message> newMessages = new HashSet<com.raldaro.nitro.service.rule.expression.Message>(
				4);

		// build newMessages
		for (Message message : messages) {
			newMessages
					.add((com.raldaro.nitro.service.rule.expression.Message) (((MessageBean) message)
							.getEntityObject()));
		}

		// set newMessages
		mRule.setMessages(newMessages);
	}

	public void setEffectiveScheduleIds(Set<String> scheduleIDs) {
		mRule.setEffectiveScheduleIds(scheduleIDs);
	}

	public void setBlackOutScheduleIds(Set<String> scheduleIDs) {
		mRule.setBlackOutScheduleIds(scheduleIDs);
	}

	/**
	 * Only wrappers from createHitRateFiringFilter or createInstantiationDelayFiringFilter should
	 * be passed; any other FiringFilter fails the cast.
	 */
	public void setFiringFilters(Set<FiringFilter> filters) {

		// create Set<FiringStrategy>
		Set<FiringStrategy> newFiringStrategies = new HashSet<FiringStrategy>(4);

		// build newFiringStrategies
		for (FiringFilter filter : filters) {
			newFiringStrategies.add(((FiringFilterBean) filter).getEntityObject());
		}

		// set newFiringStrategies
		mRule.setFiringStrategies(newFiringStrategies);
	}

	public Set<Expression> getExpressions() {
		// create expressions 
		Set<Expression> expressions = new HashSet<Expression>(4);

		// set expressions
		for (com.raldaro.nitro.service.rule.expression.Expression expression : mRule.getExpressions()) {
			expressions.add(new ExpressionBean(expression));
		}

		// return expressions
		return expressions;
	}

	public Set<Message> getMessages() {
		// create messages 
		Set<Message> messages = new HashSet<Message>(4);

		// set messages
		for (com.raldaro.nitro.service.rule.expression.Message message : mRule.getMessages()) {
			messages.add(new MessageBean(message));
		}

		// return messages
		return messages;
	}

	public Set<String> getEffectiveScheduleIds() {
		return mRule.getEffectiveScheduleIds();
	}

	public Set<String> getBlackOutScheduleIds() {
		return mRule.getBlackOutScheduleIds();
	}

	public Set<FiringFilter> getFiringFilters() {
		// create filters 
		Set<FiringFilter> filters = new HashSet<FiringFilter>(4);

		// set filters
		for (FiringStrategy strategy : mRule.getFiringStrategies()) {
			// An unknown strategy type gives null here, and that null is added to the returned
			// set.
			FiringFilter filter = createFiringFilter(strategy);
			filters.add(filter);
		}

		// return filters
		return filters;
	}

	/**
	 * Registers an expression with the rule
	 * 
	 * @param name
	 *            name of the expression
	 * @param text
	 *            text of the expression
	 * @return the expression that was created
	 */
	public Expression createExpression(String name, String text) {
		// The expression is not attached to the rule until it is passed to setExpressions.
		return new ExpressionBean(new com.raldaro.nitro.service.rule.expression.Expression(name, text));
	}

	/**
	 * Registers a message with the rule
	 * 
	 * @param name
	 *            String that is name of the message
	 * @param text
	 *            String that is text of message
	 * @return The message that was created
	 */
	public Message createMessage(String name, String text) {
		return new MessageBean(new com.raldaro.nitro.service.rule.expression.Message(name, text));
	}

	/**
	 * Only the two known strategy types are mapped; any other type trips the assertion when
	 * assertions are on and returns null otherwise.
	 */
	protected FiringFilter createFiringFilter(FiringStrategy strategy) {
		if (strategy instanceof InstantiationDelayFiringStrategy) {
			return new InstantiationDelayFiringFilterBean((InstantiationDelayFiringStrategy) strategy);
		} else if (strategy instanceof HitRateFiringStrategy) {
			return new HitRateFiringFilterBean((HitRateFiringStrategy) strategy);
		}
		assert false;
		return null;
	}

	/**
	 * Creates a hit rate firing strategy.
	 * 
	 * @param hitThreshold
	 *            monitored hit threshold
	 * @param windowSize
	 *            monitor window size
	 * @return the created filter
	 */
	public HitRateFiringFilter createHitRateFiringFilter(int hitThreshold, int windowSize) {
		return new HitRateFiringFilterBean(new HitRateFiringStrategy(hitThreshold, windowSize));
	}

	/**
	 * Creates an instantiation Delay Firing strategy
	 * 
	 * @param delayPeriod
	 *            delay period
	 * @return the created filter
	 */
	public InstantiationDelayFiringFilter createInstantiationDelayFiringFilter(long delayPeriod) {
		return new InstantiationDelayFiringFilterBean(new InstantiationDelayFiringStrategy(delayPeriod));
	}

	/**
	 * Creates a severity that represents <i>UNDEFINED</i>,
	 * 
	 * @return undefined-severity.
	 */
	public UnconditionalSeverity createUndefinedSeverity() {
		return new UnconditionalSeverityBean(
				new com.raldaro.nitro.service.rule.rule.UnconditionalSeverity(
						Severity.SEVERITY_UNDEFINED));
	}

	/**
	 * set undefined-severity
	 * 
	 * @param severity
	 *            unconditional severity
	 */
	public void setUndefined(UnconditionalSeverity severity) {
		setUnconditionalSeverity(severity, Severity.SEVERITY_UNDEFINED);
	}

	/**
	 * @return the definition of unconditional-undefined-severity
	 */
	public UnconditionalSeverity getUndefined() {
		return getUnconditionalSeverity(Severity.SEVERITY_UNDEFINED);
	}

	protected void setConditionalSeverity(ConditionalSeverity severity, int level) {

		// The map is changed in place and then set back, so the rule is told about the change even
		// if the getter returns its own map.
		Map<Integer, Severity> severities = mRule.getSeverities();
		// The bean's severity must be conditional, or later casts in validate and
		// ConditionalSeverityBean will fail.
		severities.put(level, ((ConditionalSeverityBean) severity).getEntityObject());
		mRule.setSeverities(severities);
	}

	protected void setUnconditionalSeverity(UnconditionalSeverity severity, int level) {

		Map<Integer, Severity> severities = mRule.getSeverities();
		severities.put(level, ((UnconditionalSeverityBean) severity).getEntityObject());
		mRule.setSeverities(severities);
	}

	/**
	 * get wrapper object for specified level
	 * 
	 * @param level
	 *            severity level
	 */
	public ConditionalSeverity getConditionalSeverity(int level) {
		Map<Integer, Severity> severities = mRule.getSeverities();
		if (severities.get(level) == null) {
			return null;
		}
		// This does not check that the stored severity is conditional; a mismatch only fails later
		// when the condition is read.
		return new ConditionalSeverityBean(severities.get(level));
	}

	/**
	 * get wrapper object for specified level
	 * 
	 * @param level
	 *            severity level
	 */
	public UnconditionalSeverity getUnconditionalSeverity(int level) {
		Map<Integer, Severity> severities = mRule.getSeverities();
		if (severities.get(level) == null) {
			return null;
		}
		return new UnconditionalSeverityBean(severities.get(level));
	}

	/**
	 * Checks run in this order and the first failure throws: name, then scoping query for severity
	 * families, then empty enabled conditions, then at least one usable condition.
	 */
	public boolean validate() throws RuleValidationException {

		// name is mandatory
		if (isEmpty(mRule.getName())) {
			throw new RuleValidationNameEmptyException("Rule name cannot be empty");
		}

		// for "severity family" bindings, the scope query is also mandatory
		if (isSeverityFamily() 
				&& (mRule.getDomainQuery() == null || isEmpty(mRule.getDomainQuery().getQueryText()))) {
			throw new RuleValidationScopingQueryEmptyException("Scoping query cannot be empty");
		}

		// severity family rules must have at least one condition defined with non-disabled severity.
		boolean hasAnyCondition = false;
		Map<Integer, Severity> severities = mRule.getSeverities();

		// iterate through all the severities and the conditions in them
		for (Severity severity : severities.values()) {
			if (severity instanceof com.raldaro.nitro.service.rule.rule.ConditionalSeverity) {
				String condition = ((com.raldaro.nitro.service.rule.rule.ConditionalSeverity) severity).getCondition()
						.getText();
				// Only an enabled severity with an empty condition is an error; disabled ones may
				// stay blank.
				if (condition == null || condition.equals("")) {   // look for ones with empty conditions

					// we have an empty condition. This should not matter if the condition
					// is disabled. Verify that here.
					if (!severity.isDisabled()) {
						throw new RuleValidationEmptyEnabledConditionException("Condition cannot be empty");
					}


				} else {

					// it is not empty. latch on if the enabled condition is also true
					if (!severity.isDisabled()) {
						hasAnyCondition = true;
					}
				}
			}
		}
		// Non-family rules pass even with no conditions; only severity families need one enabled,
		// non-empty condition.
		if (isSeverityFamily() && !hasAnyCondition) {
			throw new RuleValidationNoConditionException("Severity Family Rule must have at least one condition defined");
		}
		return true;
	}

	public void setTriggerWithoutData(boolean triggerWithoutData) {
		mRule.setTriggerWithoutData(triggerWithoutData);
	}

	public void setSuspended(boolean suspended) {
		mRule.setSuspended(suspended);
	}

	public String getHelp() {
		return mRule.getHelp();
	}

	/**
	 * @return true if string is null or is an empty string
	 */
	protected boolean isEmpty(String string) {
		return string == null || string.equals("");
	}

	public long getFiringInterval() {
		return mRule.getFiringInterval();
	}

	public boolean isTriggerWithoutData() {
		return mRule.isTriggerWithoutData();
	}

	public String getTriggeringEventName() {
		return mRule.getTriggeringEventName();
	}

	public Set<String> getPreDefinedVariableNames() {
		return mRule.getPreDefinedVariableNames();
	}

	public String getTriggeringScheduleId() {
		return mRule.getTriggeringScheduleId();
	}

	public void setScheduleDriven(String scheduleId) {
		mRule.setScheduleDriven(scheduleId);
	}

	/**
	 * One entry per rulette of the running rule; a rule that is not running has none.
	 */
	public Set<RuletteStats> getRulettesStatistics() {
		Set<RuletteStats> stats = new HashSet<RuletteStats>(4);
		if (mRule.getRunning()) {
			for (Rulette rulette : mRule.getRulettes()) {
				stats.add(new RuletteStatsBean(rulette));
			}
		}
		return stats;
	}

	/**
	 * Every registry variable can be referenced from a rule, so these are all registry variable
	 * names.
	 */
	public Set<String> getRegistryVariables() {
		return new HashSet<String>(ServiceLocatorFactory.getLocator().getRegistryService().getAllRegistryVariableNames());
	}

	public RuleConfig getConfig(TopologyObject topologyInstance) {
		return new RuleConfigBean(mRule.getId(), topologyInstance, mRule.getInstanceEnabled(topologyInstance.getUniqueId()));
	}

	public boolean isDisabled(TopologyObject instance, Date date) {
		return mRule.isDisabled(instance.getUniqueId(), date.getTime());
	}

	/**
	 * Checked the same way as RuleService.validateExpression.
	 */
	public void validateExpression(String name, String query) throws InvalidExpressionException {
		ServiceLocatorFactory.getLocator().getRuleService().validateExpression(name, query);
	}

    /**
     * Returns the rule's creation timestamp, so editing the rule does not change this value.
     */
    public Timestamp getLastChanged() {
        return mRule.getCreatedTimestamp();
    }

}
