package com.raldaro.nitro.wcf.datasource.admin.util;

import com.raldaro.nitro.wcf.interfaces.util.AdminDataSourceUtility;
import com.raldaro.nitro.wcf.interfaces.util.FieldRange;
import com.raldaro.nitro.wcf.type.SecuritySettingsInfoSaver;

/**
 * Utility type giving WCF client code access to helpers of the admin data source.
 *
 */
public class ClientHelper implements AdminDataSourceUtility
{


    /**
     * Configures the {@link FieldRange} for the given property of the {@link SecuritySettingsInfo} object
     * @param property
     * @return An instance of {@link FieldRange}
     */
    public FieldRange<? extends Number> getSecuritySettingsFieldValidator(
        String property)
    {
        // Delegates straight to the static validator lookup, so the range returned is whatever the
        // saver defines for that property name.
        return SecuritySettingsInfoSaver.getFieldValidator(property);
    }


}
