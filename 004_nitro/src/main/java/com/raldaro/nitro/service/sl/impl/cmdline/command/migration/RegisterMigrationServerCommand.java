/*
 * Registers a server for migration from either a config file or a full set of database connection
 * options, and answers with the log of that registration. processMigrationCommand validates the
 * input and confirms that the database host name resolves. It then calls the migration service,
 * turning connection failures into readable error texts and rethrowing any other failure. Every
 * database option is declared optional because the file-or-options rule is enforced in code, not
 * by the parser.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4Server;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Registers a Foglight 4 server for migration
 */
public class RegisterMigrationServerCommand extends AbstractMigrationCommand
{

	/**
	 * Vendor error code compared against the SQLException cause to recognise a failed connection.
	 */
	private static final int ERRCODE_ORA_CANT_CONNECT = 17002;
	
	
	private static final String DBTYPE_ARGUMENT_FLAG = "t";
	private static final String DBTYPE_ARGUMENT_NAME = "dbtype";
	private static final String DBHOST_ARGUMENT_FLAG = "h";
	private static final String DBHOST_ARGUMENT_NAME = "host";
	private static final String DBPORT_ARGUMENT_FLAG = "p";
	private static final String DBPORT_ARGUMENT_NAME = "port";
	private static final String DBNAME_ARGUMENT_FLAG = "n";
	private static final String DBNAME_ARGUMENT_NAME = "name";
	private static final String DBUSER_ARGUMENT_FLAG = "u";
	private static final String DBUSER_ARGUMENT_NAME = "user";
	private static final String DBPWD_ARGUMENT_FLAG = "w";
	private static final String DBPWD_ARGUMENT_NAME = "password";
    /**
     * SQL state reported on a communication link failure
     */
	private static final String SQLSTATE_COMM_ERROR = "08S01";
    private static final LogCategory CAT = LogCategory.getInstance(RegisterMigrationServerCommand.class);

	@Override
	protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments) throws CommandException, Fgl4MigrationException
	{
		File configFile = null;
        // The file is optional; when given it must exist, otherwise a CommandException ends the
        // command.
        if(inputFilesArguments.argumentExists("f"))
        {
            // Only the first value of the -f argument is used.
            configFile = new File(inputFilesArguments.getArgument("f").getFirstValue());
            if (! configFile.exists()) 
            {
            	throw new CommandException("File " + configFile.getAbsolutePath() + " does not exist.");
            }
        }
		
		String port = cmdLine.getOptionValue(DBPORT_ARGUMENT_FLAG);
		String serverName = cmdLine.getOptionValue("s");
		String dbType = cmdLine.getOptionValue(DBTYPE_ARGUMENT_FLAG);
		String dbHost = cmdLine.getOptionValue(DBHOST_ARGUMENT_FLAG);
		String dbName = cmdLine.getOptionValue(DBNAME_ARGUMENT_FLAG);
		String dbUser = cmdLine.getOptionValue(DBUSER_ARGUMENT_FLAG);
		String dbPwd = cmdLine.getOptionValue(DBPWD_ARGUMENT_FLAG);
		boolean overrideDcmWhitelist = cmdLine.hasOption("F");
        
		/*
		 * validate the input and display help for missing/invalid options
		 */
		if(configFile == null && (dbType == null || dbHost == null || dbName == null || dbUser == null || dbPwd == null || port == null))
		{
			HelpFormatter formatter = new HelpFormatter();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// Usage is rendered 80 columns wide with zero padding into a string, so it can travel
			// inside the response.
			formatter.printHelp(pw, 80, "fglcmd -cmd migration:register <options>", null, buildOptions(), 0,0, null);
			return new CommandInvocationResponse("Error: Missing mandatory options.\n\n" + sw.toString());
		}
		
        try
        {
		    // The lookup result is discarded; the call is made only for its UnknownHostException,
		    // so an unresolvable host is rejected before any registration attempt.
		    InetAddress.getAllByName(dbHost);
        }
        catch (UnknownHostException e)
        {
            // The exception is logged as ignored and replaced by the error text below.
            CAT.ignoreException("Ignoring invalid host address exception", e);
            return new CommandInvocationResponse(
                    "Error: Failed to register Foglight 4 server for migration. Reason: Invalid host name or address specified for the database server");
        }
		Fgl4Server server;
		try
		{
		    server = mMigrationService.registerFgl4Server(serverName, 
		            dbType, 
		            dbHost, 
		            port == null ? null : Integer.valueOf(port), 
		            dbName, 
		            dbUser, 
		            dbPwd, 
		            configFile,
		            overrideDcmWhitelist);
		}
		catch(Fgl4MigrationException e)
		{
			Throwable cause = e.getCause();
			// Only a wrapped SQLException is examined; any other cause, or none, falls through to
			// the rethrow.
			if(cause != null && cause instanceof SQLException)
			{
				SQLException sqle = (SQLException)cause;
				// Either the vendor code or the communication-failure SQL state counts as a
				// connection failure, e.g. an SQLException with state 08S01 gives the message
				// below whatever its error code.
				if(sqle.getErrorCode() == ERRCODE_ORA_CANT_CONNECT ||
                        SQLSTATE_COMM_ERROR.equals(sqle.getSQLState()))
				{
					return new CommandInvocationResponse(
					        "Error: Failed to register Foglight 4 server for migration. Reason: Unable to connect to the database server. Make sure that database type and port are correct.");
				}
			}
			// Every other registration failure propagates unchanged to the caller.
			throw e;
		}
		// On success the response is the text of the newly registered server's latest log.
		return new CommandInvocationResponse(server.getLatestLog().getLogMessages());
	}

	@Override
	public Options buildFileInOptions() 
	{
		// A fresh Options object is used, so -f is the only input-file option this command
		// declares.
		Options options = new Options();
		Option file = new Option("f", true, "path to config file (report tool config file or Foglight 4 DBVARS file)");
		file.setArgName("file path");
		file.setRequired(false);
		file.setArgs(1);
		options.addOption(file);
		return options;
	}

	@Override
	public Options buildOptions()
	{
		Options options = super.buildBasicOptions(); 
		Option dbType = new Option(DBTYPE_ARGUMENT_FLAG, true, "Foglight 4 database type (mysql or oracle)");
		dbType.setArgName(DBTYPE_ARGUMENT_NAME);
		dbType.setArgs(1);
		dbType.setRequired(false);
		options.addOption(dbType);
		Option dbHost = new Option(DBHOST_ARGUMENT_FLAG, true, "Foglight 4 database hostname or ip");
		dbHost.setArgName(DBHOST_ARGUMENT_NAME);
		dbHost.setArgs(1);
		dbHost.setRequired(false);
		options.addOption(dbHost);
		Option dbPort = new Option(DBPORT_ARGUMENT_FLAG, true, "Foglight 4 database port");
		dbPort.setArgName(DBPORT_ARGUMENT_NAME);
		dbPort.setArgs(1);
		dbPort.setRequired(false);
		options.addOption(dbPort);
		Option dbName = new Option(DBNAME_ARGUMENT_FLAG, true, "Foglight 4 database name");
		dbName.setArgName(DBNAME_ARGUMENT_NAME);
		dbName.setArgs(1);
		dbName.setRequired(false);
		options.addOption(dbName);
		Option dbUser = new Option(DBUSER_ARGUMENT_FLAG, true, "Foglight 4 database user");
		dbUser.setArgName(DBUSER_ARGUMENT_NAME);
		dbUser.setArgs(1);
		dbUser.setRequired(false);
		options.addOption(dbUser);
		Option dbPassword = new Option(DBPWD_ARGUMENT_FLAG, true, "Foglight 4 database password (clear text or encrypted)");
		dbPassword.setArgName(DBPWD_ARGUMENT_NAME);
		dbPassword.setArgs(1);
		dbPassword.setRequired(false);
		options.addOption(dbPassword);
        // -F takes no value and only sets the override flag passed to registerFgl4Server.
        Option odwOpt = new Option("F", false, "Override the dcm whitelist");
        odwOpt.setArgName("force");
        odwOpt.setRequired(false);
        options.addOption(odwOpt);

		
		return options;
	}
}
