package groovy.lang;

/**
 * Implemented by compiled script objects to report their runtime counters.
 * Part of the scripting support that the product adds to the groovy.lang package; it is not a
 * class of the Groovy distribution.
 */
public interface GroovyObjectRuntimeMetrics
{
	/**
	 * The live counters of the script object: index 0 counts since the last reset, index 1 in
	 * total. Readers lock the array while they read or reset it.
	 */
	long[] getGroovyObjectRuntimeMetrics();
}
