/*
 * Plain holder for a condition's timing and data attributes, all kept as unparsed strings. The
 * parsers fill compliance from the rate column, duration from the interval column, and promotion,
 * refire, delay and ddType from columns of those names. They never set enabled, so it stays null
 * after parsing.
 */
package com.raldaro.nitro.migration.entity;

public class CondAttr {

    protected String enabled;
    protected String delay;
    protected String refire;
    protected String compliance;
    /**
     * Holds the interval column's text, not a separately computed length.
     */
    protected String duration;
    protected String ddType;
    protected String promotion;

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getRefire() {
        return refire;
    }

    public void setRefire(String refire) {
        this.refire = refire;
    }

    public String getCompliance() {
        return compliance;
    }

    public void setCompliance(String compliance) {
        this.compliance = compliance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDdType() {
        return ddType;
    }

    public void setDdType(String ddType) {
        this.ddType = ddType;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }
}
