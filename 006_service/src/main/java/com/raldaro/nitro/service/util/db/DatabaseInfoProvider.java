package com.raldaro.nitro.service.util.db;

/**
 *  Interface for all classes that provide information about a database deployment in a heterogeneous way
 */
public interface DatabaseInfoProvider {
    
    /**
     * Gathers a snapshot of table and tablespace statistics.
     */
    public DatabaseInfo getDatabaseInfo() throws DatabaseAdapterException;

}
