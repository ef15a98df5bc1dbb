/*
 * Creates, drops and truncates sequence-numbered observation tables over JDBC. Table names join
 * the table prefix and a four-digit sequence, qualified by the schema name when the destination is
 * a database destination. Create and drop load a classpath SQL script chosen by resource path,
 * prefix and database type. They fill the script with parameters taken from the destination, then
 * run it on one connection, committing on success and rolling back on SQLException. The data
 * source, prefix and resource path must be set before any table call.
 */
package com.raldaro.nitro.service.persistence.obs.storage;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.persistence.obs.config.DatabaseStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.StorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestination;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.util.SQLHelper;
import com.raldaro.nitro.util.SQLHelper.StorageParameter;

import static com.raldaro.nitro.util.SQLHelper.StorageParameter.DATA_DIRECTORY;
import static com.raldaro.nitro.util.SQLHelper.StorageParameter.SCHEMA_NAME;
import static com.raldaro.nitro.util.SQLHelper.StorageParameter.TABLESPACE_DATA;
import static com.raldaro.nitro.util.SQLHelper.StorageParameter.TABLESPACE_INDEX;
import static com.raldaro.nitro.util.SQLHelper.StorageParameter.TABLESPACE_LOB;
import static com.raldaro.nitro.util.SQLHelper.StorageParameter.TABLE_SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

public class BasicStorageHandler implements StorageHandler {

  /**
   * Pads the sequence to at least four digits, for example 7 becomes "0007", while 12345 stays
   * "12345"; table names and script parameters both use it so they agree.
   */
  private static final String TABLE_SEQUENCE_FORMAT = "{0,number,0000}";

  private static final LogCategory CAT = LogCategory.getInstance(BasicStorageHandler.class);
  
  private static final String SUFFIX_CREATE = "-create.sql";
  private static final String SUFFIX_DROP = "-drop.sql";

  private String mStorageType;
  private String mResourcePath;
  private String mTablePrefix;
  private DataSource mDataSource;
  /**
   * Declared volatile so a configuration set on one thread is seen by others; this class only
   * stores and returns it.
   */
  private volatile ObservationStorage mConfiguration;
  
  public BasicStorageHandler() {
    
  }
  
  /**
   * Sets everything a table operation needs except the storage type, which stays null until set.
   */
  BasicStorageHandler(String resourcePath, String tablePrefix, DataSource ds) {
    mResourcePath = resourcePath;
    mTablePrefix = tablePrefix;
    mDataSource = ds;
  }
  
  public String getStorageType() {
    return mStorageType;
  }

  public void setStorageType(String storageType) {
    mStorageType = storageType;
  }

  public String getResourcePath() {
    return mResourcePath;
  }

  public void setResourcePath(String resourcePath) {
    mResourcePath = resourcePath;
  }

  public String getTablePrefix() {
    return mTablePrefix;
  }

  public void setTablePrefix(String tablePrefix) {
    mTablePrefix = tablePrefix;
  }

  public DataSource getDataSource() {
    return mDataSource;
  }

  public void setDataSource(DataSource dataSource) {
    mDataSource = dataSource;
  }

  public ObservationStorage getConfiguration() {
    return mConfiguration;
  }

  public void setConfiguration(ObservationStorage configuration) {
    mConfiguration = configuration;
  }

  /**
   * Example: a database destination named "obs", prefix "sample" and sequence 12 give
   * "obs.sample_0012"; any other destination gives "sample_0012".
   */
  public String getTableName(StorageDestination dest, int sequence) {
    StringBuilder tableName = new StringBuilder();
    if (dest instanceof DatabaseStorageDestination)
    {
      tableName.append(((DatabaseStorageDestination)dest).getName());
      tableName.append(".");
    }
    tableName.append(mTablePrefix).append("_");
    tableName.append(MessageFormat.format(TABLE_SEQUENCE_FORMAT, sequence));
    return tableName.toString();
  }

  /**
   * Stops at the first failing statement (continueOnError false); the connection is closed in
   * finally whether the script succeeds or throws.
   */
  public void createTable(StorageDestination dest, int sequence) {
    Connection conn = JDBCHelper.getConnection(mDataSource);
    try {
      List<String> script = getScript(conn, dest, sequence, SUFFIX_CREATE);
      executeScript(conn, script, false);
    }
    finally {
      JDBCHelper.close(conn);
    }
  }

  /**
   * Passes continueOnError true, so drop statements after a failing one are still attempted before
   * the commit.
   */
  public void dropTable(StorageDestination dest, int sequence) {
    Connection conn = JDBCHelper.getConnection(mDataSource);
    try {
      List<String> script = getScript(conn, dest, sequence, SUFFIX_DROP);
      executeScript(conn, script, true);
    }
    finally {
      JDBCHelper.close(conn);
    }
  }
  
  /**
   * SQLException is wrapped in an unchecked RuntimeException; conn starts null so the finally
   * block can run even when getConnection throws.
   */
  public void truncateTable(StorageDestination dest, int sequence) {
    String tableName = getTableName(dest, sequence);
    CAT.log("truncatingTable", tableName);
    Connection conn = null;
    try {
      conn = JDBCHelper.getConnection(mDataSource);
      JDBCHelper.truncateTable(conn, tableName);
    }
    catch (SQLException sqle) {
      throw new RuntimeException(sqle);
    }
    finally {
      JDBCHelper.cleanUp(conn);
    }
  }

  private List<String> getScript(Connection conn, StorageDestination dest, int sequence, String suffix) {
    // Example: path "sql", prefix "Sample", database type "Oracle" and the create suffix give
    // "sql/Sample-Oracle-create.sql", lowercased to "sql/sample-oracle-create.sql".
    String resource = mResourcePath + "/" + mTablePrefix + "-" + JDBCHelper.getDBType(conn) + suffix;
    // The English locale keeps lowercasing independent of the default locale, such as Turkish
    // dotted and dotless i.
    resource = resource.toLowerCase(Locale.ENGLISH);
    InputStream is = BasicStorageHandler.class.getClassLoader().getResourceAsStream(resource);
    
    // A missing resource throws RuntimeException for both create and drop scripts.
    if (is == null) {
      throw new RuntimeException("Create script not found.");
    }
    
    List<String> script = null; 
    try {
      script = SQLHelper.extractStatements(is);
    }
    catch (IOException e) {
      throw new RuntimeException("Error loading create script.", e);
    }
    
    // Parameters are merged into the parsed statements in place, so the returned list is already
    // tailored to this destination and sequence.
    Map<StorageParameter,String> storageParams = getStorageParameters(conn, dest, sequence);
    SQLHelper.addStorageInformation(script, mTablePrefix, JDBCHelper.getDBType(conn), storageParams);
    return script;
  }
  
  /**
   * Always holds TABLE_SEQUENCE; filesystem destinations add the directory, database destinations
   * the schema name, and tablespace destinations the data, index and LOB tablespaces. Other
   * destination types get the sequence alone.
   */
  protected Map<StorageParameter,String> getStorageParameters(Connection conn, StorageDestination dest, int sequence) {
    Map<StorageParameter,String> params = new HashMap<StorageParameter,String>(4);
    params.put(TABLE_SEQUENCE, MessageFormat.format(TABLE_SEQUENCE_FORMAT, sequence));
    if (dest instanceof FilesystemStorageDestination) {
      params.put(DATA_DIRECTORY, ((FilesystemStorageDestination)dest).getDirectory());
    }
    else if (dest instanceof DatabaseStorageDestination) {
      params.put(SCHEMA_NAME, ((DatabaseStorageDestination)dest).getName());
    }
    else if (dest instanceof TablespaceStorageDestination) {
      params.put(TABLESPACE_DATA, ((TablespaceStorageDestination)dest).getDataTablespace());
      params.put(TABLESPACE_INDEX, ((TablespaceStorageDestination)dest).getIndexTablespace());
      params.put(TABLESPACE_LOB, ((TablespaceStorageDestination)dest).getLobTablespace());
    }
    return params;
  }

  /**
   * Commits once after the whole script; on SQLException it rolls back first, then rethrows
   * wrapped, so partial work is not committed.
   */
  private void executeScript(Connection conn, List<String> script, boolean continueOnError) {
    try {
      JDBCHelper.executeScript(conn, script, continueOnError);
      JDBCHelper.commit(conn);
    }
    catch (SQLException sqle) {
      JDBCHelper.rollback(conn);
      throw new RuntimeException(sqle);
    }
  }

}
