package groovy.lang;

/**
 * Lets a running script look up other scripts by name and run them.
 * Part of the scripting support that the product adds to the groovy.lang package; it is not a
 * class of the Groovy distribution.
 */
public interface FoglightScriptLoader
{
	/**
	 * Runs a script found by retrieveScript; args[0] is the context array of the calling script,
	 * the other elements are the arguments.
	 */
	Object runScript(Object script, Object[] args);

	/**
	 * The script with the given name, or null.
	 */
	Object retrieveScript(String name);
}
