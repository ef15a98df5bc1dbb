/*
 * Exposes two standard MBeans as one: a wrapped delegate object described by its own interface,
 * and this subclass described by its MBean interface. The constructor merges both descriptions
 * into a single MBeanInfo and has MBeanInfoUtil annotate it. Attribute reads and writes try the
 * delegate first and fall back to this object when the delegate reports the attribute unknown;
 * operations go to the delegate only when one of its operations matches the name and signature
 * exactly. The bulk attribute methods go through the single-attribute ones and skip any attribute
 * that fails.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.MBeanInfoUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.ReflectionException;
import javax.management.StandardMBean;

public abstract class ExtensibleMBeanProxy extends StandardMBean
{
	private static final LogCategory CAT = LogCategory.getInstance(ExtensibleMBeanProxy.class);

	private final StandardMBean mDelegate;
	private final MBeanInfo mMBeanInfo;

	protected ExtensibleMBeanProxy(Object delegate,
								   Class delegateInterface,
								   String description,
								   Class thisMBeanInterface) throws NotCompliantMBeanException
	{
		super(thisMBeanInterface);
		mDelegate = new StandardMBean(delegate, delegateInterface);
		// The delegate's info is listed first, so when both sides describe an equal attribute or
		// operation, the delegate's copy is the one kept.
		MBeanInfo info = buildMBeanInfo(new MBeanInfo[] { mDelegate.getMBeanInfo(), super.getMBeanInfo() }, description);
		mMBeanInfo = MBeanInfoUtil.annotate(info,
											getClass().getClassLoader(),
											Arrays.asList(new Class[] { getClass(), delegateInterface, thisMBeanInterface }));
	}

	private static MBeanInfo buildMBeanInfo(MBeanInfo[] delegates, String description)
	{
		// The sets rely on the equality of the info objects, so only exact duplicates are dropped;
		// two entries with the same name but a different type or description both stay.
		Set<MBeanAttributeInfo> allAttrs = new HashSet<MBeanAttributeInfo>(4);
		Set<MBeanOperationInfo> allOper = new HashSet<MBeanOperationInfo>(4);

		for (MBeanInfo info : delegates)
		{
			for (MBeanAttributeInfo attr : info.getAttributes())
			{
				if (allAttrs.contains(attr))
				{
					//TODO: throw an exception, trying to redefine existing mbean's attribute 
					continue;
				}
				allAttrs.add(attr);
			}
			for (MBeanOperationInfo oper : info.getOperations())
			{
				if (allOper.contains(oper))
				{
					//TODO: throw an exception, trying to redefine existing mbean's operation 
					continue;
				}
				allOper.add(oper);
			}
		}

		// No constructors or notifications are published, and the class name given is
		// ExtensibleMBeanProxy rather than the concrete subclass.
		return new MBeanInfo(ExtensibleMBeanProxy.class.getName(),
											description,
											allAttrs.toArray(new MBeanAttributeInfo[allAttrs.size()]),
											null,
											allOper.toArray(new MBeanOperationInfo[allOper.size()]),
											null);
	}

	public MBeanInfo getMBeanInfo()
	{
		return mMBeanInfo;
	}

	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		try
		{
			return mDelegate.getAttribute(attribute);
		}
		catch (AttributeNotFoundException ex)
		{
			CAT.ignoreException("Ignoring AttributeNotFoundException on a delegate mbean: " + ex, ex);
			// Only AttributeNotFoundException falls back; any other delegate failure propagates.
			// An attribute defined only by thisMBeanInterface, for example, fails on the delegate
			// and is then read from this object.
			return super.getAttribute(attribute);
		}
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException,
			ReflectionException
	{
		try
		{
			mDelegate.setAttribute(attribute);
		}
		catch (AttributeNotFoundException ex)
		{
			CAT.ignoreException("Ignoring AttributeNotFoundException on a delegate mbean: " + ex, ex);
			super.setAttribute(attribute);
		}
	}

	public AttributeList getAttributes(String[] attributes)
	{
		AttributeList res = new AttributeList();
		for (String attr : attributes)
		{
			try
			{
				// This calls the overridden getAttribute, so each name gets the delegate-then-self
				// lookup; a failing name is left out of the result instead of aborting the whole
				// read.
				Object value = getAttribute(attr);
				res.add(new Attribute(attr, value));
			}
			catch (Exception ex)
			{
				CAT.ignoreException("Ignoring exception in getAttributes: " + ex + ", attr: " + attr, ex);
			}
		}
		return res;
	}

	public AttributeList setAttributes(AttributeList attributes)
	{
		AttributeList res = new AttributeList();
		for (Iterator it = attributes.iterator(); it.hasNext();)
		{
			Attribute attr = (Attribute)it.next();
			// Null entries are skipped, and the returned list holds only the attributes that were
			// set without error.
			if (attr == null)
			{
				continue;
			}
			try
			{
				setAttribute(attr);
				res.add(attr);
			}
			catch (Exception ex)
			{
				CAT.ignoreException("Ignoring exception in setAttributes: " + ex + ", attr: " + attr.getName(), ex);
			}
		}
		return res;
	}

	private static boolean matches(String actionName, String[] signature, MBeanOperationInfo oper)
	{
		if (!actionName.equals(oper.getName()))
		{
			return false;
		}
		MBeanParameterInfo[] params = oper.getSignature();
		// A null signature counts as zero parameters, so a no-argument operation matches whether
		// the caller passes null or an empty array.
		if (params.length != (signature == null ? 0 : signature.length))
		{
			return false;
		}
		for (int i = 0; i < params.length; i++)
		{
			MBeanParameterInfo param = params[i];
			// Types are compared as exact strings, so "int" does not match "java.lang.Integer".
			if (!param.getType().equals(signature[i]))
			{
				return false;
			}
		}
		return true;
	}

	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException
	{
		MBeanInfo info = mDelegate.getMBeanInfo();
		for (MBeanOperationInfo oper : info.getOperations())
		{
			if (matches(actionName, signature, oper))
			{
				// Matching uses the delegate's own MBeanInfo rather than the merged one; any
				// operation it does not match is handed to this object's StandardMBean invoke.
				return mDelegate.invoke(actionName, params, signature);
			}
		}

		return super.invoke(actionName, params, signature);
	}

}
