package com.raldaro.common.support.collectors;

import com.raldaro.common.support.DataCollector;
import com.raldaro.common.support.Logger;
import com.raldaro.common.util.SystemProperties;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A collector to gather JVM specific information.  Setting
 * and basic Memory information.
 * </p>
 */
public class JvmInfoCollector implements DataCollector
{
    /**
     * Number formatter for memory usage.
     */
    private static final NumberFormat MEMORY_FORMAT;
    
    static
    {
        // The format depends on the locale. With one fraction digit and grouping on, a value of
        // 1536.25 MB prints as "1,536.2" in an English locale.
        MEMORY_FORMAT = NumberFormat.getNumberInstance();
        MEMORY_FORMAT.setMaximumFractionDigits(1);
        MEMORY_FORMAT.setGroupingUsed(true);
    }

    public boolean enabled()
    {
        return true;
    }
    
    public String getCollectorName()
    {
        return "JVM Information";
    }
    
    public String getSuggestedLocation()
    {
        return "common" + File.separator + "jvminfo.txt";
    }
    
    /**
     * A simple helper method to format a number as a memory
     * usage pretty printed string (ie, 16 Mb, 32 Mb, etc).
     * <p>
     * Note that the number here must not be negative, since
     * there is no correct way to represent a negative size.
     * </p>
     * @param mem The amount of memory to display.
     * @return The pretty-printed output.
     */
    private String getMemInMeg(long mem)
    {
        // Bytes divided by 1024*1024, so 16777216 prints as "16 Mb".
        return MEMORY_FORMAT.format((double)mem / (1024.0 * 1024.0)) + " Mb";
    }

    public void collect(OutputStream output, Logger logger) throws Exception
    {
        PrintWriter p = new PrintWriter(output);

        p.println("Java VM Information");
        p.println("-------------------");
        p.println();
        p.print(" Vendor: ");
        p.println(SystemProperties.get("java.vendor"));
        p.print("Version: ");
        p.println(SystemProperties.get("java.version"));
        p.println();
        p.println("Basic Memory Usage");
        p.println("------------------");
        p.println(" Free Memory: " + getMemInMeg(Runtime.getRuntime().freeMemory()));
        // Used memory is total minus free. The two calls are made at different moments, so the
        // result is only approximate.
        p.println(" Used Memory: " + getMemInMeg(
            Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        p.println("Total Memory: " + getMemInMeg(Runtime.getRuntime().totalMemory()));
        p.println("  Max Memory: " + getMemInMeg(Runtime.getRuntime().maxMemory()));
        p.println();
        p.println("System properties");
        p.println("-----------------");
    
        // Copying into a TreeMap lists the properties in key order. Keys must be mutually
        // comparable, or the copy throws.
        TreeMap props = new TreeMap(SystemProperties.getProperties());

        // make all keys and values strings...
        sanitizeProperties(props);

        // display the props
        Iterator it = props.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            p.print(entry.getKey());
            p.print("=");
            p.println(entry.getValue());
        }
        
        p.flush();
    }

    /**
     * make sure all properties are Strings. From the javadoc of 
     * Properties: "If the store or save method is called on a 
     * "compromised" Properties object that contains a non-String 
     * key or value, the call will fail." and when the store or
     * save method is called, it will sort the keys by calling
     * toString on them.
     *
     * @param props a map of java system properties.
     */
    private void sanitizeProperties(TreeMap props)
    {
        // The keys are copied first so the map can be changed inside the loop without a
        // ConcurrentModificationException.
        Set keys = new HashSet(props.keySet());
        Iterator it = keys.iterator();
        while (it.hasNext())
        {
            Object key = it.next();
            Object value = props.get(key);
            // A non-String key is moved under its toString() form. Two keys that give the same
            // text end up as one entry.
            if (key != null && !(key instanceof String))
            {
                // we replace keys with nonstring keys using their string versions
                props.remove(key);
                key = key.toString();
                props.put(key, value);
            }

            // if the value is a string, escape all whitespace properly
            if (value != null && value instanceof String)
            {
                String v = (String) value;
                if (v.equals("\n"))
                {
                    value = "\\n";
                }
                else if (v.equals("\r"))
                {
                    value = "\\r";
                }
                else if (v.equals("\r\n"))
                {
                    value = "\\r\\n";
                }
                else if (v.equals("\n\r"))
                {
                    value = "\\n\\r";
                }
                else if (v.equals("\n\n"))
                {
                    value = "\\n\\n";
                }
                else if (v.equals("\r\r"))
                {
                    value = "\\r\\r";
                }
                // The value is put back even when nothing changed, so a key that was just
                // converted keeps its value.
                props.put(key, value);
            }

            // handling non-string values is as easy as calling toString
            if (value != null && !(value instanceof String))
            {
                props.put(key, value.toString());
            }
        }
    }
}
