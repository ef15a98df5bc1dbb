/*
 * Supplies a fixed earliest date, given at construction, to data objects through the date factory
 * interface, while acting as a handler that resolves each property to its own name.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.datasource.wcfdo.Handler;

import java.util.Date;

public class EarliestDateHandler implements Handler<DataObject,TopologyProperty>, DataObjectImpl.DateFactory
{

  private Date mEarliestDate;

  public EarliestDateHandler(Date earliestDate)
  {
    mEarliestDate = earliestDate;
  }

  public String getResolvedName(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
  {
    return property.getName();
  }

  /**
   * Evaluation leaves the data object unchanged; this handler contributes only its earliest date.
   */
  public void evaluate(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
  {
  }

  public Date getEarliestDate()
  {
    return mEarliestDate;
  }
}
