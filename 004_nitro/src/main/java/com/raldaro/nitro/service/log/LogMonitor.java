/*
 * Publishes per-log-level message counts taken from the log target registered as MONITOR. Each
 * monitor call builds the tree ServerLog / LogLevelStats / level name, giving each level a running
 * count and its change since the previous call, then publishes the transform's results.
 * diagnosticSnapshot prints the same counts as plain text. The MBean accessors pass straight
 * through to the target's message limit and its stored messages.
 */
package com.raldaro.nitro.service.log;

import com.raldaro.common.log.LogManager;
import com.raldaro.common.log.LogMessage;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.startup.MonitoringLogTarget;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LogMonitor
   extends AbstractMonitor
   implements LogMonitorMBean
{
   public LogMonitor()
   {
      // Construction fails at once when no MONITOR target exists, so later methods use mLogTarget
      // without null checks; a target of another type fails the cast.
      mLogTarget = (MonitoringLogTarget) LogManager.getInstance().getLogTarget("MONITOR");

      if (mLogTarget == null)
      {
         throw new IllegalStateException("LogTarget not found: MONITOR");
      }
   }

   // AbstractMonitor implementation //////////////////////////////////////////////////////

   public void monitor()
   {
      TreeDataTransform transform = getTransform();

      // Each pushNode must be matched by a popNode in reverse order, with the root context popped
      // last, before the results are read and published.
      mCdtFactory.pushRootContext(transform);
      {
         transform.pushNode(NODE_LOG);
         {
            transform.pushNode(NODE_LEVEL_STATS);
            {
               for (MonitoringLogTarget.LogLevelStats stats : mLogTarget.getMessageStatsByLevel())
               {
                  transform.pushNode(stats.getLogLevelName());
                  {
                     addMetric(transform, METRIC_MESSAGE_COUNT, stats.getMessageCount(), Unit.COUNT);
                     // getMessageCountDelta also stores the current count as the new baseline, so
                     // it must run exactly once per level in each cycle.
                     addMetric(transform, METRIC_MESSAGE_COUNT_DELTA, getMessageCountDelta(stats), Unit.COUNT);
                  }
                  transform.popNode();
               }
            }
            transform.popNode();
         }
         transform.popNode();
      }
      mCdtFactory.popRootContext(transform);

      publish(transform.getResults());
   }

   // LogMonitorMBean implementation ///////////////////////////////////////////////////////

   public int getMaxMessageCount()
   {
      return mLogTarget.getMaxMessageCount();
   }

   public void setMaxMessageCount(int count)
   {
      mLogTarget.setMaxMessageCount(count);
   }

   public List<LogMessage> retrieveRecentLogMessage()
   {
      return mLogTarget.getLogMessages();
   }

   // Monitor implementation //////////////////////////////////////////////////////////////

   public void diagnosticSnapshot(PrintStream os)
   {
      os.println("==== Log message counts by log level ====");
      for (MonitoringLogTarget.LogLevelStats stats : mLogTarget.getMessageStatsByLevel())
      {
         os.print(stats.getLogLevelName());
         os.print(" : ");
         os.println(stats.getMessageCount());
      }
   }

   // Private interface /////////////////////////////////////////////////////////////////

   private int getMessageCountDelta(MonitoringLogTarget.LogLevelStats stats)
   {
      // A level seen for the first time gets a baseline of 0, so its first delta is the whole
      // count; e.g. counts 5 then 12 give deltas 5 then 7.
      AtomicInteger prev = mPrevStats.get(stats.getLogLevelName());

      if (prev == null)
      {
         prev = new AtomicInteger(0);
         mPrevStats.put(stats.getLogLevelName(), prev);
      }

      int count = stats.getMessageCount();
      // getAndSet stores the new baseline and returns the old one in a single step. If a level's
      // count goes down between calls, the delta is negative.
      int prevCount = prev.getAndSet(count);

      return count - prevCount;
   } // method getMessageCountDelta

   // member fields //////////////////////////////////////////////////////////////////////

   private final MonitoringLogTarget mLogTarget;
   /**
    * Baseline count for each level name, taken from the previous monitor call.
    */
   private final Map<String, AtomicInteger> mPrevStats = new HashMap<String, AtomicInteger>(4);

   private static final String NODE_LOG = "ServerLog";
   private static final String NODE_LEVEL_STATS = "LogLevelStats";
   private static final String METRIC_MESSAGE_COUNT = "MessageCount";
   private static final String METRIC_MESSAGE_COUNT_DELTA = "MessageCountDelta";
} // class LogMonitor
