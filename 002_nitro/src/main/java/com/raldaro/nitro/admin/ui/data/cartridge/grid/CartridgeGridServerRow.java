/*
 * Adds a locale-formatted creation date to a cartridge row's JSON, next to the fields of the
 * wrapped CartridgeGridBean; the locale is fixed at construction.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.grid;

import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeActionConstants;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;

import java.util.Locale;

import net.sf.json.JSONObject;

public class CartridgeGridServerRow
    extends GridServerRow
{
  private Locale locale;

  public CartridgeGridServerRow(GridDataRow gridDataRow, Locale mLocale) {
    super(gridDataRow, true);
    setLocale(mLocale);
  }

  private void setLocale(Locale mLocale) {
    locale = mLocale;
  }

  public Locale getLocale() {
    return locale;
  }

  public String getCreationDateString() {
    // The wrapped data row must be a CartridgeGridBean; CartridgeActionConstants supplies the date
    // format for the locale.
    return CartridgeActionConstants.getCartridgeDateFormat(locale).format(
        ((CartridgeGridBean) getDataRow()).getCreationDate());
  }

  @Override
  protected void fillJSONFields(JSONObject jsonObject) {
    jsonObject.put("creationDateString", getCreationDateString());

  }
}
