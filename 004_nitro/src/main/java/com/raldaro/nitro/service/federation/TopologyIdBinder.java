package com.raldaro.nitro.service.federation;

/**
 * A topology ID resolution call-back object to bind local object IDs to. Subclass as necessary.
 */
public class TopologyIdBinder {

   private String mLocalId;

   /**
    * Only the first non-null ID is kept. Later calls are ignored and do not invoke the handler
    * again. Setting null leaves the binder unset and still calls the handler.
    */
   final void setLocalTopologyObjectId(String uniqueId) {
      if (isIdSet()) {
         return;
      }
      mLocalId = uniqueId;
      handleLocalTopologyObjectId(uniqueId);
   }

   /**
    * @return <code>true</code> if a local ID value has been set via
    *         {@link #setLocalTopologyObjectId(String)}.
    */
   public final boolean isIdSet() {
      return mLocalId != null;
   }

   /**
    * @return the local ID value set via {@link #setLocalTopologyObjectId(String)}. May be <code>null</code>.
    */
   public final String getLocalTopologyObjectId() {
      return mLocalId;
   }

   /**
    * Implement in subclasses to receive ID resolution call-backs. The handler is invoked only once
    * per instance, after the first call to {@link #setLocalTopologyObjectId(String)}.
    *
    * @param uniqueId a topology object ID value.
    */
   protected void handleLocalTopologyObjectId(String uniqueId) {
   }
}
