/*
 * Supplies installer rows to the grid framework from the installer repository service, which must
 * be set with setInstallerRepositoryService first. addRows loads every listed installer and
 * makeRow(String) loads one by id, both wrapping the result in an InstallerGridBean.
 * getReadableRows returns the current rows typed as InstallerGridBean.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerRepositoryServiceSL;

import java.util.ArrayList;
import java.util.List;

/**
 * data owner for the installer grid
 */
public class InstallerGridDataOwner extends GridDataOwner
{
  private static final LogCategory CAT = LogCategory.getInstance(InstallerGridDataOwner.class);

  private InstallerRepositoryServiceSL installerService;

  @Override
  protected GridDataRow makeRow(String id) throws RuntimeException
  {
    try {
      // Any exception from the lookup, checked or unchecked, is logged at debug level and rethrown
      // wrapped in a RuntimeException.
      InstallerInfoSL mInstaller = installerService.getInstallerInfo(id);
      return makeRow(mInstaller);
    }
    catch (Exception e) {
      CAT.debug("exception in makeRow", e);
      throw new RuntimeException(e);
    }
  }

  private GridDataRow makeRow(InstallerInfoSL mInstaller) {
    return new InstallerGridBean(mInstaller);
  }

  /**
   * set the services
   * 
   * @param mInstallerService installer service
   */
  public void setInstallerRepositoryService(InstallerRepositoryServiceSL mInstallerService) {
    installerService = mInstallerService;
  }

  @Override
  protected void addRows()
  {
    // Adds nothing when no service is set or hasRows returns false.
    if (installerService != null && hasRows()) {
      try {
        List<InstallerInfoSL> allInstallers = installerService.listInstallers();
        if (allInstallers != null) {
          for (InstallerInfoSL iInfo : allInstallers) {
            readRows().add(makeRow(iInfo));
          }
        }
      }
      catch (Exception e) {
        // Failures are only logged at debug level, so rows added before the failure stay and no
        // error reaches the caller.
        CAT.debug("exception in addRows", e);
      }
    }
  }

  /**
   * Get the row collections.
   *
   * @return list of installer grid beans
   */
  public List<InstallerGridBean> getReadableRows()
  {
    // Builds a new list on each call. Casting every row requires readRows to hold only
    // InstallerGridBean instances, which is what both makeRow methods produce.
    ArrayList<InstallerGridBean> myCollection = new ArrayList<InstallerGridBean>();
    for (GridDataRow grow : readRows()) {
      myCollection.add((InstallerGridBean) grow);
    }
    return myCollection;
  }

}
