package com.raldaro.nitro.wcf.interfaces.util;

/**
 * Helpers the admin data source offers its clients.
 */
public interface AdminDataSourceUtility
{
    /**
     * @return the allowed range of a security setting.
     */
    FieldRange<? extends Number> getSecuritySettingsFieldValidator(String property);
}
