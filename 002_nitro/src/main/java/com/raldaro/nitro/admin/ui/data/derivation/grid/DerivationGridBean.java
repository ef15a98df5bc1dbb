/*
 * Wraps one derivation as a grid data row: it reads its fields through to the derivation and
 * writes them, with all of its scoping queries, into the row's JSON.
 */
package com.raldaro.nitro.admin.ui.data.derivation.grid;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationCalculationInfoInterface;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInfoInterface;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DerivationGridBean extends GridDataRow
{
    private DerivationInfoInterface org;
    private DerivationCalculationInfoInterface lastItem;
    
    public DerivationGridBean(DerivationInfoInterface mInfo)
    {
        super(mInfo.getId());
        org = mInfo;
        // Kept from the last calculation at construction time. An empty calculation list makes the
        // index -1 and the get throws. Later changes to the list do not update lastItem.
        this.lastItem = org.getCalculationInfoList().get( getNumCalculationList() - 1 );
    }
    
    public String getPropertyName()
    {
        return org.getPropertyName();
    }
    
    public String getCartridgeName()
    {
        return org.getCartridgeName();
    }
    
    public String getComments()
    {
        return org.getComments();
    }
    
    public int getNumCalculationList()
    {
    	return org.getCalculationInfoList().size();
    }
    
    public String getLastScopingQuery()
    {
        return lastItem.getDomainQuery();
    }
    
    public List<DerivationCalculationInfoInterface> getCalculationList()
    {
    	return org.getCalculationInfoList();
    }
    
    @Override
    public void fillJSONFields( JSONObject jObject ) {
    	jObject.put("id", org.getId());
    	jObject.put("propertyName", org.getPropertyName());
    	jObject.put("comments", getNonNull(org.getComments()));
    	jObject.put("cartridgeName", getNonNull(org.getCartridgeName()));
    	jObject.put("cartridgeVersion", getNonNull(org.getCartridgeVersion()));
    	
    	// Holds one entry per calculation, in list order. lastScopingQuery comes from the item
    	// captured at construction.
    	JSONArray scopingQuery = new JSONArray();
    	for (DerivationCalculationInfoInterface deraItem:getCalculationList()) {
    		scopingQuery.add( deraItem.getDomainQuery() );
    	}
    	jObject.put("scopingQuery", scopingQuery);
    	jObject.put("lastScopingQuery", lastItem.getDomainQuery());        	
    }
    
    public Date getLastChanged()
    {
        return org.getLastChanged();
    }
}
