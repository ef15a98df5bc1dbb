package com.raldaro.nitro.service.persistence.config.impl;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX generated class.
 */
public class JiBX_MonitoringPoliciesColumnMappingImpl_access implements IUnmarshaller, IMarshaller
{
    
    /**
     * Check if the element is present.
     * 
     * @param ctx unmarshalling context
     * @return true if element is present, false if not
     * @throws JiBXException on error
     */
    public final boolean isPresent( IUnmarshallingContext ctx )
        throws JiBXException
    {
        // True only when the current element is column-mapping-impl.
        return ctx.isAt( null, "column-mapping-impl" );
    }
    
    /**
     * Unmarshal object from XML.
     * 
     * @param obj object to populate, or <code>null</code> to create new instance
     * @param ictx unmarshalling context
     * @return unmarshalled object
     * @throws JiBXException on error
     */
    public final Object unmarshal( Object obj, IUnmarshallingContext ictx )
        throws JiBXException
    {
        UnmarshallingContext ctx = ( UnmarshallingContext )ictx;
        // A caller that passes null gets a new instance from the factory method.
        if ( obj == null ) {
            obj = ColumnMappingImpl.JiBX_MonitoringPolicies_newinstance_1_0( ctx );
        }
        ColumnMappingImpl target = ( ColumnMappingImpl )obj;
        ctx.parseToStartTag( null, "column-mapping-impl" );
        // Attributes are read while positioned on the start tag, so this must come before
        // parsePastStartTag.
        target = target.JiBX_MonitoringPolicies_unmarshalAttr_1_0( ctx );
        ctx.parsePastStartTag( null, "column-mapping-impl" );
        // The element carries no content. Its end tag is consumed right after the start tag.
        ctx.parsePastCurrentEndTag( null, "column-mapping-impl" );
        return target;
    }
    
    /**
     * Marshal object to XML.
     * 
     * @param obj object to marshal
     * @param ictx marshalling context
     * @throws JiBXException on error
     */
    public final void marshal( Object obj, IMarshallingContext ictx )
        throws JiBXException
    {
        MarshallingContext ctx = ( MarshallingContext )ictx;
        ColumnMappingImpl target = ( ColumnMappingImpl )obj;
        ctx.startTagAttributes( 0, "column-mapping-impl" );
        target.JiBX_MonitoringPolicies_marshalAttr_1_0( ctx );
        // Written as an empty element, because all mapping data lives in attributes.
        ctx.closeStartEmpty();
    }
    
    /**
     * Check class for extension of specified index.
     * 
     * @param index extension index
     * @return <code>true</code> if extension, <code>false</code> if not
     */
    public final boolean isExtension( int index )
    {
        // index minus 112 is 0 or -1, so indexes 112 and 111 count as extensions.
        switch ( index - 112 ) {
            case 0:
            case -1:
                return true;
        }
        return false;
    }
}
