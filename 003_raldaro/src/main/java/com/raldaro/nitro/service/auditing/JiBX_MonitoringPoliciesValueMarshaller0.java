/*
 * Gives JiBX a no-argument constructor for the inherited ValueMarshaller, always passing it null,
 * 0 and "value", so it handles value elements.
 */
package com.raldaro.nitro.service.auditing;

import com.raldaro.nitro.service.config.model.agent.fgl4.ValueMarshaller;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IUnmarshaller;

/** JiBX generated class - do not modify. */
public class JiBX_MonitoringPoliciesValueMarshaller0 extends ValueMarshaller
    implements IUnmarshaller, IMarshaller
{
	
	/**
	 * Constructor.
	 */
	public JiBX_MonitoringPoliciesValueMarshaller0()
    {
		super(null, 0, "value");
	}
}
