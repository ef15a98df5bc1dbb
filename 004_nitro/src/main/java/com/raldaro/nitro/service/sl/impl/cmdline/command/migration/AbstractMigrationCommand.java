/*
 * Shared base for the migration command-line commands. It declares the option flags, builds Apache
 * Commons CLI option sets, and turns parsed option values into Fgl4Server and Fgl4MigrationItem
 * objects through the injected migration service. process calls the subclass hook
 * processMigrationCommand, logs any Fgl4MigrationException it throws and rethrows it wrapped in a
 * CommandException. When -s is omitted, server resolution falls back to the single registered
 * server. The item lookups repeat that resolution for every named value, so each one can fail with
 * a CommandException. setMigrationService must run before any processing, because every lookup
 * dereferences mMigrationService.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.migration.Fgl4AgentInstance;
import com.raldaro.nitro.service.migration.Fgl4Dcm;
import com.raldaro.nitro.service.migration.Fgl4Host;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4MigrationItem;
import com.raldaro.nitro.service.migration.Fgl4Server;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public abstract class AbstractMigrationCommand extends AbstractCommand {

    private static final LogCategory CAT = LogCategory.getInstance(AbstractMigrationCommand.class);

    /**
     * The server option uses the short flag "s" with argument name "server", while the agent, dcm
     * and host constants below use the same string for flag and name.
     */
    protected static final String SERVER_ARGUMENT_NAME = "server";
    protected static final String SERVER_ARGUMENT_FLAG = "s";

    protected static final String AGENT_ARGUMENT_FLAG = "agent";
    protected static final String AGENT_ARGUMENT_NAME = "agent";
    protected static final String DCM_ARGUMENT_FLAG = "dcm";
    protected static final String DCM_ARGUMENT_NAME = "dcm";
    protected static final String HOST_ARGUMENT_FLAG = "host";
    protected static final String HOST_ARGUMENT_NAME = "host";

    /**
     * Comment and force constants are only declared here for subclasses;
     * AgentBasedMigrationTaskCommand also uses the force name as a parameter-map key.
     */
    protected static final String COMMENT_ARGUMENT_FLAG = "c";
    protected static final String COMMENT_ARGUMENT_NAME = "comment";
    protected static final String FORCE_ARGUMENT_FLAG = "F";
    protected static final String FORCE_ARGUMENT_NAME = "force";
    
    /**
     * Service behind every server and item lookup; it is dereferenced without a null check, so it
     * must be injected through setMigrationService before process runs.
     */
    protected Foglight4MigrationServiceSL mMigrationService;

    public Foglight4MigrationServiceSL getMigrationService() {
        return mMigrationService;
    }

    public void setMigrationService(Foglight4MigrationServiceSL migrationService) {
        mMigrationService = migrationService;
    }

    @Override
    public Options buildOptions() {
        // By default a migration command offers only the optional -s server option; subclasses
        // that act on items or hosts override this.
        return buildBasicOptions();
    }

    protected Options buildBasicOptions() {
        Options options = new Options();
        // Single-valued optional -s option; buildItemOptions and the subclasses start from this
        // set and add their own options to it.
        Option server = new Option(SERVER_ARGUMENT_FLAG, true, "Foglight 4 server name");
        server.setArgName(SERVER_ARGUMENT_NAME);
        server.setArgs(1);
        server.setRequired(false);
        options.addOption(server);
        return options;
    }

    @Override
    public Options buildFileInOptions() {
        // No input-file options are built for migration commands.
        return null;
    }

    @Override
    public Options buildFileOutOptions() {
        // No output-file options are built for migration commands either.
        return null;
    }

    /**
     * Extends the basic set with -agent and -dcm, each accepting any number of values, for
     * commands that select migration items.
     */
    protected Options buildItemOptions() {
        Options options = buildBasicOptions();

        Option agentOpt = new Option(AGENT_ARGUMENT_FLAG, true, "specify agent instances");
        agentOpt.setArgName(AGENT_ARGUMENT_NAME);
        agentOpt.setArgs(Option.UNLIMITED_VALUES);
        agentOpt.setRequired(false);
        options.addOption(agentOpt);

        Option dcmOpt = new Option(DCM_ARGUMENT_FLAG, true, "specify dcms");
        dcmOpt.setArgName(DCM_ARGUMENT_NAME);
        dcmOpt.setArgs(Option.UNLIMITED_VALUES);
        dcmOpt.setRequired(false);
        options.addOption(dcmOpt);

        return options;
    }

    protected Fgl4Server getServerOption(CommandLine cmdLine) throws CommandException, Fgl4MigrationException {
        String serverName = cmdLine.getOptionValue(SERVER_ARGUMENT_FLAG);
        if (serverName == null) {
            // saves the user from having to specify the server if there is only one registered
            serverName = getOnlyServerName();
        }
        // An unknown name, whether typed after -s or returned by getOnlyServerName, yields null
        // here and is turned into a CommandException that names the server.
        Fgl4Server server = mMigrationService.getRegisteredServer(serverName);
        if (server == null) {
            throw new CommandException("server not registered:" + serverName);
        }
        return server;
    }

    /**
     * Resolves each -agent value by name on the selected server and flattens the matches into
     * agent instances. A host or DCM match contributes all of its agent instances, an
     * agent-instance match contributes itself, and any other item type is dropped. The
     * LinkedHashSet keeps first-seen order and skips items equal to ones already added, so an
     * agent reached twice appears once. Names with no match append a warning line to
     * missingItemWarnning when that buffer is non-null.
     */
    protected LinkedHashSet<Fgl4AgentInstance> getAgentInstancesOptions(CommandLine cmdLine, StringBuffer missingItemWarnning)
    throws Fgl4MigrationException, CommandException {
        LinkedHashSet<Fgl4AgentInstance> migratedSet = new LinkedHashSet<Fgl4AgentInstance>(4);
        String[] agents = cmdLine.getOptionValues(AGENT_ARGUMENT_FLAG);
        if (agents != null) {
            for (String agentName : agents) {
                // getServerOption runs again for every name, so the server lookup is repeated on
                // each pass and can throw if no server can be resolved.
                List<Fgl4MigrationItem> items = getServerOption(cmdLine).findItems(agentName);
                if (items.isEmpty() && missingItemWarnning != null) {
                    missingItemWarnning.append("Warning: ")
                        .append(agentName)
                        .append(" is not found on the server. "
                            + "If it was created on Foglight 4 server after it was registered for migration, "
                            + "please use migation:items command to update the server information\n");
                }
                for (Fgl4MigrationItem item : items) {
                    if (item instanceof Fgl4Host) {
                        migratedSet.addAll(((Fgl4Host)item).getAgentInstances());
                    } else if (item instanceof Fgl4Dcm) {
                        migratedSet.addAll(((Fgl4Dcm)item).getAgentInstances());
                    } else if (item instanceof Fgl4AgentInstance) {
                        migratedSet.add((Fgl4AgentInstance) item);
                    }
                }
            }
        }
        return migratedSet;
    }

    /**
     * Each -dcm value is prefixed with "dcm:" before lookup, so "-dcm foo" is searched as
     * "dcm:foo" and the warning text shows the prefixed name; only Fgl4Dcm matches are kept.
     */
    protected LinkedHashSet<Fgl4Dcm> getDcmOptions(CommandLine cmdLine, StringBuffer missingItemWarnning)
    throws Fgl4MigrationException, CommandException {
        LinkedHashSet<Fgl4Dcm> migratedSet = new LinkedHashSet<Fgl4Dcm>(4);
        String[] dcms = cmdLine.getOptionValues(DCM_ARGUMENT_FLAG);
        if (dcms != null) {
            for (String dcmName : dcms) {
                dcmName = "dcm:" + dcmName;
                List<Fgl4MigrationItem> items = getServerOption(cmdLine).findItems(dcmName);
                if (items.isEmpty() && missingItemWarnning != null) {
                    missingItemWarnning.append("Warning: ")
                        .append(dcmName)
                        .append(" is not found on the server. "
                            + "If it was created on Foglight 4 server after it was registered for migration, "
                            + "please use migation:items command to update the server information\n");
                }
                for (Fgl4MigrationItem item : items) {
                    if (item instanceof Fgl4Dcm) {
                        migratedSet.add((Fgl4Dcm)item);
                    }
                }
            }
        }
        return migratedSet;
    }

    /**
     * Union of the agent instances and the DCMs named on the command line, agents first. Both
     * lookups write to the same warning buffer, so their missing-item lines collect in that order.
     */
    protected LinkedHashSet<Fgl4MigrationItem> getMigrationItemOptions(CommandLine cmdLine, StringBuffer missingItemWarnning)
    throws Fgl4MigrationException, CommandException {
        LinkedHashSet<Fgl4MigrationItem> migratedSet = new LinkedHashSet<Fgl4MigrationItem>(getAgentInstancesOptions(cmdLine,
            missingItemWarnning));
        migratedSet.addAll(getDcmOptions(cmdLine, missingItemWarnning));
        return migratedSet;
    }

    /**
     * Succeeds only when exactly one server is registered; zero or two or more registered servers
     * both end in a CommandException.
     */
    protected String getOnlyServerName() throws Fgl4MigrationException, CommandException {
        if (mMigrationService.getRegisteredServers().size() == 1) {
            return mMigrationService.getRegisteredServers().iterator().next().getServerName();
        } else {
            throw new CommandException("Foglight4 server is not specified");
        }
    }

    /**
     * Sleeps the calling thread for timeout milliseconds; an interrupt is logged and ignored, and
     * the method returns early without propagating it.
     */
    protected void waitForResult(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            CAT.ignoreException("Wait interrupted, continue...", e);
        }
    }

    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments) throws CommandException {
        try {
            return processMigrationCommand(cmdLine, inputFilesArguments, outputFilesArguments);
        } catch (Fgl4MigrationException e) {
            CAT.log("migrationError", getDescription(), e);
            throw new CommandException(e);
        }
    }
 
    /**
     * Reports whether a JDBC connection to the selected server can be opened. A SQLException from
     * getConnection yields false. A successful connection is closed straight away, and a failure
     * to close is logged and ignored so it does not change the result. Errors from resolving the
     * server itself still propagate.
     */
    protected boolean checkDbServer(CommandLine cmdLine) throws CommandException, Fgl4MigrationException { 
        Fgl4Server f4Svr = getServerOption(cmdLine); 
        Connection conn = null; 
        boolean dbHostAlive = false; 
        try { 
            conn = f4Svr.getConnection(); 
            dbHostAlive = true; 
        } catch (SQLException e) { 
            CAT.ignoreException("IOException when ping the database host", e); 
            dbHostAlive = false; 
        } finally { 
            if (null != conn) { 
                try { 
                    conn.close(); 
                } catch (SQLException e) { 
                    CAT.ignoreException("IOException when ping the database host", e); 
                } 
            } 
        } 
        return dbHostAlive; 
    } 

    /**
     * Subclass hook invoked by process; any Fgl4MigrationException it throws is logged there and
     * wrapped.
     */
    protected abstract CommandInvocationResponse processMigrationCommand(CommandLine cmdLine,
                                                                         Arguments inputFilesArguments,
                                                                         Arguments outputFilesArguments) throws Fgl4MigrationException,
            CommandException;

}
