/*
 * Management interface for the database upgrade service, exposing the datasource JNDI name, the
 * upgrade application context, and the flags that allow upgrades and ignore schema version
 * mismatches at startup.
 */
package com.raldaro.nitro.service.upgrade.db;

import com.raldaro.nitro.service.NitrogenServiceMBean;

public interface DatabaseUpgradeServiceMBean extends NitrogenServiceMBean {
	String getDatasourceJNDIName();

    void setDatasourceJNDIName(String datasourceJNDIName);

    String getUpgradeApplicationContext();

    boolean isPerformRequiredUpgrades();

    void setPerformRequiredUpgrades(boolean performRequiredUpgrades);

    void setUpgradeApplicationContext(String upgradeApplicationContext);
    
    boolean isIgnoreVersionMismatch();

    void setIgnoreVersionMismatch(boolean ignoreVersionMismatch);
}
