/*
 * Pairs a name with an optional value so that script and parameter attributes can be written to
 * XML: the name as an XML attribute and the value as a "value" child element.
 */
package com.raldaro.nitro.upgrade.policy.script;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;

public class LegacyScriptParameterAttribute
{

	  public LegacyScriptParameterAttribute(String name, String value)
	  {
      	super();
		  this.name = name;
		  this.value = value;
	  }

  /**
	   * @return the name
	   */
	  public String getName()
	  {
		  return name;
	  }

  /**
	   * @param name the name to set
	   */
	  public void setName(String name)
	  {
		  this.name = name;
	  }

  /**
	   * @return the value
	   */
	  public String getValue()
	  {
		  return value;
	  }

  /**
	   * @param value the value to set
	   */
	  public void setValue(String value)
	  {
		  this.value = value;
	  }

  private String name;
	private String value;

  /**
   * Writes only the name attribute and skips it when null; the value is written by one of the
   * content methods below.
   */
  public final void JiBX_SaveScript_v1030_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException
  {
      ctx.pushObject(this);
      if (name != null)
      {
          ctx.attribute(0, "name", name);
      }
      ctx.popObject();
  }
      	    public final void JiBX_SaveScript_v1030_marshal_1_0(MarshallingContext ctx) throws JiBXException
      	    {
      		ctx.pushObject(this);
			// Always writes a "value" element as CDATA, and leaves it empty when the value is
			// null.
			ctx.startTag(0, "value");
			if (value != null)
			{
				try { ctx.writeCData(value); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
			}
			ctx.endTag(0, "value");

			ctx.popObject();
      	    }

			public final void JiBX_SaveScript_v1030_marshal_1_1(MarshallingContext ctx) throws JiBXException
			{
				ctx.pushObject(this);

				// Unlike the method above, this leaves out the "value" element entirely when the
				// value is null, and passes the text to the shared adapter.
				if (value != null)
				{
			    String currentValue = value;

					ctx.startTag(0, "value");
					JiBX_MungeAdapter.JiBX_SaveScript_v1030_marshal_1_7(currentValue, ctx);
					ctx.endTag(0, "value");
				}
				ctx.popObject();
			}

}
