package com.raldaro.wcf.datasupport.datasource;

import java.util.Map;

/**
 * Helpers for data source editors.
 */
public final class EditorUtils
{
    private EditorUtils()
    {
    }

    /**
     * @return the first (trimmed) value of a request parameter, or null when it is absent.
     */
    public static String getParameter(Map<String, String[]> parameters, String name)
    {
        String[] values = parameters.get(name);
        if (values == null || values.length == 0 || values[0] == null)
        {
            return null;
        }
        return values[0].trim();
    }
}
