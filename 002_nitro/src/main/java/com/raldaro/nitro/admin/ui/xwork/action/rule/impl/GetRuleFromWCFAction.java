package com.raldaro.nitro.admin.ui.xwork.action.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.rule.impl.RuleInfo;
import com.raldaro.nitro.admin.ui.state.rule.impl.GetRuleFromWCFState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractEditRuleAction;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;

/**
 * This is an action class that loads a rule requested from WCF.
 */
public class GetRuleFromWCFAction extends AbstractEditRuleAction {

    private static final LogCategory CAT = LogCategory.getInstance(GetRuleFromWCFAction.class);

    /**
     * Style passed on to the page state
     */
    private String style;

    /**
     * Background color passed on to the page state
     */
    private String bgcolor;

    /**
     * Outcomes: "notfound" for a blank, unknown or unfindable id; "noread" with summary info only;
     * "success" with the full rule; "invalid" for a rule that fails validation.
     */
    public String execute() {
        // an empty rule id or a rule id that cannot be found on the server
        // is reported as not found
        if (getId() == null || getId().trim().equals("")) {
            // No id is known here, so Error_Id is set to an empty string.
            setValue("Error_Id", "");
            setValue("From", "fromWCF");
            return "notfound";
        } else {
            try {
                // Without read right the full rule is never loaded; only the summary from
                // getRuleInfo reaches the page.
                if (!getSecurityHelper().canRead(getId())) {
                    RuleInfo mInfo = getRuleInfo(getId());
                    if (mInfo == null) {
                        setValue("Error_Id", getId());
                        setValue("From", "fromWCF");
                        return "notfound";
                    } else {
                        GetRuleFromWCFState state = new GetRuleFromWCFState(mInfo);
                        state.setStyle(getStyle());
                        state.setBgcolor(getBgcolor());
                        setValue("#{dialog.data}", state);
                        return "noread";
                    }
                }
                initRule();
                GetRuleFromWCFState state = new GetRuleFromWCFState(getRule());
                state.setStyle(getStyle());
                state.setBgcolor(getBgcolor());
                setValue("#{dialog.data}", state);
                return "success";
            } catch (RuleValidationException re) {
                CAT.debug("Found invalid rule from the server: " + getId(), re);
                setValue("Error_Id", getId());
                // Only the invalid outcome keeps the caller's From, with "GetRule" as the
                // fallback. Every other error path uses "fromWCF".
                if (getFrom() != null && !getFrom().trim().equals("")) {
                    setValue("From", getFrom());
                } else {
                    setValue("From", "GetRule");
                }
                return "invalid";
            } catch (RuleNotFoundException e) {
                CAT.debug("Rule was not found for ID: " + getId() + ", errorMsg: " + e, e);
                setValue("Error_Id", getId());
                setValue("From", "fromWCF");
                return "notfound";
            } catch (FinderException e2) {
                CAT.debug("Unexpected finder exception: " + e2, e2);
                setValue("Error_Id", getId());
                setValue("From", "fromWCF");
                return "notfound";
            }

        }
    }

    /**
     * gets a RuleInfo object based on the specified id, or null if the
     * service returns none.
     */
    private RuleInfo getRuleInfo(String id) throws FinderException {
        // Returns null when the service has no info for the id; otherwise the info is wrapped with
        // the current locale and all three flags false.
        RuleInfo rInfo = null;
        com.raldaro.nitro.service.sl.interfaces.rule.RuleInfo rInfo0 =
                getRuleService().getRuleInfo(id);
        if (rInfo0 != null) {
            rInfo = new RuleInfo(rInfo0, getLocale(), false, false, false);
        }
        return rInfo;
    }

    /**
     * Gets the style
     *
     * @return style
     */
    public String getStyle() {
        return style;
    }

    /**
     * Sets the style.
     *
     * @param style The style to set
     */
    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Gets the background color
     *
     * @return bgcolor
     */
    public String getBgcolor() {
        return bgcolor;
    }

    /**
     * Sets the background color.
     *
     * @param bgcolor The bgcolor to set
     */
    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }
}
