/*
 * Builds a display snapshot of one rule for the rule list. The constructor copies name, scope
 * query, comments and id, derives the trigger type and rule type from the rule's flags, and stores
 * the caller's read, write and control rights. Only when read is allowed is the rule cast to the
 * service Rule interface and passed to setRule, which adds suspension, blackout and disabled state
 * with locale-formatted dates; otherwise these stay false or empty. The Short getters cut long
 * text to a font-measured width for the locale, and getTriggerTypeString looks up a localized
 * label.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.rule.rule.Rule;

import java.util.Locale;
import java.util.ResourceBundle;

public class RuleInfo {
  private Locale locale;
  private String name;
  private int type;
  private String domainQuery;
  private Rule.TriggerType triggerType;
  private String comments;
  private String id;
  private com.raldaro.nitro.service.sl.interfaces.rule.Rule ruleWrapper;
  /**
   * These suspension fields are filled only by setRule; without it they keep these defaults.
   */
  private boolean isRuleSuspended = false;
  private boolean isActionSuspended = false;
  private boolean isBlackout = false;
  private boolean isNoScope = false;
  private boolean isDisabled = false;
  private String actionSuspendedTill = "";
  private String ruleSuspendedTill = "";
  private boolean canRead;
  private boolean canWrite;
  private boolean canControl;

  public RuleInfo(com.raldaro.nitro.service.sl.interfaces.rule.RuleInfo rule, Locale mLocale, boolean mCanRead,
      boolean mCanWrite, boolean mCanControl) {

    // Locale is set first because setRule, called at the end, formats dates with it.
    this.setLocale(mLocale);
    this.setName(rule.getName());
    this.setDomainQuery(rule.getScopingQuery());

    // getDomainQuery maps null to an empty string, so trim is safe; a null or blank query marks
    // the rule as unscoped.
    if (getDomainQuery().trim().equals(""))
      isNoScope = true;

    // Checked in this order, so a rule reporting several kinds takes the first match; a rule
    // reporting none keeps a null trigger type, which is shown as the unknown label.
    if (rule.isDataDriven()) {
      this.setTriggerType(Rule.TriggerType.DATA_DRIVEN);
    } else if (rule.isTimeDriven()) {
      this.setTriggerType(Rule.TriggerType.TIME_DRIVEN);
    } else if (rule.isEventDriven()) {
      this.setTriggerType(Rule.TriggerType.SYSTEM_EVENT);
    }

    this.setComments(rule.getComments());
    this.setId(rule.getId());

    this.canRead = mCanRead;
    this.canWrite = mCanWrite;
    this.canControl = mCanControl;

    // Any other rule keeps type 0.
    if (rule.isSimple()) {
      this.setType(RuleActionConstants.RULE_SIMPLE);
    } else if (rule.isSeverityFamily()) {
      this.setType(RuleActionConstants.RULE_SEVERITY_FAMILY);
    }

    if (canRead)
      this.setRule((com.raldaro.nitro.service.sl.interfaces.rule.Rule) rule);
  }

  @Override
  public String toString() {
    // Writes one key=value pair per line, each ended by a newline.
    StringBuffer data = new StringBuffer();
    data.append("name=" + this.getName() + "\n");
    data.append("domainQuery=" + this.getDomainQuery() + "\n");
    data.append("type=" + this.getType() + "\n");
    data.append("triggerType=" + this.getTriggerType() + "\n");
    data.append("comments=" + this.getComments() + "\n");
    data.append("id=" + this.getId() + "\n");
    return data.toString();
  }

  public String getComments() {
    if (this.comments == null)
      return "";
    return comments;
  }

  private void setComments(String comments) {
    this.comments = comments;
  }

  /**
   * Long queries are cut by Utility.getShortString to the same limit, and " ..." is appended.
   */
  public String getDomainQueryShort() {
    if (getIsDomainQueryShort()) {
      return getDomainQuery();
    }

    return Utility.getShortString(RuleActionConstants.getFont(getLocale()), this.getDomainQuery(),
        RuleActionConstants.getMaxListCharDomainQuery(getLocale()))
        + " ...";
  }

  public boolean getIsDomainQueryShort() {
    // Short when the locale's limit is at least the query's width, as measured with the locale's
    // font by Utility.getStringLength.
    if (RuleActionConstants.getMaxListCharDomainQuery(getLocale()) >= Utility.getStringLength(RuleActionConstants
        .getFont(getLocale()), this.getDomainQuery())) {
      return true;
    }
    return false;
  }

  public String getDomainQuery() {
    if (this.domainQuery == null)
      return "";
    return domainQuery;
  }

  private void setDomainQuery(String domainQuery) {
    this.domainQuery = domainQuery;
  }

  public String getId() {
    return id;
  }

  private void setId(String mId) {
    this.id = mId;
  }

  public String getName() {
    return name;
  }

  public String getNameShort() {
    if (getIsNameShort()) {
      return getName();
    }
    return Utility.getShortString(RuleActionConstants.getFont(getLocale()), getName(), RuleActionConstants
        .getMaxListCharRuleName(getLocale()))
        + " ...";
  }

  /**
   * Apostrophes become the HTML entity &#39;; a null name passes through as null.
   */
  public String getNameShortE() {
    return getNameShort() == null ? null : getNameShort().replace("'", "&#39;");
  }

  /**
   * A null name counts as short, so getNameShort returns it unchanged as null.
   */
  public boolean getIsNameShort() {
    if (this.getName() == null) {
      return true;
    } else if (RuleActionConstants.getMaxListCharRuleName(getLocale()) >= Utility.getStringLength(RuleActionConstants
        .getFont(getLocale()), this.getName())) {
      return true;
    } else {
      return false;
    }
  }

  private void setName(String name) {
    this.name = name;
  }

  public String getTriggerTypeString() {
    // The bundle is loaded with this.locale on every call; a missing key throws
    // MissingResourceException.
    ResourceBundle labelBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.rule.RuleLabels", this.locale);
    String returnVal = "";
    if (triggerType == null) {
      returnVal = labelBundle.getString("triggertype_unknown");
    } else if (triggerType == Rule.TriggerType.DATA_DRIVEN) {
      returnVal = labelBundle.getString("triggertype_datadriven");
    } else if (triggerType == Rule.TriggerType.SCHEDULE_DRIVEN) {
      returnVal = labelBundle.getString("triggertype_scheduledriven");
    } else if (triggerType == Rule.TriggerType.SYSTEM_EVENT) {
      returnVal = labelBundle.getString("triggertype_eventdriven");
    } else if (triggerType == Rule.TriggerType.TIME_DRIVEN) {
      returnVal = labelBundle.getString("triggertype_timedriven");
    } else {
      returnVal = labelBundle.getString("triggertype_unknown");
    }

    return returnVal;
  }

  public Rule.TriggerType getTriggerType() {
    return triggerType;
  }

  private void setTriggerType(Rule.TriggerType triggerType) {
    this.triggerType = triggerType;
  }

  public int getType() {
    return type;
  }

  private void setType(int type) {
    this.type = type;
  }

  public com.raldaro.nitro.service.sl.interfaces.rule.Rule getRule() {
    return this.ruleWrapper;
  }

  /**
   * Public, so it can refresh an existing snapshot. Each call overwrites all suspension fields
   * from the given rule, and both dates go through the locale's date formatter, so locale must
   * already be set.
   */
  public void setRule(com.raldaro.nitro.service.sl.interfaces.rule.Rule ruleWrapper) {
    this.ruleWrapper = ruleWrapper;
    this.isActionSuspended = ruleWrapper.isActionsSuspended();
    this.isRuleSuspended = ruleWrapper.isAlarmsSuspended();
    this.actionSuspendedTill = RuleActionConstants.getDateFormatter(this.getLocale()).format(
        ruleWrapper.getActionsSuspendedTill());
    this.ruleSuspendedTill = RuleActionConstants.getDateFormatter(this.getLocale()).format(
        ruleWrapper.getAlarmsSuspendedTill());
    this.isDisabled = ruleWrapper.isSuspended();
    this.isBlackout = ruleWrapper.isBlackedOut();
  }

  public boolean getIsActionSuspended() {
    return isActionSuspended;
  }

  public boolean getIsRuleSuspended() {
    return isRuleSuspended;
  }

  public String getActionSuspendedTill() {
    return actionSuspendedTill;
  }

  public String getRuleSuspendedTill() {
    return ruleSuspendedTill;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  public boolean getIsBlackout() {
    return isBlackout;
  }

  public boolean getCanControl() {
    return this.canControl;
  }

  public boolean getCanRead() {
    return this.canRead;
  }

  public boolean getCanWrite() {
    return this.canWrite;
  }

  public boolean getIsNoScope() {
    return isNoScope;
  }

  /**
   * Empty when no rule was attached, as when the caller lacked read rights, or when the rule has
   * no cartridge name.
   */
  public String getCartridgeName() {
    if (ruleWrapper == null)
      return "";
    if (ruleWrapper.getCartridgeName() == null)
      return "";
    return ruleWrapper.getCartridgeName();
  }

  /**
   * Same fallbacks as getCartridgeName.
   */
  public String getCartridgeVersion() {
    if (ruleWrapper == null)
      return "";
    if (ruleWrapper.getCartridgeVersion() == null) {
      return "";
    }
    return ruleWrapper.getCartridgeVersion();
  }

  public boolean getIsDisabled() {
    return isDisabled;
  }

}
