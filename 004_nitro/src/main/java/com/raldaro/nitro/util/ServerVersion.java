package com.raldaro.nitro.util;

/**
 * This class encapsulates the server version. An instance of this class is implemented for each
 * Nitro "feature" release. {@link #CURRENT} will point to current version for easy access.
 */
public final class ServerVersion
{
    /**
     * The build identifier. Code should use the {@code getBuild()} or {@code isDeveloperBuild()}
     * methods rather than direct access to this field.
     */
    private static final String BUILD = "550-20090713-0040";

    /** Details for 5.0.5 Avian. */
    public static final ServerVersion AVIAN =
        new ServerVersion("Foglight Server", /** Major: */
        "5.0", /** Point: */
        "5");

    /** Details for 5.1.0 Fijian. */
    public static final ServerVersion FIJIAN =
        new ServerVersion("Foglight Server", /** Major: */
        "5.1", /** Point: */
        "0");

    /** Details for 5.1.1 Grippe. */
    public static final ServerVersion GRIPPE =
        new ServerVersion("Foglight Server", /** Major: */
        "5.1", /** Point: */
        "1");

    /** Details for 5.1.3 Grippe2. */
    public static final ServerVersion GRIPPE2 =
        new ServerVersion("Foglight Server", /** Major: */
        "5.1", /** Point: */
        "3");

    /** Details for 5.1.4 Hong. */
    public static final ServerVersion HONG =
        new ServerVersion("Foglight Server", /** Major: */
        "5.1", /** Point: */
        "4");

    /** Details for 5.1.6 Loo. */
    public static final ServerVersion LOO =
        new ServerVersion("Foglight Server", /** Major: */
        "5.1", /** Point: */
        "6");

    /** Details for 5.2.0 Mal. */
    public static final ServerVersion MAL =
        new ServerVersion("Foglight Server", /** Major: */
        "5.2", /** Point: */
        "0");

    /** Details for 5.2.1 SPA. */
    public static final ServerVersion SPA =
        new ServerVersion("Foglight Server", /** Major: */
        "5.2", /** Point: */
        "1");

    /** Details for 5.2.2 Bos. */
    public static final ServerVersion BOS =
        new ServerVersion("Foglight Server", /** Major: */
        "5.2", /** Point: */
        "2");

    /** Details for 5.2.2.5 glue test version. */
    public static final ServerVersion GLUE_TEST =
        new ServerVersion("Foglight Server", /** Major: */
        "5.2", /** Point: */
        "2.5");

    /** Details for 5.2.3 HIG. */
    public static final ServerVersion HIG =
        new ServerVersion("Foglight Server", /** Major: */
        "5.2", /** Point: */
        "3");

    /** Details for 5.2.4 Lepton. */
    public static final ServerVersion LEPTON =
        new ServerVersion("Foglight Server", /** Major: */
        "5.2", /** Point: */
        "4");

    /** Details for 5.2.5 Argyle. */
    public static final ServerVersion ARGYLE =
        new ServerVersion("Foglight Server", /** Major: */
        "5.2", /** Point: */
        "5");

    /** Details for 5.5.0 Bahrain. */
    public static final ServerVersion BAHRAIN =
        new ServerVersion("Foglight Server", /** Major: */
        "5.5", /** Point: */
        "0");

    /**
     * Represents the current version.
     */

    public static final ServerVersion CURRENT = BAHRAIN;

    /**
     * Built from CURRENT during class init, so CURRENT must be declared before this line or it
     * would still be null here.
     */
    private static final String DEVELOPER_BUILD = "developer-" + CURRENT.getVersion();

    /**
     * Represents the separator used when formating version into a String.
     */
    private static final String VERSION_SEPARATOR = ".";

    /* Product name. */
    private final String mName;

    /** Major version. */
    private final String mMajorVersion;

    /** Point version. */
    private final String mPointVersion;

    /**
     * Facility to instanciate minor revision.
     *
     * @param name the name of product (can't be null or empty)
     * @param major the major version (can't be null or empty)
     * @param point the point version
     */
    private ServerVersion(String name, String major, String point)
    {
        mName = name;
        mMajorVersion = major;
        mPointVersion = point;

        // Checked only when assertions are enabled.
        assert (name != null) && (name.length() > 0);
        assert (major != null) && (major.length() > 0);
    }

    /**
     * Facility to instantiate major revision.
     *
     * @param name the completeName of the product.
     * @param major the revision number of the server
     */
    private ServerVersion(String name, String major)
    {
        this(name, major, null);
    }

    /**
     * Returns the name of the Product.
     *
     * @return The name of the product
     */
    public String getName()
    {
        return mName;
    }

    /**
     * Returns the internal representation of version.
     * 
     * @return The version.
     */
    public String getVersion()
    {
        // Only the two-argument constructor leaves the point version null, giving e.g. "5.5";
        // otherwise it is "5.5.0".
        if (mPointVersion == null)
        {
            return mMajorVersion;
        }
        else
        {
            return mMajorVersion + VERSION_SEPARATOR + mPointVersion;
        }
    }

    /**
     * Returns true if this is a developer build.
     */
    public static boolean isDeveloperBuild()
    {
        // The marker is split so the literal is never a plain match for a build-time substitution;
        // an unsubstituted BUILD means a developer build.
        return ("@@" + "BUILD" + "@@").equals(BUILD);
    }

    /**
     * Returns the build. If this is a developer build "developer-" followed by the current
     * version is returned.
     */
    public static String getBuild()
    {
        if (isDeveloperBuild())
        {
            // For the current version this gives "developer-5.5.0".
            return DEVELOPER_BUILD;
        }
        else
        {
            return BUILD;
        }
    }

    public static String getProductName()
    {
        return CURRENT.getName();
    }

    public static String getProductVersion()
    {
        return CURRENT.getVersion();
    }

}
