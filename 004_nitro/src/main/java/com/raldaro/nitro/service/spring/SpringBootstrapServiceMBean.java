/*
 * Management interface for SpringBootstrapService: the context selector and key, an optional
 * condition MBean name, and a call that loads the context.
 */
package com.raldaro.nitro.service.spring;

import com.raldaro.nitro.service.NitrogenServiceMBean;

import javax.management.ObjectName;

public interface SpringBootstrapServiceMBean extends NitrogenServiceMBean {
  void initializeFactory();

  String getContextSelector();

  void setContextSelector(String contextSelector);

  String getContextKey();

  void setContextKey(String contextKey);

  public void setCondition(ObjectName conditionMBean);

}
