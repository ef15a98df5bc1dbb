/*
 * Base for threshold bounds, holding a state name, inclusive and override flags, and a managed
 * flag that freezes edits. Setters for those values go through checkNotManaged, which throws once
 * setManaged(true) has been called; the managed flag is transient, so Java serialization does not
 * carry it. Two pairs of XML attribute handlers read and write state, is-inclusive and
 * is-override: the _1_0 pair does its own context push and pop, while the _1_1 pair does not and
 * is what subclasses call inside their own push and pop.
 */
package com.raldaro.nitro.service.threshold.impl;

import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;

import java.io.Serializable;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ThresholdBoundImpl implements ThresholdBound, Serializable {
   private static final long serialVersionUID = 3412705485095320536L;
   /**
    * Not read or written by the XML handlers here; clearVersioningInfo resets it to null.
    */
   private String mID;
   private String mState;
   private boolean mIsInclusive;
   private boolean mIsOverride;
   private transient boolean mIsManaged;
   public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

   public String getState() {
      return this.mState;
   }

   public void setState(String state) {
      this.checkNotManaged();
      this.mState = state;
   }

   public boolean isInclusive() {
      return this.mIsInclusive;
   }

   public void setInclusive(boolean isInclusive) {
      this.checkNotManaged();
      this.mIsInclusive = isInclusive;
   }

   public boolean isOverride() {
      return this.mIsOverride;
   }

   public void setOverride(boolean isOverride) {
      this.checkNotManaged();
      this.mIsOverride = isOverride;
   }

   boolean isManaged() {
      return this.mIsManaged;
   }

   void setManaged(boolean isManaged) {
      this.mIsManaged = isManaged;
   }

   /**
    * Shared guard for the setters; setManaged itself skips it, so the flag can always be turned
    * back off.
    */
   protected void checkNotManaged() {
      if(this.mIsManaged) {
         throw new IllegalStateException("Attempting to edit a managed object.");
      }
   }

   /**
    * Called for each bound by ThresholdImpl.clearVersioningInfo.
    */
   protected void clearVersioningInfo() {
      this.mID = null;
   }

   public final ThresholdBoundImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
      ctx.pushTrackedObject(this);
      this.mState = ctx.attributeText((String)null, "state", (String)null);
      // Absent flags read as false, matching the writer, which only emits them when true.
      this.mIsInclusive = ctx.attributeBoolean((String)null, "is-inclusive", false);
      this.mIsOverride = ctx.attributeBoolean((String)null, "is-override", false);
      ctx.popObject();
      return this;
   }

   public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      MarshallingContext thisobj = ctx;
      if(this.mState != null) {
         thisobj = ctx.attribute(0, "state", this.mState);
      }

      boolean value = this.mIsInclusive;
      // Example: inclusive true writes is-inclusive through Utility.serializeBoolean, while false
      // writes nothing and reads back as false.
      if(this.mIsInclusive) {
         thisobj = thisobj.attribute(0, "is-inclusive", Utility.serializeBoolean(value));
      }

      value = this.mIsOverride;
      if(this.mIsOverride) {
         thisobj.attribute(0, "is-override", Utility.serializeBoolean(value));
      }

      ctx.popObject();
   }

   /**
    * Same reads as the _1_0 version but without pushing this object, for subclasses that have
    * already pushed themselves.
    */
   public final ThresholdBoundImpl JiBX_MonitoringPolicies_unmarshalAttr_1_1(UnmarshallingContext ctx) throws JiBXException {
      this.mState = ctx.attributeText((String)null, "state", (String)null);
      this.mIsInclusive = ctx.attributeBoolean((String)null, "is-inclusive", false);
      this.mIsOverride = ctx.attributeBoolean((String)null, "is-override", false);
      return this;
   }

   /**
    * Same writes as the _1_0 version but without its push and pop of this object.
    */
   public final void JiBX_MonitoringPolicies_marshalAttr_1_1(MarshallingContext ctx) throws JiBXException {
      MarshallingContext thisobj = ctx;
      if(this.mState != null) {
         thisobj = ctx.attribute(0, "state", this.mState);
      }

      boolean value = this.mIsInclusive;
      if(this.mIsInclusive) {
         thisobj = thisobj.attribute(0, "is-inclusive", Utility.serializeBoolean(value));
      }

      value = this.mIsOverride;
      if(this.mIsOverride) {
         thisobj.attribute(0, "is-override", Utility.serializeBoolean(value));
      }

   }
}
