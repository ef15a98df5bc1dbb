/*
 * Forwards UI query calls to a UIQueryServiceMBean injected through setUiQueryService. The bean
 * holds no other state, and each of the three query methods dereferences the field directly, so
 * the setter must run before any of them.
 */
package com.raldaro.nitro.service.sl.impl.uiquery;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.uiquery.IUIQueryService;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;

public class UIQueryServiceBean implements IUIQueryService {
   
   /**
    * Null until setUiQueryService runs; getUiQueryService returns the same reference.
    */
   private UIQueryServiceMBean mUIQueryService;
   
   public UIQueryServiceMBean getUiQueryService() {
      return mUIQueryService;
   }
   
   public void setUiQueryService(UIQueryServiceMBean uiQueryService) {
      mUIQueryService = uiQueryService;
   }
   
   public TopologyObject getEnumerationObject(String enumType, int value) {
      return mUIQueryService.getEnumerationObject(enumType, value);
   }
   
   public DataObject wrapDataObject(String objectType, Object value) { 
      return mUIQueryService.wrapDataObject(objectType, value);
   }
   
   public void refreshCachedValues(TopologyObject topObj) {
      mUIQueryService.refreshCachedValues(topObj);
   }

}
