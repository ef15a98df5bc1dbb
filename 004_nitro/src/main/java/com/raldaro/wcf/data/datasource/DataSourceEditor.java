package com.raldaro.wcf.data.datasource;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Shows and edits the configuration properties of a data source instance as HTML.
 */
public interface DataSourceEditor
{
    /**
     * Adds the scripts the editor's HTML needs.
     */
    void addRequiredScripts(Set<String> scripts);

    void displayProperties(Writer writer, String id, Locale locale, Map<String, String> properties) throws IOException;

    void editProperties(Writer writer, String id, Locale locale, Map<String, String> properties) throws IOException;

    /**
     * Takes the submitted request parameters into the properties; messages for the user go to
     * the list.
     */
    void processParameters(Locale locale, Map<String, String[]> parameters, Map<String, String> properties,
            List<String> messages);
}
