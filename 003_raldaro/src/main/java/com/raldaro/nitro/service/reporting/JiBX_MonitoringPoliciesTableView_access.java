/*
 * Lets JiBX read and write TableView values through an abstract mapping whose only concrete
 * mapping is the one named for TableImpl. A read with no target object is handed to that concrete
 * unmarshaller, which creates the object. A read into an existing object and any write go through
 * numbered JiBX_MungeAdapter routines. baseMarshal chooses a marshaller from the object's runtime
 * class and runs it only if it claims to extend TableView.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesTableView_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller {
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        // Presence is whatever the TableImpl mapping reports for the current element.
        return ictx.getUnmarshaller("com.raldaro.nitro.service.persistence.config.impl.TableImpl").isPresent(ictx);
    }
    
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        if(obj == null) {
            IUnmarshaller uctx = ictx.getUnmarshaller("com.raldaro.nitro.service.persistence.config.impl.TableImpl");
            // If the concrete mapping does not recognise the element, nothing can be built, so
            // this fails and names that element.
            if(!uctx.isPresent(ictx)) {
                throw new JiBXException(new StringBuffer("Element ").append(((UnmarshallingContext)ictx).currentNameString())
                    .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView")
                    .toString());
            }
            return uctx.unmarshal(null, ictx);
        }
        TableView inst = (TableView)obj;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // The parser moves one event forward before the adapter reads into the supplied table
        // view.
        ctx.next();
        return JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_33(inst, ctx);
    }
    
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        TableView inst = (TableView)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        // The caller must have opened the start tag. Closing it here lets child content be
        // written.
        ctx.closeStartContent();
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_33(inst, ctx);
    }
    
	public final boolean isExtension(String mapping) {
        // Only the exact TableView name matches, so the TableImpl name returns false.
        return mapping.equals("com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView");
    }
    
	public final void baseMarshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        IMarshaller mctx = ictx.getMarshaller(obj.getClass().getName());
        // A marshaller found for the runtime class that does not declare TableView as a base is
        // refused with an error naming that class.
        if(!mctx.isExtension("com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView")) {
            throw new JiBXException(new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView")
                .toString());
        }
        mctx.marshal(obj, ictx);
    }
}
