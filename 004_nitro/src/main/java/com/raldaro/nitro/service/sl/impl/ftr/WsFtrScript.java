/*
 * Carries a script over the wire, bound to XML through its fields. Both elements are required and
 * come in name-then-text order, yet either may be sent as nil, so either value can arrive null.
 */
package com.raldaro.nitro.service.sl.impl.ftr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ws-ftr-script", propOrder =
{ "scriptName", "scriptText" })
public class WsFtrScript
{
    @XmlElement(required = true, nillable = true)
    protected String scriptName;
    @XmlElement(required = true, nillable = true)
    protected String scriptText;

    public String getScriptName()
    {
        return this.scriptName;
    }

    public void setScriptName(final String value)
    {
        this.scriptName = value;
    }

    public String getScriptText()
    {
        return this.scriptText;
    }

    public void setScriptText(final String value)
    {
        this.scriptText = value;
    }
}
