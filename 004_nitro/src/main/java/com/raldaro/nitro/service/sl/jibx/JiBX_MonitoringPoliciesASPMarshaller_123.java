/*
 * Binds ASPMarshaller to the "asp" element, passing null and 0 with that name to its constructor.
 */
package com.raldaro.nitro.service.sl.jibx;

import com.raldaro.nitro.service.config.model.agent.fgl4.ASPMarshaller;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IUnmarshaller;

public class JiBX_MonitoringPoliciesASPMarshaller_123 extends ASPMarshaller implements IUnmarshaller, IMarshaller
{
    
    public JiBX_MonitoringPoliciesASPMarshaller_123() { super(null, 0, "asp");  }
    
}
