package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

/**
 * Abstraction of a derivation handler.
 * <p>
 * An handler derives a value from an expression.
 */
public interface DerivationHandler {

    /**
     * Get the type of expression identifier the handler handles. The type is abstract.
     * <p>
     * For example if the handler is for a dynamic property calculated using an expression written in some know expression
     * language then the return "expression/<i>name-of-language</i> as the property.
     * 
     * @return the type of the expression handled by the handler.
     */
    String getExpressionType();

    /**
     * Perform the expression for the given object for the specified property.
     * 
     * @param dataObject the data object to use in the evaluation of the expression.
     * @param property the property to be derived.
     * @param period the bias evaluation period to use, if any. This is specified for expressions written in continuous
     * query languages. The specified period is the upper bound of the period on return.
     * @param expression optional expression.
     * @return the derived value.
     */
    Object performDerivation(TopologyObject dataObject, TopologyProperty property, SpecificTimeRange period,
        String expression);

}
