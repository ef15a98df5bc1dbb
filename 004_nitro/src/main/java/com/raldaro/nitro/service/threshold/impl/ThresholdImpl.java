/*
 * Threshold definition for one topology type and observation property, holding an ordered list of
 * bounds plus versioning and cartridge metadata. setManaged copies the managed flag to every
 * bound, after which the checked setters on the threshold and on its bounds throw
 * IllegalStateException; the ID, version, timestamp, user-created and cartridge setters are not
 * checked. Its XML form is a "simple-threshold" element: the attribute handlers carry id,
 * topology-type, observation-property and enum-type, and the content handlers wrap the bounds in a
 * "bounds" child element through JiBX_MungeAdapter. The version ID, timestamp, user-created flag
 * and cartridge fields are not part of that XML.
 */
package com.raldaro.nitro.service.threshold.impl;

import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.threshold.ThresholdBound;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ThresholdImpl implements Threshold, Versionable, CartridgeDeployable, Serializable, IUnmarshallable, IMarshallable {
   private static final long serialVersionUID = 7055568487746409012L;
   protected String mID;
   protected transient boolean mIsManaged;
   protected String mVersionID;
   protected Timestamp mCreatedTimestamp;
   protected boolean mIsUserCreated;
   protected String mCartridgeName;
   protected String mCartridgeVersion;
   protected String mTopologyType;
   protected String mObservationProperty;
   protected String mEnumType;
   /**
    * Created on demand by getBounds, so callers of getBounds never see null; the XML reader also
    * sets it.
    */
   protected List<ThresholdBound> mBounds;
   public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

   public String getID() {
      return this.mID;
   }

   /**
    * Returns the same field as getID.
    */
   public String getId() {
      return this.mID;
   }

   public void setId(String id) {
      this.mID = id;
   }

   public String getVersionID() {
      return this.mVersionID;
   }

   public void setVersionID(String versionID) {
      this.mVersionID = versionID;
   }

   public Timestamp getCreatedTimestamp() {
      return this.mCreatedTimestamp;
   }

   public void setCreatedTimestamp(Timestamp createdTimestamp) {
      this.mCreatedTimestamp = createdTimestamp;
   }

   public boolean getIsUserCreated() {
      return this.mIsUserCreated;
   }

   public boolean isUserCreated() {
      return this.mIsUserCreated;
   }

   public void setIsUserCreated(boolean isUserCreated) {
      this.mIsUserCreated = isUserCreated;
   }

   /**
    * Clears the version ID here and the ID of each bound, but keeps this threshold's own mID. Each
    * bound must be a ThresholdBoundImpl, or the cast throws ClassCastException.
    */
   public void clearVersioningInfo() {
      this.mVersionID = null;
      if(this.mBounds != null) {
         Iterator<ThresholdBound> it = this.mBounds.iterator();

         while(it.hasNext()) {
            ThresholdBound tb = it.next();
            ((ThresholdBoundImpl)tb).clearVersioningInfo();
         }
      }

   }

   public String getCartridgeName() {
      return this.mCartridgeName;
   }

   public void setCartridgeName(String name) {
      this.mCartridgeName = name;
   }

   public String getCartridgeVersion() {
      return this.mCartridgeVersion;
   }

   public void setCartridgeVersion(String version) {
      this.mCartridgeVersion = version;
   }

   public String getTopologyType() {
      return this.mTopologyType;
   }

   public void setTopologyType(String topologyType) {
      this.checkNotManaged();
      this.mTopologyType = topologyType;
   }

   public String getObservationProperty() {
      return this.mObservationProperty;
   }

   public void setObservationProperty(String observationProperty) {
      this.checkNotManaged();
      this.mObservationProperty = observationProperty;
   }

   public String getEnumType() {
      return this.mEnumType;
   }

   public void setEnumType(String enumType) {
      this.checkNotManaged();
      this.mEnumType = enumType;
   }

   /**
    * Returns the live list, not a copy, creating an empty one on first use.
    */
   public List<ThresholdBound> getBounds() {
      if(this.mBounds == null) {
         this.mBounds = new ArrayList<>();
      }

      return this.mBounds;
   }

   /**
    * Rejected while managed; the bound is appended at the end, so the order of addition is kept.
    */
   public void addBound(ThresholdBound bound) {
      this.checkNotManaged();
      this.getBounds().add(bound);
   }

   /**
    * Example: type "Host" and property "cpu" give "Host.cpu"; an unset field shows as "null", as
    * in "Host.null".
    */
   public String getName() {
      return this.mTopologyType + "." + this.mObservationProperty;
   }

   @Override
   public String toString() {
      StringBuilder buf = new StringBuilder();
      buf.append("Threshold: id=").append(this.mID);
      buf.append(" type=").append(this.mTopologyType);
      buf.append(" property=").append(this.mObservationProperty);
      buf.append(" enum=").append(this.mEnumType);
      buf.append(" bounds:");
      // Goes through getBounds, so a threshold without bounds prints only the header instead of
      // failing on a null list.
      Iterator<ThresholdBound> it = this.getBounds().iterator();

      while(it.hasNext()) {
         ThresholdBound bound = it.next();
         buf.append("\n\t").append(bound);
      }

      return buf.toString();
   }

   public boolean isManaged() {
      return this.mIsManaged;
   }

   /**
    * Also goes through getBounds, so it creates an empty list when none exists. Each bound is cast
    * to ThresholdBoundImpl to reach its package-private setManaged.
    */
   public void setManaged(boolean isManaged) {
      this.mIsManaged = isManaged;
      Iterator<ThresholdBound> it = this.getBounds().iterator();

      while(it.hasNext()) {
         ThresholdBound b = it.next();
         ((ThresholdBoundImpl)b).setManaged(isManaged);
      }

   }

   protected void checkNotManaged() {
      if(this.mIsManaged) {
         throw new IllegalStateException("Attempting to update a managed object.");
      }
   }

   /**
    * Reports the creation timestamp as the last-change time.
    */
   public Timestamp getLastChanged() {
      return this.mCreatedTimestamp;
   }

   public static ThresholdImpl JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
      return new ThresholdImpl();
   }

   public final ThresholdImpl JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
      ctx.pushTrackedObject(this);
      this.mID = ctx.attributeText((String)null, "id", (String)null);
      this.mTopologyType = ctx.attributeText((String)null, "topology-type", (String)null);
      this.mObservationProperty = ctx.attributeText((String)null, "observation-property", (String)null);
      this.mEnumType = ctx.attributeText((String)null, "enum-type", (String)null);
      ctx.popObject();
      return this;
   }

   public final ThresholdImpl JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      // Expects a "bounds" start tag at the current parser position.
      ctx.parsePastStartTag((String)null, "bounds");
      // Hands any list already on this object to the adapter, or a new one from the adapter when
      // none exists; the list the adapter returns becomes mBounds.
      List thisobj = this.mBounds;
      if(thisobj == null) {
         thisobj = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(ctx);
      }

      this.mBounds = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_33(thisobj, ctx);
      ctx.parsePastCurrentEndTag((String)null, "bounds");
      ctx.popObject();
      return this;
   }

   public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
      // Delegates to the unmarshaller the context holds for index 127, the same index
      // JiBX_getIndex returns.
      ctx.getUnmarshaller(127).unmarshal(this, ctx);
   }

   public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      MarshallingContext thisobj = ctx;
      // Each attribute is written only when its field is non-null, so null fields read back as
      // null through the attributeText defaults.
      if(this.mID != null) {
         thisobj = ctx.attribute(0, "id", this.mID);
      }

      if(this.mTopologyType != null) {
         thisobj = thisobj.attribute(0, "topology-type", this.mTopologyType);
      }

      if(this.mObservationProperty != null) {
         thisobj = thisobj.attribute(0, "observation-property", this.mObservationProperty);
      }

      if(this.mEnumType != null) {
         thisobj.attribute(0, "enum-type", this.mEnumType);
      }

      ctx.popObject();
   }

   public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      // The bounds wrapper element is written unconditionally around whatever the adapter emits
      // for the list.
      ctx.startTag(0, "bounds");
      JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_33(this.mBounds, ctx);
      ctx.endTag(0, "bounds");
      ctx.popObject();
   }

   public void marshal(IMarshallingContext ctx) throws JiBXException {
      ctx.getMarshaller(127, "com.raldaro.nitro.service.threshold.impl.ThresholdImpl").marshal(this, ctx);
   }

   public int JiBX_getIndex() {
      return 127;
   }
}
