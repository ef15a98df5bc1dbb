package com.raldaro.nitro.service.sl.interfaces.licensing;

public interface LicensingFeatures {

    /**
     * Exists only here, so the agent connection feature cannot be referenced through Licensing.
     */
    public static final String SERVER_FEATURE_AGENTS_CONNECTION = "agents_connection";

    /**
     * Features that are licensed are specified by lower-case strings. This
     * constant represents the license feature allowing access to report
     * calendars in the H2 HTML5 reporting interface.
     */
    public static final String SERVER_FEATURE_PERFORMANCE_CALENDARS = "performance_calendars";

    /**
     * This constant represents the license feature allowing access to configure
     * LDAP.
     */
    public static final String SERVER_FEATURE_LDAP_INTEGRATION = "ldap_integration";

    /**
     * Features that are licensed are specified by lower-case strings. This
     * constant represents the license feature for Configuration Management.
     */
    public static final String SERVER_FEATURE_CONFIGURATION_MANAGEMENT = "config_management";

    /**
     * Features that are licensed are specified by lower-case strings. This
     * constant represents the license feature for High Availability.
     */
    public static final String SERVER_FEATURE_HIGH_AVAILABILITY = "high_availability";

    /**
     * Features that are licensed are specified by lower-case strings. This
     * constant represents the license feature for Cartridge installation.
     */
    public static final String SERVER_FEATURE_CARTRIDGE_INSTALLATION = "cartridge_installation";

    /**
     * Features that are licensed are specified by lower-case strings. This
     * constant represents the license feature for Data Archiving/Trending.
     */
    public static final String SERVER_FEATURE_DATA_ARCHIVING_TRENDING = "data_archiving";

    /**
     * This constant represents the license feature allowing access to request trace analysis.
     */
    public static final String SERVER_FEATURE_REQUEST_TRACE_ANALYSIS = "request_trace_analysis";
}
