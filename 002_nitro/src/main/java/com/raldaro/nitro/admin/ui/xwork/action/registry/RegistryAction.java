/*
 * Base action for the registry pages: it holds the injected services and finders and offers
 * helpers that query topology types and objects, list related registry variables, keep values in
 * the session, and keep the session's registry grid cache in step. The grid helpers come in pairs.
 * Instance versions reach the session through this action, and static versions take a session map
 * from callers that have no action. Both find the grid through RegistryGridServer stored under
 * REGISTRY_GRID_SERVER and do nothing when it is absent. The security helper is created on first
 * use and kept for the action's lifetime.
 */
package com.raldaro.nitro.admin.ui.xwork.action.registry;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.CartridgeBasedTopology;
import com.raldaro.nitro.admin.ui.data.common.CaseInsensitiveSimpleStringComparator;
import com.raldaro.nitro.admin.ui.data.common.ListGenerator;
import com.raldaro.nitro.admin.ui.data.common.TopologiesForSingleCartridge;
import com.raldaro.nitro.admin.ui.data.common.TopologyName;
import com.raldaro.nitro.admin.ui.data.registry.grid.RegistryGridDataOwner;
import com.raldaro.nitro.admin.ui.data.registry.grid.RegistryGridServer;
import com.raldaro.nitro.admin.ui.data.registry.impl.TopologyObjectInfoWrapper;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RegistryAction extends QuestActionSupport {
	private static final LogCategory CAT = LogCategory.getInstance(RegistryAction.class);

	private RegistryServiceInterface registryService;

	private RuleService ruleService;

	private IQueryService queryService;

	private TopologyServiceInterface topologyService;

	private String scope;

	private ScheduleServiceInterface scheduleService;

	private Finder cartridgeFinder;

	private SecurityHelper securityHelper;

	protected String newRvName;
	protected String copyId;

	/**
	 * Holds -1 until a request sets it.
	 */
	private int page = -1;

	/**
	 * Binds the helper to the ActionContext current at first use; later calls reuse it.
	 */
	protected void initSecurityHelper() {
		if (this.securityHelper == null) {
			this.securityHelper = new SecurityHelper(ActionContext.getContext());
		}
	}

	/**
	 * Requests topology objects, not just ids, for the given type and pairs each object's unique
	 * id with its displayable name. A QueryException from creating or running the statement
	 * reaches the caller.
	 */
	protected ArrayList<TopologyObjectInfoWrapper> getObjects(String typename)
			throws QueryException {

		ArrayList<TopologyObjectInfoWrapper> returnArray = new ArrayList<TopologyObjectInfoWrapper>();
		IQueryStatement stmt = queryService.createStatement(typename);
		stmt.setQueryTopologyObjects(true);

		IQueryResult result = queryService.executeStatement(stmt);

		for (TopologyObject obj : result.getTopologyObjects()) {
			returnArray.add(new TopologyObjectInfoWrapper(obj.getUniqueId(), topologyService
					.getDisplayableName(obj, false)));
		}
		return returnArray;
	}

	/**
	 * True only when the rule service returns a type; a null result or any exception gives false,
	 * and the exception is logged at debug level.
	 */
	protected boolean isTopologyType(String type) {
		try {
			TopologyType tt = ruleService.getTypeByTopologyQuery(type);
			if (tt == null) {
				return false;
			}
			return true;
		} catch (Exception e) {
			CAT.debug("isTopologyType throw an exception:" + e, e);
			return false;
		}
	}

	/**
	 * Returns the object's type name rather than a boolean, or null when the id is unknown or the
	 * lookup throws, so callers test for null.
	 */
	protected String isTopologyObject(String objectId) {
		try {
			TopologyObject obj = topologyService.getObject(objectId);
			if (obj == null) {
				return null;
			}
			return obj.getTopologyType().getName();
		} catch (Exception e) {
			CAT.debug("The objectId : " + objectId + " is not a valid topology object.", e);
			return null;
		}
	}

	/**
	 * Drops the root TopologyObject entry, and only when it sits in the Core cartridge. For
	 * example, if Core lists TopologyObject and Server, only Server remains after removeFlagged.
	 */
	protected CartridgeBasedTopology getTypeNamesDescendentOfTopologyObjectGroupByCartridgeWithoutAll() {
		CartridgeBasedTopology returnTopologies = getTypeNamesDescendentOfTopologyObjectGroupByCartridge();
		for (TopologiesForSingleCartridge sc : returnTopologies.getTopologies()) {
			if ((sc.getCartridgeName() != null) && sc.getCartridgeName().equals("Core")) {
				for (TopologyName tn : sc.getTopologies()) {
					if (tn.getTopologyName().equals("TopologyObject")) {
						tn.setRemoveFlag();
					}
				}
			}
		}
		returnTopologies.removeFlagged();
		return returnTopologies;
	}

	protected CartridgeBasedTopology getTypeNamesDescendentOfTopologyObjectGroupByCartridge() {
		return ListGenerator.getTypeNamesDescendentOfTopologyObjectGroupByCartridge(cartridgeFinder,
				topologyService, getLocale());
	}

	/**
	 * Lists the other variables whose value class equals valueType, sorted without regard to case.
	 * The comparator also treats names that differ only in case as equal, so of "Alpha" and
	 * "alpha" only the first one added is kept.
	 */
	protected List<String> getVariableNamesForReferenceListingIncludingReferrers(
			String currentVarName, Class<?> valueType) {
		ArrayList<String> returnCollection = new ArrayList<String>();
		TreeSet<String> returnSet =
				new TreeSet<String>(new CaseInsensitiveSimpleStringComparator());
		for (RegistryVariableInfo rInfo : registryService.getAllRegistryVariableInfo()) {
			if (!rInfo.getName().equals(currentVarName) && rInfo.getValueClass().equals(valueType)) {
				returnSet.add(rInfo.getName());
			}
		}

		returnCollection.addAll(returnSet);
		return returnCollection;
	}

	/**
	 * Leaves the variable out of its own referrers and turns a null result into an empty list, so
	 * callers never get null.
	 */
	protected List<String> getReferrers(String rName) {
		// The variable's own name is removed from this set directly, before it is copied.
		Set<String> cReferrers = registryService.findReferrers(rName);
		if (cReferrers != null) {
			if (cReferrers.contains(rName)) {
				cReferrers.remove(rName);
			}
		}
		List<String> returnList = new ArrayList<String>();
		if ((cReferrers != null) && (cReferrers.size() > 0)) {
			returnList.addAll(cReferrers);
		}
		return returnList;
	}

	/**
	 * Values live in the session map, so they outlast this request.
	 */
	public void setValue(String key, Object val) {
		getSession().put(key, val);
	}

	public Object getValue(String key) {
		return getSession().get(key);
	}

	/**
	 * Reads the session entry stored under this literal key.
	 */
	public Object getDialog() {
		return getValue("#{dialog.data}");
	}

	public void setRegistryService(RegistryServiceInterface rs) {
		this.registryService = rs;
	}

	public void setQueryService(IQueryService queryService) {
		this.queryService = queryService;
	}

	public String getScope() {
		return this.scope;
	}

	public void setScope(String topology) {
		this.scope = topology;
	}

	protected transient Finder registryFinderWithNoCartridges;

	protected transient Finder registryFinder;

	public void setFindAllRegistryVariablesWithNoCartridges(Finder mRegistryFinder) {
		this.registryFinderWithNoCartridges = mRegistryFinder;
	}

	public void setFindAllRegistryVariables(Finder mRegistryFinder) {
		this.registryFinder = mRegistryFinder;
	}

	public void setRuleService(RuleService ruleService) {
		this.ruleService = ruleService;
	}

	public void setTopologyService2(TopologyServiceInterface topologyService) {
		this.topologyService = topologyService;
	}

	public String getNewRvName() {
		return this.newRvName;
	}

	public void setNewRvName(String newRvName) {
		this.newRvName = newRvName;
	}

	public String getCopyId() {
		return copyId;
	}

	public void setCopyId(String copyId) {
		this.copyId = copyId;
	}

	public Finder getCartridgeFinder() {
		return cartridgeFinder;
	}

	public void setFindAllActiveCartridges(Finder cartridgeFinder) {
		this.cartridgeFinder = cartridgeFinder;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Holds -1 until a request sets it.
	 */
	private int auditPage = -1;

	public int getAuditPage() {
		return auditPage;
	}

	public void setAuditPage(int auditPage) {
		this.auditPage = auditPage;
	}

	public void setScheduleService(ScheduleServiceInterface scheduleService) {
		this.scheduleService = scheduleService;
	}

	/**
	 * Drops every cached grid row.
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

	/**
	 * Assumes the owner is a RegistryGridDataOwner; a grid owner of another type makes the cast
	 * throw ClassCastException.
	 */
	public void updateGridRegVarNames() {
		GridDataOwner owner = getGridOwner();
		if (owner != null) {
			((RegistryGridDataOwner) owner).updateRegVarNames();
		}
	}

	public static void updateGridRegVarNames(Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) {
			((RegistryGridDataOwner) owner).updateRegVarNames();
		}
	}

	/**
	 * Asks the grid owner to refresh its status; the same cast rule applies.
	 */
	public void updateGridStatus() {
		GridDataOwner owner = getGridOwner();
		if (owner != null) {
			((RegistryGridDataOwner) owner).updateStatus();
		}
	}

	public static void updateGridStatus(Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) {
			((RegistryGridDataOwner) owner).updateStatus();
		}
	}

	/**
	 * Tells the grid that the row with this id was removed; insertRowCache and invalidateRowCache
	 * report an added or changed row the same way.
	 */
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

	public void insertRowCache(String nnId) {
		GridDataOwner owner = getGridOwner();
		if (owner != null) {
			owner.recordAdded(nnId);
		}
	}

	public static void insertRowCache(String nnId, Map session) {
		GridDataOwner owner = getGridOwner(session);
		if (owner != null) {
			owner.recordAdded(nnId);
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
	 * Returns null when the session has no entry or the entry is not a RegistryGridServer, so each
	 * caller quietly skips its update.
	 */
	private GridDataOwner getGridOwner() {
		Object o = getValue(RegistryActionConstants.REGISTRY_GRID_SERVER);
		if (o != null) {
			if (o instanceof RegistryGridServer) {
				RegistryGridServer mServer = (RegistryGridServer) o;
				return mServer.getOwner();
			}
		}
		return null;
	}

	private static GridDataOwner getGridOwner(Map session) {
		Object o = session.get(RegistryActionConstants.REGISTRY_GRID_SERVER);
		if (o != null) {
			if (o instanceof RegistryGridServer) {
				RegistryGridServer mServer = (RegistryGridServer) o;
				return mServer.getOwner();
			}
		}
		return null;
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

	/**
	 * Never returns null, because it creates the helper on demand.
	 */
	public SecurityHelper getSecurityHelper() {
		initSecurityHelper();
		return securityHelper;
	}

	public TopologyServiceInterface getTopologyService() {
		return topologyService;
	}

}
