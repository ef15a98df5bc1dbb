package com.raldaro.nitro.admin.ui.xwork.support;

import com.opensymphony.xwork2.TextProvider;
import com.opensymphony.xwork2.util.ValueStack;

import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Static helpers and state shared by the transforms. The stack and base are kept per thread,
 * so each request sees its own; they must be set by populateContext before any transform runs.
 */
public class FreemarkerTransformUtils
{
	private static final ThreadLocal<ValueStack> mStack = new ThreadLocal<ValueStack>();
	private static final ThreadLocal<String> mBase = new ThreadLocal<String>();
	private static ServletContext mServletContext = null;



	public static String getVar (@SuppressWarnings("rawtypes") Map args, String variableName, boolean required)
		throws TemplateModelException
	{
		if (args == null)
			throw new TemplateModelException ("No arguments!");

		Object varNameModel = args.get(variableName);
		if (varNameModel == null)
		{
			// A missing optional argument returns null so callers can apply their own default.
			if (required)
				throw new TemplateModelException ("Need an argument named " + variableName);
			else
				return null;
		}

		if (! (varNameModel instanceof TemplateScalarModel))
			throw new TemplateModelException(
				"'var' parameter doesn't evaluate to a string");

		String varName =
			((TemplateScalarModel) varNameModel).getAsString();

		if (varName == null)
			throw new TemplateModelException(
				"'var' parameter evaluates to null string");
		return varName;
	}


	/**
	 * Returns a writer that ignores everything written to it and copies buf to out only on close.
	 */
	public static Writer makeGenericWriter (final StringBuffer buf, final Writer out)
	{
		return new Writer () {
				public void write (char[] cbuf, int off, int len)
					throws IOException
				{ /* NoOp, the output is written from buf on close */ }
				public void close ()
					throws IOException
				{ out.write (buf.toString ()); }
				public void flush ()
					throws IOException
				{ out.flush (); }
			};
	}




	/**
	 * Uses the first TextProvider on the stack root and falls back to def when the stack holds
	 * none. It throws if the stack has not yet been set on this thread.
	 */
	public static String getI18nText (String name, String def)
	{
		String result = def;
		List<Object> values = Collections.emptyList ();
		Iterator<? extends Object> iterator = mStack.get ().getRoot ().iterator ();
		while (iterator.hasNext ())
		{
			Object o = iterator.next ();
			if (o instanceof TextProvider)
			{
				TextProvider tp = (TextProvider) o;
				result = tp.getText (name, def, values, mStack.get ());
				break;
			}
		}
		return result;
	}


	public static String getStackText (String name)
	{return mStack.get ().findString (name);}


	public static void setStack (ValueStack stack)
	{mStack.set (stack);}


	public static ValueStack getStack ()
	{return mStack.get ();}


	public static void setBase (String base)
	{mBase.set (base);}



	public static String getBase ()
	{return mBase.get ();}


	public static void setServletContext (ServletContext servletContext)
	{mServletContext = servletContext;}


	public static ServletContext getServletContext ()
	{return mServletContext;}

}
