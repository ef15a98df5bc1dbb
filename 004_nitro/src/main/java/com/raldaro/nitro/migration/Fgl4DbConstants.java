/*
 * Shared string constants for the migration code: an entity type name, morph names paired with
 * logic table names, and two database names.
 */
package com.raldaro.nitro.migration;

public class Fgl4DbConstants {
    
    public static final String ENTITY_TYPE_DCM = "DCM";
    /**
     * Zero-length, so it holds no elements that a caller could modify.
     */
    public static final String[] NO_IDENTITY_COLS = new String[]{};

    public static final String MORPHNAME_ASP = "ASP";
    public static final String LOGIC_TABLE_ASP = "asp";

    /**
     * Derived from MORPHNAME_ASP, giving "ASP_dd".
     */
    public static final String MORPHNAME_ASP_DD = MORPHNAME_ASP + "_dd";
    /**
     * Unlike the other logic table names, this one begins with a dot.
     */
    public static final String LOGIC_TABLE_DD = ".dd";

    public static final String MORPHNAME_SECONDARY_ASPS = "SecondaryASPs";
    public static final String LOGIC_TABLE_LIST = "List";

    public static final String MORPHNAME_INFRASTRUCTURE = "infrastructure";
    public static final String LOGIC_TABLE_ENTITIES = "entities";
    public static final String LOGIC_TABLE_DTEMPS = "dtemps";
    public static final String MORPHNAME_DTEMPS = "DTEMPs";
    
    public static final String LOGIC_TABLE_HOSTS = "hosts";
    public static final String MORPHNAME_DISCOVERY = "discovery";
    public static final String MORPHNAME_SYSINFO = "sysinfo";    
    public static final String LOGIC_TABLE_SYSINFO = MORPHNAME_SYSINFO;
    //HACK, LOGIC_TABLE_SYSINFO is just the same as MORPHNAME_SYSINFO.
    
    public static final String MORPHNAME_TEMPLATE_REPORTS = "TemplateReports";
    public static final String LOGIC_TABLE_REPORTS = "reports";
    public static final String MORPHNAME_REPORTS = "Reports";    
    public static final String LOGIC_TABLE_RPT_MASTER =  "RptMaster";
    public static final String LOGIC_TABLE_RPT_VIEWS = "RptViews";
    
    /**
     * Same lowercase text as the substrings DbVarsBasedConfig looks for in a lowercased driver
     * name.
     */
    public static final String DB_NAME_MYSQL = "mysql";
    public static final String DB_NAME_ORACLE = "oracle";
    
}// end of class
