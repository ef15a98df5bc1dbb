package com.raldaro.nitro.tools.ant.cartridge;

/**
 * Nested element that holds one class name for a jar component.
 */
public class InstantiateClassAnt
{
    private String mClassName;

    public String getClassName()
    {
        return mClassName;
    }

    /**
     * The java class name for this item.
     * @ant.required
     */
    public void setClassName(String classname)
    {
        mClassName = classname;
    }
}
