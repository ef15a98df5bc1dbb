package com.raldaro.nitro.service.sl.impl.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.junit.Test;

public class SupportBundleTest {

    /** A bundle with no description or user name is written and read back, as its manifest is. */
    @Test
    public void bundleWithoutDescriptionOrUsernameRoundTrips() throws Exception {
        SupportBundle bundle = new SupportBundle();
        bundle.setBasename("bundle1");
        bundle.setArchiveFilename("bundle1.zip");

        IBindingFactory factory = BindingDirectory.getFactory(SupportBundle.class);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        factory.createMarshallingContext().marshalDocument(bundle, "UTF-8", null, out);
        SupportBundle read = (SupportBundle) factory.createUnmarshallingContext()
            .unmarshalDocument(new ByteArrayInputStream(out.toByteArray()), null);

        assertEquals("bundle1.zip", read.getArchiveFilename());
        assertNull(read.getDescription());
        assertNull(read.getUsername());
    }
}
