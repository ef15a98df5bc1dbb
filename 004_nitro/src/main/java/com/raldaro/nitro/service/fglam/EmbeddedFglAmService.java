/*
 * Launches a bundled agent-manager executable as a child process when the service starts, and runs
 * the same executable with a quit flag when it stops. Start is skipped unless the
 * foglight.fglam.embedded system property is true, and also when foglight.federation is true or
 * the HA membership service reports cluster mode. Before launching, start rewrites each localhost
 * port in the agent manager's config to this server's HTTP port. Start stores the chosen
 * executable and the extra arguments in fields that stop reuses, so stop does nothing if start
 * never found an executable.
 */
package com.raldaro.nitro.service.fglam;

import com.raldaro.common.launcher.ProcessInfo;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.util.process.ProcessHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.springframework.util.StringUtils;

public class EmbeddedFglAmService extends AbstractNitrogenService implements EmbeddedFglAmServiceMBean {
    private final static LogCategory CAT = LogCategory.getInstance(EmbeddedFglAmService.class);

    private Process mStartedProcess;

    private File mExecutable;

    private ProcessHolder mStartedProcessHolder;

    private HAMembershipServiceMBean mHaMembershipService;

    /**
     * Extra arguments placed between the mode flag and -m in both the start and stop command
     * lines.
     */
    private List<String> mAdditionalArgs = new ArrayList<String>(4);

    private String mIgnoreLogoffArg = "";

    @Override
    protected void startService() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case, so an
        // unset property skips the launch.
        boolean startEmbeddedFglam = Boolean.getBoolean("foglight.fglam.embedded");
        if (!startEmbeddedFglam) {
            CAT.log("skipping.on.config");
            return;
        }
        boolean isFederationMaster = Boolean.getBoolean("foglight.federation");
        if (isFederationMaster) {
            CAT.log("skipping.federation.master");
            return;
        }
        // Requires the HA membership service to have been set through the setter before start.
        boolean isHaMode = mHaMembershipService.getClusterModeEnabled();
        if (isHaMode) {
            CAT.log("skipping.hamode");
            return;
        }

        File fglAmFolder = QuestHome.getInstallFile("fglam");
        String flgAmFolderPath = fglAmFolder.getAbsolutePath();
        String winExecPath = FilenameUtils.concat(flgAmFolderPath, "bin/fglam.exe");
        String unixExecPath = FilenameUtils.concat(flgAmFolderPath, "bin/fglam");

        File winExec  = new File(winExecPath);
        File unixExec = new File(unixExecPath);

        // Cleared so that stopService returns at once whenever this start finds no executable.
        mExecutable = null;

        // The Windows binary wins; the Unix one is used only when the .exe is missing or not
        // executable.
        if (winExec.canExecute()) {
            mExecutable = winExec;
        } else if (unixExec.canExecute()) {
            mExecutable = unixExec;
        }

        if (null == mExecutable) {
            CAT.log("not.executable", winExecPath + "\n" + unixExecPath);
            return;
        }

        String configPath = FilenameUtils.concat(flgAmFolderPath, "state/default/config/fglam.config.xml");

        File configFile = new File(configPath);
        try {
            // Point the agent manager's config at this server's HTTP port
            String config = FileUtils.readFileToString(configFile);
            String port = System.getProperty("foglight.http.port");
            if (!StringUtils.hasText(port)) {
                // Used when the property is unset or blank.
                port = "8080";
            }
            // For example, with port 9090, "localhost:8080" becomes "localhost:9090"; every match
            // is replaced.
            config = config.replaceAll("localhost:\\d+", "localhost:" + port);
            FileUtils.writeStringToFile(configFile, config);

            // Ignore logoff events when running as a service or daemon
            if (ProcessInfo.isRunningAsService() || ProcessInfo.isRunninAsDaemon()) {
                mAdditionalArgs.add("--ignore-logoff");
            }
            
            // Built as the executable, -s, the extra arguments, -m, then this JVM's Java home.
            List<String> args = new ArrayList<String>(4);
            args.add(mExecutable.getAbsolutePath());
            args.add("-s");
            args.addAll(mAdditionalArgs);
            args.add("-m");
            args.add(System.getProperty("java.home"));
            String[] cmdArray = args.toArray(new String[0]);
            mStartedProcess = Runtime.getRuntime().exec(cmdArray);
            mStartedProcessHolder = ProcessHolder.attach(mStartedProcess);
        } catch (IOException e) {
            // Any config read or write or launch failure lands here; mExecutable stays set, so
            // stop still runs.
            CAT.log("error.running", mExecutable.getAbsolutePath(), e);
        }
    }

    @Override
    protected void stopService() {
        if (null == mExecutable) {
            return;
        }
        // Same layout as the start command, with -q in place of -s.
        List<String> args = new ArrayList<String>(4);
        args.add(mExecutable.getAbsolutePath());
        args.add("-q");
        args.addAll(mAdditionalArgs);
        args.add("-m");
        args.add(System.getProperty("java.home"));
        String[] cmdArray = args.toArray(new String[0]);
        Process stoppingProcess = null;
        ProcessHolder ph = null;
        try {
            stoppingProcess = Runtime.getRuntime().exec(cmdArray);
            ph = ProcessHolder.attach(stoppingProcess);
        } catch (IOException e) {
            CAT.debug("An error occured while stopping embedded FglAM. Tried to start:\n" +
                    mExecutable.getAbsolutePath(), e);
        }
    }

    public void setHaMembershipService(HAMembershipServiceMBean haMembershipService) {
        mHaMembershipService = haMembershipService;
    }

}
