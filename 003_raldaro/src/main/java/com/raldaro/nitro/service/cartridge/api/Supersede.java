/*
 * Represents a superseded cartridge as a relationship that is read from and written to XML as a
 * single empty "relationship" element carrying name, version and match attributes. The JiBX hooks
 * wrap that element's tags and hand the attributes to Relationship's attribute readers and
 * writers.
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
 * represents a superseded cartridge
 *
 */
public class Supersede extends Incompatible implements IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = -4807331646945156497l;
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";
	protected Supersede()
	{
		super();
	}
	public Supersede(String name, String version)
	{
		// With no match type given, ALL is passed to the superclass.
		super(name, version, DependencyMatchType.ALL);
	}
	public Supersede(String name, String version, DependencyMatchType match)
	{
		super(name, version, match);
	}
	public Supersede(String name, VersionName versionName, DependencyMatchType match)
	{
		super(name, versionName, match);
	}

	// JiBX binding support
	public static Supersede JiBX_cartridge_jibx_newinstance_3_0(Supersede supersede, UnmarshallingContext ctx)
		throws JiBXException
	{
		// JiBX may hand in an existing instance to fill; only when none is given is a blank one
		// made, with fields left null until the attributes are read.
		if (supersede == null)
		{
			supersede = new Supersede();
		}
		return supersede;
	}
	public static Supersede JiBX_cartridge_jibx_unmarshal_3_0(Supersede supersede, UnmarshallingContext ctx)
		throws JiBXException
	{
		ctx.pushTrackedObject(supersede);
		ctx.parseToStartTag(null, "relationship");
		// Attributes must be read while the parser sits on the start tag, so this precedes parsing
		// past it.
		Relationship.JiBX_cartridge_jibx_unmarshalAttr_1_0(supersede, ctx);
		ctx.parsePastStartTag(null, "relationship");
		// Any element content is skipped up to the closing tag rather than read.
		ctx.parsePastCurrentEndTag(null, "relationship");
		ctx.popObject();
		return supersede;
	}
	@Override
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.Supersede").unmarshal(this, ctx);
	}
	@Override
	public String JiBX_getName()
	{
		return "com.raldaro.nitro.service.cartridge.api.Supersede";
	}
	public static void JiBX_cartridge_jibx_marshal_3_0(Supersede supersede, MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(supersede);
		ctx.startTagAttributes(0, "relationship");
		// The match must be non-null here, since the attribute writer calls toString on it.
		Relationship.JiBX_cartridge_jibx_marshalAttr_1_0(supersede, ctx);
		// Closes the start tag as a self-closing element, matching the reader, which expects no
		// content.
		ctx.closeStartEmpty();
		ctx.popObject();
	}
	@Override
	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.Supersede").marshal(this, ctx);
	}
}
