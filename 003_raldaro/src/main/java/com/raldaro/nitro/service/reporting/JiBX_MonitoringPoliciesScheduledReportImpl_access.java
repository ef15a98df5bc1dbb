/*
 * Converts ScheduledReportImpl objects to and from an unqualified scheduled-report XML element for
 * the JiBX runtime. Each direction handles the start tag's attributes first, then the element
 * content, then the end tag. The work on each field is passed to static helpers on
 * ScheduledReportImpl.
 */
package com.raldaro.nitro.service.reporting;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesScheduledReportImpl_access implements IUnmarshaller, IMarshaller
{
  public JiBX_MonitoringPoliciesScheduledReportImpl_access()
  {
  }

  /**
   * True only for the exact ScheduledReportImpl class name; a null uri throws
   * NullPointerException.
   */
  public final boolean isExtension(String uri) {
    return !uri.equals("com.raldaro.nitro.service.reporting.ScheduledReportImpl") ? false : true;
  }

  public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
  {
    return ctx.isAt(null, "scheduled-report");
  }

  public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
    throws JiBXException
  {
    UnmarshallingContext ctx = (UnmarshallingContext)ictx;
    com.raldaro.nitro.service.reporting.ScheduledReportImpl inst;
    // A null obj gets a new instance; otherwise obj must be a ScheduledReportImpl or the cast
    // fails.
    if (obj == null) {
      inst = (com.raldaro.nitro.service.reporting.ScheduledReportImpl)com.raldaro.nitro.service.reporting.ScheduledReportImpl.JiBX_MonitoringPolicies_newinstance_1_0(null, ctx);
    } else {
      inst = (com.raldaro.nitro.service.reporting.ScheduledReportImpl)obj;
    }
    ctx.parseToStartTag(null, "scheduled-report");
    // Attributes are read before parsePastStartTag because they belong to the start tag; past it
    // only child content remains.
    inst = com.raldaro.nitro.service.reporting.ScheduledReportImpl.JiBX_MonitoringPolicies_unmarshalAttr_1_0(inst, ctx);
    ctx.parsePastStartTag(null, "scheduled-report");
    inst = com.raldaro.nitro.service.reporting.ScheduledReportImpl.JiBX_MonitoringPolicies_unmarshal_1_0(inst, ctx);
    ctx.parsePastCurrentEndTag(null, "scheduled-report");
    return inst;
  }

  public final void marshal(Object obj, IMarshallingContext ictx)
    throws JiBXException
  {
    MarshallingContext ctx = (MarshallingContext)ictx;
    // Paired with popNamespaces after the end tag.
    ctx.pushNamespaces("com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory");
    com.raldaro.nitro.service.reporting.ScheduledReportImpl inst = (com.raldaro.nitro.service.reporting.ScheduledReportImpl)obj;
    ctx.startTagAttributes(0, "scheduled-report");
    com.raldaro.nitro.service.reporting.ScheduledReportImpl.JiBX_MonitoringPolicies_marshalAttr_1_0(inst, ctx);
    // Ends the start tag, so every attribute must be written before this call.
    ctx.closeStartContent();
    com.raldaro.nitro.service.reporting.ScheduledReportImpl.JiBX_MonitoringPolicies_marshal_1_0(inst, ctx);
    ctx.endTag(0, "scheduled-report");
    ctx.popNamespaces();
  }
}
