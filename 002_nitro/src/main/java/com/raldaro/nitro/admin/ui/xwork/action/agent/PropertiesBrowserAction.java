/*
 * Backs the agent property browser page by holding one PropertyPath, set from the request, that
 * every getter reads. An InstancePropertyPath names specific agent ids, while any other path
 * carries only an adapter and a type. execute() can replace that path with one limited to agents
 * carrying a given tag, so it must run before the view reads the getters. The getters turn the
 * path into plain strings or JSON arrays, looking agents up through the injected AgentService and
 * config models through AgentPropertyService.
 */
package com.raldaro.nitro.admin.ui.xwork.action.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPropertyService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.agent.InstancePropertyPath;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPath;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPathBuilder;
import com.raldaro.nitro.service.sl.interfaces.tagging.TaggingService;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

public class PropertiesBrowserAction extends QuestActionSupport {

	private static final LogCategory CAT = LogCategory
			.getInstance(PropertiesBrowserAction.class);

	/**
	 * Shared by every getter and replaced by execute() when a tag is given; it may be null, and
	 * each getter falls back to a default value in that case.
	 */
	protected PropertyPath mPropertyPath = null;
	private String mTag;

	private TaggingService mAgentTaggingService;
	protected AgentService mAgentService;
	protected AgentPropertyService mAgentPropertyService;

	public PropertyPath getPropertyPath() {
		return mPropertyPath;
	}

	public void setPropertyPath(PropertyPath propertyPath) {
		this.mPropertyPath = propertyPath;
	}

	/**
	 * Example: an instance path with ids {a, b} gives "multiple", with {a} or with no ids gives
	 * "instance", and a null or non-instance path gives "browser".
	 */
	public String getPathMode() {
		String result = "browser";
		if (mPropertyPath != null && mPropertyPath instanceof InstancePropertyPath) {
			if (((InstancePropertyPath)mPropertyPath).getIds().size() > 1) {
				return "multiple";
			} else {
				return "instance";
			}
		}
		return result;
	}

	/**
	 * Gives "true" only for an instance path with exactly one id where at least one config model
	 * found for it is private. Paths with several agents, type-only paths and lookup failures all
	 * give "false"; failures are logged rather than thrown.
	 */
	public String getPropertiesArePrivate() {
		boolean result = false;
		try {
			if (mPropertyPath != null &&
					mPropertyPath instanceof InstancePropertyPath &&
					((InstancePropertyPath) mPropertyPath).getIds().size() == 1) {
				for (PersistableConfigModel config : mAgentPropertyService.findConfigModels(mPropertyPath)) {
					if (config.isPrivate()) {
						result = true;
					}
				}
			}
		} catch (Exception e) {
			CAT.errorUnexpected("Error while checking privacy of properties for agent.", e);
		}

		return result ? "true" : "false";
	}

	/**
	 * Each row is [id, name, hostname, typeId, tags as a JSON string]. Agent ids that findById
	 * cannot resolve are skipped, so the row count can be lower than the id count.
	 */
	public String getPathAgents() {
		final JSONArray result = new JSONArray();
		if (mPropertyPath != null && mPropertyPath instanceof InstancePropertyPath) {
			final Collection<String> ids = ((InstancePropertyPath)mPropertyPath).getIds();
			JSONArray agentDetails = null;
			// With more than one agent a pseudo-row for the type default comes first, with empty
			// id, hostname and tags, so the page can offer the type-wide settings.
			if (ids.size() > 1) {
				agentDetails = new JSONArray();
				agentDetails.add("");
				agentDetails.add("Default for type " + mPropertyPath.getTypeId());
				agentDetails.add("");
				agentDetails.add(mPropertyPath.getTypeId());
				agentDetails.add("");
				result.add(agentDetails);
			}
			final ArrayList<JSONArray> forSorting = new ArrayList<JSONArray>();
			for (String id : ids) {
				Agent agent = mAgentService.findById(id);
				if (agent != null) {
					agentDetails = new JSONArray();
					agentDetails.add(agent.getId());
					agentDetails.add(agent.getName());
					agentDetails.add(agent.getHostname());
					agentDetails.add(agent.getTypeId());
					// The tags are stored as a serialized string, so the fifth cell is text and
					// not a nested array.
					agentDetails.add(new JSONArray().element(agent.getTags()).toString());
					forSorting.add(agentDetails);
				}
			}
			// Only the agent rows are sorted, case-insensitively by name (cell 1), so the default
			// row added above stays first.
			Collections.sort(forSorting, new Comparator<JSONArray>()
			{
			    @Override
				public int compare(final JSONArray jsonArray1, final JSONArray jsonArray2)
			    {
			        return jsonArray1.getString(1).compareToIgnoreCase(jsonArray2.getString(1));
			    }
			});
			result.addAll(forSorting);
		}
		return result.toString();
	}

	public String getPathAgentIds() {
		final JSONArray result = new JSONArray();
		if (mPropertyPath != null && mPropertyPath instanceof InstancePropertyPath) {
			for (String id : ((InstancePropertyPath)mPropertyPath).getIds()) {
				result.add(id);
			}
		}
		return result.toString();
	}

	/**
	 * Gives "0" when there is no instance path or it has no ids. With several ids it gives
	 * whichever id the set's iterator yields first.
	 */
	public String getPathAgentId() {
		String result = "0";
		if (mPropertyPath != null && mPropertyPath instanceof InstancePropertyPath) {
			final Set<String> ids = ((InstancePropertyPath)mPropertyPath).getIds();
			if (ids.size() > 0) {
				result = ids.iterator().next();
			}
		}
		return result;
	}

	public String getPathAdapterId() {
		if (mPropertyPath != null) {
			return mPropertyPath.getAdapterId();
		}
		return "";
	}

	public String getPathAgentType() {
		if (mPropertyPath != null) {
			return mPropertyPath.getTypeId();
		}
		return "";
	}

	/**
	 * Narrowing needs a non-empty tag and an existing path. If no agent carries the tag,
	 * mPropertyPath becomes null and the getters fall back to their defaults.
	 */
	@Override
	public String execute() {
		if (mTag != null && mTag.length() > 0 && mPropertyPath != null) {
			mPropertyPath = pathToAgentsWithTag(mTag, mPropertyPath);
		}
		return SUCCESS;
	}

	/** <br>Description:
	 *  <br> 	- Create a new propertypath for the agents with the given tag
	 */
	private PropertyPath pathToAgentsWithTag(String tag,
			PropertyPath propertyPath) {
		// Stays null when the tagging service finds no ids for the tag (null or empty set);
		// otherwise a new path is built even if no tagged agent matches.
		PropertyPath result = null;
		final Set<String> ids = mAgentTaggingService.findIdsWithTag(tag);
		if (ids != null && ids.size() > 0) {
			final String adapter = propertyPath.getAdapterId();
			final String type = propertyPath.getTypeId();
			final Map<String, Agent> agents = mAgentService.findByIds(ids);
			final Set<String> matchingIds = CollectionFactory.getSet();
			for (Agent agent : agents.values()) {
				// The path's adapter id is compared with the agent namespace. Example: tag ids
				// {a1, a2}, where a1 has the path's adapter and type and a2 has another type, give
				// a path with ids {a1}.
				if (adapter.equals(agent.getAgentNamespace()) && type.equals(agent.getTypeId())) {
					matchingIds.add(agent.getId());
				}
			}

			final PropertyPathBuilder propertyPathBuilder = mAgentPropertyService.getPropertyPathBuilder();
			// Reset comes before the setters so no values from an earlier use of the builder carry
			// into this path.
			propertyPathBuilder.reset();
			propertyPathBuilder.setAdapterId(adapter);
			propertyPathBuilder.setTypeId(type);
			propertyPathBuilder.setIds(matchingIds);
			result = propertyPathBuilder.buildPropertyPath();
		}
		return result;
	}

	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public void setAgentTaggingService(TaggingService agentTaggingService) {
		this.mAgentTaggingService = agentTaggingService;
	}

	/** <br>Description:
	 *  <br>  - Find all the tags for the currently selected agents
	 *        - Doesn't cover groups
	 */
	public Set<String> getTags() {
		// The set is the union of the tags of every resolvable agent on an instance path, so
		// duplicates collapse. It is empty for a null or type-only path.
		final Set<String> tags = new HashSet<String>(3);

		if (mPropertyPath != null && mPropertyPath instanceof InstancePropertyPath) {
			JSONArray agentDetails = null;
			final Collection<String> ids = ((InstancePropertyPath)mPropertyPath).getIds();
			for (String id : ids) {
				Agent agent = mAgentService.findById(id);
				if (agent != null) {
					tags.addAll(agent.getTags());
				}
			}
		}
		return tags;
	}

	public String getPathAsString() {
		// Gives an empty string instead of null when no path is set.
		return (mPropertyPath != null ? mPropertyPath.getPathAsString() : "");
	}

	public void setAgentService(AgentService agentService) {
		this.mAgentService = agentService;
	}

	public void setAgentPropertyService(AgentPropertyService agentPropertyService) {
		this.mAgentPropertyService = agentPropertyService;
	}

}
