package com.raldaro.nitro.tools.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A command action's command line with quoted parts, and its environment settings, split into
 * their parts.
 */
public class ActionCmdParserTest
{
    @Test
    public void splitsAQuotedCommandLineAndItsEnvironment()
    {
        assertEquals(Arrays.asList("C:\\Program Files\\tool\\run.exe", "-v", "--name", "John Smith", "\"hi\"",
                                   "end"),
                     ActionCmdParser.parseCmdLine(
                         "\"C:\\Program Files\\tool\\run.exe\"  -v --name \"John Smith\" \"\"\"hi\"\"\" end"));

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("JAVA_HOME", "/opt/jdk");
        expected.put("PATH", "/bin:/usr/bin");
        expected.put("OPTS", "-Dmode=fast");
        expected.put("=C:", "C:\\work");
        assertEquals(expected, ActionCmdParser.parseEnvironment(
            "JAVA_HOME=/opt/jdk!PATH=/bin:/usr/bin!OPTS=-Dmode=fast!=C:=C:\\work"));
        assertEquals(0, ActionCmdParser.parseEnvironment("").size());
    }

    @Test
    public void refusesUnmatchedQuotesAndSettingsWithoutValue()
    {
        try
        {
            ActionCmdParser.parseCmdLine("echo \"unterminated text");
            fail("an unmatched quote must be refused");
        }
        catch (IllegalArgumentException expected)
        {
            // expected
        }
        try
        {
            ActionCmdParser.parseEnvironment("HOME=/home/u!VERBOSE");
            fail("a setting without a value must be refused");
        }
        catch (IllegalArgumentException expected)
        {
            // expected
        }
    }
}
