/*
 * Describes a threshold as an entity with version info. It ties a topology type name and an
 * observation property to an enum type and a list of bounds, plus a last-changed timestamp.
 */
package com.raldaro.nitro.service.sl.interfaces.threshold;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

import java.sql.Timestamp;
import java.util.List;

public interface Threshold extends EntityInfo, VersionInfo {
    public String getID();
    public String getTopologyType();
    public void setTopologyType(String topologyType);
    public String getObservationProperty();
    public void setObservationProperty(String observationProperty);
    public String getEnumType();
    public void setEnumType(String enumType);
    public List<ThresholdBound> getBounds();
    public void addBound(ThresholdBound bound);
    public Timestamp getLastChanged();
}
