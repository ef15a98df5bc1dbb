/*
 * Serves the cartridge grid to the browser through DWR. It takes the "cartridge" data owner from
 * the application context, filters rows by name, version and core flag, and sorts them by status,
 * name or version with the id as a tie-breaker. Each row is wrapped in a CartridgeGridServerRow
 * carrying the request locale, or English when none was found. After defaultClearFilters, core
 * cartridges are hidden.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;

import java.util.Locale;
import java.util.Map;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class CartridgeGridServer
    extends GridServer
{
  /**
   * Sort column and filter keys arrive as integers; these constants give their meaning in
   * compareRows and filterPasses.
   */
  private static final int SORTCOLUMN_STATUS = 0;

  private static final int SORTCOLUMN_NAME = 1;

  private static final int SORTCOLUMN_VERSION = 2;

  private static final int FILTEROPTION_NAME = 0;

  private static final int FILTEROPTION_VERSION = 1;

  private static final int FILTEROPTION_COREFLAG = 2;

  private static final String[] buttonFlagNames = { "Delete", "Activate",
      "Deactivate"
  };

  private static final String[] rowDataNames = { "IsTotallyActivated", "IsDeactivated", "Name", "Version", "Id",
      "IsCore"
  };

  private Locale locale;

  private static final LogCategory CAT = LogCategory.getInstance(CartridgeGridServer.class);

  public CartridgeGridServer() {
    super();

    // getOwner casts this owner to CartridgeGridDataOwner, so the "cartridge" bean must be one.
    mGridDataOwner = getOwnerFromApplicationContext("cartridge");

    // Any failure here, such as no web context being available, is only logged; locale then stays
    // null until makeServerRow sets it to English.
    try {
      WebContext webContext = WebContextFactory.get();
      locale = webContext.getHttpServletRequest().getLocale();
    }
    catch (Exception e) {
      CAT.debug("error getting locale", e);
    }

  }

  public Locale getLocale() {
    return locale;
  }

  @Override
  protected boolean filterPasses(GridDataRow row) {
    CartridgeGridBean bean = (CartridgeGridBean) row;
    boolean returnValue = true;

    // A row passes only if every non-null filter passes, and null values and unknown keys are
    // skipped. Example: a name filter plus core flag "2" keeps only non-core rows whose name
    // passes stringContains.
    for (Map.Entry<Integer, String> thisEntry : mColumnFilters.entrySet()) {
      int entKey = thisEntry.getKey().intValue();
      String entValue = thisEntry.getValue();

      if (entValue != null) {
        switch (entKey) {
        case FILTEROPTION_NAME:
          if (!stringContains(bean.getName(), entValue)) {
            returnValue = false;
          }

          break;

        case FILTEROPTION_VERSION:
          if (!stringContains(bean.getVersion(), entValue)) {
            returnValue = false;
          }

          break;

        case FILTEROPTION_COREFLAG:
          // this is where we filter out cores and/or contributed
          // if the caller passed in 2, we don't return cartridges of type Core
          if (entValue.equals("2")) {
            if (bean.getIsCore()) {
              returnValue = false;
            }
          }
          // if the caller passed in 1, we don't return cartridges of type
          // contributed; any other value returns all cartridges
          else if (entValue.equals("1")) {
            if (!bean.getIsCore()) {
              returnValue = false;
            }
          }

          break;

        default:
          break;
        }
      }
    }
    return returnValue;
  }

  @Override
  protected int compareRows(GridDataRow rowA, GridDataRow rowB) {
    int mResult = 0;

    CartridgeGridBean bean1 = (CartridgeGridBean) rowA;
    CartridgeGridBean bean2 = (CartridgeGridBean) rowB;

    switch (getSortColumn()) {
    case SORTCOLUMN_STATUS:
      // Ranks run from 0 to 4, so the subtraction cannot overflow; deactivated (1) orders before
      // activated (4).
      mResult = (bean1.getStatusInt() - bean2.getStatusInt());

      break;

    case SORTCOLUMN_VERSION:
      mResult = Utility.stringCompare(bean1.getVersion(), bean2.getVersion());
      break;

    case SORTCOLUMN_NAME:
      mResult = Utility.stringCompare(bean1.getName(), bean2.getName());
      break;
    default:
      break;
    }

    if (mResult == 0) {
      // need to force deterministic behavior for placement
      mResult = Utility.stringCompare(bean1.getId(), bean2.getId());
    }
    return mResult;
  }

  @Override
  public Class<? extends GridDataRow> getRowClass() {
    return CartridgeGridBean.class;
  }

  @Override
  public String[] getButtonFlagNames() {
    // Returns copies so callers cannot alter the shared static arrays.
    return buttonFlagNames.clone();
  }

  @Override
  public String[] getPerRowDataNames() {
    return rowDataNames.clone();
  }

  public CartridgeGridDataOwner getOwner() {
    return (CartridgeGridDataOwner) mGridDataOwner;
  }

  @Override
  protected GridServerRow makeServerRow(GridDataRow gridDataRow) {
    // Sets the field itself, so the English fallback also applies to every later row.
    if (locale == null) {
      locale = Locale.ENGLISH;
    }

    if (gridDataRow == null) {
      CAT.log("makeServerRowNull");
      return null;
    }

    return new CartridgeGridServerRow(gridDataRow, locale);
  }

  @Override
  public void defaultClearFilters() {
    // After clearing, filter 2 is set to "2", which hides core cartridges until the client changes
    // it.
    clearFilters();

    // by default keep core cartridges from displaying
    filterBy(FILTEROPTION_COREFLAG, "2");
  }

}
