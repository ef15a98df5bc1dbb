package com.raldaro.common.config;

import com.raldaro.common.log.LogCategory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Manager for all configurations.
 */
public class ConfigManager
{

    private static final LogCategory CAT = LogCategory
            .getInstance(ConfigManager.configManagerClass == null ? (ConfigManager.configManagerClass = loadClass("com.raldaro.common.config.ConfigManager"))
                    : ConfigManager.configManagerClass);

    private final List mLookupMethods;

    public ConfigManager() {
        mLookupMethods = new ArrayList();
    }

    public void addLookupMethod(ConfigLookupMethod method) {
        mLookupMethods.add(method);
    }

    /**
     * Returns a wrapper of the config found.
     *
     * @param name
     *            config to load without .config suffix
     * @param factory
     *            factory that is used to wrap underlying config with another
     *            object
     * @return Instance of underlying Config wrapped with an additional object
     */
    public Object getWrappedConfig(String name, WrapperFactory factory) {
        // The name is lowercased before lookup, so file names are matched in lowercase and the
        // Config carries the lowercased name, which also keys its overrides.
        name = name.toLowerCase(Locale.ENGLISH);

        // Lookup methods are tried in the order they were added, and the first that loads and
        // wraps successfully wins. A method whose file exists but fails to parse is logged and
        // skipped, so a later method may supply the config instead.
        for (Iterator it = mLookupMethods.iterator(); it.hasNext();) {
            ConfigLookupMethod method = (ConfigLookupMethod) it.next();

            CAT.debug("Looking up configuration '" + name
                    + "' with method '" + method.getName() + "'");
            try {
                LookupResult result = method.lookup(name + ".config");
                if (result == null) {
                    continue;
                }
                // The stream is read with the platform default charset, unlike the File
                // constructor of Config, which reads UTF-8. The stream is not closed here.
                Config config = new Config(name, new InputStreamReader(result
                        .getStream()), result.getLastModified());
                // An InvalidValueException from the factory, such as failed validation, is logged
                // below and the next lookup method is tried.
                return factory.createWrapper(config);
            }

            catch (IOException ioex) {
                CAT.log("errorWhileLoadingConfig",new Object[] { name, method.getName(), ioex.getLocalizedMessage()},ioex);
            }

            catch (InvalidConfigException e) {
                CAT.log("errorWhileLoadingConfig",new Object[] { name, method.getName(), e.getLocalizedMessage()},e);
            }

            catch (InvalidValueException e) {
                CAT.log("errorWhileLoadingConfig",new Object[] { name, method.getName(), e.getLocalizedMessage()},e);
            }
            catch (RuntimeException e) {
                //log and ignore
                CAT.log("errorWhileLoadingConfig",new Object[] { name, method.getName(), e.getLocalizedMessage() }, e);
            }
        }
        // Thrown only after every lookup method has returned null or failed.
        throw new ConfigNotFoundException(name);
    }

    /**
     * Returns a wrapper of the config found. This is a convenience method.
     *
     * @param name
     *            config to load (without .config suffix)
     * @param wrapperClass
     *            class that wraps Config object. It has to have a
     *            constructor on the Config object for this method to
     *            work.
     * @return Instance of underlying Config wrapped with an additional object
     */
    public Object getWrappedConfig(String name, Class wrapperClass) {
        ReflectionWrapperFactory factory;
        try {
            factory = new ReflectionWrapperFactory(wrapperClass);
        } catch (NoSuchMethodException e) {
            CAT.errorUnexpected("Config wrapper '" + wrapperClass.getName()
                    + "' does not have a constructor which takes a Config "
                    + "object", e);
            // A wrapper class without a Config constructor is reported as a missing config.
            throw new ConfigNotFoundException(name);
        }

        return getWrappedConfig(name, factory);
    }

    /**
     * Returns an instance of a configuration.
     *
     * @param name
     *            configuration to load (without .config suffix)
     * @return Unmodified instance of Config
     */
    public Config getConfig(String name) {
        return (Config) getWrappedConfig(name, PASSTHROUGH_WRAPPER);
    }

    /**
     * Returns an instance of a wrapped configuration based on a version string.
     *
     * @param versionMapConfigName
     *            name of config file mapping version strings to actual config
     *            files
     * @param version
     *            key into versionMap configuration
     * @param factory
     *            factory that is used to wrap underlying config with another
     *            object
     * @return Instance of underlying Config wrapped with an additional object
     */
    public Object getVersionedConfig(String versionMapConfigName, String version,
            WrapperFactory factory) {
        CAT.debug("Looking up version '" + version + "' in '"
                + versionMapConfigName + "'");

        VersionConfig versionMapConfig = (VersionConfig) getWrappedConfig(
                versionMapConfigName, VERSION_CONFIG_WRAPPER);

        // A null result means no map key matched the version; if several match, the first found in
        // the map's iteration order is used.
        String configName = versionMapConfig.getConfigName(version);
        if (configName == null) {
            throw new VersionedConfigNotFoundException(version,
                    versionMapConfigName);
        }
        return getWrappedConfig(configName, factory);
    }

    /**
     * Returns an instance of a wrapped configuration based on a version string.
     * This is a convenience method
     *
     * @param versionMapConfigName
     *            name of configuration file mapping version strings to actual
     *            config files
     * @param version
     *            key into configuration
     * @param wrapperClass
     *            class that wraps Config object. It has to have a
     *            constructor on the Config object for this method to
     *            work.
     * @return Instance of underlying Config wrapped with an additional object
     */
    public Object getVersionedConfig(String versionMapConfigName, String version,
            Class wrapperClass) {
        ReflectionWrapperFactory factory;
        try {
            factory = new ReflectionWrapperFactory(wrapperClass);
        } catch (NoSuchMethodException e) {
            CAT.errorUnexpected("Config wrapper '" + wrapperClass.getName()
                    + "' does not have a constructor which takes a Config "
                    + "object", e);
            throw new VersionedConfigNotFoundException(version,
                    versionMapConfigName);
        }
        return getVersionedConfig(versionMapConfigName, version, factory);
    }

    /**
     * Retrieves a raw InputStream for a given file.
     *
     * @param name
     *            name of a file
     * @return Raw InputStream for the file; the stream is closeable
     * @throws FileNotFoundException
     *             if the file cannot be located
     */
    public InputStream getRawFile(String name) throws FileNotFoundException {
        for (Iterator it = mLookupMethods.iterator(); it.hasNext();) {
            ConfigLookupMethod method = (ConfigLookupMethod) it.next();

            CAT.debug("Looking up file '" + name + "' with method '"
                    + method.getName() + "'");
            try {
                LookupResult result = method.lookup(name);
                if (result == null) {
                    continue;
                }
                // The caller owns the returned stream and must close it.
                return result.getStream();
            }

            catch (IOException ioex) {
                CAT.log("errorWhileLoadingFile",
                        new Object[] { name, method.getName(),
                                ioex.getLocalizedMessage() }, ioex);
            }
        }
        throw new FileNotFoundException(name);
    }

    /**
     * MAPPING: Config --> Object
     */
    private static final WrapperFactory PASSTHROUGH_WRAPPER = new WrapperFactory() {
        public Object createWrapper(Config config) {
            return config;
        }
    };

    /**
     * MAPPING: Config --> VersionConfig
     */
    private static final WrapperFactory VERSION_CONFIG_WRAPPER = new WrapperFactory() {
        public Object createWrapper(Config config) {
            return new VersionConfig(config);
        }
    };

    private static class VersionConfig extends AbstractConfigWrapper {

        VersionConfig(Config config) {
            super(config);
        }

        protected void validate() throws InvalidValueException {
            // Keys must be String or Regexp and values String, which is what getMappedValueByKey
            // relies on.
            validateIsMap("VersionToConfigMap", new Class[] {
                    stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                    regexpClass == null ? (regexpClass = loadClass("com.raldaro.common.util.regexp.Regexp")) : regexpClass },
                    new Class[] { stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass });

            super.validate();
        }

        public String getConfigName(String version) {
            return (String) mConfig.getMappedValueByKey("VersionToConfigMap",
                    version);
        }
    }

    /**
     * Generic WrapperFactory implementation that uses reflection to call a
     * constructor on a wrapper class.
     */
    private static class ReflectionWrapperFactory extends
            IntrospectingWrapperFactory {

        ReflectionWrapperFactory(String className)
                throws java.lang.ClassNotFoundException,
                NoSuchMethodException {
            // A class that cannot be found propagates as ClassNotFoundException, not as
            // NoClassDefFoundError.
            this(Class.forName(className));
        }

        ReflectionWrapperFactory(Class clazz) throws NoSuchMethodException {
            setDefaultMapping(clazz);
        }
    }

    static Class configManagerClass;
    static Class stringClass;
    static Class regexpClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());

        }

    }
}
