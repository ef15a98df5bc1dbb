/*
 * Binds FieldMarshaller to the "field" element by passing null and 0 with that name to its
 * constructor.
 */
package com.raldaro.nitro.service.sl.jibx;

import com.raldaro.nitro.service.config.model.agent.fgl4.FieldMarshaller;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IUnmarshaller;

public class JiBX_MonitoringPoliciesFieldMarshaller_155 extends FieldMarshaller implements IUnmarshaller, IMarshaller
{
    
    public JiBX_MonitoringPoliciesFieldMarshaller_155() { super(null, 0, "field");  }
    
}
