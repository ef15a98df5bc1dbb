/*
 * Presents a delegate object and this subclass as one MBean. The constructor wraps the delegate in
 * its own StandardMBean, merges the delegate's attributes and operations with this object's own,
 * and annotates the merged metadata. Attribute reads and writes try the delegate first and fall
 * back to this object only when the delegate throws AttributeNotFoundException. An operation goes
 * to the delegate when the delegate's metadata lists one with the same name and parameter types,
 * and otherwise runs against this object.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.util.MBeanInfoUtil;

import java.util.Arrays;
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

/**
 * Implementation of an extensible MBean.
 *
 */
public abstract class ExtensibleMBeanProxy extends StandardMBean {
    private static final LogCategory CAT =
            LogCategory.getInstance(ExtensibleMBeanProxy.class);

    /**
     * Wraps the delegate object so it can be reached through the generic attribute and invoke
     * calls.
     */
    private final StandardMBean  mDelegate ;
    private final MBeanInfo mMBeanInfo;

    protected ExtensibleMBeanProxy(Object delegate, 
            Class delegateInterface, 
            String description,
            Class thisMBeanInterface
    ) throws NotCompliantMBeanException {
        // Must come first; it makes this object serve as the implementation of thisMBeanInterface,
        // which is the fallback target for every call.
        super(thisMBeanInterface);
        mDelegate = new StandardMBean(delegate, delegateInterface);
        // The delegate's metadata comes first in the array, but both sets are filled the same way,
        // so any duplicate is simply kept once.
        MBeanInfo info = buildMBeanInfo(new MBeanInfo[]{
                mDelegate.getMBeanInfo(),
                super.getMBeanInfo()
                }, description);
        mMBeanInfo = MBeanInfoUtil.annotate(
                info, 
                this.getClass().getClassLoader(), 
                Arrays.asList(new Class[] {
                        this.getClass(),
                        delegateInterface,
                        thisMBeanInterface
                }));                
    }
    
    private static MBeanInfo buildMBeanInfo(MBeanInfo[] delegates, String description) {
        // Duplicates are judged by equals on the info objects, so two attributes with the same
        // name but different descriptions or types are both kept.
        Set<MBeanAttributeInfo> allAttrs = CollectionFactory.getSet();
        Set<MBeanOperationInfo> allOper = CollectionFactory.getSet();
        for (MBeanInfo info : delegates) {
            for (MBeanAttributeInfo attr : info.getAttributes()) {
                if (!allAttrs.contains(attr)) {
                    allAttrs.add(attr);
                }
            }
            for (MBeanOperationInfo oper : info.getOperations()) {
                if (!allOper.contains(oper)) {
                    allOper.add(oper);
                }
            }
        }
        // The reported class name is always ExtensibleMBeanProxy, not the subclass, and the info
        // lists no constructors or notifications.
        return new MBeanInfo(
            ExtensibleMBeanProxy.class.getName(),
            description,
            allAttrs.toArray(new MBeanAttributeInfo[allAttrs.size()]),
            null,
            allOper.toArray(new MBeanOperationInfo[allOper.size()]),
            null
        );     
    }
    
    @Override
    public MBeanInfo getMBeanInfo() {
        // Returns the metadata merged in the constructor rather than the superclass's own, so
        // clients see both interfaces.
        return mMBeanInfo;
    }
    
    @Override
    public Object getAttribute(String attribute) 
        throws AttributeNotFoundException, MBeanException, ReflectionException 
    {
        try {
            return mDelegate.getAttribute(attribute);
        } catch (AttributeNotFoundException ex) {
            CAT.ignoreException("Ignoring AttributeNotFoundException on a " +
                    "delegate mbean: " + ex, ex);
            // If this object lacks the attribute too, its AttributeNotFoundException reaches the
            // caller.
            return super.getAttribute(attribute);
        }
    }
    
    @Override
    public void setAttribute(Attribute attribute) 
        throws AttributeNotFoundException, InvalidAttributeValueException, 
        MBeanException, ReflectionException
    {
        try {
            mDelegate.setAttribute(attribute);
        } catch (AttributeNotFoundException ex) {
            CAT.ignoreException("Ignoring AttributeNotFoundException on a " +
                "delegate mbean: " + ex, ex);
            super.setAttribute(attribute);
        }
    }
    
    @Override
    public AttributeList getAttributes(String[] attributes) {
        // Failed names are logged and left out, so the returned list can be shorter than the
        // request, and callers must match entries by name.
        AttributeList res = new AttributeList();
        for (String attr:attributes) {
            try {
                Object value = getAttribute(attr);
                res.add(new Attribute(attr, value));
            } catch (Exception ex) {
                CAT.ignoreException("Ignoring exception in getAttributes: " 
                    + ex + ", attr: " + attr, ex);
            }
        }
        return res;
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList res = new AttributeList();
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            Attribute attr = (Attribute)it.next();
            // Null entries are skipped, and the result holds the submitted Attribute objects, not
            // values read back afterwards.
            if (attr == null)
                continue;
            try {
                setAttribute(attr);
                res.add(attr);
            } catch (Exception ex) {
                CAT.ignoreException("Ignoring exception in setAttributes: " 
                    + ex + ", attr: " + attr.getName(), ex);
            }
        }
        return res;
    }

    
    private static boolean matches(String actionName, String[] signature, MBeanOperationInfo oper) {
        if (!actionName.equals(oper.getName())) {
            return false;
        }
        MBeanParameterInfo[] params = oper.getSignature();
        // A null signature counts as zero parameters. For example, "reset" with a null signature
        // matches a no-argument reset, and the signature {"int"} matches only a reset whose one
        // parameter type name is exactly "int".
        if (params.length != (signature == null ? 0 : signature.length)) {
            return false;
        }
        for (int i=0; i<params.length; i++) {
            MBeanParameterInfo param = params[i];
            if (!param.getType().equals(signature[i])) {
                return false;
            }
        }
        return true;
    }
    @Override
    public Object invoke(String actionName, Object[] params, String[] signature)
        throws MBeanException, ReflectionException
    {
        // Only the delegate's own metadata is checked, so an operation that both interfaces
        // declare is always run on the delegate.
        MBeanInfo info = mDelegate.getMBeanInfo();
        for (MBeanOperationInfo oper : info.getOperations()) {
            if (matches(actionName, signature, oper)) {
                return mDelegate.invoke(actionName, params, signature);
            }
        }
        return super.invoke(actionName, params, signature);
    }
}
