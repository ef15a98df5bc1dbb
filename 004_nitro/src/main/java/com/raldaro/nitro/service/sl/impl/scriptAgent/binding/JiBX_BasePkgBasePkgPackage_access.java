/*
 * Maps a BasePkgPackage to and from a "package" element in the namespace that marshal refers to by
 * index 3. Reading finds the start tag, reads attributes while still on it, steps inside for child
 * content, then consumes the end tag. Writing follows the same order and declares the prefix
 * "BasePackage" on the element.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_BasePkgBasePkgPackage_access implements IUnmarshaller, IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {

		return ctx.isAt("http://www.raldaro.com/xml/ns/spi", "package");

	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {

		BasePkgPackage inst = (BasePkgPackage) obj;
		UnmarshallingContext pctx = (UnmarshallingContext) ctx;

		// A caller-supplied object is filled in place; when it is null, a new one comes from the
		// class's own factory method.
		if (inst == null)
			inst = BasePkgPackage.JiBX_BasePkg_newinstance_1_0(pctx);

		pctx.parseToStartTag("http://www.raldaro.com/xml/ns/spi", "package");
		// Attributes are read before parsePastStartTag moves the parser off the start tag; the
		// returned instance replaces inst.
		inst = inst.JiBX_BasePkg_unmarshalAttr_1_0(pctx);
		pctx.parsePastStartTag("http://www.raldaro.com/xml/ns/spi", "package");
		inst = inst.JiBX_BasePkg_unmarshal_1_0(pctx);
		pctx.parsePastCurrentEndTag("http://www.raldaro.com/xml/ns/spi", "package");

		return inst;

	}

	public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {

		BasePkgPackage inst = (BasePkgPackage) obj;
		MarshallingContext pctx = (MarshallingContext) ctx;

		pctx.startTagNamespaces(3, "package", new int[] { 3 }, new String[] { "BasePackage" });
		inst.JiBX_BasePkg_marshalAttr_1_0(pctx);
		// Closes the start tag, so every attribute must already have been written by the call
		// above.
		pctx.closeStartContent();
		inst.JiBX_BasePkg_marshal_1_0(pctx);
		pctx.endTag(3, "package");

	}

	public final boolean isExtension(int index) {

		return true;

	}

}
