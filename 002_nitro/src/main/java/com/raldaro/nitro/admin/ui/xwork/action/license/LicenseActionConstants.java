/*
 * Holds shared names for the license UI: resource bundle base names, grid and table keys, a date
 * pattern and an expiry constant.
 */
package com.raldaro.nitro.admin.ui.xwork.action.license;

public class LicenseActionConstants {
	public final static String RULE_GRID_SERVER = "LicenseGridServer";
	public final static String GRID_PREFIX = "license";
	public static final String LICENSE_LABEL_BUNDLE = "com.raldaro.nitro.admin.ui.labels.license.LicenseLabels";
	public static final String COMMON_BUNDLE = "com.raldaro.nitro.admin.ui.labels.Common";
	/**
	 * Loaded with ResourceBundle.getBundle by the install action to read the texts of its error
	 * messages.
	 */
	public static final String LICENSE_MESSAGE_BUNDLE="com.raldaro.nitro.admin.ui.messages.license.LicenseMessages";
	public static final String LICENSE_UI_CONFIG_BUNDLE="com.raldaro.nitro.admin.ui.misc.license.License";
	public static final String LICENSE_TABLE_ROW_NUM = "LicenseTableRowNum";
	public static final String LICENSE_TABLE_SORT_KEY = "LicenseTableSortKey";
	public static final String LICENSE_DATEFORMAT_DATEONLY = "MMM dd, yyyy";
	/**
	 * Equals Long.MAX_VALUE, the largest long, so no real expiry timestamp can exceed it.
	 */
	public static final long NEVER_EXPIRE = 9223372036854775807L;
}
