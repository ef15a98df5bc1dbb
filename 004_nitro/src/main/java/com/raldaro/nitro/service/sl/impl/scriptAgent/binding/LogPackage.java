/*
 * Holds a log package's descriptive attributes and its list of properties, together with the
 * methods the JiBX runtime calls to read and write them. Attributes are handled by one pair of
 * methods, which work on the outer start tag. The nested properties element is handled by a
 * separate pair, which expects that element to come next. The public unmarshal and marshal methods
 * do none of this work themselves. They look up the handler registered at index 44, the same index
 * JiBX_getIndex reports, and pass this object to it.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class LogPackage
  implements IUnmarshallable, IMarshallable
{
  /**
   * Remains null until it is set or read in. On reading, an existing list is handed on rather than
   * replaced.
   */
  protected ArrayList<LogProperty> properties;
  protected String contact;
  protected String version;
  protected String displayName;
  protected String name;
  protected String description;
  protected String fileName;
  /**
   * Names the binding factory that this class belongs to.
   */
  public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_LogDefsFactory|";
  
  public ArrayList<LogProperty> getProperties()
  {
    return this.properties;
  }
  
  public void setProperties(ArrayList<LogProperty> properties)
  {
    this.properties = properties;
  }
  
  public String getContact()
  {
    return this.contact;
  }
  
  public void setContact(String contact)
  {
    this.contact = contact;
  }
  
  public String getVersion()
  {
    return this.version;
  }
  
  public void setVersion(String version)
  {
    this.version = version;
  }
  
  public String getDisplayName()
  {
    return this.displayName;
  }
  
  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public String getFileName()
  {
    return this.fileName;
  }
  
  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }
  
  /**
   * Ignores the context and returns a new instance with every field null.
   */
  public static LogPackage JiBX_LogDefs_newinstance_1_0(UnmarshallingContext context)
    throws JiBXException
  {
    return new LogPackage();
  }
  
  public final LogPackage JiBX_LogDefs_unmarshalAttr_1_0(UnmarshallingContext context)
    throws JiBXException
  {
    // Registers this object with the context as the one being filled. It is removed again by
    // popObject before returning.
    context.pushTrackedObject(this);
    Object value;
    if (((value = context.attributeText(null, "xmlns:Log", null)) != null) && (!((String)value).equals("http://www.raldaro.com/xml/ns/spi"))) {
      context.throwException(new StringBuffer().append("Expected constant value \"http://www.raldaro.com/xml/ns/spi\", found \"").append((String)value).append("\"").toString());
    }
    if (((value = context.attributeText(null, "xmlns:xsi", null)) != null) && (!((String)value).equals("http://www.w3.org/2001/XMLSchema-instance"))) {
      context.throwException(new StringBuffer().append("Expected constant value \"http://www.w3.org/2001/XMLSchema-instance\", found \"").append((String)value).append("\"").toString());
    }
    if (((value = context.attributeText(null, "xsi:schemaLocation", null)) != null) && (!((String)value).equals("http://www.raldaro.com/xml/ns/spi/Logs.xsd"))) {
      context.throwException(new StringBuffer().append("Expected constant value \"http://www.raldaro.com/xml/ns/spi/Logs.xsd\", found \"").append((String)value).append("\"").toString());
    }
    // The six data attributes are read by name with no namespace and stored directly in the
    // fields. These calls use the form with no default argument, unlike the three checks above.
    this.contact = context.attributeText(null, "contact");
    this.version = context.attributeText(null, "version");
    this.displayName = context.attributeText(null, "displayName");
    this.name = context.attributeText(null, "name");
    this.description = context.attributeText(null, "description");
    this.fileName = context.attributeText(null, "fileName");
    context.popObject();
    return this;
  }
  
  public final LogPackage JiBX_LogDefs_unmarshal_1_0(UnmarshallingContext context)
    throws JiBXException
  {
    context.pushObject(this);
    context.parsePastStartTag(null, "properties");
    
    // Reuses a list that is already present, and creates one only when the field is null. The
    // result of the list read then replaces the field.
    ArrayList list = this.properties;
    if (list == null) {
      list = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(context);
    }
    this.properties = JiBX_MungeAdapter.JiBX_LogDefs_unmarshal_1_11(list, context);
    context.parsePastCurrentEndTag(null, "properties");
    context.popObject();
    
    return this;
  }
  
  public void unmarshal(IUnmarshallingContext context)
    throws JiBXException
  {
    // Delegates to the unmarshaller the context holds at index 44, which passes this object in to
    // be filled.
    context.getUnmarshaller(44).unmarshal(this, context);
  }
  
  public final void JiBX_LogDefs_marshalAttr_1_0(MarshallingContext context)
    throws JiBXException
  {
    context.pushObject(this);
    // Always writes the three declarations as constants, then the six attributes in the order they
    // are read. All of them use namespace index 0, which is no namespace.
    context.attribute(0, "xmlns:Log", "http://www.raldaro.com/xml/ns/spi").attribute(0, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance").attribute(0, "xsi:schemaLocation", "http://www.raldaro.com/xml/ns/spi/Logs.xsd").attribute(0, "contact", this.contact).attribute(0, "version", this.version).attribute(0, "displayName", this.displayName).attribute(0, "name", this.name).attribute(0, "description", this.description).attribute(0, "fileName", this.fileName);context.popObject();
  }
  
  public final void JiBX_LogDefs_marshal_1_0(MarshallingContext context)
    throws JiBXException
  {
    context.pushObject(this);
    // Wraps the property list in a properties element, mirroring JiBX_LogDefs_unmarshal_1_0.
    // Changing the tag name on only one side would break reading back what was written.
    context.startTag(0, "properties");
    JiBX_MungeAdapter.JiBX_LogDefs_marshal_1_11(this.properties, context);
    context.endTag(0, "properties");
    context.popObject();
  }
  
  public void marshal(IMarshallingContext context)
    throws JiBXException
  {
    // Looks up the marshaller by the same index 44 together with this class name, then hands this
    // object to it.
    context.getMarshaller(44, "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogPackage").marshal(this, context);
  }
  
  public int JiBX_getIndex()
  {
    // Must stay equal to this class's position in the factory class table and to the index used by
    // unmarshal and marshal.
    return 44;
  }
}
