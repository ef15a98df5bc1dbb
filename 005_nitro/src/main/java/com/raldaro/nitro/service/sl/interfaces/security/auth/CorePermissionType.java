/*
 * Enumerates core and web-presentation permission kinds, each paired with a fixed camel-case name
 * returned by getName.
 */
package com.raldaro.nitro.service.sl.interfaces.security.auth;

public enum CorePermissionType {

  /**
   * CORE_ constants cover dashboard editing, administration areas, and command-line or scripting
   * access; the WCF_ constants follow below.
   */
  CORE_PERM_EDIT_DASHBOARDS("editDashboards"),
  CORE_PERM_ADMINISTRATE_SECURITY("administrateSecurity"),
  CORE_PERM_ADMINISTRATE_SERVER("administrateServer"),
  CORE_PERM_ADMINISTRATE_CREDENTIALS("administrateCredentials"),
  CORE_PERM_ADMINISTRATE_CARTRIDGES("administrateCartridges"),
  CORE_PERM_ACCESS_COMMANDLINE("accessCommandLine"),
  CORE_PERM_ACCESS_SCRIPTING("accessScripting"),

  //Web presentation fundamental permissions
  WCF_PERM_CHANGE_SYSTEM_MODULES("changeSystemModules"),
  WCF_PERM_DESIGN_DASHBOARDS("designDashboards"),
  WCF_PERM_CHANGE_USER_SETTINGS("changeUserSettings"),
  WCF_PERM_CONFIGURE_DATA_SOURCES("configureDataSources"),
  WCF_PERM_VIEW_DATA("viewData"),
  WCF_PERM_VIEW_FEEDS("viewFeeds"),
  WCF_PERM_CREATE_PORTAL("createPortal"),
  WCF_PERM_CREATE_REPORT("createReport"),
  WCF_PERM_MANAGE_REPORT("manageReport"),
  WCF_PERM_RUN_REPORT("runReport"),
  WCF_PERM_GET_ALL_USER_SETTINGS("getAllUserSettings"),
  ;

  /**
   * Set only by the constructor; the names are distinct across all constants, so each name maps
   * back to exactly one permission.
   */
  private String mName;

  private CorePermissionType(String name) {
    mName = name;
  }

  public String getName() {
    return mName;
  }
}
