// Stand-in for the portal framework that hosts the admin console (the web console framework,
// com.raldaro.wcf, not in the tree): the settings of one portal user, as named options kept in a
// properties file.
package com.raldaro.wcf.core.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings of one user, as named options, kept in a properties file.
 */
public class CustomSettings
{
    private final File file;

    private final Properties options = new Properties();

    /**
     * Reads the settings from the file, if it exists.
     */
    public CustomSettings(File file) throws IOException
    {
        this.file = file;
        if (file.exists())
        {
            InputStream in = new FileInputStream(file);
            try
            {
                options.load(in);
            }
            finally
            {
                in.close();
            }
        }
    }

    /**
     * @return the value of the option, or null when it is not set.
     */
    public String getOption(String name)
    {
        return options.getProperty(name);
    }

    public void setOption(String name, String value)
    {
        if (value == null)
        {
            options.remove(name);
        }
        else
        {
            options.setProperty(name, value);
        }
    }

    /**
     * Writes the settings to the file.
     */
    public void store() throws IOException
    {
        OutputStream out = new FileOutputStream(file);
        try
        {
            options.store(out, null);
        }
        finally
        {
            out.close();
        }
    }
}
