package com.raldaro.nitro.tools.web.portal.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.ValidatorException;

import org.junit.Test;

/**
 * The remote portlet's preferences: good ones pass the validator, a bad port is refused.
 */
public class PreferencesValidatorImplTest
{
    @Test
    public void goodPreferencesPass() throws Exception
    {
        new PreferencesValidatorImpl().validate(prefs("fms.example.com", "8080", "dashboard:main.view", "600"));
        // Only the host is required.
        new PreferencesValidatorImpl().validate(prefs("fms.example.com", null, null, null));
    }

    @Test
    public void aBadPortIsRefused()
    {
        assertEquals(Collections.singletonList("invalidPort"),
                     failedKeys(prefs("fms.example.com", "80a", "dashboard:main.view", "600")));
        assertEquals(java.util.Arrays.asList("hostIsNull", "invalidPort", "invalidHeight"),
                     failedKeys(prefs("", "http", null, "tall")));
    }

    private static List<?> failedKeys(PortletPreferences prefs)
    {
        try
        {
            new PreferencesValidatorImpl().validate(prefs);
            fail("the preferences must be refused");
            return null;
        }
        catch (ValidatorException e)
        {
            return Collections.list((Enumeration<?>) e.getFailedKeys());
        }
    }

    private static PortletPreferences prefs(String host, String port, String viewId, String height)
    {
        final Map<String, String> values = new HashMap<String, String>();
        put(values, "host", host);
        put(values, "port", port);
        put(values, "viewId", viewId);
        put(values, "iframeheight", height);
        return new PortletPreferences()
        {
            public boolean isReadOnly(String key)
            {
                return false;
            }

            public String getValue(String key, String def)
            {
                return values.containsKey(key) ? values.get(key) : def;
            }

            public String[] getValues(String key, String[] def)
            {
                return values.containsKey(key) ? new String[] { values.get(key) } : def;
            }

            public void setValue(String key, String value)
            {
                values.put(key, value);
            }

            public void setValues(String key, String[] value)
            {
                values.put(key, value[0]);
            }

            public Enumeration getNames()
            {
                return Collections.enumeration(values.keySet());
            }

            public Map getMap()
            {
                return values;
            }

            public void reset(String key)
            {
                values.remove(key);
            }

            public void store()
            {
            }
        };
    }

    private static void put(Map<String, String> values, String key, String value)
    {
        if (value != null)
        {
            values.put(key, value);
        }
    }
}
