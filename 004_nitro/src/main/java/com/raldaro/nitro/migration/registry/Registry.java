package com.raldaro.nitro.migration.registry;

import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.common.HostInfo;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;

public class Registry {
	/**
	 * The root has an empty name, so a group's full context starts at the domain name, e.g.
	 * "WORLD/dcm1", matching RegistryEntry.getFullContext().
	 */
	private RegistryGroup mRootGroup = new RegistryGroup(null, "", RegistryGroup.GroupLevel.GLOBAL_LEVEL);
	
	static final String WORLD_DOMAIN = "WORLD";
	static final String REPORTS_DOMAIN = "REPORTS";
	
	public Registry() {
	}
	
	/**
	 * The group path is created on demand, so adding never fails for an unknown context; an entry
	 * with the same name in that group replaces the earlier one.
	 */
	public void addEntry(RegistryEntry entry) {
		getGroup(entry.getFullContext()).addEntry(entry);
	}
	
	/**
	 * getGroup() creates missing groups, so a lookup of an unknown context leaves empty groups
	 * behind and returns null.
	 */
	public RegistryEntry findEntry(String context, String name) {
		return getGroup(context).getEntry(name);
	}
	
	public RegistryEntry findWorldEntry(String name) {
		// With all parts null the context is just "WORLD", the domain-level group.
		return findEntry(RegistryEntry.getFullContext(Registry.WORLD_DOMAIN, null, null, null, null), name);
	}
	
	public RegistryGroup getGroup(String context) {
		return mRootGroup.getSubGroup(context);
	}
	
	public RegistryGroup getRootGroup() {
		return mRootGroup;
	}

	public Collection<RegistryEntry> getAllEntries() {
		return mRootGroup.getAllEntries();
	}
	
	/** @return all entries with context that is either
	 * 				(1) GLOBAL_LEVEL or
	 * 				(2) DOMAIN_LEVEL with WORLD
	 * 				(3) GROUP_LEVEL or
	 *             or whose groups and their ancestors are either all at GLOBAL_LEVEL, or "WORLD" domain,
	 *             or inside a CustomGroup 
	 */
	public Collection<RegistryEntry> getGlobalEntries() {
		Collection<RegistryEntry> entries = new ArrayList<RegistryEntry>();
		addGlobalEntries(mRootGroup, entries);
		return entries;
	}
	
	/**
	 * Descends through the root and WORLD recursively; a named GROUP_LEVEL group adds only its own
	 * entries, and a "." DCM group is passed through; everything else is skipped.
	 */
	private void addGlobalEntries(RegistryGroup group, Collection<RegistryEntry> entries) {
		if (group.getLevel() == RegistryGroup.GroupLevel.GLOBAL_LEVEL || group.isWorldDomain()) {
			entries.addAll(group.getEntries());
			for (RegistryGroup subGroup : group.getSubGroups())
				addGlobalEntries( subGroup, entries);
		} else if (group.isGroup()) {
			entries.addAll(group.getEntries());			
		} else if (group.isDummyDcm()) {
			for (RegistryGroup subGroup : group.getSubGroups())
				addGlobalEntries(subGroup, entries);
		}	
	}
	
	
	/** @return the entries of the DCM_LEVEL group of the given dcm in the WORLD domain.
	 */
	public Collection<RegistryEntry> getDcmEntries(String dcm) {
		Collection<RegistryEntry> entries = new ArrayList<RegistryEntry>();
		addDcmEntries(mRootGroup, dcm, entries);
		return entries;
	}
	
	/** Same as getDcmEntries(); the baseline document is not used.
	 */
	public Collection<RegistryEntry> getModifiedDcmEntries(String dcm, Document baseline) {
		return getDcmEntries(dcm);
	}
	

	
	/**
	 * coversDcm() prunes every subtree except the root, the WORLD domain and "WORLD/<dcm>", so
	 * only that one DCM group contributes.
	 */
	private void addDcmEntries(RegistryGroup group, String dcm, Collection<RegistryEntry> entries) {
		if (!group.coversDcm(dcm))
			return;
			
		if (group.getLevel() == RegistryGroup.GroupLevel.DCM_LEVEL)
			entries.addAll(group.getEntries());
		else {
			for (RegistryGroup subGroup : group.getSubGroups())
				addDcmEntries(subGroup, dcm, entries);
		}
	}
	
	/** @return the entries of all HOST_LEVEL groups named after the given host.
	 */
	public Collection<RegistryEntry> getHostEntries(HostInfo host) {
		Collection<RegistryEntry> entries = new ArrayList<RegistryEntry>();
		addHostEntries(mRootGroup, host.getHostName(), entries);
		return entries;
	}
	
	/**
	 * coversHost() checks the whole subtree, so a branch is entered only if some HOST_LEVEL group
	 * below it has exactly this name.
	 */
	private void addHostEntries(RegistryGroup group, String hostName, Collection<RegistryEntry> entries) {
		if (!group.coversHost(hostName))
			return;
			
		if (group.getLevel() == RegistryGroup.GroupLevel.HOST_LEVEL)
			entries.addAll(group.getEntries());
		else {
			for (RegistryGroup subGroup : group.getSubGroups())
				addHostEntries(subGroup, hostName, entries);
		}
	}
	
	/** @return the entries of all AGENT_LEVEL groups that cover the given agent.
	 */
	public Collection<RegistryEntry> getAgentInstanceEntries(AgentInstance agent) {
		Collection<RegistryEntry> entries = new ArrayList<RegistryEntry>();
		addAgentInstanceEntries(mRootGroup, agent, entries);
		return entries;
	}
	
	/**
	 * Recursion stops at AGENT_LEVEL; coversAgent() decides which branches may hold a matching
	 * agent group.
	 */
	private void addAgentInstanceEntries(RegistryGroup group, AgentInstance agent, Collection<RegistryEntry> entries) {
		if (!group.coversAgent(agent))
			return;
			
		if (group.getLevel() == RegistryGroup.GroupLevel.AGENT_LEVEL)
			entries.addAll(group.getEntries());
		else {
			for (RegistryGroup subGroup : group.getSubGroups())
				addAgentInstanceEntries(subGroup, agent, entries);
		}
	}
}
