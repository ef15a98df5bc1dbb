package com.raldaro.nitro.admin.ui.xwork.action.agent;

import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;

import java.util.Date;

/**
 * The agent help action. Extends QuestActionSupport. Allows the agent help page
 * to be rendered.
 */
public class AgentHelp extends QuestActionSupport {
    private String notification;

    /**
     * Process the Struts request of the Agent Help page.
     *
     * @return Action outcome success.
     */
    @Override
    public String execute() {
        return "success";
    }

    /**
     * Get the date now as a String. Used to add unique id to download link.
     *
     * @return The date now as a string.
     */
    public String getNow() {
        // The hash of the current time changes from request to request, so the link URL differs
        // each time.
        return String.valueOf(new Date().hashCode());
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
     * @param notification
     *            The agent's notification.
     */
    public void setNotification(String notification) {
        this.notification = notification;
    }
}
