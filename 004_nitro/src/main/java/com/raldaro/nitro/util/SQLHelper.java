package com.raldaro.nitro.util;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.config.InvalidValueException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains utility methods to manage extracting statements out of a SQL install script correctly.
 */
public class SQLHelper
{
   private static final LogCategory CAT = LogCategory.getInstance(SQLHelper.class);
   
   /** Holder for storage parameters indexes. */
   public enum StorageParameter
   {
      TABLE_SEQUENCE(0),
      DATA_DIRECTORY(1),
      SCHEMA_NAME(2),
      TABLESPACE_DATA(3),
      TABLESPACE_INDEX(4),
      TABLESPACE_LOB(5);

      /** Index of storage parameter in array. */
      private final int mIndex;

      /**
       * Initializes a storage parameter index.
       *
       * @param index Index of storage parameter in array.
       */
      StorageParameter(int index)
      {
         mIndex = index;
      }

      /**
       * Returns the array index of storage parameter.
       *
       * @return Array index of storage parameter.
       */
      public int getIndex()
      {
         return mIndex;
      }
   }
   
   /** Replace token with table sequence. */
   public static final String TOKEN_TABLE_SEQ = "${table_sequence}";

   /** Replace token with table schema. */
   public static final String TOKEN_TABLE_SCHEMA = "${table_schema}";

   /** Replace token with index schema. */
   public static final String TOKEN_INDEX_SCHEMA = "${index_schema}";
   
   /** Storage parameter configuration. */
   private static StorageParametersConfig sStorageParameters;
   
   
   /**
    * The default configuration is loaded once when the class loads. On failure sStorageParameters
    * stays null and the Oracle tablespace clauses are left empty until loadStorageParameters
    * succeeds.
    */
   static
   {
      try
      {
         Config config;
         config = new Config("StorageParameters", new FileReader(QuestHome.getFile("config/storage-parameters.config")),
                             0L);
         sStorageParameters = new StorageParametersConfig(config);
      }
      catch (Exception e)
      {
         CAT.log("errorLoadingStorageParameters", e);
         sStorageParameters = null;
      }
   }

   /**
    * Parse the storage parameters config.
    *
    * @param install_dir installation directory.
    * @throws java.io.FileNotFoundException
    * @throws com.raldaro.common.config.InvalidConfigException
    */
   public static void loadStorageParameters(String install_dir)
           throws FileNotFoundException, InvalidConfigException
   {
      Config config;
      // This replaces the statically loaded configuration. If the file is missing or invalid, the
      // exception is thrown and the previous configuration is kept.
      config = new Config("StorageParameters", new FileReader(install_dir + File.separator + "config/storage-parameters.config"), 0L);
      sStorageParameters = new StorageParametersConfig(config);
   }

   /**
    * Extract the statements out from the InputStream.
    *
    * @param script The input stream from which put the statements.
    * @return The list of statements.
    * @throws IOException If there was an exception reading the stream.
    */
   public static List<String> extractStatements(InputStream script) throws IOException
   {
      return extractStatements(script, false);
   }

   /**
    * Extract the statements out from the InputStream.
    *
    * @param script The input stream from which put the statements.
    * @param requireExplicitDelimiters If true, an empty line does not end a statement; only a
    *        terminator does (for scripts with blank lines inside statements).
    * @return The list of statements.
    * @throws IOException If there was an exception reading the stream.
    */
   public static List<String> extractStatements(InputStream script, boolean requireExplicitDelimiters)
           throws IOException
   {
      List<String> statements = new ArrayList<String>();
      BufferedReader r = new BufferedReader(new InputStreamReader(script));
      StringBuilder sql = new StringBuilder();
      String line;

      while ((line = r.readLine()) != null)
      {
         // Comment detection only looks at the start of the line. A line beginning with "*" or "
         // *" is treated as part of a block comment and dropped.
         if (line.startsWith("--") || line.startsWith("/*") || line.startsWith("*") || line.startsWith(" *"))
         {
            // Comment lines are ignored
            continue;
         }
         // Any line beginning with "GO" is dropped, not only a line that is exactly "GO".
         if (line.startsWith("GO"))
         {
            // GO lines are ignored
            continue;
         }
         else if ("".equals(line) && !requireExplicitDelimiters)
         {
            // An empty line ends the statement
            addStatement(statements, sql);
         }
         else if ("/".equals(line))
         {
            // Lines with only / are ignored
            continue;
         }
         else if (line.endsWith("END;"))
         {
            // END procedure statement
            sql.append(line);
            addStatement(statements, sql);
         }
         else if (line.endsWith(";") || line.matches("^.+;\\s*(--.*){0,}$"))
         { //ends with a semicolon - optionally followed by a comment
            // End of SQL statement on line.
            int pos = line.lastIndexOf(';');
            sql.append(line.substring(0, pos));
            addStatement(statements, sql);
         }
         else
         {
            // Continue onto next line.
            sql.append(line);
            // A line with no terminator is kept with its newline, so statements that span several
            // lines keep their layout. The regexes in addOracleStorageParameters depend on this.
            sql.append('\n');
         }
      }
      // Text still collected when the input ends is discarded, because there is no final
      // addStatement call. The last statement needs a terminator or a blank line after it.
      r.close();
      return statements;
   }

   /** Tests if statement is a COMMIT. */
   public static boolean isCommitStatement(String sqlStatement)
   {
      // The comparison is exact after lowercasing, so "commit;" or " commit" does not count.
      return sqlStatement.toLowerCase(Locale.ENGLISH).equals("commit");
   }

   /**
    * Adds a statement to the list of statements and empties the builder.
    *
    * @param statements List of statements.
    * @param sql        Statement builder.
    */
   private static void addStatement(List<String> statements, StringBuilder sql)
   {
      String statement = sql.toString().trim();
      if (statement.length() > 0)
      {
         statements.add(statement);
      }
      // The builder is cleared even when nothing was added, so the next statement starts empty.
      sql.setLength(0);

   }

   /**
    * Adds database specific storage parameters to scripts.
    *
    * @param script     Database create script statements.
    * @param table      Name of table that is created.
    * @param dbType     Database type.
    * @param parameters Parameter configuration for script.
    */
   public static void addStorageInformation(List<String> script, String table, JDBCHelper.DBType dbType,
                                            Map<StorageParameter, String> parameters)
   {
      // Get storage parameters
      Map<StorageParameter, String> storageParams = getStorageParameters(table, parameters);
      // The list is modified in place, and each entry keeps its index.
      for (int i = 0; i < script.size(); i++)
      {
         // Loop through all statements and add storage parameters
         String origStatement = script.get(i);
         // Get sequential ID from the table
         String statement = origStatement.replace(TOKEN_TABLE_SEQ, storageParams.get(StorageParameter.TABLE_SEQUENCE));
         // Add schema name to all tables
         statement = statement.replace(TOKEN_TABLE_SCHEMA, storageParams.get(StorageParameter.SCHEMA_NAME));
         // Add schema name to all indexes but not for MySQL
         statement = statement.replace(TOKEN_INDEX_SCHEMA, (JDBCHelper.DBType.MySQL.equals(dbType) ? "" : storageParams.get(StorageParameter.SCHEMA_NAME)));
         
         if (JDBCHelper.DBType.MySQL.equals(dbType))
         {
            statement = addMySqlStorageParameters(statement, storageParams);
         }
         if (JDBCHelper.DBType.Oracle.equals(dbType))
         {
            statement = addOracleStorageParameters(statement, storageParams);
         }
         // The full statement before and after the change is logged for every entry, including
         // entries that did not change.
         CAT.debug("Statement changed from:\n" + origStatement + "\nto:\n" + statement);
         script.set(i, statement);
      }
   }

   /**
    * Adds MySQL specific storage parameters to create table statement.
    *
    * @param statement     SQL statement to handle.
    * @param StorageParams Storage parameters.
    * @return Transformed statement.
    */
   private static String addMySqlStorageParameters(String statement, Map<StorageParameter, String> StorageParams)
   {
      String dataDirectory = StorageParams.get(StorageParameter.DATA_DIRECTORY);
      if (dataDirectory != null && dataDirectory.trim().length() > 0)
      {
         // String.matches needs the whole text to match; the (?s) flag lets "." cross a newline,
         // so a create table statement that spans several lines also matches.
         if (statement.matches("(?s)^\\s*create table.*"))
         {
            statement = statement + " " + dataDirectory;
         }
      }
      return statement;
   }

   /** Adds Oracle specific storage parameters to statement. */
   private static String addOracleStorageParameters(String statement, Map<StorageParameter, String> storageParams)
   {
      // 1. Add table storage to "create table" statement
      String dataStorage = storageParams.get(StorageParameter.TABLESPACE_DATA);
      if (dataStorage != null && dataStorage.trim().length() > 0)
      {
         // DOTALL lets a create table statement that spans several lines match, with the table
         // storage clause appended at the end.
         Pattern p = Pattern.compile("^\\s*create table.*", Pattern.DOTALL);
         if (p.matcher(statement).matches())
         {
            statement = statement + " " + dataStorage;
         }
      }
      String indexStorage = storageParams.get(StorageParameter.TABLESPACE_INDEX);
      if (indexStorage != null && indexStorage.trim().length() > 0)
      {
         // 2. Add index storage to primary key
         statement = statement.replaceFirst("(primary key \\([^\\)]*\\))", "$1 USING INDEX " + indexStorage);
         // 3. Add storage to create index statements, also those that span several lines
         if (statement.matches("(?s)^\\s*create index.*"))
         {
            statement = statement + " " + indexStorage;
         }
         // 4. Add index storage to unique constraints
         statement = statement.replaceAll("( unique)([^\\w]\\s*+[^\\(])", "$1 USING INDEX " + indexStorage + " $2");
         statement = statement.replaceAll("(unique\\s*\\([^\\)]+\\))", "$1 USING INDEX " + indexStorage);
      }
      
      String lobStorage = storageParams.get(StorageParameter.TABLESPACE_LOB);
      if (lobStorage != null && lobStorage.trim().length() > 0)
      {
         // This matches indented lines declaring a blob or clob column. Group 2 is the column
         // name, so "  BODY clob," gives "BODY".
         Pattern p = Pattern.compile("(^\\s+(\\S+)\\s+(b|c)lob)", Pattern.MULTILINE);
         Matcher m = p.matcher(statement);
         String lobs = null;
         while(m.find()) {
            String lob = m.group(2);
            if (lobs == null) {
               lobs = lob;
            } else {
               lobs += ", " + lob;
            }
         }
         if (lobs != null) {
            // For example, with columns A and B the statement gets " LOB (A, B) STORE AS
            // (<storage>)" appended.
            statement += " LOB (" + lobs + ") STORE AS (" + lobStorage + ")";
         }
      }
      
      return statement;
   }

   /** Returns replace patterns for storage parameters. */
   private static Map<StorageParameter, String> getStorageParameters(String table, Map<StorageParameter, String> parameters)
   {
      EnumMap<StorageParameter, String> params = new EnumMap<>(StorageParameter.class);
      // Add empty strings to all parameters
      for (StorageParameter param : EnumSet.allOf(StorageParameter.class))
      {
         // Every parameter starts as an empty string, so the replace calls and the checks on the
         // storage values never see null.
         params.put(param, "");
      }
      // Add specific parameters
      if (parameters.containsKey(StorageParameter.TABLE_SEQUENCE))
      {
         params.put(StorageParameter.TABLE_SEQUENCE, parameters.get(StorageParameter.TABLE_SEQUENCE));
      }
      if (parameters.containsKey(StorageParameter.SCHEMA_NAME))
      {
         // The dot is added here so that an empty schema leaves names unqualified. For example
         // "app" becomes "app." and then "${table_schema}t" becomes "app.t".
         params.put(StorageParameter.SCHEMA_NAME, parameters.get(StorageParameter.SCHEMA_NAME) + ".");
      }
      if (parameters.containsKey(StorageParameter.DATA_DIRECTORY))
      {
         params.put(StorageParameter.DATA_DIRECTORY, "DATA DIRECTORY = '" + parameters.get(StorageParameter.DATA_DIRECTORY) + "'");
      }
      // The tablespace parameters passed in are only used when a storage configuration has been
      // loaded. Otherwise they stay empty.
      if (sStorageParameters != null)
      {
         params.put(StorageParameter.TABLESPACE_DATA,
                    getOracleStorageClause("oracle.storage.table", table, parameters.get(StorageParameter.TABLESPACE_DATA)));
         params.put(StorageParameter.TABLESPACE_INDEX,
                    getOracleStorageClause("oracle.storage.index", table, parameters.get(StorageParameter.TABLESPACE_INDEX)));
         params.put(StorageParameter.TABLESPACE_LOB,
                    getOracleStorageClause("oracle.storage.lob", table, parameters.get(StorageParameter.TABLESPACE_LOB)));
      }
      return params;
   }

   /** Returns storage parameter by specified configuration property prefix. */
   private static String getOracleStorageClause(String configPrefix, String table, String tablespace)
   {
      String tableStorage = sStorageParameters.getStorageParameter(configPrefix, table);
      if (tableStorage != null)
      {
         // If no tablespace is given, the placeholder is removed from the clause, so the
         // configured clause is used without a TABLESPACE part.
         String tablespaceClause = tablespace != null ? "TABLESPACE " + tablespace : "";
         return tableStorage.replace("${tablespace.clause}", tablespaceClause);
      }
      // No mapping for the table and no default value means no clause is added.
      return "";
   }
   
   /** Config wrapper for storage parameters. */
   private static final class StorageParametersConfig extends AbstractConfigWrapper
   {
      /**
       * Creates a config wrapper for storage parameters for Oracle.
       *
       * @param config Underlying configuration object.
       */
      StorageParametersConfig(Config config)
      {
         super(config);
      }

      /** {@inheritDoc} */
      @Override
      protected void validate() throws InvalidValueException
      {
         validateIsMap("oracle.storage.table", String.class, String.class);
         validateIsString("oracle.storage.table.default");
         validateIsMap("oracle.storage.index", String.class, String.class);
         validateIsString("oracle.storage.index.default");
         validateIsMap("oracle.storage.lob", String.class, String.class);
         validateIsString("oracle.storage.lob.default");
         // Each of the three prefixes needs both a per-table map and a ".default" string.
         super.validate();
      }

      /** Returns the storage parameters for the table. */
      String getStorageParameter(String prefix, String table)
      {
         String val = null;
         if (table != null)
         {
            // A table-specific value takes precedence. A null table or a table with no entry falls
            // back to "<prefix>.default".
            val = (String) mConfig.getMappedValueByKey(prefix, table);
         }
         if (val == null)
         {
            val = mConfig.getStringValue(prefix + ".default");
         }
         return val;
      }
   }
}
