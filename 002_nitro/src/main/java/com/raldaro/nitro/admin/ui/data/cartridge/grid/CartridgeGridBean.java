/*
 * Wraps one cartridge as a row of the cartridge web grid. The constructor reads the cartridge
 * status once and stores it as four exclusive flags plus a numeric rank used for sorting. The
 * getters pass cartridge fields through, with a null name or version returned as an empty string,
 * and fillJSONFields writes them into the row's JSON. canDelete, canActivate and canDeactivate
 * derive the allowed actions from the core type and the deactivated flag.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.grid;

import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeActionConstants;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeSL;

import java.util.Date;
import java.util.Locale;

import net.sf.json.JSONObject;

/**
 * Implements a Cartridge row on the web grid.
 * 
 */
public class CartridgeGridBean
    extends GridDataRow
{
  /**
   * Source cartridge; the status flags are taken from it at construction and are not refreshed
   * afterwards.
   */
  private CartridgeInfoSL cartridge;

  private boolean isTotallyActivated = false;

  private boolean isPartiallyActivated = false;

  private boolean isDeactivated = false;

  private boolean isActivatedPendingDependency = false;

  /**
   * Sort rank by status: 4 activated, 3 partial, 2 pending dependency, 1 deactivated; it stays 0
   * for any other status.
   */
  private int statusInt = 0;

  public CartridgeGridBean(CartridgeInfoSL mCartridge) {
    this(mCartridge, null);
  }

  public CartridgeGridBean(CartridgeInfoSL mCartridge, Locale mLocale) {
    // The cartridge id becomes the row id, so mCartridge must not be null.
    super(mCartridge.getId());
    cartridge = mCartridge;
    setActivationStatus(cartridge.getCartridgeStatus());
  }

  public CartridgeGridBean(CartridgeSL ctrg, Locale mLocale) {
    // Requires the CartridgeSL to also be a CartridgeInfoSL; otherwise the cast throws
    // ClassCastException.
    this((CartridgeInfoSL) ctrg, mLocale);
  }

  public int getStatusInt() {
    return statusInt;
  }

  private void setActivationStatus(CartridgeStatus st) {
    // Clears every flag first so at most one is true; a null or unlisted status leaves all four
    // false.
    isTotallyActivated = false;
    isPartiallyActivated = false;
    isDeactivated = false;
    isActivatedPendingDependency = false;
    
    if (st == CartridgeStatus.ACTIVATED) {
      isTotallyActivated = true;
      statusInt = 4;
    }
    else if (st == CartridgeStatus.PARTIAL_ACTIVATION) {
      isPartiallyActivated = true;
      statusInt = 3;
    }
    else if (st == CartridgeStatus.DEACTIVATED) {
      isDeactivated = true;
      statusInt = 1;
    }
    else if (st == CartridgeStatus.ACTIVATED_PENDING_DEPENDENCY) {
      isActivatedPendingDependency = true;
      statusInt = 2;
    }
  }

  public String getAuthor() {
    return cartridge.getAuthor();
  }

  public String getBuildId() {
    return cartridge.getIdentity().getBuildId();
  }

  public Date getCreationDate() {
    // Returns a copy so callers cannot change the cartridge's date; a null creation date throws
    // NullPointerException here and in fillJSONFields.
    return (Date) cartridge.getCreationDate().clone();
  }

  public String getType() {
    return cartridge.getType();
  }

  public boolean getIsCore() {
    // A row counts as core only when CartridgeActionConstants maps its type to CORE.
    if (CartridgeActionConstants.getCartridgeType(getType()) == CartridgeActionConstants.CARTRIDGETYPE.CORE) {
      return true;
    }
    return false;
  }

  public boolean getIsActivatedPendingDependency() {
    return isActivatedPendingDependency;
  }

  public boolean getIsDeactivated() {
    return isDeactivated;
  }

  public boolean getIsPartiallyActivated() {
    return isPartiallyActivated;
  }

  public boolean getIsTotallyActivated() {
    return isTotallyActivated;
  }

  public String getName() {
    if (cartridge.getName() != null) {
      return cartridge.getName();
    }
    return "";
  }

  public String getVersion() {
    if (cartridge.getVersion() != null) {
      return cartridge.getVersion();
    }
    return "";
  }

  @Override
  public void fillJSONFields(JSONObject jObject) {
    jObject.put("id", getNonNull(getId()));
    jObject.put("name", getNonNull(getName()));
    jObject.put("type", getNonNull(getType()));
    jObject.put("version", getNonNull(getVersion()));
    jObject.put("author", getNonNull(getAuthor()));
    jObject.put("buildId", getNonNull(getBuildId()));
    // Sent as epoch milliseconds; the locale-formatted date is added by the server row.
    jObject.put("creationDate", getCreationDate().getTime());
    jObject.put("isCore", getIsCore());
    jObject.put("isActivatedPendingDependency", getIsActivatedPendingDependency());
    jObject.put("isDeactivated", getIsDeactivated());
    jObject.put("isPartiallyActivated", getIsPartiallyActivated());
    jObject.put("isTotallyActivated", getIsTotallyActivated());

  }

  public boolean canDelete() {
    if (getIsCore()) {
      return false;
    }
    return true;
  }

  public boolean canActivate() {
    // Only deactivated rows can be activated. canDeactivate is the exact inverse, so activated,
    // partial, pending and unknown-status rows can all be deactivated.
    if (getIsDeactivated()) {
      return true;
    }
    return false;
  }

  public boolean canDeactivate() {
    if (getIsDeactivated()) {
      return false;
    }
    return true;
  }

}
