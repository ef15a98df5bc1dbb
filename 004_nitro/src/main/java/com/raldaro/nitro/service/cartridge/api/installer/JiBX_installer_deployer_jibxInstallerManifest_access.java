package com.raldaro.nitro.service.cartridge.api.installer;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX marshaller/unmarshaller for the "installers" element.
 * This code is machine generated - do not edit!
 */
public class JiBX_installer_deployer_jibxInstallerManifest_access implements IUnmarshaller, IMarshaller
{
    
    /*
     * (non-Javadoc)
     * 
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent ( IUnmarshallingContext ictx )
    throws JiBXException
    {
        IUnmarshallingContext ctx = ictx;
        return ctx.isAt( null, "installers" );
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object,
     *      org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal ( Object obj, IUnmarshallingContext ictx )
    throws JiBXException
    {
        if ( obj == null ) {
            obj = InstallerManifest.JiBX_installer_deployer_jibx_newinstance_1_0( (UnmarshallingContext)ictx );
        }
        
        // unmarshal type-related content
        InstallerManifest inst = (InstallerManifest)obj;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        ctx.parsePastStartTag( null, "installers" );
        inst = inst.JiBX_installer_deployer_jibx_unmarshal_1_0( ctx );
        ctx.parsePastCurrentEndTag( null, "installers" );
        
        return inst;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object,
     *      org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal ( Object obj, IMarshallingContext ictx )
    throws JiBXException
    {
        // can only marshal instances of type
        // com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest
        InstallerManifest inst = (InstallerManifest)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        
        // start writing opening tag and marshal type-related content
        ctx.startTag( 0, "installers" );
        inst.JiBX_installer_deployer_jibx_marshal_1_0( ctx );
        ctx.endTag( 0, "installers" );
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.jibx.runtime.IMarshaller#isExtension(int)
     */
    public final boolean isExtension ( int type )
    {
        return true;
    }
    
}
