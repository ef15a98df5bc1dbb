package com.raldaro.nitro.service.query.parser.ir;

/**
 * A type name root of a query.
 */
public class TopType implements TopRoot {
    private String mName;

    public TopType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public String getText() {
        // The bare type name is the query text.
        return getName();
    }
}
