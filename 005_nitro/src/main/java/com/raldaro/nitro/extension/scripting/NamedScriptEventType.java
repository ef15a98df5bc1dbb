package com.raldaro.nitro.extension.scripting;

/**
 * Type of controller plugin changes.
 */
public enum NamedScriptEventType
{

    /**
     * Script has been deployed.
     */
    DEPLOY,
    /**
     * Script has been imported
     */
    IMPORT,
    /**
     * Script has been undeployed.
     */
    UNDEPLOY;
}
