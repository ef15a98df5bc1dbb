/*
 * Base for commands that run a migration task against agent instances. It replaces the inherited
 * option set with -s, a multi-valued -agent, a single-valued -c comment and a -F force flag.
 * buildParameter copies the presence of -F into a parameter map supplied by the caller, and
 * subclasses supply processMigrationCommand.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.common.log.LogCategory;

import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public abstract class AgentBasedMigrationTaskCommand extends AbstractMigrationCommand {
    private static final LogCategory CAT = LogCategory.getInstance(AgentBasedMigrationTaskCommand.class);

    protected void buildParameter(CommandLine cmdLine, Map<String, Object> params) {
        // The force name is stored under its own key only when -F was given; without it the map is
        // left untouched, so readers test for the key's presence rather than its value.
        if (cmdLine.hasOption(FORCE_ARGUMENT_FLAG)) {
            params.put(FORCE_ARGUMENT_NAME, FORCE_ARGUMENT_NAME);
        }
    }
    
    @Override
    public Options buildOptions() {
        // This overrides the -agent/-dcm item set: task commands take agents only, plus a comment
        // and a force flag.
        Options options = buildBasicOptions();

        Option agentOpt = new Option(AGENT_ARGUMENT_FLAG, true, "specify agent instances");
        agentOpt.setArgName(AGENT_ARGUMENT_NAME);
        agentOpt.setArgs(Option.UNLIMITED_VALUES);
        agentOpt.setRequired(false);
        options.addOption(agentOpt);

        Option commentOpt = new Option(COMMENT_ARGUMENT_FLAG, true, "comment of the action");
        commentOpt.setArgName(COMMENT_ARGUMENT_NAME);
        commentOpt.setArgs(1);
        commentOpt.setRequired(false);
        options.addOption(commentOpt);
		
        Option forceOpt = new Option(FORCE_ARGUMENT_FLAG, true, "force redo the migration steps");
        forceOpt.setArgName(FORCE_ARGUMENT_NAME);
        forceOpt.setArgs(0);
        forceOpt.setRequired(false);
        options.addOption(forceOpt);

        return options;
    }
}
