/*
 * Converts Asp objects to and from one XML element for JiBX. Marshalling writes a start tag with
 * name, type and knownName attributes, then the structure, then the value list, which is left
 * empty for a PrimaryAsp, and then closes the element. Unmarshalling reads the same attributes,
 * records the name in UnmarshalContext, parses the Structure and strips fields without data,
 * stores that structure in UnmarshalContext, parses the ValueList, and picks PrimaryAsp or
 * SecondaryAsp from the name and type.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import java.util.LinkedList;
import java.util.List;

import org.jibx.runtime.IAliasable;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Marshaller for Foglight 4 ASPs.  Writes and reads the asp element with its
 * structure and value list, producing either a PrimaryAsp or a SecondaryAsp.
 */
public class ASPMarshaller implements IMarshaller, IUnmarshaller, IAliasable
{

    private static final String sNameAttr = "name";
    private static final String sTypeAttr = "type";
    private static final String sKnownNameAttr = "knownName";

    private static final String sPrimaryTag = "primary";
    private static final String sSingleItemTag = "singleitem";
    private static final String sValueListTag = "valuelist";

    /**
     * Namespace URI, namespace index and element name are used for every start tag, end tag and
     * attribute lookup, so one instance handles one element name.
     */
    private String mUri;
    private int mIndex;
    private String mName;
    
    public ASPMarshaller ()
    {
        this(null, 0, "asp");
    }    
    
    public ASPMarshaller (String uri, int index, String name)
    {
        mUri = uri;
        mIndex = index;
        mName = name;
    }
    
    @Override
    public boolean isExtension (String mapname)
    {
        return false;
    }
 
    @Override
    public void marshal (Object obj, IMarshallingContext ictx) throws JiBXException
    {
        // Both checks fail with the same message; the private helpers below need the concrete
        // MarshallingContext, so any other context implementation is rejected.
        if (!(obj instanceof Asp)) {
            throw new JiBXException ("Invalid object type for marshaller");
        }
        else if (!(ictx instanceof MarshallingContext)) {            
            throw new JiBXException ("Invalid object type for marshaller");
        }        
        
        final MarshallingContext ctx = (MarshallingContext) ictx;

        // PrimaryAsp and SecondaryAsp are the only accepted subclasses; any other Asp subclass
        // reaches the final exception.
        if (obj instanceof PrimaryAsp) {
            marshalPrimaryAsp((PrimaryAsp) obj, ctx);
        }
        else if (obj instanceof SecondaryAsp) {
            marshalSecondaryAsp((SecondaryAsp) obj, ctx);        
        }        
        else {
            throw new JiBXException ("Invalid object type for marshaller");
        }
    }
    
    private void marshalPrimaryAsp (PrimaryAsp asp, MarshallingContext ctx) throws JiBXException
    {        
        marshalAspPrefix(asp, ctx);

        // A PrimaryAsp is written with an empty valuelist element, and its own value list is not
        // marshalled.
        ctx.startTag(mIndex, sValueListTag);
        ctx.endTag(mIndex, sValueListTag);        
        
        // marshalAspPrefix leaves the element open, so each caller closes it after writing its
        // content.
        ctx.endTag(mIndex, mName);    
    }    
    
    private void marshalSecondaryAsp (SecondaryAsp asp, MarshallingContext ctx) throws JiBXException
    {
        marshalAspPrefix(asp, ctx);
        
        final ValueList valueList = asp.getValueList();
        // Unlike the primary case, the value list is marshalled, and a missing or non-marshallable
        // list throws after the start tag and structure are already written.
        if (valueList != null && valueList instanceof IMarshallable) {
            ((IMarshallable) valueList).marshal(ctx);
            ctx.endTag(mIndex, mName);
        }
        else {
            throw new JiBXException("Invalid ValueList type");
        }
    }
    
    private void marshalAspPrefix (Asp asp, MarshallingContext ctx) throws JiBXException
    {
        // The knownName attribute is written from the known name stored on a SecondaryAsp, and
        // from getType() when there is none.
        String knownName = asp instanceof SecondaryAsp ? ((SecondaryAsp) asp).getKnownName() : null;
        if (knownName == null) {
            knownName = asp.getType();
        }
        ctx.startTagAttributes(mIndex, mName)
           .attribute (mIndex, sNameAttr, asp.getName())
           .attribute (mIndex, sTypeAttr, asp.getType())
           .attribute (mIndex, sKnownNameAttr, knownName);
        ctx.closeStartContent();
        
        // The structure is required: a null or non-marshallable Structure throws after the start
        // tag has been written.
        final Structure structure = asp.getStructure();
        if (structure != null && structure instanceof IMarshallable) {        
            ((IMarshallable) structure).marshal(ctx);
        }
        else {
            throw new JiBXException("Invalid Structure type");            
        }        
    }

    @Override
    public boolean isPresent (IUnmarshallingContext ctx) throws JiBXException
    {
        return ctx.isAt(mUri, mName);
    }

    @Override
    public Object unmarshal (Object obj, IUnmarshallingContext ictx) throws JiBXException
    {     
        // The object passed in is ignored and a new Asp is always built from the XML; the cast
        // assumes the concrete JiBX context.
        final UnmarshallingContext ctx = (UnmarshallingContext) ictx;
        
        if (!ctx.isAt(mUri, mName)) {
            ctx.throwStartTagNameError(mUri, mName);
        }
        
        // Missing name or type attributes read as empty strings, so the equals checks below never
        // see null; a missing knownName stays null.
        final String name = ctx.attributeText(mUri, sNameAttr, ""); //$NON-NLS-1$
        final String knownName = ctx.attributeText(mUri, sKnownNameAttr, null);
        final String type = ctx.attributeText(mUri, sTypeAttr, ""); //$NON-NLS-1$
        
        /*
         * Update UnmarshalContext about whether this is a primary ASP.
         */
        UnmarshalContext.setIsPrimary(name);
        
        ctx.parsePastStartTag(mUri, mName);
        
        final Structure structure = (Structure) ctx.unmarshalElement (Structure.class);
        /*
         * Drop fields that carry no data before unmarshalling completes.
         */
        final List<Field> deathList = new LinkedList<Field>();
        for (Field field : structure.getFields()) {
            if (field.getData() == null) {
                deathList.add(field);
            }
        }
        // Fields are collected first and removed in a second loop, because removing from the list
        // during the for-each loop could fail with ConcurrentModificationException.
        for (Field field : deathList) {
            structure.getFields().remove(field);
        }        
        UnmarshalContext.setStructure(structure);
        
        final ValueList valueList = (ValueList) ctx.unmarshalElement (ValueList.class);
        // Example: name="primary" with type="singleitem" gives a PrimaryAsp, while name="primary"
        // with any other type gives a SecondaryAsp named "primary"; neither constructor receives
        // the type attribute.
        final Asp asp;

        /*
         * A single-item ASP named "primary" becomes the PrimaryAsp; everything else
         * is a SecondaryAsp.
         */
        if (name.equals(sPrimaryTag) && type.equals(sSingleItemTag)) {
            asp = new PrimaryAsp(structure, valueList);
        }
        else {
            asp = new SecondaryAsp(name, knownName, structure, valueList);
        }
        
        ctx.parsePastEndTag(mUri, mName);        
        
        return asp;
    }

}
