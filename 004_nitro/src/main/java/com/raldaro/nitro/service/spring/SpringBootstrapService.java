/*
 * Loads a shared Spring context when the service starts and releases it when the service stops,
 * unless a configured condition MBean says to skip it. The selector and key are set beforehand
 * through the setters and passed to ContextLocatorFactoryBean.getBeanFactoryReference. The
 * reference is kept in bfr between start and stop.
 */
package com.raldaro.nitro.service.spring;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.service.util.MBeanRef;
import com.raldaro.nitro.util.Condition;

import javax.management.ObjectName;

import org.springframework.beans.factory.access.BeanFactoryReference;

public class SpringBootstrapService extends NitrogenService implements
    SpringBootstrapServiceMBean {
  private static final LogCategory CAT = LogCategory.getInstance( SpringBootstrapService.class );

  private String contextSelector;
  private String contextKey;
  private final MBeanRef<Condition> condition = new MBeanRef<Condition>();
  private BeanFactoryReference bfr;
  
  /**
   * Takes a reference only while bfr is null, so repeated calls do not take extra references; if
   * the selector or key is missing, nothing is loaded.
   */
  public void initializeFactory() {
    if( null == bfr ) {
      bfr = ContextLocatorFactoryBean.getBeanFactoryReference( contextSelector, contextKey );
    }

    if( null != bfr ) {
      // Make sure the referenced context is loaded
      bfr.getFactory();
    }
  }
  
  @Override
  protected void startService() throws Exception {
    super.startService();

    // With no condition name set, the context is always loaded.
    if( null != condition.getObjectName() && ! condition.ref().evaluate() ) {
      CAT.log( "skippedContext", new Object[] { contextSelector, contextKey } );
    } else {
      initializeFactory();
    }
  }

  @Override
  protected void stopService() throws Exception {
    super.stopService();
    
    // Clearing bfr lets a later start take a fresh reference.
    if( null != bfr ) {
      bfr.release();
      bfr = null;
    }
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

  @Override
  public void setCondition(ObjectName conditionMBean) {
    condition.setObjectName(conditionMBean);
  }

}
