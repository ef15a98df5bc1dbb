package com.raldaro.nitro.service.criterion;

/**
 * Matches when the property lies between lo and hi, both included.
 */
public class NitroBetweenExpression
    implements NitroCriterion
{
    private final String propertyName;
    private final Object lo;
    private final Object hi;

    public NitroBetweenExpression(String propertyName, Object lo, Object hi)
    {
        this.propertyName = propertyName;
        this.lo = lo;
        this.hi = hi;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public Object getLo()
    {
        return lo;
    }

    public Object getHi()
    {
        return hi;
    }
}
