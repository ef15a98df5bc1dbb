/*
 * Holds shared constants for the rule administration UI: string keys for Struts2 outcomes, request
 * parameters, session attributes, services and resource bundles, plus integer codes for rule
 * types, statuses, helper options and operations. A static initializer fills a private list of
 * create-tab outcomes, which is then exposed as a read-only list. The static helper methods look
 * up locale-specific display settings in the rule UI config bundle on every call and parse the
 * numeric ones as integers. useFiltered combines a flag from a separate bundle with a system
 * property override. SCRIPT_UPLOAD_LOCATION is resolved once, when the class is initialized.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule;

import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Only static members are declared here, so callers read the values directly from the class and
 * never need an instance.
 */
public class RuleActionConstants {
    // Annotation keys for excluding scripts from the Rule UI
    public static final String SCRIPTANNOTATION_HIDDEN_FROM_RULE_UI = "HIDDEN_FROM_RULE_UI";

    public static final String RULE_GRID_SERVER = "RuleGridServer";
    public static final String GRID_PREFIX = "rule";

    public static final String CORECARTRIDGE = "Core";
    public static final String NOCARTRIDGE = "nocartridge";

    public static final int EXPRESSION_EXPRESSION = 1;
    public static final int EXPRESSION_MESSAGE = 2;

    /**
     * Different options for helper ids for Conditions
     */
    public static final int CONDITION_HELPER_OPTION_REGISTRY_VARIABLE = 1;
    /**
     * Condition helper options are numbered from 1 and have no undefined value, unlike the action
     * parameter options below, which reserve 0 for undefined.
     */
    public static final int CONDITION_HELPER_OPTION_METRICS = 2;
    public static final int CONDITION_HELPER_OPTION_OPERATOR = 3;
    public static final int CONDITION_HELPER_OPTION_FUNCTION = 4;

    /**
     * Different options for helper ids for Action Parameter
     */
    public static final int A_PARAMETER_HELPER_OPTION_UNDEFINED = 0;
    public static final int A_PARAMETER_HELPER_OPTION_DEFAULT = 1;
    public static final int A_PARAMETER_HELPER_OPTION_REGISTRY_VARIABLE = 2;
    public static final int A_PARAMETER_HELPER_OPTION_EXPRESSION = 3;
    public static final int A_PARAMETER_HELPER_OPTION_USER_DEFINED = 4;
    public static final int A_PARAMETER_HELPER_OPTION_SCOPEID = 5;
    public static final int A_PARAMETER_HELPER_OPTION_SCRIPTNAME = 6;

    /**
     * Unique field used for a rule set
     */
    public static final String UNIQUE_FIELD = "Name";

    /**
     * groups you use for multiple tab rule page
     */
    public static enum CREATESUBTAB {
        DEFINITION, SEVERITY, SCHEDULE, FIRE_PREVENTION, VARIABLE
    }

    ;

    /**
     * Sorting keys used in Right Click Sorting and Right Click Filtering
     */
    public static final String SORTINGKEY_NAME = "Name";
    public static final String SORTINGKEY_SCOPE = "Scope";
    public static final String SORTINGKEY_CARTRIDGE = "Cartridge";

    public static final String FILTERKEY_CARTRIDGE = "byCartridgeName";

    /**
     * Order used in Right Click sorting
     */
    public static final int SORTINGORDER_DESC = -1;
    public static final int SORTINGORDER_ASC = 1;

    /**
     * Rule types
     */
    public static final int RULE_SIMPLE = 1;
    /**
     * Numeric rule type codes; RULE_SIMPLE_STRING and RULE_SEVERITY_FAMILY_STRING below are the
     * matching display names for codes 1 and 2.
     */
    public static final int RULE_SEVERITY_FAMILY = 2;

    public static final String RULE_SIMPLE_STRING = "Simple Rule";
    public static final String RULE_SEVERITY_FAMILY_STRING = "Severity Family Rule";

    public static final int DOMAIN_QUERY_STATUS_SUCCESS = 1;
    public static final int DOMAIN_QUERY_STATUS_WARN = 2;
    public static final int DOMAIN_QUERY_STATUS_ERROR = 3;

    public static final int CONDITION_STATUS_SUCCESS = 1;
    public static final int CONDITION_STATUS_WARN = 2;
    public static final int CONDITION_STATUS_ERROR = 3;
    /**
     * NOCHECK uses -1 so it stays apart from the 1 to 3 range shared with the domain query
     * statuses.
     */
    public static final int CONDITION_STATUS_NOCHECK = -1;

    /**
     * Unlike the dotted bundle base names below, this value is a slash-separated classpath
     * resource path ending in .xml.
     */
    public static final String ruleContext = "com/raldaro/nitro/service/sl/ServiceLayerContext.xml";

    /**
     * Trigger type
     */
    public static final String TRIGGER_TYPE_DATA = "DATA_DRIVEN";
    public static final String TRIGGER_TYPE_TIME = "TIME_DRIVEN";
    public static final String TRIGGER_TYPE_EVENT = "EVENT_DRIVEN";
    public static final String TRIGGER_TYPE_SCHEDULE = "SCHEDULE_DRIVEN";

    /**
     * attribute key to read topology MO while creating rule for the selected
     * Component Item
     */
    public static final String INSTANCE = "instance";

    public static final String COMMON_BUNDLE = "com.raldaro.nitro.admin.ui.labels.Common";

    /**
     * Rule message bundle
     */
    public static final String RULE_MESSAGE_BUNDLE = "com.raldaro.nitro.admin.ui.messages.rule.RuleMessages";
    public static final String RULE_LABEL_BUNDLE = "com.raldaro.nitro.admin.ui.labels.rule.RuleLabels";

    public static final String RULE_UI_CONFIG_BUNDLE = "com.raldaro.nitro.admin.ui.misc.rule.Rule";

    public static final String COMMON_LABEL_BUNDLE = "com.raldaro.nitro.admin.ui.labels.CommonLabels";

    /**
     * Holds the same "GetRule" value as FROM_RULELIST, so comparing against either constant gives
     * the same result.
     */
    public static final String ORIGINATED_FROM_RULE_LIST = "GetRule";

    public static final String OUTCOME_NOREAD = "noread";
    public static final String OUTCOME_RULE_NOTFOUND = "notfound";
    public static final String OUTCOME_RULE_INVALID = "invalid";

    /**
     * Rule id used when no rule exists for a particular severity level.
     */
    public static final int NO_ALERT_FOR_SEVERITY = -1;

    /**
     * Error code returned in the rule id when adding a severity level alert
     * expression fails.
     */
    public static final int ALERT_FOR_SEVERITY_EXPRESSION_ADD_ERROR = -2;

    /**
     * Error code returned in the rule id when deleting a severity level alert
     * expression fails.
     */
    public static final int ALERT_FOR_SEVERITY_EXPRESSION_DELETE_ERROR = -3;

    public static final String SCRIPTING_SERVICE_KEY = "scriptservice";
    public static final String RULE_SERVICE_KEY = "ruleservice";
    public static final String TOPOLOGY_SERVICE_KEY = "topologyservice";
    public static final String ACTION_SERVICE_KEY = "actionservice";
    public static final String QUERY_SERVICE_KEY = "queryservice";

    /**
     * Invalid rule key
     */
    public static final String INVALID_RULE_KEY = "invalidRule";

    /**
     * Must be declared and filled before OUTCOME_CREATE, because static initializers run in
     * textual order and wrapping a null list would throw.
     */
    private static ArrayList<String> orgList = new ArrayList<String>();
    static {
        orgList.add("create_tab1");
        orgList.add("create_tab2");
        orgList.add("create_tab3");
        orgList.add("create_tab4");
        orgList.add("create_tab5");
    }
    /**
     * Collections.unmodifiableList wraps orgList rather than copying it, so callers get
     * "create_tab1" through "create_tab5" in insertion order and any add or remove on this list
     * throws UnsupportedOperationException.
     */
    public static final List<String> OUTCOME_CREATE = Collections.unmodifiableList(orgList);

    // OutCome for Strut2 Action
    public static final String OUTCOME_SIMPLE = "simple";
    public static final String OUTCOME_SEVERITY = "severity";
    public static final String OUTCOME_BACK = "back";
    public static final String OUTCOME_ADDED = "added";
    public static final String OUTCOME_SAVED = "saved";
    public static final String OUTCOME_DELETED = "deleted";
    public static final String OUTCOME_UNKNOWN = "unknown";

    public static final String OUTCOME_EDIT = "edit";

    public static final String OUTCOME_EDIT_SEVERITIES = "edit_severities";

    public static final String OUTCOME_DOMAIN_QUERY = "domainquery";
    public static final String OUTCOME_SCHEDULES = "schedules";
    public static final String OUTCOME_PREVENTION = "prevention_strategy";
    public static final String OUTCOME_RULE_EXPRESSION = "rule_expression";
    // rule suspend
    public static final String OUTCOME_RULE_SUSPEND = "rule_suspend";
    public static final String OUTCOME_RULE_LIST = "rule_list";

    /**
     * Request parameter names read or written by the rule actions when moving between pages.
     */
    public static final String KEY_PARAM_ERROR_ID = "Error_Id";

    public static final String KEY_PARAM_ID = "sourceID";

    public static final String KEY_PARAM_FROM = "From";

    public static final String KEY_PARAM_SEVERITY = "Severity";

    public static final String KEY_ACTION_TYPE = "actionType";
    public static final String KEY_ACTION_ID = "actionId";
    public static final String KEY_ACTION_NAME = "actionName";
    public static final String KEY_ACTION_DESCRIPTION = "actionDescription";

    public static final String KEY_DOMAIN_QUERY_TYPE = "domainQueryType";

    /*
     * Division of Main Operations
     */
    public static final int OPERATION_CONDITION = 1;
    /**
     * Main operation codes run from 1 to 7 with no gaps, one for each part of a rule that can be
     * edited.
     */
    public static final int OPERATION_SL_EXPRESSION = 2;
    public static final int OPERATION_ACTION = 3;
    public static final int OPERATION_DOMAIN_QUERY = 4;
    public static final int OPERATION_SCHEDULES = 5;
    public static final int OPERATION_FIRE_PREVENTION = 6;
    public static final int OPERATION_RULE_EXPRESSION = 7;

    /*
     * Types for general action
     */
    public static final int ACTION_TYPE_EXIT = 1;
    public static final int ACTION_TYPE_FIRE = 2;

    public static final String FROM_RULELIST = "GetRule";

    public static final String FROM_AUDITLIST = "AuditList";

    public static final String FROM_WCF = "WCF";

    //session attributes for rule table client side state saving

    public static final String RULE_TABLE_ROW_NUM = "RuleTableRowNum";

    /**
     * Session attribute names that keep the rule table's row count, filter and sort state between
     * requests.
     */
    public static final String RULE_TABLE_FILTER_NAME = "RuleFilterName";

    public static final String RULE_TABLE_SORT_KEY = "RuleTableSortKey";

    public static final String RULE_TABLE_SORT_ORDER = "RuleTableSortOrder";

    // Special types for email and scripting
    public static final String SPECIAL_ACTION_EMAIL = "EmailAction";
    public static final String SPECIAL_ACTION_SCRIPT = "ScriptAction";

    /**
     * The relative path is built with File.separator, so it reads config/scripts/script_action on
     * Unix and uses backslashes on Windows; ServerHome.getFile runs during class initialization,
     * so any exception it throws surfaces as ExceptionInInitializerError the first time the class
     * is used.
     */
    public static final File SCRIPT_UPLOAD_LOCATION = ServerHome.getFile("config"+File.separator+"scripts"+File.separator+"script_action"); 

    /**
     * To convert a string date to a formatted one.
     * 
     * @param locale
     * @return
     */
    public static SimpleDateFormat getDateFormatter(Locale locale) {
        // Builds a fresh SimpleDateFormat on each call, so callers never share one instance;
        // SimpleDateFormat is not thread-safe. A missing "rule_suspend_date_format" key throws
        // MissingResourceException, and an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(ResourceBundle.getBundle(RULE_UI_CONFIG_BUNDLE, locale).getString("rule_suspend_date_format"));
    }

    public static int getMaxListCharRuleName(Locale locale) {
        // Integer.parseInt throws NumberFormatException unless the bundle value is a plain
        // integer, so "40" gives 40 but "40 " with a trailing space fails.
        return Integer.parseInt(ResourceBundle.getBundle(RULE_UI_CONFIG_BUNDLE, locale).getString("ruleListMaxChar_RuleName"));
    }

    public static int getMaxTitleCharRuleName(Locale locale) {
        // Looked up again on every call with the caller's locale, so each locale can set its own
        // limit for rule name length in titles.
        return Integer.parseInt(ResourceBundle.getBundle(RULE_UI_CONFIG_BUNDLE, locale).getString("ruleTitleMaxChar_RuleName"));
    }

    public static int getMaxListCharDomainQuery(Locale locale) {
        // Handles a missing key or a non-numeric value the same way as the other integer settings
        // above.
        return Integer.parseInt(ResourceBundle.getBundle(RULE_UI_CONFIG_BUNDLE, locale).getString("ruleListMaxChar_DomainQuery"));
    }

    public static String getFont(Locale locale) {
        // Returned as the raw bundle string, with no parsing or validation.
        return ResourceBundle.getBundle(RULE_UI_CONFIG_BUNDLE, locale).getString("ruleDefaultListFont");
    }

    /**
     * For using filtered rules instead of showing all rules.
     * A non-blank "useFiltered" system property overrides the bundle value.
     */
    public static boolean useFiltered() {
        // The bundle is looked up with the default locale. Boolean.parseBoolean gives true only
        // for "true" in any letter case, so any other value, or an empty one, counts as false.
        boolean useFiltered = Boolean.parseBoolean(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.xwork.action.rule.uiconfig").getString("useFiltered"));
        String systemValue = System.getProperty("useFiltered");

        // Only a non-blank property overrides the bundle value. For example, with the bundle set
        // to true, " " keeps true, "TRUE" gives true, and "yes" turns the flag off because it
        // parses as false.
        if (systemValue != null && !systemValue.trim().equals("")) {
            useFiltered = Boolean.parseBoolean(systemValue);
        }
        return useFiltered;
    }
}
