/*
 * Turns one LicenseInfo into a grid row keyed by its serial number. At construction it copies
 * agent counts and per-type instance limits into small wrapper lists and turns known server
 * feature names into boolean flags. The expiration date is kept as given for sorting and expiry
 * checks, and a copy one millisecond earlier is kept for display. fillJSONFields writes all of
 * this into the JSON object the grid sends to the client, together with the computed expiry flags
 * and the cartridge list.
 */
package com.raldaro.nitro.admin.ui.data.license.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.licensing.LicenseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * One row which gets presented to the Admin UI Grid, one for each license
 */
public class LicenseInfoWrapper extends GridDataRow
{
    private static final LogCategory CAT = LogCategory.getInstance(LicenseInfoWrapper.class);

    //license info
    private LicenseInfo info;
    
    //serverfeature
    private boolean serverfeatureCartridgeInstallation = false;
    private boolean serverfeatureConfigurationManagement = false;
    private boolean serverfeatureDataArchivingTrending = false;
    private boolean serverfeatureHighAvailability = false;
    private boolean serverfeatureLdapIntegration = false;
    private boolean serverfeaturePerformanceCalendars = false;
    private boolean serverfeatureRequestTraceAnalaysis = false;
    
    //agent info
    private List<AgentLicenseWrapper> agentLicense = new ArrayList<AgentLicenseWrapper>();

    // topology type limit info
    private List<TypeLimitLicenseWrapper> typeLicense = new ArrayList<TypeLimitLicenseWrapper>();

    // Expiry date
    private Date expiryDate = null;
    private Date uiExpiryDate = null;
    
    
    /**
     * The constructor reads info, its agent map, its type map and its feature list without checks,
     * so each must be non-null.
     */
    public LicenseInfoWrapper( LicenseInfo info ) throws ParseException
    {
        //the name of this row is the serial number of the license
        super(info.getSerialNumber());
        this.info = info;
        
        //agent
        for(Map.Entry<String, Integer> content : info.getAgentTypeLicenses().entrySet())
        {
            // Counts are unboxed to int here, so a null count in the map would throw.
            agentLicense.add(new AgentLicenseWrapper(content.getKey(), content.getValue()));
        }
        
        //type
        for(Map.Entry<String, Integer> content : info.getInstanceLimitByType().entrySet())
        {
            typeLicense.add(new TypeLimitLicenseWrapper(content.getKey(), content.getValue()));
        }
        
        //server feature
        for(String serverfeature : info.getServerFeatureLicenses())
        {
            // Matching is exact and case-sensitive. Unlisted names set no flag, and a repeated
            // name has no further effect.
            if(serverfeature.equals("cartridge_installation")) serverfeatureCartridgeInstallation = true;
            else if(serverfeature.equals("config_management")) serverfeatureConfigurationManagement = true;
            else if(serverfeature.equals("data_archiving")) serverfeatureDataArchivingTrending = true;
            else if(serverfeature.equals("high_availability")) serverfeatureHighAvailability = true;
            else if(serverfeature.equals("ldap_integration")) serverfeatureLdapIntegration = true;
            else if(serverfeature.equals("performance_calendars")) serverfeaturePerformanceCalendars = true;
            else if(serverfeature.equals("request_trace_analysis")) serverfeatureRequestTraceAnalaysis = true;
        }
        
        expiryDate = info.getExpirationDate();
        
        Calendar cl = Calendar.getInstance();
        // A null expiration date fails here, because Calendar.setTime reads the date's time.
        cl.setTime(expiryDate);
        //convert the expiration date to the last milli-second for that day in order
        //to make it suggest that the license expires at the end of the day instead of
        //at the beginning of the day
        cl.add(Calendar.MILLISECOND, -1);
        // For an expiration at midnight starting the 5th, the display time becomes 23:59:59.999 on
        // the 4th, so the formatted date shows the 4th.
        uiExpiryDate = cl.getTime();
        
    }

     public boolean getIsExpiringInOneDay()
    {
        if(getIsExpired())
        {
            return false;
        }
        // Expiring within one day means the expiry falls within the next 86,400,000 ms. Expired
        // rows are excluded first, so this flag and isExpired are never both true.
        if(System.currentTimeMillis() + 24*60*60*1000 >= getExpiry())
        {
            return true;
        }
        return false;
    }
    
    public boolean getIsExpired()
    {
        // An expiry equal to the current time already counts as expired.
        if(System.currentTimeMillis() >= getExpiry())
        {
            return true;
        }
        return false;
    }

    /*
     *  return expiration date. This value will not be displayed on screen. 
     *  It is used for sorting.
     */
    public long getExpiry()
    {
        try
        {
            // The catch covers a null expiryDate, in which case 0 is returned and such rows sort
            // as the earliest.
            return expiryDate.getTime();
        }
        catch(Exception e)
        {
            CAT.debug("No expiry found", e);
        }

        return 0L;
    }

    /*
     * return expiration date formatted for display
     */
    public String getExpiryDate()
    {
        try
        {
            // An expiration of Long.MAX_VALUE is shown as an empty string rather than as a
            // far-future date. Other dates are formatted from uiExpiryDate as a month
            // abbreviation, a two-digit day and a four-digit year.
            if(expiryDate.getTime() == Long.MAX_VALUE)
            {
                return "";
            }
            return (new SimpleDateFormat("MMM dd, yyyy")).format(uiExpiryDate);
        }
        catch(Exception e)
        {
            CAT.debug("No expiry found", e);
        }

        return "";
    }

    public String getSerialNumber()
    {
        // A null serial number reads as an empty string, so the filter, the comparator and the
        // JSON always receive a non-null value.
        if(info.getSerialNumber()==null)
        {
            return "";
        }
        
        return info.getSerialNumber();
    }
    
    //server feature

    public boolean getServerfeatureCartridgeInstallation()
    {
        return serverfeatureCartridgeInstallation;
    }

    public boolean getServerfeatureConfigurationManagement()
    {
        return serverfeatureConfigurationManagement;
    }

    public boolean getServerfeatureDataArchivingTrending()
    {
        return serverfeatureDataArchivingTrending;
    }

    public boolean getServerfeatureHighAvailability()
    {
        return serverfeatureHighAvailability;
    }

    public boolean getServerfeatureLdapIntegration()
    {
        return serverfeatureLdapIntegration;
    }

    public boolean getServerfeaturePerformanceCalendars()
    {
        return serverfeaturePerformanceCalendars;
    }

    public boolean getServerfeatureRequestTraceAnalaysis()
    {
    	return serverfeatureRequestTraceAnalaysis;
    }

    public List<String> getCartridgeLicenses()
    {
        // Builds a new list on each call, so callers that change it do not touch info. A null
        // source gives an empty list.
        List<String> cLicenses = new ArrayList<String>(4);
        if(info.getCartridgeLicenses() != null)
            cLicenses .addAll(info.getCartridgeLicenses());
        
        return cLicenses;
    }
    
    /**
     * Returns the internal list itself, not a copy.
     */
    public List<AgentLicenseWrapper> getAgentLicense()
    {
        return agentLicense;
    }

    public List<TypeLimitLicenseWrapper> getTopologyTypeLicense()
    {
        return typeLicense;
    }

    /**
     *  Can this row be deleted?
     */
    public boolean canDelete()
    {
        // Every license row offers deletion.
        return true;
    }

    @Override
    public void fillJSONFields(JSONObject jsonObject)
    {
        //server
        jsonObject.put("serialNumber", getSerialNumber());
        // Uses the display form of the expiry, not the millisecond value used for sorting.
        jsonObject.put("expiryDate", getExpiryDate());
        
        //server feature
        jsonObject.put("serverfeatureCartridgeInstallation", getServerfeatureCartridgeInstallation()) ;
        jsonObject.put("serverfeatureConfigurationManagement", getServerfeatureConfigurationManagement()) ;
        jsonObject.put("serverfeatureDataArchivingTrending", getServerfeatureDataArchivingTrending()) ;
        jsonObject.put("serverfeatureHighAvailability", getServerfeatureHighAvailability()) ;
        jsonObject.put("serverfeatureLdapIntegration", getServerfeatureLdapIntegration()) ;
        jsonObject.put("serverfeaturePerformanceCalendars", getServerfeaturePerformanceCalendars()) ;
        jsonObject.put("serverfeatureRequestTraceAnalaysis", getServerfeatureRequestTraceAnalaysis() );

		//agent
        JSONArray agentLicenses = new JSONArray();
        // Each agent becomes an object with agentName and numLicense, and each type limit below
        // becomes one with typeName and numMax.
        for(AgentLicenseWrapper alicense : getAgentLicense())
        {
            JSONObject agentlicense = new JSONObject();
            agentlicense.put("agentName", alicense.getAgentName());
            agentlicense.put("numLicense", alicense.getNumLicense());
            agentLicenses.add(agentlicense);
        }
        jsonObject.put("agentLicenses", agentLicenses);
         
		//type 
        JSONArray typeLicenses = new JSONArray();
        for(TypeLimitLicenseWrapper tlicense : getTopologyTypeLicense())
        {
            JSONObject  typelicense = new JSONObject();
            typelicense.put("typeName", tlicense.getTypeName());
            typelicense.put("numMax", tlicense.getMaxNum());
            typeLicenses.add(typelicense);
        }        
        jsonObject.put("typeLicenses", typeLicenses);
        
        // Both flags are computed against the clock at the time of serialization, so the same row
        // can serialize differently later.
        jsonObject.put("isExpired", getIsExpired());
        jsonObject.put("isExpiringInOneDay", getIsExpiringInOneDay());
        
        //cartridge
        JSONArray cartridgeLicenses = new JSONArray();
        // isAllCartridgesLicensed is written as true only when the list contains "all", and as
        // false only when the list is empty. A non-empty list without "all" leaves the key unset.
        if (getCartridgeLicenses().size() > 0)
        {
            // getCartridgeLicenses builds a new list on each of these calls.
            for(String clicense : getCartridgeLicenses())
            {
                cartridgeLicenses.add(clicense); 
            }
            if(getCartridgeLicenses().contains("all"))
            {
                jsonObject.put("isAllCartridgesLicensed", true);
            }
        }
        else
        {
            jsonObject.put("isAllCartridgesLicensed", false);
        }
        jsonObject.put("cartridgeLicenses", cartridgeLicenses);
    }
}
