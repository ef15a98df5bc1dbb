/*
 * Wraps a remote RemoteAlarmAccessor proxy that belongs to a RemoteServer. Each method forwards to
 * the proxy; any exception is logged, passed to the server's handleRMIException, and turned into
 * null for objects and lists or 0 for counts, severities and the update mark. Annotation and chain
 * calls return null without contacting the remote side when the remote version does not support
 * those features, which is checked once at construction.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.alarm.Annotation;

import java.rmi.RemoteException;
import java.util.List;

public class RemoteAlarmRetriever implements RemoteAlarmAccessor
{

	private static final LogCategory CAT = LogCategory.getInstance(RemoteAlarmRetriever.class);

	private final RemoteAlarmAccessor mRemoteAlarmAccessorProxy;
	private final RemoteServer mRemoteServer;

	/**
	 * Captured from the remote server's version in the constructor and never refreshed afterwards.
	 */
	private final boolean mSupportsGetAnnotations, mSupportsAlarmChains;

	/**
	 * The RemoteServer must already report its version here, because the constructor reads it to
	 * set both feature flags.
	 */
	public RemoteAlarmRetriever(RemoteAlarmAccessor remRet, RemoteServer srv)
	{
		mRemoteServer = srv;
		mRemoteAlarmAccessorProxy = remRet;
		mSupportsGetAnnotations = srv.getVersion().isFeatureSupported("federation.feature.alarm.annotations");
		mSupportsAlarmChains = srv.getVersion().isFeatureSupported("federation.feature.alarm.chains");
	}

	@Override
	public List<Alarm> getAlarms(long start, long end)
	{
		try
		{
			return mRemoteAlarmAccessorProxy.getAlarms(start, end);
		}
		catch (Exception ex)
		{
			// Every exception is caught here, including runtime ones, and handed to the server, so
			// callers of this class only ever see null for a failure.
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			return null;
		}
	}

	@Override
	public Alarm getAlarm(String id)
	{
		try
		{
			return mRemoteAlarmAccessorProxy.getAlarm(id);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			return null;
		}
	}

	@Override
	public Alarm acknowledgeAlarm(String id, UserInfo userInfo)
	{
		try
		{
			return mRemoteAlarmAccessorProxy.acknowledgeAlarm(id, userInfo);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			return null;
		}
	}

	@Override
	public Alarm autoAcknowledgeAlarm(String id, UserInfo userInfo)
	{
		try
		{
			return mRemoteAlarmAccessorProxy.autoAcknowledgeAlarm(id, userInfo);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			return null;
		}
	}

	@Override
	public Alarm clearAlarm(String id, UserInfo userInfo)
	{
		try
		{
			return mRemoteAlarmAccessorProxy.clearAlarm(id, userInfo);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			return null;
		}
	}

	@Override
	public int getAlarmCount(int severity)
	{
		try
		{
			return mRemoteAlarmAccessorProxy.getAlarmCount(severity);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			// A failed count is reported as 0, which callers cannot tell apart from a real count
			// of zero.
			return 0;
		}
	}

	@Override
	public int getMaxSeverity(String topoID)
	{
		try
		{
			return mRemoteAlarmAccessorProxy.getMaxSeverity(topoID);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			return 0;
		}
	}

	@Override
	public List<Annotation> getAnnotations(String alarmID)
	{
		try
		{
			// An older remote server without annotation support gets no call at all. The result is
			// null, the same as a failed call.
			if (!mSupportsGetAnnotations)
			{
				return null;
			}
			return mRemoteAlarmAccessorProxy.getAnnotations(alarmID);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			return null;
		}
	}

	@Override
	public List<Alarm> getChain(String alarmId)
	{
		try
		{
			// Without chain support the call is skipped and null is returned.
			if (!mSupportsAlarmChains)
			{
				return null;
			}
			return mRemoteAlarmAccessorProxy.getChain(alarmId);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			return null;
		}
	}

	@Override
	public List<Alarm> getChain(String alarmId, int interval)
	{
		try
		{
			// Uses the same feature gate as the single-argument getChain.
			if (!mSupportsAlarmChains)
			{
				return null;
			}
			return mRemoteAlarmAccessorProxy.getChain(alarmId, interval);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			return null;
		}
	}

	@Override
	public List<Alarm> getAlarms(long start, long end, String topoId) throws RemoteException
	{
		try
		{
			// Although this method declares RemoteException, every failure is still caught, handed
			// to the server and returned as null.
			return mRemoteAlarmAccessorProxy.getAlarms(start, end, topoId);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);

			return null;
		}
	}

	@Override
	public List<Alarm> getCurrentAlarms(String topologyObjectID)
	{
		try
		{
			return mRemoteAlarmAccessorProxy.getCurrentAlarms(topologyObjectID);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);

			return null;
		}
	}

	@Override
	public List<Alarm> retrieveCurrentAlarms()
	{
		try
		{
			return mRemoteAlarmAccessorProxy.retrieveCurrentAlarms();
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);

			return null;
		}
	}

	@Override
	public Alarm getCurrentAlarm(String topoID, String srcID)
	{
		try
		{
			return mRemoteAlarmAccessorProxy.getCurrentAlarm(topoID, srcID);
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);

			return null;
		}
	}

	@Override
	public long retrieveAlarmUpdateMark() throws RemoteException
	{
		try
		{
			return mRemoteAlarmAccessorProxy.retrieveAlarmUpdateMark();
		}
		catch (Exception ex)
		{
			CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
			mRemoteServer.handleRMIException(ex);
			// A failure returns 0, which equals INITIAL_ALARM_UPDATE_MARK.
			return 0;
		}
	}

}
