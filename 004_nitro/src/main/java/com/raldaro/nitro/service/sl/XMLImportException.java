/*
 * Checked exception whose four constructors forward message and cause to Exception; callers must
 * catch or declare it.
 */
package com.raldaro.nitro.service.sl;

public class XMLImportException extends Exception 
{
    public XMLImportException()
    {
        super();
    }

    public XMLImportException(String message)
    {
        super(message);
    }

    public XMLImportException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public XMLImportException(Throwable cause)
    {
        super(cause);
    }

}
