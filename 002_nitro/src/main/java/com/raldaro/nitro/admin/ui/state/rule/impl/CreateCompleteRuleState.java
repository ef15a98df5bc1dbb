/*
 * Holds the UI state for a rule being created: a brand-new RuleWrapper assigned at construction,
 * one substate object per creation tab, permission flags, scoped instances and the severity
 * indices used when copying between severity tabs. Each tab substate is built with a reference
 * back to this object, and setCurrentSubstate chooses which one getCurrentSubstate returns. The
 * variable-name getters combine the rule's predefined variables with expression and message names,
 * so each severity tab and its message editor get the names they may reference. The JSON methods
 * turn action, parameter and registry-variable data for one severity into strings for the browser;
 * those that read the current substate require the severity tab to be current.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableInfoWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionParameterHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.SeverityRuleHelper;
import com.raldaro.nitro.admin.ui.state.rule.CreateRuleSubstate;
import com.raldaro.nitro.admin.ui.state.rule.DomainQueryConditionState;
import com.raldaro.nitro.admin.ui.state.rule.RuleExpressionInterface;
import com.raldaro.nitro.admin.ui.state.rule.SeverityExpressionInterface;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateFirePreventionState;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateRuleDefinitionState;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateRuleVariableState;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateScheduleState;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateSeverityState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.rule.Expression;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;
import com.raldaro.nitro.service.sl.interfaces.rule.SimpleRule;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CreateCompleteRuleState extends DomainQueryConditionState
	implements RuleExpressionInterface, SeverityExpressionInterface
{
	private static final LogCategory CAT = LogCategory.getInstance(CreateCompleteRuleState.class);

	/**
	 * One slot per CREATESUBTAB value, indexed by ordinal; currentSubstate is an index into this
	 * array and setCurrentSubstate only accepts values within its bounds.
	 */
	private CreateRuleSubstate[] substates =
		new CreateRuleSubstate[RuleActionConstants.CREATESUBTAB.values().length];

	private int currentSubstate = 0;

	private String newRuleId;

	// permissions flags
	private boolean canRead = false;
	private boolean canWrite = false;
	private boolean canFinish = false;

	// Used to render scoped instances
	private HashMap scopedInstances = new HashMap(4);

	// Used for copying between severity tabs
	private int copySrcSeverity = -10;
	/**
	 * Together with copySrcSeverity, starts at -10, the same value resetCopySrcTargetSeverity
	 * restores; the setters store any int without checking it.
	 */
	private int copyTargetSeverity = -10;
	private Set<String> mCurrentlyAvailableScripts;

	public CreateCompleteRuleState(HashMap<String, String> allSchedules, Set<String> allActions,
		Set<String> cartridgeNames,
		HashMap<String, Set<String>> propertyList, Set<String> currentlyAvailableScripts,
		Locale locale)
	{
		super(locale);

		// The reference is stored as given, and getCurrentlyAvailableScripts returns this same
		// reference.
		mCurrentlyAvailableScripts = currentlyAvailableScripts;

		// Set up the substates.
		substates[RuleActionConstants.CREATESUBTAB.DEFINITION.ordinal()] =
			new CreateRuleDefinitionState(this, cartridgeNames, propertyList);
		// Each substate is constructed with this object; only the definition tab also receives the
		// cartridge names and the property list.
		substates[RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal()] =
			new CreateSeverityState(this);
		substates[RuleActionConstants.CREATESUBTAB.SCHEDULE.ordinal()] =
			new CreateScheduleState(this);
		substates[RuleActionConstants.CREATESUBTAB.FIRE_PREVENTION.ordinal()] =
			new CreateFirePreventionState(this);
		substates[RuleActionConstants.CREATESUBTAB.VARIABLE.ordinal()] =
			new CreateRuleVariableState(this);

		// Now assign ourselves a brand new rule.
		assignRule(new RuleWrapper(allSchedules, getLocale()));
	}

	public Set<String> getCurrentlyAvailableScripts()
	{
		return mCurrentlyAvailableScripts;
	}

	public CreateRuleSubstate getCurrentSubstate()
	{
		return substates[currentSubstate];
	}

	public void setCurrentSubstate(int substateIndex)
	{
		// An out-of-range index is ignored and the previous tab stays current; the severity
		// refresh below still runs for whichever tab is current.
		if (substateIndex >= 0 && substateIndex < substates.length)
		{
			currentSubstate = substateIndex;
		}

		CreateRuleSubstate cState = getCurrentSubstate();

		// Runs on every call while the severity tab is current, including repeated selection of
		// the same tab.
		if (cState instanceof CreateSeverityState)
		{
			((CreateSeverityState) cState).updateRuleVarInfo();
		}

	}

	public String getNewRuleId()
	{
		return newRuleId;
	}

	public void setNewRuleId(String newRuleId)
	{
		this.newRuleId = newRuleId;
	}

	public boolean getCanRead()
	{
		return canRead;
	}

	public void setCanRead(boolean canRead)
	{
		this.canRead = canRead;
	}

	public boolean getCanWrite()
	{
		return canWrite;
	}

	public void setCanWrite(boolean canWrite)
	{
		this.canWrite = canWrite;
	}

	// Returns the only severity object used in simple rules
	public SeverityRuleHelper getSimpleRuleHelper()
	{
		return getSeverityRuleHelper(Severity.SEVERITY_FIRE);
	}

	// Returns a list of all currently configured severity objects
	public ArrayList<SeverityRuleHelper> getCurrentlyConfigured()
	{
		// Order is fatal, critical, warning; a level is included only when it exists and its
		// use-this-condition flag is set, so an empty list means none qualify, and each getter's
		// result is cast to SeverityRuleHelper.
		ArrayList<SeverityRuleHelper> cHelpers = new ArrayList<>();

		// See which conditions have objects and are enabled.
		if (getRule().getHasFatal() && getRule().getFatal().getUseThisCondition())
		{
			cHelpers.add((SeverityRuleHelper) getRule().getFatal());
		}

		if (getRule().getHasCritical() && getRule().getCritical().getUseThisCondition())
		{
			cHelpers.add((SeverityRuleHelper) getRule().getCritical());
		}

		if (getRule().getHasWarning() && getRule().getWarning().getUseThisCondition())
		{
			cHelpers.add((SeverityRuleHelper) getRule().getWarning());
		}

		return cHelpers;
	}

	/**
	 * @return Returns the canFinish.
	 */
	public boolean getCanFinish()
	{
		return canFinish;
	}

	/**
	 * @param canFinish
	 *            The canFinish to set.
	 */
	public void setCanFinish(boolean canFinish)
	{
		this.canFinish = canFinish;
	}

	public HashMap getScopedInstances()
	{
		return scopedInstances;
	}

	public boolean getHasScopingQuery()
	{
		// Null, empty and whitespace-only queries all count as no scoping query; for example "  "
		// trims to "" and gives false.
		if (getRule().getDomainQueryOriginal() == null ||
			getRule().getDomainQueryOriginal().trim().equals(""))
		{
			return false;
		}
		return true;
	}

	public boolean getHasInstances()
	{
		// A null map, which setScopedInstances can store, is treated the same as an empty one.
		if (scopedInstances == null || scopedInstances.size() == 0)
		{
			return false;
		}
		return true;
	}

	public void setScopedInstances(HashMap scopedInstances)
	{
		this.scopedInstances = scopedInstances;
	}

	private Set<String> getCommonVariables()
	{
		// Callers go on to add names to this set, so each call starts from the set returned by
		// CollectionFactory.getSet() plus the predefined names; a null predefined set leaves it
		// empty.
		Set<String> rtnSet = CollectionFactory.getSet();
		if (getRule().getRule().getPreDefinedVariableNames() != null)
		{
			rtnSet.addAll(getRule().getRule().getPreDefinedVariableNames());
		}

		return rtnSet;
	}

	private Set<String> getCommonVariablesForSeverity()
	{
		Set<String> rtnSet = getCommonVariables();
		// Adds rule-level expression names and message names; a name appearing in both collapses
		// to one entry because the result is a set.
		if (getRule().getRule().getExpressions() != null)
		{
			for (Expression ex : getRule().getRule().getExpressions())
			{
				rtnSet.add(ex.getName());
			}
		}
		if (getRule().getRule().getMessages() != null)
		{
			for (Message ex : getRule().getRule().getMessages())
			{
				rtnSet.add(ex.getName());
			}
		}

		return rtnSet;
	}

	public Set<String> getScopedVariables()
	{
		return getCommonVariables();
	}

	public Set<String> getScopedVariablesForMessage()
	{
		Set<String> rtnSet = getCommonVariables();
		// Adds rule-level expression names but, unlike the severity variants, no message names.
		rtnSet = addExpressionNames(getRule().getRule().getExpressions(), rtnSet);
		return rtnSet;
	}

	private Set<String> addExpressionNames(Set<Expression> eps, Set<String> orgSet)
	{
		// Adds into orgSet itself and returns it; a null or empty eps leaves it unchanged.
		if (eps != null && eps.size() > 0)
		{
			for (Expression ex : eps)
			{
				orgSet.add(ex.getName());
			}
		}
		return orgSet;
	}

	public Set<String> getCriticalScopedVariables()
	{
		return getCommonVariablesForSeverity();
	}

	public Set<String> getCriticalScopedVariablesForMessage()
	{
		Set<String> rtnSet = getCommonVariablesForSeverity();
		// The critical level's own expressions are added only for SeverityFamilyRule rules; for
		// any other rule the result equals getCriticalScopedVariables.
		if (getRule().getRule() instanceof SeverityFamilyRule)
		{
			rtnSet =
				addExpressionNames(((SeverityFamilyRule) getRule().getRule()).getCritical()
					.getExpressions(), rtnSet);
		}
		return rtnSet;
	}

	public Set<String> getFatalScopedVariables()
	{
		return getCommonVariablesForSeverity();
	}

	public Set<String> getFatalScopedVariablesForMessage()
	{
		Set<String> rtnSet = getCommonVariablesForSeverity();
		// Same pattern as critical: fatal expressions are added only for SeverityFamilyRule rules.
		if (getRule().getRule() instanceof SeverityFamilyRule)
		{
			rtnSet =
				addExpressionNames(((SeverityFamilyRule) getRule().getRule()).getFatal()
					.getExpressions(), rtnSet);
		}
		return rtnSet;
	}

	public Set<String> getFireScopedVariables()
	{
		return getCommonVariablesForSeverity();
	}

	public Set<String> getFireScopedVariablesForMessage()
	{
		Set<String> rtnSet = getCommonVariablesForSeverity();
		// Fire expressions are added only when the rule is a SimpleRule.
		if (getRule().getRule() instanceof SimpleRule)
		{
			rtnSet =
				addExpressionNames(((SimpleRule) getRule().getRule()).getFire().getExpressions(),
					rtnSet);
		}
		return rtnSet;
	}

	public Set<String> getNormalScopedVariables()
	{
		return getCommonVariablesForSeverity();
	}

	public Set<String> getNormalScopedVariablesForMessage()
	{
		Set<String> rtnSet = getCommonVariablesForSeverity();
		// Normal expressions are added only for SeverityFamilyRule rules.
		if (getRule().getRule() instanceof SeverityFamilyRule)
		{
			rtnSet =
				addExpressionNames(((SeverityFamilyRule) getRule().getRule()).getNormal()
					.getExpressions(), rtnSet);
		}
		return rtnSet;
	}

	public Set<String> getUndefinedScopedVariables()
	{
		return getCommonVariablesForSeverity();
	}

	public Set<String> getUndefinedScopedVariablesForMessage()
	{
		Set<String> rtnSet = getCommonVariablesForSeverity();
		// Unlike the other levels, getUndefined() is dereferenced with no rule-type check, so
		// every rule reaching this method must return a non-null undefined level.
		rtnSet = addExpressionNames(getRule().getRule().getUndefined().getExpressions(), rtnSet);
		return rtnSet;
	}

	public Set<String> getWarningScopedVariables()
	{
		return getCommonVariablesForSeverity();
	}

	public Set<String> getWarningScopedVariablesForMessage()
	{
		Set<String> rtnSet = getCommonVariablesForSeverity();
		// Warning expressions are added only for SeverityFamilyRule rules.
		if (getRule().getRule() instanceof SeverityFamilyRule)
		{
			rtnSet =
				addExpressionNames(((SeverityFamilyRule) getRule().getRule()).getWarning()
					.getExpressions(), rtnSet);
		}
		return rtnSet;
	}

	@Override
	public Set<String> getPreDefinedVariables()
	{
		Set<String> result = null;
		try
		{
			// Any exception from the lookup is logged at debug level and then treated like a null
			// result.
			result = getRule().getRule().getPreDefinedVariableNames();
		}
		catch (Exception e)
		{
			CAT.debug("error retrieving predifined vars", e);
		}
		// A failed or null lookup is replaced by the set from CollectionFactory.getSet().
		if (result == null)
			result = CollectionFactory.getSet();
		return result;
	}

	public int getCopySrcSeverity()
	{
		return copySrcSeverity;
	}

	public void setCopySrcSeverity(int copySrcSeverity)
	{
		this.copySrcSeverity = copySrcSeverity;
	}

	public int getCopyTargetSeverity()
	{
		return copyTargetSeverity;
	}

	public void setCopyTargetSeverity(int copyTargetSeverity)
	{
		this.copyTargetSeverity = copyTargetSeverity;
	}

	public void resetCopySrcTargetSeverity()
	{
		copySrcSeverity = -10;
		copyTargetSeverity = -10;
	}

	public String getExitAndFireJSonArray(String cInd, int severityLevel, ActionService actionS)
	{
		// The severity is passed on as text, so severityLevel 3 reaches the action helper as "3".
		return getRule().getSeverityWrapper(severityLevel).getActionHelper().getExitAndFireJSonArray(cInd,
			String.valueOf(severityLevel), actionS);
	}

	public String getActionParamJSonArray(String cId, int severityLevel)
	{
		// The cast requires the severity tab to be the current substate; with any other tab
		// current it throws ClassCastException.
		ActionParameterHelper hp = ((CreateSeverityState) getCurrentSubstate()).getActionParameterHelper(severityLevel);
		return hp.getJsonParameters(true, cId, severityLevel);
	}


	public String getActionParamListForScriptViaJSon(String jsonString, int severityLevel)
	{
		ActionParameterHelper hp = ((CreateSeverityState) getCurrentSubstate()).getActionParameterHelper(severityLevel);
		JSONArray paramList = hp.getActionParamListForScriptViaJSon();
		// Both lists are built from this severity's helper before the input string is parsed, so
		// they are returned whatever the string holds.
		JSONArray ruleVarList = hp.getExpressionListForScriptViaJSon(getPreDefinedVariableNames());

		// comma separated: cInd, paramInd, pageY, pageX, shouldGetRegVars
		StringTokenizer tkn = new StringTokenizer(jsonString, ",");
		String cInd = null;
		if (tkn.hasMoreElements())
		{
			cInd = tkn.nextToken().trim();
		}
		String paramInd = null;
		if (tkn.hasMoreElements())
		{
			paramInd = tkn.nextToken().trim();
		}
		String pageY = null;
		if (tkn.hasMoreElements())
		{
			pageY = tkn.nextToken().trim();
			// The literal text null, in any letter case, becomes a Java null here, and likewise
			// for pageX below.
			if (pageY.trim().equalsIgnoreCase("null"))
			{
				pageY = null;
			}
		}
		String pageX = null;
		if (tkn.hasMoreElements())
		{
			pageX = tkn.nextToken().trim();
			if (pageX.trim().equalsIgnoreCase("null"))
			{
				pageX = null;
			}
		}

		boolean shouldGetRegVars = false;
		if (tkn.hasMoreElements())
		{
			String bValue = tkn.nextToken();
			// Only a case-insensitive "true" enables registry variables; any other text leaves the
			// flag false.
			if (bValue.trim().equalsIgnoreCase("true"))
			{
				shouldGetRegVars = true;
			}
		}

		JSONObject returnObject = new JSONObject();
		returnObject.put("paramList", paramList);
		returnObject.put("ruleVarList", ruleVarList);
		returnObject.put("hasRegVars", shouldGetRegVars);
		// The nine typed lists are copied key by key from the helper's result, and only when
		// registry variables were requested.
		if (shouldGetRegVars)
		{
			JSONObject registryVarList = hp.getRegistryVarsForScriptViaJSon();
			returnObject.put("listOfBoolean", registryVarList.get("listOfBoolean"));
			returnObject.put("listOfString", registryVarList.get("listOfString"));
			returnObject.put("listOfDouble", registryVarList.get("listOfDouble"));
			returnObject.put("listOfLong", registryVarList.get("listOfLong"));
			returnObject.put("listOfInteger", registryVarList.get("listOfInteger"));
			returnObject.put("listOfNumber", registryVarList.get("listOfNumber"));
			returnObject.put("listOfTimestamp", registryVarList.get("listOfTimestamp"));
			returnObject.put("listOfDate", registryVarList.get("listOfDate"));
			returnObject.put("listOfObject", registryVarList.get("listOfObject"));
		}
		// cInd and paramInd must be integer text when present, since new Integer throws
		// NumberFormatException otherwise; for example "2,0,null,140,true" gives cInd 2, paramInd
		// 0, pageY null, pageX "140" and hasRegVars true.
		returnObject.put("cInd", cInd == null ? null : new Integer(cInd));
		returnObject.put("paramInd", paramInd == null ? null : new Integer(paramInd));
		returnObject.put("pageX", pageX);
		returnObject.put("pageY", pageY);
		returnObject.put("severityLevel", severityLevel);
		return returnObject.toString();
	}

	public String getSortedVariablesForScriptViaJSon(String cInd, int severityLevel)
	{
		JSONObject returnObject = new JSONObject();
		JSONArray returnVariables = new JSONArray();

		// Each row has three cells: the name inside a tooltip span, the simple class name of the
		// value type, and the default value inside a tooltip span, or null when there is no
		// default.
		for (RegistryVariableInfoWrapper wp : ((CreateSeverityState) getCurrentSubstate()).getSortedVariableList())
		{
			JSONArray contentArray = new JSONArray();
			String ll = wp.getName() == null ? "" : EditAllSeveritiesState.escapeMarkup(wp.getName());
			// The name and the default value are escaped before they are inserted into markup.
			contentArray.add("<span ext:qtip2=\"" + ll + "\">" + ll + "</span>");
			contentArray.add(wp.getValueClass().getSimpleName());
			ll = wp.getNonJavascriptGlobalDefaultValueString();
			if (ll != null)
			{
				contentArray.add("<span ext:qtip2=\"" + wp.getXmlEscapedNonJavascriptDefaultValueString() + "\">" + EditAllSeveritiesState.escapeMarkup(ll) + "</span>");
			}
			else
			{
				contentArray.add(null);
			}
			returnVariables.add(contentArray);
		}

		returnObject.put("variableList", returnVariables);
		// cInd goes out as the given string, unlike the integer parsing in
		// getActionParamListForScriptViaJSon, and the severity is stored under the key cSev.
		returnObject.put("cInd", cInd);
		returnObject.put("cSev", severityLevel);

		return returnObject.toString();
	}
}
