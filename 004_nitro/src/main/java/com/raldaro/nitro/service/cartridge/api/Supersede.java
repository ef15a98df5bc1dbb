package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Defines a supersede relationship between cartridges.
 *
 */
public class Supersede extends Incompatible implements IUnmarshallable, IMarshallable
{
	/** Binding factory list. Used by JIBX. Internal. */
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory|";

	/** Needed by JIBX. */
	protected Supersede()
	{
		
	}

	/**
	 * Constructor specifying cartridge name and version.
	 *
	 * @param theName Name of the cartridge, this relationships points to.
	 * @param theVersion Version of the cartridge, this relationships points to.
	 */
	public Supersede(String theName, String theVersion)
	{
		// Without an explicit match type, a supersede uses ALL.
		super(theName, theVersion, DependencyMatchType.ALL);
	}

	/**
	 * Constructor specifying cartridge name, version and match type.
	 *
	 * @param theName Name of the cartridge, this relationships points to.
	 * @param theVersion Version of the cartridge, this relationships points to.
	 * @param theMatch Type of match for versions.
	 */
	public Supersede(String theName, String theVersion, DependencyMatchType theMatch)
	{
		super(theName, theVersion, theMatch);
	}

	/**
	 * Constructor specifying cartridge name, parsed version and match type.
	 *
	 * @param theName Name of the cartridge, this relationships points to.
	 * @param theVersionName Parsed version of the cartridge, this relationships points to.
	 * @param theMatch Type of match for versions.
	 */
	public Supersede(String theName, VersionName theVersionName, DependencyMatchType theMatch)
	{
		super(theName, theVersionName, theMatch);
	}

	/**
	 * Marshalling/Unmarshalling method. Used by JIBX. Internal.
	 *
	 * @param ctx marshalling/unmarshalling context.
	 * @return un-marshalled object.
	 * @throws JiBXException marshalling/unmarshalling exception.
	 */
	public static Supersede JiBX_cartridge_jibx_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException
	{
		return new Supersede();
	}

	/**
	 * Marshalling/Unmarshalling method. Used by JIBX. Internal.
	 *
	 * @param ctx marshalling/unmarshalling context.
	 * @return marshalled/unmarshalled object value.
	 * @throws JiBXException marshalling/unmarshalling exception.
	 */
	public final Supersede JiBX_cartridge_jibx_unmarshal_3_0(UnmarshallingContext ctx) throws JiBXException
	{
		// Push first, then move to the start tag. Attributes are read only while the parser sits
		// on the start tag, so the read must come before parsePastStartTag.
		ctx.pushTrackedObject(this);
		ctx.parseToStartTag(null, "relationship");
		// Uses the _1_1 variant because this object was already pushed above.
		JiBX_cartridge_jibx_unmarshalAttr_1_1(ctx);
		ctx.parsePastStartTag(null, "relationship");
		// The element is expected to have no content, matching the empty element written by
		// closeStartEmpty.
		ctx.parsePastCurrentEndTag(null, "relationship");
		ctx.popObject();
		return this;
	}

	/**
	 * Marshalling/Unmarshalling method. Used by JIBX. Internal.
	 *
	 * @param ctx marshalling/unmarshalling context.
	 * @throws JiBXException marshalling/unmarshalling exception.
	 */
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		// Index 4 must agree with JiBX_getIndex and with the index used in marshal.
		ctx.getUnmarshaller(4).unmarshal(this, ctx);
	}

	/**
	 * Marshalling/Unmarshalling method. Used by JIBX. Internal.
	 *
	 * @param ctx marshalling/unmarshalling context.
	 * @throws JiBXException marshalling/unmarshalling exception.
	 */
	public final void JiBX_cartridge_jibx_marshal_3_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		// The element name must stay the same one that unmarshalling looks for. Attributes go
		// between startTagAttributes and closeStartEmpty.
		ctx.startTagAttributes(0, "relationship");
		JiBX_cartridge_jibx_marshalAttr_1_1(ctx);
		ctx.closeStartEmpty();
		ctx.popObject();
	}

	/**
	 * Marshalling/Unmarshalling method. Used by JIBX. Internal.
	 *
	 * @param ctx marshalling/unmarshalling context.
	 * @throws JiBXException marshalling/unmarshalling exception.
	 */
	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		// The class name string must name this class, not Relationship, so the subclass mapping is
		// used.
		ctx.getMarshaller(4, "com.raldaro.nitro.service.cartridge.api.Supersede").marshal(this, ctx);
	}

	/**
	 * Marshalling/Unmarshalling method. Used by JIBX. Internal.
	 *
	 * @return The correspondent index.
	 */
	public int JiBX_getIndex()
	{
		return 4;
	}

}
