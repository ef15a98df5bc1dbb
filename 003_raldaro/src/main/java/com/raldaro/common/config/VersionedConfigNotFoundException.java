package com.raldaro.common.config;

/**
 * An exception that's thrown when a <code>Config</code> can't be found
 * in a version map.
 *
 * @see VersionedConfigFactory
 */
public class VersionedConfigNotFoundException extends RuntimeException
{
    private final String mVersion;
    private final String mVersionMapConfigName;

    /**
     * Constructor
     *
     * @param versionString       the version for which no appropriate
     *                            <code>Config</code> could be found
     * @param fromVersionMap      the map from which the appropriate
     *                            <code>Config</code> was to be taken
     */
    public VersionedConfigNotFoundException(String versionString,
                                            String fromVersionMap)
    {
        // Unchecked, so version lookups need not declare it; for example, version "2.0" with map
        // "versions" gives "Version 2.0 not found in versions".
        super("Version " + versionString + " not found in " +
              fromVersionMap);

        mVersion = versionString;
        // Both inputs are stored unchanged, so they are available to handlers apart from the
        // message text.
        mVersionMapConfigName = fromVersionMap;
    }

    /**
     * Returns the version for which no appropriate <code>Config</code>
     * could be found.
     *
     * @return the version for which no appropriate <code>Config</code>
     *         could be found
     */
    public String getVersion() { return mVersion; }

    /**
     * Returns the version map from which the appropriate <code>Config</code>
     * was to be taken.
     *
     * @return the version map from which the appropriate <code>Config</code>
     *         was to be taken.
     */
    public String getVersionMapConfigName() { return mVersionMapConfigName; }
}
