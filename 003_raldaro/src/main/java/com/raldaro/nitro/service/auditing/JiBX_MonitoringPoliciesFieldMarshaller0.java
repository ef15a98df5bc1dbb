/*
 * Gives JiBX a no-argument constructor for the inherited FieldMarshaller, always passing it null,
 * 0 and "field", so it handles field elements.
 */
package com.raldaro.nitro.service.auditing;

import com.raldaro.nitro.service.config.model.agent.fgl4.FieldMarshaller;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IUnmarshaller;

/** JiBX generated class - do not modify. */
public class JiBX_MonitoringPoliciesFieldMarshaller0 extends FieldMarshaller
   implements IUnmarshaller, IMarshaller
{
	
	/**
	 * Constructor.
	 */
	public JiBX_MonitoringPoliciesFieldMarshaller0()
    {
		super(null, 0, "field");
	}
}
