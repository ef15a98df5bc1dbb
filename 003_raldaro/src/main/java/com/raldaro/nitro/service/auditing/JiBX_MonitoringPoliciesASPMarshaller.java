/*
 * Gives JiBX a no-argument constructor for the inherited ASPMarshaller, always passing it null, 0
 * and "asp", so it reads and writes asp elements.
 */
package com.raldaro.nitro.service.auditing;

import com.raldaro.nitro.service.config.model.agent.fgl4.ASPMarshaller;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IUnmarshaller;

/** JiBX generated class - do not modify. */
public class JiBX_MonitoringPoliciesASPMarshaller extends ASPMarshaller implements
    IUnmarshaller, IMarshaller
{
	
	/**
	 * Constructor.
	 */
	public JiBX_MonitoringPoliciesASPMarshaller() {
		super(null, 0, "asp");
	}
}
