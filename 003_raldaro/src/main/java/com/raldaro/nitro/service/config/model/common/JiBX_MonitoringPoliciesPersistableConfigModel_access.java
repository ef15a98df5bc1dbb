/*
 * Marshals and unmarshals a PersistableConfigModel as a persistable-config-model XML element
 * through the JiBX runtime, leaving the work on each field to static methods on
 * PersistableConfigModel.
 */
package com.raldaro.nitro.service.config.model.common;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesPersistableConfigModel_access implements IUnmarshaller, IMarshaller {
    @Override
    public final boolean isPresent(IUnmarshallingContext Data) throws JiBXException {
        return Data.isAt((String) null, "persistable-config-model");
    }

    @Override
    public final Object unmarshal(Object existingValue, IUnmarshallingContext Data) throws JiBXException {

        // A new instance is created only when the caller supplies none; otherwise the existing
        // object is filled in place.
        if (existingValue == null) {
            existingValue = PersistableConfigModel.JiBX_MonitoringPolicies_newinstance_1_0(existingValue, (UnmarshallingContext) Data);
        }
        PersistableConfigModel newInstance1 = (PersistableConfigModel) existingValue;

        ((UnmarshallingContext) Data).parsePastStartTag((String) null, "persistable-config-model");
        // The start tag is consumed before the fields are read and the end tag after, which leaves
        // the context positioned past this element.
        newInstance1 = PersistableConfigModel.JiBX_MonitoringPolicies_unmarshal_1_0(newInstance1, (UnmarshallingContext) Data);
        ((UnmarshallingContext) Data).parsePastCurrentEndTag((String) null, "persistable-config-model");

        return newInstance1;
    }

    @Override
    public final void marshal(Object obj, IMarshallingContext Data) throws JiBXException {

        // The namespace set is pushed before the start tag and popped after the end tag, so pushes
        // and pops on the caller's context stay balanced.
        Data.pushNamespaces("com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory");
        PersistableConfigModel typedObj = (PersistableConfigModel) obj;
        ((MarshallingContext) Data).startTag(0, "persistable-config-model");
        PersistableConfigModel.JiBX_MonitoringPolicies_marshal_1_0(typedObj,(MarshallingContext)Data);
        ((MarshallingContext) Data).endTag(0, "persistable-config-model");
        Data.popNamespaces();

    }

    @Override
    public final boolean isExtension(String arg0) {
        // Only the exact PersistableConfigModel class name counts as an extension; the name of a
        // subclass returns false.
        if (!arg0.equals("com.raldaro.nitro.service.config.model.common.PersistableConfigModel")) {
            return false;
        } else {
            return true;
        }
    }

}
