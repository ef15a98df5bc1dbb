package com.raldaro.nitro.service.cartridge;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.security.util.SecUtils;

public class CartridgeStartupService extends AbstractNitrogenService
    implements CartridgeStartupServiceMBean {

    private static final LogCategory CAT = LogCategory.getInstance(CartridgeStartupService.class);                

    private CartridgeService mCartridgeService;
    
    public CartridgeStartupService() {
    }

    public void setCartridgeService(CartridgeService cartridgeService) {
        mCartridgeService = cartridgeService;
    }

    /**
     * This method is called by the abstract base class to
     * switch this service on.
     * @throws Exception in case of an error.
     */
    protected void startService() throws Exception {
        CAT.debug( "Starting Cartridge Startup Service." );

        try {
            // Deploy the cartridges under the service security context
            SecUtils.pushServiceSecurityContext();
            try {
                mCartridgeService.startupDeploy();
            } finally {
                SecUtils.releaseSecurityContext();
            }
        } catch (CartridgeException ce) {
            CAT.log( "errorActivatingCartridgesOnStartup",ce.toString(),ce );
        }
    }

    /**
     * This method is called by the abstract base class to
     * switch this service off.
     * @throws Exception in case of an error.
     */
    protected void stopService() throws Exception {
        // Unlike startService, no service security context is pushed here.
        mCartridgeService.shutdownUndeploy();

        CAT.debug( "Stop Cartridge Startup Service." );
    }
}
