package com.raldaro.nitro.util;

import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.log.LogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Represents the current (or some other) version name and string of this Nitro server.
 */

public final class ServerVersion
{
    /**
     * Returns the name of this server.
     */
    public String getName()
    {
        return mName;
    }
    
    /**
     * Returns the version string
     */
    public String getVersion()
    {
        return mVersion;
    }

    /**
     * Returns true if this is a developer build of NEMO.
     */
    public static boolean isDeveloperBuild()
    {
        // Lowercasing with the English locale keeps the case-insensitive match from depending on
        // the default locale, whose case rules can differ.
        return getPlatformBuild().toLowerCase(Locale.ENGLISH).contains(DEVELOPER_BUILD_MARK);
    }

    /**
     * Returns the build string of this server.
     */
    public static String getBuild()
    {
        return getPlatformBuild();
    }
    
    /**
     * Returns the product name.
     */
    public static String getProductName()
    {
        return sProductName;
    }

    /**
     * Returns the product version string.
     */
    public static String getProductVersion()
    {
        return sProductVersion;
    }
    
    /**
     * Returns the product build string.
     */
    public static String getProductBuild()
    {
        return sProductBuild;
    }

    /**
     * Returns the platform name.
     */
    public static String getPlatformName()
    {
        return "Forge Server";
    }
    
    /**
     * Returns the platform version.
     */
    public static String getPlatformVersion()
    {
        return NEMO_VERSION;
    }

    /**
     * Returns the platform build info.
     */
    public static String getPlatformBuild()
    {
        return "560-20110722-0040";
    }

    /**
     * Returns the full platform build info.
     */
    public static String getFullPlatformBuildInfo()
    {
        return "560-20110722-0040 (branches/NEMO)";
    }


    private ServerVersion(String name, String version)
    {
        mName = name;
        mVersion = version;

        // Assertions run only when enabled with -ea; otherwise an empty or null name or version is
        // accepted silently.
        assert name != null && name.length() > 0;
        assert version != null && version.length() > 0;
    }

    /**
     * Includes the name and version
     */
    public static final ServerVersion CURRENT = new ServerVersion(getPlatformName(), getPlatformVersion());
    
    
    private static Properties getProductInfo(
                URL url) 

            throws InvalidConfigException, 
                   IOException
    {
        Properties productInfo = new Properties();
        InputStream inputStream = url.openStream();
        // Decodes with the platform default charset, since none is given.
        Reader input = new InputStreamReader(inputStream);
        final long timestamp = System.currentTimeMillis();
        Config config = new Config("ProductInfo", input, timestamp);
        Set<String> names = config.getNames();
        // Copies every name the config defines, not just the three product keys, into a flat
        // Properties.
        for(String name : names)
        {
            String value = config.getStringValue(name);
            String property = name;
            productInfo.setProperty(property, value);
        }
        
        return productInfo;
    }

    private static final LogCategory CAT =
        LogCategory.getInstance(ServerVersion.class);

    private static final String DEVELOPER_BUILD_MARK = "developer";

    private static final String PRODUCT_NAME_KEY = "quest.forge.product.name";
    private static final String PRODUCT_VERSION_KEY = "quest.forge.product.version";
    private static final String PRODUCT_BUILD_KEY = "quest.forge.product.build";

    // product.config is loaded as a resource and contains reference info
    private static final String PRODUCT_INFO_RESOURCE = "product.config";
    
    // this is how the entire nemo product release is labeled
    public static final String NEMO_VERSION = "5.6.0";
    
    // set in the static initializer below
    private static String sProductName;
    private static String sProductVersion;
    private static String sProductBuild;
    
    private final String mName;
    private final String mVersion;

    /**
     * Static initializers run in textual order, so CAT is assigned before this block runs and can
     * log here; moving this block above CAT would make CAT null when it logs.
     */
    static 
    {
        // first try loading the build & referece info
        Properties productInfo = null;
        try
        {
            ClassLoader loader = ServerVersion.class.getClassLoader();
            URL url = loader.getResource(PRODUCT_INFO_RESOURCE);
            // Without product.config on the classpath no file is read and the defaults are used.
            if(url != null)
            {
                productInfo = getProductInfo(url);
                CAT.config("productInfo", new Object[] { url }, productInfo);
            }
        }
        catch(Exception e)
        {
            // Any failure while reading, including a malformed config, is logged and falls back to
            // the built-in defaults rather than failing class loading.
            CAT.errorUnexpected("Unable to load product info: " + e, e);
            productInfo = null;
        }
        
        // use whatever we loaded, which may be nothing
        if(productInfo != null)
        {
            // A key missing from the loaded file leaves that field null; the defaults below apply
            // only when no file was loaded at all.
            sProductName = productInfo.getProperty(PRODUCT_NAME_KEY);
            sProductVersion = productInfo.getProperty(PRODUCT_VERSION_KEY);
            sProductBuild = productInfo.getProperty(PRODUCT_BUILD_KEY);
        }
        else
        {
            // fill in defaults if we didn't load these up somehow
            sProductName = "Forge Server";
            // Defaults mirror the platform values, so with no product.config the product and
            // platform report the same version and build.
            sProductVersion = NEMO_VERSION;
            sProductBuild = "560-20110722-0040";
        }
    }
}
