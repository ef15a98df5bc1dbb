/*
 * Named schedule wrapper that holds an inner schedule, set through setSchedule and returned by
 * getSchedule. It also has a name and a description and can create union schedules.
 */
package com.raldaro.nitro.service.sl.interfaces.schedule;

import java.sql.Timestamp;

public interface NamedScheduleInterface extends UIWrapperScheduleInterface, ScheduleInfo {
	UnionScheduleInterface createUnionSchedule();
	ScheduleInterface getSchedule();
    void setSchedule( UIWrapperScheduleInterface newSchedule );
	String getDescription();
    void setDescription( String newDesc );
    void setName( String newName );
    
    public Timestamp getLastChanged();
}
