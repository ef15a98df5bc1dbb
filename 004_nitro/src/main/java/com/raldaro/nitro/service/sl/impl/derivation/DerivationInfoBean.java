/*
 * Gives a read-only view of a DerivationInterface: each method forwards to the wrapped derivation
 * and returns its value, and no setters are offered. The derivation is fixed at construction and
 * read again on every getter call.
 */
package com.raldaro.nitro.service.sl.impl.derivation;

import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInfoInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInfoInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInterface;

import java.sql.Timestamp;
import java.util.List;

/**
 *  This class contains the information about a derivation. The
 *  {@link DerivationInfoInterface} only provides "getters".
 */
public class DerivationInfoBean
    implements DerivationInfoInterface
{
    /**
     * Set from the constructor argument. If that argument is null, every getter throws a
     * NullPointerException.
     */
    private DerivationInterface derivation = null;

    /**
     * Construct a DerivationInfoBean for the given DerivationInterface
     * @param original derivation we want information on
     */
    public DerivationInfoBean(DerivationInterface original)
    {
        derivation = original;
    }

    /** {@inheritDoc} */
    public String getId()
    {
        return derivation.getId();
    }

    /** {@inheritDoc} */
    public String getName()
    {
        return derivation.getName();
    }

    /** {@inheritDoc} */
    public boolean hasError()
    {
        return derivation.hasError();
    }

    /**
     * User-created status comes straight from the wrapped derivation.
     */
    public boolean isUserCreated()
    {
        return derivation.isUserCreated();
    }

    public int getRuletteCount()
    {
        // Returns the derivation's count as is. This bean does no counting of its own.
        return derivation.getRuletteCount();
    }

    public String getPropertyName()
    {
        return derivation.getPropertyName();
    }

    /** {@inheritDoc} */
    public String getComments()
    {
        return derivation.getComments();
    }

    /** {@inheritDoc} */
    public String getValueType()
    {
        return derivation.getValueType();
    }

    /** {@inheritDoc} */
    public String getUnitName()
    {
        return derivation.getUnitName();
    }

    /** {@inheritDoc} */
    public String getCartridgeName()
    {
        return derivation.getCartridgeName();
    }

    /** {@inheritDoc} */
    public String getCartridgeVersion()
    {
        return derivation.getCartridgeVersion();
    }

    /** {@inheritDoc} */
    public List<DerivationCalculationInfoInterface> getCalculationInfoList()
    {
        // Returns the derivation's list reference directly, with no copy made here.
        return derivation.getCalculationInfoList();
    }

    /** {@inheritDoc} */
    public String getVersionID()
    {
        return derivation.getVersionID();
    }
    
    /** {@inheritDoc} */
    public Timestamp getLastChanged()
    {
        // The timestamp object is returned exactly as the derivation gives it, without copying.
        return derivation.getLastChanged();
    }
}
