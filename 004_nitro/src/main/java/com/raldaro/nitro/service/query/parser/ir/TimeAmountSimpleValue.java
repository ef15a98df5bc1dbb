/*
 * A literal numeric time amount, never registry-based; TimeAmount turns it into a whole count
 * once, in its constructor.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class TimeAmountSimpleValue implements TimeAmountValue {
    private Double mAmount;

    public TimeAmountSimpleValue(Double amount) {
        mAmount = amount;
    }

    public Double getAmount() {
        return mAmount;
    }

    public boolean isRegistryBased() {
        return false;
    }
}
