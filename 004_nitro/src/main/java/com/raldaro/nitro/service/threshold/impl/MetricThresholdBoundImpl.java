/*
 * Threshold bound that names a metric and a count of standard deviations, on top of the state,
 * inclusive and override flags inherited from ThresholdBoundImpl. Its XML form is attributes only:
 * this class handles metric and num-std-deviations, then calls the parent's _1_1 handlers for the
 * shared flags, all inside one push and pop of this object. The public unmarshal and marshal
 * methods look up the handler registered for this class by its JiBX index and pass themselves to
 * it.
 */
package com.raldaro.nitro.service.threshold.impl;

import com.raldaro.nitro.service.sl.interfaces.threshold.MetricThresholdBound;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class MetricThresholdBoundImpl extends ThresholdBoundImpl implements MetricThresholdBound, IUnmarshallable, IMarshallable {
   protected String mMetric;
   /**
    * Zero means absent in XML: a value of 0.0 is never written, and a missing attribute reads back
    * as 0.0, so zero survives a round trip.
    */
   protected double mNumStdDeviations;
   public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

   public String getMetric() {
      return this.mMetric;
   }

   public void setMetric(String metric) {
      this.mMetric = metric;
   }

   public double getNumStdDeviations() {
      return this.mNumStdDeviations;
   }

   public void setNumStdDeviations(double numStdDeviations) {
      this.mNumStdDeviations = numStdDeviations;
   }

   @Override
   public String toString() {
      // Example: metric "cpu", 2.0 deviations, inclusive true and state "warn" give "metric-bound:
      // metric=cpu num-std-deviations=2.0 inclusive=true state=warn".
      return "metric-bound: metric=" + this.mMetric + " num-std-deviations=" + this.mNumStdDeviations + " inclusive=" + this.isInclusive() + " state=" + this.getState();
   }

   public static MetricThresholdBoundImpl JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
      return new MetricThresholdBoundImpl();
   }

   public final MetricThresholdBoundImpl JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
      // This object stays pushed while the parent's reader fills the inherited fields, since the
      // _1_1 reader does no push of its own.
      ctx.pushTrackedObject(this);
      this.mMetric = ctx.attributeText((String)null, "metric", (String)null);
      this.mNumStdDeviations = ctx.attributeDouble((String)null, "num-std-deviations", 0.0D);
      super.JiBX_MonitoringPolicies_unmarshalAttr_1_1(ctx);
      ctx.popObject();
      return this;
   }

   public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
      // Delegates to the unmarshaller the context holds for index 131, the same index
      // JiBX_getIndex returns.
      ctx.getUnmarshaller(131).unmarshal(this, ctx);
   }

   public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      MarshallingContext thisobj = ctx;
      if(this.mMetric != null) {
         thisobj = ctx.attribute(0, "metric", this.mMetric);
      }

      double numStdDeviations = this.mNumStdDeviations;
      // Example: 2.5 is written through Utility.serializeDouble, while 0.0 writes no attribute at
      // all.
      if(this.mNumStdDeviations != 0.0D) {
         thisobj = thisobj.attribute(0, "num-std-deviations", Utility.serializeDouble(numStdDeviations));
      }

      // The shared flags are appended after this class's own attributes, so they follow metric and
      // num-std-deviations in the start tag.
      super.JiBX_MonitoringPolicies_marshalAttr_1_1(ctx);
      ctx.popObject();
   }

   public void marshal(IMarshallingContext ctx) throws JiBXException {
      ctx.getMarshaller(131, "com.raldaro.nitro.service.threshold.impl.MetricThresholdBoundImpl").marshal(this, ctx);
   }

   public int JiBX_getIndex() {
      return 131;
   }
}
