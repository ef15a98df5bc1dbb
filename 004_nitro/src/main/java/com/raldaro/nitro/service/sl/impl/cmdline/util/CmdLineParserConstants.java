package com.raldaro.nitro.service.sl.impl.cmdline.util;

/**
 * Constants for {@link CmdLineParser}.
 *
 */
public final class CmdLineParserConstants {
    /**
     * Identifier for indicating it's a flag, for example, -u, -p, -3 are flags.
     */
    public static final String FLAG_IDENTIFIER = "-";
    /**
     * The index indicating command index.
     */
    public static final int COMMAND_INDEX = 0;

    // flags constants

    /**
     * Flag for username argument
     */
    public static final String OPTION_USERNAME = "-u";

    /**
     * Flag for password argument
     */
    public static final String OPTION_PASSWORD = "-p";

    /**
     * Private constructor preventing creating of object of {@link CmdLineParserConstants}.
     */
    private CmdLineParserConstants() {
    }
}
