/*
 * Holds an exported configuration (a list of config items, a version string and a creation date)
 * and maps it to and from XML through JiBX. The instance marshal and unmarshal methods look up the
 * handler the context has registered under this class's name and pass it this object. That handler
 * calls the static helpers here in a fixed order: create or reuse an instance, read the
 * attributes, then read the item content. Writing runs the same way, with attributes first and
 * content second. The item list itself is read and written by JiBX_ReadScript_v1020MungeAdapter.
 */
package com.raldaro.nitro.service.sl.jibx;

import com.raldaro.nitro.upgrade.policy.script.JiBX_ReadScript_v1020MungeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class FoglightConfiguration implements IUnmarshallable , IMarshallable
{
  public ArrayList mConfigItems;
  public String mVersion;
  public Date mCreated;
  /**
   * Names of the JiBX binding factories this class belongs to, separated by '|' characters.
   */
  public static final String JiBX_bindingList = "|com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory|";
  
  public FoglightConfiguration() {
    // Defaults for objects built in code; on unmarshalling, the version and exported-on attributes
    // overwrite both fields.
    mVersion = "1.0.0";
    mCreated = new Date();
  }
  
  public Collection getConfigItems() {
    return mConfigItems;
  }
  
  public void setConfigItems(final Collection configItems) {
    // The list is replaced with a new ArrayList holding the given items, so later changes to the
    // caller's collection do not reach mConfigItems.
    mConfigItems = new ArrayList();
    mConfigItems.addAll(configItems);
  }
  
  public String getVersion() {
    return mVersion;
  }
  
  public void setVersion(final String version) {
    mVersion = version;
  }
  
  public Date getCreated() {
    return mCreated;
  }
  
  public void setCreated(final Date created) {
    mCreated = created;
  }
  
  /**
   * Returns the given object when the handler already has one, and creates a new one only when
   * config is null.
   */
  public static FoglightConfiguration JiBX_MonitoringPolicies_newinstance_1_0(FoglightConfiguration config, final UnmarshallingContext ctx) throws JiBXException {
    if (config == null) {
      config = new FoglightConfiguration();
    }
    return config;
  }

  public static FoglightConfiguration JiBX_MonitoringPolicies_unmarshalAttr_1_0(final FoglightConfiguration config, final UnmarshallingContext ctx) throws JiBXException {
    // The object is pushed for the duration of the reads so the context tracks which object the
    // attributes belong to, and it is popped before returning.
    ctx.pushTrackedObject(config);
    config.mVersion = ctx.attributeText((String)null, "version");
    final String temp = ctx.attributeText((String)null, "exported-on");
    // A null "exported-on" text sets mCreated to null; otherwise the text is parsed as an XML
    // date-time.
    config.mCreated = ((temp == null) ? null : Utility.deserializeDateTime(temp));
    ctx.popObject();
    return config;
  }
  
  public static FoglightConfiguration JiBX_MonitoringPolicies_unmarshal_1_0(final FoglightConfiguration config, final UnmarshallingContext ctx) throws JiBXException {
    ctx.pushObject(config);
    // The current item list, possibly null, is handed to the adapter's newinstance helper, and the
    // list the adapter fills from the element content becomes the new mConfigItems.
    config.mConfigItems = JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_8(JiBX_ReadScript_v1020MungeAdapter.JiBX_ReadScript_v1020_newinstance_1_0(config.mConfigItems, ctx), ctx);
    ctx.popObject();
    return config;
  }
  
  @Override
	public void unmarshal(final IUnmarshallingContext ctx) throws JiBXException {
    // The lookup key is the same string JiBX_getName returns.
    final IUnmarshaller unmarshaller = ctx.getUnmarshaller("com.raldaro.nitro.service.sl.jibx.FoglightConfiguration");
    unmarshaller.unmarshal(this, ctx);
  }
  
  @Override
	public String JiBX_getName() {
    return "com.raldaro.nitro.service.sl.jibx.FoglightConfiguration";
  }
  
  public static void JiBX_MonitoringPolicies_marshalAttr_1_0(final FoglightConfiguration config, final MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(config);
    // Both attributes are written onto the start tag that is still open. The caller must therefore
    // run this helper before closing the start tag and writing content.
    ctx.attribute(0, "version", config.mVersion).attribute(0, "exported-on", Utility.serializeDateTime(config.mCreated));
    ctx.popObject();
  }
  
  public static void JiBX_MonitoringPolicies_marshal_1_0(final FoglightConfiguration config, final MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(config);
    JiBX_ReadScript_v1020MungeAdapter.JiBX_MonitoringPolicies_marshal_1_8(config.mConfigItems, ctx);
    ctx.popObject();
  }
  
  @Override
	public void marshal(final IMarshallingContext ctx) throws JiBXException {
    final IMarshaller marshaller = ctx.getMarshaller("com.raldaro.nitro.service.sl.jibx.FoglightConfiguration");
    marshaller.marshal(this, ctx);
  }

}
