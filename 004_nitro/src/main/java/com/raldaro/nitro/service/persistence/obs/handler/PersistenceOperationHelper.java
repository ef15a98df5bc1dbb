package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains helper methods to perform persistence specific
 * operations on the database.
 */
public class PersistenceOperationHelper {

   private static final LogCategory CAT = LogCategory.getInstance(PersistenceOperationHelper.class);

   /**
    * Helper method to move rows into another table.
    *
    * Moves the rows from originalTableName to newTableName. If both names are
    * the same, the object ids and observation keys are remapped in place.
    *
    * Using the given mapping of object ids and policy observation keys this
    * code will move the associated property data from the original
    * table to the new table.
    *
    * @param conn           The database connection
    * @param objectIds          The original object ids
    * @param newObjectIds       The new object ids, matching objectIds by position
    * @param origObsIds         The list of observation keys on the current policy
    * @param newObsIds         The list of observation keys on the new policy
    * @throws SQLException      If any errors occur during the move operation
    */
   public static void moveObservations(
         Connection conn,
         String originalTableName,
         String newTableName,
         String objectIdColName,
         String propertyIdColName,
         List<String> allColumns,
         long[] objectIds,
         long[] newObjectIds,
         long[] origObsIds,
         long[] newObsIds)
   throws SQLException{
      // Same table means rows can be updated in place; different tables need an insert of remapped
      // copies followed by a delete of the originals.
      if (originalTableName.equals(newTableName)) {
         remapObservationIds(conn, originalTableName, objectIdColName, propertyIdColName, objectIds, newObjectIds, origObsIds, newObsIds);
      } else {
         // Copy and delete the data
         copyObservations(conn, originalTableName, newTableName, objectIdColName, propertyIdColName, allColumns, objectIds, newObjectIds, origObsIds, newObsIds);
         // The delete has to follow the copy, because it matches rows by their original ids and
         // the copy reads those same rows. Both statements run on the one connection, so whether
         // they commit together depends on the connection's transaction mode.
         deleteObservations(conn, originalTableName, objectIdColName, propertyIdColName, objectIds, newObjectIds, origObsIds, newObsIds);
      }
   }

   /**
    * Helper method to remap object ids and observation key ids in the same table.
    *
    * Using the given mapping of object ids and policy observation keys this
    * code updates the matching rows in place.
    *
    * @param conn           The database connection
    * @param tableName       The table name that holds the data
    * @param objectIds          The original object ids
    * @param newObjectIds       The new object ids, matching objectIds by position
    * @param origObsIds         The list of observation keys on the current policy
    * @param newObsIds         The list of observation keys on the new policy
    * @throws SQLException       If any errors occur during the move operation
    */
   private static void remapObservationIds(
         Connection conn,
         String tableName,
         String objectIdColName,
         String propertyIdColName,
         long[] objectIds,
         long[] newObjectIds,
         long[] origObsIds,
         long[] newObsIds)
   throws SQLException {
      StringBuilder sql = new StringBuilder();
      List<Object> params = new ArrayList<Object>();

      // Repair the observation instances
      sql.append("UPDATE ").append(tableName);
      // Both CASE expressions lack an ELSE, so a value not listed in the WHEN pairs becomes NULL.
      // The WHERE clause keeps every updated row within the listed ids, so each row matches a
      // WHEN.
      sql.append("   SET ").append(objectIdColName).append(" = CASE ").append(objectIdColName);
      // newObjectIds is indexed with the same i, so it must be at least as long as objectIds. For
      // example, objectIds {5,7} with newObjectIds {50,70} emits "WHEN ? THEN ?" twice, binding
      // 5,50 and then 7,70.
      for (int i=0; i<objectIds.length; i++) {
         sql.append(" WHEN ? THEN ? ");
         params.add(objectIds[i]);
         params.add(newObjectIds[i]);
      }
      sql.append(" END, ");

      sql.append(propertyIdColName).append(" = CASE ").append(propertyIdColName);
      // newObsIds pairs with origObsIds by position in the same way, so it needs at least
      // origObsIds.length entries.
      for(int i=0; i<origObsIds.length;i++) {
         sql.append(" WHEN ? THEN ? ");
         params.add(origObsIds[i]);
         params.add(newObsIds[i]);
      }
      sql.append(" END");
      // Find the rows we are concerned with
      sql.append(" WHERE ").append(objectIdColName).append(" IN (");
      // Parameters are appended in the same order the placeholders appear in the SQL: CASE pairs
      // first, then the object IN list, then the property IN list.
      for (long objectId : objectIds) {
         sql.append("?,");
         params.add(objectId);
      }
      // This drops the trailing comma. If objectIds is empty, it drops the "(" instead, and the
      // SQL is malformed.
      sql.setLength(sql.length()-1);
      sql.append(") ");

      sql.append("   AND ").append(propertyIdColName).append(" IN (");
      for (long obsId : origObsIds) {
         sql.append("?,");
         params.add(obsId);
      }
      // If origObsIds is empty, the same thing happens to this IN list.
      sql.setLength(sql.length()-1);
      sql.append(") ");

      String updateStatement = sql.toString();

      JDBCHelper.logSQL(conn, updateStatement, params);

      CAT.debug("Changing observation properties in table " + tableName + "...");

      // Every id goes in twice as a parameter, once in a CASE and once in an IN list. For n object
      // ids and m keys, that is 3n+3m binds.
      int rowsUpdated = JDBCHelper.executeUpdateStatement(conn, updateStatement, params);

      CAT.debug("Update complete.  " + rowsUpdated + " rows updated.");
   }

   /**
    * Helper method to copy rows into another table.
    *
    * Using the given mapping of object ids and policy observation keys this
    * code will insert copies of the rows from originalTableName into the
    * newTableName, with the ids remapped.
    *
    * @param conn           The database connection
    * @param objectIds          The original object ids
    * @param newObjectIds       The new object ids, matching objectIds by position
    * @param origObsIds        The list of observation keys on the current policy
    * @param newObsIds         The list of observation keys on the new policy
    * @throws SQLException      If any errors occur during the move operation
    */
   private static void copyObservations(
         Connection conn,
         String originalTableName,
         String newTableName,
         String objectIdColName,
         String propertyIdColName,
         List<String> allColumns,
         long[] objectIds,
         long[] newObjectIds,
         long[] origObsIds,
         long[] newObsIds)
   throws SQLException {
      StringBuilder sql = new StringBuilder();
      List<Object> params = new ArrayList<Object>();

      sql.append("INSERT INTO ").append(newTableName).append("(");
      for ( String column : allColumns ) {
         sql.append(column).append(',');
      }
      // An empty allColumns makes this remove the "(" and produces invalid SQL.
      sql.setLength(sql.length()-1); // Remove unneeded ,
      sql.append(") ");
      sql.append("SELECT ");

      for ( String column : allColumns ) {
         // The SELECT list follows allColumns in order, so each value lands in the matching INSERT
         // column. The two id columns are swapped for their remapped CASE values.
         if ( objectIdColName.equals(column) ) {
            sql.append(" CASE ").append(objectIdColName);
            for (int i=0; i<objectIds.length; i++) {
               sql.append(" WHEN ? THEN ? ");
               params.add(objectIds[i]);
               params.add(newObjectIds[i]);
            }
            // This "," also gets trimmed by the setLength below if the id column is last. The
            // one-character trim removes it entirely.
            sql.append(" END,");
         } else if ( propertyIdColName.equals(column) ) {
            sql.append(" CASE ").append(propertyIdColName);

            for(int i=0; i<origObsIds.length;i++) {
               sql.append(" WHEN ? THEN ? ");
               params.add(origObsIds[i]);
               params.add(newObsIds[i]);
            }

            sql.append(" END,");
         } else {
            // Every other column is copied unchanged from the source row.
            sql.append(column).append(',');
         }
      }
      // This trims the final separator: the ',' after a plain column, or the ',' after
      // a CASE entry.
      sql.setLength(sql.length()-1); // Remove unneeded ,
      // FROM and WHERE clauses
      sql.append("  FROM ").append(originalTableName);
      sql.append(" WHERE ").append(objectIdColName).append(" IN (");
      for (long objectId : objectIds) {
         sql.append("?,");
         params.add(objectId);
      }
      sql.setLength(sql.length()-1);
      sql.append(") ");

      sql.append("   AND ").append(propertyIdColName).append(" IN (");
      for (long obsId : origObsIds) {
         sql.append("?,");
         params.add(obsId);
      }
      sql.setLength(sql.length()-1);
      sql.append(") ");

      String updateStatement = sql.toString();

      JDBCHelper.logSQL(conn, updateStatement, params);

      CAT.debug("Moviing observations from table " + originalTableName + " to table " + newTableName + "...");

      int rowsUpdated = JDBCHelper.executeUpdateStatement(conn, updateStatement, params);

      CAT.debug("Update complete.  " + rowsUpdated + " rows updated.");
   }

   /**
    * newObjectIds and newObsIds are accepted but never read here. Rows are matched only by their
    * original ids.
    */
   private static void deleteObservations(
         Connection conn,
         String tableName,
         String objectIdColName,
         String propertyIdColName,
         long[] objectIds,
         long[] newObjectIds,
         long[] origObsIds,
         long[] newObsIds)
   throws SQLException {
      StringBuilder sql = new StringBuilder();
      List<Object> params = new ArrayList<Object>();

      sql.append("DELETE FROM ").append(tableName);
      sql.append(" WHERE ").append(objectIdColName).append(" IN (");
      for (long objectId : objectIds) {
         sql.append("?,");
         params.add(objectId);
      }
      sql.setLength(sql.length()-1);
      sql.append(") ");

      sql.append("   AND ").append(propertyIdColName).append(" IN (");

      for (long obsId : origObsIds) {
         sql.append("?,");
         params.add(obsId);
      }
      sql.setLength(sql.length()-1);
      sql.append(") ");

      String updateStatement = sql.toString();

      JDBCHelper.logSQL(conn, updateStatement, params);

      CAT.debug("Deleting observations from table " + tableName + "...");

      int rowsUpdated = JDBCHelper.executeUpdateStatement(conn, updateStatement, params);

      CAT.debug("Update complete.  " + rowsUpdated + " rows updated.");
   }
}
