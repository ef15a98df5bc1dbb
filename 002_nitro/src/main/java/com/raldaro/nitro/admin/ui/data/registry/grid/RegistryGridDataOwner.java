package com.raldaro.nitro.admin.ui.data.registry.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.registry.RegistryReferenceValue;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.Collection;
import java.util.Set;

/**
 * Supplies registry grid rows and keeps a cached set of variable names used to detect references
 * to removed variables.
 */
public class RegistryGridDataOwner extends GridDataOwner {

	private static final LogCategory CAT = LogCategory.getInstance(RegistryGridDataOwner.class);
	
	private RegistryServiceInterface registryService;

	//
	// SECURITY SERVICE INSTANCE
	//
	private ISecurityService securityService;
	
	//
	// this member variable will only be used for quick reference determination of '
	// whether or not a global default's reference has been removed.  SEE
	// isGlobalDefaultRemovedReference(rInfo);
	//
	private Collection<String> regVarNames = null;
	
	public RegistryGridDataOwner(){
	}
	
	private GridDataRow makeRow(String id, boolean shouldUpdateRegVarName) {
		RegistryVariableInterface registryV;
		try {
			String variableName = registryService.getVariableNameFromId(id); 

			// regVarNames must already be loaded here, otherwise contains throws and the catch
			// below makes the row null.
			if (shouldUpdateRegVarName){
				//
				// add the variable name to the collection of variable names that represent
				// the complete set of all known variable names in the registry service.
				// 
				if (!regVarNames.contains(variableName)){
					regVarNames.add(variableName);
				}
			}
			
			//
			// get the registry variable from the registry service.
			//
			registryV = (RegistryVariableInterface) registryService.editRegistryVariable(variableName);

			//
			// pass in the registry variable
			//
			return makeRow(registryV);
		}
		catch(Exception e){
			CAT.debug("Exception in makeRow", e);
		}
		return null;
	}
	
	private GridDataRow makeRow(RegistryVariableInterface registryV) {
		try {
			//
			// create registry grid bean
			//
			RegistryGridBean rgBean = new RegistryGridBean(registryV);
			
			//
			// Pass off reference to grid bean for calculating if a global default is a removed reference.
			//
			rgBean.setIsGlobalDefaultRemovedReference(isGlobalDefaultRemovedReference(registryV));
			
			//
			// return reference to the created grid bean.
			//
			return rgBean;
		}
		catch(Exception e){
			CAT.debug("Exception in makeRow", e);
		}
		return null;
	}

	@Override
	protected GridDataRow makeRow(String id) throws RuntimeException {
		return makeRow(id, true);
	}

	/**
	 * 
	 * This is a view specific function (RegistryGridDataOwner) that calculates if the registry info's global default
	 * is indeed referencing a registry var that is inaccessible.
	 * 
	 * @param - the registry info to inspect.
	 * @return - TRUE - the global's default is a reference to an inaccessible reg var. FALSE - otherwise. 
	 */
	private boolean isGlobalDefaultRemovedReference(RegistryVariableInterface rInfo){
		return isRemovedReference(rInfo.getGlobalDefaultValueInfo());
	}

	/**
	 * Checks whether the value references a registry variable that is no longer known.
	 * If the variable names cannot be loaded, the reference is treated as removed.
	 */
	protected boolean isRemovedReference(RegistryValueInfo rvInfo) {
		if (regVarNames == null){
			regVarNames = registryService.getAllRegistryVariableNames();
		}
		// If the service cannot return names, every value counts as a removed reference, even one
		// that is not a reference; this shows a warning rather than hiding a broken link.
		if (regVarNames == null){
			return true;
		}
		if ((rvInfo != null) && (rvInfo.getDefaultValue() != null) && (rvInfo.getDefaultValue() instanceof RegistryReferenceValue)){
			String referencedVarName = ((RegistryReferenceValue) rvInfo.getDefaultValue()).getReferncedVariable();
			// A reference with a null target name is not treated as removed.
			if ((referencedVarName != null) && (!regVarNames.contains(referencedVarName))){
				return true;
			}
		}
		return false;
	}

	@Override
	protected void rowAdded(GridDataRow row) {
		RegistryGridBean myBean = (RegistryGridBean) row;
		String rName = myBean.getName();
		Set<String> referrers = registryService.findReferrers(rName);
		if (referrers != null){
			//
			// remove this registry from its referrer list.
			//
	    	if (referrers.contains(rName)){
	    		// This removes from the set the service returned, so that set is changed in place.
	    		referrers.remove(rName);
	    	}
	    	
	    	//
	    	// iterate through all the referrers and invalidate the row via the 
	    	// registry grid data owner.
	    	//
			if (referrers.size() > 0){
				for (String mName : referrers){
					String varId = registryService.getVariableIdFromName(mName);
					invalidate(varId);
				}
			}
		}
	}
	
	@Override
	protected void addRows() {
		if ((registryService != null) && (hasRows())){
			Collection<RegistryVariableInterface<?>> registryVars = registryService.getAllRegistryVariables();
			
			//
			// get the full set of registry variable names.
			// 
			regVarNames = registryService.getAllRegistryVariableNames();
			if (registryVars != null) {
				for (RegistryVariableInterface<?> rInfo : registryVars) {
					try {
						RegistryGridBean rBean = (RegistryGridBean) makeRow(rInfo);
						
						//
						// add the registry grid bean.
						//
						readRows().add(rBean);
					}
					catch (Exception e) {
						CAT.debug("error creating makeRow for registry",e);
					}
				}
			}
		}
	}

    public void setSecurityService(ISecurityService bean) {
        securityService = bean;
    }

    public ISecurityService getSecurityService() {
		return securityService;
	}

    public void setRegistryService(RegistryServiceInterface registryService){
    	this.registryService = registryService;
    }

	public void updateRegVarNames() {
		regVarNames = registryService.getAllRegistryVariableNames();
	}

	/**
	 * Run after variables are added or removed (after updateRegVarNames) so every row's flag
	 * matches the current name list.
	 */
	public void updateStatus() {
		for (GridDataRow db : getRows()){
			if (db != null){
				RegistryGridBean rGrid = (RegistryGridBean)db;
				rGrid.setIsGlobalDefaultRemovedReference(isRemovedReference(rGrid.getGlobalDefault()));
			}
		}
	}



}
