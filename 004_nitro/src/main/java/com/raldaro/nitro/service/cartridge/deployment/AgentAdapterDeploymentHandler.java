/*
 * Wraps the JBoss deployment of an agent adapter's deploy file with bookkeeping in an adapter
 * registry. Each deploy file URI maps to a Binding that holds the adapter name, the MBean names
 * taken from the main deployer's DeploymentInfo, and whether the registry has been told about it.
 * deploy runs the JBoss deployment, then registers the deployment info once and hands over any
 * deployment failure before rethrowing it. undeploy deactivates adapters, undeploys, drops the
 * binding and removes the info. When a main deployer exists, setAdapterRegistry must have been
 * called before deploy or undeploy.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.agent.AdapterRegistryMBean;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.FederateDeployType;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.management.ObjectName;

import org.jboss.deployment.DeploymentInfo;

/**
 * Deploys agent adapters and registers their MBeans with the adapter registry. Each deployment file is bound to
 * exactly one adapter name.
 */
public class AgentAdapterDeploymentHandler extends JBossDeploymentHandler implements AgentAdapterDeploymentHandlerMBean
{
  private static final LogCategory CAT = LogCategory.getInstance(AgentAdapterDeploymentHandler.class);
  /**
   * Set by setAdapterRegistry under the instance lock, which deploy and undeploy also hold.
   */
  private AdapterRegistryMBean mAdapterRegistry;

  public synchronized void setAdapterRegistry(AdapterRegistryMBean adapterRegistry)
  {
    mAdapterRegistry = adapterRegistry;
  }

  /**
   * Per-file record; mRegistered starts false and is only ever set to true, so a file is announced
   * to the registry at most once while its record exists.
   */
  private static final class Binding
  {
    private final URI mDeploymentKey;
    private final String mAdapterName;
    /**
     * A set, so MBean names gathered both in deploy and again in undeploy are kept only once.
     */
    private final Collection<ObjectName> mMBeans = new HashSet<ObjectName>(4);
    private boolean mRegistered;

    private Binding(URI deploymentKey, String adapterName)
    {
      mDeploymentKey = deploymentKey;
      mAdapterName = adapterName;
    }

    public URI getURL()
    {
      return mDeploymentKey;
    }

    public String getAdapterName()
    {
      return mAdapterName;
    }

    public boolean isRegistered()
    {
      return mRegistered;
    }

    public void setRegistered()
    {
      mRegistered = true;
    }

    public void addMBeans(Collection<ObjectName> mbeans)
    {
      mMBeans.addAll(mbeans);
    }

    /**
     * Returns a snapshot copy, so a collection handed to the registry does not change when more
     * MBeans are added later.
     */
    public Collection<ObjectName> getMBeans()
    {
      return Collections.unmodifiableCollection(new ArrayList<ObjectName>(mMBeans));
    }
  }

  /**
   * Keyed by deploy file URI; accessed only from the synchronized deploy and undeploy, through
   * getBinding and removeBinding.
   */
  private final Map<URI, Binding> mBindings = new HashMap<URI, Binding>(4);

  public String getType()
  {
    return "Agent-Adapter";
  }

  public FederateDeployType getDefaultFederateDeployType()
  {
    return FederateDeployType.NON_FEDERATE_ONLY_DEPLOY;
  }

  @Override
  protected synchronized Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
  {
    
        final URI uri = component.getDeployFileURI(componentDir);
        // Looked up before deploying, so a name mismatch throws IllegalStateException before
        // super.deploy runs.
        final Binding bnd = getBinding(uri, component.getIdentity().getName());

        CartridgeDeploymentException deploymentException = null;
        Object handlerData = null;
    try
    {
     // The failure is caught so the registry still receives the deployment info; without a main
     // deployer it is simply rethrown below.
     handlerData = super.deploy(cartridge, component, componentDir, deployment);
    }
  catch (CartridgeDeploymentException ex){
      CAT.ignoreException("Exception will be rethrown: " + ex, ex);
      deploymentException = ex;
  }
    
    // the deployment info is registered even when the deployment failed; the failure is rethrown afterwards
    if (getMainDeployer() != null && !bnd.isRegistered())
    {
      try
      {
        URL url = component.getDeployFileURL(componentDir);
        DeploymentInfo di = getMainDeployer().getDeployment(url);
        addMbeans(bnd, di);

        // The registry receives the captured exception, or null on success.
        mAdapterRegistry.addDeploymentInfo(url, cartridge.getIdentity().getName(), cartridge.getIdentity().getVersion(), bnd.getMBeans(), deploymentException);

        // Set only after the registry call returns, so if registration throws, the next deploy of
        // the same file tries again.
        bnd.setRegistered();
      }
      catch (FileNotFoundException e)
      {
       throw new CartridgeDeploymentException(e);
      }
    }

    if(deploymentException !=null){
        throw deploymentException;
    } 
    
    return handlerData;
  }

  @Override
  protected synchronized void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment, Object handlerData) throws CartridgeDeploymentException
  {
    // Without a main deployer nothing was sent to the registry, so only the JBoss undeploy runs.
    if (getMainDeployer() == null)
    {
      super.undeploy(cartridge, component, componentDir, deployment, handlerData);
    }
    else
    {
      final URI uri = component.getDeployFileURI(componentDir);
      final Binding bnd = getBinding(uri, component.getIdentity().getName());
      try
      {
          URL url = uri.toURL();
        DeploymentInfo di = getMainDeployer().getDeployment(url);
        // MBean names are gathered again while the main deployer still knows the deployment.
        addMbeans(bnd, di);

        // Adapters are deactivated before the JBoss undeploy and the info is removed after it; if
        // super.undeploy throws, the binding and registry info stay in place for a retry.
        if (bnd.isRegistered())
        {
          mAdapterRegistry.deactivateAdapters(url);
        }

        super.undeploy(cartridge, component, componentDir, deployment, handlerData);

        removeBinding(uri);

        if (bnd.isRegistered())
        {
          mAdapterRegistry.removeDeploymentInfo(url);
        }
      }
      catch (MalformedURLException e)
      {
        throw new CartridgeDeploymentException(e);
      }
    }
  }

  /**
   * Returns the stored record for the URI or creates and stores one; the same URI deployed first
   * as "A" and then as "B" throws IllegalStateException.
   */
  private Binding getBinding(URI uri, String name)
  {
    Binding bnd = mBindings.get(uri);
    if (bnd != null)
    {
      if (!bnd.getAdapterName().equals(name))
      {
        throw new IllegalStateException("An agent adapter is already deployed from " + uri + " but with a different name: " + bnd.getAdapterName() + ", expected: " + name);
      }
    }
    else
    {
      bnd = new Binding(uri, name);
      mBindings.put(uri, bnd);
    }

    return bnd;
  }

  private void removeBinding(URI uri)
  {
    mBindings.remove(uri);
  }

  /**
   * Tolerates a null DeploymentInfo, for a file the main deployer does not know, and a null mbeans
   * field.
   */
  private static void addMbeans(Binding bnd, DeploymentInfo di)
  {
    if (di != null)
    {
      Collection<ObjectName> mbeans = di.mbeans;
      if (mbeans != null)
      {
        bnd.addMBeans(mbeans);
      }
    }
  }
}
