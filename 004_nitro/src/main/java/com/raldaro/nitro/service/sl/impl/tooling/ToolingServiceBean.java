/*
 * Runs cartridge deployment, cartridge listing, WCF module export and monitoring-policy export for
 * a caller who supplies a username and password. Each operation that takes credentials follows the
 * same sequence: acquire a security context for the credentials, check "execute" access on a fixed
 * resource id, call the injected cartridge, WCF persistence or policy-export bean, and release the
 * context in a finally block. Failures after acquisition are logged under a key specific to the
 * operation and rethrown as a ToolingServiceException built from the innermost cause. The
 * collaborators are injected through setters and must be set before the operations that use them
 * run.
 */
package com.raldaro.nitro.service.sl.impl.tooling;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.agent.AdapterInfo;
import com.raldaro.nitro.service.agent.AgentManagerMBean;
import com.raldaro.nitro.service.cartridge.CartridgeServiceMBean;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesToolingExport;
import com.raldaro.nitro.service.sl.interfaces.tooling.ToolingService;
import com.raldaro.nitro.service.sl.interfaces.tooling.ToolingServiceException;
import com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Service Assembling tools honest toiling
 */
public class ToolingServiceBean implements ToolingService
{
    /**
     * Injected collaborators. Inside the guarded operations, a collaborator that was never set
     * causes a NullPointerException, which the catch turns into a ToolingServiceException.
     */
    protected CartridgeServiceMBean                      mCartridgeServiceMBean;
    protected MonitoringPoliciesToolingExport            mMonitoringPoliciesToolingSupport;
    protected WCFPersistenceManagerServiceMBean          mWCFPersistenceManagerServiceMBean;
    protected AgentManagerMBean                          mAgentManagerMBean;

    private static final LogCategory                         CAT = LogCategory.getInstance(ToolingServiceBean.class);

    /**
     * Resource id checked for "execute" access by every operation that takes credentials. The
     * unassigned-policy export reaches this check through exportMonitoringPolicy.
     */
    private static final String TOOLING_SERVICE_TRANSACTION_ID = "c102d7f0-71e3-4f43-98ac-4fe634cbe871";

    @Override
    public void deploy(String path, String username, String password) throws ToolingServiceException
    {
        // Acquisition sits outside the main try. If it fails, nothing is released or logged, and
        // the failure is wrapped as it is rather than unwound to its root cause.
        try
        {
            SecUtils.acquireSecurityContext(username, password);
        }
        catch(Throwable e)
        {
            throw new ToolingServiceException(e);
        }

        try
        {
            // The refusal thrown here is caught by the catch below. It is therefore logged, and
            // because it has no cause it becomes the root cause of the exception that is rethrown.
            if(!SecUtils.getSecSvcMBean().checkResourceAccess(TOOLING_SERVICE_TRANSACTION_ID, "execute"))
                throw new ToolingServiceException("User is not authorised to access tooling service.");
            mCartridgeServiceMBean.forceInstallDeployCartridge(path);
        }
        catch(Throwable e)
        {
            CAT.log("com.raldaro.nitro.service.sl.impl.tooling.deployment.failed", e);
            throw createToolingException(e);
        }
        finally
        {
            // Runs after both success and failure of the access check or the deploy, and pairs
            // with the successful acquire above.
            SecUtils.releaseSecurityContext();
        }
    }

    @Override
    public void undeploy(String cartridgeName, String cartridgeVersion, String username, String password) throws ToolingServiceException
    {
        try
        {
            SecUtils.acquireSecurityContext(username, password);
        }
        catch(Throwable e)
        {
            throw new ToolingServiceException(e);
        }

        try
        {
            /* check access and perform undeploy */
            if(!SecUtils.getSecSvcMBean().checkResourceAccess(TOOLING_SERVICE_TRANSACTION_ID, "execute"))
                throw new ToolingServiceException("User is not authorised to access tooling service.");
            mCartridgeServiceMBean.cleanUndeployUninstall(cartridgeName, cartridgeVersion);
        }
        catch(Throwable e)
        {
            CAT.log("com.raldaro.nitro.service.sl.impl.tooling.undeployment.failed", e);
            throw createToolingException(e);
        }
        finally
        {
            SecUtils.releaseSecurityContext();
        }
    }

    @Override
    public Collection<String> listCartridges(String username, String password, boolean enabledOnly) throws ToolingServiceException
    {
        try
        {
            SecUtils.acquireSecurityContext(username, password);
        }
        catch(Throwable e)
        {
            throw new ToolingServiceException(e);
        }

        try
        {

            if(!SecUtils.getSecSvcMBean().checkResourceAccess(TOOLING_SERVICE_TRANSACTION_ID, "execute"))
                throw new ToolingServiceException("User is not authorised to access tooling service.");
            List<Identity> ids = mCartridgeServiceMBean.listCartridges();
            ArrayList<String> result = new ArrayList<String>();
            for(Identity id : ids)
            {
                // The cartridge is looked up only to read its status, but the lookup runs even
                // when enabledOnly is false.
                Cartridge cartridge = mCartridgeServiceMBean.getCartridge(id.getName(), id.getVersion());
                // When enabledOnly is set, any status other than ACTIVATED drops the cartridge.
                if(enabledOnly && mCartridgeServiceMBean.getCartridgeStatus(cartridge) != CartridgeStatus.ACTIVATED)
                    continue;
                // Only the name is kept, so a name appears once for each listed identity, and
                // different versions of one cartridge yield repeated names.
                result.add(id.getName());
            }
            return result;
        }
        catch(Throwable e)
        {
            CAT.log("com.raldaro.nitro.service.sl.impl.tooling.listcarts.failed", e);
            throw createToolingException(e);
        }
        finally
        {
            SecUtils.releaseSecurityContext();
        }
    }

    @Override
    public Collection<String> listWCFModules(String username, String password) throws ToolingServiceException
    {
        try
        {
            SecUtils.acquireSecurityContext(username, password);
        }
        catch(Throwable e)
        {
            throw new ToolingServiceException(e);
        }

        try
        {
            if(!SecUtils.getSecSvcMBean().checkResourceAccess(TOOLING_SERVICE_TRANSACTION_ID, "execute"))
                throw new ToolingServiceException("User is not authorised to access tooling service.");
            // Returned directly, and the finally block still releases the context afterwards.
            return mWCFPersistenceManagerServiceMBean.listModules();
        }
        catch(Throwable e)
        {
            CAT.log("com.raldaro.nitro.service.sl.impl.tooling.listwcf.failed", e);
            throw createToolingException(e);
        }
        finally
        {
            SecUtils.releaseSecurityContext();
        }
    }

    @Override
    public byte[] getWCFModueArchive(String moduleName, String username, String password) throws ToolingServiceException
    {
        try
        {
            SecUtils.acquireSecurityContext(username, password);
        }
        catch(Throwable e)
        {
            throw new ToolingServiceException(e);
        }

        try
        {
            if(!SecUtils.getSecSvcMBean().checkResourceAccess(TOOLING_SERVICE_TRANSACTION_ID, "execute"))
                throw new ToolingServiceException("User is not authorised to access tooling service.");
            // The whole archive is collected in memory before the byte array is returned.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            mWCFPersistenceManagerServiceMBean.exportModule(moduleName, os);
            return os.toByteArray();
        }
        catch(Throwable e)
        {
            CAT.log("com.raldaro.nitro.service.sl.impl.tooling.getwcf.failed", e);
            throw createToolingException(e);
        }
        finally
        {
            SecUtils.releaseSecurityContext();
        }
    }

    @Override
    public String exportMonitoringPolicy(String cartridgeName, String cartridgeVersion, String username, String password) throws ToolingServiceException
    {
        try
        {
            SecUtils.acquireSecurityContext(username, password);
        }
        catch(Throwable e)
        {
            throw new ToolingServiceException(e);
        }

        try
        {
            /* check access and perform export */
            if(!SecUtils.getSecSvcMBean().checkResourceAccess(TOOLING_SERVICE_TRANSACTION_ID, "execute"))
                throw new ToolingServiceException("User is not authorised to access tooling service.");
            // A null name skips the deployment check and selects the policies not assigned to any
            // cartridge. exportUnassignedMonitoringPolicy relies on this branch.
            if(cartridgeName != null)
            {
                /* check cartirdge exists */
                Identity id = mCartridgeServiceMBean.findDeployedCartridgeByName(cartridgeName);
                // The deployed version must equal the requested one, ignoring case, so a deployed
                // "1.0.A" matches a request for "1.0.a". A mismatch or an undeployed name throws a
                // plain Exception, which the catch turns into a ToolingServiceException.
                if(id == null || !id.getVersion().equalsIgnoreCase(cartridgeVersion))
                    throw new Exception("Cartirdge " + cartridgeName + " version " + cartridgeVersion + " is not deployed.");

                return mMonitoringPoliciesToolingSupport.exportMonitoringPolicies(cartridgeName, cartridgeVersion);
            }
            else
            {
                return mMonitoringPoliciesToolingSupport.exportUnassignedMonitoringPolicies();
            }
        }
        catch(Throwable e)
        {
            CAT.log("com.raldaro.nitro.service.sl.impl.tooling.export.failed", e);
            throw createToolingException(e);
        }
        finally
        {
            SecUtils.releaseSecurityContext();
        }
    }

    @Override
    public String exportUnassignedMonitoringPolicy(String username, String password) throws ToolingServiceException
    {
        // Passes a null name and version so that exportMonitoringPolicy takes its unassigned
        // branch under the same credential and access checks.
        return exportMonitoringPolicy(null, null, username, password);
    }

    @Override
    public List<String> getInstalledAdaptersNames()
    {
        // Takes no credentials and acquires no security context. It collects the simple name of
        // each adapter the agent manager reports, in the order reported, and an empty report gives
        // an empty list.
        List<String> adapterNames = new ArrayList<String>();
        List<AdapterInfo> adapters = mAgentManagerMBean.queryAdapterNames();
        for (AdapterInfo adapterInfo : adapters) {
            adapterNames.add(adapterInfo.getSimpleName());
        }
        return adapterNames;
    }

    public MonitoringPoliciesToolingExport getMonitoringPoliciesToolingSupport()
    {
        return mMonitoringPoliciesToolingSupport;
    }

    public void setMonitoringPoliciesToolingSupport(MonitoringPoliciesToolingExport monitoringPoliciesToolingSupport)
    {
        this.mMonitoringPoliciesToolingSupport = monitoringPoliciesToolingSupport;
    }

    public CartridgeServiceMBean getCartridgeServiceMBean()
    {
        return mCartridgeServiceMBean;
    }

    public void setCartridgeServiceMBean(CartridgeServiceMBean cartridgeServiceMBean)
    {
        this.mCartridgeServiceMBean = cartridgeServiceMBean;
    }

    public WCFPersistenceManagerServiceMBean getWCFPersistenceManagerServiceMBean()
    {
        return mWCFPersistenceManagerServiceMBean;
    }

    public void setWCFPersistenceManagerServiceMBean(WCFPersistenceManagerServiceMBean WCFPersistenceManagerServiceMBean)
    {
        this.mWCFPersistenceManagerServiceMBean = WCFPersistenceManagerServiceMBean;
    }

    public void setAgentManagerMBean(AgentManagerMBean agentManagerMBean) {
        mAgentManagerMBean = agentManagerMBean;
    }

    private ToolingServiceException createToolingException(Throwable e)
    {
        Throwable rootCause = e;
        // discover root cause
        while ((rootCause.getCause() != null) && (rootCause.getCause() != rootCause))
        {
            rootCause = rootCause.getCause();
        }

        ToolingServiceException te = new ToolingServiceException(rootCause);
        // Copies the root cause's stack trace so the new exception points to where the original
        // failure happened rather than to this method.
        te.setStackTrace(rootCause.getStackTrace());
        // The exception is thrown here rather than returned, so the callers' "throw
        // createToolingException(e)" is never completed. It only makes each catch block visibly
        // end in a throw.
        throw te;
    }

}
