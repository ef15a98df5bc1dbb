package com.raldaro.nitro.service.sl.impl.ftr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binds fields directly, so the element order on the wire follows propOrder: modifiedDate,
 * then scriptName.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ws-ftr-script-info", namespace = "http://ftr.ws.sl.service.nitro.raldaro.com/jaws", propOrder = {
    "modifiedDate",
    "scriptName"
})
public class WsFtrScriptInfo {

    // Both elements are required yet nillable, so a null value is written as an explicit nil
    // element rather than dropped.
    @XmlElement(required = true, nillable = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar modifiedDate;
    // A null name still appears in the XML as a nil element, because the element is required.
    @XmlElement(required = true, nillable = true)
    protected String scriptName;

    /**
     * Gets the value of the modifiedDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getModifiedDate() {
        return modifiedDate;
    }

    /**
     * Sets the value of the modifiedDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setModifiedDate(XMLGregorianCalendar value) {
        this.modifiedDate = value;
    }

    /**
     * Gets the value of the scriptName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getScriptName() {
        return scriptName;
    }

    /**
     * Sets the value of the scriptName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setScriptName(String value) {
        this.scriptName = value;
    }

}
