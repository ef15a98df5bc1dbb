/*
 * Plain holder for an interface jar name, which Ant sets through the jarName attribute.
 */
package com.raldaro.nitro.tools.ant.cartridge;

public class ExtensionInterfaceAnt {
    private String mInterfaceJarName;

    public ExtensionInterfaceAnt() {}

    public String getJarName() { return mInterfaceJarName; }
    public void setJarName(String interfaceJarName) { mInterfaceJarName = interfaceJarName; }

}
