/*
 * Adds a scale factor to the base batch operation details, and toString appends it on its own
 * indented line after the inherited text.
 */
package com.raldaro.nitro.service.persistence;

/**
 * Details for the process of scaling metrics.
 */
public class ScaleMetricsOperationDetails extends BatchOperationDetails
{
    private double mScale;
    
    public double getScale()
    {
        return mScale;
    }

    public void setScale(double scale)
    {
        mScale = scale;
    }

    @Override
    public String toString()
    {
        return super.toString() + 
                "\n    Scale:" +
                mScale +
                "\n";
    }
}
