/*
 * Stores tags for objects in table tagging_service_mapping, one row per object id, type and tag,
 * and reads and writes it through JDBC on the DataSource set with setDataSource. Lookups return
 * unmodifiable sets or maps built from result rows. Writes replace the whole tag set of one object
 * with a delete followed by a batch insert, retried a bounded number of times. Each public method
 * gets its own connection and hands it to JDBCHelper for cleanup, and any SQLException leaves as
 * an IllegalStateException.
 */
package com.raldaro.nitro.service.tag;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

public class TaggingService extends AbstractNitrogenService implements TaggingServiceMBean {
  private static final LogCategory CAT = LogCategory.getInstance( TaggingService.class );

  /**
   * Largest number of ids that findTagsForIds binds into one IN clause.
   */
  private static final int MAX_IN_CLAUSE = 1000;

  /**
   * Total number of attempts setTag makes, not retries after the first; zero or less still allows
   * one attempt.
   */
  private int mMaxBatchChangeRetries = 3;
  private DataSource mDataSource;

  public void setDataSource( DataSource dataSource ) {
    mDataSource = dataSource;
  }

  @Override
  public int getMaxBatchChangeRetries() {
    return mMaxBatchChangeRetries;
  }

  @Override
  public void setMaxBatchChangeRetries( int maxBatchChangeRetries ) {
    mMaxBatchChangeRetries = maxBatchChangeRetries;
  }

  @Override
  public Set<String> findAllTags() {
    Connection conn = JDBCHelper.getConnection( mDataSource );
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.prepareStatement(
          "select distinct mtag" +
              " from tagging_service_mapping" );

      rs = stmt.executeQuery();
      return extractSetOfStrings( rs );
    } catch ( SQLException ex ) {
      throw new IllegalStateException( ex );
    } finally {
      JDBCHelper.cleanUp( conn, stmt, rs );
    }
  }

  @Override
  public Set<String> findIdsWithTag( String tag, String type ) {
    Connection conn = JDBCHelper.getConnection( mDataSource );
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.prepareStatement(
          "select mobjectid" +
              " from tagging_service_mapping" +
              " where mtype = ?" +
              " and mtag = ?" );
      stmt.setString( 1, type );
      stmt.setString( 2, tag );

      rs = stmt.executeQuery();
      return extractSetOfStrings( rs );
    } catch ( SQLException ex ) {
      throw new IllegalStateException( ex );
    } finally {
      JDBCHelper.cleanUp( conn, stmt, rs );
    }
  }

  /**
   * Collects the first column of every row; duplicates collapse, and no rows give an empty set.
   */
  private static Set<String> extractSetOfStrings( ResultSet rs ) throws SQLException {
    Set<String> res = new HashSet<String>( 4 );

    while ( rs.next() ) {
      res.add( rs.getString( 1 ) );
    }

    return Collections.unmodifiableSet( res );
  }

  /**
   * Adds each row's tag to the set already put in result for that object id; findTagsForIds
   * creates those sets before the query runs, so each id that is returned has one.
   */
  private static void extractTags( ResultSet rs, Map<String, Set<String>> result ) throws SQLException {
    while ( rs.next() ) {
      String objId = rs.getString( 1 );
      String tag = rs.getString( 2 );

      Set<String> set = result.get( objId );
      set.add( tag );
    }
  }

  @Override
  public Map<String, Set<String>> findTagsForIds( Set<String> ids, String type ) {
    Map<String, Set<String>> res = new HashMap<String, Set<String>>( ids.size() );

    Connection conn = JDBCHelper.getConnection( mDataSource );
    PreparedStatement stmt = null;
    try {
      // Ids are queried in batches to keep the IN clause within MAX_IN_CLAUSE entries
      int remaining = ids.size();
      int batched = 0;
      int batchSize = 0;

      // An empty id set runs no query and returns an empty map.
      for ( String id : ids ) {
        if ( stmt == null ) {
          StringBuilder sql = new StringBuilder();
          sql.append( "select mobjectid, mtag from tagging_service_mapping" );
          sql.append( " where mtype = ?" );
          sql.append( "   and mobjectid in (" );
          // Example: 2500 ids give batches of 1000, 1000 and 500, each with its own statement
          // sized to the ids left.
          batchSize = Math.min( MAX_IN_CLAUSE, remaining );
          remaining -= batchSize;
          for ( int i = 0; i < batchSize; i++ ) {
            sql.append( "?," );
          }
          sql.setLength( sql.length() - 1 );
          sql.append( ")" );

          stmt = conn.prepareStatement( sql.toString() );
          stmt.setString( 1, type );
          batched = 0;
        }

        // Parameter 1 is the type, so ids bind from index 2 up to batchSize + 1.
        stmt.setString( 2 + batched, id );
        batched++;
        // Each id gets an empty set before its batch is queried, so ids with no rows come back
        // with an empty set.
        res.put( id, new HashSet<String>( 4 ) );

        // After each full batch the statement is closed and cleared, so the next id builds a new
        // one.
        if ( batched >= batchSize ) {
          ResultSet rs = stmt.executeQuery();
          extractTags( rs, res );
          JDBCHelper.cleanUp( stmt );
          stmt = null;
        }
      }
    } catch ( SQLException ex ) {
      throw new IllegalStateException( ex );
    } finally {
      JDBCHelper.cleanUp( stmt );
      JDBCHelper.cleanUp( conn );
    }

    return Collections.unmodifiableMap( res );
  }

  @Override
  public Set<String> findTagsForId( String id, String type ) {
    // Falls back to an empty set if the map has no entry for the id.
    Map<String,Set<String>> tags = findTagsForIds( Collections.singleton( id ), type);
    Set<String> res = tags.get( id );
    if( res == null ) {
      return Collections.emptySet();
    }
    return res;
  }

  @Override
  public void setTags( Map<String,Set<String>> objects, String type ) {
    // Each object is written through setTag separately, with its own connection and retries; a
    // failure stops the loop at that object.
    for( Map.Entry<String, Set<String>> entry : objects.entrySet() ) {
      setTag( entry.getKey(), type, entry.getValue() );
    }
  }
  
  @Override
  public void setTag( String objectId, String type, Set<String> tags ) {
    Connection conn = JDBCHelper.getConnection( mDataSource );
    try {
      // Example with the default of 3: the first two failures decrement retries to 2 and then 1
      // and retry, and a third failure reaches 0 and is rethrown, so at most three attempts are
      // made.
      int retries = mMaxBatchChangeRetries;
      while ( true ) {
        try {
          attemptBatchChange( objectId, type, tags, conn );
          break;
        } catch ( SQLException ex ) {
          if ( --retries <= 0 ) {
            throw ex;
          }

          CAT.ignoreException( "Retrying batch change (" + retries + "): " + ex, ex );

          JDBCHelper.rollback( conn );
          Thread.yield();
        }
      }
    } catch ( SQLException ex ) {
      JDBCHelper.rollback( conn );
      throw new IllegalStateException( ex );
    } finally {
      JDBCHelper.cleanUp( conn );
    }
  }

  /**
   * Deletes every row for the object and type, then inserts one row per tag in a single batch; an
   * empty tag set leaves the object with no tags.
   */
  private static void attemptBatchChange( String objectId, String type,
      Set<String> tags, Connection conn ) throws SQLException {
    PreparedStatement stmtDel = null;
    PreparedStatement stmtIns = null;
    try {
      stmtDel = conn.prepareStatement(
          "delete from tagging_service_mapping" +
              " where mobjectid = ?" +
              " and mtype = ?" );

      stmtDel.setString( 1, objectId );
      stmtDel.setString( 2, type );
      stmtDel.executeUpdate();

      stmtIns = conn.prepareStatement(
          "insert into tagging_service_mapping (mobjectid, mtype, mtag)" +
              " values (?,?,?)" );

      for ( String tag : tags ) {
        stmtIns.setString( 1, objectId );
        stmtIns.setString( 2, type );
        stmtIns.setString( 3, tag );
        stmtIns.addBatch();
      }

      stmtIns.executeBatch();
    } finally {
      // clean up
      JDBCHelper.cleanUp( stmtDel );
      JDBCHelper.cleanUp( stmtIns );
    }
  }

}
