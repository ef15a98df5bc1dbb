/*
 * Answers permission questions about the current user as boolean properties that pages can read.
 * Every getCan method except getCanViewRSRV asks the security service whether the current
 * principal may execute the resource with one of the fixed IDs below. The getters use the service
 * directly, so an instance made with the no-argument constructor can answer only getCanViewRSRV.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

public class SecurityGateInfo {
    // Resource GUIDs
    private static final String ALLOW_SECURITY_CHANGES_RES_ID             = "c11aa55c-cb7a-4e94-9069-02d17ee20161";
    private static final String ALLOW_CREATE_REPORT_RES_ID                = "9d9b101f-f5db-4b62-8930-e1cf5f409eeb";
    private static final String ALLOW_TOOL_REMOTE_ACCESS_RES_ID           = "c102d7f0-71e3-4f43-98ac-4fe634cbe871";
    private static final String ALLOW_CREATE_RSRV_RES_ID                  = "38d136df-68e1-4c6a-85ca-c26589ae72a1";
    private static final String ALLOW_ODOD_RES_ID                         = "6d4678a1-1edc-4f1d-a1fd-3d8d8a018a4b";
    private static final String ALLOW_ADMIN_MANAGEMENT_SERVER_RES_ID      = "106717df-6950-4973-b2ae-4f56d4cc6a08";
    private static final String ALLOW_CREATE_DASHBOARD_RES_ID             = "20781c54-c1ff-4147-9728-4be0f5febb35";
    private static final String ALLOW_DEPLOY_CARTRIDGES_RES_ID            = "c4fcdc20-f173-4025-8fa9-7733a7bb264f";
    
    /**
     * This field is package-private and not final, so code in this package can set it after using
     * the no-argument constructor.
     */
    ISecurityService mSecurityService;

    public SecurityGateInfo() {
    }
    
    public SecurityGateInfo( ISecurityService service ) {
        mSecurityService = service;
    }

    // mSecurityService must have been initialized
    public String getUserName() {
        return mSecurityService.getCurrentPrincipal().getName();
    }

    /**
     * Each call repeats the service check; results are not cached.
     */
    public boolean getCanDeployCartridge() {
        return checkExecute(ALLOW_DEPLOY_CARTRIDGES_RES_ID);
    }
    
    public boolean getCanCreateDashboard() {
        return checkExecute(ALLOW_CREATE_DASHBOARD_RES_ID);
    }

    public boolean getCanAdminMgmtSvr() {
        return checkExecute(ALLOW_ADMIN_MANAGEMENT_SERVER_RES_ID);
    }

    public boolean getCanAccessODOD() {
        return checkExecute(ALLOW_ODOD_RES_ID);
    }

    public boolean getCanCreateRSRV() {
        return checkExecute(ALLOW_CREATE_RSRV_RES_ID);
    }

    /**
     * This getter is not gated: it returns true for every user and never touches the service.
     */
    public boolean getCanViewRSRV() {
        return true;
    }

    public boolean getCanToolRemoteAccess() {
        return checkExecute(ALLOW_TOOL_REMOTE_ACCESS_RES_ID);
    }

    public boolean getCanCreateReport() {
        return checkExecute(ALLOW_CREATE_REPORT_RES_ID);
    }

    public boolean getCanAdminSecurity() {
        return checkExecute(ALLOW_SECURITY_CHANGES_RES_ID);
    }

    /**
     * Every gated getter passes through here with the single action name "execute".
     */
    private boolean checkExecute(String resId) {
        return mSecurityService.checkResourceAccess(resId, "execute");
    }

}
