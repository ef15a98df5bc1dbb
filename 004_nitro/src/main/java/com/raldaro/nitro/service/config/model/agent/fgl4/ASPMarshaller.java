/*
 * Reads and writes the "asp" XML element through JiBX and picks the concrete Asp subclass on read.
 * On write, marshal dispatches on PrimaryAsp or SecondaryAsp. Both paths write the start tag, the
 * name, type and knownName attributes and the nested structure through marshalAspPrefix. The
 * primary then writes an empty valuelist, and the secondary marshals its own; either way the tag
 * is closed afterwards. On read, unmarshal takes the attributes and stores the name and the pruned
 * structure in UnmarshalContext's static state, then parses the valuelist. It builds a PrimaryAsp
 * only for name "primary" with type "singleitem".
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
 * Hand-maintained marshaller for the 'asp' element.
 *
 * Whether an element becomes a PrimaryAsp or a SecondaryAsp
 * depends on its name and type attributes, so the
 * specialization logic lives here rather than in the binding.
 */
public class ASPMarshaller implements IMarshaller, IUnmarshaller, IAliasable {
    private static final String sNameAttr = "name";
    private static final String sTypeAttr = "type";
    private static final String sKnownNameAttr = "knownName";

    private static final String sPrimaryTag = "primary";
    private static final String sSingleItemTag = "singleitem";
    private static final String sValueListTag = "valuelist";

    /**
     * Namespace URI that unmarshal and isPresent match against; it is null for the default
     * constructor.
     */
    private String mUri;
    /**
     * Namespace index passed to every marshalling call that writes a tag or an attribute.
     */
    private int mIndex;

    /**
     * Element name that is both written and expected on read; it defaults to "asp".
     */
    private String mName;

    public ASPMarshaller() {
        this(null, 0, "asp");
    }

    public ASPMarshaller(String uri, int index, String name) {
        mUri = uri;
        mIndex = index;
        mName = name;
    }


    @Override
    public boolean isExtension(int index) {
        return false;
    }

    @Override
    public void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        if (!(obj instanceof Asp))
            throw new JiBXException("Invalid object type for marshaller");
        if (!(ictx instanceof MarshallingContext))
            throw new JiBXException("Invalid object type for marshaller");
        MarshallingContext ctx = (MarshallingContext)ictx;

        if (obj instanceof PrimaryAsp) {
            marshalPrimaryAsp((PrimaryAsp)obj, ctx);
        }
        else if (obj instanceof SecondaryAsp) {
            marshalSecondaryAsp((SecondaryAsp)obj, ctx);
        }
        else throw new JiBXException("Invalid object type for marshaller");
    }

    /**
     * The primary's own ValueList is never written; the output always carries an empty valuelist
     * element.
     */
    private void marshalPrimaryAsp(PrimaryAsp asp, MarshallingContext ctx) throws JiBXException {
        marshalAspPrefix(asp, ctx);

        ctx.startTag(mIndex, sValueListTag);
        ctx.endTag(mIndex, sValueListTag);

        ctx.endTag(mIndex, mName);
    }

    private void marshalSecondaryAsp(SecondaryAsp asp, MarshallingContext ctx) throws JiBXException {
        marshalAspPrefix(asp, ctx);

        ValueList valueList = asp.getValueList();
        // The value list must implement IMarshallable. Otherwise a JiBXException is thrown after
        // the start tag and structure are already written, and no end tag follows.
        if ((valueList != null) && (valueList instanceof IMarshallable)) {
            ((IMarshallable)valueList).marshal(ctx);
            ctx.endTag(mIndex, mName);
            return;
        }
        throw new JiBXException("Invalid ValueList type");
    }

    private void marshalAspPrefix(Asp asp, MarshallingContext ctx) throws JiBXException {
        // The knownName attribute carries the known name; an ASP without one, such as the
        // primary, gets its type there.
        String knownName = asp.getKnownName();
        if (knownName == null)
            knownName = asp.getType();
        // The attributes must all be added before closeStartContent, which ends the start tag so
        // that nested content can follow.
        ctx.startTagAttributes(mIndex, mName).
            attribute(mIndex, sNameAttr, asp.getName()).
            attribute(mIndex, sTypeAttr, asp.getType()).
            attribute(mIndex, sKnownNameAttr, knownName);
        ctx.closeStartContent();

        // A structure that is null or not marshallable throws after the start tag has been
        // written, so callers see a partly written element.
        Structure structure = asp.getStructure();
        if ((structure != null) && (structure instanceof IMarshallable)) {
            ((IMarshallable)structure).marshal(ctx);
            return;
        }
        throw new JiBXException("Invalid Structure type");
    }


    @Override
    public boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(mUri, mName);
    }

    @Override
    public Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext) ictx;
        // Fails with a start-tag name error when the parser is not at the expected element.
        if (!ctx.isAt(mUri, mName)) {
            ctx.throwStartTagNameError(mUri, mName);
        }
        // Name and type default to "" so the equals tests below never see null; a missing
        // knownName stays null and is handed to SecondaryAsp as is.
        String name = ctx.attributeText(mUri, sNameAttr, "");
        String knownName = ctx.attributeText(mUri, sKnownNameAttr, null);
        String type = ctx.attributeText(mUri, sTypeAttr, "");
        // The name is recorded before the nested elements are parsed, so it is in place while they
        // are read.
        UnmarshalContext.setIsPrimary(name);
        ctx.parsePastStartTag(mUri, mName);
        Structure structure = (Structure)ctx.unmarshalElement(Structure.class);

        // drop fields that carry no data
        List<Field> deathList = new LinkedList<Field>();
        // Fields are collected first and removed in a second loop, because removing from the list
        // inside its own for-each would raise ConcurrentModificationException. Example: fields a
        // (with data) and b (null data) leave only a.
        for(Field field : structure.getFields()) {
            if (field.getData() != null)
                continue;
            deathList.add(field);
        }
        for(Field field : deathList) {
            structure.getFields().remove(field);
        }
        // Only the pruned structure, holding just the fields with data, is stored in the context.
        UnmarshalContext.setStructure(structure);

        ValueList valueList = (ValueList)ctx.unmarshalElement(ValueList.class);
        Asp asp;
        // Both values must match: name "primary" with type "multi" still becomes a SecondaryAsp.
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
