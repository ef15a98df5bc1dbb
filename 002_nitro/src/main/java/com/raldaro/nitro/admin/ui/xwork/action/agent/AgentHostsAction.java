package com.raldaro.nitro.admin.ui.xwork.action.agent;

import com.raldaro.nitro.admin.ui.data.agent.AgentHostGridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;

import java.util.List;

public class AgentHostsAction extends QuestActionSupport  {
    /**
     * Injected through the setter; both getters need it set before use.
     */
    AgentHostGridDataOwner mAgentHostGridDataOwner;

    /**
     * Get the installable packages.
     * 
     * @return The installable packages to the view.
     */
    public List<List<String>> getInstallablePackages() {
        // Each inner list is one package entry as supplied by the data owner.
        return mAgentHostGridDataOwner.getInstallablePackages();
    } 

    /**
     * Get the installable upgrades.
     * 
     * @return The installable upgrades to the view.
     */
    public List<List<String>> getInstallableUpgrades() {
        return mAgentHostGridDataOwner.getInstallableUpgrades();
    } 

	/**
	 * Process the Struts request.
	 * 
	 * @return Action outcome success
	 */
    @Override
    public String execute() {
        return "success";
    }

	/**
	 * Set the agent host grid data owner object.
	 * 
	 * @param agentHostGridDataOwner
	 *            The agent host grid data owner object.
	 */
    public void setAgentHostGridDataOwner(AgentHostGridDataOwner agentHostGridDataOwner) {
    	mAgentHostGridDataOwner = agentHostGridDataOwner;
    }
}
