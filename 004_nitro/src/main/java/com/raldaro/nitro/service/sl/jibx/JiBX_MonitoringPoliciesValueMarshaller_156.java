/*
 * Binds ValueMarshaller to the "value" element by passing null and 0 with that name to its
 * constructor.
 */
package com.raldaro.nitro.service.sl.jibx;

import com.raldaro.nitro.service.config.model.agent.fgl4.ValueMarshaller;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IUnmarshaller;

public class JiBX_MonitoringPoliciesValueMarshaller_156 extends ValueMarshaller implements IUnmarshaller, IMarshaller
{
    
    public JiBX_MonitoringPoliciesValueMarshaller_156() { super(null, 0, "value");  }
 
}
