/*
 * Backs the agent-host grid. It sorts and filters hosts, and it reports the packages, upgrades and
 * agent types that every selected host shares. It also creates agents and deploys packages or
 * client upgrades across the selected hosts. Agent creation is two calls:
 * validateAgentCreationOnHosts fills the static mAgentCreationStatusMap with pending entries, and
 * createAgentsOnHosts then launches them, with pollAgentCreationStatus reporting progress.
 * Deployment is ordered the same way: prepareToDeploy queues the selected hosts and marks them in
 * the static mDeployStatusMap, then deployPackage or deployUpgrade starts worker threads that
 * drain the queue and record each host's status. In the filter and selection queries, an
 * IllegalArgumentException from the remote services is treated as a disconnected host.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.I18N;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPackageInstaller;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.agent.AsyncOperationStatusSL;
import com.raldaro.nitro.service.sl.interfaces.agent.ClientUpgrade;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.ServletContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.directwebremoting.WebContextFactory;

public class AgentHostServer extends GridServer
{
	private static final LogCategory CAT = LogCategory.getInstance(AgentHostServer.class);
	/**
	 * When this sentinel is passed as the agent name, validateAgentCreationOnHosts builds a
	 * separate unique name for each host and agent type through generatedName.
	 */
	public static final String GENERATE_NAME_NAME = "<generate>";
	
	/**
	 * Every later cast of mGridDataOwner to AgentHostGridDataOwner depends on the owner registered
	 * under "agentHost" being of that type.
	 */
	public AgentHostServer()
	{
		mGridDataOwner = getOwnerFromApplicationContext("agentHost");
	}

	/**
	 * The sort column index picks the field, compared case-insensitively: 0 host name, 1 host
	 * type, 2 client version, 3 OS name, 4 OS version, 5 OS architecture. Any other index is
	 * logged and treats the two rows as equal.
	 */
	@Override
	protected int compareRows(GridDataRow rowA, GridDataRow rowB)
	{
		AgentHostBean hostA = (AgentHostBean)rowA;
		AgentHostBean hostB = (AgentHostBean)rowB;
		switch (getSortColumn())
		{
		case 0:
			return hostA.getHostName().compareToIgnoreCase(hostB.getHostName());
		case 1:
			return hostA.getHostType().compareToIgnoreCase(hostB.getHostType());
		case 2:
			return hostA.getClientVersion().compareToIgnoreCase(hostB.getClientVersion());
		case 3:
			return hostA.getOSName().compareToIgnoreCase(hostB.getOSName());
		case 4:
			return hostA.getOSVersion().compareToIgnoreCase(hostB.getOSVersion());
		case 5:
			return hostA.getOSArch().compareToIgnoreCase(hostB.getOSArch());
		default:
			CAT.debug("Could not sort by the column " + getSortColumn());
			return 0;
		}
	}

	/**
	 * Every active column filter must pass for the row to be kept. Keys 0 and 1 are substring
	 * matches on host name and OS name. Key 2 keeps hosts that can take the given package, and key
	 * 3 keeps hosts that can take the given upgrade. A filter on any other key rejects every row.
	 */
	@Override
	protected boolean filterPasses(GridDataRow row)
	{
		AgentHostBean bean = (AgentHostBean)row;
		for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet())
		{
			switch (entry.getKey())
			{
			case 0:
				if (!stringContains(bean.getHostName(), entry.getValue()))
					return false;
				break;
			case 1:
				if (!stringContains(bean.getOSName(), entry.getValue()))
					return false;
				break;
			case 2:
				if (!hostCanReceivePackage(bean.getClient(), entry.getValue()))
					return false;
				break;
			case 3:
				if (!hostCanReceiveUpgrade(bean.getClient(), entry.getValue()))
					return false;
				break;
			default:
				CAT.debug("Could not filter agent hosts by the column " + entry.getKey());
				return false;
			}
		}
		return true;
	}

	private boolean hostCanReceivePackage(RemoteClient client, String packageId)
	{
		return hostCanReceivePackage(client, packageId, false);
	}

	/**
	 * An empty package id passes without a lookup. Otherwise the host passes only if the owner
	 * finds an installer for that package on this client. An IllegalArgumentException counts as a
	 * disconnected host and rejects it.
	 */
	private boolean hostCanReceivePackage(RemoteClient client, String packageId, boolean forUpgrade)
	{
		try
		{
			if (packageId.length() > 0)
			{
				if (((AgentHostGridDataOwner)mGridDataOwner).getPackageInstaller(client, packageId, forUpgrade) == null)
					return false;
			}
		}
		catch (IllegalArgumentException e)
		{
			CAT.ignoreException("Host has been disconnected, ignoring!", e);
			return false;
		}
		return true;
	}

	/**
	 * First tries the id as a package the client can take as an upgrade. If that fails, scans the
	 * client's available upgrades for a matching id. An empty id has already passed through the
	 * package check, so it is accepted.
	 */
	private boolean hostCanReceiveUpgrade(RemoteClient client, String upgradeId)
	{
		if (hostCanReceivePackage(client, upgradeId, true))
			return true;
		try
		{
			if (upgradeId.length() > 0)
			{
				RemoteAgentManagementService remoteAgentService = ((AgentHostGridDataOwner)mGridDataOwner).getRemoteAgentService();
				for (ClientUpgrade upgrade : remoteAgentService.findAvailableUpgrades(client.getId()))
				{
					if (AgentHostGridDataOwner.packageIdsMatch(upgrade.getId(), upgradeId))
						return true;
				}
				return false;
			}
		}
		catch (IllegalArgumentException e)
		{
			CAT.ignoreException("Host has been disconnected, ignoring!", e);
			return false;
		}
		return true;
	}

	@Override
	public Class getRowClass()
	{
		return AgentHostBean.class;
	}

	/**
	 * Each name matches a getter on AgentHostBean used in this class: getHostName,
	 * getHostPlusAdapter, getClientId and getInstallerId.
	 */
	@Override
	public String[] getPerRowDataNames()
	{
		return new String[]{"HostName", "HostPlusAdapter", "ClientId", "InstallerId"};
	}
	
	/**
	 * Filters 2 and 3 hold the package and upgrade ids chosen in the grid. An absent or empty id
	 * means no filter, and the tooltip then shows the first common deployable package or upgrade
	 * instead. The locale comes from the current DWR request, so this must run inside one.
	 */
	@Override
	protected void fillSelectionReportFields(JSONObject result, int totalRowsSelected, GridDataRow singleRow)
	{
		try
		{
			Locale locale = WebContextFactory.get().getHttpServletRequest().getLocale();
			String packageId = mColumnFilters.get(2);
			boolean filteringByPackage = packageId != null ? packageId.length() > 0 : false;
			String upgradeId = mColumnFilters.get(3);
			boolean filteringByUpgrade = upgradeId != null ? upgradeId.length() > 0 : false;
			if (filteringByPackage)
			{
				for (GridServerRow row : getSelectedRows())
				{
					RemoteClient client = ((AgentHostBean)row.getDataRow()).getClient();
					String packageName = getPackageName(client, packageId);
					// Each selected row overwrites the same keys, so with several rows selected
					// the values left in result are those for the last row.
					result.put("packageFilterName", packageName);
					result.put("packageFilterId", packageId);
					result.put("DeployTooltip", packageName);
				}
			}
			else
			{
				// With no package filter, the tooltip names the first package every selected host
				// can take, or a localized "none" message.
				result.put("DeployTooltip", getDeployablePackageName(locale, false));
			}
			
			if (filteringByUpgrade)
			{
				for (GridServerRow row : getSelectedRows())
				{
					RemoteClient client = ((AgentHostBean)row.getDataRow()).getClient();
					String upgradeName = getUpgradeName(client, upgradeId);
					result.put("upgradeFilterName", upgradeName);
					result.put("upgradeFilterId", upgradeId);
					result.put("UpgradeTooltip", upgradeName);
				}
			}
			else
			{
				result.put("UpgradeTooltip", getDeployablePackageName(locale, true));
			}
			result.put("allSelectedOfDeploy", canDeploy(false));
			result.put("allSelectedOfUpgrade", canDeploy(true));
			boolean canCreateAgents = canCreateAgentsOnSelectedHosts();			
			result.put("showCreateAgent", canCreateAgents);
			// The tooltip key switches with the same flag as showCreateAgent, so the message
			// always agrees with whether creation is offered.
			result.put("CreateAgentTooltip", new I18N(getClass(), locale).getString(canCreateAgents ? "createAgents" : "noTypesForHosts"));
		}
		catch (IllegalArgumentException e)
		{
			CAT.ignoreException("Host has been disconnected.", e);
		}
		catch(Exception e)
		{
			CAT.errorUnexpected(e.toString(), e); 
		}
	}
	
	/**
	 * Creation is offered only when at least one agent type is installed on every selected host.
	 */
	public boolean canCreateAgentsOnSelectedHosts()
	{
		return !getAgentTypeNameSet().isEmpty();
	}
	
	/**
	 * Returns a JSON array of [name, name] pairs, one per selectable common type, sorted on the
	 * first element. For example, two selectable types A and B give [["A","A"],["B","B"]].
	 */
	public String getAgentTypes()
	{
		JSONArray agentTypeNameArray = new JSONArray();
		List<JSONArray> options = new ArrayList<JSONArray>(4);
		for (String typeName : getAgentTypeNameSet())
		{
			if (AgentHostGridDataOwner.agentTypeIsSelectable(typeName))
			{
				JSONArray typeNameArray = new JSONArray();
				typeNameArray.add(typeName);
				typeNameArray.add(typeName);
				options.add(typeNameArray);
			}
		}
		agentTypeNameArray.addAll(AgentServer.sortListOfJSONArrays(options, 0));
		return agentTypeNameArray.toString();
	}
	
	/**
	 * Builds the intersection of installed agent types over the selected hosts. The first host
	 * seeds the set and each later host narrows it with retainAll. With no selected rows the set
	 * stays empty.
	 */
	public Set<String> getAgentTypeNameSet()
	{
		Set<String> agentTypeNameSet = CollectionFactory.getSet();
		try
		{
			RemoteAgentManagementService remoteAgentService = ((AgentHostGridDataOwner)mGridDataOwner).getRemoteAgentService();
			boolean firstTime = true;
			for (GridServerRow row : getSelectedRows())
			{
				// A disconnected host contributes an empty list. Whether it seeds the set or
				// narrows it, the result then becomes empty, so no agent type is offered.
				Collection<String> rowTypeNames = Collections.EMPTY_LIST;
				try
				{
					rowTypeNames = ((AgentHostBean)row.getDataRow()).getInstalledAgentTypes(remoteAgentService);
				}
				catch (IllegalArgumentException e)
				{
					CAT.debug("Host has been disconnected.", e);
				}
				if (firstTime)
				{
					agentTypeNameSet.addAll(rowTypeNames);
					firstTime = false;
				}
				else
				{
					agentTypeNameSet.retainAll(rowTypeNames);
				}
			}
		}
		catch(Exception e)
		{
			CAT.errorUnexpected(e.toString(), e); 
		}
		return agentTypeNameSet;
	}

	/**
	 * Returns "-" when the owner finds no installer for this package on the client.
	 */
	private String getPackageName(RemoteClient client, String packageId)
	{
		InstallerInfoSL packageInstaller =
			((AgentHostGridDataOwner)mGridDataOwner).getPackageInstaller(client, packageId, false);
		if (packageInstaller != null)
			return AgentHostGridDataOwner.installerName(packageInstaller);
		else
			return "-";
	}
	
	/**
	 * A matching available upgrade takes precedence. Only when none matches is the id looked up as
	 * a package installer, and "-" is returned when neither is found.
	 */
	private String getUpgradeName(RemoteClient client, String upgradeId)
	{
		RemoteAgentManagementService remoteAgentService = ((AgentHostGridDataOwner)mGridDataOwner).getRemoteAgentService();
		for (ClientUpgrade upgrade : remoteAgentService.findAvailableUpgrades(client.getId()))
		{
			if (AgentHostGridDataOwner.packageIdsMatch(upgrade.getId(), upgradeId))
				return AgentHostGridDataOwner.getUpgradeName(upgrade);
		}
		InstallerInfoSL packageInstaller = ((AgentHostGridDataOwner)mGridDataOwner).getPackageInstaller(client, upgradeId, true);
		if (packageInstaller != null)
			return AgentHostGridDataOwner.installerName(packageInstaller);
		else
			return "-";
	}
	
	/**
	 * Key for one pending creation: agent type, requested or generated name, and client id. It
	 * does not override equals or hashCode, so every instance is a distinct map key and repeated
	 * combinations are kept as separate entries.
	 */
	public static class AgentCreationID
	{
		final String mAgentType;
		final String mAgentName;
		final String mClientId;
		
		AgentCreationID(String agentType, String agentName, String clientId)
		{
			mAgentType = agentType;
			mAgentName = agentName;
			mClientId = clientId;
		}
	}

	/**
	 * Static, so it is shared by every AgentHostServer instance. A null value marks a creation
	 * that has not been launched yet, and xCreateAgentsOnHosts replaces it with the async status.
	 */
	public final static Map<AgentCreationID, AsyncOperationStatusSL<Integer>> mAgentCreationStatusMap = new HashMap<AgentCreationID, AsyncOperationStatusSL<Integer>>(5);

	/**
	 * Clears any previous run, then records one pending entry for each selected host and each
	 * requested type. For example, 2 hosts and 3 types give 6 entries, all reported as incomplete
	 * by the returned status.
	 */
	public String validateAgentCreationOnHosts(List<String> agentTypes, String name)
	{
		mAgentCreationStatusMap.clear();
		final JSONObject result = new JSONObject();
		for (GridServerRow row : getSelectedRows())
		{
			RemoteClient client = ((AgentHostBean)row.getDataRow()).getClient();
			final String clientId = client.getId();
			for (String agentType : agentTypes)
			{
				String createdAgentName = name;
				// Generated names are computed per host and type, so each agent gets its own name
				// and not the shared sentinel.
				if (name.equals(GENERATE_NAME_NAME))
				{
					AgentService agentService = ((AgentHostGridDataOwner)mGridDataOwner).getAgentService();
					createdAgentName = generatedName(agentType, client.getDisplayName(), agentService);
				}
				mAgentCreationStatusMap.put(new AgentCreationID(agentType, createdAgentName, clientId), null);
			}
		}
		// Success reports only that a non-empty name was given. It does not depend on how many
		// entries were recorded.
		result.accumulate("success", name != null && name.length() > 0);
		result.accumulate("status", xPollAgentCreationStatus());
		return result.toString();
	}
	
	public String createAgentsOnHosts(final ServletContext servletContext)
	{
		final RemoteAgentManagementService remoteAgentService = ((AgentHostGridDataOwner)mGridDataOwner).getRemoteAgentService();
		return xCreateAgentsOnHosts(remoteAgentService, servletContext);
	}
	
	/**
	 * Static, so it can be driven with any RemoteAgentManagementService. It launches whatever
	 * validateAgentCreationOnHosts last recorded.
	 */
	public static String xCreateAgentsOnHosts(final RemoteAgentManagementService remoteAgentService, final ServletContext servletContext)
	{
		List<AgentCreationID> ids = new ArrayList<AgentCreationID>(5);
		// The keys are copied into a list before the loop, so the values can be replaced while
		// iterating.
		ids.addAll(mAgentCreationStatusMap.keySet());
		
		for (AgentCreationID id : ids)
		{
			try
			{
				CAT.debug("Create agent for clientId: " + id.mClientId + ", type: " + id.mAgentType + ", name hint: " + id.mAgentName);
				// Failures are logged per entry and do not stop the loop. An entry that throws
				// keeps its null status and keeps polling as incomplete.
				mAgentCreationStatusMap.put(id, remoteAgentService.initializeAgentAsync(id.mClientId, id.mAgentType, id.mAgentName));
			}
			catch (Throwable t)
			{
				CAT.errorUnexpected(t.toString(), t);
			}
		}
		// Invalidates the agent grid's data so it reloads and can show the agents just requested.
		SecurityHelper.getAgentGridDataOwner(servletContext).invalidateAll();
		return pollAgentCreationStatus();
	}
	
	public static String pollAgentCreationStatus()
	{
		return xPollAgentCreationStatus().toString();
	}
	
	/**
	 * Each entry becomes an object with agentType, agentName, clientId and complete. Fields
	 * successful and result appear only once a status object exists.
	 */
	public static JSONArray xPollAgentCreationStatus()
	{
		JSONArray result = new JSONArray();
		synchronized(mAgentCreationStatusMap)
		{
			// Entries are copied under the map's lock and serialized from the copy.
			Set<Map.Entry<AgentCreationID, AsyncOperationStatusSL<Integer>>> statusEntries = CollectionFactory.getSet();
			statusEntries.addAll(mAgentCreationStatusMap.entrySet());
			for (Map.Entry<AgentCreationID, AsyncOperationStatusSL<Integer>> entry : statusEntries)
			{
				JSONObject s = new JSONObject();
				s.accumulate("agentType", entry.getKey().mAgentType);
				s.accumulate("agentName", entry.getKey().mAgentName);
				s.accumulate("clientId", entry.getKey().mClientId);
				if (entry.getValue() != null)
				{
					s.accumulate("complete", entry.getValue().isComplete());
					s.accumulate("successful", entry.getValue().isSuccessful());
					s.accumulate("result", entry.getValue().getResult());
				}
				else
				{
					s.accumulate("complete", false);
				}
				result.add(s);
			}
		}
		return result;
	}
	
	/**
	 * Builds "<type>_on_<host>" with spaces turned into underscores and cuts it to 56 characters.
	 * It then appends "-1", "-2" and so on until no agent has that name. For example, type "File
	 * Agent" on host "db01" gives "File_Agent_on_db01", then "File_Agent_on_db01-1" if that name
	 * is taken. The suffix is added after the cut, so the result can run longer than 56
	 * characters.
	 */
	public static String generatedName(String agentType, String hostName, AgentService agentService)
	{
		final int MAX_BASE_LENGTH = 56;
		String baseName = (agentType + "_on_" + hostName).replace(' ', '_');
		if (baseName.length() > MAX_BASE_LENGTH)
		{
			baseName = baseName.substring(0, MAX_BASE_LENGTH);
        }
        String decoratedName = baseName;
        int i = 1;
        
        while (agentService.findByName(decoratedName).size() > 0)
        {
            decoratedName = baseName + "-" + i++;
        }
        return decoratedName;
	}
	
	/**
	 * For upgrades, both client upgrades and packages the host takes as upgrades count. For plain
	 * deployment, only packages taken as new installs count.
	 */
	public boolean canDeploy(boolean forUpgrade)
	{
		Set<InstallerInfo> infos = null;
		if (forUpgrade)
		{
			// Upgrades and SPID-style packages are merged into one set. If an upgrade and a
			// package share a name and sanitized id, only the entry added first is kept.
			infos = getCommonUpgradesX();
			infos.addAll(getCommonPackages(false, true));
		}
		else
		{
			infos = getCommonPackages(false, false);
		}
		return infos.size() > 0;
	}
	
	/**
	 * The set is a TreeSet, so the first element is the lowest by name (ignoring case) and then by
	 * sanitized id. An entry named "Alpha" with version "1.2" gives "Alpha (1.2)"; the version
	 * part is omitted when it is null.
	 */
	public String getDeployablePackageName(Locale locale, boolean forUpgrade)
	{
		String result = null;
		Set<InstallerInfo> infos = null;
		if (forUpgrade)
		{
			infos = getCommonUpgradesX();
			infos.addAll(getCommonPackages(false, true));
		}
		else
		{
			infos = getCommonPackages(false, false);
		}
		if (infos.size() > 0)
		{
			final InstallerInfo info = infos.iterator().next();
			result = info.mName + (info.mVersion != null ? " (" + info.mVersion + ")" : "");
		}
		else
		{
			result = new I18N(getClass(), locale).getString(forUpgrade ? "noUpgradesForHosts" : "noPackagesForHosts");
		}
		return result;
	}
	
	/**
	 * Equality and hashCode use only the sanitized package id, but ordering uses the name first.
	 * The TreeSets in this class rely on compareTo alone, so two entries with the same id and
	 * different names are both kept there.
	 */
	@FindbugsSuppressWarnings(value="SIC_INNER_SHOULD_BE_STATIC")
	private class InstallerInfo implements Comparable<InstallerInfo>
	{
		final String mName;
		final String mPackageId;
		final String mSanitizedPackageId;
		final String mInstallerId;
		final String mVersion;
		
		InstallerInfo(String name, String packageId, String installerId, String version)
		{
			mName = name;
			mPackageId = packageId;
			mSanitizedPackageId = AgentHostGridDataOwner.sanitizeBackslashes(mPackageId);
			mInstallerId = installerId;
			mVersion = version;
		}
		
		@Override
		@FindbugsSuppressWarnings(value = "BC_EQUALS_METHOD_SHOULD_WORK_FOR_ALL_OBJECTS")
		public boolean equals(Object installerInfo)
		{
			if (installerInfo != null)
				return mSanitizedPackageId.equals(((InstallerInfo)installerInfo).mSanitizedPackageId);
			else
				return false;
		} 

		@Override
		public int hashCode() { return mSanitizedPackageId.hashCode(); } 
		
		/**
		 * A null argument sorts this entry after it.
		 */
		@Override
		public int compareTo(InstallerInfo installerInfo)
		{
			if (installerInfo != null)
			{
				int byName = mName.compareToIgnoreCase(installerInfo.mName);
				return byName != 0 ? byName : mSanitizedPackageId.compareTo(installerInfo.mSanitizedPackageId);
			}
			else
				return 1;
		}
	}
	
	/**
	 * Returns the JSON menu of packages that every selected host can take as a new install.
	 */
	public String getCommonPackages(boolean ignoreOS)
	{
		return getSortedMenuOptionsFromCollection(getCommonPackages(ignoreOS, false));
	}
	
	/**
	 * Each selected host is queried once per installer on its client. The owner's
	 * clientCanReceivePackage decides whether a package suits plain install or upgrade. If an
	 * exception is caught, the set built up to that point is returned, and with no selected rows
	 * it is empty.
	 */
	private Set<InstallerInfo> getCommonPackages(boolean ignoreOS, boolean forUpgrade)
	{
		final Set<InstallerInfo> commonPackages = new TreeSet<InstallerInfo>();
		try
		{
			RemoteAgentManagementService service = ((AgentHostGridDataOwner)mGridDataOwner).getRemoteAgentService();
			boolean firstTime = true;
			for (GridServerRow row : getSelectedRows())
			{
				AgentHostBean host = (AgentHostBean)row.getDataRow();
				Set<InstallerInfo> packages = new TreeSet<InstallerInfo>();
				// One host can have several installers, and the same package may be offered
				// through more than one. The set keeps a single entry per name and sanitized id.
				for (AgentPackageInstaller installer : host.getClient().getAgentPackageInstallers())
				{
					for (InstallerInfoSL packageInstaller : service.findAvailableAgentPackages(installer.getId(), ignoreOS))
					{
						if (AgentHostGridDataOwner.clientCanReceivePackage(host.getClient(), packageInstaller, forUpgrade))
							packages.add(new InstallerInfo(AgentHostGridDataOwner.installerName(packageInstaller),
									packageInstaller.getId(), installer.getId(), packageInstaller.getVersion()));
					}
				}
				// The first host seeds the set, and each later host narrows it to packages that
				// all selected hosts can take. The TreeSet orders by name and then by sanitized
				// id, and retainAll matches on the same order.
				if (firstTime)
				{
					commonPackages.addAll(packages);
					firstTime = false;
				}
				else
				{
					// TreeSet.retainAll tests each element with contains on the argument set,
					// which compares by name and then by sanitized id. Two packages with the
					// same name but different ids are therefore kept apart.
					commonPackages.retainAll(packages);
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			CAT.ignoreException("Host has been disconnected.", e);
		}
		catch(Exception e)
		{
			CAT.errorUnexpected(e.toString(), e); 
		}
		return commonPackages;
	}

	/**
	 * The menu merges client upgrades with packages the hosts take as upgrades. When an upgrade
	 * and a package tie on name and sanitized id, the upgrade, added first, is the one kept.
	 */
	public String getCommonUpgrades()
	{
		final Set<InstallerInfo> commonUpgrades = getCommonUpgradesX();
		commonUpgrades.addAll(getCommonPackages(false, true));
		return getSortedMenuOptionsFromCollection(commonUpgrades);
	}
	
	/**
	 * Intersects the client upgrades available to each selected host, in the same seed-then-narrow
	 * way as getCommonPackages.
	 */
	private Set<InstallerInfo> getCommonUpgradesX()
	{
		final Set<InstallerInfo> commonUpgrades = new TreeSet<InstallerInfo>();
		try
		{
			RemoteAgentManagementService service = ((AgentHostGridDataOwner)mGridDataOwner).getRemoteAgentService();
			boolean firstTime = true;
			for (GridServerRow row : getSelectedRows())
			{
				AgentHostBean host = (AgentHostBean)row.getDataRow();
				host.getClient();
				Set<InstallerInfo> packages = new TreeSet<InstallerInfo>();
				for (ClientUpgrade upgrade : service.findAvailableUpgrades(host.getClientId()))
				{
					final String upgradeName = AgentHostGridDataOwner.getUpgradeName(upgrade);
					final String upgradeId = upgrade.getId();
					final String version = upgrade.getVersion();
					// Upgrades have no separate installer, so the upgrade id is used as both
					// package id and installer id. The menu then sends the upgrade id back in
					// either position.
					packages.add(new InstallerInfo(upgradeName, upgradeId, upgradeId, version));
				}
				
				if (firstTime)
				{
					commonUpgrades.addAll(packages);
					firstTime = false;
				}
				else
				{
					commonUpgrades.retainAll(packages);
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			CAT.ignoreException("Host has been disconnected.", e);
		}
		catch(Exception e)
		{
			CAT.errorUnexpected(e.toString(), e); 
		}
		return commonUpgrades;
	}
		
	/**
	 * Each option is [name, installer id, sanitized package id], in compareTo order.
	 */
	String getSortedMenuOptionsFromCollection(Collection<InstallerInfo> installers)
	{
		List<InstallerInfo> sorted = new ArrayList<InstallerInfo>();
		sorted.addAll(installers);
		Collections.sort(sorted);
		JSONArray resultArray = new JSONArray();
		JSONArray option = null;
		for (InstallerInfo installer : sorted)
		{
			option = new JSONArray();
			option.add(installer.mName);
			option.add(installer.mInstallerId);
			option.add(AgentHostGridDataOwner.sanitizeBackslashes(installer.mPackageId));
			resultArray.add(option);
		}
		return resultArray.toString();
	}
	
	/**
	 * One host's deployment state: a status code and an optional message. pollDeploymentStatus
	 * shows a null message as an empty string.
	 */
	public static class DeployStatus
	{
		final DeployStatusCode mCode;
		final String mMessage;
		
		DeployStatus(DeployStatusCode code, String message)
		{
			mCode = code;
			mMessage = message;
		}
	}
	
	/**
	 * The package path moves IN_PROGRESS or DEPLOYING_UPGRADE to COMPLETED, or through
	 * WAITING_FOR_SPID_SHUTDOWN or _RESTART, CREATING_UPGRADE_AGENT and WAITING_FOR_UPGRADE_AGENT
	 * to UPGRADE_COMPLETED. The client-upgrade path goes from DEPLOYING_UPGRADE to
	 * UPGRADE_COMPLETED. Either path can end in FAILED.
	 */
	enum DeployStatusCode
	{
		IN_PROGRESS,
		COMPLETED,
		UPGRADE_COMPLETED,
		FAILED,
		DEPLOYING_UPGRADE,
		WAITING_FOR_PACKAGE,
		CREATING_UPGRADE_AGENT,
		WAITING_FOR_UPGRADE_AGENT,
		WAITING_FOR_SPID_RESTART,
		WAITING_FOR_SPID_SHUTDOWN
	}
	
	/**
	 * Static, keyed by host-plus-adapter, so polling from any instance sees the latest run. The
	 * worker threads overwrite a host's entry at each step.
	 */
	public final static Map<String, DeployStatus> mDeployStatusMap = new HashMap<String, DeployStatus>(5);
	
	/**
	 * Per instance: filled by prepareToDeploy and drained by the deployment threads.
	 */
	private BlockingQueue<AgentHostBean> hostDeploymentQueue = new LinkedBlockingQueue<AgentHostBean>();
	
	/**
	 * Must run before deployPackage or deployUpgrade. Their thread count is capped by this queue's
	 * size, so an empty queue starts no threads.
	 */
	public String prepareToDeploy()
	{
		try
		{
			mDeployStatusMap.clear();
			for (GridServerRow row : getSelectedRows())
			{
				AgentHostBean host = (AgentHostBean)row.getDataRow();
				hostDeploymentQueue.add(host);
				mDeployStatusMap.put(host.getHostPlusAdapter(), new DeployStatus(DeployStatusCode.IN_PROGRESS, null));
			}
		}
		catch (Exception e)
		{
			CAT.errorUnexpected("Error while preparing to deploy", e);
		}
		return pollDeploymentStatus();
	}
	
	/**
	 * Blocks until every worker thread has finished, then returns the final statuses.
	 */
	public String deployPackage(String packageId, ServletContext servletContext)
	{
		// For example, 3 queued hosts with numOfDeployThreads set to 8 start 3 threads. A missing
		// or non-numeric init parameter makes Integer.valueOf throw NumberFormatException out of
		// this method.
		int numOfThreads = Math.min(hostDeploymentQueue.size(),
				Integer.valueOf(servletContext.getInitParameter("numOfDeployThreads")).intValue());
		PackageDeploymentThread[] threads = new PackageDeploymentThread[numOfThreads];
		for(int i  = 0; i < numOfThreads; i++)
		{
			threads[i] = new PackageDeploymentThread(packageId);
			threads[i].start();
		}
		for(Thread thread : threads)
		{
			try
			{
				thread.join();
			}
			catch (InterruptedException e)
			{
				CAT.errorUnexpected("Error while waiting for package deployment threads", e);
			}
		}
		return pollDeploymentStatus();
	}

	public String deployUpgrade(String upgradeId, ServletContext servletContext)
	{
		// An id that names a package is deployed as a package.
		if (((AgentHostGridDataOwner)mGridDataOwner).packageFromId(upgradeId) != null)
		{
			return deployPackage(upgradeId, servletContext);
		}
		int numOfThreads = Math.min(hostDeploymentQueue.size(),
				Integer.valueOf(servletContext.getInitParameter("numOfDeployThreads")).intValue());
		UpgradeDeploymentThread[] threads = new UpgradeDeploymentThread[numOfThreads];
		for(int i  = 0; i < numOfThreads; i++)
		{
			// Each thread gets its own ClientUpgrade object, looked up from the same id.
			ClientUpgrade upgrade = ((AgentHostGridDataOwner)mGridDataOwner).upgradeFromId(upgradeId);
			threads[i] = new UpgradeDeploymentThread(upgrade);
			threads[i].start();
		}
		for(Thread thread : threads)
		{
			try
			{
				thread.join();
			}
			catch (InterruptedException e)
			{
				CAT.errorUnexpected("Error while waiting for package deployment threads", e);
			}
		}
		return pollDeploymentStatus();
	}
	
	/**
	 * Each host becomes [host-plus-adapter, status code name, message or ""].
	 */
	public static String pollDeploymentStatus()
	{
		JSONArray result = new JSONArray();
		synchronized(mDeployStatusMap)
		{
			Set<Map.Entry<String, DeployStatus>> statusEntries = CollectionFactory.getSet();
			statusEntries.addAll(mDeployStatusMap.entrySet());
			for (Map.Entry<String, DeployStatus> entry : statusEntries)
			{
				JSONArray s = new JSONArray();
				s.add(entry.getKey());
				s.add(entry.getValue().mCode.toString());
				String message = entry.getValue().mMessage;
				s.add(message != null ? message : "");
				result.add(s);
			}
		}
		return result.toString();
	}

	/**
	 * Worker that takes hosts from the shared queue until it is empty. It installs one package on
	 * each and records that host's status in mDeployStatusMap.
	 */
	private class PackageDeploymentThread extends Thread
	{
		private final String mPackageId;

		public PackageDeploymentThread(String packageId)
		{
			// The id from the menu is sanitized, so it is converted back before use with the
			// remote service.
			mPackageId = ((AgentHostGridDataOwner)mGridDataOwner).unsanitizePackageId(packageId);
		}

		public void run()
		{
			try
			{
				CAT.debug("Starting package deployment thread " + Thread.currentThread().getName());
				AgentHostGridDataOwner agentHostGridDataOwner = (AgentHostGridDataOwner)mGridDataOwner;
				RemoteAgentManagementService remoteAgentService = agentHostGridDataOwner.getRemoteAgentService();
				while (!hostDeploymentQueue.isEmpty())
				{
					// Polling instead of taking means a thread never blocks on an empty queue.
					final AgentHostBean host = hostDeploymentQueue.poll();
					// Another thread may have taken the last host
					if (host == null)
						break;
					final String hostName = host.getHostPlusAdapter();
					final String installerId = host.getInstallerId();
					String clientId = host.getClientId();
					CAT.debug("Thread " + Thread.currentThread().getName() + " works on " + hostName);
					// Starts as FAILED, so any path that ends without setting a result reports
					// failure.
					DeployStatus result = new DeployStatus(DeployStatusCode.FAILED, "Deployment to " + hostName + " failed.");
					try
					{
						// A package this client takes as an upgrade follows the SPID upgrade
						// sequence after installation and is not marked COMPLETED directly.
						boolean upgrading = agentHostGridDataOwner.clientCanReceivePackage(host.getClient(), mPackageId, true);
						mDeployStatusMap.put(hostName, new DeployStatus(
								upgrading ? DeployStatusCode.DEPLOYING_UPGRADE : DeployStatusCode.IN_PROGRESS, null));
						remoteAgentService.installAgentPackage(installerId, mPackageId);
						if (upgrading)
						{
							result = spidUpgrade(hostName, clientId);
						}
						else
						{
							result = new DeployStatus(DeployStatusCode.COMPLETED, null);
						}
						// Invalidates the cached grid data after each successful install so the
						// hosts reload with their new state.
						agentHostGridDataOwner.invalidateAll();
					}
					catch (RemoteAgentManagementService.IncompatiblePackageException e)
					{
						CAT.debug("Expected error while installing package " + mPackageId + ".", e);
						result = new DeployStatus(DeployStatusCode.FAILED, "Package incompatible with " + hostName);
					}
					catch (RemoteAgentManagementService.InstallationException e)
					{
						CAT.debug("Expected error while installing package " + mPackageId + ".", e);
						result = new DeployStatus(DeployStatusCode.FAILED, e.getMessage());
					}
					catch (Exception e)
					{
						CAT.errorUnexpected("Unexpected error while installing package " + mPackageId + ".", e);
						result = new DeployStatus(DeployStatusCode.FAILED, "Exception while deploying on " + hostName);
					}
					mDeployStatusMap.put(hostName, result);
				}
				CAT.debug("Package deployment thread " + Thread.currentThread().getName() + " completed.");
			}
			catch (Exception e)
			{
				CAT.errorUnexpected("Exception in Deployment thread!", e);
			}
		}
		
		/**
		 * Runs after the package is installed. It waits for the client to report the upgrade agent
		 * type, creates and activates the upgrade agent, then waits for the client to drop off. An
		 * InstallationException from the wait reaches run and becomes FAILED with its message.
		 */
		private DeployStatus spidUpgrade(final String hostName, String clientId) throws InterruptedException, RemoteAgentManagementService.InstallationException
		{
			AgentHostGridDataOwner agentHostGridDataOwner = (AgentHostGridDataOwner)mGridDataOwner;
			final RemoteAgentManagementService remoteAgentService = agentHostGridDataOwner.getRemoteAgentService();
			final AgentService agentService = agentHostGridDataOwner.getAgentService();
			final String upgradeName = agentHostGridDataOwner.packageUpgradeName(clientId, mPackageId);
			// This is also the expected name of the upgrade agent
			final String upgradeAgentName = upgradeName + "Agent";
			// "SPIDtoFglAMUpgrade" shuts the client down instead of restarting it, so the status
			// shown differs.
			final boolean toFglAM = upgradeName.equals("SPIDtoFglAMUpgrade");
			mDeployStatusMap.put(
					hostName,
					new DeployStatus(
							toFglAM ?
									DeployStatusCode.WAITING_FOR_SPID_SHUTDOWN :
									DeployStatusCode.WAITING_FOR_SPID_RESTART, null));
			waitUntilUpgradeDeployed(clientId);
			mDeployStatusMap.put(hostName, new DeployStatus(DeployStatusCode.CREATING_UPGRADE_AGENT, null));
			remoteAgentService.initializeAgent(clientId, upgradeName, upgradeAgentName);
			CAT.debug(upgradeAgentName + " deployed to " + clientId + " and initialized");
			mDeployStatusMap.put(hostName, new DeployStatus(DeployStatusCode.WAITING_FOR_UPGRADE_AGENT, null));
			Agent spiUpgradeAgent = getUpgradeAgent(upgradeAgentName, agentService);
			DeployStatus result = null;
			if (spiUpgradeAgent != null)
			{
				// An inactive agent is polled every 2 seconds for up to 300000 ms (300 seconds)
				// until it can be activated. The lookup is refreshed each time, and timing out
				// fails this host.
				if (!spiUpgradeAgent.getIsActive())
				{
					long start = System.currentTimeMillis();
					long delayTime = 300000;
					
					while (!spiUpgradeAgent.getIsActivateable())
					{
						if (System.currentTimeMillis() > start + delayTime)
						{
							String failureMessage = "Waited "
									+ (delayTime / 1000)
									+ " seconds for the SpidToFglAMUpgrade agent to become available on "
									+ spiUpgradeAgent.getHostname() + " but"
									+ "it has not appeared. The upgrade cannot continue for this host. Please retry.";

							
							CAT.errorUnexpected(failureMessage);
							return new DeployStatus(DeployStatusCode.FAILED, failureMessage);
						}
						Thread.sleep(2000);
						spiUpgradeAgent = agentService.findById(spiUpgradeAgent.getId());
					}
					CAT.debug("Activating " + upgradeAgentName + " (id: " + spiUpgradeAgent.getId() + ") on " + clientId);
					agentService.activate(spiUpgradeAgent.getId());
				}
				
				// An agent that is already active skips straight to waiting for the client to go
				// away.
				result = waitForSpidRestart(hostName, clientId);
			}
			else
			{
				String message = upgradeAgentName + " deployed to " + clientId + ", but could not be activated";
				CAT.errorUnexpected(message);
				result = new DeployStatus(DeployStatusCode.FAILED, message);
			}
			return result;
		}
		
		private void waitUntilUpgradeDeployed(String remoteClientId) throws RemoteAgentManagementService.InstallationException
		{
			final RemoteAgentManagementService remoteAgentService =
				((AgentHostGridDataOwner)mGridDataOwner).getRemoteAgentService();
			Collection<String> installableAgentTypes = remoteAgentService.findInstalledAgentTypes(remoteClientId);
			long start = System.currentTimeMillis();
			long delayTime = 1800000;
			// This polls every 30 seconds until the client reports one of the two upgrade agent
			// types as installed. A client that reports neither within delayTime (30 minutes, as
			// for a client upgrade) fails the deployment on its host.
			while (!(installableAgentTypes.contains("SPIUpgrade") || installableAgentTypes.contains("SPIDtoFglAMUpgrade")))
			{
				if (System.currentTimeMillis() > start + delayTime)
				{
					throw new RemoteAgentManagementService.InstallationException("Waited " + (delayTime / 1000)
							+ " seconds for " + remoteClientId + " to install the upgrade agent type, but it has not appeared.");
				}
				try
				{
					Thread.sleep(30000);
				}
				catch (InterruptedException e)
				{
					CAT.ignoreException("Interrupted waiting for client to process upgrade", e);
				}
				installableAgentTypes = remoteAgentService.findInstalledAgentTypes(remoteClientId);
			}
			// After the type is reported, a further 60-second pause comes before the agent is
			// initialized. Interruptions in either sleep are logged and the wait continues.
			try
			{
				Thread.sleep(60000);
			}
			catch (InterruptedException e)
			{
				CAT.ignoreException("Interrupted waiting for client to process upgrade", e);
			}
		}

		/**
		 * Runs five name lookups, sleeping 10 seconds after each one that finds nothing, so at
		 * most 50 seconds of waiting. Returns the first match from the last lookup, or null.
		 */
		Agent getUpgradeAgent(String upgradeAgentName, AgentService agentService) throws InterruptedException
		{
			List<Agent> spiUpgradeAgents = null;
			for (int i = 0; i < 5; i++)
			{
				spiUpgradeAgents = agentService.findByName(upgradeAgentName);
				if (spiUpgradeAgents.size() == 0)
				{
					Thread.sleep(10000);
				}
			}
			
			if (spiUpgradeAgents.size() > 0)
			{
				return spiUpgradeAgents.get(0);
			}
			return null;
		}
		
		/**
		 * Declares success once the client id is no longer in the full client list. While it is
		 * still listed, the list is checked again every 5 seconds, and the method returns only
		 * after it disappears.
		 */
		DeployStatus waitForSpidRestart(final String hostName, String clientId) throws InterruptedException
		{
			mDeployStatusMap.put(hostName, new DeployStatus(DeployStatusCode.WAITING_FOR_UPGRADE_AGENT, null));
			RemoteAgentManagementService remoteAgentService =
				((AgentHostGridDataOwner)mGridDataOwner).getRemoteAgentService();
			boolean found;
			do
			{
				found = false;
				for (RemoteClient remoteClient : remoteAgentService.findAllRemoteClients())
				{
					if (remoteClient.getId().equals(clientId))
					{
						found = true;
					}
				}
				
				if (found)
				{
					Thread.sleep(5000);
				}
			}
			while (found);
			return new DeployStatus(DeployStatusCode.UPGRADE_COMPLETED, null);
		}
	}
	
	/**
	 * Worker for client upgrades. It drains the same queue as PackageDeploymentThread and runs one
	 * upgradeClient call per host.
	 */
	private class UpgradeDeploymentThread extends Thread
	{
		private final ClientUpgrade mUpgrade;
		
		public UpgradeDeploymentThread(ClientUpgrade upgrade)
		{
			mUpgrade = upgrade;
		}
		
		public void run()
		{
			try
			{
				String versionInfo = AgentHostGridDataOwner.getUpgradeName(mUpgrade);
				CAT.debug("Starting upgrade deployment thread " + Thread.currentThread().getName());
				AgentHostGridDataOwner agentHostGridDataOwner = (AgentHostGridDataOwner)mGridDataOwner;
				RemoteAgentManagementService remoteAgentService = agentHostGridDataOwner.getRemoteAgentService();
				while (!hostDeploymentQueue.isEmpty())
				{
					final AgentHostBean host = hostDeploymentQueue.poll();
					// Another thread may have taken the last host
					if (host == null)
						break;
					final String hostName = host.getHostPlusAdapter();
					final String clientId = host.getClientId();
					CAT.debug("Upgrade thread " + Thread.currentThread().getName() + " works on " + hostName);
					DeployStatus result = new DeployStatus(DeployStatusCode.FAILED, "Upgrade on " + hostName + " failed.");
					try
					{
						mDeployStatusMap.put(hostName, new DeployStatus(DeployStatusCode.DEPLOYING_UPGRADE, null));
						
						// Wait as long as 30 minutes before giving up.
						long timeoutSeconds = 1800;
						// The timeout is passed in milliseconds, here 1800 * 1000 = 1800000.
						ClientUpgrade newVersion = remoteAgentService.upgradeClient(clientId, mUpgrade.getId(), timeoutSeconds * 1000);
						// A null return means the client did not finish within the timeout, and it
						// is logged as an error.
						if(newVersion == null)
						{
							String message = "The client " + clientId + " did not finish upgrading within " +
									timeoutSeconds + " seconds.";
							CAT.errorUnexpected(message, new CommandException(message));
						}
						
						CAT.debug("The client " + clientId + " was successfully upgraded to " + versionInfo);
						agentHostGridDataOwner.invalidateAll();
						result = new DeployStatus(DeployStatusCode.UPGRADE_COMPLETED, null);
					}
					catch (RemoteAgentManagementService.IncompatiblePackageException e)
					{
						CAT.debug("The client " + clientId + " cannot be upgraded to " + versionInfo, e);
						result = new DeployStatus(DeployStatusCode.FAILED, "Package incompatible with " + hostName);
					}
					catch (RemoteAgentManagementService.UpgradeException e)
					{
						CAT.debug("The client " + clientId + " failed to upgrade to " + versionInfo, e);
						result = new DeployStatus(DeployStatusCode.FAILED, "Failed to upgrade " + hostName);
					}
					catch (Exception e)
					{
						String message = "Upgrade failed for client " + clientId + ".";
						CAT.errorUnexpected(message, e);
						result = new DeployStatus(DeployStatusCode.FAILED, "Exception while upgrading " + hostName);
					}
					// Every host taken from the queue ends with a final status. The exception
					// branches map incompatibility, upgrade failure and any other error to FAILED
					// with their own messages.
					mDeployStatusMap.put(host.getHostPlusAdapter(), result);
				}
				CAT.debug("Upgrade deployment thread " + Thread.currentThread().getName() + " completed.");
			}
			catch (Exception e)
			{
				CAT.errorUnexpected("Exception in Deployment thread!", e);
			}
		}
	}
}
