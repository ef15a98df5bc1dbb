package com.raldaro.nitro.extension.baseline.engine;

import com.raldaro.nitro.extension.baseline.data.BaselineDataHolder;

import java.util.List;

/**
 * Adds the choice of a calculation function to baseline data retrieval.
 */
public interface CalculatedBaselineDataAccessor extends BaselineDataAccessor, CalculationAwareAccessor {
    /**
     * A baseline data accessor provides baseline data to the user.
     * @param calculationFunction function is obtained from @see CalculationAwareAccessor.getSupportedCalculationFunctions()
     */
    void retrieveBaselineData(List<BaselineDataHolder> holders, String calculationFunction);
}
