package com.raldaro.nitro.extension.security;

/**
 * Base contract for login extensions, each identified by the name it reports.
 */
public interface LoginExtension
{
    /*
     * Get the extension name
     */
    String getExtensionName();

    /*
     * initialization before adding this extension into Login Module
     */
    void initialize();
}
