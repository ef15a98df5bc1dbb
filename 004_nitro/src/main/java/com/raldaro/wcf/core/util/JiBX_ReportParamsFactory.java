package com.raldaro.wcf.core.util;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX factory class of the ReportParams binding, whose only mapped class is ReportParams (index 0,
 * the element "parameters").
 */
public class JiBX_ReportParamsFactory implements IBindingFactory
{
    private static IBindingFactory m_inst;

    private String[] m_classes = { "com.raldaro.wcf.core.util.ReportParams" };

    /**
     * The access class serves as both unmarshaller and marshaller.
     */
    private String[] m_accessors = { "com.raldaro.wcf.core.util.JiBX_ReportParamsReportParams_access" };

    private String[] m_uris = {
        "",
        "http://www.w3.org/XML/1998/namespace",
        "http://www.w3.org/2001/XMLSchema-instance",
    };

    private String[] m_prefixes = { "", "xml", "xsi" };

    private String[] m_globalNames = { "parameters" };

    private String[] m_globalUris = new String[1];

    private JiBX_ReportParamsFactory() {
        super();
    }

    public IMarshallingContext createMarshallingContext() {
        return new MarshallingContext(m_classes, m_accessors, m_uris, this);
    }

    public IUnmarshallingContext createUnmarshallingContext() {
        return new UnmarshallingContext(1, m_accessors, m_globalUris, m_globalNames, null, this);
    }

    public int getCompilerVersion() {
        return 0x00020000;
    }

    public String getCompilerDistribution() {
        return "jibx_1_1";
    }

    public String[] getNamespaces() {
        return m_uris;
    }

    public String[] getPrefixes() {
        return m_prefixes;
    }

    public String[] getMappedClasses() {
        return m_classes;
    }

    public String[] getElementNamespaces() {
        return m_globalUris;
    }

    public String[] getElementNames() {
        return m_globalNames;
    }

    public int getTypeIndex(String name) {
        return -1;
    }

    /**
     * Get static factory instance for JiBX.
     *
     * @return factory instance
     */
    public static IBindingFactory getInstance() {
        if (m_inst == null) {
            m_inst = new JiBX_ReportParamsFactory();
        }
        return m_inst;
    }
}
