package com.raldaro.nitro.service.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.junit.Test;

/**
 * A model association written to XML and read back through its binding, as the import and export
 * of monitoring policies do.
 */
public class PropertyFormulaeMarshallerTest {

    @Test
    public void associationWithoutFormulaeIsReadBack() throws Exception {
        IBindingFactory factory = BindingDirectory.getFactory(ModelAssociationImpl.class);
        ModelAssociationImpl association = new ModelAssociationImpl();
        association.setName("hosts of a service");
        StringWriter xml = new StringWriter();
        IMarshallingContext out = factory.createMarshallingContext();
        out.setOutput(xml);
        association.marshal(out);
        out.getXmlWriter().flush();

        ModelAssociationImpl read = (ModelAssociationImpl) factory.createUnmarshallingContext()
            .unmarshalDocument(new StringReader(xml.toString()));
        assertEquals("hosts of a service", read.getName());
        assertTrue(read.getPropertyFormulae().isEmpty());
    }
}
