/*
 * Keeps an in-memory map of the current version of each named schedule, loaded through Hibernate,
 * and answers lookups either from that map (references, inclusion checks, topology derivation) or
 * from fresh database queries (detached copies, historical versions). Saves, imports, deletes and
 * deployment hooks all go through persistSchedule or HibernateHelper.persist, which write to the
 * database but do not touch the map themselves. The map changes only when a config-change
 * notification from this service arrives ("modified" puts, "deleted" removes), on refresh, or
 * through the HA membership handler. startService needs the session factory, HA membership service
 * and property derivation service set beforehand. sendNotification also wakes threads blocked in
 * saveAndWait or deleteAndWait.
 */
package com.raldaro.nitro.service.schedule.service;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListener;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.schedule.NamedScheduleReference;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.ScheduleException;
import com.raldaro.nitro.service.schedule.ScheduleFactory;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.topology.CacheOptimisticLockException;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DerivationHandler;
import com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationService;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.HibernateHelper.OperationVersionable;
import com.raldaro.nitro.service.util.ObjectCloner;
import com.raldaro.nitro.service.util.SynchronousSavingHelper;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Acts as the property derivation handler for "Schedule" expressions and as the deployment target
 * for schedules, besides its MBean and notification roles.
 */
public class ScheduleService
	extends AbstractNitrogenService 
	implements NitrogenBroadcastingService, ScheduleServiceMBean, NotificationListener, DerivationHandler, DeploymentSupport {
	
	private static final LogCategory CAT = LogCategory.getInstance(ScheduleService.class);
	
	/**
	 * Keyed by schedule id and holding only current versions; null before startService and after
	 * stopService, so map-based lookups work only while the service runs.
	 */
	private Map<String, NamedSchedule> mScheduleIdMap = null;
	private SessionFactory mSessionFactory;
	private HAMembershipServiceMBean mHAMembershipService;
	/**
	 * Created once so that the same instance registered in startService can be removed in
	 * stopService.
	 */
	private HAMembershipUpdateListener mHaEventHandler = new HAMembershipEventHandler();
	
	private static final String PROPERTY_DERIVATION_TYPE = "Schedule";
	private TopologyServiceMBean mTopologyService;
	private PropertyDerivationService mPropertyDerivationService;
	
	public ScheduleService() {        
		super();
	}
	
	@Override
	protected void startService() throws Exception {
		super.startService();
		NamedScheduleReference.setScheduleService(this);
		// Listening to its own notifications is what keeps mScheduleIdMap in step with saves and
		// deletes.
		addNotificationListener(this, null, null);
		mHAMembershipService.addHAMembershipChangeListener(mHaEventHandler);
		// Loading happens after the listeners are registered and before the derivation handler is
		// added, so performDerivation never sees a missing map.
		mScheduleIdMap = reloadNamedSchedules();
		mPropertyDerivationService.addHandler(this);
	}
	
	/**
	 * Reloads the current schedules from the database.
	 */
	void refresh(){
		
       // Swaps in a whole new map rather than editing the old one, so readers see either the old
       // set or the new set.
       this.mScheduleIdMap = reloadNamedSchedules();
		
	}
	
	private Map<String, NamedSchedule> reloadNamedSchedules(){
		CAT.debug("Loading persistent NamedSchedule");
		// A fresh map is built each time, so an existing map is never seen half filled.
		Map<String, NamedSchedule> newMap = new ConcurrentHashMap<String, NamedSchedule>(4);
		Session session = mSessionFactory.openSession();
		try {			
			// load only the current version of each schedule
			StringBuilder queryString = new StringBuilder();
			// A row counts as current only if its version id is listed in CurrentVersion; older
			// versions of the same schedule share mId but not mVersionID.
			queryString.append("from ").append(NamedScheduleImpl.class.getName()).append(" as schedule ")
					.append("where exists (from CurrentVersion as version ")
					.append("where version.VersionID = schedule.mVersionID)");
			
			List variables = session.createQuery(queryString.toString()).list();
			Iterator it = variables.iterator();
			while ( it.hasNext() ) {
				NamedSchedule namedSchedule = (NamedSchedule) it.next();
				// Marks each loaded object the same way persistSchedule marks a freshly saved one.
				namedSchedule.setManaged();
				// If two current rows shared an id, the later one in the result would overwrite
				// the earlier.
				newMap.put(namedSchedule.getId(), namedSchedule);
			}
			return newMap;
		} finally {
			session.close();
		}
	}
	
	@Override
	protected void stopService() throws Exception {
		// Cleared first so NamedScheduleReference stops resolving through this service while it
		// shuts down.
		NamedScheduleReference.setScheduleService(null);
		removeNotificationListener(this);
		mHAMembershipService.removeHAMembershipChangeListener(mHaEventHandler);
		mScheduleIdMap = null;
		super.stopService();
	}
	
	/**
	 * Sets the topology service.
	 * 
	 * @param topologyService the topology service
	 */
	public void setTopologyService(TopologyServiceMBean topologyService){
		mTopologyService=topologyService;
	}
	
	/***
	 * Gets the topology service
	 * 
	 * @return ToplogyServiceMBean
	 */
	public TopologyServiceMBean getTopologyService() {
		return this.mTopologyService;
	}
	
	/**
	 * Returns this service instance.
	 */
	public ScheduleServiceMBean getInstance() {        
		return this;
	}
	
	public ScheduleFactory getScheduleFactory(){
		return ScheduleFactory.getInstance();
	}
	
	public void setHaMembershipService(HAMembershipServiceMBean haMemshipService){        
		mHAMembershipService = haMemshipService;
	}
	
	@Override
	public NamedSchedule get(String id) throws ScheduleNotFoundException {
		// Queries the current version from the database rather than the map and hands back a deep
		// copy, so caller edits never reach loaded state.
		return (NamedSchedule) ObjectCloner.deepCopy(loadSchedule(id));
	}
	
	@Override
	public List<NamedSchedule> getVersionChanges(String id, Date startTime, Date endTime) {
		assert (id!=null);
		assert (startTime!=null);
		assert (endTime!=null);
		
		Session session = null;
		List<NamedSchedule> returnList = new ArrayList<NamedSchedule>();
		
		try {
			session = this.mSessionFactory.openSession();
			StringBuilder queryString = new StringBuilder();
			// The window is open at the start and closed at the end: with versions created at
			// 10:00, 11:00 and 12:00, start 10:00 and end 12:00 return the 11:00 and 12:00
			// versions, oldest first.
			queryString.append("from ").append(NamedScheduleImpl.class.getName()).append(" as schedule where ")
				.append("schedule.mId=:scheduleId and ")
				.append("schedule.mCreatedTimestamp <= :endTime and ")
				.append("schedule.mCreatedTimestamp > :startTime ")
				.append("order by schedule.mCreatedTimestamp");
			
			Query query = session.createQuery(queryString.toString());
			query.setParameter("scheduleId", id);
			query.setParameter("endTime", endTime);
			query.setParameter("startTime", startTime);
			
			Iterator it = query.list().iterator();
			if (it!=null) {
				while (it.hasNext()) {
					returnList.add((NamedSchedule) it.next()); 
				}
			}
			
		} finally {
			if (session!=null) {
				session.close();
			}
		}		
		
		return returnList;
	}
	
	@Override
	public NamedSchedule get(String id, Date specificTime)
			throws ScheduleNotFoundException {
		assert (id!=null);
		assert (specificTime!=null);
		
		Session session = null;
		NamedSchedule schedule = null;
		
		// if request for future specificTime, return current
		Date now = Calendar.getInstance().getTime();
		if (specificTime.after(now)) {
			CAT.debug("SpecificTime is future ("+specificTime.toString()+"). Returning current for ID: "+id);
			return this.get(id);
		}
		
		try{
			session = this.mSessionFactory.openSession();
			StringBuilder queryString = new StringBuilder();
			// The subquery takes the latest creation time at or before specificTime: with versions
			// at 09:00 and 11:00, a request for 10:30 yields the 09:00 version. If two versions
			// shared that exact timestamp, uniqueResult would throw Hibernate's
			// NonUniqueResultException.
			queryString.append("from ").append(NamedScheduleImpl.class.getName()).append(" as schedule where ")
				.append("schedule.mId=:scheduleId and ")
				.append("schedule.mCreatedTimestamp = ")
				.append("(select max(s.mCreatedTimestamp) from ").append(NamedScheduleImpl.class.getName()).append(" as s where ")
				.append("s.mId=:scheduleId and ")
				.append("s.mCreatedTimestamp<=:specificTime )");
			Query query = session.createQuery(queryString.toString());
			query.setParameter("scheduleId", id);
			query.setParameter("specificTime", specificTime);
			
			schedule = (NamedSchedule)query.uniqueResult();
		} finally {
			if (session!=null)
				session.close();
		}
		
		// Reached when the schedule had no version created at or before specificTime.
		if (schedule==null) {
			throw new ScheduleNotFoundException("Schedule not found for id: "+id+" and specificTime: "+specificTime.toString());
		}
		
		return schedule;
	}
	
	public NamedSchedule getVersion(String versionId) throws ScheduleNotFoundException {
		assert (versionId!=null);
		
		Session session = null;
		NamedSchedule schedule = null;
		
		try {
			session = this.mSessionFactory.openSession();
			StringBuilder queryString = new StringBuilder();
			// Unlike the other queries, this has no current-version filter, so any stored version,
			// including superseded ones, can be fetched.
			queryString.append("from ").append(NamedScheduleImpl.class.getName()).append(" as schedule where ")
				.append("schedule.mVersionID=:versionId");
			Query query = session.createQuery(queryString.toString());
			query.setParameter("versionId", versionId);
			
			schedule = (NamedSchedule)query.uniqueResult();
		} finally {
			if (session!=null) {
				session.close();
			}
		}
		
		if (schedule==null) {
			throw new ScheduleNotFoundException("Schedule not found for version: "+versionId);
		}
		
		return schedule;
	}
	
	private NamedSchedule loadSchedule(String id) throws ScheduleNotFoundException {
		
		Session session = mSessionFactory.openSession();
		try{
			StringBuilder  queryString = new StringBuilder();
			// Uses a positional parameter bound at index 0 below; the current-version filter
			// matches reloadNamedSchedules.
			queryString.append("from ").append(NamedScheduleImpl.class.getName()).append(" as schedule ")
				.append(" where schedule.mId=? and ")
				.append("exists (from CurrentVersion as version ")
				.append("where version.VersionID = schedule.mVersionID)");
			
			Query query = session.createQuery(queryString.toString());
			query.setParameter(0, id);
			
			NamedSchedule schedule = (NamedSchedule) query.uniqueResult();
			if( schedule == null ){
				throw new ScheduleNotFoundException("Schedule id: "+id + "not found.");
			}
			return schedule;
		}finally{
			session.close();
		}
	}
	
	@Override
	public NamedSchedule getByName(String name) throws ScheduleNotFoundException {
		// Same copy rule as get(id), but matched by name among current versions only.
		return (NamedSchedule) ObjectCloner.deepCopy(loadScheduleByName(name));
	}
	
	private NamedSchedule loadScheduleByName(String name) throws ScheduleNotFoundException {
		Session session = mSessionFactory.openSession();
		try{
			StringBuilder  queryString = new StringBuilder();
			// If more than one current schedule had this name, uniqueResult would throw instead of
			// choosing one.
			queryString.append("from ").append(NamedScheduleImpl.class.getName()).append(" as schedule ")
				.append(" where schedule.mName=? and ")
				.append("exists (from CurrentVersion as version ")
				.append("where version.VersionID = schedule.mVersionID)");
			
			Query query = session.createQuery(queryString.toString());
			query.setParameter(0, name);
			
			NamedSchedule schedule = (NamedSchedule) query.uniqueResult();
			if( schedule == null ){
				throw new ScheduleNotFoundException("Schedule name: "+ name + "not found.");
			}
			return schedule;
			
		}finally{
			session.close();
		}
	}
	
	@Override
	public NamedSchedule getScheduleRef(String id)
	throws ScheduleNotFoundException {
		// The concurrent map takes no null key, so a missing id is looked up as not found.
		NamedSchedule schedule = (id == null) ? null : mScheduleIdMap.get(id);
		if( schedule == null ){
			throw new ScheduleNotFoundException("Schedule id ["+id+"] not found!");
		}
		return schedule;
	}
	
	@Override
	public Collection<NamedSchedule> getAllSchedules(){
		// Returns a snapshot list, so callers may change it freely and later map updates do not
		// show up in it.
		return new ArrayList<NamedSchedule>(mScheduleIdMap.values());
	}
	
	public synchronized NamedSchedule createSchedule(String name){
		// Only builds the object; it is neither persisted nor put in the map until save or a later
		// notification.
		return new NamedScheduleImpl(name);
	}
	
	public synchronized NamedSchedule createAndSaveSchedule(String name, String description, Schedule schedule)
	throws ScheduleException {
		return save(new NamedScheduleImpl(name, description, schedule));
	}
	
	public synchronized NamedSchedule createAndSaveSchedule(String name, String description, Schedule schedule , long timeout)
	throws ScheduleException, TimeoutException  {
		return saveAndWait(new NamedScheduleImpl(name, description, schedule), timeout);
	}
	
	public synchronized NamedSchedule save(NamedSchedule schedule)
	throws ScheduleException {
		
		// Forces the saved version to become current, marks it as user-created, and does not merge
		// cartridge data from the stored version.
		return persistSchedule(schedule, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true, false);
	}
	
	public synchronized NamedSchedule saveAndWait(NamedSchedule schedule , long timeout)
	throws ScheduleException, TimeoutException  {
		NamedSchedule schd = save(schedule); 
		// Blocks until sendNotification calls notifyAll for this schedule or the timeout expires,
		// in which case TimeoutException propagates.
		SynchronousSavingHelper.getInstance().waitOn(schd, timeout);
		return schd;
	}
	
	public synchronized NamedSchedule importSchedule(NamedSchedule schedule) throws ScheduleException {
		// Differs from save only in merging cartridge name and version from the stored current
		// version when the incoming schedule has none.
		return persistSchedule(schedule, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true, true);
	}
	
	public synchronized NamedSchedule delete(String id)
	throws ScheduleException{
		// get throws if there is no current version, so nothing is deleted then; the returned
		// object is a copy, and the map entry goes only when the "deleted" notification is
		// handled.
		NamedSchedule schedule = get(id);
		HibernateHelper.persist(OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, schedule, this, true, Service.SCHEDULE);
		return schedule;
	}
	
	public synchronized NamedSchedule deleteAndWait(String id, long timeout)
	throws ScheduleException, TimeoutException  {
		NamedSchedule schedule = delete(id);		
		SynchronousSavingHelper.getInstance().waitOn(schedule, timeout);
		return schedule;
	}
	
	public synchronized void deleteAll()
	throws ScheduleException{
		// Copies the values first so map removals triggered by deletion notifications cannot
		// disturb this loop.
		Collection<NamedSchedule> allSchedules = new ArrayList<NamedSchedule>(mScheduleIdMap.values());
		for( NamedSchedule schedule : allSchedules ){
			HibernateHelper.persist(OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, schedule, this, true, Service.SCHEDULE);
		}
	}
	
	public boolean isIncluded(String id)
	throws ScheduleNotFoundException {
		// Checks against the current wall-clock time in milliseconds.
		return isIncluded(id, System.currentTimeMillis());
	}
	
	public boolean isIncluded(String id, long timestamp)
	throws ScheduleNotFoundException{
		// Uses the in-memory reference, so an id absent from mScheduleIdMap throws even if a row
		// exists in the database.
		Schedule schedule = getScheduleRef(id);
		return schedule.isIncluded(timestamp);
	}
	
	public void handleNotification(Notification notification, Object handback) {
		if( notification instanceof LocalWrapperNotification){
			// Unwraps bridged notifications so they are handled the same way as direct ones.
			notification = ((LocalWrapperNotification) notification).getWrapNotification();
		}
		// Notifications of other classes or from other sources are ignored, as are config types
		// other than modified and deleted.
		if( notification instanceof ConfigChangeNotification && notification.getSource().equals(getServiceName())){
			assert(notification.getUserData() instanceof NamedSchedule);
			NamedSchedule schedule = (NamedSchedule) notification.getUserData();
			if( notification.getType().equals( "config.object.modified" ) ){
				updateRunningSchedule(schedule);
			}else if( notification.getType().equals( "config.object.deleted")){
				deleteRunningSchedule(schedule.getId());
			}
		}
	}
	
	public void sendNotification(Notification notification){
		try{
			// The finally block wakes waiters for this schedule even if broadcasting throws; the
			// user data is cast to NamedSchedule, so every notification sent here must carry one.
			super.sendNotification(notification);
		}finally{
			if (notification instanceof LocalWrapperNotification) {
				notification = ((LocalWrapperNotification)notification).getWrapNotification();
			}
			NamedSchedule schedule = (NamedSchedule) notification.getUserData();
			SynchronousSavingHelper.getInstance().notifyAll(schedule);
		}
		
	}
	
	private NamedSchedule persistSchedule(NamedSchedule schedule, OperationVersionable operation, boolean isUserCreated, boolean mergeWithOld) throws ScheduleException {
		
		// Rejected before any database work.
		if( schedule.getSchedule() == null ){
			throw new ScheduleException("Cannot save NamedSchedule which does not have an acutal schedule attached.");
		}else if ( mergeWithOld && schedule.getCartridgeName() == null){
			try {
				NamedSchedule old = get(schedule.getId());
				schedule.setCartridgeName(old.getCartridgeName());
				schedule.setCartridgeVersion(old.getCartridgeVersion());
			} catch (ScheduleNotFoundException e) {
				CAT.ignoreException("New schedule, nothing to merge", e);
			}
		}
		
		try{
			
			// The persisted result replaces the argument, so callers must use the returned object.
			schedule = (NamedSchedule) HibernateHelper.persist(operation, mSessionFactory, schedule, this, isUserCreated, Service.SCHEDULE);
			
			CAT.debug("Schedule " + schedule.getName() + " is persisted");
			schedule.setManaged();
			
			return schedule;
			
		}catch(HibernateException e ){
			// Hibernate failures reach callers as ScheduleException.
			throw new ScheduleException(e);
		}
	}
	
	private void updateRunningSchedule(NamedSchedule schedule){
		mScheduleIdMap.put(schedule.getId(), schedule);
	}
	
	private void deleteRunningSchedule(String id ){
		mScheduleIdMap.remove(id);
	}
	
	public String getExpressionType() {
		return PROPERTY_DERIVATION_TYPE;
	}
	
	public NamedSchedule findByName( String name ){
		// Linear scan over current schedules returning the first name match or null; unlike
		// getByName it neither queries the database nor copies nor throws.
		for( NamedSchedule schedule: mScheduleIdMap.values() ){
			if( schedule.getName().equals(name)){
				return schedule;
			}
		}
		return null;
	}
	
	public Object performDerivation(TopologyObject tObj, TopologyProperty prop, 
			SpecificTimeRange tr, String expression) {
		// Result is true when any listed schedule is included now. Ids no longer in the map are
		// pruned: with ids [a, b, c], b missing and a included, it returns true and writes [a, c]
		// back to the topology object.
		List<String> schedules = tObj.getScheduleIds();
		List<String> modifiedSchedules = null;
		boolean blackedOut = false;
		for (String schedule : schedules) {
			NamedSchedule namedSchedule = mScheduleIdMap.get(schedule);
			if (namedSchedule == null) {
				CAT.debug("Schedule " + schedule + " has already been " +
				"removed in schedule service, removing it from " +
				"topology object schedule as well");
				if (modifiedSchedules == null) {
					// The list is copied lazily, only on the first missing id, so the list being
					// iterated is never modified.
					modifiedSchedules = new ArrayList<String>(schedules);
				}
				modifiedSchedules.remove(schedule);
				continue;
			}
			if (namedSchedule.isIncluded()) {
				blackedOut = true;
			}
		}
		if (modifiedSchedules != null) {
			try {
				// An optimistic-lock conflict is only logged; the stale ids stay and are pruned
				// again on the next derivation.
				tObj = mTopologyService.beginUpdate(tObj);
				tObj.set("scheduleIds", modifiedSchedules);
				mTopologyService.endUpdate(tObj);
			} catch (CacheOptimisticLockException e) {
				CAT.ignoreException("Cannot update topology object's blackout " +
						"schedule, retry next time", e);
			}
		}
		return blackedOut;
	}
	
	// implementation of DeploymentSupport
	public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException{
		try{
			// Deploy does not force the new version current and marks it as not user-created, but
			// still merges cartridge data.
			persistSchedule((NamedSchedule)object, OperationVersionable.SAVE_MAKE_CURRENT, false, true);
		}
		catch(ScheduleException se)
		{
			throw new DeploymentSupportException(se.getMessage(), se);
		}
		
	}
	
	public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username, boolean isForUpgrade) throws DeploymentSupportException{
		try{
			// A normal undeploy uses the non-forced delete; undeployObjectClean below uses the
			// forced one.
			persistSchedule((NamedSchedule)object, OperationVersionable.DELETE_CURRENT, false, false);
		}
		catch(ScheduleException se)
		{
			throw new DeploymentSupportException(se.getMessage(), se);
		}
		
	}
	
	public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException{
		try{
			persistSchedule((NamedSchedule)object, OperationVersionable.DELETE_CURRENT_FORCE, false, false);
		}
		catch(ScheduleException se)
		{
			throw new DeploymentSupportException(se.getMessage(), se);
		}
		
	}
	
	public void importObject(Object object, String username) throws DeploymentSupportException{
		try{
			// Same operation and flags as importSchedule, with failures rethrown as
			// DeploymentSupportException.
			persistSchedule((NamedSchedule)object, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true, true);
		}
		catch(ScheduleException se)
		{
			throw new DeploymentSupportException(se.getMessage(), se);
		}
		
	}
	
	public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException {
		
		try{
			// Same as deployObject except the saved version is forced current.
			persistSchedule((NamedSchedule)object, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false, true);
		}
		catch(ScheduleException se)
		{
			throw new DeploymentSupportException(se.getMessage(), se);
		}
	}
	
	/**
	 * Gives the shared HA adapter this service's live map and a way to reload it from the
	 * database.
	 */
	private class HAMembershipEventHandler extends HibernateHelper.HAEventAdapter{
		
		protected Map<String, ? extends Versionable> getCurrentVersionables() {
			return mScheduleIdMap;
		}
		
		protected Map<String, ? extends Versionable> reloadVersionablesFromDatabase() {
			return reloadNamedSchedules();
		}
		
		protected NitrogenBroadcastingService getMBean() {
			return getServiceMBean();
		}
	}
	
	/**
	 * Lets the inner handler reach the outer service instance, since this inside the handler
	 * refers to the handler.
	 */
	private NitrogenBroadcastingService getServiceMBean(){
		return this;
	}
	
	public PropertyDerivationService getPropertyDerivationService() {
		return mPropertyDerivationService;
	}
	
	public void setPropertyDerivationService(
			PropertyDerivationService propertyDerivationService) {
		mPropertyDerivationService = propertyDerivationService;
	}
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		mSessionFactory = sessionFactory;
		
	}
}
