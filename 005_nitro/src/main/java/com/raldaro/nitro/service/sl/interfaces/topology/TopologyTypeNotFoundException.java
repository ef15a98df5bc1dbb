package com.raldaro.nitro.service.sl.interfaces.topology;

/**
 * This exception is thrown by the endpoints if a type is requested and it does not exist.
 */
public class TopologyTypeNotFoundException extends TopologyServiceException {
	private static final long serialVersionUID = -1517757725953307819L;

	/**
	 * Constructs a new TopologyTypeNotFoundException with the specified detail message.
	 * @param message the detail message which is saved for later retrieval by the getMessage() method.
	 */
	public TopologyTypeNotFoundException(String message) {
		// Only a message constructor is provided, so the missing type name must be put into the
		// message text.
		super(message);
	}
}
