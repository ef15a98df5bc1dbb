/*
 * Declares a bucketed counter of long values described by a Structure, with per-bucket access,
 * totals, percentages and merging.
 */
package com.raldaro.nitro.model.canonical;

import com.raldaro.forge.data.Structure;

public interface Distribution {
    public Structure getDefinition();
    public long getTotal();
    public long getValue(int bucket);
    public void setValue(int bucket, long value);
    public void addValue(int bucket, long increment);
    public double getPercentage(int bucket);
    public void addValues(Distribution values);
}
