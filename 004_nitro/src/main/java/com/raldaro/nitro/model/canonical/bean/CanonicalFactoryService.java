package com.raldaro.nitro.model.canonical.bean;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.service.AbstractNitrogenService;

/**
 * Service that provides the factory used to create instances of the
 * canonical model objects.
 */
public class CanonicalFactoryService extends AbstractNitrogenService implements CanonicalFactoryServiceMBean {
    private CanonicalFactory mFactory;

    @Override
    public void startService() throws Exception{
        // The factory is only set once the service starts; getCanonicalFactory returns null before
        // that.
        mFactory = new CanonicalFactoryImpl();
    }

    @Override
    public CanonicalFactory getCanonicalFactory() {
        return mFactory;
    }

    public String getDisplayName() {
        return "Canonical Factory";
    }
}
