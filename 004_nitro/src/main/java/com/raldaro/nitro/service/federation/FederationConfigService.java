/*
 * Holds the current federation config in an AtomicReference so readers get it without locking. The
 * config is loaded in the constructor, so an invalid file makes construction fail. reloadConfig()
 * rebuilds it only when the file changed, reload() always rebuilds it, and a failing reload throws
 * before the stored config is replaced.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenService;

import java.util.concurrent.atomic.AtomicReference;

public class FederationConfigService extends AbstractNitrogenService implements FederationConfigServiceMBean {
    
    private final AtomicReference<FederationConfig> mConfig;
    
    public FederationConfigService() {
        mConfig = new AtomicReference<FederationConfig>(FederationConfig.load());
    }
    
    FederationConfig reloadConfig() {
        return reloadConfig(false);
    }
    
    FederationConfig reloadConfig(boolean force) {
        FederationConfig newConfig = FederationConfig.reload(mConfig.get(), force);
        mConfig.set(newConfig);
        return newConfig;
    }
    
    @Override
    public FederationConfig retrieveCurrentConfig() {
        return mConfig.get();
    }
    
    @Override
    public void reload() {
        reloadConfig(true);
    }

}
