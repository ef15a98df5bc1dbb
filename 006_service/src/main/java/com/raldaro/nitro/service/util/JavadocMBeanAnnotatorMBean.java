/*
 * Management interface that exposes the annotator's prefix setter and a hook to decorate one
 * MBean's getMBeanInfo() chain on demand.
 */
package com.raldaro.nitro.service.util;

import javax.management.MBeanException;
import javax.management.ObjectName;

/**
 * @see JavadocMBeanAnnotator
 */
public interface JavadocMBeanAnnotatorMBean {

    void setClassNamePrefixes(final String[] prefix);
	
    void overrideGetMBeanInfo(final ObjectName on) throws MBeanException;
}
