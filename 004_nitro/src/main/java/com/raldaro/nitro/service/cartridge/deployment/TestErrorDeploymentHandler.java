/*
 * Makes cartridge deployment fail on purpose, driven by a properties file that is the component's
 * deploy file. The file is loaded on the first deploy of each cartridge and component pair and
 * cached in cartMap, so the error counter it carries grows across later deploys and undeploys.
 * error.on selects failure on activation, on reactivation or on deactivation. succeed.count sets
 * how many deploy failures happen before deploy is let through. Any other error.on value, NEVER
 * included, forces no error.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.CartridgeService;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.Identity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

public class TestErrorDeploymentHandler extends TransientSubDeploymentHandler implements TestErrorDeploymentHandlerMBean
  {
    private static final LogCategory CAT = LogCategory.getInstance(TestErrorDeploymentHandler.class);
    
    /**
     * Injected through setCartridgeService; isStarted dereferences it, so it must be set before
     * the first deploy.
     */
    private CartridgeService cartridgeService;
    
    private static final String TYPE = "Test Error";
    public static final String ERROR_ON = "error.on";
    public static final String ERROR_ON_ACTIVATION = "ACTIVATION";
    public static final String ERROR_ON_REACTIVATION = "REACTIVATION";
    public static final String ERROR_ON_DEACTIVATION = "DEACTIVATION";
    public static final String ERROR_ON_NEVER = "NEVER";
    public static final String ERROR_COUNT = "error.count";
    public static final String SUCCEED_COUNT = "succeed.count";
    public static final String REACTIVATED_CALLED = "reactivated.called";
    
    public TestErrorDeploymentHandler()
    {
        super();
    }

    @Override
    public void setCartridgeService(CartridgeService sc)
    {
        cartridgeService = sc;
    }
    
    /**
     * Maps a cartridge identity to component identities and then to that component's properties.
     * Entries are added on first deploy and never removed, not even by undeploy, so counters last
     * for the life of this handler.
     */
    private HashMap<Identity, HashMap<Identity, Properties>> cartMap = new HashMap<Identity, HashMap<Identity, Properties>>(4);
    
    @Override
    protected Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment
                                deployment) throws CartridgeDeploymentException
    {
        URL url = null;
        try
        {
            
            Properties errorProps = getErrorProperties(cartridge, component);
            // Only the first deploy of a pair reads the file. Later deploys reuse the cached and
            // possibly modified Properties, so changes to the file after that are not seen.
            if (errorProps == null)
            {
                url = component.getDeployFileURL(componentDir);
                
                String path = url.getPath();
                
                FileInputStream fis = new FileInputStream(path);
                
                try
                {
                    errorProps = new Properties();
                    
                    errorProps.load(fis);
                    putErrorProperties(cartridge, component, errorProps);
                }
                finally
                {
                    fis.close();
                }
            }
            if (isStarted())
            {
                // Values are compared exactly and case-sensitively, so error.on=activation matches
                // none of the modes.
                if (ERROR_ON_ACTIVATION.equals(errorProps.get(ERROR_ON)))
                {
                    // With error.on=ACTIVATION and succeed.count=2, the first deploy has no
                    // error.count, so it fails and error.count becomes 1. The second fails because
                    // 2 <= 1 is false, and the count becomes 2. On the third, 2 <= 2 holds, so it
                    // and all later deploys succeed.
                    if (!checkSucceedCount(errorProps))
                    {
                        incrementErrorCount(errorProps);
                        throw new CartridgeDeploymentException("TestErrorDeployment: Forced Error on activation!");
                    }
                }
                else if (ERROR_ON_REACTIVATION.equals(errorProps.get(ERROR_ON)))
                {
                    // While the service is started, a reactivation error applies only after a
                    // deploy in the not-started state has set reactivated.called; before that, the
                    // deploy passes.
                    if (!checkSucceedCount(errorProps) && (checkReactivatedCalled(errorProps)))
                    {
                        incrementErrorCount(errorProps);
                        throw new CartridgeDeploymentException("TestErrorDeployment: Forced Error on reactivation!");
                    }
                }
            }
            else
            {
                // Deploying while the cartridge service is not started counts as a reactivation;
                // remember that so later deploys can fail on reactivation too.
                if (ERROR_ON_REACTIVATION.equals(errorProps.get(ERROR_ON)))
                {
                    if (!checkSucceedCount(errorProps))
                    {
                        // The flag is recorded only on a failing deploy, and it is set before the
                        // throw so that the failure itself leaves it behind.
                        errorProps.setProperty(REACTIVATED_CALLED, "true" );
                        incrementErrorCount(errorProps);
                        throw new CartridgeDeploymentException("TestErrorDeployment: Forced Error on reactivation!");
                    }
                }
            }
            return null;
        }
        catch (IOException e)
        {
            // Covers both a missing file and a read error, each wrapped with the URL.
            throw new CartridgeDeploymentException("File not found at URL: " + url + ": " + e, e);
        }
    }
    
    @Override
    protected void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment
                                deployment, Object handlerData) throws CartridgeDeploymentException
    {
        Properties errorProps = getErrorProperties(cartridge, component);
        // A pair that was never deployed through this handler has no cached properties, so its
        // undeploy is refused.
        if (errorProps == null)
            throw new CartridgeDeploymentException("TestErrorDeploymentHandler: Attempt to undeploy nonexistant component.");
            
        // Deactivation errors ignore succeed.count: every undeploy of such a component fails,
        // while error.count still grows.
        if (ERROR_ON_DEACTIVATION.equals(errorProps.get(ERROR_ON)))
        {
            incrementErrorCount(errorProps);
            throw new CartridgeDeploymentException("TestErrorDeployment: Forced Error on deactivation!");
        }
    }
    
    private Properties getErrorProperties(Cartridge cartridge, Component component)
    {
        HashMap<Identity, Properties> compMap = cartMap.get(cartridge.getIdentity());
        
        if (compMap == null)
            return null;
        
        return compMap.get(component.getIdentity());
    }
    
    private void putErrorProperties(Cartridge cartridge, Component component, Properties errorProps)
    {
        Identity cartID = cartridge.getIdentity();
        Identity compID = component.getIdentity();
        
        HashMap<Identity, Properties> compMap = cartMap.get(cartridge.getIdentity());
        
        if (compMap == null)
        {
            compMap = new HashMap<Identity, Properties>(4);
            cartMap.put(cartID, compMap);
        }
        compMap.put(compID, errorProps);
    }
    
    private boolean isStarted()
    {
        return cartridgeService.isStarted();
    }
    
    /**
     * A missing or unparsable count restarts at 1; otherwise the stored number goes up by one, so
     * "3" becomes "4".
     */
    private void incrementErrorCount(Properties prop)
    {
        String countString = prop.getProperty(ERROR_COUNT);
        
        if (countString == null)
        {
            prop.setProperty(ERROR_COUNT, "1");
        }
        else
        {
            try
            {
                int count = Integer.parseInt(countString);
                
                count++;
                prop.setProperty(ERROR_COUNT, Integer.toString(count));
            }
            catch (NumberFormatException nfe)
            {
                CAT.debug(
                     "Number format incorrect, set error count to 1", nfe );
                prop.setProperty(ERROR_COUNT, "1");
            }
        }
    }
    
    /**
     * Returns true once the failures so far reach succeed.count, that is succeed <= error. A
     * missing error.count, a missing succeed.count or a non-numeric value gives false, so without
     * succeed.count the forced error repeats on every deploy.
     */
    private boolean checkSucceedCount(Properties prop)
    {
        String errorString = prop.getProperty(ERROR_COUNT);
        
        if (errorString == null)
        {
            return false;
        }
        
        String successString = prop.getProperty(SUCCEED_COUNT);
        if (successString == null)
        {
            return false;
        }
        
        int error;
        int succeed;
        
        try
        {
            error = Integer.parseInt(errorString);
            succeed = Integer.parseInt(successString);
        }
        catch (NumberFormatException nfe)
        {
            CAT.debug("Number format incorrect, ignoring", nfe );
            return false;
        }
        
        if (succeed <= error)
            return true;
        
        return false;
    }

    /**
     * Reads reactivated.called case-insensitively and treats a missing value as false.
     */
    private boolean checkReactivatedCalled(Properties prop)
    {
        String called = prop.getProperty(REACTIVATED_CALLED, "false");
        if (called.equalsIgnoreCase("true") )
        {
            return true;
        }
        return false;
    }
    
    @Override
    public String getType()
    {
        return TYPE;
    }
}
