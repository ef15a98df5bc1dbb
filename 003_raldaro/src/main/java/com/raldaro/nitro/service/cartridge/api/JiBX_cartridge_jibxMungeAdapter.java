/*
 * Moves lists of cartridge model objects to and from XML through the JiBX runtime contexts. Each
 * unmarshal helper pushes the list as the tracked object. It then asks the unmarshaller registered
 * for the element type whether its element starts at the current position, appends each object it
 * returns until none is left, and pops the list. Each marshal helper pushes the list, hands every
 * element to the registered marshaller and pops the list again, so the context's object stack is
 * balanced on a normal return. The test helpers tell a caller whether a first element is present,
 * and the newinstance helpers supply the list that is filled.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.cartridge.api.ext.Binding;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public abstract class JiBX_cartridge_jibxMungeAdapter
{
    /**
     * True when the element at the current position is claimed by the Relationship mapping, which
     * also accepts its subtype elements; a caller can use this to decide whether the optional list
     * exists at all.
     */
    static public boolean JiBX_cartridge_jibx_test_1_0(UnmarshallingContext ctx) throws JiBXException {
        return ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Relationship").isPresent(ctx);
    }
    
    static public java.util.List JiBX_cartridge_jibx_newinstance_1_0(java.util.List untypedlist,
        UnmarshallingContext ctx) throws JiBXException {
        // A list passed in is reused, so its existing entries stay and new ones are appended; only
        // null produces a fresh ArrayList.
        return untypedlist == null ? new ArrayList() : untypedlist;
    }
    
    static public java.util.List JiBX_cartridge_jibx_unmarshal_1_0(java.util.List list, UnmarshallingContext ctx)
        throws JiBXException {
        // The list is pushed before any child is read, so nested unmarshallers run with it as the
        // enclosing tracked object; the popObject after the loop undoes this.
        ctx.pushTrackedObject(list);
        // The loop stops at the first element that no Relationship mapping claims; if none is
        // present at the start, the list comes back unchanged.
        while (ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Relationship").isPresent(ctx)) {
            // Passing null lets the mapping create the instance; the abstract Relationship mapping
            // may hand the element to a subtype unmarshaller, so entries can be subclasses.
            list.add((Relationship)ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Relationship").unmarshal(null, ctx));
        }
        ctx.popObject();
        return list;
    }
    
    static public boolean JiBX_cartridge_jibx_test_1_1(UnmarshallingContext ctx) throws JiBXException {
        return ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Component").isPresent(ctx);
    }
    
    static public java.util.List JiBX_cartridge_jibx_unmarshal_1_1(java.util.List list, UnmarshallingContext ctx)
        throws JiBXException {
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Component").isPresent(ctx)) {
            list.add((Component)ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Component").unmarshal(null, ctx));
        }
        ctx.popObject();
        return list;
    }
    
    static public void JiBX_cartridge_jibx_marshal_1_1(java.util.List list, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(list);
        for (Iterator iterResult = list.iterator(); iterResult.hasNext();) {
            // An entry that is not a Relationship fails with a ClassCastException; baseMarshal
            // looks up the mapping for each entry's runtime class, so every subtype writes its own
            // element.
            Relationship value = (Relationship)iterResult.next();
            ((IAbstractMarshaller)ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Relationship")).baseMarshal(
                value, ctx);
        }
        ctx.popObject();
    }
    
    static public void JiBX_cartridge_jibx_marshal_1_2(java.util.List list, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(list);
        for (Iterator iterResult = list.iterator(); iterResult.hasNext();) {
            Component value = (Component)iterResult.next();
            // Unlike the Relationship helper, this calls the Component mapping's marshal directly,
            // so every entry is written by that one mapping.
            ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Component").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    static public boolean JiBX_cartridge_jibx_test_1_2(UnmarshallingContext ctx) throws JiBXException {
        return ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Item").isPresent(ctx);
    }
    
    static public ArrayList JiBX_cartridge_jibx_newinstance_1_2(ArrayList untypedlist, UnmarshallingContext ctx)
        throws JiBXException {
        // Same rule as the List version: a given list is reused and only null yields a new
        // ArrayList.
        return untypedlist == null ? new ArrayList() : untypedlist;
    }
    
    static public java.util.ArrayList JiBX_cartridge_jibx_unmarshal_1_2(java.util.ArrayList list,
        UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(list);
        // Collects consecutive Item elements in document order and stops at the first element the
        // Item mapping does not claim.
        while (ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Item").isPresent(ctx)) {
            list.add((Item)ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Item").unmarshal(null, ctx));
        }
        ctx.popObject();
        return list;
    }
    
    static public java.util.ArrayList JiBX_cartridge_jibx_unmarshal_1_3(java.util.ArrayList list,
        UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Attribute").isPresent(ctx)) {
            list.add((Attribute)ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Attribute").unmarshal(null, ctx));
        }
        ctx.popObject();
        return list;
    }
    
    static public void JiBX_cartridge_jibx_marshal_1_3(java.util.ArrayList list, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(list);
        // i_ starts at -1 and is raised before each test, so it visits 0 to size-1; with size 2 it
        // runs for 0 and 1 and stops when 2-2 is not below 0. For an empty list the body never
        // runs, and the size is read only once.
        for (int i_ = -1, size_ = list.size(); ++i_ - size_ < 0;) {
            // Item entries go through baseMarshal, like the Relationship helper, so the mapping
            // for each entry's runtime class writes it.
            Item value = (Item)list.get(i_);
            ((IAbstractMarshaller)ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Item")).baseMarshal(value,
                ctx);
        }
        ctx.popObject();
    }
    
    static public void JiBX_cartridge_jibx_marshal_1_4(java.util.ArrayList list, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(list);
        for (int i_ = -1, size_ = list.size(); ++i_ - size_ < 0;) {
            Attribute value = (Attribute)list.get(i_);
            ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Attribute").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    static public java.util.ArrayList JiBX_cdt_config_unmarshal_1_4(java.util.ArrayList list, UnmarshallingContext ctx)
        throws JiBXException {
        ctx.pushTrackedObject(list);
        // Same read loop for Binding elements from the ext package, appended in document order.
        while (ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.ext.Binding").isPresent(ctx)) {
            list.add((Binding)ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.ext.Binding").unmarshal(null, ctx));
        }
        ctx.popObject();
        return list;
    }
    
    static public void JiBX_cdt_config_marshal_1_4(java.util.ArrayList list, MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(list);
        for (int i_ = -1, size_ = list.size(); ++i_ - size_ < 0;) {
            // Each entry must be a Binding or a ClassCastException ends the pass partway, with
            // some elements already written.
            Binding value = (Binding)list.get(i_);
            ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.ext.Binding").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    static public java.util.ArrayList JiBX_installer_deployer_jibx_unmarshal_1_4(java.util.ArrayList list,
        UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(list);
        // Reads consecutive InstallerInfo elements into the given list and stops at the first
        // element that mapping does not claim.
        while (ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo").isPresent(ctx)) {
            list.add((InstallerInfo)ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo").unmarshal(null,
                ctx));
        }
        ctx.popObject();
        return list;
    }
    
    static public void JiBX_installer_deployer_jibx_marshal_1_4(java.util.ArrayList list, MarshallingContext ctx)
        throws JiBXException {
        ctx.pushObject(list);
        for (int i_ = -1, size_ = list.size(); ++i_ - size_ < 0;) {
            InstallerInfo value = (InstallerInfo)list.get(i_);
            ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    static public java.util.Collection JiBX_installer_deployer_jibx_newinstance_1_4(
        java.util.Collection untypedlist, UnmarshallingContext ctx) throws JiBXException {
        // Collection is an interface and cannot be instantiated, so a caller must pass an existing
        // collection; null raises JiBXException instead of creating one.
        if (untypedlist == null) {
            throw new JiBXException("Cannot create instance of interface or abstract class java.util.Collection");
        }
        return untypedlist;
    }
    
    static public java.util.Collection JiBX_installer_deployer_jibx_unmarshal_1_5(java.util.Collection list,
        UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(list);
        // The nested class is looked up by its binary name with '$', the form Class.getName
        // returns for member classes.
        while (ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo$AgentTypeInfo")
            .isPresent(ctx)) {
            list.add((InstallerInfo.AgentTypeInfo)ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo$AgentTypeInfo")
                .unmarshal(null, ctx));
        }
        ctx.popObject();
        return list;
    }
    
    static public void JiBX_installer_deployer_jibx_marshal_1_5(java.util.Collection list,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(list);
        // An Iterator is used because Collection has no indexed get, so the order follows the
        // collection's own iteration order.
        for (Iterator iterResult = list.iterator(); iterResult.hasNext();) {
            InstallerInfo.AgentTypeInfo value = (InstallerInfo.AgentTypeInfo)iterResult.next();
            ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo$AgentTypeInfo").marshal(
                value, ctx);
        }
        ctx.popObject();
    }
}
