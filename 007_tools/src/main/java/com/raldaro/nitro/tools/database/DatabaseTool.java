/*
 * Command-line tool that creates or drops a database by running SQL script files. Each step reads
 * a script chosen by prefix and phase from the script directory. It substitutes schema name, user
 * and password placeholders, optionally saves the result, and then runs its statements over JDBC.
 * All settings come from system properties read through FoglightDBSettings.
 */
package com.raldaro.nitro.tools.database;

import com.raldaro.common.config.Config;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.log.LogManager;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.keyman.NitroKeyManager;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.util.SQLHelper;
import com.raldaro.nitro.util.db.DBConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;

public class DatabaseTool {

    private static final String DB_SCHEMA_NAME_PATTERN = "@db\\.schema\\.name@";
    private static final String DB_SCHEMA_USERNAME_PATTERN = "@db\\.schema\\.username@";
    private static final String DB_SCHEMA_USERPASSWORD_PATTERN = "@db\\.schema\\.password@";
    /**
     * Literal text in the populate script that is replaced with the MD5 hex of the admin password
     * when that password is set.
     */
    private static final String FOGLIGHT_SERVER_ADMIN_HASHED_PATTERN = "757ffdaa87a487b7cdb1f7d231435720";
    private static final String LOG_FILE_NAME_PREFIX = "BuildDatabase";
    private static final LogCategory CAT;
    private static final File CONFIG_DIR;
    private static final File LOG_CONFIG_FILE;

    static {
        // Defaults quest.state.dir to the "state" folder under the install directory when it is
        // not given with -D. This runs before the log category is created.
        if (!System.getProperties().containsKey("quest.state.dir")) {
            File stateDir = new File(QuestHome.getInstallDir(), "state");
            System.setProperty("quest.state.dir", stateDir.getAbsolutePath());
        }
        CAT = LogCategory.getInstance(DatabaseTool.class);
        CONFIG_DIR = QuestHome.getInstallFile("config");
        LOG_CONFIG_FILE = new File(CONFIG_DIR, "log.config");
    }

    /**
     * Exits with status 0 after printing usage unless exactly one argument is given. Logging is
     * configured first, so the usage path is logged as well.
     */
    @FindbugsSuppressWarnings(value = "QSFT_MAIN_METHOD", justification = "CreateDatabase is a command line tool")
	public static void main(String[] args) {
        initLog();

        String cmd = null;
        if (args.length != 1){
            printUsage(null);
            System.exit(0);
        }
        cmd = args[0];
        PocessCommand(cmd);
    }

    private static void printUsage(String errorMessage) {
        if (errorMessage != null) System.out.println("Error: " + errorMessage);
        String usage = "Usage: java [-D<name>=<value>] -jar foglight-database-tool.jar Command \n\n" +
                "Command can be one of the following: \n" +
                "    createdb\n" +
                "    dropdb\n";
        System.out.println(usage);
    }

    /**
     * "createdb" runs three steps in order: the database as admin, then the schema, then the data
     * as the schema user. A failure in one step stops the rest. Any other word prints usage and
     * returns normally. Checked exceptions are rethrown unchecked.
     */
    private static void PocessCommand(String cmd) {
        try {
            if (cmd.equals("createdb")){
                createDatabase();
                createSchema();
                populateDatabase();
            } else if (cmd.equals("dropdb")){
                dropDatabase();
            } else {
                printUsage("Wrong command");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static void createDatabase() throws IOException, SQLException {
        CAT.log("createDatabase", FoglightDBSettings.getDBSchemaName());
        // For example, with prefix "postgresql" this reads "postgresql_create_db.sql".
        String scriptFileName = FoglightDBSettings.getDBScriptPrefix() + "_create_db.sql";
        String script = updateScript(scriptFileName);
        saveUpdatedScript(scriptFileName, script);
        executeScript(script, true, false);
    }

    private static void createSchema() throws IOException, SQLException {
        CAT.log("createSchema", FoglightDBSettings.getDBSchemaName());
        String scriptFileName = FoglightDBSettings.getDBScriptPrefix() + "_create_schema.sql";
        String script = updateScript(scriptFileName);
        saveUpdatedScript(scriptFileName, script);
        // The schema script is the only one split with explicit delimiters required.
        executeScript(script, false, true);
    }

    private static void populateDatabase() throws IOException, SQLException {
        CAT.log("populateDatabase", FoglightDBSettings.getDBSchemaName());
        String scriptFileName = FoglightDBSettings.getDBScriptPrefix() + "_populate_db.sql";
        String script = updateScript(scriptFileName);
        // The placeholder is left untouched when no admin password property is set.
        if (FoglightDBSettings.getFoglightAdminPassword() != null) {
            String hashedPassword = NitroKeyManager.md5hex(FoglightDBSettings.getFoglightAdminPassword());
            script = script.replaceAll(FOGLIGHT_SERVER_ADMIN_HASHED_PATTERN, hashedPassword);
        }
        saveUpdatedScript(scriptFileName, script);
        executeScript(script, false, false);
    }

    /**
     * Runs as admin, like createDatabase.
     */
    private static void dropDatabase() throws IOException, SQLException {
        CAT.log("dropDatabase", FoglightDBSettings.getDBSchemaName());
        String scriptFileName = FoglightDBSettings.getDBScriptPrefix() + "_drop_db.sql";
        String script = updateScript(scriptFileName);
        saveUpdatedScript(scriptFileName, script);
        executeScript(script, true, false);
    }

    /**
     * Reads the whole script file from the script directory and replaces every occurrence of the
     * three schema placeholders.
     */
    private static String updateScript(String scriptFileName) throws IOException {
        File file = new File(FoglightDBSettings.getDBScriptDir() + File.separator + scriptFileName);
        CAT.log("updateScript", file.getAbsolutePath());
        String script = FileUtils.readFileToString(file);
        if (script != null){
            // A property that is not set throws only where its placeholder is in the script. The
            // replacement text is quoted, so '$' or '\' in a value is taken literally.
            script = script.replaceAll(DB_SCHEMA_NAME_PATTERN, quoteReplacement(FoglightDBSettings.getDBSchemaName()));
            script = script.replaceAll(DB_SCHEMA_USERNAME_PATTERN, quoteReplacement(FoglightDBSettings.getDBSchemaUserName()));
            script = script.replaceAll(DB_SCHEMA_USERPASSWORD_PATTERN, quoteReplacement(FoglightDBSettings.getDBSchemaPassword()));
        }
        return script;
    }
    private static String quoteReplacement(String value) {
        return value == null ? null : Matcher.quoteReplacement(value);
    }
    /**
     * Does nothing unless db.updatedscript.dir is set. The copy is named from the schema name and
     * the script file name. For example, schema "fgl" and "postgresql_create_db.sql" give
     * "fgl_postgresql_create_db.sql". It holds the script after substitution, so it includes the
     * schema password.
     */
    private static void saveUpdatedScript(String scriptFileName, String script) throws IOException {
        if (FoglightDBSettings.getUpdatedDBScriptDir() == null)
            return;
        String strFileName = FoglightDBSettings.getUpdatedDBScriptDir() + File.separator + FoglightDBSettings.getDBSchemaName() + "_" + scriptFileName;
        CAT.log("saveScript", strFileName);
        File newFile = new File(strFileName);
        FileUtils.writeStringToFile(newFile, script);
    }
    /**
     * Sets server.database.user and server.database.password to the admin or schema account. It
     * then builds a new factory and asks it for the matching connection.
     */
    private static Connection getConnection(boolean isAdmin) {
        FoglightDBSettings.setUserSystemProperty(isAdmin);
        DBConnectionFactory dbConnectionFactory = DBConnectionFactory.newInstance();
        if (isAdmin)
            return dbConnectionFactory.getAdminConnection();
        else
            return dbConnectionFactory.getConnection();

    }

    /**
     * Encodes the script as UTF-8 and splits it into statements. It runs them and collects the
     * SQLExceptions they raise. If any were collected, it throws one RuntimeException whose
     * message lists them all. The connection is handed to cleanUp on every path.
     */
    private static void executeScript(String script, boolean isAdmin, boolean requireExplicitDelimiters) {
        Connection conn = null;
        try {
            conn = getConnection(isAdmin);

            InputStream is = new ByteArrayInputStream(script.getBytes("UTF-8"));
            List<String> statements = SQLHelper.extractStatements(is, requireExplicitDelimiters);
            List<SQLException> exceptions = JDBCHelper.executeScript(conn, statements, true);

            if (!exceptions.isEmpty()) {
                throw new RuntimeException(exceptions.toString());
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * Errors while loading log.config from the config directory are passed to ignoreException, so
     * the tool keeps running without that configuration.
     */
    private static void initLog() {
        try {
            Config config = new Config(LOG_FILE_NAME_PREFIX, LOG_CONFIG_FILE);
            LogManager.getInstance().configure(LOG_FILE_NAME_PREFIX, config, Collections.EMPTY_LIST);
        } catch (Exception e) {
            CAT.ignoreException("Error configuring Quest logging.", e);
        }
    }
}
