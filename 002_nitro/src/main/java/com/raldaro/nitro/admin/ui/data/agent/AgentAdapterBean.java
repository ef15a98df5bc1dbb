package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentAdapter;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * A gateway for data about a given agent adapter.
 */
public class AgentAdapterBean extends GridDataRow {

	
    // --- Fields
    private final AgentAdapter mAgentAdapter;
    private final Licensing mLicensing;

    
    // --- Construction
    public AgentAdapterBean(AgentAdapter adapter, Licensing licensing) {
        // The simple name is the row id, and controlSelectedRows passes it back to the service as
        // the adapter id, so the two must stay the same value.
        super(adapter.getSimpleName());
        mAgentAdapter = adapter;
        mLicensing = licensing;
    }

    // --- API
    /**
     * Get the adapter referenced.
     */
    public AgentAdapter getAdapter() {
        return mAgentAdapter;
    }

    // --- Abstracts
    /**
     * Send back a representation of all the fields in this object as a JSON
     * object.
     */
    @Override
    public void fillJSONFields(JSONObject jsonObject) {
        jsonObject.put("simpleName", mAgentAdapter.getSimpleName());
        jsonObject.put("isActive", mAgentAdapter.getActive());
        jsonObject.put("healthState", mAgentAdapter.getHealthState());
        jsonObject.put("cartridgeName", mAgentAdapter.getCartridgeName());
        jsonObject.put("cartridgeVersion", mAgentAdapter.getCartridgeVersion());
        
        JSONArray errorMessages = new JSONArray();
        // Copies the messages into a fresh array so the row JSON always carries an errorMessages
        // list, even when it is empty.
        errorMessages.addAll(mAgentAdapter.getErrorMessages());
        jsonObject.put("errorMessages", errorMessages);
    }

    /**
     * The methods below allow us to disable individual control buttons/links
     * etc. on rows where the controls are not needed or would cause problems.
     */
    
    // Make sure we can go active/inactive from here.
    public boolean canActivate(){
    	// Activation needs both an inactive adapter and a licensed agents_connection feature;
    	// deactivation ignores licensing so an unlicensed adapter can still be switched off.
    	boolean agentConnectionLicensed = mLicensing.isFeatureLicensed("agents_connection");
    	return !mAgentAdapter.getActive() && agentConnectionLicensed;
    }
   public boolean canDeactivate(){
   		return mAgentAdapter.getActive();
   }
   
   
}
