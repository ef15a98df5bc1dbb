package com.raldaro.common.util;

import com.raldaro.common.log.LogLevel;
import com.raldaro.common.log.LogMessage;
import com.raldaro.common.log.RawLogMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide debug switches (classes may implement this interface to use them unqualified),
 * fixed when the interface is loaded from the system property
 * <code>raldaro.debug</code>: absent or 0 turns debugging off, a positive number is the debug
 * level (1 = debug, 2 and up = more detail), and "true" means level 1.
 */
public interface Debug {

    /** Name of the system property that sets the debug level. */
    String DEBUG_PROPERTY = "raldaro.debug";

    /** The debug level; 0 when debugging is off. */
    int DEBUG_LEVEL = Init.readDebugLevel();

    /** True when debugging is on (the debug level is above 0). */
    boolean DEBUG = DEBUG_LEVEL > 0;

    /**
     * Reads the debug settings. Messages about them are kept here, because the logging system
     * that will show them needs these settings first; the LogManager replays them once it exists.
     */
    final class Init {

        private static final List sLogMessages = new ArrayList();

        private Init() {
        }

        static int readDebugLevel() {
            String value;
            try {
                value = System.getProperty(DEBUG_PROPERTY);
            } catch (SecurityException e) {
                return 0;
            }
            if (value == null) {
                return 0;
            }
            value = value.trim();
            if ("true".equalsIgnoreCase(value)) {
                return 1;
            }
            if (value.length() == 0 || "false".equalsIgnoreCase(value)) {
                return 0;
            }
            try {
                return Math.max(0, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                addLogMessage(LogLevel.WARN, "Invalid value for system property " + DEBUG_PROPERTY
                                             + ": '" + value + "'; debugging is off", null);
                return 0;
            }
        }

        private static synchronized void addLogMessage(LogLevel level, String message,
                                                       Throwable t) {
            sLogMessages.add(new RawLogMessage(Debug.class.getName(), level, message, t));
        }

        /**
         * @return the messages recorded while the debug settings were read (LogMessages).
         */
        public static synchronized List getLogMessages() {
            return Collections.unmodifiableList(new ArrayList(sLogMessages));
        }
    }
}
