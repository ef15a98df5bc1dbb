/*
 * Editable view of a derivation that adds setters for property name, comments, unit, value type
 * and calculation list to the read-only DerivationInfoInterface.
 */
package com.raldaro.nitro.service.sl.interfaces.derivation;

import java.util.List;

public interface DerivationInterface extends DerivationInfoInterface {
    void setPropertyName(String propertyName);

    void setComments(String comments);
    
    void setUnitName(String unitName);

    void setValueType(String valueType);

    /**
     * Returns the underlying entity as a plain Object, so callers must cast it to use it.
     */
    Object getEntityObject();

    void setCalculationList(List<DerivationCalculationInterface> calculationList);

    List<DerivationCalculationInterface> getCalculationList();
}
