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
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tokenStr" })
@XmlRootElement(name = "ValidateSecIntegToken")
public class ValidateSecIntegToken {

    // Request wrapper for validateSecIntegToken; JAXB builds it from the String parameter.
    @XmlElement(required = true)
    protected String tokenStr;

    /**
     * Gets the value of the tokenStr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTokenStr() {
        // May be null if the element was absent when read.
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

}
