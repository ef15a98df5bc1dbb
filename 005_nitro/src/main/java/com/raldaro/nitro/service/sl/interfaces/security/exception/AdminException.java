/*
 * Signals that a built-in administrator user, group or role association is being broken, choosing
 * one of four fixed messages from the TYPE given. Both constructors run the same nested
 * conditional, so callers should read the kind through getType rather than parse the message.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class AdminException extends SecurityException {
    private final static String fixedmessage1 = "The user, foglight"
            + ", should always be a member of the built-in administrator groups.";
    private final static String fixedmessage2 = "The user, foglight"
            + ", should always be a member of the built-in administrator groups.";
    private final static String fixedmessage3 = "The "
            + "Foglight Administrators" + " group should always be associated with the built-in administrative roles.";
    private final static String fixedmessage4 = "The "
            + "Foglight Security Administrators"
            + " group should always be associated with the built-in security administrative roles.";

    /**
     * Kind chosen at construction; final, so it cannot change after the exception is built.
     */
    private final TYPE mType;

    public static enum TYPE {
        GROUP, ROLE, ROLE_SEC, USER;
    }

    /**
     * USER, GROUP and ROLE are tested in that order. ROLE_SEC or a null type falls through to the
     * security-administrators text, so new AdminException(null) still carries a message but
     * getType returns null.
     */
    public AdminException(TYPE type) {
        super(
                (type == TYPE.USER) ? fixedmessage1
                        : ((type == TYPE.GROUP) ? fixedmessage2
                                : ((type == TYPE.ROLE) ? fixedmessage3 : fixedmessage4)));
        mType = type;
    }

    /**
     * Picks the message exactly as the one-argument constructor does, then attaches the cause for
     * chaining.
     */
    public AdminException(TYPE type, Throwable cause) {
        super((type == TYPE.USER) ? fixedmessage1 : ((type == TYPE.GROUP) ? fixedmessage2
                : ((type == TYPE.ROLE) ? fixedmessage3 : fixedmessage4)), cause);
        mType = type;
    }

    public TYPE getType() {
        return mType;
    }
}
