package groovy.lang;

/**
 * Type of the framework callback registered for the thread that runs a Groovy script.
 * Part of the scripting support that the product adds to the groovy.lang package; it is not a
 * class of the Groovy distribution.
 */
public interface FoglightFrameworkCallback
{
}
