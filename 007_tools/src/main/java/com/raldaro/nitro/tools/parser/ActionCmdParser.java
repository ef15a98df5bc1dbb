package com.raldaro.nitro.tools.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The <code>ActionCmdParser</code> class provides a command line parser that can handle
 * simple and/or double quoted text strings
 */
public final class ActionCmdParser {
	/**
	 * The separator to delimit the command line.
	 */
	public static final char CHAR_SEP = ' ';
	/**
	 * The character representing a double quote character.
	 */
	public static final char CHAR_QUOTE = '"';
	/**
	 * The character representing an escape character.
	 */
	public static final char CHAR_ESC = '\\';

	/** The default separator of environment entries. */
	public static final String DEFAULT_ENV_ENTRY_SEPARATOR = "!";
	/** The default delimiter between environment names and values. */
	public static final String DEFAULT_ENV_NAME_VALUE_SEPARATOR = "=";

	/**
	 * Parses a command line string into an array of strings that mimics the behavior of
	 * of a command line.
	 *
	 * @param cmdStr The command line string to parse.
	 * @return List The list of command parameters.
	 * @throws IllegalArgumentException When unable to parse the given command string.
	 */
	public static List<String> parseCmdLine(String cmdStr)
	{
		List<String> strList = new ArrayList<String>();
		StringBuilder sb = new StringBuilder(50);
		boolean quoting = false;
		boolean separating = false;
		int lastQuotePos = -1;
		int strLen = cmdStr.length();
		int nQuotes = 0;
		int i;
		// read the entire command line string
		for (i = 0; i < strLen; i++)
		{
			char ch = cmdStr.charAt(i);
			switch (ch)
			{
				case CHAR_SEP:
					if (quoting)
					{
						sb.append(ch);
					} else if (!separating)
					{
						separating = true;
						// if the cursor isn't in the quoting state and we see an unmatched quote
						// at this point, we know something is wrong
						if (nQuotes % 2 != 0)
							throw new IllegalArgumentException(
									"Quotes not matching up (pos = " + i + ").");
						// if we have accumulated anything to parse, then let's do so
						if (sb.length() > 0)
						{
							strList.add(sb.toString());
							sb.setLength(0);
						}
					}
					break;

				case CHAR_QUOTE:
					//quotes should always cause us to discontinue with separating
					separating = false;
					// if we have two additional characters ahead of us and they are triple quotes
					if (i + 2 < strLen && cmdStr.charAt(i + 1) == CHAR_QUOTE
							&& cmdStr.charAt(i + 2) == CHAR_QUOTE)
					{
						if (quoting)
							throw new IllegalArgumentException(
									"Triple quotes (\"\"\") not allowed in quoting context (pos = "
											+ i + ").");
						sb.append(CHAR_QUOTE);
						i += 2;
						break;
					}
					// if we have an additional character ahead of us and it's a quote
					if (i + 1 < strLen && cmdStr.charAt(i + 1) == CHAR_QUOTE)
					{
						// if we're not in a quoted context, then we should have an error
						if (!quoting)
							throw new IllegalArgumentException(
									"Two consecutive quotes (\"\") not allowed in non-quoting context (pos = "
											+ i + ").");
						sb.append(CHAR_QUOTE).append(CHAR_QUOTE);
						i++;
						break;
					}
					// we get here if we have a single quote character that
					// opens or closes a quoted context.
					nQuotes++;
					// if we're not in quoting context and we see a quote, then we'll
					// switch states
					if (!quoting)
					{
						quoting = true;
						lastQuotePos = i;
					} else
					{
						quoting = false;
						lastQuotePos = -1;
					}
					break;

				case CHAR_ESC:
				{
					separating = false;
					if (i + 1 < strLen && cmdStr.charAt(i + 1) == CHAR_QUOTE)
					{
						if (!quoting)
							throw new IllegalArgumentException(
									"Escaped quote (\\\") not allowed in non-quoting context (pos = "
											+ i + ").");
						sb.append(CHAR_ESC).append(CHAR_QUOTE);
						i++;
						break;
					}
				}
				// this will result in cascading down to the default
				default:
					separating = false;
					sb.append(ch);
			}
		}
		if (sb.length() > 0)
		{
			if (nQuotes % 2 != 0)
				throw new IllegalArgumentException(
						"Quotes not matching up (pos = " + i + ").");
			strList.add(sb.toString());
		}
		return strList;
	}

	/**
	 * Parses the environment. Equivalent to <code>parseEnvironment(envStr,
	 * DEFAULT_ENV_ENTRY_SEPARATOR, DEFAULT_ENV_NAME_VALUE_SEPARATOR);</code>
	 * @param envStr environment string
	 * @return a map containing names and values from the given environment string.
	 * @throws IllegalArgumentException if the environment string is invalid
	 */
	public static Map<String,String> parseEnvironment(String envStr)
	{
		return parseEnvironment(envStr, DEFAULT_ENV_ENTRY_SEPARATOR,
				DEFAULT_ENV_NAME_VALUE_SEPARATOR);
	}

	/**
	 * Parses the environment.
	 * @param envStr environment string
	 * @param entrySeparator delimiter for splitting environment entries
	 * @param nameValueSeparator delimiter for splitting environment names and values
	 * @return a map containing names and values from the given environment string.
	 * @throws IllegalArgumentException if the environment string is invalid
	 */
	public static Map<String,String> parseEnvironment(String envStr,
													  String entrySeparator, String nameValueSeparator)
	{
		Map<String,String> result = new HashMap<String, String>(4);
		if (envStr == null || envStr.equals(""))
		{
			return result;
		}
		String separator = nameValueSeparator == null ? DEFAULT_ENV_NAME_VALUE_SEPARATOR
				: nameValueSeparator;
		String[] envstrs = envStr.split(entrySeparator);
		for (String envstring : envstrs)
		{
			// Clean up any nulls that might have been (illegally) passed in
			// We assume it is a string so it ends with null
			if (envstring.indexOf('\u0000') != -1)
			{
				envstring = envstring.replaceFirst("\u0000.*", "");
			}
			// Protect against environment string like
			// "=testname=val", a name can be preceded by = sign
			int eqlsign = envstring.indexOf(separator, 1);
			if (eqlsign == -1)
			{
				throw new IllegalArgumentException(
						"Invalid environment string." + "Missing name/value separator ("
								+ nameValueSeparator + "): " + envStr);
			}
			String name = envstring.substring(0, eqlsign);
			String value = envstring.substring(eqlsign + separator.length());
			result.put(name, value);
		}
		return result;
	}
}
