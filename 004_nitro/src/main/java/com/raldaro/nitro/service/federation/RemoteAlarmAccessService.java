/*
 * Exposes the local alarm service to remote callers. Each query delegates to the injected
 * AlarmService and converts the result into SerializableAlarm or SerializableAnnotation copies,
 * adding the rule name and the server URL. Acknowledge, auto-acknowledge and clear first confirm
 * that the alarm exists, then run under a security context built from the caller's UserInfo. While
 * started, the service listens for alarm notifications and bumps a counter that remote callers
 * poll through retrieveAlarmUpdateMark to notice changes. The alarm service setter must be called
 * before startService, and the rule and registry setters before any alarm is converted.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.alarm.AlarmNotification;
import com.raldaro.nitro.service.alarm.AlarmService;
import com.raldaro.nitro.service.alarm.AlarmServiceMBean;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.registry.RegistryService;
import com.raldaro.nitro.service.rule.RuleNotFoundException;
import com.raldaro.nitro.service.rule.service.RuleService;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.alarm.Annotation;
import com.raldaro.nitro.util.ServerURL;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationListener;

public class RemoteAlarmAccessService extends AbstractNitrogenService implements RemoteAlarmAccessServiceMBean, NotificationListener
{

	private static final LogCategory CAT = LogCategory.getInstance(RemoteAlarmAccessService.class);

	private AlarmService mAlarmService;
	private RuleService mRuleService;
	private RegistryService mRegistryService;
	/**
	 * Only counts alarm notifications. It starts at INITIAL_ALARM_UPDATE_MARK and is atomic
	 * because notifications and remote reads can arrive on different threads.
	 */
	private final AtomicLong mAlarmUpdateMark = new AtomicLong(INITIAL_ALARM_UPDATE_MARK);


	@Override
	protected void startService() throws Exception
	{
		super.startService();
		// Listens on the injected alarm service itself, which is started, but not yet registered
		// in the MBean server, when this service starts; stop removes the same listener.
		mAlarmService.addNotificationListener(this, null, null);
	}

	@Override
	protected void stopService() throws Exception
	{
		// Undoes startService in reverse order, so no notification reaches this listener while the
		// base service stops.
		mAlarmService.removeNotificationListener(this);
		super.stopService();
	}

	@Override
	public void handleNotification(Notification notification, Object obj)
	{
		// Locally wrapped notifications are unwrapped first, so an AlarmNotification inside a
		// wrapper still moves the mark.
		if (notification instanceof LocalWrapperNotification)
		{
			notification = ((LocalWrapperNotification)notification).getWrapNotification();
		}

		if (notification instanceof AlarmNotification)
		{
			// For example, two alarm notifications after start move the mark from 0 to 2. A poller
			// that last saw 0 then knows it must refetch.
			mAlarmUpdateMark.incrementAndGet();
		}
	}

	@Override
	public List<Alarm> getAlarms(long start, long end)
	{
		return serialize(mAlarmService.getAlarms(new Date(start), new Date(end)));
	}

	@Override
	public List<Alarm> getAlarms(long start, long end, String topoId) throws RemoteException
	{
		return serialize(mAlarmService.getAlarms(new Date(start), new Date(end), topoId));
	}

	@Override
	public List<Alarm> retrieveCurrentAlarms()
	{
		return serialize(mAlarmService.retrieveCurrentAlarms());
	}

	@Override
	public List<Alarm> getCurrentAlarms(String topologyObjectID)
	{
		return serialize(mAlarmService.getCurrentAlarms(topologyObjectID));
	}

	@Override
	public Alarm getCurrentAlarm(String topoID, String srcID)
	{
		return serialize(mAlarmService.getCurrentAlarm(topoID, srcID));
	}

	@Override
	public Alarm getAlarm(String id)
	{
		return serialize(mAlarmService.getAlarm(id));
	}

	@Override
	public Alarm acknowledgeAlarm(String id, UserInfo userInfo)
	{
		final AlarmServiceMBean alarmService = mAlarmService;
		// An unknown id returns null before any credentials are used, so no security context is
		// set up for it.
		if (alarmService.getAlarm(id) == null)
		{
			return null;
		}

		// The alarm service call runs under the caller's credentials. The finally block always
		// releases the context, even when acknowledgeAlarm throws, so the context does not stay on
		// this thread.
		SecUtils.acquireSecurityContext(userInfo.getUsername(), userInfo.getPassword());
		try
		{
			return serialize(alarmService.acknowledgeAlarm(id));
		}
		finally
		{
			SecUtils.releaseSecurityContext();
		}
	}

	@Override
	public Alarm autoAcknowledgeAlarm(String id, UserInfo userInfo)
	{
		final AlarmServiceMBean alarmService = mAlarmService;
		// Follows the same existence check and security-context bracketing as acknowledgeAlarm.
		if (alarmService.getAlarm(id) == null)
		{
			return null;
		}

		SecUtils.acquireSecurityContext(userInfo.getUsername(), userInfo.getPassword());
		try
		{
			return serialize(alarmService.autoAcknowledgeAlarm(id));
		}
		finally
		{
			SecUtils.releaseSecurityContext();
		}
	}

	@Override
	public Alarm clearAlarm(String id, UserInfo userInfo)
	{
		final AlarmServiceMBean alarmService = mAlarmService;
		// Follows the same existence check and security-context bracketing as acknowledgeAlarm.
		if (alarmService.getAlarm(id) == null)
		{
			return null;
		}

		SecUtils.acquireSecurityContext(userInfo.getUsername(), userInfo.getPassword());
		try
		{
			return serialize(alarmService.clearAlarm(id));
		}
		finally
		{
			SecUtils.releaseSecurityContext();
		}
	}

	@Override
	public int getMaxSeverity(String topoID)
	{
		return mAlarmService.getMaxSeverity(topoID);
	}

	@Override
	public List<Annotation> getAnnotations(String alarmID)
	{
		List<Annotation> list = mAlarmService.getAnnotations(alarmID);
		return serializeAnnotations(list);
	}

	@Override
	public List<Alarm> getChain(String alarmId)
	{
		return serialize(mAlarmService.getChain(alarmId));
	}

	@Override
	public List<Alarm> getChain(String alarmId, int interval)
	{
		return serialize(mAlarmService.getChain(alarmId, interval));
	}

	@Override
	public long retrieveAlarmUpdateMark() throws RemoteException
	{
		return mAlarmUpdateMark.get();
	}

	@Override
	public int getAlarmCount(int severity)
	{
		return mAlarmService.getAlarmCount(severity);
	}

	private static List<Annotation> serializeAnnotations(List<Annotation> list)
	{
		final List<Annotation> res = new ArrayList<Annotation>(list.size());
		// Wraps each annotation in a SerializableAnnotation so the list can be sent to remote
		// callers. The result keeps the input order and size.
		for (Annotation annotationlarm : list)
		{
			res.add(new SerializableAnnotation(annotationlarm));
		}
		return res;
	}

	private Alarm serialize(Alarm alarm)
	{
		// A missing alarm stays null instead of being wrapped.
		if (alarm == null)
		{
			return null;
		}
		return createSerializableAlarm(alarm, mRuleService, mRegistryService);
	}

	private List<Alarm> serialize(List<Alarm> list)
	{
		// Reads the injected services once for the whole list, so every alarm in one call uses the
		// same pair.
		final RuleService rSvc = mRuleService;
		final RegistryService regSvc = mRegistryService;

		final List<Alarm> res = new ArrayList<Alarm>(list.size());
		for (final Alarm alarm : list)
		{
			res.add(createSerializableAlarm(alarm, rSvc, regSvc));
		}
		return res;
	}

	private static SerializableAlarm createSerializableAlarm(Alarm alarm, RuleService rSvc, RegistryService regSvc)
	{
		// Each wrapped alarm gets its resolved rule name (which may be null) and this server's URL
		// taken from the registry.
		return new SerializableAlarm(alarm, getRuleName(alarm, rSvc), ServerURL.getServerURL(regSvc));
	}

	private static String getRuleName(Alarm alarm, RuleService ruleService)
	{
		String ruleId = alarm.getRuleID();

		// Alarms not raised by a rule have no rule ID and get no rule name.
		if (ruleId == null)
		{
			return null;
		}

		try
		{
			return ruleService.getRunningRuleNameByID(ruleId);
		}
		catch (RuleNotFoundException ex)
		{
			// A rule ID the rule service cannot find as running is logged and treated as having no
			// name, so one alarm cannot fail the whole conversion.
			CAT.ignoreException("Alarm create by unknown rule; will not set rule name: " + ex, ex);
			return null;
		}
	}

	public void setAlarmService(AlarmService svc)
	{
		mAlarmService = svc;
	}

	public void setRuleService(RuleService svc)
	{
		mRuleService = svc;
	}

	public void setRegistryService(RegistryService svc)
	{
		mRegistryService = svc;
	}

}
