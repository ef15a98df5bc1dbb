/*
 * Standard MBean whose metadata is rebuilt through MBeanInfoUtil.annotate, given the
 * implementation's class loader and both the implementation class and the MBean interface.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.nitro.util.MBeanInfoUtil;

import java.util.Arrays;

import javax.management.MBeanInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

public class AnnotatedStandardMBean extends StandardMBean
{
    private MBeanInfo mMBeanInfo;

    public AnnotatedStandardMBean(Object implementation, Class mbeanInterface)
            throws NotCompliantMBeanException
    {
        super(implementation, mbeanInterface);
    }

    @Override
    public MBeanInfo getMBeanInfo()
    {
        // Built on the first call and cached in mMBeanInfo; later calls return the cached object
        // without annotating again.
        MBeanInfo info = mMBeanInfo;

        if (info == null) {
            info = super.getMBeanInfo();

            Class implClass = getImplementationClass();
            info = MBeanInfoUtil.annotate(info,
                                          implClass.getClassLoader(),
                                          Arrays.asList(implClass, getMBeanInterface()));
            mMBeanInfo = info;
        }

        return info;
    }
}
