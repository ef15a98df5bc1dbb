package com.raldaro.nitro.service.sl.interfaces.topology;

/**
 * The action for updating in the topology service.
 * @param <T> The topology type. Generally either TopologyType or TopologyObject.
 */
public interface UpdateAction<T> {

   /**
    * Perform the update action to the specified type
    * @param type the TopologyType to be changed
    * @return The change type (generally the same type as the given type).
    * This is the result of the update.
    */
   public T performAction(T type);
   
}
