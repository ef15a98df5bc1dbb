/*
 * Holds the shared names and codes for the schedule screens. It defines action result strings, the
 * numeric validation-error and schedule-type codes, session and parameter keys, and resource
 * bundle base names. Static helpers build date formatters from private patterns and read integer
 * and font settings from the UI config bundle. CreateScheduleAction maps the error codes to
 * message keys in SCHEDULE_MESSAGE_BUNDLE and returns the outcome strings as its results.
 */
package com.raldaro.nitro.admin.ui.xwork.action.schedule;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ScheduleActionConstants {
    public static final String GRID_PREFIX                              = "schedule";
    /**
     * Session key under which ScheduleAction looks up the ScheduleGridServer for its cache
     * helpers.
     */
    public static final String SCHEDULE_GRID_SERVER                     = "ScheduleGridServer";
    /**
     * Result names that actions return. CREATE1 and CREATE2 are the two steps of the create
     * dialog, and ADDED follows a successful save.
     */
    public static final String OUTCOME_SCHEDULE_NOTFOUND                = "notfound";
    public static final String OUTCOME_ADDED                            = "added";
    public static final String OUTCOME_SCHEDULE_LIST                    = "schedule_list";
    public static final String OUTCOME_CREATE1                          = "create1";
    public static final String OUTCOME_CREATE2                          = "create2";
    public static final String OUTCOME_EDIT                             = "schedule_edit";
    public static final String OUTCOME_EDIT2                            = "schedule_edit2";
    public static final String OUTCOME_COPY_UNKNOWN                     = "schedule_list_w_error";
    /**
     * Codes returned by the state's validate(). NO_ERROR (0) means the input passed, and
     * CreateScheduleAction gives each other code its own message key.
     */
    public static final int    NO_ERROR                                 = 0;
    public static final int    E_ENDDATE_BEFORE_STARTDATE               = 1;
    public static final int    E_NON_POSITIVE_RECURRENCE                = 2;
    public static final int    E_NO_DAY_SELECTED                        = 3;
    public static final int    E_INVALID_DAY_OF_MONTH                   = 4;
    public static final int    E_INVALID_TIME                           = 5;
    /**
     * CreateScheduleAction's switch has no case for this code, so it gets the general error
     * message there.
     */
    public static final int    E_NO_NAME                                = 6;
    public static final int    E_INVALID_HOURLY_OPTION                  = 7;
    public static final int    E_DURATION_NON_POSITIVE                  = 8;
    public static final int    E_INVALID_HOURLY_OPTION2                 = 9;
    public static final int    E_INVALID_HOURLY_OPTION3                 = 10;
    public static final int    E_INVALID_HOURLY_OPTION4                 = 11;

    public static final String SCHEDULE_LABEL_BUNDLE                    = "com.raldaro.nitro.admin.ui.labels.schedule.ScheduleLabels";
    public static final String SCHEDULE_UI_CONFIG_BUNDLE                = "com.raldaro.nitro.admin.ui.misc.schedule.Schedule";
    public static final String SCHEDULE_MESSAGE_BUNDLE                  = "com.raldaro.nitro.admin.ui.messages.schedule.ScheduleMessages";
    public static final String COMMON_BUNDLE                            = "com.raldaro.nitro.admin.ui.labels.Common";
    public static final String SCHEDULE_SERVICE_KEY                     = "ScheduleService";
    /**
     * These patterns give weekday, month, day, four-digit year, 24-hour time and, in the first
     * two, the time zone; the short and date-only ones omit weekday and zone.
     */
    private static final String dFormatWithoutSeconds                   = "EEE MMM dd, yyyy HH:mm z";
    private static final String dFormat                                 = "EEE MMM dd, yyyy HH:mm:ss z";
    private static final String dFormatShort                            = "MMM dd, yyyy HH:mm";
    private static final String dFormatDateOnly                         = "MMM dd, yyyy";

    public static final int    SCHEDULE_TYPE_UNKNOWN                    = 0;
    public static final int    SCHEDULE_TYPE_ONCE                       = 1;
    public static final int    SCHEDULE_TYPE_HOURLY                     = 2;
    public static final int    SCHEDULE_TYPE_DAILY                      = 3;
    public static final int    SCHEDULE_TYPE_WEEKLY                     = 4;
    public static final int    SCHEDULE_TYPE_MONTHLY                    = 5;
    public static final int    SCHEDULE_TYPE_YEARLY                     = 6;

    /**
     * End-condition choices: either stop at an end date or recur with no end.
     */
    public static final int    SCHEDULE_END_BY_DATE                     = 1;
    public static final int    SCHEDULE_NO_END                          = 2;
    
    public static final String SCHEDULE_TABLE_ROW_NUM                   = "ScheduleTableRowNum";
    public static final String SCHEDULE_TABLE_SORT_KEY                  = "ScheduleTableSortKey";
    
    /**
     * CreateScheduleAction rejects a description whose length is greater than or equal to this
     * value, so the longest accepted description is 65535 characters.
     */
    public static final int    MAXDESCRIPTIONSIZE                       = 65536;
    
    public static final String KEY_PARAM_ERROR_ID                       = "Error_Id";
    public static final String KEY_PARAM_FROM                           = "From";
    public static final String KEY_PARAM_FROMREDIRECTED                 = "FromRedirected";
    public static final String KEY_PARAM_REG_VAR_ID                     = "RegVarId";
    public static final String KEY_PARAM_REG_VAL_SCOPE                  = "RegValScope";
    public static final String KEY_PARAM_REG_VAR_SCOPE                  = "RegVarScope";
    /**
     * Values that say which screen a request came from, unlike the KEY_PARAM_ entries above, which
     * are key names.
     */
    public static final String ORIGINATED_FROM_SCHEDULE_LIST            = "ScheduleList";
    public static final String ORIGINATED_FROM_EDIT_REGISTRY_VAR        = "EditRegistryVar";
    public static final String ORIGINATED_FROM_EDIT_REGISTRY_VAL        = "EditRegistryVal";
    public static final String ORIGINATED_FROM_NEW_REGISTRY_VAL         = "CreateRegistryVal";
    public static final String ORIGINATED_FROM_AGENT_BLACKOUT           = "AgentBlackout";



    /**
     * Each call returns a new formatter. SimpleDateFormat is not thread-safe, so callers should
     * not share one across threads.
     */
    public static SimpleDateFormat getScheduleDateFormatDateOnly(Locale locale) {
        return getSimpleDateFormat(dFormatDateOnly, locale);
    }

    public static SimpleDateFormat getScheduleDateFormatShort(Locale locale) {
        return getSimpleDateFormat(dFormatShort, locale);
    }

    public static SimpleDateFormat getScheduleDateFormat(Locale locale) {
        return getSimpleDateFormat(dFormat, locale);
    }

    public static SimpleDateFormat getScheduleDateFormatWithoutSeconds(Locale locale) {
        return getSimpleDateFormat(dFormatWithoutSeconds, locale);
    }

    /**
     * A null locale falls back to the constructor that uses the JVM's default format locale.
     */
    private static SimpleDateFormat getSimpleDateFormat(String pattern, Locale locale) {
        if (locale != null) {
            return new SimpleDateFormat(pattern, locale);
        } else {
            return new SimpleDateFormat(pattern);
        }
    }
    
    public static int getMaxListCharScheduleName(Locale locale) {
        // ResourceBundle throws MissingResourceException if the bundle or key is absent. parseInt
        // throws NumberFormatException if the value is not a plain integer. A null locale makes
        // getBundle throw NullPointerException.
        return  Integer.parseInt(ResourceBundle.getBundle(SCHEDULE_UI_CONFIG_BUNDLE, locale).getString("scheduleListMaxChar_ScheduleName"));
    }
    
    public static int getMaxTitleCharScheduleName1(Locale locale) {
        return  Integer.parseInt(ResourceBundle.getBundle(SCHEDULE_UI_CONFIG_BUNDLE, locale).getString("scheduleTitleMaxChar_ScheduleName1"));
    }
    
    public static int getMaxTitleCharScheduleName2(Locale locale) {
        return  Integer.parseInt(ResourceBundle.getBundle(SCHEDULE_UI_CONFIG_BUNDLE, locale).getString("scheduleTitleMaxChar_ScheduleName2"));
    }
    
    
    /**
     * Returns the configured list font string as stored, without parsing it.
     */
    public static String getFont(Locale locale) {
        return  ResourceBundle.getBundle(SCHEDULE_UI_CONFIG_BUNDLE, locale).getString("scheduleDefaultListFont");
    }
    
}
