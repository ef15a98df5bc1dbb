/*
 * Checked exception for failures while exporting the auditing log; AuditingService logs a
 * JiBXException and rethrows it wrapped in this type, keeping the cause.
 */
package com.raldaro.nitro.service.auditing;

public class AuditingLogExportException extends Exception {
    public AuditingLogExportException() {
    }

    public AuditingLogExportException(String message) {
        super(message);
    }

    public AuditingLogExportException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuditingLogExportException(Throwable cause) {
        super(cause);
    }
}
