package com.raldaro.nitro.service.derivation;

/**
 * The <code>DerivationReturnTypeException</code> class defines a 'checked exception' type that is
 * raised when a derivation expression evaluates to an object that does not match its declared
 * output type.
 *
 */
public class DerivationReturnTypeException extends Exception {
    /**
     * Checked, so callers of trigger and arm must handle a result whose type does not match the
     * declared output type.
     */
    public DerivationReturnTypeException() {
        super();
    }

    public DerivationReturnTypeException(Throwable source) {
        super(source);
    }

    public DerivationReturnTypeException(String message) {
        super(message);
    }

    public DerivationReturnTypeException(String message, Throwable source) {
        super(message, source);
    }
}
