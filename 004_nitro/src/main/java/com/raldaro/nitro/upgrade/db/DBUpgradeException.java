/*
 * UpgradeException subtype for database upgrade failures, with four constructor forms. Code that
 * catches UpgradeException also catches this.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.nitro.upgrade.UpgradeException;

public class DBUpgradeException extends UpgradeException
{
    public DBUpgradeException()
    {
    }

    public DBUpgradeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DBUpgradeException(String message)
    {
        super(message);
    }

    public DBUpgradeException(Throwable cause)
    {
        super(cause);
    }
}
