/*
 * Supplies derivation rows to the grid from the derivation service. addRows loads every
 * derivation, and makeRow(String) loads one by id through editDerivation. Both services are
 * injected through setters. Failures are logged at debug level and swallowed, so a failed lookup
 * gives a null row or a shorter row list instead of an exception.
 */
package com.raldaro.nitro.admin.ui.data.derivation.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInfoInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.Collection;

/**
 * Concrete implementation of GridDataOwner for Derivations.
 * 
 */

public class DerivationGridDataOwner extends GridDataOwner
{
    private static final LogCategory CAT = LogCategory.getInstance( DerivationGridDataOwner.class );
    
    private DerivationServiceInterface derivationService;
    private ISecurityService securityService;
    
    @Override
    protected GridDataRow makeRow( String id )
    {
        try {
            // Any exception here, including one from the bean constructor when a derivation has no
            // calculations, ends in a null row.
            DerivationInfoInterface derivation = derivationService.editDerivation( id );
            return makeRow( derivation );
        }
        catch (Exception e) {
            CAT.debug( "exception in makeRow", e );
            return null;
        }
    }
    
    private GridDataRow makeRow( DerivationInfoInterface derivation )
    {
        return new DerivationGridBean( derivation );
    }
    
    @Override
    protected void addRows()
    {
        // Without an injected service, nothing is loaded.
        if (derivationService == null)
            return;
        if (!hasRows())
            return;
        try
        {
            Collection<DerivationInfoInterface> allDerivations = derivationService.getAllDerivationsInfo();
            if (allDerivations == null)
                return;
            for ( DerivationInfoInterface derivationInfo : allDerivations )
            {
                // The per-item try means one derivation that fails to wrap is skipped while the
                // others are still added.
                try
                {
                    readRows().add( makeRow( derivationInfo ) );
                }
                catch ( Exception e )
                {
                    CAT.debug( "error creating makeRow for id=" + derivationInfo.getId(), e );
                }
            }
        }
        catch ( Exception e )
        {
            CAT.debug( "Exception in addRows", e );
        }
    }

    public void setDerivationService(DerivationServiceInterface der) {
        this.derivationService = der;
    }

    /**
     * Not used in this class; DerivationGridServer.makeServerRow reads it to work out row
     * permissions.
     */
    public void setSecurityService(ISecurityService bean) {
        securityService = bean;
    }

    public ISecurityService getSecurityService() {
        return securityService;
    }
}
