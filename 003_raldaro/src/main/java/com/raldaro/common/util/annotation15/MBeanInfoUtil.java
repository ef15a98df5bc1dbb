package com.raldaro.common.util.annotation15;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

/**
 * Fills MBeanInfo descriptions and parameter names from the Javadoc properties files found on the
 * class loader for a class and its supertypes.
 */
public final class MBeanInfoUtil
	implements Debug
{
	private static final LogCategory CAT = LogCategory.getInstance(MBeanInfoUtil.class);

	private static final MBeanParameterInfo[] NO_PARAMS = new MBeanParameterInfo[0];

	/**
	 * Annotate an MBeanInfo with the Javadoc information specified.
	 * @param	srcInfo	
	 * 					MBeanInfo to annotate.
	 * @param	ldr		
	 * 					The class loader used to load the classes in {@code classesAndInterfaces}.
	 * @param	classesAndInterfaces
	 * 					Class hierarchy
	 * @return			The annotated MBeanInfo
	 */
	public static MBeanInfo annotate(final MBeanInfo srcInfo, final ClassLoader ldr,
		final List<Class> classesAndInterfaces)
	{
		// Every failure is logged and the untouched MBeanInfo is returned, so annotation never
		// stops registration.
		try
		{
			// Collect all the Javadocs in the hierarchy and merge them into a single doc. NOTE:
			// methods found earlier in the list take precedence over later ones with the same
			// signature
			JavadocInfo info = null;
			// Each entry is expanded to its own supertypes too, so a shared interface can be
			// loaded more than once; merge drops the repeats.
			for (final Class clazz : classesAndInterfaces)
			{
				final JavadocInfo classInfo = loadAllJavadocInfo(clazz, ldr);
				if (classInfo == null)
					continue;

				if (info == null)
					info = classInfo;
				else
					JavadocInfo.merge(info, classInfo);
			}
			
			// Don't annotate the MBeanInfo if no docs were found
			if (info == null)
				return srcInfo;
			
			// Now actually annotate the input
			return annotate(srcInfo, info);
		}
		catch (final Exception ex)
		{
			CAT.ignoreException("Could not annotate MBeanInfo for: " + srcInfo.getClassName(), ex);
			return srcInfo;
		}
	}

	/**
	 * Annotate an MBeanInfo.
	 * @param	srcInfo	MBeanInfo to annotate.
	 * @param	ldr		Class loader used to load the matching class.
	 * @return			The annotated MBeanInfo
	 */
	public static MBeanInfo annotate(final MBeanInfo srcInfo, final ClassLoader ldr)
	{
		try
		{
			final Class mbeanClass = ldr.loadClass(srcInfo.getClassName());
			// Dynamic MBeans supply their own MBeanInfo and are left unchanged.
			if (DynamicMBean.class.isAssignableFrom(mbeanClass))
				return srcInfo;				// just return dynamic mbean info as is

			final JavadocInfo info = loadAllJavadocInfo(mbeanClass, ldr);
			if (info == null)
				return srcInfo;

			return annotate(srcInfo, info);
		}
		catch (final Exception ex)
		{
			CAT.ignoreException("Could not annotate MBeanInfo for: " + srcInfo.getClassName(), ex);
			return srcInfo;
		}
	}

	private static JavadocInfo loadAllJavadocInfo(final Class clazz, final ClassLoader ldr)
	{
		final List<JavadocInfo> res = new ArrayList<JavadocInfo>();
		final long ts = System.nanoTime();
		addAllJavadocInfo(res, clazz, ldr);

		JavadocInfo merged = null;
		for (final JavadocInfo ji : res)
		{
			if (merged == null)
				merged = ji;			// first
			else
				JavadocInfo.merge(merged, ji);	// merge next
		}

		if (DEBUG) CAT.debug2("loadAllJavadocInfo: " + clazz.getName() + ", nanos: " + (System.nanoTime() - ts));
		return merged;
	}

	/**
	 * Recursively add Javadoc info to the list.
	 * @param	infoList	
	 * 						List to update.
	 * @param	clazz		
	 * 						Class to recursively process.
	 * @param	ldr			
	 * 						Class loader.
	 */
	private static void addAllJavadocInfo(final List<JavadocInfo> infoList, final Class clazz, final ClassLoader ldr)
	{
		// Object is skipped as it has no doc resource; null ends the recursion at the top of a
		// superclass chain or for interfaces.
		if (clazz == null || clazz.getName().equals("java.lang.Object"))
			return;

		// Load a javadoc info for the class, do this first so that children override parent
		// declarations
		addJavadocInfo(infoList, clazz, ldr);	// treat interfaces as classes

		for (final Class ifClass : clazz.getInterfaces())
			addAllJavadocInfo(infoList, ifClass, ldr);

		// Load from parent class
		addAllJavadocInfo(infoList, clazz.getSuperclass(), ldr);
	}

	/**
	 * Loads the javadoc info for clazz and adds to the list.
	 * @param	infoList	
	 * 						List to update.
	 * @param	clazz		
	 * 						Class to process.
	 * @param	ldr			
	 * 						Class loader.
	 */
	private static void addJavadocInfo(final List<JavadocInfo> infoList, final Class clazz, final ClassLoader ldr)
	{
		try
		{
			final String resourceName = JavadocInfo.getStorageFileName(clazz.getName());
			final URL resUrl = ldr.getResource(resourceName);
			if (resUrl == null)
				return;

			final InputStream is = resUrl.openStream();
			// The stream is closed even when parsing fails; the failure is then logged and that
			// class is skipped.
			try
			{
				final JavadocInfo info = new JavadocInfo(is);
				infoList.add(info);
			}
			finally
			{
				is.close();
			}
		}
		catch (final Exception ex)
		{
			CAT.ignoreException("addJavadocInfo: " + clazz.getName() + ": " + ex, ex);
		}
	}

	/**
	 * Annotate an MBeanInfo.
	 * @param	srcInfo	MBeanInfo to annotate.
	 * @param	info	Javadoc information.
	 * @return			The annotated MBeanInfo
	 */
	private static MBeanInfo annotate(final MBeanInfo srcInfo, final JavadocInfo info)
	{
		final MBeanAttributeInfo[] sattr = srcInfo.getAttributes();
		final MBeanAttributeInfo[] attr = new MBeanAttributeInfo[sattr.length];
		for (int i = 0; i < sattr.length;i++)
			attr[i] = annotate(sattr[i], info);

		// Now, annotate the operations
		final MBeanOperationInfo[] soper = srcInfo.getOperations();
		final MBeanOperationInfo[] oper = new MBeanOperationInfo[soper.length];
		for (int i = 0; i < oper.length; i++)
			oper[i] = annotate(soper[i], info);

		// Return new mbean info with updated info
		return new MBeanInfo(srcInfo.getClassName(), info.getDescription(), attr, srcInfo.getConstructors(), oper,
			srcInfo.getNotifications());
	}

	/**
	 * Annotate a Operation object.
	 * @param	oi		Operation
	 * @param	info	Javadoc info.
	 * @return			Annotated operation object.
	 */
	private static MBeanOperationInfo annotate(final MBeanOperationInfo oi, final JavadocInfo info)
	{
		// Construct parameter info
		final MBeanParameterInfo[] sp = oi.getSignature();
		final JavadocInfo.MethodInfo mi = findMethod(info, oi.getName(), oi.getSignature());
		if (mi != null)
		{
			// findMethod only returns a method whose parameter count equals the signature length,
			// so indexing sp by position stays in bounds.
			final MBeanParameterInfo[] params = new MBeanParameterInfo[sp.length];
			int idx = 0;
			for (final JavadocInfo.ParamInfo pi : mi.getParameters())
			{
				final MBeanParameterInfo srcParam = sp[idx];
				// The JMX type is kept from the source; only the name and description come from
				// the Javadoc.
				params[idx] = new MBeanParameterInfo(pi.getName(), srcParam.getType(), pi.getDescription());
				idx++;
			}
			return new MBeanOperationInfo(oi.getName(), mi.getDescription(), params, oi.getReturnType(), oi.getImpact());
		}

		return oi;	// no change
	}

	/**
	 * Determine if a MethodInfo matches the signature specified.
	 * 
	 * @param mi MethodInfo
	 * @param name Method name
	 * @param params Parameter list
	 * @return true if MethodInfo and signature match.
	 */
	private static boolean matches(final JavadocInfo.MethodInfo mi, final String name, final MBeanParameterInfo[] params)
	{
		if (!mi.getName().equals(name))
			return false;
		
		if (mi.getParameters().size() != params.length)
			return false;
		
		int idx = 0;
		for (final JavadocInfo.ParamInfo pi : mi.getParameters())
		{
			// Types are compared as exact strings, so the stored types must use the same form as
			// MBeanParameterInfo.getType().
			if (!pi.getType().equals(params[idx].getType()))
				return false;

			++idx;
		}
		
		return true;
	}

	/**
	 * Copies the Javadoc information into the specific MBeanAttributeInfo.
	 * @param	ai		Attribute info.
	 * @param	info	Javadoc information.
	 * @return			Updated attribute information.
	 */
	private static MBeanAttributeInfo annotate(final MBeanAttributeInfo ai, final JavadocInfo info)
	{
		// Set initial description
		JavadocInfo.MethodInfo mi = findMethod(info, "get" + ai.getName(), NO_PARAMS);
		if (mi == null)
			mi = findMethod(info, "set" + ai.getName(), new MBeanParameterInfo[] {
				new MBeanParameterInfo("", ai.getType(), "")
			});

		if (mi == null)
			mi = findMethod(info, "is" + ai.getName(), NO_PARAMS);

		if (mi == null)
			return ai;	// no change

		return new MBeanAttributeInfo(ai.getName(), ai.getType(), mi.getDescription(), ai.isReadable(),
			ai.isWritable(), ai.isIs());
	}

	/**
	 * Find a matching method in the JavadocInfo.
	 * @param	info	
	 * 					Javadoc information.
	 * @param	name	
	 * 					Name of the method to find.
	 * @param	params	
	 * 					Method signature.
	 * @return			MethodInfo that matches method signature or null if not found.
	 */
	private static JavadocInfo.MethodInfo findMethod(final JavadocInfo info, final String name, final MBeanParameterInfo[] params)
	{
		for (final JavadocInfo.MethodInfo mi : info.getMethods())
		{
			if (matches(mi, name, params))
				return mi;
		}

		return null;
	}
}
