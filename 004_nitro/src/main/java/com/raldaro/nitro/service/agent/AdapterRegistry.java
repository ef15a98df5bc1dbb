/*
 * Keeps one record per agent protocol handler, keyed by the handler's JMX service name, and links
 * each record to the deployment record whose MBean list contains that name. It switches handlers
 * on or off from three sources: the instance flag set by activateInstance and deactivateInstance,
 * the "agents_connection" license check, and calls for a single adapter. mDataLock guards the two
 * maps, while mActivationLock makes activation changes one at a time. Per-adapter errors are
 * capped and turned into health reports by getAdapterInfo. setLicensingService must run before
 * startService, because startService subscribes for license changes and every license check reads
 * that service.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.FakeThrowable;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.spi.AgentProtocolHandler;
import com.raldaro.nitro.service.agent.spi.AgentProtocolInfo;
import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.licensing.LicenseChangeSubscriber;
import com.raldaro.nitro.service.licensing.LicensingServiceMBean;

import java.io.PrintStream;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.ObjectName;

import org.jboss.mx.util.ObjectNameFactory;

public final class AdapterRegistry extends AbstractNitrogenService implements AdapterRegistryMBean, DiagnosticListener {
	private static final LogCategory CAT = LogCategory.getInstance(AdapterRegistry.class);
	private static final String UNKNOWN_ADAPTER_NAME = "[unknown]";
	/**
	 * Used as the JMX name in reports for deployment records that no handler record is linked to.
	 */
	private static final ObjectName UNKNOWN_ADAPTER_MBEAN = ObjectNameFactory.create("unknown:name=unknown");

	private LicensingServiceMBean mLicensingService;
	private final LicensingEventHandler mLicensingEventHandler = new LicensingEventHandler();

	/**
	 * Guarded by mDataLock. A record and its deployment record point at each other, so both maps
	 * share record objects.
	 */
	private final Map<ObjectName, AdapterRegistryEntry> mNameMap = new HashMap<ObjectName, AdapterRegistryEntry>(4);
	/**
	 * Keyed by URL.toExternalForm(), so each lookup must build its key the same way.
	 */
	private final Map<String, DeploymentInfo> mDeploymentMap = new HashMap<String, DeploymentInfo>(4);
	private final Object mDataLock = new Object();
	/**
	 * Code that needs both locks takes mActivationLock first and then mDataLock, through
	 * getAllEntries. Calls to handlers run with mActivationLock held but not mDataLock, because
	 * register and deactivateAdapters release mDataLock before they lock activation.
	 */
	private final Object mActivationLock = new Object();

	/**
	 * Atomic so isActiveInstance can read it without a lock. Activation paths check it again under
	 * mActivationLock.
	 */
	private final AtomicBoolean mIsActiveInstance = new AtomicBoolean(false);
	/**
	 * Read and written only under mActivationLock. While true, register activates each new handler
	 * at once.
	 */
	private boolean mProtocolHandlersActivated = false;

	@Override
	protected void startService() throws Exception{
		super.startService();

		// Subscribing here lets later license changes turn handlers on or off through
		// LicensingEventHandler.
		mLicensingService.subscribe(mLicensingEventHandler);
	}

	@Override
	protected void stopService() throws Exception{
		// Unsubscribes before the base class stops, so no license callback arrives while the
		// service shuts down.
		mLicensingService.unsubscribe(mLicensingEventHandler);

		super.stopService();
	}


	public boolean getAgentConnectionsAllowed(){
		return mLicensingService.isLicensed("agents_connection");
	}

	/**
	 * The flag is set before the license check. If the feature is not licensed now, a later
	 * license change can still activate handlers, because activateProtocolHandlers then sees an
	 * active instance.
	 */
	public void activateInstance() {
		CAT.debug("activateInstance");

		mIsActiveInstance.set(true);

		if(getAgentConnectionsAllowed()){
			activateProtocolHandlers();
		}else{
			CAT.log("agentConnectionsNotAllowed");
		}
	}

	public void deactivateInstance() {
		CAT.debug("deactivateInstance");

		mIsActiveInstance.set(false);
		// Runs whatever the license says, so an instance that is not active keeps no active
		// handlers from bulk activation.
		deactivateProtocolHandlers();
	}

	public boolean isActiveInstance() {
		return mIsActiveInstance.get();
	}

	/**
	 * The bulk flag becomes true before the loop and stays true even when some handlers fail. A
	 * failed record stays inactive and keeps its exception, and register keeps activating new
	 * handlers. The loop runs over a snapshot, so mDataLock is not held while handlers run.
	 */
	private void activateProtocolHandlers(){
		CAT.debug("activateProtocolHandlers");

		synchronized(mActivationLock){
			if(!mIsActiveInstance.get()){
				CAT.debug("activateProtocolHandlers: instance not active");
				return;
			}

			if(mProtocolHandlersActivated){
				CAT.debug("activateProtocolHandlers: already activated");
				return;
			}else{
				mProtocolHandlersActivated = true;
			}

			CAT.debug("activateProtocolHandlers: activating");
			for(AdapterRegistryEntry entry: getAllEntries()){
				activateProtocolHandler(entry);
			}
		}
	}

	/**
	 * Turns off every record in a snapshot and clears the bulk flag. Unlike activation, it does
	 * not check the instance or the license.
	 */
	private void deactivateProtocolHandlers(){
		CAT.debug("deactivateProtocolHandlers");

		synchronized(mActivationLock){
			if(!mProtocolHandlersActivated){
				CAT.debug("deactivateProtocolHandlers: already inactive");
				return;
			}else{
				mProtocolHandlersActivated = false;
			}

			CAT.debug("deactivateProtocolHandlers: deactivating");
			for(AdapterRegistryEntry entry: getAllEntries()){
				deactivateProtocolHandler(entry);
			}
		}
	}

	/**
	 * Skips records that are already active or have no handler, for example after unregister
	 * cleared it. If activateInstance throws, the record stays inactive and the stored exception
	 * makes its health BROKEN.
	 */
	private static void activateProtocolHandler(final AdapterRegistryEntry entry){
		if(entry.isActive()){
			CAT.debug("activateProtocolHandler: already active: " + entry.getAdapterObjectName());
			return;
		}

		AgentProtocolHandler handler = entry.getProtocolHandler();
		if(handler == null){
			CAT.debug("activateProtocolHandler: not registered: " + entry.getAdapterObjectName());
			return;
		}

		try{
			CAT.debug("activating: " + handler.getServiceName());
			handler.activateInstance();
			entry.setActive(true);
		}catch (Exception ex){
			CAT.log("activateProtocolHandlerFailed", handler.getServiceName().getCanonicalName(), ex);
			entry.addException(ex);
		}
	}

	/**
	 * If deactivateInstance throws, the record stays marked active and the exception is stored, so
	 * a later call tries again.
	 */
	private static void deactivateProtocolHandler(final AdapterRegistryEntry entry){
		if(!entry.isActive()){
			CAT.debug("activateProtocolHandler: already inactive: " + entry.getAdapterObjectName());
			return;
		}

		AgentProtocolHandler handler = entry.getProtocolHandler();
		if(handler == null){
			CAT.debug("activateProtocolHandler: not registered: " + entry.getAdapterObjectName());
			return;
		}

		try{
			CAT.debug("deactivating: " + handler.getServiceName());
			handler.deactivateInstance();
			entry.setActive(false);
		}catch (Exception ex){
			CAT.log("deactivateProtocolHandlerFailed", handler.getServiceName().getCanonicalName(), ex);
			entry.addException(ex);
		}
	}

	/**
	 * Reuses an existing record for the same service name, so registering again or reporting an
	 * error keeps earlier exceptions and the active flag. The record links to the first deployment
	 * whose MBean list holds the name. With deployments A [x, y] and B [z], a handler named y
	 * links to A. The name and handler are replaced on every call.
	 */
	private AdapterRegistryEntry buildAdapterEntry(AgentProtocolHandler handler){
		final ObjectName key = handler.getServiceName();

		synchronized(mDataLock){
			AdapterRegistryEntry entry = mNameMap.get(key);
			if(entry == null){
				entry = new AdapterRegistryEntry(key);
				mNameMap.put(key, entry);
			}

			entry.setName(handler.getSimpleName());
			entry.setProtocolHandler(handler);

			for(DeploymentInfo di: mDeploymentMap.values()){
				if(di.getMBeans().contains(key)){
					entry.setDeploymentInfo(di);
					di.setAdapterRegistryEntry(entry);
					break;
				}
			}

			return entry;
		}
	}

	/**
	 * The record is built under mDataLock and activated under mActivationLock, one after the
	 * other, never nested. Registering the same handler again does not call activateInstance a
	 * second time, because the record is already active.
	 */
	public void register(AgentProtocolHandler handler){
		final AdapterRegistryEntry entry = buildAdapterEntry(handler);
		CAT.debug("register: " + entry.getAdapterObjectName().getCanonicalName());

		synchronized(mActivationLock){
			if(mProtocolHandlersActivated){
				activateProtocolHandler(entry);
			}
		}
	}

	/**
	 * The handler is not deactivated here. The removed record keeps its active flag and stays
	 * linked from its deployment record, so getAdapterInfo() does not list that deployment as
	 * unlinked.
	 */
	public void unregister(AgentProtocolHandler handler){
		final ObjectName key = handler.getServiceName();
		CAT.debug("unregister: " + key.getCanonicalName());

		synchronized(mDataLock){
			AdapterRegistryEntry entry = mNameMap.remove(key);
			// do not remove from deployment maps! old deployment info may be useful

			if(entry != null){
				entry.setProtocolHandler(null);
			}
		}
	}

	/**
	 * Checks run in this order: an unknown adapter gives IllegalArgumentException, a missing
	 * license gives IllegalStateException, and an inactive instance gives IllegalStateException,
	 * checked under the lock. The bulk flag is not changed.
	 */
	public void activateAdapter(ObjectName handlerON){
		final AdapterRegistryEntry entry = getEntry(handlerON);
		if((entry == null)){
			throw new IllegalArgumentException("Unknown adapter: " + handlerON.getCanonicalName());
		}else if(!getAgentConnectionsAllowed()){
			throw new IllegalStateException("Not licensed: agents_connection");
		}

		synchronized(mActivationLock){
			if(!mIsActiveInstance.get()){
				throw new IllegalStateException("Instance not active");
			}
			activateProtocolHandler(entry);
		}
	}

	/**
	 * No license or instance check is made. A later bulk activation does not skip this record, so
	 * it can start again.
	 */
	public void deactivateAdapter(ObjectName handlerON){
		final AdapterRegistryEntry entry = getEntry(handlerON);
		if((entry == null)){
			throw new IllegalArgumentException("Unknown adapter: " + handlerON.getCanonicalName());
		}

		synchronized(mActivationLock){
			deactivateProtocolHandler(entry);
		}
	}

	/**
	 * A record for the same URL replaces the old one in the map. Every handler record whose name
	 * is in mbeans now points to the new record, and the new record keeps only the last one it
	 * linked back to.
	 */
	public void addDeploymentInfo(URL deploymentURL,
								  String cartridgeName, String cartridgeVersion,
								  Collection<ObjectName> mbeans, Throwable deploymentException){
		final DeploymentInfo di = new DeploymentInfo(cartridgeName, cartridgeVersion, mbeans, deploymentException);
		synchronized(mDataLock){
			mDeploymentMap.put(
					deploymentURL.toExternalForm(),
					di);

			for(AdapterRegistryEntry entry: mNameMap.values()){
				if(di.getMBeans().contains(entry.getAdapterObjectName())){
					di.setAdapterRegistryEntry(entry);
					entry.setDeploymentInfo(di);
				}
			}
		}
	}

	/**
	 * Records are matched by identity with the deployment record now stored for the URL. Records
	 * still linked to a replaced record for the same URL are not deactivated.
	 */
	public void deactivateAdapters(URL deploymentURL){
		// first build the list of entries
		// then do the deactivation without holding the lock

		CAT.debug("deactivateAdapters: URL: " + deploymentURL);

		final Collection<AdapterRegistryEntry> entries =
				new ArrayList<AdapterRegistryEntry>(1);
		synchronized(mDataLock){
			final DeploymentInfo di = mDeploymentMap.get(deploymentURL.toExternalForm());
			if(di == null){
				CAT.debug("deactivateAdapters: unknown deployment URL: " + deploymentURL);
				return;
			}

			for(AdapterRegistryEntry entry: mNameMap.values()){
				if(entry.getDeploymentInfo() == di){
					entries.add(entry);
				}
			}
		}

		synchronized(mActivationLock){
			for(AdapterRegistryEntry entry: entries){
				deactivateProtocolHandler(entry);
			}
		}
	}

	/**
	 * Records keep their link to the removed deployment record, so reports still show its
	 * cartridge name and its error.
	 */
	public void removeDeploymentInfo(URL deploymentURL){
		synchronized(mDataLock){
			mDeploymentMap.remove(deploymentURL.toExternalForm());
		}
	}

	public void clearDeploymentInfo(){
		synchronized(mDataLock){
			mDeploymentMap.clear();
		}
	}

	private AdapterRegistryEntry getEntry(ObjectName adapterObjectName){
		AdapterRegistryEntry entry;
		synchronized(mDataLock){
			entry = mNameMap.get(adapterObjectName);
		}

		return entry;
	}

	/**
	 * Returns a copy, so callers can walk it and call handlers after mDataLock is released.
	 */
	private Collection<AdapterRegistryEntry> getAllEntries(){
		final Collection res;
		synchronized(mDataLock){
			res = Collections.unmodifiableCollection(new ArrayList<AdapterRegistryEntry>(mNameMap.values()));
		}

		return res;
	}

	/**
	 * Returns an empty list for an unknown name or a handler without AgentProtocolInfo. Otherwise
	 * each raw end point key is swapped for its display name in the given locale. The result is a
	 * collection, not a map, so two end points with the same display name are both kept.
	 */
	public Collection<Map.Entry<String, SocketAddress>> getEndPointsInfo(
			final ObjectName handlerON, final Locale locale){
		final AdapterRegistryEntry entry = getEntry(handlerON);
		if(entry == null){
			return Collections.emptyList();
		}

		final AgentProtocolHandler handler = entry.getProtocolHandler();
		if(!(handler instanceof AgentProtocolInfo)){
			return Collections.emptyList();
		}

		final AgentProtocolInfo pi = (AgentProtocolInfo)handler;
		final Map<String, SocketAddress> rawInfo = pi.getEndPoints();

		final Collection<Map.Entry<String, SocketAddress>> res =
				new ArrayList<Map.Entry<String, SocketAddress>>(rawInfo.size());
		for(Map.Entry<String, SocketAddress> endPoint: rawInfo.entrySet()){
			final String displayName = pi.getDisplayNameForEndPoint(endPoint.getKey(), locale);
			res.add(new EndPointInfoEntry(displayName, endPoint.getValue()));
		}

		return Collections.unmodifiableCollection(res);
	}

	/**
	 * An unknown name is reported as NOT_PRESENT, inactive, with the "[unknown]" name, rather than
	 * causing an exception.
	 */
	public AdapterInfo getAdapterInfo(ObjectName handlerON){
		final AdapterRegistryEntry entry = getEntry(handlerON);

		if(entry == null)
			return new AdapterInfo(handlerON, UNKNOWN_ADAPTER_NAME,
					false, AdapterInfo.HealthState.NOT_PRESENT);

		return getAdapterInfo(entry);
	}

	/**
	 * Lists one report per record, then one UNAVAILABLE report per deployment record that no
	 * record links to. That report's message list has exactly one element, which is null when the
	 * deployment had no exception.
	 */
	public List<AdapterInfo> getAdapterInfo(){
		final List<AdapterInfo> res = new ArrayList<AdapterInfo>();
		synchronized(mDataLock){
			for(AdapterRegistryEntry entry: mNameMap.values()){
				res.add(getAdapterInfo(entry));
			}

			for(DeploymentInfo di: mDeploymentMap.values()){
				if(di.getAdapterRegistryEntry() == null){
					res.add(new AdapterInfo(UNKNOWN_ADAPTER_MBEAN,
							UNKNOWN_ADAPTER_NAME, false, AdapterInfo.HealthState.UNAVAILABLE,
							di.getCartridgeName(), di.getCartridgeVersion(),
							Arrays.asList(di.getDeploymentErrorMessage())));
				}
			}
		}

		return Collections.unmodifiableList(res);
	}

	/**
	 * BROKEN comes before UNAVAILABLE. A record that reported errors and then lost its handler
	 * shows BROKEN. A deployment exception adds to the messages but does not change the state.
	 */
	private static AdapterInfo getAdapterInfo(final AdapterRegistryEntry entry){
		AdapterInfo.HealthState st = AdapterInfo.HealthState.OK;
		if(entry.hasExceptions()){
			st = AdapterInfo.HealthState.BROKEN;
		}else if(entry.getProtocolHandler() == null){
			st = AdapterInfo.HealthState.UNAVAILABLE;
		}

		final DeploymentInfo di = entry.getDeploymentInfo();
		String cartridgeName = null;
		String cartridgeVersion = null;
		if(di != null){
			cartridgeName = di.getCartridgeName();
			cartridgeVersion = di.getCartridgeVersion();
		}

		return new AdapterInfo(entry.getAdapterObjectName(), entry.getName(),
				entry.isActive(), st, cartridgeName, cartridgeVersion,
				entry.getErrorMessages());
	}

	/**
	 * Goes through buildAdapterEntry, so an error from an unregistered handler puts its record,
	 * and the handler, back into mNameMap.
	 */
	public void reportAdapterError(AgentProtocolHandler adapter, String message){
		CAT.log("reportAdapterError", new Object[]{adapter.getServiceName().getCanonicalName(), message});

		final AdapterRegistryEntry entry = buildAdapterEntry(adapter);
		entry.addError(message);
	}

	/**
	 * The throwable is stored as a FakeThrowable built from it, not the object itself. The list is
	 * capped like the messages.
	 */
	public void reportAdapterError(AgentProtocolHandler adapter, Throwable throwable){
		CAT.log("reportAdapterError", new Object[]{adapter.getServiceName().getCanonicalName(), throwable}, throwable);

		final AdapterRegistryEntry entry = buildAdapterEntry(adapter);
		entry.addException(throwable);
	}


	/**
	 * Holds mDataLock for the whole dump. getAdapterInfo() and getAllEntries take the same monitor
	 * again, which Java's reentrant monitors allow, so all three sections see one consistent
	 * state.
	 */
	@Override
	public void diagnosticSnapshot(PrintStream ps) {
		synchronized(mDataLock) {
			ps.println("-- adapter info --");
			int idx = 0;
			for (AdapterInfo ai : getAdapterInfo()) {
				ps.println("#### " + (idx++) + ": " + ai.getJmxName());
				ps.println("name: " + ai.getSimpleName());
				ps.println("cartridge name: " + ai.getCartridgeName());
				ps.println("cartridge version: " + ai.getCartridgeVersion());
				ps.println("health state: " + ai.getHealthState());
				final Collection<String> errorMessages = ai.getErrorMessages();
				ps.println("error messages: " + errorMessages.size());
				for(String msg: errorMessages){
					ps.println("\t" + msg);
				}
			}

			ps.println("-- adapters entries --");
			idx = 0;
			for (AdapterRegistryEntry entry : this.getAllEntries()) {
				ps.println("#### " + (idx++) + ": " + entry);
				ps.println("deployment info: " + entry.getDeploymentInfo());
				ps.println("mbean: " + entry.getAdapterObjectName());
				ps.println("name: " + entry.getName());

				ps.println("active: " + entry.isActive());

				ps.println("protocol handler: " + entry.getProtocolHandler());
				final Collection<Throwable> exc = entry.getExceptions();
				ps.println("exceptions: " + exc.size());
				for (Throwable th : exc) {
					th.printStackTrace(ps);
				}
			}

			ps.println("-- deployment info --");
			idx = 0;
			for (DeploymentInfo di : mDeploymentMap.values()) {
				ps.println("#### " + (idx++) + ": " + di);
				ps.println("adapter registry entry: " + di.getAdapterRegistryEntry());
				ps.println("cartridge name: " + di.getCartridgeName());
				ps.println("cartridge version: " + di.getCartridgeVersion());
				ps.println("mbeans: " + di.getMBeans());
				Throwable th = di.getDeploymentException();
				ps.println("deployment exception: " + th);
				if (th != null) {
					th.printStackTrace(ps);
				}
			}
		}
	}

	/**
	 * Must be set before startService or any license check, since those read this field.
	 */
	public void setLicensingService(LicensingServiceMBean service) {
		mLicensingService = service;
	}

	/**
	 * Fields other than the exception list have no lock of their own and depend on the registry
	 * locks of each caller. The exception list is changed and copied through methods synchronized
	 * on the record.
	 */
	private static final class AdapterRegistryEntry{
		/**
		 * At most this many stored errors and exceptions are kept per adapter. The oldest are
		 * dropped first.
		 */
		private static final int MAX_ADAPTER_ERROR_COUNT = 15;

		private final ObjectName mAdapterObjectName;
		private String mName;
		private boolean mActive;
		private final Collection<Throwable> mExceptions = new ArrayList<Throwable>();
		private AgentProtocolHandler mProtocolHandler;
		private DeploymentInfo mDeploymentInfo;

		private AdapterRegistryEntry(final ObjectName adapterObjectName){
			mAdapterObjectName = adapterObjectName;
		}

		public ObjectName getAdapterObjectName(){
			return mAdapterObjectName;
		}

		public String getName(){
			return mName;
		}

		public void setName(String name){
			mName = name;
		}

		public boolean isActive(){
			return mActive;
		}

		public void setActive(final boolean active){
			mActive = active;
		}

		/**
		 * Wraps a plain message in a FakeThrowable, so messages and exceptions share one list and
		 * one cap.
		 */
		public synchronized void addError(String message){
			addExceptionInternal(new FakeThrowable(message, message, "ErrorMessage: " + message + "\n", "ErrorMessage"));
		}

		public void addException(Throwable th){
			addExceptionInternal(new FakeThrowable(th));
		}

		public synchronized void addExceptionInternal(Throwable th){
			mExceptions.add(th);

			// An ArrayList iterator starts at the oldest element. Adding a 16th item removes the
			// first, which leaves 15.
			while(mExceptions.size() > MAX_ADAPTER_ERROR_COUNT){
				mExceptions.remove(mExceptions.iterator().next());
			}
		}

		public synchronized Collection<Throwable> getExceptions(){
			final Collection<Throwable> res = new ArrayList<Throwable>(mExceptions);
			return Collections.unmodifiableCollection(res);
		}

		/**
		 * Gives one localized message per stored throwable, oldest first, followed by the
		 * deployment exception's message if there is one.
		 */
		private synchronized Collection<String> getErrorMessages(){
			final Collection<String> res = new ArrayList<String>(1 + mExceptions.size());
			for(Throwable th: mExceptions){
				res.add(th.getLocalizedMessage());
			}

			final DeploymentInfo di = getDeploymentInfo();
			if((di != null) && (di.getDeploymentException() != null)){
				res.add(di.getDeploymentException().getLocalizedMessage());
			}

			return Collections.unmodifiableCollection(res);
		}

		public boolean hasExceptions(){
			return !mExceptions.isEmpty();
		}

		public AgentProtocolHandler getProtocolHandler(){
			return mProtocolHandler;
		}

		public void setProtocolHandler(AgentProtocolHandler protocolHandler){
			mProtocolHandler = protocolHandler;
		}


		private DeploymentInfo getDeploymentInfo() {
			return this.mDeploymentInfo;
		}

		private void setDeploymentInfo(DeploymentInfo deploymentInfo) {
			this.mDeploymentInfo = deploymentInfo;
		}
	}

	/**
	 * The MBean list is copied into an unmodifiable list when built. The back link holds the last
	 * record linked to this deployment.
	 */
	private final static class DeploymentInfo{
		private final String mCartridgeName;
		private final String mCartridgeVersion;
		private final Collection<ObjectName> mMBeans;
		private final Throwable mDeploymentException;
		private AdapterRegistryEntry mAdapterRegistryEntry;

		private DeploymentInfo(final String cartridgeName, final String cartridgeVersion, 
							   final Collection<ObjectName> mbeans, final Throwable deploymentException){
			mDeploymentException = deploymentException;
			mCartridgeName = cartridgeName;
			mCartridgeVersion = cartridgeVersion;
			mMBeans = Collections.unmodifiableCollection(new ArrayList<ObjectName>(mbeans));
		}

		public String getCartridgeName() {
			return mCartridgeName;
		}

		public String getCartridgeVersion() {
			return mCartridgeVersion;
		}

		public AdapterRegistryEntry getAdapterRegistryEntry() {
			return mAdapterRegistryEntry;
		}

		public void setAdapterRegistryEntry(AdapterRegistryEntry adapterRegistryEntry) {
			this.mAdapterRegistryEntry = adapterRegistryEntry;
		}

		public Collection<ObjectName> getMBeans() {
			return mMBeans;
		}

		public Throwable getDeploymentException() {
			return mDeploymentException;
		}

		/**
		 * Returns null when the deployment had no exception, and getAdapterInfo() passes that null
		 * on as its single message.
		 */
		public String getDeploymentErrorMessage(){
			return (mDeploymentException == null) ? null: mDeploymentException.getLocalizedMessage();
		}
	}

	/**
	 * Runs on every license change. Activation still requires an active instance, but deactivation
	 * happens whenever the feature is not licensed.
	 */
	private final class LicensingEventHandler implements LicenseChangeSubscriber {

		@Override
		public void onServerFeaturesLicensingChange(){
			CAT.debug("onServerFeaturesLicensingChange");

			if(getAgentConnectionsAllowed()){
				activateProtocolHandlers();
			}else{
				deactivateProtocolHandlers();
			}
		}
	}

	/**
	 * A read-only pair of display name and address. setValue always throws.
	 */
	private static class EndPointInfoEntry implements Map.Entry<String, SocketAddress>{
		private final String mDisplayName;
		private final SocketAddress mAddress;

		public EndPointInfoEntry(final String displayName, final SocketAddress address){
			mDisplayName = displayName;
			mAddress = address;
		}

		public String getKey(){
			return mDisplayName;
		}

		public SocketAddress getValue(){
			return mAddress;
		}

		public SocketAddress setValue(SocketAddress value){
			throw new UnsupportedOperationException();
		}
	}
}
