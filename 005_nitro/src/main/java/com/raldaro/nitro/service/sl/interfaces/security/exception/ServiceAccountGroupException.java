/*
 * Rejects putting users into the service account group, modifying that group, and giving users the
 * service account role. The TYPE picks the message and stays readable through getType.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class ServiceAccountGroupException extends SecurityException {

    private final static String fixedmessage1 = "Users can not be a member of service account group.";
    private final static String fixedmessage2 = "Service account group can not be modified.";
    private final static String fixedmessage3 = "Users can not have service account role.";

    private final TYPE mType;

    public static enum TYPE {
        USER, ROLE, UNMODIFIABLE;
    }

    /**
     * USER is tested first, then UNMODIFIABLE. ROLE and a null type both fall through to the role
     * message, so getType can return null.
     */
    public ServiceAccountGroupException(TYPE type) {
        super((type == TYPE.USER) ? fixedmessage1
                : ((type == TYPE.UNMODIFIABLE) ? fixedmessage2 : fixedmessage3));
        mType = type;
    }

    /**
     * Uses the same selection as the one-argument constructor, with the cause chained.
     */
    public ServiceAccountGroupException(TYPE type, Throwable cause) {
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
