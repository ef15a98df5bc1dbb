package com.raldaro.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.common.config.parser.ConfigFilter;
import com.raldaro.common.config.parser.SystemPropertyVarLookupMethod;
import com.raldaro.common.util.ClassList;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The config language read through {@link Config}: values of every kind, comments, a
 * %switch section and the report of a malformed line.
 */
public class ConfigTest {

    private static final String TEXT =
        "# Server settings\n"
        + "foglight.database.type = \"derby\";\n"
        + "Target.CONSOLE.Threshold = 'INFO';   // trailing comment\n"
        + "path = \"C:\\\\temp\\\\logs\\tend\";\n"
        + "count = 42;\n"
        + "octal = 017;\n"
        + "big = 0x7fL;\n"
        + "ratio = 2.5;\n"
        + "small = -1.5e-3f;\n"
        + "foglight.federation = false;\n"
        + "hosts = (\"alpha\", 2, true,);\n"
        + "empty = ();\n"
        + "routes = { \"exact\" : 1, /^web[0-9]+$/ : \"web\" };\n"
        + "pattern = /^com\\.raldaro\\.[a-z]+\\//;\n";

    private static Config parse(String name, String text) throws InvalidConfigException {
        return new Config(name, new StringReader(text), 0L);
    }

    @Test
    public void parsesValuesOfEveryKind() throws Exception {
        Config config = parse("server", TEXT);

        assertEquals(13, config.size());
        assertEquals("derby", config.getStringValue("foglight.database.type"));
        assertEquals("INFO", config.getStringValue("Target.CONSOLE.Threshold"));
        assertEquals("C:\\temp\\logs\tend", config.getStringValue("path"));
        assertEquals(new Integer(42), config.getNumberValue("count"));
        assertEquals(15, config.getIntValue("octal"));
        assertEquals(new Long(127L), config.getNumberValue("big"));
        assertEquals(new Double(2.5), config.getNumberValue("ratio"));
        assertEquals(new Float(-1.5e-3f), config.getNumberValue("small"));
        assertFalse(config.getBooleanValue("foglight.federation"));
        assertEquals(Arrays.asList(new Object[] {"alpha", new Integer(2), Boolean.TRUE}),
                     config.getList("hosts"));
        assertTrue(config.getList("empty").isEmpty());

        Map routes = config.getMapValue("routes");
        assertEquals(2, routes.size());
        assertEquals(new Integer(1), config.getMappedValueByKey("routes", "exact"));
        assertEquals("web", config.getMappedValueByKey("routes", "web12"));
        assertNull(config.getMappedValueByKey("routes", "web12x"));

        assertNotNull(config.getRegexpValue("pattern").match("com.raldaro.common/"));
        assertNull(config.getRegexpValue("pattern").match("com.raldaro.Common/"));

        assertEquals(1, config.getNamesStartingWith("Target.").size());
    }

    @Test
    public void reportsTheMalformedLine() {
        String text = "first = 1;\n"
                      + "second = \"two\";\n"
                      + "third = ;\n"
                      + "fourth = 4;\n";
        try {
            parse("broken", text);
            fail("a property without a value must be reported");
        } catch (InvalidConfigException e) {
            assertEquals("invalidConfigAt", e.getToken());
            Object[] args = e.getArgs();
            assertEquals("broken", args[0]);
            assertEquals(new Integer(3), args[1]);
            assertEquals(new Integer(9), args[2]);
            assertTrue(e.getLocalizedMessage(), e.getLocalizedMessage().indexOf("line 3") >= 0);
        }
    }

    @Test
    public void reportsAPropertyGivenTwice() {
        try {
            parse("twice", "a = 1;\n\n  a = 2;\n");
            fail("a property given twice must be reported");
        } catch (InvalidConfigException e) {
            assertEquals(new Integer(3), e.getArgs()[1]);
        }
    }

    @Test
    public void reportsAnUnterminatedString() {
        try {
            parse("open", "a = \"no end;\nb = 2;\n");
            fail("an unterminated string must be reported");
        } catch (InvalidConfigException e) {
            assertEquals("invalidConfig", e.getToken());
        }
    }

    @Test
    public void switchKeepsOnlyTheMatchingCase() throws Exception {
        SystemPropertyVarLookupMethod lookup = new SystemPropertyVarLookupMethod("configtest.");
        System.setProperty("configtest.os", "linux");
        ConfigFilter.addVarLookupMethod(lookup);
        try {
            Config config = parse("switched",
                                  "before = 1;\n"
                                  + "%switch os%\n"
                                  + "  \"windows\" [ shell = \"cmd\"; ]\n"
                                  + "  \"linux\"   [ shell = \"sh\"; ]\n"
                                  + "  *         [ shell = \"?\"; ]\n"
                                  + "%endswitch%\n"
                                  + "after = 2;\n");
            assertEquals("sh", config.getStringValue("shell"));
            List names = Arrays.asList(config.getNames().toArray());
            assertEquals(Arrays.asList(new Object[] {"after", "before", "shell"}), names);
        } finally {
            ConfigFilter.removeVarLookupMethod(lookup);
            System.getProperties().remove("configtest.os");
        }
    }

    @Test
    public void classListTakesARegexpWithManyGroups() throws Exception {
        StringBuffer groups = new StringBuffer();
        for (int i = 0; i < 90; i++) {
            groups.append("(A|B)");
        }
        Config config = parse("lists", "types = ClassList ( include /^com\\.x\\." + groups + "$/ );\n");
        ClassList types = config.getClassList("types", null, false);

        StringBuffer name = new StringBuffer("com.x.");
        for (int i = 0; i < 90; i++) {
            name.append(i % 2 == 0 ? 'A' : 'B');
        }
        assertTrue(types.isClassInList(name.toString()));
        assertFalse(types.isClassInList("com.x.C"));
    }

    @Test(timeout = 10000)
    public void reportsASwitchWithoutEndswitch() {
        SystemPropertyVarLookupMethod lookup = new SystemPropertyVarLookupMethod("configtest.");
        System.setProperty("configtest.os", "linux");
        ConfigFilter.addVarLookupMethod(lookup);
        try {
            parse("unclosed",
                  "%switch os%\n"
                  + "  \"linux\" [ shell = \"sh\"; ]\n");
            fail("a switch without %endswitch% must be reported");
        } catch (InvalidConfigException e) {
            assertEquals("unclosed", e.getArgs()[0]);
        } finally {
            ConfigFilter.removeVarLookupMethod(lookup);
            System.getProperties().remove("configtest.os");
        }
    }
}
