package com.raldaro.nitro.service.sl.impl.derivation;

import com.raldaro.nitro.service.derivation.ComplexDerivationDefinition;
import com.raldaro.nitro.service.derivation.DerivationCalculation;
import com.raldaro.nitro.service.derivation.DerivationDefinitionException;
import com.raldaro.nitro.service.derivation.DerivationDefinitionNotFoundException;
import com.raldaro.nitro.service.derivation.DerivationServiceMBean;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.impl.AbstractServiceBean;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCreateException;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationDeleteException;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInfoInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationSaveException;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationServiceException;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationServiceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class implements the derivation service methods
 */
public class DerivationServiceBean extends AbstractServiceBean implements DerivationServiceInterface
{
    private DerivationServiceMBean mDerivationService;

    /**
     * <b>Purpose:</b><br>
     * Get all derivations.
     * 
     * @return Collection of all the derivations defined in the system
     * @throws DerivationServiceException
     */
    public Collection<DerivationInfoInterface> getAllDerivationsInfo() throws DerivationServiceException
    {
        // getAll returns a raw collection; the cast is unchecked and holds only if every element
        // is a ComplexDerivationDefinition.
        @SuppressWarnings("unchecked")
        Collection<ComplexDerivationDefinition> allDerivations = mDerivationService.getAll();

        // Elements are added as they are, since ComplexDerivationDefinition already implements
        // DerivationInfoInterface, and the list is presized to avoid regrowth.
        Collection<DerivationInfoInterface> allDerivationsInfo = new ArrayList<DerivationInfoInterface>(allDerivations.size());
        for (ComplexDerivationDefinition derivation : allDerivations)
        {
            allDerivationsInfo.add(derivation);
        }

        return allDerivationsInfo;
    }

    /**
     * <b>Purpose:</b><br>
     * Create a derivation calculation.
     * 
     * @return An empty DerivationCalculationInterface
     */
    public DerivationCalculationInterface createDerivationCalculation()
    {
        // Built locally rather than by the MBean, so it has no persisted state until it is saved
        // as part of a derivation.
        return new DerivationCalculation();
    }

    /**
     * <b>Purpose:</b><br>
     * Create a derivation definition
     * 
     * @return a new DerivationInterface
     */
    public DerivationInterface createDerivationDefinition() throws DerivationCreateException
    {
        return mDerivationService.createDerivationDefinition();
    }

    /**
     * <b>Purpose:</b><br>
     * Save a derivation
     * 
     * @param derivation The Derivation information within a wrapper. Should contain the ComplexDerivationDefinition as it's entity object
     * @return the DerivationInterface filled with the saved ComplexDerivationDefinition
     */
    @Auditable
    public DerivationInterface saveDerivation(DerivationInterface derivation) throws DerivationSaveException
    {
        try
        {
            // Only ComplexDerivationDefinition entities can be saved; any other entity object
            // throws ClassCastException, which is not turned into DerivationSaveException.
            ComplexDerivationDefinition di = (ComplexDerivationDefinition) derivation.getEntityObject();
            return mDerivationService.save(di);
        }
        catch (DerivationDefinitionException e)
        {
            // Keeps the cause's message as well as the cause so callers see the definition error
            // text.
            throw new DerivationSaveException(e.getMessage(), e);
        }
    }

    /**
     * <b>Purpose:</b><br>
     * Delete derivations from the system
     * 
     * @param derivationIds Set of IDs that should be deleted
     */
    @Auditable
    public void deleteDerivations(Set<String> derivationIds) throws DerivationDeleteException
    {
        try
        {
            // Deletes one at a time and stops at the first failure, so earlier IDs stay deleted
            // and later ones are not attempted.
            for (String id : derivationIds)
            {
                mDerivationService.delete(id);
            }
        }
        catch (DerivationDefinitionException e)
        {
            throw new DerivationDeleteException(e);
        }
    }

    /**
     * <b>Purpose:</b><br>
     * Retrieve a single derivation for edit purposes
     * 
     * @param derivationId ID of the derivation we want to edit
     * @return The requested DerivationInterface
     * @throws DerivationNotFoundException if no derivation exists the given derivationID
     * @see DerivationServiceBean#getDerivation(String)
     */
    public DerivationInterface editDerivation(String derivationId) throws DerivationNotFoundException
    {
        try
        {
            return mDerivationService.get(derivationId);
        }
        catch (DerivationDefinitionNotFoundException e)
        {
            throw new DerivationNotFoundException(e);
        }
    }

    /**
     * <b>Purpose:</b><br>
     * Retrieve a single derivation for non edit purposes
     * 
     * @param derivationId ID of the derivation we want
     * @return The requested DerivationInterface
     * @throws DerivationNotFoundException if the derivation for the given derivationId cannot be found
     * @see DerivationServiceBean#editDerivation(String)
     */
    // TODO it's not clear right now what difference there is between "get derivation" and the "edit derivation" functions. both return the current
    // definition
    public DerivationInterface getDerivation(String derivationId) throws DerivationNotFoundException
    {
        // Delegates to editDerivation, so both calls return the same object and throw the same
        // exceptions.
        return editDerivation(derivationId);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.raldaro.nitro.service.sl.impl.derivation.DerivationServiceBean#getDerivationVersion(java.lang.String)
     */
    public DerivationInterface getDerivationVersion(String versionId) throws DerivationNotFoundException
    {
        try
        {
            return mDerivationService.getVersion(versionId);
        }
        catch (DerivationDefinitionNotFoundException e)
        {
            throw new DerivationNotFoundException(e);
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.raldaro.nitro.service.sl.impl.derivation.DerivationServiceBean#getDerivationVersion(java.lang.String)
     */
    public DerivationInterface getDerivation(String derivationId, Date specificTime) throws DerivationNotFoundException
    {
        try
        {
            return mDerivationService.get(derivationId, specificTime);
        }
        catch (DerivationDefinitionNotFoundException e)
        {
            throw new DerivationNotFoundException(e);
        }
    }

    /**
     * wraps the version collection to a List of DerivationInterface.
     * 
     * @param derivationId
     * @param startTime
     * @param endTime
     */
    @SuppressWarnings("unchecked")
    public List<DerivationInterface> getVersionChanges(String derivationId, Date startTime, Date endTime) throws DerivationNotFoundException
    {
        List<DerivationInterface> returnList = new ArrayList<DerivationInterface>();

        // Each element is cast to ComplexDerivationDefinition; another type throws
        // ClassCastException instead of DerivationNotFoundException.
        Iterator iterator = mDerivationService.getVersionChanges(derivationId, startTime, endTime).iterator();

        while (iterator.hasNext())
        {
            DerivationInterface derivation = (ComplexDerivationDefinition) iterator.next();
            returnList.add(derivation);
        }

        return returnList;

    }

    /** {@inheritDoc} */
    public void setDerivationServiceMBean(DerivationServiceMBean derivationService)
    {
        mDerivationService = derivationService;
    }

    /** {@inheritDoc} */
    @Override
    protected EntityInfo wrap(Object object) throws FinderException
    {
        try
        {
            // A failed cast is turned into a FinderException by the catch below; a null argument
            // casts to null and is returned as null.
            return (ComplexDerivationDefinition) object;
        }
        catch (Exception e)
        {
            throw new FinderException(e);
        }
    }

    /**
     * {@inheritDoc}
     * @throws ServiceLayerException 
     */
    public EntityInfo getByID(String id) throws ServiceLayerException
    {
        // Lookup by ID shares the edit path, so a missing ID surfaces as
        // DerivationNotFoundException.
        return editDerivation(id);
    }
}
