package com.raldaro.nitro.wcf.datasource;

import com.raldaro.wcf.data.datasource.DataSourceEditor;
import com.raldaro.wcf.datasupport.datasource.EditorUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Renders, edits and reads back the properties of a {@link NitrogenDataSource}: its description
 * and the names of the services it binds (each key is a bean property of the data source).
 */
public class NitrogenEditor implements DataSourceEditor
{
    private static final String I18N_PREFIX = "editor.";

    private static final String[] PROPERTIES = { "description", "topologyServiceName", "uiQueryServiceName",
            "queryServiceName" };

    public void addRequiredScripts(Set<String> scripts)
    {
    }

    public void displayProperties(Writer writer, String id, Locale locale, Map<String, String> properties)
            throws IOException
    {
        for (String property : PROPERTIES)
        {
            String value = properties.get(property);
            writer.write("<tr><td><label>");
            writer.write(StringEscapeUtils.escapeHtml(I18N_PREFIX + property));
            writer.write("</label></td><td>");
            writer.write(value == null ? "" : StringEscapeUtils.escapeHtml(value));
            writer.write("</td></tr>\n");
        }
    }

    public void editProperties(Writer writer, String id, Locale locale, Map<String, String> properties)
            throws IOException
    {
        for (String property : PROPERTIES)
        {
            String value = properties.get(property);
            writer.write("<tr><td><label>");
            writer.write(StringEscapeUtils.escapeHtml(I18N_PREFIX + property));
            writer.write("</label></td><td><input type=\"text\" name=\"");
            writer.write(property);
            writer.write("\" size=\"30\"");
            if (value != null)
            {
                writer.write(" value=\"");
                writer.write(StringEscapeUtils.escapeHtml(value));
                writer.write("\"");
            }
            writer.write(" /></td></tr>\n");
        }
    }

    public void processParameters(Locale locale, Map<String, String[]> parameters, Map<String, String> properties,
            List<String> messages)
    {
        for (String property : PROPERTIES)
        {
            properties.put(property, EditorUtils.getParameter(parameters, property));
        }
    }
}
