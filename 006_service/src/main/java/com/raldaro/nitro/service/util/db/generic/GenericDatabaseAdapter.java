package com.raldaro.nitro.service.util.db.generic;

import com.raldaro.nitro.service.util.db.AbstractDatabaseAdapter;
import com.raldaro.nitro.service.util.db.AbstractDatabaseInfoProvider;

public class GenericDatabaseAdapter extends AbstractDatabaseAdapter {
    @Override
    protected AbstractDatabaseInfoProvider newInfoProvider() {
        return new GenericDatabaseInfoProvider();
    }

    /**
     * Always throws, so callers must not rely on a LOB size clause for this generic database type.
     */
    @Override
    public String getLobSizeClause(String columnName) {
        throw new UnsupportedOperationException("Getting raw data size is not supported for current database type.");
    }
}
