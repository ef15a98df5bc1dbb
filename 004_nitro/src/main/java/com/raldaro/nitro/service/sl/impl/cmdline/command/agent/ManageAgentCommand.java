package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Parent command that serves as a basis for all of the agent-specific commands like start, stop, pause, etc.
 *
 */
public abstract class ManageAgentCommand extends AgentCommand
{
    private static final LogCategory CAT = LogCategory.getInstance(ManageAgentCommand.class);

    // Command line option flags
    private static final String FORCE_ARGUMENT_FLAG = "force";
    /**
     * -force allows more than one agent; -nowait skips polling for the new state.
     */
    private static final String NOWAIT_ARGUMENT_FLAG = "nowait";

    /**
     * Period in ms between checking repository to see if agent status changed.
     */
    private static final int AGENT_STATUS_CHECK_PERIOD = 500;

    /**
     * Number of milliseconds in a second.
     */
    private static final int MS_IN_SEC = 1000;

    /**
     * Amount of times that agent status check should be done before reporting an error.
     */
    private static final int AGENT_STATUS_CHECK_RETRIES = 50;

    /**
     * Final so every start/stop-style command offers the same -force and -nowait options.
     */
    @Override
    public final Options buildOptions()
    {
        Options options = super.buildOptions();
        options.addOption(buildOption(FORCE_ARGUMENT_FLAG, false,
                                      "",
                                      0,
                                      "Process all selected agents"));
        options.addOption(buildOption(NOWAIT_ARGUMENT_FLAG, false,
                                      "",
                                      0,
                                      "Do not wait for agents to finish processing this command"));
        return options;
    }

    @Override
    public final Options buildFileInOptions()
    {
        return null;
    }

    @Override
    public final Options buildFileOutOptions()
    {
        return null;
    }

    /**
     * Return the content representing user specifiable agent user-specifiable\
     * identifier.
     *
     * @param agent the agent; cannot be <code>null</code>
     * @return the content representing agent name
     */
    protected static String getAgentNameForResponseMsg(Agent agent)
    {
        // Example: name "db1", id "7" gives "'db1' (id=7)".
        return "'" + agent.getName() + "' (id=" + agent.getId() + ")";
    }

    /**
     * Execute command.
     *
     * @param agent agent on which command is to be executed; cannot be <code>null</code>
     * @return optional response msg; may be <code>null</code>
     * @throws CommandException when command cannot be executed on this agent
     */
    protected abstract String executeCommand(Agent agent) throws CommandException;

    /**
     * Return <code>true</code> if we are done waiting for agent to change
     * state.
     *
     * @param agent agent for which state is to be checked; cannot be <code>null</code>
     * @return state
     */
    protected abstract boolean checkAgentState(Agent agent);

    /**
     * Final so subclasses only supply executeCommand and checkAgentState; selection checks,
     * batching and waiting stay uniform.
     */
    @Override
    protected final CommandInvocationResponse process(Collection<Agent> agents,
                                                      CommandLine cmdLine) throws CommandException
    {
        boolean processAll = cmdLine.hasOption(FORCE_ARGUMENT_FLAG);
        boolean noWait = cmdLine.hasOption(NOWAIT_ARGUMENT_FLAG);

        // The -force check runs before the empty check, so a multi-agent selection without -force
        // fails with that message first.
        if (!processAll && agents.size() > 1)
        {
            throw new CommandException(getOptionsMessage("More than one agent is " +
                                                         "selected; use the -" +
                                                         FORCE_ARGUMENT_FLAG +
                                                         " option to apply this command to all of them."));
        }

        if(agents.size() <= 0)
        {
            throw new CommandException("No agents matched selection criteria.");
        }

        // Failures are collected so one failing agent does not stop the rest of the batch.
        Collection<String> errorMsgs = new LinkedList<String>();
        Collection<String> messages = new LinkedList<String>();
        Collection<String> checkStateIDs = new ArrayList<String>(agents.size());
        for (Agent agent : agents)
        {
            try
            {
                // Only agents whose command succeeded are added for the state wait; failed ones
                // are already in errorMsgs.
                String msg = executeCommand(agent);
                // Collect all agents that should be checked for correct end state
                checkStateIDs.add(agent.getId());
                // Are we going to return response msg to client?
                if (msg != null)
                {
                    messages.add(msg);
                }
            }
            catch (CommandException ex)
            {
                // NOTE: Do not throw, just remember the error message for later and process all agents.
                //       Then return a combined exception to allow the client to deal with the entire batch.
                CAT.ignoreException("Adding to combined error response msg: " + ex, ex);
                errorMsgs.add(ex.getMessage());
            }
        }

        if (!noWait)
        {
            waitForAgentState(checkStateIDs,
                              errorMsgs);
        }

        // Any error makes the whole call throw, with success messages appended after the errors so
        // nothing is lost.
        if (errorMsgs.size() != 0)
        {
            // NOTE: We know there is at least one, try to propagate error messages in a uniform fashion to simplify
            //       client handling of this situation.
            errorMsgs.addAll(messages);
            throw new CommandException(concatMessages(errorMsgs));
        }
        else
        {
            return new CommandInvocationResponse(concatMessages(messages));
        }
    }

    private static String concatMessages(Collection<String> messages)
    {
        // Return the messages to client
        StringWriter wr = new StringWriter();
        PrintWriter pw = new PrintWriter(wr);
        for (String message : messages)
        {
            pw.println(message);
        }
        pw.close();
        return wr.toString();
    }

    /**
     * Removes agents from agentIds as they reach the end state, so the caller's list shrinks in
     * place; it must be mutable. Whatever stays after the retries or an interrupt becomes an error
     * message.
     */
    private void waitForAgentState(Collection<String> agentIds, Collection<String> errorMessages)
    {
        Agent agent;
        long ts = System.currentTimeMillis();
        for (int i = 0; i < AGENT_STATUS_CHECK_RETRIES; ++i)
        {
            // Check all agents for correct end state
            for (Iterator<String> it = agentIds.iterator(); it.hasNext();)
            {
                String id = it.next();
                agent = getAgentService().findById(id);
                if (checkAgentState(agent))
                {
                    it.remove();
                }
            }

            // Are we done yet?
            if (agentIds.isEmpty())
            {
                return;
            }

            try
            {
                Thread.sleep(AGENT_STATUS_CHECK_PERIOD);
            }
            catch (InterruptedException ex)
            {
                CAT.ignoreException("interrupted", ex);
                // An interrupt stops waiting at once; agents still pending are reported as not
                // having changed state.
                break;
            }
        }

        // Elapsed time is measured, not derived from retries, so it is accurate after an early
        // break; e.g. 25300 ms prints 25.3 seconds.
        ts = System.currentTimeMillis() - ts;
        for (String id : agentIds)
        {
            agent = getAgentService().findById(id);
            errorMessages.add("Agent command was successfully applied to agent " +
                              getAgentNameForResponseMsg(agent) +
                              " but the agent did not change" +
                              " its state after " +
                              ts / (float) MS_IN_SEC + " seconds.");
        }
    }
}
