package com.raldaro.nitro.wcf.datasource.admin;

import static org.junit.Assert.assertTrue;

import java.io.CharArrayWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * The properties view of the admin data source, as its editor writes it.
 */
public class AdminEditorTest {

    @Test
    public void propertiesWithoutADescriptionAreShown() throws Exception {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("ruleServiceName", "nitro:service=RuleService");
        CharArrayWriter page = new CharArrayWriter();

        new AdminEditor().displayProperties(page, null, Locale.ENGLISH, properties);

        assertTrue(page.toString(), page.toString().contains(
            "<tr><td><label>editor.description</label></td><td></td></tr>"));
        assertTrue(page.toString(), page.toString().contains(
            "<tr><td><label>editor.ruleServiceName</label></td><td>nitro:service=RuleService</td></tr>"));
    }
}
