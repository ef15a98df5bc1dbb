package com.raldaro.nitro.service.sl.interfaces.scripting;

/**
 * Base class for script exceptions.
 */
public abstract class ScriptException extends Exception {
	private static final long serialVersionUID= 167286586112770958L;

	/**
	 * Stays null until setSourceScript is given a value; getMessage appends it.
	 */
	private String mSourceScript;

	public ScriptException(String msg) {
		super(msg);
	}

	public ScriptException(Throwable cause) {
		super(cause);
	}

	/**
	 * Records the script the exception originated from. Only the first
	 * call takes effect.
	 * @param script
	 */
	public void setSourceScript(String script) {
		// Later calls cannot overwrite it, so the innermost handler's script wins when the
		// exception is rethrown.
		if (mSourceScript == null) {
			mSourceScript = script;
		}
	}

	/**
	 * Returns the message, followed by the source script if one was set.
	 */
	public String getMessage() {
		String message = super.getMessage();

		if (null != mSourceScript) {
			// Appended with no separator; if the base message is null, the result starts with
			// "null".
			message  += mSourceScript;
		}

		return message;
	}
}
