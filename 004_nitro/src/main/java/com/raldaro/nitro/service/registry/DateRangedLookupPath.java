/*
 * A value tied to a time span that also carries an ordered list of lookup nodes. Each node points
 * at a topology object or type, with an optional indirect key and performance calendar. Callers
 * add nodes one by one and read them back through a read-only view.
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DateRangedLookupPath extends DateRangedValue {
  private final List<RegistryLookupNode> mNodes;
  
  public DateRangedLookupPath() {
    mNodes = new ArrayList<RegistryLookupNode>();
  }
  
  public DateRangedLookupPath(long startTime, long endTime, Object value) {
    super(startTime, endTime, value);
    mNodes = new ArrayList<RegistryLookupNode>();
  }
  
  public void addLookupNode(TopologyObject target) {
    mNodes.add(new RegistryLookupNode(target, null, null));
  }
  
  public void addLookupNode(TopologyType target) {
    mNodes.add(new RegistryLookupNode(target, null, null));
  }
  
  public void addLookupNode(TopologyObject target, RegistryValue indirectKey, PerformanceCalendar pc) {
    mNodes.add(new RegistryLookupNode(target, indirectKey, pc));
  }
  
  public void addLookupNode(TopologyType target, RegistryValue indirectKey, PerformanceCalendar pc) {
    mNodes.add(new RegistryLookupNode(target, indirectKey, pc));
  }
  
  public List<RegistryLookupNode> getNodes() {
    // The view shows later additions but rejects changes, so nodes can only be added through the
    // addLookupNode overloads.
    return Collections.unmodifiableList(mNodes);
  }
}
