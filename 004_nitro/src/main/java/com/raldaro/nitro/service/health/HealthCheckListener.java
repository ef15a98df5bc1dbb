package com.raldaro.nitro.service.health;

/**
 * Denotes a service that can be health checked
 */
public interface HealthCheckListener {
    /**
     * Indicates that the service is running normally.
     */
    static final int HEALTH_NORMAL = 0x00000;

    /**
     * Indicates that the service is running but there could be a potential
     * problem later. It is just a warning.
     */
    static final int HEALTH_WARNING = 0x00010;

    /**
     * Indicates that the service has encountered some issue but still capable
     * to fulfill some requests.
     */
    static final int HEALTH_CRITICAL = 0x00100;

    /**
     * Indicates that some partial service functions are not available.
     */
    static final int HEALTH_NOTAVAILABLE = 0x01000;

    /**
     * Indicates that the service is failed and all requests for this service
     * cannot be satisfied.
     */
    static final int HEALTH_FATAL = 0x10000;

    /**
     * Presentation for self-described health states
     */
    public static final String STATE_HEALTH_NORMAL = "Normal";
    /**
     * Display strings returned by HealthCheckService for each HEALTH_* code; any other code shows
     * as Unknown.
     */
    public static final String STATE_HEALTH_WARNING = "Warning";
    public static final String STATE_HEALTH_CRITICAL = "Critical";
    public static final String STATE_HEALTH_FATAL = "Fatal";
    public static final String STATE_HEALTH_NOTAVAILABLE = "Not fully available";
    public static final String STATE_HEALTH_UNKNOWN = "Unknown";

    /**
     * @return the current health state of the service, defined as one of the
     *         HEALTH_* constants.
     */
    int getHealthState();
}
