/*
 * Pairs a topology object, used as the state, with a list of date-ranged values, both stored as
 * given in final fields and returned as the same references.
 */
package com.raldaro.nitro.service.threshold.impl;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.registry.DateRangedValue;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBoundValue;

import java.util.List;

public class ThresholdBoundValueImpl implements ThresholdBoundValue {
   protected final TopologyObject mState;
   protected final List<DateRangedValue> mValues;

   public ThresholdBoundValueImpl(TopologyObject state, List<DateRangedValue> values) {
      this.mState = state;
      this.mValues = values;
   }

   public TopologyObject getState() {
      return this.mState;
   }

   public List<DateRangedValue> getValues() {
      return this.mValues;
   }

   @Override
   public String toString() {
      // Prints the state's name, or null when no state is set, so a null state does not throw
      // here.
      return "state=" + (this.mState != null?this.mState.getName():null) + " values=" + this.mValues;
   }
}
