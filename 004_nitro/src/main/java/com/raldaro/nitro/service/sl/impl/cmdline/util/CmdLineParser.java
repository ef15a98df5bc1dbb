package com.raldaro.nitro.service.sl.impl.cmdline.util;

import com.raldaro.nitro.service.sl.interfaces.cmdline.CmdLineParserException;

import java.util.ArrayList;
import java.util.List;

/**
 * The utility for shell command line parsing.
 * <p>
 * Invoke {@link #getArgumentWithoutFlag(String[])} to return only the command obtains command name in hand.
 *
 */
public final class CmdLineParser{
    /**
     * Get the argument for a specific flag.<br>
     * The argument after it will be the expected argument.<br>
     * For example, for a arguments "String[]args="1 2 -a 5 6".
     * Calling {@code getArgumentWithFlag(args,"-a")} will return "5"
     * @param arguments the list of argument to be parsed
     * @param flag the flag looking for
     * @return the argument for a specific flag, null if the flag wasn't found
     * @throws CmdLineParserException if any invalid argument has been found
     */
    public static String getArgumentWithFlag(String[] arguments, String flag) throws CmdLineParserException {
        // These checks are asserts, so they only run with -ea. Without it, a null array throws
        // NullPointerException in the loop. Because of the length check, a one-element array is
        // rejected under assertions.
        assert arguments != null : "Cannot parse null arguments!";
        assert arguments.length > 1 : "No argument specified!";
        assert flag.startsWith(CmdLineParserConstants.FLAG_IDENTIFIER) : "Flag [" + flag + "] must starts with \"" +
                CmdLineParserConstants.FLAG_IDENTIFIER + "\"!";

        // The first occurrence of the flag wins. With {"x","-a","5","-a","6"} the result is "5".
        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i].equals(flag)) {
                // A flag in the last position has no value after it, so it is an error rather than
                // a null result.
                if (i+1 >= arguments.length) {
                    throw new CmdLineParserException("No argument specified for flag [" + flag + "]!");
                }
                else  {
                    return arguments[i+1];
                }
            }
        }

        return null;
    }

    /**
     * Get the argument without any flag nor value of flag from the arguments.
     * @param arguments the list of argument to be parsed
     * @return the argument without any flag nor value of flag from the arguments
     */
    public static String[] getArgumentWithoutFlag(String[] arguments) {
        assert arguments != null : "Cannot parse null arguments!";
        assert arguments.length > 1 : "No argument specified!";

        List<String> argumentList = new ArrayList<String>();
        for (int i = 0; i < arguments.length; i++) {
            // Each token starting with "-" is dropped along with the token after it.
            // {"cmd","-u","bob","x"} yields {"cmd","x"}. A value that itself starts with "-" is
            // still consumed as the flag's value.
            if (arguments[i].startsWith(CmdLineParserConstants.FLAG_IDENTIFIER)) {
                // i+1 never exceeds the length inside the loop. A trailing flag just ends the loop
                // after the increment.
                if (i+1 > arguments.length) {
                    break;
                }
                else  {
                    i++;
                }
            }
            else {
                argumentList.add(arguments[i]);
            }
        }

        String[] result = new String[argumentList.size()];
        argumentList.toArray(result);
        return result;
    }

    /**
     * Private constructor preventing creating of object of {@link CmdLineParser}.
     */
    private CmdLineParser() {
    }
}
