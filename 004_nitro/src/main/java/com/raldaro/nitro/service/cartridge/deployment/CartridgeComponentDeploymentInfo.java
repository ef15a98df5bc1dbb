/*
 * Holds one cartridge, one of its components, the component's directory and an optional
 * deploy-file URL, plus a mutable slot where a deployment handler can attach its own data.
 * Equality and hashing use only the cartridge identity, the component identity and the directory,
 * so instances can be collected in sets of deployed components and looked up again from a freshly
 * built instance.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Identity;

import java.net.URL;

/**
 * This is a wrapper of cartridge and component.
 */

public class CartridgeComponentDeploymentInfo {
  private final Cartridge mCartridge;
  private final Component mComponent;
  private final String mComponentDir;
  private final URL mDeployFileURL;
  /**
   * The only mutable field; it is left out of equals and hashCode, so setting it never changes
   * where an instance sits in a hash set.
   */
  private Object mHandlerData;

  /**
   * The asserts only run with assertions enabled; deployFileURL is not checked and may be null.
   */
  public CartridgeComponentDeploymentInfo(Cartridge cartridge, Component component, String componentDir, URL deployFileURL) {
    assert cartridge != null;
    assert component != null;
    assert componentDir != null;

    mCartridge = cartridge;
    mComponent = component;
    mComponentDir = componentDir;
    mDeployFileURL = deployFileURL;
  }

  /**
   * Returns the <code>Identity</code> of the cartridge containing this
   * cartridge component.
   * @return associated cartridge <code>Identity</code>.
   */
  public Identity getCartridgeIdentity() {
    return mCartridge.getIdentity();
  }

  public String getComponentDir() {
    return mComponentDir;
  }

  public Identity getComponentIdentity() {
    return mComponent.getIdentity();
  }

  public URL getDeployFileURL() {
    return mDeployFileURL;
  }

  @Override
  public boolean equals(Object obj) {
    // Comparing exact classes means a subclass instance never equals a base instance, even with
    // the same identities and directory.
    if (obj != null && obj.getClass().equals(getClass())) {
      CartridgeComponentDeploymentInfo ccdi = (CartridgeComponentDeploymentInfo) obj;
      return getCartridgeIdentity().equals(ccdi.getCartridgeIdentity()) && getComponentIdentity().equals(ccdi.getComponentIdentity()) &&
             mComponentDir.equals(ccdi.mComponentDir);
    }
    else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // XOR of the three values that equals compares, so equal instances always hash alike.
    return getCartridgeIdentity().hashCode() ^ getComponentIdentity().hashCode() ^ mComponentDir.hashCode();
  }

  public Cartridge getCartridge() {
    return mCartridge;
  }

  public Component getComponent() {
    return mComponent;
  }

  public Object getHandlerData() {
    return mHandlerData;
  }

  public void setHandlerData(Object handlerData) {
    mHandlerData = handlerData;
  }
  
  @Override
  public String toString() {
    // Shows the identifying names of the cartridge and the component only; the directory is
    // omitted, so two unequal instances can print the same.
    return mCartridge.getIdentity().getIdentfingName() + " -- " + mComponent.getIdentity().getIdentfingName();
  }
}
