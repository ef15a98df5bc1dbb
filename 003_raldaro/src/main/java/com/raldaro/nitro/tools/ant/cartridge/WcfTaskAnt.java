/*
 * Supplies the file-name suffix and display type for the WCF task jar component.
 */
package com.raldaro.nitro.tools.ant.cartridge;

public class WcfTaskAnt extends AbstractSimpleFileComponentAnt {

    @Override
    public String getItemSuffix() {
        return "-wcf-task.jar";
    }

    public String getType() {
        return "WCF Task Jar";
    }

}
