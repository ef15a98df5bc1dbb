/*
 * Writes a text dump of every MBean registered with the given server. A header gives the server
 * class and bean count, then each bean gets its name, class, description and the name, description
 * and value of each attribute. An error on one bean or one attribute is logged and the dump moves
 * on. enabled reports true only when a server was supplied.
 */
package com.raldaro.common.support.collectors15;

import com.raldaro.common.support.DataCollector;
import com.raldaro.common.support.Logger;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Collects MBean information. This collector can be activated only if a reference to an {@link MBeanServer} is 
 * available.
 */
public class JMXCollector implements DataCollector {

	private final MBeanServer mBeanServer;
	
	public JMXCollector(MBeanServer beanServer) {
		mBeanServer = beanServer;
	}
	
	public void collect(OutputStream output, Logger logger) throws Exception {
		PrintStream out = new PrintStream(output);
		out.print("MBean server: " + mBeanServer.getClass().getCanonicalName());
		out.println(" (" + mBeanServer.getMBeanCount() + " mbeans)");
		out.println("");
		// A null name and a null query match every registered MBean.
		Set mbeans = mBeanServer.queryNames(null, null);
		Iterator it = mbeans.iterator();
		int index = 0;
		while (it.hasNext()) {
			ObjectName beanName = (ObjectName) it.next();
			try {
				MBeanInfo beanInfo = mBeanServer.getMBeanInfo(beanName);
				// index advances only after getMBeanInfo succeeds, so a failing bean leaves no gap
				// in the numbering.
				out.println("MBean #" + (index++) + ": " + beanName.toString() + " (" + beanInfo.getClassName() + ")");
				out.println("\tMBean Description: " + beanInfo.getDescription());
				MBeanAttributeInfo[] attrs = beanInfo.getAttributes();
				// continue also skips the separator lines at the end of the loop body.
				if (attrs == null)
					continue;
				for (int i = 0; i < attrs.length; i++) {
					
					// MBeanName attributes are skipped
					if (!"MBeanName".equals(attrs[i].getName())) {
						String attrName = attrs[i].getName();
						String attrDesc = attrs[i].getDescription();
						out.println("\t\tAttribute: " + attrName);
						
						// A description equal to the attribute name adds nothing and is left out.
						if (attrDesc != null && !attrName.equals(attrDesc))
							out.println("\t\t\t desc: " + attrDesc);
						
						if (attrs[i].isReadable()) {
							try {
								Object o = mBeanServer.getAttribute(beanName, attrName);
								out.println("\t\t\tvalue: " + o);
							} catch (Exception x) {
								// A failed read logs the error, prints no value line for that
								// attribute, and goes on to the next one.
								logger.error("Could not get attribute " + attrName, x);
							}
						} else {
							out.println("\t\t\tvalue: -- not readable --");
						}
					}
				}				
			} catch (Exception x) {
				logger.error("Could not get MBeanInfo for " + beanName.toString(), x);
			}
			out.println("------------------------------------------------------------------------");
			out.println("");
		}
	}

	public boolean enabled() {
		return mBeanServer != null;
	}

	public String getCollectorName() {
		return "JMX MBean server dump";
	}
	
	public String getSuggestedLocation() {
		return "common" + File.separator + "mbean-info.txt";
	}
}
