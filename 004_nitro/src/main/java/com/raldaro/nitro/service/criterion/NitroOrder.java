/*
 * Sort instruction for one property, built through asc or desc; case is not ignored unless
 * ignoreCase is called.
 */
package com.raldaro.nitro.service.criterion;

public class NitroOrder {
    
    private boolean ascending;
    private String propertyName;
    private boolean ignoreCase;

    /**
     * Changes this instance and returns it, so NitroOrder.asc(name).ignoreCase() works in one
     * expression.
     */
    public NitroOrder ignoreCase() {
        this.ignoreCase = true;
        return this;
    }        
    public static NitroOrder asc(String propertyName) {
        return new NitroOrder(propertyName, true);
    }
    
    public static NitroOrder desc(String propertyName) {
        return new NitroOrder(propertyName, false);
    }    
    
    protected NitroOrder(String propertyName, boolean ascending) {
        this.propertyName = propertyName;
        this.ascending = ascending;
    }
    
    public boolean isAscending() {
        return ascending;
    }
    
    public String getPropertyName() {
        return propertyName;
    }
    
    public boolean isIgnoreCase()
    {
        return ignoreCase;
    }
}
