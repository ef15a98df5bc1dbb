/*
 * Records alarms raised against topology objects and lets callers report, clear, acknowledge,
 * annotate and query them, storing each alarm through Hibernate. Next to the database it keeps two
 * in-memory views: an AlarmCache of uncleared alarms keyed by topology object ID and source ID,
 * with per-severity counts, and a map from topology object ID to its highest uncleared severity.
 * Every mutating method writes to the database first, then updates the cached views, then calls
 * sendNotification and publishes an AlarmSystemEvent data object through the event service.
 * syncAlarmCache rebuilds both views from the database at start, after purges and when HA
 * membership makes this node primary. Chain lookups use plain JDBC over the injected data source
 * to walk neighbouring alarms by time.
 */
package com.raldaro.nitro.service.alarm;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.CriteriaConverter;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.auditing.AuditingService;
import com.raldaro.nitro.service.criterion.CriteriaSupport;
import com.raldaro.nitro.service.criterion.NitroCriteria;
import com.raldaro.nitro.service.criterion.NitroCriteriaRuntimeException;
import com.raldaro.nitro.service.event.EventService;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListener;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListenerAdapter;
import com.raldaro.nitro.service.query.QueryService;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.impl.alarm.AnnotationImpl;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.alarm.AlreadyAcknowledgedRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.alarm.AlreadyClearedRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.alarm.Annotation;
import com.raldaro.nitro.service.sl.interfaces.alarm.AnnotationNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * Collaborators are set through the setters; createEvent reads the change-type map that
 * startService fills, so startService must run before any alarm is reported, cleared or
 * acknowledged.
 */
@SuppressWarnings("unchecked")
public class AlarmService extends AbstractNitrogenService implements AlarmServiceMBean, CoreSchemaConstants,
		NitrogenBroadcastingService, CriteriaSupport {
	private static final LogCategory CAT = LogCategory.getInstance(AlarmService.class);
	protected final String mUnchangedChildren = "false";
	protected SessionFactory mSessionFactory;
	/**
	 * Maps topology object ID to the highest severity among its uncleared alarms. Resets put a new
	 * map in place rather than clearing this one, so a reader already holding the old map keeps
	 * seeing its values.
	 */
	protected Map<String, Integer> mMaxSeverities = Collections.synchronizedMap(new HashMap<String, Integer>(4));

	private TopologyService mTopologyServiceMBean;

	private AuditingService mAuditingServiceMBean;

	protected HAMembershipServiceMBean mHAMembershipServiceMBean;

	/**
	 * Registered with the HA membership service in startService and removed in stopService.
	 */
	private HAMembershipUpdateListener mHaEventHandler = new HAMembershipEventHandler();

	/**
	 * Default row limit for runQuery. runQuery treats 0 as no limit, so setting this to 0 makes
	 * the history queries unbounded.
	 */
	private int mMaxAlarms = 10000;
	/**
	 * Row limit used only when loading current alarms into the cache. Uncleared alarms past this
	 * limit are left out of the cache, so getCurrentAlarm and the counts do not see them.
	 */
	private int mMaxCachedAlarms = 50000;

	private QueryService mQueryServiceMBean;

	/**
	 * These codes are keys into mChangeTypes and must match the numeric "value" attribute of the
	 * AlarmChangeType topology objects loaded in startService.
	 */
	private int CHANGE_CREATE_ALARM = 0;
	private int CHANGE_CLEAR_ALARM = 1;
	private int CHANGE_ACK_ALARM = 2;
	private int CHANGE_USERDEFINED_DATA = 3;
	/**
	 * Null until startService runs. If the AlarmChangeType query fails it stays empty, and events
	 * then carry a null "change".
	 */
	private Map<Integer, TopologyObject> mChangeTypes;
	private UtilityThreadPoolServiceMBean mThreadPool;

	private EventService mEventServiceMBean;

	/**
	 * On demotion only the max-severity map is emptied, so getMaxSeverity returns 0 for every
	 * object while the alarm cache and counts remain. On promotion or a merge election both views
	 * are rebuilt from the database.
	 */
	private class HAMembershipEventHandler extends HAMembershipUpdateListenerAdapter {
		@Override
		public void demotedToBackupServer() {
			releaseAlarmSeverityCache();
		}

		@Override
		public void electedPrimaryServerDuringMerge() {
			syncAlarmCache();
		}

		@Override
		public void promotedToPrimaryServer() {
			syncAlarmCache();
		}
	}

	// Private alarm cache for current alarms
	// (TopologyObjectID, Source ID) -> Alarm
	private AlarmCache mCurrentAlarmCache = new AlarmCache();

	public List<Alarm> getAlarms(Date startTime, Date endTime) {
		// Two passes share one limit. The first pass gets alarms created by endTime and still
		// open, up to mMaxAlarms. Only the room left is given to alarms cleared after startTime.
		// With the default 10000 and 9990 open alarms, at most 10 cleared alarms are added. If the
		// open alarms already fill the limit, none are added.
		List<Alarm> alarms = runQuery(
				"from AlarmImpl as alarm left join fetch alarm.UserDefinedDataBin where alarm.Severity != -1"
						+ "and alarm.CreatedTime <= ? and alarm.ClearedTime is null", endTime);
		if (alarms.size() < mMaxAlarms) {
			int maxResults = mMaxAlarms - alarms.size();
			List<Alarm> clearedAlarms = runQuery(
					maxResults,
					"from AlarmImpl as alarm left join fetch alarm.UserDefinedDataBin where alarm.Severity != -1"
							+ "and alarm.CreatedTime <= ? and alarm.ClearedTime > ?", new Object[] { endTime,
							startTime });
			alarms.addAll(clearedAlarms);
		}
		return alarms;
	}

	public List<Alarm> getAlarms(Date startTime, Date endTime, String topologyObjectID) {
		// Delegates with the arguments reordered; the history query decides overlap with the
		// window.
		return getAlarmsHistory(topologyObjectID, startTime, endTime);
	}

	public List<Alarm> getCurrentAlarms(String topologyObjectID) {
		// Reads the database rather than the cache, and unlike the history queries it applies no
		// severity filter.
		return runQuery(
				"from AlarmImpl as alarm left join fetch alarm.UserDefinedDataBin where alarm.TopologyObjectID=?"
						+ "and alarm.IsCleared = 0", new Object[] { topologyObjectID });
	}

	public List<Alarm> getAlarmsHistory(String topologyObjectID, Date start, Date end) {
		// An alarm overlaps the window if it was created at or before end and is either still open
		// or was cleared after start. Severity -1 alarms are excluded.
		return runQuery(
				"from AlarmImpl as alarm left join fetch alarm.UserDefinedDataBin "
						+ " where alarm.TopologyObjectID=? and alarm.Severity != -1"
						+ " and ((alarm.CreatedTime <= ?) and (alarm.IsCleared = 0 or alarm.ClearedTime > ?))",
				new Object[] { topologyObjectID, end, start });
	}

	public List<Alarm> getAlarmsHistory(Date start, Date end) {

		return runQuery("from AlarmImpl as alarm left join fetch alarm.UserDefinedDataBin"
				+ " where alarm.Severity != -1"
				+ " and (alarm.CreatedTime <= ?) and (alarm.IsCleared = 0 or alarm.ClearedTime > ?)", end, start);

	}

	public int getMaxSeverity(String topologyObjectID) {
		// Served from the cache only. An object with no uncleared alarms, or one not seen since
		// the last reset, gives 0.
		if (mMaxSeverities.containsKey(topologyObjectID)) {
			return mMaxSeverities.get(topologyObjectID).intValue();
		} else {
			return 0;
		}
	}

	public int getAlarmCount(String topologyObjectID, int severity) {
		// Counts are kept only for warning, critical and fatal. Any other severity has no count
		// map and gives 0.
		Map<String, Integer> alarmCounts = mCurrentAlarmCache.getAlarmCountMap(severity);
		if (alarmCounts != null) {
			if (alarmCounts.containsKey(topologyObjectID)) {
				return alarmCounts.get(topologyObjectID);
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public int getAlarmCount(int severity) {
		// Sums the per-object counts for one severity across all topology objects.
		int count = 0;
		Map<String, Integer> alarmCounts = mCurrentAlarmCache.getAlarmCountMap(severity);
		if (alarmCounts != null) {
			for (Integer currCount : alarmCounts.values()) {
				count += currCount.intValue();
			}

		}
		return count;
	}

	public Alarm getAlarm(String id) {
		// Returns null when no row matches the ID. UserDefinedDataBin is fetch-joined because the
		// session is closed before the caller reads the alarm.
		return runQueryUnique("from AlarmImpl as alarm left join fetch  alarm.UserDefinedDataBin where alarm.ID=?", id);
	}

	// Needed for some internal operations inside the alarm service
	public List<Alarm> retrieveCurrentAlarms() {
		// Uses the larger mMaxCachedAlarms limit because its result seeds the cache in
		// syncAlarmCache and is also listed in dumpInfo.
		return runQueryHighLimit("from AlarmImpl as alarm left join fetch alarm.UserDefinedDataBin "
				+ "where alarm.IsCleared = 0");
	}

	public String reportAlarm(String sourceID, int severity, String topologyObjectID, String messageExpression) {
		// Each call gets a fresh random ID. The short overloads pass sourceID as the rule ID as
		// well.
		String alarmID = UUID.randomUUID().toString();
		return reportAlarmCommon(topologyObjectID, sourceID, severity, alarmID, messageExpression, null, null, sourceID,
				null);
	}

	public void reportAlarm(String alarmID, String sourceID, int severity, String topologyObjectID,
			String messageExpression) {
		reportAlarmCommon(topologyObjectID, sourceID, severity, alarmID, messageExpression, null, null, sourceID, null);
	}

	public String reportAlarm(String sourceID, int severity, String topologyObjectID, String messageExpression,
			String sourceName, String ruleID, DataObject userDefinedData) {
		String alarmID = UUID.randomUUID().toString();
		return reportAlarmCommon(topologyObjectID, sourceID, severity, alarmID, messageExpression, null, sourceName,
				ruleID, userDefinedData);
	}

	public String reportAlarm(String sourceID, int severity, String topologyObjectID, String messageExpression,
			String sourceName, String ruleID) {
		// Same as the overload above, with sourceName and ruleID passed through and no
		// user-defined data.
		String alarmID = UUID.randomUUID().toString();
		return this
				.reportAlarmCommon(topologyObjectID, sourceID, severity, alarmID, messageExpression, null, sourceName,
						ruleID, null);
	}

	public void reportAlarm(String alarmID, String sourceID, int severity, String topologyObjectID,
			String messageExpression, String sourceName, String ruleID) {
		// Here the caller supplies the alarm ID, which reportAlarmCommon returns unchanged if it
		// creates the alarm.
		reportAlarmCommon(topologyObjectID, sourceID, severity, alarmID, messageExpression, null, sourceName, ruleID,
				null);
	}

	private String reportAlarmCommon(String topologyObjectID, String sourceID, int severity, String alarmID,
			String messageExpression, Map<String, Object> ruleExpressions, String sourceName, String ruleID,
			DataObject userDefinedData) {
		// Valid severities run from -1 to 4. Severity 0 means "off": it clears the current alarm
		// and creates nothing.
		if (severity < -1 || severity > 4) {
			throw new ServiceLayerRuntimeException("Invalid severity value: " + severity);
		}
		// Only one alarm per (topology object, source) is current. The cache, not the database,
		// decides whether one exists.
		AlarmImpl oldAlarm = (AlarmImpl) getCurrentAlarm(topologyObjectID, sourceID);
		if (oldAlarm != null) {
			// Repeating the same severity changes nothing and returns the existing ID. The
			// caller's alarmID and message are then ignored.
			if (oldAlarm.getSeverity() == severity) { // If the severity has not changed, just return the alarm id.
				return oldAlarm.getID();
			} else {
				// If this alarm is different, we'll clear the last one and create a new one.
				oldAlarm.clear();

				// Order matters: the database write comes first because updateMaxSeverityCache
				// re-queries the database. put, not update, is used so a cleared alarm leaves the
				// cache and its severity count is decremented.
				updateAlarm(oldAlarm);
				mCurrentAlarmCache.put(oldAlarm);
				updateMaxSeverityCache(topologyObjectID);
				notifyListeners(oldAlarm);
				mEventServiceMBean.publish(createEvent(oldAlarm, ruleExpressions, CHANGE_CLEAR_ALARM));
			}
		}

		// Example: if the current alarm is a warning (2) and critical (3) is reported, the warning
		// is cleared and a new alarm is created under alarmID. If 0 is reported instead, the
		// warning is cleared and null is returned.
		if (severity != 0) {
			AlarmImpl alarm = new AlarmImpl(alarmID, sourceID, false, severity, topologyObjectID, messageExpression,
					sourceName, ruleID, userDefinedData);
			// An auto-acknowledgement carries over to the replacement alarm, keeping the original
			// acknowledger and time. Because of this a second, acknowledge event follows the
			// create event.
			if (oldAlarm != null && oldAlarm.isAutoAcknowledged()) {
				alarm.setIsAcknowledged(true);
				alarm.setAutoAcknowledged(true);
				alarm.setAcknowledgedBy(oldAlarm.getAcknowledgedBy());
				alarm.setAcknowledgedTime(oldAlarm.getAcknowledgedTime());
			}
			// persistAlarm also puts the alarm into the cache, so the maximum recomputed next
			// already includes it in the database.
			persistAlarm(alarm);
			updateMaxSeverityCache(topologyObjectID);
			notifyListeners(alarm);
			mEventServiceMBean.publish(createEvent(alarm, ruleExpressions, CHANGE_CREATE_ALARM));
			if (alarm.isAutoAcknowledged()) {
				mEventServiceMBean.publish(createEvent(alarm, ruleExpressions, CHANGE_ACK_ALARM));
			}
			return alarm.getID();
		} else {
			// Severity = ALARM_OFF level, we've already cleared the old alarm so we don't need to create a new one.
			return null;
		}

	}

	/**
	 * Internal version of save alarm that receives expressions in Foglight's rule events.
	 *
	 * @param severity - alarm severity
	 */
	public void reportRuleAlarm(String alarmID, int severity, String topologyObjectID, String messageExpression,
			Map<String, Object> ruleExpressions) {

		// The rule-id entry of ruleExpressions serves as both source ID and rule ID, so a rule
		// keeps one current alarm per topology object. ruleExpressions must not be null; it is
		// read here and also copied into the published events.
		reportAlarmCommon(topologyObjectID, (String) ruleExpressions.get("foglight_rule_id"), severity, alarmID,
				messageExpression, ruleExpressions, null, (String) ruleExpressions.get("foglight_rule_id"), null);
	}

	public Alarm getCurrentAlarm(String topologyObjectID, String sourceID) {
		// Cache lookup only. Cleared alarms and alarms past the cached limit are not found.
		return mCurrentAlarmCache.get(topologyObjectID, sourceID);
	}

	public Alarm acknowledgeAlarm(String id) {
		// The alarm is reloaded from the database, so acknowledging works on cleared alarms too.
		// An unknown ID returns null with no notification, event or audit.
		AlarmImpl alarm = (AlarmImpl) getAlarm(id);
		if (alarm != null) {
			if (alarm.getIsAcknowledged()) {
				throw new AlreadyAcknowledgedRuntimeException("Alarm is already acknowledged.");
			}
			alarm.setIsAcknowledged(true);
			alarm.setAcknowledgedBy(SecUtils.getCurrentUsername());
			alarm.setAcknowledgedTime(new Date());
			updateAlarm(alarm);

			if (!alarm.getIsCleared()) {
				// update replaces the cached instance without touching the severity counts.
				// Cleared alarms are no longer cached, so only open ones are refreshed.
				mCurrentAlarmCache.update(alarm);
			}
			notifyListeners(alarm);
			mEventServiceMBean.publish(createEvent(alarm, null, CHANGE_ACK_ALARM));
			auditAlarmOperation(alarm, "acknowledgeAlarm");
		}

		return alarm;
	}

	public Alarm clearAlarm(String id) {
		// Throws if already cleared, so each alarm produces at most one clear event through this
		// path.
		AlarmImpl alarm = (AlarmImpl) getAlarm(id);
		if (alarm != null) {
			if (alarm.getIsCleared()) {
				throw new AlreadyClearedRuntimeException("Alarms is already cleared.");
			}
			alarm.setIsCleared(true);
			alarm.setClearedTime(new Date());
			alarm.setClearedBy(SecUtils.getCurrentUsername());
			updateAlarm(alarm);

			// The cleared flag is set before put, so put removes the entry and decrements its
			// count. The max severity is then recomputed from the database, where this alarm is
			// now cleared.
			mCurrentAlarmCache.put(alarm);
			updateMaxSeverityCache(alarm.getTopologyObjectID());
			notifyListeners(alarm);
			mEventServiceMBean.publish(createEvent(alarm, null, CHANGE_CLEAR_ALARM));
			auditAlarmOperation(alarm, "clearAlarm");
		}
		return alarm;
	}

	protected long runQueryCount(String queryString, Object... params) {
		// Expects the query to yield one aggregate value, returned as a Long. Parameters are bound
		// by position from 0 in the order given.
		Session session = mSessionFactory.openSession();
		try {
			Query query = session.createQuery(queryString);
			int pos = 0;
			for (Object param : params) {
				query.setParameter(pos, param);
				pos++;
			}
			return (Long) query.iterate().next();
		} finally {
			session.close();
		}
	}

	private void auditAlarmOperation(AlarmImpl alarm, String operation) {
		// Records the entity ID, message, operation name and current user for the auditing
		// service.
		AuditingRecord auditingRecord = new AuditingRecord();
		auditingRecord.setEntityId(alarm.getID());
		auditingRecord.setName(alarm.getMessage());
		auditingRecord.setMethodName(operation);
		auditingRecord.setServiceName("AlarmService");
		auditingRecord.setTimeStamp(new Timestamp(new Date().getTime()));
		auditingRecord.setUserName(SecUtils.getCurrentUsername());

		mAuditingServiceMBean.audit(auditingRecord);

	}

	@Override
	public void diagnosticSnapshot(PrintStream os) {
		dumpInfo(os);
	}

	@Override
	protected void startService() throws Exception {
		// Listener registration comes first so an HA change during the initial load still triggers
		// a resync.
		CAT.debug("Resolving Hibernate Sesion...");

		mHAMembershipServiceMBean.addHAMembershipChangeListener(mHaEventHandler);

		CAT.debug("Updating max severity cache.");
		mChangeTypes = Collections.synchronizedMap(new HashMap<Integer, TopologyObject>(4));
		try {
			// AlarmChangeType objects are keyed by their numeric value. For example, a value of
			// 1.0 becomes key 1, which createEvent uses for CHANGE_CLEAR_ALARM.
			Collection<TopologyObject> enums = mQueryServiceMBean.queryTopologyObjects("AlarmChangeType");
			for (TopologyObject enumObj : enums) {
				Double enumValue = enumObj.getDouble("value");
				mChangeTypes.put(enumValue.intValue(), enumObj);
			}
		} catch (QueryVerificationException e) {
			CAT.errorUnexpected("Alarm type enumeration is not defined.", e);
		}

		syncAlarmCache();
	}

	@Override
	protected void stopService() throws Exception {
		// Waits for tasks already queued on the utility thread pool before the base class stops
		// the service.
		mHAMembershipServiceMBean.removeHAMembershipChangeListener(mHaEventHandler);
		mThreadPool.waitForCurrentTasks();
		super.stopService();
	}

	protected void releaseAlarmSeverityCache() {
		// Emptied rather than recomputed; getMaxSeverity returns 0 until the next syncAlarmCache.
		mMaxSeverities = Collections.synchronizedMap(new HashMap<String, Integer>(4));
	}

	protected void syncAlarmCache() {

		CAT.log("syncAlarmSeverityCache");
		// The new severity map is in place while it is still being filled, but the alarm cache is
		// built aside and swapped in whole. Readers therefore see either the old or the new alarm
		// cache, never a half-filled one.
		mMaxSeverities = Collections.synchronizedMap(new HashMap<String, Integer>(4));
		AlarmCache alarmCache = new AlarmCache();
		for (Alarm alarm : retrieveCurrentAlarms()) {
			// Uses the raise-only variant, so each object ends with its highest severity. For
			// example, uncleared severities 2 and 4 give 4.
			updateMaxSeverityCache(alarm.getTopologyObjectID(), alarm.getSeverity());
			alarmCache.put(alarm);
		}
		mCurrentAlarmCache = alarmCache;
	}

	protected void persistAlarm(Alarm alarm) {
		// NEW inserts the alarm. It is added to the cache right after, and reportAlarmCommon
		// depends on that.
		HibernateHelper.persist(HibernateHelper.Operation.NEW, mSessionFactory, alarm, null, null);
		mCurrentAlarmCache.put(alarm);
	}

	protected void updateAlarm(Alarm alarm) {
		// SAVE writes changes to an existing alarm. The cache is left alone; each caller decides
		// between put and update.
		HibernateHelper.persist(HibernateHelper.Operation.SAVE, mSessionFactory, alarm, null, null);
	}

	public void purgeAlarms(Date start, Date end) {
		// Deletes by creation time, then rebuilds both caches so purged alarms stop counting.
		runUpdateQuery("delete AlarmImpl where CreatedTime between ? and ?", start, end);
		syncAlarmCache();
	}

	public void purgeAllAlarms() {
		// Removes every alarm row, then rebuilds the caches, which leaves them empty unless alarms
		// were stored in between.
		runUpdateQuery("delete AlarmImpl");
		mMaxSeverities = Collections.synchronizedMap(new HashMap<String, Integer>(4));
		syncAlarmCache();
	}

	protected List runQuery(String queryString, Object... params) {
		// Applies the mMaxAlarms limit that most lookups use.
		return runQuery(mMaxAlarms, queryString, params);
	}

	protected List runQueryHighLimit(String queryString, Object... params) {
		// Applies the larger mMaxCachedAlarms limit; only retrieveCurrentAlarms uses it.
		return runQuery(mMaxCachedAlarms, queryString, params);
	}

	protected List runQuery(int maxResults, String queryString, Object... params) {
		Session session = mSessionFactory.openSession();
		try {
			Query query = session.createQuery(queryString);
			// A limit of 0 leaves the query unbounded.
			if (maxResults != 0) {
				query.setMaxResults(maxResults);
			}
			int pos = 0;
			for (Object param : params) {
				query.setParameter(pos, param);
				pos++;
			}

			// The list is returned after the session closes in finally. Queries fetch-join
			// UserDefinedDataBin so the data is loaded while the session is still open.
			return query.list();

		} finally {
			session.close();
		}

	}

	protected Alarm runQueryUnique(String queryString, Object... params) {
		Session session = mSessionFactory.openSession();
		try {
			Query query = session.createQuery(queryString);
			int pos = 0;
			for (Object param : params) {
				query.setParameter(pos, param);
				pos++;
			}
			// Returns null when nothing matches.
			return (Alarm) query.uniqueResult();
		} finally {
			session.close();
		}
	}

	protected int runUpdateQuery(String queryString, Object... params) {
		Session session = mSessionFactory.openSession();
		try {
			Query query = session.createQuery(queryString);
			int pos = 0;
			for (Object param : params) {
				query.setParameter(pos, param);
				pos++;
			}
			// Returns the number of rows the bulk statement affected. The caller is not handed the
			// count.
			return query.executeUpdate();
		} finally {
			session.close();
		}
	}

	protected void updateMaxSeverityCache(String topologyObjectID) {
		// Recomputes from the database. It is needed after a clear, because the maximum can only
		// go down by looking at the remaining open alarms.
		mMaxSeverities.put(topologyObjectID, queryMaxSeverity(topologyObjectID));
	}

	protected void updateMaxSeverityCache(String topologyObjectID, int severity) {
		// Raise-only: the value never goes down here, which is correct only while the map is being
		// rebuilt from open alarms.
		Integer maxSeverity = mMaxSeverities.get(topologyObjectID);
		if (maxSeverity == null || maxSeverity.intValue() < severity) {
			mMaxSeverities.put(topologyObjectID, severity);
		}
	}

	protected int queryMaxSeverity(String topologyObjectID) {
		Session session = mSessionFactory.openSession();
		Integer result;
		try {
			Query query = session
					.createQuery("select max(alarm.Severity) from AlarmImpl as alarm where alarm.TopologyObjectID = :toID "
							+ "and alarm.IsCleared = 0");
			query.setString("toID", topologyObjectID);
			// max() over no rows yields null, which becomes 0. If an object's only open alarm has
			// severity -1, the result is -1.
			result = (Integer) query.iterate().next();
		} finally {
			session.close();
		}

		if (result == null) {
			return 0;
		}
		return result;
	}

	protected void notifyListeners(Alarm alarm) {
		// Every state change, including clears of replaced alarms, produces one AlarmNotification.
		sendNotification(new AlarmNotification(alarm));
	}

	public void dumpInfo(PrintStream os) {
		os.println("==================== Alarm Service =========================");

		os.println("Current alarm totals: ");

		// 2, 3 and 4 are the severities that have count maps in AlarmCache.
		os.println("Warning: " + getAlarmCount(2));
		os.println("Critical: " + getAlarmCount(3));
		os.println("Fatal: " + getAlarmCount(4));
		os.println();
		os.println("Current alarms:");
		String topologyObjectID = null;
		for (Alarm alarm : retrieveCurrentAlarms()) {
			// A header is printed whenever an alarm's topology ID differs from the previous
			// alarm's.
			if (alarm.getTopologyObjectID() != topologyObjectID) {
				topologyObjectID = alarm.getTopologyObjectID();
				os.println("------------------");
				String description;

				try {
					// A missing topology object only changes the description; the dump goes on.
					TopologyObject topObject = mTopologyServiceMBean.getObject(topologyObjectID);
					description = mTopologyServiceMBean.getDisplayableName(topObject, true);
				} catch (TopologyObjectNotFoundException e) {
					CAT.ignoreException("topology object not found", e);
					description = "Topology object is not found";
				}

				os.println("Topology object: " + description + ". id: " + topologyObjectID);
			}

			os.println(Severity.severityToString(alarm.getSeverity()) + ": " + alarm.getMessage() + " ID: "
					+ alarm.getID() + " Created at " + alarm.getCreatedTime());

		}
		os.println("===========================================================");
	}

	public void setTopologyService(TopologyService topologyService) {
		mTopologyServiceMBean = topologyService;
	}

	public void setAuditingService(AuditingService auditingService) {
		mAuditingServiceMBean = auditingService;
	}

	public void setHaMembershipService(HAMembershipServiceMBean HAMembershipService) {
		mHAMembershipServiceMBean = HAMembershipService;
	}

	public void setThreadPoolService(UtilityThreadPoolServiceMBean threadPoolService) {
		mThreadPool = threadPoolService;
	}

	public void setEventService(EventService eventService) {
		mEventServiceMBean = eventService;
	}

	public void setQueryService(QueryService queryService) {
		mQueryServiceMBean = queryService;
	}

	private class AlarmCache {
		/**
		 * Holds only uncleared alarms. Counts go up on put of an open alarm and down on put of a
		 * cleared alarm that was still present. update replaces an entry without touching the
		 * counts, so it must not be used to change an alarm's severity.
		 */
		private Map<AlarmCacheKey, Alarm> mAlarms = Collections.synchronizedMap(new HashMap<AlarmCacheKey, Alarm>(4));
		// Topology Object ID -> Count
		protected Map<String, Integer> mAlarmCountsWarning = Collections
				.synchronizedMap(new HashMap<String, Integer>(4));
		protected Map<String, Integer> mAlarmCountsCritical = Collections
				.synchronizedMap(new HashMap<String, Integer>(4));
		protected Map<String, Integer> mAlarmCountsFatal = Collections.synchronizedMap(new HashMap<String, Integer>(4));

		public void put(Alarm alarm) {
			int alarmSeverity = alarm.getSeverity();
			if (alarm.getIsCleared()) {
				Object objFound = mAlarms.remove(new AlarmCacheKey(alarm.getTopologyObjectID(), alarm.getSourceID()));
				if (objFound != null) {
					decrementAlarmCount(alarmSeverity, alarm.getTopologyObjectID());
				}
			} else {
				mAlarms.put(new AlarmCacheKey(alarm.getTopologyObjectID(), alarm.getSourceID()), alarm);
				incrementAlarmCount(alarmSeverity, alarm.getTopologyObjectID());
			}
		}

		public void update(Alarm alarm) {
			mAlarms.put(new AlarmCacheKey(alarm.getTopologyObjectID(), alarm.getSourceID()), alarm);
		}

		public Alarm get(String topologyObjectID, String sourceID) {
			return mAlarms.get(new AlarmCacheKey(topologyObjectID, sourceID));
		}

		public Map<String, Integer> getAlarmCountMap(int severity) {
			// Severities outside warning, critical and fatal are cached but not counted.
			switch (severity) {
			case Severity.SEVERITY_WARNING:
				return mAlarmCountsWarning;
			case Severity.SEVERITY_CRITICAL:
				return mAlarmCountsCritical;
			case Severity.SEVERITY_FATAL:
				return mAlarmCountsFatal;
			}
			return null;
		}

		private synchronized void decrementAlarmCount(int severity, String topologyObjectId) {
			// The count goes down only if an entry exists. A count can reach 0, and the key stays
			// in the map.
			if (getAlarmCountMap(severity) != null) {
				Integer count = getAlarmCountMap(severity).get(topologyObjectId);
				if (count != null) {
					count = count.intValue() - 1;
					getAlarmCountMap(severity).put(topologyObjectId, count);
				}
			}
		}

		private synchronized void incrementAlarmCount(int severity, String topologyObjectId) {
			// A missing count starts at 0, so the first open alarm gives 1.
			if (getAlarmCountMap(severity) != null) {
				Integer count = getAlarmCountMap(severity).get(topologyObjectId);
				if (count == null) {
					count = 0;
				}
				count = count.intValue() + 1;
				getAlarmCountMap(severity).put(topologyObjectId, count);
			}
		}
	}

	/**
	 * Equality and hash treat null IDs as equal values, so alarms with a null source still share
	 * one slot per topology object.
	 */
	private class AlarmCacheKey {
		private final String mTopologyObjectID;
		private final String mSourceID;

		public AlarmCacheKey(String topologyObjectID, String sourceID) {
			mTopologyObjectID = topologyObjectID;
			mSourceID = sourceID;
		}

		public String getTopologyObjectID() {
			return mTopologyObjectID;
		}

		public String getSourceID() {
			return mSourceID;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			AlarmCacheKey that = (AlarmCacheKey) o;

			if (mSourceID != null ? !mSourceID.equals(that.mSourceID) : that.mSourceID != null) {
				return false;
			}
			if (mTopologyObjectID != null ? !mTopologyObjectID.equals(that.mTopologyObjectID)
					: that.mTopologyObjectID != null) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			int result = mTopologyObjectID != null ? mTopologyObjectID.hashCode() : 0;
			// The usual 31-based combination, matching the field-by-field equals above.
			result = 31 * result + (mSourceID != null ? mSourceID.hashCode() : 0);
			return result;
		}
	}

	public int getMaxAlarms() {
		return mMaxAlarms;
	}

	public void setMaxAlarms(int maxAlarms) {
		// Applies to later queries; 0 removes the limit.
		this.mMaxAlarms = maxAlarms;
	}

	public Alarm updateUserDefinedData(String alarmID, DataObject userDefinedData) {
		// Reloads from the database like acknowledgeAlarm. An unknown ID returns null with no
		// events, and no audit record is written.
		AlarmImpl alarm = (AlarmImpl) getAlarm(alarmID);
		if (alarm != null) {
			alarm.setUserDefinedData(userDefinedData);
			updateAlarm(alarm);

			if (!alarm.getIsCleared()) {
				mCurrentAlarmCache.update(alarm);
			}
			notifyListeners(alarm);
			mEventServiceMBean.publish(createEvent(alarm, null, CHANGE_USERDEFINED_DATA));
		}
		return alarm;
	}

	public int getMaxCachedAlarms() {
		return mMaxCachedAlarms;
	}

	public void setMaxCachedAlarms(int maxCachedAlarms) {
		// Takes effect at the next syncAlarmCache, since only retrieveCurrentAlarms reads it.
		this.mMaxCachedAlarms = maxCachedAlarms;
	}

	public Alarm getLastAlarm(String topologyObjectID, String sourceID) {
		Alarm alarm = null;
		// An open alarm in the cache wins. Otherwise the most recently cleared alarm for the pair
		// is fetched by ClearedTime, and null is returned if there is none.
		alarm = mCurrentAlarmCache.get(topologyObjectID, sourceID);
		if (alarm == null) {
			List<Alarm> clearedAlarms = runQuery(1,
					"from AlarmImpl as alarm left join fetch alarm.UserDefinedDataBin where alarm.IsCleared = 1 and "
							+ "alarm.TopologyObjectID = ? and alarm.SourceID = ? " + "order by alarm.ClearedTime desc",
					new Object[] { topologyObjectID, sourceID });
			// The query is limited to one row, so the loop just takes the first element when one
			// exists.
			for (Iterator alarmsIterator = clearedAlarms.iterator(); alarmsIterator.hasNext();) {
				alarm = (Alarm) alarmsIterator.next();
				break;
			}
		}
		return alarm;
	}

	public List<Annotation> getAnnotations(String alarmID) {
		// Newest first, limited to mMaxAlarms. Annotations are linked by alarm ID only.
		return runQuery(
				"from AnnotationImpl as annotation where annotation.AlarmID = ? order by annotation.CreatedTime desc",
				new Object[] { alarmID });
	}

	public void deleteAnnotation(String annotationID) {
		// Deleting an unknown ID affects no rows and raises nothing.
		runUpdateQuery("delete AnnotationImpl where ID = ?", annotationID);
	}

	public void updateAnnotation(String annotationID, String newText) throws AnnotationNotFoundException {
		Session session = mSessionFactory.openSession();
		// transaction is set to null after commit, so the finally block rolls back only when
		// something failed, including the not-found exception.
		Transaction transaction = session.beginTransaction();
		try {
			AnnotationImpl annotation = (AnnotationImpl) session.get(AnnotationImpl.class, annotationID);
			if (annotation == null) {
				throw new AnnotationNotFoundException("Annotation with ID: " + annotationID + " not found");
			}

			annotation.setText(newText);
			session.update(annotation);
			transaction.commit();
			transaction = null;
		} finally {
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (Throwable t) {
					CAT.errorUnexpected("Error rolling back transaction.", t);
				}
			}
			session.close();
		}
	}

	public Annotation createAnnotation(String text, String alarmID) {
		// The alarm ID is stored as given; the alarm's existence is not checked.
		AnnotationImpl annotation = new AnnotationImpl();
		annotation.setText(text);
		annotation.setAlarmID(alarmID);
		annotation.setCreatedTime(new Date());
		annotation.setUsername(SecUtils.getCurrentUsername());
		persistAnnotation(annotation);
		return annotation;
	}

	/**
	 * @return the last active alarm.
	 */
	public Alarm autoAcknowledgeAlarm(String id) {
		// The given ID only identifies the (topology object, source) pair. The alarm acknowledged
		// is whichever one is current for that pair, which may be newer than the one asked for.
		// Null is returned if the ID is unknown or no alarm is current.
		AlarmImpl alarm = (AlarmImpl) getAlarm(id);
		if (alarm == null) {
			return null;
		}
		alarm = (AlarmImpl) getCurrentAlarm(alarm.getTopologyObjectID(), alarm.getSourceID());
		if (alarm != null) {
			// Only a previous auto-acknowledgement blocks this, so a manually acknowledged alarm
			// can still be auto-acknowledged, replacing the acknowledger and time.
			// reportAlarmCommon later carries the auto flag over to replacement alarms.
			if (alarm.isAutoAcknowledged()) {
				throw new AlreadyAcknowledgedRuntimeException("Alarm is already acknowledged.");
			}
			alarm.setIsAcknowledged(true);
			alarm.setAutoAcknowledged(true);
			alarm.setAcknowledgedBy(SecUtils.getCurrentUsername());
			alarm.setAcknowledgedTime(new Date());
			updateAlarm(alarm);

			// The alarm comes from the cache, so it is normally uncleared and the cached instance
			// is refreshed.
			if (!alarm.getIsCleared()) {
				mCurrentAlarmCache.update(alarm);
			}
			notifyListeners(alarm);
			mEventServiceMBean.publish(createEvent(alarm, null, CHANGE_ACK_ALARM));
			auditAlarmOperation(alarm, "AutoAcknowledgeAlarm");
		}

		return alarm;

	}

	/**
	 * Largest gap, in seconds, between one alarm clearing and the next being created for them to
	 * count as one chain.
	 */
	public static final int DEFAULT_CHAIN_INTERVAL = 5; // 5 seconds

	/**
	 * Returns a whole alarm chain for a given alarmID, by looking for the chain start and end, ordered from the
	 * newest.
	 */
	public List<Alarm> getChain(String alarmID) {
		return getChain(alarmID, DEFAULT_CHAIN_INTERVAL);
	}

	public List<Alarm> getChain(String alarmID, int interval) {
		// Unknown IDs give an empty list without opening a JDBC connection.
		Alarm alarm = getAlarm(alarmID);

		if (alarm == null) {
			return Collections.EMPTY_LIST;
		}

		// start with the given alarm
		Timestamp chainStart = new Timestamp(alarm.getCreatedTime().getTime());
		Timestamp chainEnd;

		// An alarm that is still open extends the chain up to the current time.
		if (alarm.getClearedTime() != null) {
			chainEnd = new Timestamp(alarm.getClearedTime().getTime());
		} else {
			chainEnd = new Timestamp(new Date().getTime());
		}

		// Example: an interval of 5 gives 5000 ms.
		final long intervalMs = interval * 1000; // interval in miliseconds

		Connection conn = null;
		try {
			conn = JDBCHelper.getConnection(mDataSource);
			// Both walks share one connection, which is released in finally even if a walk throws.
			// A SQL failure is logged and rethrown unchecked.
			chainEnd = calculateEndOfChain(alarm, chainEnd, intervalMs, conn);
			chainStart = calculateStartOfChain(alarm, chainStart, intervalMs, conn);
		} catch (SQLException sqle) {
			CAT.errorUnexpected(sqle.getMessage(), sqle);
			throw new RuntimeException(sqle);
		} finally {
			JDBCHelper.cleanUp(conn);
		}

		// Collects every alarm for the pair created within the chain's bounds, newest first,
		// leaving out severity -1 and limited to mMaxAlarms.
		List<Alarm> alarms = runQuery("from AlarmImpl as alarm left join fetch alarm.UserDefinedDataBin where alarm.TopologyObjectID = ?"
				+ " and  alarm.Severity != -1 and alarm.SourceID = ? "
				+ " and alarm.CreatedTime <= ? "
				+ " and alarm.CreatedTime >= ? order by alarm.CreatedTime desc", new Object[] {
				alarm.getTopologyObjectID(), alarm.getSourceID(), chainEnd, chainStart });

		return alarms;
	}

	public Alarm getMostRecentBefore(Date before, String topologyObjectID, String sourceID) {
		// The latest alarm for the pair created strictly before the given time, or null. Both
		// cleared and open alarms count.
		List<Alarm> alarms = runQuery(1, "from AlarmImpl as alarm left join fetch alarm.UserDefinedDataBin where alarm.TopologyObjectID = ? "
				+ " and alarm.SourceID = ? "
				+ " and alarm.CreatedTime < ? order by alarm.CreatedTime desc", new Object[] { topologyObjectID,
				sourceID, before });
		if (alarms.size() > 0) {
			return alarms.get(0);
		}
		return null;
	}

	public Alarm getMostRecentAfter(Date after, String topologyObjectID, String sourceID) {
		// The earliest alarm for the pair created strictly after the given time, or null.
		List<Alarm> alarms = runQuery(1, "from AlarmImpl as alarm left join fetch alarm.UserDefinedDataBin where alarm.TopologyObjectID = ? "
				+ " and alarm.SourceID = ? "
				+ " and alarm.CreatedTime > ? order by alarm.CreatedTime asc", new Object[] { topologyObjectID,
				sourceID, after });
		if (alarms.size() > 0) {
			return alarms.get(0);
		}
		return null;

	}

	private Timestamp calculateStartOfChain(Alarm alarm, Timestamp chainStart, final long intervalMs, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Walks backwards from the newest row created at or before the current start. The starting
		// alarm itself is usually the first row.
		String sql = "SELECT created_time, cleared_time FROM alarm_alarm" + " WHERE source_id=?"
				+ " and topology_object_id=?" + " and created_time <= ?" + " ORDER BY created_time DESC";
		try {

			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			pstmt.setString(1, alarm.getSourceID());
			pstmt.setString(2, alarm.getTopologyObjectID());
			pstmt.setTimestamp(3, chainStart);
			rs = pstmt.executeQuery();
			// Rows with no cleared time are skipped without ending the walk. Example with a 5 s
			// interval: start 10:00:00, and an earlier alarm cleared at 09:59:57 and created at
			// 09:50:00. Since 09:59:55 < 09:59:57, the start moves to 09:50:00. An alarm before
			// that cleared at 09:49:00 is not after 09:49:55, so 09:50:00 is returned.
			while (rs.next()) {
				Timestamp clearedTime = rs.getTimestamp(2);
				if (clearedTime != null) {
					if (chainStart.getTime() - intervalMs < clearedTime.getTime()) {
						chainStart = rs.getTimestamp(1);
						continue;
					} else {
						return chainStart;
					}
				}
			}
			return chainStart;
		} finally {
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	private Timestamp calculateEndOfChain(Alarm alarm, Timestamp chainEnd, final long intervalMs, Connection conn)
			throws SQLException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Walks forward, in creation order, through rows created at or after the current end.
		String sql = "SELECT created_time, cleared_time FROM alarm_alarm" + " WHERE source_id=?"
				+ " and topology_object_id=? and created_time >= ?" + " ORDER BY created_time ASC";

		try {

			pstmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			pstmt.setString(1, alarm.getSourceID());
			pstmt.setString(2, alarm.getTopologyObjectID());
			pstmt.setTimestamp(3, chainEnd);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				Timestamp createdTime = rs.getTimestamp(1);
				// The walk stops at the first alarm created at least one interval after the
				// current end. Example: end 10:08:00 and next creation 10:08:10 with a 5 s
				// interval, so 10:08:00 is returned. A closer alarm moves the end to its cleared
				// time, or to its creation time if it is still open.
				if (chainEnd.getTime() + intervalMs <= createdTime.getTime()) {
					return chainEnd;
				} else {
					Timestamp clearedTime = rs.getTimestamp(2);
					if (clearedTime != null) {
						chainEnd = clearedTime;
					} else {
						chainEnd = rs.getTimestamp(1);
					}
				}
			}
			return chainEnd;
		} finally {
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	private void persistAnnotation(AnnotationImpl annotation) {
		// Inserts a new annotation row through the same helper as persistAlarm.
		HibernateHelper.persist(HibernateHelper.Operation.NEW, mSessionFactory, annotation, null, null);
	}

	private DataObjectImpl createEvent(Alarm alarm, Map<String, Object> ruleExpressions, int change) {
		DataObjectImpl event = (DataObjectImpl) mTopologyServiceMBean
				.createAnonymousDataObject(mTopologyServiceMBean.getType("AlarmSystemEvent"));
		// An unknown change code, or an empty map after a failed startService query, leaves
		// "change" null.
		event.set("change", mChangeTypes.get(change));
		event.setString("alarmID", alarm.getID());
		event.setString("sourceID", alarm.getSourceID());
		event.setString("message", alarm.getMessage());
		event.setBoolean("isCleared", alarm.getIsCleared());
		event.setBoolean("isAcknowledged", alarm.getIsAcknowledged());
		event.setBoolean("isAutoAcknowledged", alarm.isAutoAcknowledged());
		event.setDate("createdTime", alarm.getCreatedTime());
		event.setDate("clearedTime", alarm.getClearedTime());
		event.setInt("severityLevel", alarm.getSeverity());
		event.setString("severityName", Severity.severityToString(alarm.getSeverity()));
		event.set("topologyObjectID", alarm.getTopologyObjectID());
		event.setString("sourceName", alarm.getSourceName());
		event.setString("ruleID", alarm.getRuleID());
		event.setDate("acknowledgedTime", alarm.getAcknowledgedTime());
		event.setString("acknowledgedBy", alarm.getAcknowledgedBy());
		event.setString("clearedBy", alarm.getClearedBy());
		DataObject userDefinedData = alarm.getUserDefinedData();
		if (userDefinedData != null) {
			event.set("userDefinedData", userDefinedData);
		}

		// Rule name, comments and link are set only when reportRuleAlarm supplies rule
		// expressions; every other path passes null.
		if (ruleExpressions != null) {
			event.set("ruleName", ruleExpressions.get("foglight_rule_name"));
			event.set("ruleComments", ruleExpressions.get("foglight_rule_comments"));
			event.set("alarmLink", ruleExpressions.get("foglight_rule_alarm_link"));
		}

		if (event.get("ruleName") == null && alarm.getRuleID() != null) {
			// alarm was generated by a rule, so lets set ruleName so we don't have to worry about sourceName vs. ruleName
			// on the Event receiving side
			event.set("ruleName", alarm.getSourceName());
		}

		return event;
	}

	public SessionFactory getSessionFactory() {
		return mSessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		mSessionFactory = sessionFactory;
	}

	private DataSource mDataSource;

	public void setDataSource(DataSource dataSource) {
		mDataSource = dataSource;
	}

	public List list(NitroCriteria criteria) throws NitroCriteriaRuntimeException {
		Session session = mSessionFactory.openSession();
		try {
			// The criteria are turned into a Hibernate Criteria on AlarmImpl within a session that
			// closes before returning, so only fields already loaded are safe to read.
			Criteria hibCriteria = CriteriaConverter.getHibernateCriteria(criteria, session, AlarmImpl.class);

			return hibCriteria.list();
		} finally {
			session.close();
		}
	}

	public Object uniqueResult(NitroCriteria criteria) throws NitroCriteriaRuntimeException {
		Session session = mSessionFactory.openSession();
		try {
			// Same conversion as list, but returns a single matching AlarmImpl or null.
			Criteria hibCriteria = CriteriaConverter.getHibernateCriteria(criteria, session, AlarmImpl.class);

			return hibCriteria.uniqueResult();
		} finally {
			session.close();
		}
	}

}
