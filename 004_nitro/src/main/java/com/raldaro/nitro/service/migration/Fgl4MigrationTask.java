/*
 * Describes one unit of migration work: an action applied to a target item, with its own log
 * entry, named parameters, start and stop control, and a command channel. TaskId is a list of id
 * parts. A new TaskId holds one random UUID, and ids can be parsed from and printed as
 * ";"-separated text or appended to build compound ids.
 */
package com.raldaro.nitro.service.migration;

import com.raldaro.nitro.service.diagnostic.DiagnosticListener;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.UUID;

public interface Fgl4MigrationTask extends DiagnosticListener {
   TaskId getId();
   
   Fgl4MigrationAction getAction();
   
   Fgl4MigrationItem getTarget();
   
   Fgl4MigrationLogEntry getLog();
   
   Object getParameter(final String name);
   
   Object sendCommand(final String command) throws Fgl4MigrationException;
   
   void start() throws Fgl4MigrationException;
   
   void stop() throws Fgl4MigrationException;
   
   boolean isStopped();
   
   String getStatusMessage();
   
   public class TaskId extends ArrayList<String> {
      private static final String DELIMITER = ";";
      
      public TaskId() {
         add(UUID.randomUUID().toString());
      }
      
      /**
       * Parses "a; b;;c" into [a, b, c]: each part is trimmed and empty parts are dropped.
       */
      public TaskId(final String id) {
         final StringTokenizer tokenizer = new StringTokenizer(id, DELIMITER);
         while (tokenizer.hasMoreTokens()) {
            final String subId = tokenizer.nextToken().trim();
            if (subId.length() > 0) {
               add(subId);
            }
         }
      }
      
      public TaskId(final TaskId id) {
         addAll(id);
      }
      
      public void append(final TaskId id) {
         addAll(id);
      }
      
      public void append(final String id) {
         addAll(new TaskId(id));
      }
      
      /**
       * Joins the parts with "; ", so [a, b] prints as "a; b". Parts without ";" or surrounding
       * spaces parse back to the same list.
       */
      @Override
      public String toString() {
         final StringBuffer id = new StringBuffer();
         for (int i = 0; i < size(); ++i) {
            if (i > 0) {
               id.append(DELIMITER).append(' ');
            }
            
            id.append(get(i));
         }
         
         return id.toString();
      }
   }
}
