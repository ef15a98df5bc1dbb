/*
 * Serves the admin UI's agent grid. It filters and sorts AgentBean rows by column, reports which
 * actions suit the current selection, and applies control commands, deletions and tag changes to
 * the selected agents through the AgentService held by the grid's data owner. Control commands run
 * by reflection, and their per-agent outcome is kept in two instance fields so that
 * getControlStatus can build a JSON report afterwards. A second group of methods lists remote
 * hosts, agent types and packages as sorted JSON option arrays. The same group drives agent
 * creation and package deployment through static status maps on AgentHostServer, which must be
 * seeded by validateAgentCreation or prepareToDeploy before the matching create, deploy and poll
 * calls.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.I18N;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPackageInstaller;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.agent.CreateInstancePropertyPathException;
import com.raldaro.nitro.service.sl.interfaces.agent.InstancePropertyPath;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;
import com.raldaro.nitro.util.CollectionFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@SuppressWarnings("serial")
public class AgentServer extends GridServer {

	/** key for the tag name in a tag association */
	private static final String TAG_NAME_KEY = "name";

	/** key for the tagging association (all/none) */
	private static final String TAG_ASSOC_KEY = "applyTo";

	/** value that indicates all agents should get the tag */
	private static final String ALL_ASSOC = "all";

	/** value that indicates no agents should get the tag */
	private static final String NONE_ASSOC = "none";

	/**
	 * Maps filter column indexes 0 to 5 to AgentBean getter suffixes, which filterPasses calls by
	 * reflection as "get" plus the value. Column 0 therefore reads getHostName. Filter columns 6
	 * to 8 are handled separately, and filter numbering is independent of the sort column
	 * numbering in compareRows.
	 */
	private static final Map<Integer, String> STRING_BASED_FILTERS = new HashMap<Integer, String>(6);
	static
	{
		STRING_BASED_FILTERS.put(0, "HostName");
		STRING_BASED_FILTERS.put(1, "AgentName");
		STRING_BASED_FILTERS.put(2, "Namespace");
		STRING_BASED_FILTERS.put(3, "TypeId");
		STRING_BASED_FILTERS.put(4, "Version");
		STRING_BASED_FILTERS.put(5, "VersionBuild");
	}

	/**
	 * Sentinel agent name which tells validateAgentCreation to generate a distinct name for each
	 * requested agent type.
	 */
	public static final String	GENERATE_NAME_NAME	= "<generate>";

	/** agent actions that may be run through controlSelectedRows */
	private static final Set<String> CONTROL_COMMANDS = Collections.unmodifiableSet(new HashSet<String>(
			Arrays.asList("startDataCollection", "stopDataCollection", "activate", "deactivate")));

	public AgentServer() {
		// Every later method casts this owner to AgentGridDataOwner, so the context bean
		// registered as "agent" must be of that type.
		mGridDataOwner = getOwnerFromApplicationContext("agent");
	}

	@Override
	protected boolean filterPasses(GridDataRow row) {
		AgentBean bean = (AgentBean)row;
		// A row must pass every non-empty filter. Empty or null filter values are skipped, so a
		// row with no active filters always passes.
		for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() >= 1) {
				switch (entry.getKey()) {
					// Tag filter: the row passes if any one of its tags matches the filter text
					// through the inherited stringContains. A row with no tags never passes a
					// non-empty tag filter.
					case 6:
						Boolean matchedTag = false;
						for (String tag : bean.getTags()) {
							if (stringContains(tag, entry.getValue())) {
								matchedTag = true;
								break;
							}
						}
						if (!matchedTag) {
							return false;
						}
						break;
					case 7:
						if (!activityMatches(entry.getValue(), bean.getIsActive())) {
							return false;
						}
						break;
					case 8:
						if (!propertiesMatch(entry.getValue(), bean)) {
							return false;
						}
						break;
					// Filter keys 0 to 5 resolve to getters through STRING_BASED_FILTERS. A key
					// with no entry builds a getter name that AgentBean lacks, and the resulting
					// NoSuchMethodException is rethrown unchecked, as are the other reflection
					// failures.
					default:
						try {
							Method method = AgentBean.class.getMethod("get" + STRING_BASED_FILTERS.get(entry.getKey()), (Class[])null);
							String agentValue = (String)method.invoke(bean, (Object[])null);
							if (!stringContains(agentValue, entry.getValue())) {
								return false;
							}
						} catch (NoSuchMethodException nsme) {
							throw new RuntimeException(nsme);
						} catch (IllegalAccessException iae) {
							throw new RuntimeException(iae);
						} catch (InvocationTargetException ite) {
							throw new RuntimeException(ite);
						}
				}
			}
		}
		return true;
	}

	private boolean activityMatches(String filterSelection, boolean agentIsActive) {
		// "all" and the empty selection accept every row. Otherwise only "active" or "inactive"
		// can match, chosen by the agent's state.
		if (filterSelection.equals("all") || filterSelection.length() == 0) {
			return true;
		} else {
			return filterSelection.equals( agentIsActive ? "active" : "inactive");
		}
	}

	private boolean propertiesMatch(String filterSelection, AgentBean bean) {
		boolean hasPrivate = bean.getHasPrivateProperties();
		boolean hasCustom = bean.getTypeHasProperties();
		boolean hasError = bean.getHasPropertyError();

		// "global" means neither private nor type properties. The other choices test a single
		// flag, so an agent with both private and custom properties matches both "custom" and
		// "private".
		return (filterSelection.equals("all")) || (filterSelection.length() == 0) ||

			(filterSelection.equals("global") && !hasPrivate && !hasCustom) ||

			(filterSelection.equals("custom") && hasCustom) ||

			(filterSelection.equals("private") && hasPrivate) ||

			(filterSelection.equals("error") && hasError);
	}

	@Override
	protected int compareRows(GridDataRow rowA, GridDataRow rowB) {
		AgentBean agentA = (AgentBean)rowA;
		AgentBean agentB = (AgentBean)rowB;
		// Sort column numbering differs from filter numbering. For example, tags are sort column 8
		// but filter column 6. Unknown columns compare as equal, which leaves the order unchanged
		// under a stable sort.
		switch (getSortColumn()) {
			case 0:
				return compareBooleans(agentA.getIsActive(), agentB.getIsActive());
			case 1:
				// Collecting data only counts for active agents, so an inactive agent that reports
				// collection sorts with the non-collecting ones.
				return compareBooleans(agentA.getIsActive() && agentA.getIsCollectingData(), agentB.getIsActive() && agentB.getIsCollectingData());
			case 2:
				return compareProperties(agentA, agentB);
			case 3:
				return agentA.getHostName().compareToIgnoreCase(agentB.getHostName());
			case 4:
				return agentA.getAgentName().compareToIgnoreCase(agentB.getAgentName());
			case 5:
				return agentA.getNamespace().compareToIgnoreCase(agentB.getNamespace());
			case 6:
				return agentA.getTypeId().compareToIgnoreCase(agentB.getTypeId());
			case 7:
				return agentA.getVersion().compareToIgnoreCase(agentB.getVersion());
			case 8:
				return compareTags(agentA, agentB);
			case 9:
				return compareBooleans(agentA.getIsDeletable(), agentB.getIsDeletable());
			default:
				CAT.debug("Could not sort by the column " + getSortColumn());
				return 0;
		}
	}

	private int compareProperties(AgentBean agentBeanA, AgentBean agentBeanB) {
		// Builds a bit-weighted score: error is 4, private is 2 and type properties is 1. For
		// example, error plus type properties scores 5 and private alone scores 2. The result is
		// 3, so the error row sorts after the private one in ascending order.
		int scoreA = (agentBeanA.getHasPropertyError() ? 4 : 0) + (agentBeanA.getHasPrivateProperties() ? 2 : 0) + (agentBeanA.getTypeHasProperties() ? 1 : 0);
		int scoreB = (agentBeanB.getHasPropertyError() ? 4 : 0) + (agentBeanB.getHasPrivateProperties() ? 2 : 0) + (agentBeanB.getTypeHasProperties() ? 1 : 0);
		return scoreA - scoreB;
	}

	private int compareTags(AgentBean agentBeanA, AgentBean agentBeanB) {
		List<String> aTags = agentBeanA.getTags();
		List<String> bTags = agentBeanB.getTags();
		if (aTags.size() != bTags.size()) {
			// Agents with more tags sort first. If A has 3 tags and B has 1, the result is 1 - 3 =
			// -2, so A comes ahead.
			return bTags.size() - aTags.size();
		} else {
			Iterator<String> aI = aTags.iterator();
			Iterator<String> bI = bTags.iterator();
			while (aI.hasNext()) {
				// With equal counts, tags are compared pairwise in list order, case-sensitively.
				// The first differing pair decides.
				int difference = aI.next().compareTo(bI.next());
				if (difference != 0) {
					return difference;
				}
			}
		}
		return 0;
	}

	private int compareBooleans(Boolean bA, Boolean bB) {
		// Boolean.compareTo puts false before true. Negating it puts true first: true against
		// false gives 1, negated to -1.
		return -1 * bA.compareTo(bB);
	}

	@Override
	public Class<? extends GridDataRow> getRowClass() {
		return AgentBean.class;
	}

	@Override
	public String[] getButtonFlagNames() {
		return (new String[] { "StartDataCollection", "StopDataCollection", "Activate", "Deactivate", "Delete" });
	}

	@Override
	protected void fillSelectionReportFields(JSONObject result, int totalRowsSelected, GridDataRow singleRow) {
		Boolean showEditProperties = false;
		Boolean showBrowseProperties = false;
		String selectedPropertyPath = "";
		Boolean showGetLogs = false;
		String getLogAgentId = "";

		// With nothing selected, every flag below keeps its default and showEditTags is not
		// written at all.
		if (totalRowsSelected > 0) {
			result.put("showEditTags", "true");
			// Log download is only offered for a single selected row, whose agent id is reported.
			if (totalRowsSelected == 1) {
				showGetLogs = ((AgentBean)singleRow).getHasLogs();
				getLogAgentId = ((AgentBean)singleRow).getAgentId();
			}
			Set<String> ids = CollectionFactory.getSet();
			for (GridServerRow row : getSelectedRows()) {
				ids.add(row.getDataRow().getId());
			}

			try {
				AgentGridDataOwner agentGridDataOwner = ((AgentGridDataOwner)mGridDataOwner);
				AgentService agentService = agentGridDataOwner.mAgentService;
				// Property editing and browsing are enabled only when the service can build one
				// property path for all selected ids. If it throws, the flags stay false and the
				// path stays empty.
				InstancePropertyPath instancePropertyPath = agentService.createInstancePropertyPath(ids);
				showEditProperties = true;
				showBrowseProperties = true;
				selectedPropertyPath = instancePropertyPath.getPathAsString();
			} catch (CreateInstancePropertyPathException cbpe) {
				CAT.debug("Agents selected do not have same adapter and type", cbpe);
			}
		}
		result.put("showGetLogs", showGetLogs);
		result.put("getLogAgentId", getLogAgentId);
		result.put("showEditProperties", showEditProperties);
		result.put("showBrowseProperties", showBrowseProperties);
		result.put("selectedPropertyPath", selectedPropertyPath);
	}

	/**
	 * Per-instance state set by controlSelectedRows and read by getControlStatus. Both stay null
	 * until the first control call, so getControlStatus depends on that call having run.
	 */
	private String					mLastControlAction	= null;
	private Map<String, String>	mControlErrors			= null;

	private static final LogCategory CAT = LogCategory.getInstance(AgentServer.class);

	/**
	 * Handles agent actions: deactivate, delete, etc.
	 * Wraps control so performs control and builds up controlStatus
	 *
	 * @param command String - String form of the agent action to run on each agent
	 * @return String where data is a JSONArray:
	 *     [{'description' - String describing the operation,
	 *      'successful' - description of whether the operation succeeded, just because
	 *     some agents succeed doesn't mean others did not fail!
	 *     'error' - boolean whether operation errored}]
	 *
	 * Valid commands are startDataCollection, stopDataCollection, activate, deactivate
	 */
	@Override
	@FindbugsSuppressWarnings(value="REC_CATCH_EXCEPTION")
	public String controlSelectedRows(String command) {
		// Recorded before validation, so even a rejected command is the one named in the status
		// report.
		mLastControlAction = command;
		// Reset on every call. Only agents that were skipped as not allowed, or whose service call
		// threw, get an entry here.
		mControlErrors = new HashMap<String, String>(3);
		try
		{
			AgentGridDataOwner agentGridDataOwner = ((AgentGridDataOwner)mGridDataOwner);
			AgentService agentService = agentGridDataOwner.mAgentService;

			// Rejecting the command here throws into the outer catch, which logs it. The status
			// report is still returned, with no per-agent errors.
			if (!CONTROL_COMMANDS.contains(command)) {
				throw new NoSuchMethodException("Unsupported agent action: " + command);
			}

			// The agent service is driven through invocation via reflection
			Method method = agentService.getClass().getMethod(command, String.class);

			// Each selected agent is handled independently, so a failure on one does not stop the
			// rest.
			for (GridServerRow gridServerRow : getSelectedRows()){
				AgentBean agent = (AgentBean)gridServerRow.getDataRow();
				String agentId = agent.getAgentId();
				try {
					// Agents already in the target state, as read fresh from the service, are
					// skipped without calling the service or recording an error.
					if (!controlActionSucceeded(agent, command)) {
						// Looks up the bean's permission check for this command, named "can" plus
						// the result of raiseFirstChar on the command. The boolean it returns
						// decides whether the service method is invoked.
						Method canMethod = agent.getClass().getMethod("can" + raiseFirstChar(command));
						boolean canDoAction = (Boolean)canMethod.invoke(agent);

						if (canDoAction) {
							CAT.debug("About to try method " + method.getName() + " on agent " + agentId + "!");
							method.invoke(agentService, agentId);
							// Invalidates the owner's entry for this agent so the grid reloads its
							// changed state.
							agentGridDataOwner.invalidate(agentId);
						} else {
							CAT.debug("Skipping Agent: " + agentId + "  Not " + command + "-able.");
							mControlErrors.put(agentId, agent.getAgentName() + ": " + "Not " + command + "-able.");
						}
					}
				} catch (NoSuchMethodException nsme) {
					CAT.errorUnexpected(nsme.getMessage(), nsme);
				} catch (InvocationTargetException ite) {
					// Unwraps the exception thrown inside the invoked method so the stored reason
					// carries its message rather than the reflection wrapper's.
					Throwable cause = ite.getTargetException();
					CAT.errorUnexpected(cause.getMessage(), cause);
					mControlErrors.put(agentId, agent.getAgentName() + ": " + cause.getMessage());
				} catch (IllegalAccessException iae) {
					CAT.errorUnexpected(iae.getMessage(), iae);
				}
			}
		}
		catch(Exception e){
			CAT.errorUnexpected(e.toString(), e);
		}

		return getControlStatus();
	}

	public String getControlStatus() {
		// Builds one JSON object per selected row: a localized description, "successful" from a
		// fresh state query, "error", and "reason" only when an error was recorded.
		JSONArray result = new JSONArray();
		I18N i18N = new I18N(AgentServer.class);
		for (GridServerRow gridServerRow : getSelectedRows()){
			AgentBean agent = (AgentBean)gridServerRow.getDataRow();
			JSONObject agentStatus = new JSONObject();
			String actionString = i18N.getString("agent.operation." + mLastControlAction);
			String agentString = i18N.getString("agent.identifier", new String[] {agent.getAgentName(), agent.getHostName()});
			agentStatus.accumulate("description", actionString + " " + agentString);
			agentStatus.accumulate("successful", controlActionSucceeded(agent, mLastControlAction));
			boolean error = (mControlErrors.get(agent.getAgentId()) != null);
			agentStatus.accumulate("error", error);
			if (error) {
				agentStatus.accumulate("reason", mControlErrors.get(agent.getAgentId()));
			}
			result.add(agentStatus);
		}
		return result.toString();
	}

	/**
	 * Determines whether the given operation succeeded for the given agent
	 * @param agentBean AgentBean
	 * @param action String
	 * @return boolean whether it succeeded
	 */
	private boolean controlActionSucceeded(AgentBean agentBean, String action) {
		AgentGridDataOwner agentGridDataOwner = ((AgentGridDataOwner)mGridDataOwner);
		AgentService agentService = agentGridDataOwner.mAgentService;
		// Reads the agent's current state from the service rather than from the bean, so the
		// answer reflects changes made since the grid was loaded.
		Agent agent = agentService.findById(agentBean.getAgentId());
		boolean result = false;
		if (action.equals("activate")) {
			result = agent.getIsActive();
		} else if (action.equals("deactivate")) {
			result = !agent.getIsActive();
		} else if (action.equals("startDataCollection")) {
			result = agent.getIsCollectingData();
		} else if (action.equals("stopDataCollection")) {
			result = !agent.getIsCollectingData();
		}
		return result;
	}

	@Override
	public String deleteRows() {
		String result = "Deletion of agents failed.";
		String agentDescription = "agent";
		try {
			AgentGridDataOwner agentGridDataOwner = ((AgentGridDataOwner)mGridDataOwner);
			AgentService agentService = agentGridDataOwner.mAgentService;

			// Deletable agents are removed and the others are marked obsolete. The first exception
			// ends the loop, leaving earlier rows already processed and later ones untouched.
			for (GridServerRow row : getSelectedRows()){
				AgentBean agent = (AgentBean)row.getDataRow();
				// Set before the service call, so a failure message names the agent that failed.
				agentDescription = agent.getTypeId() + " " + agent.getAgentName() + " on " + agent.getHostName();
				if (agent.getIsDeletable()) {
					agentService.delete(agent.getAgentId());
				} else {
					agentService.markObsolete(agent.getAgentId());
				}
			}
			// This marker string is returned only after every selected row was handled without an
			// exception.
			result = "<success>";
		} catch (Exception e) {
			result = "Deletion of " + agentDescription + " failed because " + e.getMessage();
			CAT.errorUnexpected(result, e);
		}

		return result;
	}

	public String deleteRow(Integer index) {
		String result = "Deletion of agent failed.";
		String agentDescription = "agent";
		try {
			AgentGridDataOwner agentGridDataOwner = ((AgentGridDataOwner)mGridDataOwner);
			AgentService agentService = agentGridDataOwner.mAgentService;

			// Indexes the visible rows, not the selected ones. If the lookup returns null, nothing
			// is deleted and the initial failure message is returned.
			GridServerRow row = mVisibleRows.get(index);
			if (row != null) {
				AgentBean agent = (AgentBean)row.getDataRow();
				agentDescription = agent.getTypeId()  + " " + agent.getAgentName() + " on " + agent.getHostName();
				if (agent.getIsDeletable()) {
					agentService.delete(agent.getAgentId());
				} else {
					agentService.markObsolete(agent.getAgentId());
				}
				result = "<success>";
			}
		} catch (Exception e) {
			result = "Deletion of " + agentDescription + " failed because " + e.getMessage();
			CAT.errorUnexpected(result, e);
		}

		return result;
	}

	/**
	 * Keys are row ids from getId and values are agent names. An empty selection returns the
	 * shared immutable empty map.
	 */
	public Map<String, String> getSelectedRowsMap() {
		Set<GridServerRow> selectedRows = getSelectedRows();
		if (selectedRows.size() == 0) {
			return Collections.EMPTY_MAP;
		}
		Map<String, String> selectedRowsMap = new HashMap<String, String>(4);
		for (GridServerRow row : selectedRows) {
			AgentBean agentRow = (AgentBean)row.getDataRow();
			selectedRowsMap.put(agentRow.getId(), agentRow.getAgentName());
		}
		return selectedRowsMap;
	}

	/**
	 * Maps each selected row id to the list returned by its getTags. An empty selection returns
	 * the immutable empty map.
	 */
	public Map<String, List<String>> getSelectedTagAssociations() {
		Set<GridServerRow> selectedRows = getSelectedRows();
		if (selectedRows.size() == 0) {
			return Collections.EMPTY_MAP;
		}
		Map<String, List<String>> tagAssocs = new HashMap<String, List<String>>(4);
		for (GridServerRow row : selectedRows) {
			AgentBean agentRow = (AgentBean)row.getDataRow();
			tagAssocs.put(agentRow.getId(), agentRow.getTags());
		}
		return tagAssocs;
	}

	/**
	 * Each association map must carry an "applyTo" value. "all" adds the named tag to every
	 * selected agent and "none" removes it, while any other value leaves that tag as it is. Tags
	 * are gathered in a set, so duplicates collapse. The map is created on the first selected row,
	 * so with no selection setTags receives null.
	 */
	public void applyTagAssociations(List<Map<String, String>> tagAssocs) {
		/** get the selected rows */
		Set<GridServerRow> selectedRows = getSelectedRows();
		AgentBean agent = null;
		Set<String> agentTags = null;
		Map<String, Set<String>> agentsToTags = null;
		for (GridServerRow row : selectedRows) {
			agent = (AgentBean)row.getDataRow();
			/** get the current set of tags for this agent */
			agentTags = new HashSet<String>(agent.getTags());
			/** and add/remove the indicated tags */
			for (Map<String, String> tagAssoc : tagAssocs) {
				String name = tagAssoc.get(TAG_NAME_KEY);
				String assoc = tagAssoc.get(TAG_ASSOC_KEY);
				if (assoc.equals(ALL_ASSOC)) {
					agentTags.add(name);
				} else if (assoc.equals(NONE_ASSOC)) {
					agentTags.remove(name);
				}
				CAT.debug(name + "," + assoc);
			}
			if (agentsToTags == null) {
				agentsToTags = new HashMap<String, Set<String>>(selectedRows.size());
			}
			agentsToTags.put(agent.getAgentId(), agentTags);
		}
		((AgentGridDataOwner)mGridDataOwner).agentTaggingService.setTags(agentsToTags);
	}
	
	/* Methods used to access remote host information */
	
	/**
	 * Find all remote hosts to which Console is connected
	 * @return JSONArray String with all the Hosts to which Console is connected
	 */
	public String findAllHosts() {
		// Each option is [display name ":" adapter name, client id], sorted case-insensitively by
		// label. Any failure is logged and leaves the result empty, because options are added only
		// at the end.
		JSONArray result = new JSONArray();
		try {
			List<JSONArray> options = new ArrayList<JSONArray>(4);
			RemoteAgentManagementService remoteAgentService = ((AgentGridDataOwner)mGridDataOwner).getRemoteAgentService();
			Collection<RemoteClient> allRemoteClients = remoteAgentService.findAllRemoteClients();
			for (RemoteClient client : allRemoteClients) {
				JSONArray option = new JSONArray();
				option.add(client.getDisplayName() + ":" + client.getAdapterName());
				option.add(client.getId());
				options.add(option);
			}
			result.addAll(sortListOfJSONArrays(options, 0));
		} catch (Throwable t) {
			CAT.errorUnexpected(t.toString(), t);
		}
		return result.toString();
	}
	
	/**
	 * Find all agent types a host can manage
	 * @param clientId String Id of the remote client
	 * @return JSONArray String with all the Agent Types to which remote host is allowed
	 */
	public String findAgentTypes(String clientId) {
		// Label and value are both the type name, and only types accepted by agentTypeIsSelectable
		// are listed. An IllegalArgumentException is logged as a disconnected host and returns an
		// empty array.
		JSONArray result = new JSONArray();
		try {
			List<JSONArray> options = new ArrayList<JSONArray>(4);
				RemoteAgentManagementService remoteAgentService = ((AgentGridDataOwner)mGridDataOwner).getRemoteAgentService();
				Collection<String> allAgentTypes = remoteAgentService.findInstalledAgentTypes(clientId);
				for (String agentType : allAgentTypes) {
					if(AgentHostGridDataOwner.agentTypeIsSelectable(agentType))
					{
						JSONArray option = new JSONArray();
						option.add(agentType);
						option.add(agentType);
						options.add(option);
					}
				}
				result.addAll(sortListOfJSONArrays(options, 0));
		} catch (IllegalArgumentException e) {
			CAT.debug("Host has been disconnected.",e);
		} catch (Throwable t) {
			CAT.errorUnexpected(t.toString(), t);
		}
		return result.toString();
	}
	
	/**
	 * Find all packages available in a remoteClient
	 * @param clientId String Id of the remote client
	 * @return JSONArray String with all the packages installers available in a remote client
	 */
	public String findPackagesForHost(String clientId, boolean includeAllPlatforms) {
		// For the matching client, each of its package installers is asked for available packages.
		// Only packages that clientCanReceivePackage accepts become options of the form [installer
		// name, package installer id, sanitized package id]. deployPackageOnHost later reverses
		// the sanitizing through unsanitizePackageId.
		JSONArray result = new JSONArray();
		try {
			List<JSONArray> options = new ArrayList<JSONArray>(4);
			RemoteAgentManagementService remoteAgentService = ((AgentGridDataOwner)mGridDataOwner).getRemoteAgentService();
			Collection<RemoteClient> allRemoteClients = remoteAgentService.findAllRemoteClients();
			for (RemoteClient client : allRemoteClients) {
				if (client.getId().equals(clientId)) {
					for(AgentPackageInstaller packageInstaller : client.getAgentPackageInstallers())
					{
						Collection<InstallerInfoSL> installers = remoteAgentService.findAvailableAgentPackages(packageInstaller.getId(), includeAllPlatforms);
						for(InstallerInfoSL installerInfo : installers) {
							if (AgentHostGridDataOwner.clientCanReceivePackage(client, installerInfo, false))
							{
								JSONArray option = new JSONArray();
								option.add(AgentHostGridDataOwner.installerName(installerInfo));
								option.add(packageInstaller.getId());
								option.add(AgentHostGridDataOwner.sanitizeBackslashes(installerInfo.getId()));
								options.add(option);
							}
						}
					}
				}
			}
			result.addAll(sortListOfJSONArrays(options, 0));
		} catch (IllegalArgumentException e) {
			CAT.ignoreException("Host has been disconnected.", e);
		} catch (Throwable t) {
			CAT.errorUnexpected(t.toString(), t);
		}
		return result.toString();
	}
	
	/**
	 * Performs validations on a agentCreation operation
	 * @param clientId String The remote client the agent belongs
	 * @param agentTypes List<String> The type of agents to be created on remote host
	 * @param name String name for the agent. If name equals <generate> will auto generate the name of agent instance
	 * @return JSONObject String with 'success' - whether a name was given, and 'status' - the agent creation status
	 */
	public String validateAgentCreation(String clientId, List<String> agentTypes, String name){
		// Clears the static creation map shared through AgentHostServer, discarding any earlier
		// pending entries before the new ones are queued. This must run before createAgents, which
		// acts on those entries.
		AgentHostServer.mAgentCreationStatusMap.clear();
		RemoteAgentManagementService remoteAgentService = ((AgentGridDataOwner)mGridDataOwner).getRemoteAgentService();
		JSONObject result = new JSONObject();
		for (String agentType : agentTypes) {
			String createdAgentName = name;
			// With the sentinel name, each type gets its own generated name built from the
			// client's host name.
			if (GENERATE_NAME_NAME.equals(name)) {
				AgentService agentService = ((AgentGridDataOwner)mGridDataOwner).getAgentService();
				createdAgentName = AgentHostServer.generatedName(agentType, getHostName(clientId, remoteAgentService), agentService);
			}
			// Queues one entry per agent type with a null status, keyed by type, name and client
			// id.
			AgentHostServer.mAgentCreationStatusMap.put(new AgentHostServer.AgentCreationID(agentType, createdAgentName,clientId), null);
		}
		// "success" only reports whether a non-empty name was given. It says nothing about whether
		// the later creation will work.
		result.accumulate("success", name != null && name.length() > 0);
		result.accumulate("status", AgentHostServer.xPollAgentCreationStatus());
		return result.toString();
	}
	/**
	 * Will call createAgent on every agentCreationID of this agentHost
	 * @return JSONObject with status of agentCreation just like pollAgentCreationStatus
	 */
	public String createAgents(ServletContext servletContext) {
		RemoteAgentManagementService remoteAgentService = ((AgentGridDataOwner)mGridDataOwner).getRemoteAgentService();
		return AgentHostServer.xCreateAgentsOnHosts(remoteAgentService, servletContext);	
	}
	/**
	 * Will retrieve the status of the deployment of agentCreation on this agentHost
	 * @return JSONObject Returns a status of the agent creation of all agentCreationIDs of an agentGrid
	 */
	public static String pollAgentCreationStatus() {
		return AgentHostServer.xPollAgentCreationStatus().toString();
	}

	public static String getHostName(String clientId, RemoteAgentManagementService remoteAgentService) {
		// Linear scan over all connected clients. An unknown id returns "-".
		Collection<RemoteClient> allRemoteClients = remoteAgentService.findAllRemoteClients();
		for (RemoteClient remoteClient : allRemoteClients) {
			if (remoteClient.getId().equals(clientId)) {
				return remoteClient.getHostName();
			}
		}
		return "-";
	}
	public static String generatedName(String agentType, String clientId, AgentService agentService,
			RemoteAgentManagementService remoteAgentService) {
		// Appends an increasing suffix until no existing agent has the name. If "X_on_h1" and
		// "X_on_h1-1" are both taken, the result is "X_on_h1-2". An unknown client yields the base
		// "X_on_-".
		String baseName = agentType + "_on_" + getHostName(clientId, remoteAgentService);
		String decoratedName = baseName;
		int i = 1;
		while (agentService.findByName(decoratedName).size() > 0) {
			decoratedName = baseName + "-" + i++;
		}
		return decoratedName;
	}
	/** 
	 * Initializes data structures needed for deploy
	 * @param installerID unique name for the deploy
	 * @return JSONObject Returns a status of the deployment
	 */
	public String prepareToDeploy(String installerID){
		// Clears the static deploy map and seeds this installer as in progress, so polls see a
		// status before deployPackageOnHost runs.
		AgentHostServer.mDeployStatusMap.clear();
		AgentHostServer.mDeployStatusMap.put(installerID, new AgentHostServer.DeployStatus(AgentHostServer.DeployStatusCode.IN_PROGRESS, null));
		return pollDeploymentStatus();
	}

	/**
	 * Will deploy the package <sanitizedPackageID> on <installerID> host
	 *
	 * @param installerID installer to which the package is deployed
	 * @param sanitizedPackageID package to deploy
	 * @return JSONObject Returns a status of the deployment just like pollDeploymentStatus does
	 */
	public String deployPackageOnHost(String installerID, String sanitizedPackageID, String clientID, ServletContext servletContext) {
		try {
			AgentHostGridDataOwner agentHostGridDataOwner = (AgentHostGridDataOwner)SecurityHelper.getContextBean("agentHostGridDataOwner", servletContext);
			// Turns the sanitized id sent with the package options back into the id the service
			// expects.
			String packageID = agentHostGridDataOwner.unsanitizePackageId(sanitizedPackageID);
			RemoteAgentManagementService remoteAgentService = ((AgentGridDataOwner)mGridDataOwner).getRemoteAgentService();
			CAT.debug("Started deploying agent package " + packageID + " on host " + installerID);
			AgentHostServer.mDeployStatusMap.put(installerID, new AgentHostServer.DeployStatus(AgentHostServer.DeployStatusCode.IN_PROGRESS, null));
			remoteAgentService.installAgentPackage(installerID, packageID);
			// COMPLETED is written only after installAgentPackage returns without an exception.
			// Every caught failure instead writes FAILED with the exception's message, which polls
			// then report.
			AgentHostServer.mDeployStatusMap.put(installerID, new AgentHostServer.DeployStatus(AgentHostServer.DeployStatusCode.COMPLETED, null));
			CAT.debug("Finished deploying agent package " + packageID + " on host " + installerID);
		} catch (RemoteAgentManagementService.IncompatiblePackageException e) {
			CAT.errorUnexpected(e.toString(), e);
			AgentHostServer.mDeployStatusMap.put(installerID, new AgentHostServer.DeployStatus(AgentHostServer.DeployStatusCode.FAILED, e.getMessage()));
		} catch (RemoteAgentManagementService.InstallationException e) {
			CAT.errorUnexpected(e.toString(), e);
			AgentHostServer.mDeployStatusMap.put(installerID, new AgentHostServer.DeployStatus(AgentHostServer.DeployStatusCode.FAILED, e.getMessage()));
		} catch (Exception e) {
			CAT.errorUnexpected(e.toString(), e);
			AgentHostServer.mDeployStatusMap.put(installerID, new AgentHostServer.DeployStatus(AgentHostServer.DeployStatusCode.FAILED, e.getMessage()));
		}

		return pollDeploymentStatus();
	}

	/**
	 * Will retrieve the status of the deployment on this agentGrid host
	 * @return JSONObject Returns a status of the deployment 
	 */
	public String pollDeploymentStatus() {
		return AgentHostServer.pollDeploymentStatus().toString();
	}

	/*
	 * helper Utility Methods
	 */
	public static List<JSONArray> sortListOfJSONArrays(List<JSONArray> arrays, int sortIndex) {
		// Sorts the given list in place and returns that same list, comparing the string at
		// sortIndex case-insensitively. Every array must have an element at that index.
		Collections.sort(arrays, new Comparator<JSONArray>(){

			@Override
			public int compare(JSONArray o1, JSONArray o2) {
				return o1.getString(sortIndex).compareToIgnoreCase(o2.getString(sortIndex));
			}
			
		});
		return arrays;
	}

}
