/*
 * Adapter extension variant whose generated binding item is ext-binding.xml, under the XML name
 * adapter_extension_config.
 */
package com.raldaro.nitro.tools.ant.cartridge;

public class AdapterExtensionAnt extends AdapterExtAntBase {

    @Override
    protected String getXMLBindingName() {
        return "adapter_extension_config";
    }

    public String getType() {
        return "Adapter Extension Config";
    }

    @Override
    protected String getItemFileName() {
        return "ext-binding.xml";
    }

}
