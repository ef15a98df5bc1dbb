/*
 * Contract for attaching and detaching a DynamicPropertyObserver on a single property of a single
 * topology object; adding and removing take the same three arguments.
 */
package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

public interface DynamicPropertyMonitor {

    void addObserver(TopologyObject object, TopologyProperty property, DynamicPropertyObserver observer);

    void removeObserver(TopologyObject object, TopologyProperty property, DynamicPropertyObserver observer);
}
