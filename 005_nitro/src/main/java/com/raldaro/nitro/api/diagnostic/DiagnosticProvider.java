package com.raldaro.nitro.api.diagnostic;

import java.io.PrintStream;

/**
 * Writes a diagnostic snapshot to the given stream.
 */
public interface DiagnosticProvider {
    /**
     * Output goes to the caller's stream; this interface does not close it.
     */
    public void diagnosticSnapshot(PrintStream printStream);
}
