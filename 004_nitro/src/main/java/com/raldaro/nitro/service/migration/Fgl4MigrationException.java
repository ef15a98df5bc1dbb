/*
 * Checked exception thrown by migration code; its constructors pass a message, a cause, or both to
 * Exception.
 */
package com.raldaro.nitro.service.migration;

public class Fgl4MigrationException extends Exception {
   public Fgl4MigrationException() {    
   }
   
   public Fgl4MigrationException(Throwable t) {
      super(t);
   }
   
   public Fgl4MigrationException(String message) {
      super(message);
   }
   
   public Fgl4MigrationException(String message, Throwable t) {
      super(message, t);
   }
}
