/*
 * Runs a listener's diagnosticSnapshot against an in-memory PrintStream and returns everything it
 * printed as a String decoded with the platform default charset.
 */
package com.raldaro.nitro.service.diagnostic;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class DiagnosticUtil {
    public static String diagnosticSnapshotAsString(DiagnosticListener listener) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        listener.diagnosticSnapshot(ps);
        ps.flush();
        ps.close();
        return baos.toString();
    }
}
