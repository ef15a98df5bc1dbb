/*
 * Exposes a shared ApplicationContext as a Spring bean, found through
 * ContextSingletonBeanFactoryLocator by a selector and a key. createInstance takes a reference and
 * keeps it in bfr, and destroy releases it, so the two pair up over the bean's life.
 */
package com.raldaro.nitro.service.spring;

import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;

public class ContextLocatorFactoryBean extends AbstractFactoryBean {

  private String contextSelector;
  private String contextKey;
  private BeanFactoryReference bfr;

  public void destroy() {
    if( null != bfr ) {
      bfr.release();
    }
  }
  
  @Override
  protected Object createInstance() throws Exception {
    bfr = getBeanFactoryReference( contextSelector, contextKey );
    return (ApplicationContext)bfr.getFactory();
  }

  public Class getObjectType() {
    return ApplicationContext.class;
  }

  /**
   * Returns null unless both selector and key are set; otherwise the locator for the selector
   * hands out a reference to the context named by the key, and the caller must release that
   * reference.
   */
  static BeanFactoryReference getBeanFactoryReference( String contextSelector, String contextKey ) {
    BeanFactoryReference bfr = null;

    boolean validConfiguration = null != contextSelector && null != contextKey;
    
    if( validConfiguration ) {
      BeanFactoryLocator bfl = ContextSingletonBeanFactoryLocator.getInstance( contextSelector );
      bfr = bfl.useBeanFactory( contextKey );
    }
    
    return bfr;
  }

  public String getContextSelector() {
    return contextSelector;
  }

  public void setContextSelector( String contextSelector ) {
    this.contextSelector = contextSelector;
  }

  public String getContextKey() {
    return contextKey;
  }

  public void setContextKey( String contextKey ) {
    this.contextKey = contextKey;
  }
}
