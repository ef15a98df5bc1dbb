package com.raldaro.nitro.service.util.db;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 *  Support class for all <code>DatabaseInfoProvider</code> implementations
 */
public abstract class AbstractDatabaseInfoProvider implements DatabaseInfoProvider {
    
    private DataSource mDataSource;
    private String mDatabaseName;
    private JdbcTemplate mJdbcTemplate;
    
    /**
     * Initialize JDBC code for use by the Info Provider
     */
    public void init(DataSource ds, String dbName) throws DatabaseAdapterException {
        // Keeps the data source and builds a JdbcTemplate over the same data source, so subclasses
        // can use either one. This must run before getJdbcTemplate is used; until then that getter
        // returns null.
        setDataSource(ds);
        setDatabaseName(dbName);
        setJdbcTemplate(new JdbcTemplate(ds));
    }
    
    /**
     * @param databaseName the databaseName to set
     */
    public void setDatabaseName(String databaseName) {
        mDatabaseName = databaseName;
    }

    /**
     * @return the databaseName
     */
    public String getDatabaseName() {
        return mDatabaseName;
    }
    
    /**
     * @param dataSource the dataSource to set
     */
    public void setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
    }
    
    /**
     * @return the dataSource
     */
    public DataSource getDataSource() {
        return mDataSource;
    }
    
    /**
     * @param jdbcTemplate the jdbcTemplate to set
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        mJdbcTemplate = jdbcTemplate;
    }

    /**
     * @return the jdbcTemplate
     */
    public JdbcTemplate getJdbcTemplate() {
        return mJdbcTemplate;
    }

}
