package com.raldaro.nitro.admin.ui.state.rule.impl;

import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.TopologyObjectWrapper;
import com.raldaro.nitro.admin.ui.state.rule.DomainQueryState;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds the edit-page state for a rule's definition and scoping query, plus the change check used
 * before saving.
 */
public class EditDomainQueryState
	extends DomainQueryState
{
	// Used for domain query object selection
	private Set<String> cartridgeNames;
	private Set<TopologyObjectWrapper> topologyObjectList;
	private String topologyType;
	private String topologyObject;
	private Map<String, Set<String>> topologyProperties;

	// Used during the ui creation of the modify page to
	// smart focus user
	private boolean shouldFocus = false;

	// Used to indicate that single line conditions should fade to red
	// from a non successful validation
	private boolean strikeThrough = false;

	// Used to indicate whether the modify has been validated or not
	private boolean isValidated = false;

	// Used to help determine whether the name changed after any validation
	// (so that a name change does not revalidate the original name)
	private String originalName;

	public EditDomainQueryState(RuleWrapper rule, Set<String> cartridgeNames,
		Map<String, Set<String>> propertyList,
		Locale locale)
	{
		super(locale);
		setRule(rule);
		topologyProperties = propertyList;
		this.cartridgeNames = cartridgeNames;
		topologyObjectList = new TreeSet<>();
		// Kept so didNameChange compares against the name at load time, not the last validated
		// one.
		originalName = rule.getName();
	}

	/**
	 * Gets the renderTimeDrivenParameters attribute of the EditDomainQueryState object.
	 * Resets the firing interval when the rule is not time driven.
	 *
	 * @return The renderTimeDrivenParameters value
	 */
	public boolean getRenderTimeDrivenParameters()
	{
		// Any other trigger type zeroes the firing interval as a side effect of this getter;
		// getRule() must be non-null here, despite the check.
		if (getRule() != null && getRule().getTriggerType().equals("TIME_DRIVEN"))
		{
			return true;
		}

		getRule().getFiringInterval().setHour(0L);
		getRule().getFiringInterval().setMinute(0L);
		getRule().getFiringInterval().setSecond(0L);
		return false;
	}


	/**
	 * Gets the nameChange attribute of the EditDomainQueryState object
	 *
	 * @return The nameChange value
	 */
	public boolean didNameChange()
	{
		// Only the current name is trimmed, so an original name with surrounding spaces always
		// counts as changed.
		if (originalName.equals(getRule().getName().trim()))
		{
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.raldaro.nitro.admin.ui.state.rule.DomainQueryState#getIsDomainQuery()
	 */
	@Override
	public boolean getIsDomainQuery()
	{
		return true;
	}

	/**
	 * This method sets the scoping query based on the selected object.
	 */
	public void setDomainQueryBySelection()
	{
		// If null, don't even try
		if (topologyObject == null || topologyType == null)
		{
			return;
		}

		// These won't match, so if they do, it's "All Objects"
		if (getTopologyObject().equals(
				ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.rule.RuleLabels").getString(
					"rule_topologyselection_allobjects")))
		{
			// With no uniqueId filter, the query scopes to every object of the type.
			getRule().setDomainQuery(getTopologyType());

		}
		else
		{
			// Otherwise, scope to the selected object
			getRule().setDomainQuery(
				getTopologyType() + " where uniqueId='" + getTopologyObject()
					+ "'");
		}
	}

	public Set<TopologyObjectWrapper> getTopologyObjectList()
	{
		return topologyObjectList;
	}

	public void setTopologyObjectList(Set<TopologyObjectWrapper> topologyObjectList)
	{
		this.topologyObjectList = topologyObjectList;
	}


	public String getTopologyObject()
	{
		if (topologyObject == null)
		{
			return "";
		}
		return topologyObject;
	}


	public Set<String> getProperties()
	{
		// An unknown or null type yields an empty set rather than null.
		Set<String> returnProp = topologyProperties.get(topologyType);
		if (returnProp == null)
		{
			returnProp = new TreeSet<>();
		}

		return returnProp;
	}


	public void setTopologyObject(String topologyObject)
	{
		this.topologyObject = topologyObject;
	}


	public String getTopologyType()
	{
		if (topologyType == null)
		{
			return "";
		}
		return topologyType;
	}


	public void setTopologyType(String topologyType)
	{
		this.topologyType = topologyType;
	}

	public boolean getShouldFocus()
	{
		return shouldFocus;
	}

	public void setShouldFocus(boolean shouldFocus)
	{
		this.shouldFocus = shouldFocus;
	}

	public boolean getStrikeThrough()
	{
		return strikeThrough;
	}

	public void setStrikeThrough(boolean strikeThrough)
	{
		this.strikeThrough = strikeThrough;
	}


	public boolean getIsValidated()
	{
		return isValidated;
	}

	public void setIsValidated(boolean isValidated)
	{
		this.isValidated = isValidated;
	}


	public boolean isChanged(String tmpName, String tmpDescription, String tmpAlarmHelp,
		String trgrType, int tmpRecurrenceIntervalHour,
		int tmpRecurrenceIntervalMinute,
		int tmpRecurrenceIntervalSecond,
		boolean triggerWOData, String evtName,
		String tmpRuleScope,
		boolean isNoScopingQuery)
	{
		// Depending on what was passed in, a change may be confirmed
		// precisely, or it may be too ambiguous to tell.  Where a value
		// is unknown, no change is assumed for it.
		if (tmpName == null)
		{
			// A null name is treated as changed.
			return true;
		}
		if (!getRule().getRule().getName().equals(tmpName))
		{
			return true;
		}

		// getRule().getRule().getComments() is null for the rules that don't have a comments defined yet
		if (getRule().getRule().getComments() == null)
		{
			// don't assume a change occurred if we don't know precisely
			if (tmpDescription != null && !tmpDescription.trim().equals(""))
			{
				return true;
			}
		}
		// otherwise, tmpdescription needs to be trimmed and compared.
		else if (tmpDescription == null
			|| (!getRule().getRule().getComments().trim().equals(tmpDescription.trim())))
		{
			return true;
		}

		// again, null objects carry no assumptions.
		if (getRule().getRule().getHelp() == null)
		{
			if (tmpAlarmHelp != null && !tmpAlarmHelp.trim().equals(""))
			{
				return true;
			}
		}
		else if (tmpAlarmHelp == null
			|| (!getRule().getRule().getHelp().trim().equals(tmpAlarmHelp.trim())))
		{
			return true;
		}

		// trgrType must be non-null; only a mismatch with the rule's own trigger kind counts.
		if (getRule().getRule().isDataDriven() && !trgrType.equals("DATA_DRIVEN"))
		{
			return true;
		}
		else if (getRule().getRule().isTimeDriven() && !trgrType.equals("TIME_DRIVEN"))
		{
			return true;
		}
		else if (getRule().getRule().isEventDriven() && !trgrType.equals("EVENT_DRIVEN"))
		{
			return true;
		}


		// a change in whether a scoping query exists counts as a change
		if (getRule().getRule().getScopingQuery() != null
			&& !getRule().getRule().getScopingQuery().trim().equals(""))
		{
			if (isNoScopingQuery == true)
			{
				return true;
			}
		}
		else
		{
			if (isNoScopingQuery == false)
			{
				return true;
			}
		}

		// Reached only when both sides have a scoping query, so tmpRuleScope must be non-null
		// here.
		if (isNoScopingQuery == false
			&& !getRule().getRule().getScopingQuery().trim().equals(tmpRuleScope.trim()))
		{
			return true;
		}

		if (trgrType.equals("TIME_DRIVEN"))
		{
			// Compares in milliseconds: 1h 2m 3s gives 3600000 + 120000 + 3000 = 3723000.
			if (((tmpRecurrenceIntervalHour * 3600000L) +
				(tmpRecurrenceIntervalMinute * 60000L) + (tmpRecurrenceIntervalSecond * 1000L)) !=
				getRule().getFiringInterval().getTime())
			{
				return true;
			}
			if (getRule().getRule().isTriggerWithoutData() != triggerWOData)
			{
				return true;
			}
		}

		if (trgrType.equals("EVENT_DRIVEN"))
		{
			// again "null" objects create no assumptions
			if (getRule().getRule().getTriggeringEventName() != null)
			{
				if (evtName == null || evtName.trim().equals(""))
				{
					return true;
				}
				else
				{
					if (!getRule().getRule().getTriggeringEventName().trim()
						.equals(evtName.trim()))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public Set<String> getCartridgeNames()
	{
		return cartridgeNames;
	}
}
