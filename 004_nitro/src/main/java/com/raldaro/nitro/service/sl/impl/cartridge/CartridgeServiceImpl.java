/*
 * Adapts the cartridge management bean to the service-layer cartridge interface. Installing,
 * enabling, disabling and uninstalling are passed to the bean, and lookups turn the bean's
 * identities and cartridges into CartridgeInfoImpl or CartridgeImpl views, each paired with a
 * status fetched from the bean. Most methods catch CartridgeException and rethrow it as
 * CartridgeServiceException, so callers see one exception type. Incompatibility within a set is
 * worked out here by comparing each cartridge's incompatible rules with the other members of the
 * set. The bean must be injected through setCartridgeServiceMBean first, since any method that
 * reaches it would otherwise fail with a NullPointerException.
 */
package com.raldaro.nitro.service.sl.impl.cartridge;

import com.raldaro.nitro.service.cartridge.CartridgeServiceMBean;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.cartridge.api.CartridgeList;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.cartridge.api.DeploymentResult;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.Incompatible;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.impl.AbstractServiceBean;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeDeploymentResult;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceException;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;

import java.io.File;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CartridgeServiceImpl extends AbstractServiceBean implements CartridgeServiceSL {

	/**
	 * The single collaborator for cartridge work; it is set once by injection and read by the
	 * lookups and actions here.
	 */
	protected CartridgeServiceMBean mCartridgeServiceMBean;
     
    @Auditable
	public DeploymentResult installCar(String serverLocalCarFile)
			throws CartridgeServiceException {
		try {
			return this.mCartridgeServiceMBean.installCartridge(serverLocalCarFile);
		} catch (CartridgeException e) {
			throw new CartridgeServiceException(e);
		}
	}

    /**
     * Installs from the file's absolute path through the string overload, so both forms report the
     * same deployment result and wrap failures the same way.
     */
    @Auditable
    public CartridgeDeploymentResult installCar(File cartridgeFile) throws CartridgeServiceException {
        return installCar(cartridgeFile.getAbsolutePath());
    }

    @Auditable
    public CartridgeDeploymentResult enableCartridge(String cartridgeID) {
        return activateCartridge(cartridgeID);
    }

    @Auditable
    public CartridgeDeploymentResult enableCartridges(Collection<String> cartridges, boolean enableDependencies) {
        return activateCartridges(cartridges, enableDependencies);
    }

    @Auditable
    public CartridgeDeploymentResult disableCartridge(String cartridgeID) {
        return deactivateCartridge(cartridgeID);
    }
    
	/**
	 * Activation and deactivation declare no checked exception and return the bean's
	 * DeploymentResult as is; enableCartridge and disableCartridge reach the bean through these
	 * two.
	 */
	public DeploymentResult activateCartridge(String cartridgeID) {
        return this.mCartridgeServiceMBean.deployCartridge(cartridgeID);
    }
	
    public DeploymentResult deactivateCartridge(String cartridgeID) {
        return this.mCartridgeServiceMBean.undeployCartridge(cartridgeID);
    }
    
    public void uninstallCartridge(String cartridgeID) throws CartridgeServiceException {
        try {
            this.mCartridgeServiceMBean.uninstallCartridge(cartridgeID);
        } catch (CartridgeException e) {
            throw new CartridgeServiceException(e);
        }
    }

    /**
     * Fetches the identity list once, then loads each cartridge and its status one by one, so n
     * installed cartridges cost 1 + 2n bean calls. A failure on any one of them aborts the whole
     * list.
     */
    public List<CartridgeInfoSL> listCartridges() throws CartridgeServiceException {
        try {
            List<Identity> ids = this.mCartridgeServiceMBean.listCartridges();

            return getCartridgeInfoList(ids);
        } catch (CartridgeException e) {
            throw new CartridgeServiceException(e);
        }
    }
    
    /**
     * Same walk as listCartridges, but it builds CartridgeImpl views that also expose components
     * and relationships.
     */
    public List<CartridgeSL> getAllCartridges() throws CartridgeServiceException {
        try {
            List<Identity> ids = this.mCartridgeServiceMBean.listCartridges();

            return getCartridgeList(ids);
        } catch (CartridgeException e) {
            throw new CartridgeServiceException(e);
        }
    }
    
    /**
     * Looks each cartridge up by the identity's name and version, not by its identifying name, and
     * keeps the input order.
     */
    private List<CartridgeSL> getCartridgeList(List<Identity> ids) throws CartridgeException {
        ArrayList<CartridgeSL> infoList = new ArrayList<CartridgeSL>();
        for (Identity id : ids) {
        	Cartridge cartridge = this.mCartridgeServiceMBean.getCartridge(id.getName(), id.getVersion());
        	CartridgeStatus cartridgeStatus = this.mCartridgeServiceMBean.getCartridgeStatus(cartridge);
            CartridgeSL cartridgeSL = new CartridgeImpl(cartridge, cartridgeStatus);
            infoList.add(cartridgeSL);
        }

        return infoList;
    }    

    /**
     * Chosen over the Collection overload whenever the argument is typed as a List, as in
     * listCartridges; both overloads produce the same views.
     */
    private List<CartridgeInfoSL> getCartridgeInfoList(List<Identity> ids) throws CartridgeException {
        ArrayList<CartridgeInfoSL> infoList = new ArrayList<CartridgeInfoSL>();
        for(Identity id : ids) {
        	Cartridge cartridge = this.mCartridgeServiceMBean.getCartridge(id.getName(), id.getVersion());
        	CartridgeStatus cartridgeStatus = this.mCartridgeServiceMBean.getCartridgeStatus(cartridge);
            CartridgeInfoSL cartridgeInfo = new CartridgeInfoImpl(cartridge, cartridgeStatus);
            infoList.add(cartridgeInfo);
        }

        return infoList;
    }

    /**
     * Parses the id string into an Identity and looks the cartridge up by its name and version;
     * lookup or status failures come back as CartridgeServiceException.
     */
    public CartridgeSL getCartridge(String cartridgeID) throws CartridgeServiceException {
      try {
    	Identity id = new Identity(cartridgeID);
    	Cartridge cartridge = this.mCartridgeServiceMBean.getCartridge(id.getName(), id.getVersion());    	
    	CartridgeStatus cartridgeStatus = this.mCartridgeServiceMBean.getCartridgeStatus(cartridge);
    	return new CartridgeImpl(cartridge, cartridgeStatus);
      } catch (CartridgeException e) {
        throw new CartridgeServiceException(e);
      }
    }

    /**
     * Lets CartridgeException pass through unwrapped, unlike its neighbours, and uses the
     * Collection overload of getCartridgeInfoList because the bean returns a Collection.
     */
    public List<CartridgeInfoSL> getDependentCartridges(String cartridgeId) throws CartridgeException {
    	Collection<Identity> ids = this.mCartridgeServiceMBean.getDependentCartridges(cartridgeId);
    	return getCartridgeInfoList(ids);
	}

    public List<CartridgeInfoSL> getEnabledDependentCartridges(String cartridgeId)
            throws CartridgeServiceException {
        try {
            Collection<Identity> ids = this.mCartridgeServiceMBean.getEnabledDependentCartridges(cartridgeId);
            return getCartridgeInfoList(ids);
        } catch (CartridgeException e) {
            throw new CartridgeServiceException(e);
        }
    }
    
    /**
     * The argument is cast to a List of Cartridge, so a CartridgeList that is not one fails with
     * ClassCastException before any check runs.
     */
    public List<CartridgeSL> getIncompatibleCartridgesInTheSet(CartridgeList cartridgeList)
            throws CartridgeServiceException {
        try {
            return getIncompatibleCartridgesInTheSet((List<Cartridge>)cartridgeList);
        } catch (CartridgeException e) {
            throw new CartridgeServiceException(e);
        }
    }
    
    /**
     * Same check without fetching statuses, so it returns the raw Cartridge objects and makes no
     * bean call.
     */
    public Set<Cartridge> getIncompatibleCartridgesInTheSetWithoutStatus(CartridgeList cartridgeList) {
    	return getIncompatibleCartridgesInTheSetWithoutStatus((List<Cartridge>)cartridgeList);
    }
    
    /**
     * Both cartridges of each matching pair land in a HashSet, so a cartridge in several conflicts
     * appears once and the result has no defined order; equality relies on Cartridge's equals and
     * hashCode. Example: A lists B as incompatible and C lists nothing; the pass for A matches B
     * and adds A and B, so the result is {A, B} and C is left out. The cost grows with the square
     * of the set size times the rule count.
     */
    private Set<Cartridge> getIncompatibleCartridgesInTheSetWithoutStatus(List<Cartridge> infoList) {
        Set<Cartridge> incompatibles = new HashSet<Cartridge>(4);

        // Each cartridge's incompatible list is checked against every other cartridge, so a
        // rule listed on either cartridge of a pair is found. Example: with A, B, C, A's list
        // is checked against B and C, B's against A and C, and C's against A and B.
        for (int i = 0; i < infoList.size(); i ++) {
        	List<Incompatible> ii = infoList.get(i).getIncompatibleList();
        	// Cartridges whose incompatible list is null or empty add no rules, but they can still
        	// be added as the other side of another cartridge's match.
        	if(ii != null && ii.size() > 0) {
        		for (Incompatible icpt : ii) {
        			 for (int j = 0; j < infoList.size(); j ++) {
        		          // Skipping j == i keeps a cartridge from matching its own rule.
        		          if (j != i && icpt.isMatch(infoList.get(j).getIdentity())) {
        		        	  if (!incompatibles.contains(infoList.get(i))) {
        		        		  incompatibles.add(infoList.get(i));
        		        	  }
        		        	  if (!incompatibles.contains(infoList.get(j))) {
        		        		  incompatibles.add(infoList.get(j));
        		        	  }       		            
        		          }
        		        }      			
                }        		
        	}
         
        }
                
    	return incompatibles;
    }
    
    /**
     * Statuses are fetched only for flagged cartridges, one bean call each. With no conflicts the
     * bean is not called and an empty list is returned.
     */
    private List<CartridgeSL> getIncompatibleCartridgesInTheSet(List<Cartridge> infoList)
            throws CartridgeException {    	
    	
        Set<Cartridge> incompatibles = getIncompatibleCartridgesInTheSetWithoutStatus(infoList);     
            
        List<CartridgeSL> returnList = new ArrayList<CartridgeSL>();
        if (incompatibles.size() > 0) {
            for (Cartridge c : incompatibles) {
            	CartridgeStatus cartridgeStatus = this.mCartridgeServiceMBean.getCartridgeStatus(c);
            	CartridgeSL cartridgeSL = new CartridgeImpl(c, cartridgeStatus);
            	returnList.add(cartridgeSL);
            }
        }

        return returnList;
    }
    
    /**
     * Each id is parsed and loaded by name and version without a status, since only cartridges
     * found incompatible need one. A failed load aborts with CartridgeServiceException.
     */
    public List<CartridgeSL> getIncompatibleCartridgesInTheSet(
            Collection<String> cartridgeIds) throws CartridgeServiceException {
      try {
        ArrayList<Cartridge> infoList = new ArrayList<Cartridge>(4);
        for (String cId : cartridgeIds) {
        	Identity id = new Identity(cId);
        	Cartridge cartridge = this.mCartridgeServiceMBean.getCartridge(id.getName(), id.getVersion());
        	
            infoList.add(cartridge);
        }
        
        return getIncompatibleCartridgesInTheSet(infoList);
      } catch (CartridgeException e) {
        throw new CartridgeServiceException(e);
      }
    }
    
    public List<CartridgeInfoSL> getEnabledIncompatibleCartridges(String cartridgeId)
            throws CartridgeServiceException {
      try {
    	 Collection<Identity> ids = this.mCartridgeServiceMBean.getEnabledIncompatibleCartridges(cartridgeId);
         return getCartridgeInfoList(ids);
      } catch (CartridgeException e) {
        throw new CartridgeServiceException(e);
      }
    }
        
	@Auditable
	public DeploymentResult activateCartridges(Collection<String> cartridges, boolean allowDowngrade) {
		return this.mCartridgeServiceMBean.deployCartridges(cartridges, allowDowngrade);
	}
	
	@Override
	public Set<String> getDependOnCartridges(Collection<String> cartridgeIDs) throws CartridgeServiceException {
		try {
			return this.mCartridgeServiceMBean.getDependOnCartridges(cartridgeIDs);
		} catch (CartridgeException e) {
			throw new CartridgeServiceException(e);
		}
	}
    
    /**
     * Same body as the List overload; it serves the Collection results of the dependent and
     * enabled-incompatible queries.
     */
    private List<CartridgeInfoSL> getCartridgeInfoList(Collection<Identity> ids) throws CartridgeException {
        ArrayList<CartridgeInfoSL> infoList = new ArrayList<CartridgeInfoSL>();
        for(Identity id : ids) {
        	Cartridge cartridge = this.mCartridgeServiceMBean.getCartridge(id.getName(), id.getVersion());
        	CartridgeStatus cartridgeStatus = this.mCartridgeServiceMBean.getCartridgeStatus(cartridge);
            CartridgeInfoSL cartridgeInfo = new CartridgeInfoImpl(cartridge, cartridgeStatus);
            infoList.add(cartridgeInfo);
        }

        return infoList;
    }

	public void setCartridgeServiceMBean(CartridgeServiceMBean cartrdgeServiceMBean) {
		this.mCartridgeServiceMBean = cartrdgeServiceMBean;
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
    protected EntityInfo wrap(Object object) throws FinderException {
        // Any failure, including a ClassCastException when the object is not a Cartridge, is
        // turned into a FinderException.
        try {
            return wrapCartridge((Cartridge) object);
        } catch (Exception e) {
            throw new FinderException(e);
        }
    }

	private EntityInfo wrapCartridge(Cartridge cartridge) throws CartridgeException {
		return new CartridgeImpl(cartridge, this.mCartridgeServiceMBean.getCartridgeStatus(cartridge));
	}
	
	/**
	 * Resolves the id through getCartridge and rewraps its CartridgeServiceException as a
	 * ServiceLayerException for the generic entity lookup.
	 */
	public EntityInfo getByID(String id) throws ServiceLayerException {
		try {
			return getCartridge(id);
		} catch (CartridgeServiceException e) {
			throw new ServiceLayerException(e);
		}
	}
}
