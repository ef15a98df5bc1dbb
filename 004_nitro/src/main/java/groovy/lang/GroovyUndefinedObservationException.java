package groovy.lang;

/**
 * Thrown while a script runs when an observation it queries has no value. Part of the scripting
 * support that the product adds to the groovy.lang package; it is not a class of the Groovy
 * distribution.
 */
public class GroovyUndefinedObservationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private final String mQueryString;

	/**
	 * @param queryString the query whose observation has no value
	 */
	public GroovyUndefinedObservationException(String queryString)
	{
		super("No value for the observation of query: " + queryString);
		mQueryString = queryString;
	}

	public String getQueryString()
	{
		return mQueryString;
	}
}
