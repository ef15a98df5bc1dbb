package com.raldaro.nitro.service.sl.interfaces.schedule;

/**
 * ScheduleSaveException class describes the exception which can be
 * thrown by ScheduleService when some error occurred during save operation.
 *
 */
public class ScheduleSaveException extends ScheduleServiceException {

    /**
     * Constructs a ScheduleSaveException with null as its error detail message.
     */
    public ScheduleSaveException() {
        // Passes nothing upward, so getMessage() and getCause() both return null until a cause is
        // set later through initCause.
        super();
    }

    /**
     * Constructs a ScheduleSaveException with the specified detail message.
     * The error message string s can later be retrieved by the Exception.getMessage() method.
     * @param msg The detail message.
     */
    public ScheduleSaveException(final String msg) {
        // The message is kept unchanged; saveSchedule throws this when the schedule could not be
        // saved.
        super(msg);
    }

    /**
     * Constructs a ScheduleSaveException with the specified detail message and cause.
     * The error message string s can later be retrieved by the Exception.getMessage() method.
     * The cause can later be retrieved by the Throwable.getCause() method.
     * Note that the detail message associated with cause is not automatically incorporated into this exception's
     * detail message.
     * @param msg The detail message.
     * @param cause The root cause.
     */
    public ScheduleSaveException(final String msg, final Throwable cause) {
        // The cause's own message is not copied in, so log both this message and the cause to see
        // the full failure.
        super(msg, cause);
    }

    /**
     * Constructs a ScheduleSaveException with the specified cause and a detail message of cause == null ? null :
     * cause.toString() (which typically contains the class and detail message of cause).
     * @param cause The root cause or null.
     */
    public ScheduleSaveException(final Throwable cause) {
        // The message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }
}
