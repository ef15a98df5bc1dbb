/*
 * The alarm operations that a remote server offers through RMI. Queries return Alarm and
 * Annotation values, state changes take the caller's UserInfo, and retrieveAlarmUpdateMark lets
 * callers detect alarm changes cheaply before they refetch.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.alarm.Annotation;

import java.rmi.RemoteException;
import java.util.List;

public interface RemoteAlarmAccessor
{
	/**
	 * The mark value before any alarm notification has been counted.
	 */
	public static final long INITIAL_ALARM_UPDATE_MARK = 0L;

	public List<Alarm> getAlarms(long start, long end) throws RemoteException;

	public List<Alarm> getAlarms(long start, long end, String topoId) throws RemoteException;

	public List<Alarm> getCurrentAlarms(String topologyObjectID) throws RemoteException;

	public List<Alarm> retrieveCurrentAlarms() throws RemoteException;

	public Alarm getCurrentAlarm(String topoID, String srcID) throws RemoteException;

	public Alarm getAlarm(String id) throws RemoteException;

	public Alarm acknowledgeAlarm(String id, UserInfo userInfo) throws RemoteException;

	public Alarm autoAcknowledgeAlarm(String id, UserInfo userInfo) throws RemoteException;

	public Alarm clearAlarm(String id, UserInfo userInfo) throws RemoteException;

	public int getAlarmCount(int severity) throws RemoteException;

	public int getMaxSeverity(String topoID) throws RemoteException;

	/**
	 * Unlike most operations here, getAnnotations and both getChain variants do not declare
	 * RemoteException.
	 */
	public List<Annotation> getAnnotations(String alarmID);

	public List<Alarm> getChain(String alarmId);

	public List<Alarm> getChain(String alarmId, int interval);

	/**
	 * Polled by clients. When the value differs from the last one seen, alarms have changed since
	 * then.
	 */
	public long retrieveAlarmUpdateMark() throws RemoteException;

}
