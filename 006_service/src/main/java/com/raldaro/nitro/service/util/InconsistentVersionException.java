/*
 * Checked exception with Exception's four constructors, thrown by HibernateHelper when a related
 * object's current-version record is gone or holds another version ID, aborting the save.
 */
package com.raldaro.nitro.service.util;

public class InconsistentVersionException extends Exception
{
    public InconsistentVersionException()
    {
        super();
    }

    public InconsistentVersionException(String message)
    {
        super(message);
    }

    public InconsistentVersionException(Throwable cause)
    {
        super(cause);
    }

    public InconsistentVersionException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
