/*
 * Management operations for the log monitor: reading and changing the log target's message limit,
 * and fetching the messages it holds.
 */
package com.raldaro.nitro.service.log;

import com.raldaro.common.log.LogMessage;
import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;

import java.util.List;

public interface LogMonitorMBean
   extends AbstractMonitorMBean
{
   // LogMonitorMBean implementation //////////////////////////////////////////////////////

   int getMaxMessageCount();

   void setMaxMessageCount(int count);

   List<LogMessage> retrieveRecentLogMessage();
} // interface LogMonitorMBean
