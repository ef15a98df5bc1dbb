package com.raldaro.nitro.service.sl.interfaces.installer;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

/**
 * This interface defines the accessor methods available on an installer for a cartridge.
 */
public interface InstallerInfoSL  extends EntityInfo {
  
  /** Return the version of this installer.
   */
  public String getVersion();
  
  /** Return the operating system of this installer.
   */
  public String getOS();
  
  /** Return the supported OS versions.
   */
  public String getOSVersion();
  
  /** Return the architecture of this installer.
   */
  public String getArch();
  
  /** Return the locale of this installer.
   */
  public String getInstallerLocale();
  
  /** Return the file name of this installer.
   */
  public String getFilename();
  
  /** Return the cartridge name for the cartridge the installer belongs to.
   */
  public String getCartridgeName();
  
  /** Return the cartridge version for the cartridge the installer belongs to.
   */
  public String getCartridgeVersion();
  
  /** Return the component name for the component the installer belongs to.
   */
  public String getComponentName();
  
  /** Return the component version for the component the installer belongs to.
   */
  public String getComponentVersion();

  /** Return the installer type
   */
  public String getType();
}
