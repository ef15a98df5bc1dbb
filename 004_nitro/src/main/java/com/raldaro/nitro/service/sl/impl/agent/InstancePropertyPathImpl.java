/*
 * Extends the base property path with a set of agent instance ids. The ids are kept both as the
 * set and as a comma-joined string, which setIds rebuilds on every call. getPathAsString
 * URL-encodes that string and appends it as an extra path segment, and toString also shows it.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.sl.interfaces.agent.InstancePropertyPath;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;

/** {@inheritDoc} */
public class InstancePropertyPathImpl extends PropertyPathImpl implements InstancePropertyPath {

    /** ids */
    private Set<String> ids;

    /**
     * Cached comma-joined form of the ids; it stays null until setIds is called.
     */
    private String idsAsString;

    /** {@inheritDoc} */
    public Set<String> getIds() {
        // Throws a NullPointerException if setIds has not been called yet.
        return Collections.unmodifiableSet(ids);
    }

    /**
     * @param ids ids
     */
    public void setIds(Set<String> ids) {
        this.ids = ids;

        idsAsString = "";
        int index = 0;
        for (String id : ids) {
            // The comma is left off after the last id: for the ids a then b in iteration order,
            // index reaches 2 on b, giving "a,b".
            idsAsString += ++index == ids.size() ? id : id + ",";
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getPathAsString() {
        URLCodec codec = new URLCodec();
        StringBuilder str = null;
        try {
            str = new StringBuilder(super.getPathAsString());
            str.append("/");
            // URL encoding turns the commas into %2C, so the joined ids form a single segment
            // after the slash.
            str.append(codec.encode(idsAsString));
        } catch (EncoderException ee) {
            throw new RuntimeException(ee);
        }

        return str.toString();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(super.toString());

        str.append(",ids=" + idsAsString);
        str.append("]");

        return str.toString();
    }
}
