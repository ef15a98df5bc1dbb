package com.raldaro.nitro.service.sl.impl.ftr;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB fills the list directly during unmarshalling, not through getValue.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ws-ftr-script-info.Array", propOrder = {
        "value"
    })
public class WsFtrScriptInfoArray {

    // Each entry may be nil, so the list can hold null items next to real script infos.
    @XmlElement(nillable = true)
    protected List<WsFtrScriptInfo> value;

    /**
     * Gets the value of the value property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the value property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getValue().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link WsFtrScriptInfo }
     * 
     * 
     * @return
     *     The value of the value property.
     */
    public List<WsFtrScriptInfo> getValue() {
        // The list is created lazily, so callers never receive null even when no elements were
        // unmarshalled.
        if (value == null) {
            value = new ArrayList<WsFtrScriptInfo>();
        }
        // This returns the live list, which is why there is no setter: callers add to or clear it
        // in place.
        return this.value;
    }

}
