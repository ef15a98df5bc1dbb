package com.raldaro.nitro.service.sl.interfaces.derivation;

import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.TrackingInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

import java.sql.Timestamp;
import java.util.List;

/**
 * Read-only view of a derivation; DerivationInterface extends it with the setters used for
 * editing.
 */
public interface DerivationInfoInterface extends EntityInfo, TrackingInfo, VersionInfo, CartridgeInfo {
    String getPropertyName();

    /**
     * The collection mechanism of the derivation
     * @return
     */
    String getComments();
    
    String getValueType();

    String getUnitName();

    /**
     * One entry per calculation, each with its own trigger mode, so different calculations of one
     * derivation may fire differently.
     */
    List<DerivationCalculationInfoInterface> getCalculationInfoList();

    /**
     * Change time used for versioned lookup; the service retrieves versions by Date through
     * getDerivation and getVersionChanges.
     */
    Timestamp getLastChanged();

     /**
     * @return true if there is at least 1 derivation rulette on this derivation that has an error. Derivation rulettes
     * may fail due to invalid syntax in the expression, or runtime error.
     */
    boolean hasError();

    /**
     * 
     * @return the number of derivation rulettes on this derivation.
     */
    int getRuletteCount();
}
