/*
 * Holds the state for an action on one configuration item: a numeric item type, an object id, a
 * page number and the error messages collected so far. Two parallel switches map the type code
 * from ConfigurationItemActionConstants to a type UUID and to the canonical interface name for
 * that kind of item. Permission checks each test a single bit of an integer mask. Ownership is
 * decided by comparing an id with the owner of the ListPermissionState stored in the session under
 * the dialog key. setValue and getValue read and write that session map, and the security helper
 * is built lazily from the current ActionContext.
 */
package com.raldaro.nitro.admin.ui.xwork.action.configuration;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.configuration.impl.ListPermissionState;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;

import java.util.ArrayList;

public class ConfigurationItemAction extends QuestActionSupport {

    private static final LogCategory CAT = LogCategory.getInstance(ConfigurationItemAction.class);

    private ISecurityService securityService;

    private SecurityHelper securityHelper;
    
    // UUID constants used to identify configuration item types
    private static final String RULE_TYPE_UUID         = "665eb88a-afc8-4be9-cde9-4608cd3b8090";
    private static final String REGISTRY_TYPE_UUID     = "665eb88a-afc8-4be9-cde9-4608cd3b8091";
    private static final String SCHEDULE_TYPE_UUID     = "665eb88a-afc8-4be9-cde9-4608cd3b8092";
    private static final String DERIVATION_TYPE_UUID   = "665eb88a-afc8-4be9-cde9-4608cd3b8093";
    private static final String THRESHOLD_TYPE_UUID    = "665eb88a-afc8-4be9-cde9-4608cd3b8094";
    /**
     * Returned for any type code outside the five known ones.
     */
    private static final String UNKNOWN_TYPE_UUID      = "965eb88a-afc8-4be9-cde9-4608cd3b8099";

    // configuration object type
    private int type;
    // configuration object id
    private String objectId;

    /**
     * Stays -1 until a page is set.
     */
    private int page = -1;

    private boolean isError = false;

    /**
     * Raw list that collects every message passed to setErrorMsg.
     */
    private ArrayList errorMsg = new ArrayList();


    public String getObjectId() {
        return objectId;
    }
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
    /**
     * @return Returns the type.
     */
    public int getType() {
        return type;
    }
    public SecurityHelper getSecurityHelper(){
        this.initSecurityHelper();
        return this.securityHelper;
    }
    /**
     * Created once on first use from the ActionContext current at that call, then reused.
     */
    protected void initSecurityHelper() {
        if (this.securityHelper == null) {
            this.securityHelper = new SecurityHelper(ActionContext.getContext());
        }
    }


    /**
     * @param type The type to set.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     *
     * @return The uuid of the type specified by this.type
     */
    public String getTypeUUId(){
        String theUUID = null;
        // type defaults to 0, which matches no ITEMTYPE constant (1 to 5), so an unset type yields
        // UNKNOWN_TYPE_UUID; getTypeName switches on the same codes and must be kept in step.
        switch(this.type){
            case ConfigurationItemActionConstants.ITEMTYPE_RULE:
                theUUID = RULE_TYPE_UUID;
                break;
            case ConfigurationItemActionConstants.ITEMTYPE_REGISTRY:
                theUUID = REGISTRY_TYPE_UUID;
                break;
            case ConfigurationItemActionConstants.ITEMTYPE_SCHEDULE:
                theUUID = SCHEDULE_TYPE_UUID;
                break;
            case ConfigurationItemActionConstants.ITEMTYPE_DERIVATION:
                theUUID = DERIVATION_TYPE_UUID;
                break;
            case ConfigurationItemActionConstants.ITEMTYPE_THRESHOLD:
                theUUID = THRESHOLD_TYPE_UUID;
                break;
            default:
                theUUID = UNKNOWN_TYPE_UUID;
                break;
        }
        return theUUID;
    }
    /**
     * Gets the canonical name of the type identified by this.type.
     *
     * @return the canonical name of the type specified by this.type
     */
    public String getTypeName(){
        String theType = null;
        // Same mapping as getTypeUUId, but to the interface's canonical name; unmatched codes give
        // the literal Unknown.
        switch(this.type){
            case ConfigurationItemActionConstants.ITEMTYPE_RULE:
                theType = Rule.class.getCanonicalName();
                break;
            case ConfigurationItemActionConstants.ITEMTYPE_REGISTRY:
                theType = RegistryValueInterface.class.getCanonicalName();
                break;
            case ConfigurationItemActionConstants.ITEMTYPE_SCHEDULE:
                theType = ScheduleInterface.class.getCanonicalName();
                break;
            case ConfigurationItemActionConstants.ITEMTYPE_DERIVATION:
                theType = DerivationInterface.class.getCanonicalName();
                break;
            case ConfigurationItemActionConstants.ITEMTYPE_THRESHOLD:
                theType = Threshold.class.getCanonicalName();
                break;
            default:
                theType = "Unknown";
                break;
        }
        return theType;
    }


    public ISecurityService getSecurityService() {
        return this.securityService;
    }
    public void setSecurityService(ISecurityService securityService) {
        this.securityService= securityService;
    }

    /**
     * Stores into the session map from getSession, so later getValue calls with the same key see
     * the value.
     */
    public void setValue(String key,Object val){
        this.getSession().put(key,val);
    }
    public Object getValue(String key){
        return this.getSession().get(key);
    }
    public Object getDialog(){
        // The key is the literal text #{dialog.data}, the same key isOwner casts to
        // ListPermissionState.
        return this.getValue("#{dialog.data}");
    }

    public String getErrorMsg() {
        // Renders the whole list in its toString form, for example [a, b], or [] when it is empty.
        return String.valueOf(this.errorMsg);
    }
    public void setErrorMsg(String errorMsg) {
        // Appends rather than replaces, so each call adds one more message.
        this.errorMsg.add(errorMsg);
    }
    public boolean getIsError() {
        return isError;
    }
    public void setIsError(boolean isError) {
        this.isError = isError;
    }


    /**
     * Tests bit 1 of the mask: shifting right by 1 brings it to bit 0, and lowestOneBit is 1 only
     * when that bit is set; 6 shifts to 3 and gives true, while 4 shifts to 2 and gives false.
     */
    public boolean canWrite(int permission){
        boolean write=false;
        int movedInt = permission >> 1;
        int bitLocation = Integer.lowestOneBit(movedInt);
        if (bitLocation == 1)
            write=true;
        return write;
	}

	/**
	 * Same test on bit 2: 4 shifts to 1 and gives true, while 8 shifts to 2 and gives false.
	 */
	public boolean canRead(int permission){
        boolean read=false;
        int movedInt = permission >> 2;
        int bitLocation = Integer.lowestOneBit(movedInt);
        if (bitLocation == 1)
            read=true;
        return read;

    }

	/**
	 * Same test on bit 5: 32 shifts to 1 and gives true, while 64 shifts to 2 and gives false.
	 */
	public boolean canControl(int permission){
        boolean control=false;
        int movedInt = permission >> 5;
        int bitLocation = Integer.lowestOneBit(movedInt);
        if (bitLocation == 1)
            control=true;
        return control;

    }


    /**
     * True only when the owner id of the session's ListPermissionState equals sc.
     */
    public boolean isOwner(String sc){

        ListPermissionState state=null;
        try{
        	state = (ListPermissionState)this.getValue("#{dialog.data}");

            if (state.getSecObject().getOwnerUuid().getId().equals(sc)){
                return true;
            }else {
                return false;
            }

        }catch(Exception e){
            // Any failure, such as no state under the key or a value of another type, is logged at
            // debug and treated as not the owner.
            CAT.debug("error in isOwnerUser", e);
            return false;
        }
    }
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}


}
