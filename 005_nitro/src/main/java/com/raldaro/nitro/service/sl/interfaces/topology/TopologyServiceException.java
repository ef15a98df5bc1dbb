package com.raldaro.nitro.service.sl.interfaces.topology;

/**
 * This exception is thrown by the #ITopologyServiceEndpoint interface when an exception occurs in the stateless layer.
 * Use this exception to catch any topology exceptions which might come back from the server.
 */
public class TopologyServiceException extends RuntimeException {
	/**
	 * Keep this value stable. The service may be reached remotely, and a change would stop
	 * exceptions serialized by one build from being read by another.
	 */
	private static final long serialVersionUID = -5758246763201562963L;

	/**
	 * Default constructor.
	 */
	public TopologyServiceException() {
		super();
	}

	/**
	 * Constructs a new TopologyServiceException with the specified detail message and cause.
	 * @param message the detail message (which is saved for later retrieval by the getMessage() method).
	 * @param cause the cause (which is saved for later retrieval by the getCause() method).
	 * (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public TopologyServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new TopologyServiceException with the specified detail message.
	 * @param message the detail message which is saved for later retrieval by the getMessage() method.
	 */
	public TopologyServiceException(String message) {
		super(message);
	}

	/**
	 * Constructs a new TopologyServiceException with the specified cause and a detail message of
	 * (cause==null ? null : cause.toString())
	 * (which typically contains the class and detail message of cause).
	 * This constructor is useful for runtime exceptions that are little more than wrappers for other throwables.
	 * @param cause the cause (which is saved for later retrieval by the getCause() method).
	 * (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public TopologyServiceException(Throwable cause) {
		// The message becomes cause.toString(), not cause.getMessage(), so the cause's class name
		// is kept in the text.
		super(cause);
	}
}
