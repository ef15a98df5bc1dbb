/*
 * Keeps the shared plumbing for the schedule admin pages. Dialog state and the schedule grid
 * server live in the HTTP session map, which getValue and setValue read and write. The services
 * are injected through setters and exposed through getters. The grid-cache helpers find the
 * session's ScheduleGridServer and tell its owner to drop cached rows after a change. Each helper
 * has a static twin that takes the session map directly, for callers without an action instance.
 */
package com.raldaro.nitro.admin.ui.xwork.action.schedule;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.schedule.grid.ScheduleGridDataOwner;
import com.raldaro.nitro.admin.ui.data.schedule.grid.ScheduleGridServer;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;

import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class ScheduleAction extends QuestActionSupport {
    private ScheduleServiceInterface     scheduleService;
    private Finder                       scheduleFinder;
    private Licensing                    licensingService;
    private SecurityHelper               securityHelper;
    /**
     * The four page indexes stay at -1 until a request sets them through their setters.
     */
    private int                          page                 = -1;
    private int                          registryPage         = -1;
    private int                          auditPage            = -1;
    private int                          reportPage           = -1;
    private boolean                      isFromScheduleReport = false;
    private static final LogCategory     CAT                  = LogCategory.getInstance(ScheduleAction.class);

    protected void initSecurityHelper() {
        // Built lazily from the current ActionContext on first use, then reused for the rest of
        // this action instance's life.
        if (this.securityHelper == null) {
            this.securityHelper = new SecurityHelper(ActionContext.getContext());
        }
    }

    public boolean getIsFromScheduleReport() {
        return isFromScheduleReport;
    }

    /**
     * This setter is the only shown way to change the flag that getIsFromScheduleReport returns;
     * CreateScheduleAction copies that flag into the dialog state.
     */
    public void setFromOpsConsole(boolean b) {
        this.isFromScheduleReport = b;
    }
    

   /**
    * Writes to the session map, so the value outlives this action instance and is seen by later
    * requests in the same session.
    */
   public void setValue(String key, Object val) {
        getSession().put(key, val);
   }

   public Object getValue(String key) {
        return getSession().get(key);
   }

    /**
     * Dialog state objects are stored under the "#{dialog.data}" session key; CreateScheduleAction
     * puts a CreateScheduleState there.
     */
    public Object getDialog() {
        return getValue("#{dialog.data}");
    }

    public void setScheduleService(ScheduleServiceInterface scheduleService) {
        this.scheduleService = scheduleService;
    }

    public void setFindAllSchedules(Finder mScheduleFinder) {
        this.scheduleFinder = mScheduleFinder;
    }

    /**
     * Scans every schedule for a name clash, skipping the one whose id equals mId. For example, if
     * "Nightly" exists with id "7", then doesNameExist("Nightly", null) is true, but
     * doesNameExist("Nightly", "7") is false. A null name returns false at once.
     */
    public boolean doesNameExist(String mNewName, String mId) {
        if (mNewName == null) {
            return false;
        }

        try {
            Iterator iterator = this.scheduleService.getAllSchedulesInfo().iterator();

            ScheduleInfo mInfo;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                mInfo = (ScheduleInfo) iterator.next();
            } while (!mInfo.getName().equals(mNewName)
                    || ((mId != null) && (mInfo.getId().equals(mId))));

            return true;
        } catch (Exception e) {
            CAT.debug("ScheduleAction.doesNameExist got exception: " + e, e);
            return false;
        }
    }

    public void setLicensingService(Licensing licensingService) {
        this.licensingService = licensingService;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRegistryPage() {
        return registryPage;
    }

    public void setRegistryPage(int registryPage) {
        this.registryPage = registryPage;
    }

    public int getAuditPage() {
        return auditPage;
    }

    public void setAuditPage(int auditPage) {
        this.auditPage = auditPage;
    }


    public int getReportPage() {
        return reportPage;
    }

    public void setReportPage(int reportPage) {
        this.reportPage = reportPage;
    }



    /**
     * @return default time zone.
     */
    public TimeZone getTimeZone() {
        // Uses the JVM's default zone, not a per-user setting.
        return TimeZone.getDefault();
    }

    public String getReferer() {
        // The servlet API returns null when the request has no referer header.
        return getServletRequest().getHeader("referer");
    }
    
    public void invalidateAllCache() {
        GridDataOwner owner = getGridOwner();
        if (owner != null){
            owner.invalidateAll();
        }
    }
    
    /**
     * Static twin for code that holds only the session map; it behaves the same as the instance
     * version.
     */
    public static void invalidateAllCache(Map session) {
        GridDataOwner owner = getGridOwner(session);
        if (owner != null){
            owner.invalidateAll();
        }
    }


    public void deleteRowCache(String nnId) {
        GridDataOwner owner = getGridOwner();
        if (owner != null){
            owner.recordDeleted(nnId);
        }
    }

    public static void deleteRowCache(String nnId, Map session) {
        GridDataOwner owner = getGridOwner(session);
        if (owner != null){
            owner.recordDeleted(nnId);
        }
    }
    
    
    
    /**
     * Both insert and row invalidation drop the whole grid cache; nnId is not used.
     */
    public void insertRowCache(String nnId) {
        invalidateAllCache();
    }
    
    public static void insertRowCache(String nnId, Map session) {
        invalidateAllCache(session);
    }

    public void invalidateRowCache(String nnId) {
        invalidateAllCache();
    }

    public static void invalidateRowCache(String nnId, Map session) {
        invalidateAllCache(session);
    }
    
    

    /**
     * Returns null when the session has no ScheduleGridServer under the key, so every cache helper
     * quietly does nothing in that case.
     */
    private GridDataOwner getGridOwner() {
        Object o = getValue(ScheduleActionConstants.SCHEDULE_GRID_SERVER);
        if (o != null && (o instanceof ScheduleGridServer)){
            ScheduleGridServer mServer = (ScheduleGridServer)o;
            return mServer.getOwner();
        }
        return null;
    }

    private static GridDataOwner getGridOwner(Map session) {
        Object o = session.get(ScheduleActionConstants.SCHEDULE_GRID_SERVER);
        if (o != null && (o instanceof ScheduleGridServer)){
            ScheduleGridServer mServer = (ScheduleGridServer)o;
            return mServer.getOwner();
        }
        return null;
    }


    
    
    
    
    
    
    
    public Licensing getLicensingService() {
        return licensingService;
    }


    public Finder getScheduleFinder() {
        return scheduleFinder;
    }

    public ScheduleServiceInterface getScheduleService() {
        return scheduleService;
    }


    public SecurityHelper getSecurityHelper() {
        // Ensures the lazy helper exists before returning it, so callers never get null here.
        initSecurityHelper();
        return securityHelper;
    }


}
