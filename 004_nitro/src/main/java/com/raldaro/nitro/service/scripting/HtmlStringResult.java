package com.raldaro.nitro.service.scripting;

/**
 * Holder for a string that is meant to be rendered as raw html contents.
 */
public class HtmlStringResult
{
    private String wrapped;
    
    
    public HtmlStringResult(String s)
    {
        this.wrapped = s;
    }
    
    
    /**
     * Returns the wrapped HTML unchanged, and returns null if it was built with null.
     */
    public String toString()
    {
        return wrapped;
    }
}
