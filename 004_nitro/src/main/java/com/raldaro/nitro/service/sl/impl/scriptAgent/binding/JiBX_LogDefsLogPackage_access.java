/*
 * Reads and writes one LogPackage as a "package" element with no namespace, handing attribute and
 * content work to methods on LogPackage. unmarshal makes a new LogPackage only when no object is
 * supplied, then reads the attributes, the content and the end tag in that order; marshal writes
 * those same three parts in the same order.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_LogDefsLogPackage_access implements IUnmarshaller, IMarshaller {

  public final boolean isPresent(IUnmarshallingContext ctx)  throws JiBXException {
    return ctx.isAt(null, "package");
  }

  public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
    if (obj == null) {
      obj = LogPackage.JiBX_LogDefs_newinstance_1_0((UnmarshallingContext)ictx);
    } 
    LogPackage inst = (LogPackage)obj;
    UnmarshallingContext ctx = (UnmarshallingContext)ictx;
    ctx.parseToStartTag(null, "package");
    // Attributes must be read while the parser is still on the start tag; parsePastStartTag then
    // moves on to the content.
    inst = inst.JiBX_LogDefs_unmarshalAttr_1_0(ctx);
    ctx.parsePastStartTag(null, "package");
    inst = inst.JiBX_LogDefs_unmarshal_1_0(ctx);
    ctx.parsePastCurrentEndTag(null, "package");
    return inst;
  }

  public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
    LogPackage inst = (LogPackage)obj;
    MarshallingContext ctx = (MarshallingContext)ictx;
    ctx.startTagAttributes(0, "package");
    inst.JiBX_LogDefs_marshalAttr_1_0(ctx);
    ctx.closeStartContent();
    inst.JiBX_LogDefs_marshal_1_0(ctx);
    ctx.endTag(0, "package");
  }

  public final boolean isExtension(int index) {
    return true;
  }
}
