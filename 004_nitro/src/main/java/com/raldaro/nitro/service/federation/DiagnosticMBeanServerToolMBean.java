/*
 * Management operations of DiagnosticMBeanServerTool: pull remote MBeans as local proxies, list
 * remote names and unregister pulled proxies, each returning a text report.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import javax.management.ObjectName;

/**
 * Diag federated servers and MBeans.
 */
public interface DiagnosticMBeanServerToolMBean extends AbstractNitrogenServiceMBean {

    String diagnosticPullMBeans(ObjectName query, String federationUrlRegEx);

    String diagnosticQueryMBeanNames(ObjectName query);

    String diagnosticUnregisterMBeans(String name);

    String diagnosticUnregisterMBeans();
}
