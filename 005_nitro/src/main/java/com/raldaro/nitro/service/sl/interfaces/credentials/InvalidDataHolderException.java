package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * This exception is thrown when an API method is invoked with an object that is
 * not an implementation of the expected interface.
 */
public class InvalidDataHolderException
        extends CredentialManagementException
{
    /**
     * Builds its message from the holder's runtime class, or from "Null" when the holder is null.
     */
    public InvalidDataHolderException(Object holder, Class interfaceClass) {
        this(buildMessage(holder, interfaceClass));
    }

    public InvalidDataHolderException(String message) {
        super(message);
    }

    public InvalidDataHolderException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidDataHolderException(Throwable cause) {
        super(cause);
    }

    /**
     * Example: "A non-core object of type X was provided where an implementation of Y was
     * expected".
     */
    private static String buildMessage(Object holder, Class interfaceClass) {
        String suffix = " was provided where an implementation of " + interfaceClass.getName()
                + " was expected";

        if (holder == null) {
            return "Null" + suffix;
        }
        else {
            return "A non-core object of type " + holder.getClass().getName() + suffix;
        }
    }
}
