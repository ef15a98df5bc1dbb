package com.raldaro.wcf.core.util;

/**
 * The version and build of the web console framework, as recorded in the manifest of the jar
 * that holds it ("unknown" when it is not recorded).
 */
public final class Version
{
    private static final String UNKNOWN = "unknown";

    private Version()
    {
    }

    public static String getVersion()
    {
        String version = Version.class.getPackage() == null ? null : Version.class.getPackage().getImplementationVersion();
        return version == null ? UNKNOWN : version;
    }

    public static String getBuild()
    {
        String build = Version.class.getPackage() == null ? null : Version.class.getPackage().getSpecificationVersion();
        return build == null ? UNKNOWN : build;
    }
}
