/*
 * Grid server for derivations. It takes its data owner from the application context under
 * "derivation" and its locale from the current DWR request. It filters rows by property name,
 * scoping query or cartridge name and sorts them by name or last scoping query. Each data row is
 * turned into a DerivationGridServerRow carrying read, write and control flags from
 * SecurityHelper.
 */
package com.raldaro.nitro.admin.ui.data.derivation.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInfoInterface;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.Locale;
import java.util.Map;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class DerivationGridServer extends GridServer{

    /**
     * These are the keys of mColumnFilters that filterPasses understands.
     */
    private final static int FILTEROPTION_NAME = 0;
    private final static int FILTEROPTION_DOMAINQUERY = 1;
    private final static int FILTEROPTION_CARTRIDGE = 2;
    
    /**
     * These are the values of getSortColumn that compareRows understands.
     */
    private final static int SORTCOLUMN_NAME = 0;
    private final static int SORTCOLUMN_DOMAINQUERY = 1;
    
    /**
     * Stays English when there is no DWR web context or the request locale cannot be read.
     */
    private Locale locale = Locale.ENGLISH;
    
    private static final LogCategory CAT = LogCategory.getInstance(DerivationGridServer.class);
        
    private static final String[] buttonFlagNames = new String[]{"Delete"};
    
    private static final String[] rowDataNames = new String[]{"Id", "PropertyName"};
    
    public DerivationGridServer()
    {
        mGridDataOwner = getOwnerFromApplicationContext( "derivation" );
        // WebContextFactory.get returns null outside a DWR call, and the default locale is then
        // kept.
        WebContext wContext = WebContextFactory.get();
        if (wContext != null) {
            try {
                locale = wContext.getHttpServletRequest().getLocale();
            }
            catch (Exception e) {
                CAT.debug("error getting locale", e);
            }
        }
        
    }

    @Override
    protected boolean filterPasses( GridDataRow row )
    {
        DerivationGridBean bean = (DerivationGridBean)row;
        
        // A row passes only if every set filter matches. Null filter values and unknown keys are
        // ignored. For example, filters {0:"rate", 2:"core"} need both the property name and the
        // cartridge name to contain their text.
        boolean returnValue = true;   
        
        // Map with column as key and filter string as value
        for (Map.Entry<Integer, String> entry: mColumnFilters.entrySet()) {
            // key is the column constant
            int entKey = entry.getKey();
            String entValue = entry.getValue();
            if (entValue == null)
                continue;
            switch( entKey )
            {
            case FILTEROPTION_NAME:
                if ( !stringContains( bean.getPropertyName(), entValue ) )
                    returnValue = false;
                break;
            // Passes if any calculation's domain query contains the text. A derivation with an
            // empty calculation list therefore fails this filter.
            case FILTEROPTION_DOMAINQUERY:
                boolean isThere = false;
                for (DerivationCalculationInfoInterface cint:bean.getCalculationList()) {
                    if ( stringContains( cint.getDomainQuery(), entValue ) ) {
                        isThere = true;
                        break;
                    }
                }
                if (!isThere)
                    returnValue = false;
                break;
            case FILTEROPTION_CARTRIDGE:
                if ( !stringContains( bean.getCartridgeName(), entValue ) )
                    returnValue = false;                
                break;
            }
            
        }
        
        return returnValue;
    }    
    
    @Override
    protected int compareRows( GridDataRow rowA, GridDataRow rowB )
    {
        int mResult = 0;
        DerivationGridBean bean1 = (DerivationGridBean)rowA;
        DerivationGridBean bean2 = (DerivationGridBean)rowB;

        // Any other sort column leaves mResult at 0, so those rows compare equal.
        switch( getSortColumn() )
        {
            case SORTCOLUMN_NAME:
                mResult = Utility.stringCompare(bean1.getPropertyName(), bean2.getPropertyName());
                break;
            case SORTCOLUMN_DOMAINQUERY:
                // Compares the query of the last calculation as captured when each bean was built.
                mResult = Utility.stringCompare(bean1.getLastScopingQuery(), bean2.getLastScopingQuery());
                break;                
        }
        
        return mResult;
    }    
    
    /**
     * Returns null for a null row or for any failure, after logging it.
     */
    protected GridServerRow makeServerRow(GridDataRow gridDataRow) {
    	if (gridDataRow == null) {
    		CAT.log("makeServerRowNull");
    		return null;
    	}
    	String iiId = null;
    	boolean[] rwc = null;
    	try {    		
        	DerivationGridDataOwner derivationGridDataOwner = (DerivationGridDataOwner)mGridDataOwner;
            ISecurityService securityService = derivationGridDataOwner.getSecurityService();
        	SecurityHelper securityHelper = new SecurityHelper(securityService, locale);
   			iiId = ((DerivationGridBean)gridDataRow).getId();
    		// Elements 0, 1 and 2 are passed as read, write and control, so their order must match
    		// the server row constructor.
    		rwc = securityHelper.canReadWriteControl(iiId);
        	
        	return new DerivationGridServerRow(gridDataRow, locale, rwc[0], rwc[1], rwc[2]);
    	}
    	catch(Exception e) {
    		CAT.log("makeServerRowError", new Object[] {iiId, rwc, String.valueOf(e)}, e );
    		return null;
    	}
    }
    
    public String[] getButtonFlagNames(){
    	// Returns a clone so callers cannot change the shared static array.
    	return buttonFlagNames.clone();
    }

    public String[] getPerRowDataNames()
    {
        return rowDataNames.clone();
    }

    @Override
    public Class<? extends GridServerRow> getServerRowClass()
    {
        return DerivationGridServerRow.class;
    }

    @Override
    public Class<? extends GridDataRow> getRowClass()
    {
        return DerivationGridBean.class;
    }

    public DerivationGridDataOwner getOwner() {
        return (DerivationGridDataOwner)mGridDataOwner;
    }
    
    public Locale getLocale(){
    	return locale;
    }
}
