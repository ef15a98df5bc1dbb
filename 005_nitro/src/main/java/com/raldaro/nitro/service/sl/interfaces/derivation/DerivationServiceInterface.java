package com.raldaro.nitro.service.sl.interfaces.derivation;

import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The interface provide services to retrieve, create and maintain derivations (see {@link DerivationInterface}).
 * 
 *
 */
public interface DerivationServiceInterface extends EntityLookupSupport {

    /**
     * Returns read-only info for every derivation; use getDerivation or editDerivation to obtain a
     * modifiable instance.
     */
    Collection<DerivationInfoInterface> getAllDerivationsInfo() throws DerivationServiceException;

    /** 
     * Create a new DerivationCalculationInterface.
     */
    DerivationCalculationInterface createDerivationCalculation();

    /** 
     * Create a new DerivationInterface.
     */
    DerivationInterface createDerivationDefinition() throws DerivationCreateException;

    /** 
     * Persist the derivation.
     */
    DerivationInterface saveDerivation(DerivationInterface derivationInterface) throws DerivationSaveException;

    /** 
     * Delete a derivation.
     */
    public void deleteDerivation(DerivationInterface derivationInterface) throws DerivationDeleteException;

    /**
     * Delete multiple derivations.
     *
     * @param derivationIds
     * @throws DerivationDeleteException
     */
    public void deleteDerivations(Set<String> derivationIds) throws DerivationDeleteException;
    
    /**
     * Looks up a derivation by name and throws DerivationNotFoundException, an unchecked
     * exception, rather than returning null.
     */
    DerivationInterface getDerivation(String derivationName) throws DerivationNotFoundException;

    /**
     * Takes no version date, unlike the overload that looks up a derivation as it stood at a given
     * Date.
     */
    DerivationInterface getDerivationVersion(String derivationName) throws DerivationNotFoundException;
    
    /**
     * Returns the derivation as it stood at the given version date.
     */
    DerivationInterface getDerivation(String derivationName, Date version) throws DerivationNotFoundException;
    
    /**
     * Declares no exceptions, unlike the other lookups by name; it lists the versions changed
     * between start and end.
     */
    List<DerivationInterface> getVersionChanges(String derivationName, Date start, Date end);

    /**
     * Returns an editable instance; changes are persisted only when that instance is passed to
     * saveDerivation.
     */
    DerivationInterface editDerivation(String derivationName)throws DerivationNotFoundException;

    /**
     * Get global rulette diagnostic info for all derivations.
     * 
     * @return complete info.
     */
    DerivationDiagnosticsInfoInterface getDerivationDiagnosticInfo();
}
