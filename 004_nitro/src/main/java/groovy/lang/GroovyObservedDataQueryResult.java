package groovy.lang;

/**
 * Type of the result of an observation query handed to a Groovy script.
 * Part of the scripting support that the product adds to the groovy.lang package; it is not a
 * class of the Groovy distribution.
 */
public interface GroovyObservedDataQueryResult
{
}
