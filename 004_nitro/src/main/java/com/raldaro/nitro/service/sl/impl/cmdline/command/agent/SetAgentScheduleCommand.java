/*
 * Assigns a blackout schedule to the selected agents, or removes it. process first makes sure at
 * most one of -scheduleid, -schedulename and -none is given. It then turns the choice into a
 * schedule ID: an ID is taken as given, a name is looked up through
 * ScheduleServiceMBean.getByName, and -none becomes null. After that it checks the force flag and
 * the empty selection. All of these checks run before any agent is changed, so bad options leave
 * every agent untouched. Finally it calls setBlackoutSchedule with each agent's JMX name. Both
 * MBeans are injected through setters and must be set before process runs.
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

import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Set the schedule indicating when data collection should be paused for the selected agents.
 *
 */
public class SetAgentScheduleCommand extends AgentCommand
{
    // Command line option flags
    private static final String FORCE_ARGUMENT_FLAG = "force";
    /**
     * Option names shared by buildOptions, process and the error messages, so renaming one updates
     * all three.
     */
    private static final String NAME_ARGUMENT_FLAG = "schedulename";
    private static final String ID_ARGUMENT_FLAG = "scheduleid";
    private static final String NO_SCHEDULE_ARGUMENT_FLAG = "none";

    /**
     * Records schedule names that getByName could not find.
     */
    private static final LogCategory CAT = LogCategory.getInstance(SetAgentScheduleCommand.class);

    // Dependencies
    protected ScheduleServiceMBean mScheduleServiceMBean;
    /**
     * Stores the schedule ID per agent JMX name; process writes through it.
     */
    protected DataCollectionManagerMBean mDataCollectionManagerMBean;

    @Override
    protected CommandInvocationResponse process(Collection<Agent> agents,
                                                CommandLine cmdLine) throws CommandException
    {
        // Counts the schedule selectors given. For example, -scheduleid with -none gives 2 and
        // throws, while 0 is left for the "missing" error below.
        int idOptionsCount = 0;
        idOptionsCount += cmdLine.hasOption(ID_ARGUMENT_FLAG) ? 1 : 0;
        idOptionsCount += cmdLine.hasOption(NAME_ARGUMENT_FLAG) ? 1 : 0;
        idOptionsCount += cmdLine.hasOption(NO_SCHEDULE_ARGUMENT_FLAG) ? 1 : 0;
        if (idOptionsCount > 1)
        {
            throw new CommandException(getOptionsMessage("Please use only one of " +
                                                         "-" + ID_ARGUMENT_FLAG + ", " +
                                                         "-" + NAME_ARGUMENT_FLAG + ", " +
                                                         "-" + NO_SCHEDULE_ARGUMENT_FLAG + " options."));
        }

        String scheduleID;
        // The ID is used as given and is not checked against the schedule service here.
        if (cmdLine.hasOption(ID_ARGUMENT_FLAG))
        {
            scheduleID = cmdLine.getOptionValue(ID_ARGUMENT_FLAG);
        }
        else
        {
            // Convert schedule name to schedule ID
            if (cmdLine.hasOption(NAME_ARGUMENT_FLAG))
            {
                String name = ""; // Initial value; use non-null string when logging errors in case getOptionValue fails
                try
                {
                    name = cmdLine.getOptionValue(NAME_ARGUMENT_FLAG);
                    // getByName throws ScheduleNotFoundException when no schedule has this name.
                    // The catch turns that into a CommandException and keeps the cause.
                    NamedSchedule schedule = mScheduleServiceMBean.getByName(name);
                    scheduleID = schedule.getId();
                }
                catch (ScheduleNotFoundException e)
                {
                    CAT.log("schedule.not.found", name, e);
                    throw new CommandException("Schedule with name: "
                                    + cmdLine.getOptionValue(NAME_ARGUMENT_FLAG) + " is not found",
                                               e);
                }
            }
            else
            {
                if (cmdLine.hasOption(NO_SCHEDULE_ARGUMENT_FLAG))
                {
                    // Null is passed on as the schedule ID. The listing command prints [none] when
                    // an agent's stored ID is null.
                    scheduleID = null;
                }
                else
                {
                    // Reached only when none of the three selectors was given.
                    throw new CommandException(getOptionsMessage("Missing schedule identifier. " +
                                                                 "Please use " +
                                                                 "-" + NAME_ARGUMENT_FLAG + ", " +
                                                                 "-" + ID_ARGUMENT_FLAG + " or " +
                                                                 "-" + NO_SCHEDULE_ARGUMENT_FLAG + '.'));
                }
            }
        }

        // Runs after the schedule is resolved, so an unknown name fails before the agent count is
        // checked. Two agents without -force throw here.
        if (!cmdLine.hasOption(FORCE_ARGUMENT_FLAG) && agents.size() > 1)
        {
            throw new CommandException(getOptionsMessage("More than one agent is" +
                                                         " selected; use the -" +
                                                         FORCE_ARGUMENT_FLAG +
                                                         " option to apply this command to all of them."));
        }

        // An empty selection is an error here, unlike in the listing commands.
        if(agents.size() <= 0)
        {
            throw new CommandException("No agents matched selection criteria.");
        }

        // There is one call per agent and no rollback. If a call fails partway, the agents before
        // it keep their new schedule.
        for (Agent agent : agents)
        {
            mDataCollectionManagerMBean.setBlackoutSchedule(agent.getJmxName(), scheduleID);
        }

        // Success returns an empty message.
        return new CommandInvocationResponse("");
    }

    @Override
    public Options buildOptions()
    {
        Options options = super.buildOptions();
        // The name and ID options take a value, which process reads with getOptionValue.
        options.addOption(buildOption(NAME_ARGUMENT_FLAG, false, "schedule name", 1,
                                      "Assigns the schedule with the specified " +
                                      "name to selected agent(s)"));

        options.addOption(buildOption(ID_ARGUMENT_FLAG, false, "schedule id", 1,
                                      "Assigns the schedule with the specified " +
                                      "ID to selected agent(s)"));

        // -none takes no value; its presence alone selects a null schedule ID.
        options.addOption(buildOption(NO_SCHEDULE_ARGUMENT_FLAG, false, "", 0,
                                      "Detaches all schedules from selected agent(s)"));

        options.addOption(buildOption(FORCE_ARGUMENT_FLAG, false,
                                      "",
                                      0,
                                      "Process all selected agents"));
        return options;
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
     * Setter for the schedule service, used to resolve -schedulename; it must be called before
     * process.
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
