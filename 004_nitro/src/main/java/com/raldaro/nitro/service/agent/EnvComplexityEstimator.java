/*
 * Reports a total "weight" for the agents of an agent manager, read from agent-weight.config. The
 * parsed config is held in a static field. reloadConfig re-parses it when the file's modification
 * time is newer than the one recorded, so edits apply on the next query without a restart. Each
 * agent's weight is a per-agent map value looked up by a composite key, falling back to a default.
 * Only active agents count, and the total is 0 unless the manager reports itself as the active
 * instance. setAgentManager must be called before either query method.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.config.InvalidValueException;
import com.raldaro.common.util.regexp.Regexp;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class EnvComplexityEstimator extends AbstractNitrogenService implements EnvComplexityEstimatorMBean {

    /**
     * Loaded at class initialization; a bad or missing file makes load throw
     * IllegalStateException, so the class fails to initialize.
     */
    private static AgentWeightConfig sConfig=AgentWeightConfig.load(ServerHome.getConfigFile("agent-weight.config"));
    
    private AgentManagerMBean mAgentManager;
    
    /**
     * Set the AgentManager object this service should query for agent info.
     * 
     * @param agentManager The AgentManager object this service should query for agent info.
     */
    public void setAgentManager(AgentManager agentManager) {
        mAgentManager=agentManager;
    }

    /**
     * Compares the file's current timestamp with the one saved when the config was parsed. Only a
     * newer file causes a reparse and replaces the shared config.
     */
    private static AgentWeightConfig reloadConfig() {
        AgentWeightConfig config=sConfig;
        File file=config.getWrappedConfig().getFile();
        if (file.lastModified()>config.getWrappedConfig().getLastModified()) {
            config=AgentWeightConfig.load(file);
            sConfig=config;
        }
        return config;
    }
    
    public double getAggregateAgentWeight() {
        // A non-active instance reports no weight at all.
        if (!mAgentManager.isIsActiveInstance()) {
            return 0;
        }
        
        AgentWeightConfig config=reloadConfig();
        double weight=0;
        for (AgentInfo ai : mAgentManager.queryAllAgentInfo()) {
            if (!ai.isActive()) {
                continue;
            }
            weight+=calcAgentWeight(ai, config);
        }
        return weight;
    }

    @Override
    public void diagnosticSnapshot(PrintStream os) {
        // The snapshot lists every agent, inactive ones included, with the weight each would have.
        AgentWeightConfig config=reloadConfig();
        os.print("Instance active: ");
        os.println(mAgentManager.isIsActiveInstance());
        for (AgentInfo ai : mAgentManager.queryAllAgentInfo()) {
            os.print("Agent id: ");
            os.print(ai.getAgentId());
            os.print(", name: ");
            os.print(ai.getSimpleName());
            os.print(", active: ");
            os.print(ai.isActive());
            os.print(", weight: ");
            os.println(calcAgentWeight(ai, config));
        }
    }
    
    private static double calcAgentWeight(AgentInfo ai, AgentWeightConfig config) {
        return config.getAgentWeight(ai.getHostName(), ai.getAgentNamespace(), ai.getAgentType(), 
                                     ai.getSimpleName(), ai.getAgentId());
    }
    
    // --------------------------------------------------
    
    private static final class AgentWeightConfig extends AbstractConfigWrapper {

        private static final String AGENT_KEY_SEPARATOR="~";
        
        public static AgentWeightConfig load(File configFile) {
            try {
                return new AgentWeightConfig(new Config("AgentWeightConfig", configFile));
            }
            catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        
        private AgentWeightConfig(Config config) throws InvalidConfigException, FileNotFoundException, InvalidValueException {
            super(config);
            validate();
        }

        @Override
        protected void validate() throws InvalidValueException {
            // Double.MIN_VALUE is the smallest positive double, so the default weight must be
            // greater than zero.
            validateDoubleRange("DefaultAgentWeight", Double.MIN_VALUE, Double.MAX_VALUE);
            // Map keys may be String or Regexp, and values must be numbers.
            validateIsMap("AgentWeights", new Class[] {String.class, Regexp.class},
                          new Class[] {Number.class});
            
            super.validate();
        }
        
        public double getAgentWeight(String hostName, String adapter, String type, String agentName, int agentId) {
            // Example: adapter "A", type "T", host "h", name "n" and id 7 give the key
            // "A~T~h~n~7".
            String key=adapter+AGENT_KEY_SEPARATOR+type+AGENT_KEY_SEPARATOR+hostName+AGENT_KEY_SEPARATOR+agentName+
                       AGENT_KEY_SEPARATOR+agentId;
            Object value=mConfig.getMappedValueByKey("AgentWeights", key);
            if (value!=null) {
                return ((Number)value).doubleValue();
            }
            
            // Used when no AgentWeights entry matches the key.
            return mConfig.getDoubleValue("DefaultAgentWeight");
        }

    }
    
}
