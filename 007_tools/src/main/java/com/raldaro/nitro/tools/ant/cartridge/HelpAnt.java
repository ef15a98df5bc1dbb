package com.raldaro.nitro.tools.ant.cartridge;

/**
 * Captures an ant definition of a help component.
 *
 */
public class HelpAnt extends AbstractSimpleFileComponentAnt {

    /**
     * Returns the JSON type constant for a help component.
     * 
     * @see ComponentAnt#getType()
     */
    public String getType() {
        return "Help";
    }

	@Override
	public String getItemSuffix() {
		// Suffix for the help component's item name.
		return "-help.jar";
	}
}
