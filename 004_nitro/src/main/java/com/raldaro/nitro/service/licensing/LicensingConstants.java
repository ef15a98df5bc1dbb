package com.raldaro.nitro.service.licensing;

/**
 * Defines constants used during the license decoding and checking.
 */
public interface LicensingConstants {
  /**
   * Contains a common prefix for all server features.
   * For example, a feature 'CarTridge' should have a
   * quest.license.foglight.feature.server.CarTridge=1
   * property in the license file in order to be handled by this service
   */
  public static final String SERVER_FEATURE_PREFIX =
    "quest.license.foglight.feature.server.";

  /**
   * Each property under this prefix carries an integer agent cap for the type named by the suffix.
   */
  public static final String AGENT_TYPE_PREFIX =
    "quest.license.foglight.agents.";

  /**
   * Keys for licensed server features.
   */
  public static final String SERVER_FEATURE_AGENTS_CONNECTION = "agents_connection";
  public static final String SERVER_FEATURE_PERFORMANCE_CALENDARS = "performance_calendars";
  public static final String SERVER_FEATURE_LDAP_INTEGRATION = "ldap_integration";
  public static final String SERVER_FEATURE_CONFIGURATION_MANAGEMENT = "config_management";
  public static final String SERVER_FEATURE_HIGH_AVAILABILITY = "high_availability";
  public static final String SERVER_FEATURE_CARTRIDGE_INSTALLATION = "cartridge_installation";
  public static final String SERVER_FEATURE_DATA_ARCHIVING_TRENDING = "data_archiving";
  public static final String SERVER_FEATURE_REQUEST_TRACE_ANALYSIS = "request_trace_analysis";

  /**
   * Validation defaults.
   */
  public static final String PRODUCT_NAME = "Foglight";
  public static final String TEXT_PRODUCT_VERSION =
    "quest.license.foglight.version";
  /**
   * Compared by exact string equality against the license's version property.
   */
  public static final String CURRENT_PRODUCT_VERSION = "5.0";
  /**
   * The expiry value for a license that never expires.
   */
  public static final String EXPIRATION_NEVER = "never";

  /*
   * License string for optional server side cartridges
   */
  public static final String CARTRIDGE_LICENSE_PREFIX="quest.license.foglight.cartridge.license";
  /**
   * A wildcard tag: when present, every cartridge is licensed.
   */
  public static final String CARTRIDGE_LICENSE_ALL="all";



}
