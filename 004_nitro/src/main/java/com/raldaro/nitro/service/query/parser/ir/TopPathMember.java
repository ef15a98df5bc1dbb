package com.raldaro.nitro.service.query.parser.ir;

/**
 * Base interface for TopPath members.
 */
public interface TopPathMember {
    /**
     * Returns the text representation of the object. It should be
     * functionally identical to the original query text.
     */
    public String getText();
}
