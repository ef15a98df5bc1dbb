/*
 * Migrates the agent instances selected on the command line, adding an activate switch to the
 * parent's agent options. After a database reachability check, the selected agents are gathered,
 * one parameter map is built through buildParameter, and the migration service is called for each
 * agent, with its returned text appended to one response.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.nitro.service.migration.Fgl4AgentInstance;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class MigrateAgentCommand extends AgentBasedMigrationTaskCommand
{	
	private static final String ACTIVATE_AGENT_ARGUMENT_FLAG = "a";
	private static final String ACTIVATE_AGENT_ARGUMENT_NAME = "activate";
	
	@Override
	protected void buildParameter(CommandLine cmdLine, Map<String, Object> params){
		super.buildParameter(cmdLine, params);
        if (cmdLine.hasOption(ACTIVATE_AGENT_ARGUMENT_FLAG)) {
            // The value repeats the key; without -a the key is simply absent, never false.
            params.put(ACTIVATE_AGENT_ARGUMENT_NAME, ACTIVATE_AGENT_ARGUMENT_NAME);
        }
	}
	
	@Override
	protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments) throws Fgl4MigrationException, CommandException
	{
		// An unreachable database ends the command with an error text before any agent is looked
		// up.
		boolean dbHostAlive = checkDbServer(cmdLine);
		if(!dbHostAlive){
			return new CommandInvocationResponse("Error: Failed to migrate agent. Reason: Foglight 4 database server is currently unreachable.");
		}
		
		String comment = cmdLine.getOptionValue("c");
		StringBuffer response = new StringBuffer();
		
		LinkedHashSet<Fgl4AgentInstance> migratedSet = getAgentInstancesOptions(cmdLine, response);

        if (migratedSet.isEmpty()) {
            response.append("No agent instance specified\n");
        }else{

           	Map<String, Object> params = new HashMap<String,Object>(4);
			buildParameter(cmdLine,params);
			
	        // The LinkedHashSet holds no equal agent twice and keeps insertion order, so each
	        // agent is migrated once and the results read in that order.
	        for(Fgl4AgentInstance agent:migratedSet){
	        	response.append(mMigrationService.migrateAgent(getServerOption(cmdLine).getServerName(), agent.getItemName(), comment, params));
	        }
		}
		return new CommandInvocationResponse(response.toString());
	}
	
	@Override
	public Options buildOptions() {
		Options options = super.buildOptions();
		
        Option forceOpt = new Option(ACTIVATE_AGENT_ARGUMENT_FLAG, false, "start the agent");
        forceOpt.setArgName(ACTIVATE_AGENT_ARGUMENT_NAME);
        // No arguments makes -a a plain switch, read through hasOption in buildParameter.
        forceOpt.setArgs(0);
        forceOpt.setRequired(false);
        options.addOption(forceOpt);
        
        return options;
	}
}
