/*
 * Maps a ComplexDerivationDefinition to and from the XML element complex-derivation-definition,
 * with no namespace, through the JiBX marshaller and unmarshaller interfaces. Both directions run
 * in the same order: start tag, then attributes, then content, then end tag. The target object's
 * own methods read and write the attributes and content, while this class handles only the tags
 * around them.
 */
package com.raldaro.nitro.service.derivation;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesComplexDerivationDefinition_access implements IUnmarshaller, IMarshaller {
    
    public JiBX_MonitoringPoliciesComplexDerivationDefinition_access() {
        super();
    }
    public final boolean isExtension(int ver) {
        return true; // mapping is an extension
    }
    
    // Implementation of unmarshaller interface methods
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        
        // Only tests whether the parser sits at a start tag with this local name and no namespace;
        // nothing is consumed.
        return ictx.isAt(null, "complex-derivation-definition");
    }
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        
        // When no object is passed in, a fresh instance comes from the class's factory method;
        // otherwise the caller's object is filled in.
        if (obj == null) obj = ComplexDerivationDefinition.JiBX_MonitoringPolicies_newinstance_1_0((UnmarshallingContext) ictx);
        
        ComplexDerivationDefinition target = (ComplexDerivationDefinition)obj;
        ((UnmarshallingContext) ictx).parseToStartTag(null, "complex-derivation-definition");
        // Attributes can only be read while the parser is still on the start tag, so this call
        // must come before parsePastStartTag.
        target = target.JiBX_MonitoringPolicies_unmarshalAttr_1_0((UnmarshallingContext) ictx);
        ((UnmarshallingContext) ictx).parsePastStartTag(null, "complex-derivation-definition");
        target = target.JiBX_MonitoringPolicies_unmarshal_1_0((UnmarshallingContext) ictx);
        ((UnmarshallingContext) ictx).parsePastCurrentEndTag(null, "complex-derivation-definition");
        return target;
    }
    // Implementation of marshaller interface method
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        
        ComplexDerivationDefinition target = (ComplexDerivationDefinition)obj;
        ((MarshallingContext)ictx).startTagAttributes(0, "complex-derivation-definition");
        target.JiBX_MonitoringPolicies_marshalAttr_1_0(((MarshallingContext)ictx));
        ((MarshallingContext)ictx).closeStartContent();
        // Content is written only after closeStartContent has closed the start tag, which is why
        // every attribute must already have been written.
        target.JiBX_MonitoringPolicies_marshal_1_0(((MarshallingContext)ictx));
        ((MarshallingContext)ictx).endTag(0, "complex-derivation-definition");
    }
}
