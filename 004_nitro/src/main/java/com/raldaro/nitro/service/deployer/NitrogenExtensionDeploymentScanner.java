/*
 * URL deployment scanner that can be switched off as a whole. While inactive, isScanEnabled
 * reports false, and deploy and undeploy do nothing. Each deploy saves any incomplete deployment
 * exception from the superclass into its own field. After a scan, if one was ever saved, the
 * scanner asks the deployer MBean to check incomplete deployments again.
 */
package com.raldaro.nitro.service.deployer;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;

import org.jboss.deployment.IncompleteDeploymentException;
import org.jboss.deployment.scanner.URLDeploymentScanner;
import org.jboss.mx.util.JMXExceptionDecoder;

public class NitrogenExtensionDeploymentScanner extends URLDeploymentScanner implements NitrogenExtensionDeploymentScannerMBean
{
  private static final LogCategory CAT = LogCategory.getInstance(NitrogenExtensionDeploymentScanner.class);
  
    protected IncompleteDeploymentException mLastIncompleteDeploymentException;

    private boolean mActive = true;
    
    @Override
    protected void stopService() throws Exception
    {
      CAT.log("undeploying");
      // Emptying the URL list before the final scan leaves nothing to keep, so the scan undeploys
      // what was deployed before the service stops.
      urlList.clear();
      scan();
      super.stopService();
    }
    
    @Override
    public synchronized void scan() throws Exception
    {
      super.scan();
      // This field is never reset here, so once it is set every later scan repeats the check.
      if (mLastIncompleteDeploymentException != null)
      {
        try
        {
          getServer().invoke(getDeployer(), "checkIncompleteDeployments", null, null);
        }
        catch (Exception e)
        {
          // A failed check is swallowed, and it is logged only when the debug level is 2 or
          // higher.
          if (Debug.DEBUG_LEVEL >= 2)
          {
            Throwable t = JMXExceptionDecoder.decode(e);
            CAT.debug2("Incomplete Deployments: ", t);
          }
        }
      }
    }

    public boolean getActive()
    {
        return mActive;
    }

    public void setActive(boolean pActive)
    {
        mActive = pActive;
    }
    
    @Override
    public boolean isScanEnabled()
    {
        return(mActive && super.isScanEnabled());
    }
    
    @Override
    protected void deploy(DeployedURL deployedURL)
    {
        if(mActive)
        {
            super.deploy(deployedURL);
            if(lastIncompleteDeploymentException != null)
            {
                // The inherited field is moved into this class's field and then nulled.
                mLastIncompleteDeploymentException = lastIncompleteDeploymentException;
                lastIncompleteDeploymentException = null;
            }
        }
    }

    @Override
    protected void undeploy(DeployedURL deployedURL)
    {
        if(mActive)
        {
            super.undeploy(deployedURL);
        }
    }
    
}
