/*
 * Management interface for the CDT-driven model service. It exposes the notification counters, the
 * synchronous switch, the consumer type, and deploying or removing one transform config for a
 * topology type.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.io.File;

public interface DynamicModelCDTServiceMBean extends AbstractNitrogenServiceMBean {
  long getNumNotificationsReceived();
  
  long getNumNotificationsProcessed();
  
  boolean isSynchronous();
  
  void setSynchronous(boolean isSynchronous);
  
  String getCdtConsumerType();
  
  void setCdtConsumerType(String consumerType);
  
  void applyCdtConfig(String topologyType, File cdtConfig, boolean deploy);
}
