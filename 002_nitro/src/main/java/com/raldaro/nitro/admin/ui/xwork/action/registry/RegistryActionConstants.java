/*
 * Shared constants for the registry screens: the session key of the grid server, resource bundle
 * names, filter and value-type codes, action outcomes, reason codes and the value classes a
 * variable may hold. The static methods read labels and display limits for a locale from the label
 * and UI bundles at each call. They throw MissingResourceException when a bundle or key is
 * missing, and the integer readers throw NumberFormatException when the text is not a whole
 * number.
 */
package com.raldaro.nitro.admin.ui.xwork.action.registry;

import com.raldaro.nitro.service.registry.PasswordValue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class RegistryActionConstants {

	public static final String GRID_PREFIX = "registry";

	/**
	 * Session key under which RegistryAction looks up the grid server.
	 */
	public static final String REGISTRY_GRID_SERVER = "RegistryGridServer";

	public static final String REGISTRY_LABEL_BUNDLE = "com.raldaro.nitro.admin.ui.labels.registry.RegistryLabels";
	public static final String COMMON_BUNDLE = "com.raldaro.nitro.admin.ui.labels.Common";
	public static final String REGISTRY_MESSAGE_BUNDLE =
			"com.raldaro.nitro.admin.ui.messages.registry.RegistryMessages";
	public static final String REGISTRY_UI_CONFIG_BUNDLE =
			"com.raldaro.nitro.admin.ui.misc.registry.Registry";

	public static final String ALLOBJECTS = "0";
	public static final String SORTINGKEY_NAME = "Name";
	public static final String SORTINGKEY_TYPE = "Type";

	public static final String REGISTRY_SERVICE_KEY = "registryService";

	/** Global default filter values */
	public static final int GLOBAL_DEFAULT_FILTER_ALL = 0;

	/**
	 * With ALL at 0, undefined is -1 and defined is 1.
	 */
	public static final int GLOBAL_DEFAULT_FILTER_UNDEFINED = -1;

	public static final int GLOBAL_DEFAULT_FILTER_DEFINED = 1;

	public static String getRegistryValueTypeObjectNewName(Locale locale) {
		return ResourceBundle.getBundle(REGISTRY_LABEL_BUNDLE, locale).getString(
				"filter_content_topologyobject_type_newname");
	}

	public static String getAllTypes(Locale locale) {
		return ResourceBundle.getBundle(REGISTRY_LABEL_BUNDLE, locale).getString(
				"filter_content_default_type");
	}

	/**
	 * Parses the bundle text as an int, so a value such as "40" gives 40.
	 */
	public static int getMaxListCharVarName(Locale locale) {
		String value =
				ResourceBundle.getBundle(REGISTRY_UI_CONFIG_BUNDLE, locale).getString(
						"registryListMaxChar_VarName");
		return Integer.parseInt(value);
	}

	public static int getMaxTitleCharVarName(Locale locale) {
		String value =
				ResourceBundle.getBundle(REGISTRY_UI_CONFIG_BUNDLE, locale).getString(
						"registryTitleMaxChar_VarName");
		return Integer.parseInt(value);
	}

	public static int getMaxListCharGlobalDefault(Locale locale) {
		String value =
				ResourceBundle.getBundle(REGISTRY_UI_CONFIG_BUNDLE, locale).getString(
						"registryListMaxChar_GlobalDefault");
		return Integer.parseInt(value);
	}

	public static int getMaxListCharScopedDefault(Locale locale) {
		String value =
				ResourceBundle.getBundle(REGISTRY_UI_CONFIG_BUNDLE, locale).getString(
						"registryListMaxChar_ScopedDefault");
		return Integer.parseInt(value);
	}

	public static String getFont(Locale locale) {
		return ResourceBundle.getBundle(REGISTRY_UI_CONFIG_BUNDLE, locale).getString(
				"registryDefaultListFont");
	}

	/**
	 * Cartridge filter value that matches every cartridge.
	 */
	public static final String CARTRIDGE_FILTER_ALL = "All";

	/* Filter name for the cartridge filter */
	public static final String FILTERKEY_CARTRIDGE = "byCartridgeName";

	/** Filter Type Constants */
	public static final int FILTER_TYPE_NONE = 0;

	/**
	 * Filter types run from 0, none, to 4, cartridge.
	 */
	public static final int FILTER_TYPE_TOPOLOGY = 1;

	public static final int FILTER_TYPE_OBJECT = 2;

	public static final int FILTER_TYPE_GLOBAL_DEFAULT = 3;

	public static final int FILTER_TYPE_CARTRIDGE = 4;

	/**
	 * Value kinds run from 0 to 2, and the object kind's name below matches the filter type value
	 * TopologyObject.
	 */
	public static final int REGISTRY_VALUE_TYPE_DEFAULT = 0;

	public static final int REGISTRY_VALUE_TYPE_TOPOLOGY_TYPE = 1;

	public static final int REGISTRY_VALUE_TYPE_TOPOLOGY_OBJECT = 2;

	public static final String REGISTRY_VALUE_TYPE_OBJECT = "TopologyObject";

	/* Constants for flow control */

	public static final String OUTCOME_REGISTRY_NOTFOUND = "notfound";

	/**
	 * Result strings an action returns to choose the next page.
	 */
	public static final String OUTCOME_LIST = "list_variable";

	public static final String OUTCOME_EDIT_VARIABLE = "edit_registry_variable";

	public static final String OUTCOME_EDIT_VALUE_PS = "edit_performance_calendar";

	public static final String OUTCOME_COPY = "copy_variable";

	public static final String OUTCOME_EDIT_VAR = "edit_variable";

	public static final String OUTCOME_ADDED = "variable_added";

	/* Constants for various reference locations */

	public static final String FROM_VARIABLE = "EditRegistryVariable";

	/**
	 * Values for the From parameter that record which page opened the editor.
	 */
	public static final String FROM_LIST = "ListRegistryVariables";

	/* Constants for parameter keys */

	public static final String KEY_PARAM_ERROR_ID = "Error_Id";

	public static final String KEY_PARAM_FROM = "From";

	/** Registry Types */
	public static final List<Class> SUPPORTED_TYPES = new ArrayList<Class>();

	static {
		// Seven classes in all; the list keeps this insertion order.
		SUPPORTED_TYPES.add(Boolean.class);
		SUPPORTED_TYPES.add(Double.class);
		SUPPORTED_TYPES.add(Integer.class);
		SUPPORTED_TYPES.add(Long.class);
		SUPPORTED_TYPES.add(PasswordValue.class);
		SUPPORTED_TYPES.add(String.class);
		SUPPORTED_TYPES.add(Timestamp.class);
	}

	/** Reason codes */
	public static final int REASONCODE_SUCCESS = 1;

	/**
	 * Success is 1 and each failure is negative, with -1000 for an unknown reason.
	 */
	public static final int REASONCODE_VALUEEMPTY = -1;

	public static final int REASONCODE_NOSCHEDULEID = -2;

	public static final int REASONCODE_SCHEDULEEXISTS = -3;

	public static final int REASONCODE_INVALIDVALUEFORTYPE = -4;

	public static final int REASONCODE_SCOPEEXISTS = -5;

	public static final int REASONCODE_OUTOFBOUNDS = -6;

	public static final int REASONCODE_UNKNOWNREASON = -1000;

	/**
	 * Text shown in place of a password value.
	 */
	public static final String PASSWORD_REPLACEMENT = "***";

	/** Constants for saving sorting and filtering information */
	public static final String REGISTRY_TABLE_ROW_NUM = "RegistryTableRowNum";
	/**
	 * Session keys under which the table's row count, sort and filters are saved.
	 */
	public static final String REGISTRY_TABLE_SORT_KEY = "RegistryTableSortKey";

	public static final String REGISTRY_TABLE_FILTER_NAME_TYPE = "RegistryTableFilterTypeName";
	public static final String REGISTRY_TABLE_FILTER_NAME_OBJECT = "RegistryTableFilterObjectName";
	public static final String REGISTRY_TABLE_FILTER_INT_GLOBAL = "RegistryTableFilterGlobalInt";
	public static final String REGISTRY_TABLE_FILTER_CARTRIDGE =
			"RegistryTableFilterCartridgeName";

	/** Filter types */
	public static final String REGISTRY_TABLE_FILTER_TYPE = "RegistryTableFilterType";
	/**
	 * Values stored under REGISTRY_TABLE_FILTER_TYPE to mark which filter is active.
	 */
	public static final String REGISTRY_TABLE_FILTER_TYPE_VALUE_TOPOLOGY_TYPE = "TopologyType";

	public static final String REGISTRY_TABLE_FILTER_TYPE_VALUE_TOPOLOGY_OBJECT = "TopologyObject";

	public static final String REGISTRY_TABLE_FILTER_TYPE_VALUE_GLOBAL_DEFAULT = "GlobalDefault";

	public static final String REGISTRY_TABLE_FILTER_TYPE_VALUE_CARTRIDGE = "Cartridge";
}
