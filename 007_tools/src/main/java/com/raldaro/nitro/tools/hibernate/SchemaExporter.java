/*
 * Hibernate tools exporter that writes either the create or the drop DDL for the mapped
 * configuration to a file in the output directory. The file name, script type and delimiter come
 * from the exporter properties. The schema is first enhanced through ConfigurationHelper and its
 * messages are printed. The statements are then generated for the dialect named in the properties.
 */
package com.raldaro.nitro.tools.hibernate;

import com.raldaro.nitro.hibernate.ConfigurationHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;

import org.hibernate.dialect.Dialect;
import org.hibernate.pretty.DDLFormatter;
import org.hibernate.tool.hbm2x.AbstractExporter;

public class SchemaExporter extends AbstractExporter {
    private static final String PROPERTY_OUTPUT_FILE_NAME = "outputfilename";
    private static final String PROPERTY_SCRIPT_TYPE = "script-type";
    private static final String PROPERTY_DELIMITER = "delimiter";
    private static final String SCRIPT_TYPE_CREATE = "create";
    private static final String SCRIPT_TYPE_DROP = "drop";
    private static final String DEFAULT_DELIMITER = ";";

    @Override
    public void doStart() {
        String outputfilename = getProperties().getProperty(PROPERTY_OUTPUT_FILE_NAME);
        File outputFile = new File(getOutputDirectory(), outputfilename);

        System.out.println("OutFile: " + outputFile.getAbsolutePath());

        List<String> messages = ConfigurationHelper.enhanceSchema(getConfiguration());
        for (String message : messages) {
            System.out.println(message);
        }

        PrintWriter pw;
        try {
            // The output file is opened, and so created or truncated, before the script type is
            // checked. An unknown type therefore still leaves the file behind.
            pw = new PrintWriter(outputFile);
        } catch (FileNotFoundException e) {
            System.err.println("Error writing to file: " + outputFile.getAbsolutePath());
            throw new RuntimeException(e);
        }

        Dialect dialect = Dialect.getDialect(getProperties());
        String[] ddl = null;

        String scriptType = getProperties().getProperty(PROPERTY_SCRIPT_TYPE);
        // Only "create" and "drop" are accepted. Any other value, including a missing one, throws.
        if (SCRIPT_TYPE_CREATE.equals(scriptType)) {
            ddl = getConfiguration().generateSchemaCreationScript(dialect);
        } else if (SCRIPT_TYPE_DROP.equals(scriptType)) {
            ddl = getConfiguration().generateDropSchemaScript(dialect);
        } else {
            System.err.println("Unknown script type: " + scriptType);
            throw new RuntimeException("Unknown script type.");
        }
        System.out.println("Dialect: " + dialect.getClass().getName());

        String delimiter = getProperties().getProperty(PROPERTY_DELIMITER);
        // A missing or empty delimiter falls back to ";".
        if (delimiter == null || delimiter.length() == 0) {
            delimiter = DEFAULT_DELIMITER;
        }
        // A ";" delimiter directly follows each statement. Any other delimiter goes on its own
        // line. With "GO", each statement is followed by newline, "GO", newline.
        boolean delimiterOnNewLine = !DEFAULT_DELIMITER.equals(delimiter);

        for (String stmt : ddl) {
            pw.print(new DDLFormatter(stmt).format());
            if (delimiterOnNewLine) {
                pw.print('\n');
            }
            pw.print(delimiter);
            pw.print('\n');
        }
        pw.flush();
        pw.close();
    }

}
