/*
 * Implements the schedule service layer over a ScheduleServiceMBean. It turns NamedSchedule
 * entities from that service into NamedScheduleBean wrappers, or, for the info listing and
 * getByID, into SimpleScheduleInfoBean snapshots. The MBean must be injected through
 * setScheduleServiceMBean before any other call, since every operation goes through it. Most
 * failures are caught and rethrown as the service-layer exception for that operation, while the
 * three list methods let exceptions propagate unwrapped.
 */
package com.raldaro.nitro.service.sl.impl.schedule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.impl.AbstractServiceBean;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleCreateException;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleDeleteException;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleSaveException;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * @see ScheduleServiceInterface for documentation of this class
 */
public class ScheduleServiceBean extends AbstractServiceBean implements ScheduleServiceInterface {

    private static final LogCategory CAT = LogCategory.getInstance(ScheduleServiceBean.class);

    /**
     * service mbean for doing operations against schedules
     */
    private ScheduleServiceMBean scheduleService;

    public NamedScheduleInterface createNamedSchedule(String name) throws ScheduleCreateException {
        // Catches Exception, not Throwable, so Errors from the MBean pass through unwrapped,
        // unlike in the lookup, delete and save methods.
        try {
            return new NamedScheduleBean(scheduleService.createSchedule(name));
        } catch (Exception e) {
            throw new ScheduleCreateException(e);
        }
    }

    /**
     * this method returns scheduleinfos.
     **/
    public Collection<ScheduleInfo> getAllSchedulesInfo() {
        Collection<NamedSchedule> schedules = scheduleService.getAllSchedules();

        // Sized to the source collection; the order follows the MBean collection's iteration
        // order.
        Collection<ScheduleInfo> schedulesInfo = new ArrayList<ScheduleInfo>(schedules.size());

        for (NamedSchedule schedule : schedules) {
            schedulesInfo.add(wrapScheduleInfo(schedule));
        }

        return schedulesInfo;
    }

    public Collection<NamedScheduleInterface> getAllSchedules() {
        Collection<NamedSchedule> schedules = scheduleService.getAllSchedules();
        Collection<NamedScheduleInterface> schedulesInfo = new ArrayList<NamedScheduleInterface>(schedules.size());
        for (NamedSchedule schedule : schedules) {
            schedulesInfo.add(new NamedScheduleBean(schedule));
        }
        return schedulesInfo;
    }

    private ScheduleInfo wrapScheduleInfo(NamedSchedule schedule) {
        return new SimpleScheduleInfoBean(schedule);
    }

    public NamedScheduleInterface getSchedule(String scheduleId) throws ScheduleNotFoundException {
        // Same lookup as editSchedule: both return a new wrapper built from
        // scheduleService.get(id).
        return editSchedule(scheduleId);
    }

    public NamedScheduleInterface getScheduleVersion(String versionId) throws ScheduleNotFoundException {
        try {
            return new NamedScheduleBean(this.scheduleService.getVersion(versionId));
        } catch (Throwable e) {
            throw new ScheduleNotFoundException(e);
        }
    }

    public NamedScheduleInterface getSchedule(String scheduleId, Date specificTime) throws ScheduleNotFoundException {
        try {
            // Asks the MBean for the schedule as it stood at specificTime. Any Throwable from the
            // lookup surfaces as ScheduleNotFoundException.
            return new NamedScheduleBean(this.scheduleService.get(scheduleId, specificTime));
        } catch (Throwable e) {
            throw new ScheduleNotFoundException(e);
        }
    }

    public List<NamedScheduleInterface> getVersionChanges(String scheduleId, Date startTime, Date endTime) {
        List<NamedScheduleInterface> returnList = new ArrayList<NamedScheduleInterface>();

        for (NamedSchedule nSchedule : this.scheduleService.getVersionChanges(scheduleId, startTime, endTime)) {
            returnList.add(new NamedScheduleBean(nSchedule));
        }

        return returnList;
    }

    public NamedScheduleInterface editSchedule(String id) throws ScheduleNotFoundException {
        try {
            return new NamedScheduleBean(this.scheduleService.get(id));
        } catch (Throwable e) {
            throw new ScheduleNotFoundException(e);
        }
    }

    /**
     * delete named schedules
     * 
     * @param ids
     * @throws ScheduleDeleteException
     */
    @Auditable
    public void deleteSchedules(Set<String> ids) throws ScheduleDeleteException {
        try {
            // Ids are deleted one at a time. The first failure ends the loop, so ids after it are
            // not attempted, while ids before it have already been passed to delete. An empty set
            // deletes nothing.
            for (String id : ids) {
                this.scheduleService.delete(id);
            }
        } catch (Throwable e) {
            throw new ScheduleDeleteException(e);
        }
    }

    /**
     * save a named schedule
     * 
     * @param sc
     * @throws ScheduleSaveException
     */
    @Auditable
    public NamedScheduleInterface saveSchedule(NamedScheduleInterface sc) throws ScheduleSaveException {
        try {
            // The argument's entity object must be a NamedSchedule; a ClassCastException is caught
            // with everything else and reported as ScheduleSaveException. The returned bean wraps
            // whatever the MBean's save returns.
            return new NamedScheduleBean(scheduleService.save((NamedSchedule) sc.getEntityObject()));
        } catch (Throwable e) {
            throw new ScheduleSaveException(e);
        }
    }

    public void setScheduleServiceMBean(ScheduleServiceMBean scheduleService) {
        this.scheduleService = scheduleService;
    }

    @Override
    protected EntityInfo wrap(Object object) throws FinderException {
        try {
            return new NamedScheduleBean((NamedSchedule) object);
        } catch (Exception e) {
            throw new FinderException(e);
        }
    }

    public EntityInfo getByID(String id) throws ServiceLayerException {

        try {
            // Returns a SimpleScheduleInfoBean, so its values are fixed at lookup time. Failures
            // are logged at debug level before being rethrown as ServiceLayerException.
            return wrapScheduleInfo(scheduleService.get(id));
        } catch (Exception e) {
            CAT.debug("Exception in getByID", e);
            throw new ServiceLayerException(e);
        }
    }
}
