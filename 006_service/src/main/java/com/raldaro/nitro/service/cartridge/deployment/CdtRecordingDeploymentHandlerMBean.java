package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Interface for MBean that performs deployment of CDT recordings defined in cartridges.
 */
public interface CdtRecordingDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
   /**
    * Get the number of dispatch threads.
    * 
    * @return number of dispatch threads
    */
   public int getNumDispatchThreads();

   /**
    * Set the number of dispatch threads.
    * 
    * @param numThreads number of dispatch threads
    */
   public void setNumDispatchThreads(int numThreads);

   /**
    * Get the looping behavior for CDT recordings. When <code>true</code> a replay will
    * restart from the beginning and play again when it finishes the last event.
    * 
    * @return playback looping flag
    */
   public boolean isPlaybackLooping();

   /**
    * Set the looping behavior for CDT recordings. When <code>true</code> a replay will
    * restart from the beginning and play again when it finishes the last event.
    * 
    * @param flag playback looping flag
    */
   public void setPlaybackLooping(boolean flag);
}
