/*
 * Exposes command execution returning a String, plus read-write argument and environment
 * separators.
 */
package com.raldaro.nitro.service.agent;

public interface RemoteRuntimeMBeanProxyMBean {
	public String getArgSeparator();
    
    public void setArgSeparator(String sep);
    
    public String getEnvNameValueSeparator();
    
    public void setEnvNameValueSeparator(String sep);
    
    /**
     * The full form also takes both separators, a working directory and an environment flag.
     */
    public String exec(String command, String commandSeparator, String environmentSeparator, String processWorkingDir,
            boolean withEnvironment);
    
    public String exec(String command);
}
