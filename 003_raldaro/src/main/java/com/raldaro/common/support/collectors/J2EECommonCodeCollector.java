/*
 * Base for collectors that write labelled values as text lines of the form name: value. Subclasses
 * supply the collector methods and call the appendField overloads, which turn booleans, longs and
 * sets into that same line format.
 */
package com.raldaro.common.support.collectors;

import com.raldaro.common.support.DataCollector;
import com.raldaro.common.support.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;

public abstract class J2EECommonCodeCollector implements DataCollector
{
    /**
     * Bytes come from String.getBytes in the platform default charset; a null value prints as
     * (null), so a null string gives PID: (null), while appendField(out, "PID", 42L) gives PID:
     * 42.
     */
    protected void appendField(OutputStream output, String fieldName, String value) throws IOException
    {
        output.write(fieldName.getBytes());
        output.write(": ".getBytes());
        if (value == null) {
            output.write("(null)".getBytes());
        } else {
            output.write(value.getBytes());
        }
        output.write("\n".getBytes());
    }

    protected void appendField(OutputStream output, String fieldName, boolean value) throws IOException
    {
        appendField(output, fieldName, value ? "true" : "false");
    }

    protected void appendField(OutputStream output, String fieldName, long value) throws IOException
    {
        appendField(output, fieldName, Long.toString(value));
    }

    /**
     * Joins the elements on one line with comma and space and ends with a newline: {a, null} gives
     * name: a, (null), and an empty set gives name: and the newline alone. A null set fails at
     * value.iterator().
     */
    protected void appendField(OutputStream output, String fieldName, Set value) throws IOException
    {
        output.write(fieldName.getBytes());
        output.write(": ".getBytes());

        // go through list
        Iterator iter = value.iterator();

        // an empty set still ends the line
        if (!iter.hasNext()) {
            output.write("\n".getBytes());
        }

        while(iter.hasNext()) {
            Object o = iter.next();
            // Taken before writing, because only the iterator's lookahead tells whether a
            // separator or the closing newline follows.
            boolean lastElement = !iter.hasNext();

            if (null == o) {
                output.write("(null)".getBytes());
            } else {
                output.write(o.toString().getBytes());
            }

            if( lastElement == false )
                output.write(", ".getBytes());
            else
                output.write("\n".getBytes());
        }
    }

    public abstract void collect(OutputStream output, Logger logger) throws Exception;
    public abstract boolean enabled();
    public abstract String getCollectorName();
    public abstract String getSuggestedLocation();
}
