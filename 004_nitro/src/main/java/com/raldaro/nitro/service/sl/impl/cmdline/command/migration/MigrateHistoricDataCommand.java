/*
 * Starts migration of the data collected by the selected agent instances over a required time span
 * split into slices, then reports each agent's per-span status. The parameter map carries the
 * parent's entries plus timespan and slice. The service is called once per agent and its return
 * value is not used. After a fixed wait, the response is built from the data spans each agent
 * object then holds.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.nitro.service.migration.Fgl4AgentDataSpan;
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

public class MigrateHistoricDataCommand extends AgentBasedMigrationTaskCommand
{
	private static final String OBS_DATA_TIMESPAN_FLAG = "t";
	private static final String OBS_DATA_TIMESPAN_NAME = "timespan";
	private static final String OBS_DATA_SLICE_FLAG = "i";
	private static final String OBS_DATA_SLICE_NAME = "slice";
	
	@Override
	protected void buildParameter(CommandLine cmdLine, Map<String, Object> params){
		// The parent's entries go in first; timespan and slice are then added, overwriting any
		// parent entry under those keys.
		super.buildParameter(cmdLine, params);
        if (cmdLine.hasOption(OBS_DATA_TIMESPAN_FLAG)) {
            params.put(OBS_DATA_TIMESPAN_NAME, cmdLine.getOptionValue(OBS_DATA_TIMESPAN_FLAG));
        }
        if (cmdLine.hasOption(OBS_DATA_SLICE_FLAG)) {
            params.put(OBS_DATA_SLICE_NAME, cmdLine.getOptionValue(OBS_DATA_SLICE_FLAG));
        }else{
        	// Without -i the slice defaults to the text "1 week", so the map always holds a slice
        	// entry, while timespan is present only when -t was given.
        	params.put(OBS_DATA_SLICE_NAME, "1 week");
        }
	}

	@Override
	protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments) throws Fgl4MigrationException, CommandException
	{
		boolean dbHostAlive = checkDbServer(cmdLine);
		if(!dbHostAlive){
			return new CommandInvocationResponse("Error: Failed to migrate agent-collected data. Reason: Foglight 4 database server is currently unreachable.");
		}
		
		String comment = cmdLine.getOptionValue("c");
		StringBuffer response = new StringBuffer();
		
		LinkedHashSet<Fgl4AgentInstance> migratedSet = getAgentInstancesOptions(cmdLine, response);

        if (migratedSet.isEmpty()) {
        	response.append("No agent instance specified for data migration\n");
        }else{

           	Map<String, Object> params = new HashMap<String,Object>(4);
			buildParameter(cmdLine,params);
			
	        for(Fgl4AgentInstance agent:migratedSet){
	        	// The return value of migrateData is discarded; progress is reported only through
	        	// the data spans read after the wait.
	        	mMigrationService.migrateData(getServerOption(cmdLine).getServerName(), agent.getItemName(), comment, params);
	        }
			
			// The wait sits between starting every migration and reading statuses, so each agent's
			// spans are read once, after all agents have been started.
			waitForResult(10000L);
			for(Fgl4AgentInstance agent:migratedSet){
				// Each agent yields its own text followed by " : ", then one tab-indented line per
				// span, e.g. a span named spanA gives "\tspanA: " plus its status.
				response.append(agent).append(" : \n" );
				for (Fgl4AgentDataSpan ads : agent.getDataSpans()) {
					response.append("\t" + ads.getDataSpanName() + ": " + ads.getMigrationStatus()).append("\n");   	
				} 
			}
		}
		return new CommandInvocationResponse(response.toString());
	}
	
	@Override
	public Options buildOptions() 
	{
		// The option set starts from the basic options, not from the parent's buildOptions, and
		// declares -agent itself.
		Options options = buildBasicOptions();
		
        Option agentOpt = new Option("agent", true, "specify agent instances");
        agentOpt.setArgName("agent");
        agentOpt.setArgs(Option.UNLIMITED_VALUES);
        agentOpt.setRequired(false);
        options.addOption(agentOpt);
        
        Option commentOpt = new Option("c", true, "comment of the action");
        commentOpt.setArgName("comment");
        commentOpt.setArgs(1);
        commentOpt.setRequired(false);
        options.addOption(commentOpt);
        
        Option dataTimeSpanOpt = new Option(OBS_DATA_TIMESPAN_FLAG, true, "Time span for the agent-collected data");
        dataTimeSpanOpt.setArgName(OBS_DATA_TIMESPAN_NAME);
        dataTimeSpanOpt.setArgs(1);
        // Marking -t required makes commons-cli parsing against these options fail when no time
        // span is given.
        dataTimeSpanOpt.setRequired(true);
        options.addOption(dataTimeSpanOpt);
       
        Option dataSliceOpt = new Option(OBS_DATA_SLICE_FLAG, true, "Slice length of time for the agent-collected data");
        dataSliceOpt.setArgName(OBS_DATA_SLICE_NAME);
        dataSliceOpt.setArgs(1);
        dataSliceOpt.setRequired(false);
        options.addOption(dataSliceOpt);
        
        return options;
	}
}
