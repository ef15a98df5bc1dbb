/*
 * Supplies the schedule grid with its data rows, built from the schedule service and wrapped one
 * per schedule in ScheduleGridBean. addRows loads every schedule at once, while makeRow(String)
 * rebuilds a single row by id through editSchedule. Both services are injected through the
 * setters; the security service is only held here so that ScheduleGridServer can read it when it
 * builds per-row permissions.
 */
package com.raldaro.nitro.admin.ui.data.schedule.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.Collection;

public class ScheduleGridDataOwner extends GridDataOwner {
	private static final LogCategory CAT = LogCategory.getInstance(ScheduleGridDataOwner.class);
	private ISecurityService securityService;
	private ScheduleServiceInterface scheduleService;
	
	@Override
	protected GridDataRow makeRow(String id) throws RuntimeException {
        try {
            NamedScheduleInterface sInfo = scheduleService.editSchedule(id);
            return makeRow(sInfo);
        } catch (Exception e) {
            CAT.debug("Exception in makeRow", e);
        }
        return null;
	}

	private GridDataRow makeRow(NamedScheduleInterface schedule) {
	    return new ScheduleGridBean(schedule);
	}
	
	@Override
	protected void addRows() {
		// Nothing is loaded until the schedule service is injected, and hasRows() from the
		// superclass gates the load as well.
		if( (scheduleService != null) && hasRows() ) {
			Collection<NamedScheduleInterface> scheduleInfos = scheduleService.getAllSchedules();
			if(scheduleInfos != null) {
                for( NamedScheduleInterface sInfo : scheduleInfos) {
                    // Each schedule is added on its own, so one bad entry is skipped instead of
                    // aborting the list. A null element, for instance, throws in the
                    // ScheduleGridBean constructor when it reads getId(), and is logged and left
                    // out.
                    try {
                        readRows().add(makeRow(sInfo));
                    } catch (Exception e) {
                        CAT.debug("error creating makeRow for schedule", e);
                    }
                }
			}
		}		
	}

	public void setSecurityService(ISecurityService bean) {
		securityService = bean;		
	}
	
	public ISecurityService getSecurityService(){
		return securityService;
	}
	
	public void setScheduleService(ScheduleServiceInterface scheduleService) {
		this.scheduleService = scheduleService;
	}

	public ScheduleServiceInterface getScheduleService() {
		return scheduleService;
	}
}
