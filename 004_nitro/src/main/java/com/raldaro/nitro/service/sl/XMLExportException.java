/*
 * Checked exception; its four constructors pass message and cause unchanged to Exception, so
 * callers must catch or declare it.
 */
package com.raldaro.nitro.service.sl;

public class XMLExportException extends Exception 
{

    public XMLExportException()
    {
        super();
    }

    public XMLExportException(final String message)
    {
        super(message);
    }

    public XMLExportException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    public XMLExportException(final Throwable cause)
    {
        super(cause);
    }
}
