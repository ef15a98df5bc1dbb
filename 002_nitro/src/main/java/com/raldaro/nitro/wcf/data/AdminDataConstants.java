/*
 * Defines the string keys the admin data source works with: node and attribute names for its
 * metadata, the names of its types, and the property names each type exposes. Every member is a
 * public static final String set from a literal, so each is a compile-time constant that javac
 * copies into any class that reads it. A changed value reaches such a class only when that class
 * is recompiled. There are no methods or mutable state, so nothing depends on call order. Many
 * values recur across groups, such as "name", "description", "value" and "ALL", so a string read
 * back at run time cannot by itself show which constant produced it.
 */
package com.raldaro.nitro.wcf.data;

/** This class contains the constants for the Admin
 * data source. 
 */
public class AdminDataConstants {
	
	/**
	 * ADMIN_DATASOURCE_ID below is this id with "-admin" appended, but it is written as its own
	 * literal rather than built from this field. Editing this value therefore leaves that one
	 * unchanged.
	 */
	public final static String FOGLIGHT_DATASOURCE_ID = "foglight-5";
	/**
	 * Comparing a constant with == only matches other interned strings, so ids that arrive at run
	 * time, for example from parsed text, need equals() to match.
	 */
	public final static String ADMIN_DATASOURCE_ID = "foglight-5-admin";

	//metadata nodes
	public final static String XMLNODE_LAZY_HANDLER ="lazy-handler";
	/**
	 * The "name" and "type" values here are the same strings used for the property node's
	 * attributes further down. The constant picked documents which node is being read; it does not
	 * select a different key.
	 */
	public final static String XMLNODE_LAZY_HANDLER_PROPERTY_NAME   ="name";
	public final static String XMLNODE_LAZY_HANDLER_PROPERTY_TYPE   ="type";
	public final static String XMLNODE_LAZY_HANDLER_PROPERTY_SERVER_INTERFACE   ="server-interface";
	/**
	 * Three separate keys hold method names on a lazy handler: get, get-all and get-timerange.
	 * They sit next to the server-interface and service-name keys.
	 */
	public final static String XMLNODE_LAZY_HANDLER_PROPERTY_GET_METHOD =	"get-method";
	public final static String XMLNODE_LAZY_HANDLER_PROPERTY_GET_ALL_METHOD ="get-all-method";
	public final static String XMLNODE_LAZY_HANDLER_PROPERTY_GET_TIMERANGE_METHOD ="get-timerange-method";
	public final static String XMLNODE_LAZY_HANDLER_PROPERTY_SERVICE_NAME ="service-name";
	/**
	 * This has the same value as the property node's datasource-id attribute, so both nodes spell
	 * that attribute identically.
	 */
	public final static String XMLNODE_LAZY_HANDLER_PROPERTY_DATASOURCE_ID ="datasource-id";
	/**
	 * These class and method keys carry a "simple-handler-" prefix. The handler node at the end of
	 * this group uses "handler-class" and "handler-method" instead, so the two pairs are different
	 * attributes and cannot be swapped.
	 */
	public final static String XMLNODE_LAZY_HANDLER_PROPERTY_SIMPLE_HANDLER_CLASS ="simple-handler-class";
	public final static String XMLNODE_LAZY_HANDLER_PROPERTY_SIMPLE_HANDLER_METHOD ="simple-handler-method";
	/**
	 * The file node has a single name attribute, with the same "name" value as the root-type, type
	 * and property name attributes.
	 */
	public final static String XMLNODE_TYPE_FILE ="file";
	public final static String XMLNODE_TYPE_FILE_PROPERTY_NAME ="name";
	/**
	 * Root-type and type are distinct node names, yet both read their type name from the same
	 * "name" attribute key.
	 */
	public final static String XMLNODE_ROOTTYPE ="root-type";
	public final static String XMLNODE_ROOTTYPE_ATT_TYPENAME ="name";
	public final static String XMLNODE_TYPE ="type";
	/**
	 * Only the node name is defined for search-subclass; no attribute keys for it appear among
	 * these constants.
	 */
	public final static String XMLNODE_SEARCH_SUBCLASS ="search-subclass";
	public final static String XMLNODE_TYPE_ATT_TYPENAME ="name";
	/**
	 * The type node's attribute keys run from depends through validator-type. The flags use an is-
	 * prefix, while keyproperty, nowarningkeyproperty and sameproperty are single unhyphenated
	 * words.
	 */
	public final static String XMLNODE_TYPE_ATT_DEPENDS ="depends";
	public final static String XMLNODE_TYPE_ATT_ISPUBLIC ="is-public";
	public final static String XMLNODE_TYPE_ATT_ISABSTRACT ="is-abstract";
	public final static String XMLNODE_TYPE_ATT_EXTENDS ="extends";
	/**
	 * The field name ends in CLASS, but the value is "instance-class", identical to the property
	 * node's instance-class attribute key.
	 */
	public final static String XMLNODE_TYPE_ATT_CLASS ="instance-class";
	public final static String XMLNODE_TYPE_ATT_SORTING_KEY ="sorting-key";
	/**
	 * keyproperty and nowarningkeyproperty differ only by a nowarning prefix. The unique-id node
	 * instead has a separate nowarning attribute further down.
	 */
	public final static String XMLNODE_TYPE_ATT_KEY_PROP ="keyproperty";
	public final static String XMLNODE_TYPE_ATT_NOWARNING_KEY_PROP ="nowarningkeyproperty";
	/**
	 * This holds "ALL", the same value as the sameproperty ALL constant a few lines below. They
	 * are separate fields, so a literal "ALL" equals both.
	 */
	public final static String XMLNODE_TYPE_ATT_KEY_PROP_VALUE_ALL ="ALL";
	public final static String XMLNODE_TYPE_ATT_KEY_PROP_SAVER ="saver";
	public final static String XMLNODE_TYPE_ATT_SAME_PROP ="sameproperty";
	public final static String XMLNODE_TYPE_ATT_SAME_PROP_VALUE_ALL ="ALL";
	/**
	 * The remaining type-level flags follow. is-reloadable and is-composite use the is- prefix,
	 * while set-instance-on-create does not.
	 */
	public final static String XMLNODE_TYPE_ATT_RELOADABLE ="is-reloadable";
	public final static String XMLNODE_TYPE_ATT_ISCOMPOSITE ="is-composite";
	public final static String XMLNODE_TYPE_ATT_SET_INSTANCE_ON_CREATE ="set-instance-on-create";
	/**
	 * This is a second class-valued attribute on the type node, next to instance-class; the two
	 * keys are different strings.
	 */
	public final static String XMLNODE_TYPE_ATT_INSTANCE_QUERY_CLASS ="instance-query-class";
	/**
	 * The type node's constant attribute shares the value "constant" with the unique-id node's
	 * constant attribute just below.
	 */
	public final static String XMLNODE_TYPE_ATT_CONSTANT ="constant";
	public final static String XMLNODE_TYPE_ATT_VALIDATOR_TYPE ="validator-type";
	/**
	 * The unique-id node's attribute keys are constant, method, use-index, use-parent,
	 * use-property and nowarning; the three use- keys share a prefix.
	 */
	public final static String XMLNODE_UNIQUEID ="unique-id";
	public final static String XMLNODE_UNIQUEID_ATT_CONSTANT ="constant";
	/**
	 * The value "method" is also the property node's method attribute, so both nodes read a method
	 * name from the same key string.
	 */
	public final static String XMLNODE_UNIQUEID_ATT_METHOD ="method";
	public final static String XMLNODE_UNIQUEID_ATT_USEINDEX ="use-index";
	public final static String XMLNODE_UNIQUEID_ATT_USEPARENT ="use-parent";
	public final static String XMLNODE_UNIQUEID_ATT_USEPROPERTY ="use-property";
	public final static String XMLNODE_UNIQUEID_ATT_NOWARNING ="nowarning";
	/**
	 * The property node's attribute keys follow. name, type, datasource-id, instance-class and
	 * method repeat values already defined for other nodes.
	 */
	public final static String XMLNODE_PROPERTY ="property";
	public final static String XMLNODE_PROPERTY_ATT_NAME ="name";
	public final static String XMLNODE_PROPERTY_ATT_TYPE ="type";
	public final static String XMLNODE_PROPERTY_ATT_DATASOURCEID ="datasource-id";
	public final static String XMLNODE_PROPERTY_ATT_INSTANCECLASS ="instance-class";
	public final static String XMLNODE_PROPERTY_ATT_DEFAULT_VALUE ="default-value";
	public final static String XMLNODE_PROPERTY_ATT_METHOD ="method";
	/**
	 * is-many, is-containment and is-size are the property node's is- flags. They are interleaved
	 * with the other keys rather than grouped.
	 */
	public final static String XMLNODE_PROPERTY_ATT_ISMANY ="is-many";
	/**
	 * The value is "lazy-handler-type", which differs from both the "lazy-handler" node name and
	 * that node's own "type" key, so none of the three strings can stand in for another.
	 */
	public final static String XMLNODE_PROPERTY_ATT_LAZY_HANDLER ="lazy-handler-type";
	/**
	 * lazy-handler-class on a property is a different key from simple-handler-class on the
	 * lazy-handler node.
	 */
	public final static String XMLNODE_PROPERTY_ATT_LAZY_HANDLER_CLASS ="lazy-handler-class";
	public final static String XMLNODE_PROPERTY_ATT_ISCONTAINMENT ="is-containment";
	/**
	 * service here and service-name on the lazy-handler node are distinct strings.
	 */
	public final static String XMLNODE_PROPERTY_ATT_SERVICE ="service";
	public final static String XMLNODE_PROPERTY_ATT_IS_SIZE ="is-size";
	public final static String XMLNODE_PROPERTY_ATT_SYSTEM_PROP ="system-property-name";
	public final static String XMLNODE_PROPERTY_ATT_UNMODIFIEABLE ="unmodifiable";
	public static final String XMLNODE_HANDLER           = "handler";
	public static final String XMLNODE_HANDLER_ATT_HANDLER_CLASS = "handler-class";
	public static final String XMLNODE_HANDLER_ATT_HANDLER_METHOD = "handler-method";



	//this identifies an EditableObject
	public static final String EDITABLE_OBJECT_IDENTIFIER = "_COPY_";
	
	//key for the real id
	public static final String REAL_ID_KEY = "realId";
	
	//project root properties
	public static final String ROOT_TYPE = "AdminRoot";
	/**
	 * This helper type's properties are the plural lowercase keys seconds, minutes and hours,
	 * while the type name itself is capitalized like the other type names.
	 */
	public static final String HELPER_TYPE_MILLISECOND = "Millisecond";
	public static final String HELPER_TYPE_MILLISECOND_PROPERTY_SECOND = "seconds";
	public static final String HELPER_TYPE_MILLISECOND_PROPERTY_MINUTE = "minutes";
	public static final String HELPER_TYPE_MILLISECOND_PROPERTY_HOUR = "hours";
	
	//types for annotation
	public static final String ADMIN_STRING_TYPE = "Admin_String";
	/**
	 * These type names share the "Admin_" prefix, one each for string, number, integer, boolean,
	 * date and object; number and integer are separate entries.
	 */
	public static final String ADMIN_NUMBER_TYPE = "Admin_Number";
	public static final String ADMIN_INTEGER_TYPE = "Admin_Integer";
	public static final String ADMIN_BOOLEAN_TYPE = "Admin_Boolean";
	public static final String ADMIN_DATE_TYPE = "Admin_Date";
	public static final String ADMIN_OBJECT_TYPE = "Admin_Object";
	
	/**
	 * The type name "Cartridge" and the shared property key "cartridge" differ only in case.
	 * String.equals is case-sensitive, so the two never match each other.
	 */
	public static final String CARTRIDGE_TYPE="Cartridge";	
	public static final String COMMON_CARTRIDGE_PROPERTY_NAME="cartridge"; //common property for other types

	
	//derivation types
	public static final String DERIVATION_TYPE = "Derivation";
	/**
	 * The "versionId" key is camel case, unlike the snake_case keys around it, and the same value
	 * appears for the rule and schedule types.
	 */
	public static final String DERIVATION_TYPE_PROPERTY_VERSIONID = "versionId"; 
	/**
	 * A derivation's metric name is stored under the plain "name" key, although the field calls it
	 * METRICNAME.
	 */
	public static final String DERIVATION_TYPE_PROPERTY_METRICNAME = "name";
	public static final String DERIVATION_TYPE_PROPERTY_UNIT = "unit";
	public static final String DERIVATION_TYPE_PROPERTY_VALUETYPE = "value_type";
	/**
	 * The calculation list key is "derived_metric_calculation", while the calculation type itself
	 * is named "DerivationCalculation"; the key and the type name are unrelated strings.
	 */
	public static final String DERIVATION_TYPE_PROPERTY_CALCULATION_LIST = "derived_metric_calculation";
	public static final String DERIVATION_TYPE_PROPERTY_COMMENTS = "comments";
	
	public static final String DERIVATION_CALCULATION_TYPE = "DerivationCalculation"; 
	/**
	 * A calculation's scoping query key is "derived_metric_scope", not the rule's "scoping_query".
	 * Code that handles both types needs the constant that belongs to each.
	 */
	public static final String DERIVATION_CALCULATION_TYPE_PROPERTY_SCOPINGQUERY = "derived_metric_scope";
	public static final String DERIVATION_CALCULATION_TYPE_PROPERTY_EXPRESSION = "expression";
	public static final String DERIVATION_CALCULATION_TYPE_PROPERTY_TRIGGER_TYPE_STRING = "trigger_type";
	/**
	 * firing_interval and is_trigger_without_data equal the rule trigger's keys by value, so the
	 * same strings appear on derivation calculations and rule triggers.
	 */
	public static final String DERIVATION_CALCULATION_TYPE_PROPERTY_FIRINGINTERVAL = "firing_interval";
	public static final String DERIVATION_CALCULATION_TYPE_PROPERTY_TRIGGER_WITHOUT_DATA = "is_trigger_without_data";
	/**
	 * triggering_schedule_id differs from the rule trigger's plain "schedule_id" key.
	 */
	public static final String DERIVATION_CALCULATION_TYPE_PROPERTY_TRIGGERING_SCHEDULEID = "triggering_schedule_id";
	public static final String DERIVATION_CALCULATION_TYPE_PROPERTY_TRIGGER_TIMING = "trigger_timing";
	public static final String DERIVATION_CALCULATION_TYPE_PROPERTY_DESCRIPTION = "description";
	/**
	 * rulette_stats is the same key on rules and derivation calculations, but the stats type names
	 * differ: DerivationRuletteStats here and RuletteStats for rules.
	 */
	public static final String DERIVATION_CALCULATION_TYPE_PROPERTY_RULETTESTATS = "rulette_stats";
	
	//rulette stats
	public static final String DERIVAITION_RULETTE_TYPE = "DerivationRuletteStats";
	
	//registry type
	public static final String REGISTRY_TYPE = "RegistryVariable";
	/**
	 * DateRangedLookupPath is grouped with the registry constants. Its ID suffix constant is
	 * lowercase and underscore-joined, unlike the CamelCase type name.
	 */
	public static final String DATERANGEDLOOKUPPATH_TYPE = "DateRangedLookupPath";
	public static final String DATERANGEDLOOKUPPATH_TYPE_ID_SUFF = "registry_registry_daterangelookuppath";
	/**
	 * In the registry variable's keys, name and description reuse common values, while the other
	 * three are specific to this type.
	 */
	public static final String REGISTRY_TYPE_PROPERTY_NAME = "name";
	public static final String REGISTRY_TYPE_PROPERTY_DESCRIPTION = "description";
	public static final String REGISTRY_TYPE_PROPERTY_VARIABLECLASS = "variable_type_class_name";
	public static final String REGISTRY_TYPE_PROPERTY_GLOBALDEFAULT = "global_default";
	public static final String REGISTRY_TYPE_PROPERTY_REGISTRYVALUES = "registry_values";

	//registry value type
	public static final String REGISTRYVALUE_TYPE = "RegistryValue";
	/**
	 * Two further registry value type names sit beside the base RegistryValue name. Both values
	 * contain the word Topology, but the field names keep only TOPOLOGY or OBJECT.
	 */
	public static final String REGISTRYVALUE_TOPOLOGY_TYPE = "TopologyTypeRegistryValue";
	public static final String REGISTRYVALUE_OBJECT_TYPE = "TopologyObjectRegistryValue";
	public static final String REGISTRYVALUE_TYPE_PROPERTY_VALUE = "value";
	public static final String REGISTRYVALUE_TYPE_PROPERTY_PC ="performance_calendars";
	/**
	 * topology_type matches the threshold type's topology key by value.
	 */
	public static final String REGISTRYVALUE_TYPE_PROPERTY_TOPOLOGYTYPE = "topology_type";
	public static final String REGISTRYVALUE_TYPE_PROPERTY_OBJECT_UNIQUEID = "topology_object_uniqueId";
	
	//registry value content
	public static final String REGISTRYVALUECONTENT_TYPE = "RegistryValueContent";
	/**
	 * isStatic is camel case, while the other two content keys are snake_case.
	 */
	public static final String REGISTRYVALUECONTENT_TYPE_PROPERTY_ISSTATIC = "isStatic";
	public static final String REGISTRYVALUECONTENT_TYPE_PROPERTY_REFERENCINGNAME = "referencing_variable_name";
	public static final String REGISTRYVALUECONTENT_TYPE_PROPERTY_VALUESTRING = "value_string";

	//performance calendar type
	public static final String PERFORMANCECALENDAR_TYPE = "PerformanceCalendar";
	/**
	 * schedule_id is also a rule trigger key, so this value is shared across types.
	 */
	public static final String PERFORMANCECALENDAR_TYPE_PROPERTY_SCHEDULEID = "schedule_id";
	public static final String PERFORMANCECALENDAR_TYPE_PROPERTY_VALUE = "value";
	
	//schedule types
	public static final String SCHEDULE_TYPE = "Schedule";
	/**
	 * The schedule keys are name, description, versionId and the camel-case scheduleItem.
	 */
	public static final String SCHEDULE_PROPERTY_NAME = "name";
	public static final String SCHEDULE_PROPERTY_DESCRIPTION = "description";
	public static final String SCHEDULE_PROPERTY_SCHEDULEITEM = "scheduleItem";
	public static final String SCHEDULE_TYPE_PROPERTY_VERSIONID = "versionId";
	
	/**
	 * Schedule item keys mix camel case (specifiesWholeDayOnly, nextIncludedTime,
	 * isEnforceDuration) with snake_case (days_of_week, end_by_time_stamp and others), and each
	 * must be used exactly as written.
	 */
	public static final String SCHEDULE_ITEM_PROPERTY_SPECIFIED_WHOLEDAY = "specifiesWholeDayOnly";
	public static final String SCHEDULE_ITEM_PROPERTY_NEXT_INCLUDED = "nextIncludedTime";
	public static final String SCHEDULE_ITEM_PROPERTY_DAYSOFWEEK = "days_of_week";
	public static final String SCHEDULE_ITEM_PROPERTY_DURATION = "duration";
	/**
	 * every_N_week and every_N_day keep an upper-case N. The monthly variant, every_N_month, sits
	 * with the item type names below.
	 */
	public static final String SCHEDULE_ITEM_PROPERTY_EVERYNWEEK = "every_N_week";
	public static final String SCHEDULE_ITEM_PROPERTY_EVERYNDAY = "every_N_day";
	public static final String SCHEDULE_ITEM_PROPERTY_ENDBYTIMESTAMP = "end_by_time_stamp";
	public static final String SCHEDULE_ITEM_PROPERTY_STARTTIMESTAMP = "start_time_stamp";
	public static final String SCHEDULE_ITEM_PROPERTY_ISENFORCEDURATION = "isEnforceDuration";
	public static final String SCHEDULE_ITEM_PROPERTY_ENDTIME = "end_time";
	/**
	 * period, day_of_month, week_of_month and month are further item keys. Month also exists as a
	 * capitalized type name, and "month" and "Month" do not compare equal.
	 */
	public static final String SCHEDULE_ITEM_PROPERTY_PERIOD = "period";
	public static final String SCHEDULE_ITEM_PROPERTY_DAYOFMONTH= "day_of_month";
	public static final String SCHEDULE_ITEM_PROPERTY_WEEKOFMONTH= "week_of_month";
	public static final String SCHEDULE_ITEM_PROPERTY_MONTH= "month";
	
	/**
	 * The schedule item type names are CamelCase: yearly by week or by date, weekly, periodical,
	 * once, monthly by week or by date, and daily.
	 */
	public static final String SCHEDULE_ITEM_TYPE_YEARLYBYWEEK = "YearlyByWeek";
	public static final String SCHEDULE_ITEM_TYPE_YEARLYBYDATE = "YearlyByDate";
	public static final String SCHEDULE_ITEM_TYPE_WEEKLY = "Weekly";
	public static final String SCHEDULE_ITEM_TYPE_PERIODICAL = "Periodical";
	public static final String SCHEDULE_ITEM_TYPE_ONCE = "Once";
	/**
	 * This is a property key, not a type name, even though it sits among the item types; its field
	 * name includes MONTHLY_PROPERTY.
	 */
	public static final String SCHEDULE_ITEM_MONTHLY_PROPERTY_EVERYNMONTH = "every_N_month";
	
	public static final String SCHEDULE_ITEM_TYPE_MONTHLYBYWEEK = "MonthlyByWeek";
	public static final String SCHEDULE_ITEM_TYPE_MONTHLYBYDATE = "MonthlyByDate";
	public static final String SCHEDULE_ITEM_TYPE_DAILY = "Daily";
	

	//month type
	public static final String MONTH_TYPE = "Month";
	/**
	 * Month and DayOfWeek each expose a single "value" property, the same key used by the
	 * performance calendar and registry value types.
	 */
	public static final String MONTH_TYPE_PROPERTY_VALUE="value";
	
	//dayofweek type
	public static final String DAYOFWEEK_TYPE = "DayOfWeek";
	public static final String DAYOFWEEK_TYPE_PROPERTY_VALUE="value";
	
	//rule type
	public static final String RULE_TYPE = "Rule";
	/**
	 * Rule, SeverityFamilyRule and SimpleRule are three type names, and the rule keys that follow
	 * all carry the RULE_TYPE prefix.
	 */
	public static final String RULE_SEVERITYFAMILY_TYPE = "SeverityFamilyRule";
	public static final String RULE_SIMPLE_TYPE = "SimpleRule";
	public static final String RULE_TYPE_PROPERTY_NAME = "name";
	/**
	 * The description key is the long "alarm_description_or_help" rather than "description".
	 */
	public static final String RULE_TYPE_PROPERTY_ALARMDESCRIPTION = "alarm_description_or_help";
	public static final String RULE_TYPE_PROPERTY_COMMENTS = "comments";
	public static final String RULE_TYPE_PROPERTY_SCOPINGQUERY = "scoping_query";
	/**
	 * rule_trigger, rule_variables, rule_status and rulette_stats have underscore prefixes, unlike
	 * name, comments, schedules and behavior.
	 */
	public static final String RULE_TYPE_PROPERTY_TRIGGER = "rule_trigger";
	public static final String RULE_TYPE_PROPERTY_SCHEDULES = "schedules";
	public static final String RULE_TYPE_PROPERTY_BEHAVIOR = "behavior";
	public static final String RULE_TYPE_PROPERTY_VARIABLES = "rule_variables";
	public static final String RULE_TYPE_PROPERTY_STATUS = "rule_status";
	public static final String RULE_TYPE_PROPERTY_VERSIONID = "versionId"; 
	public static final String RULE_TYPE_PROPERTY_RULETTESTATS = "rulette_stats";

	//rulette stats
	public static final String RULE_RULETTE_TYPE = "RuletteStats";
	
	//rule status
	public static final String RULE_STATUS_TYPE = "RuleStatus";
	/**
	 * Each is_ suspension key pairs with a till key except is_suspended, which has none.
	 */
	public static final String RULE_STATUS_TYPE_PROPERTY_ACTIONSUSPENDED = "is_action_suspended";
	public static final String RULE_STATUS_TYPE_PROPERTY_ALARMSUSPENDED= "is_alarm_suspended";
	public static final String RULE_STATUS_TYPE_PROPERTY_SUSPENDED = "is_suspended";
	/**
	 * actions_ and alarms_ here are plural, unlike the singular action and alarm in the is_ keys
	 * above.
	 */
	public static final String RULE_STATUS_TYPE_PROPERTY_ACTIONSUSPENDEDTIL = "actions_suspended_till";
	public static final String RULE_STATUS_TYPE_PROPERTY_ALARMSUSPENDEDTIL = "alarms_suspended_till";
	
	
	//rule variable references
	public static final String RULEVARIABLE_REGISTRYVALUE_REFERENCE_TYPE = "RegistryValueReference";
	/**
	 * This has the same value as VARIABLEREFERENCE_TYPE, and the registry reference field above
	 * equals REGISTRYVALUEREFERENCE_TYPE, so either field of each pair yields an equal string.
	 */
	public static final String RULEVARIABLE_VARIABLE_REFERENCE_TYPE = "VariableReference";
	//rule variables
	public static final String RULEVARIAABLE_TYPE = "RuleVariables";
	/**
	 * expression_variables and message_variables are also the severity variables' keys.
	 */
	public static final String RULEVARIABLE_TYPE_PROPERTY_EXPRESSIONS = "expression_variables";
	public static final String RULEVARIABLE_TYPE_PROPERTY_MESSAGES = "message_variables";
	
	//rule variable expression and message
	public static final String RULEVARIABLE_EXPRESSION_TYPE = "ExpressionVariable";
	/**
	 * ExpressionVariable and MessageVariable, with their name, expression and text keys, are
	 * declared again under their own headings further down with identical values.
	 */
	public static final String RULEVARIABLE_EXPRESSION_TYPE_PROPERTY_NAME = "name";
	public static final String RULEVARIABLE_EXPRESSION_TYPE_PROPERTY_EXPRESSION = "expression";
	public static final String RULEVARIABLE_MESSAGE_TYPE = "MessageVariable";
	public static final String RULEVARIABLE_MESSAGE_TYPE_PROPERTY_NAME = "name";
	public static final String RULEVARIABLE_MESSAGE_TYPE_PROPERTY_TEXT = "text";
	
	//firing strategies
	public static final String FIRING_STRATEGY_TIMEDELAY_TYPE = "TimeDelayFiring";
	public static final String FIRING_STRATEGY_TIMEDELAY_TYPE_PROPERTY_DELAY = "delay";
	public static final String FIRING_STRATEGY_N_CONSECUTIVE_TYPE = "N_ConsecutiveDelayFiring";
	/**
	 * The consecutive and N-out-of-M strategies both store their N under "n", and the N-out-of-M
	 * type adds "m". delay, n and m are the only firing strategy keys.
	 */
	public static final String FIRING_STRATEGY_N_CONSECUTIVE_TYPE_PROPERTY_N = "n";
	public static final String FIRING_STRATEGY_N_OUTOF_M_TYPE = "N_OutOf_M_DelayFiring";
	public static final String FIRING_STRATEGY_N_OUTOF_M_TYPE_PROPERTY_N = "n";
	public static final String FIRING_STRATEGY_N_OUTOF_M_TYPE_PROPERTY_M = "m";

	//rule blackout
	public static final String RULE_BLACKOUT_TYPE = "RuleBlackout";
	/**
	 * The blackout and effective keys both end in the plural _schedule_ids, unlike the single
	 * schedule_id used elsewhere.
	 */
	public static final String RULE_BLACKOUT_TYPE_PROPERTY_BLACKOUT = "blackout_schedule_ids";
	public static final String RULE_BLACKOUT_TYPE_PROPERTY_EFFECTIVE = "effective_schedule_ids";
	//RuleTrigger
	public static final String RULE_TRIGGER_TYPE = "RuleTrigger";
	/**
	 * is_trigger_without_data and firing_interval match the derivation calculation's keys.
	 */
	public static final String RULE_TRIGGER_TYPE_PROPERTY_TRIGGERWITHOUTDATA = "is_trigger_without_data";
	public static final String RULE_TRIGGER_TYPE_PROPERTY_FIRINGINTERVAL = "firing_interval";
	public static final String RULE_TRIGGER_TYPE_PROPERTY_EVENT = "trigger_event";
	public static final String RULE_TRIGGER_TYPE_PROPERTY_SCHEDULE_ID = "schedule_id";
	/**
	 * Four is_..._driven keys follow, one each for event, time, data and schedule. They are
	 * separate properties, and nothing here ties them together.
	 */
	public static final String RULE_TRIGGER_TYPE_PROPERTY_IS_EVENTDRIVEN = "is_event_driven";
	public static final String RULE_TRIGGER_TYPE_PROPERTY_IS_TIMEDRIVEN = "is_time_driven";
	public static final String RULE_TRIGGER_TYPE_PROPERTY_IS_DATADRIVEN = "is_data_driven";
	public static final String RULE_TRIGGER_TYPE_PROPERTY_IS_SCHEDULEDRIVEN = "is_schedule_driven";
	
	//severity family rule
	public static final String SEVERITY_FAMILY_RULE_TYPE_PROPERTY_FATAL = "fatal";
	public static final String SEVERITY_FAMILY_RULE_TYPE_PROPERTY_CRITICAL = "critical";
	public static final String SEVERITY_FAMILY_RULE_TYPE_PROPERTY_WARNING = "warning";
	public static final String SEVERITY_FAMILY_RULE_TYPE_PROPERTY_NORMAL = "normal";
	/**
	 * undefined is also the simple rule's key, so both rule kinds share that string.
	 */
	public static final String SEVERITY_FAMILY_RULE_TYPE_PROPERTY_UNDEFINED = "undefined";
	
	//simple rule
	public static final String SIMPLE_RULE_TYPE_PROPERTY_FIRE = "fire";
	public static final String SIMPLE_RULE_TYPE_PROPERTY_UNDEFINED = "undefined";
	
	//ConditionalSeverity
	public static final String CONDITIONALSEVERITY_TYPE = "ConditionalSeverity";
	/**
	 * is_disabled is the same key on ConditionalSeverity and UnconditionalSeverity.
	 */
	public static final String CONDITIONALSEVERITY_TYPE_PROPERTY_IS_DISABLED = "is_disabled";
	
	//ConditionalSeverityBase
	public static final String CONDITIONALSEVERITYBASE_TYPE = "ConditionalSeverityBase";
	/**
	 * condition is the only key given for ConditionalSeverityBase, and alarm_message is the only
	 * one for UnconditionalSeverityBase.
	 */
	public static final String CONDITIONALSEVERITYBASE_TYPE_PROPERTY_CONDITION = "condition";
	
	//UnconditionalSeverityBase
	public static final String UNCONDITIONALSEVERITYBASE_TYPE = "UnconditionalSeverityBase";
	public static final String UNCONDITIONALSEVERITYBASE_TYPE_PROPERTY_ALARM_MESSAGE = "alarm_message";
	
	//UnconditionalSeverity
	public static final String UNCONDITIONALSEVERITY_TYPE = "UnconditionalSeverity";
	public static final String UNCONDITIONALSEVERITY_TYPE_PROPERTY_IS_DISABLED = "is_disabled";
	
	//SeverityBase
	public static final String SEVERITYBASE_TYPE_PROPERTY_SEVERITY_VARIABLES = "severity_variables";
	public static final String SEVERITYBASE_TYPE_PROPERTY_ACTIONS = "actions";
	/**
	 * SeverityActions (plural) owns the exiting and entering keys, while SeverityAction (singular)
	 * gets its own keys in the next group.
	 */
	public static final String SEVERITYACTIONS_TYPE = "SeverityActions";
	public static final String SEVERITYACTION_TYPE = "SeverityAction";
	public static final String SEVERITYACTIONS_TYPE_PROPERTY_EXITING = "exiting_actions";
	public static final String SEVERITYACTIONS_TYPE_PROPERTY_ENTERING = "entering_actions";
	
	//SeverityAction
	public static final String SEVERITYACTION_TYPE_PROPERTY_NAME = "name";
	public static final String SEVERITYACTION_TYPE_PROPERTY_DESCRIPTION = "description";
	public static final String SEVERITYACTION_TYPE_PROPERTY_REGISTRY_PARAMETER_VALUE = "registry_parameter_value";
	public static final String SEVERITYACTION_TYPE_PROPERTY_VARIABLE_PARAMETER_VALUE = "variable_parameter_value";
	public static final String SEVERITYACTION_TYPE_PROPERTY_MESSAGES = "messages";
	
	//VariableReference
	public static final String VARIABLEREFERENCE_TYPE = "VariableReference";
	public static final String VARIABLEREFERENCE_TYPE_PROPERTY_PARAMNAME = "parameter_name";
	public static final String VARIABLEREFERENCE_TYPE_PROPERTY_REFERENCED_VAR = "referenced_variable";
	
	//RegistryValueReference
	public static final String REGISTRYVALUEREFERENCE_TYPE = "RegistryValueReference";
	/**
	 * Both reference types use parameter_name. The registry reference's target key is
	 * referenced_registry, against referenced_variable for a plain variable reference.
	 */
	public static final String REGISTRYVALUEREFERENCE_TYPE_PROPERTY_PARAMNAME = "parameter_name";
	public static final String REGISTRYVALUEREFERENCE_TYPE_PROPERTY_REFERENCED_VAR = "referenced_registry";
	
	//SeverityVariables
	public static final String SEVERITYVARIABLES_TYPE = "SeverityVariables";
	/**
	 * These keys equal the rule variables' expression and message keys.
	 */
	public static final String SEVERITYVARIABLE_TYPE_PROPERTY_EXPRESSIONS = "expression_variables";
	public static final String SEVERITYVARIABLE_TYPE_PROPERTY_MESSAGES = "message_variables";

	//MessageVariable
	public static final String MESSAGEVARIABLE_TYPE = "MessageVariable";
	public static final String MESSAGEVARIABLE_TYPE_PROPERTY_NAME = "name";
	public static final String MESSAGEVARIABLE_TYPE_PROPERTY_TEXT = "text";

	//ExpressionVariable
	public static final String EXPRESSIONVARIABLE_TYPE = "ExpressionVariable";
	public static final String EXPRESSIONVARIABLE_TYPE_PROPERTY_NAME = "name";
	public static final String EXPRESSIONVARIABLE_TYPE_PROPERTY_EXPRESSION = "expression";
	
	//action
	public static final String ACTION_TYPE = "Action";
	
	//agent property
	public static final String AGENT_PROPERTY_TYPE = "AgentProperty"; 
	/**
	 * AgentPropertyType is a separate type name from AgentProperty.
	 */
	public static final String AGENT_PROPERTY_TYPE_TYPE = "AgentPropertyType"; 
	
	//agent type identifier
	public static final String AGENT_TYPE_IDENTIFIER_TYPE = "AgentTypeIdentifier";
	/**
	 * primary_agent_property and secondary_agent_property are also the values of the primary
	 * config constants below.
	 */
	public static final String AGENT_TYPE_IDENTIFIER_PROPERTY_PRIMARY = "primary_agent_property";
	public static final String AGENT_TYPE_IDENTIFIER_PROPERTY_SECONDARY = "secondary_agent_property";


	//primary config
	public static final String PRIMARY_CONFIG_TABLE = "PrimaryConfigTable";
	/**
	 * The field names start with AGENT_PROPERTY_TYPE_TYPE, yet the values equal the agent type
	 * identifier's primary and secondary keys.
	 */
	public static final String AGENT_PROPERTY_TYPE_TYPE_PROPERTY = "primary_agent_property";
	public static final String AGENT_PROPERTY_TYPE_TYPE_PROPERTY_SECONDARY = "secondary_agent_property";

	//config table
	public static final String CONFIG_TABLE = "ConfigTable";

	//threshold
	public static final String THRESHOLD_TYPE = "Threshold";
	/**
	 * topology_type equals the registry value's topology key, and metric is also a metric bound's
	 * metric key.
	 */
	public static final String THRESHOLD_TYPE_PROPERTY_TOPOLOGYTYPE = "topology_type";
	public static final String THRESHOLD_TYPE_PROPERTY_METRIC = "metric";
	/**
	 * threshold_level is the threshold's own key; the bound's LEVEL field further down holds
	 * "state" instead.
	 */
	public static final String THRESHOLD_TYPE_PROPERTY_LEVEL = "threshold_level";
	public static final String THRESHOLD_TYPE_PROPERTY_BOUNDS ="threshold_bounds" ;
	
	//threshold bounds
	public static final String THRESHOLDBOUND_CONSTANT_TYPE = "ConstantThresholdBound";
	public static final String THRESHOLDBOUND_METRIC_TYPE = "MetricThresholdBound";
	public static final String THRESHOLDBOUND_VARIABLE_TYPE = "RegistryVariableThresholdBound";
	/**
	 * The value is "state" despite the LEVEL field name, so a bound's level is read through this
	 * key, not through threshold_level.
	 */
	public static final String THRESHOLDBOUND_TYPE_PROPERTY_LEVEL = "state";
	public static final String THRESHOLDBOUND_TYPE_PROPERTY_ISINCLUSIVE = "is_inclusive";
	/**
	 * Each bound kind has its own value key: value for constant bounds, std_deviation and metric
	 * for metric bounds, and variable for registry variable bounds.
	 */
	public static final String THRESHOLDBOUND_TYPE_PROPERTY_CONSTANT_VALUE = "value";
	public static final String THRESHOLDBOUND_TYPE_PROPERTY_METRIC_SIGMA = "std_deviation";
	public static final String THRESHOLDBOUND_TYPE_PROPERTY_METRIC_METRIC = "metric";
	public static final String THRESHOLDBOUND_TYPE_PROPERTY_VARIABLE_VARIABLE = "variable";	
	
	
	//retention policy
	public static final String RETENTION_POLICY_FULL_TYPE = "RetentionPolicyFull";
	public static final String RETENTION_POLICY_FULL_PROPERTY_LIFECYCLE = "lifecycle";
	/**
	 * topology_object_displayablename joins displayable and name without an underscore.
	 */
	public static final String RETENTION_POLICY_FULL_PROPERTY_TOPOLOGY_OBJECT_NAME = "topology_object_displayablename";
	public static final String RETENTION_POLICY_TYPE = "RetentionPolicy";
	//retention policy light
	public static final String RETENTION_POLICY_LIGHT_TYPE = "RetentionPolicyLight";
	/**
	 * lifecycle_period is a snake_case key, while Lifecycle and LifecyclePeriod are CamelCase type
	 * names.
	 */
	public static final String RETENTION_POLICY_PROPERTY_LIFECYCLEPERIOD = "lifecycle_period";
	public static final String LIFECYCLE_TYPE = "Lifecycle";
	public static final String LIFECYCLEPERIOD_TYPE="LifecyclePeriod";
	
	//retention
	public static final String RETENTION_TOPOLOGY_TYPE = "RetentionTopology";
	//retention
	public static final String RETENTION_TOPOLOGY_PROPERTY_RETENTION = "retention_policy";
	
	//retention topology property
	public static final String RETENTION_TOPOLOGYPROPERTY_TYPE = "TopologyProperty";
	/**
	 * The topology property ID suffix is lowercase snake_case, and the type's retention key equals
	 * the retention topology's "retention_policy" key.
	 */
	public static final String RETENTION_TOPOLOGYPROPERTY_TYPE_ID_SUFF = "topology_property";
	public static final String RETENTION_TOPOLOGYPROPERTY_PROPERTY_RETENTION = "retention_policy";
	
	//project root node properties
	public static final String ROOTNODE_PROPERTY_DEFAULT_OBSERVATION_LIFECYCLE = "default_observation_lifecycle";
	public static final String ROOTNODE_PROPERTY_CORE_OBSERVATION_LIFECYCLES = "core_observation_lifecycles";
	
	//default lifecycle
	public static final String DEFAULT_LIFECYCLE_TYPE = "ObservationLifecycle";
	/**
	 * PackagedObservationLifecycle is declared next to ObservationLifecycle, the default lifecycle
	 * type.
	 */
	public static final String PACKAGED_OBSERVATION_LIFECYCLE_TYPE = "PackagedObservationLifecycle";
    /**
     * A lifecycle's keys are purge_age, initial_rollup and two plural rollup lists, one scheduled
     * and one generational.
     */
    public static final String DEFAULT_LIFECYCLE_PROPERTY_PURGE_AGE = "purge_age";
    public static final String DEFAULT_LIFECYCLE_PROPERTY_INITIAL_ROLLUP = "initial_rollup";
    public static final String DEFAULT_LIFECYCLE_PROPERTY_SCHEDULED_ROLLUPS = "scheduled_rollups";
    public static final String DEFAULT_LIFECYCLE_PROPERTY_GENERATIONAL_ROLLUPS = "generational_rollups";
	/**
	 * ScheduledRollup has a type name, while the generational rollup gets a key below but no
	 * type-name constant.
	 */
	public static final String SCHEDULED_ROLLUP_TYPE = "ScheduledRollup";


	//rollup
	public static final String GENERATIONAL_ROLLUP_PROPERTY_GENERATION_NUMBER = "generation_number";
	public static final String ROLLUP_PROPERTY_AGE = "age";
	public static final String ROLLUP_PROPERTY_GRANULARITY = "granularity";
	
	//time duration
	public static final String TIMEDURATION_TYPE = "TimeDuration";
	/**
	 * time_unit is snake_case while the TimeUnit type name is CamelCase, so the strings differ.
	 */
	public static final String TIMEDURATION_PROPERTY_DURATION= "duration";
	public static final String TIMEDURATION_PROPERTY_TIMEUNIT = "time_unit";
	public static final String TIMEDURATION_PROPERTY_NAME = "name";
	 
	//time unit
	 public static final String TIMEUNIT_TYPE = "TimeUnit";
	 
	 //project root node
	 public static final String ROOTNODE_PROPERTY_SECURITYGROUPS = "all_security_groups";
	 /**
	  * all_security_groups and all_security_roles are the root node's security keys; there is no
	  * all_ key for users.
	  */
	 public static final String ROOTNODE_PROPERTY_SECURITYROLES = "all_security_roles";
	 
	 //security objects
	 public static final String SECURITY_USER_TYPE = "SecurityUser";
	 /**
	  * There are four security type names, including SecurityRoleL next to SecurityRole.
	  */
	 public static final String SECURITY_GROUP_TYPE = "SecurityGroup";
	 public static final String SECURITY_ROLE_TYPE = "SecurityRole";
	 public static final String SECURITY_ROLE_L_TYPE = "SecurityRoleL";
	 
	 //security user
	 public static final String SECURITY_PROPERTY_REFERENCES = "references";
	 /**
	  * SECURITY_USER_PROPERTY_REFERENCE a few lines down has the same value, "references", as
	  * SECURITY_PROPERTY_REFERENCES above, so either field reads the same key.
	  */
	 public static final String SECURITY_USER_PROPERTY_NAME= "name";
	 public static final String SECURITY_USER_PROPERTY_PASSWORD = "password";
	 public static final String SECURITY_USER_PROPERTY_ASK_CHANGE_PWD = "ask_change_pwd";
	 public static final String SECURITY_USER_PROPERTY_REFERENCE= "references";
	 /**
	  * A user's references type lists security_groups and security_roles. Group and role
	  * references follow the same pattern, with users in place of their own kind.
	  */
	 public static final String SECURITY_USER_REFERENCES_TYPE = "SecurityUserReferences";
	 public static final String SECURITY_USER_REFERENCES_PROPERTY_GROUPS = "security_groups";
	 public static final String SECURITY_USER_REFERENCES_PROPERTY_ROLES = "security_roles";
	 
	 //security group
	 public static final String SECURITY_GROUP_REFERENCES_TYPE = "SecurityGroupReferences";
	 public static final String SECURITY_GROUP_REFERENCES_PROPERTY_USERS= "security_users";
	 public static final String SECURITY_GROUP_REFERENCES_PROPERTY_ROLES= "security_roles";
	 /**
	  * Groups and roles both use name and description keys, shortened to DESC in the field names.
	  */
	 public static final String SECURITY_GROUP_PROPERTY_NAME = "name";
	 public static final String SECURITY_GROUP_PROPERTY_DESC = "description";
	 
	 //security role
	 public static final String SECURITY_ROLE_REFERENCES_TYPE = "SecurityRoleReferences";
	 public static final String SECURITY_ROLE_REFERENCES_PROPERTY_USERS= "security_users";
	 public static final String SECURITY_ROLE_REFERENCES_PROPERTY_GROUPS= "security_groups";		
	 public static final String SECURITY_ROLE_PROPERTY_NAME = "name";
	 public static final String SECURITY_ROLE_PROPERTY_DESC = "description";
	 
	 //admin home data
	 public static final String ROOTNODE_PROPERTY_ADMINHOME = "admin_home_data";
	 /**
	  * The root node's admin_home_data key is declared alongside the AdminHomeData type name.
	  */
	 public static final String ADMIN_HOME_DATA_TYPE = "AdminHomeData";
	 /**
	  * The num_ keys count agents, cartridges (total, core and non-core), rules, users (active and
	  * total) and federated children.
	  */
	 public static final String ADMIN_HOME_DATA_PROPERTY_NUM_ACTIVE_AGENTS= "num_active_agents";
	 public static final String ADMIN_HOME_DATA_PROPERTY_NUM_CARTRIDGES= "num_cartridges";
	 public static final String ADMIN_HOME_DATA_PROPERTY_NUM_CORE_CARTRIDGES= "num_core_cartridges";
	 public static final String ADMIN_HOME_DATA_PROPERTY_NUM_NON_CORE_CARTRIDGES= "num_non_core_cartridges";
	 public static final String ADMIN_HOME_DATA_PROPERTY_NUM_RULES= "num_rules";
	 public static final String ADMIN_HOME_DATA_PROPERTY_NUM_ACTIVE_USERS= "num_active_users";
	 public static final String ADMIN_HOME_DATA_PROPERTY_NUM_TOTAL_USERS= "num_total_users";
	 /**
	  * The remaining home-data keys line up by name with type names declared below, such as
	  * LicensingSummary, DBInfo, PortInfo and HAMembershipInfo.
	  */
	 public static final String ADMIN_HOME_DATA_PROPERTY_LICENSING_INFO= "licensing_info";
	 public static final String ADMIN_HOME_DATA_PROPERTY_NUM_FEDERATED_CHILDREN= "num_federated_children";
	 public static final String ADMIN_HOME_DATA_PROPERTY_FEDERATED_SERVERS= "federated_servers";
	 public static final String ADMIN_HOME_DATA_PROPERTY_IS_FEDERATION= "is_federation";
	 public static final String ADMIN_HOME_DATA_PROPERTY_DBINFO= "db_info";
	 public static final String ADMIN_HOME_DATA_PROPERTY_HA= "ha_membership_info";
	 public static final String ADMIN_HOME_DATA_PROPERTY_PORT_INFO= "port_info";
	 public static final String ADMIN_HOME_DATA_PROPERTY_STARUP_CONFIG= "startup_config";
	 public static final String ADMIN_HOME_DATA_PROPERTY_DIRECTORY_SERVICE_INFO= "directory_service_info";
	 public static final String ADMIN_HOME_DATA_PROPERTY_SECURITY_SETTINGS_INFO= "security_settings_info";
	 /**
	  * Default and current security settings use separate keys, matching the separate default and
	  * non-default settings type names below.
	  */
	 public static final String ADMIN_HOME_DATA_PROPERTY_DEFAULT_SECURITY_SETTINGS_INFO= "default_security_settings_info";

	 
	 //licensing summary
	 public static final String LICENSING_SUMMARY_TYPE = "LicensingSummary";
	 
	 //federated server
	 public static final String FEDERATEDSERVER_TYPE = "FederatedServer";
	 /**
	  * jndi_url is the only FederatedServer key given.
	  */
	 public static final String FEDERATEDSERVER_TYPE_PROPERTY_JNDIURL = "jndi_url";
	
	 //OS info
	 public static final String OSINFO_TYPE = "OSInfo";
	 /**
	  * The OS info keys all carry an os_ prefix except sys_info.
	  */
	 public static final String OSINFO_TYPE_PROPERTY_OSNAME = "os_name";
	 public static final String OSINFO_TYPE_PROPERTY_SYSINFO = "sys_info";
	 public static final String OSINFO_TYPE_PROPERTY_OSARCH = "os_arch";
	 public static final String OSINFO_TYPE_PROPERTY_OSPATCHLEVEL = "os_patch_level";
	 public static final String OSINFO_TYPE_PROPERTY_OSVERSION = "os_version";
	
	 //JVM info
	 public static final String JVMINFO_TYPE = "JVMInfo";
	 /**
	  * is_32_bit is the only is_ key among the JVM info keys.
	  */
	 public static final String JVMINFO_TYPE_PROPERTY_JVMNAME = "jvm_name";
	 public static final String JVMINFO_TYPE_PROPERTY_JVMVERSION = "jvm_version";
	 public static final String JVMINFO_TYPE_PROPERTY_JVMVENDOR = "jvm_vendor";
	 public static final String JVMINFO_TYPE_PROPERTY_JAVAVERSION = "java_version";
	 public static final String JVMINFO_TYPE_PROPERTY_IS32BIT = "is_32_bit";
	 
	 //port info
	 public static final String PORTINFO_TYPE = "PortInfo";
	 /**
	  * The ha_ keys repeat jndi_rmi, jndi_jnp, jrmp_invoker and pooled_invoker with an ha_ prefix
	  * and add ha_jndi_udpgroup; orb and orb_ssl close the group.
	  */
	 public static final String PORTINFO_TYPE_PROPERTY_HTTP = "http";
	 public static final String PORTINFO_TYPE_PROPERTY_HTTPS = "https";
	 public static final String PORTINFO_TYPE_PROPERTY_CLUSTER_MCAST = "cluster_mcast";
	 public static final String PORTINFO_TYPE_PROPERTY_CLUSTER_BIND = "cluster_bind";
	 public static final String PORTINFO_TYPE_PROPERTY_QP5_APP = "qp5_app";
	 public static final String PORTINFO_TYPE_PROPERTY_JNDI_RMI = "jndi_rmi";
	 public static final String PORTINFO_TYPE_PROPERTY_JNDI_JNP = "jndi_jnp";
	 public static final String PORTINFO_TYPE_PROPERTY_JRMP_INVOKER = "jrmp_invoker";
	 public static final String PORTINFO_TYPE_PROPERTY_POOLED_INVOKER = "pooled_invoker";
	 public static final String PORTINFO_TYPE_PROPERTY_UNIFIED_INVOKER = "unified_invoker";
	 public static final String PORTINFO_TYPE_PROPERTY_HA_JNDI_RMI = "ha_jndi_rmi";
	 public static final String PORTINFO_TYPE_PROPERTY_HA_JNDI_JNP = "ha_jndi_jnp";
	 public static final String PORTINFO_TYPE_PROPERTY_HA_JRMP_INVOKER = "ha_jrmp_invoker";
	 public static final String PORTINFO_TYPE_PROPERTY_HA_POOLED_INVOKER = "ha_pooled_invoker";
	 public static final String PORTINFO_TYPE_PROPERTY_HA_JNDI_UDPGROUP = "ha_jndi_udpgroup";
	 public static final String PORTINFO_TYPE_PROPERTY_ORB = "orb";
	 public static final String PORTINFO_TYPE_PROPERTY_ORB_SSL = "orb_ssl";
	 
	 //FMSStartupConfig
	 public static final String FMSSTARTUP_CONFIG_TYPE = "FMSStartupConfig";
	 /**
	  * The startup config keys are a plural console_urls and an is_https_only flag.
	  */
	 public static final String FMSSTARTUP_CONFIG_TYPE_PROPERTY_CONSOLEURLS = "console_urls";
	 public static final String FMSSTARTUP_CONFIG_TYPE_PROPERTY_ISHTTPSONLY = "is_https_only";
	 
	 //DB info
	 public static final String DBINFO_TYPE = "DBInfo";
	 /**
	  * Every DB info key starts with db_, covering host, port, name, user, type, embedded settings
	  * and version fields.
	  */
	 public static final String DBINFO_TYPE_PROPERTY_DBHOST = "db_host";
	 public static final String DBINFO_TYPE_PROPERTY_DBPORT = "db_port";
	 public static final String DBINFO_TYPE_PROPERTY_DBNAME = "db_name";
	 public static final String DBINFO_TYPE_PROPERTY_DBUSER = "db_user";
	 public static final String DBINFO_TYPE_PROPERTY_DBPASSWORD = "db_password";
	 public static final String DBINFO_TYPE_PROPERTY_DBTYPE = "db_type";
	 public static final String DBINFO_TYPE_PROPERTY_DBEMBEDDED = "db_embedded";
	 public static final String DBINFO_TYPE_PROPERTY_DBEMBEDDED_SOCKET = "db_embedded_socket";
	 public static final String DBINFO_TYPE_PROPERTY_DBEMBEDDED_PASSWORD = "db_embedded_password";
	 public static final String DBINFO_TYPE_PROPERTY_DBSECURECONN = "db_secureconn";
	 /**
	  * Minor, major and product versions are three separate keys, plus db_product_name.
	  */
	 public static final String DBINFO_TYPE_PROPERTY_MINOR_VERSION = "db_minor_version";
	 public static final String DBINFO_TYPE_PROPERTY_MAJOR_VERSION = "db_major_version";
	 public static final String DBINFO_TYPE_PROPERTY_PRODUCT_VERSION = "db_product_version";
	 public static final String DBINFO_TYPE_PROPERTY_PRODUCT_NAME = "db_product_name";
	 
	 //HA Membership info
	 public static final String HAMEMBERSHIP_INFO_TYPE = "HAMembershipInfo";
	 /**
	  * The HA membership keys cover the node and host, the primary server's host and node, cluster
	  * members, and three is_cluster_ flags.
	  */
	 public static final String HAMEMBERSHIP_INFO_TYPE_PROPERTY_NODENAME= "nodename";
	 public static final String HAMEMBERSHIP_INFO_TYPE_PROPERTY_HOSTNAME= "hostname";
	 public static final String HAMEMBERSHIP_INFO_TYPE_PROPERTY_ISPRIMARYSERVER= "is_primary_server";
	 public static final String HAMEMBERSHIP_INFO_TYPE_PROPERTY_PRIMARYSERVER_HOSTNAME= "primary_server_hostname";
	 public static final String HAMEMBERSHIP_INFO_TYPE_PROPERTY_PRIMARYSERVER_NODENAME= "primary_server_nodename";
	 public static final String HAMEMBERSHIP_INFO_TYPE_PROPERTY_CLUSTER_MEMBERS= "cluster_members";
	 public static final String HAMEMBERSHIP_INFO_TYPE_PROPERTY_ISCLUSTERMOODE_ENABLED= "is_cluster_mode_enabled";
	 public static final String HAMEMBERSHIP_INFO_TYPE_PROPERTY_ISCLUSTERMOODE_SUPPORTED= "is_cluster_mode_supported";
	 public static final String HAMEMBERSHIP_INFO_TYPE_PROPERTY_ISCLUSTER_TIMEINSYNC= "is_cluster_time_insync";	
	 //Directory Service Info
	 public static final String DIRECTORY_SERVICE_INFO_TYPE = "DirectoryServiceInfo";
	 /**
	  * DirectoryServiceInfo and DefaultDirectoryServiceInfo are two type names, while the keys
	  * below carry only the DIRECTORY_SERVICE_INFO_TYPE prefix.
	  */
	 public static final String DIRECTORY_SERVICE_DEFAULT_INFO_TYPE = "DefaultDirectoryServiceInfo";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_LDAP_SERVER_URL= "ldap_svr_url";
	 /**
	  * The second LDAP server URL and the second and third roles contexts are numbered keys, while
	  * the first of each has no number.
	  */
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_LDAP_SERVER_URL2= "ldap_svr_url2";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_BIND_USER_DN= "bind_user_dn";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_ANONYMOUS = "anonymous";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_PASSWORD= "password";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_PRINCIPAL_DN_PREFIX= "principal_dn_prefix";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_PRINCIPAL_DN_SUFFIX= "principal_dn_suffix";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_ROLES_CTX_DN= "roles_ctx_dn";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_ROLES_CTX_DN2= "roles_ctx_dn2";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_ROLES_CTX_DN3= "roles_ctx_dn3";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_USER_CTX_DN= "user_ctx_dn";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_ROLE_ATTRIBUTE_ID= "role_attribute_id";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_ROLE_ATTRIBUTE_IS_DN= "role_attribute_is_dn";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_UALIAS_ATTRIBUTE_ID= "ualias_attribute_id";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_UID_ATTRIBUTE_ID= "uid_attribute_id";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_MATCH_ON_USER_DN= "match_on_user_dn";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_LOGIN_MODULE_NAME= "login_module_name";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_SEC_DOMAIN_NAME= "sec_domain_name";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_PARENT_GROUP_ATTR_ID= "parent_group_attr_id";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_GID_ATTR_ID= "gid_attribute_id";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_MAX_REC_DEPTH= "max_rec_depth";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_SEARCH_TIME_LIMIT= "search_time_limit";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_ROLE_SEARCH_MODE= "role_search_mode";
	 /**
	  * The value is "search_order", without the role_ prefix that its field name has.
	  */
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_ROLE_SEARCH_ORDER= "search_order";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_LDAP_AUTH_TYPE= "ldap_auth_type";
	 public static final String DIRECTORY_SERVICE_INFO_TYPE_PROPERTY_IS_LDAP_ENABLED= "is_ldap_enabled";
	 
	 //Security settings info
	 public static final String SECURITY_SETTINGS_DEFAULT_INFO_TYPE = "DefaultSecuritySettingsInfo";
	 /**
	  * The security settings keys put units in their values: days for password expiry and
	  * reminders, seconds for lockout, and minutes for the cache timeout.
	  */
	 public static final String SECURITY_SETTINGS_INFO_TYPE = "SecuritySettingsInfo";
	 /**
	  * User and admin passwords get separate expiry and complexity keys.
	  */
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_USR_PWD_EXP = "user_pwd_exp_in_days";
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_ADMN_PWD_EXP = "admin_pwd_exp_in_days";
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_MAX_BAD_LOGINS = "max_bad_logins";
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_LOCKOUT_DURATION = "lockout_duration_in_seconds";
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_PWD_MIN_LENGTH= "pwd_min_length";
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_PWD_HST_SIZE= "pwd_hist_size";
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_NAME_MAX_LENGTH= "name_max_length";
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_REMIND_PWD_EXP= "remind_pwd_exp_days_before";
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_USR_PWD_CMPLXY= "user_pwd_comp_level";
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_ADMN_PWD_CMPLXY= "admin_pwd_comp_level";
	 public static final String SECURITY_SETTINGS_INFO_TYPE_PROPERTY_CACHE_TIMEOUT= "cache_timeout_minutes";
	 
	 //rule config
	 public static final String RULE_CONFIG_TYPE = "RuleConfig";
	 

}
