package com.raldaro.nitro.service.sl.interfaces.derivation;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

import java.sql.Timestamp;
import java.util.List;

/**
 * This interface defines all of the possible attributes of a Derivation definition.
 * It also includes a method to return the list of calculations.
 */

public interface DerivationInfoInterface extends EntityInfo, VersionInfo {
  /** Return the identifying name for the derivation.
   */
  public String getPropertyName();

  /** Return the identifying comments for the derivation.
   */
  public String getComments();

  /** Return the reference to valueType for the cartridge the metric belongs to if the metric belongs to a named type.
   */
  public String getValueType();

  /** Return the reference to the unit for this Derivation.
   */
  public String getUnitName();

  /** Return the reference to the cartridge name the Derivation belongs to
   */
  public String getCartridgeName();

  /** Return the reference to the cartridge version the Derivation belongs to
   */
  public String getCartridgeVersion();
  
  /** Return the list of calculations associated with this derivation
   */
  public List<DerivationCalculationInfoInterface> getCalculationInfoList();
  
  /** Return the lastChanged date
   */
  public Timestamp getLastChanged();
}
