/*
 * Reads and writes a ScriptReturnImpl as a "return" element, handing the element's attributes and
 * child content to the object's own binding methods. unmarshal walks the element in a fixed order:
 * to the start tag, then the attributes, past the start tag, the content, and past the end tag.
 * marshal mirrors this by opening the tag, writing attributes, closing the start tag, writing
 * content and ending the tag.
 */
package com.raldaro.nitro.service.scripting.named;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX accessset wrapper (generated).
 */
public class JiBX_MonitoringPoliciesScriptReturnImpl_access implements IUnmarshaller, IMarshaller {
	
    /**
     * Constructor.
     */
    public JiBX_MonitoringPoliciesScriptReturnImpl_access() {}

	/* (non-Javadoc)
	 * @see org.jibx.runtime.IMarshaller#isExtension(int)
	 */
	public final boolean isExtension(int i) {
		// Returns true whatever index is passed.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
	 */
	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		
		// True only when the parser sits at a "return" start tag with no namespace, which lets a
		// caller skip an absent element instead of failing.
		return ctx.isAt(null, "return");
	}

	/* (non-Javadoc)
	 * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
	 */
	public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
		
		ScriptReturnImpl ret;
		// A null target gets a fresh instance; otherwise the passed object is filled in place and
		// returned.
		if (obj == null) {
            ret = ScriptReturnImpl.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext)ctx);
		} else {
            ret = (ScriptReturnImpl)obj;
		}
        ((UnmarshallingContext)ctx).parseToStartTag(null, "return");
        // Attributes must be read while the parser is still on the start tag, because
        // parsePastStartTag moves past them.
        ret = ret.JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "return");
        ret = ret.JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext) ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "return");
        return ret;
	}

	/* (non-Javadoc)
	 * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
	 */
	public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
		
        ScriptReturnImpl ret = (ScriptReturnImpl)obj;
        ((MarshallingContext)ctx).startTagAttributes(0, "return");
        ret.JiBX_MonitoringPolicies_marshalAttr_1_0((MarshallingContext)ctx);
        ((MarshallingContext)ctx).closeStartContent();
        ret.JiBX_MonitoringPolicies_marshal_1_0((MarshallingContext) ctx);
        ((MarshallingContext)ctx).endTag(0, "return");
	}

}
