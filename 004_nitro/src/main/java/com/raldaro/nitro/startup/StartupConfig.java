/*
 * Wraps a Config object with getters for the settings read at startup: the database connection,
 * the embedded database, cluster and HA ports, invoker and ORB ports, console, federation and
 * mail. Each getter reads one key through the inherited mConfig field. If the key is missing, the
 * getter logs the ValueNotFoundException through CAT as ignored and returns a fixed default, so
 * none of them passes that exception to its caller. Flag getters try a string read first and fall
 * back to a typed boolean read, and the two grace-time getters turn seconds into milliseconds. The
 * static decryptPassword needs no instance and turns a stored database credential into plain text
 * through the key manager, using the config directory as its key store.
 */
package com.raldaro.nitro.startup;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.ValueNotFoundException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.keyman.NitroKeyManager;

/**
 * Holds no state of its own beyond the config given at construction; each call reads mConfig anew
 * and nothing is cached here.
 */
public class StartupConfig extends AbstractConfigWrapper
{
   /**
    * Shared logger. Every lookup failure in this class is passed to ignoreException instead of
    * being rethrown, and this is how each getter turns a missing key into its default.
    */
   private static final LogCategory CAT = LogCategory.getInstance(StartupConfig.class);

   // FIXME: Should other wcf props be moved into startup config?
   private static final String FOGLIGHT_HA_PARTITION_NAME = "foglight.ha.partition.name";
   public static final String FOGLIGHT_NODE_NAME = "foglight.node.name";

   /**
    * Keys for the external database connection. Each is read as a raw string by its matching
    * getter, and the port stays a string, so no numeric check happens in this class.
    */
   public static final String FOGLIGHT_DB_HOST = "foglight.database.host";
   public static final String FOGLIGHT_DB_PORT = "foglight.database.port";
   public static final String FOGLIGHT_DB_NAME = "foglight.database.name";
   public static final String FOGLIGHT_DB_USER = "foglight.database.user";
   public static final String FOGLIGHT_DB_PASSWORD = "foglight.database.password";
   
   public static final String FOGLIGHT_DB_SECURECONN = "foglight.database.secureconn";

   /**
    * FOGLIGHT_DB_EMBEDDED_ADMIN_USER holds the account name itself rather than a key to look up,
    * unlike the constants around it.
    */
   public static final String FOGLIGHT_DB_EMBEDDED = "foglight.database.embedded";
   public static final String FOGLIGHT_DB_EMBEDDED_ADMIN_USER = "root";
   public static final String FOGLIGHT_DB_EMBEDDED_PASSWORD = "foglight.database.embedded.password";

   /**
    * These two keys hold a count of seconds; the grace-time getters below multiply it by 1000 and
    * return milliseconds.
    */
   public static final String FOGLIGHT_DB_EMBEDDED_STARTUP_GRACE = "foglight.database.embedded.startup.grace";
   public static final String FOGLIGHT_DB_EMBEDDED_SHUTDOWN_GRACE = "foglight.database.embedded.shutdown.grace";
   public static final String FOGLIGHT_DB_EMBEDDED_SOCKET = "foglight.database.embedded.socket";

   public static final String FOGLIGHT_CLUSTER_MCAST_PORT = "foglight.cluster.mcast_port";
   public static final String FOGLIGHT_CLUSTER_BIND_PORT = "foglight.cluster.bind_port";
   public static final String FOGLIGHT_HTTP_PORT = "foglight.http.port";
   public static final String FOGLIGHT_HTTPS_PORT = "foglight.https.port";

   public static final String FOGLIGHT_ORB_PORT = "foglight.orb.port";
   public static final String FOGLIGHT_ORB_SSL_PORT = "foglight.orb.ssl.port";

   public static final String FOGLIGHT_JNDI_RMI_PORT = "foglight.jndi.rmi.port";
   public static final String FOGLIGHT_JNDI_JNP_PORT = "foglight.jndi.jnp.port";
   public static final String FOGLIGHT_JRMP_INVOKER_PORT = "foglight.jrmp.invoker.port";
   public static final String FOGLIGHT_POOLED_INVOKER_PORT = "foglight.pooled.invoker.port";
   public static final String FOGLIGHT_UNIFIED_INVOKER_PORT = "foglight.unified.invoker.port";

   /**
    * The port and max-connections values are returned as strings, like the other ports, and the
    * caller parses them.
    */
   public static final String FOGLIGHT_QP5APP_PORT = "foglight.qp5app.port";
   public static final String FOGLIGHT_QP5APP_MAX_CONNS = "foglight.qp5app.max.connections";
   public static final String WCF_QP5APP_PORT = "wcf.qp5app.port";
   public static final String WCF_QP5APP_MAX_CONNS = "wcf.qp5app.max.connections";
   public static final String WCF_QP5APP_BIN_DIR = "wcf.qp5app.bin.dir";

   public static final String FOGLIGHT_HA_JNDI_RMI_PORT = "foglight.ha.jndi.rmi.port";
   public static final String FOGLIGHT_HA_JNDI_JNP_PORT = "foglight.ha.jndi.jnp.port";
   public static final String FOGLIGHT_HA_JRMP_INVOKER_PORT = "foglight.ha.jrmp.invoker.port";
   public static final String FOGLIGHT_HA_POOLED_INVOKER_PORT = "foglight.ha.pooled.invoker.port";
   public static final String FOGLIGHT_HA_JNDI_UDPGROUP_PORT = "foglight.ha.jndi.udpgroup.port";

   public static final String FOGLIGHT_HIBERNATE_DIALECT = "foglight.hibernate.dialect";
   public static final String FOGLIGHT_DB_TYPE = "foglight.database.type";

   public static final String FOGLIGHT_CONSOLE_HTTPS_ONLY = "foglight.console.httpsonly";
   public static final String FOGLIGHT_CONSOLE_SESSION_TIMEOUT="foglight.console.session.timeout";

   public static final String FOGLIGHT_FEDERATION = "foglight.federation";
   public static final String FOGLIGHT_MAIL_PROTOCOL_ENV = "foglight.mail.protocol";
   public static final String FOGLIGHT_MAIL_HOST_ENV = "foglight.mail.host";
   public static final String FOGLIGHT_MAIL_PORT_ENV = "foglight.mail.port";
   public static final String FOGLIGHT_MAIL_USER_ENV = "foglight.mail.user";
   public static final String FOGLIGHT_MAIL_PWD_ENV = "foglight.mail.password";
   public static final String FOGLIGHT_MAIL_EMAIL_FROM_ENV = "foglight.mail.from";

   /**
    * Database type names and the dialect class names below pair up by name. No method here maps
    * one to the other, and getDatabaseType returns the configured text as is, so a caller
    * comparing it with these constants must match the exact text.
    */
   public static final String DB_TYPE_ORACLE = "oracle";
   public static final String DB_TYPE_SQLSVR = "sqlsvr";
   public static final String DB_TYPE_MYSQL = "mysql";
   public static final String DB_TYPE_DERBY = "derby";

   public static final String HIBERNATE_DIALECT_ORACLE = "com.raldaro.nitro.hibernate.OracleDialect";
   public static final String HIBERNATE_DIALECT_SQLSVR = "com.raldaro.nitro.hibernate.SQLServerUnicodeDialect";
   public static final String HIBERNATE_DIALECT_MYSQL = "com.raldaro.nitro.hibernate.MySQLDialect";
   public static final String HIBERNATE_DIALECT_DERBY = "com.raldaro.nitro.hibernate.DerbyDialect";
   
   public static final String FOGLIGHT_FGLAM_EMBEDDED = "foglight.fglam.embedded";

   /**
    * Passes the config to the superclass; every getter reads through the inherited mConfig field.
    */
   public StartupConfig(Config foglightConfig)
   {
      super(foglightConfig);
   }

   /**
    * Returns the configured dialect class name, or "" when the key is absent. The empty string,
    * not null, is the "unset" signal callers must check for.
    */
   public String getHibernateDialect()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_HIBERNATE_DIALECT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getDatabaseType()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_DB_TYPE);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   /**
    * Unlike the other string getters, this returns null rather than "" when the key is missing, so
    * callers must null-check before using the name.
    */
   public String getNodeName()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_NODE_NAME);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("foglight.host is not defined, returning null", e);
      }
      return null;
   }

   /**
    * Returns the external database host, or "" when absent; detecting that case is left to whoever
    * builds the connection.
    */
   public String getDatabaseHost()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_DB_HOST);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getDatabasePort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_DB_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getDatabaseName()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_DB_NAME);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getDatabaseUser()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_DB_USER);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   /**
    * Returns the stored value untouched, so it may still be in encrypted form; decryptPassword is
    * the separate step that yields plain text.
    */
   public String getDatabasePassword()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_DB_PASSWORD);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   /**
    * Reads the HA partition key, which is the only use of that private constant.
    */
   public String getClusterName()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_HA_PARTITION_NAME);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   /**
    * Reads the value as a string first and parses it with Boolean.parseBoolean, so only "true" in
    * any letter case gives true and any other text, such as "yes" or "1", gives false. If the
    * string read throws ClassCastException, the value is read again with getBooleanValue. A
    * missing key on either read gives false.
    */
   public boolean getEmbeddedDatabaseMode()
   {
      try {
         return Boolean.parseBoolean(mConfig.getStringValue(FOGLIGHT_DB_EMBEDDED));
      } catch (ClassCastException e) {
         CAT.ignoreException("Not using string value", e);
         try {
            return mConfig.getBooleanValue(FOGLIGHT_DB_EMBEDDED);
         } catch (ValueNotFoundException e1) {
            CAT.ignoreException("Value not defined, default supplied", e1);
         }
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return false;
   }

   /**
    * Uses the same two-step read as getEmbeddedDatabaseMode, but a missing key gives true. This
    * mode is therefore on unless the key is set to text other than "true" or to a boolean false.
    */
   public boolean getEmbeddedFglamMode()
   {
      try {
         return Boolean.parseBoolean(mConfig.getStringValue(FOGLIGHT_FGLAM_EMBEDDED));
      } catch (ClassCastException e) {
         CAT.ignoreException("Not using string value", e);
         try {
            return mConfig.getBooleanValue(FOGLIGHT_FGLAM_EMBEDDED);
         } catch (ValueNotFoundException e1) {
            CAT.ignoreException("Value not defined, default supplied", e1);
         }
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return true;
   }

   /**
    * Uses the same string-then-boolean read; a missing key, or any string other than "true", gives
    * false.
    */
   public boolean getDatabaseSecureConn()
   {
      try {
         return Boolean.parseBoolean(mConfig.getStringValue(FOGLIGHT_DB_SECURECONN));
      } catch (ClassCastException e) {
         CAT.ignoreException("Not using string value", e);
         try {
            return mConfig.getBooleanValue(FOGLIGHT_DB_SECURECONN);
         } catch (ValueNotFoundException e1) {
            CAT.ignoreException("Value not defined, default supplied", e1);
         }
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return false;
   }

   public String getEmbeddedDatabasePassword()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_DB_EMBEDDED_PASSWORD);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getEmbeddedDatabaseSocket()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_DB_EMBEDDED_SOCKET);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   /**
    * The default is 5*60*1000 = 300000 ms, i.e. five minutes, returned whenever the key is absent.
    */
   public long getEmbeddedDatabaseStartupGraceTime()
   {
      //default is 5*60*1000
      long defaultStartupGraceTime = 5*60*1000;
      // The nested try lets a missing key return the default straight away. A value that is not a
      // string, or not a valid number, leaves the inner try and falls through to the typed read
      // below.
      try {
         try {
            String configValue = mConfig.getStringValue(FOGLIGHT_DB_EMBEDDED_STARTUP_GRACE);
            // The config holds seconds, so "120" becomes 120000 ms. The value is not
            // range-checked, so "-5" yields -5000.
            return Long.parseLong(configValue) * 1000; // In seconds
         } catch (ClassCastException e) {
            CAT.ignoreException("Not using string value", e);
         } catch (NumberFormatException e) {
            CAT.ignoreException("Not a valid number", e);
         }
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
         return defaultStartupGraceTime;
      }
      // The second attempt reads the value as a long, again scaled from seconds to milliseconds.
      // If this read also finds nothing, the five-minute default is returned.
      try {
         return mConfig.getLongValue(FOGLIGHT_DB_EMBEDDED_STARTUP_GRACE) * 1000; 
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return defaultStartupGraceTime;
   }

   /**
    * Uses the same logic as the startup grace time with its own key: a five-minute default, a
    * string count of seconds parsed first, a typed long read as fallback, and a result in
    * milliseconds.
    */
   public long getEmbeddedDatabaseShutdownGraceTime()
   {
      //default is 5*60*1000
      long defaultShutdownGraceTime = 5*60*1000;
      try {
         try {
            String configValue = mConfig.getStringValue(FOGLIGHT_DB_EMBEDDED_SHUTDOWN_GRACE);
            return Long.parseLong(configValue) * 1000;
         } catch (ClassCastException e) {
            CAT.ignoreException("Not using string value", e);
         } catch (NumberFormatException e) {
            CAT.ignoreException("Not a valid number", e);
         }
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
         return defaultShutdownGraceTime;
      }
      try {
         return mConfig.getLongValue(FOGLIGHT_DB_EMBEDDED_SHUTDOWN_GRACE) * 1000;
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return defaultShutdownGraceTime;
   }

   /**
    * The cluster ports, like every port getter below, come back as unparsed strings, with ""
    * meaning the key is not configured.
    */
   public String getClusterMcastPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_CLUSTER_MCAST_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getClusterBindPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_CLUSTER_BIND_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightHttpPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_HTTP_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightHttpsPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_HTTPS_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightQp5AppMaxConns()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_QP5APP_MAX_CONNS);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightQp5AppPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_QP5APP_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   /**
    * The JNDI and invoker port getters from here on share one pattern: the raw configured string,
    * or "" when the key is missing.
    */
   public String getFoglightJndiRmiPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_JNDI_RMI_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightJndiJnpPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_JNDI_JNP_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightJrmpInvokerPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_JRMP_INVOKER_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightPooledInvokerPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_POOLED_INVOKER_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightUnifiedInvokerPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_UNIFIED_INVOKER_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   /**
    * These are the HA variants of the same ports. They are read from separate keys, so their
    * values can differ from the non-HA ones.
    */
   public String getFoglightHAJndiRmiPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_HA_JNDI_RMI_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightHAJndiJnpPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_HA_JNDI_JNP_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightHAJrmpInvokerPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_HA_JRMP_INVOKER_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightHAPooledInvokerPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_HA_POOLED_INVOKER_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getFoglightHAJndiUdpgroupPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_HA_JNDI_UDPGROUP_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   /**
    * ORB ports follow the same string-or-"" pattern as the other ports.
    */
   public String getOrbPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_ORB_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   public String getOrbSSLPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_ORB_SSL_PORT);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   /**
    * Uses the same string-then-boolean read as the other flags; a missing key gives false.
    */
   public boolean getFoglightConsoleHttpsOnly()
   {
      try {
         return Boolean.parseBoolean(mConfig.getStringValue(FOGLIGHT_CONSOLE_HTTPS_ONLY));
      } catch (ClassCastException e) {
         CAT.ignoreException("Not using string value", e);
         try {
            return mConfig.getBooleanValue(FOGLIGHT_CONSOLE_HTTPS_ONLY);
         } catch (ValueNotFoundException e1) {
            CAT.ignoreException("Value not defined, default supplied", e1);
         }
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return false;
   }

   /**
    * Reads the flag only as a typed boolean, without the string parse the other flag getters try
    * first; a missing key gives false.
    */
   public boolean isFederation() {
      try {
         return mConfig.getBooleanValue(FOGLIGHT_FEDERATION);
      } catch (ValueNotFoundException ex) {
            CAT.ignoreException("Value not found for " + FOGLIGHT_FEDERATION + ", defaulting to 'false'", ex);
         return false;
      }
   }

   /**
    * Resolved once when the class loads, to the absolute path of the config directory;
    * decryptPassword hands this path to the key manager as the key store location.
    */
   private static final String ksDir = QuestHome.getFile("config").getAbsolutePath();
   
   /**
    * Static, so it can be called without a StartupConfig; it returns either the decrypted text or
    * the credential exactly as passed in.
    */
   public static String decryptPassword(String user, String credential) {
      NitroKeyManager.getDbKeyNameFromUser(user);
      NitroKeyManager keyMan = NitroKeyManager.getInstance(ksDir);
      String decrypted = credential;
      try {
         // Only a credential the key manager recognises as encrypted is decrypted with the default
         // key. Any other value is treated as plain text and returned unchanged.
         if (NitroKeyManager.isEncryptedPwd(credential)) {
            decrypted = keyMan.decryptPwdWithDefaultKey(credential);
            // The log line masks the value with asterisks, so neither the encrypted nor the
            // decrypted password reaches the debug log.
            CAT.debug("Decoded crendential: ********");
         } else
            CAT.debug("Plain-text database password: ********");
      } catch (Exception e) {
         // Any exception during the check or the decryption falls back to the original credential.
         // The caller then gets a result rather than an exception, though it may still be in
         // encrypted form.
         decrypted = credential;
         CAT.ignoreException("Exception", e);
         CAT.debug("Failed to decrypt crendential: ********");
      }
      return decrypted;
   }

   /**
    * The mail getters, unlike most others, supply working defaults when a key is missing: protocol
    * "smtp", host "localhost" and port "25", with the port kept as a string.
    */
   public String getMailProtocol()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_MAIL_PROTOCOL_ENV);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "smtp";
   }

   public String getMailServerHost()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_MAIL_HOST_ENV);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "localhost";
   }
   
   public String getMailServerPort()
   {
      try {
         return mConfig.getStringValue(FOGLIGHT_MAIL_PORT_ENV);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "25";
   }

   /**
    * The mail user and password default to empty strings when their keys are missing.
    */
   public String getMailServerUser() {
      try {
         return mConfig.getStringValue(FOGLIGHT_MAIL_USER_ENV);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }
   public String getMailServerPassword() {
      try {
         return mConfig.getStringValue(FOGLIGHT_MAIL_PWD_ENV);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "";
   }

   /**
    * A missing sender key falls back to a fixed placeholder sender address instead of "".
    */
   public String getMailFrom() {
      try {
         return mConfig.getStringValue(FOGLIGHT_MAIL_EMAIL_FROM_ENV);
      } catch (ValueNotFoundException e) {
         CAT.ignoreException("Value not defined, default supplied", e);
      }
      return "noreply@sender.example";
   }
}
