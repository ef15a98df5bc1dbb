/*
 * Builds a MigrationToolConfig by scanning a text file of KEY=value lines for the database driver,
 * host, port, name, user and password. loadConfig reads the file line by line, trims each line and
 * tests it against the PREFIX_ constants in turn. When a key repeats, the last value seen wins,
 * and lines matching no prefix are skipped. The collected values go once to the constructor, and
 * the getters then return them unchanged.
 */
package com.raldaro.nitro.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.util.MigUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class DbVarsBasedConfig implements MigrationToolConfig{

  // PRIVATE
    private static final LogCategory CAT = LogCategory.getInstance(DbVarsBasedConfig.class);
    
  // INSTANCE DATA
    private MigUtils.Fgl4DbType mDbType;
    private String mDbHost;
    private int mDbPort;
    private String mDbName;
    private String mDbUserName;
    private String mDbPassword;
    
    public static final String PREFIX_DBDRIVER = "DBDRIVER=";
    public static final String PREFIX_DBHOST = "DBHOST=";
    public static final String PREFIX_DBPORT = "DBPORT=";
    public static final String PREFIX_DBNAME = "SERVERNAME=";
    public static final String PREFIX_USERNAME = "USERNAME=";
    public static final String PREFIX_PASSWORD = "PASSWD=";
    
   /**
    * Reads the database settings from a dbvars file.
    * 
   * @param pathToDbVars path to the dbvars.pch file
   * @return the configuration read from the file
   * @throws IOException if the file cannot be read
   */
  public static DbVarsBasedConfig loadConfig(File pathToDbVars) throws IOException{
      CAT.log("loadDbVars", pathToDbVars.getAbsolutePath());
      FileInputStream isDbVar = new FileInputStream(pathToDbVars);
      // The reader decodes with the platform default charset; closing it in the finally block also
      // closes the underlying file stream.
      BufferedReader reader = new BufferedReader(new InputStreamReader(isDbVar));
      
      // Any key absent from the file leaves its value at null, or 0 for the port, and the config
      // is still built with it.
      MigUtils.Fgl4DbType dbType = null;
      String dbHost = null, dbName= null, dbUserName = null, dbPassword = null;
      int dbPort = 0;
      
      String line = null;
      try {
      while((line = reader.readLine()) != null){
        // Trimming lets indented keys match and strips trailing blanks from values, so "
        // DBHOST=db1  " yields "db1".
        line = line.trim();
          //DBDRIVER=nwsscmysqldrv
          //DBDRIVER=nwsscoracledrv
          //DBDRIVER=freetdsdrv
          if(line.startsWith(PREFIX_DBDRIVER)){
              // Lowercasing makes the match case-insensitive, so "NwsscMySQLDrv" becomes
              // "nwsscmysqldrv" and is recognised as MySQL.
              line = line.substring(PREFIX_DBDRIVER.length()).toLowerCase(Locale.getDefault());
              // mysql is tested before oracle, so a driver name containing both maps to MYSQL; an
              // unrecognised name leaves dbType as set by any earlier DBDRIVER line, or null.
              if(line.contains("mysql")){ //nwsscmysqldrv
                  dbType = MigUtils.Fgl4DbType.MYSQL;
              }else if(line.contains("oracle")){ //nwsscoracledrv
                  dbType = MigUtils.Fgl4DbType.ORACLE;
              }else{
                  CAT.debug("Cannot determine database type based on: " + line);
              }
              continue;
          }
    
          if(line.startsWith(PREFIX_DBHOST)){ // maybe IP address
              dbHost = line.substring(PREFIX_DBHOST.length());
              continue;
          }

          if(line.startsWith(PREFIX_DBPORT)){
              // Integer.valueOf throws NumberFormatException for a non-numeric or empty value such
              // as "DBPORT="; it propagates out of loadConfig after the reader is closed.
              dbPort = Integer.valueOf(line.substring(PREFIX_DBPORT.length()));
              continue;
          }

    
          // The SERVERNAME key supplies the database name.
          if(line.startsWith(PREFIX_DBNAME)){
              dbName = line.substring(PREFIX_DBNAME.length());
              continue;
          }
          
          if(line.startsWith(PREFIX_USERNAME)){
              dbUserName = line.substring(PREFIX_USERNAME.length());
              continue;
          }
          
          if(line.startsWith(PREFIX_PASSWORD)){
              try{
                // The password is kept exactly as written after the prefix.
                dbPassword = line.substring(PREFIX_PASSWORD.length());
              }
              catch(Exception e){
                  CAT.debug("Cannot decrypt Foglight 4 database password", e);
              }
              continue;
          }
    
      }// next line
      } finally {
          reader.close();
      }
      
      return new DbVarsBasedConfig(dbType, dbHost, dbPort, dbName, dbUserName, dbPassword);
  }

    /**
     * Package-private, so instances come from loadConfig or from code in the same package.
     */
    DbVarsBasedConfig(MigUtils.Fgl4DbType dbType, String dbHost, int dbPort, String dbName, String dbUserName, String dbPassword ){
        mDbHost = dbHost;
        mDbName = dbName;
        mDbPassword = dbPassword;
        mDbPort = dbPort;        
        mDbType = dbType;
        mDbUserName = dbUserName;
    }
    
    @Override
    public MigUtils.Fgl4DbType getDbType(){return mDbType;}
    
    @Override
    public String getDbHost(){return mDbHost;}
    
    /**
     * Returns 0 when the file had no DBPORT line.
     */
    @Override
    public int getDbPort(){return mDbPort;}
    
    @Override
    public String getDbName(){return mDbName;}
    
    @Override
    public String getDbUserName(){return mDbUserName;}

    @Override
    public String getDbPassword(){return mDbPassword;}

}// end of class
