/*
 * Holds as constants the table name and the group, name and data column names for stored WCF
 * resources.
 */
package com.raldaro.nitro.service.wcf;

public class WCFPersistenceSQL {
    
    public final static String WCF_RES_TABLE = "wcf_resources";
    public final static String WCF_RES_GROUP_COL = "wcf_group";
    public final static String WCF_RES_NAME_COL = "wcf_name";
    public final static String WCF_RES_DATA_COL = "wcf_resource";
    
}
