/*
 * Rejects giving the service account role to users or groups, and rejects modifying that role. The
 * TYPE chooses one of three fixed messages and is kept for getType.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class ServiceAccountRoleException extends SecurityException {

    private final static String fixedmessage1 = "Users can not have service account role.";
    private final static String fixedmessage2 = "Service account role can not be modified.";
    private final static String fixedmessage3 = "Groups can not have service account role.";

    private final TYPE mType;

    public static enum TYPE {
        USER, UNMODIFIABLE, GROUP;
    }

    /**
     * USER is checked first, then UNMODIFIABLE. GROUP and a null type both get the groups message,
     * so a null type still produces text while getType returns null.
     */
    public ServiceAccountRoleException(TYPE type) {
        super((type == TYPE.USER) ? fixedmessage1
                : ((type == TYPE.UNMODIFIABLE) ? fixedmessage2 : fixedmessage3));
        mType = type;
    }

    /**
     * Uses the same selection as the one-argument constructor, plus the cause.
     */
    public ServiceAccountRoleException(TYPE type, Throwable cause) {
        super(
                (type == TYPE.USER) ? fixedmessage1
                        : ((type == TYPE.UNMODIFIABLE) ? fixedmessage2 : fixedmessage3),
                cause);
        mType = type;
    }

    public TYPE getType() {
        return mType;
    }
}
