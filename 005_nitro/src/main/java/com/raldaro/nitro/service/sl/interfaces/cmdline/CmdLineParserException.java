package com.raldaro.nitro.service.sl.interfaces.cmdline;

/**
 * Thrown when a command line cannot be parsed, e.g. a flag without its argument.
 */
public class CmdLineParserException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CmdLineParserException()
    {
        super();
    }

    public CmdLineParserException(String message)
    {
        super(message);
    }

    public CmdLineParserException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CmdLineParserException(Throwable cause)
    {
        super(cause);
    }
}
