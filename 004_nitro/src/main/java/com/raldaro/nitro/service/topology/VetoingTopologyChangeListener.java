package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyChangeVetoException;
import com.raldaro.nitro.service.topology.changes.PropertyValueChange;

import java.util.Map;

/**
 * Implemented by services and modules that want the ability to vet specific changes to the topology.
 *
 * @see com.raldaro.nitro.service.topology.TopologyServiceMBean#registerVetoingListener(VetoingTopologyChangeListener)
 */
public interface VetoingTopologyChangeListener
{
    /**
     * Allows a module or service to veto a change in the underlying structure or properties of the topology or any of its
     * objects.
     *
     * @param changeType    The type of change, such as {@code topology.add}.
     * @param newObject      The object being added, removed or changed, depending on {@code changeType}.
     * @param objectChanges  The set of properties that will be changed.
     *
     * @throws com.raldaro.nitro.service.sl.interfaces.topology.TopologyChangeVetoException   Thrown by the listener to indicate that the
     *                          proposed topology change should be prevented.  Throwing this exception indicates to the
     *                          system that the proposed change is illegal according to some business logic enforced by
     *                          the listening service.
     */
    void vetoableChange(String changeType, TopologyObject newObject,
                        Map<TopologyProperty, PropertyValueChange> objectChanges)
            throws TopologyChangeVetoException;
}
