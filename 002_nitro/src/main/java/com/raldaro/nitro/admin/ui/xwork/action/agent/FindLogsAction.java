package com.raldaro.nitro.admin.ui.xwork.action.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The Struts action used to retrieve agent logs.  The agent id and log filename are used
 * to find the agent that contains the log(s) and to download the contents of a log file.
 */
public class FindLogsAction extends QuestActionSupport {
    private static final LogCategory CAT = LogCategory.getInstance(FindLogsAction.class);

    private AgentService agentService;
    private RemoteAgentManagementService remoteAgentManagementService;

    private String agentId;
    private Boolean agentHasLogs = false;
    private Collection<String> logFilenames;
    private String logFilenameToRetrieve;
    private Integer logFileSize;
    private InputStream logInputStream;
    private String logError;

    /**
     * Checks whether the agent with the configured id supports log file access.
     * 
     * @return Action outcome success.
     */
    public String doesAgentHaveLogs() {
        // The agent id must refer to an existing agent; the result is used without a null check.
        Agent agent = agentService.findById(agentId);
        agentHasLogs = agent.getSupportsLogFileAccess();

        return "success";
    }

    /**
     * Gets the list of log filenames on the agent.
     * 
     * @return Action outcome success.
     */
    public String findLogFilenames() {
        logFilenames = agentService.getAgentLogFileNames(agentId);

        return "success";
    }

    /**
     * Opens a stream to the requested log file on the remote agent.
     * 
     * @return Action outcome success, or error if the log could not be retrieved.
     */
    @Override
    public String execute() {
        Agent agent = agentService.findById(agentId);
        String remoteClientId = agent.getRemoteClientId();

        try {
            // The file is served only if the agent currently lists that exact name.
            if (logFilenameToRetrieve != null && isAgentLogFile(logFilenameToRetrieve)) {
                logInputStream = remoteAgentManagementService.createFileInputStream(remoteClientId, logFilenameToRetrieve);
            } else {
                logError = "Logs for agent " + agent.getName() + " unavailable for download.";
                return "error";
            }
        } catch (IOException ioe) {
            CAT.errorUnexpected("IOException while trying to retrieve a log for agent.", ioe);
            logError = "IOException " + ioe.getMessage() + " while trying to retrieve the log for agent " + agent.getName();
            return "error";
        }

        return "success";
    }

    /**
     * Checks whether the given filename is one of the log files listed by the agent.
     * 
     * @param filename The log filename to check.
     * @return Whether the agent lists the given log file.
     */
    private boolean isAgentLogFile(String filename) {
        // Asks the agent service again instead of using the stored list, so the check uses the
        // current names.
        Collection<String> available = agentService.getAgentLogFileNames(agentId);
        return available != null && available.contains(filename);
    }

    /**
     * Returns the error set by execute(), or null if no error occured.
     * 
     * @return The error to display to the users or null if no error occured.
     */
    public String getLogError() {
        return logError;
    }

    /**
     * Gets the list of log files available on the agent then retrieves the first one.
     * 
     * @return The outcome of execute().
     */
    public String findLatestLog() {
        findLogFilenames();

        if (logFilenames != null && logFilenames.size() > 0) {
            // "Latest" is simply the first name in the collection's iteration order.
            logFilenameToRetrieve = new ArrayList<String>(logFilenames).get(0);
        } else {
            logFilenameToRetrieve = null;
        }

        // With no log files the name is null and execute returns "error".
        return execute();
    }

    /**
     * Return whether the found agent supports downloading logs from the agent.
     * 
     * @return Whether the found agent supports downloading logs from the agent.
     */
    public Boolean getAgentHasLogs() {
        return agentHasLogs;
    }

    /**
     * Return a list of log filenames.
     * 
     * @return A list of log filenames.
     */
    public Collection<String> getLogFilenames() {
        return logFilenames;
    }

    /**
     * Return the content disposition header which is attachment and includes the log filenamme that was retrieved,
     * with path separators replaced by dashes.
     * 
     * @return The content disposition header.
     */
    public String getContentDisposition() {
        String filename = logFilenameToRetrieve;
        // Replaces both forward and back slashes with dashes so the header filename has no path
        // parts.
        filename = filename.replaceAll("/", "-");
        filename = filename.replaceAll("\\\\", "-");
        return String.format("attachment; filename=\"%s\"", filename);
    }

    /**
     * Return the input stream of the log file retrieved from the remote client
     * 
     * @return The input stream of the log file retrieved from the remote client
     */
    public InputStream getLogInputStream() {
        return logInputStream;
    }

    /**
     * Set the agent id being searched for.
     * 
     * @param agentId  The requested agent id.
     */
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * Set the AgentService.
     * 
     * @param agentService The AgentService to use.
     */
    public void setAgentService(AgentService agentService) {
        this.agentService = agentService;
    }

    /**
     * Sets the agent log filename to retrieve.
     * 
     * @param logFilenameToRetrieve   The agent log filename to retrieve.
     */
    public void setLogFilenameToRetrieve(String logFilenameToRetrieve) {
        this.logFilenameToRetrieve = logFilenameToRetrieve;
    }

    /**
     * Set the RemoteAgentManagementService.
     * 
     * @param remoteAgentManagementService The RemoteAgentManagementService to use.
     */
    public void setRemoteAgentManagementService(RemoteAgentManagementService remoteAgentManagementService) {
        this.remoteAgentManagementService = remoteAgentManagementService;
    }
}
