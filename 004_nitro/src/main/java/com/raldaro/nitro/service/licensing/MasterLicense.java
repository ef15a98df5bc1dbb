package com.raldaro.nitro.service.licensing;

import java.util.Map;
import java.util.Set;

/**
 * Master license is a combination of all active licenses.
 *
 */
public class MasterLicense extends LicenseBase {
    

  /**
   * Merge the features of the provided license into the host (this) license
   */
  public void mergerServerFeatureLicenses(final Set<String> features){
      // The union of all features.
      mServerFeatureLicenses.addAll(features);
  }

    public void mergeAgentTypeLicenses(final Map<String, Integer> agentTypeCaps) {
        mergeCapMap(agentTypeCaps, mAgentTypeLicenses);
    }


    public void mergeCartridgeLicenses(final Set<String> cartridgeLicenses){
        mServerCartridgeLicenses.addAll(cartridgeLicenses);
    }
    
    private void mergeCapMap(final Map<String, Integer> sourceCaps,
                             final Map<String, Integer> masterCaps){
        for(String key : sourceCaps.keySet()) {
            if(masterCaps.containsKey(key)) {
                // Caps add up across licenses, so 10 and 5 for the same agent type give 15.
                masterCaps.put(key, masterCaps.get(key).intValue()+sourceCaps.get(key).intValue());
            }else{
                // The first license to name a type sets its starting cap.
                masterCaps.put(key, sourceCaps.get(key));
            }
        }
    }

}
