package com.raldaro.wcf.data.datasource;

import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.query.QueryInfo;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.Collection;
import java.util.List;

/**
 * A data source type that describes its data object types itself, runs queries and offers an
 * editor for the properties of its instances.
 */
public interface LegacyDataSourceType extends DataSourceType
{
    Type getDataObjectType(String typeName) throws DataSourceException;

    Collection<Type> getDataObjectTypes();

    Type getDataObjectRootType() throws DataSourceException;

    DataSourceEditor getEditor() throws DataSourceException;

    List<?> executeQuery(QueryInfo info) throws DataSourceException;
}
