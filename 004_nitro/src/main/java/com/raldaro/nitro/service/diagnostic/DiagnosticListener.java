package com.raldaro.nitro.service.diagnostic;

import java.io.PrintStream;

/**
 * Implementations write their state to the given stream when a snapshot is requested.
 */
public interface DiagnosticListener
{
    /**
     * Called when a diagnostic snapshot is desired
     * @param stream the stream to log diagnostic to
     */
    void diagnosticSnapshot(PrintStream stream);
}
