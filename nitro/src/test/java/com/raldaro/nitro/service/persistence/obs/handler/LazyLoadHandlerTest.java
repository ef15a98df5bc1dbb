package com.raldaro.nitro.service.persistence.obs.handler;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * A lazily loaded value travels by the names of its type and property, so a handler read back
 * from its serialized form can be written again.
 */
public class LazyLoadHandlerTest {

    @Test
    public void aDeserializedHandlerIsWrittenAsItWasRead() throws Exception {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(written);
        out.writeInt(1);
        out.writeObject(null);
        out.writeObject("Host");
        out.writeObject("processes");
        out.writeObject("binary_observation_1");
        out.writeObject("42");
        out.close();

        LazyLoadHandler handler = new LazyLoadHandler();
        handler.readExternal(new ObjectInputStream(new ByteArrayInputStream(written.toByteArray())));
        ByteArrayOutputStream rewritten = new ByteArrayOutputStream();
        out = new ObjectOutputStream(rewritten);
        handler.writeExternal(out);
        out.close();

        assertArrayEquals(written.toByteArray(), rewritten.toByteArray());
    }
}
