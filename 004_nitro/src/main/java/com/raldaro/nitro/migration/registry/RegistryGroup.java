/*
 * Builds a tree of named registry groups, each one level below its parent, with entries keyed by
 * name. getSubGroup walks a slash path and creates missing groups on the way. Each group's full
 * context is the slash path of names below the root, the same string RegistryEntry.getFullContext
 * builds, so an entry lands in the group matching its context. The covers methods let Registry's
 * recursive searches prune branches that cannot hold the wanted dcm, host or agent.
 */
package com.raldaro.nitro.migration.registry;

import com.raldaro.nitro.migration.common.AgentInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RegistryGroup {
	/**
	 * Name of the placeholder groups created from a "." context segment.
	 */
	private static final String DUMMY_NAME = ".";
	
	public enum GroupLevel {
		GLOBAL_LEVEL,
		DOMAIN_LEVEL,
		DCM_LEVEL,
		GROUP_LEVEL,
		HOST_LEVEL,
		AGENT_LEVEL
	};
	
	private String mName;
	private GroupLevel mLevel;
	private RegistryGroup mParent;
	
	/**
	 * HashMap keeps no order, so collected sub-groups and entries come back in unspecified order.
	 */
	private Map<String, RegistryGroup> mSubGroups = new HashMap<String, RegistryGroup>(4);
	private Map<String, RegistryEntry> mEntries = new HashMap<String, RegistryEntry>(4);
	
	private String mFullContext;
	
	public RegistryGroup(RegistryGroup parent, String name, GroupLevel level) {
		mParent = parent;
		mName = name;
		mLevel = level;
		String context = mParent != null ? mParent.getFullContext() : "";
		// The root is named "", so its children get just their name, e.g. "WORLD", and deeper
		// groups get "WORLD/./G1".
		mFullContext = context.length() != 0 ? context + "/" + mName : mName;
	}
	
	public RegistryGroup getSubGroup(String context) {
		// split first token and remaining context
		int slashPos = context.indexOf('/');
		String name;
		String subContext = null;
		if (slashPos >= 0) {
			name = context.substring(0, slashPos);
			subContext = context.substring(slashPos + 1);
		} else 
			name = context;
			
		// A missing group is created and kept, so every lookup, including one from findEntry, can
		// grow the tree; "WORLD/./G1" creates WORLD, then ".", then G1 as needed.
		RegistryGroup subGroup = mSubGroups.get(name);
		if (subGroup == null) {
			subGroup = new RegistryGroup(this, name, getSubLevel());
			mSubGroups.put(name, subGroup);
		}
		
		return subContext == null ? subGroup : subGroup.getSubGroup(subContext);
	}
	
	/**
	 * AGENT_LEVEL has no level below it, so a group created under an agent group gets a null
	 * level.
	 */
	private GroupLevel getSubLevel() {
		switch (mLevel) {
			case GLOBAL_LEVEL:
				return GroupLevel.DOMAIN_LEVEL;
			case DOMAIN_LEVEL:
				return GroupLevel.DCM_LEVEL;
			case DCM_LEVEL:
				return GroupLevel.GROUP_LEVEL;
			case GROUP_LEVEL:
				return GroupLevel.HOST_LEVEL;
			case HOST_LEVEL:
				return GroupLevel.AGENT_LEVEL;
		}
		return null;
	}
	
	public String getGroupElementName() {
		switch (mLevel) {
		case DOMAIN_LEVEL:
			return "Domain";
		case DCM_LEVEL:
			return "Dcm";
		case GROUP_LEVEL:
			return "Group";
		case HOST_LEVEL:
			return "Host";
		case AGENT_LEVEL:
			return "Agent";
		}
		return null;
	}
	
	public Collection<RegistryGroup> getSubGroups() {
		// Returns the live map view, not a copy.
		return mSubGroups.values();
	}
	
	public Collection<RegistryEntry> getEntries() {
		return mEntries.values();
	}
	
	public String getName() {
		return mName;
	}
	
	public RegistryGroup getParent() {
		return mParent;
	}
	
	/**
	 * Takes this group's entries, then recurses into every sub-group, so the whole subtree is
	 * returned.
	 */
	public Collection<RegistryEntry> getAllEntries() {
		Collection<RegistryEntry> entries = new ArrayList<RegistryEntry>();
		entries.addAll(mEntries.values());
		for (RegistryGroup registryGroup : mSubGroups.values()) 
			entries.addAll(registryGroup.getAllEntries());
		return entries;
	}
	
	public void addEntry(RegistryEntry entry) {
		// Checked only when assertions are enabled; an entry with the same name replaces the
		// earlier one.
		assert(entry.getFullContext().equals(getFullContext()));
		mEntries.put(entry.getName(), entry);
	}
	
	private String getFullContext() {
		return mFullContext;
	}
	
	public RegistryEntry getEntry(String name) {
		return mEntries.get(name);
	}
	
	public GroupLevel getLevel() {
		return mLevel;
	}
	
	public boolean isGlobalOrDomain() {
		return mLevel == GroupLevel.GLOBAL_LEVEL || mLevel == GroupLevel.DOMAIN_LEVEL;
	}
	
	public boolean isGroup() {
		return mLevel == GroupLevel.GROUP_LEVEL && !mName.equals(DUMMY_NAME);
	}
	
	public boolean isDummyDcm() {
		return mLevel == GroupLevel.DCM_LEVEL && mName.equals(DUMMY_NAME);
	}
	
	public boolean coversDcm(String dcm) {
		// Root and WORLD domain return true so the search descends into them; only the dcm group
		// whose context is "WORLD/<dcm>" matches, and other domains are pruned.
		return mLevel == GroupLevel.GLOBAL_LEVEL || isWorldDomain() || getFullContext().equals(Registry.WORLD_DOMAIN  + "/" + dcm);
	}	
	
	public boolean coversHost(String hostname) { 
		// Root and WORLD domain are always searched; any other group counts only if it, or some
		// descendant, is a host group with exactly this name, case-sensitive.
		if (mLevel == GroupLevel.GLOBAL_LEVEL || isWorldDomain())
			return true;
			
		if (mLevel == GroupLevel.HOST_LEVEL)
			return mName.equals(hostname);
		else {
			for (RegistryGroup subGroup : mSubGroups.values()) {
				if (subGroup.coversHost(hostname))
					return true;
			}
			return false;
		}
	}
	
	/** @return true if registry group covers the given agent. */
	public boolean coversAgent(AgentInstance agent) {
		String agentType = agent.getDcmName();
		if (mLevel == GroupLevel.GLOBAL_LEVEL || isWorldDomain())
			return true;
		
		if (mLevel == GroupLevel.AGENT_LEVEL) {
			String agentname = agent.getAgentInstanceName();
			// Agent names have the form name@host: "a@hostA" gives "hostA", compared
			// case-insensitively with the parent host group's name, while this group's name must
			// equal the dcm name; a name without "@" never matches.
			int index = agentname.indexOf('@');
			if (index >= 0) {
				String host = agentname.substring(index + 1);
				return agentType.equals(mName) && getParent().getName().compareToIgnoreCase(host) == 0;
			} else
				return false;
		} else if (mLevel == GroupLevel.DCM_LEVEL && !isDummyDcm())
			return agentType.equals(mName);
		else {
			// Dummy dcm groups and levels other than agent end up here and match if any sub-group
			// does; a real dcm group matches on its name alone.
			for (RegistryGroup subGroup : mSubGroups.values()) {
				if (subGroup.coversAgent(agent))
					return true;
			}
			return false;
		}
	}
	
	boolean isWorldDomain() {
		// Lets Registry treat the whole WORLD domain subtree as global.
		return mLevel == GroupLevel.DOMAIN_LEVEL && mName.equals(Registry.WORLD_DOMAIN);
	}
	
	private boolean isWorldOrReportDomain() {
		return mLevel == GroupLevel.DOMAIN_LEVEL && (mName.equals(Registry.WORLD_DOMAIN) || mName.equals(Registry.REPORTS_DOMAIN));
	}

}
