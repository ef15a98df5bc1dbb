/*
 * Keeps one static locator instance and returns the ApplicationContext that was stored in that
 * instance through the ApplicationContextAware callback; getContext gives null until that callback
 * has run on it.
 */
package com.raldaro.nitro.service.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Thread-safe singleton that contains a link to the ApplicationContext
 */
public class SpringBootstrapLocator implements ApplicationContextAware {

  /**
   * Holder class: the instance is created on first access through getContext or getInstance, and
   * JVM class initialization creates it once.
   */
  private static class Singleton {
    public static final SpringBootstrapLocator sInstance = new SpringBootstrapLocator();
  }
   
  private ApplicationContext ctx;
  
  /* (non-Javadoc)
   * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
   */
  @Override
  public void setApplicationContext(ApplicationContext applicationContext)
      throws BeansException {
    ctx = applicationContext;
  }
  
  public static ApplicationContext getContext() {
    return Singleton.sInstance.ctx;
  }

  public static SpringBootstrapLocator getInstance() {
    return Singleton.sInstance;
  }  
}
