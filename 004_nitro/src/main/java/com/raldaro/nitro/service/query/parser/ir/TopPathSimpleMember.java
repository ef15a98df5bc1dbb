package com.raldaro.nitro.service.query.parser.ir;

/**
 * A plain token member of a query path.
 */
public class TopPathSimpleMember implements TopPathMember {
    private String mValue;

    public TopPathSimpleMember(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String getText() {
        // Returned exactly as stored, with no quoting or escaping.
        return getValue();
    }
}
