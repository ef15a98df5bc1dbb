/*
 * Resumes every selected Quartz scheduler bean found in the Spring context and its ancestors once
 * properties are set, and pauses the same set when the bean is destroyed. A scheduler is selected
 * when its bean name is in the include list and not in the exclude list. An empty include list
 * means every found name. Spring's setter calls must come before afterPropertiesSet, since both
 * lifecycle methods read the context and the lists.
 */
package com.raldaro.nitro.service.scheduler;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class QuartzSchedulerStartupService implements ApplicationContextAware, InitializingBean, DisposableBean {
   private static final LogCategory CAT = LogCategory.getInstance(QuartzSchedulerStartupService.class);

   private ApplicationContext	mAppCtx;
   /**
    * Exclusion wins over inclusion; entries are matched against bean names as gathered by
    * getAllSchedulers.
    */
   private List<String> 			mExcludeList = Collections.EMPTY_LIST;
   private List<String>        mIncludeList = Collections.EMPTY_LIST;

   public void setIncludeList( List<String> includeList ) {
      mIncludeList = includeList;
   }

   public void setExcludeList( List<String> excludeList ) {
      mExcludeList = excludeList;
   }

   public void setApplicationContext( ApplicationContext applicationContext ) throws BeansException {
      mAppCtx = applicationContext;
   }

   @SuppressWarnings("unchecked")
   public void afterPropertiesSet() throws Exception {
      Map<String, QuartzSchedulerServiceMBean> schedulers = getAllSchedulers();

      // If no includes are set, fill them in such that all schedulers will get included
      if( mIncludeList.isEmpty()) {
         // The list itself is replaced, so destroy later uses the same full name set; with beans
         // "a" and "b" and no includes, both are started and later stopped.
         mIncludeList = new ArrayList(schedulers.keySet());
      }

      for( String name : schedulers.keySet() ) {

         // For example, includes [a, b] and excludes [b] start only a.
         boolean startScheduler = !mExcludeList.contains( name ) && mIncludeList.contains( name );
         if (startScheduler) {

            CAT.debug( "Starting scheduler: " + name );

            QuartzSchedulerServiceMBean scheduler = schedulers.get( name );
            // Sets the scheduler's start flag and resumes all its jobs; a failure here propagates
            // and ends the loop, so later names are not started.
            scheduler.startScheduler();
         }
         else {
            CAT.debug( "Skipping scheduler startup: " + name );
         }
      }
   }

   @SuppressWarnings("unchecked")
   public void destroy() throws Exception {
      Map<String, QuartzSchedulerServiceMBean> schedulers = getAllSchedulers();

      for( String name : schedulers.keySet() ) {
         // Same rule as startup, so the schedulers paused here are the ones started, as long as
         // the lists have not changed in between.
         boolean stopScheduler = !mExcludeList.contains( name ) && mIncludeList.contains( name );
         if (stopScheduler) {

            CAT.debug( "Stopping scheduler: " + name );

            QuartzSchedulerServiceMBean scheduler = schedulers.get( name );
            scheduler.stopScheduler();
         }
         else {
            CAT.debug( "Skipping scheduler stop: " + name  );
         }
      }
   }

   /**
    * Gathers beans from this context and every ancestor. A child's bean takes precedence over an
    * ancestor's bean with the same name.
    */
   private Map<String, QuartzSchedulerServiceMBean> getAllSchedulers() {
      // getBeansOfType looks only in this context, which is why the loop below walks each parent
      // up to the root.
      Map<String, QuartzSchedulerServiceMBean> schedulers = mAppCtx.getBeansOfType( QuartzSchedulerServiceMBean.class );
      ApplicationContext parent = mAppCtx.getParent();
      while( null != parent ) {
         Map<String, QuartzSchedulerServiceMBean> parentSchedulers = parent.getBeansOfType( QuartzSchedulerServiceMBean.class );

         // Allow overrides.
         for( Map.Entry<String, QuartzSchedulerServiceMBean> entry : parentSchedulers.entrySet() ) {
            if( !schedulers.containsKey( entry.getKey() ) ) {
               schedulers.put( entry.getKey(), entry.getValue() );
            }
         }
         parent = parent.getParent();
      }
      return schedulers;
   }

}
