/*
 * Maps a ConfigPackage to and from a "package" element in the namespace that marshal refers to by
 * index 3, with the prefix "Config". It uses the same steps as the BasePkgPackage accessor: find
 * the start tag, read attributes while on it, step inside for child content, then consume the end
 * tag, and write in that same order. Because isPresent checks the same name and namespace as that
 * accessor, it cannot by itself tell a ConfigPackage element from a BasePkgPackage one.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_ConfigDefsConfigPackage_access implements IUnmarshaller, IMarshaller {

	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {

		return ctx.isAt("http://www.raldaro.com/xml/ns/spi", "package");

	}

	public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {

		ConfigPackage inst = (ConfigPackage) obj;
		UnmarshallingContext pctx = (UnmarshallingContext) ctx;

		// Fills a caller-supplied object, or creates one through the class's factory method when
		// it is null.
		if (inst == null)
			inst = ConfigPackage.JiBX_ConfigDefs_newinstance_1_0(pctx);

		pctx.parseToStartTag("http://www.raldaro.com/xml/ns/spi", "package");
		// Must run before parsePastStartTag, while the attributes are still on the current start
		// tag.
		inst = inst.JiBX_ConfigDefs_unmarshalAttr_1_0(pctx);
		pctx.parsePastStartTag("http://www.raldaro.com/xml/ns/spi", "package");
		inst = inst.JiBX_ConfigDefs_unmarshal_1_0(pctx);
		pctx.parsePastCurrentEndTag("http://www.raldaro.com/xml/ns/spi", "package");

		return inst;

	}

	public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {

		ConfigPackage inst = (ConfigPackage) obj;
		MarshallingContext pctx = (MarshallingContext) ctx;

		pctx.startTagNamespaces(3, "package", new int[] { 3 }, new String[] { "Config" });
		inst.JiBX_ConfigDefs_marshalAttr_1_0(pctx);
		pctx.closeStartContent();
		inst.JiBX_ConfigDefs_marshal_1_0(pctx);
		pctx.endTag(3, "package");

	}

	public final boolean isExtension(int index) {

		return true;

	}

}
