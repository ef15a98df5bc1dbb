/*
 * Captures a NamedSchedule's descriptive fields once, in the constructor, and serves them from
 * plain fields afterwards. Later changes to the schedule are therefore not reflected in this
 * object.
 */
package com.raldaro.nitro.service.sl.impl.schedule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo;

public class SimpleScheduleInfoBean implements ScheduleInfo {

    private String description;
    private long nextIncluded;
    private String scheduleId;
    private String name;
    private String version;
    private boolean userCreated;
    private String cartridgeName;
    private String cartridgeVersion;

    /**
     * Used only to log, at debug level, a failure while computing the next included time.
     */
    private static final LogCategory CAT = LogCategory.getInstance(SimpleScheduleInfoBean.class);

    /**
     * COnstructor to create a simple schedule info.
     * 
     * @param nm - named schedule
     */
    public SimpleScheduleInfoBean(NamedSchedule nm) {
        this.description = nm.getDescription();

        /**
         * Computing the next included time may throw; fall back to Long.MIN_VALUE
         */
        try {
            // Measured from the clock at construction time, so the stored value goes stale. Only
            // this call is guarded; an exception from any of the getters below escapes the
            // constructor.
            this.nextIncluded = nm.getNextIncludedTime(System.currentTimeMillis());
        } catch (Exception e) {
            this.nextIncluded = Long.MIN_VALUE;
            CAT.debug("Error getting nextIncludedTime: " + e, e);
        }

        this.scheduleId = nm.getId();
        this.name = nm.getName();
        version = nm.getVersionID();
        userCreated = nm.getIsUserCreated();
        cartridgeName = nm.getCartridgeName();
        cartridgeVersion = nm.getCartridgeVersion();
    }

    public String getDescription() {
        return description;
    }

    public long getNextIncludedTime() {
        // Does not recompute; NamedScheduleBean.getNextIncludedTime, by contrast, recomputes on
        // each call.
        return nextIncluded;
    }

    public String getId() {
        return scheduleId;
    }

    public String getName() {
        return name;
    }

    public String getVersionID() {
        return version;
    }

    public boolean isUserCreated() {
        return userCreated;
    }

    public String getCartridgeName() {
        return cartridgeName;
    }

    public String getCartridgeVersion() {
        return cartridgeVersion;
    }

}
