/*
 * Threshold bound whose limit is named by a registry variable rather than a fixed value, on top of
 * the state and flags inherited from ThresholdBoundImpl. Its XML form adds one "variable"
 * attribute, with the inherited attributes handled by the parent's _1_1 methods inside this
 * class's own push and pop of the context.
 */
package com.raldaro.nitro.service.threshold.impl;

import com.raldaro.nitro.service.sl.interfaces.threshold.RegistryVariableThresholdBound;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class RegistryVariableThresholdBoundImpl extends ThresholdBoundImpl implements RegistryVariableThresholdBound, IUnmarshallable, IMarshallable {
   protected String mVariable;
   public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

   public String getVariable() {
      return this.mVariable;
   }

   public void setVariable(String registryVariable) {
      // Throws IllegalStateException once the bound is managed, for example after its owning
      // ThresholdImpl calls setManaged(true).
      this.checkNotManaged();
      this.mVariable = registryVariable;
   }

   @Override
   public String toString() {
      // Example: variable "limit.max", inclusive false and state "crit" give "registry-bound:
      // variable=limit.max inclusive=false state=crit".
      return "registry-bound: variable=" + this.mVariable + " inclusive=" + this.isInclusive() + " state=" + this.getState();
   }

   public static RegistryVariableThresholdBoundImpl JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
      return new RegistryVariableThresholdBoundImpl();
   }

   public final RegistryVariableThresholdBoundImpl JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException {
      ctx.pushTrackedObject(this);
      // A missing variable attribute leaves the field null, and the writer omits a null variable,
      // so null survives a round trip.
      this.mVariable = ctx.attributeText((String)null, "variable", (String)null);
      super.JiBX_MonitoringPolicies_unmarshalAttr_1_1(ctx);
      ctx.popObject();
      return this;
   }

   public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
      // Delegates to the unmarshaller the context holds for index 130, the same index
      // JiBX_getIndex returns.
      ctx.getUnmarshaller(130).unmarshal(this, ctx);
   }

   public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      if(this.mVariable != null) {
         ctx.attribute(0, "variable", this.mVariable);
      }

      super.JiBX_MonitoringPolicies_marshalAttr_1_1(ctx);
      ctx.popObject();
   }

   public void marshal(IMarshallingContext ctx) throws JiBXException {
      ctx.getMarshaller(130, "com.raldaro.nitro.service.threshold.impl.RegistryVariableThresholdBoundImpl").marshal(this, ctx);
   }

   public int JiBX_getIndex() {
      return 130;
   }
}
