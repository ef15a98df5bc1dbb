/*
 * Rejects deleting or disabling built-in users, groups and roles by mapping each TYPE to one fixed
 * message, and keeps the TYPE for callers to inspect through getType.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class BuiltinException extends SecurityException
{
    private final static String fixedmessage1 = "Built-in users can not be deleted.";
    private final static String fixedmessage2 = "Built-in users can not be disabled.";
    private final static String fixedmessage3 = "Built-in groups can not be deleted.";
    private final static String fixedmessage4 = "Built-in roles can not be deleted.";

    private final TYPE mType;

    public static enum TYPE {
        DELETE_USER, DISABLE_USER, DELETE_GROUP, DELETE_ROLE;
    }

    /**
     * DELETE_USER, DISABLE_USER and DELETE_GROUP are tested in that order. DELETE_ROLE and a null
     * type both end on the roles message, so a null type still yields a message while getType
     * returns null.
     */
    public BuiltinException(TYPE type)
    {
        super(
                (type == TYPE.DELETE_USER) ?
                        fixedmessage1 :
                        ((type == TYPE.DISABLE_USER) ? fixedmessage2 : ((type == TYPE.DELETE_GROUP) ? fixedmessage3
                                : fixedmessage4)));
        mType = type;
    }

    /**
     * Uses the same selection as the one-argument constructor, with the cause attached.
     */
    public BuiltinException(TYPE type, Throwable cause)
    {
        super(
                (type == TYPE.DELETE_USER) ?
                        fixedmessage1 :
                        ((type == TYPE.DISABLE_USER) ? fixedmessage2 : ((type == TYPE.DELETE_GROUP) ? fixedmessage3
                                : fixedmessage4)),
                cause);
        mType = type;
    }

    public TYPE getType()
    {
        return mType;
    }
}
