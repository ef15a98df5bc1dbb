/*
 * Mutable rule contract that adds setters, validation and part factories to the read-only RuleInfo
 * view. The trigger mode is set through one of three setters: setTimeDriven with a firing
 * interval, setDataDriven with no argument, or setEventDriven with an entity name. Factory methods
 * build expressions, messages, firing filters and the undefined severity, which the matching
 * setters then attach.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;

public interface Rule extends RuleInfo {
	void setName( String newName	);
	void setComments( String newComment	);
	void setScopingQuery( String newScopingQuery );
	void setTimeDriven( long firingInterval	);
	void setDataDriven();
	void setEventDriven( String entName );
	void setHelp( String name );
	void setExpressions( Set<Expression> expressions );
	void setMessages( Set<Message> messages );
	void setEffectiveScheduleIds( Set<String> ids );
	void setBlackOutScheduleIds( Set<String> ids );
	void setFiringFilters( Set<FiringFilter> filters );
	void setUndefined( UnconditionalSeverity undefined );
	/**
	 * validate can report failure through RuleValidationException as well as through its boolean
	 * result, so callers must handle both.
	 */
	boolean validate() throws RuleValidationException;
	void setTriggerWithoutData( boolean trigger );
	void setSuspended( boolean isSuspended );
	
	String getHelp();
	Set<Expression> getExpressions();
	Set<Message> getMessages();
	Set<String> getEffectiveScheduleIds();
	Set<String> getBlackOutScheduleIds();
	Set<FiringFilter> getFiringFilters();
	UnconditionalSeverity getUndefined();
	long getFiringInterval();
	boolean isActionsSuspended();
	boolean isAlarmsSuspended();
	Date getActionsSuspendedTill();
	Date getAlarmsSuspendedTill();
	boolean isTriggerWithoutData();
	String getTriggeringEventName();

	Set<String> getPreDefinedVariableNames();
	boolean isSuspended();
	Timestamp getLastChanged();
    UnconditionalSeverity createUndefinedSeverity();
    Expression createExpression(String name2, String expr2);
    Message createMessage(String severity2, String text2);
    HitRateFiringFilter createHitRateFiringFilter(int hitCount, int minutes);
    InstantiationDelayFiringFilter createInstantiationDelayFiringFilter(long delay);

    public Object getEntityObject(); 
}
