package com.raldaro.nitro.admin.ui.xwork.action.threshold;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.CartridgeBasedTopology;
import com.raldaro.nitro.admin.ui.data.common.ListGenerator;
import com.raldaro.nitro.admin.ui.data.common.TopologiesForSingleCartridge;
import com.raldaro.nitro.admin.ui.data.common.TopologyName;
import com.raldaro.nitro.admin.ui.data.threshold.grid.ThresholdGridServer;
import com.raldaro.nitro.admin.ui.data.threshold.impl.ThresholdBoundWrapper;
import com.raldaro.nitro.admin.ui.data.threshold.impl.ThresholdWrapper;
import com.raldaro.nitro.admin.ui.data.threshold.impl.TopologyObjectComparator;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservationTypeKey;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineBoundInfo;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineConfig;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.wcf.data.wcfdo.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Backs the threshold admin pages. Most lookup getters log failures at debug level and return
 * whatever they collected before the failure, often an empty set, instead of throwing.
 */
public class ThresholdAction extends QuestActionSupport {

	private static final LogCategory CAT = LogCategory.getInstance(ThresholdAction.class);
	
	private String          	from;

	private IThresholdService thresholdService; 
	private TopologyServiceInterface topologyService;
	private Finder 				cartridgeFinder;
	private RegistryServiceInterface registryService;
	private IQueryService 		queryService;
	private BaselineService     baselineService;
	private SecurityHelper		securityHelper;
	
	/**
	 * Both page fields stay -1 until a request sets them.
	 */
	private int page = -1;
	private int auditPage = -1;
	
	private String thresholdId;
	

	/**
	 * Collects the name of the "value" property of every Enumeration descendant type. Types
	 * without that property are skipped. The TreeSet keeps the result sorted and free of
	 * duplicates.
	 */
	public Set<String> getStates() {
		TreeSet<String> returnSet = new TreeSet<String>();
		try {
			for (TopologyType t : topologyService.getDescendentTypes(this.topologyService.getType("Enumeration"))) {
				Property stateProp = (Property)t.getProperty(ThresholdActionConstants.PROP_VALUE);
				if (stateProp != null) {
					returnSet.add(stateProp.getName());
				}
			}
		} catch (Exception e) {
			CAT.debug("error retrieving enum type",e);
		}
		return returnSet;
	}
	
	public Set<String> getThresholdLevels() {
		TreeSet<String> returnSet = new TreeSet<String>();
		try {
			// Only concrete descendants are returned, unlike getStates, which reads all
			// descendants.
			for (TopologyType t : topologyService.getConcreteDescendentTypes(this.topologyService.getType("Enumeration"))) {
				returnSet.add(t.getName());
			}
		} catch (Exception e) {
			CAT.debug("error retrieving enum type",e);
		}
		return returnSet;
	}
	/**
	 * Uses the threshold service to get all the thresholds already defined for this topolog.
	 * If thresholds exists for this topology, eliminate these thresholds metric attribute from set of 
	 * metric properties for the given topology. 
	 * @param topologyType
	 */

	public Set<String> getMetricPropertiesForTopologyMinusExistingProperty( String topologyType ){
		return getMetricPropertiesForTopologyMinusExistingPropertyPlusProperty( topologyType, null );
	}
	
    
	/**
	 * Lists the metrics of a type that have no threshold yet. plusProperty stays in the list even
	 * if a threshold already uses it, so a threshold being edited can still offer its own metric.
	 * Example: metrics {A, B, C}, thresholds on A and B, plusProperty B gives {B, C}.
	 */
	public Set<String> getMetricPropertiesForTopologyMinusExistingPropertyPlusProperty( String topologyType,
			 																		   String plusProperty )
	{
		// A null type gives an empty, mutable set.
		if (topologyType == null) {
			return new HashSet<String>(0);
		}
		Set<String> allProps = this.getMetricPropertiesForTopology(topologyType);
		
		try {
			TopologyType currentTopology =  topologyService.getType(topologyType);
			if(null == currentTopology)
			{
				return allProps;
			}
			// With no thresholds on the type, every metric is still free.
			Collection<Threshold> thresholdCollection = thresholdService.getThresholds(currentTopology);
			if( null == thresholdCollection || (thresholdCollection.size() <= 0) )
			{
				return allProps;
			}
			
			for( Threshold definedThreshold: thresholdCollection )
			{
				String removeCandidateMetric = definedThreshold.getObservationProperty();
				if(null != plusProperty)
				{
					// If this throws partway through, the catch returns the set with only the
					// removals made so far.
					if( removeCandidateMetric.equals(plusProperty))
					{
						continue;
					}
				}
				// Removing a name that is not in the set does nothing.
				allProps.remove(removeCandidateMetric);
			}
		} catch (Exception e) {
			CAT.debug("error in getMetricPropertiesForTopologyMinusExistingProperty",e);
		}
		return allProps;
	}
	
	/**
	 * Get all metric attribute properties for a topology 
	 * @param topologyType
	 */
	public Set<String> getMetricPropertiesForTopology(String topologyType) {
		//get the TopologyType
		TreeSet<String> props = new TreeSet<String>();
		try {
			// An unknown type name or any lookup failure is logged and gives an empty set.
			TopologyType t = this.topologyService.getType(topologyType);
			TopologyType mt = this.topologyService.getType("Metric");
			for (TopologyProperty pr : t.getPropertiesOfType(mt)) {
				props.add(pr.getName());
			}
		} catch (Exception e) {
			CAT.debug("exception in getPropertiesForTopology",e);
		} 
		return props;
	}

	/**
	 * check if the same pair of topology and metric;
	 * @param topologyType
	 * @param metric
	 * @param id
	 */
	public boolean checkIfOtherTopologyMetricCombinationExist(String topologyType, String metric ,String id )
	{
		// This method does no catching, so service exceptions reach the caller. The result is true
		// only when a threshold with a different ID already uses the metric on this type.
		// Re-saving the threshold being edited is therefore not a conflict.
		TopologyType currentTopology =  topologyService.getType(topologyType);
		Collection<Threshold> thresholdCollection = thresholdService.getThresholds(currentTopology);
		for( Threshold definedThreshold: thresholdCollection )
		{
			String definedMetric = definedThreshold.getObservationProperty();
			if (definedMetric.equals( metric))
			{
				if( !definedThreshold.getID().equals(id) )
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Get all of the registry variables for a given topology.
	 * @param topologyType
	 * @return set of names
	 */
	public Set<String> getAllRegistryVariablesForTopology(String topologyType) {
		TreeSet<String> vars = new TreeSet<String>();
		try {
			for (RegistryVariableInfo entity : this.registryService.queryInfoByTopologyType(topologyType)) {
				vars.add(entity.getName());
			}
		} catch (Exception e) {
			CAT.debug("error retrieving registry variables",e);
		}
		return vars;
	}
	
	/**
	 * Get all the cartridge specific topology names. The names should fall under topology -&gt;topologyobject_ direct descending.
	 * @return map of key value pairs. keys  -&gt; cartridgename (a name, not typename), values -&gt; list of type names that
	 * are descending from topologyobject_. if nothing is descendingfrom topologybobject, map size... will be 0
	 */
	public CartridgeBasedTopology getTypeNamesDescendentOfTopologyObjectGroupByCartridge() {
		return ListGenerator.getTypeNamesDescendentOfTopologyObjectWithMetricGroupByCartridge(
								   this.cartridgeFinder,
								   this.topologyService,
								   this.getLocale());
	}
	
	/**
	 * Get all the cartridge specific topology names. The names should fall under topology -&gt;topologyobject_ direct descending.
	 * and within these topology : there are no pre-defined metric attribute property holding minused all the defined thresholds,
	 * Use this method to figure out if there is undefined metrics in a topology list.
	 * @return map of key value pairs. keys  -&gt; cartridgename (a name, not typename), values -&gt; list of type names that
	 * are descending from topologyobject_. if nothing is descendingfrom topologybobject, map size... will be 0
	 */
	public CartridgeBasedTopology getTypeNamesDescendentOfTopologyObjectGroupByCartridgeWithUndefinedMetricExcept(String exceptTypeName) {
		// Keeps only the topologies that still have a metric without a threshold. exceptTypeName
		// is always kept, so the type of the threshold being edited stays selectable.
		CartridgeBasedTopology topologyList = getTypeNamesDescendentOfTopologyObjectGroupByCartridge();
		ArrayList<TopologiesForSingleCartridge> topologies = topologyList.getTopologies();
		for (TopologiesForSingleCartridge ctrg : topologies) {
			for ( TopologyName tn : ctrg.getTopologies()) {
				if (( null != exceptTypeName ) &&
					( tn.getTopologyName().equals(exceptTypeName))){
					//if it is not null, and the topology name matches, regardless of its metrics status, don't remove
					continue;
				}
				// A type whose metric lookup failed also yields an empty set here, so it gets
				// removed as well.
				if (getMetricPropertiesForTopologyMinusExistingProperty(tn.getTopologyName()).size() == 0)
				{
					/* no undefined metrics left, add remove flag.*/
					tn.setRemoveFlag();
				}
			}
			// Entries are only flagged inside the inner loop. They are removed here, after the
			// loop, so this cartridge's list is not changed while it is being iterated.
			ctrg.removeFlagged();
		}
		return topologyList;
	}

	public CartridgeBasedTopology getTypeNamesDescendentOfTopologyObjectGroupByCartridgeWithUndefinedMetric() {
		return getTypeNamesDescendentOfTopologyObjectGroupByCartridgeWithUndefinedMetricExcept(null);
	}


	/**
	 * Created lazily from the current ActionContext, once per action instance.
	 */
	protected void initSecurityHelper(){
		if (this.securityHelper == null){
			this.securityHelper = new SecurityHelper(ActionContext.getContext());
		}
	}
	
	public ThresholdWrapper initThreshold() {
		this.initSecurityHelper();
		boolean[] rwc = this.securityHelper.canReadWriteControl(this.getId());
		Threshold t = null;
		// Users with rwc[1] get the threshold through editThreshold. All others get it through
		// getThreshold.
		if ( rwc[1] ) {
			t = thresholdService.editThreshold(this.getId());
		}else {
			t = thresholdService.getThreshold(this.getId());
		}
		// Null signals that no threshold has this ID.
		if (t == null) {
			return null;
		}
		
		ThresholdWrapper threshold = new ThresholdWrapper(t, this.getLocale(), rwc[1], rwc[0], rwc[2]);
		
		CanonicalFactory canonicalFactory =  ServiceLocatorFactory.getLocator().getCanonicalFactory();
		TopologyType configType = this.topologyService.getType(t.getTopologyType());
		// The key combines the threshold's topology type and its metric. It selects the baseline
		// configs offered as valid entries below.
		ObservationTypeKey key = canonicalFactory.createObservationTypeKey(configType, t.getObservationProperty());
		
		for(ThresholdBoundWrapper bnd:threshold.getBoundList())
		{
			// Baseline bounds are filled in from their baseline config. If the config is missing,
			// the bound is left as it is.
			if(bnd.getIsBoundTypeBaseline())
			{
				BaselineConfig baselineConfig = this.baselineService.findBaselineConfig(bnd.getConfigId());
				if(null == baselineConfig) continue;
				
				bnd.setObservation(baselineConfig.getObservationName());
				bnd.setBaselineName(baselineConfig.getName());
				
				for (BaselineBoundInfo bInfo:baselineConfig.getAvailableThresholdBounds())
				{
					// The first bound info with a matching bound ID supplies the display name.
					if (bInfo.getBoundId().equals(bnd.getBoundId())){
						bnd.setBoundName(bInfo.getDisplayName());
						break;
					}
				}
			}
		}
		
		threshold.setValidConfigEntries(baselineService.findBaselineConfigs(key));			
		
		return threshold;
	}

	/**
	 * @param mId The id to set.
	 */
	public void setId(String mId) {
		this.thresholdId = mId;
	}

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return this.thresholdId;
	}

	
// Internal Methods ---------------------------------------------------------
	
	public void setValue(String key, Object val) {
		// Values live in the user session, so they survive across requests.
		getSession().put(key, val);
	}
	
	public Object getValue(String key) {
		return getSession().get(key);
	}

	public Object getDialog(){
		// The literal "#{dialog.data}" is used as the session key as it stands.
		return getValue("#{dialog.data}");
	}
	
// Properties ---------------------------------------------------------------


	/**
	 * @return Returns the from.
	 */
	public String getFrom() {
		return this.from;
	}
	/**
	 * @param from The from to set.
	 */
	public void setFrom(String from) {
		this.from = from;
	}
	
	
	// Spring Setters ------------------------------------------------------		
	/** 
	 * Called by spring to set the registry service.
	 * @param fd IRegistryService
	 */
	public void setRegistryService(RegistryServiceInterface fd){
		this.registryService = fd;
	}
	
	/**
	 * set thresholdService
	 * @param thresholdService
	 */
	public void setThresholdService(IThresholdService thresholdService) {
		this.thresholdService = thresholdService;
	}

	/**
	 * set topologyService
	 * @param topologyService
	 */
	public void setTopologyService2(TopologyServiceInterface topologyService) {
		this.topologyService = topologyService;
	}

	/**
	 * The bean property name is "findAllActiveCartridges", not "cartridgeFinder".
	 */
	public void setFindAllActiveCartridges(Finder cartridgeFinder) {
		this.cartridgeFinder = cartridgeFinder;
	}

	/**
	 * This action acts as its own provider.
	 */
	@Override
	public ThresholdAction getProvider() {
		return this;
	}

	public int getPage() {
		return this.page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getAuditPage() {
		return this.auditPage;
	}

	public void setAuditPage(int auditPage) {
		this.auditPage = auditPage;
	}
	
	/**
	 * Call the ThresholdGridServer to invalidate the grid's data
	 */
	public void invalidateAllCache() {
		GridDataOwner owner = this.getGridOwner();
		if (owner != null) owner.invalidateAll();
	}

	/**
	 * The static variants take the session map for callers without an action instance. They behave
	 * the same as the instance methods.
	 */
	public static void invalidateAllCache(Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) owner.invalidateAll();
	}

	/**
	 * Call the ThresholdGridServer to delete the record from the grid's data
	 * @param nnId
	 */
	public void deleteRowCache(String nnId) {
		GridDataOwner owner = this.getGridOwner();
		if (owner != null) owner.recordDeleted(nnId);
	}

	public static void deleteRowCache(String nnId, Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) owner.recordDeleted(nnId);
	}

	/**
	 * Call the ThresholdGridServer to insert the record into the grid's data
	 * @param nnId
	 */
	public void insertRowCache(String nnId) {
		GridDataOwner owner = this.getGridOwner();
		if (owner != null) owner.recordAdded(nnId);
	}

	public static void insertRowCache(String nnId, Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) owner.recordAdded(nnId);
	}

	/**
	 * Call the ThresholdGridServer to invalidate the grid's data
	 * @param nnId
	 */
	public void invalidateRowCache(String nnId) {
		GridDataOwner owner = this.getGridOwner();
		if (owner != null) owner.invalidate(nnId);
	}

	public static void invalidateRowCache(String nnId, Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) owner.invalidate(nnId);
	}

	/**
	 * Returns null when the session holds no ThresholdGridServer under the key, or holds a value
	 * of another type. Callers then skip the cache update silently.
	 */
	private static GridDataOwner getGridOwner(Map session) {
		GridDataOwner owner = null;
		Object o = session.get(ThresholdActionConstants.THRESHOLD_GRID_SERVER);
		if (o != null) {
			if (o instanceof ThresholdGridServer) {
				ThresholdGridServer mServer = (ThresholdGridServer) o;
				owner = mServer.getOwner();
			}
		}
		return owner;
	}	
	
	private GridDataOwner getGridOwner() {
		GridDataOwner owner = null;
		Object o = getValue(ThresholdActionConstants.THRESHOLD_GRID_SERVER);
		if (o != null) {
			if (o instanceof ThresholdGridServer) {
				ThresholdGridServer mServer = (ThresholdGridServer) o;
				owner = mServer.getOwner();
			}
		}
		return owner;
	}	
	/**
	 * set queryService
	 * @param iqueryService
	 */
	public void setQueryService(IQueryService iqueryService) {
		this.queryService = iqueryService;
	}

	/**
	 * pass in an enumerable topology's name, you will egt a matching set of topologyObjects
	 * whose 'value' property matches the name of the concrete enumeration topology type
	 * @param enumerableConcreteType
	 */
	public Set<TopologyObject> getLevelsForEnumeration(String enumerableConcreteType) {
		/*
		 * select topology objects where this topology type descends from Enumeration.
		 */
		Set<TopologyObject> returnObject = new TreeSet<TopologyObject>(new TopologyObjectComparator());
		try {
			// The type name appears twice in the query. For "Severity" the query is "Severity:
			// topologyTypeName = 'Severity'". Only topology objects are requested.
			IQueryStatement stmt = queryService.createStatement(enumerableConcreteType + ": topologyTypeName = '"+enumerableConcreteType+"'");
			stmt.setQueryTopologyObjects(true);
			IQueryResult result = this.queryService.executeStatement(stmt);
			returnObject.addAll(result.getTopologyObjects());
		} catch (Exception e) {
			CAT.debug("getLevelsForEnumerationThrew exception",e);
		}
		return returnObject;
	}

	/**
	 * Getter for the cartridgeFinder
	 */
	public Finder getCartridgeFinder()
	{
		return cartridgeFinder;
	}

	/**
	 * Getter for the queryService
	 */
	public IQueryService getQueryService()
	{
		return queryService;
	}

	/**
	 * Getter for the registryService
	 */
	public RegistryServiceInterface getRegistryService()
	{
		return registryService;
	}


	public SecurityHelper getSecurityHelper() {
		this.initSecurityHelper();
		return securityHelper;
	}


	/**
	 * Getter for the thresholdService
	 */
	public IThresholdService getThresholdService()
	{
		return thresholdService;
	}

	/**
	 * Getter for the topologyService
	 */
	public TopologyServiceInterface getTopologyService()
	{
		return topologyService;
	}


	
	public BaselineService getBaselineService() {
		return baselineService;
	}

	
	public void setBaselineService(BaselineService baselineService) {
		this.baselineService = baselineService;
	}
	
	
}
