package com.raldaro.nitro.util.deployer;

import org.jboss.deployment.SARDeployer;

/**
 * The service archive deployer of the server. It takes its suffixes in the enhanced form
 * <code>"order:suffix"</code>, for example <code>"020:.sar"</code>, where the order is the
 * relative deployment order of the archives with that suffix.
 */
public class NitrogenSARDeployer extends SARDeployer
{
    /**
     * Sets the suffixes this deployer accepts and their relative order from enhanced suffixes.
     * The deployer has one relative order, so the order of the first enhanced suffix applies; a
     * suffix without an order keeps the current one.
     */
    public void setEnhancedSuffixes(String[] enhancedSuffixes)
    {
        String[] plain = new String[enhancedSuffixes.length];
        for (int i = 0; i < enhancedSuffixes.length; i++) {
            String enhanced = enhancedSuffixes[i];
            int colon = enhanced.indexOf(':');
            plain[i] = colon < 0 ? enhanced : enhanced.substring(colon + 1);
            if (i == 0 && colon > 0) {
                setRelativeOrder(Integer.parseInt(enhanced.substring(0, colon).trim()));
            }
        }
        setSuffixes(plain);
    }
}
