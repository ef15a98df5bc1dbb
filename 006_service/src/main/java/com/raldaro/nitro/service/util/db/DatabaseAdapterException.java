package com.raldaro.nitro.service.util.db;

/**
 * Thrown by the vendor-specific database adapters and info providers when reading the database
 * metadata or statistics fails; carries the underlying failure as its cause.
 */
public class DatabaseAdapterException extends Exception
{
    public DatabaseAdapterException(Throwable cause)
    {
        super(cause);
    }
}
