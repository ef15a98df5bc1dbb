/*
 * Migrates the dcm items named with -dcm to the server chosen by the basic options, with an
 * optional comment and a force switch. processMigrationCommand checks the database server,
 * resolves the requested dcms, and calls the migration service once per dcm with a parameter map
 * filled by buildParameter, joining the returned texts into one response.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.nitro.service.migration.Fgl4Dcm;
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

public class MigrateDcmCommand extends AbstractMigrationCommand
{

	@Override
	protected CommandInvocationResponse processMigrationCommand(
			CommandLine cmdLine, Arguments inputFilesArguments,
			Arguments outputFilesArguments) throws CommandException,
			Fgl4MigrationException 
	{
		boolean dbHostAlive = checkDbServer(cmdLine);
		// A failed reachability check returns an error text rather than throwing, so no dcm is
		// resolved or migrated.
		if(!dbHostAlive){
			return new CommandInvocationResponse("Error: Failed to migrate dcm. Reason: Foglight 4 database server is currently unreachable.");
		}
		
		String comment = cmdLine.getOptionValue("c");
		StringBuffer response = new StringBuffer();
		
		LinkedHashSet<Fgl4Dcm> migratedSet = getDcmOptions(cmdLine, response);
		
        if (migratedSet.isEmpty()) {
        	response.append("No dcm specified");
        }else{
           	// The map is built once, and the same instance goes to every migrateDcm call.
           	Map<String, Object> params = new HashMap<String,Object>(4);
			buildParameter(cmdLine,params);
			
	        for(Fgl4Dcm dcm:migratedSet){
	        	response.append(mMigrationService.migrateDcm(getServerOption(cmdLine).getServerName(), dcm.getItemName(), comment, params));
	        }
        }
        return new CommandInvocationResponse(response.toString());
	}

	protected void buildParameter(CommandLine cmdLine, Map<String, Object> params) 
	{
		// force redo the migration steps
        if (cmdLine.hasOption("F")) {
            // Only the presence of the key marks a forced run; with no -F this class leaves the
            // map empty.
            params.put("force", "force");
        }
	}

	@Override
	public Options buildOptions() 
	{
		Options options = buildBasicOptions();
		
        Option dcmOpt = new Option("dcm", true, "specify dcm type");
        dcmOpt.setArgName("dcm");
        // Any number of dcm names may follow -dcm.
        dcmOpt.setArgs(Option.UNLIMITED_VALUES);
        dcmOpt.setRequired(false);
        options.addOption(dcmOpt);
        
        Option commentOpt = new Option("c", true, "comment of the action");
        commentOpt.setArgName("comment");
        commentOpt.setArgs(1);
        commentOpt.setRequired(false);
        options.addOption(commentOpt);
        
        Option forceOpt = new Option("F", true, "force redo the migration steps");
        forceOpt.setArgName("force");
        // setArgs(0) replaces the single argument set by the constructor's hasArg flag, leaving -F
        // a plain switch that takes no value.
        forceOpt.setArgs(0);
        forceOpt.setRequired(false);
        options.addOption(forceOpt);
        
        return options;
		
	}

}
