package com.raldaro.nitro.service.sl.interfaces.model;

/**
 * A PropertyFormula implementation which sets the property value to a constant value.
 *
 */
public interface ConstantValue extends PropertyFormula {

    /**
     * The constant that the PropertyFormula assigns to the property, held as a string whatever the
     * property's type.
     */
    String getValue();

    void setValue(String value);

}
