/*
 * Exposes alarm, annotation and chain operations by forwarding each call to a single backing alarm
 * MBean, which is chosen at wiring time between a local and a distributed service. The federation
 * flag is read once from a system property and decides which of the two setters also installs its
 * service as that delegate. The setter matching the flag must therefore run before any alarm call.
 * Impact lookups go to the property-derivation service instead, and alarm view URLs are built from
 * the registry service.
 */
package com.raldaro.nitro.service.sl.impl.alarm;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.alarm.AlarmServiceMBean;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.alarm.AlarmService;
import com.raldaro.nitro.service.sl.interfaces.alarm.Annotation;
import com.raldaro.nitro.service.sl.interfaces.alarm.AnnotationNotFoundException;
import com.raldaro.nitro.service.uiquery.AlarmPropertyDerivationServiceMBean;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.nitro.util.ServerURL;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class AlarmServiceBean implements AlarmService {

	/**
	 * Boolean.getBoolean yields true only when the system property exists and equals "true",
	 * ignoring case. It is read once at class load, so changing the property later does not change
	 * which setter picks the delegate.
	 */
	private static final boolean sIsFederation = Boolean.getBoolean("foglight.federation");
	/**
	 * Target of the forwarded alarm calls; it stays null until the setter matching the federation
	 * flag has run.
	 */
	private AlarmServiceMBean mAlarmService;
	private AlarmServiceMBean mLocalAlarmService;
	private AlarmServiceMBean mDistributedAlarmService;
	private RegistryServiceMBean mRegistryService;
	private UIQueryServiceMBean mUiQueryService;
	private AlarmPropertyDerivationServiceMBean mAlarmPropertyDerivationService;

	public void setUiQueryService(UIQueryServiceMBean aUiQueryService) {
		mUiQueryService = aUiQueryService;
	}

	public void setAlarmPropertyDerivationService(
			AlarmPropertyDerivationServiceMBean aService) {
		mAlarmPropertyDerivationService = aService;
	}

	public List<Alarm> getAlarms(Date aStartTime, Date aEndTime)
	{
		return mAlarmService.getAlarms(aStartTime, aEndTime);
	}

	public List<Alarm> getAlarms(final Date aStartTime, final Date aEndTime, final String aTopologyObjectID)
	{
		return mAlarmService.getAlarms(aStartTime, aEndTime, aTopologyObjectID);
	}

	public List<Alarm> getCurrentAlarms(final String aTopologyObjectID) {
		return mAlarmService.getCurrentAlarms(aTopologyObjectID);
	}

	public List<Alarm> getCurrentAlarms() {
		// The no-argument form maps to retrieveCurrentAlarms on the delegate, not to a
		// getCurrentAlarms overload.
		return mAlarmService.retrieveCurrentAlarms();
	}

	public Alarm getCurrentAlarm(final String aTopologyObjectID, final String aSourceID) {
		return mAlarmService.getCurrentAlarm(aTopologyObjectID, aSourceID);
	}

	public Alarm getAlarm(final String aID) {

		return mAlarmService.getAlarm(aID);
	}

	public void reportAlarm(final String aID, final String aSourceID, final int aSeverity, final String aTopologyObjectID, final String aMessageExpression) {

		mAlarmService.reportAlarm(aID, aSourceID, aSeverity, aTopologyObjectID, aMessageExpression);
	}

	public String reportAlarm(String aSourceID, int aSeverity, String aTopologyObjectID, String aMessageExpression) {

		return mAlarmService.reportAlarm(aSourceID, aSeverity, aTopologyObjectID, aMessageExpression);
	}

	public String reportAlarm(String aSourceID, int aSeverity, String aTopologyObjectID, String aMessageExpression,
			String aSourceName, String aRuleID) {

		// Passes null for the user-defined data, so this call is the same as the seven-argument
		// variant below given a null DataObject.
		return mAlarmService.reportAlarm(aSourceID, aSeverity, aTopologyObjectID, aMessageExpression, aSourceName, aRuleID, null);
	}

	public String reportAlarm(String aSourceID, int aSeverity, String aTopologyObjectID, String aMessageExpression,
			String aSourceName, String aRuleID, DataObject aUserDefinedData) {

		return mAlarmService.reportAlarm(aSourceID, aSeverity, aTopologyObjectID, aMessageExpression, aSourceName, aRuleID, aUserDefinedData);
	}

	/**
	 * Unlike the String-returning forms, this overload takes the alarm ID from the caller and
	 * returns nothing.
	 */
	public void reportAlarm(String aID, String aSourceID, int aSeverity, String aTopologyObjectID, String aMessageExpression, String aSourceName, String aRuleID)
	{
		mAlarmService.reportAlarm(aID, aSourceID, aSeverity, aTopologyObjectID, aMessageExpression, aSourceName, aRuleID);
	}

	public Alarm acknowledgeAlarm(final String aID)
	{
		return mAlarmService.acknowledgeAlarm(aID);
	}

	public Alarm clearAlarm(final String aID)
	{
		return mAlarmService.clearAlarm(aID);
	}

	public String buildAlarmViewURL(final String aID) {
		// Uses the registry service stored by setRegistryService, not the alarm delegate.
		return ServerURL.buildAlarmViewURL(aID, mRegistryService);
	}

	public void purgeAlarms(final Date aOlderThan, final Date aPurgeUntil) {
		mAlarmService.purgeAlarms(aOlderThan, aPurgeUntil);
	}

	public int getAlarmCount(int aState) {
		return mAlarmService.getAlarmCount(aState);
	}

	public int getMaxSeverity(String aTopologyObjectID) {
		return mAlarmService.getMaxSeverity(aTopologyObjectID);
	}

	public Alarm updateUserDefinedData(String aAlarmID, DataObject aUserDefinedData) {
		return mAlarmService.updateUserDefinedData(aAlarmID, aUserDefinedData);
	}

	public Alarm getLastAlarm(final String aTopologyObjectID, final String aSourceID)
	{
		return mAlarmService.getLastAlarm(aTopologyObjectID, aSourceID);
	}

	public List<Annotation> getAnnotations(String aAlarmID)
	{
		return mAlarmService.getAnnotations(aAlarmID);
	}

	public void deleteAnnotation(String aAnnotationID)
	{
		mAlarmService.deleteAnnotation(aAnnotationID);
	}

	public void updateAnnotation(String aAnnotationID, String aAnnotationText) throws AnnotationNotFoundException
	{
		mAlarmService.updateAnnotation(aAnnotationID, aAnnotationText);
	}

	public Annotation createAnnotation(String aAnnotationText, String aAlarmID)
	{
		return mAlarmService.createAnnotation(aAnnotationText, aAlarmID);
	}

	public Alarm autoAcknowledgeAlarm(String aAlarmID)
	{
		return mAlarmService.autoAcknowledgeAlarm(aAlarmID);
	}

	public List<Alarm> getChain(String aAlarmId, int aType)
	{
		return mAlarmService.getChain(aAlarmId, aType);
	}

	public List<Alarm> getChain(String aAlarmId)
	{
		return mAlarmService.getChain(aAlarmId);
	}

	public void setRegistryService(RegistryServiceMBean aRegistryService)
	{
		mRegistryService = aRegistryService;
	}

	public Set<TopologyObject> findImpactedObjects(Set<TopologyType> typeFilter,
			com.raldaro.nitro.service.sl.interfaces.alarm.Alarm alarm) {
		// The service-layer Alarm is first wrapped by the UI query service into a DataObject under
		// the type name "Alarm". It is then handled exactly as in the DataObject overload below.
		return mAlarmPropertyDerivationService.findImpactedObjects(typeFilter, mUiQueryService.wrapDataObject("Alarm", alarm));
	}

	public Set<TopologyObject> findImpactedObjects(Set<TopologyType> typeFilter,
			DataObject alarmObject) {
		return mAlarmPropertyDerivationService.findImpactedObjects(typeFilter, alarmObject);
	}

	/**
	 * Returns the local service even in federation mode, where it is stored but is not the
	 * delegate.
	 */
	public AlarmServiceMBean getLocalAlarmService() {
		return mLocalAlarmService;
	}

	public void setLocalAlarmService(final AlarmServiceMBean aLocalAlarmService) {
		mLocalAlarmService = aLocalAlarmService;
		// Outside federation the local service becomes the delegate. In federation it is only
		// stored, so the distributed setter decides the delegate.
		if (!sIsFederation) {
			mAlarmService = mLocalAlarmService;
		}
	}

	public AlarmServiceMBean getDistributedAlarmService() {
		return mDistributedAlarmService;
	}

	public void setDistributedAlarmService(final AlarmServiceMBean aDistributedAlarmService) {
		mDistributedAlarmService = aDistributedAlarmService;
		// In federation mode this replaces the delegate. For example, with the property set to
		// true, a later setLocalAlarmService call still leaves mAlarmService pointing at the
		// distributed service.
		if (sIsFederation) {
			mAlarmService = mDistributedAlarmService;
		}
	}

	@Override
	public Alarm getMostRecentAfter(Date aTime, String aTopologyObjectID,
			String aSourceID) {
		return mAlarmService.getMostRecentAfter(aTime, aTopologyObjectID, aSourceID);
	}

	@Override
	public Alarm getMostRecentBefore(Date aTime, String aTopologyObjectID,
			String aSourceID) {
		return mAlarmService.getMostRecentBefore(aTime, aTopologyObjectID, aSourceID);
	}
}
