package com.raldaro.nitro.service.migration;

import com.raldaro.nitro.service.diagnostic.DiagnosticListener;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

/**
 * A node in the migration tree (server, dcm, host, agent, dataspan) whose type string, plus ":",
 * forms its name prefix.
 */
public interface Fgl4MigrationItem extends DiagnosticListener {
   public static final String TYPE_SERVER = "server";
   public static final String TYPE_DCM = "dcm";
   public static final String TYPE_HOST = "host";
   public static final String TYPE_AGENT = "agent";
   public static final String TYPE_DATASPAN = "dataspan";
   
   public static final String PREFIX_SERVER = TYPE_SERVER + ":";
   public static final String PREFIX_DCM = TYPE_DCM + ":";
   public static final String PREFIX_HOST = TYPE_HOST + ":";
   public static final String PREFIX_AGENT = TYPE_AGENT + ":";
   public static final String PREFIX_DATASPAN = TYPE_DATASPAN + ":";
   
   public String getId();
   public String getType();
   
   Collection<? extends Fgl4MigrationItem> getSubItems();
   Collection<? extends Fgl4MigrationItem> getSubItems(final String itemType);
   
   /**
    * Get a list of all brief migration log entries for this migration item.
    * 
    * @return a list of migration log entries.	
    */
   List<Fgl4MigrationLogEntry> getMigrationLogEntries();
   List<Fgl4MigrationLogEntry> getAllMigrationLogEntries();
   
   Fgl4Server getServer();
   
   /**
    * Returns the migration status of this item. 
    */
   
   String getMigrationStatus();
   
   /**
    * Returns a human-friendly representation of this item.
    */
   String getItemName();

   /**
    * Dump the brief migration logs of this item to the console.
    * 
    * @param os The output stream for the dump.
    */

   void dumpBriefLogs(final PrintStream os);
   
   /**
    * Dump all migration logs of this item to the console.
    * 
    * @param os The output stream for the dump.
    */

   void dumpAllLogs(final PrintStream os);

   /**
    * Dump the latest log to the console.
    * 
    * @param os The output stream for the dump.
    */

   void dumpLatestLog(final PrintStream os);

   /**
    * Dump the state of this migration item. For example, the logs.
    * 
    * @param os The output stream for the dump.
    */
   void dumpState(final PrintStream os);
}
