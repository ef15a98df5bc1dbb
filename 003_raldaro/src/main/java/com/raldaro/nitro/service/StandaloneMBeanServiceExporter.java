/*
 * Implements Spring's MBeanExporterListener with empty callbacks, so the exporter's registration
 * and unregistration events are accepted and ignored.
 */
package com.raldaro.nitro.service;

import javax.management.ObjectName;

import org.springframework.jmx.export.MBeanExporterListener;

public class StandaloneMBeanServiceExporter implements MBeanExporterListener
{
    public void mbeanRegistered(ObjectName objectName)
    {
        /* do nothing */
    }
    
    public void mbeanUnregistered(ObjectName objectName)
    {
        /* do nothing */
    }
}
