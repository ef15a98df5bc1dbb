package com.raldaro.nitro.admin.ui.xwork.action.cartridge.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.cartridge.impl.CartridgeWrapper;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeAction;

/**
 * Action class to support viewing the details of a single cartridge.
 */
public class ViewCartridgeAction extends CartridgeAction {

        private static final LogCategory CAT = LogCategory.
                getInstance(ViewCartridgeAction.class);

        private CartridgeWrapper cartridge;

        /**
         * Initialize the CartridgeWrapper object for the selected cartridge
         */
        private void initCartridge() {
                cartridge = null;

                // if the cartridge Id is missing or blank, return
                if (getCartridgeId() == null || getCartridgeId().trim().equals("")) {
                        return;
                }

                try {
                        // create a wrapper for this selected cartridge
                        cartridge =
                                new CartridgeWrapper(getCartridgeService().getCartridge(getCartridgeId()), getLocale());
                } catch (Exception e) {
                        // A lookup failure is logged and swallowed, leaving cartridge null for the
                        // caller to treat as not found.
                        CAT.log("errorCartridgeInit",
                                        new Object[] {getCartridgeId(), String.valueOf(e)}, e);
                }
        }


        /**
         * @return The cartridge wrapper object for use in viewing cartridge details
         */
        public CartridgeWrapper getCartridge() {
                return this.cartridge;
        }


        /**
         * Initializes this action and returns the execution result.
         *
         * @return "success" if the cartridge was found, otherwise "notfound".
         */
        @Override
        public String execute() {
                // Id and origin go into the session before the lookup so the notfound page can
                // still show them.
                this.setValue("Error_Id", this.getCartridgeId());
                this.setValue("From", this.getFrom());
                initCartridge();
                if(cartridge == null)
                	return "notfound";
                
                return "success";
        }
}
