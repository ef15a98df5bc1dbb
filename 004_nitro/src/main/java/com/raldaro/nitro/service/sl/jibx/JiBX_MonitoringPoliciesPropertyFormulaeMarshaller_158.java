/*
 * Binds PropertyFormulaeMarshaller to the "property-formulae" element, passing null and 0 with
 * that name to its constructor.
 */
package com.raldaro.nitro.service.sl.jibx;

import com.raldaro.nitro.service.model.PropertyFormulaeMarshaller;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IUnmarshaller;

public class JiBX_MonitoringPoliciesPropertyFormulaeMarshaller_158 extends PropertyFormulaeMarshaller
        implements IUnmarshaller, IMarshaller {

    public JiBX_MonitoringPoliciesPropertyFormulaeMarshaller_158() {
        super(null, 0, "property-formulae");
    }

}
