/*
 * Gives the jar component task the type label "WCF Jar".
 */
package com.raldaro.nitro.tools.ant.cartridge;

public class WcfJarAnt extends JarComponentAnt {

    @Override
    public String getType() {
        return "WCF Jar";
    }
}
