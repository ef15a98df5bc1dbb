/*
 * Management view of AlarmFilterService, re-declaring isAlarmIncluded from AlarmFilter next to the
 * base service operations.
 */
package com.raldaro.nitro.service.uiquery;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface AlarmFilterServiceMBean extends AbstractNitrogenServiceMBean, AlarmFilter {
    public boolean isAlarmIncluded(TopologyObject topObj, DataObject alarm);
}
