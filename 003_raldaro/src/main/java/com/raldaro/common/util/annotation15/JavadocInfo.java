package com.raldaro.common.util.annotation15;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Javadoc text for one class, kept as a flat properties file so it can be loaded at runtime beside
 * the class. Methods are held in insertion order and may repeat a signature; merge() is what skips
 * duplicates.
 */
public class JavadocInfo
{
	// Properties filename suffix
	private static final String FILENAME_SUFFIX = "_JavadocInfo.properties";

	// Properties keys
	private static final String KEY_SEPARATOR		= ".";
	private static final String DESCRIPTION_KEY		= "description";
	/**
	 * Keys of the form "method.<id>" mark each method; the id is the method's name signature when
	 * written by store(), e.g. "start(int;java.lang.String;)".
	 */
	private static final String METHOD_PREFIX		= "method" + KEY_SEPARATOR;
	private static final String METHOD_DESC_PREFIX	= "methodDesc" + KEY_SEPARATOR;
	private static final String PARAM_PREFIX		= "param" + KEY_SEPARATOR;
	private static final String PARAM_DESC_PREFIX	= "paramDesc" + KEY_SEPARATOR;
	private static final String PARAM_TYPE_PREFIX	= "paramType" + KEY_SEPARATOR;

	// Data
	private final String mDescription;
	private final List<MethodInfo> mMethods = new ArrayList<MethodInfo>();

	/**
	 * Creates class information with the given description and no methods.
	 * @param	description	The type description.
	 */
	public JavadocInfo(final String description)
	{
		mDescription = description;
	}	

	/**
	 * Loads class information from the properties input stream.
	 * @param	is	The input stream to read from.
	 * @throws	IOException	Read error.
	 */
	public JavadocInfo(final InputStream is)
		throws IOException
	{
		// Load the properties from the input stream
		final Properties data = new Properties();
		data.load(is);

		// Pull out the description
		mDescription = data.getProperty(DESCRIPTION_KEY);

		// Pull out the methods
		mMethods.clear();
		// Properties iteration order is a hash order, so methods come back in no fixed order
		// regardless of how they were stored.
		for (final Object key : data.keySet())
		{
			final String keyName = (String)key;
			// "methodDesc." and "paramDesc." keys do not start with "method." (their next
			// character is not a dot), so only true method entries reach loadMethod.
			if (keyName.startsWith(METHOD_PREFIX))
			{
				// Must be a method of the form 'method.<logical-id>',
				// extract the logical-id and load the method
				final String methodId = keyName.substring(METHOD_PREFIX.length());
				// A file holding "method." keys but no "description" key still loads; the
				// description is then null.
				mMethods.add(loadMethod(data, methodId));
			}
		}
	}

	/**
	 * Loads the javadoc info for a method from the specified properties.
	 * <p>
	 * The following keys are parsed out of {@code data}: <ul>
	 * <li> {@code method.<method-id>} <li> {@code methodDesc.<method-id>} <li>
	 * {@code param.<method-id>.<param-index>} <li>
	 * {@code paramDesc.<method-id>.<param-index>} <li>
	 * {@code paramType.<method-id>.<param-index>} </ul> where
	 * {@code method-id} is the method id passed in and {@code param-index} counts up from 0.
	 * <p>
	 * Example:
	 * <pre>
	 * method.M1=m1
	 * method.M2=m2
	 * methodDesc.M1=...
	 * methodDesc.M2=...
	 * param.M1.0=p1-first-m1
	 * param.M2.0=p1-first-m2
	 * param.M2.1=p2-second-m2
	 * paramDesc.M1.0=...
	 * paramDesc.M2.0=...
	 * paramDesc.M2.1=...
	 * paramType.M1.0=...
	 * paramType.M2.0=...
	 * paramType.M2.1=...
	 * </pre>
	 * When <code>loadMethod(data, "M2")</code> is executed, a method named {@code m2} with two
	 * parameters will be returned.
	 * @param	data		
	 * 						Properties to read.
	 * @param	methodId	The method logical id to load the method of.
	 * @return				The method information.
	 */
	private static MethodInfo loadMethod(final Properties data, final String methodId)
	{
		final String methodName = data.getProperty(METHOD_PREFIX + methodId);
		final String methodDesc = data.getProperty(METHOD_DESC_PREFIX + methodId);
		
		int paramIdx = 0;
		final List<ParamInfo> params = new ArrayList<ParamInfo>();
		// Parameter indices must be contiguous from 0: a gap such as .0 and .2 with no .1 stops at
		// the gap and drops the later parameters.
		for (;;)
		{
			// Load data for each parameter, the loop terminates when a call to
			// data.getProperty() returns null for a method parameter.
			final String paramId = methodId + KEY_SEPARATOR + (paramIdx++);

			final String paramName = data.getProperty(PARAM_PREFIX + paramId);
			if (paramName == null)
				return new MethodInfo(methodName, methodDesc, params);	// no more parameters

			final String paramDesc = data.getProperty(PARAM_DESC_PREFIX + paramId);
			final String paramType = data.getProperty(PARAM_TYPE_PREFIX + paramId);

			params.add(new ParamInfo(paramName, paramDesc, paramType));
		}
	}
	
	/**
	 * Stores method {@code mi} into {@code data}. See {@link #loadMethod(Properties, String)} for
	 * the keys used.
	 * @param	data	
	 * 					Properties to write to.
	 * @param	mi		Method to write.
	 */
	private static void storeMethod(final Properties data, final MethodInfo mi)
	{
		// Using the signature as the id keeps overloads apart; two methods with the same name and
		// parameter types would write over each other's keys.
		final String methodId = mi.getNameSig();

		// Store the method
		data.setProperty(METHOD_PREFIX + methodId, mi.getName());
		// Properties.setProperty rejects null values, so a method, parameter or type with a null
		// name, description or type makes storing throw.
		data.setProperty(METHOD_DESC_PREFIX + methodId, mi.getDescription());
		
		int paramIdx = 0;
		for (final ParamInfo pi : mi.getParameters())
		{
			final String paramId = methodId + KEY_SEPARATOR + paramIdx++;
			
			// Store the parameter
			data.setProperty(PARAM_PREFIX + paramId, pi.getName());
			data.setProperty(PARAM_DESC_PREFIX + paramId, pi.getDescription());
			data.setProperty(PARAM_TYPE_PREFIX + paramId, pi.getType());
		}
	}

	/**
	 * Stores classes into the specified output stream. See {@link Properties#store(OutputStream, String)}
	 * for more information.
	 * @param	os		The output stream to write to.
	 * @param	comments
	 * 					Comments to write.
	 * @throws	IOException	Write error.
	 */
	public void store(final OutputStream os, final String comments)
		throws IOException
	{
		final Properties data = new Properties();
		// A null class description makes store() throw here for the same reason.
		data.setProperty(DESCRIPTION_KEY, mDescription);

		for (final MethodInfo mi : mMethods)
			storeMethod(data, mi);

		data.store(os, comments);
	}

	/**
	 * Returns the relative file name to use for storing Javadoc information for class
	 * {@code className}.
	 */
	public static String getStorageFileName(final String className)
	{
		// "a.b.C" becomes "a/b/C_JavadocInfo.properties", a class-loader resource path; nested
		// classes keep their '$' unchanged.
		String fileName = className.replace(".", "/");
		fileName += FILENAME_SUFFIX;
		return fileName;
	}

	/**
	 * Returns description for a type.
	 */
	public String getDescription()
	{
		return mDescription;
	}

	/**
	 * Adds a method.
	 */
	public void addMethod(final MethodInfo mi)
	{
		mMethods.add(mi);
	}

	/**
	 * Returns the list of methods.
	 */
	public List<MethodInfo> getMethods()
	{
		return Collections.unmodifiableList(mMethods);
	}

	/**
	 * Adds to 'to' each method of 'from' whose signature is not already present; on a clash the
	 * entry in 'to' wins. Only 'to' changes, and its description is kept. A null 'from' is a
	 * no-op.
	 */
	public static void merge(final JavadocInfo to, final JavadocInfo from)
	{
		if (to == null)
			throw new IllegalArgumentException("Null destination.");

		if (from == null)
			return;

		// copy methods not already present in 'to'
		final Set<MethodInfo> methods = new HashSet<MethodInfo>(to.getMethods());
		for (final MethodInfo mi : from.mMethods)
		{
			if (!methods.contains(mi))
				to.addMethod(mi);
		}
	}

	private static class MemberInfo
	{
		private final String mName;
		private final String mDescription;

		protected MemberInfo(final String name, final String description)
		{
			mName = name;
			mDescription = description;
		}

		/**
		 * Returns member name.
		 */
		public String getName()
		{
			return mName;
		}

		/**
		 * Returns member description.
		 */
		public String getDescription()
		{
			return mDescription;
		}
	}

	public static final class MethodInfo extends MemberInfo
	{
		private final List<ParamInfo> mParameters;
		private final String mNameSig;

		/**
		 * Creates method information and builds its signature from the parameter types.
		 */
		public MethodInfo(final String name, final String description, final List<ParamInfo> parameters)
		{
			super(name, description);

			// The parameter list is copied so later changes to the caller's list do not alter the
			// method or its signature.
			mParameters = Collections.unmodifiableList(new ArrayList<ParamInfo>(parameters));

			// Generate the method signature
			final StringBuffer nameSig = new StringBuffer(getName());
			nameSig.append("(");
			for (final ParamInfo p : mParameters)
			{
				nameSig.append(p.getType());
				nameSig.append(";");
			}
			nameSig.append(")");
			mNameSig = nameSig.toString();
		}

		/**
		 * Returns the list of parameters.
		 */
		public List<ParamInfo> getParameters()
		{
			return mParameters;
		}

		/**
		 * Returns the signature for the method.
		 */
		public String getNameSig()
		{
			return mNameSig;
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * Equality is based on the method signature.
		 */
		@Override
		public boolean equals(final Object o)
		{
			// Equality and hash use only the signature, so descriptions and parameter names play
			// no part in merge or set lookups.
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			final MethodInfo mi = (MethodInfo)o;
			return mNameSig.equals(mi.mNameSig);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode()
		{
			return mNameSig.hashCode();
		}
	}

	public static final class ParamInfo extends MemberInfo
	{
		private final String mType;

		/**
		 * Creates parameter information.
		 */
		public ParamInfo(final String name, final String description, final String type)
		{
			super(name, description);
			mType = type;
		}

		/**
		 * Returns the parameter type.
		 */
		public String getType()
		{
			return mType;
		}
	}
}
