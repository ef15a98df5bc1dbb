package com.raldaro.nitro.wcf.type.rule;

import com.raldaro.nitro.model.canonical.ObservationKey;

/**
 * DTO class. As the ObservationKey does not have a serializable id, there is a unique id used for indexing.
 * 
 */
public class ObservationKeyWrapper {
   private ObservationKey mInstance;

   public ObservationKeyWrapper(ObservationKey observation) {
      mInstance = observation;
   }

   public String getTopologyObjectID() {
      return mInstance.getTopologyObjectID();
   }

   public String getObservationName() {
      return mInstance.getObservationName();
   }

   /**
    * Built as topology object id, a dot, then observation name; a null part becomes the text
    * "null", and an id containing a dot can give the same result as a different pair.
    */
   public String getUniqueId() {
      return getTopologyObjectID() + "." + getObservationName();
   }
}
