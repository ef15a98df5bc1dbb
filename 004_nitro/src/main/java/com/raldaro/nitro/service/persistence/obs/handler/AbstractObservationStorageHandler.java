/*
 * Adds storage handling on top of the batching observation persister by handing configuration and
 * table create, drop, truncate and naming work to a BasicStorageHandler it owns. On start it
 * passes its data source to that handler and registers with the storage manager, and on stop it
 * deregisters before the base class flushes pending observations. Missing timeslices are created
 * through the storage manager. Subclasses build SQL with the hint helpers, which add MySQL or
 * Oracle index hints unless flags read from JVM system properties suppress them.
 */
package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.persistence.obs.config.ObservationGeneration;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.persistence.obs.config.StorageDestination;
import com.raldaro.nitro.service.persistence.obs.storage.BasicStorageHandler;
import com.raldaro.nitro.service.persistence.obs.storage.StorageManagerServiceMBean;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.util.List;

public abstract class AbstractObservationStorageHandler extends AbstractObservationPersister
implements AbstractObservationStorageHandlerMBean {

    private static final LogCategory CAT = LogCategory.getInstance( AbstractObservationStorageHandler.class );

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case, so by default hints are emitted; the setter can change this at runtime.
     */
    protected boolean mSuppressQueryHints = Boolean.getBoolean( "foglight.persistence.observation.suppress_hints.query" );
    @Override
    public boolean isSuppressQueryHints() {
        return mSuppressQueryHints;
    }
    @Override
    public void setSuppressQueryHints( boolean suppressQueryHints ) {
        mSuppressQueryHints = suppressQueryHints;
    }

    /**
     * Separate from the query flag, so descending last-N hints can be turned off on their own.
     */
    protected boolean mSuppressLastNHints = Boolean.getBoolean( "foglight.persistence.observation.suppress_hints.lastn" );
    @Override
    public boolean isSuppressLastNHints() {
        return mSuppressLastNHints;
    }

    @Override
    public void setSuppressLastNHints( boolean suppressLastNHints ) {
        mSuppressLastNHints = suppressLastNHints;
    }

    private final BasicStorageHandler mHandler = new BasicStorageHandler();

    private StorageManagerServiceMBean mStorageManager;

    public AbstractObservationStorageHandler() {
        // The default resource path is this package with dots turned into slashes,
        // "com/raldaro/nitro/service/persistence/obs/handler"; setResourcePath replaces it.
        mHandler.setResourcePath( AbstractObservationStorageHandler.class.getPackage().getName().replace( '.', '/' ) );
    }

    public void setStorageManager( StorageManagerServiceMBean storageManager ) {
        mStorageManager = storageManager;
    }

    public String getStorageType() {
        return mHandler.getStorageType();
    }

    public void setStorageType( String storageType ) {
        mHandler.setStorageType( storageType );
    }

    public String getResourcePath() {
        return mHandler.getResourcePath();
    }

    public void setResourcePath( String resourcePath ) {
        mHandler.setResourcePath( resourcePath );
    }
    public String getTablePrefix() {
        return mHandler.getTablePrefix();
    }

    public void setTablePrefix( String tablePrefix ) {
        mHandler.setTablePrefix( tablePrefix );
    }

    @Override
    public ObservationStorage getConfiguration() {
        return mHandler.getConfiguration();
    }

    public void setConfiguration( ObservationStorage configuration ) {
        mHandler.setConfiguration( configuration );
    }

    @Override
    protected void startService() throws Exception {
        super.startService();
        // Runs after the base start so the handler receives the data source injected through
        // setDataSource before start.
        mHandler.setDataSource( mDataSource );

        // Registration needs both a manager and a storage type; stopService checks the same pair
        // before deregistering.
        if( mStorageManager != null && getStorageType() != null ) {
            mStorageManager.registerHandler( this );
        }
    }

    @Override
    protected void stopService() throws Exception {
        // Deregistering happens before super.stopService, which still flushes the pending batch
        // and waits for the thread pool.
        if( mStorageManager != null && getStorageType() != null ) {
            mStorageManager.deregisterHandler( this );
        }
        super.stopService();
    }

    protected StorageManagerServiceMBean getStorageManagerService() {
        return mStorageManager;
    }

    public String getTableName( StorageDestination dest, int sequence ) {
        return mHandler.getTableName( dest, sequence );
    }

    public void createTable( StorageDestination dest, int sequence ) {
        mHandler.createTable( dest, sequence );
    }

    public void dropTable( StorageDestination dest, int sequence ) {
        mHandler.dropTable( dest, sequence );
    }

    public void truncateTable( StorageDestination dest, int sequence ) {
        mHandler.truncateTable( dest, sequence );
    }

    /**
     * Creates the timeslice for this persistence store.
     *
     * @param timestamp the timestamp for which the timeslice should be generated.
     * @return the created timeslice.
     */
    @Override
    protected ObservationTimeslice createTimeslice( long timestamp ) {
        // The base persister calls this only after neither the first nor the last generation has a
        // timeslice for the timestamp and missing timeslices may be created; the new slice goes
        // into the last generation, and mStorageManager must be set.
        List<ObservationGeneration> gens = getConfiguration().getGenerations();
        ObservationGeneration oldGen = gens.get( gens.size() - 1 );
        return mStorageManager.addTimeslice( oldGen, timestamp );
    }

    /** Returns the name of the index to use for the specified table. */
    protected abstract String getIndexName( ObservationTable table );

    protected void appendMySqlIndexHint( StringBuilder sql, ObservationTable table ) {
        // mDBType is assigned in the base startService, so before start it is null and no hint is
        // appended.
        if( JDBCHelper.DBType.MySQL.equals( mDBType ) && !mSuppressQueryHints ) {
            // add Hint to force index usage for MySQL
            sql.append( " FORCE INDEX (" ).append( getIndexName( table ) ).append( ")" );
        }
    }

    protected void appendOracleIndexHint( StringBuilder sql, ObservationTable table ) {
        if( JDBCHelper.DBType.Oracle.equals( mDBType ) && !mSuppressQueryHints ) {
            sql.append( " /*+ INDEX(" ).append( table.getName() ).append( " " ).append( getIndexName( table ) );
            sql.append( ") */ " );
        }
    }

    protected void appendOracleLastNIndexHint( StringBuilder sql, ObservationTable table ) {
        // INDEX_DESC asks Oracle to scan the index in descending order, and only the last-N flag
        // turns it off.
        if( JDBCHelper.DBType.Oracle.equals( mDBType ) && !mSuppressLastNHints ) {
            sql.append( " /*+ INDEX_DESC(" ).append( table.getName() ).append( " " );
            sql.append( getIndexName( table ) ).append( ") */ " );
        }
    }
}
