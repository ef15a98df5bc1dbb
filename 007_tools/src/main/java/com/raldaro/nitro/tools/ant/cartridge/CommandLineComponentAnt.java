package com.raldaro.nitro.tools.ant.cartridge;

/**
 * This component saves the additional contents that will be used with the
 * Command Line component.
 *
 */
public class CommandLineComponentAnt extends AbstractMultiFileComponentAnt {

    /**
     * Returns the JSON type constant for a Pluggable Command Line component.
     * 
     * @see ComponentAnt#getType()
     */
    @Override
    public String getType() {
        // Type string that the component is written out under; the spaces are part of the value.
        return "Pluggable Command Line";
    }
}
