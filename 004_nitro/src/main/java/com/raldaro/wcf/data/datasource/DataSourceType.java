package com.raldaro.wcf.data.datasource;

import java.util.Locale;

/**
 * A kind of data source, known by its id; its instances are {@link DataSource}s.
 */
public interface DataSourceType
{
    String getId();

    String getDisplayName(Locale locale);

    String getDescription(Locale locale);
}
