/*
 * Management interface of the distributed alarm service, joining the base service and the local
 * alarm service operations with federation controls: adding and removing remote servers, the
 * refresh period, fetch and update timeouts, the interval between timeout warnings, limits on
 * alarms and cached alarms, criteria queries, updates of user-defined alarm data, config reload
 * and a timeout counter. The interface leaves the unit of its long timing values open.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.alarm.AlarmServiceMBean;
import com.raldaro.nitro.service.criterion.NitroCriteria;
import com.raldaro.nitro.service.criterion.NitroCriteriaRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;

import java.util.List;

public interface DistributedAlarmServiceMBean extends AbstractNitrogenServiceMBean , AlarmServiceMBean {

    void addRemoteServer(RemoteServer server);

    void removeRemoteServer(RemoteServer server);

    long getRefreshPeriod();

    void setRefreshPeriod(long refreshPeriod);

    void setAlarmFetchTimeout(long alarmFetchTimeout);

    void setAlarmUpdateTimeout(long alarmUpdateTimeout);

    void setMinTimeBetweenTimeoutWarnMessages(long minTimeBetweenTimeoutWarnMessages);

    int getMaxAlarms();

    void setMaxAlarms(int maxAlarms);

    int getMaxCachedAlarms();

    void setMaxCachedAlarms(int maxCachedAlarms);

    Alarm updateUserDefinedData(String alarmId, DataObject data);

    Alarm getLastAlarm(String topObjectId, String triggerName);

    DistributedAlarmService.AlarmUpdateStatus createAlarmUpdateStatus();

    List list(NitroCriteria criteria) throws NitroCriteriaRuntimeException;

    Object uniqueResult(NitroCriteria criteria);
    
    void reloadConfig();

    void prepareServiceabilityMetrics();

    long getNumTimeouts();

}
