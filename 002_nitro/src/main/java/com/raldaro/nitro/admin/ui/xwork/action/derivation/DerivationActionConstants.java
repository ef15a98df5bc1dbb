/*
 * Holds shared constants for the derivation admin UI: resource bundle base names, request
 * parameter keys, navigation outcome strings, trigger-type codes, helper option codes and text
 * size limits. Three static lookups read list limits and a default font from the derivation UI
 * config bundle. All other values are static finals, so there is no mutable state and no required
 * call order.
 */
package com.raldaro.nitro.admin.ui.xwork.action.derivation;

import java.util.Locale;
import java.util.ResourceBundle;

public class DerivationActionConstants {
	public static final String SCRIPTANNOTATION_HIDDEN_FROM_DERIVATION_UI = "HIDDEN_FROM_DERIVATION_UI";

    public final static String GRID_PREFIX = "derivation";
    public final static String DERIVATION_GRID_SERVER = "DerivationGridServer";

    public final static String DERIVATION_LABEL_BUNDLE = "com.raldaro.nitro.admin.ui.labels.derivation.DerivationLabels";
    public final static String COMMON_BUNDLE = "com.raldaro.nitro.admin.ui.labels.Common";
    public final static String DERIVATION_MESSAGE_BUNDLE = "com.raldaro.nitro.admin.ui.messages.derivation.DerivationMessages";
    public final static String DERIVATION_UI_CONFIG_BUNDLE = "com.raldaro.nitro.admin.ui.misc.derivation.Derivation";

    public final static String FROM_DERIVATIONLIST = "DerivationList";
    public final static String KEY_PARAM_ERROR_ID = "Error_Id";

    public final static String KEY_PARAM_FROM = "From";

    public final static String VALUETYPE_METRIC = "Metric";

    /**
     * Display names for the three trigger kinds, each paired with the numeric code of the same
     * kind below: Data Driven is 1, Time Driven 2, Schedule Driven 3.
     */
    public static final String DATA_DRIVEN     = "Data Driven";
    public static final String TIME_DRIVEN     = "Time Driven";
    public static final String SCHEDULE_DRIVEN = "Schedule Driven";

    public final static int TRIGGERTYPE_DATA_DRIVEN = 1;
    public final static int TRIGGERTYPE_TIME_DRIVEN = 2;
    public final static int TRIGGERTYPE_SCHEDULE_DRIVEN = 3;

    public final static String UNIQUE_FIELD = "Name";

    public final static String SORTINGKEY_NAME = "Name";
    public final static String SORTINGKEY_SCOPE = "Scope";

    public final static String OUTCOME_DERIVATION_NOTFOUND = "notfound";
    public final static String OUTCOME_LIST = "list_derivation";
    public final static String OUTCOME_REDIRECT_CREATE = "create_derivation";
    public final static String OUTCOME_EDIT = "edit_derivation";
    public final static String OUTCOME_EDIT_CALC = "edit_calcuation";
    public final static String OUTCOME_ADD_CALC = "add_calculation";

    public final static String SCRIPTING_SERVICE_KEY = "scriptservice";

    //Helper constants
    public final static int DERIVATION_EXPRESSION_HELPER_OPTION_REGISTRY_VARIABLE = 1;
    /**
     * Options 2 to 4 continue the numbering begun at 1 by the registry-variable option above.
     */
    public final static int DERIVATION_EXPRESSION_HELPER_OPTION_OPERATOR = 2;
    public final static int DERIVATION_EXPRESSION_HELPER_OPTION_FUNCTION = 3;
    public final static int DERIVATION_EXPRESSION_HELPER_OPTION_METRICS = 4;

    /**
     * Key names for the derivation table's row number, sort key and sort order.
     */
    public final static String DERIVATION_TABLE_ROW_NUM  = "DerivationTableRowNum";
    public final static String DERIVATION_TABLE_SORT_KEY    = "DerivationTableSortKey";
    public final static String DERIVATION_TABLE_SORT_ORDER  = "DerivationTableSortOrder";

    /**
     * Both limits are 65536, that is 2 to the 16th.
     */
    public final static int MAXCOMMENTSIZE = 65536;
    public final static int MAXEXPRESSIONSIZE = 65536;

    /**
     * Reads metricListMaxChar_PropertyName from the derivation UI config bundle and parses it as
     * an int. A missing key throws MissingResourceException, and a non-integer value throws
     * NumberFormatException.
     */
    public static int getMaxListCharPropertyName (Locale locale) {
        return Integer.parseInt(ResourceBundle.getBundle(DERIVATION_UI_CONFIG_BUNDLE).getString("metricListMaxChar_PropertyName")) ;
    }

    /**
     * Same lookup and parsing for metricListMaxChar_DomainQuery, with the same exceptions on a
     * missing or non-integer entry.
     */
    public static int getMaxListCharDomainQuery (Locale locale) {
        return Integer.parseInt(ResourceBundle.getBundle(DERIVATION_UI_CONFIG_BUNDLE).getString("metricListMaxChar_DomainQuery")) ;
    }

    /**
     * Resolves the bundle for the given locale, so ResourceBundle falls back through less specific
     * locales to the base file before the key is read.
     */
    public static String getFont (Locale locale) {
        return ResourceBundle.getBundle(DERIVATION_UI_CONFIG_BUNDLE, locale).getString("derivationDefaultListFont");
    }
}
