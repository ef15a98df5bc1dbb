/*
 * Splits a migration target (a DCM, a host or one agent instance) into one historical-data task
 * per agent instance, then runs each task by migrating one time window of that agent's stored
 * data. createTasks builds a new data span ending now, attaches it to its agent, saves the agent
 * and wraps the span in a task. execute checks that the agent itself is migrated, derives the
 * window from the span's "timespan:slice" text, shrinks its end so it stops where earlier
 * completed spans of the same agent began, starts the migration and then pauses in proportion to
 * the window length. The span's transient status text follows each stage and outcome.
 */
package com.raldaro.nitro.service.migration.action;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.migration.AbstractFgl4MigrationAction;
import com.raldaro.nitro.service.migration.BaseFgl4MigrationTask;
import com.raldaro.nitro.service.migration.Fgl4AgentDataSpan;
import com.raldaro.nitro.service.migration.Fgl4AgentInstance;
import com.raldaro.nitro.service.migration.Fgl4Dcm;
import com.raldaro.nitro.service.migration.Fgl4Host;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4MigrationItem;
import com.raldaro.nitro.service.migration.Fgl4MigrationTask;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DataMigrationAction extends AbstractFgl4MigrationAction {

  private static final LogCategory CAT = LogCategory.getInstance(DataMigrationAction.class);

  /**
   * Parameter key for a length such as "3 months"; it sets how far back from the span's end the
   * window reaches.
   */
  public static final String PARAM_TIMESPAN = "timespan";

  /**
   * Parameter key for a length in the same form; it is turned into milliseconds and passed as the
   * slice length to migrateHistData.
   */
  public static final String PARAM_DATASLICE = "slice";

  public Collection<Fgl4MigrationTask> createTasks(Fgl4MigrationItem target, String comment, Map<String, Object> parameters)
    throws Fgl4MigrationException {

    // A target of any other type yields an empty collection, so no tasks are created.
    Collection<Fgl4AgentInstance> agents = getAgentTargets(target);
    Collection<Fgl4MigrationTask> tasks = new ArrayList<Fgl4MigrationTask>(agents.size());

    for (Fgl4AgentInstance agent : agents) {
      Fgl4AgentDataSpan ads = new Fgl4AgentDataSpan(agent);
      // Each new span ends at task creation time, not at execution time.
      ads.setEndTS(new Timestamp(System.currentTimeMillis()));
      // Stored as "timespan:slice". Both parameters must be Strings or the cast fails. A missing
      // one becomes the text "null", which calcStartTime later rejects with
      // IllegalArgumentException.
      ads.setTimeSpanStr((String) parameters.get(PARAM_TIMESPAN) + ":" + (String)parameters.get(PARAM_DATASLICE));
      agent.getDataSpans().add(ads);
      // The agent is saved together with its new span before the task is returned.
      ads.getServer().persistMigrationItem(agent);
      tasks.add(new BaseFgl4MigrationTask(this, ads, comment, parameters));
    }
    return tasks;
  }

  /**
   * Starts from this span's end. For each completed span of the same agent, it computes that
   * span's start (its end minus its timespan) and keeps the earliest. Example: a completed "1
   * month" span ending at T starts at T minus one month; if that is before the current end, it
   * becomes the new end.
   */
  private Timestamp calcEndTime(Fgl4AgentDataSpan dataspan) {

    Timestamp endTS = dataspan.getEndTS();
    Set<Fgl4AgentDataSpan> spans = dataspan.getAgentInstance().getDataSpans();
    for (Fgl4AgentDataSpan span : spans) {
      if (!span.isMigrationCompleted()) {
        // we want to ignore ones that have not be migrated
        continue;
      }
      String timeParamStr = span.getTimeSpanStr();
      // The stored text must contain a colon, or reading strs[1] throws
      // ArrayIndexOutOfBoundsException.
      String[] strs = timeParamStr.split(":");
      String timeSpanStr = strs[0];
      String dataSliceStr = strs[1];

      Timestamp startTS = calcStartTime(timeSpanStr, span.getEndTS());
      if (startTS.before(endTS)) {
        endTS = startTS;
      }
    }
    return endTS;
  }

  private void migrateAgentObsData(Fgl4MigrationTask task, Fgl4AgentDataSpan dataspan) throws Fgl4MigrationException {

    String serverName = dataspan.getServer().getServerName();
    String agentInstName = dataspan.getAgentInstance().getAgentInstanceName();
    // The agent id must be decimal text; otherwise NumberFormatException reaches execute and is
    // wrapped there.
    int agentID= Integer.parseInt(dataspan.getAgentInstance().getAgentId());

    CAT.debug("Original end time for dataspan: " + dataspan.getEndTS());
    Timestamp endTS = calcEndTime(dataspan);
    String endTime = endTS.toString();
    CAT.debug("Adjusted end time for dataspan: " + endTime);

    String timeParamStr = dataspan.getTimeSpanStr();
    String[] strs = timeParamStr.split(":");
    String timeSpanStr = strs[0];
    String dataSliceStr = strs[1];

    // The start is measured back from the span's own end, not from the adjusted end.
    Timestamp startTS = calcStartTime(timeSpanStr, dataspan.getEndTS());
    String startTime = startTS.toString();

    Timestamp nowTS = new Timestamp(System.currentTimeMillis());
    // The slice text is applied to the current time only to get a duration. Example: "1 day" gives
    // about 86,400,000 ms.
    Timestamp tmpTS = calcStartTime(dataSliceStr, nowTS);
    long dataSliceLen = nowTS.getTime() - tmpTS.getTime();

    // This happens when earlier completed spans already cover everything back to this span's
    // start.
    if (!startTS.before(endTS)) {
      //nothing to migrate
      CAT.debug("StartTS not before EndTS. No data to migrate.");
      return;
    }

    // trigger the migration
    getMigrationService().migrateHistData(serverName, agentInstName, agentID, startTime, endTime, dataSliceLen, dataspan);


    try {
      // pause for about one minute per month of migrated data
      final long WAIT_UNIT = 1000 * 60; // some number of minutes
      // Measured from the unadjusted end. Example: a 90-day window gives 3, so the pause is 3
      // minutes; anything under 30 days gives 0, which becomes 1 minute.
      long delta = dataspan.getEndTS().getTime() - startTS.getTime();
      delta = delta / (30 * 24 * 60 * 60 * 1000L); // approx number of
      // months (30 days)
      if (delta == 0L) {
        delta += 1L;
      }

      Thread.sleep(delta * WAIT_UNIT);
    } catch (InterruptedException e) {
      // The interruption is only logged and not rethrown, so the method returns normally.
      CAT.ignoreException("Ignoring the exception", e);
    } finally {

      // Runs whether the pause completes or not, so the span is marked and saved after the
      // migration call.
      dataspan.setPersisted(true);
      dataspan.getServer().persistMigrationItem(dataspan);
    }

  }

  /**
   * Moves the timestamp back by count units using the default calendar. Weeks are applied as 7
   * days each. Any other unit throws IllegalArgumentException.
   */
  private static Timestamp subtractByTimeSpan(Timestamp endTS, int count, int unit) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(endTS);

    switch (unit) {
    case Calendar.YEAR:
      cal.add(Calendar.YEAR, -count);
      break;
    case Calendar.MONTH:
      cal.add(Calendar.MONTH, -count);
      break;
    case Calendar.DAY_OF_YEAR:
      cal.add(Calendar.DAY_OF_YEAR, -count);
      break;
    case Calendar.WEEK_OF_YEAR:
      cal.add(Calendar.DAY_OF_YEAR, -count * 7);
      break;
    default:
      throw new IllegalArgumentException("Invalid timespan unit: " + unit);
    }
    return new Timestamp(cal.getTimeInMillis());
  }

  /**
   * Accepts "N unit" in any case, with the number before the first space. Example: "2 Weeks" gives
   * count 2 and WEEK_OF_YEAR, which means 14 days earlier. Text with no space throws
   * StringIndexOutOfBoundsException; a non-numeric count throws NumberFormatException.
   */
  private static Timestamp calcStartTime(String timeSpanStr, Timestamp endTS) {
    String tss = timeSpanStr.toLowerCase(Locale.ENGLISH);
    int count = 0;
    int unit = 0;

    if (tss.endsWith("day") || tss.endsWith("days")) {
      count = Integer.parseInt(tss.substring(0, tss.indexOf(" ")));
      unit = Calendar.DAY_OF_YEAR;
    } else if (tss.endsWith("week") || tss.endsWith("weeks")) {
      count = Integer.parseInt(tss.substring(0, tss.indexOf(" ")));
      unit = Calendar.WEEK_OF_YEAR;
    } else if (tss.endsWith("month") || tss.endsWith("months")) {
      count = Integer.parseInt(tss.substring(0, tss.indexOf(" ")));
      unit = Calendar.MONTH;
    } else if (tss.endsWith("year") || tss.endsWith("years")) {
      count = Integer.parseInt(tss.substring(0, tss.indexOf(" ")));
      unit = Calendar.YEAR;
    } else {
      throw new IllegalArgumentException("Invalid timespan value: " + timeSpanStr);
    }

    return subtractByTimeSpan(endTS, count, unit);

  }

  private static Throwable findSpecificCause(Throwable ex, Class<?> type) {
    return findSpecificCause2(ex, type, 0);
  }

  /**
   * Walks the getCause chain from ex. It checks at most 21 throwables (levels 0 to 20) and returns
   * null when none matches, or when either argument is null.
   */
  private static Throwable findSpecificCause2(Throwable ex, Class<?> type, int level) {
    Throwable cause = null;
    if (type == null || ex == null) {
      return null;
    } else if (type.isInstance(ex)) {
      cause = ex;
    } else {
      if (level < 20) {
        cause = findSpecificCause2(ex.getCause(), type, level + 1);
      } else {
        return null;
      }
    }
    return cause;
  }

  public void execute(Fgl4MigrationTask task) throws Fgl4MigrationException, InterruptedException {

    Fgl4MigrationItem target = task.getTarget();
    assert (target instanceof Fgl4AgentDataSpan);

    Fgl4AgentDataSpan dataspan = (Fgl4AgentDataSpan) target;

    // On success or already-completed, the status is cleared and the method returns. Each failure
    // path marks the span not persisted and records why.
    try {
      if (!dataspan.isMigrationCompleted()) {

        dataspan.setTransientMigrationStatus("migration in progress");

        // Throws unless the owning agent instance has finished migrating.
        checkDependency(task, dataspan);
        checkInterrupted();

        migrateAgentObsData(task, dataspan);
        dataspan.setTransientMigrationStatus(null);
        // Saved after the status is cleared.
        dataspan.getServer().persistMigrationItem(dataspan);

        task.getLog().appendLogMessage("Agent " + dataspan.getDataSpanName() + " has been migrated.");

        dataspan = null;

      } else {
        task.getLog().appendLogMessage("Agent " + dataspan.getDataSpanName() + " has already been migrated.");
        dataspan.setTransientMigrationStatus(null);
        dataspan = null;
      }
      return;

    } catch (InterruptedException ie) {
      if (dataspan != null) {
        dataspan.setPersisted(false);
        dataspan.setTransientMigrationStatus("last attempt was cancelled");
      }
      throw ie;

    } catch (Throwable t) {
      // A cancellation wrapped inside another exception is still reported as "cancelled" and
      // rethrown as the original InterruptedException.
      Throwable intrEx = findSpecificCause(t, InterruptedException.class);
      if (intrEx != null) {
        if (dataspan != null) {
          dataspan.setPersisted(false);
          dataspan.setTransientMigrationStatus("last attempt was cancelled");
        }
        throw (InterruptedException) intrEx;
      } else {
        if (dataspan != null) {
          dataspan.setPersisted(false);
          dataspan.setTransientMigrationStatus("last attempt finished with errors: " + t);
        }
        CAT.debug("Error while migrating " + dataspan + " reason: " + t, t);
        // Other failures reach the caller as Fgl4MigrationException; a Fgl4MigrationException
        // passes through unchanged.
        throw t instanceof Fgl4MigrationException ? (Fgl4MigrationException) t : new Fgl4MigrationException(t);
      }
    }
  }

  private Collection<Fgl4AgentInstance> getAgentTargets(Fgl4MigrationItem target) {
    Collection<Fgl4AgentInstance> agents;
    if (target instanceof Fgl4Dcm) {
      agents = ((Fgl4Dcm) target).getAgentInstances();
    } else if (target instanceof Fgl4Host) {
      agents = ((Fgl4Host) target).getAgentInstances();
    } else {
      agents = new ArrayList<Fgl4AgentInstance>();
      if (target instanceof Fgl4AgentInstance) {
        agents.add((Fgl4AgentInstance) target);
      }
    }
    return agents;
  }

  /**
   * Sets the status shown while the task waits. stopped clears it again.
   */
  public void scheduled(Fgl4MigrationTask task) {
    if (task.getTarget() instanceof Fgl4AgentDataSpan) {
      ((Fgl4AgentDataSpan) task.getTarget()).setTransientMigrationStatus("migration scheduled");
    }
  }

  public void stopped(Fgl4MigrationTask task) {
    if (task.getTarget() instanceof Fgl4AgentDataSpan) {
      ((Fgl4AgentDataSpan) task.getTarget()).setTransientMigrationStatus(null);
    }
  }

  @Override
  public String getName() {
    return "migrate-data";
  }

  private void checkDependency(Fgl4MigrationTask task, Fgl4AgentDataSpan dataspan) throws Fgl4MigrationException {
    if (!isReady(dataspan)) {
      throw new Fgl4MigrationException("Agent (" + dataspan.getAgentInstance().getAgentInstanceName() + ") has to be migrated before migrating " + dataspan
          .getDataSpanName());
    }
  }

  /**
   * Public, non-throwing form of the check that checkDependency enforces.
   */
  public static boolean isReady(Fgl4AgentDataSpan dataspan) {
    return (dataspan.getAgentInstance().isMigrationCompleted());
  }
}
