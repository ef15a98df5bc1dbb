/*
 * Management contract for a derivation handler that works with alarms. It covers the default
 * time-range period and granularity, a registry of AlarmFilter instances, factories for topology
 * visitors that gather aggregate alarms or count warning, critical and fatal alarms, alarm-state
 * filtering for visible destinations, and lookup of impacted objects by type.
 */
package com.raldaro.nitro.service.uiquery;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.monitor.TopologyVisitor;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DerivationHandler;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.List;
import java.util.Set;

public interface AlarmPropertyDerivationServiceMBean extends DerivationHandler, AbstractNitrogenServiceMBean
{
	public long getDefaultTimerangePeriod();
	public void setDefaultTimerangePeriod(long period);

	public long getDefaultTimerangeGranularity();
	public void setDefaultTimerangeGranularity(long granularity);

	/**
	 * AlarmFilterService calls these from its startService and stopService respectively.
	 */
	public void registerAlarmFilter(AlarmFilter filter);
	public void deregisterAlarmFilter(AlarmFilter filter);

    public TopologyVisitor<Set<DataObject>> prepareAggregateAlarmsVisitor();
	public DataObject filterAlarmState(List<TopologyObject> visibleDestinations, TopologyObject destinationObject, SpecificTimeRange timeRange);
	public TopologyVisitor<Integer> prepareWarningAlarmCountVisitor();
	public TopologyVisitor<Integer> prepareCriticalAlarmCountVisitor();
	public TopologyVisitor<Integer> prepareFatalAlarmCountVisitor();
	public Set<TopologyObject> findImpactedObjects(Set<TopologyType> types, DataObject alarm);
}
