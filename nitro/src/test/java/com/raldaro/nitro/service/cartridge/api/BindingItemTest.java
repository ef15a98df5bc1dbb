package com.raldaro.nitro.service.cartridge.api;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.impl.UnmarshallingContext;
import org.junit.Test;

public class BindingItemTest {

    /** A binding item read back from a manifest keeps the name and size written for it. */
    @Test
    public void bindingItemIsReadFromItsFileElement() throws Exception {
        UnmarshallingContext ctx = (UnmarshallingContext)
            BindingDirectory.getFactory(Manifest.class).createUnmarshallingContext();
        ctx.setDocument(new StringReader("<file name=\"adapter.xml\" size=\"10\"/>"));

        BindingItem item = (BindingItem) new JiBX_cartridge_jibxBindingItem_access().unmarshal(null, ctx);

        assertEquals("adapter.xml", item.getName());
        assertEquals(10, item.getSize());
    }
}
