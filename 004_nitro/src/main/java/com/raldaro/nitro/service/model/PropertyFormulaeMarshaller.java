/*
 * Custom JiBX marshaller and unmarshaller for a map of property formulae. The map becomes a
 * wrapper element holding one property element per entry, with the key in a name attribute and the
 * formula as the nested element. For example, {cpu: f} becomes <property-formulae><property
 * name="cpu">…f…</property></property-formulae>. Writing skips an empty map entirely. Reading
 * returns an empty LinkedHashMap when the wrapper is absent, and keeps document order otherwise.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.nitro.service.sl.interfaces.model.PropertyFormula;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jibx.runtime.IAliasable;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class PropertyFormulaeMarshaller
	implements IMarshaller, IUnmarshaller, IAliasable
{

	/**
	 * These are the namespace URI used when reading, the namespace index used when writing, and
	 * the wrapper name. The no-argument constructor uses no namespace and property-formulae.
	 */
	private String mUri;
	private int mIndex;
	private String mName;
	private static final String ELEMENT_NAME_PROPERTY = "property";
	private static final String ATTRIBUTE_NAME = "name";

	public PropertyFormulaeMarshaller()
	{
		mUri = null;
		mIndex = 0;
		mName = "property-formulae";
	}

	/**
	 * This is the constructor form an IAliasable marshaller offers, so a binding can supply the
	 * namespace and wrapper name.
	 */
	public PropertyFormulaeMarshaller(String uri, int index, String name)
	{
		mUri = uri;
		mIndex = index;
		mName = name;
	}

	public boolean isExtension(int index)
	{
		return false;
	}

	public void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
	{
		if(!(obj instanceof Map))throw new JiBXException("Invalid object type for marshaller");
		if(!(ictx instanceof MarshallingContext))throw new JiBXException("Invalid object type for marshaller");
		final Map<String, PropertyFormula> call = (Map<String, PropertyFormula>)obj;
		// No-op - return without printing anything.
		if ( call.isEmpty() )
			return;

		final MarshallingContext ctx = (MarshallingContext)ictx;
		ctx.startTagAttributes(mIndex, mName).closeStartContent();

		for( Map.Entry<String, PropertyFormula> entry : call.entrySet() )
		{
			String name = entry.getKey();
			PropertyFormula pf = entry.getValue();
			// Attributes must be written between startTagAttributes and closeStartContent, so the
			// name goes out before the formula's own element.
			ctx.startTagAttributes(mIndex, ELEMENT_NAME_PROPERTY);
			ctx.attribute(mIndex,ATTRIBUTE_NAME,name);
			ctx.closeStartContent();
			if ( entry.getValue() instanceof IMarshallable )
			{
				((IMarshallable)pf).marshal(ctx);
				ctx.endTag(mIndex, ELEMENT_NAME_PROPERTY);
			}
			else
			{
				// When this throws, the wrapper and property start tags have already been written.
				throw new JiBXException("Mapped value is not marshallable");
			}
		}

		ctx.endTag(mIndex, mName);
	}

	public boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
	{
		// Always reports present, so the caller always calls unmarshal, which returns an empty map
		// unless the wrapper element comes next.
		return true;
	}

	public Object unmarshal(Object obj, IUnmarshallingContext ictx)
		throws JiBXException
	{
		final Map<String,PropertyFormula> forms = new LinkedHashMap<String,PropertyFormula>(4);
		final UnmarshallingContext ctx = (UnmarshallingContext)ictx;
		if(!ctx.isAt(mUri, mName))
			return forms;
		ctx.parsePastStartTag(mUri, mName);
		while(ctx.isAt(mUri, ELEMENT_NAME_PROPERTY)){
			// The name attribute is read while still at the property start tag, and this form
			// without a default requires it.
			String key = ctx.attributeText(mUri, ATTRIBUTE_NAME);
			ctx.parsePastStartTag(mUri, ELEMENT_NAME_PROPERTY);
			PropertyFormula pf = (PropertyFormula) ctx.unmarshalElement();
			// A repeated name overwrites the earlier formula but keeps the first entry's position
			// in the map.
			forms.put( key, pf );
			ctx.parsePastEndTag(mUri, ELEMENT_NAME_PROPERTY);
		}
		ctx.parsePastEndTag(mUri, mName);
		return forms;
	}

}
