package com.raldaro.nitro.hibernate;

import java.sql.Types;

import org.hibernate.id.IdentityGenerator;

public class DerbyDialect extends org.hibernate.dialect.DerbyDialect
{
    public DerbyDialect()
    {
        // VARBINARY maps to blob, or to bit data varchar up to 32672 bytes
        registerColumnType(Types.VARBINARY, "blob($l)");

        // The length-bounded registration wins for lengths up to 32672; longer values fall back to
        // blob.
        registerColumnType(Types.VARBINARY, 32672, "varchar($l) for bit data");
    }

    /**
     * Native id generation uses identity columns for Derby.
     */
    public Class getNativeIdentifierGeneratorClass()
    {
        return IdentityGenerator.class;
    }
}
