/*
 * Exception that adds no state of its own and passes its message straight to its SecurityException
 * parent.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

public class ModuleTypeMismatchException extends SecurityException
{
    private static final long serialVersionUID = 1L;
    
    public ModuleTypeMismatchException(String msg)
    {
        super(msg);
    }
    
}
