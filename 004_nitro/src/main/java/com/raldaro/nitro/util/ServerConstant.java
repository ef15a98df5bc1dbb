package com.raldaro.nitro.util;

/**
 * This class is used for internal use, so you shouldn't use this. The assumption is these
 * constants are impl. dependent.
 */
public class ServerConstant {

    /*
     * These static fields define exit code.
     */

    /**
     * Error exit code of the Foglight server.
     */
    public static final int ERROR_EXIT_CODE = 111;

    /**
     * Name of the system property holding the startup status of the Foglight server.
     */
    public static final String SYS_PROP_INTERNAL_STARTUP_STATUS =
        "foglight.internal.startup.status";

}
