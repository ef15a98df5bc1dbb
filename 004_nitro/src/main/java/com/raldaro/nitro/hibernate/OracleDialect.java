/*
 * Oracle dialect that only calls the Oracle9iDialect constructor, adding nothing.
 */
package com.raldaro.nitro.hibernate;

import org.hibernate.dialect.Oracle9iDialect;

public class OracleDialect extends Oracle9iDialect
{
    public OracleDialect()
    {
        super();
    }
}
