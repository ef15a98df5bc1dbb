/*
 * Registers the script web service with JAXB: it creates the three wire types and wraps values in
 * the top-level elements that the operations send and receive. Each element factory pairs a fixed
 * qualified name, all in the service's one namespace, with the declared value type and no scope.
 * This lets JAXB marshal bare parameters and results that have no root annotation of their own.
 */
package com.raldaro.nitro.service.sl.impl.ftr;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Each name matches a WebParam or WebResult element name in EndpointInterface, so renaming
     * only one side breaks the mapping between them.
     */
    private final static QName _ScriptInfoArray_QNAME = new QName("http://raldaro.com/catalyst/ftr_script_management_service", "scriptInfoArray");
    private final static QName _ScriptNameToGet_QNAME = new QName("http://raldaro.com/catalyst/ftr_script_management_service", "scriptNameToGet");
    private final static QName _ScriptToAdd_QNAME = new QName("http://raldaro.com/catalyst/ftr_script_management_service", "scriptToAdd");
    private final static QName _ScriptNameToRemove_QNAME = new QName("http://raldaro.com/catalyst/ftr_script_management_service", "scriptNameToRemove");
    private final static QName _ScriptToUpdate_QNAME = new QName("http://raldaro.com/catalyst/ftr_script_management_service", "scriptToUpdate");
    private final static QName _Script_QNAME = new QName("http://raldaro.com/catalyst/ftr_script_management_service", "script");

    /**
     * JAXB creates the registry by reflection, which needs this public no-argument constructor.
     */
    public ObjectFactory() 
    {
    }

    public WsFtrScript createWsFtrScript() 
    {
        return new WsFtrScript();
    }

    public WsFtrScriptInfoArray createWsFtrScriptInfoArray() 
    {
        return new WsFtrScriptInfoArray();
    }

    public WsFtrScriptInfo createWsFtrScriptInfo() 
    {
        return new WsFtrScriptInfo();
    }

    @XmlElementDecl(namespace = "http://raldaro.com/catalyst/ftr_script_management_service", name = "scriptInfoArray")
    public JAXBElement<WsFtrScriptInfoArray> createScriptInfoArray(WsFtrScriptInfoArray value) 
    {
        // A null scope marks a global element declaration, not one local to a type.
        return new JAXBElement<WsFtrScriptInfoArray>(_ScriptInfoArray_QNAME, WsFtrScriptInfoArray.class, null, value);
    }

    @XmlElementDecl(namespace = "http://raldaro.com/catalyst/ftr_script_management_service", name = "scriptNameToGet")
    public JAXBElement<String> createScriptNameToGet(String value) 
    {
        // Script names travel as plain string elements, told apart only by their qualified name.
        return new JAXBElement<String>(_ScriptNameToGet_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://raldaro.com/catalyst/ftr_script_management_service", name = "scriptToAdd")
    public JAXBElement<WsFtrScript> createScriptToAdd(WsFtrScript value) 
    {
        // The add, update and get-result elements share the WsFtrScript type and differ only by
        // name.
        return new JAXBElement<WsFtrScript>(_ScriptToAdd_QNAME, WsFtrScript.class, null, value);
    }

    @XmlElementDecl(namespace = "http://raldaro.com/catalyst/ftr_script_management_service", name = "scriptNameToRemove")
    public JAXBElement<String> createScriptNameToRemove(String value) 
    {
        return new JAXBElement<String>(_ScriptNameToRemove_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://raldaro.com/catalyst/ftr_script_management_service", name = "scriptToUpdate")
    public JAXBElement<WsFtrScript> createScriptToUpdate(WsFtrScript value) 
    {
        return new JAXBElement<WsFtrScript>(_ScriptToUpdate_QNAME, WsFtrScript.class, null, value);
    }

    @XmlElementDecl(namespace = "http://raldaro.com/catalyst/ftr_script_management_service", name = "script")
    public JAXBElement<WsFtrScript> createScript(WsFtrScript value) 
    {
        return new JAXBElement<WsFtrScript>(_Script_QNAME, WsFtrScript.class, null, value);
    }

}
