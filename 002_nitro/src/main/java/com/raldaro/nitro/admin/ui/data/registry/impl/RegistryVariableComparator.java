/*
 * Orders RegistryVariableInfoWrapper entries by one selected field, always compared as text
 * through the inherited compareImpl with the inherited order setting. When the selected field
 * ties, the entries are compared by variable name and then by id. This gives distinct entries with
 * equal field text a repeatable order.
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;

import java.io.Serializable;
import java.util.Comparator;

public class RegistryVariableComparator extends StringBaseComparator implements Comparator<RegistryVariableInfoWrapper>,Serializable 
{
    private static final long serialVersionUID = 8201328261010330334L;
    
    public enum FieldName {VariableName, ValueClass, Comment, GlobalDefault};

    /**
     * VariableName is the default, and compare's last branch handles it.
     */
    private FieldName type = FieldName.VariableName;
    
    public RegistryVariableComparator()
    {
    }
    
    public RegistryVariableComparator(FieldName f)
    {
        // Passing a null order keeps the inherited order setting, whereas the one-argument
        // setField resets it to Normal.
        this.setField(f, null);
    }
    
    public RegistryVariableComparator(FieldName f, Order o)
    {
        this.setField(f, o);
    }
    
    public void setField(FieldName f)
    {
        this.setField(f, Order.Normal);
    }
    
    public void setField(FieldName f, Order o)
    {
        // Null arguments leave the current field or order unchanged.
        if (f != null)
         this.type = f;
        
        if (o != null)
         this.order = o;
    }
    
    public FieldName getType() { return this.type; }
    
    public int compare(RegistryVariableInfoWrapper info1, RegistryVariableInfoWrapper info2)
    {
        String info1String = null;
        String info2String = null;
        
        if (this.type == FieldName.ValueClass)
        {
            if (info1 != null)
                info1String = info1.getValueClassName();
            
            if (info2 != null)
                info2String = info2.getValueClassName();
        }
        else if (this.type == FieldName.Comment) 
        {
            if (info1 != null)
                info1String = info1.getComment();
            
            if (info2 != null)
                info2String = info2.getComment();
        }
        else if (this.type == FieldName.GlobalDefault)
        {
            // The global default is compared by its toString text; the text stays null when the
            // entry, its global default or that default's value is missing.
            if (info1 != null && info1.getGlobalDefault() != null && info1.getGlobalDefault().getDefaultValue() != null)
                info1String = info1.getGlobalDefault().getDefaultValue().toString();
            if (info2 != null && info2.getGlobalDefault() != null && info2.getGlobalDefault().getDefaultValue() != null)
                info2String = info2.getGlobalDefault().getDefaultValue().toString();
        }
        else
        {
            if (info1 != null)
                info1String = info1.getName();
            
            if (info2 != null)
                info2String = info2.getName();
        }
        
        int returnval = this.compareImpl(info1, info1String, info2, info2String);
        
        // The name tie-break is skipped when names were already compared and when either entry is
        // null.
        if (returnval == 0 && this.type != FieldName.VariableName && info1 != null && info2 != null)
        {
            info1String = info1.getName();
            info2String = info2.getName();

            returnval = this.compareImpl(info1, info1String, info2, info2String);
        }
        
        // Last resort (let's be consistent at least...)
        if (returnval == 0 && info1 != null && info2 != null)
        {
            // Ids are compared last, so entries that tie on both the field and the name are still
            // ordered.
            info1String = info1.getId();
            info2String = info2.getId();
            returnval = this.compareImpl(info1, info1String, info2, info2String);
        }

        return returnval;
    }
}
