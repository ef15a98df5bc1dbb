/*
 * Supplies cartridge rows to the grid framework. addRows fills the row list from the cartridge
 * service's full listing, and makeRow(String) builds one row by id; both wrap each cartridge in a
 * CartridgeGridBean. The service must be injected with setCartridgeService before either method
 * runs.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceException;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;

import java.util.List;

/**
 * Data owner for the Cartridge grid
 */
public class CartridgeGridDataOwner
    extends GridDataOwner
{
  private static final LogCategory CAT = LogCategory.getInstance(CartridgeGridDataOwner.class);

  private CartridgeServiceSL cartridgeService;

  @Override
  protected GridDataRow makeRow(String id) throws RuntimeException {
    try {
      // A CartridgeServiceException is rethrown wrapped in a RuntimeException; with no service
      // set, this line throws NullPointerException instead.
      CartridgeSL mCartridge = cartridgeService.getCartridge(id);
      return makeRow(mCartridge);
    }
    catch (CartridgeServiceException e) {
      CAT.debug("exception in makeRow", e);
      throw new RuntimeException(e);
    }
  }

  private GridDataRow makeRow(CartridgeInfoSL mCartridge) {
    return new CartridgeGridBean(mCartridge);
  }

  public void setCartridgeService(CartridgeServiceSL mCartridgeService) {
    cartridgeService = mCartridgeService;
  }

  /**
   * Adds a row for every cartridge listed by the cartridge service.
   */
  @Override
  protected void addRows() {

    // Adds nothing when no service is set or hasRows returns false.
    if (cartridgeService != null && hasRows()) {
      try {
        List<CartridgeInfoSL> allCartridges = cartridgeService.listCartridges();
        if (allCartridges != null) {
          for (CartridgeInfoSL cInfo : allCartridges) {
            readRows().add(makeRow(cInfo));
          }
        }
      }
      catch (Exception e) {
        // Any failure, including one partway through the loop, is only logged at debug level, so
        // the grid can show a partial or empty list with no error reported.
        CAT.debug("exception in addRows", e);
      }
    }
  }

}
