package com.raldaro.nitro.service.sl.impl.security;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="tokenStr" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="roleName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tokenStr", "roleName" })
@XmlRootElement(name = "TokenAndRole")
public class TokenAndRole {

    // Both elements are required and serialize in the order tokenStr then roleName, as set by
    // propOrder.
    @XmlElement(required = true)
    protected String tokenStr;
    @XmlElement(required = true)
    protected String roleName;

    /**
     * Gets the value of the tokenStr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTokenStr() {
        // May be null if the element was missing when read; JAXB does not enforce required on
        // input.
        return tokenStr;
    }

    /**
     * Sets the value of the tokenStr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTokenStr(String value) {
        this.tokenStr = value;
    }

    /**
     * Gets the value of the roleName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * Sets the value of the roleName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRoleName(String value) {
        this.roleName = value;
    }

}
