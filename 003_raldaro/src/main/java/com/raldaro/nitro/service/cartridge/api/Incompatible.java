/*
 * An Incompatible is a Relationship naming another artifact's name, version and match type. JiBX
 * reads and writes it as an empty relationship element whose attributes are handled entirely by
 * Relationship's attribute methods.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 *
 * This class represents an incompatibility relationship with another Identity.
 *
 */
public class Incompatible extends Relationship
implements IUnmarshallable, IMarshallable
{

     private static final long serialVersionUID = 4066877251551733619L;
     public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

     /**
      * Used by the JiBX factory below, which then fills the fields from XML.
      */
     protected Incompatible()
     {

     }

     public Incompatible(String name, String version)
     {
          // Without an explicit match type, DependencyMatchType.OLDER is used.
          super(name, version, DependencyMatchType.OLDER);
     }

     public Incompatible(String name, String version, DependencyMatchType match)
     {
          super(name, version, match);
     }

     public Incompatible(String name, VersionName versionName, DependencyMatchType match)
     {
          super(name, versionName, match);
     }

    public static Incompatible JiBX_cartridge_jibx_newinstance_2_0(Incompatible instance, UnmarshallingContext ctx) throws JiBXException {
     if (instance==null) {
      instance = new Incompatible();
     }
     return instance;
    }


    public static Incompatible JiBX_cartridge_jibx_unmarshal_2_0(Incompatible instance, UnmarshallingContext ctx) throws JiBXException 
    {
        ctx.pushTrackedObject(instance);
        
        // The attributes must be read while the parser sits on the start tag. The order is
        // therefore: move to the start tag, read the attributes, step past the tag, then skip to
        // the matching end tag.
        ctx.parseToStartTag(null, "relationship");
        Relationship.JiBX_cartridge_jibx_unmarshalAttr_1_0(instance,ctx);
        ctx.parsePastStartTag(null, "relationship");
        ctx.parsePastCurrentEndTag(null, "relationship");
        ctx.popObject();
        return instance;
    }

    @Override
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        // The class-name key must equal the string returned by JiBX_getName for the binding
        // factory to find the right unmarshaller.
        ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Incompatible").unmarshal(this,ctx);
     
    }
    
    @Override
    public String JiBX_getName()
    {
        return "com.raldaro.nitro.service.cartridge.api.Incompatible";
    }

    public static void JiBX_cartridge_jibx_marshal_2_0(Incompatible instance, MarshallingContext ctx) throws JiBXException 
    {
        ctx.pushObject(instance);
        ctx.startTagAttributes(0, "relationship");
        Relationship.JiBX_cartridge_jibx_marshalAttr_1_0(instance,ctx);
        // Writes the start tag as self-closing, so no child content is emitted. pushObject and
        // popObject must stay paired around it.
        ctx.closeStartEmpty();
        ctx.popObject();
    }

    @Override
    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Incompatible").marshal(this,ctx);
     
    }
}
