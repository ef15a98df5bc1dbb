/*
 * Gives JiBX a no-argument constructor for the inherited PropertyFormulaeMarshaller, always
 * passing it null, 0 and "property-formulae", so it handles those elements.
 */
package com.raldaro.nitro.service.auditing;

import com.raldaro.nitro.service.model.PropertyFormulaeMarshaller;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IUnmarshaller;

/**
 * JiBX generated class - do not modify.
 */
public class JiBX_MonitoringPoliciesPropertyFormulaeMarshaller0 extends PropertyFormulaeMarshaller
   implements IUnmarshaller, IMarshaller
{
	
	/**
	 * Constructor.
	 */
	public JiBX_MonitoringPoliciesPropertyFormulaeMarshaller0() {
		super(null, 0, "property-formulae");
	}
}
