package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.agent.spi.RemoteRuntime;
import com.raldaro.nitro.service.util.ExtensibleMBeanProxy;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.NotCompliantMBeanException;

public class RemoteRuntimeMBeanProxy extends ExtensibleMBeanProxy implements RemoteRuntimeMBeanProxyMBean {

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private final RemoteRuntime mHandler;

    private volatile String mArgSeparator = " ";

    private volatile String mEnvNameValueSeparator = "=";

    RemoteRuntimeMBeanProxy(RemoteRuntime delegate) throws NotCompliantMBeanException {
        super(
                delegate,
                RemoteRuntime.class,
                "Remote Runtime MBean proxy for remote home: " + delegate.getRemoteHomeId(),
                RemoteRuntimeMBeanProxyMBean.class);

        mHandler = delegate;
    }

    public String getArgSeparator() {
        return mArgSeparator;
    }

    public void setArgSeparator(String argSeparator) {
        mArgSeparator = argSeparator;
    }

    public String getEnvNameValueSeparator() {
        return mEnvNameValueSeparator;
    }

    public void setEnvNameValueSeparator(String envNameValueSeparator) {
        mEnvNameValueSeparator = envNameValueSeparator;
    }

    private String[] processArgs(String argString) {
        if (argString == null || argString.trim().length() == 0) {
            return EMPTY_STRING_ARRAY;
        }

        return argString.split(mArgSeparator);
    }

    private Map<String, String> processEnv(String envString) {
        if (envString == null || envString.trim().length() == 0) {
            return Collections.emptyMap();
        }

        String[] entries = processArgs(envString);

        Map<String, String> res = new HashMap<>(1);

        for (String entry : entries) {
            String[] nv = entry.split(mEnvNameValueSeparator);

            if (nv.length != 2) {
                throw new IllegalStateException("Malformed env. entry: " + entry);
            }

            res.put(nv[0], nv[1]);
        }

        return res;
    }

    private String execInternal(
            String command,
            String args,
            String env,
            String remoteWorkingDir,
            boolean escalatedPrivileges) {
        StringWriter wr = new StringWriter();
        PrintWriter pr = new PrintWriter(wr);

        try {
            String[] argArray = processArgs(args);
            String[] cmdArray = new String[argArray.length + 1];
            cmdArray[0] = command;
            System.arraycopy(argArray, 0, cmdArray, 1, argArray.length);

            Process process =
                    mHandler.exec(
                            cmdArray, processEnv(env), remoteWorkingDir, escalatedPrivileges);

            int waitForStatus = process.waitFor();

            pr.println("waitFor() returned: " + waitForStatus);
            pr.println("Exit value: " + process.exitValue());
        } catch (Exception ex) {
            pr.println("ERROR: " + ex);
            ex.printStackTrace(pr);
        }

        pr.close();

        return wr.toString();
    }

    public String exec(
            String command, String args, String env, String remoteWorkingDir, boolean escalatedPrivileges) {
        return execInternal(command, args, env, remoteWorkingDir, escalatedPrivileges);
    }

    public String exec(String command) {
        return execInternal(command, null, null, null, false);
    }

}
