package groovy.lang;

/**
 * Receives the variables and top-level statements of a script while it is parsed.
 * Part of the scripting support that the product adds to the groovy.lang package; it is not a
 * class of the Groovy distribution.
 */
public interface GroovyVariableCollector
{
	/**
	 * A variable the script reads or writes without declaring it, that is one taken from the
	 * binding.
	 */
	void addVariable(String name);

	/**
	 * The source text of a top-level statement of the script; it is also counted.
	 */
	void addStmt(String stmt);
}
