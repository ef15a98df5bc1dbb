/*
 * Named script with a version ID, creation time, user-created flag and cartridge version, which
 * JiBX reads from and writes to XML through the MonitoringPolicies binding. Each instance JiBX
 * method wraps the matching NamedScriptImpl method, pushing this object onto the context's stack
 * for the call and popping it afterwards so the stack stays balanced.
 * JiBX_MonitoringPoliciesPersistableScript_access drives them in order: new instance, then
 * attributes, then content.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.scripting.named.NamedScriptImpl;

import java.sql.Timestamp;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class PersistableScript
  extends NamedScriptImpl
  implements Versionable, CartridgeDeployable, IUnmarshallable, IMarshallable
{
  private String mVersionID;
  private Timestamp mCreatedTimestamp;
  private boolean mIsUserCreated;
  private String mCartridgeVersion;
  /**
   * Names the binding factory class for this type, between pipe delimiters.
   */
  public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

  public void setId(String id)
  {
  }

  public String getVersionID()
  {
    return this.mVersionID;
  }
  
  public void setVersionID(String versionID) {
    this.mVersionID = versionID;
  }
  
  public Timestamp getCreatedTimestamp() {
    return this.mCreatedTimestamp;
  }
  
  public void setCreatedTimestamp(Timestamp createdTimestamp) {
    this.mCreatedTimestamp = createdTimestamp;
  }
  
  /**
   * Only the version ID is cleared; the created timestamp, user flag and cartridge version stay.
   */
  public void clearVersioningInfo() {
    setVersionID(null);
  }
  
  public boolean getIsUserCreated() {
    return this.mIsUserCreated;
  }
  
  public void setIsUserCreated(boolean isUserCreated) {
    this.mIsUserCreated = isUserCreated;
  }
  
  public String getCartridgeVersion() {
    return this.mCartridgeVersion;
  }
  
  public void setCartridgeVersion(String componentVersion) {
    this.mCartridgeVersion = componentVersion;
  }
  
  public static PersistableScript JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException
  {
    // The context is not consulted; the script starts with default field values that the later
    // unmarshal steps fill in.
    return new PersistableScript();
  }

  public final PersistableScript JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException
  {
    ctx.pushTrackedObject(this);
    ((NamedScriptImpl) this).JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
    
    // Pops what was pushed above, so later unmarshal steps do not find this object on top of the
    // stack.
    ctx.popObject();
    return this;
  }

  public final PersistableScript JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx) throws JiBXException
  {
    ctx.pushObject(this);
    ((NamedScriptImpl) this).JiBX_MonitoringPolicies_unmarshal_1_0(ctx);
    
    ctx.popObject();
    return this;
  }

  public void unmarshal(IUnmarshallingContext p1) throws JiBXException
  {
    // Looks up the unmarshaller by index 136, the same index JiBX_getIndex returns, and has it
    // fill this existing object.
    p1.getUnmarshaller(136).unmarshal(this, p1);
  }

  public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException
  {
    ctx.pushObject(this);
    ((NamedScriptImpl) this).JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
    
    ctx.popObject();
  }

  public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ctx) throws JiBXException
  {
    ctx.pushObject(this);
    ((NamedScriptImpl) this).JiBX_MonitoringPolicies_marshal_1_0(ctx);
    
    ctx.popObject();
  }

  public void marshal(IMarshallingContext p1) throws JiBXException
  {
    // Passes the class name along with index 136 so the context can resolve the marshaller for
    // this type.
    p1.getMarshaller(136, "com.raldaro.nitro.service.scripting.PersistableScript").marshal(this, p1);
  }

  /**
   * Must stay in step with the 136 used by marshal and unmarshal and accepted by the access
   * class's isExtension.
   */
  public int JiBX_getIndex() { return 136; }
}
