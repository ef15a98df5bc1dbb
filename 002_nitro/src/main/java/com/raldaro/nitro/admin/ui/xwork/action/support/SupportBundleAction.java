package com.raldaro.nitro.admin.ui.xwork.action.support;

import com.raldaro.nitro.admin.ui.data.support.BundleGridDataOwner;
import com.raldaro.nitro.admin.ui.data.support.BundleServer;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.service.sl.impl.support.SupportBundle;
import com.raldaro.nitro.service.sl.interfaces.support.SupportBundleService;

import org.apache.struts2.interceptor.PrincipalAware;
import org.apache.struts2.interceptor.PrincipalProxy;

/**
 * The base class for all support bundle actions
 */
public abstract class SupportBundleAction extends QuestActionSupport implements PrincipalAware {

    private SupportBundleService service;
    private PrincipalProxy principalProxy;
    public static final String SUPPORTBUNDLE_GRID_SERVER = "BundleServer";

    /**
     * Nothing is recorded when the session holds no BundleServer under SUPPORTBUNDLE_GRID_SERVER.
     */
    protected void recordAdded(SupportBundle bundle) {
        BundleGridDataOwner owner = getGridOwner();
        if (owner != null) {
            owner.recordAdded(bundle);
        }
    }

    /**
     * Get the grid owner
     * 
     * @return bundle grid owner
     */
    private BundleGridDataOwner getGridOwner() {
        // getSession() must not return null here; a missing or differently typed entry gives a
        // null owner.
        Object gridServer = this.getSession().get(SUPPORTBUNDLE_GRID_SERVER);
        return getGridOwner(gridServer);
    }

    /**
     * Gets the bundle grid owner from the gridServer
     * 
     * @param gridServer
     *            gridServer
     * @return bundle grid owner, or null if gridServer is not a BundleServer
     */
    private static BundleGridDataOwner getGridOwner(Object gridServer) {
        // Any object other than a BundleServer, including null, yields null, never an exception.
        if (gridServer != null && gridServer instanceof BundleServer) {
            BundleServer mServer = (BundleServer) gridServer;
            return mServer.getOwner();
        }

        return null;
    }
    
    protected boolean isUserInRole(String rolename){
        // Needs setPrincipalProxy to have run first.
        return principalProxy.isUserInRole(rolename);
    }

    public void setSupportBundleService(SupportBundleService supportBundleService) {
        this.service = supportBundleService;
    }

    public SupportBundleService getService() {
        return service;
    }

    @Override
    public void setPrincipalProxy(PrincipalProxy principal) {
        this.principalProxy = principal;

    }

    public String getUsername() {
        // Needs a principal proxy with a non-null user principal, meaning an authenticated
        // request.
        return principalProxy.getUserPrincipal().getName();
    }

    /**
     * Record a bundle added event on the bundle data grid
     * @param bundle
     * @param gridServer
     */
    public static void recordAdded(SupportBundle bundle, Object gridServer){
        // Same lookup as the instance method, but for callers that hold the grid server object
        // themselves rather than an action session.
        BundleGridDataOwner owner = getGridOwner(gridServer);
        if(owner != null){
            owner.recordAdded(bundle);
        }
    }
}
