package com.raldaro.nitro.service.sl.interfaces.rule;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;

/**
 * This interface declares general rule properties, that are set explicitly for the rule.
 */
public interface Rule extends RuleInfo {

    /**
     * Method setName.
     * @param name String
     */
    void setName(String name);

    /**
     * Method setComments.
     * @param comments String
     */
    void setComments(String comments);

    /**
     * Method setScopingQuery.
     * @param scopingQuery String
     */
    void setScopingQuery(String scopingQuery);

    /**
     * Method setTimeDriven.
     * @param firingInterval long
     */
    void setTimeDriven(long firingInterval);

    /**
     * Method setDataDriven.
     */
    void setDataDriven();

    /**
     * Method setEventDriven.
     * @param triggeringEventName String
     */
    void setEventDriven(String triggeringEventName);

    /**
     * Method setScheduleDriven.
     * @param triggeringScheduleId String
     */
    void setScheduleDriven(String triggeringScheduleId);

    /**
     * Method setHelp.
     * @param help String
     */
    void setHelp(String help);

    /**
     * Method setExpressions.
     * @param expressions Set<Expression>
     */
    void setExpressions(Set<Expression> expressions);

    /**
     * Method setMessages.
     * @param messages Set<Message>
     */
    void setMessages(Set<Message> messages);

    /**
     * Method setEffectiveScheduleIds.
     * @param effectiveScheduleIds Set<String>
     */
    void setEffectiveScheduleIds(Set<String> effectiveScheduleIds);

    /**
     * Method setBlackOutScheduleIds.
     * @param blackOutScheduleIds Set<String>
     */
    void setBlackOutScheduleIds(Set<String> blackOutScheduleIds);

    /**
     * Method setFiringFilters.
     * @param firingFilters Set<FiringFilter>
     */
    void setFiringFilters(Set<FiringFilter> firingFilters);

    /**
     * Method setUndefined.
     * @param undefined UnconditionalSeverity
     */
    void setUndefined(UnconditionalSeverity undefined);

    /**
     * Method validate.
     * @return boolean
     */
    boolean validate() throws RuleValidationException;

    /**
     * Method setTriggerWithoutData.
     * @param triggerWithoutData boolean
     */
    void setTriggerWithoutData(boolean triggerWithoutData);

    /**
     * Method setSuspended.
     *
     * @param isSuspended boolean
     */
    @Deprecated
    void setSuspended(boolean isSuspended);

    /**
     * Method getHelp.
     * @return String
     */
    String getHelp();

    /**
     * Method getExpressions.
     * @return Set<Expression>
     */
    Set<Expression> getExpressions();

    /**
     * Method getMessages.
     * @return Set<Message>
     */
    Set<Message> getMessages();

    /**
     * Method getEffectiveScheduleIds.
     * @return Set<String>
     */
    Set<String> getEffectiveScheduleIds();

    /**
     * Method getBlackOutScheduleIds.
     * @return Set<String>
     */
    Set<String> getBlackOutScheduleIds();

    /**
     * Method getFiringFilters.
     * @return Set<FiringFilter>
     */
    Set<FiringFilter> getFiringFilters();

    /**
     * Method getUndefined.
     * @return UnconditionalSeverity
     */
    UnconditionalSeverity getUndefined();

    /**
     * Method getFiringInterval.
     * @return long
     */
    long getFiringInterval();

    /**
     * Method isActionsSuspended.
     * @return boolean
     */
    @Override
    boolean isActionsSuspended();

    /**
     * Method isAlarmsSuspended.
     * @return boolean
     */
    @Override
    boolean isAlarmsSuspended();

    /**
     * Method getActionsSuspendedTill.
     * @return Date
     */
    @Override
    Date getActionsSuspendedTill();

    /**
     * Method getAlarmsSuspendedTill.
     * @return Date
     */
    @Override
    Date getAlarmsSuspendedTill();

    /**
     * Method isTriggerWithoutData.
     * @return boolean
     */
    boolean isTriggerWithoutData();

    /**
     * Method getTriggeringEventName.
     * @return String
     */
    String getTriggeringEventName();

    /**
     * Method getTriggeringScheduleId.
     * @return String
     */
    String getTriggeringScheduleId();

    /**
     * Method getPreDefinedVariableNames.
     * @return Set<String>
     */
    Set<String> getPreDefinedVariableNames();

    /**
     * Method isSuspended.
     * @return boolean
     */
    @Override
    boolean isSuspended();

    /**
     * Time of the rule's last change, as a SQL timestamp rather than the Date used by the
     * suspension getters.
     */
    Timestamp getLastChanged();

    /**
     * Statistics per rulette of this rule, returned as a set, so duplicates collapse under the
     * element type's equality.
     */
    Set<RuletteStats> getRulettesStatistics();

    /**
     * Returns set of names, allowed to reference registry.
     * @return set of names, allowed to reference registry
     */
    Set<String> getRegistryVariables();

    /**
     * Factory for the undefined-severity value that setUndefined takes, so callers need not name
     * an implementation class.
     */
    UnconditionalSeverity createUndefinedSeverity();
    
    /**
     * Factory for an Expression with the given name and text. Use it to build elements for
     * setExpressions without naming an implementation class.
     */
    Expression createExpression(String name, String expression);
     
    /**
     * Factory for a Message with the given name and text. Use it to build elements for
     * setMessages.
     */
    Message createMessage(String name,String text);
  
    /**
     * Factory for a firing filter built from a hit count and a span, for use with
     * setFiringFilters. Neither argument is range-checked here.
     */
    HitRateFiringFilter createHitRateFiringFilter(int numberOfHits, int span);
     
    /**
     * Factory for a firing filter that delays instantiation by the given amount, for use with
     * setFiringFilters.
     */
    InstantiationDelayFiringFilter createInstantiationDelayFiringFilter(long delay);
 
    /**
     * Method getConfig.
     * @param topologyInstance TopologyObject
     * @return RuleConfig
     */
    RuleConfig getConfig(TopologyObject topologyInstance);
    
    /**
     * Unlike isSuspended, this asks about one topology instance at a given date, so the answer can
     * differ between instances and over time.
     */
    boolean isDisabled(TopologyObject instance, Date date);
    
    /**
     * Returns entity object used to construct instance of facade.
     * @return entity object used to construct instance of facade
     */
    Object getEntityObject();
    
    /**
     * Method validateExpression.
     * @param name String
     * @param query String
     * @throws InvalidExpressionException
     */
    void validateExpression(String name, String query) throws InvalidExpressionException;    
}
