/*
 * Management interface exposing minimum view and info refresh periods in seconds, a
 * browser-performance flag, and a configuration reload.
 */
package com.raldaro.nitro.service.load;

import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;

public interface UILoadFeedbackServiceMBean extends AbstractMonitorMBean
{
   /**
    * Reload our configuration parameters from properties
    * */
   public void reloadConfig();

   public int getMinViewRefreshSeconds();

   public int getMinInfoRefreshSeconds();

   boolean getMaximizeBrowserPerformance();
}
