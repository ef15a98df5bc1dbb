/*
 * Credential management exception for a value whose type is not accepted; it can build its own
 * message from the offending value.
 */
package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * This exception is thrown when a value of an unsupported type is encountered.
 */
public class UnsupportedValueTypeException
        extends CredentialManagementException
{
    public UnsupportedValueTypeException(Object value) {
        this(buildMessage(value));
    }

    public UnsupportedValueTypeException(String message) {
        super(message);
    }

    public UnsupportedValueTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedValueTypeException(Throwable cause) {
        super(cause);
    }

    private static String buildMessage(Object value) {
        // Null needs its own message because getClass() cannot be called on it.
        if (value == null) {
            return "Null is not a supported value in this context";
        }

        // For example, an Integer value yields "Objects of type java.lang.Integer are not
        // supported in this context".
        return "Objects of type " + value.getClass().getName()
                + " are not supported in this context";
    }
}
