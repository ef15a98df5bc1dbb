/*
 * Caches action metadata from an ActionService as ActionWrapper objects, one per action name. A
 * single shared instance is handed out by getInstance, which also swaps in any non-null service
 * passed on later calls. getAction builds wrappers lazily under a lock on the static map, and
 * getAllActions walks the service's available actions through that same cache.
 */
package com.raldaro.nitro.wcf.type;

import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;
import com.raldaro.nitro.wcf.type.rule.ActionWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class serves as a wrapper to the action service, providing the action
 * metadata for WCF DataObjects.
 *
 */
public class ActionServiceWrapper
{

    private ActionService actionService;
    private static ActionServiceWrapper onlyInstance = null;
    /**
     * Static, so cached wrappers outlive a service swap and are shared by every caller; entries
     * are never removed.
     */
    private static Map<String, ActionWrapper> actionMap = new HashMap<String, ActionWrapper>(4);
    
    private ActionServiceWrapper(ActionService aService)
    {
        this.setActionService(aService);
    }
    
    private void setActionService(ActionService aService)
    {
        // A null service is ignored, keeping whichever service was set before.
        if(aService != null)
        {
            this.actionService = aService;
        }
    }
    
    public static ActionServiceWrapper getInstance(ActionService aService)
    {
        if(onlyInstance == null)
        {
            onlyInstance = new ActionServiceWrapper(aService);
        }
        else
        {
            onlyInstance.setActionService(aService);
        }
        return onlyInstance;
    }
    
    public ActionWrapper getAction(String actionName)
    {
        synchronized(actionMap)
        {
            ActionWrapper returnWrapper = actionMap.get(actionName);
            // Only on a cache miss is the service asked for parameter metadata; holding the lock
            // on actionMap keeps two threads from building and storing the same wrapper twice.
            if(returnWrapper == null)
            {
                Set<ParameterMetadata> metadata = this.actionService.getActionParametersMetadata(actionName);
                returnWrapper = new ActionWrapper(actionName, metadata);
                actionMap.put(actionName, returnWrapper);
            }
            return returnWrapper;        
        }
    }
    
    /**
     * The list follows the iteration order of the set returned by the service, and each entry goes
     * through the getAction cache.
     */
    public List<ActionWrapper> getAllActions()
    {
        List<ActionWrapper> returnWrapper = new ArrayList<ActionWrapper>();
        for(String actionName : this.actionService.getAvaiableActions())
        {
            returnWrapper.add(this.getAction(actionName));
        }
        return returnWrapper;
    }
    
    public Set<String> getActionNames()
    {
        return this.actionService.getAvaiableActions();
    }
    
    public Set<ParameterMetadata> getActionParametersMetadata(String actionName)
    {
        return this.actionService.getActionParametersMetadata(actionName);
    }
    
   
}
