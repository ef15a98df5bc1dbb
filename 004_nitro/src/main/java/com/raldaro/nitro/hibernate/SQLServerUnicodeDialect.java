/*
 * Hibernate SQL Server dialect whose constructor remaps CHAR, VARCHAR and CLOB to the n-prefixed
 * national character types, and BLOB to varbinary(max).
 */
package com.raldaro.nitro.hibernate;

import java.sql.Types;

import org.hibernate.dialect.SQLServerDialect;

public class SQLServerUnicodeDialect extends SQLServerDialect
{
    public SQLServerUnicodeDialect()
    {
        // Char and Varchar always mean unicode.
        registerColumnType(Types.CHAR, "nchar(1)");
        registerColumnType(Types.VARCHAR, "nvarchar($l)");
        registerColumnType(Types.CLOB, "nvarchar(max)");
        registerColumnType(Types.BLOB, "varbinary(max)");
    }    
}
