/*
 * Command-line entry point that upgrades the database schema from one version to another. main
 * sets up logging and the option definitions, then processCommandLine parses the arguments and
 * loads the startup config. If the config says so, it starts an embedded database. It then
 * resolves the from and to versions against the version recorded in the database and hands a
 * DBGlobalContext to an UpgradeController for validation and upgrade. Storage parameters read from
 * an XML file in the config directory are attached to that context when present. An embedded
 * database started here is shut down in a finally block, and the process exits with 0 on success
 * or 1 on an argument error or exception.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.log.LogManager;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.db.EmbeddedDatabaseManager;
import com.raldaro.nitro.service.persistence.obs.config.DatabaseStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.DefaultStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.StorageConfiguration;
import com.raldaro.nitro.service.persistence.obs.config.StorageConfigurationImpl;
import com.raldaro.nitro.service.persistence.obs.config.StorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestination;
import com.raldaro.nitro.startup.StartupConfig;
import com.raldaro.nitro.upgrade.UpgradeController;
import com.raldaro.nitro.upgrade.UpgradeException;
import com.raldaro.nitro.upgrade.Version;
import com.raldaro.nitro.util.SQLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IUnmarshallingContext;

public class DatabaseUpgradeLauncher {

    // Logging
    private static final LogCategory CAT =
            LogCategory.getInstance(DatabaseUpgradeLauncher.class);
    /**
     * Resolved once, when the class loads, from the installation home. Both the default startup
     * config and the storage config are looked up in this directory.
     */
    private static final File CONFIG_DIR = QuestHome.getFile("config");
    private static final File LOG_CONFIG_FILE =
            new File(CONFIG_DIR, "log.config");

    // Constants
    private static final String DEFAULT_CONFIG_FILE_NAME = "foglight.config";
    private static final String STORAGE_CONFIG_FILE_NAME = "storage-config.xml";

    private static final String LOG_FILE_NAME_PREFIX = "DatabaseUpgrade";

    private static final int SUCCESS = 0;
    private static final int FAIL = 1;

    // Command line arguments
    private static final String CONFIG_FLAG = "config";
    private static final String CONFIG_NAME = "foglight.config file";
    private static final String CONFIG_DESC = "The location of foglight.config file." +
            "  Relative paths are evaluated relative to the Foglight installation directory.";
    private static final String FROM_FLAG = "from";
    private static final String FROM_NAME = "version";
    private static final String FROM_DESC = "The version to upgrade from.";
    private static final String TO_FLAG = "to";
    private static final String TO_NAME = "version";
    private static final String TO_DESC = "The version to upgrade to.";
    private static final String IGNORE_FLAG = "ignore";
    private static final String IGNORE_DESC = "Whether errors encountered during upgrade " +
            "should be ignored.";
    private static final String FORCE_FLAG = "force";
    private static final String FORCE_DESC = "To force an upgrade between the specified versions.";
    private static final String DEBUG_FLAG = "debug";
    private static final String DEBUG_DESC = "Prints debugging information.";
    private static final String NO_VALIDATION_FLAG = "no_validation";
    private static final String NO_VALIDATION_DESC =
            "To prevent the pre-upgrade validation tests from being run.";

    /**
     * The parser and options are static and shared by processCommandLine and printUsageAndExit.
     * initOptions must fill sOptions before any parse.
     */
    private static CommandLineParser sParser = new GnuParser();
    private static Options sOptions = new Options();

    /**
     * Set from the debug flag during parsing and false until then, so a failure raised before the
     * flag is read is logged without its stack.
     */
    private static boolean sDebug;

	/**
	 * Caps the cause-chain walk in findSpecificCause2: levels 0 through 20 are checked. The cap
	 * also keeps a cyclic cause chain from recursing without end.
	 */
	private static final int sMaxRecLimit = 20;

    public static void main(String[] args) {
        initLog();
        initOptions();
        // Every exception ends up here. Without debug, the full exception goes only to
        // ignoreException and the failure log gets no throwable. A nested InvalidConfigException
        // is still attached, so configuration errors keep their detail.
        try {
            processCommandLine(args);
        } catch (Exception ue) {
			Exception exceptionToLog = ue;
			Throwable rootCause = findSpecificCause(ue, InvalidConfigException.class);

            if (!sDebug) {
                CAT.ignoreException("Upgrade exception", ue);
				exceptionToLog = null;
            }
			if (rootCause != null) {
				CAT.log("upgradeFailed", new Object[]{ue}, rootCause);
			} else {
				CAT.log("upgradeFailed", new Object[]{ue}, exceptionToLog);
			}
			System.exit(FAIL);
		}

        CAT.log("upgradeComplete");
        System.exit(SUCCESS);
    }

	/**
	 * Returns the outermost throwable in ex's cause chain that is an instance of type, or null if
	 * there is none. For example, a RuntimeException wrapping an InvalidConfigException yields the
	 * wrapped one, found at level 1.
	 */
	private static Throwable findSpecificCause(Throwable ex, Class<?>  type)
	{
		return findSpecificCause2(ex, type, 0);
	}

	private static Throwable findSpecificCause2(Throwable ex, Class<?>  type, int level)
	{
		Throwable cause = null;

		if (type != null && ex != null) {
			if (type.isInstance(ex)) {
				return ex;
			}
			else {
				// Past level 20 the search stops and returns null, even if a deeper cause would
				// match.
				if (level < sMaxRecLimit) {
					cause = findSpecificCause2(ex.getCause(), type, level + 1);
				}
			}
		}

		return cause;
	}


	/**
     * Initializes logging.
     */
    private static void initLog() {
        try {
            // A failure to configure logging is swallowed, so the upgrade still runs.
            Config config = new Config(LOG_FILE_NAME_PREFIX, LOG_CONFIG_FILE);
            LogManager.getInstance().configure(LOG_FILE_NAME_PREFIX, config,
                    Collections.EMPTY_LIST);
        } catch (Exception e) {
            CAT.ignoreException("Error configuring Quest logging.", e);
        }
    }


    private static void processCommandLine(String[] args) throws UpgradeException {
        CommandLine cmdLine = null;
        try {
            // Passing false for stopAtNonOption makes an unrecognized option raise a
            // ParseException.
            cmdLine = sParser.parse(sOptions, args, false);
        } catch (MissingOptionException e) {
            CAT.log("missingOption", new Object[]{e.getMessage()});
            printUsageAndExit();
        } catch (MissingArgumentException e) {
            CAT.log("missingArgument", new Object[]{e.getMessage()});
            printUsageAndExit();
        } catch (AlreadySelectedException e) {
            CAT.log("duplicateOption", new Object[]{e.getMessage()});
            printUsageAndExit();
        } catch (ParseException e) {
            CAT.log("parseError", new Object[]{e.getMessage()});
            printUsageAndExit();
        }
        assert cmdLine != null;

        sDebug = cmdLine.hasOption(DEBUG_FLAG);

        File configFile = null;
        // The given path may be absolute or relative to the installation home. With no flag, or if
        // that lookup returns null, the default file in the config directory is used.
        if (cmdLine.hasOption(CONFIG_FLAG)) {
            String fileName = cmdLine.getOptionValue(CONFIG_FLAG);
            configFile = QuestHome.getAbsoluteOrRelativeFile(fileName);
        }
        if (configFile == null) {
            configFile = new File(CONFIG_DIR, DEFAULT_CONFIG_FILE_NAME);
        }

        StartupConfig config = loadConfig(configFile);

        // The embedded database has to be running before a connection can be opened. A startup
        // failure is thrown before the try block below, so the shutdown in its finally does not
        // run for it.
        if (config.getEmbeddedDatabaseMode()) {
            EmbeddedDatabaseManager embeddedDatabaseManager =
                    EmbeddedDatabaseManager.getInstance();
            embeddedDatabaseManager.setSocketName(config.getEmbeddedDatabaseSocket());
            try {
                embeddedDatabaseManager.startup(
                        config.getDatabaseHost(),
                        config.getDatabasePort(),
                        StartupConfig.decryptPassword(
                                "root",
                                config.getEmbeddedDatabasePassword()),
                        config.getEmbeddedDatabaseStartupGraceTime());
            } catch (Exception e) {
                throw new RuntimeException("Error starting up embedded database.", e);
            }
        }

        try {
            DBConnectionFactory factory = new DBConnectionFactory(configFile.getAbsolutePath());
            Connection conn = factory.getConnection();
            UpgradeController<DBGlobalContext> controller = new UpgradeController<DBGlobalContext>(
                    "com/raldaro/nitro/upgrade/DBUpgradeContext.xml");

            // The recorded version is read first so that the from version can default to it and be
            // clamped against it.
            Version currentVersion = DatabaseVersionHelper.getCurrentVersion(conn);
            CAT.log("currentVersion", new Object[]{currentVersion});
            Version fromVersion = null;
            if (cmdLine.hasOption(FROM_FLAG)) {
                fromVersion = new Version(cmdLine.getOptionValue(FROM_FLAG));
            }
            if (fromVersion == null) {
                // Use the current database version
                fromVersion = currentVersion;
            }
			Version toVersion = null;
            if (cmdLine.hasOption(TO_FLAG)) {
                toVersion = new Version(cmdLine.getOptionValue(TO_FLAG));
            }
			if (toVersion == null) {
                // Use the latest available version
                toVersion = controller.getLatestVersion();
            }

            boolean forceUpgrade = cmdLine.hasOption(FORCE_FLAG);

            if (fromVersion.compareTo(currentVersion) < 0 && !forceUpgrade) {
                fromVersion = currentVersion;
            }

            // Equal from and to versions skip the upgrade unless force is set. With force, the
            // controller is asked to upgrade even from a version to itself.
            if (fromVersion.equals(toVersion) && !forceUpgrade) {
                CAT.log("databaseIsUpToDate");
            } else {
                DBGlobalContext context = new DBGlobalContext();
                context.setConnection(conn);
                context.setIgnoreErrors(cmdLine.hasOption(IGNORE_FLAG));
                Map<SQLHelper.StorageParameter, String> storageParameters = getStorageParameters();
                // An empty map is treated like no map, so the context only carries storage
                // parameters when at least one was read.
                if (storageParameters != null && !storageParameters.isEmpty()) {
                    context.setStorageParameters(storageParameters);
                }
                // The no_validation flag skips validate entirely. Otherwise a false result aborts
                // before controller.upgrade is called.
                if (!cmdLine.hasOption(NO_VALIDATION_FLAG)
                        && !controller.validate(context)) {
                    throw new UpgradeException("Pre-upgrade validation failed.");
                } else {
                    controller.upgrade(fromVersion, toVersion, context);
                }
            }
        } finally {
            // Shutdown embedded DB if we started it
            if (config.getEmbeddedDatabaseMode()) {
                try {
                    EmbeddedDatabaseManager embeddedDatabaseManager =
                            EmbeddedDatabaseManager.getInstance();
                    embeddedDatabaseManager.shutdown(
                            config.getDatabaseHost(),
                            config.getDatabasePort(),
                            StartupConfig.decryptPassword(
                                    "root",
                                    config.getEmbeddedDatabasePassword()),
                            config.getEmbeddedDatabaseShutdownGraceTime());
                } catch (Exception e) {
                    CAT.ignoreException("Failed to stop the embedded database", e);
                }
            }
        }
    }


    /**
     * @param configFile
     * @return  a StartupConfig
     */
    private static StartupConfig loadConfig(File configFile) {
        try {
            // Both expected failures become unchecked exceptions, which main's catch turns into
            // exit code 1.
            return new StartupConfig(new Config(DEFAULT_CONFIG_FILE_NAME, configFile));
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Could not find startup config", e);
        } catch (InvalidConfigException e) {
            throw new RuntimeException("Malformed startup config", e);
        }
    }


    /**
     * Initializes options.
     */
    protected static void initOptions() {
        // OptionBuilder keeps pending settings in static state that create consumes, so each
        // withArgName and withDescription pair must be followed by its own create call.
        OptionBuilder.withArgName(CONFIG_NAME);
        OptionBuilder.withDescription(CONFIG_DESC);
        Option config = OptionBuilder.create(CONFIG_FLAG);
        config.setRequired(false);
        config.setArgs(1);
        OptionBuilder.withArgName(FROM_NAME);
        OptionBuilder.withDescription(FROM_DESC);
        Option from = OptionBuilder.create(FROM_FLAG);
        from.setRequired(false);
        from.setArgs(1);
        OptionBuilder.withArgName(TO_NAME);
        OptionBuilder.withDescription(TO_DESC);
        Option to = OptionBuilder.create(TO_FLAG);
        to.setRequired(false);
        to.setArgs(1);
        // These four options take no argument; the code only checks whether each is present with
        // hasOption.
        Option ignore = new Option(IGNORE_FLAG, IGNORE_DESC);
        Option force = new Option(FORCE_FLAG, FORCE_DESC);
        Option debug = new Option(DEBUG_FLAG, DEBUG_DESC);
        Option noValidation = new Option(NO_VALIDATION_FLAG, NO_VALIDATION_DESC);

        sOptions.addOption(config);
        sOptions.addOption(from);
        sOptions.addOption(to);
        sOptions.addOption(force);
        sOptions.addOption(ignore);
        sOptions.addOption(noValidation);
        sOptions.addOption(debug);
    }


    /**
     * Exits with the failure code and never returns, which processCommandLine relies on after a
     * parse error.
     */
    private static void printUsageAndExit() {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("foglight_db_upgrade [options]", sOptions);
        System.exit(FAIL);
    }

    /**
     * Returns null when the storage file is absent, when it names no destination or the default
     * one, or when reading fails. Otherwise it returns a map holding three tablespace names, a
     * schema name or a data directory, depending on the destination type. Any other destination
     * type yields an empty map.
     */
    private static Map<SQLHelper.StorageParameter, String> getStorageParameters() {
        try {
            File configFile = new File(CONFIG_DIR, STORAGE_CONFIG_FILE_NAME);
            if (!configFile.exists()) {
                return null;
            }
            IBindingFactory bfactIn = BindingDirectory.getFactory(StorageConfigurationImpl.class);
            IUnmarshallingContext uctx = bfactIn.createUnmarshallingContext();
            StorageConfiguration config;
            // try-with-resources closes the stream. The unmarshalling context comes from the
            // binding registered for StorageConfigurationImpl.
            try (InputStream in = new FileInputStream(configFile)) {
                config = (StorageConfiguration)uctx.unmarshalDocument(in, null);
            }

            StorageDestination dest = config.getConfigurationDestination();
            if (dest == null || dest instanceof DefaultStorageDestination) {
                return null;
            }

            Map<SQLHelper.StorageParameter, String> parameters = new HashMap<SQLHelper.StorageParameter, String>(4);
            if (dest instanceof TablespaceStorageDestination) {
                TablespaceStorageDestination tablespace = (TablespaceStorageDestination)dest;

                parameters.put(SQLHelper.StorageParameter.TABLESPACE_DATA, tablespace.getDataTablespace());
                parameters.put(SQLHelper.StorageParameter.TABLESPACE_INDEX, tablespace.getIndexTablespace());
                parameters.put(SQLHelper.StorageParameter.TABLESPACE_LOB, tablespace.getLobTablespace());

            } else if (dest instanceof DatabaseStorageDestination) {

                parameters.put(SQLHelper.StorageParameter.SCHEMA_NAME, ((DatabaseStorageDestination)dest).getName());

            } else if (dest instanceof FilesystemStorageDestination) {

                parameters.put(SQLHelper.StorageParameter.DATA_DIRECTORY, ((FilesystemStorageDestination)dest).getDirectory());
            }
            return parameters;
        } catch (Throwable t) {
            Throwable loggedException = t;
            if (!sDebug) {
                CAT.ignoreException("Storage parameters not found.", loggedException);
                loggedException = null;
            }
            CAT.log("failedToLoadStorageParameters", loggedException);
        }
        return null;
    }
}
