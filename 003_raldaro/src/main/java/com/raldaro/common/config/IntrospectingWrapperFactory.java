package com.raldaro.common.config;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.SequencedHashMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

/**
 * A factory that determines what type of config wrapper to instantiate
 * by verifying the existence of properties in a config object. This
 * allows the selection of a config wrapper based on an outside
 * configuration file, rather than by user input (for instance, the
 * user selects "Oracle server" but still has to specify the type of
 * installation performed by the server, and that can only be determined
 * by introspecting the config object that the installation generated).
 * <p>
 * For example, with a config object that sometimes looks like this:
 * <pre>
 * general =
 * {
 *     baseDirectory = "/optional/install/directory"
 * }
 * simple =
 * {
 *     ManagementServerHost = "management.server.example"
 *     ManagementServerPort = "4250"
 *     SiteName = "name of this site"
 * }
 * agent =
 * {
 *     ManagementServerHost = "management.server.example"
 *     ManagementServerPort = "4250"
 * }
 * </pre>
 * and sometimes looks like this:
 * <pre>
 * general =
 * {
 *     baseDirectory = "/optional/install/directory"
 * }
 * interactive =
 * {
 *     ManagementServerPort = "4250"
 * }
 * </pre>
 * the following code would be used:
 * <pre>
 * IntrospectingWrapperFactory factory = new IntrospectingWrapperFactory();
 * factory.addMapping("simple", SimpleInstallConfig.class);
 * factory.setDefaultMapping(InteractiveInstallConfig.class);
 * Object configInstance = factory.createWrapper(config);
 *
 * if (configInstance instanceof SimpleInstallConfig) {...}
 * </pre>
 *
 * @see WrapperFactory
 * @see ConfigFactory
 * @see IntrospectingWrapperFactory#addMapping(String, Class)
 */
public class IntrospectingWrapperFactory implements WrapperFactory
{
    private static final LogCategory CAT = LogCategory.getInstance(
    IntrospectingWrapperFactory.introspectingWrapperFactoryClass == null ?
            (introspectingWrapperFactoryClass =
            classForName("com.raldaro.common.config.IntrospectingWrapperFactory")) :
            IntrospectingWrapperFactory.introspectingWrapperFactoryClass);
    /**
     * Insertion order is kept, so mappings are probed in the order they were added.
     */
    private final SequencedHashMap mConstructorsByPropertyName =
        new SequencedHashMap();
    private Constructor mDefaultConstructor = null;

    public IntrospectingWrapperFactory()
    {
    }

    /**
     * Adds a mapping to the <code>WrapperFactory</code>. At creation
     * time, the mappings are probed in the order specified,
     * so that a list like:
     * <pre>
     * ClientConfig.class,     "advancedClientType"
     * SimpleUpgradeConfig.class,  "legacyUpgrade"
     * SimpleInstallConfig.class,  "simpleProduct"
     * </pre>
     * would check for the existence of a property called "advancedClientType"
     * at the top-level of the specified <code>Config</code> object first, and
     * if found (even if set to an empty string), would return a wrapper of
     * type <code>ClientConfig</code>. If it wasn't found, it would then check
     * for a property called "legacyUpgrade" and, if that's found, it would
     * return a wrapper of type <code>SimpleUpgradeConfig</code>, and if not,
     * it would similarly look for a property called "simpleProduct" and return
     * a <code>SimpleInstallConfig</code>. If none of those existed, the
     * default mapping, if any, is used.
     *
     * @param forPropertyWithName the name of the property in the top-level
     *                            <code>Config</code> that when defined
     *                            (even to an empty string) indicates that
     *                            the specified <code>wrapperClass</code>
     *                            should be instantiated
     * @param wrapperClass        the class to instantiate when
     *                            <code>forPropertyWithName</code> exists
     *
     * @throws NoSuchMethodException if the specified <code>wrapperClass</code>
     *                               does not have a public constructor that
     *                               takes a <code>Config</code> as its only
     *                               parameter
     */
    public void addMapping(final String forPropertyWithName,
                           final Class wrapperClass)
        throws NoSuchMethodException
    {
        Class[] params = {Config.class};
        // The constructor is resolved when the mapping is added, so a wrapper class without a
        // public Config constructor fails here rather than inside createWrapper.
        Constructor wrapperConstructor = wrapperClass.getConstructor(params);
        // Adding the same property name again replaces the constructor stored for it.
        mConstructorsByPropertyName.put(forPropertyWithName,
                                        wrapperConstructor);
    }

    /**
     * Sets the default mapping of the <code>WrapperFactory</code>. This is
     * the wrapper that will be created if none of the classes specified by
     * calls to {@link #addMapping(String, Class)} are appropriate.
     *
     * @param wrapperClass        the class to instantiate when none
     *                            of the class specified by calls to
     *                            <code>addMapping</code> were appropriate to
     *                            instantiate
     *
     * @throws NoSuchMethodException if the specified <code>wrapperClass</code>
     *                               does not have a public constructor that
     *                               takes a <code>Config</code> as its only
     *                               parameter
     */
    public void setDefaultMapping(Class wrapperClass)
        throws NoSuchMethodException
    {
        Class[] params = {Config.class};
        // A later call replaces the previous default.
        mDefaultConstructor = wrapperClass.getConstructor(params);
    }

    /**
     * Creates an instance of the config wrapper class (as determined by the
     * logic in <code>addMapping</code> and <code>setDefaultMapping</code>.
     * An <code>InvalidConfigException</code>, <code>InvalidValueException</code>
     * or runtime exception thrown by the config wrapper's constructor is
     * rethrown by this method; other failures are logged and
     * <code>null</code> is returned. If this method returns
     * <code>null</code>, either no mappings were added / the default mapping
     * was not set, the wrapper could not be created, or the search for the
     * proper wrapper by which to instantiate did not indicate that a wrapper
     * should be created, and this should be handled accordingly by the caller.
     *
     * @param config              the <code>Config</code> object to
     *                            introspect and with which to instantiate
     *                            config wrapper if necessary
     *
     * @return the instantiated <code>Config</code> wrapper
     *
     * @throws InvalidConfigException if the config wrapper determined by
     *         introspecting the specified <code>config</code> argument
     *         is not valid, or if <code>config</code> itself is not
     *         valid
     * @throws InvalidValueException if a value specified by the config is
     *         not valid
     */
    public Object createWrapper(final Config config)
        throws InvalidConfigException, InvalidValueException
    {
        for (Iterator iter = mConstructorsByPropertyName.entrySet().iterator();
             iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            String propName = (String)entry.getKey();
            Constructor wrapperConstructor = (Constructor)entry.getValue();

            // The first mapped property that is present wins; later mappings are not checked after
            // a match.
            if (config.containsName(propName))
            {
                return createWrapper(config, wrapperConstructor);
            }
        }

        if (mDefaultConstructor != null)
        {
            return createWrapper(config, mDefaultConstructor);
        }
        else
        {
            // With no match and no default set, null is returned and the caller must handle it.
            return null;
        }
    }

    /**
     * Instantiates a wrapper using a specific constructor
     */
    protected static Object createWrapper(final Config configObject,
                                          final Constructor wrapperConstructor)
        throws InvalidConfigException, InvalidValueException
    {
        try
        {
            return wrapperConstructor.newInstance(new Object[] {configObject});
        }
        catch (InvocationTargetException e)
        {
            // The real exception thrown by the wrapper constructor is unwrapped, so callers see
            // the wrapper's own InvalidConfigException or InvalidValueException.
            Throwable ite = e.getTargetException();
            if (ite instanceof InvalidConfigException)
            {
                throw (InvalidConfigException)ite;
            }
            else if (ite instanceof InvalidValueException)
            {
                throw (InvalidValueException)ite;
            }
            else if (ite instanceof RuntimeException)
            {
                throw (RuntimeException)ite;
            }
            else
            {
                // Checked exceptions of other types are only logged, and the method returns null.
                CAT.errorUnexpected("Could not create config wrapper", e);
            }
        }
        catch (Exception e)
        {
            // Reflection failures such as instantiation or access errors are logged, and null is
            // returned.
            CAT.errorUnexpected("Could not create config wrapper", e);
        }

        return null;
    }

    static Class introspectingWrapperFactoryClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
