/*
 * A subtype of ActionInvocationException, so handlers of that broader type also catch it; each
 * constructor passes its message and cause unchanged to the superclass constructor.
 */
package com.raldaro.nitro.service.action.api;

public class ActionParameterMissingException
        extends
            ActionInvocationException
{

    /**
     * Fixed serial version identifier for serialized instances of this exception.
     */
    private static final long serialVersionUID = 1L;

    public ActionParameterMissingException()
    {
    }

    public ActionParameterMissingException(String aMessage)
    {
        super(aMessage);
    }

    public ActionParameterMissingException(String aMessage, Throwable aCause)
    {
        super(aMessage, aCause);
    }

    public ActionParameterMissingException(Throwable aCause)
    {
        super(aCause);
    }

}
