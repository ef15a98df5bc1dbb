package com.raldaro.nitro.tools.ant.cartridge;

/**
 * This class is for capturing an ant definition of a component attribute (a name and a value)
 * in a cartridge.
 */
public class AttributeAnt {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
