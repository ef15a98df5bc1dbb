/*
 * Reports a membership that mixes internal and external sides. The boolean picks one of two
 * messages and is kept for isGroupExternal.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class ExternalInternalMixedException extends SecurityException
{
    private final static String sErrorMessage1 = "Internal user can not have external group";
    private final static String sErrorMessage2 = "External user can not have internal group";
    private boolean mIsGroupExternal = false;

    public ExternalInternalMixedException(boolean isGroupExternal)
    {
        // true means an internal user was given an external group; false means the reverse, an
        // external user given an internal group.
        super((isGroupExternal) ? sErrorMessage1 : sErrorMessage2);
        mIsGroupExternal = isGroupExternal;
    }

    public ExternalInternalMixedException(boolean isGroupExternal, Throwable e)
    {
        super((isGroupExternal) ? sErrorMessage1 : sErrorMessage2, e);
        mIsGroupExternal = isGroupExternal;
    }

    public boolean isGroupExternal()
    {
        return mIsGroupExternal;
    }
}
