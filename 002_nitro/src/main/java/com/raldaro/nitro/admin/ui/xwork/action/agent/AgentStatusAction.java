package com.raldaro.nitro.admin.ui.xwork.action.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;

/**
 * The agent status action.  Extends QuestActionSupport.  Allows the agent status page
 * to be rendered.
 */
public class AgentStatusAction extends QuestActionSupport {
    /**
     * Declared but not referenced in this class.
     */
    private static final LogCategory CAT = LogCategory.getInstance(AgentStatusAction.class);
    /**
     * Stored through the setter but not read by any method shown here.
     */
    private RemoteAgentManagementService mRemoteAgentManagementService;
    private String notification;

	/**
	 * Process the Struts request of the Agent Status page.
	 * 
	 * @return Action outcome success.
	 */
    @Override
    public String execute() {
        return "success";
    }

    /**
     * Get whether or not this user can create agents.
     * @return If or not the user can create agents.
     */
    public boolean getCanCreateAgents() {
        // The user can always create a new agent.
        return true;
    }

    /**
     * Get if the user can deploy the agent.
     * 
     *  @return If the user can deploy agents.
     */
    public boolean getCanDeployPackage() {
        // The user can always deploy an agent.
        return true;
    }

    /**
     * Set the remote management service object.
     * @param remoteAgentManagementService The remote agent management object.
     */
    public void setRemoteAgentManagementService(RemoteAgentManagementService remoteAgentManagementService) {
        mRemoteAgentManagementService = remoteAgentManagementService;
    }

    /**
     * Get the agent's notification from the model.
     * 
     * @return The agent's notification.
     */
    public String getNotification() {
        return notification;
    }

    /**
     * Set the agent's notification from the model.
     * 
     * @param notification The agent's notification.
     */
    public void setNotification(String notification) {
        this.notification = notification;
    }

    /**
     * Flag for the old UI properties.
     */
    public String mOldProperties = "false";

    /**
     * Get the flag for the old UI properties.
     * @return The flag for the old UI properties.
     */
    public String getOldProperties() {
        return mOldProperties;
    }

    /**
     * Set the flag for the old UI properties.
     * @param oldProperties The flag for the old UI properties.
     */
    public void setOldProperties(String oldProperties) {
        this.mOldProperties = oldProperties;
    }

    /**
     * Flag for the new UI properties.
     */
    public String mNewProperties = "true";

    /**
     * Get the flag for the new UI properties.
     * @return The flag for the new UI properties.
     */
    public String getNewProperties() {
        return mNewProperties;
    }

    /**
     * Set the flag for the new UI properties.
     * @param oldProperties The flag for the new UI properties.
     */
    public void setNewProperties(String oldProperties) {
        this.mNewProperties = oldProperties;
    }
}
