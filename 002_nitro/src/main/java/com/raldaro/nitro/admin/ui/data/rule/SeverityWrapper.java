/*
 * Edit model for one severity level of a rule: it holds the working condition, alarm message,
 * action mappings and enabled status, and writes them into the wrapped severity on save.
 * setSeverity must be called before the save and action methods, which dereference the severity.
 * It also snapshots the severity's condition, expressions, messages, actions and message text,
 * which getOriginalSeverity writes back to discard edits. Action edits go through an ActionHelper
 * whose fire and exit sets are copied to the severity after each change. Condition text and
 * topology lookups go through a ConditionHelpHelper made on the first setCondition call.
 */
package com.raldaro.nitro.admin.ui.data.rule;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.common.scoping.ObjectInfo;
import com.raldaro.nitro.admin.ui.data.common.scoping.PropertyInfo;
import com.raldaro.nitro.admin.ui.data.common.scoping.TopologyInfo;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionMappingWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ConditionHelpHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.SeverityRuleHelper;
import com.raldaro.nitro.admin.ui.data.rule.impl.SeverityStatus;
import com.raldaro.nitro.admin.ui.data.rule.impl.SeverityTabStateHolder;
import com.raldaro.nitro.admin.ui.state.rule.ConditionStateObject;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.Expression;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.UnconditionalSeverity;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SeverityWrapper extends ConditionStateObject
{
  private int severityLevel;

  private String condition;

  private String alarmMessage;

  private String defaultAlarmMessage;

  protected ConditionHelpHelper conditionHelper;

  private ActionHelper actionHelper;

  private UnconditionalSeverity severity;

  private SeverityTabStateHolder tabStateHolder;

  private boolean hasUnsavedChanges;

  /**
   * Original data, used to hold the original data and also for discard changes.
   */
  private Set<Message> messagesOriginal;

  private Set<Expression> expressionsOriginal;

  private Set<ActionMapping> exitActionMappingsOriginal;

  private Set<ActionMapping> fireActionMappingsOriginal;

  private String conditionOriginal;

  private String severityMessageOriginal;

  private SeverityStatus severityStatus;

  public SeverityWrapper(int severityLevel, Locale mLocale)
  {
    super(mLocale);
    hasUnsavedChanges = false;
    tabStateHolder = new SeverityTabStateHolder();

    this.severityLevel = severityLevel;
    // The fire level starts with both status flags true and every other level with both false.
    if (severityLevel == Severity.SEVERITY_FIRE)
    {
      severityStatus = new SeverityStatus(severityLevel, true, true);
    }
    else
    {
      severityStatus = new SeverityStatus(severityLevel, false, false);
    }

    // Built with null sets so actionHelper is never null, even before setActions supplies real
    // mappings.
    actionHelper = new ActionHelper(null, null);
  }

  /**
   * Needs setSeverity to have run first, as severity is dereferenced directly.
   */
  public void updateFireAction(Set<ActionMapping> fireAction)
  {
    severity.setFireActionMappings(fireAction);
  }

  public void updateExitAction(Set<ActionMapping> exitAction)
  {
    severity.setExitActionMappings(exitAction);
  }

  public ActionMappingWrapper addAction(Set<String> allActions)
  {
    // A null wrapper from the helper means nothing was added, so the severity keeps its current
    // sets.
    ActionMappingWrapper newWrapper = actionHelper.addNew(severity, allActions);
    if (newWrapper != null)
    {
      // The helper's full exit and fire sets replace the severity's, keeping the two in step after
      // each add or delete.
      severity.setExitActionMappings(actionHelper.getExitActionHandlers());
      severity.setFireActionMappings(actionHelper.getFireActionHandlers());

      return newWrapper;
    }
    else
    {
      return null;
    }
  }

  public boolean deleteAction()
  {
    if (actionHelper.deleteSelected())
    {
      severity.setExitActionMappings(actionHelper.getExitActionHandlers());
      severity.setFireActionMappings(actionHelper.getFireActionHandlers());
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean saveCondition()
  {
    // Returns false only when no severity is attached; both other branches return true.
    if (getSeverity() != null)
    {
      if (getSeverity() instanceof ConditionalSeverity)
      {
        // An enabled severity with a blank condition leaves the severity untouched but still
        // returns true. Example: enabled with condition "  " trims to "", so nothing is written. A
        // disabled severity stores its condition whatever it holds.
        if ((severityStatus.isEnabled() && (getCondition() != null) && !getCondition().trim().equals(""))
            || !severityStatus.isEnabled())
        {
          ((ConditionalSeverity) severity).setCondition(getCondition());
          severity.setDisabled(!severityStatus.isEnabled());
        }
        return true;
      }
      else
      {
        severity.setDisabled(!severityStatus.isEnabled());
        return true;
      }
    }
    else
    {
      return false;
    }
  }

  public void saveAlarmMessage()
  {
    // A null alarm message keeps the severity's current message rather than clearing it.
    if (alarmMessage != null)
    {
      severity.setSeverityMessage(alarmMessage);
    }
  }

  public void setActions(Set<ActionMapping> fireActions, Set<ActionMapping> exitActions)
  {
    // hasAction is true when either set holds at least one mapping, and false for null or empty
    // sets.
    setHasAction(((fireActions != null) && (fireActions.size() > 0)) || ((exitActions != null) && (exitActions.size() > 0)));
    if (actionHelper == null)
    {
      actionHelper = new ActionHelper(exitActions, fireActions);
    }
    else
    {
      // The helper is given the raw sets, nulls included; only the severity receives the empty-set
      // replacements below.
      actionHelper.init(exitActions, fireActions);
    }

    if (exitActions == null)
    {
      exitActions = Collections.EMPTY_SET;
    }
    if (fireActions == null)
    {
      fireActions = Collections.EMPTY_SET;
    }

    updateExitAction(exitActions);
    updateFireAction(fireActions);
  }

  public boolean getIsConditional()
  {
    // True for the fatal, critical, warning and fire levels and false for any other level.
    if (severityLevel == Severity.SEVERITY_FATAL)
    {
      return true;
    }
    else if (severityLevel == Severity.SEVERITY_CRITICAL)
    {
      return true;
    }
    else if (severityLevel == Severity.SEVERITY_WARNING)
    {
      return true;
    }
    else if (severityLevel == Severity.SEVERITY_FIRE)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public String getCondition()
  {
    // Null becomes "", so the escaping getters below never receive null.
    if (condition == null)
    {
      return "";
    }
    else
    {
      return condition;
    }
  }
  
  public String getConditionEscapedForDoubleQuote()
  {
    return Utility.getJavaScriptString(getCondition()).trim();
  }

  public String getConditionEscaped2()
  {
    return Utility.getInputEscaped(getCondition()).trim();
  }

  public String getConditionEscaped()
  {
    return Utility.getEscapeForGT_LT(getCondition()).trim();
  }

  /**
   * Unlike the other escaped variants, this one trims before escaping, not after.
   */
  public String getConditionXmlJavascriptString()
  {
    return Utility.getXmlJavaScriptString(getCondition().trim());
  }

  public void setCondition(String condition)
  {
    this.condition = condition;
    if (conditionHelper == null)
    {
      // Created lazily on the first call; the cast makes this instance be a SeverityRuleHelper at
      // runtime, or a ClassCastException follows.
      conditionHelper = new ConditionHelpHelper((SeverityRuleHelper) this, getLocale());
    }
    conditionHelper.setCondition(getCondition());
  }

  public ActionHelper getActionHelper()
  {
    return actionHelper;
  }

  public ConditionHelpHelper getConditionHelper()
  {
    return conditionHelper;
  }

  public int getSeverityLevel()
  {
    return severityLevel;
  }

  public UnconditionalSeverity getSeverity()
  {
    return severity;
  }

  public void setSeverity(UnconditionalSeverity mSeverity)
  {
    this.severity = mSeverity;
    // Non-conditional severities snapshot a null condition, and getOriginalSeverity only restores
    // a condition on conditional ones.
    this.conditionOriginal = mSeverity instanceof ConditionalSeverity ? ((ConditionalSeverity) mSeverity).getCondition()
        : null;
    // Snapshots are taken before any edits, so discarding restores the state at attach time.
    setSeverityExpressionAndMessage(mSeverity.getExpressions(), mSeverity.getMessages());
    // The action sets are copied into new HashSets so later changes to the severity's own sets
    // leave the snapshot as it was. A null set leaves any earlier snapshot in place.
    if (mSeverity.getExitActionMappings() != null)
    {
      exitActionMappingsOriginal = new HashSet<ActionMapping>(mSeverity.getExitActionMappings());
    }
    if (mSeverity.getFireActionMappings() != null)
    {
      fireActionMappingsOriginal = new HashSet<ActionMapping>(mSeverity.getFireActionMappings());
    }
    severityMessageOriginal = mSeverity.getSeverityMessage();
  }

  private void setSeverityExpressionAndMessage(Set<Expression> eSet, Set<Message> mSet)
  {

    // A null source clears the snapshot, while a non-null one refills the existing set in place
    // when there is one.
    if (mSet == null)
    {
      messagesOriginal = null;
    }
    else if (messagesOriginal == null)
    {
      messagesOriginal = new HashSet<Message>(mSet);
    }
    else
    {
      messagesOriginal.clear();
      messagesOriginal.addAll(mSet);
    }

    if (eSet == null)
    {
      expressionsOriginal = null;
    }
    else if (expressionsOriginal == null)
    {
      expressionsOriginal = new HashSet<Expression>(eSet);
    }
    else
    {
      expressionsOriginal.clear();
      expressionsOriginal.addAll(eSet);
    }

  }

  public UnconditionalSeverity getOriginalSeverity()
  {
    // Returns null when the level was originally disabled. Otherwise the snapshot is written back
    // into the same severity object, which is then returned.
    if (!severityStatus.isEnabledOriginal())
    {
      return null;
    }
    else
    {
      if (severity instanceof ConditionalSeverity)
      {
        ((ConditionalSeverity) severity).setCondition(conditionOriginal);
      }
      severity.setExpressions(expressionsOriginal);
      severity.setMessages(messagesOriginal);
      severity.setExitActionMappings(exitActionMappingsOriginal);
      severity.setFireActionMappings(fireActionMappingsOriginal);
      severity.setSeverityMessage(severityMessageOriginal);

      return severity;
    }
  }

  public boolean getUseThisCondition()
  {
    return severityStatus.isEnabled();
  }

  public void setUseThisCondition(boolean b)
  {
    severityStatus.setEnabled(b);
  }

  public boolean getUseThisConditionOriginal()
  {
    return severityStatus.isEnabledOriginal();
  }

  public void setUseThisConditionOriginal(boolean b)
  {
    severityStatus.setEnabledOriginal(b);
  }

  public SeverityStatus getSeverityStatus()
  {
    return severityStatus;
  }

  public void setSeverityStatus(SeverityStatus st)
  {
    // The given status is adopted only when none exists; in every case setStatus is then called
    // with it on the held status.
    if (severityStatus == null)
    {
      severityStatus = st;
    }
    severityStatus.setStatus(st);
  }

  public boolean getHasAction()
  {
    return hasAction;
  }

  /**
   * Declared among the accessors; it starts false and changes only through setHasAction, which
   * setActions calls.
   */
  private boolean hasAction = false;

  public void setHasAction(boolean b)
  {
    hasAction = b;
  }

  public boolean getHasExpression()
  {
    return hasExpression;
  }

  private boolean hasExpression = false;

  public void setHasExpression(boolean b)
  {
    hasExpression = b;
  }

  public String getAlarmMessage()
  {
    if (alarmMessage == null)
    {
      return "";
    }
    else
    {
      return alarmMessage;
    }
  }

  public String getAlarmMessageEscaped2()
  {
    return Utility.getInputEscaped(getAlarmMessage()).trim();
  }

  public String getAlarmMessageEscaped()
  {
    return Utility.getEscapeForGT_LT(getAlarmMessage()).trim();
  }

  public String getAlarmMessageXmlJavascriptString()
  {
    return Utility.getXmlJavaScriptString(getAlarmMessage().trim());
  }

  public void setAlarmMessage(String alarmMessage)
  {
    this.alarmMessage = alarmMessage;
  }

  public void setToDefaultAlarmMessage()
  {
    // With no default set, the message becomes null, so getAlarmMessage yields "" and
    // saveAlarmMessage writes nothing.
    setAlarmMessage(getDefaultAlarmMessage());
  }

  public void setDefaultAlarmMessage(String defaultAlarmMessage)
  {
    this.defaultAlarmMessage = defaultAlarmMessage;
  }

  public String getDefaultAlarmMessage()
  {
    return defaultAlarmMessage;
  }

  public SeverityTabStateHolder getTabStateHolder()
  {
    return tabStateHolder;
  }

  /**
   * Nothing in this class sets the flag to true, so callers keep it up to date.
   */
  public boolean getHasUnsavedChanges()
  {
    return hasUnsavedChanges;
  }

  public void setHasUnsavedChanges(boolean hasUnsavedChanges)
  {
    this.hasUnsavedChanges = hasUnsavedChanges;
  }

  public Set<String> getCurrentMetrics()
  {
    // conditionHelper exists only after setCondition has run, so the topology methods below must
    // come after it.
    TopologyInfo currentInfo = conditionHelper.getCurrentTopologyInfo();
    if (currentInfo != null)
    {
      return currentInfo.getMetrics();
    }
    else
    {
      return CollectionFactory.getSet();
    }
  }

  public Set<ObjectInfo> getCurrentInstances()
  {
    TopologyInfo currentInfo = conditionHelper.getCurrentTopologyInfo();
    if (currentInfo != null)
    {
      return currentInfo.getInstances();
    }
    else
    {
      return CollectionFactory.getSet();
    }
  }

  public Set<PropertyInfo> getCurrentProperties()
  {
    Set<ObjectInfo> currentInstances = getCurrentInstances();
    if ((currentInstances == null) || (currentInstances.size() == 0))
    {
      return CollectionFactory.getSet();
    }
    else
    {
      // Properties come from whichever instance the set's iterator returns first; an empty
      // instance set yields an empty set.
      ObjectInfo oInfo = currentInstances.iterator().next();
      return oInfo.getPropertyList();
    }

  }

  public void setCurrentTopologyInfo(TopologyInfo currentTopologyInfo)
  {
    conditionHelper.setCurrentTopologyInfo(currentTopologyInfo);
  }

  public TopologyInfo getPropertyTopologyInfo()
  {
    return conditionHelper.getPropertyTopologyInfo();
  }

  public void setPropertyTopologyInfo(TopologyInfo propertyTopologyInfo)
  {
    conditionHelper.setPropertyTopologyInfo(propertyTopologyInfo);
  }
}
