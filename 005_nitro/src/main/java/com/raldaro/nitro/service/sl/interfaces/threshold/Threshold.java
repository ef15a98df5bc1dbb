package com.raldaro.nitro.service.sl.interfaces.threshold;

import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.TrackingInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

import java.sql.Timestamp;
import java.util.List;

/**
 * A threshold represents an indicator for acceptable values of one of the
 * observation properties of a topology object of a given type. The observation
 * property can be either an enum or a numeric value. Numeric symbol tables are
 * supported, i.e. a symbol table can be used to convert an enum value into a
 * numeric one.
 * <p/>
 * A threshold has zero or more bounds. Each of these has a limit value which is
 * either a constant, a variable, or the results of a baseline metric. This
 * value combined with a comparison operator creates a boolean indicator for
 * whether a value of the given threshold is acceptable.
 */
public interface Threshold extends EntityInfo, TrackingInfo, VersionInfo,
        CartridgeInfo {

    /**
     * Differs in case from any inherited id accessor, so both may be present on the same object.
     */
    String getID();

    /**
     * Gets the topology type to which the threshold can be applied.
     *
     * @return topology type, or <code>null</code> if unknown
     */
    String getTopologyType();

    /**
     * Sets the topology type to which the threshold can be applied.
     *
     * @param topologyType topology type identifier
     */
    void setTopologyType(String topologyType);

    /**
     * Gets the observation property for the topology type to which the
     * threshold is applied.
     *
     * @return topology type property, or <code>null</code> if unknown
     */
    String getObservationProperty();

    /**
     * Sets the observation property for the topology type to which the
     * threshold is applied.
     *
     * @param observationProperty name of a property on the topology type
     */
    void setObservationProperty(String observationProperty);

    /**
     * Gets the enum type used with this property. This value is required by
     * the threshold evaluations in order to determine which symbol table
     * should be used to convert the property value into a number.
     *
     * @return enum type name, or <code>null</code> if the property isn't enum
     * based
     */
    String getEnumType();

    /**
     * Sets the enum type used with this property. See {@link #getEnumType()}
     * for a description of how this attribute is used.
     *
     * @param enumType the enum type id
     */
    void setEnumType(String enumType);

    /**
     * Gets the list of bounds for this threshold.
     *
     * @return the list of bounds for this threshold
     */
    List<ThresholdBound> getBounds();

    /**
     * Adds a bound to this threshold.
     */
    void addBound(ThresholdBound b);

    /**
     * Returns a java.sql.Timestamp, which allows more precision than a plain Date when versions
     * are compared.
     */
    Timestamp getLastChanged();
}
