package com.raldaro.nitro.service.query.parser.ir;

/**
 * Base interface for roots of a query path.
 */
public interface TopRoot {
    /**
     * Returns the text representation of the object. It should be functionally
     * identical to the original query text.
     */
    public String getText();
}
