package com.raldaro.nitro.service.uiquery;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;

/**
 * A filter that decides which alarms raised against a topology object are kept.
 */
public interface AlarmFilter {

    String getFilterName();

    /**
     * Applies the alarm filter to an alarm, returning whether the alarm should be included.
     * 
     * @param topObj the topology object that the alarm was raised against.
     * @param alarm the alarm.
     * @return true if the specified alarm should be included.
     */
    boolean isAlarmIncluded(TopologyObject topObj, DataObject alarm);
}
