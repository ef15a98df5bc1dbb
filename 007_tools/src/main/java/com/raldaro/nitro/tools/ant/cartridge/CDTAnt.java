/*
 * CDT component built from nested adapter bindings and emitted as cdt-binding.xml, under the XML
 * binding name cdt_config.
 */
package com.raldaro.nitro.tools.ant.cartridge;

public class CDTAnt extends AdapterExtAntBase {

    /** 
     * {@inheritDoc}
     */
    public String getType() {
        return "CDT";
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected String getItemFileName() {
        return "cdt-binding.xml";
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected String getXMLBindingName() {
        return "cdt_config";
    }

}
