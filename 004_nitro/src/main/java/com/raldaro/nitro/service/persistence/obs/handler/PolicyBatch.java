package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;

import java.io.Serializable;
import java.util.Set;

/**
 * Used by the sub handlers to indicate which policies pertain to which objects
 */
public class PolicyBatch implements Serializable,Comparable<PolicyBatch> {

   /**
    * Only mPolicyId, mObjects, mTypes and the override flags are serialized. The transient policy,
    * property and object come back null after deserialization and have to be restored, for example
    * through setPolicy.
    */
   private static final long serialVersionUID = 1L;

   private transient RetentionPolicy mPolicy;
   private String mPolicyId;
   private long[] mObjects;
   private Set<String> mTypes;
   
   /**
    * Optional property.
    */
   private transient TopologyProperty mProperty;
   
   /**
    * Optional object.
    */
   private transient TopologyObject mObject;

   private boolean mHasPropertyOverrides;
   private boolean mHasObservationKeyOverrides;
   
   public PolicyBatch() {}

   /**
    * mTypes, mProperty, mObject and the override flags start unset. Callers set them afterwards
    * through the setters.
    */
   public PolicyBatch(
         RetentionPolicy policy,
         long[] objects) {
      mPolicy = policy;
      mPolicyId = policy.getId();
      mObjects = objects;
   }

   /**
    * This builds a batch holding only the objects strictly greater than objectId, relying on the
    * ascending order of the source array. For example, {3,5,8} with objectId 5 gives {8}. Every
    * other field is shared with the source, including the same mTypes set.
    */
   public PolicyBatch(PolicyBatch batch, long objectId) {
      mPolicy = batch.mPolicy;
      mPolicyId = batch.mPolicyId;
      mTypes = batch.mTypes;
      mProperty = batch.mProperty;
      mObject = batch.mObject;
      mHasPropertyOverrides = batch.mHasPropertyOverrides;
      mHasObservationKeyOverrides = batch.mHasObservationKeyOverrides;

      long[] objectIds = null;
      for (int i = 0; i < batch.getObjects().length; ++i) {
         if (batch.getObjects()[i] > objectId) {
            objectIds = new long[batch.getObjects().length - i];
            System.arraycopy(batch.getObjects(), i, objectIds, 0, batch.getObjects().length - i);
            break;
         }
      }
      if (objectIds != null) {
         mObjects = objectIds;
      } else {
         // This is thrown when no object is greater than objectId, which also covers a source
         // batch with no objects.
         throw new RuntimeException("Empty batch");
      }
   }

   public RetentionPolicy getPolicy() {
      return mPolicy;
   }
   
   public void setPolicy(RetentionPolicy policy) {
      // The replacement policy must have the same id recorded when the batch was built. This check
      // only runs when assertions are enabled.
      assert policy.getId().equals(mPolicyId);
      mPolicy = policy;
   }

   /**
    * @return List of object ids, expected to be in ascending numerical order.
    */
   public long[] getObjects() {
      // The array itself is returned, not a copy, so any change a caller makes to it alters this
      // batch.
      return mObjects;
   }
   
   public Set<String> getTypes() {
      return mTypes;
   }
   
   public void setTypes(Set<String> types) {
      mTypes = types;
   }
   
   public TopologyProperty getProperty() {
      return mProperty;
   }

   public void setProperty(TopologyProperty property) {
      mProperty = property;
   }
   
   public TopologyObject getObject() {
      return mObject;
   }
   
   public void setObject(TopologyObject object) {
      mObject = object;
   }
   
   public boolean hasPropertyOverrides() {
      return mHasPropertyOverrides;
   }
   
   public void setHasPropertyOverrides(boolean hasPropertyOverrides) {
      mHasPropertyOverrides = hasPropertyOverrides;
   }
   
   public boolean hasObservationKeyOverrides() {
      return mHasObservationKeyOverrides;
   }
   
   public void setHasObservationKeyOverrides(boolean hasObservationKeyOverrides) {
      mHasObservationKeyOverrides = hasObservationKeyOverrides;
   }
   
   /**
    * Ordering uses the first object id, then the policy id, so mObjects must be non-empty. Batches
    * with equal first ids and policy ids compare as 0, which matches equals.
    */
   public int compareTo(PolicyBatch o) {
      if(mObjects[0] < o.mObjects[0])
         return -1; //the first element within this batch is less than the first object in the passed-in batch.
      else if(mObjects[0] > o.mObjects[0])
         return 1; //the first element within this batch is greater than the first object in the passed-in batch.
      else{
         //the first element within this batch is equal to the first object in the passed-in batch, so compare the policy IDs.
         return mPolicyId.compareTo(o.mPolicyId);
      }
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Only the first object id and the policy id feed the hash, in line with equals. The cast
      // keeps just the low 32 bits of the id.
      result = prime * result + (int)mObjects[0];
      result = prime * result + mPolicyId.hashCode();
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      PolicyBatch other = (PolicyBatch)obj;
      if (mObjects[0] != other.mObjects[0])
         return false;
      if (mPolicyId == null) {
         if (other.mPolicyId != null)
            return false;
      }
      else if (!mPolicyId.equals(other.mPolicyId))
         return false;
      return true;
   }
}
