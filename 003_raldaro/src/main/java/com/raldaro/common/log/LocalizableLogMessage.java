package com.raldaro.common.log;

import java.io.Serializable;

/**
 * A log message that uses a resource bundle to localize its log level and message from a token and set of parameters.
 * As such, the message will appear differently depending on what the current locale of the system is. The resource
 * bundle is looked up by the category of the message.
 */
class LocalizableLogMessage extends AbstractLogMessage
{
	//-----------------------------------------------------------------------------------------------------------------
	// INNER
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Should be serializable
	 */
	static final long serialVersionUID = 2639738766016230838L;

	//-----------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	//-----------------------------------------------------------------------------------------------------------------

	private static final Object[] EMPTY_ARRAY = new Object[0];

	//-----------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Token used to fetch the localized message. This field is serialized.
	 */
	private final String mToken;

	/**
	 * Parameters for the message. Parameters that are not serializable java.* objects are converted to Strings.
	 */
	private final Object[] mParams;

	/**
	 * Name of the constants class associated with this message. This field is not serialized.
	 */
	private transient String mClassName;

	/**
	 * Resource bundle wrapper for this message. This field is not serialized.
	 */
	private transient LogResourceBundle mResourceBundle;
	
	/**
	 * Level of this message. This field is not serialized.
	 */
	private transient LogLevel mLevel;

	/**
	 * Full localized message. This field is not serialized.
	 */
	private transient String mMessage;

	//-----------------------------------------------------------------------------------------------------------------
	// PUBLIC
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Creates a localizable log message. 
	 * 
	 * @param timestamp time the message was created
	 * @param category category associated with the message
	 * @param threadName name of the thread on which the log message occurred
	 * @param token unique token for the message
	 * @param params any applicable parameters
	 * @param throwable option stacktrace to associate with the log message
	 * @param source optional source to associate with this message
	 * @see #getResourceBundle
	 */
	public LocalizableLogMessage(final long timestamp, final String category, final String threadName, final String token,
		final Object[] params, final Throwable throwable, final String source)
	{
		// A null level is looked up later from the resource bundle.
		this(timestamp, category, threadName, null, token, params, throwable, source);
	}

	/** Creates a localizable log message with an explicit level */
	LocalizableLogMessage(final long timestamp, final String category, final String threadName, final LogLevel level,
		final String token, final Object[] params, final Throwable throwable, final String source)
	{
		super(timestamp, category, threadName, throwable, source);
		mLevel = level;			// if not null, will override any value configured by resource bundle

		if (token == null || token.length() == 0)
		{
			throw new IllegalArgumentException("token is null or empty");
		}
		mToken = token;
		// A non-null array is used as given, not copied, so the conversion below replaces elements
		// in the caller's array.
		mParams = (params != null) ? params : EMPTY_ARRAY;

		// Convert non-serializable parameters at creation time
		for (int i=0; i<mParams.length; i++)
		{
			final Object param = mParams[i];
			if (param != null)
			{
				final String paramClass = param.getClass().getName();
				// A parameter is kept only when it is Serializable and in a java.* package. An
				// Integer stays; a java.lang.Thread, or a Serializable class from another package,
				// becomes its toString(). Array class names start with "[", so arrays are
				// converted too.
				if (!(param instanceof Serializable) || !paramClass.startsWith("java."))
				{
					// This isn't serializable or it's not a java.* object, so force it to be converted to a String
					mParams[i] = param.toString();
				}
			}
		}
	}

	/**
	 * Returns the token associated with this message
	 * 
	 * @return token used for looking up the message in the resource bundle
	 */
	public String getToken()
	{
		return (mToken);
	}

	/**
	 * Returns the parameter array associated with this message.
	 * 
	 * @return the parameter array
	 */
	public Object[] getParams()
	{
		return (mParams);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// LogMessage
	//-----------------------------------------------------------------------------------------------------------------

	public LogLevel getLevel()
	{
		// mLevel is transient. After deserialization the level therefore comes from the bundle,
		// even if one was passed at construction.
		if (mLevel == null)
		{
			// The lookup uses the class name taken from the category, plus the token.
			mLevel = getResourceBundle().getLevel(getClassName(), mToken);
		}
		return (mLevel);
	}

	public String getMessage()
	{
		if (mMessage == null)
		{
			try
			{
				mMessage = getResourceBundle().getMessage(getClassName(), mToken, mParams);
			}
			catch (final RuntimeException ex)
			{
				// The failure is logged and rethrown. mMessage stays null, so the next call tries
				// again.
				InternalLog.error("Unable to get log message for " + getCategory() + "." + mToken, ex);
				throw (ex);
			}
		}
		return (mMessage);
	}

	public LogMessage localize()
	{
		// Forces the level and message lookups now, giving a copy that no longer needs the bundle.
		return (new RawLogMessage(getTimestamp(), getCategory(), getThreadName(), getLevel(), getMessage(), getThrowable(), getSource()));
	}

	//-----------------------------------------------------------------------------------------------------------------
	// OVERRIDES Object
	//-----------------------------------------------------------------------------------------------------------------

	public String toString()
	{
		// String.valueOf on the array prints its identity form, not its elements. Level and
		// message print as null until first looked up.
		return (super.toString() + ", [" + mToken + "], [" + String.valueOf(mParams) + "], [" + mLevel + "], [" + mMessage + "]");
	}

	//-----------------------------------------------------------------------------------------------------------------
	// INTERNAL
	//-----------------------------------------------------------------------------------------------------------------

	private String getClassName()
	{
		if (mClassName == null)
		{
			final String category = getCategory();
			// This is the last segment of the category: "a.b.Messages" gives "Messages". A
			// category without dots is used whole.
			mClassName = category.substring(category.lastIndexOf('.') + 1);
		}
		return (mClassName);
	}

	protected LogResourceBundle getResourceBundle()
	{
		if (mResourceBundle == null)
		{
			// Looked up once per instance. The field is transient, so it is fetched again after
			// deserialization.
			mResourceBundle = LogResourceBundle.getInstance(getCategory());
		}
		return (mResourceBundle);
	}
}
