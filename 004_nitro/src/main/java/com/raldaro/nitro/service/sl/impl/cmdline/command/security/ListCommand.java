/*
 * Lists users, groups and roles from the security service as plain text. process reads four
 * independent switches and calls listUsers, listGroups and listRoles, in that fixed order, for
 * whichever switches are set. All output goes into one StringBuilder, so with no switch the
 * response is empty. Each list method fetches the full user, group and role lists itself and
 * reloads every entry by id. In verbose mode it prints only memberships that also appear in those
 * full lists. The security service must be injected before process runs.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.security;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ListCommand extends AbstractCommand {
    private ISecurityService mSecSvc;

    /**
     * These short flags are the names under which buildOptions registers the options; the matching
     * *_ARG_NAME values are only display names.
     */
    private static final String USER_ARG_FLAG = "u";
    private static final String GROUP_ARG_FLAG = "g";
    private static final String ROLE_ARG_FLAG = "r";
    private static final String VERBOSE_ARG_FLAG = "v";

    private static final String USER_ARG_NAME = "user";
    private static final String GROUP_ARG_NAME = "group";
    private static final String ROLE_ARG_NAME = "role";
    private static final String VERBOSE_ARG_NAME = "verbose";

    /*
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#process(org.apache.commons.cli.CommandLine,
     * com.raldaro.nitro.service.sl.impl.cmdline.Arguments, com.raldaro.nitro.service.sl.impl.cmdline.Arguments)
     */
    @Override
    public CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
            throws CommandException {
        boolean listUser = cmdLine.hasOption(USER_ARG_FLAG);
        boolean listGroup = cmdLine.hasOption(GROUP_ARG_FLAG);
        boolean listRole = cmdLine.hasOption(ROLE_ARG_FLAG);
        boolean verbose = cmdLine.hasOption(VERBOSE_ARG_FLAG);

        StringBuilder sb = new StringBuilder();

        // If any list method throws, the partial text is discarded and the exception is rethrown
        // as a CommandException.
        try {
            if (listUser) {
                listUsers(sb, verbose);
            }

            if (listGroup) {
                listGroups(sb, verbose);
            }

            if (listRole) {
                listRoles(sb, verbose);
            }
        } catch (Exception e) {
            throw new CommandException(e);
        }

        return new CommandInvocationResponse(sb.toString());
    }

    /**
     * Write information about all users to the provided stringbuilder
     * 
     * @param sb
     *            the stringbuilder to which the information is written
     * @param verbose
     *            if true writes detailed information about all users
     */
    public void listUsers(StringBuilder sb, boolean verbose) {
        // The header is written even when there are no users. In verbose mode each user's line,
        // such as "  Name: x, External?: false, Status: ...", is followed by indented [G], [r] and
        // [R] lines.
        sb.append("Users: \n");

        // All three lists are fetched, but only the group and role lists are consulted below, as
        // filters for the membership lines.
        List<SecUser> allUsers = mSecSvc.findAllUsers();
        List<SecGroup> allGroups = mSecSvc.findAllGroups();
        List<SecRole> allRoles = mSecSvc.findAllRoles();

        for (SecUser u : allUsers) {
            // Each user is reloaded by id, and the name, status and memberships printed come from
            // this reloaded instance, not from the list entry.
            SecUser u2 = mSecSvc.findUserById(u.getId());
            sb.append("  Name: " + u2.getUsername() + ", " + "External?: " + u2.isExternal() + ", " + "Status: " + u2.getStatus()
                    + "\n");

            if (verbose) {
                Set<SecGroup> groups = u2.getSecGroups();

                for (SecGroup g : groups) {
                    // contains relies on SecGroup equality, so a group linked to the user but
                    // missing from findAllGroups is not printed.
                    if (allGroups.contains(g))
                        sb.append("    [G] " + g.getName() + "\n");
                }

                // "[r]" marks roles attached directly to the user.
                Set<SecRole> roles = u2.getSecRoles();

                for (SecRole r : roles) {
                    if (allRoles.contains(r))
                        sb.append("    [r] " + r.getName() + "\n");
                }

                // "[R]" marks roles returned by getAllRolesForUser for the user's name, so one
                // role can be printed both as [r] and as [R].
                List<SecRole> myRoles = mSecSvc.getAllRolesForUser(u2.getName());
                for (SecRole r : myRoles) {
                    if (allRoles.contains(r))
                        sb.append("    [R] " + r.getName() + "\n");

                }

            }
        }
        // A blank line separates this section from the next when several switches are given.
        sb.append("\n");
    }

    /**
     * Write information about all groups to the provided stringbuilder
     * 
     * @param sb
     *            the stringbuilder to which the information is written
     * @param verbose
     *            if true writes detailed information about all groups
     */
    public void listGroups(StringBuilder sb, boolean verbose) {
        sb.append("Groups: \n");

        List<SecUser> allUsers = mSecSvc.findAllUsers();
        List<SecGroup> allGroups = mSecSvc.findAllGroups();
        List<SecRole> allRoles = mSecSvc.findAllRoles();

        // This follows the same pattern as listUsers. Each group is reloaded by id and its line
        // shows the name and the external flag. Verbose mode adds [U] member users and [R] roles,
        // each filtered against the full lists fetched above.
        for (SecGroup g : allGroups) {
            SecGroup g2 = mSecSvc.findGroupById(g.getId());
            sb.append("  Name: " + g2.getName() + ", " + "External?: " + g2.isExternal() +
                      "\n");

            if (verbose) {
                Set<SecUser> users = g2.getSecUsers();

                for (SecUser u : users) {
                    if (allUsers.contains(u))
                        sb.append("    [U] " + u.getName() + "\n");
                }

                Set<SecRole> roles = g2.getSecRoles();
                for (SecRole r : roles) {
                    if (allRoles.contains(r))
                        sb.append("    [R] " + r.getName() + "\n");
                }

            }
        }

        sb.append("\n");
    }

    /**
     * Write information about all roles to the provided stringbuilder
     * 
     * @param sb
     *            the stringbuilder to which the information is written
     * @param verbose
     *            if true writes detailed information about all roles
     */
    public void listRoles(StringBuilder sb, boolean verbose) {
        sb.append("Roles: \n");

        List<SecUser> allUsers = mSecSvc.findAllUsers();
        List<SecGroup> allGroups = mSecSvc.findAllGroups();
        List<SecRole> allRoles = mSecSvc.findAllRoles();

        // Each role is reloaded by id and its line shows the name and the role type. Verbose mode
        // adds [U] users and [G] groups holding the role, filtered against the full lists.
        for (SecRole r : allRoles) {
            SecRole r2 = mSecSvc.findRoleById(r.getId());
            sb.append("  Name: " + r2.getName() + ", " + "Type: " + r2.getRoleType() + "\n");

            if (verbose) {
                Set<SecUser> users = r2.getSecUsers();

                for (SecUser u : users) {
                    if (allUsers.contains(u))
                        sb.append("    [U] " + u.getName() + "\n");
                }

                Set<SecGroup> groups = r2.getSecGroups();
                for (SecGroup g : groups) {
                    if (allGroups.contains(g))
                        sb.append("    [G] " + g.getName() + "\n");
                }

            }
        }

        sb.append("\n");
    }

    /*
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#buildOptions()
     */
    @Override
    public Options buildOptions() {
        Options options = new Options();

        // The Option is created as taking an argument, but setArgs(0) below resets that. As a
        // result each of the four options is a plain switch with no value, and none is required.
        Option userOpt = new Option(USER_ARG_FLAG, true, "List users");
        userOpt.setArgName(USER_ARG_NAME);
        userOpt.setArgs(0);
        userOpt.setRequired(false);

        Option groupOpt = new Option(GROUP_ARG_FLAG, true, "List groups");
        groupOpt.setArgName(GROUP_ARG_NAME);
        groupOpt.setArgs(0);
        groupOpt.setRequired(false);

        Option roleOpt = new Option(ROLE_ARG_FLAG, true, "List roles");
        roleOpt.setArgName(ROLE_ARG_NAME);
        roleOpt.setArgs(0);
        roleOpt.setRequired(false);

        Option verboseOpt = new Option(VERBOSE_ARG_FLAG, true, "Verbose output");
        verboseOpt.setArgName(VERBOSE_ARG_NAME);
        verboseOpt.setArgs(0);
        verboseOpt.setRequired(false);

        // Because all four are optional, process accepts any combination of them, including none.
        options.addOption(userOpt).addOption(groupOpt).addOption(roleOpt).addOption(verboseOpt);

        return options;
    }

    /*
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#buildFileInOptions()
     */
    @Override
    public Options buildFileInOptions() {
        return null;
    }

    /*
     * @see com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand#buildFileOutOptions()
     */
    @Override
    public Options buildFileOutOptions() {
        return null;
    }

    /**
     * @param secSvc
     *            the Security Service implementation
     * @uml.property name="mSecSvc"
     */
    public void setSecurityService(ISecurityService secSvc) {
        mSecSvc = secSvc;
    }
}
