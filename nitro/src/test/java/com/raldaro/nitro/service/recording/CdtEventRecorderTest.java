package com.raldaro.nitro.service.recording;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class CdtEventRecorderTest {

    @Test
    public void stringWithBackslashRIsReadBackUnchanged() throws Exception {
        String path = "C:\\reports\\run";
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        CdtEventRecorder.serializeObject(writer, path);
        writer.flush();
        BufferedReader reader = new BufferedReader(new StringReader(out.toString()));
        assertEquals(path, CdtEventRecorder.deserializeObject(reader, reader.readLine()));
    }
}
