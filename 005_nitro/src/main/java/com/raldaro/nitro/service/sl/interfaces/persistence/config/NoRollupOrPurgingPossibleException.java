package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * The Schema will check this if the lifecycle requires rollup/purge feautures and the table includes a key based on
 * auto-increment and/or end-time but one of them is set to null.  There must be at least one of them set in order
 * for a rollup to occur.  Also this trigger if an auto-increment rollup is configured for a column in the table which
 * is never inserted.
 *
 */
public class NoRollupOrPurgingPossibleException extends InvalidConfigurationException {

    /**
     * Every instance shares this message: a rollup or purge needs an end-time or auto-increment
     * column.
     */
    private static final String fixedmessage =
            "Lifecycle requires rollup/purging but the table has no end-time and/or auto-increment column configured.";

    public NoRollupOrPurgingPossibleException() {
        super(fixedmessage);
    }

    public NoRollupOrPurgingPossibleException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
