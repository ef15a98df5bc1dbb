/*
 * Reads and writes a ProcedurePackage as an empty package element in the spi namespace, with all
 * of its data held in attributes. The factory registers this class at index 48 for both
 * directions. On reading it creates the object when none is passed, lets ProcedurePackage read the
 * attributes, and then moves past the end tag. On writing it declares the namespace, lets
 * ProcedurePackage write the attributes, and closes the element empty.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_ProcedureDefsProcedurePackage_access
  implements IUnmarshaller, IMarshaller
{
  public final boolean isPresent(IUnmarshallingContext context)
    throws JiBXException
  {
    // True only when the parser is positioned at a package start tag in the spi namespace.
    return context.isAt("http://www.raldaro.com/xml/ns/spi", "package");
  }
  
  public final Object unmarshal(Object obj, IUnmarshallingContext context)
    throws JiBXException
  {
    if (obj == null) {
      obj = ProcedurePackage.JiBX_ProcedureDefs_newinstance_1_0((UnmarshallingContext)context);
    }
    ProcedurePackage procedurePackage = (ProcedurePackage)obj;
    
    ((UnmarshallingContext)context).parseToStartTag("http://www.raldaro.com/xml/ns/spi", "package");
    ProcedurePackage result = procedurePackage.JiBX_ProcedureDefs_unmarshalAttr_1_0((UnmarshallingContext)context);
    ((UnmarshallingContext)context).parsePastStartTag("http://www.raldaro.com/xml/ns/spi", "package");
    ((UnmarshallingContext)context).parsePastCurrentEndTag("http://www.raldaro.com/xml/ns/spi", "package");
    
    return result;
  }
  
  public final void marshal(Object obj, IMarshallingContext context)
    throws JiBXException
  {
    ProcedurePackage procedurePackage = (ProcedurePackage)obj;
    ((MarshallingContext)context).startTagNamespaces(3, "package", new int[] { 3 }, new String[] { "Procedure" });
    
    procedurePackage.JiBX_ProcedureDefs_marshalAttr_1_0((MarshallingContext)context);
    ((MarshallingContext)context).closeStartEmpty();
  }
  
  public final boolean isExtension(int index)
  {
    // Returns true for every index.
    return true;
  }
}
