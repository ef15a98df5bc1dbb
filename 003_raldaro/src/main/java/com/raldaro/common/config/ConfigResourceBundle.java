package com.raldaro.common.config;

import com.raldaro.common.config.parser.ConfigLexer;
import com.raldaro.common.config.parser.ConfigParser;
import com.raldaro.common.log.LogCategory;
import antlr.ANTLRException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A resource bundle whose values are read from a config file, falling
 * back to a parent resource bundle.
 */
public final class ConfigResourceBundle extends ResourceBundle
{
    /**
     * The logger is keyed by this class's Class object, resolved lazily by name through
     * classForName and cached in configResourceBundleClass.
     */
    private static final LogCategory CAT = LogCategory.getInstance(
        ConfigResourceBundle.configResourceBundleClass == null ?
            (configResourceBundleClass =
            classForName("com.raldaro.common.config.ConfigResourceBundle")) :
            ConfigResourceBundle.configResourceBundleClass
    );
    private final Map mConfig;

    /**
     * Constructs a resource bundle loaded from a config file.
     *
     * @param baseName the base name to which the <code>.config</code>
     *        suffix is appended to derive the resource name.
     * @param loader the class loader to load the resource from.
     *
     * @throws MissingResourceException if the resource can not be
     *         read.
     */
    private ConfigResourceBundle(String baseName, ClassLoader loader)
    {
        // Dots in the base name become path separators, so "a.b.FooResources" is read from
        // "a/b/FooResources.config" on the loader's path.
        InputStream is = loader.getResourceAsStream(
                            baseName.replace('.', '/') + ".config");
        if (is == null)
        {
            // A missing resource is reported as MissingResourceException, which getConfigBundle
            // catches so that it can fall back to an ordinary resource bundle.
            throw new MissingResourceException("null InputStream",
                                               baseName, "");
        }

        InputStreamReader reader = new InputStreamReader(is);
        try
        {
            ConfigLexer lexer = new ConfigLexer(reader);
            ConfigParser parser = new ConfigParser(lexer);
            // The whole file is parsed here, so a syntax error fails construction rather than a
            // later lookup.
            mConfig = parser.properties();
        }
        catch (ANTLRException e)
        {
            // Parse failures are turned into MissingResourceException, so a malformed config file
            // is treated the same as an absent one by callers.
            throw new MissingResourceException(e.getMessage(), baseName, "");
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                CAT.ignoreException("Failed to close config resource " + baseName, e);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Enumeration getKeys()
    {
        // A set is used so that a key defined both in the config file and in the parent is listed
        // only once.
        HashSet keys = new HashSet(mConfig.keySet());
        if (parent != null)
        {
            for (Enumeration e = parent.getKeys(); e.hasMoreElements();)
            {
                keys.add(e.nextElement());
            }
        }
        return Collections.enumeration(keys);
    }

    @Override
    protected Object handleGetObject(String key)
    {
        // A null key is rejected explicitly, keeping the ResourceBundle rule that lookups never
        // accept null.
        if (key == null)
        {
            throw new NullPointerException();
        }

        // Returning null here lets ResourceBundle continue the search in the parent bundle.
        return mConfig.get(key);
    }

    // -----------------------------------------------------------------------

    /**
     * Gets the bundle for the specified class, using the default locale.
     *
     * @see #getConfigBundle(Class, Locale)
     */
    public static ResourceBundle getConfigBundle(Class forClass)
    {
        return getConfigBundle(forClass, Locale.getDefault());
    }

    /**
     * Gets the bundle named after the specified class with a
     * <code>Resources</code> suffix, loaded through that class's loader.
     * If a <code>.config</code> resource with that name exists, its values
     * take precedence, and the resource bundle found for the specified
     * locale becomes its parent.
     *
     * @exception MissingResourceException
     *   if neither a config resource nor a resource bundle can be found
     */
    public static ResourceBundle getConfigBundle(Class forClass, Locale locale)
    {
        // For a class a.b.Foo the base name is "a.b.FooResources", used both for the config
        // resource and for the ordinary bundle.
        String baseName = forClass.getName() + "Resources";
        ClassLoader loader = forClass.getClassLoader();
        ConfigResourceBundle configBundle = null;
        ResourceBundle resourceBundle = null;

        try
        {
            configBundle = new ConfigResourceBundle(baseName, loader);
        }
        catch (MissingResourceException mre)
        {
            CAT.ignoreException(
                "No config resource for " + baseName, mre);
        }

        try
        {
            resourceBundle =
                ResourceBundle.getBundle(baseName, locale, loader);
        }
        catch (MissingResourceException mre)
        {
            CAT.ignoreException(
                "No resource bundle for " + baseName, mre);
        }

        // Failure is raised only when both sources are missing; either one alone is enough.
        if (configBundle == null && resourceBundle == null)
        {
            throw new MissingResourceException(
                "Can't find bundle for base name " + baseName,
                baseName + '_' + locale, "");
        }

        if ((configBundle != null) && (resourceBundle != null))
        {
            // The config bundle is consulted first, so its values override those of the locale
            // bundle.
            configBundle.setParent(resourceBundle);
        }

        return (configBundle != null) ? configBundle : resourceBundle;
    }

    static Class configResourceBundleClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // A failed lookup of this class's own name is rethrown as an Error, since the static
            // logger field cannot be initialised without it.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
