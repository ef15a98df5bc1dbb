/*
 * Lists every selected agent with its identity, status and blackout schedule. All agents are
 * selected by default. For each agent, process asks the DataCollectionManagerMBean for the
 * schedule ID by the agent's JMX name. It then resolves that ID to a name through the
 * ScheduleServiceMBean. Both MBeans are injected through setters and are used without null checks,
 * so both must be set before process runs.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.agent.DataCollectionManagerMBean;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * List each agent, its status, and the name of its blackout schedule.
 *
 */
public class ListAgentSchedulesCommand extends AgentCommand
{
    /**
     * Logs schedule IDs that the schedule service cannot resolve.
     */
    private static final LogCategory CAT = LogCategory.getInstance(ListAgentSchedulesCommand.class);

    // Dependencies
    private ScheduleServiceMBean mScheduleServiceMBean;
    /**
     * Gives the blackout schedule ID for an agent's JMX name, or null when none is assigned.
     */
    private DataCollectionManagerMBean mDataCollectionManagerMBean;

    @Override
    protected boolean shouldSelectAllAgentsByDefault()
    {
        // We don't change anything, let's just select all
        return true;
    }

    @Override
    protected CommandInvocationResponse process(Collection<Agent> agents,
                                                CommandLine cmdLine) throws CommandException
    {
        StringWriter wr = new StringWriter();
        PrintWriter pr = new PrintWriter(wr);

        for (Agent agent : agents)
        {
            pr.print("ID: ");
            pr.println(agent.getId());
            pr.print("Host: ");
            pr.println(agent.getHostname());
            pr.print("Name: ");
            pr.println(agent.getName());
            pr.print("Type: ");
            pr.println(agent.getTypeId());
            pr.print("Status: ");
            // Util.getStatus turns the active and collecting flags into one status text.
            pr.println(Util.getStatus(agent.getIsActive(),
                                      agent.getIsCollectingData()));

            // Retrieve the schedule ID
            String id = mDataCollectionManagerMBean.getBlackoutSchedule(agent.getJmxName());
            // The label is printed before the try block, so each outcome ([none], the name, or
            // [invalid]) completes the same line.
            pr.print("Blackout Schedule: ");
            try
            {
                // A null ID means no schedule is assigned, so the schedule service is not called.
                if (id == null)
                {
                    pr.println("[none]");
                }
                else
                {
                    // For example, ID 42 with the name Nightly prints "Nightly (id: 42)".
                    NamedSchedule schedule = mScheduleServiceMBean.get(id);
                    pr.print(schedule.getName());
                    pr.print(" (id: ");
                    pr.print(id);
                    pr.println(")");
                }
            }
            catch (ScheduleNotFoundException ex)
            {
                // NOTE: This should never happen!
                CAT.errorUnexpected("Encountered an invalid agent blackout schedule ID: " + id, ex);
                // An unresolvable ID is logged and shown as [invalid], and the loop carries on
                // with the next agent instead of failing the whole listing.
                pr.println("[invalid]");
            }

            pr.println("------------------------------------");
        }

        pr.close();
        return new CommandInvocationResponse(wr.toString());
    }

    @Override
    public Options buildFileInOptions()
    {
        return null;
    }

    @Override
    public Options buildFileOutOptions()
    {
        return null;
    }

    /**
     * Setter for the schedule service; it must be called before process.
     */
    public void setScheduleServiceMBean(ScheduleServiceMBean scheduleServiceMBean)
    {
        mScheduleServiceMBean = scheduleServiceMBean;
    }

    public void setDataCollectionManagerMBean(DataCollectionManagerMBean dataCollectionManagerMBean)
    {
        mDataCollectionManagerMBean = dataCollectionManagerMBean;
    }
}
