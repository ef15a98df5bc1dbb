package com.raldaro.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Add some localization support to the wrapping exception.
 *
 * *<p>PUBLISHED<p>*
 * 
 */
public class LocalizableException
extends WrappingException
{

	/**
	 * Constructor used for simple strings with no parameters.
	 * This form should be used with caution as casual i18n errors
	 * typically creep into the application this way.
	 */
	public LocalizableException(final String token)
	{
		this(token, (Object[])null);
	}

	/**
	 * Constructor used where a single string replacement must occur
	 *
	 * This overloaded version of the constructor can trick developers
	 * into accidentally calling the (String, Object[]) version and
	 * dropping the stack trace on the floor.
	 */
	public LocalizableException(final String token, final String arg0)
	{
		this(token, new Object[]{ arg0 });
	}

	
	/**
	 * @param token  the token to use to look up the localized message
	 * @param args  a Object[] providing the arguments for the token
	 */
	public LocalizableException(final String token, final Object[] args)
	{
		this(token, args, (Throwable) null);
	}

	/**
	 * Constructor used for simple strings with no parameters.
	 * This form should be used with caution as casual i18n errors
	 * typically creep into the application this way.
	 *
	 * @param token        the token to use to look up the localized message
	 * @param causedBy     the cause exception
	 */
	public LocalizableException(final String token, final Throwable causedBy)
	{
		this(token, (Object[])null, causedBy);
	}

	/**
	 * Constructor used where a single string replacement must occur.
	 *
	 * @param token        the token to use to look up the localized message
	 * @param arg0         the String parameter
	 * @param causedBy     the cause exception
	 */
	public LocalizableException(final String token, final String arg0, final Throwable causedBy)
	{
		this(token, new Object[]{ arg0 }, causedBy);
	}
	
	
	/**
	 * Configure the exception based on the exception used for configuration.
	 * <p/>
	 * A resource bundle is required; its name is the class name of
	 * this instance followed by {@code Resources}.
	 *
	 * @param token        the token to use to look up the localized message
	 * @param args         a Object[] providing the arguments for the token
	 * @param causedBy     the cause exception
	 */
	public LocalizableException(final String token, final Object[] args, final Throwable causedBy)
	{
		super(null, causedBy);

		// The arguments are copied defensively here and again in getArgs, so later changes to the
		// caller's array do not alter the message.
		mArgs = copyArray(args);
		
		// The bundle name comes from the runtime class, so each subclass needs its own Resources
		// bundle unless it uses a constructor taking a source class.
		mBundleName = new StringBuffer().append(getClass().getName()).append("Resources").toString();
		mToken = token;
	}

	/**
	 * Configure the exception based on the exception used for configuration.
	 *
	 * <p/>
	 * A resource bundle is required; its name is the name of the
	 * source class followed by <code>Resources</code>.
	 *
	 * @param source       the source of the resource bundle
	 * @param token        the token to use to look up the localized message
	 * @param args         a Object[] providing the arguments for the token
	 */
	public LocalizableException(final Class source, final String token, final Object[] args)
	{
		super(null);

		mArgs = copyArray(args);
		
		mBundleName = new StringBuffer().append(source.getName()).append("Resources").toString();
		mToken = token;
	}

	/**
	 * Configure the exception based on the exception used for configuration.
	 *
	 * <p/>
	 * A resource bundle is required; its name is the name of the
	 * source class followed by <code>Resources</code>.
	 *
	 * @param source       the source of the resource bundle
	 * @param token        the token to use to look up the localized message
	 * @param args         a Object[] providing the arguments for the token
	 * @param causedBy     the cause exception
	 */
	public LocalizableException(final Class source, final String token, final Object[] args, final Throwable causedBy)
	{
		super(null, causedBy);

		mArgs = copyArray(args);

		mBundleName = new StringBuffer().append(source.getName()).append("Resources").toString();
		mToken = token;
	}

	/**
	 * Return the name of the bundle this exception is using.
	 *
	 * @return the bundle name
	 */
	public String getBundleName()
	{
		return mBundleName;
	}

	/**
	 * Return the token used by the exception
	 * 
	 * @return the Exception's token
	 */
	public String getToken()
	{
		return mToken;
	}

	/**
	 * The arguments for the token.
	 *
	 * @return Object[] of the arguments
	 */
	public Object[] getArgs()
	{
		return copyArray(mArgs);
	}


	/**
	 * Get the non-localized version of the message
	 *
	 * @return  The English message.
	 */
	@Override
	public String getMessage()
	{
		// The message is formatted lazily and cached; the fields are transient, so a deserialized
		// instance rebuilds them from the bundle on first use.
		if(mMessage == null)
		{
			// the bundle is loaded with this class's own class loader
			mMessage = getLocalizedMessage(mBundleName, mToken, mArgs, Locale.CANADA, getClass().getClassLoader());
		}

		return mMessage;
	}

	/**
	 * Get the localized version of the message
	 *
	 * @return  The localized version of the message
	 */
	@Override
	public String getLocalizedMessage()
	{
		if(mLocalizedMessage == null)
		{
			// the bundle is loaded with this class's own class loader
			mLocalizedMessage = getLocalizedMessage(mBundleName, mToken, mArgs, Locale.getDefault(), getClass().getClassLoader());
		}

		return mLocalizedMessage;
	}

	private static String getLocalizedMessage(final String bundleName, final String token, final Object[] args, final Locale locale, final ClassLoader loader)
	{
		final ResourceBundle rb = ResourceBundle.getBundle(bundleName, locale, loader);
		String message = rb.getString(token);

		// Without arguments the bundle text is returned unformatted, so quotes and braces in it
		// are not treated as MessageFormat syntax; with arguments they are.
		if(args != null)
		{
			final MessageFormat format = new MessageFormat(message);
			format.setLocale(locale);

			final StringBuffer sb = new StringBuffer(message.length());
			format.format(args, sb, null);
			message = sb.toString();
		}

		return message;
	}

	private Object[] copyArray(final Object[] input)
	{
		if(input == null)
		{
			return null;
		}
		final Object[] set = new Object[input.length];
		System.arraycopy(input, 0, set, 0, input.length);
		return set;
	}

	private final String mBundleName;
	private final String mToken;
	private final Object[] mArgs;

	private transient String mMessage;
	private transient String mLocalizedMessage;

	private static final long serialVersionUID = 1L;
}
