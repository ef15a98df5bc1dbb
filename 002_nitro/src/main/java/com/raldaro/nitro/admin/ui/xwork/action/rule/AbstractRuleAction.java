/*
 * Base for rule administration actions. It turns a rule from the rule service into a RuleWrapper,
 * adding schedule names, metrics, non-metric properties, permissions and global registry
 * variables, and it answers the lookups that rule pages need: scripts, actions, topology types and
 * objects, cartridges and events. Services arrive through setters and must be set before any
 * lookup uses them. Per-user state lives in the session map behind getValue and setValue:
 * "domainQueryType" steers rule initialization and the bounce-back check, and "RuleGridServer"
 * receives row cache updates. The cartridge name set is static, so every instance shares it.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.CartridgeBasedTopology;
import com.raldaro.nitro.admin.ui.data.common.ListGenerator;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.data.rule.grid.RuleGridDataOwner;
import com.raldaro.nitro.admin.ui.data.rule.grid.RuleGridServer;
import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.TopologyObjectWrapper;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.action.ActionServiceException;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleInfo;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.wcf.data.wcfdo.Property;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class AbstractRuleAction extends QuestActionSupport {

	private static final LogCategory CAT = LogCategory
			.getInstance(AbstractRuleAction.class);

	/**
	 * Lazily filled cache of registry variables whose global default value is non-null, kept for
	 * the life of this action instance. The set is created before the registry call, so after a
	 * failure it stays as filled so far and later calls return it without asking the registry
	 * again.
	 */
	private Collection<RegistryVariableInfo<?>> allVariableInfo;
	/**
	 * Injected through setFindAllActiveCartridges, not through a setter named after the field.
	 */
	private Finder cartridgeFinder;
	private IQueryService queryService;
	private RuleService ruleService;
	private RegistryServiceInterface registryService;
	private ActionService actionService;
	private ScheduleServiceInterface scheduleService;
	/**
	 * Injected through setTopologyService2.
	 */
	private TopologyServiceInterface topologyService;
	private ISecurityService securityService;
	/**
	 * Created on demand by initSecurityHelper from the ActionContext current at that moment.
	 */
	private SecurityHelper securityHelper;
	private Scripting scriptingService;

	/**
	 * Page and audit page indicate how to find the rule in the rules main
	 * page, to go back to (if relevant).
	 */
	private int page = -1;
	private int auditPage = -1;

	/**
	 * Creates the helper once per instance. It captures the ActionContext of the thread that calls
	 * it first, so it must first be called while a request is being handled.
	 */
	protected void initSecurityHelper () {
		if (securityHelper == null) {
			securityHelper = new SecurityHelper(ActionContext.getContext());
		}
	}


	/**
	 * Makes two service calls. The running flag comes from getRuleInfo, and a
	 * RuleNotFoundException there only leaves the flag false. The rule itself comes from getRule,
	 * whose RuleNotFoundException does propagate. Both steps log their elapsed milliseconds at
	 * debug level.
	 */
	protected RuleWrapper initRule(String mId)
			throws RuleNotFoundException, ActionServiceException,
			RuleValidationException {

		boolean isRunning = false;
		long initRuleStart = System.currentTimeMillis();
		try {
			RuleInfo info = ruleService.getRuleInfo(mId);
			isRunning = info.isRunning();
			long timeCheck = System.currentTimeMillis() - initRuleStart;
			CAT.debug("INITRULE_TIME_MEASUREMENT(in initRule): Retrieve rule info (for isRunning) for " + mId + " took " + timeCheck);
		} catch (RuleNotFoundException e) {
			// No rule info; the rule is treated as not running
			CAT.debug(
					"problem with server for not returning not running rule", e);
		}
		// The timer restarts so the second measurement covers only getRule and not the rule info
		// lookup.
		initRuleStart = System.currentTimeMillis();
		Rule rl = ruleService.getRule(mId);
		long timeCheck = System.currentTimeMillis() - initRuleStart;
		CAT.debug("INITRULE_TIME_MEASUREMENT(in initRule): Retrieve rule (for information on current rule) for " + mId + " took " + timeCheck);
		return initRule(rl, isRunning);
	}


	/**
	 * Builds the wrapper through initRule(Rule) and then records the running flag. That method
	 * either returns a wrapper or throws, so a wrapper is always present here.
	 */
	protected RuleWrapper initRule(Rule mRule, boolean isRunning)
			throws RuleNotFoundException, ActionServiceException,
			RuleValidationException {
		RuleWrapper returnRule = initRule(mRule);
		if (returnRule != null) {
			returnRule.setIsRunningInfo(isRunning);
		}
		return returnRule;
	}

	/**
	 * Expects the session attribute "domainQueryType" to hold the TopologyType of the rule's
	 * scoping query. Once the rule has passed validate(), any exception while building the wrapper
	 * is logged and rethrown as RuleValidationException, with the original exception as its cause.
	 */
	protected RuleWrapper initRule(Rule mRule)
			throws RuleNotFoundException, ActionServiceException,
			RuleValidationException {

		if (!mRule.validate()) {
			throw new RuleValidationException(
					"The retrieved rule is not of valid format");
		}
		initSecurityHelper();
		// Get the leftside Metrics
		String mScopingQuery = mRule.getScopingQuery();
		// Empty when the scoping query is null or blank, or when resolving its type or
		// observations fails.
		TreeSet<String> metricsList = getMetrics(mScopingQuery);
		RuleWrapper returnRule = null;
		String errorMsg = null;
		String sQuery = mRule.getScopingQuery();
		// get the scoping object, if avail
		TopologyType rType = (TopologyType) getValue("domainQueryType");
		// A non-blank scoping query with no type in the session does not stop the build. The
		// wrapper is still created and carries the localized message, and
		// shouldBounceBackToDomainQueryEdit later checks the same session attribute.
		if (rType == null && sQuery != null && !"".equals(sQuery.trim())) {
			errorMsg = ResourceBundle.getBundle(
					"com.raldaro.nitro.admin.ui.messages.rule.RuleMessages")
					.getString("rule_edit_invalid_scoping");
		}

		try {
		    String tType = null;
		    if (rType != null) {
		        tType = rType.getName();
		    }
    		// get all the non-private properties of the scoping type
    		Set<String> topologyProperties = getPropertyNamesForTopology(rType);
    		// remove all the metrics from the list of topologyProperties
    		topologyProperties.removeAll(metricsList);
    		// The non-metric properties are the type's non-private property names minus the
    		// metrics. For example, properties {cpu, host, name} and metrics {cpu} leave {host,
    		// name}. With a null type the property set is empty, so the wrapper gets no
    		// properties.
    		returnRule = new RuleWrapper(getScheduleMap(), metricsList,
    				topologyProperties, mRule, getLocale());
    		returnRule.setErrorMsg(errorMsg);
    		returnRule.setDomainQueryTopologyType(tType);
    		// update the security info
    		boolean[] rwc = securityHelper.canReadWriteControl(mRule.getId());
    		rwc[0] = true; // Allow all users to view rules
    		returnRule.setPermissions(rwc);
    		// get all the global variables and their values
    		Set<RegistryVariableInfoWrapper> varList = getAllRegistryVariableInfo();
    		returnRule.setRegistryVariables(varList);
    		returnRule.setTopologyType(tType);
    
    		// check whether the triggering schedule still exists
    		if (mRule.isScheduleDriven()) {
    			String scheduleId = mRule.getTriggeringScheduleId();
    			try {
        			// A null schedule is turned into an exception so that it takes the same path
        			// as a failed lookup. Either way, the wrapper is flagged as schedule-driven
        			// with no schedule instead of failing.
        			if (getScheduleService().getSchedule(scheduleId) == null) {
        				throw new Exception("Schedule not found");
        			}
    			} catch (Exception e) {
    			    CAT.debug("No schedule for schedule driven rule", e);
    				returnRule.setScheduleDrivenWithNoSchedule(true);
    			}
    		}
    		
    		
    
    		return returnRule;
		} catch (Exception e) {
		    // Catches failures from any step above, including the security lookup and the registry
		    // wrappers.
		    CAT.log("errorRuleInitialization", new Object[] { e }, e);
		    throw new RuleValidationException("The retrieved rule is not of valid format", e);
		}
		
	}

	/**
	 * Gets list of currently available scripts, filtered or unfiltered
	 * depending on RuleActionConstants.useFiltered()
	 * 
	 * @return set of names of currently available scripts
	 */
	protected Set<String> getCurrentlyAvailableScripts () {
		// The switch is read on every call, so a change to RuleActionConstants.useFiltered() takes
		// effect on the next lookup.
		if (RuleActionConstants.useFiltered()) {
			return getCurrentlyAvailableScriptsFiltered();
		} else {
			return getCurrentlyAvailableScriptsUnfiltered();
		}
	}
	
	/*
	 * Looks up all script names
	 */
	private Set<String> getCurrentlyAvailableScriptsUnfiltered () {
		// Sorted by name, and empty if the scripting service throws.
		TreeSet<String> returnString = new TreeSet<String>();
		try {
			returnString.addAll(scriptingService.getAllScriptNames());
		} catch (Exception e) {
			CAT.debug("exception trying to load actions", e);
		}
		return returnString;
	}
	
	/*
	 * Looks up scripts, filtering out INTERNAL as well as HIDDEN_FROM_RULE_UI scripts
	 */
	private Set<String> getCurrentlyAvailableScriptsFiltered () {
		Set<String> returnList = new TreeSet<>();
		try {
			// Keeps only scripts with neither annotation. For example, A (no annotations), B
			// (INTERNAL) and C (HIDDEN_FROM_RULE_UI) give {A}. If an error happens partway through
			// the loop, the names added before it are returned.
			for (NamedScript minfo : scriptingService.getAllNamedScripts()) {
				ScriptAnnotationContainer annotations = minfo.getAnnotationContainer();
				if (!annotations.isAnnotationPresent("INTERNAL") &&
						!annotations.isAnnotationPresent("HIDDEN_FROM_RULE_UI")) {
					returnList.add(minfo.getName());
				}
			}
		} catch (Exception e) {
			CAT.debug("Error retrieving scripts", e);
		}
		return returnList;
	}

	/**
	 * Gets all the present actions available
	 */
	public Set<String> getAvailableActions() {
		// Sorted by name, and empty if the action service throws.
		TreeSet<String> returnString = new TreeSet<String>();
		try {
			returnString.addAll(actionService.getAvaiableActions());
		} catch (Exception e) {
			CAT.debug("exception trying to load actions", e);
		}
		return returnString;
	}

	/**
	 * Maps schedule id to schedule name for the wrapper. A null collection gives an empty map, a
	 * duplicate id keeps the last name, and a failure keeps the entries added so far.
	 */
	protected HashMap<String, String> getScheduleMap() {
		long scheduleMapStart = System.currentTimeMillis();
		HashMap<String, String> scheduleMap = new HashMap<String, String>(4);
		try {
			Collection<ScheduleInfo> schedules = scheduleService
					.getAllSchedulesInfo();
			if (schedules != null) {
				for (ScheduleInfo sched : schedules) {
					scheduleMap.put(sched.getId(), sched.getName());
				}
			}
			long timeCheck = System.currentTimeMillis() - scheduleMapStart;
			CAT.debug("INITRULE_TIME_MEASUREMENT(in getScheduleMap): Retrieving " + String.valueOf(scheduleMap.size()) + " schedules took " + timeCheck);
		} catch (Exception e) {
			CAT.debug("Exception finding Rules: " + e, e);
		}
		return scheduleMap;
	}




	/* these methods are used to actually query topology objects */

	protected HashMap<String, String> getTopologyNames(String topologyTypeName) throws QueryException {
		// For a non-blank type query, the map first gets an entry from the query text to itself,
		// then one entry per matched object from its displayable name to its id. Objects with the
		// same display name overwrite each other, and a name equal to the query text replaces the
		// first entry. A verification failure leaves only the first entry, and other
		// QueryExceptions propagate.
		long topologyNameBegin = System.currentTimeMillis();
		HashMap<String, String> topologyMap = new HashMap<String, String>(4);
		if (topologyTypeName != null && !topologyTypeName.trim().equals("")) {
			topologyMap.put(topologyTypeName, topologyTypeName);
			List<TopologyObject> typeNames;
			
			try {
				IQueryStatement stmt = queryService.createStatement(topologyTypeName);
				stmt.setQueryTopologyObjects(true);
				IQueryResult result = queryService.executeStatement(stmt);
				typeNames = result.getTopologyObjects();
			} catch (QueryVerificationException e) {
				// we will fail gracefully and return a null list
				CAT.debug("AbstractRuleAction.getTopologyNames got exception: " + e, e);
				typeNames = null;
			}
			if (typeNames != null) {
				for (TopologyObject name : typeNames) {
					// Later puts win, so of two objects both shown as "db1" only the last one's id
					// stays in the map.
					String mName = topologyService.getDisplayableName(name, false);
					topologyMap.put(mName, String.valueOf(name.getId()));
				}
			}
			long timeCheck = System.currentTimeMillis() - topologyNameBegin;
			CAT.debug("INITRULE_TIME_MEASUREMENT(in getTopologyNames): Getting " + topologyMap.size() + " topology names with displayable name took " + timeCheck );
		}
		return topologyMap;
	}

	/**
	 * Retrieves the metrics for the type of the given topology query.
	 * 
	 * @return sorted set containing the metrics names
	 */
	public TreeSet<String> getMetrics(String topologyTypeName) {
		// The rule service resolves the query to a type, and the topology service lists that
		// type's observations for the "Observation" category. Any Throwable is logged and gives an
		// empty or partly filled set.
		TreeSet<String> metricsTree = new TreeSet<String>();
		if (topologyTypeName != null && !topologyTypeName.trim().equals("")) {
			try {
				TopologyType mType = ruleService
						.getTypeByTopologyQuery(topologyTypeName);
				Set<String> metrics = topologyService
						.getObservationsByTopologyType(mType, "Observation");
				if (metrics != null) {
					for (String mMetric : metrics) {
						metricsTree.add(mMetric);
					}
				}
			} catch (Throwable e) {
				CAT.debug("Error retrieving metrics in AbstractRuleAction.getMetrics", e);
			}
		}
		return metricsTree;
	}

	/**
	 * Computed at most once per instance, and later calls return the same set. A variable is kept
	 * only if it has global default value info and that info has a non-null default value.
	 */
	protected Collection<RegistryVariableInfo<?>> getVariableInfoWithValues() {
		long getVariableInfoWithValuesBegin = System.currentTimeMillis();
		if (allVariableInfo == null) {
			allVariableInfo = CollectionFactory.getSet();
			try {
				Collection<RegistryVariableInfo<?>> rvars = registryService.getAllRegistryVariableInfo();
				for (RegistryVariableInfo<?> mInfo : rvars) {
					RegistryValueInfo<?> rvValueInfo = mInfo.getGlobalDefaultValueInfo();
					if ( rvValueInfo != null && rvValueInfo.getDefaultValue() != null) {
						allVariableInfo.add(mInfo);
					}
				}
				long timeCheck = System.currentTimeMillis() - getVariableInfoWithValuesBegin;
				CAT.debug("INITRULE_TIME_MEASUREMENT(in getVariableInfoWithValues): getting " + allVariableInfo.size() + " registry variable info took " +timeCheck);
			} catch (Exception e) {
				CAT.debug("Error in AbstractRuleAction.getVariableInfoWithValues: " + e, e);
			}
		}
		return allVariableInfo;
	}

	// Returns the single object matched by the query, otherwise the type of the query
	protected Object getTopologyTypeOrObject(String query) throws RuleValidationException {
		if (query != null && !query.trim().equals("")) {
			List<TopologyObject> mObj = null;
			
			try {
				IQueryStatement stmt = queryService.createStatement(query);
				stmt.setQueryTopologyObjects(true);
				IQueryResult result = queryService.executeStatement(stmt);
				mObj = result.getTopologyObjects();
			} catch (Exception e) {
				CAT.debug("AbstractRuleAction.getTopologyTypeOrObject got exception: " + e, e);
			}
			// Exactly one matched object is returned as the object itself. Zero or several
			// matches, or a failed query, fall back to the query's type, so a query matching three
			// hosts yields the host type rather than a host.
			if (mObj != null && mObj.size() <= 1 && mObj.size() != 0) {
				return mObj.iterator().next();
			} else {
				TopologyType t = null;
				t = ruleService.getTypeByTopologyQuery(query);
				return t;
			}
		}
		return null;
	}

	/**
	 * Sorted by the comparator given to the TreeSet, so wrappers that compare as equal are kept
	 * only once. A null name gives an empty set, but a blank name is still sent to the query
	 * service, and query errors propagate to the caller.
	 */
	public Set<TopologyObjectWrapper> getTopologyObjectList(String tName) throws QueryException {
		TreeSet<TopologyObjectWrapper> returnSet = new TreeSet<TopologyObjectWrapper>(new TopologyObjectWrapper("", "0"));
		if (tName != null) {
			IQueryStatement stmt = queryService.createStatement(tName);
			stmt.setQueryTopologyObjects(true);
			IQueryResult result = queryService.executeStatement(stmt);
			for (TopologyObject obj : result.getTopologyObjects()) {
				TopologyObjectWrapper mWrapper = new TopologyObjectWrapper(
						topologyService.getDisplayableName(obj, false), obj
								.getUniqueId());
				returnSet.add(mWrapper);
			}
		}
		return returnSet;
	}

	/**
	 * The result name is mapped to a view by the XWork configuration.
	 */
	public String goRule() {
		return "rule_list";
	}

	public void setActionService(ActionService actionService) {
		this.actionService = actionService;
	}

	public void setQueryService(IQueryService queryService) {
		this.queryService = queryService;
	}

	public void setRegistryService(RegistryServiceInterface registryService) {
		this.registryService = registryService;
	}

	/**
	 * Writes to the map from getSession(), the same map read by getValue, getGridOwner and the
	 * "domainQueryType" checks.
	 */
	public void setValue(String key, Object val) {
		getSession().put(key, val);
	}

	public Object getValue(String key) {
		return getSession().get(key);
	}

	/**
	 * The text "#{dialog.data}" is used literally as the session key; it is not evaluated as an
	 * expression.
	 */
	public Object getDialog() {
		return getValue("#{dialog.data}");
	}

	public void setRuleService(RuleService mRuleService) {
		this.ruleService = mRuleService;
	}

	public void setScheduleService(ScheduleServiceInterface scheduleService) {
		this.scheduleService = scheduleService;
	}

	public void setTopologyService2(TopologyServiceInterface topologyService) {
		this.topologyService = topologyService;
	}

	/**
	 * Each name is resolved on its own, so a name that cannot be resolved maps to an empty set
	 * instead of failing the whole map. A null input gives an empty map.
	 */
	protected HashMap<String, Set<String>> getPropertiesForTopologyList(
			Set<String> topologyList) {
		
		HashMap<String, Set<String>> returnMap = new HashMap<String, Set<String>>(4);
		if (topologyList == null) {
			return returnMap;
		}
		for (String tName : topologyList) {
			returnMap.put(tName, getPropertyNamesForTopology(tName));
		}
		
		return returnMap;
	}

	/**
	 * Returns a list of all properties that are not metrics
	 * @param tQuery the topology query
	 * @return the set of properties that are not metrics
	 */
	public Set<String> getPropertyNamesMinusMetrics(String tQuery) {
		// Properties come from the query service's scoping type and metrics from the rule
		// service's type. For example, {cpu, host} minus {cpu} gives {host}.
		TreeSet<String> returnSet = new TreeSet<String>();
		// get all properties
		returnSet.addAll(getPropertyNamesForTopology(tQuery));
		// remove the metrics from them
		returnSet.removeAll(getMetrics(tQuery));
		return returnSet;
	}

	/**
	 * Null, blank or unresolvable names give a new empty set. Callers may modify the result, and
	 * initRule does so.
	 */
	protected Set<String> getPropertyNamesForTopology(String topologyName) {
		try {
		if ((topologyName != null) && (!topologyName.trim().equals(""))) {
			TopologyType tType = queryService.getScopingTopologyObjectType(topologyName);
			return getPropertyNamesForTopology(tType);
		}
		}
		catch (Exception e)
		{
		CAT.debug("could not retrieve the topology type for the name: " + topologyName + " with exception: " + e, e);
		}
		return new TreeSet<String>();
	}

	/**
	 * Private properties are left out, and the names come back sorted.
	 */
	protected Set<String> getPropertyNamesForTopology(TopologyType tType) {
		TreeSet<String> returnSet = new TreeSet<String>();
		if (tType == null) {
			return returnSet;
		}
		for (Property mProperty : tType.getProperties()) {
		    if (!mProperty.isPrivate()) {
		        returnSet.add(mProperty.getName());
		    }
		}
		return returnSet;
	}

	/**
	 * Shared by all instances and all users. It is filled on the first getListOfCartridges call
	 * that finds it empty and emptied by resetCartridgeInfo, and it is also the lock object for
	 * both.
	 */
	private static Set<String> cartridgeInfo = new TreeSet<String>();

	public static void resetCartridgeInfo() {
		synchronized (cartridgeInfo) {
			cartridgeInfo.clear();
		}
	}

	public Set<String> getListOfCartridges() {
		// The set is refilled only while it is empty. If the finder throws, the names added before
		// the failure remain and "Core" is not added.
		if (cartridgeInfo.size() == 0) {
			synchronized (cartridgeInfo) {
				try {
					List<EntityInfo> ctrgs = cartridgeFinder.find();
					for (EntityInfo info : ctrgs) {
						cartridgeInfo.add(info.getName());
					}
					cartridgeInfo.add("Core");
				} catch (Exception e) {
					CAT.debug("Error retrieving cartridge names: " + e, e);
				}
			}
		} // else cartridgeInfo is not empty, we can trust info
		// A read-only view, not a copy, so a later reset or refill shows through to callers that
		// still hold it.
		return Collections.unmodifiableSet(cartridgeInfo);
	}

	/**
	 * get the names of all topology types. if cartridge name is given, then get
	 * only those topologies belonging to that cartridge. if the cartridge name
	 * is blank or null, then get only the topologies without a cartridge name
	 * 
	 * @param cName
	 *            name of the cartridge, if present
	 * @return the names of Topologies for that cartridge
	 */
	public Set<String> getTopologies(String cName) {
		// A type whose cartridge name is null or whitespace counts as having no cartridge. Given A
		// in cartridge "X" and B with none: "X" gives {A}, null or "" gives {B}, and "Y" gives an
		// empty set. Errors are logged and give the types found so far.
		TreeSet<String> returnString = new TreeSet<String>();
		try {
			TopologyType objectType = topologyService.getType("TopologyObject");
			for (TopologyType tT : topologyService.getDescendentTypes(objectType)) {
				if (tT.getCartridgeName() != null && !"".equals(tT.getCartridgeName().trim())) {
					if (cName != null && tT.getCartridgeName().equals(cName)) {
						returnString.add(tT.getName());
					}
				} else if (cName == null || "".equals(cName.trim())) {
					// only add if no cartridge name is given
					returnString.add(tT.getName());
				}
			}
		} catch (Exception e) {
			CAT.debug("error in getListOfCartridges", e);
		}
		return returnString;
	}

	/**
	 * returns the names of types that are descendents of TopologyObjects. The
	 * elements are grouped by cartridge name.
	 * 
	 * @return the type names grouped by cartridge
	 */
	public CartridgeBasedTopology getTypeNamesDescendentOfTopologyObjectGroupByCartridge() {
		// Delegates grouping and localization to ListGenerator with this action's finder, topology
		// service and locale.
		return ListGenerator.getTypeNamesDescendentOfTopologyObjectGroupByCartridge(cartridgeFinder, topologyService, getLocale());
	}

	/**
	 * Gets the names of the non-abstract descendent types of FoglightSystemEvent
	 * 
	 * @return the event names
	 */
	public Set<String> getEventNames() {
		// A descendant type counts as abstract if any of its annotations is named "Abstract", and
		// only the others are returned. Service errors are not caught here and propagate to the
		// caller.
		TopologyType eType = topologyService.getType("FoglightSystemEvent");
		Set<String> eventNames = new TreeSet<String>();
		for (TopologyType eventType : topologyService.getDescendentTypes(eType)) {
			boolean isAbstract = false;
			for (TopologyType annotation : eventType.getAnnotations()) {
				String annotationName = annotation.getName();
				if (annotationName.equals("Abstract")) {
					isAbstract = true;
					break;
				}
			}
			if (!isAbstract) {
				eventNames.add(eventType.getName());
			}
		}
		return eventNames;
	}

	/**
	 * get the names of all descendent types of TopologyObject.
	 * 
	 * @return the type names
	 */
	protected Set<String> getTypeNamesDescendentOfTopologyObject() {
		// Unlike getTopologies, there is no cartridge filter and no catch, so service errors
		// propagate.
		TopologyType mType = topologyService.getType("TopologyObject");
		Set<String> rNames = new TreeSet<String>();
		for (TopologyType tType : topologyService.getDescendentTypes(mType)) {
			rNames.add(tType.getName());
		}
		return rNames;
	}

	/**
	 * gets the registry variables that have a *global* default value
	 */
	protected Set<RegistryVariableInfoWrapper> getAllRegistryVariableInfo() {
		// Wraps every cached variable with the current locale and the fixed flags true, false and
		// false.
		Set<RegistryVariableInfoWrapper> returnSet = CollectionFactory.getSet();
		for (RegistryVariableInfo mInfo : getVariableInfoWithValues()) {
			returnSet.add(new RegistryVariableInfoWrapper(mInfo, getLocale(), true, false, false));
		}
		return returnSet;
	}

	public void setFindAllActiveCartridges(Finder cartridgeFinder) {
		this.cartridgeFinder = cartridgeFinder;
	}

	public void setScriptingService(Scripting scriptingService) {
		this.scriptingService = scriptingService;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getAuditPage() {
		return auditPage;
	}

	public void setAuditPage(int auditPage) {
		this.auditPage = auditPage;
	}

	/**
	 * This group of instance and static methods forwards grid updates to the owner of the
	 * "RuleGridServer" session entry. Instance versions read this action's session, and static
	 * versions take a session map from callers without an action. With no grid server in the
	 * session, each call does nothing.
	 */
	public void invalidateAllCache() {
		GridDataOwner owner = getGridOwner();
		if (owner != null) {
			owner.invalidateAll();
		}
	}

	public static void invalidateAllCache(Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) {
			owner.invalidateAll();
		}
	}

	public void deleteRowCache(String nnId) {
		GridDataOwner owner = getGridOwner();
		if (owner != null) {
			owner.recordDeleted(nnId);
		}
	}

	public static void deleteRowCache(String nnId, Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) {
			owner.recordDeleted(nnId);
		}
	}

	/**
	 * A RuleNotFoundException from recordAdded is logged and not passed to the caller, so the add
	 * still counts as done from the caller's side.
	 */
	public void insertRowCache(String nnId) {
		GridDataOwner owner = getGridOwner();
		if (owner != null) {
			try {
				owner.recordAdded(nnId);
			} catch (RuleNotFoundException e) {
				CAT.log("ruleNotFound", String.valueOf(e), e);
			}
		}
	}

	/**
	 * Same as the instance version, but reads the grid server from the given session map.
	 */
	public static void insertRowCache(String nnId, Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) {
			try {
				owner.recordAdded(nnId);
			} catch (RuleNotFoundException e) {
				CAT.log("ruleNotFound", String.valueOf(e), e);
			}
		}
	}

	public void invalidateRowCache(String nnId) {
		GridDataOwner owner = getGridOwner();
		if (owner != null) {
			owner.invalidate(nnId);
		}
	}

	public static void invalidateRowCache(String nnId, Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) {
			owner.invalidate(nnId);
		}
	}

	/**
	 * Any value under "RuleGridServer" that is not a RuleGridServer is treated the same as no
	 * entry.
	 */
	private GridDataOwner getGridOwner() {
		Object o = getValue("RuleGridServer");
		if (o != null && o instanceof RuleGridServer) {
			RuleGridServer mServer = (RuleGridServer) o;
			return mServer.getOwner();
		}
		return null;
	}

	private static GridDataOwner getGridOwner(Map session) {
		Object o = session.get("RuleGridServer");
		if (o != null && o instanceof RuleGridServer) {
			RuleGridServer mServer = (RuleGridServer) o;
			return mServer.getOwner();
		}
		return null;
	}

	/**
	 * Decides in this order: a wrapper without an error never bounces back; a missing schedule
	 * always does; a blank domain query does not; otherwise it bounces back only if the session
	 * has no "domainQueryType". For example, an error with query "Host" and no session type
	 * returns true.
	 */
	protected boolean shouldBounceBackToDomainQueryEdit(RuleWrapper rWrapper) {
		// Only bounce back on error: when the schedule is missing, or when the domain query is set but its type wasn't able to be retrieved.
		if (!rWrapper.isError()) {
			return false;
		}
		if (rWrapper.isScheduleDrivenWithNoSchedule()) {
			return true;
		}
		String dQuery = rWrapper.getDomainQuery();
		if (dQuery == null || dQuery.trim().equals("")) {
			return false;
		}
		if (getValue("domainQueryType") == null) {
			return true;
		} else {
			return false;
		}
	}

	public ActionService getActionService() {
		return actionService;
	}

	public Finder getCartridgeFinder() {
		return cartridgeFinder;
	}

	public IQueryService getQueryService() {
		return queryService;
	}

	public RegistryServiceInterface getRegistryService() {
		return registryService;
	}

	public RuleService getRuleService() {
		return ruleService;
	}

	public ScheduleServiceInterface getScheduleService() {
		return scheduleService;
	}
	
	public Scripting getScriptingService() {
		return scriptingService;
	}

	/**
	 * Creates the helper on first use, so callers never see null here.
	 */
	public SecurityHelper getSecurityHelper() {
		initSecurityHelper();
		return securityHelper;
	}

	public TopologyServiceInterface getTopologyService() {
		return topologyService;
	}

	public ISecurityService getSecurityService() {
		return securityService;
	}

	public void setSecurityService(ISecurityService securityService) {
		this.securityService = securityService;
	}

	
	
}
