package com.raldaro.nitro.hibernate;

import java.sql.Types;

import org.hibernate.dialect.MySQL5InnoDBDialect;

/**
 * The Hibernate dialect the server names for MySQL databases (startup config, database adapters,
 * upgrade tasks): transactional InnoDB tables.
 */
public class MySQLDialect extends MySQL5InnoDBDialect
{
    public MySQLDialect()
    {
        // Strings longer than 1000 are text: the declared sizes of all varchar columns of a row
        // must fit in MySQL's 65535-byte row size limit (keys go up to 1000 characters).
        registerColumnType(Types.VARCHAR, 1000, "varchar($l)");
        registerColumnType(Types.VARCHAR, 65535, "text");
    }
}
