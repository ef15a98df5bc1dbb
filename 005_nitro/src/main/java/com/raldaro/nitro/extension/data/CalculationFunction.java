package com.raldaro.nitro.extension.data;

import com.raldaro.nitro.model.canonical.ObservedValue;

import java.util.Collection;
import java.util.List;

/**
 * Interface used to implement a function to be executed on the server. An object implementing this
 * interface must have a default (no args) constructor.
 *
 */
public interface CalculationFunction
{

    /**
     * Calculation function name. Must be unique within a cartridge.
     *
     * @return calculation function name. Never null, never empty.
     */
    String getName();

    /**
     * Used by the Nitro server to control paging of source data in order to provide for complete
     * source data when function is executed against a set of values. For instance, a moving average
     * calculation must return 3 values based on a source of aggregate values from 1/1/10 - 1/3/10.
     * If the source of values paged into this function starts with the value for 1/2/10, then the
     * first returned value cannot be a true moving average (it cannot be for 1/2, because it needs
     * values for 1/1 and 1/2). This function should return the number of source values required to
     * be paged into the function, and the server will arrange for these values.
     *
     *
     * @return the number of previous values required. Values less than zero imply that the function
     * requires values before the request start date. In this case the server will provide all
     * available values.
     */
    int getNumberPreviousValuesRequired();

    /**
     * Abstract method that will be implemented to execute the calculation on the server.
     *
     * @param context calculation context containing details for which topology object and observation the calculation
     * is being performed
     * @param sourceValues the source value sets for which the calculation is to be performed
     * @return the results of the calculation
     */
    List<ObservedValue> invoke(CalculationContext context, Collection<CalculationSourceValue> sourceValues);
}
